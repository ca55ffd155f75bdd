/*
 * Stand-in for an image host (not part of the SDK): serves over HTTP the image bytes a test stores under a path,
 * 404 for any other path, and counts the GETs it answered. Tests only; listens on 127.0.0.1 on a free port.
 */
package com.apptimize.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageStandIn {
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    public final AtomicInteger gets = new AtomicInteger();
    private HttpServer server;

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "GET".equals(exchange.getRequestMethod()) ? images.get(exchange.getRequestURI().getPath()) : null;
            if (body != null) {
                gets.incrementAndGet();
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public void put(String path, byte[] image) {
        images.put(path, image);
    }

    public synchronized String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
