/*
 * STAND-IN for the app's middleware server (the IPTV back end the app talks to over HTTP). A small
 * JDK com.sun.net.httpserver + Gson server bound to 127.0.0.1 only. Data: stubs/server/data.json
 * (relative to the working directory; the system property middleware.data may name another file).
 * Tests: MiddlewareServer.start(0), then set the app's SERVER preference to url().
 * Device console / by hand: java ... middleware.MiddlewareServer 8080
 *
 * Every JSON answer: {"status_code":int,"extra_data":String,"error_description":String,"response_object":[...]}.
 * Success = HTTP 200 with status_code 200. Failure = HTTP 400/401/403/404/409/429 with the same body
 * (status_code = the HTTP code, extra_data = a readable message, error_description = a short code).
 * Login's 300 (choose a company), 703 (SMS code needed) and 705 (device limit) are HTTP 200, and so are the
 * refusals of /apiv2/credentials/login(_account_kit) (status_code 401, 403, ...; LoginFragment reads them there).
 * Requests are GET or POST, query and form fields merged. Common fields (MakeWebRequests.httpRequestParameters):
 * company_id, auth, macaddress, appid, appversion, api_version, language, ntype, os, screensize, devicebrand,
 * firmwareversion, hdmi, device_timezone (whole hours; EPG times use it), app_name.
 * auth: plain "username=U;password=P;boxid=B;appid=A;timestamp=T;mac_address=M" (login-type calls, marked P),
 * or that text encrypted by encryption.Encryption with the encryption_key issued at login (marked S: needed;
 * the server finds the key, checks user, boxid and current password, else HTTP 401). "-" = no auth needed.
 *
 * path (POST unless GET)                  auth fields read (+common)              response_object items (field names)
 * /apiv2/credentials/login                P    company_id                           {id, username, company_id, company_name, encryption_key}; 705/703 empty
 * /apiv2/credentials/login_account_kit    P    same as login
 * /apiv2/credentials/login_multi_company  -    username, password (or plain auth)   {id, company_name, new_encryption_key}; status 300 when >1
 * /apiv2/credentials/login_hotel          P    auth username=room, password=MAC     {id, room_number, guest_name, company_id, company_name, encryption_key}
 * /apiv2/credentials/logout_other_devices P    -                                    [] (extra_data: how many)
 * /apiv2/credentials/authorization        S    -                                    [] (401 when the auth is not a logged-in device)
 * /apiv2/credentials/sms_code             -    username                             [] (code goes to outbox())
 * /apiv2/credentials/verify_sms           -    username, code                       []
 * /apiv2/credentials/signup               -    username, password, email, company_id {id, username, company_id}
 * /apiv2/credentials/reset_password       -    username or email                    [] (new password goes to outbox())
 * /apiv2/customer/fcm_token               P    google_app_id                        []
 * /apiv2/customer/timezone                -    (auth optional) company_id           {timezone, auto_timezone}; extra_data = timezone
 * /apiv2/customer/settings                S    -                                    {player, activity_timeout, get_messages, pin, show_adult, auto_timezone, timezone}
 * /apiv2/customer/save_settings           S    pin, show_adult, player, get_messages, auto_timezone, timezone, password ("" = keep)   same as settings
 * /apiv2/device/menu                      S    -                                    MenuObject {id, title, menucode, position, icon}
 * GET /apiv2/device/upgrade               -    -                                    SystemUpgradeObject {location, version_code, version_name, description}
 * GET /files/<name>                       -    -                                    the upgrade APK bytes
 * /apiv2/channels/categories              S    -                                    ChannelCategoryObject {id, name}
 * /apiv2/channels/list                    S    -                                    TVChannelObject {id, channel_number, title, stream_url, token, token_url, encryption, drm_platform, pin_protected, genre_id, icon_url}
 * /apiv2/channels/channel_info            S    channelNumber (or channel_number)    EpgObject of the programme on now
 * /apiv2/channels/epg                     S    channelNumber (0/none = all), day    EpgObject {id, channel_number, title, description, program_start, program_end
 *                                              (also as programstart, programend), duration, timestart, timeend}
 * /apiv2/channels/catchup_events          S    channelNumber, day (0, -1 .. -catchup_days)  CatchUpObject {id, title, description, programstart, programend ("MM/dd/yyyy HH:mm:ss"), duration (s), timestart}
 * /apiv2/channels/catchup_stream          S    channelNumber, timestart (epoch s)   CatchUpStreamObject {streamurl, token (bool), token_url, id, title}
 * <token_url> /apiv2/channels/live_token/<n>, /apiv2/channels/catchup_token/<n>, /apiv2/vod/token/<vod id>
 *                                         S    -                                    "<t>" (the token as text); extra_data = "?token=<t>" (append to the stream url); 6th for one stream in 10 s -> 429
 * GET /streams/<any>                      -    token (optional)                     a tiny HLS playlist text (a comment line says whether token is valid)
 * GET /images/<any>, /subtitles/<any>     -    -                                    a 1x1 PNG / a tiny SRT
 * /apiv2/vod/categories                   S    -                                    {id, name}
 * GET /apiv2/vod/list/<category, 0 = all> S    auth in query/form, or header "auth" = URL-encoded HashMap.toString()  Card; ETag header, If-None-Match -> 304
 * /apiv3/vod/vod_list?category_id=<id>    S    category_id                          Card
 * /apiv2/vod/details                      S    vod_id (film, series or episode)     Card (see card())
 * /apiv2/vod/episodes                     S    tv_show_id (or vod_id), season_number (optional)  Card of each episode
 * /apiv2/vod/reactions                    S    vod_id, reaction (thumbup|thumbdown|none|"" = read; same again = undo)  {vod_id, thumbs_up, thumbs_down, user_reaction}
 * /apiv2/vod/resume_movie                 S    vod_id, resume_position (ms)         {vod_id, resume_position}
 * /apiv2/payments/combos                  S    -                                    ComboClass {product_id, name, duration (days), value}
 * GET /apiv2/payments/paypal              -    username, product_id, company_id     an HTML page: payment NOT completed (billing stand-in: unpaid)
 * /apiv2/hotel/info                       S    -                                    HotelInfo {id, title, description, icon}
 * /apiv2/hotel/orders                     S    (room sessions only)                 HotelOrders {id, status, datetime, description}
 * /apiv2/hotel/checkout                   S    (room sessions only)                 []
 * /apiv2/weather/forecast                 S    -                                    WeatherResponse {date ("yyyy-MM-dd"), city, main{temp}, weather{icon}}
 * /apiv2/network/ping                     -    -                                    {server_time}; extra_data = server time ms
 * GET /apiv2/network/download             -    size (bytes, default 1 MiB, max 20 MiB)  size bytes, application/octet-stream
 * /apiv2/help/text                        -    company_id                           {title, text}
 * /apiv2/analytics/screen|timing|events   -    event_* keys (any)                   [] (recorded: analytics())
 */
