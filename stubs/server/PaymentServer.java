/*
 * Routes each request through handle, which parses the body as a JSON object and passes the path
 * without its leading slash to answer. Answer's switch reads and changes the in-memory maps, and
 * handle turns any Refused or runtime failure into a 400 JSON error. One counter, lastId, numbers
 * Sber-bound card ids, wallet transaction ids and the other transactions alike, so ids keep
 * growing across all of them. Order state links the calls: pay adds to the paid total and clears
 * the stored error, refusePayment sets that error, and result reports completed once paid reaches
 * price. Build the server, call start to serve and read the port, then call stop.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the taxi payment server, which cannot be had: a small HTTP server (JDK
 * com.sun.net.httpserver) that keeps everything in memory and answers api.ApiClient's calls from
 * that state. It holds bound cards (the user's own list and one per provider), orders with their
 * price, amount paid and last refused payment, cashless, tips and wallet (Google Pay, SberPay)
 * transactions per order, clients with their bonus balance, and the split-payment summaries sent
 * to it. It starts with two clients and three orders (SEED). Each call is a POST of one JSON
 * object to a path; a refusal answers HTTP 400 with {"error": code}: 158 the card cannot pay, 402
 * not enough bonuses, 404 unknown id, 400 a malformed call.
 * On its own: mvn -q compile exec:java -Dserver.port=8099 (port is the first argument).
 */
public class PaymentServer {
    private static final String SEED = "{clients: ["
            + "{id: 1, type: INDIVIDUAL, personal: true, cardsAllowed: true, cardPaymentAllowed: true,"
            + " gpayAllowed: true, discountAllowed: true, balance: 150, bonuses: 500},"
            + "{id: 2, corporate: true, provider: true, providerId: corp, cardsAllowed: true,"
            + " cardPaymentAllowed: true, balance: 1000, bonuses: 0}],"
            + " orders: [{id: 1001, uid: a1001, clientId: 1, price: 500}, {id: 1002, uid: a1002, clientId: 1, price: 300},"
            + " {id: 1003, uid: a1003, clientId: 2, price: 800}]}";

    private final HttpServer http;
    /** By provider id, "" for the user's own cards. */
    private final Map<String, JsonArray> cards = new HashMap<>();
    private final Map<String, JsonObject> clients = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    /** The latest cashless and tips transaction of each order. */
    private final Map<String, JsonObject> cashless = new HashMap<>();
    private final Map<String, JsonObject> tips = new HashMap<>();
    private final List<JsonObject> walletTransactions = new ArrayList<>();
    public final List<JsonObject> summaries = new CopyOnWriteArrayList<>();
    private int lastId;

    private static class Refused extends Exception {
        Refused(String code) {
            super(code);
        }
    }

