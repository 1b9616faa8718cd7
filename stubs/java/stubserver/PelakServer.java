// Stands in for the app's backend (not available here): serves the paths and fields PelakService sends,
// in memory, seeded from stubs/data.json (system property pelak.data overrides the path). It also plays the SMS
// service: each sign-in code is printed on the console.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class PelakServer {
    private static final String PLACEHOLDER = "/images/placeholder.png";
    private static final Pattern PLACE_ACTION = Pattern.compile(".*/place/(\\d+)/(checkLike|likeUnlike|getComments|newComment)");
    private static final Pattern PLACE_EDIT = Pattern.compile(".*/place/(update|delete)/(\\d+)");
    private static final Pattern PROFILE = Pattern.compile(".*/user/changeProfile/(\\d+)");

    private final HttpServer http;
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> places = new ArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final Set<String> likes = new HashSet<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Random random = new Random();

    public static void main(String[] args) {
        PelakServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Pelak stand-in server on http://127.0.0.1:" + server.port() + "/ (run the app with -Dpelak.server=http://127.0.0.1:" + server.port() + "/)");
    }

    public static PelakServer start(int port) {
        try {
            return new PelakServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private PelakServer(int port) throws IOException {
        String file = System.getProperty("pelak.data", "stubs/data.json");
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) users.add(fillUser(e.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("places")) places.add(fillPlace(e.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("comments")) comments.add(e.getAsJsonObject());
        images.put("placeholder.png", placeholderPng());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonObject body;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                byte[] image = images.get(path.substring(8));
                ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
                send(ex, image == null ? 404 : 200, image == null ? new byte[0] : image);
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            readParams(ex, p, files);
            body = route(path, p, files, base);
            if (body.has("http")) code = body.remove("http").getAsInt();
        } catch (Exception e) {
            code = 500;
            body = status(500, message(String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, code, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject route(String path, Map<String, String> p, Map<String, byte[]> files, String base) {
        Matcher m;
        if (path.endsWith("/api/v2/login")) return login(p.get("phone"));
        if (path.endsWith("/api/v2/user/info")) {
            JsonObject user = user(p.get("phone"));
            if (user == null) return httpError(404);
            JsonObject data = new JsonObject();
            data.add("user", userOut(user, base));
            data.add("places", new JsonArray());
            return ok(data);
        }
        if (path.endsWith("/api/v2/user/places")) {
            JsonObject user = user(p.get("phone"));
            if (user == null) return httpError(404);
            JsonObject data = new JsonObject();
            data.add("user", userOut(user, base));
            data.add("places", out(places.stream().filter(pl -> str(pl, "owner").equals(str(user, "user_phone"))).collect(Collectors.toList()), base));
            return ok(data);
        }
        if ((m = PROFILE.matcher(path)).matches()) return changeProfile(Integer.parseInt(m.group(1)), p, files, base);
        if (path.endsWith("/api/v2/places/tag")) return placesOk(near(pl -> tags(pl).contains(p.get("tag")), p), base, 200);
        if (path.endsWith("/api/v2/places/search/tag"))
            return placesOk(page(near(pl -> tags(pl).stream().anyMatch(t -> t.contains(p.getOrDefault("tag", ""))), p), p, 10), base, 404);
        if (path.endsWith("/api/v2/places/search")) {
            String q = p.getOrDefault("q", "").trim().toLowerCase();
            return placesOk(page(near(pl -> str(pl, "name").toLowerCase().contains(q) || str(pl, "pelak").contains(q), p), p, 10), base, 404);
        }
        if (path.endsWith("/api/v2/places")) {
            int category = Integer.parseInt(p.getOrDefault("category", "0"));
            return placesOk(page(near(pl -> pl.getAsJsonArray("categories").contains(new JsonPrimitive(category)), p), p, 30), base, 404);
        }
        if (path.endsWith("/api/v2/place/pelak")) {
            JsonArray found = new JsonArray();
            for (JsonObject pl : places)
                if (str(pl, "public").equals("1") && str(pl, "pelak").equals(p.getOrDefault("pelak", "").trim())) {
                    pl.addProperty("views", pl.get("views").getAsInt() + 1);
                    found.add(placeOut(pl, base));
                }
            JsonObject data = new JsonObject();
            data.add("data", found);
            return status(found.size() > 0 ? 200 : 404, data);
        }
        if (path.endsWith("/api/v2/place/add")) {
            if (user(p.get("phone")) == null) return status(401, message("Unknown user"));
            if (p.getOrDefault("name", "").trim().isEmpty()) return status(422, message("Name is required"));
            JsonObject place = new JsonObject();
            place.addProperty("id", places.stream().mapToInt(pl -> pl.get("id").getAsInt()).max().orElse(0) + 1);
            place.addProperty("pelak", "" + (places.stream().mapToInt(pl -> Integer.parseInt(str(pl, "pelak"))).max().orElse(1000) + 1));
            place.addProperty("owner", p.get("phone"));
            place.addProperty("public", "0");
            setPlace(place, p, files);
            places.add(fillPlace(place));
            JsonObject data = message("Your place was saved and will be shown after review.");
            data.add("id", place.get("id"));
            data.add("pelak", place.get("pelak"));
            return ok(data);
        }
        if ((m = PLACE_EDIT.matcher(path)).matches()) {
            JsonObject place = place(Integer.parseInt(m.group(2)));
            if (place == null) return status(404, message("No such place"));
            if (m.group(1).equals("delete")) {
                places.remove(place);
                comments.removeIf(c -> c.get("place_id").getAsInt() == place.get("id").getAsInt());
                likes.removeIf(l -> l.startsWith(place.get("id") + ":"));
            } else {
                setPlace(place, p, files);
            }
            return ok(new JsonObject());
        }
        if ((m = PLACE_ACTION.matcher(path)).matches()) {
            JsonObject place = place(Integer.parseInt(m.group(1)));
            if (place == null) return status(404, new JsonArray());
            return placeAction(place, m.group(2), p);
        }
        return httpError(404);
    }

    private JsonObject login(String phone) {
        if (phone == null || !phone.matches("09\\d{9}")) return status(422, message("Invalid phone"));
        JsonObject user = user(phone);
        if (user == null) {
            user = new JsonObject();
            int id = users.stream().mapToInt(u -> u.get("id").getAsInt()).max().orElse(0) + 1;
            user.addProperty("id", id);
            user.addProperty("username", "user" + id);
            user.addProperty("user_phone", phone);
            users.add(fillUser(user));
        }
        String code = String.format("%04d", random.nextInt(10000));
        user.addProperty("code", code);
        System.out.println("SMS to " + phone + ": " + code);
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        return ok(data);
    }

    private JsonObject changeProfile(int id, Map<String, String> p, Map<String, byte[]> files, String base) {
        JsonObject user = null;
        for (JsonObject u : users) if (u.get("id").getAsInt() == id) user = u;
        if (user == null) return status(404, message("No such user"));
        for (String key : new String[]{"active", "username", "name", "email", "instagram", "address"})
            if (p.containsKey(key)) user.addProperty(key, p.get(key));
        if (files.containsKey("avatar")) user.addProperty("avatar", store(files.get("avatar")));
        JsonObject data = new JsonObject();
        data.addProperty("avatar", url(base, str(user, "avatar")));
        return ok(data);
    }

    private JsonObject placeAction(JsonObject place, String action, Map<String, String> p) {
        int id = place.get("id").getAsInt();
        String phone = p.getOrDefault("phone", "");
        JsonObject data = new JsonObject();
        switch (action) {
            case "checkLike":
                data.addProperty("type", likes.contains(id + ":" + phone) ? "liked" : "notLiked");
                return ok(data);
            case "likeUnlike":
                boolean liked = likes.add(id + ":" + phone);
                if (!liked) likes.remove(id + ":" + phone);
                place.addProperty("likes", Math.max(0, place.get("likes").getAsInt() + (liked ? 1 : -1)));
                data.addProperty("type", liked ? "like" : "unlike");
                data.add("likes", place.get("likes"));
                return ok(data);
            case "getComments":
                List<JsonObject> list = comments.stream().filter(c -> c.get("place_id").getAsInt() == id)
                        .sorted(Comparator.comparingInt((JsonObject c) -> c.get("id").getAsInt()).reversed()).collect(Collectors.toList());
                JsonArray array = new JsonArray();
                for (JsonObject c : page(list, p, 10)) {
                    JsonObject o = new JsonObject();
                    for (String key : new String[]{"username", "content", "date"}) o.add(key, c.get(key));
                    array.add(o);
                }
                return ok(array);
            default:
                JsonObject user = user(phone);
                if (user == null) return status(401, message("Unknown user"));
                if (p.getOrDefault("content", "").trim().isEmpty()) return status(422, message("Empty comment"));
                JsonObject comment = new JsonObject();
                comment.addProperty("id", comments.stream().mapToInt(c -> c.get("id").getAsInt()).max().orElse(0) + 1);
                comment.addProperty("place_id", id);
                comment.add("username", user.get("username"));
                comment.addProperty("content", p.get("content"));
                comment.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                comments.add(comment);
                data.add("id", comment.get("id"));
                return ok(data);
        }
    }

    private void setPlace(JsonObject place, Map<String, String> p, Map<String, byte[]> files) {
        for (String key : new String[]{"name", "intro", "description", "latitude", "longitude", "address", "email", "website", "instagram"})
            if (p.containsKey(key)) place.addProperty(key, p.get(key));
        if (p.containsKey("tel")) place.addProperty("phone", p.get("tel"));
        if (p.containsKey("categories") && !p.get("categories").trim().isEmpty())
            place.add("categories", JsonParser.parseString(p.get("categories")).getAsJsonArray());
        if (files.containsKey("image")) place.addProperty("image", store(files.get("image")));
    }

    private List<JsonObject> near(Predicate<JsonObject> filter, Map<String, String> p) {
        double lat = Double.parseDouble(p.getOrDefault("latitude", "0")), lng = Double.parseDouble(p.getOrDefault("longitude", "0"));
        return places.stream().filter(pl -> str(pl, "public").equals("1")).filter(filter)
                .sorted(Comparator.comparingDouble(pl -> distance(pl, lat, lng))).collect(Collectors.toList());
    }

    private static double distance(JsonObject place, double lat, double lng) {
        double dLat = Double.parseDouble(str(place, "latitude")) - lat;
        double dLng = (Double.parseDouble(str(place, "longitude")) - lng) * Math.cos(Math.toRadians(lat));
        return dLat * dLat + dLng * dLng;
    }

    // page <= 1 is the first page; per_page as sent, else the given size.
    private static <T> List<T> page(List<T> list, Map<String, String> p, int size) {
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        int perPage = Integer.parseInt(p.getOrDefault("per_page", "" + size));
        int from = Math.min(list.size(), (page - 1) * perPage);
        return list.subList(from, Math.min(list.size(), from + perPage));
    }

    private JsonObject placesOk(List<JsonObject> list, String base, int statusWhenEmpty) {
        JsonObject data = new JsonObject();
        data.add("places", out(list, base));
        JsonObject reply = status(list.isEmpty() ? statusWhenEmpty : 200, data);
        if (list.isEmpty() && statusWhenEmpty != 200) reply.addProperty("http", statusWhenEmpty);
        return reply;
    }

    private JsonArray out(List<JsonObject> list, String base) {
        JsonArray array = new JsonArray();
        for (JsonObject pl : list) array.add(placeOut(pl, base));
        return array;
    }

    private JsonObject placeOut(JsonObject place, String base) {
        JsonObject o = place.deepCopy();
        o.remove("owner");
        o.remove("tags");
        o.addProperty("image", url(base, str(place, "image")));
        if (str(place, "ads").startsWith("/")) o.addProperty("ads", base + str(place, "ads"));
        return o;
    }

    private JsonObject userOut(JsonObject user, String base) {
        JsonObject o = user.deepCopy();
        o.remove("code");
        o.addProperty("avatar", url(base, str(user, "avatar")));
        return o;
    }

    private static JsonObject fillPlace(JsonObject p) {
        for (String key : new String[]{"description", "category"}) if (!p.has(key)) p.addProperty(key, "");
        for (String key : new String[]{"phone", "email", "website", "instagram", "ads", "ads_link"}) if (!p.has(key)) p.addProperty(key, "-");
        for (String key : new String[]{"likes", "views"}) if (!p.has(key)) p.addProperty(key, 0);
        for (String key : new String[]{"categories", "photos", "tags"}) if (!p.has(key)) p.add(key, new JsonArray());
        if (!p.has("public")) p.addProperty("public", "1");
        return p;
    }

    private static JsonObject fillUser(JsonObject u) {
        for (String key : new String[]{"name", "email", "instagram", "address"}) if (!u.has(key)) u.addProperty(key, "");
        if (!u.has("active")) u.addProperty("active", "1");
        return u;
    }

    private JsonObject user(String phone) {
        for (JsonObject u : users) if (str(u, "user_phone").equals(phone)) return u;
        return null;
    }

    private JsonObject place(int id) {
        for (JsonObject pl : places) if (pl.get("id").getAsInt() == id) return pl;
        return null;
    }

    private static List<String> tags(JsonObject place) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : place.getAsJsonArray("tags")) list.add(e.getAsString());
        return list;
    }

    private String store(byte[] bytes) {
        String name = (images.size() + 1) + ".jpg";
        images.put(name, bytes);
        return "/images/" + name;
    }

    private static String url(String base, String path) {
        return base + (path.isEmpty() ? PLACEHOLDER : path);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static JsonObject status(int status, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.add("data", data);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        return status(200, data);
    }

    private static JsonObject httpError(int code) {
        JsonObject o = status(code, message("Not found"));
        o.addProperty("http", code);
        return o;
    }

    // Reads query, urlencoded and multipart parameters alike; file parts go to files.
    private static void readParams(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(body, StandardCharsets.UTF_8), p);
        } else if (type.startsWith("multipart/")) {
            String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
                if (!name.find()) continue;
                byte[] value = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, split).contains("filename=")) files.put(name.group(1), value);
                else p.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static void decodeForm(String form, Map<String, String> p) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            p.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // A plain grey square for places and users without a picture.
    private static byte[] placeholderPng() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, 0xB0BEC5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
