/*
 * Runs the startup sequence's steps in a fixed order: loading settings, version check, cache
 * loading, key validation, session preparation, checksum verification, startup, tracker and hook
 * setup, and finally finishStartup.
 */
package com.apptimize;

class RunAllChecksTask extends Task {

    final StartupSequence sequence;

    RunAllChecksTask(StartupSequence sequence) {
        super();
        this.sequence = sequence;
    }

    @Override
    public void run() {
        boolean flag = StartupSequence.flag;
        sequence.loadSettings();
        sequence.checkVersion();
        sequence.loadCache();
        sequence.validateKeys();
        sequence.prepareSession();
        sequence.verifyChecksums();
        sequence.startup();
        sequence.initTrackers();
        sequence.registerHooks();
        sequence.finishStartup();
        if(Task.depth != 0){
        	boolean boo;
        	if(flag == false)
        		boo = true;
        	else
        		boo = false;
        	StartupSequence.flag = boo;
        }
    }

}
