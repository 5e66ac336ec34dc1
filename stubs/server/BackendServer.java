// Stand-in for the app's backend, which can't be had: a small HTTP server on this machine (the JDK's HttpServer)
// doing the real work for the requests the app sends. Every request is POST /api/<name> with form fields; answers
// are JSON, a refusal is a 4xx status with {"message": ...}. Accounts start from seed.json beside this file.
// Run by itself: java -cp <classpath> server.BackendServer [port]; tests start it in-process on a free port.
package server;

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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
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
        routes.put("profile", form -> account(form).data.get("profile"));
        routes.put("profile/update", this::updateProfile);
        routes.put("home", this::home);
        for (String list : new String[]{"redress", "agreement", "finished", "offer", "notifications", "inprogress"}) {
            routes.put(list, form -> page(account(form).data.getAsJsonArray(list), form));
        }
        routes.put("redress/followups", this::followUps);
        routes.put("inquiries", form -> inquiries(account(form), required(form, "cargoCode")));
        routes.put("inquiries/answer", this::answerInquiry);
        routes.put("picklist", this::pickList);
        routes.put("cargo/register", this::registerCargo);
        routes.put("bills/submit", this::submitBill);
        routes.put("bills", this::bills);
        routes.put("wallet", form -> account(form).data.get("wallet"));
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
            // The template, with what the seed gives this mobile laid over it (objects field by field).
            JsonObject data = seed.getAsJsonObject("template").deepCopy();
            JsonElement own = seed.getAsJsonObject("users").get(m);
            if (own != null) {
                for (Map.Entry<String, JsonElement> part : own.getAsJsonObject().entrySet()) {
                    if (part.getValue().isJsonObject() && data.get(part.getKey()).isJsonObject()) {
                        part.getValue().getAsJsonObject().entrySet().forEach(f -> data.getAsJsonObject(part.getKey()).add(f.getKey(), f.getValue()));
                    } else {
                        data.add(part.getKey(), part.getValue());
                    }
                }
            }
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

    static final int PAGE_SIZE = 10;

    /** Page "page" (from 1) of a list: {"data": [...], "meta": {"currentPage", "lastPage"}}. */
    private static JsonObject page(JsonArray list, Map<String, String> form) throws Failure {
        int page;
        try {
            page = Integer.parseInt(required(form, "page"));
        } catch (NumberFormatException e) {
            throw new Failure(422, "page must be a number");
        }
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(list.size(), page * PAGE_SIZE); i++) data.add(list.get(i));
        JsonObject meta = new JsonObject();
        meta.addProperty("currentPage", page);
        meta.addProperty("lastPage", Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.add("meta", meta);
        return answer;
    }

    private static JsonObject find(JsonArray list, String key, String value) throws Failure {
        for (JsonElement item : list) {
            JsonElement field = item.getAsJsonObject().get(key);
            if (field != null && field.getAsString().equals(value)) return item.getAsJsonObject();
        }
        throw new Failure(404, "Not Found");
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** The form's values for the given fields, left out where the form has none. */
    private static JsonObject fields(Map<String, String> form, Iterable<String> keys) {
        JsonObject values = new JsonObject();
        for (String key : keys) if (form.containsKey(key)) values.addProperty(key, form.get(key));
        return values;
    }

    private Object updateProfile(Map<String, String> form) throws Failure {
        JsonObject profile = account(form).data.getAsJsonObject("profile");
        for (Map.Entry<String, JsonElement> field : fields(form, profile.keySet()).entrySet()) {
            if (!field.getKey().equals("mobile") && !field.getKey().equals("isActive")) profile.add(field.getKey(), field.getValue());
        }
        return profile;
    }

    /** The account's state (isActive as a number) and the kinds of cargo it may register. */
    private Object home(Map<String, String> form) throws Failure {
        JsonObject answer = new JsonObject();
        JsonElement active = account(form).data.getAsJsonObject("profile").get("isActive");
        answer.addProperty("isActive", active == null ? 0 : Integer.parseInt(active.getAsString()));
        answer.add("items", seed.get("cargoKinds"));
        return answer;
    }

    private Object followUps(Map<String, String> form) throws Failure {
        JsonObject redress = find(account(form).data.getAsJsonArray("redress"), "redressCode", required(form, "redressCode"));
        return redress.has("followUps") ? redress.get("followUps") : new JsonArray();
    }

    private JsonArray inquiries(Account account, String cargoCode) {
        JsonObject all = account.data.getAsJsonObject("inquiries");
        if (!all.has(cargoCode)) all.add(cargoCode, new JsonArray());
        return all.getAsJsonArray(cargoCode);
    }

    /** accept "1" accepts the company's answer (isUse 1), anything else refuses it (isReject 1). */
    private Object answerInquiry(Map<String, String> form) throws Failure {
        String id = required(form, "id");
        for (Map.Entry<String, JsonElement> cargo : account(form).data.getAsJsonObject("inquiries").entrySet()) {
            for (JsonElement item : cargo.getValue().getAsJsonArray()) {
                JsonObject inquiry = item.getAsJsonObject();
                if (!inquiry.get("id").getAsString().equals(id)) continue;
                if (inquiry.get("isUse").getAsInt() != 0 || inquiry.get("isReject").getAsInt() == 1) {
                    throw new Failure(409, "این استعلام قبلا پاسخ داده شده است");
                }
                if ("1".equals(form.get("accept"))) inquiry.addProperty("isUse", 1); else inquiry.addProperty("isReject", 1);
                return inquiry;
            }
        }
        throw new Failure(404, "Not Found");
    }

    private Object pickList(Map<String, String> form) throws Failure {
        account(form);
        JsonElement list = seed.getAsJsonObject("pickLists").get(required(form, "name"));
        if (list == null) throw new Failure(404, "Not Found");
        return list;
    }

    private static final String[] CARGO_FIELDS = {"capacity", "originCity", "destinationCity", "cargoName", "packaging",
            "carCount", "weight", "price", "loadingDate", "company", "truckTypes", "vanet", "kamyoonet", "khavar",
            "nohsadoYazdah", "tak", "joft", "tereily", "kafi", "otaghDar", "baghalDar", "compressi", "mosaghafChadori",
            "mosaghafFelezi", "yakhchalDar", "bonker", "tunker", "kamarShekan", "motorCarrier", "jumbo", "bogie", "carCarrier",
            "slidingFlatbed"};

    /** The vehicle flag of each capacity key of the "vehicles" pick list, from "1". */
    private static final String[] VEHICLES = {"vanet", "kamyoonet", "khavar", "tak", "joft", "tereily"};

    /** Stores the cargo as a new offer of the user's, with its code, and answers {"cargoCode": ...}. */
    private Object registerCargo(Map<String, String> form) throws Failure {
        Account account = account(form);
        for (String key : new String[]{"originCity", "destinationCity", "cargoName", "carCount", "weight", "price", "loadingDate"}) {
            required(form, key);
        }
        JsonObject cargo = fields(form, java.util.Arrays.asList(CARGO_FIELDS));
        String code = String.valueOf(100000 + random.nextInt(900000));
        cargo.addProperty("cargoCode", code);
        cargo.add("cityName", cargo.get("originCity"));
        cargo.add("targetCityName", cargo.get("destinationCity"));
        cargo.add("goodType", cargo.get("cargoName"));
        cargo.add("packingName", cargo.get("packaging"));
        cargo.add("loaderType", cargo.get("truckTypes"));
        cargo.add("minimumShippingPrice", cargo.get("price"));
        cargo.add("maximumShippingPrice", cargo.get("price"));
        cargo.addProperty("tel", form.get("mobile"));
        int vehicle = form.getOrDefault("capacity", "").matches("[1-6]") ? Integer.parseInt(form.get("capacity")) - 1 : -1;
        if (vehicle >= 0) cargo.addProperty(VEHICLES[vehicle], "1");
        account.data.getAsJsonArray("offer").add(cargo);
        JsonObject answer = new JsonObject();
        answer.addProperty("cargoCode", code);
        return answer;
    }

    /** Stores a bill of the given kind with its fields; a compensation request also joins the redress list. */
    private Object submitBill(Map<String, String> form) throws Failure {
        Account account = account(form);
        String kind = required(form, "kind");
        JsonObject bill = new JsonObject();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (!field.getKey().equals("mobile") && !field.getKey().equals("token")) bill.addProperty(field.getKey(), field.getValue());
        }
        bill.addProperty("createdAt", now());
        if (kind.equals("request")) {
            JsonObject cargo = find(account.data.getAsJsonArray("finished"), "cargoCode", required(form, "requestId"));
            JsonObject redress = new JsonObject();
            redress.addProperty("redressCode", cargo.get("cargoCode").getAsString());
            for (String key : new String[]{"cityName", "stateName", "targetCityName", "targetStateName"}) redress.add(key, cargo.get(key));
            redress.addProperty("descriptionRedress", "درخواست جبران خسارت");
            redress.add("followUps", new JsonArray());
            account.data.getAsJsonArray("redress").add(redress);
        }
        account.data.getAsJsonArray("bills").add(bill);
        return bill;
    }

    /** The user's stored bills of the form's kind for its cargo (a bill's requestId or profile), oldest first. */
    private Object bills(Map<String, String> form) throws Failure {
        Account account = account(form);
        String kind = required(form, "kind"), code = required(form, "cargoCode");
        JsonArray found = new JsonArray();
        for (JsonElement item : account.data.getAsJsonArray("bills")) {
            JsonObject bill = item.getAsJsonObject();
            JsonElement cargo = bill.has("requestId") ? bill.get("requestId") : bill.get("profile");
            if (bill.get("kind").getAsString().equals(kind) && cargo != null && cargo.getAsString().equals(code)) found.add(bill);
        }
        return found;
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
