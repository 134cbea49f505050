/*
 * Stand-in for the app's server (the maker's API and upgrade hosts, which can't be had). It serves
 * the ApiService endpoints the app calls, on 127.0.0.1 only, in the JSON shape the app's response
 * and model classes read: {ret, msg, result} and {ret, msg, resultList: {list, pageInfo}}; the
 * upgrade endpoints answer {code, msg, data}. It keeps what it is sent (StubStore) and serves a
 * small catalogue (catalog.json) whose images are placeholders it draws itself (StubImages) and
 * whose fonts are fonts on the class path (Robolectric's) standing in for them.
 * Sign-in codes are printed to the log instead of being sent by SMS or mail. Payment is the
 * billing service's part, which answers unpaid: orders stay unpaid, so nobody becomes VIP through
 * this server. Nothing here calls out of 127.0.0.1.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ApiStubServer {
    /** ret codes besides 0; the app's ErrorCode values must match these. */
    public static final int ERR_PARAM = 400;
    public static final int ERR_NOT_LOGIN = 401;
    public static final int ERR_NOT_FOUND = 404;
    // the app's ErrorCode: 1001 to 1003
    public static final int ERR_PHONE_NO_REGISTER = 1001;
    public static final int ERR_PHONE_ALREADY_REGISTER = 1002;
    public static final int ERR_THIRD_ACCOUNT_HAS_BIND = 1003;
    public static final int ERR_CODE = 1004;
    public static final int ERR_PASSWORD = 1005;
    public static final int ERR_UNAVAILABLE = 1006;
    public static final int ERR_QUOTA = 1007;
    public static final int ERR_NOT_PAID = 1008;
    public static final int ERR_CLOUD_FULL = 1009;
    public static final int ERR_INVALID_CODE = 1010;

    private static final long CODE_TTL = 10 * 60 * 1000L;
    private static final long FREE_CLOUD = 100L * 1024 * 1024;
    private static final long VIP_CLOUD = 1024L * 1024 * 1024;
    private static final int FREE_QUOTA = 3;

    private final HttpServer http;
    private final StubStore store;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String catalogText;
    private JsonObject catalog;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> placeholders = new ConcurrentHashMap<>();
    private volatile int latestVersionCode;
    private volatile String latestVersionName = "";
    private volatile String latestApkUrl = "";
    private final List<String> signSalts = new ArrayList<>(Arrays.asList("YOUR_SIGN_SALT", "SIGN_SALT_PLACEHOLDER"));

    private ApiStubServer(int port, File dir, int latestVersionCode) throws IOException {
        System.setProperty("java.awt.headless", "true");
        this.store = new StubStore(dir);
        this.latestVersionCode = latestVersionCode;
        this.latestVersionName = String.valueOf(latestVersionCode);
        this.catalogText = readCatalog();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        catalog = JsonParser.parseString(catalogText.replace("{base}", baseUrl())).getAsJsonObject();
        for (JsonElement e : arr("exampleImages")) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("oriImgUrlMd5", md5(str(o, "oriImgUrl")));
        }
        http.start();
    }

    /** Starts on the port given (0 = a free one) with its files under target/stub-server. */
    public static ApiStubServer start(int port) {
        return start(port, new File("target/stub-server"), 0);
    }

    /** latestVersionCode: the build the update check offers; 0 = no update is offered. */
    public static ApiStubServer start(int port, File dir, int latestVersionCode) {
        try {
            return new ApiStubServer(port, dir, latestVersionCode);
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public void stop() {
        http.stop(0);
        store.save();
    }

    public void setLatestVersion(int versionCode, String versionName, String apkUrl) {
        latestVersionCode = versionCode;
        latestVersionName = versionName == null ? "" : versionName;
        latestApkUrl = apkUrl == null ? "" : apkUrl;
    }

    /** The last sign-in code issued for a phone number or mail address (what the SMS would carry). */
    public synchronized String lastCodeFor(String target) {
        String code = null;
        for (StubStore.Code c : store.state.codes.values()) {
            if (c.target.equals(target)) {
                code = c.code;
            }
        }
        return code;
    }

    /** The texts of the feedback the server was sent, oldest first. */
    public synchronized List<String> feedbackTexts() {
        List<String> texts = new ArrayList<>();
        for (StubStore.Feedback f : store.state.feedback) {
            texts.add(f.content);
        }
        return texts;
    }

    /** The video file of a video works once it is made, or null. */
    public synchronized File videoFile(long videoId) {
        StubStore.Works w = store.state.works.get(videoId);
        if (w == null || w.designType != 2 || w.items.isEmpty() || w.items.get(0).video == null) {
            return null;
        }
        return new File(store.worksDir, videoId + "/" + w.items.get(0).designId + "/" + w.items.get(0).video);
    }

    /** The config a video works was made from: its slots' photos (imageParam, with their URLs here) and texts (textParam). */
    public synchronized JsonObject videoInfo(long videoId) {
        StubStore.Works w = store.state.works.get(videoId);
        return w == null || w.designType != 2 || w.items.isEmpty() || w.items.get(0).videoInfo == null ? null
                : JsonParser.parseString(w.items.get(0).videoInfo).getAsJsonObject();
    }

    /** The photos a video works was made from, slot by slot, as they were uploaded. */
    public synchronized List<File> videoPhotos(long videoId) {
        List<File> photos = new ArrayList<>();
        JsonObject info = videoInfo(videoId);
        if (info != null) {
            for (JsonElement e : info.getAsJsonArray("imageParam")) {
                String url = str(e.getAsJsonObject(), "fileName");
                photos.add(new File(store.filesDir, url.substring(url.lastIndexOf('/') + 1)));
            }
        }
        return photos;
    }

    /** The unpaid orders, by number, with the amount each asks. */
    public synchronized Map<String, Double> unpaidOrders() {
        Map<String, Double> orders = new LinkedHashMap<>();
        for (StubStore.Order o : store.state.orders.values()) {
            if (!o.paid) {
                orders.put(o.orderNo, o.amount);
            }
        }
        return orders;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = new File(args.length > 1 ? args[1] : "target/stub-server");
        int version = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        ApiStubServer server = start(port, dir, version);
        System.out.println(server.baseUrl());
    }

    // ------------------------------------------------------------------ plumbing

    private static final class Fail extends RuntimeException {
        final int ret;

        Fail(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    private static final class Part {
        String name;
        String filename;
        byte[] data;
    }

    private static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Req {
        String method;
        String path;
        Map<String, String> p = new HashMap<>();
        Map<String, List<Part>> files = new HashMap<>();
        byte[] body = new byte[0];
        String contentType = "";
        String token;
        String ua;
        StubStore.User user;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        long l(String k, long def) {
            try {
                return Long.parseLong(s(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int i(String k, int def) {
            return (int) l(k, def);
        }

        double d(String k, double def) {
            try {
                return Double.parseDouble(s(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        Part file(String... names) {
            for (String n : names) {
                List<Part> l = files.get(n);
                if (l != null && !l.isEmpty()) {
                    return l.get(0);
                }
            }
            return null;
        }
    }

    /** A "bytes=first-last" range of a whole answer, as 206 with its Content-Range; any other range header is ignored. */
    private static Raw partial(Raw whole, String range, Headers headers) {
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (whole.status != 200 || m == null || !m.matches()) {
            return whole;
        }
        int first = Integer.parseInt(m.group(1));
        int last = m.group(2).isEmpty() ? whole.body.length - 1 : Math.min(Integer.parseInt(m.group(2)), whole.body.length - 1);
        if (first > last) {
            return whole;
        }
        headers.set("Content-Range", "bytes " + first + "-" + last + "/" + whole.body.length);
        return new Raw(206, whole.type, Arrays.copyOfRange(whole.body, first, last + 1));
    }

    private void handle(HttpExchange ex) {
        Raw out;
        String path = ex.getRequestURI().getPath();
        try {
            Req r = parse(ex);
            Object result;
            synchronized (this) {
                result = route(r);
            }
            if (result instanceof Raw) {
                out = (Raw) result;
            } else {
                out = new Raw(200, "application/json;charset=utf-8", gson.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Fail f) {
            boolean upgrade = path.contains("upgrade/");
            JsonObject o = new JsonObject();
            o.addProperty(upgrade ? "code" : "ret", f.ret);
            o.addProperty("msg", f.getMessage());
            out = new Raw(200, "application/json;charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            out = new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", out.type);
            out = partial(out, ex.getRequestHeaders().getFirst("Range"), ex.getResponseHeaders());
            if ("HEAD".equals(ex.getRequestMethod())) {
                // a HEAD answer carries the length of the body it leaves out (downloaders ask for it first)
                ex.getResponseHeaders().set("Content-Length", String.valueOf(out.body.length));
                ex.sendResponseHeaders(out.status, -1);
            } else {
                ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
            }
            if (out.body.length > 0 && !"HEAD".equals(ex.getRequestMethod())) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out.body);
                }
            }
        } catch (IOException ignored) {
        } finally {
            ex.close();
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        path = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
        r.path = path.startsWith("api/upgrade/") ? path.substring(4) : path;
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        try (InputStream in = ex.getRequestBody()) {
            r.body = in.readAllBytes();
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        r.contentType = ct == null ? "" : ct;
        if (r.contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.p);
        } else if (r.contentType.startsWith("multipart/")) {
            parseMultipart(r);
        }
        r.token = ex.getRequestHeaders().getFirst("token");
        r.ua = ex.getRequestHeaders().getFirst("ua");
        r.user = store.userByToken(r.token);
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(r.contentType);
        if (!m.find()) {
            r.p.put("_text", new String(r.body, StandardCharsets.UTF_8));
            return;
        }
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(r.body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < r.body.length && r.body[start] == '-' && r.body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(r.body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(r.body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(r.body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (file.find()) {
                    Part p = new Part();
                    p.name = name.group(1);
                    p.filename = file.group(1);
                    p.data = data;
                    r.files.computeIfAbsent(p.name, k -> new ArrayList<>()).add(p);
                } else {
                    r.p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private String readCatalog() throws IOException {
        InputStream in = ApiStubServer.class.getResourceAsStream("catalog.json");
        if (in != null) {
            try (InputStream i = in) {
                return new String(i.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        String prop = System.getProperty("stubserver.catalog");
        for (String p : new String[]{prop, "stubs/server/stubserver/catalog.json", "../stubs/server/stubserver/catalog.json"}) {
            if (p != null && new File(p).isFile()) {
                return new String(Files.readAllBytes(new File(p).toPath()), StandardCharsets.UTF_8);
            }
        }
        throw new IOException("catalog.json not found (classpath stubserver/catalog.json or stubs/server/stubserver/catalog.json)");
    }

    // ------------------------------------------------------------------ json helpers

    private static JsonObject ok(Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("msg", "成功");
        o.add("result", result instanceof JsonElement ? (JsonElement) result : new Gson().toJsonTree(result));
        return o;
    }

    private static JsonObject page(List<? extends JsonElement> all, Req r) {
        int page = Math.max(1, r.i("page", 1));
        int size = r.i("size", 20);
        size = size <= 0 ? 20 : Math.min(size, 200);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            list.add(all.get(i));
        }
        return listOf(list, page, size, all.size());
    }

    private static JsonObject listOf(JsonArray list, int page, int size, int total) {
        JsonObject info = new JsonObject();
        info.addProperty("pageNum", page);
        info.addProperty("pageSize", size);
        info.addProperty("total", total);
        info.addProperty("pages", size <= 0 ? 1 : (total + size - 1) / size);
        JsonObject rl = new JsonObject();
        rl.add("list", list);
        rl.add("pageInfo", info);
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("msg", "成功");
        o.add("resultList", rl);
        return o;
    }

    private static JsonObject all(List<? extends JsonElement> items) {
        JsonArray list = new JsonArray();
        items.forEach(list::add);
        return listOf(list, 1, items.size(), items.size());
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        Gson g = new Gson();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : g.toJsonTree(v));
        }
        return o;
    }

    private JsonArray arr(String key) {
        JsonElement e = catalog.get(key);
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }

    private List<JsonObject> select(String key, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(key)) {
            if (keep.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject().deepCopy());
            }
        }
        return out;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject o, String k) {
        return Math.round(dbl(o, k));
    }

    private static double dbl(JsonObject o, String k) {
        JsonElement e = o.get(k);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    private static boolean contains(String text, String keyword) {
        return keyword.isEmpty() || text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private StubStore.User login(Req r) {
        if (r.user == null) {
            throw new Fail(ERR_NOT_LOGIN, "请先登录");
        }
        return r.user;
    }

    private static boolean isVip(StubStore.User u) {
        long now = System.currentTimeMillis();
        return u != null && (u.vipExpireTime > now || u.companyVipExpireTime > now);
    }

    // ------------------------------------------------------------------ routing

    private Object route(Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("img/")) {
            return placeholder(p);
        }
        if (p.startsWith("files/")) {
            return serveFile(store.filesDir, p.substring(6));
        }
        if (p.startsWith("works/")) {
            return serveFile(store.worksDir, p.substring(6));
        }
        if (p.startsWith("tpl/")) {
            return templateJson(p);
        }
        if (p.startsWith("res/style/")) {
            return styleJson(p.substring(10));
        }
        if (p.startsWith("h5/")) {
            return h5Page(r);
        }
        if (p.startsWith("user/") || p.startsWith("invite/")) {
            return user(r, p);
        }
        if (p.startsWith("upgrade/")) {
            return upgrade(r, p);
        }
        if (p.startsWith("template/") || p.startsWith("yqx/") || p.startsWith("spliceTemplate/")) {
            return templates(r, p);
        }
        if (p.startsWith("collect/") || p.startsWith("design/") || p.startsWith("userWorks/")) {
            return works(r, p);
        }
        if (p.startsWith("tools/") || p.startsWith("ai") || p.startsWith("video/")) {
            return ai(r, p);
        }
        return misc(r, p);
    }

    private Raw placeholder(String p) {
        Matcher svg = Pattern.compile("img/(\\d+)x(\\d+)/([0-9a-fA-F]{6}(?:-[0-9a-fA-F]{6})+)/[^/]+\\.svg").matcher(p);
        if (svg.matches()) {
            return new Raw(200, "image/svg+xml", StubImages.svg(Integer.parseInt(svg.group(1)), Integer.parseInt(svg.group(2)),
                    svg.group(3).split("-")).getBytes(StandardCharsets.UTF_8));
        }
        Matcher m = Pattern.compile("img/(\\d+)x(\\d+)/([0-9a-fA-F]{6})/([^/]+)\\.png").matcher(p);
        if (!m.matches()) {
            return new Raw(404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
        }
        byte[] png = placeholders.computeIfAbsent(p, k -> m.group(4).startsWith("frame")
                ? StubImages.frame(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3), 16))
                : StubImages.placeholder(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3), 16), m.group(4)));
        return new Raw(200, "image/png", png);
    }

    private static Raw serveFile(File root, String rel) throws IOException {
        Path base = root.toPath().toAbsolutePath().normalize();
        Path f = base.resolve(URLDecoder.decode(rel, StandardCharsets.UTF_8)).normalize();
        if (!f.startsWith(base) || !Files.isRegularFile(f)) {
            return new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        String n = f.getFileName().toString().toLowerCase(Locale.ROOT);
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".json") ? "application/json;charset=utf-8"
                : n.endsWith(".zip") ? "application/zip" : n.endsWith(".avi") ? "video/x-msvideo" : "application/octet-stream";
        return new Raw(200, type, Files.readAllBytes(f));
    }

    // ------------------------------------------------------------------ users, sign-in, invites, profile

    private JsonObject userInfo(StubStore.User u, String token) {
        long used = 0;
        for (StubStore.Works w : store.state.works.values()) {
            if (w.userId == u.userId) {
                used += w.size;
            }
        }
        JsonObject o = obj("userId", u.userId, "userName", u.userName, "userImg", u.userImg == null ? "" : u.userImg,
                "userDesc", u.userDesc == null ? "" : u.userDesc, "phoneNumber", u.phoneNumber == null ? "" : u.phoneNumber,
                "email", u.email == null ? "" : u.email, "isVisitor", u.visitor ? 1 : 0, "loginType", u.loginType,
                "sex", u.sex, "userAge", u.userAge, "isVip", isVip(u) ? 1 : 0, "isForeverVip", 0, "isSubscribing", 0,
                "vipExpireTime", expiry(u.vipExpireTime), "professionalVipExpireTime", null, "companyVipExpireTime", expiry(u.companyVipExpireTime), "teamVipExpireTime", null,
                "totalCloudSize", isVip(u) ? VIP_CLOUD : FREE_CLOUD, "usedCloudSize", used,
                "txt2ImageQuota", u.txt2ImageQuota, "backgroundQuota", u.backgroundQuota, "photo2cartoonQuota", u.photo2cartoonQuota,
                "creationQuota", u.creationQuota, "h5DesignQuota", u.h5DesignQuota, "AIPortraitQuota1", 0, "AIPortraitQuota2", 0, "createdTime", u.createdTime);
        if (token != null) {
            o.addProperty("token", token);
        }
        return o;
    }

    /** An expiry time, or none (null) for a membership the user never had. */
    private static Long expiry(long time) {
        return time == 0 ? null : time;
    }

    private JsonObject signIn(StubStore.User u, int loginType) {
        String token = UUID.randomUUID().toString().replace("-", "");
        store.state.tokens.put(token, u.userId);
        u.loginType = loginType;
        store.save();
        System.out.println("[stub-server] user " + u.userId + " signed in (type " + loginType + ")");
        return ok(userInfo(u, token));
    }

    private StubStore.User newUser(boolean visitor) {
        StubStore.User u = new StubStore.User();
        u.userId = store.nextId();
        u.visitor = visitor;
        u.userName = (visitor ? "游客" : "用户") + u.userId;
        u.txt2ImageQuota = FREE_QUOTA;
        u.backgroundQuota = FREE_QUOTA;
        u.photo2cartoonQuota = FREE_QUOTA;
        u.creationQuota = FREE_QUOTA;
        u.h5DesignQuota = FREE_QUOTA;
        u.createdTime = System.currentTimeMillis();
        store.state.users.put(u.userId, u);
        return u;
    }

    private StubStore.Code takeCode(Req r) {
        StubStore.Code c = store.state.codes.get(r.l("validateId", -1));
        if (c == null || c.used || c.expires < System.currentTimeMillis() || !c.code.equals(r.s("validateCode").trim())) {
            if (c != null && ++c.tries >= 5) {
                c.used = true;
            }
            store.save();
            throw new Fail(ERR_CODE, "验证码错误或已过期");
        }
        c.used = true;
        return c;
    }

    private String field(StubStore.Code c) {
        return c.target.contains("@") ? "email" : "phone";
    }

    private Object user(Req r, String p) {
        switch (p) {
            case "user/getValidateCode": {
                boolean mail = !r.s("email").isEmpty();
                String target = mail ? r.s("email").trim() : r.s("phoneNumber").trim();
                if (mail ? !target.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : !target.matches("1\\d{10}")) {
                    throw new Fail(ERR_PARAM, mail ? "邮箱格式不正确" : "手机号格式不正确");
                }
                boolean signed = false;
                for (String salt : signSalts) {
                    signed |= md5(target + salt).equalsIgnoreCase(r.s("passkey"));
                }
                if (!signed) {
                    throw new Fail(ERR_PARAM, "请求签名错误");
                }
                String type = r.s("type");
                StubStore.User existing = store.find(mail ? "email" : "phone", target);
                if (("register".equals(type) || "bind".equals(type)) && existing != null) {
                    throw new Fail(ERR_PHONE_ALREADY_REGISTER, "该账号已注册");
                }
                if ("reset".equals(type) && existing == null) {
                    throw new Fail(ERR_PHONE_NO_REGISTER, "该账号未注册");
                }
                StubStore.Code c = new StubStore.Code();
                c.validateId = store.nextId();
                c.target = target;
                c.type = type;
                c.code = String.format("%06d", random.nextInt(1000000));
                c.expires = System.currentTimeMillis() + CODE_TTL;
                store.state.codes.put(c.validateId, c);
                store.save();
                System.out.println("[stub-server] verification code for " + target + " (" + type + "): " + c.code + " (validateId " + c.validateId + ")");
                return ok(obj("validateId", c.validateId));
            }
            case "user/validateCodeLogin": {
                StubStore.Code c = takeCode(r);
                StubStore.User u = store.find(field(c), c.target);
                if (u == null) {
                    u = newUser(false);
                    if ("email".equals(field(c))) {
                        u.email = c.target;
                    } else {
                        u.phoneNumber = c.target;
                    }
                }
                return signIn(u, "email".equals(field(c)) ? 5 : 4);
            }
            case "user/phoneRegister":
            case "user/emailRegister": {
                StubStore.Code c = takeCode(r);
                if (store.find(field(c), c.target) != null) {
                    throw new Fail(ERR_PHONE_ALREADY_REGISTER, "该账号已注册");
                }
                StubStore.User u = newUser(false);
                if ("email".equals(field(c))) {
                    u.email = c.target;
                } else {
                    u.phoneNumber = c.target;
                }
                u.password = r.s("password");
                return signIn(u, "email".equals(field(c)) ? 5 : 4);
            }
            case "user/passwordLogin":
            case "user/emailPasswordLogin": {
                boolean mail = p.equals("user/emailPasswordLogin");
                StubStore.User u = store.find(mail ? "email" : "phone", mail ? r.s("email") : r.s("phoneNumber"));
                if (u == null) {
                    throw new Fail(ERR_PHONE_NO_REGISTER, "该账号未注册");
                }
                if (u.password == null || !u.password.equals(r.s("password"))) {
                    throw new Fail(ERR_PASSWORD, "密码错误");
                }
                return signIn(u, mail ? 5 : 4);
            }
            case "user/resetPassword": {
                StubStore.Code c = takeCode(r);
                StubStore.User u = store.find(field(c), c.target);
                if (u == null) {
                    throw new Fail(ERR_PHONE_NO_REGISTER, "该账号未注册");
                }
                u.password = r.s("password");
                store.save();
                return ok(null);
            }
            case "user/localPhoneLogin":
                throw new Fail(ERR_UNAVAILABLE, "一键登录暂不可用，请使用手机号验证码登录");
            case "user/uaLogin": {
                if (r.ua == null || r.ua.isEmpty()) {
                    throw new Fail(ERR_PARAM, "缺少设备标识");
                }
                StubStore.User u = store.find("ua", r.ua);
                if (u == null) {
                    u = newUser(true);
                    u.ua = r.ua;
                }
                return signIn(u, 0);
            }
            case "user/thirdPartyLogin":
            case "user/v2/thirdPartyLogin": {
                String source = r.s("source");
                String id = thirdPartyId(r);
                StubStore.User u = store.find(source, id);
                if (u == null) {
                    u = newUser(false);
                    u.thirdParty.put(source, id);
                    String nick = thirdPartyName(r);
                    if (!nick.isEmpty()) {
                        u.userName = nick;
                    }
                }
                u.loginSource = source;
                return signIn(u, 1);
            }
            case "user/getUserInfo":
                return ok(userInfo(login(r), null));
            case "user/updateUserInfo": {
                StubStore.User u = login(r);
                if (!r.s("userName").isEmpty()) {
                    u.userName = r.s("userName");
                } else if (!r.s("_text").isEmpty()) {
                    u.userName = r.s("_text");
                } else if (!r.contentType.startsWith("multipart/") && r.body.length > 0) {
                    u.userName = new String(r.body, StandardCharsets.UTF_8);
                }
                if (r.p.containsKey("userDesc")) {
                    u.userDesc = r.s("userDesc");
                }
                u.sex = r.i("sex", u.sex);
                u.userAge = r.i("userAge", u.userAge);
                Part f = r.file("file", "userImg");
                if (f != null) {
                    u.userImg = saveUpload(f, u.userId);
                }
                store.save();
                return ok(userInfo(u, null));
            }
            case "user/getBindMessage": {
                StubStore.User u = login(r);
                return ok(obj("isBindPhone", u.phoneNumber != null, "phoneNumber", u.phoneNumber == null ? "" : u.phoneNumber,
                        "isBindEmail", u.email != null, "email", u.email == null ? "" : u.email,
                        "isBindWechat", u.thirdParty.containsKey("wechat"), "isBindQQ", u.thirdParty.containsKey("qq"),
                        "isBindSina", u.thirdParty.containsKey("sina"), "isBindGoogle", u.thirdParty.containsKey("google"),
                        "isBindFacebook", u.thirdParty.containsKey("facebook"), "nowLoginType", u.loginType == 4 ? "phone" : u.loginType == 5 ? "email" : u.loginType == 1 ? u.loginSource : "visitor"));
            }
            case "user/phoneBind":
            case "user/emailBind": {
                StubStore.User u = login(r);
                StubStore.Code c = takeCode(r);
                StubStore.User other = store.find(field(c), c.target);
                if (other != null && other != u) {
                    throw new Fail(ERR_PHONE_ALREADY_REGISTER, "已绑定其他账号");
                }
                if ("email".equals(field(c))) {
                    u.email = c.target;
                } else {
                    u.phoneNumber = c.target;
                }
                u.visitor = false;
                store.save();
                return ok(null);
            }
            case "user/bindThirdPlatform": {
                StubStore.User u = login(r);
                String source = r.s("source");
                String id = thirdPartyId(r);
                StubStore.User other = store.find(source, id);
                if (other != null && other != u) {
                    throw new Fail(ERR_THIRD_ACCOUNT_HAS_BIND, "该账号已被其他用户绑定");
                }
                u.thirdParty.put(source, id);
                u.visitor = false;
                store.save();
                return ok(null);
            }
            case "user/unbindThirdPlatform": {
                StubStore.User u = login(r);
                if (u.thirdParty.remove(r.s("source")) == null) {
                    throw new Fail(ERR_NOT_FOUND, "未绑定该账号");
                }
                store.save();
                return ok(null);
            }
            case "user/loginout":
                if (r.token != null) {
                    store.state.tokens.remove(r.token);
                    store.save();
                }
                return ok(null);
            case "user/destroyUserData": {
                StubStore.User u = login(r);
                store.state.users.remove(u.userId);
                store.state.tokens.values().removeIf(id -> id == u.userId);
                store.state.collects.removeIf(c -> c.userId == u.userId);
                for (StubStore.Works w : new ArrayList<>(store.state.works.values())) {
                    if (w.userId == u.userId) {
                        deleteWorks(w);
                    }
                }
                store.save();
                return ok(null);
            }
            case "user/processCdkey":
                login(r);
                throw new Fail(ERR_INVALID_CODE, "兑换码无效");
            case "user/getUserProfile": {
                StubStore.User u = login(r);
                return ok(gson.toJsonTree(u.profile));
            }
            case "user/saveProfile": {
                StubStore.User u = login(r);
                for (String k : new String[]{"brand", "company", "personName", "address", "areaCode", "telephone", "mobile", "website", "email", "wechat", "qq"}) {
                    if (r.p.containsKey(k)) {
                        u.profile.put(k, r.s(k));
                    }
                }
                for (String k : new String[]{"logo", "qrcode"}) {
                    Part f = r.file(k);
                    if (f != null) {
                        u.profile.put(k, saveUpload(f, u.userId));
                    }
                }
                store.save();
                return ok(gson.toJsonTree(u.profile));
            }
            case "user/clearProfile":
                login(r).profile.clear();
                store.save();
                return ok(null);
            case "invite/createInviteCode": {
                StubStore.User u = login(r);
                if (u.inviteCode == null) {
                    String code;
                    do {
                        // the app takes 4 letters or digits (ClipboardParser: "QNSJ_" + 4)
                        code = String.format("%4s", Long.toString(random.nextInt(1679616), 36).toUpperCase(Locale.ROOT)).replace(' ', '0');
                    } while (store.findByInviteCode(code) != null);
                    u.inviteCode = code;
                    store.save();
                }
                return ok(obj("inviteCode", u.inviteCode));
            }
            case "invite/getInviteCode":
                return ok(obj("inviteCode", login(r).inviteCode));
            case "invite/updateInvite": {
                StubStore.User u = login(r);
                StubStore.User owner = store.findByInviteCode(r.s("inviteCode").trim());
                if (owner == null || owner == u) {
                    throw new Fail(ERR_INVALID_CODE, "邀请码无效");
                }
                if (u.invitedByCode != null) {
                    throw new Fail(ERR_PARAM, "已绑定过邀请码");
                }
                u.invitedByCode = owner.inviteCode;
                store.save();
                return ok(null);
            }
            case "invite/getInviteStatus": {
                StubStore.User u = login(r);
                int invited = 0;
                for (StubStore.User o : store.state.users.values()) {
                    if (u.inviteCode != null && u.inviteCode.equals(o.invitedByCode)) {
                        invited++;
                    }
                }
                return ok(obj("inviteStatus", u.invitedByCode != null ? 1 : 0, "inviteCode", u.inviteCode, "invitedCount", invited));
            }
            default:
                throw new Fail(ERR_NOT_FOUND, "接口不存在：" + p);
        }
    }

    private static String thirdPartyId(Req r) {
        for (String k : new String[]{"unionid", "openId", "uid"}) {
            if (!r.s(k).isEmpty()) {
                return r.s(k);
            }
        }
        try {
            JsonObject info = JsonParser.parseString(r.s("userInfo")).getAsJsonObject();
            for (String k : new String[]{"unionid", "openid", "openId", "uid", "id", "userId"}) {
                if (info.has(k)) {
                    return info.get(k).getAsString();
                }
            }
        } catch (RuntimeException ignored) {
        }
        throw new Fail(ERR_PARAM, "缺少第三方账号标识");
    }

    private static String thirdPartyName(Req r) {
        try {
            JsonObject info = JsonParser.parseString(r.s("userInfo")).getAsJsonObject();
            for (String k : new String[]{"nickname", "name", "screen_name"}) {
                if (info.has(k)) {
                    return info.get(k).getAsString();
                }
            }
        } catch (RuntimeException ignored) {
        }
        return "";
    }

    private Object upgrade(Req r, String p) {
        int sent = r.i("versionCode", 0);
        boolean newer = latestVersionCode > sent;
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", newer ? "发现新版本" : "已是最新版本");
        if (p.equals("upgrade/check")) {
            o.add("data", newer ? obj("versionCode", latestVersionCode, "versionName", latestVersionName, "apkUrl", latestApkUrl,
                    "downloadUrl", latestApkUrl, "content", "版本 " + latestVersionName, "forceUpgrade", 0,
                    "packageName", r.s("packageName"), "channel", r.s("channel")) : null);
        } else {
            o.addProperty("data", newer ? 0 : 1);
        }
        return o;
    }

    // ------------------------------------------------------------------ templates

    private JsonObject template(JsonObject t, StubStore.User u) {
        JsonObject o = t.deepCopy();
        o.remove("items");
        o.remove("keywords");
        long id = num(t, "templateId");
        int w = (int) num(t, "width"), h = (int) num(t, "height");
        JsonArray items = t.getAsJsonArray("items");
        String color = str(items.get(0).getAsJsonObject(), "color").replace("#", "");
        String preview = baseUrl() + "img/300x" + Math.max(1, 300 * h / Math.max(1, w)) + "/" + color + "/t" + id + ".png";
        o.addProperty("title", str(t, "name"));
        o.addProperty("imgDomain", baseUrl());
        o.addProperty("resDomain", baseUrl());
        o.addProperty("previewImg", preview);
        o.addProperty("previewImgUrl", preview);
        o.addProperty("imgUrl", preview);
        o.addProperty("cover", preview);
        o.addProperty("isVip", num(t, "isVipTemplate"));
        o.addProperty("isBuyTemplate", 0);
        o.addProperty("isBuy", 0);
        o.addProperty("isCollect", u != null && (findCollect(u, 1, id) != null || findCollect(u, 3, id) != null) ? 1 : 0);
        JsonArray list = new JsonArray();
        for (int i = 0; i < items.size(); i++) {
            String item = baseUrl() + "tpl/" + id + "/" + i + "/";
            // each page of a multi-page template has a preview in its own colour
            String page = i == 0 ? preview : preview.replace(color + "/t" + id, str(items.get(i).getAsJsonObject(), "color").replace("#", "") + "/t" + id + "p" + i);
            list.add(obj("designId", id * 100 + i, "templateItemId", id * 100 + i, "typeTemplateId", id, "index", i, "width", w, "height", h,
                    // a video template's item holds its config itself, as the app's VideoTemplateManager reads it
                    "jsonUrl", t.has("video") ? gson.toJson(t.get("video")) : item + "data.json", "detectJsonUrl", "",
                    "spliceJsonUrl", cells(t) > 0 ? item + "splice.json" : "",
                    "previewImg", page, "imageUrl", page, "imgUrl", page));
        }
        o.add("itemList", list);
        return o;
    }

    /** The photo cells of a splice (collage) or passport (ID photo) template, 0 for other templates. */
    private static int cells(JsonObject t) {
        return num(t, "isSplice") == 1 ? Math.max(1, (int) num(t, "spliceImgCount")) : num(t, "isPassport") == 1 ? 1 : 0;
    }

    /**
     * A template page as the editor's CanvasModel reads it: {version, data: {width, height, background, contents}};
     * a splice or passport template's page holds its photo cells, each with a sample photo. Its
     * splice.json lists those cells as the app's DesignDetectItem list (name, value = the photo to put there,
     * transform), which the app fills with the user's photos.
     */
    private Raw templateJson(String p) {
        Matcher m = Pattern.compile("tpl/(\\d+)/(\\d+)/(data|splice)\\.json").matcher(p);
        if (m.matches()) {
            for (JsonObject t : select("templates", t -> num(t, "templateId") == Long.parseLong(m.group(1)))) {
                JsonArray items = t.getAsJsonArray("items");
                int i = Integer.parseInt(m.group(2));
                if (i < items.size()) {
                    JsonObject item = items.get(i).getAsJsonObject();
                    long w = num(t, "width"), h = num(t, "height");
                    List<JsonObject> contents = new ArrayList<>();
                    // the cells fill the page in rows of spliceCols (1: stacked)
                    int n = cells(t), cols = (int) Math.max(1, num(t, "spliceCols")), rows = Math.max(1, (n + cols - 1) / cols);
                    long cw = w / cols, ch = h / rows;
                    for (int k = 0; k < n; k++) {
                        String sample = baseUrl() + "img/" + cw + "x" + ch + "/bdbdbd/cell" + k + ".png";
                        contents.add(obj("type", "photo", "name", "photo" + k, "zorder", k + 1, "opacity", 1, "imageURI", sample,
                                "transform", obj("left", cw * (k % cols), "top", ch * (k / cols), "width", cw, "height", ch, "scaleX", 1, "scaleY", 1, "rotate", 0)));
                    }
                    if (m.group(3).equals("splice")) {
                        List<JsonObject> detect = new ArrayList<>();
                        contents.forEach(c -> detect.add(obj("name", str(c, "name"), "value", str(c, "imageURI"))));
                        return new Raw(200, "application/json;charset=utf-8", gson.toJson(detect).getBytes(StandardCharsets.UTF_8));
                    }
                    if (n == 0) {
                        contents.add(obj("type", "text", "name", "title", "zorder", 1, "opacity", 1,
                                "transform", obj("left", w / 10, "top", h / 3, "width", w * 8 / 10, "height", w / 6, "scaleX", 1, "scaleY", 1, "rotate", 0),
                                "text", str(item, "text"), "textSize", w / 10, "textAlignment", "center",
                                "textColour", obj("type", "solid", "colors", List.of("#FFFFFF"))));
                    }
                    JsonObject canvas = obj("version", "1.0.1", "data", obj("width", w, "height", h,
                            "background", obj("colour", obj("type", "solid", "colors", List.of(str(item, "color")))), "contents", contents));
                    return new Raw(200, "application/json;charset=utf-8", gson.toJson(canvas).getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private Raw styleJson(String key) {
        for (String section : new String[]{"styles", "textEffects", "wordTemplates", "watermarks"}) {
            // a word template's detect json is served at its detectJsonUrl
            for (String field : new String[]{"json", "detectJson"}) {
                for (JsonObject o : select(section, o -> str(o, field + "Url").endsWith("res/style/" + key))) {
                    return new Raw(200, "application/json;charset=utf-8", gson.toJson(o.get(field)).getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject category(long tagId) {
        for (JsonObject c : select("templateCategories", c -> num(c, "templateTagId") == tagId)) {
            return c;
        }
        return null;
    }

    /** Templates matching what the request names: type, keyword, category, size, splice. */
    private List<JsonObject> findTemplates(Req r, int templateType) {
        String keyword = r.s("keyword").trim();
        long tag = r.l("templateTagId", 0);
        int w = r.i("width", 0), h = r.i("height", 0);
        boolean fuzzy = r.i("fuzzySearch", 0) == 1;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : select("templates", t -> templateType == 0 || num(t, "templateType") == templateType)) {
            JsonObject c = category(num(t, "templateTagId"));
            String text = str(t, "name") + " " + str(t, "keywords") + " " + (c == null ? "" : str(c, "name") + " " + str(c, "searchName"));
            boolean match = contains(text, keyword);
            if (!match && fuzzy) {
                match = true;
                for (String part : keyword.split("\\s+")) {
                    for (char ch : part.toCharArray()) {
                        match &= text.indexOf(ch) >= 0;
                    }
                }
            }
            if (!match || (tag > 0 && num(t, "templateTagId") != tag)) {
                continue;
            }
            if (w > 0 && h > 0 && Math.abs((double) w / h - (double) num(t, "width") / num(t, "height")) > 0.02) {
                continue;
            }
            if (r.p.containsKey("isSplice") && r.i("isSplice", 0) != num(t, "isSplice")) {
                continue;
            }
            int count = r.i("spliceImgCount", r.i("imageCount", 0));
            if (count > 0 && num(t, "spliceImgCount") != count) {
                continue;
            }
            if (r.l("spliceTemplateTagId", 0) > 0 && num(t, "spliceTemplateTagId") != r.l("spliceTemplateTagId", 0)) {
                continue;
            }
            out.add(t);
        }
        return out;
    }

    private List<JsonObject> render(List<JsonObject> templates, StubStore.User u) {
        List<JsonObject> out = new ArrayList<>();
        templates.forEach(t -> out.add(template(t, u)));
        return out;
    }

    private Object templates(Req r, String p) {
        int type = p.startsWith("yqx/") ? 2 : 1;
        switch (p) {
            case "template/categoryGroupList":
            case "yqx/categoryGroupList":
                return page(select("templateGroups", g -> num(g, "templateType") == type), r);
            case "template/categoryList":
            case "yqx/categoryList": {
                long group = r.l("templateCategoryGroupId", 0);
                return page(select("templateCategories", c -> num(c, "templateType") == type && (group <= 0 || num(c, "templateCategoryGroupId") == group)), r);
            }
            case "template/v2/homeCategoryList": {
                List<JsonObject> cats = select("templateCategories", c -> true);
                for (JsonObject c : cats) {
                    Req q = new Req();
                    q.p.put("templateTagId", str(c, "templateTagId"));
                    List<JsonObject> ts = render(findTemplates(q, (int) num(c, "templateType")), r.user);
                    c.add("templateList", gson.toJsonTree(ts.subList(0, Math.min(6, ts.size()))));
                    c.addProperty("templateCount", ts.size());
                }
                return page(cats, r);
            }
            case "template/v2/detail":
            case "yqx/templateDetail": {
                long id = r.l("templateId", -1);
                for (JsonObject t : select("templates", t -> num(t, "templateId") == id)) {
                    return ok(template(t, r.user));
                }
                throw new Fail(ERR_NOT_FOUND, "模板不存在");
            }
            case "template/v2/searchList":
            case "yqx/searchList":
                return page(render(findTemplates(r, type), r.user), r);
            case "template/v2/recommendList":
            case "template/recommendList": {
                long id = r.l("templateId", 0);
                JsonObject self = null;
                for (JsonObject t : select("templates", t -> num(t, "templateId") == id)) {
                    self = t;
                }
                Req q = new Req();
                q.p.putAll(r.p);
                q.p.remove("templateId");
                List<JsonObject> found = findTemplates(q, self == null ? 1 : (int) num(self, "templateType"));
                found.removeIf(t -> num(t, "templateId") == id);
                long tag = self == null ? 0 : num(self, "templateTagId");
                found.sort(Comparator.comparingInt(t -> num(t, "templateTagId") == tag ? 0 : 1));
                if (p.equals("template/recommendList")) {
                    JsonObject pg = page(render(found, r.user), r);
                    return ok(pg.get("resultList"));
                }
                return page(render(found, r.user), r);
            }
            case "template/commonList": {
                String cate = r.s("cate");
                List<JsonObject> dims = select("dimensions", d -> cate.isEmpty() || str(d, "cate").equals(cate) || str(d, "name").contains(cate));
                dims.forEach(d -> d.add("blend", d.get("mmBleed")));
                return page(dims, r);
            }
            case "template/searchKeywordList": {
                String key = r.s("keyword").trim();
                List<JsonObject> out = new ArrayList<>();
                for (JsonElement k : arr("searchKeywords")) {
                    if (contains(k.getAsString(), key)) {
                        out.add(obj("keyword", k.getAsString(), "name", k.getAsString(), "searchName", k.getAsString()));
                    }
                }
                return all(out);
            }
            case "spliceTemplate/getSpliceTemplateTagList":
                return all(select("spliceTags", t -> true));
            case "spliceTemplate/getSpliceTemplateList": {
                Req q = new Req();
                q.p.putAll(r.p);
                q.p.put("isSplice", "1");
                return page(render(findTemplates(q, 1), r.user), r);
            }
            case "spliceTemplate/getDefault": {
                Req q = new Req();
                q.p.put("isSplice", "1");
                q.p.put("imageCount", r.s("imageCount"));
                List<JsonObject> found = findTemplates(q, 1);
                if (found.isEmpty()) {
                    q.p.remove("imageCount");
                    found = findTemplates(q, 1);
                }
                if (found.isEmpty()) {
                    throw new Fail(ERR_NOT_FOUND, "没有拼图模板");
                }
                return ok(template(found.get(0), r.user));
            }
            case "yqx/getDesignUrl":
            case "yqx/getShareUrl": {
                long id = r.l("templateId", 0);
                String code = r.s("code").isEmpty() ? md5(id + ":" + (r.user == null ? r.ua : r.user.userId)).substring(0, 12) : r.s("code");
                if (p.endsWith("DesignUrl") && r.s("code").isEmpty()) {
                    // a design made from a template takes one of the user's H5 designs, once per design
                    StubStore.User u = login(r);
                    List<String> made = store.state.uploads.computeIfAbsent("h5design:" + u.userId, k -> new ArrayList<>());
                    if (!made.contains(code)) {
                        if (u.h5DesignQuota <= 0) {
                            throw new Fail(ERR_QUOTA, "H5设计次数已用完");
                        }
                        u.h5DesignQuota--;
                        made.add(code);
                        store.save();
                    }
                }
                String url = baseUrl() + "h5/" + (p.endsWith("DesignUrl") ? "design" : "share") + "?templateId=" + id + "&code=" + code;
                String thumb = baseUrl() + "img/300x300/ab47bc/h5" + id + ".png";
                return ok(obj("url", url, "shareUrl", url, "designUrl", url, "messageUrl", baseUrl() + "h5/message?code=" + code, "code", code,
                        "name", templateName(id), "title", templateName(id), "desc", templateName(id), "thumbnail", thumb, "imgUrl", thumb));
            }
            case "yqx/messageList": {
                List<String> msgs = store.state.uploads.getOrDefault("h5msg:" + r.s("code"), new ArrayList<>());
                return ok(obj("code", r.s("code"), "count", msgs.size(), "list", msgs, "messageUrl", baseUrl() + "h5/message?code=" + r.s("code")));
            }
            case "yqx/uploadImage": {
                Part f = r.file("file");
                if (f == null) {
                    throw new Fail(ERR_PARAM, "缺少文件");
                }
                String url = saveUpload(f, r.user == null ? 0 : r.user.userId);
                store.state.uploads.computeIfAbsent("h5img:" + r.s("code"), k -> new ArrayList<>()).add(url);
                store.save();
                return ok(obj("url", url, "imageUrl", url, "imgUrl", url));
            }
            default:
                throw new Fail(ERR_NOT_FOUND, "接口不存在：" + p);
        }
    }

    private String templateName(long id) {
        for (JsonObject t : select("templates", t -> num(t, "templateId") == id)) {
            return str(t, "name");
        }
        return "";
    }

    /**
     * An H5 design's page (h5/design, or h5/share as published) shows the photos uploaded for the design's code
     * (yqx/uploadImage); the design page's buttons ask the app's bridge (bkDesign) for a photo, which comes back
     * through Biku.updateImage, and to save the page's picture (h5/picture/TEMPLATE/CODE.png), drawn from the
     * same content.
     */
    private Raw h5Page(Req r) throws IOException {
        Matcher picture = Pattern.compile("h5/picture/(\\d+)/([A-Za-z0-9]+)\\.png").matcher(r.path);
        if (picture.matches()) {
            return new Raw(200, "image/png", StubImages.png(h5Picture(Long.parseLong(picture.group(1)), picture.group(2))));
        }
        long id = r.l("templateId", 0);
        String code = r.s("code").replaceAll("[^A-Za-z0-9]", "");
        boolean design = r.path.equals("h5/design");
        // the app's own web pages (UrlConfig: agreement, privacy, help...) end in .html and are titled by their name
        String title = r.path.endsWith(".html") ? r.path.substring(3, r.path.length() - 5) : templateName(id);
        StringBuilder html = new StringBuilder("<!doctype html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>");
        if (design) {
            html.append("<script>var Biku = {updateImage: function (id, type, url, ratio) {var img = document.createElement('img');"
                    + " img.className = 'photo'; img.src = url; document.getElementById('photos').appendChild(img);}};</script>");
        }
        html.append("</head><body><h1>").append(title).append("</h1><img src=\"").append(baseUrl()).append("img/300x300/ab47bc/h5").append(id).append(".png\">");
        if (!code.isEmpty()) {
            html.append("<div id=\"photos\">");
            for (String url : store.state.uploads.getOrDefault("h5img:" + code, new ArrayList<>())) {
                html.append("<img class=\"photo\" src=\"").append(url).append("\">");
            }
            html.append("</div>");
        }
        if (design) {
            html.append("<button onclick=\"bkDesign.selectAndCropPhotoForH5Design('photo', 'image', '0')\">添加照片</button>")
                    .append("<button onclick=\"bkDesign.saveToAlbum('").append(baseUrl()).append("h5/picture/").append(id).append('/').append(code)
                    .append(".png')\">保存图片</button>");
        }
        html.append("<p>code ").append(code).append("</p></body></html>");
        return new Raw(200, "text/html;charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An H5 design's picture: the template's page in its colour, with the design's photos one under another in its middle. */
    private BufferedImage h5Picture(long id, String code) throws IOException {
        for (JsonObject t : select("templates", t -> num(t, "templateId") == id)) {
            int w = (int) num(t, "width"), h = (int) num(t, "height");
            int rgb = Integer.parseInt(str(t.getAsJsonArray("items").get(0).getAsJsonObject(), "color").replace("#", ""), 16);
            BufferedImage page = StubImages.read(StubImages.placeholder(w, h, rgb, "h5" + id));
            List<String> photos = store.state.uploads.getOrDefault("h5img:" + code, new ArrayList<>());
            int cw = w * 4 / 5, ch = h * 3 / 5 / Math.max(1, photos.size());
            Graphics2D g = page.createGraphics();
            for (int i = 0; i < photos.size(); i++) {
                g.drawImage(StubImages.videoFrame(imageAt(photos.get(i)), cw, ch, 0, 0, 1, 0, null, cw, ch), w / 10, h / 5 + i * ch, null);
            }
            g.dispose();
            return page;
        }
        throw new Fail(ERR_NOT_FOUND, "模板不存在");
    }

    // ------------------------------------------------------------------ works, designs, collections

    private StubStore.Collect findCollect(StubStore.User u, int type, long typeId) {
        for (StubStore.Collect c : store.state.collects) {
            if (c.userId == u.userId && c.type == type && c.typeId == typeId) {
                return c;
            }
        }
        return null;
    }

    private JsonObject worksJson(StubStore.Works w) {
        String root = baseUrl() + "works/" + w.userWorksId + "/";
        JsonArray items = new JsonArray();
        String cover = "";
        for (StubStore.WorksItem it : w.items) {
            String thumb = it.thumb == null ? "" : root + it.designId + "/" + it.thumb;
            if (cover.isEmpty()) {
                cover = thumb;
            }
            items.add(obj("designId", it.designId, "typeTemplateId", it.typeTemplateId, "index", it.index, "width", w.width, "height", w.height,
                    "jsonUrl", root + it.designId + "/data.json", "detectJsonUrl", "", "spliceJsonUrl", "",
                    "videoUrl", it.video == null ? "" : root + it.designId + "/" + it.video, "generateStatus", it.generateStatus,
                    "videoId", w.designType == 2 ? it.designId : 0, "finishTimeStamp", it.finishTimeStamp,
                    "videoInfo", it.videoInfo == null ? JsonNull.INSTANCE : JsonParser.parseString(it.videoInfo),
                    "previewImg", thumb, "imageUrl", thumb, "imgUrl", thumb, "userWorksId", w.userWorksId));
        }
        // a work made from a VIP template is a VIP work; no order is ever paid, so none is bought
        long vip = 0;
        for (JsonObject t : select("templates", t -> num(t, "templateId") == w.templateId)) {
            vip = num(t, "isVipTemplate");
        }
        // this server holds no work for review, so every work may be shared (shareContr 1)
        return obj("userWorksId", w.userWorksId, "worksId", w.userWorksId, "title", w.title, "name", w.title, "designType", w.designType,
                "templateId", w.templateId, "userId", w.userId, "width", w.width, "height", w.height, "sizeType", w.sizeType == 0 ? 1 : w.sizeType,
                "mmWidth", w.mmWidth, "mmHeight", w.mmHeight, "mmBleed", w.mmBleed, "imgDomain", root, "resDomain", root,
                "previewImg", cover, "cover", cover, "imgUrl", cover, "size", w.size, "state", 1, "editState", 0, "isVip", vip, "isBuy", 0,
                "isVipTemplate", vip, "isBuyTemplate", 0, "isCollect", store.state.collects.stream().anyMatch(c -> c.userId == w.userId && c.type == 2 && c.typeId == w.userWorksId) ? 1 : 0, "shareContr", 1, "createdTime", w.createdTime, "createdTimeMillis", w.createdTime,
                "updatedTime", w.updatedTime, "updatedTimeMillis", w.updatedTime, "itemList", items);
    }

    private StubStore.Works ownWorks(Req r, String key) {
        StubStore.User u = login(r);
        StubStore.Works w = store.state.works.get(r.l(key, -1));
        if (w == null || w.userId != u.userId) {
            throw new Fail(ERR_NOT_FOUND, "作品不存在");
        }
        return w;
    }

    private void deleteWorks(StubStore.Works w) {
        store.state.works.remove(w.userWorksId);
        store.state.collects.removeIf(c -> c.type == 2 && c.typeId == w.userWorksId);
        deleteTree(new File(store.worksDir, String.valueOf(w.userWorksId)));
    }

    private static void deleteTree(File f) {
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) {
                deleteTree(k);
            }
        }
        f.delete();
    }

    private Object works(Req r, String p) throws IOException {
        switch (p) {
            case "design/v2/generateId": {
                int n = Math.max(1, Math.min(r.i("num", 1), 100));
                List<Long> ids = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    ids.add(store.nextId());
                }
                store.save();
                return ok(obj("idList", ids, "imgDomain", baseUrl()));
            }
            case "design/v2/save":
                return saveDesign(r);
            case "userWorks/v2/list": {
                StubStore.User u = login(r);
                List<JsonObject> out = new ArrayList<>();
                store.state.works.values().stream().filter(w -> w.userId == u.userId)
                        .sorted(Comparator.comparingLong((StubStore.Works w) -> w.updatedTime).reversed()).forEach(w -> out.add(worksJson(w)));
                return page(out, r);
            }
            case "userWorks/v2/detail":
                return ok(worksJson(ownWorks(r, "userWorksId")));
            case "userWorks/v2/updateTitle": {
                StubStore.Works w = ownWorks(r, "userWorksId");
                if (r.s("title").trim().isEmpty()) {
                    throw new Fail(ERR_PARAM, "标题不能为空");
                }
                w.title = r.s("title").trim();
                w.updatedTime = System.currentTimeMillis();
                store.save();
                return ok(null);
            }
            case "userWorks/v2/delete": {
                StubStore.User u = login(r);
                for (String id : r.s("userWorksId").split(",")) {
                    StubStore.Works w = store.state.works.get(parseLong(id));
                    if (w == null || w.userId != u.userId) {
                        throw new Fail(ERR_NOT_FOUND, "作品不存在");
                    }
                    deleteWorks(w);
                }
                store.save();
                return ok(null);
            }
            case "userWorks/v2/copy": {
                StubStore.Works w = ownWorks(r, "userWorksId");
                StubStore.User u = login(r);
                checkCloud(u, w.size);
                StubStore.Works c = gson.fromJson(gson.toJson(w), StubStore.Works.class);
                c.userWorksId = store.nextId();
                c.title = w.title + " 副本";
                c.createdTime = c.updatedTime = System.currentTimeMillis();
                copyTree(new File(store.worksDir, String.valueOf(w.userWorksId)).toPath(), new File(store.worksDir, String.valueOf(c.userWorksId)).toPath());
                store.state.works.put(c.userWorksId, c);
                store.save();
                return ok(worksJson(c));
            }
            case "collect/v2/add": {
                StubStore.User u = login(r);
                int type = r.i("type", 1);
                long id = r.l("typeId", -1);
                boolean exists = type == 2 ? store.state.works.containsKey(id) && store.state.works.get(id).userId == u.userId
                        : !select("templates", t -> num(t, "templateId") == id).isEmpty();
                if (!exists) {
                    throw new Fail(ERR_NOT_FOUND, "收藏的内容不存在");
                }
                if (findCollect(u, type, id) == null) {
                    StubStore.Collect c = new StubStore.Collect();
                    c.collectId = store.nextId();
                    c.userId = u.userId;
                    c.type = type;
                    c.typeId = id;
                    c.time = System.currentTimeMillis();
                    store.state.collects.add(c);
                    store.save();
                }
                return ok(null);
            }
            case "collect/v2/delete": {
                StubStore.User u = login(r);
                StubStore.Collect c = findCollect(u, r.i("type", 1), r.l("typeId", -1));
                if (c == null) {
                    throw new Fail(ERR_NOT_FOUND, "尚未收藏");
                }
                store.state.collects.remove(c);
                store.save();
                return ok(null);
            }
            case "collect/v2/list": {
                StubStore.User u = login(r);
                List<JsonObject> out = new ArrayList<>();
                for (int i = store.state.collects.size() - 1; i >= 0; i--) {
                    StubStore.Collect c = store.state.collects.get(i);
                    if (c.userId != u.userId) {
                        continue;
                    }
                    JsonObject detail = null;
                    if (c.type == 2) {
                        StubStore.Works w = store.state.works.get(c.typeId);
                        detail = w == null ? null : worksJson(w);
                    } else {
                        for (JsonObject t : select("templates", t -> num(t, "templateId") == c.typeId)) {
                            detail = template(t, u);
                        }
                    }
                    if (detail == null) {
                        continue;
                    }
                    out.add(obj("collectId", c.collectId, "type", c.type, "typeId", c.typeId, "collectTime", c.time, "detail", detail));
                }
                return page(out, r);
            }
            default:
                throw new Fail(ERR_NOT_FOUND, "接口不存在：" + p);
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void checkCloud(StubStore.User u, long more) {
        long used = 0;
        for (StubStore.Works w : store.state.works.values()) {
            if (w.userId == u.userId) {
                used += w.size;
            }
        }
        if (used + more > (isVip(u) ? VIP_CLOUD : FREE_CLOUD)) {
            throw new Fail(ERR_CLOUD_FULL, "云空间已满");
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        if (!Files.exists(from)) {
            return;
        }
        try (java.util.stream.Stream<Path> s = Files.walk(from)) {
            for (Path f : (Iterable<Path>) s::iterator) {
                Path t = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(t);
                } else {
                    Files.copy(f, t);
                }
            }
        }
    }

    /** Keeps the uploaded zip unpacked under works/ID/ and records its items from the root data.json. */
    private Object saveDesign(Req r) throws IOException {
        StubStore.User u = login(r);
        long id = r.l("userWorksId", -1);
        Part zip = r.file("file");
        if (id <= 0 || zip == null) {
            throw new Fail(ERR_PARAM, "缺少作品ID或文件");
        }
        StubStore.Works old = store.state.works.get(id);
        if (old != null && old.userId != u.userId) {
            throw new Fail(ERR_PARAM, "作品属于其他用户");
        }
        checkCloud(u, zip.data.length - (old == null ? 0 : old.size));
        Path tmp = Files.createTempDirectory(store.dir.toPath(), "unzip");
        try {
            Path rootJson = null;
            try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(zip.data))) {
                ZipEntry e;
                while ((e = in.getNextEntry()) != null) {
                    Path f = tmp.resolve(e.getName()).normalize();
                    if (!f.startsWith(tmp)) {
                        throw new Fail(ERR_PARAM, "压缩包条目无效：" + e.getName());
                    }
                    if (e.isDirectory()) {
                        Files.createDirectories(f);
                        continue;
                    }
                    Files.createDirectories(f.getParent());
                    Files.copy(in, f);
                    if (f.getFileName().toString().equals("data.json") && (rootJson == null || f.getNameCount() < rootJson.getNameCount())) {
                        rootJson = f;
                    }
                }
            } catch (java.util.zip.ZipException e) {
                throw new Fail(ERR_PARAM, "文件不是压缩包：" + e.getMessage());
            }
            if (rootJson == null) {
                throw new Fail(ERR_PARAM, "压缩包中没有data.json");
            }
            JsonObject detail;
            try {
                detail = JsonParser.parseString(new String(Files.readAllBytes(rootJson), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(ERR_PARAM, "data.json无效：" + e.getMessage());
            }
            StubStore.Works w = old != null ? old : new StubStore.Works();
            w.userWorksId = id;
            w.userId = u.userId;
            w.title = r.s("title").isEmpty() ? (w.title == null ? "未命名设计" : w.title) : r.s("title");
            w.width = (int) num(detail, "width");
            w.height = (int) num(detail, "height");
            w.sizeType = (int) num(detail, "sizeType");
            w.mmWidth = (int) Math.round(dbl(detail, "mmWidth"));
            w.mmHeight = (int) Math.round(dbl(detail, "mmHeight"));
            w.mmBleed = (int) Math.round(dbl(detail, "mmBleed"));
            w.items = new ArrayList<>();
            Path root = rootJson.getParent();
            JsonArray items = detail.has("items") ? detail.getAsJsonArray("items") : new JsonArray();
            for (JsonElement e : items) {
                JsonObject it = e.getAsJsonObject();
                StubStore.WorksItem wi = new StubStore.WorksItem();
                wi.designId = num(it, "designId");
                wi.typeTemplateId = num(it, "typeTemplateId");
                wi.index = (int) num(it, "index");
                Path dir = root.resolve(String.valueOf(wi.designId));
                if (!Files.isRegularFile(dir.resolve("data.json"))) {
                    throw new Fail(ERR_PARAM, "页面" + wi.designId + "没有data.json");
                }
                wi.thumb = Files.exists(dir.resolve("thumb.png")) ? "thumb.png" : Files.exists(dir.resolve("thumb.jpg")) ? "thumb.jpg" : null;
                if (wi.typeTemplateId > 0 && w.templateId == 0) {
                    w.templateId = wi.typeTemplateId;
                }
                w.items.add(wi);
            }
            w.items.sort(Comparator.comparingInt(x -> x.index));
            File dest = new File(store.worksDir, String.valueOf(id));
            deleteTree(dest);
            Files.move(root, dest.toPath());
            Files.write(new File(dest, "design.zip").toPath(), zip.data);
            w.size = zip.data.length;
            long now = System.currentTimeMillis();
            if (w.createdTime == 0) {
                w.createdTime = now;
            }
            w.updatedTime = now;
            store.state.works.put(id, w);
            store.save();
            JsonObject res = worksJson(w);
            return ok(obj("userWorksId", id, "state", 1, "title", w.title, "previewImg", str(res, "previewImg"), "size", w.size));
        } finally {
            deleteTree(tmp.toFile());
        }
    }

    // ------------------------------------------------------------------ files and AI tasks

    /** Keeps an uploaded file under files/ and returns its URL; md5(URL) finds it again. */
    private String saveUpload(Part f, long userId) {
        String ext = f.filename != null && f.filename.matches(".*\\.[A-Za-z0-9]{1,5}") ? f.filename.substring(f.filename.lastIndexOf('.')).toLowerCase(Locale.ROOT) : "";
        if (ext.isEmpty()) {
            ext = f.data.length > 3 && f.data[0] == (byte) 0x89 && f.data[1] == 'P' ? ".png" : f.data.length > 2 && f.data[0] == (byte) 0xFF && f.data[1] == (byte) 0xD8 ? ".jpg" : ".bin";
        }
        return saveBytes(f.data, ext, userId);
    }

    private String saveBytes(byte[] data, String ext, long userId) {
        String name = (userId > 0 ? userId + "_" : "") + UUID.randomUUID().toString().replace("-", "") + ext;
        try {
            Files.write(new File(store.filesDir, name).toPath(), data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String url = baseUrl() + "files/" + name;
        store.state.filesByMd5.put(md5(url), name);
        return url;
    }

    /** The picture behind a URL this server gave out (uploads and catalogue placeholders). */
    private BufferedImage imageAt(String url) throws IOException {
        if (url == null || !url.startsWith(baseUrl())) {
            throw new Fail(ERR_PARAM, "请先上传图片");
        }
        String rel = url.substring(baseUrl().length());
        Raw raw = rel.startsWith("files/") ? serveFile(store.filesDir, rel.substring(6)) : rel.startsWith("img/") ? placeholder(rel)
                : rel.startsWith("works/") ? serveFile(store.worksDir, rel.substring(6)) : null;
        if (raw == null || raw.status != 200) {
            throw new Fail(ERR_NOT_FOUND, "图片不存在");
        }
        return StubImages.read(raw.body);
    }

    private String urlForMd5(String md5) {
        String name = store.state.filesByMd5.get(md5);
        if (name != null) {
            return baseUrl() + "files/" + name;
        }
        for (JsonObject e : select("exampleImages", e -> str(e, "oriImgUrlMd5").equals(md5))) {
            return str(e, "oriImgUrl");
        }
        throw new Fail(ERR_NOT_FOUND, "未知的图片");
    }

    private BufferedImage uploaded(Req r, String... names) throws IOException {
        Part f = r.file(names);
        if (f == null) {
            throw new Fail(ERR_PARAM, "缺少图片文件");
        }
        return StubImages.read(f.data);
    }

    private StubStore.Task task(Req r, String kind, String input) {
        StubStore.Task t = new StubStore.Task();
        t.taskId = UUID.randomUUID().toString().replace("-", "");
        t.userId = r.user == null ? 0 : r.user.userId;
        t.kind = kind;
        t.input = input;
        t.time = System.currentTimeMillis();
        store.state.tasks.put(t.taskId, t);
        return t;
    }

    private StubStore.Task taskOf(Req r, String kind) {
        StubStore.Task t = store.state.tasks.get(r.s("taskId"));
        if (t == null || !t.kind.equals(kind)) {
            throw new Fail(ERR_NOT_FOUND, "任务不存在");
        }
        return t;
    }

    private String png(BufferedImage img, Req r) {
        return saveBytes(StubImages.png(img), ".png", r.user == null ? 0 : r.user.userId);
    }

    private JsonObject segments(BufferedImage img, int type) {
        JsonArray instances = new JsonArray(), texts = new JsonArray();
        for (int[] b : StubImages.regions(img)) {
            List<List<Integer>> poly = List.of(List.of(b[0], b[1]), List.of(b[2], b[1]), List.of(b[2], b[3]), List.of(b[0], b[3]));
            if (type == 2) {
                texts.add(obj("box_coord", poly, "text", ""));
            } else {
                instances.add(obj("cls_name", "object", "score", 1.0, "box", List.of(b[0], b[1], b[2], b[3]), "mask_contours", List.of(poly)));
            }
        }
        return obj("instance_seg", instances, "text_seg", texts);
    }

    private void useQuota(StubStore.User u, String kind) {
        if (u == null || isVip(u)) {
            return;
        }
        int left = kind.equals("paint") ? u.txt2ImageQuota : kind.equals("cartoon") ? u.photo2cartoonQuota : kind.equals("background") ? u.backgroundQuota : u.creationQuota;
        if (left <= 0) {
            throw new Fail(ERR_QUOTA, "免费次数已用完");
        }
        switch (kind) {
            case "paint":
                u.txt2ImageQuota--;
                break;
            case "cartoon":
                u.photo2cartoonQuota--;
                break;
            case "background":
                u.backgroundQuota--;
                break;
            default:
                u.creationQuota--;
        }
    }

    private Object ai(Req r, String p) throws IOException {
        switch (p) {
            case "tools/cutImage": {
                BufferedImage img = uploaded(r, "imageFile");
                StubStore.Task t = task(r, "matting", null);
                t.resultUrl = png(StubImages.mask(img), r);
                store.save();
                return ok(obj("taskId", t.taskId));
            }
            case "tools/getCutImageResult": {
                String url;
                if (r.s("taskId").isEmpty()) {
                    url = png(StubImages.mask(imageAt(urlForMd5(r.s("oriImgUrlMd5")))), r);
                    store.save();
                } else {
                    url = taskOf(r, "matting").resultUrl;
                }
                return ok(obj("code", 0, "imageUrl", url, "taskId", r.s("taskId")));
            }
            case "tools/doImageInpaint": {
                BufferedImage src = uploaded(r, "srcImageFile");
                Part scribble = r.file("scribbleImageFile");
                StubStore.Task t = task(r, "inpaint", null);
                t.resultUrl = png(StubImages.inpaint(src, scribble == null ? null : StubImages.read(scribble.data)), r);
                store.save();
                return ok(obj("taskId", t.taskId));
            }
            case "tools/getImageInpaintResult":
                return ok(obj("code", 0, "imageUrl", taskOf(r, "inpaint").resultUrl, "taskId", r.s("taskId")));
            case "tools/doImagePortrait": {
                BufferedImage img = uploaded(r, "srcImageFile");
                int[] colors = {0xFFFFFF, 0x438EDB, 0xD9001B};
                int color = colors[Math.floorMod(r.i("templateType", 0), colors.length)];
                String url = png(StubImages.composite(img, null, color), r);
                store.save();
                return ok(obj("code", 0, "data", obj("result_image", url, "trans_x", 0, "trans_y", 0, "scale", 1.0)));
            }
            case "tools/superResolution/upload":
            case "tools/instanceAndTextSegment/upload":
            case "aiBackground/upload": {
                Part f = r.file("srcImageFile", "file");
                if (f == null) {
                    throw new Fail(ERR_PARAM, "缺少图片文件");
                }
                StubImages.read(f.data);
                String url = saveUpload(f, r.user == null ? 0 : r.user.userId);
                store.save();
                return ok(obj("imgUrl", url, "imageUrl", url, "imgUrlMd5", md5(url)));
            }
            case "tools/doImageSuperResolution/v2": {
                BufferedImage img = imageAt(r.s("imgUrl"));
                double factor = Math.min(r.d("scaleType", 1) + 1, 4096.0 / Math.max(img.getWidth(), img.getHeight()));
                StubStore.Task t = task(r, "superres", r.s("imgUrl"));
                t.resultUrl = png(StubImages.scale(img, Math.max(1, factor)), r);
                store.save();
                return ok(obj("taskId", t.taskId));
            }
            case "tools/superResolution/result": {
                String url;
                if (r.s("taskId").isEmpty()) {
                    BufferedImage img = imageAt(urlForMd5(r.s("oriImgUrlMd5")));
                    url = png(StubImages.scale(img, Math.min(2, 4096.0 / Math.max(img.getWidth(), img.getHeight()))), r);
                    store.save();
                } else {
                    url = taskOf(r, "superres").resultUrl;
                }
                return ok(obj("code", 0, "data", obj("upsample_image", url)));
            }
            case "tools/instanceAndTextSegment": {
                StubStore.Task t = task(r, "segment", r.s("imgUrl"));
                t.extra.put("data", segments(imageAt(r.s("imgUrl")), r.i("type", 1)));
                store.save();
                return ok(obj("taskId", t.taskId));
            }
            case "tools/instanceAndTextSegment/result": {
                JsonElement data;
                if (r.s("taskId").isEmpty()) {
                    data = segments(imageAt(urlForMd5(r.s("oriImgUrlMd5"))), r.i("type", 1));
                } else {
                    data = gson.toJsonTree(taskOf(r, "segment").extra.get("data"));
                }
                return ok(obj("code", 0, "data", data));
            }
            case "tools/uploadAiPaintingImage": {
                Part f = r.file("reference_image");
                if (f == null) {
                    throw new Fail(ERR_PARAM, "缺少参考图");
                }
                StubImages.read(f.data);
                String url = saveUpload(f, r.user == null ? 0 : r.user.userId);
                store.save();
                return ok(obj("referenceImageUrl", url));
            }
            case "tools/generateAiPainting": {
                StubStore.User u = login(r);
                String ref = r.s("referenceImageUrl");
                int n = Math.max(1, Math.min(r.i("num_samples", 1), 4));
                if (n > 1 && !isVip(u)) {
                    throw new Fail(ERR_NOT_PAID, "生成多张图片需要开通会员");
                }
                if (r.i("decreaseQuota", 0) == 1) {
                    useQuota(u, ref.isEmpty() ? "paint" : "cartoon");
                }
                StubStore.Task t = task(r, "painting", ref);
                List<JsonObject> images = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    BufferedImage img;
                    if (!ref.isEmpty()) {
                        img = StubImages.cartoon(imageAt(ref));
                    } else {
                        double aspect = r.d("aspect", 1);
                        aspect = aspect <= 0 ? 1 : aspect;
                        int w = aspect >= 1 ? 768 : (int) (768 * aspect), h = aspect >= 1 ? (int) (768 / aspect) : 768;
                        img = StubImages.fromText(r.s("prompt") + "#" + r.s("style") + "#" + i, Math.max(64, w), Math.max(64, h));
                    }
                    images.add(obj("imageUrl", png(img, r), "isUnsafe", 0));
                }
                t.extra.put("images", images);
                store.save();
                return ok(obj("taskId", t.taskId));
            }
            case "tools/getAiPaintingResult":
                return ok(obj("code", 0, "data", obj("result_images", taskOf(r, "painting").extra.get("images"))));
            case "tools/decreaseAiPaintQuota":
                useQuota(login(r), "paint");
                store.save();
                return ok(null);
            case "tools/decreasePhoto2cartoonQuota":
                useQuota(login(r), "cartoon");
                store.save();
                return ok(null);
            case "aiBackground/decrease":
                useQuota(login(r), "background");
                store.save();
                return ok(null);
            case "ai/style/list":
                return page(select("aiPaintingStyles", s -> true), r);
            case "aiPaintingTemplate/list":
                return page(select("aiPaintingTemplates", s -> true), r);
            case "aiBackgroundType/list":
                return page(select("aiBackgroundCategories", s -> true), r);
            case "aiBackgroundList/list": {
                long type = r.l("typeId", 0);
                return all(select("aiBackgroundTemplates", s -> type <= 0 || num(s, "typeId") == type));
            }
            case "aiBackground/generate": {
                StubStore.User u = login(r);
                BufferedImage img = imageAt(r.s("imageUrl"));
                BufferedImage mask = r.s("maskUrl").isEmpty() ? null : imageAt(r.s("maskUrl"));
                long style = r.l("style", 0);
                int color = 0xE0E0E0 ^ (r.s("prompt").hashCode() & 0x3F3F3F);
                for (JsonObject b : select("aiBackgroundTemplates", b -> num(b, "styleId") == style)) {
                    color = Integer.parseInt(str(b, "color").replace("#", ""), 16);
                }
                int n = Math.max(1, Math.min(r.i("numSamples", 1), 4));
                StubStore.Task t = task(r, "background", r.s("imageUrl"));
                t.userId = u.userId;
                List<JsonObject> images = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    int c = Math.floorMod(color + i * 0x101010, 0x1000000);
                    BufferedImage behind = StubImages.background(img.getWidth(), img.getHeight(), c, r.s("prompt") + "#" + t.taskId + "#" + i);
                    images.add(obj("imageUrl", png(StubImages.composite(img, mask, behind), r), "isUnsafe", 0));
                }
                t.extra.put("images", images);
                store.save();
                return ok(obj("taskId", t.taskId));
            }
            case "aiBackground/result": {
                StubStore.Task t = taskOf(r, "background");
                if (t.status == 2) {
                    return ok(obj("code", 1, "data", obj("result_images", new JsonArray())));
                }
                return ok(obj("code", 0, "data", obj("result_images", t.extra.get("images"))));
            }
            case "aiBackground/task/cancel": {
                String body = new String(r.body, StandardCharsets.UTF_8);
                for (StubStore.Task t : store.state.tasks.values()) {
                    if (t.kind.equals("background") && (body.contains(t.taskId) || r.s("taskId").equals(t.taskId))) {
                        t.status = 2;
                    }
                }
                store.save();
                return ok(null);
            }
            case "tools/createChat": {
                StubStore.User u = login(r);
                StubStore.Task t = task(r, "chat", null);
                t.userId = u.userId;
                store.save();
                return ok(obj("chatId", t.taskId));
            }
            case "tools/creation": {
                StubStore.User u = login(r);
                StubStore.Task chat = store.state.tasks.get(r.s("chatId"));
                if (chat == null || !chat.kind.equals("chat") || chat.userId != u.userId) {
                    throw new Fail(ERR_NOT_FOUND, "对话不存在");
                }
                if (r.s("content").trim().isEmpty()) {
                    throw new Fail(ERR_PARAM, "内容不能为空");
                }
                useQuota(u, "creation");
                StubStore.Task t = task(r, "chatResult", r.s("chatId"));
                t.text = compose(r.s("content").trim());
                store.save();
                return ok(obj("taskId", t.taskId));
            }
            case "tools/getChatResult": {
                StubStore.Task t = taskOf(r, "chatResult");
                return all(List.of(obj("content", t.text, "finishReason", "stop", "taskId", t.taskId)));
            }
            case "tools/get/exampleImg": {
                String type = r.s("type");
                return all(select("exampleImages", e -> type.isEmpty() || str(e, "type").equals(type)));
            }
            case "aiPortrait/batchUploadImageAndCheck": {
                login(r);
                List<Part> files = r.files.getOrDefault("files", new ArrayList<>());
                if (files.isEmpty() || r.s("uuid").isEmpty()) {
                    throw new Fail(ERR_PARAM, "缺少uuid或文件");
                }
                List<String> urls = store.state.uploads.computeIfAbsent("portrait:" + r.s("uuid"), k -> new ArrayList<>());
                for (Part f : files) {
                    StubImages.read(f.data);
                    urls.add(saveUpload(f, r.user.userId));
                }
                store.save();
                return ok(obj("uuid", r.s("uuid"), "count", urls.size()));
            }
            case "aiPortrait/generate": {
                StubStore.User u = login(r);
                List<String> photos = store.state.uploads.get("portrait:" + r.s("uuid"));
                if (photos == null || photos.isEmpty()) {
                    throw new Fail(ERR_PARAM, "请先上传照片");
                }
                // an AI avatar order: product type 11, as the app's AIAvatarPaymentActivity orders it
                boolean paid = false;
                for (StubStore.Order o : store.state.orders.values()) {
                    paid |= o.userId == u.userId && o.paid && o.productType == 11 && !store.state.uploads.containsKey("used:" + o.orderNo);
                }
                if (!paid) {
                    throw new Fail(ERR_NOT_PAID, "AI头像需要先支付订单");
                }
                StubStore.Task t = task(r, "portrait", r.s("uuid"));
                t.userId = u.userId;
                List<String> images = new ArrayList<>();
                for (String ph : photos) {
                    images.add(png(StubImages.cartoon(imageAt(ph)), r));
                }
                t.extra.put("aiPortraitId", store.nextId());
                t.extra.put("images", images);
                t.extra.put("genderType", r.i("genderType", 0));
                // 2: done, the app's AIAvatarDetail.GENERATE_STATUS_SUCCEED
                t.status = 2;
                for (StubStore.Order o : store.state.orders.values()) {
                    if (o.userId == u.userId && o.paid && o.productType == 11 && !store.state.uploads.containsKey("used:" + o.orderNo)) {
                        store.state.uploads.put("used:" + o.orderNo, List.of(t.taskId));
                        break;
                    }
                }
                store.save();
                return ok(portrait(t));
            }
            case "aiPortrait/list": {
                StubStore.User u = login(r);
                List<JsonObject> out = new ArrayList<>();
                store.state.tasks.values().stream().filter(t -> t.kind.equals("portrait") && t.userId == u.userId).forEach(t -> out.add(portrait(t)));
                return page(out, r);
            }
            case "aiPortrait/detail": {
                StubStore.User u = login(r);
                List<JsonObject> out = new ArrayList<>();
                for (StubStore.Task t : store.state.tasks.values()) {
                    if (t.kind.equals("portrait") && t.userId == u.userId && String.valueOf(((Number) t.extra.get("aiPortraitId")).longValue()).equals(r.s("aiPortraitId"))) {
                        out.add(portrait(t));
                    }
                }
                return all(out);
            }
            case "aiPortrait/getFinishTagCount": {
                StubStore.User u = login(r);
                long n = store.state.tasks.values().stream().filter(t -> t.kind.equals("portrait") && t.userId == u.userId && t.status == 2).count();
                return ok(obj("count", n));
            }
            case "video/uploadImage": {
                Part f = r.file("file");
                if (f == null) {
                    throw new Fail(ERR_PARAM, "缺少文件");
                }
                // the photo for one slot (asset path) of the template, kept under the making's uuid
                boolean slot = false;
                for (JsonElement a : videoTemplate(r.l("templateId", -1)).getAsJsonObject("video").getAsJsonArray("assets")) {
                    slot |= str(a.getAsJsonObject(), "p").equals(r.s("fileName"));
                }
                if (!slot) {
                    throw new Fail(ERR_PARAM, "模板没有照片位：" + r.s("fileName"));
                }
                String url = saveUpload(f, r.user == null ? 0 : r.user.userId);
                store.state.uploads.put("video:" + r.s("uuid") + "/" + r.s("fileName"), new ArrayList<>(List.of(url)));
                store.save();
                return ok(obj("url", url, "fileName", r.s("fileName")));
            }
            case "video/generateVideo":
                return generateVideo(r);
            case "video/getVideoByVideoId": {
                StubStore.User u = login(r);
                List<JsonObject> out = new ArrayList<>();
                for (String id : r.s("videoIds").split(",")) {
                    StubStore.Works w = store.state.works.get(parseLong(id));
                    if (w != null && w.userId == u.userId && w.designType == 2) {
                        out.add(videoJson(w));
                    }
                }
                return all(out);
            }
            default:
                throw new Fail(ERR_NOT_FOUND, "接口不存在：" + p);
        }
    }

    private JsonObject videoTemplate(long id) {
        for (JsonObject t : select("templates", t -> num(t, "templateId") == id && t.has("video"))) {
            return t;
        }
        throw new Fail(ERR_NOT_FOUND, "视频模板不存在");
    }

    /** A video works as the app's VideoTemplateContent reads it. */
    private JsonObject videoJson(StubStore.Works w) {
        JsonObject item = worksJson(w).getAsJsonArray("itemList").get(0).getAsJsonObject();
        return obj("videoId", w.userWorksId, "generateStatus", num(item, "generateStatus"), "finishTimeStamp", num(item, "finishTimeStamp"),
                "previewImg", str(item, "previewImg"), "videoUrl", str(item, "videoUrl"), "jsonUrl", item.get("videoInfo").toString());
    }

    /**
     * Makes a video from the photos uploaded for the uuid (or given by URL) placed as imageParams says,
     * with the texts of textParams: the user's new video works, being made until the frames are drawn
     * and written (videoJson tells how far it is).
     */
    private Object generateVideo(Req r) throws IOException {
        StubStore.User u = login(r);
        JsonObject t = videoTemplate(r.l("templateId", -1));
        JsonObject config = t.getAsJsonObject("video").deepCopy();
        JsonArray assets = config.getAsJsonArray("assets");
        JsonArray images, texts;
        try {
            images = JsonParser.parseString(r.s("imageParams")).getAsJsonArray();
            texts = r.s("textParams").isEmpty() ? new JsonArray() : JsonParser.parseString(r.s("textParams")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail(ERR_PARAM, "imageParams和textParams必须是JSON数组");
        }
        if (images.size() != assets.size()) {
            throw new Fail(ERR_PARAM, "该模板需要" + assets.size() + "张照片");
        }
        List<BufferedImage> photos = new ArrayList<>();
        for (JsonElement e : images) {
            JsonObject image = e.getAsJsonObject();
            String name = str(image, "fileName");
            List<String> uploaded = store.state.uploads.get("video:" + r.s("uuid") + "/" + name);
            String url = name.startsWith("http") ? name : uploaded == null ? null : uploaded.get(0);
            if (url == null) {
                throw new Fail(ERR_PARAM, "照片" + name + "尚未上传");
            }
            photos.add(imageAt(url));
            image.addProperty("fileName", url);
        }
        StringBuilder caption = new StringBuilder();
        for (JsonElement e : texts.size() > 0 || !config.has("textParam") ? texts : config.getAsJsonArray("textParam")) {
            caption.append(caption.length() > 0 ? " " : "").append(str(e.getAsJsonObject(), "text"));
        }
        config.add("imageParam", images);
        if (texts.size() > 0) {
            config.add("textParam", texts);
        }

        StubStore.Works w = new StubStore.Works();
        w.userWorksId = store.nextId();
        w.userId = u.userId;
        w.title = str(t, "name");
        w.designType = 2;
        w.templateId = num(t, "templateId");
        w.width = (int) num(t, "width");
        w.height = (int) num(t, "height");
        w.sizeType = 1;
        w.createdTime = w.updatedTime = System.currentTimeMillis();
        StubStore.WorksItem it = new StubStore.WorksItem();
        it.designId = w.userWorksId;
        it.typeTemplateId = w.templateId;
        it.generateStatus = 1;
        it.finishTimeStamp = w.createdTime + 1000L * photos.size();
        it.videoInfo = gson.toJson(config);
        w.items.add(it);
        store.state.works.put(w.userWorksId, w);
        store.save();

        int fps = 2, seconds = Math.max(1, (int) num(t, "videoSeconds"));
        Thread render = new Thread(() -> {
            try {
                List<BufferedImage> frames = new ArrayList<>();
                for (int i = 0; i < photos.size(); i++) {
                    JsonObject image = images.get(i).getAsJsonObject();
                    JsonObject slot = assets.get(i).getAsJsonObject();
                    BufferedImage frame = StubImages.videoFrame(photos.get(i), (int) num(slot, "w"), (int) num(slot, "h"), dbl(image, "x"), dbl(image, "y"),
                            dbl(image, "scale"), dbl(image, "rotate"), caption.toString(), w.width, w.height);
                    for (int f = 0; f < Math.max(1, seconds * fps / photos.size()); f++) {
                        frames.add(frame);
                    }
                }
                byte[] avi = StubImages.mjpegAvi(frames, fps);
                File dir = new File(store.worksDir, w.userWorksId + "/" + it.designId);
                dir.mkdirs();
                Files.write(new File(dir, "video.avi").toPath(), avi);
                Files.write(new File(dir, "thumb.png").toPath(), StubImages.png(frames.get(0)));
                synchronized (this) {
                    it.video = "video.avi";
                    it.thumb = "thumb.png";
                    it.generateStatus = 2;
                    w.size = avi.length;
                    w.updatedTime = System.currentTimeMillis();
                    store.save();
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                synchronized (this) {
                    it.generateStatus = 3;
                    store.save();
                }
            }
        }, "stub-server-video");
        render.setDaemon(true);
        render.start();
        return ok(videoJson(w));
    }

    /**
     * A reply written from the request alone, as no language model stands behind this server: the
     * subject is the quoted text or what follows the colon, the tone is what "以…的风格" or
     * "用…的语气" names, and the kind asked for (a poem, titles, or else a passage) shapes the lines.
     */
    static String compose(String request) {
        Matcher m = Pattern.compile("[“\"「]([^”\"」]+)[”\"」]").matcher(request);
        String subject = m.find() ? m.group(1) : request.replaceFirst("^.*[：:]", "").trim();
        subject = subject.isEmpty() ? request : subject;
        m = Pattern.compile("[以用](.+?)的(风格|语气)").matcher(request);
        String tone = m.find() ? m.group(1) : "";
        String[] words = subject.replaceFirst("^[\\s，,。.！!、]+", "").split("\\s*[，,。.！!、]+\\s*");
        words = words.length == 0 ? new String[]{subject} : words;
        String lead = words[0], last = words[words.length - 1];
        StringBuilder out = new StringBuilder();
        if (request.contains("诗")) {
            out.append("《").append(subject).append("》\n")
                    .append("晨光初照").append(lead).append("，\n")
                    .append("清风细语说").append(last).append("。\n")
                    .append("一程山水一程梦，\n")
                    .append("心中长留").append(subject).append("。");
        } else if (request.contains("标题")) {
            out.append("1. ").append(subject).append("，这次真的不一样！\n")
                    .append("2. 关于").append(lead).append("，你一定想知道的三件事\n")
                    .append("3. ").append(tone.isEmpty() ? "" : tone + "推荐｜").append(last).append("，错过再等一年");
        } else {
            out.append(tone.isEmpty() ? "" : "【" + tone + "】").append(subject).append("\n")
                    .append("说起").append(lead).append("，总有说不完的好。")
                    .append(words.length > 1 ? "从" + lead + "到" + last + "，每一处都值得细细品味。" : "每一个细节，都值得细细品味。")
                    .append("\n就在此刻，和").append(subject).append("来一场不期而遇吧！");
        }
        return out.toString();
    }

    private JsonObject portrait(StubStore.Task t) {
        return obj("aiPortraitId", t.extra.get("aiPortraitId"), "title", "AI头像", "status", t.status, "dueSec", 0,
                "images", t.extra.get("images"), "genderType", t.extra.get("genderType"), "createdTime", t.time);
    }

    // ------------------------------------------------------------------ config, materials, orders, feedback

    private Object misc(Req r, String p) throws IOException {
        switch (p) {
            case "common/getAppConfig":
                return ok(catalog.get("appConfig"));
            case "common/bannerList":
                return all(select("banners", b -> true));
            case "common/listVipPrice": {
                // 0 (the personal VIP pages and banners) asks for the personal combos, 3 the enterprise ones, 4 the AI avatar packages
                int type = Math.max(1, r.i("type", 0));
                List<JsonObject> combos = select("vipCombos", c -> num(c, "type") == type);
                // a discount price holds only while the user's promotion runs, as the app tells it (isDiscount 1)
                if (r.i("isDiscount", 0) != 1) {
                    combos.forEach(c -> c.remove("discountPrice"));
                }
                return all(combos);
            }
            case "order/getPrice": {
                JsonObject c = combo(r);
                if (!r.s("couponCode").isEmpty()) {
                    throw new Fail(ERR_INVALID_CODE, "优惠码无效");
                }
                int buy = Math.max(1, r.i("buyNum", 1));
                c.addProperty("buyNum", buy);
                c.addProperty("price", Math.round(dbl(c, "price") * buy * 100) / 100.0);
                if (r.i("isDiscount", 0) == 1) {
                    c.addProperty("discountPrice", Math.round(dbl(c, "discountPrice") * buy * 100) / 100.0);
                } else {
                    c.remove("discountPrice");
                }
                c.addProperty("descr", c.get("name").getAsString() + " x" + buy);
                return ok(c);
            }
            case "order/aliUnifiedOrder":
            case "order/wxUnifiedOrder": {
                StubStore.User u = login(r);
                JsonObject c = combo(r);
                if (!r.s("couponCode").isEmpty()) {
                    throw new Fail(ERR_INVALID_CODE, "优惠码无效");
                }
                StubStore.Order o = new StubStore.Order();
                o.orderNo = "SO" + store.nextId() + String.format("%04d", random.nextInt(10000));
                o.userId = u.userId;
                o.productId = r.l("productId", 0);
                o.productType = r.i("productType", (int) num(c, "type"));
                o.buyNum = Math.max(1, r.i("buyNum", 1));
                o.couponCode = r.s("couponCode");
                o.paySource = r.s("paySource");
                o.isDiscount = r.i("isDiscount", 0);
                o.channel = p.contains("ali") ? "alipay" : "wxpay";
                o.amount = Math.round((o.isDiscount == 1 ? c.get("discountPrice").getAsDouble() : c.get("price").getAsDouble()) * o.buyNum * 100) / 100.0;
                o.days = (int) num(c, "days");
                o.createdTime = System.currentTimeMillis();
                store.state.orders.put(o.orderNo, o);
                store.save();
                if (o.channel.equals("alipay")) {
                    // This pay string carries only the trade number, amount, subject and time. It
                    // has no app id, method, charset or signature, which an Alipay order string
                    // needs before Alipay will take it, so the Alipay SDK cannot complete a
                    // payment with it. This matches the header: orders made here stay unpaid.
                    String info = "out_trade_no=" + o.orderNo + "&total_amount=" + o.amount + "&subject=" + str(c, "name") + "&timestamp=" + o.createdTime;
                    return ok(obj("payInfo", info, "orderNo", o.orderNo));
                }
                String nonce = UUID.randomUUID().toString().replace("-", "");
                long ts = o.createdTime / 1000;
                // These app-pay fields differ from what WeChat Pay needs. The appid and partnerid
                // are empty, and the sign is only the upper-cased MD5 of order number, nonce and
                // timestamp. WeChat Pay requires the merchant's appid and partnerid and a sign
                // made with the merchant's key over the payment fields, so the WeChat SDK cannot
                // complete a payment with these.
                return ok(obj("appid", "", "partnerid", "", "prepayid", o.orderNo, "package", "Sign=WXPay", "noncestr", nonce, "timestamp", ts,
                        "sign", md5(o.orderNo + nonce + ts).toUpperCase(Locale.ROOT), "orderNo", o.orderNo));
            }
            case "common/feedBack": {
                StubStore.Feedback f = new StubStore.Feedback();
                f.id = store.nextId();
                f.userId = r.user == null ? 0 : r.user.userId;
                f.ua = r.ua;
                f.content = r.s("feedBackContent");
                f.contact = r.s("feedBackContact");
                f.detail = r.s("feedBackDetailInfo");
                if (f.content.trim().isEmpty()) {
                    throw new Fail(ERR_PARAM, "反馈内容不能为空");
                }
                for (List<Part> parts : r.files.values()) {
                    for (Part part : parts) {
                        f.files.add(saveUpload(part, f.userId));
                    }
                }
                f.time = System.currentTimeMillis();
                store.state.feedback.add(f);
                store.save();
                return ok(obj("feedbackId", f.id));
            }
            case "common/grab": {
                String content = r.s("content");
                List<String> images = new ArrayList<>(), videos = new ArrayList<>();
                Matcher m = Pattern.compile("https?://[^\\s\"'<>]+").matcher(content);
                while (m.find()) {
                    String u = m.group();
                    String lower = u.toLowerCase(Locale.ROOT);
                    if (lower.matches(".*\\.(mp4|mov|m3u8)(\\?.*)?")) {
                        videos.add(u);
                    } else if (lower.matches(".*\\.(png|jpe?g|gif|webp)(\\?.*)?")) {
                        images.add(u);
                    }
                }
                String text = m.replaceAll(" ").replaceAll("<[^>]*>", " ").replaceAll("[ \\t]+", " ").trim();
                return ok(obj("text", text.isEmpty() ? List.of() : List.of(text), "images", images, "videos", videos, "imgWidth", r.i("imgWidth", 0), "imgHeight", r.i("imgHeight", 0)));
            }
            case "adv/report/install":
            case "adv/report/register":
            case "adv/report/payment": {
                Map<String, Object> rep = new LinkedHashMap<>();
                rep.put("kind", p.substring(p.lastIndexOf('/') + 1));
                rep.put("ua", r.ua);
                rep.put("body", new String(r.body, StandardCharsets.UTF_8));
                rep.put("time", System.currentTimeMillis());
                store.state.reports.add(rep);
                store.save();
                return ok(null);
            }
            case "moment/uploadResource":
            case "teamAlbum/uploadPhotos": {
                login(r);
                List<String> urls = new ArrayList<>();
                for (Part f : r.files.getOrDefault("files", new ArrayList<>())) {
                    urls.add(saveUpload(f, r.user.userId));
                }
                String key = p.startsWith("moment") ? "moment:" + r.s("momentId") : "team:" + r.s("teamId") + ":" + r.s("teamAlbumId");
                store.state.uploads.computeIfAbsent(key, k -> new ArrayList<>()).addAll(urls);
                store.save();
                if (p.startsWith("moment")) {
                    JsonArray list = new JsonArray();
                    urls.forEach(list::add);
                    return listOf(list, 1, urls.size(), urls.size());
                }
                return ok(obj("urls", urls));
            }
            case "material/typeface/list":
                return page(select("typefaces", t -> true), r);
            case "material/typeface/detail": {
                String name = r.s("psdTypefaceName");
                for (JsonObject t : select("typefaces", t -> str(t, "psdTypefaceName").equals(name) || str(t, "name").equals(name))) {
                    return ok(t);
                }
                throw new Fail(ERR_NOT_FOUND, "字体不存在");
            }
            case "material/typeface/cut": {
                List<JsonObject> out = new ArrayList<>();
                JsonArray asks;
                try {
                    asks = JsonParser.parseString(r.s("contentList")).getAsJsonArray();
                } catch (RuntimeException e) {
                    throw new Fail(ERR_PARAM, "contentList必须是JSON数组");
                }
                for (JsonElement e : asks) {
                    String name = str(e.getAsJsonObject(), "psdTypefaceName");
                    for (JsonObject t : select("typefaces", t -> str(t, "psdTypefaceName").equals(name))) {
                        File font = new File(store.dir, "fonts/" + str(t, "typefaceFileName"));
                        out.add(obj("psdTypefaceName", name, "content", str(e.getAsJsonObject(), "content"),
                                "url", font.isFile() ? baseUrl() + "res/font/" + font.getName() : ""));
                    }
                }
                return all(out);
            }
            case "material/vein/list":
                return page(select("veins", v -> true), r);
            case "material/wordTemplate/groupList":
                return page(select("wordTemplateGroups", g -> true), r);
            case "material/wordTemplate/listByGroup": {
                long g = r.l("wordTemplateGroupId", 0);
                return page(strip(select("wordTemplates", w -> g <= 0 || num(w, "wordTemplateGroupId") == g)), r);
            }
            case "style/list": {
                int type = r.i("type", 0);
                return page(strip(select(type == 2 ? "textEffects" : "styles", s -> type <= 0 || num(s, "type") == type)), r);
            }
            case "style/listAllTag": {
                boolean bg = r.i("isUseInBackground", 0) == 1;
                return all(select("styleTags", t -> !bg || num(t, "isUseInBackground") == 1));
            }
            case "style/listByStyleTagId": {
                long tag = r.l("styleTagId", 0);
                return page(strip(select("styles", s -> num(s, "styleTagId") == tag)), r);
            }
            case "style/listCutImageTemplate":
                return page(strip(select("styles", s -> num(s, "type") == 2)), r);
            case "watermarkTemplate/listAllTag":
                return all(select("watermarkTags", t -> true));
            case "watermarkTemplate/listByTagId": {
                long tag = r.l("watermarkTemplateTagId", 0);
                return page(strip(select("watermarks", w -> num(w, "watermarkTemplateTagId") == tag)), r);
            }
            case "photo/photoCategory/list":
                return page(select("photoCategories", c -> true), r);
            case "photo/photoCategory/listPhoto": {
                long c = r.l("photoCategoryId", 0);
                return page(select("photos", ph -> num(ph, "photoCategoryId") == c), r);
            }
            case "photo/wallpaperCategory/list":
                return page(select("wallpaperCategories", c -> true), r);
            case "photo/wallpaperCategory/listPhoto": {
                long c = r.l("wallpaperCategoryId", 0);
                return page(select("photos", ph -> num(ph, "wallpaperCategoryId") == c), r);
            }
            case "photo/searchList": {
                String key = r.s("keyword").trim();
                int type = r.i("type", 0);
                List<JsonObject> found = select("photos", ph -> contains(str(ph, "keywords"), key) && (type <= 0 || num(ph, "type") == type));
                JsonObject pg = page(found, r).getAsJsonObject("resultList");
                JsonObject g = pg.deepCopy();
                g.addProperty("total", found.size());
                g.addProperty("totalHits", found.size());
                g.add("hits", pg.get("list"));
                return ok(g);
            }
            case "sticky/tagList":
                return all(select("stickyTags", t -> true));
            case "sticky/searchList": {
                String key = r.s("keyword").trim();
                long tag = r.l("stickyTagId", 0);
                return page(select("stickers", s -> contains(str(s, "name") + " " + str(s, "keywords"), key) && (tag <= 0 || num(s, "stickyTagId") == tag)), r);
            }
            default:
                if (p.startsWith("res/font/")) {
                    String name = p.substring(9);
                    File own = new File(store.dir, "fonts/" + name);
                    // a catalogue font without a file of its own is served as the font on the class path that stands in for it
                    for (JsonObject t : select("typefaces", t -> !own.isFile() && str(t, "typefaceFileName").equals(name))) {
                        try (InputStream in = ApiStubServer.class.getClassLoader().getResourceAsStream(str(t, "_fontFile"))) {
                            if (in != null) {
                                return new Raw(200, "font/ttf", in.readAllBytes());
                            }
                        }
                    }
                    return serveFile(new File(store.dir, "fonts"), name);
                }
                if (r.method.equals("GET") && p.isEmpty()) {
                    return new Raw(200, "text/plain", ("stub server " + baseUrl()).getBytes(StandardCharsets.UTF_8));
                }
                throw new Fail(ERR_NOT_FOUND, "接口不存在：" + p);
        }
    }

    private static List<JsonObject> strip(List<JsonObject> items) {
        items.forEach(o -> {
            o.remove("json");
            o.remove("detectJson");
        });
        return items;
    }

    private JsonObject combo(Req r) {
        long id = r.l("productId", -1);
        for (JsonObject c : select("vipCombos", c -> num(c, "id") == id)) {
            return c;
        }
        throw new Fail(ERR_NOT_FOUND, "商品不存在");
    }
}
