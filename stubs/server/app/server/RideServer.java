// Stand-in for the app's own server (androiduser.php and the error report address), which can't be had:
// a small working replacement on 127.0.0.1, at the port of the system property jakintat.server. It answers
// the app's commands from an in-memory store seeded from seed.json beside this file (users, orders and
// reviews come from the app's requests), draws a solid-colour image for each item, and plays the drivers'
// app through its public driver side, which moves an order's status, pushes it to the user's device through
// the Firebase Messaging stand-in and writes the driver's position to the Realtime Database stand-in.
package app.server;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class RideServer {

    /** The seed, read from the working directory (the project root when Maven runs). */
    private static final String SEED = "stubs/server/app/server/seed.json";
    /** HelperFCM takes a push only when chars 1..4 of its token_fcm are "4298". */
    private static final String PUSH_KEY = "s4298";
    /** How far around a position the map shows drivers, in km. */
    private static final double NEAR_KM = 15;
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static RideServer running;

    private final HttpServer http;
    private final List<String> errorReports = new ArrayList<>();
    private List<JSONObject> users, drivers, categories, merchants, menuCategories, menus, rentMenus, promos, blasts, places, orders;
    private JSONObject fares;
    /** The app's latest version (the app asks to update above 40) and the server's message; seeded. */
    public volatile int latestVersion;
    public volatile String message;
    /** While set, each connection closes with no reply, as when the network fails; reset() clears it. */
    public volatile boolean down;
    /** While not 0, each request gets this HTTP status and a plain-text page, as from a failing server; reset() clears it. */
    public volatile int failWith;

    private interface Step {
        void run() throws Exception;
    }

    /** Starts the server once per class loader, at the port of jakintat.server, and returns it. */
    public static synchronized RideServer start() {
        if (running == null) {
            int port = URI.create(System.getProperty("jakintat.server", "http://127.0.0.1:8765")).getPort();
            try {
                running = new RideServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException("stand-in server on port " + port, e);
            }
        }
        return running;
    }

    private RideServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ride-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        // Started from a daemon thread, so that its dispatcher is one too and never keeps the JVM alive.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Back to the seed: the seeded users and items, no orders, no error reports. */
    public synchronized void reset() {
        try {
            JSONObject s = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), UTF_8));
            users = list(s, "users");
            drivers = list(s, "drivers");
            categories = list(s, "categories");
            merchants = list(s, "merchants");
            menuCategories = list(s, "menu_categories");
            menus = list(s, "menus");
            rentMenus = list(s, "rent_menus");
            promos = list(s, "promos");
            blasts = list(s, "blasts");
            places = list(s, "places");
            fares = s.getJSONObject("fares");
            latestVersion = s.getInt("version");
            message = s.getString("message");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("seed " + Paths.get(SEED).toAbsolutePath(), e);
        }
        orders = new ArrayList<>();
        errorReports.clear();
        down = false;
        failWith = 0;
    }

    // ---- the drivers' side ----

    /** A driver takes a waiting order (status 1). */
    public void takeOrder(String idTransaction, String idDriver) {
        driverSide(() -> {
            JSONObject o = order(idTransaction, false, "0");
            JSONObject d = find(drivers, "id_driver", idDriver);
            if (d == null || !free(d) || d.getInt("tipe_driver") != driverType(o.getString("tipe"))) {
                throw new IllegalStateException("driver " + idDriver + " can't take order " + idTransaction);
            }
            o.put("id_driver", idDriver).put("reff_id", "trk" + idTransaction);
            status(o, "1");
            track(o, d);
        });
    }

    /** The driver has arrived at the pickup (status 2). */
    public void arrive(String idTransaction) {
        driverSide(() -> status(order(idTransaction, false, "1"), "2"));
    }

    /** The driver has finished the order at its destination (status 7). */
    public void finish(String idTransaction) {
        driverSide(() -> {
            JSONObject o = order(idTransaction, false, "1", "2");
            driverOf(o).put("lat", deg(o.getString("to_latitude"))).put("lng", deg(o.getString("to_longitude")));
            status(o, "7");
        });
    }

    /** The driver cancels the order (status 8). */
    public void cancelByDriver(String idTransaction) {
        driverSide(() -> status(order(idTransaction, false, "1", "2"), "8"));
    }

    /** A rent order can be served (status 7); the message is the answer the user reads with it. */
    public void rentAvailable(String idTransaction, String answer) {
        driverSide(() -> status(order(idTransaction, true, "0").put("response", answer), "7"));
    }

    /** A rent order can't be served (status 8). */
    public void rentUnavailable(String idTransaction) {
        driverSide(() -> status(order(idTransaction, true, "0"), "8"));
    }

    /** Moves a driver; the order they are on sees the new position live. */
    public void moveDriver(String idDriver, double latitude, double longitude) {
        driverSide(() -> {
            JSONObject d = find(drivers, "id_driver", idDriver);
            if (d == null) throw new IllegalStateException("no driver " + idDriver);
            d.put("lat", latitude).put("lng", longitude);
            JSONObject o = activeOrder(d);
            if (o != null) track(o, d);
        });
    }

    /** A promo sent to every user with a device (HelperFCM's status 10), and listed in the promotions. */
    public void blastPromo(String subject) {
        driverSide(() -> {
            String id = String.valueOf(nextId(blasts, "id_promo_blast"));
            blasts.add(new JSONObject().put("id_promo_blast", id).put("subject", subject));
            for (JSONObject u : users) {
                push(u, id, subject, "10");
            }
        });
    }

    /** The newest order's id, or null. */
    public synchronized String latestOrder() {
        return orders.isEmpty() ? null : orders.get(orders.size() - 1).optString("id_transaction");
    }

    /** The error reports received, as "tipe: keterangan". */
    public synchronized List<String> errorReports() {
        return new ArrayList<>(errorReports);
    }

    private synchronized void driverSide(Step step) {
        try {
            step.run();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject order(String id, boolean rent, String... statuses) throws JSONException {
        JSONObject o = find(orders, "id_transaction", id);
        if (o == null || rent != o.getString("tipe").equals("6") || !List.of(statuses).contains(o.getString("status"))) {
            throw new IllegalStateException("order " + id + " is not a" + (rent ? " rent" : "n") + " order in status " + List.of(statuses));
        }
        return o;
    }

    private void status(JSONObject o, String status) throws JSONException {
        o.put("status", status);
        push(find(users, "id_user", o.getString("id_user")), o.getString("id_transaction"), o.getString("tipe"), status);
    }

    private void push(JSONObject user, String idTransaction, String tipe, String status) throws JSONException {
        if (user == null || user.optString("gcm").isEmpty()) return;
        Map<String, String> data = new HashMap<>();
        data.put("token_fcm", PUSH_KEY);
        data.put("id_user_transaction", user.getString("id_user"));
        data.put("id_transaction", idTransaction);
        data.put("tipe_transaction", tipe);
        data.put("status_transaction", status);
        FirebaseMessaging.getInstance().send(new RemoteMessage.Builder(user.getString("gcm")).setData(data).build());
    }

    private void track(JSONObject o, JSONObject d) throws JSONException {
        Map<String, Object> position = new HashMap<>();
        position.put("latitude", micro(d.getDouble("lat")));
        position.put("longitude", micro(d.getDouble("lng")));
        FirebaseDatabase.getInstance().getReference("RealTimeTracker/" + o.getString("reff_id")).setValue(position);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json";
        byte[] body;
        if (down) {
            ex.close();
            return;
        }
        if (failWith != 0) {
            body = "Server error".getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain");
            ex.sendResponseHeaders(failWith, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
            return;
        }
        try {
            Map<String, String> p = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            if (post) form(ex, p);
            Object reply;
            synchronized (this) {
                if (path.endsWith("/saveerror/saveerror.php")) {
                    errorReports.add(p.get("tipe") + ": " + p.get("keterangan"));
                    reply = res(1, "OK");
                } else if (!path.endsWith("/androiduser.php")) {
                    reply = null;
                } else {
                    reply = post ? command(p.getOrDefault("cmd", ""), p) : image(p);
                }
            }
            if (reply == null) {
                code = 404;
                body = new byte[0];
            } else if (reply instanceof byte[]) {
                // Not image/*: the JVM's URLConnection.getContent() must hand the app an InputStream.
                type = "application/octet-stream";
                body = (byte[]) reply;
            } else {
                if (reply.toString().startsWith("<")) type = "text/xml";
                body = reply.toString().getBytes(UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            body = ("{\"res_code\":\"0\",\"res_message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
        }
        return map;
    }

    /** Text parts of a multipart/form-data body. */
    private static void form(HttpExchange ex, Map<String, String> p) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!boundary.find()) {
            p.putAll(query(new String(body, UTF_8)));
            return;
        }
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find()) continue;
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            p.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
        }
    }

    // ---- commands ----

    private Object command(String cmd, Map<String, String> p) throws JSONException {
        switch (cmd) {
            case "agshgdter45dghc": return signIn(p);
            case "adsfhj23rsfdgcb": return registerCheck(p);
            case "bcnxvfdgr54egsf": return register(p);
            case "cnxmbcgft23rsfx": return phoneCheck(p);
            case "cmndfgcvtre13fs": return otpSignIn(p);
        }
        JSONObject u = user(p);
        if (u == null) return res(9, t(p, "Sesi Anda telah berakhir, silakan masuk kembali", "Your session has ended, please sign in again"));
        switch (cmd) {
            case "hdgsytermcnv63y": return updateProfile(u, p);
            case "flkdmnvbcg35dtg": return changePassword(p, u);
            case "ssopertdgbc67nx": return res(1, String.valueOf(latestVersion));
            case "mcvbxfdg87gfhbc": return res(1, message);
            case "kcvzdse42rsfdgn": return promos(p);
            case "lmvbncfg24erdfg": return blasts();
            case "ioapsggd82kdjvn": return fare(p);
            case "llomcvbdft6ywhs": return nearDrivers(p);
            case "qqkmancbdfte24g": return route(p);
            case "rrbcnsdfdter62y": return address(p);
            case "bbcvbxgdfrteikm": return placeOrder(u, p);
            case "cclmakuidrtws8g": return offer(u, p);
            case "ggmafsgtre5yhdm":
            case "ffloemnvf52fgbx": return orderStatus(u, p);
            case "hhanmcvdfre452g": return cancel(u, p);
            case "eeplamnvbdgreth": return orderDetail(u, p);
            case "kkldmnbncg562gs": return history(u);
            case "iilahbfmn6gd3tg": return invoice(u, p);
            case "jjopfghy34fdbcj": return review(u, p);
            case "nncbvdfgs42sgbx": return driverList(p);
            case "oopdghbc56sdfgb": return qrDriver(p);
            case "ppmcbnxf53rfdhs": return subscribedDrivers(p);
            case "nxcvsdf23fsfxgh": return merchantCategories(p);
            case "plfghvbncvgd54t": return merchantList(p);
            case "zxncmbdgtsrtu5g": return merchantSearch(p);
            case "aaczvxdfsew45td": return menuSearch(p);
            case "supkmbndgt456wg": return menuCategories(p);
            case "uaplkfgbvchdgyj": return merchantMenus(p);
            case "rsmncbnvgftyhdg": return merchant(p);
            case "wbcvdfgts563tdg": return rentMenus(p);
            case "yqerstycbgdksla": return variants(p);
        }
        return res(0, t(p, "Perintah tidak dikenal", "Unknown command"));
    }

    /** The user of a valid session (id_user with its latest token), else null. */
    private JSONObject user(Map<String, String> p) {
        JSONObject u = find(users, "id_user", p.get("id_user"));
        return u != null && !u.optString("token").isEmpty() && u.optString("token").equals(p.get("token")) ? u : null;
    }

    private JSONObject signIn(Map<String, String> p) throws JSONException {
        String name = p.getOrDefault("username", "").trim();
        for (JSONObject u : users) {
            if (!name.isEmpty() && (name.equals(u.optString("phone")) || name.equalsIgnoreCase(u.optString("email")))
                    && u.optString("password").equals(p.get("password"))) {
                return session(u, p);
            }
        }
        return res(0, t(p, "Nomor telepon/e-mail atau kata sandi salah", "Wrong phone number/e-mail or password"));
    }

    /** A new token (the old one stops working) and the device token and position the app sends. */
    private JSONObject session(JSONObject u, Map<String, String> p) throws JSONException {
        u.put("token", UUID.randomUUID().toString().replace("-", ""));
        if (!p.getOrDefault("gcm", "").isEmpty()) u.put("gcm", p.get("gcm"));
        if (num(p.get("latitude")) != 0 && num(p.get("longitude")) != 0) u.put("latitude", p.get("latitude")).put("longitude", p.get("longitude"));
        return res(1, "OK").put("id_user", u.getString("id_user")).put("token", u.getString("token")).put("name", u.getString("name"));
    }

    /** The phone number the Firebase stand-in's ID token ("fid." + phone) verified, in the app's "0…" form. */
    private static String verifiedPhone(Map<String, String> p) {
        String token = p.getOrDefault("fid_token", "");
        if (!token.startsWith("fid.")) return null;
        String phone = token.substring(4);
        return phone.startsWith("+62") ? "0" + phone.substring(3) : phone;
    }

    /** Why this e-mail or phone can't be used by the user self (null for a new one), or null. */
    private String taken(String email, String phone, JSONObject self, Map<String, String> p) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return t(p, "Alamat e-mail tidak valid", "The e-mail address is not valid");
        if (self == null && phone.isEmpty()) return t(p, "Nomor telepon tidak valid", "The phone number is not valid");
        for (JSONObject u : users) {
            if (u == self) continue;
            if (email.equalsIgnoreCase(u.optString("email"))) return t(p, "E-mail sudah terdaftar", "The e-mail address is already registered");
            if (!phone.isEmpty() && phone.equals(u.optString("phone"))) return t(p, "Nomor telepon sudah terdaftar", "The phone number is already registered");
        }
        return null;
    }

    private JSONObject registerCheck(Map<String, String> p) throws JSONException {
        String reason = taken(p.getOrDefault("username", "").trim(), p.getOrDefault("phone", "").trim(), null, p);
        return reason != null ? res(0, reason) : res(1, "OK");
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String name = p.getOrDefault("name", "").trim(), email = p.getOrDefault("username", "").trim();
        String phone = p.getOrDefault("phone", "").trim(), password = p.getOrDefault("password", "");
        if (!phone.equals(verifiedPhone(p))) return res(0, t(p, "Nomor telepon belum diverifikasi", "The phone number is not verified"));
        if (name.isEmpty() || password.isEmpty()) return res(0, t(p, "Data pendaftaran belum lengkap", "The registration is incomplete"));
        String reason = taken(email, phone, null, p);
        if (reason != null) return res(0, reason);
        JSONObject u = new JSONObject().put("id_user", String.valueOf(nextId(users, "id_user"))).put("name", name)
                .put("email", email).put("phone", phone).put("password", password);
        users.add(u);
        return session(u, p);
    }

    private JSONObject phoneCheck(Map<String, String> p) throws JSONException {
        return find(users, "phone", p.getOrDefault("username", "").trim()) != null ? res(1, "OK")
                : res(0, t(p, "Nomor telepon belum terdaftar", "The phone number is not registered"));
    }

    private JSONObject otpSignIn(Map<String, String> p) throws JSONException {
        JSONObject u = find(users, "phone", verifiedPhone(p));
        return u != null ? session(u, p) : res(0, t(p, "Nomor telepon belum terdaftar atau belum diverifikasi", "The phone number is not registered or not verified"));
    }

    private JSONObject updateProfile(JSONObject u, Map<String, String> p) throws JSONException {
        String name = p.getOrDefault("name", "").trim(), email = p.getOrDefault("username", "").trim();
        String phone = p.getOrDefault("phone", "").trim();
        if (name.isEmpty()) return res(0, t(p, "Nama belum diisi", "The name is empty"));
        if (!phone.isEmpty() && !phone.equals(verifiedPhone(p))) return res(0, t(p, "Nomor telepon belum diverifikasi", "The phone number is not verified"));
        String reason = taken(email, phone, u, p);
        if (reason != null) return res(0, reason);
        u.put("name", name).put("email", email);
        if (!phone.isEmpty()) u.put("phone", phone);
        return res(1, t(p, "Profil berhasil disimpan", "Your profile has been saved"));
    }

    private JSONObject changePassword(Map<String, String> p, JSONObject u) throws JSONException {
        String password = p.getOrDefault("new_password", "");
        if (password.isEmpty()) return res(0, t(p, "Kata sandi baru belum diisi", "The new password is empty"));
        u.put("password", password);
        return res(1, t(p, "Kata sandi berhasil diubah", "Your password has been changed"));
    }

    private JSONObject promos(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject promo : promos) {
            if (has(promo.getJSONArray("modes"), p.get("mode"))) {
                list.put(new JSONObject().put("id_promo", promo.getString("id_promo")).put("versi", promo.getString("versi")).put("target", promo.getString("target")));
            }
        }
        return res(1, "OK").put("data_form_promo", list);
    }

    private JSONObject blasts() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = blasts.size() - 1; i >= 0; i--) list.put(blasts.get(i));
        return res(1, "OK").put("data_blast_promo", list);
    }

    private JSONObject fare(Map<String, String> p) throws JSONException {
        JSONObject fare = fares.optJSONObject(p.getOrDefault("tipe_layanan", ""));
        if (fare == null) return res(0, t(p, "Layanan tidak tersedia", "The service is not available"));
        JSONObject r = res(1, "OK");
        for (String key : new String[] {"harga_awal", "kilometer_awal", "harga_per_kilo", "radius_layanan", "max_jarak_layanan"}) {
            r.put(key, fare.getString(key));
        }
        return r;
    }

    private JSONObject nearDrivers(Map<String, String> p) throws JSONException {
        double lat = deg(p.get("latitude")), lng = deg(p.get("longitude"));
        JSONArray list = new JSONArray();
        for (JSONObject d : byDistance(drivers, lat, lng)) {
            if (d.getBoolean("active") && km(d, lat, lng) <= NEAR_KM) {
                list.put(new JSONObject().put("id_driver", d.getString("id_driver")).put("tipe_driver", d.getString("tipe_driver"))
                        .put("latitude", micro(d.getDouble("lat"))).put("longitude", micro(d.getDouble("lng"))));
            }
        }
        return res(1, "OK").put("data_driver", list);
    }

    /** The straight line between the points; "NODRV" when no free driver of the service is near the pickup. */
    private Object route(Map<String, String> p) throws JSONException {
        double fLat = num(p.get("from_latitude")), fLng = num(p.get("from_longitude"));
        double tLat = num(p.get("to_latitude")), tLng = num(p.get("to_longitude"));
        String service = p.getOrDefault("tipe_layanan", "");
        JSONObject fare = fares.optJSONObject(service);
        if (freeDrivers(driverType(service), fLat, fLng, fare == null ? NEAR_KM : fare.getDouble("radius_layanan")).isEmpty()) return "NODRV";
        int metres = (int) Math.round(km(fLat, fLng, tLat, tLng) * 1000);
        String text = String.format(Locale.US, "%.1f km", metres / 1000.0);
        // Shaped like a Directions API JSON reply but holding one leg with only its distance,
        // where that API also gives durations, steps and the route's geometry.
        if ("json".equals(p.get("mode"))) {
            JSONObject leg = new JSONObject().put("distance", new JSONObject().put("value", metres).put("text", text));
            return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(new JSONObject().put("legs", new JSONArray().put(leg))));
        }
        StringBuilder points = new StringBuilder();
        int lastLat = 0, lastLng = 0;
        for (int i = 1; i < 8; i++) {
            int lat = (int) Math.round((fLat + (tLat - fLat) * i / 8) * 1e5), lng = (int) Math.round((fLng + (tLng - fLng) * i / 8) * 1e5);
            polyline(points, lat - lastLat);
            polyline(points, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        // In the XML form the whole leg is one step whose polyline holds only the seven points
        // that cut the straight line into eight equal parts, where the Directions API gives a step
        // per manoeuvre along the roads.
        String step = "<step><start_location>" + latLng(fLat, fLng) + "</start_location><polyline><points>" + points + "</points></polyline>"
                + "<end_location>" + latLng(tLat, tLng) + "</end_location><distance><value>" + metres + "</value></distance></step>";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DirectionsResponse><status>OK</status><route><leg>" + step
                + "<distance><value>" + metres + "</value><text>" + text + "</text></distance></leg></route></DirectionsResponse>";
    }

    /** Google's encoded polyline: one signed value, 5 bits a char. */
    private static void polyline(StringBuilder out, int value) {
        int v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static String latLng(double lat, double lng) {
        return "<lat>" + lat + "</lat><lng>" + lng + "</lng>";
    }

    /** Reverse geocoding: the nearest known place, "Dekat …" (near) unless the point is at it. */
    private JSONObject address(Map<String, String> p) throws JSONException {
        double lat = num(p.get("latitude")), lng = num(p.get("longitude"));
        JSONObject place = byDistance(places, lat, lng).get(0);
        String name = (km(place, lat, lng) <= 0.3 ? "" : "Dekat ") + place.getString("name");
        // Shaped like a Geocoding API reply, but with one result holding only formatted_address,
        // taken from the seeded places rather than from map data.
        JSONObject result = new JSONObject().put("formatted_address", name + ", " + place.getString("area") + ", Bali, Indonesia");
        return new JSONObject().put("status", "OK").put("results", new JSONArray().put(result));
    }

    // ---- orders ----

    private JSONObject placeOrder(JSONObject u, Map<String, String> p) throws JSONException {
        String tipe = p.getOrDefault("tipe", "");
        boolean rent = tipe.equals("6");
        if (!tipe.matches("[1-6]") || p.getOrDefault("to_address", "").isEmpty() || num(p.get("to_latitude")) == 0 || num(p.get("to_longitude")) == 0
                || (rent ? p.getOrDefault("detail", "").isEmpty() : p.getOrDefault("from_address", "").isEmpty() || num(p.get("from_latitude")) == 0 || num(p.get("from_longitude")) == 0)) {
            return res(0, t(p, "Data order belum lengkap", "The order is incomplete"));
        }
        if (tipe.equals("4") || tipe.equals("5")) {
            JSONObject m = find(merchants, "id_merchant", p.get("id_merchant"));
            if (m == null) return res(0, t(p, "Merchant tidak ditemukan", "The merchant was not found"));
            if (m.getInt("status_open") == 0) return res(6, t(p, m.getString("name") + " sedang tutup", m.getString("name") + " is closed now"));
        }
        List<JSONObject> offered = new ArrayList<>();
        if (!rent) {
            String wanted = p.getOrDefault("req_driver", "");
            double lat = deg(p.get("from_latitude")), lng = deg(p.get("from_longitude"));
            if (wanted.isEmpty() || wanted.equals("P")) {
                offered = freeDrivers(driverType(tipe), lat, lng, fares.getJSONObject(tipe).getDouble("radius_layanan"));
            } else {
                JSONObject d = find(drivers, "id_driver", wanted);
                if (d == null || !free(d) || d.getInt("tipe_driver") != driverType(tipe)) {
                    return res(6, t(p, "Driver yang Anda pilih sedang tidak tersedia", "The driver you chose is not available now"));
                }
                offered.add(d);
            }
        }
        JSONObject o = new JSONObject().put("id_transaction", String.valueOf(1000 + orders.size() + 1)).put("id_user", u.getString("id_user"))
                .put("tipe", tipe).put("status", "0").put("id_driver", "0").put("reff_id", "").put("score", "0").put("review", "")
                .put("response", "").put("cancel_note", "").put("offered", new JSONArray())
                .put("tanggal", new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).format(new Date()))
                .put("price", String.valueOf((int) num(p.get("price")))).put("distance", String.valueOf((int) num(p.get("distance"))));
        for (String key : new String[] {"id_merchant", "from_address", "from_note", "from_latitude", "from_longitude", "to_address", "to_note",
                "to_latitude", "to_longitude", "detail", "note", "req_driver"}) {
            o.put(key, p.getOrDefault(key, ""));
        }
        orders.add(o);
        JSONArray arr = new JSONArray();
        for (JSONObject d : offered) {
            arr.put(new JSONObject().put("gcm", d.getString("gcm")).put("latitude", micro(d.getDouble("lat"))).put("longitude", micro(d.getDouble("lng"))));
        }
        return res(1, t(p, "Order tersimpan", "The order is saved")).put("id_transaction", o.getString("id_transaction")).put("arr_driver", arr);
    }

    /** The order of this user, else null. */
    private JSONObject userOrder(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject o = find(orders, "id_transaction", p.get("id_transaction"));
        return o != null && o.getString("id_user").equals(u.getString("id_user")) ? o : null;
    }

    private JSONObject noOrder(Map<String, String> p) throws JSONException {
        return res(0, t(p, "Order tidak ditemukan", "The order was not found"));
    }

    /** The drivers the app offered the order to (their device tokens, nearest first). */
    private JSONObject offer(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject o = userOrder(u, p);
        if (o == null) return noOrder(p);
        for (String token : p.getOrDefault("arr_driver", "").split(",")) {
            JSONObject d = find(drivers, "gcm", token);
            if (d != null) o.getJSONArray("offered").put(d.getString("id_driver"));
        }
        return res(1, "OK");
    }

    private JSONObject orderStatus(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject o = userOrder(u, p);
        if (o == null) return noOrder(p);
        JSONObject r = res(1, "OK").put("status", o.getString("status"));
        JSONObject d = driverOf(o);
        if (d != null) {
            r.put("tipe", o.getString("tipe")).put("id_driver", d.getString("id_driver")).put("name_driver", d.getString("name"))
                    .put("phone_driver", d.getString("phone")).put("nopol_driver", d.getString("nopol")).put("jeken_driver", d.getString("jeken"))
                    .put("rating_driver", rating(d)).put("latitude_driver", micro(d.getDouble("lat"))).put("longitude_driver", micro(d.getDouble("lng")))
                    .put("reff_id", o.getString("reff_id"));
            for (String key : new String[] {"from_latitude", "from_longitude", "to_latitude", "to_longitude"}) r.put(key, o.getString(key));
        }
        return r;
    }

    /** The user cancels (status 9) while no driver has arrived yet. */
    private JSONObject cancel(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject o = userOrder(u, p);
        if (o == null) return noOrder(p);
        String status = o.getString("status");
        if (status.equals("0") || status.equals("1")) {
            o.put("status", "9").put("cancel_note", p.getOrDefault("cancel_note", ""));
            return res(1, t(p, "Order dibatalkan", "The order is cancelled"));
        }
        return res(0, status.equals("8") ? t(p, "Order sudah dibatalkan oleh driver", "The driver has already cancelled the order")
                : t(p, "Order tidak bisa dibatalkan lagi", "The order can't be cancelled any more")).put("status", status);
    }

    private JSONObject orderDetail(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject o = userOrder(u, p);
        if (o == null) return noOrder(p);
        JSONObject d = driverOf(o);
        boolean rent = o.getString("tipe").equals("6");
        JSONObject r = res(1, "OK").put("name_driver", d == null ? "" : d.getString("name"))
                .put("detail", rent ? rentDetail(o) : o.getString("detail"))
                .put("from_address", rent && o.getString("status").equals("7") ? o.getString("response") : o.getString("from_address"));
        for (String key : new String[] {"tipe", "status", "id_driver", "from_latitude", "from_longitude", "to_address", "to_latitude", "to_longitude",
                "distance", "price", "note", "score", "review"}) {
            r.put(key, o.getString(key));
        }
        return r;
    }

    /** A rent order's detail as the app shows it: "time|menu:variant:item:count:price". */
    private String rentDetail(JSONObject o) throws JSONException {
        String[] body = (o.getString("detail") + "|").split("\\|")[1].split(":");
        if (body.length < 5) return o.getString("detail");
        JSONObject menu = find(rentMenus, "id_menu", body[0]);
        JSONObject variant = menu == null ? null : find(list(menu, "variants"), "id_variant", body[1]);
        String item = menu == null ? "-" : menu.getString("name") + (variant == null ? "" : " " + variant.getString("name"));
        return body[2] + "|" + body[0] + ":" + body[1] + ":" + item.replaceAll("[:|]", " ") + ":" + body[3] + ":" + body[4];
    }

    private JSONObject history(JSONObject u) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject o = orders.get(i);
            if (!o.getString("id_user").equals(u.getString("id_user"))) continue;
            JSONObject d = driverOf(o);
            String from = o.getString("from_address");
            if (o.getString("tipe").equals("6")) {
                // a rent order's place: "name|lat:lng:address", name "null" for none
                String name = o.getString("to_note").replace('|', ' ');
                from = (name.isEmpty() ? "null" : name) + "|" + o.getString("to_latitude") + ":" + o.getString("to_longitude") + ":" + o.getString("to_address");
            }
            list.put(new JSONObject().put("id_transaction", o.getString("id_transaction")).put("tanggal", o.getString("tanggal"))
                    .put("tipe", o.getString("tipe")).put("status", o.getString("status")).put("from_address", from)
                    .put("to_address", o.getString("to_address")).put("price", o.getString("price"))
                    .put("id_driver", o.getString("id_driver")).put("nama_driver", d == null ? "" : d.getString("name")));
        }
        return res(1, "OK").put("data_history", list);
    }

    private JSONObject invoice(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject o = userOrder(u, p);
        if (o == null) return noOrder(p);
        JSONObject d = driverOf(o);
        if (!o.getString("status").equals("7") || d == null) return res(0, t(p, "Order belum selesai", "The order is not finished yet"));
        return res(1, "OK").put("tipe", o.getInt("tipe")).put("id_driver", d.getString("id_driver")).put("name_driver", d.getString("name"))
                .put("distance", o.getString("distance")).put("price", o.getString("price")).put("detail", o.getString("detail"))
                .put("score", o.getString("score")).put("review", o.getString("review"));
    }

    private JSONObject review(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject o = userOrder(u, p);
        if (o == null) return noOrder(p);
        int rating = (int) num(p.get("rating"));
        if (!o.getString("status").equals("7") || driverOf(o) == null) return res(0, t(p, "Order belum selesai", "The order is not finished yet"));
        if (rating < 1 || rating > 5) return res(0, t(p, "Beri nilai 1 sampai 5", "Rate from 1 to 5"));
        o.put("score", String.valueOf(rating)).put("review", p.getOrDefault("review", "").trim());
        return res(1, t(p, "Terima kasih atas penilaian Anda", "Thank you for your review"));
    }

    // ---- drivers ----

    private JSONObject driverRow(JSONObject d) throws JSONException {
        return new JSONObject().put("id_driver", d.getString("id_driver")).put("nama", d.getString("name"))
                .put("jeken", d.getString("jeken")).put("nopol", d.getString("nopol")).put("score", rating(d));
    }

    /** Free drivers of a type near a point (mode 1), or the listed ones "id1:id2:" (mode 2). */
    private JSONObject driverList(Map<String, String> p) throws JSONException {
        int type = (int) num(p.get("tipe_driver"));
        double lat = deg(p.get("latitude")), lng = deg(p.get("longitude"));
        List<JSONObject> found = new ArrayList<>();
        String listed = p.getOrDefault("driver_rec", "");
        if (listed.isEmpty()) {
            found = freeDrivers(type, lat, lng, num(p.get("radius")));
        } else {
            for (String id : listed.split(":")) {
                JSONObject d = find(drivers, "id_driver", id);
                if (d != null && d.getBoolean("active") && d.getInt("tipe_driver") == type) found.add(d);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject d : found) list.put(driverRow(d).put("latitude", micro(d.getDouble("lat"))).put("longitude", micro(d.getDouble("lng"))));
        return res(1, "OK").put("data_driver", list);
    }

    private JSONObject qrDriver(Map<String, String> p) throws JSONException {
        JSONObject d = find(drivers, "qr", p.getOrDefault("qr_code", "").trim());
        if (d == null || !d.getBoolean("active")) return res(0, t(p, "Kode QR driver tidak dikenali", "The driver's QR code is not known"));
        return res(1, "OK").put("id_driver", d.getString("id_driver")).put("name", d.getString("name")).put("tipe", d.getString("tipe_driver"));
    }

    /** The subscribed drivers "id1:id2:"; one no longer active comes with nama "0". */
    private JSONObject subscribedDrivers(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (String id : p.getOrDefault("driver_rec", "").split(":")) {
            if (id.isEmpty()) continue;
            JSONObject d = find(drivers, "id_driver", id);
            list.put(d != null && d.getBoolean("active") ? driverRow(d)
                    : new JSONObject().put("id_driver", id).put("nama", "0").put("jeken", "").put("nopol", "").put("score", "0"));
        }
        return res(1, "OK").put("data_driver", list);
    }

    // ---- merchants, menus, rent ----

    private JSONObject merchantCategories(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : categories) {
            if (c.getString("tipe").equals(p.get("tipe"))) {
                list.put(new JSONObject().put("id_category_merchant", c.getString("id_category_merchant")).put("name", c.getString("name"))
                        .put("description", c.getString("description")));
            }
        }
        return res(1, "OK").put("data_category", list);
    }

    private JSONObject merchantRow(JSONObject m) throws JSONException {
        return new JSONObject().put("id_merchant", m.getString("id_merchant")).put("name", m.getString("name")).put("address", m.getString("address"))
                .put("latitude", micro(m.getDouble("lat"))).put("longitude", micro(m.getDouble("lng")))
                .put("status_open", m.getString("status_open")).put("open_hour", m.getString("open_hour"));
    }

    private static boolean matches(JSONObject item, String keyword, String... keys) {
        for (String key : keys) {
            if (item.optString(key).toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    /**
     * The merchants of a service: by keyword, else by category, where the app's own categories are
     * 1 the best rated, 2 those near the position and 3 the newest first.
     */
    private JSONObject merchantList(Map<String, String> p) throws JSONException {
        String keyword = p.getOrDefault("keyword", "").trim(), category = p.getOrDefault("id_category", "");
        double lat = deg(p.get("latitude")), lng = deg(p.get("longitude"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : byDistance(merchants, lat, lng)) {
            if (!m.getString("tipe").equals(p.get("tipe"))) continue;
            boolean in = !keyword.isEmpty() ? matches(m, keyword, "name", "address")
                    : category.equals("1") ? m.getDouble("rating") >= 4.5
                    : category.equals("2") ? km(m, lat, lng) <= 5
                    : category.equals("3") || has(m.getJSONArray("categories"), category);
            if (in) found.add(m);
        }
        if (keyword.isEmpty() && category.equals("3")) found.sort(Comparator.comparing((JSONObject m) -> -m.optInt("id_merchant")));
        JSONArray list = new JSONArray();
        for (JSONObject m : found) list.put(merchantRow(m));
        return res(1, "OK").put("data_merchant", list);
    }

    private JSONObject merchantSearch(Map<String, String> p) throws JSONException {
        String keyword = p.getOrDefault("keyword", "").trim();
        JSONArray list = new JSONArray();
        for (JSONObject m : byDistance(merchants, deg(p.get("latitude")), deg(p.get("longitude")))) {
            if (m.getString("tipe").equals(p.get("tipe")) && matches(m, keyword, "name", "address")) list.put(merchantRow(m));
        }
        return res(1, "OK").put("data_merchant", list);
    }

    private JSONObject menuSearch(Map<String, String> p) throws JSONException {
        String keyword = p.getOrDefault("keyword", "").trim();
        JSONArray list = new JSONArray();
        for (JSONObject m : byDistance(merchants, deg(p.get("latitude")), deg(p.get("longitude")))) {
            if (!m.getString("tipe").equals(p.get("tipe"))) continue;
            for (JSONObject menu : menus) {
                if (menu.getString("id_merchant").equals(m.getString("id_merchant")) && matches(menu, keyword, "name", "description")) {
                    list.put(menuRow(menu).put("id_merchant", m.getString("id_merchant")).put("nama_merchant", m.getString("name")));
                }
            }
        }
        return res(1, "OK").put("data_menu", list);
    }

    private JSONObject menuRow(JSONObject menu) throws JSONException {
        return new JSONObject().put("id_menu", menu.getString("id_menu")).put("id_category", menu.getInt("id_category")).put("name", menu.getString("name"))
                .put("description", menu.getString("description")).put("price", menu.getString("price")).put("hasdetail", menu.getInt("hasdetail"));
    }

    private JSONObject menuCategories(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : menuCategories) {
            if (c.getString("id_merchant").equals(p.get("id_merchant"))) list.put(new JSONObject().put("id_category", c.getInt("id_category")).put("name", c.getString("name")));
        }
        return res(1, "OK").put("data_category", list);
    }

    private JSONObject merchantMenus(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject menu : menus) {
            if (menu.getString("id_merchant").equals(p.get("id_merchant"))) list.put(menuRow(menu));
        }
        return res(1, "OK").put("data_menu", list);
    }

    private JSONObject merchant(Map<String, String> p) throws JSONException {
        JSONObject m = find(merchants, "id_merchant", p.get("id_merchant"));
        if (m == null) return res(0, t(p, "Merchant tidak ditemukan", "The merchant was not found"));
        JSONObject row = merchantRow(m);
        row.put("res_code", "1").put("res_message", "OK");
        return row;
    }

    private JSONObject rentMenus(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject menu : rentMenus) {
            if (menu.getString("id_category").equals(p.get("id_category"))) {
                list.put(new JSONObject().put("id_menu", menu.getString("id_menu")).put("name", menu.getString("name")).put("description", menu.getString("description")));
            }
        }
        return res(1, "OK").put("data_menu", list);
    }

    private JSONObject variants(Map<String, String> p) throws JSONException {
        JSONObject menu = find(rentMenus, "id_menu", p.get("id_menu_service"));
        if (menu == null) return res(0, t(p, "Pilihan sewa tidak ditemukan", "The rent item was not found"));
        JSONArray list = new JSONArray();
        for (JSONObject v : list(menu, "variants")) {
            list.put(new JSONObject().put("id_variant", v.getString("id_variant")).put("price", v.getString("price")).put("name", v.getString("name")));
        }
        return res(1, "OK").put("data_variant", list);
    }

    // ---- images ----

    /** A solid-colour PNG for a known item, its colour from the id; null (404) otherwise. */
    private Object image(Map<String, String> p) throws IOException {
        if (user(p) == null) return null;
        String cmd = p.getOrDefault("cmd", "");
        // the command, its id parameter, the store and the store's id key
        Object[][] kinds = {
            {"mmxnhdj67sfdgxb", "id_driver", drivers, "id_driver"}, {"qklmvbncfdg345d", "id_merchant", merchants, "id_merchant"},
            {"vplfbndgtshja6s", "id_menu", menus, "id_menu"}, {"opdghcbvtr564hd", "id_category", categories, "id_category_merchant"},
            {"xplsfgayuejdhst", "id_menu_service", rentMenus, "id_menu"}, {"jkslncbxvfdgsr9", "id_promo", promos, "id_promo"}};
        for (Object[] kind : kinds) {
            String id = p.get((String) kind[1]);
            @SuppressWarnings("unchecked") List<JSONObject> store = (List<JSONObject>) kind[2];
            if (kind[0].equals(cmd) && find(store, (String) kind[3], id) != null) {
                return png(64, 64, 0x505050 + ((cmd + id).hashCode() & 0x7f7f7f));
            }
        }
        return null;
    }

    private static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            pixels.write(0);
            for (int x = 0; x < width; x++) {
                pixels.write(rgb >> 16);
                pixels.write(rgb >> 8);
                pixels.write(rgb);
            }
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            pixels.writeTo(out);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", deflated.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(ISO_8859_1));
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- store helpers ----

    private static List<JSONObject> list(JSONObject from, String key) throws JSONException {
        JSONArray array = from.getJSONArray(key);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject item : list) {
            if (item.optString(key).equals(value)) return item;
        }
        return null;
    }

    private static boolean has(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) return true;
        }
        return false;
    }

    private static int nextId(List<JSONObject> list, String key) {
        int max = 0;
        for (JSONObject item : list) max = Math.max(max, item.optInt(key));
        return max + 1;
    }

    private static JSONObject res(int code, String message) throws JSONException {
        return new JSONObject().put("res_code", String.valueOf(code)).put("res_message", message);
    }

    /** The text in the app's language: lang "2" is English, any other Indonesian. */
    private static String t(Map<String, String> p, String indonesian, String english) {
        return "2".equals(p.get("lang")) ? english : indonesian;
    }

    /** Service 2 (taxi) takes cars, the others motorbikes. */
    private static int driverType(String service) {
        return service.equals("2") ? 2 : 1;
    }

    private JSONObject driverOf(JSONObject order) {
        return find(drivers, "id_driver", order.optString("id_driver"));
    }

    /** The order a driver is on (status 1 to 6), or null. */
    private JSONObject activeOrder(JSONObject d) {
        for (JSONObject o : orders) {
            if (o.optString("id_driver").equals(d.optString("id_driver")) && o.optString("status").matches("[1-6]")) return o;
        }
        return null;
    }

    private boolean free(JSONObject d) {
        return d.optBoolean("active") && activeOrder(d) == null;
    }

    private List<JSONObject> freeDrivers(int type, double lat, double lng, double radiusKm) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject d : byDistance(drivers, lat, lng)) {
            if (d.getInt("tipe_driver") == type && free(d) && km(d, lat, lng) <= radiusKm) found.add(d);
        }
        return found;
    }

    /** The average of a driver's seeded ratings and the scores of their orders, "0" for none. */
    private String rating(JSONObject d) throws JSONException {
        JSONArray seeded = d.getJSONArray("ratings");
        double sum = 0;
        int count = seeded.length();
        for (int i = 0; i < count; i++) sum += seeded.getDouble(i);
        for (JSONObject o : orders) {
            if (o.getString("id_driver").equals(d.getString("id_driver")) && o.getInt("score") > 0) {
                sum += o.getInt("score");
                count++;
            }
        }
        return count == 0 ? "0" : String.format(Locale.US, "%.1f", sum / count);
    }

    private static List<JSONObject> byDistance(List<JSONObject> items, double lat, double lng) {
        List<JSONObject> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparingDouble(item -> km(item, lat, lng)));
        return sorted;
    }

    private static double km(JSONObject item, double lat, double lng) {
        return km(item.optDouble("lat"), item.optDouble("lng"), lat, lng);
    }

    /** Great-circle distance in km (haversine). */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double num(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Micro-degrees (as the app sends them) to degrees. */
    private static double deg(String micro) {
        return num(micro) / 1e6;
    }

    /** Degrees to the app's micro-degrees, truncated as the app does. */
    private static String micro(double degrees) {
        return String.valueOf((int) (degrees * 1e6));
    }
}
