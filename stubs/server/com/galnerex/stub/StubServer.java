/*
 * Stand-in for the app's backend server (which can't be had here): a small working replacement on the
 * JDK's HttpServer. It keeps its state in memory, starts from stubs/server/seed.json and computes every
 * answer from that state and the requests. Endpoints are registered by the *Endpoints classes beside it.
 */
package com.galnerex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StubServer {

    /** One endpoint: returns the {@code data} of the reply, or a {@link Raw} body. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A reply sent as it is, not wrapped in the code/msg/data envelope. */
    public static final class Raw {
        final String contentType;
        final byte[] body;

        public Raw(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** A refusal: sent with this code as the HTTP status, and in the envelope with the message. */
    public static final class Failure extends RuntimeException {
        final int code;

        public Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static final class Request {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public String body = "";

        Request(String path) {
            this.path = path;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** A parameter the request must carry. */
        public String require(String name) {
            String value = params.get(name);
            if (value == null) throw new Failure(400, "missing " + name);
            return value;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    public static final int OK = 200;
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** All state: the seed file's object, changed in place by the endpoints. */
    public volatile JsonObject store;
    /** Every request received, in order: tests read what the app sent. */
    public final List<Request> received = new ArrayList<>();

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final HttpServer http;

    private StubServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        UserEndpoints.register(this);
        RecordEndpoints.register(this);
        TaskEndpoints.register(this);
        MockEndpoints.register(this);
        ExamSubmitEndpoints.register(this);
        http.start();
    }

    /** Starts on the loopback address; port 0 takes a free one. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server on " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Back to the seed data, with nothing received. */
    public synchronized void reset() {
        try {
            File seed = new File("stubs/server/seed.json");
            store = new JsonParser().parse(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        synchronized (received) {
            received.clear();
        }
    }

    /** Registers an endpoint for a path, whatever the method. */
    public void on(String path, Handler handler) {
        handlers.put(path.startsWith("/") ? path : "/" + path, handler);
    }

    /** The signed-in user of the request's access token; an unknown token is refused. */
    JsonObject user(Request r) {
        String token = r.require("access-token");
        for (JsonElement e : store.getAsJsonArray("users")) {
            if (token.equals(e.getAsJsonObject().get("token").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new Failure(401, "登录已失效");
    }

    /** A number or numeric string of the store; 0 for none. */
    static double number(JsonElement e) {
        try {
            return e == null || e.isJsonNull() ? 0 : Double.parseDouble(e.getAsString());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** The requests received on a path, in order. */
    public List<Request> requests(String path) {
        List<Request> list = new ArrayList<>();
        synchronized (received) {
            for (Request r : received) if (r.path.equals(path)) list.add(r);
        }
        return list;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestURI().getPath());
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        request.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String type = request.header("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm(request.body, request.params);
        synchronized (received) {
            received.add(request);
        }
        Handler handler = handlers.get(request.path);
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body;
        if (handler == null) {
            status = 404;
            body = envelope(404, "no such endpoint", null);
        } else {
            try {
                Object data;
                synchronized (this) {
                    data = handler.handle(request);
                }
                if (data instanceof Raw) {
                    contentType = ((Raw) data).contentType;
                    body = ((Raw) data).body;
                } else {
                    body = envelope(OK, "ok", data);
                }
            } catch (Failure f) {
                status = f.code;
                body = envelope(f.code, f.getMessage(), null);
            } catch (Exception e) {
                status = 500;
                body = envelope(500, String.valueOf(e), null);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] envelope(int code, String msg, Object data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        json.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
