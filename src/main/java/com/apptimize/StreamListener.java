/*
 * Callbacks for a streamed HTTP answer: text, raw bytes, a status error, its end or an exception.
 */
package com.apptimize;

interface StreamListener {
    void onText(String line);

    void onBytes(byte[] data);

    void onStatusError(int statusCode, String statusLine);

    void onFinish();

    void onException(Exception ex);
}
