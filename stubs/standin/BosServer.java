// Stand-in for the BOS object storage service, which cannot be had here: a small working
// replacement on loopback that answers what BosClient sends for an appendable object.
// HEAD gives the object's append offset (404 for an unknown object); POST ?append&offset=N
// appends the body at N and answers the next append offset. Objects live in memory, keyed by
// path. Requests are not authenticated.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BosServer {
    private final Map<String, ByteArrayOutputStream> objects = new ConcurrentHashMap<>();
    private final HttpServer server;
    /** When not 0, every append is refused with this HTTP status. */
    public volatile int failAppendStatus;
    /** Time each append takes, in milliseconds. */
    public volatile long appendDelayMs;

    private BosServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BosServer start() throws IOException {
        return new BosServer();
    }

    /** host:port, as BosClient takes an endpoint. */
    public String endpoint() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The bytes stored under a bucket and key, or null. */
    public byte[] object(String bucket, String key) {
        ByteArrayOutputStream data = objects.get(find(bucket, key));
        if (data == null) {
            return null;
        }
        synchronized (data) {
            return data.toByteArray();
        }
    }

    /** Stores bytes as an appendable object, as an earlier upload would have left it. */
    public void put(String bucket, String key, byte[] bytes) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(bytes, 0, bytes.length);
        objects.put("/v1/" + bucket + "/" + key, data);
    }

    private String find(String bucket, String key) {
        for (String path : objects.keySet()) {
            if (path.endsWith("/" + bucket + "/" + key)) {
                return path;
            }
        }
        return "";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        try {
            if ("HEAD".equals(exchange.getRequestMethod())) {
                ByteArrayOutputStream data = objects.get(path);
                if (data == null) {
                    // Only this 404 carries an x-bce-request-id header, unlike BOS, which sends
                    // one with every response; the error bodies here carry a requestId instead.
                    exchange.getResponseHeaders().set("x-bce-request-id", UUID.randomUUID().toString());
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                long length;
                synchronized (data) {
                    length = data.size();
                }
                exchange.getResponseHeaders().set("x-bce-next-append-offset", String.valueOf(length));
                exchange.getResponseHeaders().set("x-bce-object-type", "Appendable");
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
                exchange.sendResponseHeaders(200, -1);
            } else if ("POST".equals(exchange.getRequestMethod()) && query != null && query.contains("append")) {
                append(exchange, path, offsetOf(query));
            } else {
                error(exchange, 405, "MethodNotAllowed", "only HEAD and append are served");
            }
        } finally {
            exchange.close();
        }
    }

    private void append(HttpExchange exchange, String path, long offset) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        if (appendDelayMs > 0) {
            try {
                Thread.sleep(appendDelayMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (failAppendStatus != 0) {
            error(exchange, failAppendStatus, "InternalError", "append refused");
            return;
        }
        // Any path is taken as an object and created on its first append, so a bucket that was
        // never made is accepted, unlike BOS, which refuses an append to a bucket that does not
        // exist.
        ByteArrayOutputStream data = objects.computeIfAbsent(path, p -> new ByteArrayOutputStream());
        long next;
        synchronized (data) {
            if (offset != data.size()) {
                error(exchange, 409, "OffsetIncorrect", "offset " + offset + " is not " + data.size());
                return;
            }
            data.write(body, 0, body.length);
            next = data.size();
        }
        exchange.getResponseHeaders().set("x-bce-next-append-offset", String.valueOf(next));
        exchange.getResponseHeaders().set("ETag", "\"" + UUID.randomUUID() + "\"");
        exchange.sendResponseHeaders(200, -1);
    }

    private static long offsetOf(String query) {
        for (String part : query.split("&")) {
            if (part.startsWith("offset=")) {
                return Long.parseLong(part.substring("offset=".length()));
            }
        }
        return 0;
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        byte[] body = ("{\"code\":\"" + code + "\",\"message\":\"" + message + "\",\"requestId\":\""
                + UUID.randomUUID() + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[64 * 1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
