/*
 * Blocking HTTP helper on HttpURLConnection. Every request gets 15-second connect and read
 * timeouts with caching off, and is always disconnected in finally. fetch reports through a
 * ConnectionCallback and logs instead of throwing on I/O or JSON errors. post sends a fixed-length
 * UTF-8 body and returns the connection on any 2xx status, null otherwise.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

// GETs metadata and POSTs uploads over HTTP; relative addresses resolve against the host setting.
class ApiClient {
    static final String TAG = "";
    private static final int TIMEOUT_MS = 15000;

    private final String baseUrl;

    ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    private HttpURLConnection open(String url) throws IOException {
        // With a base, the url resolves as a relative reference under java.net.URL rules: an
        // absolute url replaces the base, and a null one resolves to the base itself. Without a
        // base, url must be absolute, or a MalformedURLException (an IOException) is thrown.
        URL target = baseUrl == null ? new URL(url) : new URL(new URL(baseUrl), url == null ? "" : url);
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setUseCaches(false);
        return connection;
    }

    // Callback order: onBegin, onConnected (when an answer came), onResponse (200 with a JSON body), onEnd (always).
    void fetch(String url, String etag, ConnectionCallback<JSONObject> callback) {
        callback.onBegin();
        HttpURLConnection connection = null;
        try {
            // the etag/hash goes along as the query
            connection = open(etag == null || etag.length() == 0 ? url : url + (url.indexOf('?') < 0 ? '?' : '&') + etag);
            // getResponseCode sends the request and waits for the status; onConnected then fires
            // for every status, error codes included.
            int status = connection.getResponseCode();
            callback.onConnected(connection);
            // Only exactly 200 reaches onResponse; 204 or 304 are logged and skip it.
            if (status == HttpURLConnection.HTTP_OK) {
                String body = read(connection.getInputStream());
                callback.onResponse(new JSONObject(body), connection);
            } else {
                Logger.warning(TAG, "" + status);
            }
        } catch (IOException e) {
            Logger.errorThrowable(TAG, "", e);
        } catch (JSONException e) {
            Logger.errorThrowable(TAG, "", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Runs on every path after disconnect, even when an exception was logged or a callback
            // threw.
            callback.onEnd();
        }
    }

    // Returns the connection when the server accepted the body (2xx), else null.
    HttpURLConnection post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            connection.setDoOutput(true); // turns the request into a POST
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Content-Length is the UTF-8 byte count, not the char count: "é" is one char but two
            // bytes.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 204 gives 2 and is accepted, 304 gives 3
            // and is rejected.
            if (status / 100 == 2) {
                // The response body is read fully and discarded.
                read(connection.getInputStream());
                return connection;
            }
            Logger.warning(TAG, "" + status);
        } catch (IOException e) {
            Logger.errorThrowable(TAG, "", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, then decodes all bytes at once
     * as UTF-8, so multi-byte characters split across chunks stay intact; the stream is closed
     * even on failure.
     */
    static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
