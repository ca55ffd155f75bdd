/*
 * Passes every activity it is given straight to the session's handleActivity, holding nothing but
 * the session.
 */
package com.apptimize;

import android.app.Activity;

class VisibleActivityForwarder extends NamedItem {
    final LogSession session;

    VisibleActivityForwarder(LogSession session) {
        this.session = session;
    }

    @Override
    public void onActivity(Activity activity) {
        this.session.handleActivity(activity);
    }
}
