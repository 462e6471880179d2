/* Stand-in for the consent (CMP) server (not reachable here): serves the notice, its hash and texts from stubs/data/consent.json and stores the consents, external ids, floating purposes and locations saved to it. */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET hello, notice, configuration (?appKey=); POST consents, externalids, floatingpurposes,
 * location (JSON with appKey and userId; answer {} or {"description": error}); GET
 * consents?appKey=&userId= gives back the last consents saved for that user (404 when none).
 * Point the app at it with -Dappconsent.server=http://127.0.0.1:PORT/
 */
public final class ConsentServer {
    private static final String[] SAVES = {"consents", "externalids", "floatingpurposes", "location"};

    private ConsentServer() {
    }

    public static HttpServer start(Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        JsonObject notice = data.getAsJsonObject("notice").deepCopy();
        notice.add("cmpHash", data.get("cmpHash"));
        JsonObject hello = new JsonObject();
        hello.add("cmpHash", data.get("cmpHash"));
        Map<String, JsonElement> answers = Map.of("hello", hello, "notice", notice, "configuration", data.get("configuration"));
        // kind -> appKey + " " + userId -> last body saved
        Map<String, Map<String, JsonObject>> saved = new ConcurrentHashMap<>();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (Map.Entry<String, JsonElement> answer : answers.entrySet()) {
            server.createContext("/" + answer.getKey(), exchange -> {
                Map<String, String> query = Http.form(exchange.getRequestURI().getRawQuery());
                if (!"GET".equals(exchange.getRequestMethod()) || query.get("appKey") == null) {
                    reply(exchange, 400, error("GET with an appKey expected"));
                } else {
                    reply(exchange, 200, answer.getValue());
                }
            });
        }
        for (String kind : SAVES) {
            Map<String, JsonObject> store = saved.computeIfAbsent(kind, k -> new ConcurrentHashMap<>());
            server.createContext("/" + kind, exchange -> {
                if ("GET".equals(exchange.getRequestMethod())) {
                    Map<String, String> query = Http.form(exchange.getRequestURI().getRawQuery());
                    JsonObject body = store.get(query.get("appKey") + " " + query.get("userId"));
                    reply(exchange, body == null ? 404 : 200, body == null ? error("nothing saved") : body);
                    return;
                }
                JsonObject body;
                try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                    body = JsonParser.parseReader(reader).getAsJsonObject();
                } catch (RuntimeException e) {
                    reply(exchange, 400, error("JSON object expected"));
                    return;
                }
                if (!body.has("appKey") || !body.has("userId") || body.get("userId").getAsString().isEmpty()) {
                    reply(exchange, 200, error("appKey and userId are required"));
                    return;
                }
                store.put(body.get("appKey").getAsString() + " " + body.get("userId").getAsString(), body);
                reply(exchange, 200, new JsonObject());
            });
        }
        server.start();
        return server;
    }

    private static JsonObject error(String description) {
        JsonObject error = new JsonObject();
        error.addProperty("description", description);
        return error;
    }

    private static void reply(HttpExchange exchange, int code, JsonElement body) throws IOException {
        Http.sendJson(exchange, code, new Gson().toJson(body));
    }
}
