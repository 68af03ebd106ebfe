// Stand-in for the web services the app reads: the v3.0 music catalogue (Config.BASE_API), the site
// catalogue at Config.DOMAIN with its genres file and upgrade check, and the geolocation service of
// ActivityMain.verifyCountry. Written from the app's rest.API, rest.APIService and pojo classes and
// their callers; every answer is computed from catalog.json (on the test class path) by the request's
// parameters. Images and audio named in its answers are served from its own loopback address.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class StubServer {

    private static final Gson GSON = new Gson();

    // The upgrade check's answer and the geolocation's country; read on every request.
    public boolean upgrade = false;
    public String upgradeUrl = "market://details?id=com.lordatra.musicnew";
    public boolean canSearch = true;
    public String countryCode = "FR";

    private final JsonObject data = JsonParser.parseReader(new InputStreamReader(
            StubServer.class.getResourceAsStream("/catalog.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    private HttpServer server;

    public StubServer start() {
        return start(0);
    }

    public StubServer start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        byte[] body;
        if (path.startsWith("/img/")) {
            type = path.endsWith(".jpg") ? "image/jpeg" : "image/png";
            body = picture(path, type.substring(6));
        } else if (path.startsWith("/audio/") && path.endsWith(".mp3")) {
            type = "audio/mpeg";
            body = audio(path.substring(7, path.length() - 4));
        } else {
            JsonElement json = answer(path, query(exchange.getRequestURI().getRawQuery()));
            body = json == null ? null : json.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private JsonElement answer(String path, Map<String, String> q) {
        switch (path) {
            // The catalogue: {"headers":{...},"results":[...]}
            case "/v3.0/tracks":
                return results(select("tracks", t -> matches(t, q.get("search"))
                        && (!"1".equals(q.get("featured")) || t.has("featured") && t.get("featured").getAsBoolean())
                        && (q.get("tags") == null || tagged(t, q.get("tags"))), q.get("order"), q.get("limit")), this::track);
            case "/v3.0/artists":
                return results(select("artists", a -> (q.get("id") == null || eq(a, "id", q.get("id")))
                        && (!"1".equals(q.get("hasimage")) || !image("artist", a, false).isEmpty()), q.get("order"), q.get("limit")), this::artist);
            case "/v3.0/artists/albums":
                return results(where("artists", "id", q.get("id")), a -> with(artist(a), "albums", where("albums", "artist", str(a, "id")), this::album));
            case "/v3.0/artists/tracks":
                return results(where("artists", "id", q.get("id")), a -> with(artist(a), "tracks", where("tracks", "artist", str(a, "id")), this::track));
            case "/v3.0/albums/tracks":
                return results(where("albums", "id", q.get("id")), al -> with(album(al), "tracks", where("tracks", "album", str(al, "id")), this::track));
            // The site: lists keyed by what they hold, with the site's own (mnId) ids.
            case "/full-search.json":
                return obj("songs", array(select("tracks", t -> t.has("mnId") && matches(t, q.get("q")), null, null), this::mnSong),
                        "artists", array(select("artists", a -> a.has("mnId") && contains(a, q.get("q")), null, null), this::mnArtist));
            case "/albums.json":
                return obj("albums", array(onSite("albums", "artist", str(one("artists", "mnId", q.get("artistid")), "id"), null, null), this::mnAlbum));
            case "/album-songs.json":
                return obj("songs", array(onSite("tracks", "album", str(one("albums", "mnId", q.get("albumid")), "id"), null, null), this::mnSong));
            case "/artists-top.json":
                return obj("artists", array(select("artists", a -> a.has("mnId"), "popularity_month", q.get("top")), this::mnArtist));
            case "/artist-songs.json":
                return obj("songs", array(onSite("tracks", "artist", str(one("artists", "mnId", q.get("artistid")), "id"), "downloads_total", q.get("top")), this::mnSong));
            case "/song-detail.json":
                return obj("songs", array(onSite("tracks", "mnId", q.get("id"), null, null), this::mnSong));
            case "/upgrade.admin":
                return obj("upgrade", upgrade, "url", upgradeUrl, "cansearch", canSearch);
            case "/domains/www.gomusic.fm/genres/genres.json":
                return obj("genres", array(select("genres", g -> true, null, null), g -> obj("id", str(g, "id"), "name", str(g, "name"), "image", image("genre", g, false))));
            // The geolocation service.
            case "/json/":
                // A real geolocation service works out the country from the caller's address; this
                // one always reports success and gives the countryCode field to every caller.
                return obj("status", "success", "countryCode", countryCode);
            default:
                return null;
        }
    }

    // What the catalogue says of a track, an artist and an album.
    private JsonObject track(JsonObject t) {
        JsonObject a = one("artists", "id", str(t, "artist")), al = one("albums", "id", str(t, "album"));
        return obj("id", str(t, "id"), "name", str(t, "name"), "duration", t.get("duration").getAsInt(),
                "artist_id", str(a, "id"), "artist_name", str(a, "name"), "album_id", str(al, "id"), "album_name", str(al, "name"),
                "album_image", al == null ? "" : image("album", al, false), "image", al == null ? image("artist", a, false) : image("album", al, false),
                "releasedate", al == null ? str(a, "joindate") : str(al, "releasedate"),
                "position", where("tracks", "album", str(al, "id")).indexOf(t) + 1, "audio", audioUrl(t), "audiodownload", audioUrl(t));
    }

    private JsonObject artist(JsonObject a) {
        return obj("id", str(a, "id"), "name", str(a, "name"), "joindate", str(a, "joindate"), "image", image("artist", a, false));
    }

    private JsonObject album(JsonObject al) {
        JsonObject a = one("artists", "id", str(al, "artist"));
        return obj("id", str(al, "id"), "name", str(al, "name"), "releasedate", str(al, "releasedate"),
                "artist_id", str(a, "id"), "artist_name", str(a, "name"), "image", image("album", al, false));
    }

    // What the site says of a song, an artist and an album; song.album is the album's slug, "" for a single.
    private JsonObject mnSong(JsonObject t) {
        JsonObject a = one("artists", "id", str(t, "artist")), al = one("albums", "id", str(t, "album"));
        return obj("id", str(t, "mnId"), "song", str(t, "name"), "artist", str(a, "name"), "artistId", str(a, "mnId"),
                "album", al == null ? "" : slug(al), "duration", str(t, "duration"),
                "image1", al == null ? image("artist", a, true) : image("album", al, true), "albumImage1", al == null ? null : image("album", al, true),
                "mp3", audioUrl(t), "url", "/" + slug(a) + (al == null ? "" : "/" + slug(al)) + "/" + slug(t),
                "lyrics", t.get("lyrics"), "releaseDateAlbum", str(al, "releasedate"));
    }

    private JsonObject mnArtist(JsonObject a) {
        return obj("id", str(a, "mnId"), "artist", str(a, "name"), "image1", image("artist", a, true),
                "songs", String.valueOf(onSite("tracks", "artist", str(a, "id"), null, null).size()), "url", "/" + slug(a));
    }

    private JsonObject mnAlbum(JsonObject al) {
        JsonObject a = one("artists", "id", str(al, "artist"));
        return obj("id", str(al, "mnId"), "album", str(al, "name"), "artist", str(a, "name"), "image1", image("album", al, true),
                "songs", String.valueOf(onSite("tracks", "album", str(al, "id"), null, null).size()),
                "url", "/" + slug(a) + "/" + slug(al), "slug", slug(al), "releaseDate", str(al, "releasedate"));
    }

    private JsonObject results(List<JsonObject> items, Function<JsonObject, JsonObject> shape) {
        return obj("headers", obj("status", "success", "code", 0, "error_message", "", "warnings", "", "results_count", items.size()),
                "results", array(items, shape));
    }

    // The entries of a kind that keep passes, sorted by order ("field", "field_asc" or "field_desc"; numbers
    // go highest first unless _asc, text A to Z unless _desc; an order naming no field, e.g. relevance, keeps
    // the file's order) and cut to limit.
    private List<JsonObject> select(String kind, Predicate<JsonObject> keep, String order, String limit) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(kind)) {
            if (keep.test(e.getAsJsonObject())) list.add(e.getAsJsonObject());
        }
        String field = order == null ? "" : order.replaceAll("_(asc|desc)$", "");
        if (!list.isEmpty() && list.get(0).has(field)) {
            boolean number = list.get(0).get(field).getAsJsonPrimitive().isNumber();
            Comparator<JsonObject> by = number ? Comparator.comparingDouble(o -> o.get(field).getAsDouble())
                    : Comparator.comparing(o -> str(o, field), String.CASE_INSENSITIVE_ORDER);
            list.sort(order.endsWith("_desc") || number && !order.endsWith("_asc") ? by.reversed() : by);
        }
        return limit == null ? list : new ArrayList<>(list.subList(0, Math.min(list.size(), Integer.parseInt(limit))));
    }

    private List<JsonObject> where(String kind, String field, String value) {
        return select(kind, o -> eq(o, field, value), null, null);
    }

    private List<JsonObject> onSite(String kind, String field, String value, String order, String limit) {
        return select(kind, o -> o.has("mnId") && eq(o, field, value), order, limit);
    }

    private JsonObject one(String kind, String field, String value) {
        List<JsonObject> found = where(kind, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    // Search text matches a track's, its artist's or its album's name; "+" stands for a space.
    private boolean matches(JsonObject t, String text) {
        return contains(t, text) || contains(one("artists", "id", str(t, "artist")), text) || contains(one("albums", "id", str(t, "album")), text);
    }

    private static boolean contains(JsonObject o, String text) {
        return text == null || str(o, "name").toLowerCase(Locale.ROOT).contains(text.replace('+', ' ').toLowerCase(Locale.ROOT));
    }

    private static boolean tagged(JsonObject t, String tag) {
        for (JsonElement e : t.getAsJsonArray("tags")) {
            if (e.getAsString().equalsIgnoreCase(tag)) return true;
        }
        return false;
    }

    private static boolean eq(JsonObject o, String field, String value) {
        return value != null && !value.isEmpty() && value.equals(str(o, field));
    }

    private static String str(JsonObject o, String field) {
        return o == null || !o.has(field) ? "" : o.get(field).getAsString();
    }

    private static String slug(JsonObject o) {
        return str(o, "name").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    // The catalogue's images are <kind><id>.png, the site's <kind><mnId>-1.jpg (the app asks for other sizes by
    // the suffix); an entry with "hasimage": false has none.
    private String image(String kind, JsonObject o, boolean site) {
        if (o == null || o.has("hasimage") && !o.get("hasimage").getAsBoolean()) return "";
        return url() + "img/" + kind + (site ? str(o, "mnId") + "-1.jpg" : str(o, "id") + ".png");
    }

    private String audioUrl(JsonObject t) {
        return url() + "audio/" + str(t, "id") + ".mp3";
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return o;
    }

    private static JsonArray array(List<JsonObject> items, Function<JsonObject, JsonObject> shape) {
        JsonArray array = new JsonArray();
        for (JsonObject o : items) array.add(shape.apply(o));
        return array;
    }

    private static JsonObject with(JsonObject o, String key, List<JsonObject> items, Function<JsonObject, JsonObject> shape) {
        o.add(key, array(items, shape));
        return o;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    // A track's audio: 32 bytes a second of its duration, the same bytes on every request.
    private byte[] audio(String id) {
        JsonObject t = one("tracks", "id", id);
        if (t == null) return null;
        // The body is pseudo-random bytes, not encoded MP3 frames, even though it is sent as
        // audio/mpeg; a real service sends audio that a player can decode.
        byte[] bytes = new byte[t.get("duration").getAsInt() * 32];
        new Random(id.hashCode()).nextBytes(bytes);
        return bytes;
    }

    // A small image of one colour taken from its name.
    private static byte[] picture(String name, String format) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) image.setRGB(x, y, name.hashCode() & 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}
