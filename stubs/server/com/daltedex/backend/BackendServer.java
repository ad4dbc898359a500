package com.daltedex.backend;

import com.eldedor.android.utils.crypto.codec.PayloadCodec;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Local stand-in of the maker's backend (the "davinci" domain), run by the tests and the start
 * command on this machine: HTTPS on the loopback address with the key made for the run
 * (target/backend-keystore.p12, which the test JVM trusts). It keeps every request it is sent,
 * serves the config that a test gives it (ETag, 304 when the client has it already) and does the
 * work of the endpoints that need some: activation hands each device its own token; anti-cheat
 * batches are decoded and kept; Ararat data echoes the request's token and time; the push API
 * keeps each device's topics and settings and the alarm messages. A handler set for a path
 * ending in "/" takes every path under it.
 */
public final class BackendServer {

    /**
     * One request as it arrived.
     */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String path, String query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    /**
     * The answer to a request.
     */
    public static final class Response {
        final int code;
        final String body;
        final Map<String, String> headers = new HashMap<>();

        public Response(int code, String body) {
            this.code = code;
            this.body = body;
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /**
     * The work of one endpoint.
     */
    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    private final HttpsServer mServer;
    private final List<Request> mRequests = new ArrayList<>();
    private final Map<String, Handler> mHandlers = new ConcurrentHashMap<>();
    private final Map<String, String> mServed = new ConcurrentHashMap<>();
    private final Map<String, String> mTokens = new ConcurrentHashMap<>();
    private final List<String> mAntiCheat = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, JsonObject> mPushDevices = new ConcurrentHashMap<>();
    private final Map<Integer, JsonObject> mAlarms = new ConcurrentHashMap<>();
    private final AtomicInteger mTaskIds = new AtomicInteger();

    private BackendServer() throws Exception {
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        mServer.createContext("/", this::exchange);
        handle("/eden/activate", this::activate);
        handle("/usage/upload", request -> new Response(200, "{\"error_code\":0}"));
        handle("/anticheat", this::antiCheat);
        handle("/ararat/", this::ararat);
        handle("/push/", this::push);
        handle("/share/picture", this::sharePicture);
    }

    /**
     * Starts a server on a free loopback port.
     */
    public static BackendServer start() {
        try {
            BackendServer server = new BackendServer();
            server.mServer.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The address to put in the account config's davinci domain.
     */
    public String domain() {
        return "localhost:" + mServer.getAddress().getPort();
    }

    /**
     * Sets the endpoint's work.
     */
    public void handle(String path, Handler handler) {
        mHandlers.put(path, handler);
    }

    /**
     * Serves this body at the path (GET), until another is given.
     */
    public void serve(String path, String body) {
        mServed.put(path, body);
    }

    /**
     * The requests to this path so far.
     */
    public synchronized List<Request> received(String path) {
        List<Request> result = new ArrayList<>();
        for (Request request : mRequests) {
            if (request.path.equals(path)) {
                result.add(request);
            }
        }
        return result;
    }

    /**
     * Waits up to timeoutMs for the count-th request to this path; null when it does not come.
     */
    public synchronized Request await(String path, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        List<Request> requests;
        while ((requests = received(path)).size() < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
        return requests.get(count - 1);
    }

    /**
     * The token this device was given last, by its identifier.
     */
    public String tokenOf(String identifier) {
        return mTokens.get(identifier);
    }

    private Response activate(Request request) {
        String identifier = field(request.text(), "identifier");
        if (identifier == null) {
            return new Response(400, "{\"error_code\":400}");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(identifier, token);
        return new Response(200, "{\"error_code\":0}").header("Set-Cookie", "auth_token=" + token + "; Path=/");
    }

    /**
     * The anti-cheat batches taken so far, decoded (JSON).
     */
    public List<String> antiCheatData() {
        return mAntiCheat;
    }

    /**
     * An anti-cheat batch: {"data": "<JSON>"}, whose "dt" is PayloadCodec's text when "enc" is
     * set; the decoded batch is kept.
     */
    private Response antiCheat(Request request) {
        JsonObject data = json(json(request.text()).get("data").getAsString());
        String batch = data.has("enc") ? PayloadCodec.decrypt(data.get("dt").getAsString()) : data.toString();
        if (batch == null) {
            return new Response(400, "{\"error_code\":400}");
        }
        mAntiCheat.add(batch);
        return new Response(200, "{\"error_code\":0}");
    }

    /**
     * Ararat data: POST /ararat/<token>/<reqtime>; the header echoes both, the body is what the
     * test serves at "/ararat" (a JSON array of {data_name, content}).
     */
    private Response ararat(Request request) {
        String[] parts = request.path.split("/");
        if (parts.length != 4) {
            return new Response(400, "{\"error_code\":400}");
        }
        String body = mServed.containsKey("/ararat") ? mServed.get("/ararat") : "[]";
        return new Response(200, "{\"header\":{\"auth_token\":\"" + parts[2] + "\",\"reqtime\":" + parts[3]
                + ",\"restime\":" + System.currentTimeMillis() + "},\"body\":" + body + "}");
    }

    /**
     * The push API: a device subscribes (its topics: its app, and its app with its language),
     * sets whether others may message it, sends to a subscribed device, and sends, lists and
     * revokes alarm messages.
     */
    private Response push(Request request) {
        JsonObject in = json(request.text());
        JsonObject out = new JsonObject();
        String id = in.has("firebase_id") && !in.get("firebase_id").isJsonNull() ? in.get("firebase_id").getAsString() : "";
        switch (request.path.substring("/push/".length())) {
            case "subscribe_topic":
                JsonArray topics = new JsonArray();
                topics.add(in.get("pkg").getAsString());
                topics.add(in.get("pkg").getAsString() + "_" + in.get("lang").getAsString());
                in.add("topics", topics);
                mPushDevices.put(id, in);
                out.add("topics", topics);
                break;
            case "send_message":
                if (!mPushDevices.containsKey(in.get("receiver_id").getAsString())) {
                    return result(out, 1, "unknown receiver");
                }
                break;
            case "query_receiver_setting":
                JsonObject setting = mPushDevices.get(id);
                out.addProperty("forbidden", setting != null && setting.has("p2p_forbidden") && setting.get("p2p_forbidden").getAsInt() == 1);
                break;
            case "modify_receiver_setting":
                mPushDevices.computeIfAbsent(id, key -> new JsonObject()).add("p2p_forbidden", in.get("p2p_forbidden"));
                break;
            case "send_alarm_message":
                in.addProperty("task_id", mTaskIds.incrementAndGet());
                in.addProperty("state", 0);
                mAlarms.put(in.get("task_id").getAsInt(), in);
                break;
            case "query_alarm_message":
                JsonArray messages = new JsonArray();
                for (JsonObject alarm : mAlarms.values()) {
                    if (alarm.get("state").getAsInt() == in.get("state").getAsInt()) {
                        messages.add(alarm);
                    }
                }
                out.add("messages", messages);
                break;
            case "revoke_alarm_message":
                JsonObject alarm = mAlarms.get(in.get("task_id").getAsInt());
                if (alarm == null) {
                    return result(out, 1, "unknown task");
                }
                alarm.addProperty("state", 2);
                break;
            default:
                return new Response(404, "{\"error_code\":404}");
        }
        return result(out, 0, "ok");
    }

    private static Response result(JsonObject out, int errorCode, String message) {
        out.addProperty("error_code", errorCode);
        out.addProperty("message", message);
        return new Response(200, out.toString());
    }

    private static JsonObject json(String text) {
        JsonElement element = new JsonParser().parse(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    /**
     * A share kit upload: the picture is kept with the request; the answer is its share page.
     */
    private Response sharePicture(Request request) {
        int id = received(request.path).size();
        return new Response(200, "{\"error_code\":0,\"url\":\"https://" + domain() + request.path + "?id=" + id + "\"}");
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
            headers.put(entry.getKey().toLowerCase(), String.join(",", entry.getValue()));
        }
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), headers, readAll(exchange.getRequestBody()));
        synchronized (this) {
            mRequests.add(request);
            notifyAll();
        }
        Response response;
        Handler handler = mHandlers.get(request.path);
        for (Map.Entry<String, Handler> entry : mHandlers.entrySet()) {
            if (handler == null && entry.getKey().endsWith("/") && request.path.startsWith(entry.getKey())) {
                handler = entry.getValue();
            }
        }
        String served = mServed.get(request.path);
        if (handler != null) {
            response = handler.handle(request);
        } else if (served != null) {
            String etag = "\"" + sha1(served) + "\"";
            response = etag.equals(request.header("If-None-Match")) ? new Response(304, null)
                    : new Response(200, served).header("ETag", etag);
        } else {
            response = new Response(404, "{\"error_code\":404}");
        }
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        byte[] bytes = response.body == null ? new byte[0] : response.body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(response.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * A top-level string field of a flat JSON object; the stand-in reads no more than that.
     */
    static String field(String json, String name) {
        String key = "\"" + name + "\":\"";
        int start = json.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        int end = json.indexOf('"', start);
        return end < 0 ? null : json.substring(start, end);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore", "target/backend-keystore.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