package middleware;

import com.braradex.braradex.webtv.encryption.Encryption;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MiddlewareServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter EPG_TIME = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static final int TOKENS_PER_10S = 5;
    private static final int MAX_DOWNLOAD = 20 << 20;

    /** A device logged in: the key it got at login identifies it. name = user name or room number. */
    static final class Session {
        final String key, name, boxid;
        final boolean room;
        final long since = System.currentTimeMillis();
        int companyId = 1;
        String appid = "", fcmToken = "";

        Session(String key, String name, String boxid, boolean room) {
            this.key = key; this.name = name; this.boxid = boxid; this.room = room;
        }
    }

    /** Who an auth parameter names, once checked. session is null for a plain (login-type) auth. */
    static final class Caller {
        JsonObject account;
        String name, password, boxid, adoptKey;
        boolean room;
        Session session;
    }

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int http;
        Fail(int http, String text) { super(text); this.http = http; }
    }

    static final class Reply {
        int http = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();
    }

    final class Call {
        final Request req;
        Call(Request req) { this.req = req; }
        String get(String name) { return req.param(name).trim(); }
        int num(String name, int def) {
            String v = get(name);
            if (v.isEmpty()) return def;
            try { return Integer.parseInt(v); } catch (NumberFormatException e) { throw new Fail(400, "Field " + name + " is not a number: " + v); }
        }
        String tail() { return req.path.substring(req.path.lastIndexOf('/') + 1); }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Function<Call, Reply>> routes = new HashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> analytics = new CopyOnWriteArrayList<>();
    private final List<String> outbox = new CopyOnWriteArrayList<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, String[]> pendingKeys = new HashMap<>();   // new_encryption_key -> {user, company}
    private final Map<String, String> tokens = new HashMap<>();          // token -> what it opens
    private final Map<String, Deque<Long>> tokenTimes = new HashMap<>(); // session|kind|stream -> recent token times
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Integer> resumes = new HashMap<>();        // user|vod -> ms
    private final Map<String, String> reactions = new HashMap<>();       // user|vod -> thumbup/thumbdown
    private final List<JsonObject> payments = new ArrayList<>();
    private byte[] apk;

    private MiddlewareServer(int port) throws IOException {
        String file = System.getProperty("middleware.data", "stubs/server/data.json");
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement u : data.getAsJsonArray("users"))
            for (JsonElement b : u.getAsJsonObject().getAsJsonArray("boxids")) {
                Session s = new Session(newKey(), str(u.getAsJsonObject(), "username"), b.getAsString(), false);
                s.companyId = u.getAsJsonObject().getAsJsonArray("companies").get(0).getAsInt();
                sessions.put(s.key, s);
            }
        routes();
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "middleware"); t.setDaemon(true); return t; });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static MiddlewareServer start(int port) throws IOException {
        return new MiddlewareServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Every request received, in order (a copy). */
    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** Analytics events recorded: the fields sent (auth left out) plus "kind" (screen/timing/events) and "caller". */
    public List<Map<String, String>> analytics() {
        return new ArrayList<>(analytics);
    }

    /** Mails and SMS the server "sent" (reset passwords, SMS codes), as text. */
    public List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    public static void main(String[] args) throws Exception {
        MiddlewareServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("middleware stand-in on " + server.url());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        Request req = null;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> params = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded")))
                form(new String(body, StandardCharsets.UTF_8), params);
            Map<String, String> headers = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            req = new Request(ex.getRequestMethod(), path, params, headers);
            requests.add(req);
            synchronized (this) {
                reply = dispatch(new Call(req));
            }
        } catch (Exception e) {
            reply = envelope(500, 500, "Server error: " + e, new JsonArray());
        }
        if (req != null) req.status = reply.http;
        ex.getResponseHeaders().set("Content-Type", reply.type);
        reply.headers.forEach(ex.getResponseHeaders()::set);
        boolean empty = reply.http == 304 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.http, empty ? -1 : reply.body.length);
        if (!empty) try (OutputStream out = ex.getResponseBody()) { out.write(reply.body); }
        ex.close();
    }

    private static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private Reply dispatch(Call c) {
        String path = c.req.path;
        Function<Call, Reply> h = routes.get(path);
        if (h == null)
            for (Map.Entry<String, Function<Call, Reply>> e : routes.entrySet())
                if (e.getKey().endsWith("/") && path.startsWith(e.getKey())) h = e.getValue();
        if (h == null) return envelope(404, 404, "Unknown endpoint " + path, new JsonArray());
        try {
            return h.apply(c);
        } catch (Fail f) {
            return envelope(f.http, f.http, f.getMessage(), new JsonArray());
        }
    }

    private static Reply envelope(int http, int status, String extra, JsonArray items) {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", status);
        o.addProperty("extra_data", extra == null ? "" : extra);
        o.addProperty("error_description", errorCode(status));
        o.add("response_object", items);
        Reply r = new Reply();
        r.http = http;
        r.body = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static String errorCode(int status) {
        switch (status) {
            case 200: return "";
            case 300: return "choose_company";
            case 400: return "bad_request";
            case 401: return "unauthorized";
            case 403: return "forbidden";
            case 404: return "not_found";
            case 409: return "conflict";
            case 429: return "too_many_requests";
            case 703: return "sms_verification_required";
            case 705: return "max_devices_reached";
            default: return "error_" + status;
        }
    }

    private static Reply ok(JsonArray items, String extra) {
        return envelope(200, 200, extra, items);
    }

    private static Reply raw(String type, byte[] body) {
        Reply r = new Reply();
        r.type = type;
        r.body = body;
        return r;
    }

    private void routes() {
        routes.put("/apiv2/credentials/login", this::login);
        routes.put("/apiv2/credentials/login_account_kit", this::login);
        routes.put("/apiv2/credentials/login_multi_company", this::loginMultiCompany);
        routes.put("/apiv2/credentials/login_hotel", this::loginHotel);
        routes.put("/apiv2/credentials/logout_other_devices", this::logoutOtherDevices);
        routes.put("/apiv2/credentials/authorization", c -> { session(c); return ok(new JsonArray(), "Authorized"); });
        routes.put("/apiv2/credentials/sms_code", this::smsCode);
        routes.put("/apiv2/credentials/verify_sms", this::verifySms);
        routes.put("/apiv2/credentials/signup", this::signUp);
        routes.put("/apiv2/credentials/reset_password", this::resetPassword);
        routes.put("/apiv2/customer/fcm_token", this::fcmToken);
        routes.put("/apiv2/customer/timezone", this::timezone);
        routes.put("/apiv2/customer/settings", c -> ok(arr(settings(caller(c, false, false)).deepCopy()), ""));
        routes.put("/apiv2/customer/save_settings", this::saveSettings);
        routes.put("/apiv2/device/menu", this::menu);
        routes.put("/apiv2/device/upgrade", this::upgrade);
        routes.put("/files/", this::file);
        routes.put("/apiv2/channels/categories", c -> { session(c); return ok(copy(data.getAsJsonArray("channel_categories")), ""); });
        routes.put("/apiv2/channels/list", this::channels);
        routes.put("/apiv2/channels/channel_info", this::channelInfo);
        routes.put("/apiv2/channels/epg", this::epg);
        routes.put("/apiv2/channels/catchup_events", this::catchupEvents);
        routes.put("/apiv2/channels/catchup_stream", this::catchupStream);
        routes.put("/apiv2/channels/live_token/", c -> token(c, "live"));
        routes.put("/apiv2/channels/catchup_token/", c -> token(c, "catchup"));
        routes.put("/apiv2/vod/token/", c -> token(c, "vod"));
        routes.put("/streams/", this::stream);
        routes.put("/images/", c -> raw("image/png", PNG));
        routes.put("/subtitles/", c -> raw("application/x-subrip; charset=utf-8",
                "1\n00:00:01,000 --> 00:00:04,000\nSubtitle stand-in\n".getBytes(StandardCharsets.UTF_8)));
        routes.put("/apiv2/vod/categories", c -> { session(c); return ok(copy(data.getAsJsonArray("vod_categories")), ""); });
        routes.put("/apiv2/vod/list", this::vodList);
        routes.put("/apiv2/vod/list/", this::vodList);
        routes.put("/apiv3/vod/vod_list", this::vodListByCategory);
        routes.put("/apiv2/vod/details", this::vodDetails);
        routes.put("/apiv2/vod/episodes", this::vodEpisodes);
        routes.put("/apiv2/vod/reactions", this::vodReactions);
        routes.put("/apiv2/vod/resume_movie", this::resumeMovie);
        routes.put("/apiv2/payments/combos", this::combos);
        routes.put("/apiv2/payments/paypal", this::paypal);
        routes.put("/apiv2/hotel/info", this::hotelInfo);
        routes.put("/apiv2/hotel/orders", this::hotelOrders);
        routes.put("/apiv2/hotel/checkout", this::checkout);
        routes.put("/apiv2/weather/forecast", this::weather);
        routes.put("/apiv2/network/ping", c -> ok(arr(obj("server_time", System.currentTimeMillis())), "" + System.currentTimeMillis()));
        routes.put("/apiv2/network/download", this::download);
        routes.put("/apiv2/help/text", this::help);
        routes.put("/apiv2/analytics/screen", c -> analytics(c, "screen"));
        routes.put("/apiv2/analytics/timing", c -> analytics(c, "timing"));
        routes.put("/apiv2/analytics/events", c -> analytics(c, "events"));
    }

    // ---------------------------------------------------------------- auth

    /** auth of a call: the field, or (VOD list GET) the auth inside the URL-encoded map sent in the "auth" header. */
    private static String authOf(Call c) {
        String a = c.get("auth");
        String h = c.req.headers.get("auth");
        if (a.isEmpty() && h != null) {
            String map = URLDecoder.decode(h, StandardCharsets.UTF_8).trim();
            if (map.startsWith("{") && map.endsWith("}")) {
                for (String kv : map.substring(1, map.length() - 1).split(", "))
                    if (kv.startsWith("auth=")) a = kv.substring(5);
            } else a = map;
        }
        return a.trim().replace(' ', '+');
    }

    private static Map<String, String> parseAuth(String text) {
        Map<String, String> m = new HashMap<>();
        for (String kv : text.split(";")) {
            int eq = kv.indexOf('=');
            if (eq > 0) m.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
        }
        return m;
    }

    private static String tryDecrypt(String cipher, String key) {
        try {
            String clear = Encryption.Decrypt(cipher, key);
            return clear.startsWith("username=") ? clear : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Checks auth. plainAllowed: a plain auth (login-type calls) is taken and its password checked;
     * otherwise only an auth encrypted with an issued key passes. roomLogin: a plain auth names a hotel
     * room (username = room number, password = the TV's MAC).
     */
    private Caller caller(Call c, boolean plainAllowed, boolean roomLogin) {
        String auth = authOf(c);
        if (auth.isEmpty()) throw new Fail(401, "The auth field is missing");
        Caller who = new Caller();
        String clear = null;
        if (auth.startsWith("username=")) {
            if (!plainAllowed) throw new Fail(401, "This call needs auth encrypted with the key issued at login");
            clear = auth;
            who.room = roomLogin;
        } else {
            for (Session s : sessions.values())
                if ((clear = tryDecrypt(auth, s.key)) != null) { who.session = s; who.room = s.room; break; }
            if (clear == null && plainAllowed)
                for (String k : pendingKeys.keySet())
                    if ((clear = tryDecrypt(auth, k)) != null) { who.adoptKey = k; who.room = roomLogin; break; }
            if (clear == null) throw new Fail(401, "Invalid auth: not encrypted with a key of a logged-in device (logged out?)");
        }
        Map<String, String> a = parseAuth(clear);
        who.name = a.getOrDefault("username", "");
        who.password = a.getOrDefault("password", "");
        who.boxid = a.getOrDefault("boxid", "");
        if (who.boxid.isEmpty()) throw new Fail(400, "The auth has no boxid");
        Session s = who.session;
        if (s != null && !(s.name.equalsIgnoreCase(who.name) && s.boxid.equals(who.boxid)))
            throw new Fail(401, "The auth does not match the device its key was issued to");
        who.account = who.room ? room(who.name) : user(who.name);
        if (who.account == null) throw new Fail(401, who.room ? "Unknown room " + who.name : "Wrong username or password");
        if (who.room) {
            String mac = str(who.account, "mac_address");
            if (!mac.isEmpty() && !mac.equalsIgnoreCase(who.password))
                throw new Fail(401, "This device is not registered for room " + who.name);
        } else if (!str(who.account, "password").equals(who.password)) {
            throw new Fail(401, s == null ? "Wrong username or password" : "The password has changed; log in again");
        }
        who.name = who.room ? str(who.account, "room_number") : str(who.account, "username");
        c.req.caller = who.room ? "room:" + who.name : who.name;
        return who;
    }

    private Session session(Call c) {
        return caller(c, false, false).session;
    }

    private JsonObject user(String name) {
        for (JsonElement e : data.getAsJsonArray("users"))
            if (str(e.getAsJsonObject(), "username").equalsIgnoreCase(name)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject room(String number) {
        for (JsonElement e : data.getAsJsonArray("hotel_rooms"))
            if (str(e.getAsJsonObject(), "room_number").equalsIgnoreCase(number)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject company(int id) {
        for (JsonElement e : data.getAsJsonArray("companies"))
            if (num(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        throw new Fail(404, "Unknown company " + id);
    }

    private Session sessionOf(String name, String boxid, boolean room) {
        for (Session s : sessions.values())
            if (s.room == room && s.name.equalsIgnoreCase(name) && s.boxid.equals(boxid)) return s;
        return null;
    }

    private Set<String> boxids(String name, boolean room) {
        Set<String> out = new LinkedHashSet<>();
        for (Session s : sessions.values()) if (s.room == room && s.name.equalsIgnoreCase(name)) out.add(s.boxid);
        return out;
    }

    private String newKey() {
        return hex(16);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---------------------------------------------------------------- credentials

    /** The login's refusals (wrong password: 401, ...) come as HTTP 200 with that status_code, as the app reads them. */
    private Reply login(Call c) {
        try {
            return loginChecked(c);
        } catch (Fail f) {
            return envelope(200, f.http, f.getMessage(), new JsonArray());
        }
    }

    private Reply loginChecked(Call c) {
        Caller who = caller(c, true, false);
        if (who.room) throw new Fail(403, "A hotel room logs in with login_hotel");
        JsonObject u = who.account;
        int company = c.num("company_id", 1);
        if (!contains(u.getAsJsonArray("companies"), company))
            throw new Fail(403, "User " + who.name + " is not registered in company " + company);
        if (bool(u, "sms_verification") && !bool(u, "sms_verified"))
            return envelope(200, 703, "Enter the verification code sent by SMS to " + str(u, "phone"), new JsonArray());
        Session s = sessionOf(who.name, who.boxid, false);
        if (s == null) {
            Set<String> others = boxids(who.name, false);
            int max = num(u, "max_devices");
            if (others.size() >= max)
                return envelope(200, 705, "This account is in use on " + others.size() + " device(s); at most " + max
                        + " are allowed. Log out the other devices?", new JsonArray());
            s = new Session(who.adoptKey != null ? who.adoptKey : newKey(), who.name, who.boxid, false);
            pendingKeys.remove(s.key);
            sessions.put(s.key, s);
        }
        s.companyId = company;
        s.appid = c.get("appid");
        return ok(arr(obj("id", num(u, "id"), "username", who.name, "company_id", company,
                "company_name", str(company(company), "company_name"), "encryption_key", s.key)), "Login successful");
    }

    private Reply loginMultiCompany(Call c) {
        String name = c.get("username"), pass = c.get("password");
        String boxid = "";
        if (name.isEmpty() && authOf(c).startsWith("username=")) {
            Map<String, String> a = parseAuth(authOf(c));
            name = a.getOrDefault("username", "");
            pass = a.getOrDefault("password", "");
        }
        JsonObject u = user(name);
        if (u == null || !str(u, "password").equals(pass)) throw new Fail(401, "Wrong username or password");
        JsonArray list = new JsonArray();
        for (JsonElement id : u.getAsJsonArray("companies")) {
            String key = newKey();
            pendingKeys.put(key, new String[]{str(u, "username"), id.getAsString()});
            list.add(obj("id", id.getAsInt(), "company_name", str(company(id.getAsInt()), "company_name"), "new_encryption_key", key));
        }
        c.req.caller = str(u, "username");
        return list.size() > 1 ? envelope(200, 300, "Choose a company", list) : ok(list, "");
    }

    private Reply loginHotel(Call c) {
        Caller who = caller(c, true, true);
        if (!who.room) throw new Fail(403, "Not a hotel room session");
        JsonObject room = who.account;
        if (str(room, "mac_address").isEmpty()) room.addProperty("mac_address", who.password);
        Session s = sessionOf(who.name, who.boxid, true);
        if (s == null) {
            sessions.values().removeIf(x -> x.room && x.name.equalsIgnoreCase(who.name)); // one TV per room
            s = new Session(newKey(), who.name, who.boxid, true);
            sessions.put(s.key, s);
        }
        s.companyId = num(room, "company_id");
        s.appid = c.get("appid");
        return ok(arr(obj("id", num(room, "id"), "room_number", who.name, "guest_name", str(room, "guest_name"),
                "company_id", s.companyId, "company_name", str(company(s.companyId), "company_name"),
                "encryption_key", s.key)), "Welcome");
    }

    private Reply logoutOtherDevices(Call c) {
        Caller who = caller(c, true, false);
        int before = sessions.size();
        sessions.values().removeIf(s -> !s.room && s.name.equalsIgnoreCase(who.name) && !s.boxid.equals(who.boxid));
        return ok(new JsonArray(), (before - sessions.size()) + " other device(s) logged out");
    }

    private JsonObject userOrFail(String name) {
        JsonObject u = user(name);
        if (u == null) throw new Fail(404, "Unknown user " + name);
        return u;
    }

    private Reply smsCode(Call c) {
        JsonObject u = userOrFail(c.get("username"));
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(str(u, "username"), code);
        outbox.add("SMS to " + str(u, "phone") + ": your verification code is " + code);
        return ok(new JsonArray(), "A verification code was sent by SMS");
    }

    private Reply verifySms(Call c) {
        JsonObject u = userOrFail(c.get("username"));
        String code = smsCodes.get(str(u, "username"));
        if (code == null || !code.equals(c.get("code"))) throw new Fail(400, "Wrong verification code");
        smsCodes.remove(str(u, "username"));
        u.addProperty("sms_verified", true);
        return ok(new JsonArray(), "Phone number verified");
    }

    private Reply signUp(Call c) {
        String name = c.get("username"), pass = c.get("password");
        int company = c.num("company_id", 1);
        company(company);
        if (name.length() < 3 || pass.length() < 4)
            throw new Fail(400, "A user name of 3 or more characters and a password of 4 or more are needed");
        if (user(name) != null) throw new Fail(409, "The user name " + name + " is taken");
        int id = 0;
        for (JsonElement e : data.getAsJsonArray("users")) id = Math.max(id, num(e.getAsJsonObject(), "id"));
        JsonObject u = obj("id", id + 1, "username", name, "password", pass, "email", c.get("email"),
                "companies", arr(new JsonPrimitive(company)), "max_devices", 2, "boxids", new JsonArray(),
                "settings", obj("player", "ExoPlayer", "activity_timeout", 14400, "get_messages", true, "pin", "0000", "show_adult", false,
                        "auto_timezone", true, "timezone", num(company(company), "timezone")));
        data.getAsJsonArray("users").add(u);
        return ok(arr(obj("id", id + 1, "username", name, "company_id", company)), "Account created");
    }

    private Reply resetPassword(Call c) {
        String key = c.get("username").isEmpty() ? c.get("email") : c.get("username");
        JsonObject u = null;
        for (JsonElement e : data.getAsJsonArray("users"))
            if (str(e.getAsJsonObject(), "username").equalsIgnoreCase(key) || str(e.getAsJsonObject(), "email").equalsIgnoreCase(key))
                u = e.getAsJsonObject();
        if (key.isEmpty() || u == null) throw new Fail(404, "No account for " + key);
        String pass = hex(4);
        u.addProperty("password", pass);
        outbox.add("Mail to " + str(u, "email") + ": the new password of " + str(u, "username") + " is " + pass);
        return ok(new JsonArray(), "A new password was sent to " + str(u, "email"));
    }




    // ---------------------------------------------------------------- customer

    private Reply fcmToken(Call c) {
        Caller who = caller(c, true, false);
        if (c.get("google_app_id").isEmpty()) throw new Fail(400, "google_app_id is missing");
        Session s = who.session != null ? who.session : sessionOf(who.name, who.boxid, who.room);
        if (s != null) s.fcmToken = c.get("google_app_id");
        return ok(new JsonArray(), "Token saved");
    }

    private Reply timezone(Call c) {
        int tz;
        boolean auto = true;
        try {
            JsonObject set = settings(caller(c, true, false));
            tz = num(set, "timezone");
            auto = bool(set, "auto_timezone");
        } catch (Fail f) {
            tz = num(company(c.num("company_id", 1)), "timezone");
        }
        return ok(arr(obj("timezone", tz, "auto_timezone", auto)), "" + tz);
    }


    private JsonObject settings(Caller who) {
        if (!who.account.has("settings"))
            who.account.add("settings", obj("player", "ExoPlayer", "activity_timeout", 14400, "get_messages", true, "pin", "0000", "show_adult", false,
                    "auto_timezone", true, "timezone", 1));
        return who.account.getAsJsonObject("settings");
    }

    private Reply saveSettings(Call c) {
        Caller who = caller(c, false, false);
        JsonObject set = settings(who);
        String pin = c.get("pin"), pass = c.get("password");
        if (!pin.isEmpty() && !pin.matches("\\d{4}")) throw new Fail(400, "The PIN must be 4 digits");
        if (!pass.isEmpty() && pass.length() < 4) throw new Fail(400, "The password must have 4 or more characters");
        for (String b : new String[]{"show_adult", "get_messages", "auto_timezone"}) {
            String v = c.get(b);
            if (!v.isEmpty() && !v.equals("true") && !v.equals("false")) throw new Fail(400, b + " must be true or false");
        }
        int tz = c.num("timezone", num(set, "timezone"));
        if (tz < -12 || tz > 14) throw new Fail(400, "timezone must be an offset in hours");
        if (!pin.isEmpty()) set.addProperty("pin", pin);
        if (!c.get("player").isEmpty()) set.addProperty("player", c.get("player"));
        for (String b : new String[]{"show_adult", "get_messages", "auto_timezone"})
            if (!c.get(b).isEmpty()) set.addProperty(b, Boolean.parseBoolean(c.get(b)));
        set.addProperty("timezone", tz);
        if (!pass.isEmpty() && !who.room) who.account.addProperty("password", pass);
        return ok(arr(set.deepCopy()), "Settings saved");
    }

    // ---------------------------------------------------------------- device

    private Reply menu(Call c) {
        session(c);
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("menu")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("icon", url() + "/images/" + str(m, "icon"));
            out.add(m);
        }
        return ok(out, "");
    }

    private Reply upgrade(Call c) {
        JsonObject u = data.getAsJsonObject("upgrade");
        return ok(arr(obj("location", url() + "/files/" + str(u, "file"), "version_code", num(u, "version_code"),
                "version_name", str(u, "version_name"), "description", str(u, "description"))), "");
    }

    private Reply file(Call c) {
        if (!c.tail().equals(str(data.getAsJsonObject("upgrade"), "file"))) throw new Fail(404, "No file " + c.tail());
        if (apk == null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                    zip.write(("<!-- upgrade stand-in " + str(data.getAsJsonObject("upgrade"), "version_name") + " -->\n")
                            .getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
                apk = bytes.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return raw("application/vnd.android.package-archive", apk);
    }

    // ---------------------------------------------------------------- channels and EPG

    private JsonObject channel(Call c) {
        int n = c.num("channelNumber", c.num("channel_number", -1));
        for (JsonElement e : data.getAsJsonArray("channels"))
            if (num(e.getAsJsonObject(), "channel_number") == n) return e.getAsJsonObject();
        throw new Fail(404, "Unknown channel " + n);
    }

    private Reply channels(Call c) {
        session(c);
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject ch = e.getAsJsonObject();
            int n = num(ch, "channel_number");
            boolean token = str(ch, "token").equals("1");
            out.add(obj("id", num(ch, "id"), "channel_number", n, "title", str(ch, "title"),
                    "stream_url", url() + "/streams/" + str(ch, "stream"), "token", str(ch, "token"),
                    "token_url", token ? url() + "/apiv2/channels/live_token/" + n : "", "encryption", str(ch, "encryption"),
                    "drm_platform", str(ch, "drm_platform"), "pin_protected", str(ch, "pin_protected"),
                    "genre_id", str(ch, "genre_id"), "icon_url", url() + "/images/" + str(ch, "icon")));
        }
        return ok(out, "");
    }

    /** device_timezone (whole hours) of the call, else the company's. */
    private ZoneOffset zone(Call c, int company) {
        try {
            int h = Integer.parseInt(c.get("device_timezone").replaceAll("[\\s+]", ""));
            if (h >= -12 && h <= 14) return ZoneOffset.ofHours(h);
        } catch (NumberFormatException ignored) {
        }
        return ZoneOffset.ofHours(num(company(company), "timezone"));
    }

    /** The programmes of a channel on one date: the data's daily schedule placed on that date in zone z. */
    private List<JsonObject> programmes(JsonObject ch, LocalDate date, ZoneOffset z) {
        int n = num(ch, "channel_number");
        List<JsonObject> out = new ArrayList<>();
        JsonArray day = data.getAsJsonObject("epg").getAsJsonArray("" + n);
        if (day == null) return out;
        for (int i = 0; i < day.size(); i++) {
            JsonObject p = day.get(i).getAsJsonObject();
            LocalDateTime start = at(date, str(p, "start")), end = at(date, str(p, "end"));
            long s = start.toEpochSecond(z), e = end.toEpochSecond(z);
            out.add(obj("id", (int) ((date.toEpochDay() % 1000) * 100000 + n * 100 + i), "channel_number", n,
                    "title", str(p, "title"), "description", str(p, "description"),
                    "programstart", EPG_TIME.format(start), "programend", EPG_TIME.format(end),
                    "program_start", EPG_TIME.format(start), "program_end", EPG_TIME.format(end),
                    "duration", "" + (e - s), "timestart", "" + s, "timeend", "" + e));
        }
        return out;
    }

    private static LocalDateTime at(LocalDate date, String hhmm) {
        return hhmm.equals("24:00") ? date.plusDays(1).atStartOfDay() : date.atTime(LocalTime.parse(hhmm));
    }

    private JsonObject onAir(JsonObject ch, long epochSecond, ZoneOffset z) {
        LocalDate date = Instant.ofEpochSecond(epochSecond).atOffset(z).toLocalDate();
        for (JsonObject p : programmes(ch, date, z))
            if (Long.parseLong(str(p, "timestart")) <= epochSecond && epochSecond < Long.parseLong(str(p, "timeend"))) return p;
        throw new Fail(404, "No programme on channel " + num(ch, "channel_number") + " at " + epochSecond);
    }

    private Reply channelInfo(Call c) {
        Session s = session(c);
        JsonObject ch = channel(c);
        return ok(arr(onAir(ch, Instant.now().getEpochSecond(), zone(c, s.companyId))), "");
    }

    private Reply epg(Call c) {
        Session s = session(c);
        ZoneOffset z = zone(c, s.companyId);
        int day = c.num("day", 0);
        if (day < -7 || day > 7) throw new Fail(400, "day must be between -7 and 7");
        LocalDate date = LocalDate.now(z).plusDays(day);
        JsonArray out = new JsonArray();
        int n = c.num("channelNumber", c.num("channel_number", 0));
        for (JsonElement e : data.getAsJsonArray("channels"))
            if (n == 0 || num(e.getAsJsonObject(), "channel_number") == n) programmes(e.getAsJsonObject(), date, z).forEach(out::add);
        if (n != 0 && out.size() == 0) channel(c);
        return ok(out, "");
    }

    private Reply catchupEvents(Call c) {
        Session s = session(c);
        JsonObject ch = channel(c);
        int day = c.num("day", 0), window = num(ch, "catchup_days");
        if (day > 0 || day < -window)
            throw new Fail(400, "Day " + day + " is outside the catch-up window of " + window + " days of channel " + num(ch, "channel_number"));
        ZoneOffset z = zone(c, s.companyId);
        JsonArray out = new JsonArray();
        for (JsonObject p : programmes(ch, LocalDate.now(z).plusDays(day), z))
            out.add(obj("id", num(p, "id"), "title", str(p, "title"), "description", str(p, "description"),
                    "programstart", str(p, "programstart"), "programend", str(p, "programend"),
                    "duration", str(p, "duration"), "timestart", str(p, "timestart")));
        return ok(out, "");
    }

    private Reply catchupStream(Call c) {
        Session s = session(c);
        JsonObject ch = channel(c);
        int n = num(ch, "channel_number");
        long at;
        try { at = Long.parseLong(c.get("timestart")); } catch (NumberFormatException e) { throw new Fail(400, "timestart must be epoch seconds"); }
        ZoneOffset z = zone(c, s.companyId);
        long now = Instant.now().getEpochSecond();
        long first = LocalDate.now(z).minusDays(num(ch, "catchup_days")).atStartOfDay().toEpochSecond(z);
        if (at > now + 60) throw new Fail(400, "That time has not been broadcast yet");
        if (at < first) throw new Fail(400, "That time is older than the catch-up window of channel " + n);
        JsonObject p = onAir(ch, at, z);
        boolean token = str(ch, "token").equals("1");
        return ok(arr(obj("streamurl", url() + "/streams/catchup/" + n + "/" + at + ".m3u8", "token", token,
                "token_url", token ? url() + "/apiv2/channels/catchup_token/" + n : "",
                "id", num(p, "id"), "title", str(p, "title"))), "");
    }

    /** Token endpoints (live, catch-up, VOD): a fresh token, at most TOKENS_PER_10S per 10 s per device and stream. */
    private Reply token(Call c, String kind) {
        Session s = session(c);
        String what = c.tail();
        boolean known = false;
        if (kind.equals("vod")) {
            try { JsonObject[] v = vod(Integer.parseInt(what)); known = v[0].has("stream"); } catch (RuntimeException ignored) { }
        } else {
            for (JsonElement e : data.getAsJsonArray("channels"))
                known |= str(e.getAsJsonObject(), "channel_number").equals(what) && str(e.getAsJsonObject(), "token").equals("1");
        }
        if (!known) throw new Fail(404, "No " + kind + " stream " + what + " that needs a token");
        Deque<Long> times = tokenTimes.computeIfAbsent(s.key + "|" + kind + "|" + what, k -> new ArrayDeque<>());
        long now = System.currentTimeMillis();
        while (!times.isEmpty() && now - times.peekFirst() > 10000) times.removeFirst();
        if (times.size() >= TOKENS_PER_10S) throw new Fail(429, "Too many token requests; use the last token");
        times.addLast(now);
        String t = hex(12);
        tokens.put(t, kind + ":" + what + ":" + s.name);
        return ok(arr(new JsonPrimitive(t)), "?token=" + t);
    }

    private Reply stream(Call c) {
        String t = c.get("token");
        String state = t.isEmpty() ? "none" : tokens.containsKey(t) ? "valid" : "invalid";
        return raw("application/vnd.apple.mpegurl", ("#EXTM3U\n# stand-in stream " + c.req.path + " token=" + state
                + "\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\nsegment0.ts\n#EXT-X-ENDLIST\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- VOD

    /** {item, parent series or null} for a film, series or episode id. */
    private JsonObject[] vod(int id) {
        for (JsonElement e : data.getAsJsonArray("vod")) {
            JsonObject v = e.getAsJsonObject();
            if (num(v, "id") == id) return new JsonObject[]{v, null};
            if (v.has("episodes"))
                for (JsonElement x : v.getAsJsonArray("episodes"))
                    if (num(x.getAsJsonObject(), "id") == id) return new JsonObject[]{x.getAsJsonObject(), v};
        }
        throw new Fail(404, "Unknown vod " + id);
    }

    /** A models.Card as JSON (its @SerializedName keys); vod_stream holds the models.VodStream keys. */
    private JsonObject card(JsonObject v, JsonObject parent, String user) {
        int id = num(v, "id");
        boolean series = v.has("episodes");
        String img = url() + "/images/" + str(v, "image");
        JsonObject top = parent != null ? parent : v;
        JsonObject o = obj("id", id, "title", str(v, "title"), "original_title", str(v, "title"),
                "description", str(v, "description"), "short_description", str(v, "description"),
                "long_description", str(v, "description"), "overview", str(v, "description"), "vod_type", parent != null ? "tv_episode" : str(v, "vod_type"),
                "type", "MOVIE", "card", img, "poster_path", img, "backdrop_path", img, "icon", img,
                "release_year", num(top, "release_year"), "release_date", str(top, "release_date"), "runtime", num(v, "runtime"),
                "vote_average", top.get("vote_average"), "vote_count", num(top, "vote_count"), "cast", str(top, "cast"),
                "director", str(top, "director"), "genres", top.get("genres").deepCopy(), "adult", num(top, "adult"),
                "pin_protected", num(top, "pin_protected"), "original_language", "en", "default_language", "en",
                "price", "", "payment_url", "", "trailer_url", "", "movie_url", "",
                "vod_resumes", reactionCounts(id, user), "vod_subtitles", new JsonArray());
        if (series) {
            Map<Integer, Integer> seasons = new TreeMap<>();
            for (JsonElement x : v.getAsJsonArray("episodes")) seasons.merge(num(x.getAsJsonObject(), "season_number"), 1, Integer::sum);
            JsonArray list = new JsonArray();
            seasons.forEach((sn, count) -> list.add(obj("season_number", sn, "name", "Season " + sn, "episode_count", count)));
            o.addProperty("first_air_date", str(v, "first_air_date"));
            o.addProperty("number_of_seasons", seasons.size());
            o.add("tv_seasons", list);
        }
        if (parent != null) {
            o.addProperty("name", str(v, "title"));
            o.addProperty("season_number", num(v, "season_number"));
            o.addProperty("episode_number", num(v, "episode_number"));
            o.addProperty("still_path", img);
        }
        if (v.has("stream")) {
            // An empty "stream" (not released yet) gives vod_stream.url "".
            String stream = str(v, "stream").isEmpty() ? "" : url() + "/streams/" + str(v, "stream");
            boolean token = bool(v, "token");
            o.addProperty("movie_url", stream);
            o.add("vod_stream", obj("stream_format", "hls", "url", stream, "token", token,
                    "token_url", token ? url() + "/apiv2/vod/token/" + id : "", "encryption", false,
                    "encryption_url", "", "stream_type", "2d"));
            if (v.has("subtitles"))
                for (JsonElement s : v.getAsJsonArray("subtitles"))
                    o.getAsJsonArray("vod_subtitles").add(obj("title", str(s.getAsJsonObject(), "title"),
                            "url", url() + "/subtitles/" + str(s.getAsJsonObject(), "file")));
        }
        Integer pos = resumes.get(user + "|" + id);
        if (pos != null) o.add("last_watched", obj("vod_id", id, "resume_position", pos));
        String[] actions = series ? new String[]{"seasons", "episodes", "thumbup", "thumbdown"}
                : parent != null ? new String[]{"play"} : new String[]{"play", "thumbup", "thumbdown"};
        JsonArray acts = new JsonArray();
        int[] ids = {1, 10, 11, 13, 14};
        String[] names = {"play", "seasons", "episodes", "thumbup", "thumbdown"};
        for (String a : actions) acts.add(obj("id", ids[Arrays.asList(names).indexOf(a)], "name", a));
        o.add("actions", acts);
        return o;
    }

    private JsonObject reactionCounts(int id, String user) {
        JsonObject v = vod(id)[0];
        int up = num(v, "thumbs_up"), down = num(v, "thumbs_down");
        for (Map.Entry<String, String> e : reactions.entrySet())
            if (e.getKey().endsWith("|" + id)) { if (e.getValue().equals("thumbup")) up++; else down++; }
        String mine = reactions.get(user + "|" + id);
        return obj("vod_id", id, "thumbs_up", up, "thumbs_down", down, "user_reaction", mine == null ? "" : mine);
    }

    private Reply vodList(Call c) {
        Session s = session(c);
        int cat;
        try { cat = c.req.path.equals("/apiv2/vod/list") ? 0 : Integer.parseInt(c.tail()); }
        catch (NumberFormatException e) { throw new Fail(400, "Bad VOD list number " + c.tail()); }
        Reply r = ok(cards(cat, s.name), "");
        String etag;
        try {
            StringBuilder sb = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("SHA-1").digest(r.body)) sb.append(String.format("%02x", b));
            etag = sb.append('"').toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        r.headers.put("ETag", etag);
        if (etag.equals(c.req.headers.get("if-none-match"))) r.http = 304;
        return r;
    }

    private JsonArray cards(int category, String user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("vod"))
            if (category == 0 || num(e.getAsJsonObject(), "category_id") == category) out.add(card(e.getAsJsonObject(), null, user));
        return out;
    }

    private Reply vodListByCategory(Call c) {
        Session s = session(c);
        int cat = c.num("category_id", -1);
        boolean known = false;
        for (JsonElement e : data.getAsJsonArray("vod_categories")) known |= num(e.getAsJsonObject(), "id") == cat;
        if (!known) throw new Fail(404, "Unknown VOD category " + c.get("category_id"));
        return ok(cards(cat, s.name), "");
    }

    private Reply vodDetails(Call c) {
        Session s = session(c);
        JsonObject[] v = vod(c.num("vod_id", -1));
        return ok(arr(card(v[0], v[1], s.name)), "");
    }

    private Reply vodEpisodes(Call c) {
        Session s = session(c);
        JsonObject show = vod(c.num("tv_show_id", c.num("vod_id", -1)))[0];
        if (!show.has("episodes")) throw new Fail(400, "Vod " + num(show, "id") + " is not a series");
        int season = c.num("season_number", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : show.getAsJsonArray("episodes"))
            if (season == 0 || num(e.getAsJsonObject(), "season_number") == season) out.add(card(e.getAsJsonObject(), show, s.name));
        return ok(out, "");
    }

    private Reply vodReactions(Call c) {
        Session s = session(c);
        int id = c.num("vod_id", -1);
        vod(id);
        String r = c.get("reaction"), k = s.name + "|" + id;
        if (r.equals("thumbup") || r.equals("thumbdown")) {
            if (r.equals(reactions.get(k))) reactions.remove(k); else reactions.put(k, r);
        } else if (r.equals("none")) {
            reactions.remove(k);
        } else if (!r.isEmpty()) {
            throw new Fail(400, "reaction must be thumbup, thumbdown or none");
        }
        return ok(arr(reactionCounts(id, s.name)), "");
    }

    private Reply resumeMovie(Call c) {
        Session s = session(c);
        int id = c.num("vod_id", -1), pos = c.num("resume_position", -1);
        if (!vod(id)[0].has("stream")) throw new Fail(400, "Vod " + id + " cannot be played");
        if (pos < 0) throw new Fail(400, "resume_position is missing");
        resumes.put(s.name + "|" + id, pos);
        return ok(arr(obj("vod_id", id, "resume_position", pos)), "");
    }


    // ---------------------------------------------------------------- payments, hotel, weather, misc

    private JsonObject combo(String productId, int company) {
        for (JsonElement e : data.getAsJsonArray("combos"))
            if (str(e.getAsJsonObject(), "product_id").equals(productId) && num(e.getAsJsonObject(), "company_id") == company)
                return e.getAsJsonObject();
        return null;
    }

    private Reply combos(Call c) {
        Session s = session(c);
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("combos")) {
            JsonObject x = e.getAsJsonObject();
            if (num(x, "company_id") == s.companyId)
                out.add(obj("product_id", str(x, "product_id"), "name", str(x, "name"), "duration", num(x, "duration"), "value", x.get("value")));
        }
        return ok(out, "");
    }


    /** The PayPal page opened in a browser. The billing stand-in never confirms: the payment stays unpaid. */
    private Reply paypal(Call c) {
        JsonObject u = user(c.get("username"));
        int company = c.num("company_id", 1);
        JsonObject combo = combo(c.get("product_id"), company);
        Reply r;
        if (u == null || combo == null) {
            r = raw("text/html; charset=utf-8", page("Payment not possible", u == null ? "Unknown user " + c.get("username")
                    : "Unknown product " + c.get("product_id") + " for company " + company));
            r.http = 404;
            return r;
        }
        payments.add(obj("username", str(u, "username"), "product_id", str(combo, "product_id"), "name", str(combo, "name"),
                "company_id", company, "status", "unpaid", "time", System.currentTimeMillis()));
        c.req.caller = str(u, "username");
        return raw("text/html; charset=utf-8", page("Payment not completed", "PayPal did not confirm the payment of $ "
                + combo.get("value") + " for " + str(combo, "name") + ". The subscription of " + str(u, "username") + " is unchanged."));
    }

    private static byte[] page(String title, String text) {
        String esc = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return ("<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + esc
                + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private Reply hotelInfo(Call c) {
        Session s = session(c);
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("hotel_info")) {
            JsonObject x = e.getAsJsonObject();
            if (num(x, "company_id") == s.companyId)
                out.add(obj("id", num(x, "id"), "title", str(x, "title"), "description", str(x, "description"),
                        "icon", url() + "/images/" + str(x, "icon")));
        }
        return ok(out, "");
    }

    private Session roomSession(Call c) {
        Session s = session(c);
        if (!s.room) throw new Fail(403, "Only a hotel room can do this");
        return s;
    }

    private Reply hotelOrders(Call c) {
        Session s = roomSession(c);
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("hotel_orders")) {
            JsonObject x = e.getAsJsonObject();
            if (str(x, "room_number").equalsIgnoreCase(s.name))
                out.add(obj("id", num(x, "id"), "status", str(x, "status"), "datetime", str(x, "datetime"), "description", str(x, "description")));
        }
        return ok(out, "");
    }

    private Reply checkout(Call c) {
        Session s = roomSession(c);
        JsonObject room = room(s.name);
        if (bool(room, "checked_out")) throw new Fail(400, "Room " + s.name + " has already checked out");
        room.addProperty("checked_out", true);
        return ok(new JsonArray(), "Checked out. Thank you for staying with us");
    }

    private Reply weather(Call c) {
        Session s = session(c);
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("weather")) {
            JsonObject w = e.getAsJsonObject();
            if (num(w, "company_id") != s.companyId) continue;
            LocalDate today = LocalDate.now(zone(c, s.companyId));
            JsonArray days = w.getAsJsonArray("days");
            for (int i = 0; i < days.size(); i++) {
                JsonObject d = days.get(i).getAsJsonObject();
                out.add(obj("date", today.plusDays(i).toString(), "city", str(w, "city"), "main", obj("temp", d.get("temp")),
                        "weather", obj("icon", str(d, "icon"))));
            }
        }
        return ok(out, "");
    }

    private Reply download(Call c) {
        int size = c.num("size", 1 << 20);
        if (size < 0 || size > MAX_DOWNLOAD) throw new Fail(400, "size must be 0 to " + MAX_DOWNLOAD);
        byte[] b = new byte[size];
        random.nextBytes(b);
        return raw("application/octet-stream", b);
    }

    private Reply help(Call c) {
        int company = c.num("company_id", 1);
        company(company);
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("help"))
            if (num(e.getAsJsonObject(), "company_id") == company)
                out.add(obj("title", str(e.getAsJsonObject(), "title"), "text", str(e.getAsJsonObject(), "text")));
        return ok(out, "");
    }

    private Reply analytics(Call c, String kind) {
        Map<String, String> event = new LinkedHashMap<>(c.req.params);
        event.remove("auth");
        event.put("kind", kind);
        String who = "";
        try { who = c.req.caller.isEmpty() ? caller(c, true, false).name : c.req.caller; } catch (Fail ignored) { }
        event.put("caller", who);
        analytics.add(Collections.unmodifiableMap(event));
        return ok(new JsonArray(), "Recorded");
    }

    // ---------------------------------------------------------------- JSON helpers

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static boolean bool(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static boolean contains(JsonArray a, int v) {
        for (JsonElement e : a) if (e.getAsInt() == v) return true;
        return false;
    }

    private static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    private static JsonArray copy(JsonArray a) {
        return a.deepCopy();
    }

    /** obj("k1", v1, "k2", v2, ...): JsonElement values as they are, numbers and booleans as such, the rest as text. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? "" : v.toString());
        }
        return o;
    }
}
