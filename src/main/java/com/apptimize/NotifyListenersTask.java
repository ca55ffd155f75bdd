/*
 * Calls notifyChanged on each listener in the holder manager's experimentListeners collection, in
 * iteration order.
 */
package com.apptimize;

import java.util.Iterator;

class NotifyListenersTask extends Task {

    final ListenerNotifyRunnable holder;

    NotifyListenersTask(ListenerNotifyRunnable holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void run() {
        boolean flag = DebugFlags.enabled;

        Iterator iterator = holder.manager.experimentListeners.iterator();
        
        while(true){
        	if(!iterator.hasNext())
        		break;
        	
        	Notifiable listener = (Notifiable)iterator.next();
        	listener.notifyChanged();
        	
        	// When DebugFlags.enabled is true, only the first listener is notified.
        	if(flag)
        		break;
        }
    }
}
