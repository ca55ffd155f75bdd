/*
 * Callbacks for resume, pause, and receipt of a JSON configuration.
 */
package com.apptimize;

import org.json.JSONObject;

public abstract interface StateListener
{
  public abstract void onResume();

  public abstract void onPause();

  public abstract void onConfigReceived(JSONObject config);
}
