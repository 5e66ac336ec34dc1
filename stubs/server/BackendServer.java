// Stand-in for the app's backend, which can't be had: a small HTTP server on this machine (the JDK's HttpServer)
// doing the real work for the requests the app sends. Every request is POST /api/<name> with form fields; answers
// are JSON, a refusal is a 4xx status with {"message": ...}. Accounts start from seed.json beside this file.
// Run by itself: java -cp <classpath> server.BackendServer [port]; tests start it in-process on a free port.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BackendServer {
    /** A refused request: its HTTP status and message. */
    static final class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    interface Route {
        Object handle(Map<String, String> form) throws Failure;
    }

    /** One user: the seed's template, or the seed's own entry for that mobile, with the token of its last log-in. */
    static final class Account {
        final JsonObject data;
        String token;

        Account(JsonObject data) {
            this.data = data;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject seed;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        routes.put("otp", this::sendCode);
        routes.put("verify", this::verify);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::serve);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code sent to this mobile, as the SMS gateway would have delivered it. */
    public String sentCode(String mobile) {
        return sentCodes.get(mobile);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[server] listening on " + server.url());
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            Route route = routes.get(exchange.getRequestURI().getPath().substring("/api/".length()));
            if (route == null || !"POST".equals(exchange.getRequestMethod())) throw new Failure(404, "Not Found");
            answer = route.handle(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } catch (Failure failure) {
            status = failure.status;
            JsonObject message = new JsonObject();
            message.addProperty("message", failure.getMessage());
            answer = message;
        } catch (RuntimeException e) {
            status = 500;
            JsonObject message = new JsonObject();
            message.addProperty("message", String.valueOf(e));
            answer = message;
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String required(Map<String, String> form, String key) throws Failure {
        String value = form.get(key);
        if (value == null || value.isBlank()) throw new Failure(422, key + " is required");
        return value;
    }

    private Account accountOf(String mobile) {
        return accounts.computeIfAbsent(mobile, m -> {
            JsonElement own = seed.getAsJsonObject("users").get(m);
            JsonObject data = (own != null ? own : seed.get("template")).deepCopy().getAsJsonObject();
            data.getAsJsonObject("profile").addProperty("mobile", m);
            return new Account(data);
        });
    }

    /** The account that the form's mobile and token log in to; a wrong or missing token is refused. */
    Account account(Map<String, String> form) throws Failure {
        Account account = accounts.get(required(form, "mobile"));
        if (account == null || account.token == null || !account.token.equals(form.get("token"))) {
            throw new Failure(401, "Unauthorized");
        }
        return account;
    }

    private Object sendCode(Map<String, String> form) throws Failure {
        String mobile = required(form, "mobile");
        if (!mobile.matches("09[0-9]{9}")) throw new Failure(422, "شماره موبایل معتبر نیست");
        String code = String.format("%06d", random.nextInt(1_000_000));
        sentCodes.put(mobile, code);
        System.out.println("[server] SMS to " + mobile + ": code " + code);
        JsonObject answer = new JsonObject();
        answer.addProperty("mobile", mobile);
        return answer;
    }

    private Object verify(Map<String, String> form) throws Failure {
        String mobile = required(form, "mobile");
        String code = sentCodes.get(mobile);
        if (code == null || !code.equals(form.get("code"))) throw new Failure(401, "کد وارد شده صحیح نیست");
        sentCodes.remove(mobile);
        Account account = accountOf(mobile);
        account.token = UUID.randomUUID().toString();
        JsonObject answer = new JsonObject();
        answer.addProperty("token", account.token);
        return answer;
    }
}
