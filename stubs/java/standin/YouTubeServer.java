// Stand-in server: replaces the YouTube Data API v3 (www.googleapis.com/youtube/v3), its thumbnail host and the toolbar suggestion service (suggestqueries.google.com), answering from stubs/data/youtube.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

/**
 * A small local YouTube Data API. Answers are computed per request from the data file; inserts and
 * deletes change the data in memory only. Requests for the signed-in user ("mine", inserts,
 * deletes) need the sign-in stand-in's token, "standin-token." + account name, sent as
 * "Authorization: Bearer ..." or as the oauth_token parameter.
 * Start: {@code YouTubeServer.start(port)} (0 = a free port) or {@code java standin.YouTubeServer [port]}.
 */
public class YouTubeServer implements HttpHandler {

    public static final String TOKEN_PREFIX = "standin-token.";
    private static final String API = "/youtube/v3/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[][] SIZES = {{"default", "120", "90"}, {"medium", "320", "180"},
            {"high", "480", "360"}, {"standard", "640", "480"}, {"maxres", "1280", "720"}};

    private final HttpServer server;
    private final JsonObject account;
    private final Map<String, JsonObject> channels = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> videos = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> playlists = new LinkedHashMap<String, JsonObject>();
    private final JsonArray subscriptions;
    private int itemSeq;

    /** An error answered in Google's JSON error format. */
    @SuppressWarnings("serial")
    static class ApiError extends Exception {
        final int code;
        final String reason;

        ApiError(int code, String reason, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free one) with the data of drtube.stubs.data (default stubs/data). */
    public static YouTubeServer start(int port) throws IOException {
        return new YouTubeServer(port, new File(System.getProperty("drtube.stubs.data", "stubs/data"), "youtube.json"));
    }

    public static void main(String[] args) throws IOException {
        YouTubeServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("YouTube stand-in at " + s.getBaseUrl() + " (use -Ddrtube.youtube.rootUrl="
                + s.getBaseUrl() + " -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort() + ")");
    }

    public YouTubeServer(int port, File data) throws IOException {
        JsonObject root;
        try (Reader in = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(in).getAsJsonObject();
        }
        account = root.getAsJsonObject("account");
        subscriptions = root.getAsJsonArray("subscriptions");
        for (JsonElement e : root.getAsJsonArray("channels")) {
            channels.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("videos")) {
            videos.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("playlists")) {
            JsonObject p = e.getAsJsonObject();
            JsonArray items = new JsonArray();
            for (JsonElement v : p.getAsJsonArray("items")) {
                items.add(newItem(v.getAsString(), str(p, "published")));
            }
            p.add("items", items);
            playlists.put(str(p, "id"), p);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The root URL for the API client (drtube.youtube.rootUrl), e.g. http://127.0.0.1:PORT/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        // Proxy-style requests (absolute URI in the request line) arrive here too; only the path counts.
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        try {
            synchronized (this) {
                if (path.equals("/complete/search")) {
                    send(ex, 200, "text/xml; charset=UTF-8", suggest(q.get("q")).getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/thumb/") && path.endsWith(".png")) {
                    send(ex, 200, "image/png", png(path.substring(7, path.length() - 4),
                            num(q, "w", 480, 1, 1280), num(q, "h", 360, 1, 720)));
                } else if (path.startsWith(API)) {
                    JsonObject out = api(ex, ex.getRequestMethod() + " " + path.substring(API.length()), q);
                    if (out == null) {
                        ex.sendResponseHeaders(204, -1);
                        ex.close();
                    } else {
                        send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
                    }
                } else {
                    fail(true, 404, "notFound", "Not Found");
                }
            }
        } catch (ApiError e) {
            sendError(ex, e);
        } catch (RuntimeException e) {
            sendError(ex, new ApiError(400, "badRequest", String.valueOf(e)));
        }
    }

    /** One API call; the key is method + " " + resource, e.g. "GET search". Null means 204 No Content. */
    private JsonObject api(HttpExchange ex, String key, Map<String, String> q) throws ApiError, IOException {
        String user = user(ex, q);
        boolean mine = "true".equals(q.get("mine"));
        // GET calls without any credential are answered in this stub and no key parameter is
        // checked, whereas the YouTube Data API rejects calls that carry neither an API key nor an
        // OAuth access token.
        fail((mine || !key.startsWith("GET ")) && user == null, 401, "required", "Request is missing required authentication "
                + "credential. Expected OAuth 2 access token, login cookie or other valid authentication credential.");
        JsonArray items = new JsonArray();
        if (key.equals("GET search")) {
            return search(q, parts(q));
        } else if (key.equals("GET videos")) {
            for (String id : ids(q.get("id"))) {
                if (videos.containsKey(id)) {
                    items.add(video(videos.get(id), parts(q)));
                }
            }
            return page("youtube#videoListResponse", items, new HashMap<String, String>(), Math.max(items.size(), 1));
        } else if (key.equals("GET channels")) {
            for (String id : mine ? Collections.singletonList(str(account, "channel")) : ids(q.get("id"))) {
                if (channels.containsKey(id)) {
                    items.add(channel(channels.get(id), parts(q)));
                }
            }
            return page("youtube#channelListResponse", items, q, 5);
        } else if (key.equals("GET subscriptions")) {
            fail(!mine, 400, "missingRequiredParameter", "No filter selected. Expected one of: mine");
            for (JsonElement s : subscriptions) {
                items.add(subscription(s.getAsJsonObject(), parts(q)));
            }
            return page("youtube#subscriptionListResponse", items, q, 5);
        } else if (key.equals("GET playlists")) {
            List<String> ids = ids(q.get("id"));
            for (JsonObject p : playlists.values()) {
                if (mine ? mine(p, user) : ids.contains(str(p, "id")) && visible(p, user)) {
                    items.add(playlist(p, parts(q)));
                }
            }
            return page("youtube#playlistListResponse", items, q, 5);
        } else if (key.equals("GET playlistItems")) {
            JsonObject p = playlists.get(q.get("playlistId"));
            fail(p == null || !visible(p, user), 404, "playlistNotFound",
                    "The playlist identified with the request's playlistId parameter cannot be found.");
            for (JsonElement it : p.getAsJsonArray("items")) {
                items.add(item(p, it.getAsJsonObject(), items.size(), parts(q)));
            }
            return page("youtube#playlistItemListResponse", items, q, 5);
        } else if (key.equals("POST playlists")) {
            JsonObject body = body(ex);
            String title = str(obj(body, "snippet"), "title");
            fail(title == null || title.trim().isEmpty(), 400, "playlistTitleRequired", "Must specify a playlist title.");
            String privacy = str(obj(body, "status"), "privacyStatus");
            String description = str(obj(body, "snippet"), "description");
            JsonObject p = o("id", "PL" + UUID.randomUUID().toString().replace("-", ""), "title", title,
                    "description", description == null ? "" : description, "channel", str(account, "channel"),
                    "published", now(), "privacy", privacy == null ? "public" : privacy, "items", items);
            playlists.put(str(p, "id"), p);
            return playlist(p, parts(q));
        } else if (key.equals("POST playlistItems")) {
            JsonObject snippet = obj(body(ex), "snippet");
            JsonObject p = playlists.get(str(snippet, "playlistId"));
            fail(p == null, 404, "playlistNotFound", "Playlist not found.");
            fail(!mine(p, user), 403, "playlistItemsNotAccessible",
                    "The request is not properly authorized to insert the specified playlist item.");
            String videoId = str(obj(snippet, "resourceId"), "videoId");
            fail(videoId == null || !videos.containsKey(videoId), 404, "videoNotFound", "Video not found.");
            JsonObject it = newItem(videoId, now());
            p.getAsJsonArray("items").add(it);
            return item(p, it, p.getAsJsonArray("items").size() - 1, parts(q));
        } else if (key.equals("DELETE playlists")) {
            JsonObject p = playlists.get(q.get("id"));
            fail(p == null, 404, "playlistNotFound", "Playlist not found.");
            fail(!mine(p, user), 403, "playlistForbidden", "The playlist cannot be deleted by this user.");
            playlists.remove(q.get("id"));
            return null;
        } else if (key.equals("DELETE playlistItems")) {
            for (JsonObject p : playlists.values()) {
                JsonArray list = p.getAsJsonArray("items");
                for (int i = 0; i < list.size(); i++) {
                    if (str(list.get(i).getAsJsonObject(), "id").equals(q.get("id"))) {
                        fail(!mine(p, user), 403, "forbidden", "The playlist item cannot be deleted by this user.");
                        list.remove(i);
                        return null;
                    }
                }
            }
            fail(true, 404, "playlistItemNotFound", "Playlist item not found.");
        }
        throw new ApiError(404, "notFound", "Not Found");
    }

    // ---- resources ----

    private JsonObject search(Map<String, String> q, Set<String> parts) throws ApiError {
        String[] terms = q.get("q") == null ? new String[0] : q.get("q").toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<String> types = ids(q.get("type") == null ? "video,channel,playlist" : q.get("type"));
        String safe = q.get("safeSearch") == null ? "moderate" : q.get("safeSearch");
        // Only videos are searched (the app asks for type=video); other types find nothing.
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject v : types.contains("video") ? videos.values() : Collections.<JsonObject>emptyList()) {
            // "hiddenUnder": "strict" hides a video from strict searches; "moderate" from moderate and strict.
            String hidden = str(v, "hiddenUnder");
            if ((hidden == null || !(safe.equals("strict") || safe.equals(hidden))) && matches(v, terms)) {
                found.add(v);
            }
        }
        // Search results here are always ordered by view count, highest first, and any order
        // parameter is ignored; the YouTube Data API ranks search results by relevance unless the
        // order parameter asks for another sort.
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("views").getAsLong(), a.get("views").getAsLong());
            }
        });
        JsonArray items = new JsonArray();
        for (JsonObject v : found) {
            items.add(only(parts, res("youtube#searchResult", null, "id", o("kind", "youtube#video", "videoId", str(v, "id")),
                    "snippet", snippet(v, str(v, "channel"), str(v, "id"), "liveBroadcastContent", "none",
                            "publishTime", str(v, "published")))));
        }
        JsonObject out = page("youtube#searchListResponse", items, q, 5);
        out.addProperty("regionCode", q.get("regionCode") == null ? "US" : q.get("regionCode"));
        return out;
    }

    private JsonObject video(JsonObject v, Set<String> parts) {
        // In this stub every video reports the same categoryId, definition, caption and
        // licensedContent values, and statistics holds only viewCount; the YouTube Data API
        // reports these fields per video and also returns counts such as likeCount and
        // commentCount.
        return only(parts, res("youtube#video", str(v, "id"),
                "snippet", snippet(v, str(v, "channel"), str(v, "id"), "categoryId", "10", "liveBroadcastContent", "none"),
                "contentDetails", o("duration", str(v, "duration"), "dimension", "2d", "definition", "hd",
                        "caption", "false", "licensedContent", true, "projection", "rectangular"),
                "statistics", o("viewCount", String.valueOf(v.get("views").getAsLong())),
                "recordingDetails", o()));
    }

    private JsonObject channel(JsonObject c, Set<String> parts) {
        String id = str(c, "id");
        long views = 0;
        int count = 0;
        for (JsonObject v : videos.values()) {
            if (id.equals(str(v, "channel"))) {
                views += v.get("views").getAsLong();
                count++;
            }
        }
        // relatedPlaylists is always empty here, while the YouTube Data API names the channel's
        // uploads playlist in it; the channel's viewCount and videoCount are summed over the
        // videos in the data file rather than read from the channel itself.
        return only(parts, res("youtube#channel", id, "snippet", snippet(c, null, id),
                "contentDetails", o("relatedPlaylists", o()),
                "statistics", o("viewCount", String.valueOf(views), "subscriberCount", c.get("subscribers").getAsString(),
                        "hiddenSubscriberCount", false, "videoCount", String.valueOf(count))));
    }

    private JsonObject subscription(JsonObject s, Set<String> parts) {
        JsonObject c = channels.get(str(s, "channel"));
        int total = 0;
        int fresh = 0;
        for (JsonObject v : videos.values()) {
            if (str(c, "id").equals(str(v, "channel"))) {
                total++;
                fresh += str(v, "published").compareTo(str(s, "since")) > 0 ? 1 : 0;
            }
        }
        JsonObject sn = snippet(c, str(account, "channel"), str(c, "id"), "publishedAt", str(s, "since"),
                "resourceId", o("kind", "youtube#channel", "channelId", str(c, "id")));
        return only(parts, res("youtube#subscription", "SUB" + str(account, "channel").substring(2) + "." + str(c, "id"),
                "snippet", sn, "contentDetails", o("totalItemCount", total, "newItemCount", fresh, "activityType", "all")));
    }

    private JsonObject playlist(JsonObject p, Set<String> parts) {
        JsonArray items = p.getAsJsonArray("items");
        String thumb = items.size() > 0 ? str(items.get(0).getAsJsonObject(), "videoId") : str(p, "id");
        return only(parts, res("youtube#playlist", str(p, "id"), "snippet", snippet(p, str(p, "channel"), thumb),
                "contentDetails", o("itemCount", items.size()), "status", o("privacyStatus", str(p, "privacy"))));
    }

    private JsonObject item(JsonObject p, JsonObject it, int position, Set<String> parts) {
        JsonObject v = videos.get(str(it, "videoId"));
        JsonObject sn = snippet(v, str(p, "channel"), str(v, "id"), "publishedAt", str(it, "added"),
                "playlistId", str(p, "id"), "position", position,
                "resourceId", o("kind", "youtube#video", "videoId", str(v, "id")));
        // Every playlist item reports privacyStatus public whatever the playlist or video, unlike
        // the YouTube Data API, which gives each item's own status.
        return only(parts, res("youtube#playlistItem", str(it, "id"), "snippet", sn,
                "contentDetails", o("videoId", str(v, "id"), "videoPublishedAt", str(v, "published")),
                "status", o("privacyStatus", "public")));
    }

    /** Title, description, thumbnails, channel and date of a video, channel or playlist; extra pairs override. */
    private JsonObject snippet(JsonObject src, String channelId, String thumbId, Object... extra) {
        JsonObject thumbs = new JsonObject();
        for (String[] size : SIZES) {
            thumbs.add(size[0], o("url", getBaseUrl() + "thumb/" + thumbId + ".png?w=" + size[1] + "&h=" + size[2],
                    "width", Integer.valueOf(size[1]), "height", Integer.valueOf(size[2])));
        }
        JsonObject sn = o("publishedAt", str(src, "published"), "channelId", channelId, "title", str(src, "title"),
                "description", str(src, "description"), "thumbnails", thumbs,
                "channelTitle", channelId == null ? null : str(channels.get(channelId), "title"),
                "localized", o("title", str(src, "title"), "description", str(src, "description")));
        return put(sn, extra);
    }

    // ---- helpers ----

    /** A JSON object from key/value pairs; null values are left out. */
    private static JsonObject o(Object... kv) {
        return put(new JsonObject(), kv);
    }

    private static JsonObject put(JsonObject r, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) {
                r.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number
                        ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                        : new JsonPrimitive(v.toString()));
            }
        }
        return r;
    }

    private static JsonObject res(String kind, String id, Object... kv) {
        // etags here are the hex hash code of kind plus id, so they stay the same when a
        // resource's data changes, unlike the YouTube Data API, whose etags change with the
        // resource.
        return put(o("kind", kind, "etag", Integer.toHexString((kind + id).hashCode()), "id", id), kv);
    }

    /** Keeps kind, etag, id and the requested parts. */
    private static JsonObject only(Set<String> parts, JsonObject r) {
        for (String key : new ArrayList<String>(r.keySet())) {
            if (!key.equals("kind") && !key.equals("etag") && !key.equals("id") && !parts.contains(key)) {
                r.remove(key);
            }
        }
        return r;
    }

    /** One page of items; page tokens are "CP" + offset. */
    private static JsonObject page(String kind, JsonArray all, Map<String, String> q, int defaultMax) throws ApiError {
        int max = num(q, "maxResults", defaultMax, 0, 50);
        String token = q.get("pageToken");
        int offset = token == null || token.isEmpty() ? 0 : token.matches("CP\\d{1,6}") ? Integer.parseInt(token.substring(2)) : -1;
        fail(offset < 0 || offset > all.size(), 400, "invalidPageToken", "The request specifies an invalid page token.");
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + max); i++) {
            items.add(all.get(i));
        }
        return res(kind, null, "nextPageToken", offset + max < all.size() ? "CP" + (offset + max) : null,
                "prevPageToken", offset > 0 ? "CP" + Math.max(0, offset - max) : null,
                "pageInfo", o("totalResults", all.size(), "resultsPerPage", max), "items", items);
    }

    private JsonObject newItem(String videoId, String added) {
        return o("id", "PI" + (++itemSeq), "videoId", videoId, "added", added);
    }

    private boolean mine(JsonObject p, String user) {
        return user != null && str(account, "channel").equals(str(p, "channel"));
    }

    private boolean visible(JsonObject p, String user) {
        return !"private".equals(str(p, "privacy")) || mine(p, user);
    }

    /** Every term of q occurs in the title or description (case-insensitive). */
    private static boolean matches(JsonObject o, String[] terms) {
        String text = (str(o, "title") + " " + str(o, "description")).toLowerCase(Locale.ROOT);
        for (String t : terms) {
            if (!text.contains(t)) {
                return false;
            }
        }
        return true;
    }

    /** The account the request's token belongs to, or null when it sends none. */
    private String user(HttpExchange ex, Map<String, String> q) throws ApiError {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7)
                : q.containsKey("oauth_token") ? q.get("oauth_token") : q.get("access_token");
        // Only the single token built from TOKEN_PREFIX and the data file's account name is
        // accepted; the YouTube Data API instead validates OAuth 2 access tokens issued by Google
        // sign-in.
        fail(token != null && !token.equals(TOKEN_PREFIX + str(account, "name")), 401, "authError", "Invalid Credentials");
        return token == null ? null : str(account, "name");
    }

    private static void fail(boolean failed, int code, String reason, String message) throws ApiError {
        if (failed) {
            throw new ApiError(code, reason, message);
        }
    }

    private static Set<String> parts(Map<String, String> q) throws ApiError {
        fail(q.get("part") == null, 400, "required", "Required parameter: part");
        return new HashSet<String>(ids(q.get("part")));
    }

    private static int num(Map<String, String> q, String key, int def, int min, int max) {
        return q.get(key) == null ? def : Math.max(min, Math.min(max, Integer.parseInt(q.get(key))));
    }

    private static List<String> ids(String csv) {
        List<String> out = new ArrayList<String>();
        for (String s : csv == null ? new String[0] : csv.split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    /** The JSON request body; the API client gzips it. */
    private static JsonObject body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        JsonElement e = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** Toolbar-format suggestions: the video titles that start with the typed text (case-insensitive). */
    private String suggest(String typed) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><toplevel>");
        String prefix = typed == null ? "" : typed.toLowerCase(Locale.ROOT);
        int n = 0;
        for (JsonObject v : videos.values()) {
            String title = str(v, "title");
            if (n < 10 && !prefix.isEmpty() && title.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                xml.append("<CompleteSuggestion><suggestion data=\"").append(title.replace("&", "&amp;")
                        .replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;")).append("\"/></CompleteSuggestion>");
                n++;
            }
        }
        return xml.append("</toplevel>").toString();
    }

    /** Placeholder: one solid shape in a colour taken from the id (circle = channel, square = playlist, triangle = video). */
    private static byte[] png(String id, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor((id.hashCode() & 0xFFFF) / 65536f, 0.6f, 0.8f));
        int s = Math.min(w, h) / 2;
        int x = (w - s) / 2;
        int y = (h - s) / 2;
        if (id.startsWith("UC")) {
            g.fillOval(x, y, s, s);
        } else if (id.startsWith("PL")) {
            g.fillRect(x, y, s, s);
        } else {
            g.fillPolygon(new int[]{x, x + s, x}, new int[]{y, y + s / 2, y + s}, 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void sendError(HttpExchange ex, ApiError e) throws IOException {
        JsonArray errors = new JsonArray();
        errors.add(o("message", e.getMessage(), "domain", e.code == 401 ? "global" : "youtube.api", "reason", e.reason));
        if (e.code == 401) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"https://accounts.google.com/\"");
        }
        JsonObject out = o("error", o("code", e.code, "message", e.getMessage(), "errors", errors));
        send(ex, e.code, "application/json; charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }
}
