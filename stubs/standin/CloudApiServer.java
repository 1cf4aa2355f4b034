// Stand-in for the cloud API server, which cannot be had here: a small working replacement on
// loopback. getServerToken (both paths) issues a token for each instance code asked, the same
// token again for the same code; appOperate records an operation for each pad code and answers a
// taskId for it. A request without codes answers success false with an error.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CloudApiServer {
    /** One appOperate order for one pad. */
    public static final class Operation {
        public final String taskId;
        public final String padCode;
        public final String packageName;
        public final String operateType;

        Operation(String taskId, String padCode, String packageName, String operateType) {
            this.taskId = taskId;
            this.padCode = padCode;
            this.packageName = packageName;
            this.operateType = operateType;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<Operation> operations = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    /** When not 0, every request is answered with this HTTP status. */
    public volatile int failStatus;

    private CloudApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cloud/auth/getServerToken", this::getServerToken);
        server.createContext("/v1/cloud/getServerToken", this::getServerToken);
        server.createContext("/cloud/apps/appOperate", this::appOperate);
        server.start();
    }

    /** Starts a server on a free loopback port (port 0) or on the given one. */
    public static CloudApiServer start(int port) throws IOException {
        return new CloudApiServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public String tokenOf(String instanceCode) {
        return tokens.get(instanceCode);
    }

    public List<Operation> operations() {
        synchronized (operations) {
            return new ArrayList<>(operations);
        }
    }

    private void getServerToken(HttpExchange exchange) throws IOException {
        JsonObject request = read(exchange);
        JsonArray codes = array(request, "instanceCodes");
        if (codes == null) {
            reply(exchange, refused("instanceCodes is required"));
            return;
        }
        JsonArray successList = new JsonArray();
        for (JsonElement code : codes) {
            String instanceCode = code.getAsString();
            JsonObject info = new JsonObject();
            info.addProperty("instanceCode", instanceCode);
            info.addProperty("serverToken", tokens.computeIfAbsent(instanceCode, c -> "token-" + UUID.randomUUID()));
            successList.add(info);
        }
        JsonObject result = new JsonObject();
        result.add("successList", successList);
        JsonObject response = succeeded();
        response.add("result", result);
        reply(exchange, response);
    }

    private void appOperate(HttpExchange exchange) throws IOException {
        JsonObject request = read(exchange);
        JsonArray padCodes = array(request, "padCodes");
        if (padCodes == null) {
            reply(exchange, refused("padCodes is required"));
            return;
        }
        JsonArray result = new JsonArray();
        for (JsonElement code : padCodes) {
            Operation operation = new Operation(UUID.randomUUID().toString(), code.getAsString(),
                    string(request, "packageName"), string(request, "operateType"));
            operations.add(operation);
            JsonObject entry = new JsonObject();
            entry.addProperty("taskId", operation.taskId);
            entry.addProperty("padCode", operation.padCode);
            result.add(entry);
        }
        JsonObject response = succeeded();
        response.add("result", result);
        reply(exchange, response);
    }

    private JsonObject read(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject body = gson.fromJson(reader, JsonObject.class);
            return body == null ? new JsonObject() : body;
        }
    }

    private static JsonArray array(JsonObject request, String name) {
        JsonElement element = request.get(name);
        if (element == null || !element.isJsonArray() || element.getAsJsonArray().size() == 0) {
            return null;
        }
        return element.getAsJsonArray();
    }

    private static String string(JsonObject request, String name) {
        JsonElement element = request.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static JsonObject succeeded() {
        JsonObject response = new JsonObject();
        response.addProperty("success", true);
        response.addProperty("request_uuid", UUID.randomUUID().toString());
        response.addProperty("server_time", System.currentTimeMillis());
        return response;
    }

    private static JsonObject refused(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", 400);
        error.addProperty("message", message);
        JsonObject response = succeeded();
        response.addProperty("success", false);
        response.add("errors", error);
        return response;
    }

    private void reply(HttpExchange exchange, JsonObject response) throws IOException {
        int status = failStatus == 0 ? 200 : failStatus;
        byte[] body = gson.toJson(failStatus == 0 ? response : refused("server error")).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
