/*
 * Tells a test-run listener that a test ran, passing the test info and whether it was the first
 * run.
 */
package com.apptimize;

class TestRunNotifyTask extends Task {

    final Apptimize.OnTestRunListener listener;
    final ApptimizeTestInfo testInfo;
    final boolean firstRun;
    final ExperimentManager manager;

    TestRunNotifyTask(ExperimentManager manager, Apptimize.OnTestRunListener listener, ApptimizeTestInfo testInfo, boolean firstRun) {
        super();
        this.manager = manager;
        this.listener = listener;
        this.testInfo = testInfo;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        boolean flag;
        Apptimize.IsFirstTestRun isFirstRun;
        if(firstRun)
        	flag = true;
        else
        	flag = false;
        
        // The boolean is mapped to Apptimize.IsFirstTestRun: firstRun true gives YES and false
        // gives NO.
        if(flag)
        	isFirstRun = Apptimize.IsFirstTestRun.YES;
        else
        	isFirstRun = Apptimize.IsFirstTestRun.NO;
        
        listener.onTestRun(testInfo, isFirstRun);
    }
}
