package com.apptimize;

import java.net.HttpURLConnection;

public abstract interface ConnectionCallback<T>
{
  public abstract void onBegin();

  public abstract void onConnected(HttpURLConnection paramHttpURLConnection);

  public abstract void onResponse(T paramObject, HttpURLConnection paramHttpURLConnection);

  public abstract void onEnd();
}
