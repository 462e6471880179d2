/* Stand-in for the Ope audience servers (not reachable here): serves the SDK's remote config (seeded from a data file),
   stores the events posted to it and answers audiences derived from the page views it holds. */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Paths end in /mobile-sdk/config.json (GET), /v2/native/event (POST stores one event; GET lists them) and
 * /v1/targeting?url=PAGE (GET); whatever path comes before that suffix names the client, so each client's events are
 * kept apart. Audiences: "t" (page topics) are the category, levels and tags of the page views received for PAGE;
 * "s" (segments) are the sections (level 1, else category) the current user (the ope_user_id of the client's latest
 * event; the request names none) viewed, most viewed first.
 */
public final class OpeServer {
    private static final String CONFIG = "/mobile-sdk/config.json";
    private static final String EVENT = "/v2/native/event";
    private static final String TARGETING = "/v1/targeting";
    private static final String[] TOPIC_KEYS = {"page_attr_pagecategory", "page_attr_level1", "page_attr_level2",
            "page_attr_level3", "page_attr_tagname1", "page_attr_tagname2", "page_attr_tagname3"};

    private final Gson gson = new Gson();
    private final String config;
    private final Map<String, List<Map<String, Object>>> events = new HashMap<>();
    private HttpServer server;

    private OpeServer(String config) {
        this.config = config;
    }

    /** configFile: the remote config to serve, e.g. stubs/data/ope_remote_config.json. */
    public static HttpServer start(Path configFile) throws IOException {
        OpeServer ope = new OpeServer(new String(Files.readAllBytes(configFile), StandardCharsets.UTF_8));
        ope.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ope.server.createContext("/", ope::handle);
        ope.server.start();
        return ope.server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.endsWith(CONFIG) && method.equals("GET")) {
                send(exchange, 200, remoteConfig(client(path, CONFIG)));
            } else if (path.endsWith(EVENT) && method.equals("POST")) {
                storeEvent(exchange, client(path, EVENT));
            } else if (path.endsWith(EVENT) && method.equals("GET")) {
                send(exchange, 200, gson.toJson(eventsOf(client(path, EVENT))));
            } else if (path.endsWith(TARGETING) && method.equals("GET")) {
                String url = query(exchange.getRequestURI().getRawQuery()).get("url");
                if (url == null) {
                    send(exchange, 400, "{\"error\":\"url missing\"}");
                } else {
                    send(exchange, 200, gson.toJson(audiences(client(path, TARGETING), url)));
                }
            } else {
                send(exchange, 404, "{\"error\":\"not found\"}");
            }
        } finally {
            exchange.close();
        }
    }

    private String remoteConfig(String client) {
        JsonObject json = gson.fromJson(config, JsonObject.class);
        if (!json.has("eventEndpointUrl")) {
            json.addProperty("eventEndpointUrl", "http://127.0.0.1:" + server.getAddress().getPort()
                    + (client.isEmpty() ? "" : "/" + client) + EVENT);
        }
        return json.toString();
    }

    private void storeEvent(HttpExchange exchange, String client) throws IOException {
        Map<String, Object> event;
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            event = gson.fromJson(reader, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (JsonParseException e) {
            event = null;
        }
        if (event == null) {
            send(exchange, 400, "{\"error\":\"JSON object expected\"}");
            return;
        }
        synchronized (events) {
            events.computeIfAbsent(client, c -> new ArrayList<>()).add(event);
        }
        send(exchange, 200, "{}");
    }

    private List<Map<String, Object>> eventsOf(String client) {
        synchronized (events) {
            return new ArrayList<>(events.getOrDefault(client, new ArrayList<>()));
        }
    }

    private Map<String, List<String>> audiences(String client, String url) {
        List<Map<String, Object>> all = eventsOf(client);
        Object user = all.isEmpty() ? null : all.get(all.size() - 1).get("ope_user_id");
        Set<String> topics = new LinkedHashSet<>();
        Map<String, Integer> sections = new LinkedHashMap<>();
        for (Map<String, Object> event : all) {
            Object page = event.get("ope_item_uri");
            if (page == null) continue;
            if (url.equals(page) || url.equals(event.get("page_attr_url_cleaned"))) {
                for (String key : TOPIC_KEYS) {
                    String value = text(event.get(key));
                    if (value != null) topics.add(value);
                }
            }
            if (user != null && user.equals(event.get("ope_user_id"))) {
                String section = text(event.get("page_attr_level1"));
                if (section == null) section = text(event.get("page_attr_pagecategory"));
                if (section != null) sections.merge(section, 1, Integer::sum);
            }
        }
        List<String> segments = new ArrayList<>(sections.keySet());
        segments.sort((a, b) -> sections.get(b) - sections.get(a));
        Map<String, List<String>> answer = new LinkedHashMap<>();
        answer.put("s", segments);
        answer.put("t", new ArrayList<>(topics));
        return answer;
    }

    private static String text(Object value) {
        return value == null || value.toString().trim().isEmpty() ? null : value.toString().trim();
    }

    private static String client(String path, String suffix) {
        return path.substring(0, path.length() - suffix.length()).replaceAll("^/+|/+$", "");
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        Http.sendJson(exchange, code, body);
    }
}
