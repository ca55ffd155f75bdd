/*
 * Task that calls a native initialization method through reflection. It passes start and end
 * values, callback and logger class and method names, the target SDK level, offsets from
 * UnsafeOffsets, a QA-logging flag and the current StateManager state. The constructor only
 * captures these values, and nothing is invoked until run. The call is static, with a null
 * receiver, and its Integer result is stored in BridgeLoader.result. Reflection failures are
 * logged through the bridge loader's logger with a stack trace rather than thrown.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class NativeInitTask extends Task {
  final BridgeLoader bridgeLoader;
  final Method initNative;
  /**
   * These range values are forwarded to the native call in this order and are not checked or
   * adjusted here.
   */
  final long libArtStart;
  final long libArtEnd;
  final long libArtEndX;
  final long libArtCompilerStart;
  final long libArtCompilerEnd;
  final long libArtCompilerEndX;
  final long libCrashReportStart;
  final long libCrashReportEnd;
  final String callbackClassName;
  final String callbackMethodName;
  final String nativeLoggerClassName;
  final String nativeLoggerMethodName;
  final int targetSdkVersion;
  final UnsafeOffsets unsafeOffsets;
  final boolean enableQALogs;

  NativeInitTask(
    BridgeLoader bridgeLoader,
    Method initNative,
    long libArtStart,
    long libArtEnd,
    long libArtEndX,
    long libArtCompilerStart,
    long libArtCompilerEnd,
    long libArtCompilerEndX,
    long libCrashReportStart,
    long libCrashReportEnd,
    String callbackClassName,
    String callbackMethodName,
    String nativeLoggerClassName,
    String nativeLoggerMethodName,
    int targetSdkVersion,
    UnsafeOffsets unsafeOffsets,
    boolean enableQALogs
  ) {
    super();
    int count = InitCounter.count;
    this.bridgeLoader = bridgeLoader;
    this.initNative = initNative;
    this.libArtStart = libArtStart;
    this.libArtEnd = libArtEnd;
    this.libArtEndX = libArtEndX;
    this.libArtCompilerStart = libArtCompilerStart;
    this.libArtCompilerEnd = libArtCompilerEnd;
    this.libArtCompilerEndX = libArtCompilerEndX;
    this.libCrashReportStart = libCrashReportStart;
    this.libCrashReportEnd = libCrashReportEnd;
    this.callbackClassName = callbackClassName;
    this.callbackMethodName = callbackMethodName;
    this.nativeLoggerClassName = nativeLoggerClassName;
    this.nativeLoggerMethodName = nativeLoggerMethodName;
    this.targetSdkVersion = targetSdkVersion;
    this.unsafeOffsets = unsafeOffsets;
    this.enableQALogs = enableQALogs;
    if (Task.count != 0) {
      count++;
      InitCounter.count = count;
    }
  }

  @Override
  public void run() {
    try {
      // Arguments are passed by position, so their order must match the native method's parameter
      // list exactly. bridgeLoader.nativeContext and StateManager.isActive() are read when run
      // executes, not at construction. The Integer cast means the native method must return an
      // int.
      BridgeLoader.result = (Integer) initNative.invoke(null,
          libArtStart,
          libArtEnd,
          libArtEndX,
          libArtCompilerStart,
          libArtCompilerEnd,
          libArtCompilerEndX,
          libCrashReportStart,
          libCrashReportEnd,
          callbackClassName,
          callbackMethodName,
          bridgeLoader.nativeContext,
          nativeLoggerClassName,
          nativeLoggerMethodName,
          targetSdkVersion,
          unsafeOffsets.artStart,
          unsafeOffsets.artCompilerOffset,
          unsafeOffsets.artCompilerOffsetX,
          unsafeOffsets.crashReportOffset,
          unsafeOffsets.crashReportOffsetX,
          enableQALogs,
          StateManager.isActive()
      );
    } catch(IllegalAccessException e) {
      // IllegalAccessException means the Method could not be invoked at all. It is logged with the
      // second message entry, and run returns normally without assigning BridgeLoader.result.
      bridgeLoader.logger.getLog().log(BridgeLoader.logTag, strings[1], StringUtils.stackTraceOf(e));
    } catch(InvocationTargetException e) {
      // InvocationTargetException wraps a failure thrown inside the invoked method itself, and it
      // is logged with the first message entry.
      bridgeLoader.logger.getLog().log(BridgeLoader.logTag, strings[0], StringUtils.stackTraceOf(e));
    }

  }

  /**
   * Holds two log messages decoded at class load; run picks one according to the failure type.
   */
  private static final String[] strings;
  static {
    String[] encoded = { "", "" };
    strings = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      strings[n] = decode(encoded[n]);
    }
  }

  // Reverses the XOR of each character with a repeating five-value key.
  private static String decode(String encoded) {
    // The key values differ per class, so each class's table must be decoded with its own method.
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 91; break;
        case 1: key = 35; break;
        case 2: key = 119; break;
        case 3: key = 70; break;
        default: key = 108; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
