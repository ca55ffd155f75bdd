/*
 * Logs a fixed message, shuts down the connection runner's manager and then finishes the runner.
 */
package com.apptimize;

class ManagerStopTask extends Task {

    final ConnectionRunner runner;

    ManagerStopTask(ConnectionRunner runner) {
        super();
        this.runner = runner;
    }

    @Override
    public void run() {
        Logger.debugLocal(ConnectionRunner.TAG, logMessage);
        // The manager is shut down before finish is called, so the runner is finished only after
        // its manager has stopped; if shutdown throws, finish is not reached.
        runner.manager.shutdown();
        runner.finish();
    }
    private static final String logMessage;
    // Decodes the XOR-obfuscated string at class load.
    static {
        char[] c = "".toCharArray();
        for (int i=0; c.length > i; i++) {
          switch (i % 5) {
            case 0 : c[i] = (char) (c[i] ^ 59); break;
            case 1 : c[i] = (char) (c[i] ^ 68); break;
            case 2 : c[i] = (char) (c[i] ^ 103); break;
            case 3 : c[i] = (char) (c[i] ^ 9); break;
            default: c[i] = (char) (c[i] ^ 68); break;
          }
        }
        logMessage = new String(c).intern();
      }
}
