/*
 * Stand-in backend: replaces the app's PHP API and its recharge gateway, which cannot be had here.
 * A small HTTP server on the JDK's com.sun.net.httpserver that the app reaches as its HTTP proxy
 * (JVM properties http.proxyHost=127.0.0.1 and http.proxyPort=<port>): each request arrives with
 * its absolute URI and is answered by the endpoint's file name, whatever the host and folder.
 * Distributors, retailers, balances, transfers and debits live in memory, seeded from a data file;
 * every answer is computed from that state and the request. Keys are handed out at login.
 *
 * Run: java stubs/backend/stub/BackendServer.java 8080 [stubs/backend/seed.csv]
 */
package stub;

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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

public class BackendServer {

    /** The gateway's endpoints and the parameters each needs beside op, num, amt and txn. */
    private static final Map<String, List<String>> GATEWAY = Map.of(
            "setphonerecharge.php", List.of(),
            "setpostpaid.php", List.of("act"),
            "setdth.php", List.of(),
            "setdatacard.php", List.of(),
            "setEbill.php", List.of("data"),
            "setgasrecharge.php", List.of("bu"),
            "setpostLandline.php", List.of("act"));

    private static final Answer REFUSED = new Answer(403, "{\"success\":\"0\",\"error\":\"invalid key\"}");

    private final Map<Integer, Account> distributors = new LinkedHashMap<>();
    private final Map<Integer, Account> retailers = new LinkedHashMap<>();
    /** Balance moves, oldest first: credits from a distributor and debits for payments. */
    private final List<Entry> entries = new ArrayList<>();
    private int nextRid = 1;
    private HttpServer server;

    static class Account {
        int id;
        int did;
        String name;
        String mobile;
        String password;
        long balance;
        int status = 1;
        String key;
    }

    record Entry(int did, int rid, String name, String mobile, long amount, boolean credit) {
    }

    record Answer(int code, String text) {
    }

    public BackendServer(Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",");
            Account a = new Account();
            a.id = Integer.parseInt(f[1]);
            a.name = f[2];
            a.mobile = f[3];
            a.password = f[4];
            a.balance = Long.parseLong(f[5]);
            if (f[0].equals("distributor")) {
                a.did = a.id;
                distributors.put(a.id, a);
            } else {
                a.did = Integer.parseInt(f[6]);
                a.status = Integer.parseInt(f[7]);
                retailers.put(a.id, a);
                nextRid = Math.max(nextRid, a.id + 1);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(Path.of(args.length > 1 ? args[1] : "stubs/backend/seed.csv"));
        System.out.println("stand-in backend: http proxy on 127.0.0.1:" + backend.start(Integer.parseInt(args[0])));
    }