    /**
     * Port 0 takes a free port; start() tells which.
     */
    public PaymentServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        JsonObject seed = JsonParser.parseString(SEED).getAsJsonObject();
        for (JsonElement client : seed.getAsJsonArray("clients")) {
            clients.put(str(client, "id"), client.getAsJsonObject());
        }
        for (JsonElement order : seed.getAsJsonArray("orders")) {
            order.getAsJsonObject().addProperty("paid", 0.0);
            orders.put(str(order, "id"), order.getAsJsonObject());
        }
    }

    public int start() {
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = new PaymentServer(Integer.parseInt(args[0])).start();
        System.out.println("Payment server stand-in on http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            JsonObject in = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            answer = answer(exchange.getRequestURI().getPath().substring(1), in);
        } catch (Refused | RuntimeException e) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("error", e instanceof Refused ? e.getMessage() : "400");
            answer = error;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement answer(String path, JsonObject in) throws Refused {
        switch (path) {
            case "cards/bind":
                return orNull(bind(in.getAsJsonObject("card"), str(in, "token"), false));
            case "cards/bind-sber": {
                boolean sberPay = in.get("sberPay").getAsBoolean();
                JsonObject card = bind(in.getAsJsonObject("card"), "card" + ++lastId, sberPay);
                if (card == null) {
                    return JsonNull.INSTANCE;
                }
                JsonObject result = new JsonObject();
                result.add("cardId", card.get("id"));
                if (sberPay) {
                    result.addProperty("deepLink", str(in, "deepLink") + "?card=" + str(card, "id"));
                }
                return result;
            }
            case "cards/list": {
                JsonArray list = new JsonArray();
                List<String> ids = new ArrayList<>();
                for (JsonElement card : cardList(str(in, "providerId"))) {
                    if (in.get("sberCards").getAsBoolean() || !card.getAsJsonObject().get("sberCard").getAsBoolean()) {
                        list.add(card);
                        ids.add(str(card, "id"));
                    }
                }
                JsonObject result = new JsonObject();
                result.add("cards", list);
                // The app's hash of its cached cards is the hash of their id list.
                result.addProperty("changed", !in.has("hash") || in.get("hash").getAsInt() != ids.hashCode());
                return result;
            }
            case "cards/delete": {
                JsonObject card = findCard(str(in, "id"));
                for (JsonArray list : cards.values()) {
                    list.remove(card);
                }
                return new JsonPrimitive(card != null);
            }
            case "cards/enable": {
                JsonObject card = findCard(str(in, "id"));
                if (card != null) {
                    card.addProperty("enabled", in.get("enabled").getAsBoolean());
                }
                return new JsonPrimitive(card != null);
            }
            case "cards/names": {
                List<String> names = new ArrayList<>();
                for (JsonElement card : cardList(null)) {
                    names.add(str(card, "name"));
                }
                return new JsonPrimitive(String.join(", ", names));
            }
            case "cards/check": {
                JsonObject card = findCard(str(in.get("check"), "cardId"));
                return new JsonPrimitive(card != null && card.get("enabled").getAsBoolean());
            }
            case "payment/status": {
                JsonObject order = order(in);
                if (in.has("providerId") && !in.get("providerId").equals(client(order).get("providerId"))) {
                    throw new Refused("404");
                }
                if (in.has("cardId") && findCard(str(in, "cardId")) == null) {
                    throw new Refused("158");
                }
                return result(order);
            }
            case "payment/pay": {
                JsonObject order = order(in);
                if (in.has("cardId")) {
                    JsonObject card = findCard(str(in, "cardId"));
                    if (card == null || !card.get("enabled").getAsBoolean()) {
                        throw refusePayment(order, "158");
                    }
                }
                pay(order, in.get("amount").getAsDouble());
                JsonObject transaction = cashless.get(str(order, "id"));
                if (transaction != null) {
                    transaction.addProperty("paid", true);
                }
                return result(order);
            }
            case "payment/bonuses": {
                JsonObject order = order(in);
                JsonObject client = client(order);
                double left = client.get("bonuses").getAsDouble() - in.get("amount").getAsDouble();
                if (left < 0) {
                    throw refusePayment(order, "402");
                }
                client.addProperty("bonuses", left);
                JsonObject result = result(order);
                result.addProperty("bonusBalance", String.valueOf(left));
                return result;
            }
            case "bonus/info": {
                JsonObject info = new JsonObject();
                info.add("balance", client(order(in)).get("bonuses"));
                return info;
            }
            case "cashless/create":
                return transaction(cashless, str(order(in), "id"), in.get("amount").getAsDouble());
            case "tips/create":
                return transaction(tips, str(order(in), "id"), in.get("amount").getAsDouble());
            case "cashless/get":
                return known(cashless.get(str(order(in), "id")));
            case "tips/get":
                return known(tips.get(str(order(in), "id")));
            case "split/send":
                summaries.add(in);
                return new JsonPrimitive(true);
            case "wallet/transaction": {
                JsonObject request = in.getAsJsonObject("request");
                if (!str(request, "orderId").equals("0")) {
                    orderById(str(request, "orderId"));
                }
                if (in.get("reuse").getAsBoolean()) {
                    for (JsonObject transaction : walletTransactions) {
                        if (sameWallet(transaction, request) && !transaction.get("paid").getAsBoolean()) {
                            return transaction;
                        }
                    }
                }
                JsonObject transaction = new JsonObject();
                transaction.addProperty("id", "wallet" + ++lastId);
                transaction.add("paymentSystem", request.get("paymentSystem"));
                transaction.add("orderId", request.get("orderId"));
                transaction.addProperty("paid", false);
                walletTransactions.add(transaction);
                return transaction;
            }
            case "wallet/pay": {
                JsonObject request = in.getAsJsonObject("request");
                if (in.has("orderId")) {
                    request.add("orderId", in.get("orderId"));
                }
                double amount = request.get("amount").getAsDouble();
                if (str(request, "orderId").equals("0")) {
                    return transaction(new HashMap<>(), "0", amount);
                }
                JsonObject order = orderById(str(request, "orderId"));
                pay(order, amount);
                for (JsonObject transaction : walletTransactions) {
                    if (sameWallet(transaction, request)) {
                        transaction.addProperty("paid", true);
                    }
                }
                JsonObject transaction = transaction(cashless, str(order, "id"), amount);
                transaction.addProperty("paid", true);
                return transaction;
            }
            case "wallet/status": {
                String id = str(in.get("request"), "transactionId");
                for (JsonObject transaction : walletTransactions) {
                    if (str(transaction, "id").equals(id)) {
                        return transaction.get("paid");
                    }
                }
                throw new Refused("404");
            }
            case "clients/get":
                return known(clients.get(str(in, "id")));
            default:
                throw new Refused("404");
        }
    }

    private static String str(JsonElement object, String name) {
        JsonElement value = object.getAsJsonObject().get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonElement orNull(JsonElement element) {
        return element == null ? JsonNull.INSTANCE : element;
    }

    private static JsonObject known(JsonObject object) throws Refused {
        if (object == null) {
            throw new Refused("404");
        }
        return object;
    }

    private JsonArray cardList(String providerId) {
        return cards.computeIfAbsent(providerId == null ? "" : providerId, key -> new JsonArray());
    }

    /**
     * Null when a card with that number is already bound in that list.
     */
    private JsonObject bind(JsonObject cardForGate, String id, boolean sberCard) throws Refused {
        String number = str(cardForGate, "number");
        if (id == null || number == null || number.length() < 4) {
            throw new Refused("400");
        }
        JsonArray list = cardList(str(cardForGate, "providerId"));
        for (JsonElement card : list) {
            if (str(card, "number").equals(number)) {
                return null;
            }
        }
        JsonObject card = new JsonObject();
        card.addProperty("id", id);
        card.addProperty("number", number);
        card.addProperty("name", "•" + number.substring(number.length() - 4));
        card.addProperty("enabled", true);
        card.addProperty("sberCard", sberCard);
        list.add(card);
        return card;
    }

    private JsonObject findCard(String id) {
        for (JsonArray list : cards.values()) {
            for (JsonElement card : list) {
                if (str(card, "id").equals(id)) {
                    return card.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject order(JsonObject in) throws Refused {
        return orderById(str(in, "orderId"));
    }

    private JsonObject orderById(String id) throws Refused {
        return known(orders.get(id));
    }

    private JsonObject client(JsonObject order) throws Refused {
        return known(clients.get(str(order, "clientId")));
    }

    /**
     * The order's status then shows the refusal as its error.
     */
    private static Refused refusePayment(JsonObject order, String code) {
        order.addProperty("error", code);
        return new Refused(code);
    }

    private static void pay(JsonObject order, double amount) {
        order.addProperty("paid", order.get("paid").getAsDouble() + amount);
        order.remove("error");
    }

    private static JsonObject result(JsonObject order) {
        JsonObject result = new JsonObject();
        boolean completed = order.get("paid").getAsDouble() >= order.get("price").getAsDouble();
        result.addProperty("status", completed ? "completed" : "waiting");
        result.add("error", order.get("error"));
        return result;
    }

    private static boolean sameWallet(JsonObject transaction, JsonObject request) {
        return transaction.get("paymentSystem").equals(request.get("paymentSystem"))
                && str(transaction, "orderId").equals(str(request, "orderId"));
    }

    /**
     * A new unpaid transaction of the order (id 0 for none), kept as its latest in byOrder.
     */
    private JsonObject transaction(Map<String, JsonObject> byOrder, String orderId, double amount) {
        JsonObject transaction = new JsonObject();
        transaction.addProperty("id", "t" + ++lastId);
        transaction.addProperty("orderId", Long.parseLong(orderId));
        transaction.addProperty("amount", amount);
        transaction.addProperty("paid", false);
        byOrder.put(orderId, transaction);
        return transaction;
    }
}
