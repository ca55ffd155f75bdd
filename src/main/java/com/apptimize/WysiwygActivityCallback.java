/*
 * When an activity is reported, applies the WYSIWYG data captured at construction to that activity
 * through the controller session's bindings.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

class WysiwygActivityCallback extends NamedItem
{
    final WysiwygController controller;
    final JSONObject setWysiwygData;

    WysiwygActivityCallback(WysiwygController controller, JSONObject setWysiwygData)
    {
        this.controller = controller;
        this.setWysiwygData = setWysiwygData;
    }

    @Override
    public void onActivity(Activity currentActivity)
    {
        controller.session.applyBindings(currentActivity, setWysiwygData);
    }
}
