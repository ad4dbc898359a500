package com.daltedex.backend;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Local stand-in of the maker's backend (the "davinci" domain), run by the tests and the start
 * command on this machine: HTTPS on the loopback address with the key made for the run
 * (target/backend-keystore.p12, which the test JVM trusts). It keeps every request it is sent,
 * serves the config that a test gives it (ETag, 304 when the client has it already) and does the
 * work of the endpoints that need some: activation hands each device its own token.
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

    private BackendServer() throws Exception {
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        mServer.createContext("/", this::exchange);
        handle("/eden/activate", this::activate);
        handle("/usage/upload", request -> new Response(200, "{\"error_code\":0}"));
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
     * The token this device was given, by its identifier.
     */
    public String tokenOf(String identifier) {
        return mTokens.get(identifier);
    }

    private Response activate(Request request) {
        String identifier = field(request.text(), "identifier");
        if (identifier == null) {
            return new Response(400, "{\"error_code\":400}");
        }
        String token = mTokens.computeIfAbsent(identifier, id -> UUID.randomUUID().toString().replace("-", ""));
        return new Response(200, "{\"error_code\":0}").header("Set-Cookie", "auth_token=" + token + "; Path=/");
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
