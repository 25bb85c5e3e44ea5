/*
 * Stand-in for the app's server, which can't be had: a small replacement on the JDK's HTTP server.
 * Start it from the checkout's root with `java stubs/StubServer.java [port]` (8080 by default); the
 * tests start it themselves. Its data is stubs/data.txt, and it answers every request from that data
 * and from what it is sent: pages of a list, filters, keyword search, records stored, counts raised.
 * Its ads, key, sign-in and billing parts are plain stand-ins: the ads are those in its data, a
 * device that it does not know yet becomes a new user with a new key, its service provider is the
 * "sp" record, a payment is always answered unpaid and recorded nowhere, no user is subscribed, and
 * the purchases on record are only those that a test's own call to recordPurchase adds.
 *
 * A request is a POST of form fields, "device" among them; the answer is {"status":..., "data":...}.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StubServer {
    static final int PAGE_SIZE = 3;
    /** Fields that select or order a list rather than match its records. */
    static final Set<String> CONTROLS = Set.of("device", "page", "q", "order");
    /** Lists whose records belong to one user: each request sees only its own user's. */
    static final Set<String> OWN = Set.of("collection", "purchase");
    static Map<String, List<Map<String, String>>> lists;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("serving stubs/data.txt on port " + (args.length > 0 ? args[0] : "8080"));
    }

    /** Loads stubs/data.txt anew and serves it on this machine's loopback; port 0 takes a free one. */
    public static synchronized HttpServer start(int port) throws IOException {
        lists = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Path.of("stubs", "data.txt"))) {
            String[] parts = line.split("\t", 2);
            if (parts.length == 2 && !line.startsWith("#"))
                list(parts[0]).add(record(parts[1]));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        return server;
    }

    /** The billing stand-in's only way to record a purchase: a test's own call. */
    public static synchronized void recordPurchase(String device, String fields) {
        Map<String, String> purchase = record(fields);
        purchase.put("user", user(device).get("id"));
        list("purchase").add(purchase);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer = answer(exchange.getRequestURI().getPath().substring(1), body);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static synchronized String answer(String path, String body) {
        Map<String, List<String>> fields = fields(body);
        Map<String, String> user = user(first(fields, "device"));
        String[] route = path.split("/", 2);
        switch (route[0]) {
        case "list": {
            List<Map<String, String>> found = find(route[1], fields, user);
            String page = first(fields, "page");
            if (page.isEmpty())
                return ok(found);
            int from = Math.min(found.size(), (Integer.parseInt(page) - 1) * PAGE_SIZE);
            return ok(found.subList(from, Math.min(found.size(), from + PAGE_SIZE)));
        }
        case "detail": {
            List<Map<String, String>> found = find(route[1], fields, user);
            return found.isEmpty() ? failure(404, "not found") : ok(found.get(0));
        }
        case "save": {
            List<String> records = fields.getOrDefault("record", List.of());
            for (String fieldsOfOne : records) {
                Map<String, String> record = record(fieldsOfOne);
                record.put("user", user.get("id"));
                list(route[1]).add(record);
            }
            return ok(Map.of("saved", "" + records.size()));
        }
        case "user": {
            Map<String, String> changes = record(body);
            changes.remove("device");
            user.putAll(changes);
            return ok(user);
        }
        case "key":
            return ok(Map.of("key", user.get("key")));
        case "collect": {
            String id = first(fields, "id");
            List<Map<String, String>> collection = list("collection");
            collection.removeIf(item -> id.equals(item.get("id")) && item.get("user").equals(user.get("id")));
            if (first(fields, "flag").equals("1")) {
                Map<String, String> item = record(body);
                item.remove("device");
                item.put("user", user.get("id"));
                collection.add(item);
            }
            return ok(Map.of("id", id, "count", "" + find("collection", Map.of(), user).size()));
        }
        case "count":
            for (List<Map<String, String>> list : lists.values())
                for (Map<String, String> item : list)
                    if (first(fields, "id").equals(item.get("id"))) {
                        String name = first(fields, "name");
                        item.put(name, "" + (Integer.parseInt(item.getOrDefault(name, "0")) + 1));
                        return ok(item);
                    }
            return failure(404, "not found");
        case "pay":
            return failure(402, "unpaid");
        case "monthly":
            return ok(Map.of("monthly", "0"));
        default:
            return failure(404, "no such request");
        }
    }

    /** The list's records that match every field sent, skipping empty ones, and hold the keyword in title or tags. */
    static List<Map<String, String>> find(String name, Map<String, List<String>> fields, Map<String, String> user) {
        String keyword = first(fields, "q").toLowerCase();
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> record : list(name)) {
            boolean match = (record.getOrDefault("title", "") + " " + record.getOrDefault("tags", ""))
                    .toLowerCase().contains(keyword);
            for (Map.Entry<String, List<String>> field : fields.entrySet())
                if (!CONTROLS.contains(field.getKey()) && !field.getValue().get(0).isEmpty())
                    match &= field.getValue().get(0).equals(record.get(field.getKey()));
            if (OWN.contains(name))
                match &= user.get("id").equals(record.get("user"));
            if (match)
                found.add(record);
        }
        String order = first(fields, "order");
        if (!order.isEmpty())
            found.sort((a, b) -> b.getOrDefault(order, "").compareTo(a.getOrDefault(order, "")));
        return found;
    }

    /** The user that the server knows this device as; a new device becomes a new user. */
    static Map<String, String> user(String device) {
        for (Map<String, String> user : list("user"))
            if (user.get("device").equals(device))
                return user;
        Map<String, String> user = new LinkedHashMap<>();
        user.put("id", "u" + (list("user").size() + 1));
        user.put("device", device);
        user.put("key", UUID.randomUUID().toString());
        list("user").add(user);
        return user;
    }

    static List<Map<String, String>> list(String name) {
        return lists.computeIfAbsent(name, n -> new ArrayList<>());
    }

    static Map<String, List<String>> fields(String form) {
        Map<String, List<String>> fields = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty())
                continue;
            String[] parts = pair.split("=", 2);
            fields.computeIfAbsent(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), n -> new ArrayList<>())
                    .add(parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    static Map<String, String> record(String form) {
        Map<String, String> record = new LinkedHashMap<>();
        fields(form).forEach((name, values) -> record.put(name, values.get(0)));
        return record;
    }

    static String first(Map<String, List<String>> fields, String name) {
        return fields.containsKey(name) ? fields.get(name).get(0) : "";
    }

    static String ok(Object data) {
        return "{\"status\":200,\"data\":" + json(data) + "}";
    }

    static String failure(int status, String message) {
        return "{\"status\":" + status + ",\"data\":" + json(Map.of("message", message)) + "}";
    }

    static String json(Object value) {
        StringBuilder json = new StringBuilder();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                json.append(json.length() == 0 ? "{" : ",").append(json(entry.getKey())).append(':')
                        .append(json(entry.getValue()));
            return json.length() == 0 ? "{}" : json.append('}').toString();
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value)
                json.append(json.length() == 0 ? "[" : ",").append(json(item));
            return json.length() == 0 ? "[]" : json.append(']').toString();
        }
        for (char c : value.toString().toCharArray())
            json.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : "" + c);
        return "\"" + json + "\"";
    }
}
