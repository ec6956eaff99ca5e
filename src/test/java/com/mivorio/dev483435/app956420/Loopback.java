/*
 * Answers test HTTP requests from a server on the loopback interface and routes the app's
 * plain-HTTP traffic to it by setting the JVM proxy properties, which stop restores. The previous
 * values are kept in one static array, so each serveThroughProxy must be followed by stop before
 * the next one, or the saved values are overwritten. waitFor polls a condition for work done on
 * other threads while running the main looper.
 */
package com.mivorio.dev483435.app956420;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/**
 * Test helper: an HTTP server on 127.0.0.1 that the JVM proxy setting points the app's http URLs
 * at, and a wait that keeps the main looper running.
 */
final class Loopback {
    /**
     * An empty nonProxyHosts exempts no host, so every http request goes to the proxy.
     */
    private static final String[] PROXY = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};
    private static final String[] saved = new String[PROXY.length];

    private Loopback() { }

    static HttpServer serveThroughProxy(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port, which is read back for the proxy setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        String[] values = {"127.0.0.1", Integer.toString(server.getAddress().getPort()), ""};
        for (int i = 0; i < PROXY.length; i++) {
            saved[i] = System.getProperty(PROXY[i]);
            System.setProperty(PROXY[i], values[i]);
        }
        return server;
    }

    /** Stops the server and puts the proxy setting back as it was. */
    static void stop(HttpServer server) {
        server.stop(0);
        for (int i = 0; i < PROXY.length; i++) {
            if (saved[i] == null) {
                System.clearProperty(PROXY[i]);
            } else {
                System.setProperty(PROXY[i], saved[i]);
            }
        }
    }

    /** Answers 200 with the body, or 404 for a null body. */
    static void respond(HttpExchange exchange, byte[] body) throws IOException {
        // A length of -1 tells HttpServer that no body follows, so a 404 sends nothing.
        exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body != null ? body : new byte[0]);
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds. Each round runs the main looper, so
        // callbacks posted from background threads can make the condition true; the final assert
        // fails the test if it never does.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
