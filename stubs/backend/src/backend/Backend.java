/*
 * The stand-in for the company's backend (the JSON server the app reaches at TaxiUtil.MAIN_URL) and for
 * Google's web geocoding and place suggestions, neither of which can be had here. One small JDK HTTP
 * server on 127.0.0.1: every reply is computed from state kept in memory (Api.java) and from the data
 * files in stubs/backend/data/backend/ (rate cards, text pages, drivers, places, site settings).
 *
 *   POST /api/<endpoint>                 the app's calls (JSON body under a form content type, or a form body)
 *   GET|POST /driver/<act>?trip_id=N     the driver's side: accept, arrive, start, finish, payment_due,
 *                                        cancel, no_driver (optional driver_id, hours, km, parking, other, lat, lng)
 *   GET /maps/api/geocode/json?latlng=lat,lng | ?address=text, /maps/api/place/autocomplete/json?input=text,
 *       /maps/api/distancematrix/json?origins=..&destinations=..
 *   GET /images/<name>.jpg               uploaded photos and the drivers' photos
 *
 * Run alone: java -cp target/test-classes backend.Backend [port]   (default 8089)
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Serves the app's backend calls, the driver's acts and imitations of Google's geocoding, place
 * autocomplete and distance matrix from one HTTP server on the loopback address, which start opens
 * and stop closes. The constructor reads places.tsv once into places, each row a Google-style
 * geocoding result, and into placeWords, which holds the lowercase word set of the row at the same
 * index; find, suggest and nearest search these two lists side by side. handle passes each /api/
 * and /driver/ request to Api. The accessors here read Api's shared maps only while holding its
 * lock. A runtime error becomes a JSON failure reply.
 */
public final class Backend {
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer server;
    private final ExecutorService pool;
    private final Api api;
    private final List<Map<String, Object>> places = new ArrayList<>();
    private final List<Set<String>> placeWords = new ArrayList<>();

