/* Stand-in for the Pleiads ad server (not reachable here): serves the Pleiads documents of a data file, plain-colour
   images for their medias, and counts the pixel-tracker calls it receives. */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * GET /pleiads/ID: the document whose "id" is ID, with every "{server}" in it replaced by this server's address;
 * GET /media/RRGGBB/WxH.png: a W x H image of that colour (at most 2000 px a side);
 * GET /pixel/NAME: counts one call of the tracker NAME (204); GET /pixels: the counts so far.
 */
public final class PleiadsServer {
    private static final Pattern MEDIA = Pattern.compile("/media/([0-9a-fA-F]{6})/(\\d{1,4})x(\\d{1,4})\\.png");
    private static final String PIXEL = "/pixel/";

    private final Gson gson = new Gson();
    private final Map<String, String> documents = new LinkedHashMap<>();
    private final Map<String, Integer> pixels = new LinkedHashMap<>();
    private HttpServer server;

    /** dataFile: {"pleiads": [document, ...]}, e.g. stubs/data/pleiads.json. */
    public static HttpServer start(Path dataFile) throws IOException {
        PleiadsServer pleiads = new PleiadsServer();
        JsonObject data = pleiads.gson.fromJson(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement document : data.getAsJsonArray("pleiads")) {
            pleiads.documents.put(document.getAsJsonObject().get("id").getAsString(), document.toString());
        }
        pleiads.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pleiads.server.createContext("/", pleiads::handle);
        pleiads.server.start();
        return pleiads.server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher media = MEDIA.matcher(path);
            if (!exchange.getRequestMethod().equals("GET")) {
                send(exchange, 405, "application/json", json("{\"error\":\"GET only\"}"));
            } else if (path.startsWith("/pleiads/") && documents.containsKey(path.substring(9))) {
                String base = "http://127.0.0.1:" + server.getAddress().getPort();
                send(exchange, 200, "application/json", json(documents.get(path.substring(9)).replace("{server}", base)));
            } else if (media.matches() && Integer.parseInt(media.group(2)) <= 2000 && Integer.parseInt(media.group(3)) <= 2000) {
                send(exchange, 200, "image/png", png(media.group(1), Integer.parseInt(media.group(2)), Integer.parseInt(media.group(3))));
            } else if (path.startsWith(PIXEL) && path.length() > PIXEL.length()) {
                synchronized (pixels) {
                    pixels.merge(path.substring(PIXEL.length()), 1, Integer::sum);
                }
                exchange.sendResponseHeaders(204, -1);
            } else if (path.equals("/pixels")) {
                synchronized (pixels) {
                    send(exchange, 200, "application/json", json(gson.toJson(pixels)));
                }
            } else {
                send(exchange, 404, "application/json", json("{\"error\":\"not found\"}"));
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] png(String color, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Integer.parseInt(color, 16)).getRGB();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] json(String body) {
        return body.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        Http.send(exchange, code, type + (type.startsWith("application/json") ? "; charset=utf-8" : ""), body);
    }
}
