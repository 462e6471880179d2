/* Stand-in for Brightcove's Playback and Data Collection APIs (not reachable here): serves the videos of stubs/data/brightcove.json and keeps the video views reported to it. */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * GET playback/v1/accounts/{account}/videos/{video} with the header BCOV-Policy set to the account's policy key gives
 * the video (poster, economics, sources); a wrong key gives 401 INVALID_POLICY_KEY, an unknown video 404 VIDEO_NOT_FOUND
 * (as [{"error_code", "message"}]). GET metrics/v2/tracker?event=video_view&amp;... stores the view's query; GET
 * metrics/views lists them. Point the app at it with -DPLAYBACK_SERVER=http://127.0.0.1:PORT/playback/v1/ and
 * -DMETRICS_SERVER=http://127.0.0.1:PORT/metrics/
 */
public final class BrightcoveServer {
    private final JsonObject accounts;
    private final JsonArray views = new JsonArray();

    private BrightcoveServer(JsonObject accounts) {
        this.accounts = accounts;
    }

    public static HttpServer start(Path dataFile) throws IOException {
        BrightcoveServer brightcove = new BrightcoveServer(JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject().getAsJsonObject("accounts"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", brightcove::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().split("/");
            if (path.length == 7 && path[1].equals("playback") && path[3].equals("accounts") && path[5].equals("videos")) {
                JsonObject account = accounts.getAsJsonObject(path[4]);
                if (account == null || !account.get("policyKey").getAsString().equals(exchange.getRequestHeaders().getFirst("BCOV-Policy"))) {
                    send(exchange, 401, error("INVALID_POLICY_KEY", "Request policy key is missing or invalid"));
                } else if (!account.getAsJsonObject("videos").has(path[6])) {
                    send(exchange, 404, error("VIDEO_NOT_FOUND", "The designated resource was not found."));
                } else {
                    send(exchange, 200, account.getAsJsonObject("videos").get(path[6]));
                }
            } else if (exchange.getRequestURI().getPath().equals("/metrics/v2/tracker")) {
                views.add(exchange.getRequestURI().getRawQuery());
                send(exchange, 200, new JsonObject());
            } else if (exchange.getRequestURI().getPath().equals("/metrics/views")) {
                send(exchange, 200, views);
            } else {
                send(exchange, 404, error("NOT_FOUND", "no such endpoint"));
            }
        } finally {
            exchange.close();
        }
    }

    private static JsonArray error(String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error_code", code);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        return errors;
    }

    private static void send(HttpExchange exchange, int code, JsonElement body) throws IOException {
        Http.sendJson(exchange, code, new Gson().toJson(body));
    }
}
