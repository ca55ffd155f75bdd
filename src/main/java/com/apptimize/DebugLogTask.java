/*
 * Logs a debug message, then rebuilds the event queue's enrollment state. Each enrolled test id is
 * turned into a Criterion through the manager, and the enrolled id set and the resulting criteria
 * list go to resetEnrollments.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.LinkedList;

class DebugLogTask extends Task {

    final String debugMessage;
    final ExperimentManager manager;

    DebugLogTask(ExperimentManager manager, String debugMessage) {
        super();
        this.manager = manager;
        this.debugMessage = debugMessage;
    }

    @Override
    public void run() {
        boolean flag = DebugFlags.enabled;
        Logger.debug(ExperimentManager.TAG, logPrefix + debugMessage);
        LinkedList<Criterion> criteria = new LinkedList<Criterion>();
        
        Iterator iterator = this.manager.getEnrolledIds().iterator();
        
        // When DebugFlags.enabled is true, the loop stops after converting the first id, so the
        // criteria list then holds at most one entry.
        while(true){
        	if(!iterator.hasNext())
        		break;
        	
        	Long testId = (Long)iterator.next();
        	
        	Criterion criterion = this.manager.toCriterion(testId);
        	criteria.add(criterion);
        	
        	if(flag)
        		break;
        }

        // With no enrolled ids, an empty criteria list is passed along with the id set.
        this.manager.eventQueue.resetEnrollments(this.manager.getEnrolledIds(), criteria);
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
