// Stand-in for the app's REST backend (test code): one in-memory store served over HTTPS on port 443
// of 127.0.0.1 (or of -Dstub.server.address) under both base paths the tasks use, /service and
// /bloodhound. JDK HttpsServer + Gson; vets and vetsets come from vets.json beside it.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer implements HttpHandler {

    private static final String PICTURES = "https://api.petcare.example/bloodhound/pictures/";
    private static final String VETS_FILE = "stubs/server/stubs/server/vets.json";
    /** The form fields each writable collection takes; ":i" marks an int, ":b" a boolean. */
    private static final Map<String, String[]> FIELDS = new HashMap<>();
    /** The query parameter that filters each list. */
    private static final Map<String, String> FILTERS = new HashMap<>();

    static {
        FIELDS.put("owners", new String[] {"email", "password", "account_type", "social_id", "full_name",
                "address", "zip_code", "city", "country", "phone_number"});
        FIELDS.put("pets", new String[] {"name", "kind", "breed", "breed_group", "birth_date", "gender",
                "neutered:b", "tatoo", "electronic_id", "comment", "vet:i", "owner:i"});
        FIELDS.put("reminders", new String[] {"pet:i", "type", "end_date", "comment", "recurrence:i"});
        FIELDS.put("weightmeasures", new String[] {"value:i", "date", "pet:i"});
        FIELDS.put("distinguishingsigns", new String[] {"value", "pet:i"});
        FILTERS.put("pets", "owner");
        FILTERS.put("reminders", "pet");
        FILTERS.put("weightmeasures", "pet");
        FILTERS.put("distinguishingsigns", "pet");
        FILTERS.put("vets", "vetset");
    }

    private static StubServer instance;

    private final Gson gson = new Gson();
    private final Map<String, TreeMap<Integer, JsonObject>> store = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private int lastId;
    private HttpsServer server;

    /** An HTTP error answered with its status. */
    private static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static synchronized StubServer get() {
        if (instance == null) instance = new StubServer();
        return instance;
    }

    private StubServer() {
        reset();
    }

    /** Starts serving; does nothing when already started. */
    public synchronized void start() throws Exception {
        if (server != null && System.getProperties().get("stub.server.running") == server) return;
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.server.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // A test in another Robolectric sandbox loads this class again: the newest copy takes the port over.
        Object previous = System.getProperties().get("stub.server.running");
        if (previous instanceof HttpsServer) ((HttpsServer) previous).stop(0);
        server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.server.address", "127.0.0.1"), 443), 0);
        System.getProperties().put("stub.server.running", server);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Empties the store and reloads the vets and vetsets of the data file. */
    public synchronized void reset() {
        store.clear();
        pictures.clear();
        lastId = 1000;
        for (String name : new String[] {"owners", "pets", "reminders", "weightmeasures", "distinguishingsigns", "vets", "vetsets"})
            store.put(name, new TreeMap<Integer, JsonObject>());
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(VETS_FILE), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("vetsets")) {
                JsonObject vetset = e.getAsJsonObject();
                int id = vetset.get("id").getAsInt();
                for (JsonElement v : (JsonArray) vetset.remove("vets")) {
                    JsonObject vet = v.getAsJsonObject();
                    vet.addProperty("vetset", id);
                    store.get("vets").put(vet.get("id").getAsInt(), vet);
                }
                store.get("vetsets").put(id, vetset);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + VETS_FILE, e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String prefix = path.startsWith("/service/") ? "/service/" : path.startsWith("/bloodhound/") ? "/bloodhound/" : null;
            if (prefix == null) throw new Failure(404, "unknown base path");
            byte[] body = readAll(ex.getRequestBody());
            Object reply;
            synchronized (this) {
                reply = route(ex, path.substring(prefix.length()).split("/"), body);
            }
            send(ex, 200, reply);
        } catch (Failure f) {
            send(ex, f.status, error(f.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, error(e.toString()));
        } finally {
            ex.close();
        }
    }

    private Object route(HttpExchange ex, String[] segments, byte[] body) {
        String method = ex.getRequestMethod();
        String name = segments[0];
        String id = segments.length > 1 ? segments[1] : null;
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        TreeMap<Integer, JsonObject> table = store.get(name);

        if (name.equals("pictures") && method.equals("GET")) {
            byte[] picture = pictures.get(id);
            if (picture == null) throw new Failure(404, "no such picture");
            return picture;
        }
        if (table == null) throw new Failure(404, "unknown collection " + name);
        if (name.equals("vetsets") && id == null && method.equals("GET")) return searchVetsets(query);
        if (!name.startsWith("vet") && !name.equals("owners")) authenticate(ex);
        if (name.startsWith("vet") && !method.equals("GET")) throw new Failure(405, "read only");

        if (name.equals("owners")) {
            Map<String, Object> form = parseBody(ex, body);
            if (method.equals("POST") && "lost_password".equals(id)) {
                if (findOwner(form.get("email")) == null) throw new Failure(404, "no account for this email");
                System.out.println("stub server: a new password was sent to " + form.get("email"));
                return new JsonObject();
            }
            if (method.equals("POST") && id == null) {
                if (form.get("email") == null || form.get("password") == null) throw new Failure(400, "email and password needed");
                if (findOwner(form.get("email")) != null) throw new Failure(409, "email already registered");
                return withoutPassword(create(name, form));
            }
            JsonObject me = authenticate(ex);
            if (method.equals("GET") && "me".equals(id)) return withoutPassword(me);
            if (method.equals("PUT") && me.get("id").getAsString().equals(id)) {
                JsonObject other = findOwner(form.get("email"));
                if (other != null && other != me) throw new Failure(409, "email already registered");
                return withoutPassword(apply(name, me, form));
            }
            throw new Failure(403, "not this owner");
        }

        if (id == null) {
            if (method.equals("POST")) return create(name, parseBody(ex, body));
            if (!method.equals("GET")) throw new Failure(405, method);
            String key = FILTERS.get(name);
            String value = query.get(key);
            JsonArray list = new JsonArray();
            for (JsonObject o : table.values())
                if (value == null || value.equals("0") && name.equals("vets") || value.equals(String.valueOf(o.get(key)))) list.add(o);
            return list;
        }
        JsonObject o = table.get(Integer.valueOf(id));
        if (o == null) throw new Failure(404, name + " " + id + " does not exist");
        switch (method) {
            case "GET":
                return o;
            case "PUT":
                return apply(name, o, parseBody(ex, body));
            case "DELETE":
                table.remove(o.get("id").getAsInt());
                if (name.equals("pets"))
                    for (String child : new String[] {"reminders", "weightmeasures", "distinguishingsigns"})
                        store.get(child).values().removeIf(c -> c.get("pet").getAsInt() == o.get("id").getAsInt());
                return o;
            default:
                throw new Failure(405, method);
        }
    }

    private JsonObject create(String name, Map<String, Object> form) {
        JsonObject o = new JsonObject();
        o.addProperty("id", ++lastId);
        store.get(name).put(lastId, o);
        return apply(name, o, form);
    }

    /** Copies the collection's fields present in the form; a pet's file part becomes its picture. */
    private JsonObject apply(String name, JsonObject o, Map<String, Object> form) {
        for (String field : FIELDS.get(name)) {
            String[] f = field.split(":");
            Object value = form.get(f[0]);
            if (!(value instanceof String)) continue;
            String s = (String) value;
            try {
                if (field.endsWith(":i")) o.addProperty(f[0], Integer.parseInt(s));
                else if (field.endsWith(":b")) o.addProperty(f[0], Boolean.parseBoolean(s));
                else o.addProperty(f[0], s);
            } catch (NumberFormatException e) {
                throw new Failure(400, f[0] + " is not a number");
            }
        }
        if (name.equals("pets") && form.get("picture") instanceof byte[]) {
            String file = o.get("id").getAsString() + "-" + (pictures.size() + 1) + ".jpg";
            pictures.put(file, (byte[]) form.get("picture"));
            o.addProperty("picture_url", PICTURES + file);
            o.addProperty("picture", PICTURES + file);
        }
        return o;
    }

    /** Vetsets within radius metres of (latitude, longitude), nearest first, one page (from 1). */
    private JsonObject searchVetsets(Map<String, String> query) {
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int size = Integer.parseInt(query.getOrDefault("page_size", "10"));
        double lat = Double.parseDouble(query.get("latitude")), lon = Double.parseDouble(query.get("longitude"));
        double radius = Double.parseDouble(query.get("radius"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject v : store.get("vetsets").values())
            if (distance(lat, lon, v) <= radius) found.add(v);
        found.sort((a, b) -> Double.compare(distance(lat, lon, a), distance(lat, lon, b)));
        JsonArray result = new JsonArray();
        int from = Math.max(0, (page - 1) * size), to = Math.min(found.size(), page * size);
        for (int i = from; i < to; i++) result.add(found.get(i));
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        reply.addProperty("next", Integer.toString(to < found.size() ? page + 1 : page));
        return reply;
    }

    private static double distance(double lat, double lon, JsonObject o) {
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(o.get("latitude").getAsDouble());
        double dp = p2 - p1, dl = Math.toRadians(o.get("longitude").getAsDouble() - lon);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The owner whose email and password match the Basic credentials; 401 otherwise. */
    private JsonObject authenticate(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("Basic ")) {
            String[] pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            JsonObject owner = findOwner(pair[0]);
            if (owner != null && pair.length == 2 && pair[1].equals(owner.get("password").getAsString())) return owner;
        }
        throw new Failure(401, "bad credentials");
    }

    private JsonObject findOwner(Object email) {
        for (JsonObject o : store.get("owners").values())
            if (o.get("email").getAsString().equalsIgnoreCase(String.valueOf(email))) return o;
        return null;
    }

    private static JsonObject withoutPassword(JsonObject owner) {
        JsonObject copy = owner.deepCopy();
        copy.remove("password");
        return copy;
    }

    /** Form fields as strings; in a multipart body, parts with a filename as bytes. */
    private static Map<String, Object> parseBody(HttpExchange ex, byte[] body) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!type.startsWith("multipart/") || !boundary.find())
            return new HashMap<String, Object>(parseForm(new String(body, StandardCharsets.UTF_8)));
        Map<String, Object> parts = new HashMap<>();
        // ISO-8859-1 maps each byte to one char, so the text can be cut and turned back into bytes
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name.group(1), headers.contains("filename=") ? content : new String(content, StandardCharsets.UTF_8));
        }
        return parts;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form == null || form.isEmpty()) return fields;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return fields;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private void send(HttpExchange ex, int status, Object body) throws IOException {
        boolean picture = body instanceof byte[];
        byte[] bytes = picture ? (byte[]) body : gson.toJson((JsonElement) body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", picture ? "image/jpeg" : "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
