package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the app's backend (not the real server): a small HTTP server on 127.0.0.1 that does the
// backend's work from in-memory state seeded from seed.json. Paths are served with or without the "/v2" prefix.
public class Backend {

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body;

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonObject json() {
            String text = text().trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }

        // The form fields of an application/x-www-form-urlencoded body.
        public Map<String, String> form() {
            Map<String, String> form = new HashMap<>();
            parsePairs(text(), form);
            return form;
        }

        public String token() {
            String auth = headers.get("authorization");
            return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        }
    }

    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.substring(1).split("/");
            this.handler = handler;
        }

        boolean matches(Request request) {
            String[] path = request.path.substring(1).split("/");
            if (!method.equals(request.method) || path.length != parts.length) return false;
            request.params.clear();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) request.params.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                else if (!parts[i].equals(path[i])) return false;
            }
            return true;
        }
    }

    public final JsonObject state;
    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    public final List<String> requests = new ArrayList<>();

    private Backend() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        Routes.register(this);
    }

    // Starts a backend with a fresh copy of the seed data on a free port.
    public static Backend start() throws IOException {
        Backend backend = new Backend();
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // The value for ApiConfig's "api.baseUrl" setting.
    public String apiBaseUrl() {
        return url() + "/v2";
    }

    // The account in "accounts" whose field (userId, loginId) holds the value, or null.
    public JsonObject account(String field, String value) {
        return find("accounts", field, value);
    }

    // The record in the store whose field holds the value, or null.
    JsonObject find(String store, String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonElement e : state.getAsJsonArray(store)) {
            if (e.getAsJsonObject().has(field) && e.getAsJsonObject().get(field).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    // The id for a new record in the store: the next number after the highest one its records hold in that field.
    int nextId(String store, String field) {
        return state.getAsJsonArray(store).asList().stream().mapToInt(e -> e.getAsJsonObject().get(field).getAsInt()).max().orElse(0) + 1;
    }

    // The record in "devices" of the sign-in that gave this token, or null: each sign-in's token is kept with its device.
    public JsonObject device(String token) {
        return find("devices", "token", token);
    }

    // The signed-in account the request's bearer token belongs to (by its device record), or null.
    public JsonObject user(Request r) {
        JsonObject device = device(r.token());
        return device == null ? null : account("userId", device.get("userId").getAsString());
    }

    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        request.path = path.startsWith("/v2/") ? path.substring(3) : path;
        parsePairs(exchange.getRequestURI().getRawQuery(), request.query);
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        request.body = readAll(exchange.getRequestBody());
        requests.add(request.method + " " + request.path);
        Reply reply;
        try {
            reply = handle(request);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    // The reply of the route the request matches, or 404.
    Reply handle(Request request) throws Exception {
        for (Route route : routes) {
            if (route.matches(request)) return route.handler.handle(request);
        }
        return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    static void parsePairs(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static Reply text(String text) {
        return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply json(JsonElement json) {
        return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    // The envelope every API reply uses: {result, success, code, message, responseObject}.
    public static Reply ok(JsonElement responseObject) {
        return envelope(true, "U200", responseObject);
    }

    public static Reply fail(String code) {
        return envelope(false, code, null);
    }

    static Reply envelope(boolean result, String code, JsonElement responseObject) {
        JsonObject body = new JsonObject();
        body.addProperty("result", result);
        body.addProperty("success", result);
        body.addProperty("code", code);
        body.addProperty("message", code);
        body.add("responseObject", responseObject);
        return json(body);
    }
}
