package com.apptimize;

class TestRunNotifyTask extends Task {

    final Apptimize.OnTestRunListener val$onTestRunListenerCopy;
    final ApptimizeTestInfo val$testInfo;
    final boolean val$firstRun;
    final ExperimentManager this$0;

    TestRunNotifyTask(ExperimentManager experimentmanager, Apptimize.OnTestRunListener ontestrunlistener, ApptimizeTestInfo apptimizetestinfo, boolean flag) {
        super();
        this.this$0 = experimentmanager;
        val$onTestRunListenerCopy = ontestrunlistener;
        val$testInfo = apptimizetestinfo;
        val$firstRun = flag;
    }

    @Override
    public void run() {
        Apptimize.OnTestRunListener ontestrunlistener = val$onTestRunListenerCopy;
        ApptimizeTestInfo apptimizetestinfo = val$testInfo;
        boolean flag;
        Apptimize.IsFirstTestRun isfirsttestrun;
        if(val$firstRun)
        	flag = true;
        else
        	flag = false;
        
        if(flag)
        	isfirsttestrun = Apptimize.IsFirstTestRun.YES;
        else
        	isfirsttestrun = Apptimize.IsFirstTestRun.NO;
        
        ontestrunlistener.onTestRun(apptimizetestinfo, isfirsttestrun);
    }
}