    /** Starts serving on the loopback address; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
        p.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Answer answer = answer(path.substring(path.lastIndexOf('/') + 1), p);
        byte[] body = answer.text().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.text().startsWith("{") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(answer.code(), body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Answer answer(String endpoint, Map<String, String> p) {
        if (GATEWAY.containsKey(endpoint)) {
            return gateway(GATEWAY.get(endpoint), p);
        }
        switch (endpoint) {
            case "login.php":
                return login(p.get("MobileNo"), p.get("password"));
            case "distributor_account_show_bal.php":
                return balance(distributor(p.get("did"), p.get("key")));
            case "retailor_account_show_bal.php":
                return balance(retailer(p.get("rid"), p.get("key")));
            case "retailor_list.php":
                return retailerList(distributor(p.get("did"), p.get("passkey")));
            case "retailor_registration.php":
                return register(distributor(p.get("did"), p.get("passkey")), p);
            case "retailor_edit.php":
                return edit(p);
            case "retailor_delete.php":
                return delete(number(p.get("rid")));
            case "ret_acc_sum_bal.php":
                return transfer(p);
            case "retailor_account_minus.php":
                return debit(p);
            case "distributor_acc_bal.php":
                Account d = distributor(p.get("did"), p.get("key"));
                return moves(d, e -> e.credit() && e.did() == d.id,
                        e -> json("Name", e.name(), "MobileNo", e.mobile(), "BalAmount", e.amount()));
            case "retailor_acc_bal.php":
                Account r = retailer(p.get("rid"), p.get("key"));
                return moves(r, e -> e.rid() == r.id,
                        e -> json("BalAmount", e.amount(), "type", e.credit() ? "Credit" : "Debit"));
            default:
                return new Answer(404, "no endpoint " + endpoint);
        }
    }

    private Answer login(String mobile, String password) {
        for (Account a : accounts()) {
            if (a.mobile.equals(mobile) && a.password.equals(password)) {
                a.key = UUID.randomUUID().toString();
                boolean distributor = distributors.containsValue(a);
                return ok(json("success", "1", "type", distributor ? "distributor" : "retailer", "key", a.key,
                        "did", String.valueOf(a.did), "rid", distributor ? "" : String.valueOf(a.id), "name", a.name));
            }
        }
        return ok(json("success", "0"));
    }

    private Answer balance(Account a) {
        return a == null ? REFUSED : ok(tejas(List.of(json("BalAmount", a.balance))));
    }

    private Answer retailerList(Account d) {
        if (d == null) {
            return REFUSED;
        }
        List<String> rows = new ArrayList<>();
        for (Account r : retailers.values()) {
            if (r.did == d.id) {
                rows.add(json("Name", r.name, "MobileNo", r.mobile, "status", r.status, "did", r.did, "rid", r.id));
            }
        }
        return ok(tejas(rows));
    }

    private Answer register(Account d, Map<String, String> p) {
        if (d == null) {
            return REFUSED;
        }
        String mobile = p.getOrDefault("MobileNo", "");
        boolean taken = accounts().stream().anyMatch(a -> a.mobile.equals(mobile));
        if (taken || mobile.isEmpty() || p.getOrDefault("Name", "").isEmpty() || p.getOrDefault("password", "").isEmpty()) {
            return ok(json("success", "0"));
        }
        Account r = new Account();
        r.id = nextRid++;
        r.did = d.id;
        r.name = p.get("Name");
        r.mobile = mobile;
        r.password = p.get("password");
        retailers.put(r.id, r);
        return ok(json("success", "1", "rid", r.id));
    }

    private Answer edit(Map<String, String> p) {
        Account r = retailers.get(number(p.get("rid")));
        String name = p.getOrDefault("Name", "");
        String mobile = p.getOrDefault("MobileNo", "");
        if (r == null || r.did != number(p.get("did")) || name.isEmpty() || mobile.isEmpty()) {
            return ok(json("success", "0"));
        }
        r.name = name;
        r.mobile = mobile;
        r.status = number(p.get("status")) == 1 ? 1 : 0;
        return ok(json("success", "1"));
    }

    private Answer delete(int rid) {
        return retailers.remove(rid) == null ? new Answer(404, "no retailer " + rid) : ok("retailer " + rid + " deleted");
    }

    private Answer transfer(Map<String, String> p) {
        Account d = distributors.get(number(p.get("did")));
        Account r = retailers.get(number(p.get("rid")));
        long amount = number(p.get("BalAmount"));
        if (d == null || r == null || r.did != d.id || amount <= 0 || d.balance < amount) {
            return ok(json("success", "0"));
        }
        d.balance -= amount;
        r.balance += amount;
        entries.add(new Entry(d.id, r.id, r.name, r.mobile, amount, true));
        return ok(json("success", "1"));
    }

    private Answer debit(Map<String, String> p) {
        Account r = retailers.get(number(p.get("rid")));
        long amount = number(p.get("BalAmount"));
        if (r == null || r.did != number(p.get("did")) || amount <= 0 || r.balance < amount) {
            return ok(json("success", 0));
        }
        r.balance -= amount;
        entries.add(new Entry(r.did, r.id, r.name, r.mobile, amount, false));
        return ok(json("success", 1));
    }

    /** The balance moves the filter keeps, newest first, one row each; refused without an account. */
    private Answer moves(Account a, Predicate<Entry> keep, Function<Entry, String> row) {
        if (a == null) {
            return REFUSED;
        }
        List<String> rows = new ArrayList<>();
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (keep.test(entries.get(i))) {
                rows.add(row.apply(entries.get(i)));
            }
        }
        return ok(tejas(rows));
    }

    private Answer gateway(List<String> extra, Map<String, String> p) {
        List<String> needed = new ArrayList<>(List.of("op", "num", "amt", "txn"));
        needed.addAll(extra);
        for (String name : needed) {
            if (p.getOrDefault(name, "").isEmpty()) {
                return ok("FAILURE,missing " + name);
            }
        }
        if (number(p.get("amt")) <= 0) {
            return ok("FAILURE,invalid amount " + p.get("amt"));
        }
        return ok("SUCCESS," + p.get("txn") + "," + p.get("op") + "," + p.get("num") + "," + p.get("amt"));
    }

    /** Every distributor and retailer: a mobile number names one of them. */
    private List<Account> accounts() {
        List<Account> all = new ArrayList<>(distributors.values());
        all.addAll(retailers.values());
        return all;
    }

    /** The distributor with that id, if the key is the one handed out at its login. */
    private Account distributor(String did, String key) {
        return withKey(distributors.get(number(did)), key);
    }

    /** The retailer with that id, if the key is the one handed out at its login. */
    private Account retailer(String rid, String key) {
        return withKey(retailers.get(number(rid)), key);
    }

    private static Account withKey(Account a, String key) {
        return a != null && a.key != null && a.key.equals(key) ? a : null;
    }

    /** A whole number, or -1 for one missing or malformed. */
    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Answer ok(String text) {
        return new Answer(200, text);
    }

    private static String tejas(List<String> rows) {
        return "{\"tejas\":[" + String.join(",", rows) + "]}";
    }

    /** A JSON object of name and value pairs; numbers stay bare, the rest are quoted. */
    private static String json(Object... pairs) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            out.append(i == 0 ? "" : ",").append(quote(pairs[i].toString())).append(':')
                    .append(pairs[i + 1] instanceof Number ? pairs[i + 1].toString() : quote(pairs[i + 1].toString()));
        }
        return out.append('}').toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }
}
