/* Stand-in for the push-token server (not reachable here): stores the device tokens registered with it. */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POST .../register (form: env, project, version, device_id, token) stores the registration under its device_id, a
 * later one replacing it; GET .../devices lists the registrations by device id.
 */
public final class PushServer {
    private static final String[] FIELDS = {"env", "project", "version", "device_id", "token"};

    private final Gson gson = new Gson();
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();

    public static HttpServer start() throws IOException {
        PushServer push = new PushServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", push::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.endsWith("/register") && method.equals("POST")) {
                Map<String, String> form = Http.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Map<String, String> registration = new LinkedHashMap<>();
                for (String field : FIELDS) {
                    if (form.getOrDefault(field, "").isEmpty()) {
                        send(exchange, 400, Map.of("error", field + " is required"));
                        return;
                    }
                    registration.put(field, form.get(field));
                }
                devices.put(registration.get("device_id"), registration);
                send(exchange, 200, Map.of("status", "registered"));
            } else if (path.endsWith("/devices") && method.equals("GET")) {
                send(exchange, 200, devices);
            } else {
                send(exchange, 404, Map.of("error", "not found"));
            }
        } finally {
            exchange.close();
        }
    }


    private void send(HttpExchange exchange, int code, Object body) throws IOException {
        Http.sendJson(exchange, code, gson.toJson(body));
    }
}
