/**
 * Stand-in for the app's backend server (no real server can be had here): an HTTP server on 127.0.0.1
 * (the JDK's com.sun.net.httpserver) that keeps users, friends, conversations, groups, chat rooms,
 * favorites and notices in memory and answers every path the app calls with the JSON its callers parse.
 * Codes a real server would send by SMS or draw in a captcha image are printed in its log and can be
 * read with {@link #lastSmsCode(String)} and {@link #lastCaptcha()}.
 * <p>
 * Session: sign-in answers a new token in {@code Set-Cookie: SESSION=<token>}; the app keeps it and sends
 * {@code Cookie: SESSION=<token>} on every call, which names the user.
 */
package com.dravavex.im.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.hyphenate.chat.EMClient;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class BackendServer {

    /** One endpoint: answers the "data" of the reply, or throws {@link Fail}. */
    interface Api {
        JsonElement call(Req q) throws Exception;
    }

    /** A refused call: answered as success:false with this message. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /** One parsed request. */
    static class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();  // file name -> bytes
        String session = "";
        JsonObject me;
        final JsonObject out = new JsonObject();
        String setCookie;

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }
    }

    private static final String AREAS = "北京:东城区,西城区,朝阳区,海淀区,丰台区;天津:和平区,河西区,南开区,滨海新区;"
            + "上海:黄浦区,徐汇区,静安区,浦东新区;重庆:渝中区,江北区,南岸区,沙坪坝区;河北:石家庄,唐山,保定,邯郸;"
            + "山西:太原,大同,运城;内蒙古:呼和浩特,包头;辽宁:沈阳,大连,鞍山;吉林:长春,吉林;黑龙江:哈尔滨,齐齐哈尔,大庆;"
            + "江苏:南京,苏州,无锡,常州,南通;浙江:杭州,宁波,温州,绍兴,金华;安徽:合肥,芜湖,蚌埠;福建:福州,厦门,泉州;"
            + "江西:南昌,赣州,九江;山东:济南,青岛,烟台,潍坊;河南:郑州,洛阳,开封;湖北:武汉,宜昌,襄阳;湖南:长沙,株洲,湘潭;"
            + "广东:广州,深圳,珠海,佛山,东莞;广西:南宁,桂林,柳州;海南:海口,三亚;四川:成都,绵阳,德阳;贵州:贵阳,遵义;"
            + "云南:昆明,大理,丽江;西藏:拉萨;陕西:西安,咸阳,宝鸡;甘肃:兰州,天水;青海:西宁;宁夏:银川;新疆:乌鲁木齐,克拉玛依;"
            + "香港:香港;澳门:澳门;台湾:台北,高雄";
    private static final String TRADES = "互联网,金融,教育,医疗,制造,零售,餐饮,房地产,物流,文化传媒";
    private static final String[] PAGES = {"policy", "隐私政策", "protocol", "使用协议", "aboutus", "关于我们",
            "helptext", "帮助", "license", "许可协议"};

    private final HttpServer http;
    private final Map<String, Api> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();   // paths answered without a signed-in user
    private final SecureRandom random = new SecureRandom();
    private long nextId = 10000;

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();     // token -> user id
    private final Map<String, String> captchas = new HashMap<>();     // session token -> image code
    private String lastCaptcha;
    private final Map<String, String> smsCodes = new HashMap<>();     // phone -> code not used yet
    private final Map<String, String> lastSms = new HashMap<>();      // phone -> last code issued
    private final Map<String, Map<String, JsonObject>> buddies = new HashMap<>();    // user -> buddy -> remark/top/hinder
    private final Map<String, Map<String, JsonObject>> strangers = new HashMap<>();  // user -> other -> top/hinder
    private final Set<String> requests = new HashSet<>();             // "from>to" friend requests
    private final Map<String, Set<String>> blacklists = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> conversations = new HashMap<>();  // user -> destId -> row
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final Map<String, JsonObject> rooms = new LinkedHashMap<>();
    private final Map<String, Map<String, JsonObject>> members = new HashMap<>();  // group or room -> user -> conf
    private final Map<String, List<JsonObject>> orgs = new HashMap<>();           // group -> ranks
    private final Map<String, List<JsonObject>> sharedFiles = new HashMap<>();    // group -> files
    private final Map<String, JsonObject> applications = new LinkedHashMap<>();   // room join requests
    private final List<JsonObject> notices = new ArrayList<>();
    private final Map<String, List<JsonObject>> favorites = new HashMap<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();                  // path under the upload roots
    private final JsonArray areas = new JsonArray();
    private final JsonArray roomAreas = new JsonArray();
    private final JsonArray trades = new JsonArray();
    private final JsonObject apk = new JsonObject();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", ex -> {
            try {
                serve(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        for (String province : AREAS.split(";")) {
            String[] pc = province.split(":");
            JsonObject p = named(pc[0]);
            roomAreas.add(p.deepCopy());
            JsonArray children = new JsonArray();
            for (String city : pc[1].split(",")) {
                children.add(named(city));
            }
            p.add("children", children);
            areas.add(p);
        }
        for (String trade : TRADES.split(",")) {
            trades.add(named(trade));
        }
        apk.addProperty("versions", "1.0");
        apk.addProperty("file", "/apk/im-1.0.apk");
        routes();
        // A member the chat service lets in (an accepted join request) becomes a member here too.
        EMClient.getInstance().groupManager().setServerCallback((gid, uid) -> {
            synchronized (this) {
                if (groups.containsKey(gid) && users.containsKey(uid)) {
                    join(gid, uid, "30");
                }
            }
        });
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes any free port. */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            System.out.println("[backend] listening on http://127.0.0.1:" + server.port());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last SMS code issued for this phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** The code drawn in the last captcha image, or null. */
    public synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    /** The image paths of this user's last feedback (the operators read feedback, the app has no call for it). */
    public synchronized List<String> lastFeedbackImages(String userId) {
        List<String> paths = new ArrayList<>();
        for (JsonObject f : feedbacks) {
            if (str(f, "userId").equals(userId)) {
                paths.clear();
                for (JsonElement path : f.getAsJsonArray("images")) {
                    paths.add(path.getAsString());
                }
            }
        }
        return paths;
    }

    /** Opens a chat room (rooms are set up by the operator, the app has no call for it); returns its id. */
    public synchronized String createRoom(String ownerId, String name, int openable, String areaId, String tradeId) {
        JsonObject r = new JsonObject();
        r.addProperty("id", id());
        r.addProperty("name", name);
        r.addProperty("openable", openable);
        r.addProperty("areaId", areaId);
        r.addProperty("tradeId", tradeId);
        r.addProperty("notice", "");
        r.addProperty("noticeAt", 0L);
        r.addProperty("avatar", "");
        r.addProperty("created", System.currentTimeMillis());
        rooms.put(r.get("id").getAsString(), r);
        join(r.get("id").getAsString(), ownerId, "10");
        EMClient.getInstance().chatroomManager().serverSetRoom(r.get("id").getAsString(), name, ownerId);
        return r.get("id").getAsString();
    }

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        for (String root : new String[]{"/uploads", "/upload", "/upl", "/zxupl"}) {
            if (path.startsWith(root + "/")) {
                byte[] bytes = uploads.get(path.substring(root.length()));
                send(ex, bytes == null ? 404 : 200, "application/octet-stream", bytes == null ? new byte[0] : bytes);
                return;
            }
        }
        if (path.startsWith("/api/cms/html/") || path.startsWith("/zxapi/cms/html/")) {
            String name = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
            for (int i = 0; i < PAGES.length; i += 2) {
                if (PAGES[i].equals(name)) {
                    html(ex, PAGES[i + 1], "");
                    return;
                }
            }
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        Req q = parse(ex);
        if (path.equals("/captcha/build")) {
            String code = digits(4);
            captchas.put(q.session, code);
            lastCaptcha = code;
            System.out.println("[backend] captcha: " + code);
            send(ex, 200, "image/png", picture(code, 100, 40));
            return;
        }
        if (path.equals("/im/notification/info")) {
            for (JsonObject n : notices) {
                if (n.get("id").getAsString().equals(q.get("id"))) {
                    html(ex, n.get("title").getAsString(), n.get("content").getAsString());
                    return;
                }
            }
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        Api api = routes.get(path);
        if (api == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String uid = sessions.get(q.session);
        q.me = uid == null ? null : users.get(uid);
        JsonObject out = q.out;
        try {
            if (q.me == null && !open.contains(path)) {
                throw new Fail("请先登录");
            }
            JsonElement data = api.call(q);
            out.addProperty("success", true);
            if (!out.has("message")) {
                out.addProperty("message", "操作成功");
            }
            out.add("data", data);
        } catch (Fail f) {
            out.addProperty("success", false);
            out.addProperty("message", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            out.addProperty("success", false);
            out.addProperty("message", "服务器错误");
        }
        if (q.setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + q.setCookie + "; Path=/");
        }
        System.out.println("[backend] " + path + " " + q.params + " -> " + out);
        send(ex, 200, "application/json;charset=utf-8", new Gson().toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req q = new Req();
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";")) {
                if (c.trim().startsWith("SESSION=")) {
                    q.session = c.trim().substring("SESSION=".length());
                }
            }
        }
        form(q, ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            multipart(q, body, ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8));
        } else if (body.length > 0) {
            form(q, new String(body, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void form(Req q, String s) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            q.params.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(Req q, byte[] body, byte[] boundary) {
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headStart);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headStart);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                q.files.put(fileName, value);
            } else if (name != null) {
                q.params.put(name, new String(value, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
        }
        ex.close();
    }

    private static void html(HttpExchange ex, String title, String text) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + text + "</p></body></html>";
        send(ex, 200, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** A small PNG with the given text drawn on it (captcha images and card codes). */
    private byte[] picture(String text, int w, int h) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h));
        }
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h / 2));
        g.drawString(text, 8, h * 2 / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ helpers

    private void on(String path, Api api) {
        routes.put(path, api);
    }

    private void onOpen(String path, Api api) {
        routes.put(path, api);
        open.add(path);
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private JsonObject named(String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id());
        o.addProperty("name", name);
        o.addProperty("memo", "");
        o.addProperty("created", System.currentTimeMillis());
        o.addProperty("modified", System.currentTimeMillis());
        return o;
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static void need(boolean ok, String message) {
        if (!ok) {
            throw new Fail(message);
        }
    }

    private static List<String> ids(String csv) {
        List<String> list = new ArrayList<>();
        for (String s : csv.split(",")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonArray array(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    /** One page of a list: {content, totalElements, totalPages, number, size}. */
    private static JsonObject page(List<JsonObject> all, Req q) {
        int no = Math.max(1, num(q.get("sPageNoTR")));
        int size = num(q.get("sPageSizeTR")) > 0 ? num(q.get("sPageSizeTR")) : 20;
        int from = Math.min(all.size(), (no - 1) * size);
        JsonObject p = new JsonObject();
        p.add("content", array(all.subList(from, Math.min(all.size(), from + size))));
        p.addProperty("totalElements", all.size());
        p.addProperty("totalPages", (all.size() + size - 1) / size);
        p.addProperty("number", no);
        p.addProperty("size", size);
        return p;
    }

    private static boolean has(String text, String key) {
        return key.isEmpty() || text.contains(key);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    private String me(Req q) {
        return str(q.me, "id");
    }

    private JsonObject user(String id) {
        JsonObject u = users.get(id);
        need(u != null, "用户不存在");
        return u;
    }

    private JsonObject byLoginName(String loginName) {
        for (JsonObject u : users.values()) {
            if (str(u, "loginName").equals(loginName)) {
                return u;
            }
        }
        return null;
    }

    private Map<String, JsonObject> buddiesOf(String uid) {
        return buddies.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    private Set<String> blacklistOf(String uid) {
        return blacklists.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    /** A user as another user sees it: the profile plus isBuddy, isBlacklist and the viewer's remark. */
    private JsonObject userView(JsonObject u, String viewer) {
        JsonObject v = u.deepCopy();
        JsonObject conf = buddiesOf(viewer).get(str(u, "id"));
        v.addProperty("isBuddy", conf != null);
        v.addProperty("isBlacklist", blacklistOf(viewer).contains(str(u, "id")));
        v.addProperty("remark", conf == null ? "" : str(conf, "remark"));
        return v;
    }

    /** The settings of one chat partner: a friend's (buddy) or a stranger's (temporary chat). */
    private JsonObject chatConf(String uid, String other, boolean temporary) {
        if (!temporary) {
            JsonObject conf = buddiesOf(uid).get(other);
            need(conf != null, "对方不是你的好友");
            return conf;
        }
        user(other);
        return strangers.computeIfAbsent(uid, k -> new HashMap<>()).computeIfAbsent(other, k -> flags());
    }

    private static JsonObject flags() {
        JsonObject o = new JsonObject();
        o.addProperty("top", 0);
        o.addProperty("hinder", 0);
        return o;
    }

    private String issueSms(String phone) {
        String code = digits(6);
        smsCodes.put(phone, code);
        lastSms.put(phone, code);
        System.out.println("[backend] sms code for " + phone + ": " + code);
        return code;
    }

    private boolean smsOk(String phone, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    private void checkSms(String phone, String code) {
        need(smsOk(phone, code), "短信验证码错误");
    }

    private boolean captchaOk(Req q) {
        String code = captchas.get(q.session);
        return code != null && code.equalsIgnoreCase(q.get("captcha"));
    }

    private void checkCaptcha(Req q) {
        need(captchaOk(q), "图形验证码错误");
    }

    private void notice(String receiver, String genre, String title, String content, String sender,
                        String destId, String destName, String status, String bid) {
        JsonObject n = new JsonObject();
        n.addProperty("id", id());
        n.addProperty("genre", genre);
        n.addProperty("type", genre.equals("40") ? "20" : "10");
        n.addProperty("status", status);
        n.addProperty("title", title);
        n.addProperty("content", content);
        n.addProperty("sender", sender);
        n.addProperty("receiver", receiver);
        n.addProperty("destId", destId);
        n.addProperty("destName", destName);
        n.addProperty("bid", bid);
        n.addProperty("readable", "0");
        n.addProperty("flag", "");
        n.addProperty("created", System.currentTimeMillis());
        notices.add(n);
    }

    private JsonObject noticeOf(Req q, String id) {
        for (JsonObject n : notices) {
            if (str(n, "id").equals(id) && str(n, "receiver").equals(me(q))) {
                return n;
            }
        }
        throw new Fail("通知不存在");
    }

    // ---- groups and rooms share their member lists (ids are unique across both)

    private Map<String, JsonObject> membersOf(String gid) {
        return members.computeIfAbsent(gid, k -> new LinkedHashMap<>());
    }

    private void join(String gid, String uid, String membership) {
        user(uid);
        if (membersOf(gid).containsKey(uid)) {
            return;
        }
        JsonObject m = flags();
        m.addProperty("membership", membership);
        m.addProperty("bannedUntil", 0L);
        m.addProperty("openable", 0);
        m.addProperty("created", System.currentTimeMillis());
        membersOf(gid).put(uid, m);
    }

    /** The caller's role: "10" owner, "20" admin, "30" member, "" none. */
    private String role(String gid, String uid) {
        JsonObject m = membersOf(gid).get(uid);
        return m == null ? "" : str(m, "membership");
    }

    private void needManager(String gid, Req q) {
        String role = role(gid, me(q));
        need(role.equals("10") || role.equals("20"), "只有群主或管理员才能操作");
    }

    private void needOwner(String gid, Req q) {
        need(role(gid, me(q)).equals("10"), "只有群主才能操作");
    }

    /** The caller's member row; refused when the caller is not a member. */
    private JsonObject needMember(String gid, Req q) {
        JsonObject m = membersOf(gid).get(me(q));
        need(m != null, "你不是群成员");
        return m;
    }

    private String ownerOf(String gid) {
        for (Map.Entry<String, JsonObject> e : membersOf(gid).entrySet()) {
            if (str(e.getValue(), "membership").equals("10")) {
                return e.getKey();
            }
        }
        throw new Fail("群主不存在");
    }

    private JsonObject memberView(String gid, String uid, String viewer) {
        JsonObject m = membersOf(gid).get(uid);
        JsonObject v = userView(user(uid), viewer);
        v.addProperty("membership", str(m, "membership"));
        v.addProperty("genre", str(m, "membership"));
        v.addProperty("orgId", orgOf(gid, m));
        boolean banned = m.get("bannedUntil").getAsLong() > System.currentTimeMillis();
        v.addProperty("isBanned", banned);
        v.addProperty("banned", banned);
        v.addProperty("openable", m.get("openable").getAsInt());
        v.addProperty("groupId", gid);
        v.addProperty("userId", uid);
        return v;
    }

    private List<JsonObject> memberList(String gid, String viewer, String orgId, boolean withViewer) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : membersOf(gid).entrySet()) {
            if ((withViewer || !e.getKey().equals(viewer)) && (orgId.isEmpty() || orgOf(gid, e.getValue()).equals(orgId))) {
                list.add(memberView(gid, e.getKey(), viewer));
            }
        }
        return list;
    }

    /** A group member's rank follows the role: LV1 owner, LV2 admins, LV3 members ("" in rooms). */
    private String orgOf(String gid, JsonObject m) {
        for (JsonObject o : orgs.getOrDefault(gid, Collections.<JsonObject>emptyList())) {
            if (str(o, "code").equals("LV" + str(m, "membership").charAt(0))) {
                return str(o, "id");
            }
        }
        return "";
    }

    /** Hands the group's name and members to the chat service, as a backend keeps its chat group like its own. */
    private void chatGroup(String gid) {
        JsonObject g = groups.get(gid);
        String owner = null;
        List<String> admins = new ArrayList<>();
        List<String> plain = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : g == null ? Collections.<Map.Entry<String, JsonObject>>emptySet()
                : membersOf(gid).entrySet()) {
            String role = str(e.getValue(), "membership");
            if (role.equals("10")) {
                owner = e.getKey();
            } else {
                (role.equals("20") ? admins : plain).add(e.getKey());
            }
        }
        EMClient.getInstance().groupManager().serverSetGroup(gid, g == null ? "" : str(g, "name"), owner, admins, plain);
    }

    private JsonObject group(String gid) {
        JsonObject g = groups.get(gid);
        need(g != null, "群组不存在");
        return g;
    }

    private JsonObject room(String rid) {
        JsonObject r = rooms.get(rid);
        need(r != null, "聊天室不存在");
        return r;
    }

    /** A group or room as the viewer sees it: its fields plus count, buddyCount and the viewer's conf. */
    private JsonObject placeView(JsonObject g, String viewer) {
        String gid = str(g, "id");
        JsonObject v = g.deepCopy();
        int buddyCount = 0;
        for (String uid : membersOf(gid).keySet()) {
            if (buddiesOf(viewer).containsKey(uid)) {
                buddyCount++;
            }
        }
        v.addProperty("count", membersOf(gid).size());
        v.addProperty("buddyCount", buddyCount);
        v.addProperty("groupId", gid);
        JsonObject m = membersOf(gid).get(viewer);
        String role = m == null ? "" : str(m, "membership");
        v.addProperty("genre", role);
        v.addProperty("membership", role.isEmpty() ? "00" : role);
        v.addProperty("top", m == null ? 0 : m.get("top").getAsInt());
        v.addProperty("hinder", m == null ? 0 : m.get("hinder").getAsInt());
        String status = "";
        for (JsonObject a : applications.values()) {
            if (str(a, "roomId").equals(gid) && str(a, "userId").equals(viewer)) {
                status = str(a, "status");
            }
        }
        v.addProperty("status", status);
        return v;
    }

    private void ban(String gid, Req q, boolean banned) {
        needManager(gid, q);
        long until = banned ? System.currentTimeMillis() + Math.max(0, Long.parseLong("0" + q.get("duration"))) : 0L;
        for (String uid : ids(q.get("memberIds"))) {
            JsonObject m = membersOf(gid).get(uid);
            need(m != null, "该用户不是成员");
            m.addProperty("bannedUntil", until);
        }
    }

    private void kick(String gid, Req q, String kind) {
        needManager(gid, q);
        for (String uid : ids(q.get("memberIds"))) {
            need(!role(gid, uid).equals("10"), "不能移除群主");
            if (membersOf(gid).remove(uid) != null && kind != null) {
                notice(uid, "45", "你已被移出" + kind, "你已被移出" + kind + "「" + str(group(gid), "name") + "」",
                        me(q), gid, str(group(gid), "name"), "", "");
            }
        }
    }

    /** The members of a group or room in sections, each {id, name, color, code, members}. */
    private JsonObject section(String id, String name, String color, String code, List<JsonObject> list) {
        JsonObject s = new JsonObject();
        s.addProperty("id", id);
        s.addProperty("name", name);
        s.addProperty("color", color);
        s.addProperty("code", code);
        s.add("members", array(list));
        return s;
    }

    private JsonObject conversationView(String uid, JsonObject c) {
        JsonObject v = c.deepCopy();
        String dest = str(c, "destId");
        String genre = str(c, "genre");
        JsonObject flags = null;
        if (genre.equals("20") && groups.containsKey(dest)) {
            v.addProperty("destName", str(groups.get(dest), "name"));
            v.addProperty("destAvatar", str(groups.get(dest), "avatar"));
            flags = membersOf(dest).get(uid);
        } else if (users.containsKey(dest)) {
            JsonObject conf = buddiesOf(uid).get(dest);
            String remark = conf == null ? "" : str(conf, "remark");
            v.addProperty("destName", remark.isEmpty() ? str(users.get(dest), "nickname") : remark);
            v.addProperty("destAvatar", str(users.get(dest), "avatar"));
            flags = genre.equals("10") ? conf : strangers.computeIfAbsent(uid, k -> new HashMap<>()).get(dest);
        }
        v.addProperty("top", flags == null ? 0 : flags.get("top").getAsInt());
        v.addProperty("hinder", flags == null ? 0 : flags.get("hinder").getAsInt());
        return v;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double coord(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private String store(String dir, String fileName, byte[] bytes) {
        String path = "/" + dir + "/" + id() + "-" + fileName;
        uploads.put(path, bytes);
        return path;
    }

    // ------------------------------------------------------------------ endpoints

    private void routes() {
        accountRoutes();
        userRoutes();
        buddyRoutes();
        conversationRoutes();
        groupRoutes();
        roomRoutes();
        noticeRoutes();
        otherRoutes();
    }

    private void accountRoutes() {
        onOpen("/captcha/validate.json", q -> new JsonPrimitive(captchaOk(q)));
        onOpen("/im/sms/captcha/validate.json", q -> new JsonPrimitive(smsOk(q.get("mobile"), q.get("captcha"))));
        onOpen("/im/sms/captcha/reg.json", q -> {
            checkCaptcha(q);
            need(q.get("mobile").matches("1\\d{10}"), "手机号格式不正确");
            need(byLoginName(q.get("mobile")) == null, "该手机号已注册");
            issueSms(q.get("mobile"));
            return null;
        });
        onOpen("/im/sms/captcha/repwd.json", q -> {
            checkCaptcha(q);
            need(byLoginName(q.get("mobile")) != null, "该手机号未注册");
            issueSms(q.get("mobile"));
            return null;
        });
        on("/im/sms/captcha/remobi.json", q -> {
            need(q.get("mobile").matches("1\\d{10}"), "手机号格式不正确");
            need(byLoginName(q.get("mobile")) == null, "该手机号已注册");
            issueSms(q.get("mobile"));
            return null;
        });
        on("/im/sms/captcha/group/del.json", q -> {
            group(q.get("groupId"));
            needOwner(q.get("groupId"), q);
            issueSms(str(q.me, "loginName"));
            return null;
        });
        onOpen("/im/user/register.json", q -> {
            String phone = q.get("loginName");
            checkCaptcha(q);
            checkSms(phone, q.get("smscode"));
            need(byLoginName(phone) == null, "该手机号已注册");
            need(!q.get("nickname").isEmpty(), "请输入昵称");
            need(q.get("passwd").length() >= 6, "密码至少6位");
            need(q.get("passwd").equals(q.get("repasswd")), "两次输入的密码不一致");
            JsonObject u = new JsonObject();
            String id = id();
            u.addProperty("id", id);
            u.addProperty("loginName", phone);
            u.addProperty("nickname", q.get("nickname"));
            u.addProperty("sex", q.get("sex"));
            for (String key : new String[]{"name", "age", "areaId", "avatar", "signature", "inc", "position",
                    "qrUrl", "coordClear"}) {
                u.addProperty(key, "");
            }
            u.addProperty("openable", 0);
            u.addProperty("coordinate", "1");
            u.addProperty("created", System.currentTimeMillis());
            u.addProperty("modified", System.currentTimeMillis());
            users.put(id, u);
            passwords.put(id, q.get("passwd"));
            smsCodes.remove(phone);
            notice(id, "50", "注册成功", "欢迎注册，你的账号是" + phone, "", "", "", "", "");
            return new JsonPrimitive(id);
        });
        onOpen("/signin.json", q -> {
            JsonObject u = byLoginName(q.get("username"));
            need(u != null && passwords.get(str(u, "id")).equals(q.get("password")), "用户名或密码错误");
            String token = Long.toHexString(random.nextLong());
            sessions.put(token, str(u, "id"));
            q.setCookie = token;
            return null;
        });
        on("/signout.json", q -> {
            sessions.values().removeIf(v -> v.equals(me(q)));
            return null;
        });
        onOpen("/im/user/reset/passwd.json", q -> {
            JsonObject u = byLoginName(q.get("loginName"));
            need(u != null, "该手机号未注册");
            checkSms(q.get("loginName"), q.get("smscode"));
            need(q.get("passwd").length() >= 6, "密码至少6位");
            need(q.get("passwd").equals(q.get("repasswd")), "两次输入的密码不一致");
            passwords.put(str(u, "id"), q.get("passwd"));
            smsCodes.remove(q.get("loginName"));
            notice(str(u, "id"), "50", "密码已重置", "你的登录密码已通过短信验证重置", "", "", "", "", "");
            return null;
        });
        on("/im/user/set/passwd.json", q -> {
            need(passwords.get(me(q)).equals(q.get("oldpasswd")), "原密码错误");
            need(q.get("passwd").length() >= 6, "密码至少6位");
            need(q.get("passwd").equals(q.get("newpasswd")), "两次输入的密码不一致");
            passwords.put(me(q), q.get("passwd"));
            notice(me(q), "50", "密码已修改", "你的登录密码已修改", "", "", "", "", "");
            return null;
        });
        on("/im/user/set/username.json", q -> {
            String phone = q.get("newUsername");
            need(q.get("oldUsername").equals(str(q.me, "loginName")), "原手机号不正确");
            need(byLoginName(phone) == null, "该手机号已注册");
            checkSms(phone, q.get("smscode"));
            q.me.addProperty("loginName", phone);
            smsCodes.remove(phone);
            notice(me(q), "50", "手机号已更换", "你的登录手机号已更换为" + phone, "", "", "", "", "");
            return null;
        });
    }

    private void userRoutes() {
        on("/im/user/info.json", q -> q.me.deepCopy());
        on("/im/user/detail.json", q -> userView(user(q.get("id")), me(q)));
        on("/im/user/search.json", q -> {
            List<JsonObject> list = new ArrayList<>();
            List<String> phones = ids(q.get("mobiles"));
            for (JsonObject u : users.values()) {
                if (phones.contains(str(u, "loginName")) && !u.equals(q.me)) {
                    list.add(userView(u, me(q)));
                }
            }
            return array(list);
        });
        String[][] fields = {{"age", "age"}, {"area", "areaId"}, {"inc", "inc"}, {"name", "name"},
                {"nickname", "nickname"}, {"position", "position"}, {"sex", "sex"}, {"signature", "signature"},
                {"coordinate", "coordinate"}};
        for (final String[] f : fields) {
            on("/im/user/set/" + f[0] + ".json", q -> {
                q.me.addProperty(f[1], q.get(f[1]));
                q.me.addProperty("modified", System.currentTimeMillis());
                return null;
            });
        }
        on("/im/user/set/openable.json", q -> {
            q.me.addProperty("openable", num(q.get("openable")));
            return null;
        });
        on("/im/user/set/qrcode.json", q -> {
            String path = store("qrcode", me(q) + ".png", picture("ID " + me(q), 240, 240));
            q.me.addProperty("qrUrl", path);
            q.out.addProperty("path", path);
            return null;
        });
        on("/im/user/set/coord/clear.json", q -> {
            q.me.addProperty("coordClear", q.get("coordClear"));
            if (q.get("coordClear").equals("1")) {
                q.me.remove("lon");
                q.me.remove("lat");
            }
            return null;
        });
        on("/im/coordinate/nearby.json", q -> {
            double lon = coord(q.get("lon"));
            double lat = coord(q.get("lat"));
            need(!Double.isNaN(lon) && !Double.isNaN(lat), "无法获取位置");
            q.me.addProperty("lon", lon);
            q.me.addProperty("lat", lat);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject u : users.values()) {
                if (u.has("lat") && !u.equals(q.me) && str(u, "coordinate").equals("1")) {
                    JsonObject n = userView(u, me(q));
                    n.addProperty("userId", str(u, "id"));
                    n.addProperty("distance", String.valueOf(
                            distance(lat, lon, u.get("lat").getAsDouble(), u.get("lon").getAsDouble())));
                    list.add(n);
                }
            }
            Collections.sort(list, (a, b) -> Double.compare(coord(str(a, "distance")), coord(str(b, "distance"))));
            return page(list, q);
        });
    }

    private void buddyRoutes() {
        on("/im/buddy/find.json", q -> {
            List<JsonObject> list = new ArrayList<>();
            for (String uid : buddiesOf(me(q)).keySet()) {
                JsonObject v = userView(user(uid), me(q));
                if (!blacklistOf(me(q)).contains(uid) && (has(str(v, "nickname"), q.get("key"))
                        || has(str(v, "remark"), q.get("key")) || has(str(v, "loginName"), q.get("key")))) {
                    list.add(v);
                }
            }
            return array(list);
        });
        on("/im/buddy/search.json", q -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject u : users.values()) {
                if (!q.get("key").isEmpty() && !u.equals(q.me) && (str(u, "loginName").equals(q.get("key"))
                        || str(u, "nickname").contains(q.get("key")))) {
                    list.add(userView(u, me(q)));
                }
            }
            return array(list);
        });
        on("/im/buddy/join.json", q -> {
            String other = q.get("buddyId");
            user(other);
            need(!other.equals(me(q)), "不能添加自己为好友");
            if (buddiesOf(me(q)).containsKey(other)) {
                return null;
            }
            if (requests.remove(other + ">" + me(q))) {
                for (String[] pair : new String[][]{{me(q), other}, {other, me(q)}}) {
                    JsonObject conf = flags();
                    conf.addProperty("remark", "");
                    conf.addProperty("created", System.currentTimeMillis());
                    buddiesOf(pair[0]).put(pair[1], conf);
                }
            } else {
                requests.add(me(q) + ">" + other);
                notice(other, "45", "好友申请", str(q.me, "nickname") + "请求添加你为好友：" + q.get("memo"),
                        me(q), me(q), str(q.me, "nickname"), "", "");
            }
            return null;
        });
        on("/im/buddy/kick.json", q -> {
            need(buddiesOf(me(q)).remove(q.get("buddyId")) != null, "对方不是你的好友");
            buddiesOf(q.get("buddyId")).remove(me(q));
            return null;
        });
        on("/im/buddy/info.json", q -> chatConf(me(q), q.get("buddyId"), false).deepCopy());
        on("/im/buddy/tmp/info.json", q -> chatConf(me(q), q.get("buddyId"), true).deepCopy());
        for (final String key : new String[]{"top", "hinder"}) {
            on("/im/buddy/set/" + key + ".json", q -> {
                chatConf(me(q), q.get("buddyId"), false).addProperty(key, num(q.get(key)));
                return null;
            });
            on("/im/buddy/tmp/set/" + key + ".json", q -> {
                chatConf(me(q), q.get("buddyId"), true).addProperty(key, num(q.get(key)));
                return null;
            });
            on("/im/group/conf/set/" + key + ".json", q -> {
                JsonObject m = needMember(str(group(q.get("groupId")), "id"), q);
                m.addProperty(key, num(q.get(key)));
                return null;
            });
        }
        on("/im/buddy/set/remark.json", q -> {
            chatConf(me(q), q.get("buddyId"), false).addProperty("remark", q.get("remark"));
            return null;
        });
        on("/im/blacklist/pull.json", q -> {
            for (String uid : ids(q.get("buddyIds"))) {
                user(uid);
                blacklistOf(me(q)).add(uid);
            }
            return null;
        });
        on("/im/blacklist/kick.json", q -> {
            need(blacklistOf(me(q)).remove(q.get("buddyId")), "该用户不在黑名单中");
            return null;
        });
        on("/im/blacklist/find.json", q -> {
            List<JsonObject> list = new ArrayList<>();
            for (String uid : blacklistOf(me(q))) {
                JsonObject v = userView(user(uid), me(q));
                if (has(str(v, "nickname"), q.get("nickname"))) {
                    list.add(v);
                }
            }
            return array(list);
        });
    }

    private void conversationRoutes() {
        on("/im/conversation/appends.json", q -> {
            Map<String, JsonObject> mine = conversations.computeIfAbsent(me(q), k -> new LinkedHashMap<>());
            for (JsonElement e : JsonParser.parseString(q.get("content")).getAsJsonArray()) {
                JsonObject in = e.getAsJsonObject();
                String dest = str(in, "destId");
                JsonObject c = mine.get(dest);
                if (c == null) {
                    c = new JsonObject();
                    c.addProperty("id", id());
                    c.addProperty("destId", dest);
                    mine.put(dest, c);
                    if (str(in, "genre").equals("30") && users.containsKey(dest)) {
                        JsonObject from = users.get(dest);
                        notice(me(q), "30", "临时会话", str(from, "nickname") + "向你发起了临时会话", dest, dest,
                                str(from, "nickname"), "", "");
                    }
                }
                c.addProperty("genre", str(in, "genre"));
                c.addProperty("msgId", str(in, "msgId"));
                c.addProperty("msgContent", str(in, "msgContent"));
                c.addProperty("chatAt", in.has("chatAt") ? in.get("chatAt").getAsLong() : System.currentTimeMillis());
            }
            return null;
        });
        on("/im/conversation/find.json", q -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : conversations.computeIfAbsent(me(q), k -> new LinkedHashMap<>()).values()) {
                if (q.get("genre").isEmpty() || q.get("genre").equals(str(c, "genre"))) {
                    list.add(conversationView(me(q), c));
                }
            }
            Collections.sort(list, (a, b) -> a.get("top").getAsInt() != b.get("top").getAsInt()
                    ? b.get("top").getAsInt() - a.get("top").getAsInt()
                    : Long.compare(b.get("chatAt").getAsLong(), a.get("chatAt").getAsLong()));
            return page(list, q).get("content");
        });
        on("/im/conversation/del.json", q -> {
            Iterator<JsonObject> it = conversations.computeIfAbsent(me(q), k -> new LinkedHashMap<>()).values().iterator();
            while (it.hasNext()) {
                if (str(it.next(), "id").equals(q.get("id"))) {
                    it.remove();
                    return null;
                }
            }
            throw new Fail("会话不存在");
        });
    }

    private void groupRoutes() {
        on("/im/group/create.json", q -> {
            need(!q.get("name").isEmpty(), "请输入群名称");
            JsonObject g = new JsonObject();
            String gid = id();
            g.addProperty("id", gid);
            for (String key : new String[]{"name", "descr", "joinConfirm", "inviteConfirm", "allowInvites"}) {
                g.addProperty(key, q.get(key));
            }
            g.addProperty("maxUsers", q.get("maxUsers").isEmpty() ? "500" : q.get("maxUsers"));
            g.addProperty("maxOrg", "3");
            g.addProperty("openable", num(q.get("openable")));
            g.addProperty("avatar", "");
            g.addProperty("notice", "");
            g.addProperty("noticeAt", 0L);
            g.addProperty("userId", me(q));
            g.addProperty("qrUrl", store("qrcode", gid + ".png", picture("群 " + gid, 240, 240)));
            g.addProperty("created", System.currentTimeMillis());
            groups.put(gid, g);
            List<JsonObject> ranks = new ArrayList<>();
            for (String rank : new String[]{"群主", "管理员", "群员"}) {
                JsonObject o = named(rank);
                o.addProperty("groupId", gid);
                o.addProperty("code", "LV" + (ranks.size() + 1));
                o.addProperty("color", "");
                ranks.add(o);
            }
            orgs.put(gid, ranks);
            join(gid, me(q), "10");
            chatGroup(gid);
            return new JsonPrimitive(gid);
        });
        on("/im/group/find.json", q -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject g : groups.values()) {
                if (membersOf(str(g, "id")).containsKey(me(q)) && has(str(g, "name"), q.get("name"))) {
                    list.add(placeView(g, me(q)));
                }
            }
            return page(list, q);
        });
        on("/im/group/info.json", q -> placeView(group(q.get("id")), me(q)));
        on("/im/group/conf/info.json", q -> placeView(group(q.get("groupId")), me(q)));
        on("/im/group/member/join.json", q -> {
            String gid = str(group(q.get("groupId")), "id");
            needMember(gid, q);
            Set<String> joining = new HashSet<>(ids(q.get("memberIds")));
            joining.removeAll(membersOf(gid).keySet());
            need(membersOf(gid).size() + joining.size() <= num(str(group(gid), "maxUsers")), "群成员已达上限");
            for (String uid : ids(q.get("memberIds"))) {
                join(gid, uid, "30");
            }
            chatGroup(gid);
            return null;
        });
        on("/im/group/apply/pull.json", q -> {
            String gid = str(group(q.get("groupId")), "id");
            needMember(gid, q);
            for (String other : ids(q.get("groupIds"))) {
                need(!role(str(group(other), "id"), me(q)).isEmpty(), "你不是该群成员");
                for (String uid : new ArrayList<>(membersOf(other).keySet())) {
                    join(gid, uid, "30");
                }
            }
            chatGroup(gid);
            return null;
        });
        on("/im/group/member/is/owner.json", q -> new JsonPrimitive(
                role(str(group(q.get("groupId")), "id"), q.get("memberId")).equals("10")));
        on("/im/group/member/genre.json", q -> new JsonPrimitive(
                role(str(group(q.get("groupId")), "id"), q.get("memberId"))));
        on("/im/group/member/owner.json", q -> userView(user(ownerOf(str(group(q.get("groupId")), "id"))), me(q)));
        on("/im/group/member/adm.json", q -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : memberList(str(group(q.get("groupId")), "id"), me(q), "", true)) {
                if (str(m, "membership").equals("20")) {
                    list.add(m);
                }
            }
            return array(list);
        });
        on("/im/group/member/all.json", q -> page(memberList(str(group(q.get("groupId")), "id"), me(q), q.get("orgId"), true), q));
        on("/im/group/member/find.json", q -> page(memberList(str(group(q.get("groupId")), "id"), me(q), q.get("orgId"), false), q));
        on("/im/group/member/org.json", q -> {
            String gid = str(group(q.get("groupId")), "id");
            JsonArray list = new JsonArray();
            for (JsonObject o : orgs.get(gid)) {
                if (has(str(o, "id"), q.get("orgId"))) {
                    list.add(section(str(o, "id"), str(o, "name"), str(o, "color"), str(o, "code"),
                            memberList(gid, me(q), str(o, "id"), true)));
                }
            }
            return list;
        });
        on("/im/group/member/kick.json", q -> {
            kick(str(group(q.get("groupId")), "id"), q, "群组");
            chatGroup(q.get("groupId"));
            EMClient.getInstance().groupManager().serverUsersRemoved(q.get("groupId"), ids(q.get("memberIds")));
            return null;
        });
        on("/im/group/member/leave.json", q -> {
            String gid = str(group(q.get("groupId")), "id");
            needMember(gid, q);
            need(!role(gid, me(q)).equals("10"), "群主不能退群，请先转让群主");
            membersOf(gid).remove(me(q));
            chatGroup(gid);
            return null;
        });
        on("/im/group/del.json", q -> {
            String gid = str(group(q.get("groupId")), "id");
            needOwner(gid, q);
            checkSms(str(q.me, "loginName"), q.get("smscode"));
            smsCodes.remove(str(q.me, "loginName"));
            for (String uid : membersOf(gid).keySet()) {
                if (!uid.equals(me(q))) {
                    notice(uid, "45", "群组已解散", "群组「" + str(groups.get(gid), "name") + "」已被群主解散",
                            me(q), gid, str(groups.get(gid), "name"), "", "");
                }
            }
            groups.remove(gid);
            members.remove(gid);
            orgs.remove(gid);
            sharedFiles.remove(gid);
            chatGroup(gid);
            return null;
        });
        on("/im/group/member/transfer.json", q -> {
            String gid = str(group(q.get("groupId")), "id");
            needOwner(gid, q);
            JsonObject to = membersOf(gid).get(q.get("memberId"));
            need(to != null && !q.get("memberId").equals(me(q)), "该用户不是群成员");
            to.addProperty("membership", "10");
            membersOf(gid).get(me(q)).addProperty("membership", "30");
            groups.get(gid).addProperty("userId", q.get("memberId"));
            notice(q.get("memberId"), "45", "群主转让", "你已成为群组「" + str(groups.get(gid), "name") + "」的群主",
                    me(q), gid, str(groups.get(gid), "name"), "", "");
            chatGroup(gid);
            return null;
        });
        on("/im/group/member/set/admin.json", q -> setRole(q, "20"));
        on("/im/group/member/remove/admin.json", q -> {
            q.params.put("memberIds", q.get("memberId"));
            return setRole(q, "30");
        });
        for (final String[] f : new String[][]{{"openable", "1"}, {"openable/no", "0"}}) {
            on("/im/group/member/set/" + f[0] + ".json", q -> {
                String gid = str(group(q.get("groupId")), "id");
                needManager(gid, q);
                for (String uid : ids(q.get("memberIds"))) {
                    JsonObject m = membersOf(gid).get(uid);
                    need(m != null, "该用户不是群成员");
                    m.addProperty("openable", num(f[1]));
                }
                return null;
            });
        }
        on("/im/group/set/openable.json", q -> {
            needOwner(str(group(q.get("id")), "id"), q);
            groups.get(q.get("id")).addProperty("openable", num(q.get("openable")));
            return null;
        });
        on("/im/group/set/name.json", q -> {
            needManager(str(group(q.get("id")), "id"), q);
            need(!q.get("name").isEmpty(), "请输入群名称");
            groups.get(q.get("id")).addProperty("name", q.get("name"));
            chatGroup(q.get("id"));
            return null;
        });
        on("/im/group/set/notice.json", q -> {
            needManager(str(group(q.get("id")), "id"), q);
            groups.get(q.get("id")).addProperty("notice", q.get("notice"));
            groups.get(q.get("id")).addProperty("noticeAt", System.currentTimeMillis());
            return null;
        });
        on("/im/group/banned/member/append.json", q -> {
            ban(str(group(q.get("groupId")), "id"), q, true);
            return null;
        });
        on("/im/group/banned/member/remove.json", q -> {
            ban(str(group(q.get("groupId")), "id"), q, false);
            return null;
        });
        on("/im/group/org/all.json", q -> {
            String gid = str(group(q.get("groupId")), "id");
            JsonArray list = new JsonArray();
            for (JsonObject o : orgs.get(gid)) {
                JsonObject v = o.deepCopy();
                v.addProperty("count", memberList(gid, me(q), str(o, "id"), true).size());
                list.add(v);
            }
            return list;
        });
        on("/im/group/org/my.json", q -> {
            String gid = str(group(q.get("groupId")), "id");
            JsonObject m = needMember(gid, q);
            for (JsonObject o : orgs.get(gid)) {
                if (str(o, "id").equals(orgOf(gid, m))) {
                    return o.deepCopy();
                }
            }
            return null;
        });
        on("/im/group/org/set/info.json", q -> {
            for (List<JsonObject> ranks : orgs.values()) {
                for (JsonObject o : ranks) {
                    if (str(o, "id").equals(q.get("id"))) {
                        needManager(str(o, "groupId"), q);
                        need(!q.get("name").isEmpty(), "请输入头衔名称");
                        o.addProperty("name", q.get("name"));
                        o.addProperty("color", q.get("color"));
                        o.addProperty("modified", System.currentTimeMillis());
                        return null;
                    }
                }
            }
            throw new Fail("头衔不存在");
        });
        on("/im/group/share/file/upload.json", q -> {
            String gid = str(group(q.get("groupId")), "id");
            needMember(gid, q);
            need(!q.files.isEmpty(), "请选择文件");
            for (Map.Entry<String, byte[]> f : q.files.entrySet()) {
                String ext = f.getKey().contains(".") ? f.getKey().substring(f.getKey().lastIndexOf('.')) : "";
                String name = (q.get("memo").isEmpty() ? "file" : q.get("memo")) + ext;
                JsonObject file = new JsonObject();
                long now = System.currentTimeMillis();
                file.addProperty("id", id());
                file.addProperty("groupId", gid);
                file.addProperty("fileName", name);
                file.addProperty("fileUrl", store("group", name, f.getValue()));
                int size = f.getValue().length;
                file.addProperty("fileSize", size < 1024 ? size + "B" : String.format("%.1fKB", size / 1024.0));
                file.addProperty("fileUploadTime", time(now));
                file.addProperty("userId", me(q));
                file.addProperty("created", now);
                sharedFiles.computeIfAbsent(gid, k -> new ArrayList<>()).add(0, file);
            }
            return null;
        });
        on("/im/group/share/file/find.json", q -> {
            String gid = str(group(q.get("groupId")), "id");
            needMember(gid, q);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject f : sharedFiles.computeIfAbsent(gid, k -> new ArrayList<>())) {
                if (has(str(f, "fileName"), q.get("fileName"))) {
                    JsonObject v = f.deepCopy();
                    JsonObject u = users.get(str(f, "userId"));
                    v.addProperty("nickname", u == null ? "" : str(u, "nickname"));
                    list.add(v);
                }
            }
            return page(list, q);
        });
        on("/im/group/share/file/del.json", q -> {
            String gid = str(group(q.get("groupId")), "id");
            for (Iterator<JsonObject> it = sharedFiles.computeIfAbsent(gid, k -> new ArrayList<>()).iterator(); it.hasNext(); ) {
                JsonObject f = it.next();
                if (str(f, "id").equals(q.get("id"))) {
                    String role = role(gid, me(q));
                    need(str(f, "userId").equals(me(q)) || role.equals("10") || role.equals("20"), "只能删除自己上传的文件");
                    it.remove();
                    uploads.remove(str(f, "fileUrl"));
                    return null;
                }
            }
            throw new Fail("文件不存在");
        });
    }

    private JsonElement setRole(Req q, String membership) {
        String gid = str(group(q.get("groupId")), "id");
        needOwner(gid, q);
        for (String uid : ids(q.get("memberIds"))) {
            JsonObject m = membersOf(gid).get(uid);
            need(m != null && !uid.equals(me(q)), "该用户不是群成员");
            m.addProperty("membership", membership);
            notice(uid, "45", "群管理员", (membership.equals("20") ? "你已被设为群组「" : "你已被取消群组「")
                    + str(groups.get(gid), "name") + "」的管理员", me(q), gid, str(groups.get(gid), "name"), "", "");
        }
        return null;
    }

    private void roomRoutes() {
        on("/im/room/area/find.json", q -> roomAreas.deepCopy());
        on("/im/room/trade/find.json", q -> trades.deepCopy());
        on("/im/room/all.json", q -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : rooms.values()) {
                if (has(str(r, "areaId"), q.get("areaId")) && has(str(r, "tradeId"), q.get("tradeId"))) {
                    list.add(placeView(r, me(q)));
                }
            }
            return page(list, q);
        });
        for (final boolean mine : new boolean[]{true, false}) {
            on(mine ? "/im/room/find.json" : "/im/room/search.json", q -> {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject r : rooms.values()) {
                    if (membersOf(str(r, "id")).containsKey(me(q)) == mine && !q.get("name").isEmpty()
                            && str(r, "name").contains(q.get("name")) && has(str(r, "areaId"), q.get("areaId"))
                            && has(str(r, "tradeId"), q.get("tradeId"))) {
                        list.add(placeView(r, me(q)));
                    }
                }
                return array(list);
            });
        }
        on("/im/room/info.json", q -> placeView(room(q.get("id")), me(q)));
        on("/im/room/member/all.json", q -> page(memberList(str(room(q.get("roomId")), "id"), me(q), "", true), q));
        on("/im/room/member/find.json", q -> page(memberList(str(room(q.get("roomId")), "id"), me(q), "", false), q));
        on("/im/room/member/genre.json", q -> {
            String role = role(str(room(q.get("roomId")), "id"), q.get("memberId"));
            return new JsonPrimitive(role.isEmpty() ? "00" : role);
        });
        on("/im/room/member/owner.json", q -> userView(user(ownerOf(str(room(q.get("roomId")), "id"))), me(q)));
        on("/im/room/member/membership.json", q -> {
            String rid = str(room(q.get("roomId")), "id");
            String[] names = {"10", "超级管理员", "20", "管理员", "30", "成员"};
            List<JsonObject> all = memberList(rid, me(q), "", true);
            JsonArray list = new JsonArray();
            for (int i = 0; i < names.length; i += 2) {
                List<JsonObject> part = new ArrayList<>();
                for (JsonObject m : all) {
                    if (str(m, "membership").equals(names[i])) {
                        part.add(m);
                    }
                }
                list.add(section(names[i], names[i + 1], "", names[i], part));
            }
            return list;
        });
        on("/im/room/member/join.json", q -> {
            JsonObject r = room(q.get("roomId"));
            String rid = str(r, "id");
            for (String uid : ids(q.get("memberIds"))) {
                if (!uid.equals(me(q))) {
                    needManager(rid, q);
                } else if (r.get("openable").getAsInt() != 1) {
                    boolean passed = false;
                    for (JsonObject a : applications.values()) {
                        passed |= str(a, "roomId").equals(rid) && str(a, "userId").equals(uid) && str(a, "status").equals("30");
                    }
                    need(passed || !role(rid, uid).isEmpty(), "该聊天室需要申请加入");
                }
                join(rid, uid, "30");
            }
            return null;
        });
        on("/im/room/member/kick.json", q -> {
            kick(str(room(q.get("roomId")), "id"), q, null);
            EMClient.getInstance().chatroomManager().serverRemoveMembers(q.get("roomId"), ids(q.get("memberIds")));
            return null;
        });
        on("/im/room/banned/member/append.json", q -> {
            ban(str(room(q.get("roomId")), "id"), q, true);
            return null;
        });
        on("/im/room/banned/member/remove.json", q -> {
            ban(str(room(q.get("roomId")), "id"), q, false);
            return null;
        });
        on("/im/room/set/notice.json", q -> {
            JsonObject r = room(q.get("id"));
            needOwner(str(r, "id"), q);
            r.addProperty("notice", q.get("notice"));
            r.addProperty("noticeAt", System.currentTimeMillis());
            return null;
        });
        on("/im/room/apply/join.json", q -> {
            JsonObject r = room(q.get("roomId"));
            String rid = str(r, "id");
            need(role(rid, me(q)).isEmpty(), "你已在聊天室中");
            for (JsonObject a : applications.values()) {
                need(!(str(a, "roomId").equals(rid) && str(a, "userId").equals(me(q)) && str(a, "status").equals("20")),
                        "已申请，请等待审核");
            }
            JsonObject a = new JsonObject();
            String bid = id();
            a.addProperty("id", bid);
            a.addProperty("roomId", rid);
            a.addProperty("userId", me(q));
            a.addProperty("descr", q.get("descr"));
            a.addProperty("status", "20");
            applications.put(bid, a);
            notice(ownerOf(rid), "40", str(q.me, "nickname") + "申请加入聊天室", q.get("descr"), me(q), rid,
                    str(r, "name"), "20", bid);
            return null;
        });
        for (final String[] f : new String[][]{{"pass", "30", "已同意你进入聊天室"}, {"refuse", "40", "拒绝让你进入聊天室"}}) {
            on("/im/room/apply/join/" + f[0] + ".json", q -> {
                JsonObject a = applications.get(q.get("bid"));
                need(a != null, "申请不存在");
                String rid = str(a, "roomId");
                needManager(rid, q);
                need(str(a, "status").equals("20"), "该申请已处理");
                a.addProperty("status", f[1]);
                notice(str(a, "userId"), "40", str(room(rid), "name") + f[2], f[2], me(q), rid, str(room(rid), "name"),
                        f[1], str(a, "id"));
                return null;
            });
        }
    }

    private void noticeRoutes() {
        on("/im/notification/find.json", q -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : notices) {
                if (str(n, "receiver").equals(me(q)) && has(str(n, "genre"), q.get("genre"))) {
                    list.add(0, n);
                }
            }
            return page(list, q);
        });
        on("/im/notification/set/read.json", q -> {
            noticeOf(q, q.get("notificationId")).addProperty("readable", "1");
            return null;
        });
        on("/im/notification/set/flag.json", q -> {
            noticeOf(q, q.get("id")).addProperty("flag", q.get("flag"));
            return null;
        });
        on("/im/notification/remove.json", q -> {
            notices.remove(noticeOf(q, q.get("id")));
            return null;
        });
    }

    private void otherRoutes() {
        on("/im/favorite/append.json", q -> {
            JsonObject f = new JsonObject();
            f.addProperty("id", id());
            for (String key : new String[]{"sender", "destId", "msgId", "genre", "type", "content", "fileDuration",
                    "fileWidth", "fileHeight", "lat", "lng", "addr"}) {
                f.addProperty(key, q.get(key));
            }
            f.addProperty("fileUrl", q.get("file"));
            f.addProperty("fileThumb", q.get("thumb"));
            f.addProperty("created", System.currentTimeMillis());
            favorites.computeIfAbsent(me(q), k -> new ArrayList<>()).add(0, f);
            q.out.addProperty("message", "收藏成功");
            return null;
        });
        on("/im/favorite/find.json", q -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject f : favorites.computeIfAbsent(me(q), k -> new ArrayList<>())) {
                if (has(str(f, "content"), q.get("content"))) {
                    JsonObject v = f.deepCopy();
                    JsonObject dest = users.containsKey(str(f, "destId")) ? users.get(str(f, "destId")) : groups.get(str(f, "destId"));
                    v.addProperty("name", dest == null ? "" : str(dest, users.containsKey(str(f, "destId")) ? "nickname" : "name"));
                    v.addProperty("avatar", dest == null ? "" : str(dest, "avatar"));
                    list.add(v);
                }
            }
            return page(list, q);
        });
        on("/im/favorite/del.json", q -> {
            need(favorites.computeIfAbsent(me(q), k -> new ArrayList<>()).removeIf(f -> str(f, "id").equals(q.get("id"))),
                    "收藏不存在");
            return null;
        });
        on("/im/feedback/append.json", q -> {
            need(!q.get("content").isEmpty(), "请输入反馈内容");
            JsonObject f = new JsonObject();
            f.addProperty("id", id());
            f.addProperty("userId", me(q));
            for (String key : new String[]{"content", "name", "contact"}) {
                f.addProperty(key, q.get(key));
            }
            JsonArray images = new JsonArray();
            for (Map.Entry<String, byte[]> file : q.files.entrySet()) {
                images.add(store("feedback", file.getKey(), file.getValue()));
            }
            f.add("images", images);
            f.addProperty("created", System.currentTimeMillis());
            feedbacks.add(f);
            return null;
        });
        onOpen("/sys/area/ver.json", q -> new JsonPrimitive("1"));
        onOpen("/sys/area/all.json", q -> areas.deepCopy());
        onOpen("/im/apk/latest.json", q -> apk.deepCopy());
    }
}
