package com.apptimize;

import java.util.Iterator;

class NotifyListenersTask extends Task {

    final ListenerNotifyRunnable holder;

    NotifyListenersTask(ListenerNotifyRunnable listenerholder) {
        super();
        holder = listenerholder;
    }

    @Override
    public void run() {
        boolean flag = DebugFlags.enabled;

        Iterator iterator = holder.manager.experimentListeners.iterator();
        
        while(true){
        	if(!iterator.hasNext())
        		break;
        	
        	Notifiable temp = (Notifiable)iterator.next();
        	temp.notifyChanged();
        	
        	if(flag)
        		break;
        }
    }
}
