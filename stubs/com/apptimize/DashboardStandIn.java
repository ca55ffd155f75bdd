/*
 * Test stand-in for the dashboard (the server that commands devices over the live connection). It is not the
 * dashboard: it accepts connections on 127.0.0.1 at a free port, records every line-framed JSON message a device
 * sends, and sends to the connected device the messages a test gives it.
 */
package com.apptimize;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DashboardStandIn implements AutoCloseable {
    private final ServerSocket server;
    private final List<String> received = new ArrayList<>();
    private final List<Socket> clients = new ArrayList<>();
    private int connections;

    public DashboardStandIn() throws IOException {
        this(0);
    }

    /** Listens on the given port of 127.0.0.1 (0: a free one). */
    public DashboardStandIn(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 10);
        Thread acceptor = new Thread(this::acceptLoop, "dashboard-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                synchronized (this) {
                    clients.add(client);
                    connections++;
                    notifyAll();
                }
                Thread reader = new Thread(() -> readLoop(client), "dashboard-stand-in-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Socket client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.startsWith("{")) {
                    // not a device on the live connection (e.g. an HTTP request): dropped, not counted
                    synchronized (this) {
                        connections--;
                    }
                    client.close();
                    break;
                }
                synchronized (this) {
                    received.add(line);
                    notifyAll();
                }
            }
        } catch (IOException ignored) {
            // connection closed
        } finally {
            synchronized (this) {
                clients.remove(client);
                notifyAll();
            }
        }
    }

    /** Sends one message to every connected device. */
    public synchronized void send(JSONObject message) throws IOException {
        for (Socket client : clients) {
            OutputStream out = client.getOutputStream();
            out.write((message.toString() + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public synchronized int connections() {
        return connections;
    }

    public synchronized int connectedClients() {
        return clients.size();
    }

    /** Waits until the record holds at least {@code count} messages. */
    public synchronized boolean awaitMessages(int count, long timeoutMs) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        while (received.size() < count && System.nanoTime() < end) {
            wait(Math.max(1, TimeUnit.NANOSECONDS.toMillis(end - System.nanoTime())));
        }
        return received.size() >= count;
    }

    /** Waits until {@code count} connections were accepted and {@code open} of them are still open. */
    public synchronized boolean awaitClients(int count, int open, long timeoutMs) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        while ((connections < count || clients.size() != open) && System.nanoTime() < end) {
            wait(Math.max(1, TimeUnit.NANOSECONDS.toMillis(end - System.nanoTime())));
        }
        return connections >= count && clients.size() == open;
    }

    @Override
    public void close() throws IOException {
        server.close();
        synchronized (this) {
            for (Socket client : clients) {
                client.close();
            }
        }
    }
}
