package com.telmezo.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the statistics API server, which can't be had here: a small HTTP server on loopback
 * that records each POST (path, Authorization header, JSON body), answers 201, and lists what it
 * holds. Tests and AppStart start it on the port of the app's api_base_url setting.
 */
public class StatisticsApiStub {

    private final HttpServer _server;
    private final List<String[]> _received = new CopyOnWriteArrayList<>();

    public StatisticsApiStub(int port) throws IOException {
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

            if ("POST".equals(exchange.getRequestMethod())) {
                _received.add(new String[] { exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("Authorization"), body });
            }

            exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) ? 201 : 405, -1);
            exchange.close();
        });
        _server.start();
    }

    /**
     * @return What was received, each as { path, Authorization header, body }
     */
    public List<String[]> received() {
        return _received;
    }

    public void stop() {
        _server.stop(0);
    }

}
