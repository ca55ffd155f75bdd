/*
 * Task that writes a fixed debug line under the results controller's tag and then runs the wrapped
 * completion task on the same thread, so the log line comes before the callback.
 */
package com.apptimize;

class LoggingCompletionTask extends Task {
  final Task completionCallback;
  final ResultsController controller;

  LoggingCompletionTask(ResultsController controller, Task completionCallback) {
    super();
    this.controller = controller;
    this.completionCallback = completionCallback;
  }

  @Override
  public void run() {
    Logger.debug(ResultsController.TAG, tag);
    // Called directly rather than dispatched, so any exception it throws propagates out of this
    // run.
    this.completionCallback.run();
  }

  private static final String tag;
  static {
    // Decoded once at class load and shared by every instance.
    tag = decode("");
  }

  // Reverses the XOR of each character with a repeating five-value key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 80; break;
        case 1: key = 35; break;
        case 2: key = 55; break;
        case 3: key = 86; break;
        default: key = 101; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
