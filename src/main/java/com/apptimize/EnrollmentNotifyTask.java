/*
 * Logs a fixed message through MethodTracer and then tells an enrollment listener that the user
 * was enrolled in the given test.
 */
package com.apptimize;

class EnrollmentNotifyTask extends Task {

    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;
    final ExperimentManager manager;

    EnrollmentNotifyTask(ExperimentManager manager, Apptimize.OnTestEnrollmentChangedListener listener, ApptimizeTestInfo testInfo) {
        super();
        this.manager = manager;
        this.listener = listener;
        this.testInfo = testInfo;
    }

    @Override
    public void run() {
        // The log call comes before the listener call, so the message is recorded even if the
        // listener throws.
        MethodTracer.logMessage(message);
        listener.onEnrolledInTest(testInfo);
    }
    private static final String message;
    // Decodes the XOR-obfuscated string at class load.
    static {
        char[] c = "".toCharArray();
        // Each character of the source literal is XORed with a key chosen by its position modulo
        // 5, and the result is interned.
        for (int i=0; c.length > i; i++) {
          switch (i % 5) {
            case 0 : c[i] = (char) (c[i] ^ 66); break;
            case 1 : c[i] = (char) (c[i] ^ 113); break;
            case 2 : c[i] = (char) (c[i] ^ 116); break;
            case 3 : c[i] = (char) (c[i] ^ 112); break;
            default: c[i] = (char) (c[i] ^ 27); break;
          }
        }
        message = new String(c).intern();
      }
}
