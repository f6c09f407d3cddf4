// Replacement of the app's web service (not available): answers api/state/<method> from state kept in memory.
package webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The app's web service on http://localhost:&lt;port&gt;. GET /api/state/&lt;method&gt; (parameters in the
 * query) and POST multipart /api/state/post* answer one JSON object. Uploaded files are served
 * under /files/&lt;name&gt;, placeholder pictures under /objects/&lt;name&gt;.png, the company map's route
 * under /maps/api/directions/json (R.string.directionsurl). Areas (Account, Browse,
 * Orders, Money, Social, Admin, Forms) register their methods with {@link #on}; Seed fills the
 * state. Tests read the state through {@link #current} (e.g. StateServer.current.orders) and
 * re-seed it with {@link #reset}. Run alone: java webservice.StateServer [port] (default 8089).
 */
public class StateServer {

    /** The server last started in this JVM. */
    public static volatile StateServer current;

    public interface Handler {
        JsonObject handle(Req r);
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final Map<String, Handler> routes = new HashMap<>();
    HttpServer http;
    java.util.concurrent.ExecutorService pool;
    int port;
    /** "http://localhost:&lt;port&gt;", the start of every URL answered. */
    public String base;

    // ---- state (re-seeded by reset) ----
    public final Map<String, JsonObject> parcs = new LinkedHashMap<>();
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Companies, events and objects (putCompanyExt records, plus _parc, _cat, _owner). */
    public final Map<String, JsonObject> items = new LinkedHashMap<>();
    public final Map<String, JsonObject> products = new LinkedHashMap<>();
    public final List<JsonObject> orders = new ArrayList<>();
    public final List<JsonObject> photos = new ArrayList<>();
    public final List<JsonObject> saldos = new ArrayList<>();
    public final List<JsonObject> discounts = new ArrayList<>();
    public final List<JsonObject> reviews = new ArrayList<>();
    public final List<JsonObject> complaints = new ArrayList<>();
    public final List<JsonObject> corrections = new ArrayList<>();
    public final List<JsonObject> suggestions = new ArrayList<>();
    public final List<JsonObject> messages = new ArrayList<>();
    public final List<JsonObject> reactions = new ArrayList<>();
    public final List<JsonObject> chats = new ArrayList<>();
    public final List<JsonObject> templates = new ArrayList<>();
    public final List<JsonObject> actions = new ArrayList<>();
    public final List<JsonObject> invoices = new ArrayList<>();
    public final List<JsonObject> tableReservations = new ArrayList<>();
    public final List<JsonObject> bookings = new ArrayList<>();
    public final List<JsonObject> zips = new ArrayList<>();
    public final List<JsonObject> pushes = new ArrayList<>();
    public final List<JsonObject> logs = new ArrayList<>();
    /** Forms sent from InteractionActivity (GetInteraction), every parameter kept. */
    public final List<JsonObject> forms = new ArrayList<>();
    /** Every request answered: {Method, Params}. */
    public final List<JsonObject> requests = new ArrayList<>();
    /** Uploaded files by name (served under /files/name). */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** The user of the last request that named one (GetCategory names none). */
    public JsonObject lastUser;
    int nextId;

    StateServer() {
        Account.register(this);
        Browse.register(this);
        Orders.register(this);
        Money.register(this);
        Social.register(this);
        Admin.register(this);
        Forms.register(this);
    }

    public static StateServer start(int port) {
        StateServer s = new StateServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        s.http.createContext("/", s::serve);
        s.pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "StateServer");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.start();
        s.port = s.http.getAddress().getPort();
        s.base = "http://localhost:" + s.port;
        s.reset();
        current = s;
        return s;
    }

    public int port() {
        return port;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (current == this) {
            current = null;
        }
    }

    /** Empties the state and seeds it again. */
    public synchronized void reset() {
        parcs.clear();
        users.clear();
        items.clear();
        products.clear();
        for (List<JsonObject> l : new List[]{orders, photos, saldos, discounts, reviews, complaints, corrections,
                suggestions, messages, reactions, chats, templates, actions, invoices, tableReservations, bookings,
                zips, pushes, logs, forms, requests}) {
            l.clear();
        }
        files.clear();
        lastUser = null;
        nextId = 5000;
        Seed.fill(this);
    }

    public static void main(String[] args) throws Exception {
        StateServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("web service on " + s.base);
        Thread.currentThread().join();
    }

    // ---- helpers for the areas ----

    public void on(String method, Handler h) {
        routes.put(method.toLowerCase(), h);
    }

    public synchronized String newId() {
        return String.valueOf(++nextId);
    }

    /** {ErrorCode: "0"} plus the given key/value pairs. */
    static JsonObject ok(Object... kv) {
        JsonObject o = obj("ErrorCode", "0");
        return put(o, kv);
    }

    static JsonObject err(String code, Object... kv) {
        return put(obj("ErrorCode", code), kv);
    }

    static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], json(kv[i + 1]));
        }
        return o;
    }

    static JsonElement json(Object v) {
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object x : (List<?>) v) {
                a.add(json(x));
            }
            return a;
        }
        return GSON.toJsonTree(v);
    }

    static JsonArray arr(Object... vs) {
        JsonArray a = new JsonArray();
        for (Object v : vs) {
            a.add(json(v));
        }
        return a;
    }

    /** String value of a record field; "" when absent or null. */
    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean flag(JsonObject o, String k) {
        return "true".equalsIgnoreCase(str(o, k));
    }

    /** Comma-decimal money text, e.g. 12.5 gives "12,50". */
    static String money(double d) {
        return String.format(java.util.Locale.ROOT, "%.2f", d).replace('.', ',');
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static int integer(String s) {
        return (int) Math.round(num(s));
    }

    /** The user named by username, userid or email: matches a user's Id, Username or Email. */
    JsonObject user(Req r) {
        for (String k : new String[]{"username", "userid", "email", "mail"}) {
            JsonObject u = userBy(r.s(k));
            if (u != null) {
                lastUser = u;
                return u;
            }
        }
        return null;
    }

    JsonObject userBy(String key) {
        if (key.isEmpty()) {
            return null;
        }
        if (users.containsKey(key)) {
            return users.get(key);
        }
        for (JsonObject u : users.values()) {
            if (key.equalsIgnoreCase(str(u, "Username")) || key.equalsIgnoreCase(str(u, "Email"))) {
                return u;
            }
        }
        return null;
    }

    /** The parc named by parcid/companyid/compid (when it is a parc), else the user's. */
    JsonObject parc(Req r, JsonObject user) {
        for (String k : new String[]{"parcid", "companyid", "compid"}) {
            if (parcs.containsKey(r.s(k))) {
                return parcs.get(r.s(k));
            }
        }
        if (user != null && parcs.containsKey(str(user, "CompanyId"))) {
            return parcs.get(str(user, "CompanyId"));
        }
        return parcs.values().iterator().next();
    }

    boolean isAdmin(JsonObject user, JsonObject parc) {
        return user != null && parc != null && str(user, "AdminOf").equals(str(parc, "Id"));
    }

    /** Stores bytes under /files/ and answers their absolute URL. */
    String storeFile(String hint, byte[] data) {
        String name = newId() + "-" + hint.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, data);
        return base + "/files/" + name;
    }

    /** Absolute URL of a placeholder picture. */
    String pic(String name) {
        return base + "/objects/" + name + ".png";
    }

    // ---- HTTP ----

    /** One request: its parameters (query or text parts) and the uploaded file, if any. */
    public static class Req {
        public final String method;
        public final Map<String, String> p = new LinkedHashMap<>();
        public byte[] file;
        public String fileName;

        Req(String method) {
            this.method = method;
        }

        /** The parameter's value; "" when absent, bare, empty or "null". */
        public String s(String k) {
            String v = p.get(k);
            return v == null || v.equals("null") ? "" : v;
        }

        public boolean has(String k) {
            return !s(k).isEmpty();
        }

        /** Values of name[0].field, name[1].field, ... (or name[0], name[1] when field is null). */
        public List<String> list(String name, String field) {
            List<String> out = new ArrayList<>();
            for (int i = 0; p.containsKey(name + "[" + i + "]" + (field == null ? "" : "." + field)); i++) {
                out.add(s(name + "[" + i + "]" + (field == null ? "" : "." + field)));
            }
            return out;
        }
    }

    void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] data;
                synchronized (this) {
                    data = files.get(path.substring(7));
                }
                send(ex, data == null ? 404 : 200, "image/png", data == null ? new byte[0] : data);
                return;
            }
            if (path.startsWith("/objects/")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            String prefix = "/api/state/";
            String name = path.toLowerCase().startsWith(prefix) ? path.substring(prefix.length()).toLowerCase()
                    : path.equals("/maps/api/directions/json") ? "directions" : "";
            Req r = new Req(name);
            parseQuery(ex.getRequestURI().getRawQuery(), r.p);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                readBody(ex, r);
            }
            Handler h = routes.get(name);
            JsonObject answer;
            int status = 200;
            synchronized (this) {
                JsonObject params = new JsonObject();
                for (Map.Entry<String, String> e : r.p.entrySet()) {
                    params.addProperty(e.getKey(), e.getValue());
                }
                requests.add(obj("Method", name, "Params", params));
                if (h == null) {
                    status = 404;
                    answer = err("ERR500", "ErrorMessage", "unknown method " + name);
                } else {
                    answer = h.handle(r);
                }
            }
            send(ex, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    GSON.toJson(err("ERR500", "ErrorMessage", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? null : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static void readBody(HttpExchange ex, Req r) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().contains("multipart/")) {
            int b = type.indexOf("boundary=");
            String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
            parseMultipart(body, boundary, r);
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), r.p);
        }
    }

    /** Splits a multipart body: text parts become parameters, a part with a filename is the file. */
    static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int skip = 4;
            if (headEnd < 0 || headEnd > next) {
                headEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                skip = 2;
            }
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int dataStart = headEnd + skip;
                int dataEnd = next;
                if (dataEnd - 1 >= dataStart && body[dataEnd - 1] == '\n') {
                    dataEnd--;
                }
                if (dataEnd - 1 >= dataStart && body[dataEnd - 1] == '\r') {
                    dataEnd--;
                }
                byte[] data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
                String name = headerValue(head, "name");
                String fileName = headerValue(head, "filename");
                if (fileName != null || "file".equals(name)) {
                    r.file = data;
                    r.fileName = fileName == null ? "image.png" : fileName;
                } else if (name != null) {
                    r.p.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    static String headerValue(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** An 8x8 PNG of one colour derived from the name (written by hand: no AWT needed). */
    static byte[] png(String name) throws IOException {
        int h = name.hashCode();
        byte[] raw = new byte[8 * (1 + 8 * 3)];
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                int i = y * 25 + 1 + x * 3;
                raw[i] = (byte) (64 + (h & 0x7f));
                raw[i + 1] = (byte) (64 + ((h >> 8) & 0x7f));
                raw[i + 2] = (byte) (64 + ((h >> 16) & 0x7f));
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) {
            d.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        java.io.DataOutputStream d = new java.io.DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        d.write(t);
        d.write(data);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
