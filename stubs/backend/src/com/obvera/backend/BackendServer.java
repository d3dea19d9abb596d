// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): BackendServer.
package com.obvera.backend;

import com.sun.net.httpserver.HttpServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's REST server, which cannot be had: every path of the Api interfaces, the
 * version check, the Baidu face paths, OSS object uploads and the H5 pages, answered from data
 * kept in memory (started from seed.json) on 127.0.0.1.
 *
 * <p>Run: {@code BackendServer [port] [seed.json]} (port 8080 by default). Tests:
 * {@code BackendServer server = BackendServer.start(0); ... server.stop();}
 */
public final class BackendServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Backend backend;

    private BackendServer(HttpServer http, ExecutorService pool, Backend backend) {
        this.http = http;
        this.pool = pool;
        this.backend = backend;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server;
        if (args.length > 1) {
            try (InputStream seed = new FileInputStream(args[1])) {
                server = start(port, seed);
            }
        } else {
            server = start(port);
        }
        System.out.println("[backend] serving on " + server.baseUrl());
    }

    /** Starts on the port (0 picks a free one) with the seed data on the class path. */
    public static BackendServer start(int port) throws IOException {
        try (InputStream seed = BackendServer.class.getResourceAsStream("seed.json")) {
            if (seed == null) {
                throw new IOException("seed.json is not on the class path");
            }
            return start(port, seed);
        }
    }

    public static BackendServer start(int port, InputStream seed) throws IOException {
        Backend backend = new Backend(Store.load(seed));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", backend::handle);
        http.setExecutor(pool);
        http.start();
        backend.setPort(http.getAddress().getPort());
        return new BackendServer(http, pool, backend);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The server root the app's settings point at, e.g. "http://127.0.0.1:8080/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The data, for tests to check what a request stored. */
    public Store store() {
        return backend.store;
    }

    /** The last verification code sent to a phone number or e-mail address, or null. */
    public String lastCode(String account) {
        synchronized (backend.store) {
            return backend.codes.get(account);
        }
    }

    /** Expires every sign-in token given so far: calls answer 105 until login/refreshLoginToken. */
    public void expireTokens() {
        synchronized (backend.store) {
            backend.sessions.expireAll();
        }
    }

}
