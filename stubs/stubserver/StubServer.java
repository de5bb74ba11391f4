// Stand-in for the app's own backend server (not part of this code): a small HTTP server on
// loopback that answers the paths the app calls with {"code","msg","data"} JSON, computed from the
// request and from in-memory state seeded from seed.json beside this file. Paths are matched
// without regard to case, as the app spells some of them in two ways. Run it alone with
// `mvn -q exec:java -Dexec.mainClass=stubserver.StubServer` (it prints its address).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class StubServer {
    /** One path's answer. */
    public interface Route {
        JsonElement handle(Call call);
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final JsonObject state;
    private HttpServer server;

    public StubServer() {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        AccountRoutes.register(this);
        LiveRoutes.register(this);
    }

    public void route(String path, Route route) {
        routes.put(path.toLowerCase(Locale.ROOT), route);
    }

    /** The server's data, which the routes read and change. */
    public JsonObject state() {
        return state;
    }

    /** Starts on a free loopback port and returns the base address, e.g. http://127.0.0.1:40123 */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery(), "&");
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "&"));
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Call call = new Call(this, path, params, parse(cookie, ";"));
        Route route = routes.get(path.toLowerCase(Locale.ROOT));
        JsonElement answer = route == null ? call.fail("404", "no such path: " + path) : route.handle(call);
        array(state, "requests").add(path);
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String text, String separator) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split(separator)) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq).trim(), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** One request: its parameters, the Cookie values and the user its token names. */
    public static class Call {
        public final StubServer server;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> cookie;

        Call(StubServer server, String path, Map<String, String> params, Map<String, String> cookie) {
            this.server = server;
            this.path = path;
            this.params = params;
            this.cookie = cookie;
        }

        public String param(String name, String defValue) {
            String value = params.get(name);
            return value == null ? defValue : value;
        }

        /** The user whose token the Cookie carries, or null. */
        public JsonObject user() {
            String token = cookie.get("token");
            for (JsonElement user : server.state.getAsJsonArray("users")) {
                JsonObject u = user.getAsJsonObject();
                if (token != null && u.has("token") && token.equals(u.get("token").getAsString())) {
                    return u;
                }
            }
            return null;
        }

        public JsonObject ok(JsonElement data) {
            JsonObject answer = fail("0", "ok");
            answer.add("data", data == null ? new JsonObject() : data);
            return answer;
        }

        public JsonObject fail(String code, String msg) {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", code);
            answer.addProperty("msg", msg);
            return answer;
        }

        public JsonObject unauthorized() {
            return fail("401", "请重新登录");
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer();
        System.out.println("stub server at " + server.start());
        Thread.currentThread().join();
    }

    static JsonArray array(JsonObject object, String name) {
        if (!object.has(name)) {
            object.add(name, new JsonArray());
        }
        return object.getAsJsonArray(name);
    }
}
