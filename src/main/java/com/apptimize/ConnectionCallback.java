/*
 * Callback contract for one HTTP exchange: begin, connection opened, typed response received, then
 * end.
 */
package com.apptimize;

import java.net.HttpURLConnection;

public abstract interface ConnectionCallback<T>
{
  public abstract void onBegin();

  public abstract void onConnected(HttpURLConnection connection);

  public abstract void onResponse(T response, HttpURLConnection connection);

  public abstract void onEnd();
}
