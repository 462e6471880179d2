/* Stand-in for the GraphQL content server, the configuration file and the hot-tag file (not reachable here): answers
   the persisted queries from a data file (stubs/data/content.json), keeps the votes it receives, and draws plain images. */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * GET /graphql?id=PREFIX_OPERATION_persistent_HASH&amp;variables=JSON: the operations of the app's GraphQL interfaces,
 * answered as {"data": {...}}; a missing entity gives {"errors": [...]} (so the app reads data as null), an unknown id 404.
 * POST /mutations/graphql: addVoteForRecipe (rating 1 to 5, updates the recipe's rating and vote count) and
 * addVoteForPoll. GET .../configuration.json and .../hot_tags.json: the "configuration" and "hotTags" of the data file.
 * GET .../convo/ID.json: the conversation ID of "convos" (404 when unknown). GET /queries: the persisted queries
 * received so far, oldest first, each as {"operation": ..., "variables": {...}}.
 * GET /images/RRGGBB.png[?width=W&amp;height=H]: a plain image of that colour. "{server}" in the data file becomes
 * this server's address. Sections list the resources whose main section url is theirs or under it, newest first.
 */
public final class ContentServer {
    /**
     * The reply is chosen by the operation name in the first capture group alone; the 64 hex
     * digits are checked only for their form, so any hash gives the same answer, whereas a
     * persisted-query server looks up the stored query by that hash.
     */
    private static final Pattern QUERY_ID = Pattern.compile("[A-Za-z]+_([A-Za-z]+)_persistent_[0-9a-f]{64}");
    private static final Pattern IMAGE = Pattern.compile("/images/([0-9a-fA-F]{6})\\.png");
    private static final Pattern CONVO = Pattern.compile(".*/convo/(\\d+)\\.json");

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final List<JsonObject> resources = new ArrayList<>();
    private final JsonArray queries = new JsonArray();

    private ContentServer(JsonObject data) {
        this.data = data;
        data.getAsJsonArray("resources").forEach(r -> resources.add(r.getAsJsonObject()));
    }

    public static HttpServer start(Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        ContentServer content = new ContentServer(JsonParser.parseString(
                Files.readString(dataFile).replace("{server}", address)).getAsJsonObject());
        server.createContext("/", content::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            boolean get = exchange.getRequestMethod().equals("GET");
            Matcher image = IMAGE.matcher(path);
            Matcher convo = CONVO.matcher(path);
            if (path.equals("/mutations/graphql")) {
                mutation(exchange);
            } else if (!get) {
                send(exchange, 405, error("method not allowed"));
            } else if (path.equals("/graphql")) {
                query(exchange);
            } else if (path.equals("/queries")) {
                send(exchange, 200, queries);
            } else if (path.endsWith("/configuration.json")) {
                send(exchange, 200, data.get("configuration"));
            } else if (path.endsWith("/hot_tags.json")) {
                send(exchange, 200, data.get("hotTags"));
            } else if (convo.matches()) {
                JsonObject convos = data.getAsJsonObject("convos");
                if (convos != null && convos.has(convo.group(1))) {
                    send(exchange, 200, convos.get(convo.group(1)));
                } else {
                    send(exchange, 404, error("not found"));
                }
            } else if (image.matches()) {
                Map<String, String> params = Http.form(exchange.getRequestURI().getRawQuery());
                byte[] png = png(image.group(1), size(params.get("width"), 600), size(params.get("height"), 400));
                Http.send(exchange, 200, "image/png", png);
            } else {
                send(exchange, 404, error("not found"));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error(String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    private void query(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.form(exchange.getRequestURI().getRawQuery());
        Matcher id = QUERY_ID.matcher(params.getOrDefault("id", ""));
        JsonObject v = params.containsKey("variables")
                ? JsonParser.parseString(params.get("variables")).getAsJsonObject() : new JsonObject();
        if (id.matches()) {
            JsonObject received = wrap("operation", new JsonPrimitive(id.group(1)));
            received.add("variables", v);
            queries.add(received);
        }
        JsonObject answer = id.matches() ? answer(id.group(1), v) : null;
        if (answer == null) {
            send(exchange, 404, error("PersistedQueryNotFound"));
        } else {
            send(exchange, 200, answer);
        }
    }

    private JsonObject answer(String operation, JsonObject v) {
        switch (operation) {
            case "section": {
                JsonObject page = page("url", str(v, "url"), "Section");
                if (page == null) return notFound("section");
                JsonObject section = page.deepCopy();
                section.add("ranking", ranking(newestFirst(r -> under(str(obj(r, "mainSection"), "url"), page))));
                return result("section", section);
            }
            case "topic": {
                JsonObject page = page("url", str(v, "url"), "Topic");
                if (page == null) return notFound("topic");
                JsonObject topic = page.deepCopy();
                topic.addProperty("name", str(page, "headline"));
                topic.add("ranking", ranking(newestFirst(r -> str(page, "url").equals(str(obj(r, "topic"), "url")))));
                return result("topic", topic);
            }
            case "tagResources": {
                String tag = normalize(str(v, "tag"));
                return result("tagResources", wrap("resourcesContent", slice(newestFirst(r -> tags(r).contains(tag)), v)));
            }
            case "search": {
                List<String> wanted = words(str(v, "query"));
                List<String> types = strings(v, "resourcesType");
                List<String> domains = strings(v, "domains");
                return result("search", wrap("elements", slice(newestFirst(r -> !wanted.isEmpty()
                        && words(searchText(r)).containsAll(wanted)
                        && (types == null || types.contains(str(r, "__typename").toUpperCase(Locale.ROOT)))
                        && (domains == null || domains.contains(str(r, "domain")))), v)));
            }
            case "newsFlashes": {
                List<String> domains = strings(v, "domains");
                return result("newsFlashes", slice(newestFirst(r -> "NewsFlash".equals(str(r, "__typename"))
                        && (domains == null || domains.contains(str(r, "domain")))), v));
            }
            case "mostPopular": {
                List<String> domains = strings(v, "domains");
                List<JsonObject> popular = resources.stream().filter(r -> domains == null || domains.contains(str(r, "domain")))
                        .sorted(Comparator.comparingInt(ContentServer::voteCount).reversed()).collect(Collectors.toList());
                return result("mostPopular", slice(popular, v));
            }
            case "recipes": {
                List<String> slugs = strings(v, "recipeThemeSlugs");
                int limit = v.has("limit") ? v.get("limit").getAsInt() : 10;
                int offset = (v.has("page") ? Math.max(v.get("page").getAsInt(), 1) - 1 : 0) * limit;
                JsonArray elements = new JsonArray();
                for (JsonObject r : newestFirst(r -> slugs != null && themes(r).stream().anyMatch(slugs::contains))) {
                    JsonObject element = new JsonObject();
                    for (String key : new String[]{"url", "mainMedia", "recipeDifficulty", "prepTime", "cookTime", "restTime", "isPremium"}) {
                        element.add(key, r.get(key));
                    }
                    element.addProperty("name", title(r));
                    elements.add(element);
                }
                return result("recipes", wrap("elements", slice(elements, offset, limit)));
            }
            case "resourceByUrl":
            case "resourceById": {
                String key = operation.equals("resourceById") ? "id" : "url";
                JsonObject resource = resource(key, str(v, key));
                return resource == null ? notFound("resource") : result("resource", resource);
            }
            case "resourceInfo": {
                JsonObject resource = resource("url", str(v, "url"));
                JsonObject page = page("url", str(v, "url"), null);
                if (resource == null && page == null) return notFound("resource");
                JsonObject info = new JsonObject();
                info.add("__typename", (resource != null ? resource : page).get("__typename"));
                info.add("modifiedAt", resource != null ? resource.get("modifiedAt") : JsonNull.INSTANCE);
                return result("resource", info);
            }
            case "sectionsWithResourcesContent": {
                JsonArray sections = new JsonArray();
                List<String> ids = strings(v, "ids");
                for (String sectionId : ids != null ? ids : new ArrayList<String>()) {
                    JsonObject page = page("id", sectionId, "Section");
                    if (page != null) {
                        JsonObject section = page.deepCopy();
                        section.add("resourcesContent", toArray(newestFirst(r -> under(str(obj(r, "mainSection"), "url"), page))));
                        sections.add(section);
                    }
                }
                return result("sections", sections);
            }
            case "journalistsInfosFromEidosIds": {
                List<String> ids = strings(v, "ids");
                JsonObject journalists = new JsonObject();
                for (JsonElement author : data.getAsJsonArray("authors")) {
                    JsonObject a = author.getAsJsonObject();
                    if (ids != null && ids.contains(str(a, "legacyId"))) {
                        JsonObject info = new JsonObject();
                        info.add("id", a.get("id"));
                        info.add("signature", a.get("signature"));
                        journalists.add(str(a, "legacyId"), info);
                    }
                }
                return result("journalistsInfosFromEidosIds", journalists);
            }
            case "crosslinking": {
                JsonObject resource = resource("url", str(v, "url"));
                if (resource == null) return notFound("crosslinking");
                JsonElement blocks = resource.has("crosslinkingBlocks") ? resource.get("crosslinkingBlocks") : new JsonArray();
                return result("crosslinking", wrap("crosslinkingBlocks", blocks));
            }
            case "allNewsletters":
                return result("allNewsletters", wrap("newsletters", data.get("newsletters")));
            case "suggestedResources": {
                String layout = str(v, "layout");
                JsonArray suggested = new JsonArray();
                for (JsonObject r : newestFirst(r -> str(v, "id") != null && str(v, "id").equals(str(obj(r, "mainSection"), "id"))
                        && (layout == null || layout.equals(str(r, "layout"))))) {
                    JsonObject s = new JsonObject();
                    s.add("mainMedia", r.get("mainMedia"));
                    s.add("url", r.get("url"));
                    s.addProperty("headline", title(r));
                    s.add("isPremium", r.get("isPremium"));
                    suggested.add(s);
                }
                return result("suggestedResources", suggested);
            }
            default:
                if (operation.startsWith("video") && operation.endsWith("Assets")) {
                    JsonObject videos = data.getAsJsonObject("videos");
                    String videoId = str(v, "videoFenbelixId");
                    return videos == null || videoId == null || !videos.has(videoId) ? notFound("videoAssets")
                            : result("videoFenbelixAssets", videos.get(videoId));
                }
                return null;
        }
    }

    private void mutation(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            send(exchange, 405, error("POST expected"));
            return;
        }
        JsonObject v;
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            v = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("variables");
        }
        if (v != null && v.has("addVoteForRecipeInput")) {
            JsonObject input = v.getAsJsonObject("addVoteForRecipeInput");
            int rating = input.get("rating").getAsInt();
            JsonObject recipe = resource("id", str(input, "id"));
            if (recipe == null || !"Recipe".equals(str(recipe, "__typename"))) {
                send(exchange, 200, notFound("addVoteForRecipe"));
            } else if (rating < 1 || rating > 5) {
                send(exchange, 200, errors("addVoteForRecipe", "rating must be between 1 and 5", "BAD_USER_INPUT"));
            } else {
                JsonObject stored = recipe.has("recipeRating") ? recipe.getAsJsonObject("recipeRating") : new JsonObject();
                int count = voteCount(recipe);
                JsonObject review = obj(stored, "review");
                double average = review != null && review.has("rating") ? review.get("rating").getAsDouble() : 0;
                JsonObject newReview = new JsonObject();
                newReview.addProperty("rating", Math.round((average * count + rating) / (count + 1) * 100) / 100.0);
                stored.add("review", newReview);
                stored.addProperty("voteCount", count + 1);
                recipe.add("recipeRating", stored);
                JsonObject vote = new JsonObject();
                vote.addProperty("voteCount", count + 1);
                send(exchange, 200, result("addVoteForRecipe", vote));
            }
        } else if (v != null && v.has("addVoteForPollInput")) {
            JsonObject poll = resource("id", str(v, "id"));
            String choice = str(v.getAsJsonObject("addVoteForPollInput"), "choice");
            JsonObject answer = null;
            if (poll != null && poll.has("answers")) {
                for (JsonElement a : poll.getAsJsonArray("answers")) {
                    if (a.getAsJsonObject().get("id").getAsString().equals(choice)) answer = a.getAsJsonObject();
                }
            }
            if (answer == null) {
                send(exchange, 200, notFound("addVoteForPoll"));
            } else {
                answer.addProperty("voteCount", (answer.has("voteCount") ? answer.get("voteCount").getAsInt() : 0) + 1);
                send(exchange, 200, result("addVoteForPoll", wrap("id", poll.get("id"))));
            }
        } else {
            send(exchange, 400, error("unknown mutation"));
        }
    }

    /** A page (section or topic of "pages", or a non-topic section of the configuration) whose key equals value. */
    private JsonObject page(String key, String value, String type) {
        if (value == null) return null;
        List<JsonObject> pages = new ArrayList<>();
        data.getAsJsonArray("pages").forEach(p -> pages.add(p.getAsJsonObject()));
        for (JsonElement c : data.getAsJsonObject("configuration").getAsJsonArray("sections")) {
            JsonObject category = c.getAsJsonObject();
            if (!category.has("isTopic") || !category.get("isTopic").getAsBoolean()) {
                JsonObject section = new JsonObject();
                section.addProperty("__typename", "Section");
                section.add("id", category.get("serverId"));
                section.add("name", category.get("name"));
                section.add("url", category.get("url"));
                pages.add(section);
            }
        }
        for (JsonObject p : pages) {
            if (value.equals(str(p, key)) && (type == null || type.equals(str(p, "__typename")))) return p;
        }
        return null;
    }

    private JsonObject resource(String key, String value) {
        return resources.stream().filter(r -> value != null && value.equals(str(r, key))).findFirst().orElse(null);
    }

    private List<JsonObject> newestFirst(Predicate<JsonObject> filter) {
        return resources.stream().filter(filter)
                .sorted(Comparator.comparing((JsonObject r) -> OffsetDateTime.parse(str(r, "publishedAt")).toInstant()).reversed())
                .collect(Collectors.toList());
    }

    private static boolean under(String url, JsonObject page) {
        String pageUrl = str(page, "url");
        return url != null && (url.equals(pageUrl) || url.startsWith(pageUrl + "/"));
    }

    private static JsonObject ranking(List<JsonObject> members) {
        JsonArray elements = new JsonArray();
        for (JsonObject r : members) {
            JsonObject element = new JsonObject();
            element.addProperty("__typename", "ResourceProfile");
            element.addProperty("layout", "MEDIUM_TITLE_RIGHT_PHOTO");
            element.addProperty("headline", title(r));
            JsonObject media = obj(r, "mainMedia");
            element.add("image", media != null ? media.get("image") : JsonNull.INSTANCE);
            element.add("resource", r);
            elements.add(element);
        }
        return wrap("elements", elements);
    }

    private static String title(JsonObject r) {
        return str(r, "recipeName") != null ? str(r, "recipeName") : str(r, "headline");
    }

    private static int voteCount(JsonObject r) {
        JsonObject rating = obj(r, "recipeRating");
        return rating != null && rating.has("voteCount") ? rating.get("voteCount").getAsInt() : 0;
    }

    private static List<String> tags(JsonObject r) {
        List<String> tags = new ArrayList<>();
        for (String key : new String[]{"mainTags", "uncategorizedTags", "personTags", "businessTags", "locationTags"}) {
            if (r.has(key)) r.getAsJsonArray(key).forEach(t -> tags.add(normalize(str(t.getAsJsonObject(), "name"))));
        }
        return tags;
    }

    private static List<String> themes(JsonObject r) {
        List<String> slugs = new ArrayList<>();
        if (r.has("recipeThemes")) r.getAsJsonArray("recipeThemes").forEach(t -> slugs.add(str(t.getAsJsonObject(), "slug")));
        return slugs;
    }

    private static String searchText(JsonObject r) {
        StringBuilder text = new StringBuilder(title(r) + " " + str(r, "standfirst"));
        tags(r).forEach(t -> text.append(' ').append(t));
        if (r.has("recipeIngredientLists")) {
            r.getAsJsonArray("recipeIngredientLists").forEach(list -> {
                JsonObject l = list.getAsJsonObject();
                if (l.has("ingredients")) l.getAsJsonArray("ingredients").forEach(i -> text.append(' ').append(i.getAsString()));
            });
        }
        return text.toString();
    }

    private static String normalize(String text) {
        return text == null ? "" : Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static List<String> words(String text) {
        return Arrays.stream(normalize(text).split("[^\\p{L}\\p{N}]+")).filter(w -> !w.isEmpty()).collect(Collectors.toList());
    }

    private JsonArray slice(List<JsonObject> list, JsonObject v) {
        return slice(toArray(list), v.has("offset") ? v.get("offset").getAsInt() : 0, v.has("limit") ? v.get("limit").getAsInt() : 30);
    }

    private static JsonArray slice(JsonArray all, int offset, int limit) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(offset, 0); i < all.size() && page.size() < limit; i++) page.add(all.get(i));
        return page;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    private static List<String> strings(JsonObject o, String key) {
        if (o == null || !o.has(key) || !o.get(key).isJsonArray()) return null;
        List<String> values = new ArrayList<>();
        o.getAsJsonArray(key).forEach(e -> values.add(e.getAsString()));
        return values;
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject result(String field, JsonElement value) {
        return wrap("data", wrap(field, value));
    }

    private static JsonObject notFound(String field) {
        return errors(field, field + " not found", "NOT_FOUND");
    }

    private static JsonObject errors(String field, String message, String code) {
        JsonObject answer = error(message);
        JsonObject error = answer.getAsJsonArray("errors").get(0).getAsJsonObject();
        JsonArray path = new JsonArray();
        path.add(field);
        error.add("path", path);
        error.add("extensions", wrap("code", new JsonPrimitive(code)));
        return answer;
    }

    /** {"errors": [{"message": message}]} */
    private static JsonObject error(String message) {
        JsonArray errors = new JsonArray();
        errors.add(wrap("message", new JsonPrimitive(message)));
        return wrap("errors", errors);
    }

    private static int size(String value, int fallback) {
        return value != null && value.matches("\\d{1,4}") ? Math.max(1, Math.min(Integer.parseInt(value), 2000)) : fallback;
    }

    private static byte[] png(String colour, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Integer.parseInt(colour, 16)).getRGB();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void send(HttpExchange exchange, int code, JsonElement body) throws IOException {
        Http.sendJson(exchange, code, gson.toJson(body));
    }
}
