package com.apptimize;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

// Reads a streamed HTTP answer line by line.
class StreamRequest {
    private static final String TAG = "";

    private final String url;
    private final List<String> lines = new ArrayList<String>();
    private HttpURLConnection connection;
    private String error;
    private boolean finished;

    StreamRequest(String url) {
        this.url = url;
    }

    void run() {
        StreamListener listener = new StreamCallbackAdapter(this, null);
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                listener.onStatusError(status, connection.getResponseMessage());
                close();
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    listener.onText(line);
                }
            } finally {
                reader.close();
            }
            listener.onFinish();
        } catch (IOException e) {
            listener.onException(e);
        }
    }

    synchronized void handleText(String line) {
        lines.add(line);
    }

    synchronized List<String> getLines() {
        return new ArrayList<String>(lines);
    }

    synchronized String getError() {
        return error;
    }

    synchronized void finish() {
        finished = true;
        close();
    }

    synchronized void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    static void access$800(StreamRequest request, byte[] data) {
        request.handleText(new String(data, StandardCharsets.UTF_8));
    }

    static void access$900(StreamRequest request, String statusLine) {
        synchronized (request) {
            request.error = statusLine;
        }
        Logger.warning(TAG, "" + statusLine);
    }

    static void access$1000(StreamRequest request, Exception e) {
        synchronized (request) {
            request.error = String.valueOf(e);
        }
        Logger.errorThrowable(TAG, "", e);
    }
}