    private Backend(int port) throws Exception {
        api = new Api();
        for (String[] c : tsv("places.tsv")) {
            List<Object> comps = new ArrayList<>();
            String[][] parts = {{c[3], "sublocality_level_1", "sublocality"}, {c[4], "locality"},
                    {c[5], "administrative_area_level_2"}, {c[6], "administrative_area_level_1"}, {"India|IN", "country"}};
            for (String[] p : parts) {
                if (p[0].isEmpty()) continue;
                String[] names = (p[0] + "|" + p[0]).split("\\|");
                List<String> types = new ArrayList<>(Arrays.asList(p).subList(1, p.length));
                types.add("political");
                comps.add(map("long_name", names[0], "short_name", names[1], "types", types));
            }
            comps.add(map("long_name", c[7], "short_name", c[7], "types", List.of("postal_code")));
            Map<String, Object> loc = map("lat", new BigDecimal(c[1]), "lng", new BigDecimal(c[2]));
            places.add(map("address_components", comps, "formatted_address", c[0],
                    "geometry", map("location", loc, "location_type", "APPROXIMATE"),
                    "place_id", "standin-" + places.size(), "types", List.of(c[3].isEmpty() ? "locality" : "sublocality", "political")));
            placeWords.add(words(String.join(" ", c[0], c[3], c[4], c[5], c[6], c[7])));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1; port 0 picks a free port. */
    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** "http://127.0.0.1:<port>/"; the app's MAIN_URL is baseUrl() + "api/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** What replaces "https://maps.googleapis.com" and "https://maps.google.com" (no trailing slash). */
    public String googleUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** A driver's act on a trip, as GET /driver/<act>?trip_id=N would do it; params are name, value pairs. */
    public String driverAct(String act, String tripId, String... params) {
        Map<String, String> q = new HashMap<>();
        for (int i = 0; i + 1 < params.length; i += 2) q.put(params[i], params[i + 1]);
        q.put("trip_id", tripId);
        return Json.write(api.act(act, q));
    }

    /** The last OTP sent to a phone number (or e-mail), or null. */
    public String lastOtp(String phoneOrEmail) {
        synchronized (api) {
            String otp = api.lastOtp.get(phoneOrEmail);
            return otp != null ? otp : api.lastOtp.get(phoneOrEmail.toLowerCase());
        }
    }

    /** The travel_status of a trip, or null. */
    public String tripStatus(String tripId) {
        synchronized (api) {
            Api.Trip t = api.trips.get(tripId);
            return t == null ? null : t.status;
        }
    }

    /** The id of the newest trip, or null. */
    public String lastTripId() {
        synchronized (api) {
            String id = null;
            for (String k : api.trips.keySet()) id = k;
            return id;
        }
    }

    /** Everything stored, as one JSON text (passengers, logins, trips, plans, drivers, favourites, ...). */
    public String state() {
        return api.state();
    }

    public static void main(String[] args) {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in at " + b.baseUrl() + " (app API " + b.baseUrl() + "api/, driver acts "
                + b.baseUrl() + "driver/<act>?trip_id=N, Google geocoding " + b.googleUrl() + "/maps/api/...)");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + port();
            if (path.startsWith("/api/")) {
                Map<String, Object> q = new LinkedHashMap<>(query);
                q.putAll(params(body));
                Map<String, String> h = new HashMap<>();
                for (String k : ex.getRequestHeaders().keySet()) h.put(k.toLowerCase(), ex.getRequestHeaders().getFirst(k));
                String ep = path.substring(5).replaceAll("/+$", "");
                send(ex, 200, JSON, Json.write(api.call(ep, q, h, "http://" + host + "/images/")));
            } else if (path.startsWith("/driver/")) {
                Map<String, String> q = new HashMap<>(query);
                for (Map.Entry<String, Object> e : params(body).entrySet()) q.put(e.getKey(), Api.str(e.getValue()));
                send(ex, 200, JSON, Json.write(api.act(path.substring(8).replaceAll("/+$", ""), q)));
            } else if (path.equals("/maps/api/geocode/json")) {
                send(ex, 200, JSON, Json.write(geocode(query)));
            } else if (path.equals("/maps/api/place/autocomplete/json")) {
                send(ex, 200, JSON, Json.write(suggest(query.getOrDefault("input", ""))));
            } else if (path.equals("/maps/api/distancematrix/json")) {
                send(ex, 200, JSON, Json.write(matrix(query)));
            } else if (path.startsWith("/images/")) {
                byte[] img;
                synchronized (api) {
                    img = api.images.get(path.substring(8));
                }
                if (img == null) send(ex, 404, "text/plain", "No such image");
                else send(ex, 200, img.length > 1 && img[1] == 'P' ? "image/png" : "image/jpeg", img);
            } else {
                send(ex, 404, "text/plain", "Not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, JSON, Json.write(Api.r(0, "Server error: " + e)));
        }
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The body as JSON when it is a JSON object (Volley), else as form fields (the raw posts). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> params(String body) {
        if (body.trim().startsWith("{")) {
            Object o = Json.parse(body.trim());
            return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
        }
        return new LinkedHashMap<>(form(body));
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.trim().isEmpty()) return m;
        for (String pair : raw.trim().split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    // ---------------------------------------------------------------- Google's web geocoding

    private static Set<String> words(String text) {
        Set<String> w = new LinkedHashSet<>();
        for (String t : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) if (!t.isEmpty()) w.add(t);
        return w;
    }

    private static boolean has(Set<String> words, String token) {
        for (String w : words) if (w.startsWith(token)) return true;
        return false;
    }

    private String ll(Map<String, Object> place, String k) {
        return Api.str(((Map<?, ?>) ((Map<?, ?>) place.get("geometry")).get("location")).get(k));
    }

    /** Places whose words match the text: the exact address first, then by matched words; a word shared by most places alone matches nothing. */
    private List<Map<String, Object>> find(String text) {
        List<Map<String, Object>> exact = new ArrayList<>();
        for (Map<String, Object> p : places) if (((String) p.get("formatted_address")).equalsIgnoreCase(text.trim())) exact.add(p);
        if (!exact.isEmpty()) return exact;
        Set<String> tokens = words(text);
        int[] score = new int[places.size()];
        boolean[] specific = new boolean[places.size()];
        for (String t : tokens) {
            int n = 0;
            for (Set<String> w : placeWords) if (has(w, t)) n++;
            for (int i = 0; i < places.size(); i++) {
                if (!has(placeWords.get(i), t)) continue;
                score[i]++;
                if (n <= places.size() / 2) specific[i] = true;
            }
        }
        List<Integer> hits = new ArrayList<>();
        for (int i = 0; i < places.size(); i++) if (specific[i]) hits.add(i);
        hits.sort((a, b) -> score[b] - score[a]);
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i : hits) out.add(places.get(i));
        return out;
    }

    private Map<String, Object> nearest(double lat, double lng) {
        Map<String, Object> best = null;
        double bestKm = Double.MAX_VALUE;
        for (Map<String, Object> p : places) {
            double d = Api.km(String.valueOf(lat), String.valueOf(lng), ll(p, "lat"), ll(p, "lng"));
            if (d < bestKm) {
                bestKm = d;
                best = p;
            }
        }
        return best;
    }

    private static double[] point(String v) {
        String[] p = v.split(",");
        double a = p.length == 2 ? Api.num(p[0]) : Double.NaN, b = p.length == 2 ? Api.num(p[1]) : Double.NaN;
        return Double.isNaN(a) || Double.isNaN(b) ? null : new double[] {a, b};
    }

    /**
     * Unlike Google, which answers a request without a valid key with REQUEST_DENIED, no key
     * parameter is read here. A latlng request gives only the one nearest place, however far away
     * it is, where Google's reverse geocoding returns several results from street level up to
     * country.
     */
    private Map<String, Object> geocode(Map<String, String> q) {
        List<Map<String, Object>> results = new ArrayList<>();
        if (q.containsKey("latlng")) {
            double[] p = point(q.get("latlng"));
            if (p == null) return map("results", results, "status", "INVALID_REQUEST");
            results.add(nearest(p[0], p[1]));
        } else if (q.containsKey("address")) {
            List<Map<String, Object>> found = find(q.get("address"));
            results.addAll(found.subList(0, Math.min(5, found.size())));
        } else {
            return map("results", results, "status", "INVALID_REQUEST");
        }
        return map("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    private Map<String, Object> suggest(String input) {
        List<Object> predictions = new ArrayList<>();
        Set<String> tokens = words(input);
        // Google ranks predictions by relevance and location bias; here the first five places in
        // file order win, each needing every input word as a prefix of one of its words.
        for (int i = 0; i < places.size() && predictions.size() < 5 && !tokens.isEmpty(); i++) {
            boolean all = true;
            for (String t : tokens) all &= has(placeWords.get(i), t);
            if (all) predictions.add(map("description", places.get(i).get("formatted_address"), "place_id", places.get(i).get("place_id")));
        }
        return map("predictions", predictions, "status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    /** Road distance taken as 1.3 times the straight line, at 30 km/h. */
    private Map<String, Object> matrix(Map<String, String> q) {
        List<Object> rows = new ArrayList<>(), from = new ArrayList<>(), to = new ArrayList<>();
        // Only lat,lng pairs are understood. An address or place id, which Google also accepts,
        // fails point, so that origin's or destination's elements are NOT_FOUND and its address is
        // empty.
        String[] os = q.getOrDefault("origins", "").split("\\|"), ds = q.getOrDefault("destinations", "").split("\\|");
        for (String d : ds) {
            double[] b = point(d);
            to.add(b == null ? "" : nearest(b[0], b[1]).get("formatted_address"));
        }
        for (String o : os) {
            double[] a = point(o);
            from.add(a == null ? "" : nearest(a[0], a[1]).get("formatted_address"));
            List<Object> elements = new ArrayList<>();
            for (String d : ds) {
                double[] b = point(d);
                if (a == null || b == null) {
                    elements.add(map("status", "NOT_FOUND"));
                    continue;
                }
                // Google measures along its road network; here the straight-line km from Api.km is
                // scaled by 1.3, so 10 km straight gives 13.0 km, 13000 m and 1560 s, shown as 26
                // mins.
                double km = 1.3 * Api.km(String.valueOf(a[0]), String.valueOf(a[1]), String.valueOf(b[0]), String.valueOf(b[1]));
                long secs = Math.round(km / 30 * 3600);
                elements.add(map("distance", map("text", String.format(java.util.Locale.ROOT, "%.1f km", km), "value", Math.round(km * 1000)),
                        "duration", map("text", Math.max(1, secs / 60) + " mins", "value", secs), "status", "OK"));
            }
            rows.add(map("elements", elements));
        }
        return map("destination_addresses", to, "origin_addresses", from, "rows", rows, "status", "OK");
    }

    // ---------------------------------------------------------------- data files and images

    /**
     * A data file: from the directory in system property backend.data if set, else from the class path
     * (backend/<name>, i.e. stubs/backend/data as a resource root), else from stubs/backend/data/backend/
     * under the working directory.
     */
    static String data(String name) throws IOException {
        String dir = System.getProperty("backend.data");
        if (dir != null) return Files.readString(Path.of(dir, name));
        try (InputStream in = Backend.class.getResourceAsStream(name)) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return Files.readString(Path.of("stubs/backend/data/backend", name));
    }

    /** Tab-separated rows, skipping blank lines and lines starting with '#'. */
    static List<String[]> tsv(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : data(name).split("\r?\n")) if (!line.trim().isEmpty() && !line.startsWith("#")) rows.add(line.split("\t", -1));
        return rows;
    }

    /** A small square PNG portrait (a pale head and shoulders on a coloured ground), made without any library. */
    static byte[] png(int size, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                int dx = x - size / 2, hy = y - size * 3 / 8, by = y - size;
                boolean person = dx * dx + hy * hy < size * size / 36 || (y > size * 5 / 8 && dx * dx + by * by < size * size * 4 / 25);
                int c = person ? 0xEEEEEE : rgb & 0xFFFFFF;
                raw.write(c >> 16);
                raw.write(c >> 8 & 0xFF);
                raw.write(c & 0xFF);
            }
        }
        Deflater z = new Deflater();
        z.setInput(raw.toByteArray());
        z.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!z.finished()) idat.write(buf, 0, z.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        int32(out, crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, long v) {
        out.writeBytes(new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
    }
}
