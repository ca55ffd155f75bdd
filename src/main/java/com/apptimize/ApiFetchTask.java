/*
 * Task that logs the owner's app id and then starts an API fetch for that app id and the holder's
 * guid, handing the outcome to an ApiFetchCallback built around this task.
 */
package com.apptimize;

class ApiFetchTask extends Task {
  final ApiFetchHolder parent;

  ApiFetchTask(final ApiFetchHolder parent) {
    super();
    this.parent = parent;
  }

  @Override
  public void run() {
    Logger.debug(ApiClientHelper.TAG, logTag + parent.owner.appId);
    // Passes this task, and through its parent field the holder, to the callback.
    parent.apiClient.fetch(parent.owner.appId, parent.guid, new ApiFetchCallback(this));
  }

  private static final String logTag;
  static {
    // Decoded once when the class loads, so every run reuses the same interned string.
    logTag = decode("");
  }

  // Reverses the XOR of each character with a repeating five-value key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 55; break;
        case 1: key = 106; break;
        case 2: key = 70; break;
        case 3: key = 13; break;
        default: key = 53; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
