/* Stand-in for the account servers (connect, user, prime; not reachable here): an OAuth login page and token endpoint,
   account info and newsletter choices kept in memory. Accounts never hold a subscription and purchases are never validated. */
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
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One server for the three base URLs: /connect/ (GET oauth/v2/auth shows a login form, POST oauth/v2/login redirects to
 * redirect_uri?code=&amp;state=, GET logout redirects to /connect/, POST oauth/token for the client_credentials, authorization_code and refresh_token grants),
 * /user/ (GET users/me, GET and POST users/me/newsletters) and /prime/ (POST google/validation, google/subscription:
 * always refused). The first login with an e-mail creates the account with that password. Errors are
 * {"error_id", "message"}; a missing, unknown or expired access token gives 401 invalid_token.
 */
public final class AccountServer {
    private static final int EXPIRES_IN = 3600;

    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> codes = new HashMap<>();
    private final Map<String, Account> refreshTokens = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();

    private static final class Account {
        final String id = UUID.randomUUID().toString();
        final String email;
        final String password;
        final Map<String, Boolean> newsletters = new LinkedHashMap<>();

        Account(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    private static final class Token {
        final Account account;
        final long expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000L;

        Token(Account account) {
            this.account = account;
        }
    }

    public static HttpServer start() throws IOException {
        AccountServer accounts = new AccountServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", accounts::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            Map<String, String> params = Http.form(exchange.getRequestURI().getRawQuery());
            switch (route) {
                case "GET /connect/oauth/v2/auth":
                    loginPage(exchange, params, null);
                    break;
                case "POST /connect/oauth/v2/login":
                    login(exchange, Http.form(body(exchange)));
                    break;
                case "GET /connect/logout":
                    // ends the web session (none is kept here) and goes back to the connect root
                    exchange.getResponseHeaders().set("Location", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/connect/");
                    exchange.sendResponseHeaders(302, -1);
                    break;
                case "POST /connect/oauth/token":
                    params.putAll(Http.form(body(exchange)));
                    token(exchange, params);
                    break;
                case "GET /user/users/me": {
                    Account account = account(exchange);
                    if (account != null) send(exchange, 200, userMe(account));
                    break;
                }
                case "GET /user/users/me/newsletters": {
                    Account account = account(exchange);
                    if (account != null) {
                        JsonArray list = new JsonArray();
                        account.newsletters.forEach((id, enabled) -> {
                            JsonObject newsletter = new JsonObject();
                            newsletter.addProperty("id", id);
                            JsonObject item = new JsonObject();
                            item.add("newsletter", newsletter);
                            item.addProperty("enabled", enabled);
                            list.add(item);
                        });
                        send(exchange, 200, list);
                    }
                    break;
                }
                case "POST /user/users/me/newsletters": {
                    Account account = account(exchange);
                    if (account != null) {
                        JsonObject update = JsonParser.parseString(body(exchange)).getAsJsonObject();
                        account.newsletters.put(update.get("newsletter_id").getAsString(), update.get("enabled").getAsBoolean());
                        send(exchange, 200, new JsonObject());
                    }
                    break;
                }
                case "POST /prime/google/validation":
                case "POST /prime/google/subscription":
                    if (bearer(exchange, false) != null) {
                        send(exchange, 400, error("invalid_purchase", "the purchase could not be verified"));
                    }
                    break;
                default:
                    send(exchange, 404, error("not_found", "no such endpoint"));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error("invalid_request", String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    private void loginPage(HttpExchange exchange, Map<String, String> params, String message) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Connexion</title></head><body>"
                + "<h1>Connexion</h1>" + (message != null ? "<p>" + escape(message) + "</p>" : "")
                + "<form method=\"post\" action=\"login\">");
        for (String key : new String[]{"state", "client_id", "redirect_uri"}) {
            html.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"").append(escape(params.getOrDefault(key, ""))).append("\">");
        }
        html.append("<label>E-mail <input type=\"email\" name=\"email\"></label>")
                .append("<label>Mot de passe <input type=\"password\" name=\"password\"></label>")
                .append("<button type=\"submit\">Se connecter</button></form></body></html>");
        Http.send(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void login(HttpExchange exchange, Map<String, String> form) throws IOException {
        String email = form.getOrDefault("email", "").trim().toLowerCase();
        String password = form.getOrDefault("password", "");
        String redirect = form.getOrDefault("redirect_uri", "");
        if (email.isEmpty() || !email.contains("@") || password.isEmpty()) {
            loginPage(exchange, form, "Saisissez votre e-mail et votre mot de passe.");
        } else if (redirect.isEmpty()) {
            send(exchange, 400, error("invalid_request", "redirect_uri is required"));
        } else {
            Account account = accounts.computeIfAbsent(email, e -> new Account(e, password));
            if (!account.password.equals(password)) {
                loginPage(exchange, form, "E-mail ou mot de passe incorrect.");
                return;
            }
            String code = UUID.randomUUID().toString();
            codes.put(code, account);
            exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                    + "&state=" + URLEncoder.encode(form.getOrDefault("state", ""), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(302, -1);
        }
    }

    private void token(HttpExchange exchange, Map<String, String> params) throws IOException {
        String grant = params.getOrDefault("grant_type", "");
        Account account;
        // Client credentials are accepted without checking any client_id or client secret, whereas
        // the OAuth 2.0 client_credentials grant requires the client to authenticate at the token
        // endpoint.
        if (grant.equals("client_credentials")) {
            account = null;
        } else if (grant.equals("authorization_code") && codes.containsKey(params.get("code"))) {
            account = codes.remove(params.get("code"));
        } else if (grant.equals("refresh_token") && refreshTokens.containsKey(params.get("refresh_token"))) {
            account = refreshTokens.remove(params.get("refresh_token"));
        } else {
            send(exchange, 400, error("invalid_grant", "unknown grant, code or refresh token"));
            return;
        }
        JsonObject token = new JsonObject();
        String access = UUID.randomUUID().toString();
        accessTokens.put(access, new Token(account));
        token.addProperty("access_token", access);
        token.addProperty("expires_in", EXPIRES_IN);
        if (account != null) {
            String refresh = UUID.randomUUID().toString();
            refreshTokens.put(refresh, account);
            token.addProperty("refresh_token", refresh);
        }
        send(exchange, 200, token);
    }

    private Account account(HttpExchange exchange) throws IOException {
        Token token = bearer(exchange, true);
        return token != null ? token.account : null;
    }

    /** The request's valid bearer token (a user's one when forUser), or null after answering 401. */
    private Token bearer(HttpExchange exchange, boolean forUser) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Token token = authorization != null && authorization.startsWith("Bearer ") ? accessTokens.get(authorization.substring(7)) : null;
        if (token == null || token.expiresAt < System.currentTimeMillis() || (forUser && token.account == null)) {
            send(exchange, 401, error("invalid_token", "the access token is missing, unknown or expired"));
            return null;
        }
        return token;
    }

    private static JsonObject userMe(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("id", account.id);
        user.addProperty("email", account.email);
        user.addProperty("username", account.email.substring(0, account.email.indexOf('@')));
        user.addProperty("is_premium", false);
        user.add("partner_identifiers", new JsonArray());
        JsonObject me = new JsonObject();
        me.add("user", user);
        me.add("offers", new JsonArray());
        return me;
    }

    private static JsonObject error(String id, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error_id", id);
        error.addProperty("message", message);
        return error;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private void send(HttpExchange exchange, int code, JsonElement body) throws IOException {
        Http.sendJson(exchange, code, gson.toJson(body));
    }
}
