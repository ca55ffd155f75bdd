/*
 * Fills the JSON object in its constructor from the view; JSON failures are logged as warnings,
 * not thrown.
 */
package com.apptimize;

import android.content.res.Resources;
import android.view.View;

import org.json.JSONException;

/** What identifies a view to the dashboard: its id, the id's resource name, its content description. */
class DescriptorJson extends org.json.JSONObject {
    DescriptorJson(ViewTracker tracker, View view) {
        try {
            int id = view.getId();
            put("", id);
            // NO_ID has no resource entry, so the name is looked up only for a real id; a missing
            // entry is logged at debug level and skipped.
            if (id != View.NO_ID) {
                try {
                    put("", view.getResources().getResourceEntryName(id));
                } catch (Resources.NotFoundException e) {
                    Logger.debug(ViewTracker.logTag, "" + id);
                }
            }
            // putOpt omits the field when the view has no content description.
            putOpt("", view.getContentDescription() == null ? null : view.getContentDescription().toString());
        } catch (JSONException e) {
            Logger.warningThrowable(ViewTracker.logTag, "", e);
        }
    }
}
