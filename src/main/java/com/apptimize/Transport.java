/*
 * Runs one daemon thread per wanted connection. The thread parses the host and port from the
 * address, connects with the options' timeout, then reads newline-framed JSON and passes each
 * object to onConfigReceived until the stream ends or fails. send can be called from any thread
 * and writes under writeLock, which also guards out and connected; the instance monitor guards
 * thread, retired and socket. connect starts a thread only when none is current, and disconnect
 * retires that thread, closes the socket and wakes any retry wait.
 */
package com.apptimize;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live connection to the dashboard: one socket to the configured address, one JSON message per line each way.
 * The listener's onPause runs when the connection is made, onResume when it is lost; while wanted, a lost or refused
 * connection is tried again after the options' retry delay.
 */
class Transport {
    private static final String TAG = Transport.class.getSimpleName();
    private final String address;
    private final ConnectionOptions options;
    private final StateListener listener;
    final TaskRunner storeOwner;
    /**
     * Guards out and connected together, so send never writes to a stream that the reader thread
     * has already dropped.
     */
    private final Object writeLock = new Object();
    /**
     * thread is the live connection thread; retired is the last thread that disconnect let go, and
     * the next thread joins it before it starts.
     */
    private Thread thread;
    private Thread retired;
    private Socket socket;
    private OutputStream out;
    /**
     * wanted and connected are also read without holding a lock, which is why they are volatile.
     */
    private volatile boolean wanted;
    private volatile boolean connected;
    /**
     * Holds the message of the last failure; it is cleared again when a connection is made.
     */
    private volatile String detail = "";

    Transport(String address, ConnectionOptions options, StateListener listener, TaskRunner storeOwner) {
        this.address = address;
        this.options = options;
        this.listener = listener;
        this.storeOwner = storeOwner;
    }

    /**
     * Only one connection thread runs at a time; calling connect while a thread is active only
     * sets wanted.
     */
    synchronized void connect() {
        wanted = true;
        if (thread != null) {
            return;
        }
        final Thread previous = retired;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (previous != null) {
                        previous.join();        // the old connection has told its end first
                    }
                } catch (InterruptedException e) {
                    // If the join is interrupted, the thread gives up without connecting.
                    return;
                }
                runConnection(Thread.currentThread());
            }
        }, TAG);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Clearing thread makes isCurrent false for the running thread, closing the socket ends its
     * blocking read, and notifyAll cuts a retry wait short, so the thread exits promptly.
     */
    synchronized void disconnect() {
        wanted = false;
        if (thread != null) {
            retired = thread;
        }
        thread = null;
        closeSocket();
        notifyAll();
    }

    // Drops the current connection; it is made again after the retry delay.
    void resetConnection() {
        closeSocket();
    }

    String getDetail() {
        return detail;
    }

    boolean isConnected() {
        return connected;
    }

    void send(JSONObject message) {
        synchronized (writeLock) {
            // Messages sent while disconnected are dropped with a debug log; they are not queued.
            if (!connected || out == null) {
                Logger.debugFallbackLocal(TAG, "");
                return;
            }
            try {
                // Each message goes out as one UTF-8 JSON line ending in a newline, which matches
                // the readLine framing on the receiving side.
                out.write((message.toString() + '\n').getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                Logger.warningThrowable(TAG, "", e);
                // Closing the socket after a failed write ends the reader loop, so the connection
                // is tried again.
                closeSocket();
            }
        }
    }

    /**
     * A thread keeps working only while a connection is wanted and it is still the thread connect
     * started; a disconnect followed by a connect makes the old thread stale.
     */
    private synchronized boolean isCurrent(Thread owner) {
        return wanted && thread == owner;
    }

    private void runConnection(Thread owner) {
        while (isCurrent(owner)) {
            Socket s = new Socket();
            try {
                // host:port, alone or inside a URL
                String hostPort = address.substring(0, address.length() - (address.endsWith(String.valueOf('/')) ? 1 : 0));
                hostPort = hostPort.substring(hostPort.lastIndexOf('/') + 1);
                // With no colon, colon is -1 and substring throws IndexOutOfBoundsException; a
                // port that is not a number throws NumberFormatException, which is an
                // IllegalArgumentException. Both are caught below like a failed connect.
                int colon = hostPort.lastIndexOf(':');
                s.connect(new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1))), options.connectTimeoutMs);
                // This check runs under the same lock disconnect holds. Either disconnect already
                // ran and the new socket is closed here, or socket is set first and disconnect's
                // closeSocket will close it.
                synchronized (this) {
                    if (!isCurrent(owner)) {
                        s.close();
                        return;
                    }
                    socket = s;
                }
                synchronized (writeLock) {
                    out = s.getOutputStream();
                    connected = true;
                }
                detail = "";
                listener.onPause();
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                String line;
                // readLine blocks until a line arrives. It returns null when the peer closes the
                // stream and throws when the socket is closed here; both leave the loop.
                while ((line = in.readLine()) != null) {
                    try {
                        listener.onConfigReceived(new JSONObject(line));
                    } catch (JSONException e) {
                        Logger.warningThrowable(TAG, "", e);
                    }
                }
            } catch (IOException | IllegalArgumentException | IndexOutOfBoundsException e) {
                // String.valueOf turns a null message into the text "null".
                detail = String.valueOf(e.getMessage());
                Logger.warningThrowable(TAG, "", e);
            } finally {
                // connected is cleared under writeLock before the socket closes, so send stops
                // using out first. onResume fires only if this attempt had connected, so a refused
                // attempt reports nothing.
                boolean was;
                synchronized (writeLock) {
                    was = connected;
                    connected = false;
                    out = null;
                }
                try {
                    s.close();
                } catch (IOException ignored) {
                }
                if (was) {
                    listener.onResume();
                }
            }
            // The thread loops again after the delay only while it is still current.
            waitToRetry(owner);
        }
    }

    /**
     * wait releases the monitor, so disconnect can enter and call notifyAll to end the wait early;
     * a delay of 0 waits until notified. An interrupt clears wanted, which stops the loop, and
     * restores the thread's interrupt flag.
     */
    private synchronized void waitToRetry(Thread owner) {
        if (!isCurrent(owner)) {
            return;
        }
        try {
            wait(options.retryDelayMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            wanted = false;
        }
    }

    /**
     * The socket is taken out under the lock but closed outside it; a second call finds null and
     * does nothing.
     */
    private void closeSocket() {
        Socket s;
        synchronized (this) {
            s = socket;
            socket = null;
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Logger.warningThrowable(TAG, "", e);
            }
        }
    }
}
