/*
 * Stand-in for the app's HTTP backend (the "*.sp" URLs of until/Communication and
 * http/retrofit/API), which can't be had here. A small working server on 127.0.0.1 built on the
 * JDK's HttpServer: it reads query, form and multipart parameters, keeps its data in memory
 * (Store, seeded from the data files in stubs/server/data) and serves stored files (pictures,
 * uploads) under the same base URL, and the web site's pages (the registration agreement) under
 * /docs/. Each area registers its endpoints in its own class.
 */
package com.belvovik.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** The path every URL of the app starts with, as in Communication.SERVERHOST. */
    public static final String BASE_PATH = "/appformal/";
    /** The setting that Communication reads its server address from. */
    public static final String SETTING = "belvovik.server";
    /** The setting that ui/user/WebviewActi reads the web site's address from; its pages are under DOCS. */
    public static final String SITE_SETTING = "belvovik.site";
    public static final String DOCS = "/docs/";

    public interface Handler {
        /** Returns the reply: a String is sent as it is, anything else as JSON. */
        Object handle(Request request) throws Exception;
    }

    private static StubServer shared;

    public final Store store;
    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().create();

    public StubServer(int port) throws IOException {
        store = Store.seeded();
        AccountEndpoints.register(this);
        CatalogueEndpoints.register(this);
        SeriesEndpoints.register(this);
        QuestionEndpoints.register(this);
        DiscoverEndpoints.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(BASE_PATH, this::serve);
        http.createContext(DOCS, this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** One server for the whole test JVM; the setting points the app at it. */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            shared = new StubServer(0);
            System.setProperty(SETTING, shared.baseUrl());
            System.setProperty(SITE_SETTING, shared.siteUrl());
        }
        return shared;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = new StubServer(port);
        System.out.println("stub server on " + server.baseUrl()
                + " (start the app with -D" + SETTING + "=" + server.baseUrl()
                + " -D" + SITE_SETTING + "=" + server.siteUrl() + ")");
        Thread.currentThread().join();
    }

    /** Registers an endpoint: name "loginUser" answers BASE_PATH + "loginUser.sp"; returns the one it replaces. */
    public Handler route(String name, Handler handler) {
        return routes.put(name, handler);
    }

    public String baseUrl() {
        return siteUrl() + BASE_PATH;
    }

    public String siteUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String uri = ex.getRequestURI().getPath();
            String path = uri.startsWith(DOCS) ? uri.substring(1) : uri.substring(BASE_PATH.length());
            if (path.endsWith(".sp")) {
                Handler h = routes.get(path.substring(0, path.length() - 3));
                if (h == null) {
                    send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Request req = Request.parse(ex, readAll(ex.getRequestBody()));
                System.out.println("stub server: " + path + " " + req.params);
                Object reply = h.handle(req);
                String body = reply instanceof String ? (String) reply : gson.toJson(reply);
                send(ex, 200, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] file = store.file(path);
                if (file == null) {
                    send(ex, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, path.endsWith(".png") ? "image/png"
                            : path.endsWith(".html") ? "text/html;charset=UTF-8" : "application/octet-stream", file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
