/*
 * Runs a JDK HttpServer on the loopback address for tests and gives fixed answers per path. It
 * also makes UTF-8 text and plain PNG images to use as bodies. Routes can be added after start,
 * and close stops the server without waiting.
 */
package com.zalrevio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * An HTTP server on 127.0.0.1 for tests.
 */
public final class TestServer implements AutoCloseable {
    private final HttpServer server;

    public TestServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back; backlog 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    /**
     * Returns this so routes can be chained; HttpServer sends a request to the context whose path
     * is the longest prefix of the request path.
     */
    public TestServer route(String path, HttpHandler handler) {
        server.createContext(path, handler);
        return this;
    }

    /** Answers every request on the path with the body. */
    public TestServer serve(String path, int status, byte[] body) {
        return route(path, exchange -> respond(exchange, status, body));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        // For HttpExchange a length of -1 means no body and 0 would mean chunked, so an empty
        // body, such as for a 404, is sent with -1.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** A black PNG image of this size. */
    public static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image has all pixels zero, which is why the PNG is black; a 10 by 10
        // call gives a 10x10 image.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Override
    public void close() {
        // A delay of 0 closes the server at once, even if exchanges are still running.
        server.stop(0);
    }
}
