/*
 * Stand-in for the restaurant's backend service (the PHP service behind Utility.urlService), which
 * can't be had here. A small HTTP server on 127.0.0.1 that answers the actions the app sends, on
 * the data it holds: seeded at start from a JSON file, changed by the app's writes, kept in memory.
 *
 * Settings (system properties): backend.port (8099), backend.data (stubs/backend-data.json),
 * backend.outbox (target/backend-outbox.txt, where sendEmailAmministrazione appends its mails).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

    private final JSONObject data;
    private final Path outbox;
    private HttpServer server;

    public BackendServer(Path dataFile, Path outbox) throws IOException, JSONException {
        this.data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        this.outbox = outbox;
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = fromSettings();
        int port = backend.start(Integer.parseInt(System.getProperty("backend.port", "8099")));
        System.out.println("Backend on http://127.0.0.1:" + port + "/AppServices.php, outbox " + backend.outbox);
    }

    public static BackendServer fromSettings() throws IOException, JSONException {
        return new BackendServer(Paths.get(System.getProperty("backend.data", "stubs/backend-data.json")),
                Paths.get(System.getProperty("backend.outbox", "target/backend-outbox.txt")));
    }

    /** Starts on the port (0: any free one) and returns the port it listens on. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The data held, for a test or run to look at or to set up. */
    public JSONObject data() {
        return data;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(readAll(exchange.getRequestBody()), params);
        int status = 200;
        String reply;
        try {
            synchronized (data) {
                reply = answer(params);
            }
            if (reply == null) {
                status = 403;
                reply = "[]";
            }
        } catch (Exception e) {
            status = 400;
            reply = "[]";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A repeated key: the last value wins. */
    static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** The reply to one request, or null when the request is refused. */
    String answer(Map<String, String> p) throws Exception {
        String action = p.getOrDefault("action", "");
        boolean noToken = action.equals("getTipiAlimenti") || action.equals("sendEmailAmministrazione");
        if (!noToken && !data.getJSONObject("location").getString("token").equals(p.get("token"))) {
            return null;
        }
        switch (action) {
            case "getConfigLocation":
                return new JSONArray().put(data.getJSONObject("config")).toString();
            case "saveConfigLocation": {
                JSONObject config = data.getJSONObject("config");
                config.put("ipPrinter", p.getOrDefault("ipString", ""));
                config.put("portPrinter", p.getOrDefault("portString", ""));
                config.put("templateStampa", p.getOrDefault("templateStampa", ""));
                config.put("costoCoperto", p.getOrDefault("costoCoperto", "0"));
                return ok();
            }
            case "getOrdine": {
                JSONArray reply = new JSONArray();
                JSONObject order = find("ordini", "IDOrdine", p.get("IDOrdine"));
                if (order != null) {
                    reply.put(order);
                }
                return reply.toString();
            }
            case "getComandeTavolo":
                return new JSONArray(tableOrders(p.get("tav"))).toString();
            case "setAsStampato":
                return setField("ordini", "IDOrdine", p.get("IDOrdine"), "Stampato", "1");
            case "updateStatoOrdine":
                return setField("ordini", "IDOrdine", p.get("IDOrdine"), "IDStato", p.get("IDStato"));
            case "getOrdiniLocale":
                return ordiniLocale(p);
            case "getOrdiniAllYouCanEat":
                return tableRows(true);
            case "getOrdiniDalTavolo":
                return tableRows(false);
            case "getSaleLocation":
                return data.getJSONArray("sale").toString();
            case "getAllTavoli": {
                JSONArray reply = new JSONArray();
                for (JSONObject table : list("tavoli")) {
                    if (table.getString("IDSala").equals(p.get("IDSala"))) {
                        reply.put(new JSONObject().put("IDTavolo", table.getString("IDTavolo")).put("Numero", table.getString("Numero")));
                    }
                }
                return reply.toString();
            }
            case "checkStatusTavolo": {
                JSONArray reply = new JSONArray();
                JSONObject table = tableByName(p.getOrDefault("tav", ""));
                if (table != null) {
                    reply.put(new JSONObject().put("Stato", table.getString("Stato")));
                }
                return reply.toString();
            }
            case "apriTavolo": {
                JSONObject table = find("tavoli", "IDTavolo", p.get("IDTavolo"));
                table.put("Stato", "A").put("coperti", p.get("coperti")).put("creditiPietanze", "0");
                return ok();
            }
            case "addCreditoAllYouCanEat": {
                JSONObject table = tableByName(p.get("tav"));
                int credit = Integer.parseInt(table.getString("creditiPietanze")) + Integer.parseInt(p.get("quant"));
                table.put("creditiPietanze", String.valueOf(credit));
                return ok();
            }
            case "closeTavolo": {
                JSONObject table = tableByName(p.get("Tavolo"));
                for (JSONObject order : tableOrders(table.getString("Numero"))) {
                    order.put("TavoloChiuso", "1");
                }
                table.put("Stato", "C").put("coperti", "0").put("creditiPietanze", "0").put("copertiChiusura", p.get("coperti"));
                return ok();
            }
            case "updatePietanza":
                return updatePietanza(p.get("IDResourceOrdine"), Integer.parseInt(p.get("qty").replace("+", "")));
            case "sendEmailAmministrazione": {
                String mail = "Oggetto: " + p.get("oggetto") + "\n" + p.get("body") + "\n----\n";
                Files.write(outbox, mail.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return ok();
            }
            case "getPriceManagement": {
                JSONArray reply = new JSONArray();
                for (JSONObject discount : list("sconti")) {
                    reply.put(new JSONObject(discount.toString()).put("Services", sectionNames(discount.getString("IDSService"))));
                }
                return reply.toString();
            }
            case "insertOrUpdatePriceManagement":
                return saveDiscount(p);
            case "deletePriceManagement": {
                JSONArray discounts = data.getJSONArray("sconti");
                for (int i = 0; i < discounts.length(); i++) {
                    if (discounts.getJSONObject(i).getString("IDScontistica").equals(p.get("IDScontistica"))) {
                        discounts.remove(i);
                        break;
                    }
                }
                return ok();
            }
            case "getTipiAlimenti":
                return page(list("sezioni"), p).toString();
            case "getResourceList": {
                String section = p.getOrDefault("IDService", "");
                String query = p.getOrDefault("searchQuery", "").toLowerCase(Locale.ROOT);
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject product : list("prodotti")) {
                    if ((section.isEmpty() || product.getString("IDService").equals(section))
                            && product.getString("Title").toLowerCase(Locale.ROOT).contains(query)) {
                        found.add(product);
                    }
                }
                return page(found, p).toString();
            }
            case "updateResource":
                return setField("prodotti", "IDResource", p.get("IDResource"), "Esaurito", p.get("Esaurito"));
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
    }

    private static String ok() {
        return "[]";
    }

    private List<JSONObject> list(String name) throws JSONException {
        JSONArray array = data.getJSONArray(name);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private JSONObject find(String name, String key, String value) throws JSONException {
        for (JSONObject item : list(name)) {
            if (item.getString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    /** Sets one field of the item found; an unknown item changes nothing. */
    private String setField(String name, String key, String value, String field, String newValue) throws JSONException {
        JSONObject item = find(name, key, value);
        if (item != null) {
            item.put(field, newValue);
        }
        return ok();
    }

    /** The app sends a table's name, sometimes without its spaces. */
    private JSONObject tableByName(String name) throws JSONException {
        for (JSONObject table : list("tavoli")) {
            if (table.getString("Numero").replace(" ", "").equals(name.replace(" ", ""))) {
                return table;
            }
        }
        return null;
    }

    /** The orders of an open table, since it was opened. */
    private List<JSONObject> tableOrders(String tableName) throws JSONException {
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject order : list("ordini")) {
            if (!order.getString("Tavolo").isEmpty() && order.getString("Tavolo").equals(tableName)
                    && !order.optString("TavoloChiuso").equals("1") && !order.getString("IDStato").equals("5")) {
                orders.add(order);
            }
        }
        return orders;
    }

    /**
     * One row per order of each open table, a table's orders next to each other. With
     * waiting, a table opened with nothing ordered yet gets one empty row.
     */
    private String tableRows(boolean waiting) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject table : list("tavoli")) {
            if (!table.getString("Stato").equals("A")) {
                continue;
            }
            List<JSONObject> orders = tableOrders(table.getString("Numero"));
            for (JSONObject order : orders) {
                int products = 0;
                StringBuilder dishes = new StringBuilder();
                JSONArray lines = order.getJSONArray("Resources");
                for (int i = 0; i < lines.length(); i++) {
                    JSONObject line = lines.getJSONObject(i);
                    products += Integer.parseInt(line.getString("Quantita"));
                    if (dishes.length() > 0) {
                        dishes.append("%%");
                    }
                    dishes.append(line.getString("Quantita")).append('|').append(line.getString("Title"));
                    JSONArray addons = line.getJSONArray("Addons");
                    for (int k = 0; k < addons.length(); k++) {
                        JSONObject addon = addons.getJSONObject(k);
                        dishes.append(k == 0 ? '|' : ',').append(addon.getString("NomeIngrediente"))
                                .append('$').append(addon.getString("Piumeno").equals("0") ? "0" : "1");
                    }
                }
                rows.put(tableRow(table, order.getString("IDOrdine"), order.getString("PrezzoTotale"), order.getString("Note"), products, dishes.toString()));
            }
            if (orders.isEmpty() && waiting) {
                rows.put(tableRow(table, "", "0", "", 0, ""));
            }
        }
        return rows.toString();
    }

    private static JSONObject tableRow(JSONObject table, String id, String total, String note, int products, String dishes) throws JSONException {
        return new JSONObject().put("IDOrdine", id).put("Tavolo", table.getString("Numero")).put("PrezzoTotale", total)
                .put("Note", note).put("ProdottiOrdinati", products).put("Pietanze", dishes)
                .put("copertiTavolo", table.getString("coperti")).put("creditiPietanze", table.getString("creditiPietanze"));
    }

    /** A line's quantity goes up or down, never below zero, and its order's total follows. */
    private String updatePietanza(String lineId, int change) throws JSONException {
        for (JSONObject order : list("ordini")) {
            JSONArray lines = order.getJSONArray("Resources");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                if (!line.getString("IDOrdineResource").equals(lineId)) {
                    continue;
                }
                int quantity = Integer.parseInt(line.getString("Quantita"));
                int updated = Math.max(0, quantity + change);
                double unit = Double.parseDouble(line.getString("PrezzoUnit"));
                JSONArray addons = line.getJSONArray("Addons");
                for (int k = 0; k < addons.length(); k++) {
                    if (!addons.getJSONObject(k).getString("Piumeno").equals("0")) {
                        unit += Double.parseDouble(addons.getJSONObject(k).getString("Prezzo"));
                    }
                }
                double total = Double.parseDouble(order.getString("PrezzoTotale")) + (updated - quantity) * unit;
                line.put("Quantita", String.valueOf(updated));
                order.put("PrezzoTotale", String.format(Locale.ROOT, "%.2f", total));
            }
        }
        return ok();
    }

    /** Open orders are those neither completed (4) nor cancelled (5). */
    private String ordiniLocale(Map<String, String> p) throws JSONException {
        String query = p.getOrDefault("searchQuery", "").toLowerCase(Locale.ROOT);
        String id = p.getOrDefault("idOrdine", "");
        String invoice = p.getOrDefault("richiediFattura", "");
        boolean open = p.getOrDefault("status", "all").equals("open");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject order : list("ordini")) {
            String status = order.getString("IDStato");
            String text = (order.getString("IDOrdine") + " " + order.getString("Name") + " " + order.getString("Surname") + " "
                    + order.getString("Phone") + " " + order.getString("Indirizzo")).toLowerCase(Locale.ROOT);
            if ((!open || !(status.equals("4") || status.equals("5"))) && text.contains(query)
                    && (id.isEmpty() || order.getString("IDOrdine").equals(id))
                    && (invoice.isEmpty() || order.optString("richiediFattura", "0").equals(invoice))) {
                found.add(order);
            }
        }
        return page(found, p).toString();
    }

    private static JSONArray page(List<JSONObject> items, Map<String, String> p) {
        int start = Integer.parseInt(p.getOrDefault("start", "0"));
        int limit = Integer.parseInt(p.getOrDefault("limit", "1000"));
        JSONArray reply = new JSONArray();
        for (int i = start; i < items.size() && i < start + limit; i++) {
            reply.put(items.get(i));
        }
        return reply;
    }

    /** Section ids may come joined by commas or by spaces. */
    private String sectionNames(String ids) throws JSONException {
        StringBuilder names = new StringBuilder();
        for (String id : ids.split("[ ,]+")) {
            JSONObject section = find("sezioni", "IDService", id);
            if (section != null) {
                names.append(names.length() > 0 ? ", " : "").append(section.getString("Name"));
            }
        }
        return names.toString();
    }

    /** An empty IDScontistica creates a discount. Times come as HHMMSS; none means the whole day. */
    private String saveDiscount(Map<String, String> p) throws JSONException {
        JSONObject discount = find("sconti", "IDScontistica", p.getOrDefault("IDScontistica", ""));
        if (discount == null) {
            int next = 1;
            for (JSONObject other : list("sconti")) {
                next = Math.max(next, Integer.parseInt(other.getString("IDScontistica")) + 1);
            }
            discount = new JSONObject().put("IDScontistica", String.valueOf(next));
            data.getJSONArray("sconti").put(discount);
        }
        discount.put("OraInizio", time(p.getOrDefault("OraInizio", ""), "00:00:00"))
                .put("OraFine", time(p.getOrDefault("OraFine", ""), "23:59:00"))
                .put("Sconto", p.get("Sconto"))
                .put("GiorniSettimana", p.getOrDefault("GiorniSettimana", ""))
                .put("typeOrdine", p.get("typeOrdine"))
                .put("Abilitato", p.getOrDefault("Abilitato", "1"))
                .put("IDSService", String.join(",", p.getOrDefault("IDSService", "").trim().split("[ ,]+")));
        return new JSONArray().put(discount).toString();
    }

    private static String time(String hhmmss, String whenEmpty) {
        if (hhmmss.isEmpty()) {
            return whenEmpty;
        }
        String padded = String.format("%6s", hhmmss).replace(' ', '0');
        return padded.substring(0, 2) + ":" + padded.substring(2, 4) + ":" + padded.substring(4, 6);
    }
}
