package com.apptimize;

import java.util.Iterator;
import java.util.LinkedList;

class DebugLogTask extends Task {

    final String val$debugMessage;
    final ExperimentManager this$0;

    DebugLogTask(ExperimentManager experimentmanager, String s) {
        super();
        this.this$0 = experimentmanager;
        val$debugMessage = s;
    }

    @Override
    public void run() {
        boolean flag = DebugFlags.enabled;
        Logger.debug(ExperimentManager.TAG, logPrefix + val$debugMessage);
        LinkedList<Criterion> linkedlist = new LinkedList<Criterion>();
        
        Iterator iterator = this.this$0.getEnrolledIds().iterator();
        
        while(true){
        	if(!iterator.hasNext())
        		break;
        	
        	Long testId = (Long)iterator.next();
        	
        	Criterion r = this.this$0.toCriterion(testId);
        	linkedlist.add(r);
        	
        	if(flag)
        		break;
        }

        this.this$0.eventQueue.resetEnrollments(this.this$0.getEnrolledIds(), linkedlist);
    }
    private static final String logPrefix;
    // Decodes the XOR-obfuscated string at class load.
    static {
        char[] c = "".toCharArray();
        for (int i=0; c.length > i; i++) {
          switch (i % 5) {
            case 0 : c[i] = (char) (c[i] ^ 56); break;
            case 1 : c[i] = (char) (c[i] ^ 91); break;
            case 2 : c[i] = (char) (c[i] ^ 42); break;
            case 3 : c[i] = (char) (c[i] ^ 7); break;
            default: c[i] = (char) (c[i] ^ 32); break;
          }
        }
        logPrefix = new String(c).intern();
      }
}
