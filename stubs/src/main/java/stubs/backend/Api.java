// Stand-in for the app's backend servers: the endpoints, computed from the request, stubs/data and per-user state.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import stubs.backend.Backend.Fail;
import stubs.backend.Backend.Plain;
import stubs.backend.Backend.Raw;
import stubs.backend.Backend.Req;

class Api {
    interface H {
        Object h(Req r) throws Exception;
    }

    /** A reader account and everything stored for it. */
    static class User {
        long id, created = System.currentTimeMillis(), vipEnd, adFreeUntil;
        String phone, third, did, nick, avatar = "", signDay;
        int credits, gift, videoTimes;
        boolean recharged, redeemMarked, welfareTaken;
        final Map<Long, Map<String, Object>> shelf = new LinkedHashMap<>();
        final Map<Long, BitSet> bought = new HashMap<>();
        final List<Long> whole = new ArrayList<>();
        final List<Map<String, Object>> bills = new ArrayList<>(), orders = new ArrayList<>(), reading = new ArrayList<>();
        final Map<Long, Map<String, Object>> feedback = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> local = new LinkedHashMap<>();
        final List<String> behaviors = new ArrayList<>();
    }

    final JsonObject data;
    final File dir;
    final String base;
    final Map<String, H> routes = new HashMap<>();
    final Map<Long, User> users = new ConcurrentHashMap<>();
    final Map<String, Long> tokens = new ConcurrentHashMap<>(), refresh = new ConcurrentHashMap<>();
    final Map<String, Long> expiry = new ConcurrentHashMap<>();
    final Map<String, String> sms = new ConcurrentHashMap<>();
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** The statistics events received at /v1/event/upload, their names per device (udid). */
    final Map<String, List<String>> events = new ConcurrentHashMap<>();
    /** The reader's plugins under /common/file/: the EPUB layout library, the speech models' zip and the fonts. */
    final Map<String, byte[]> files = new HashMap<>();
    /** The own ad server's video creatives under /video/ (stubs/data/video). */
    final Map<String, byte[]> videos = new HashMap<>();
    final Random random = new Random();
    long nextId = 1000;

    Api(File dir, String base) throws Exception {
        this.dir = dir;
        this.base = base;
        try (FileReader in = new FileReader(new File(dir, "store.json"))) {
            data = Backend.GSON.fromJson(in, JsonObject.class);
        }
        files.put("libddlayoutkit.so", "ddlayoutkit stand-in".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(zip)) {
            for (String v : new String[]{"speech_f7", "speech_m15", "speech_yyjw", "speech_as"})
                z.putNextEntry(new java.util.zip.ZipEntry("bd_etts_common_" + v + "_mand_eng_high_am-mgc_v3.6.0_20190117.dat"));
            z.putNextEntry(new java.util.zip.ZipEntry("bd_etts_common_text_txt_all_mand_eng_middle_big_v3.4.2_20190710.dat"));
        }
        files.put("bdtts-v4.zip", zip.toByteArray());
        for (File f : new File(dir, "fonts").listFiles()) files.put(f.getName(), java.nio.file.Files.readAllBytes(f.toPath()));
        for (File f : new File(dir, "video").listFiles()) videos.put(f.getName(), java.nio.file.Files.readAllBytes(f.toPath()));
        routes();
    }

    Object call(Req r) throws Exception {
        H h = routes.get(r.path);
        if (h == null && r.path.indexOf('/', 1) > 0) {
            h = routes.get(r.path.substring(0, r.path.indexOf('/', 1) + 1));
        }
        if (h == null) {
            throw new Fail(404, 0, "no such endpoint: " + r.path);
        }
        return h.h(r);
    }

    // ---- data ----

    List<JsonObject> books() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("books")) out.add(e.getAsJsonObject());
        return out;
    }

    JsonObject book(long id) {
        for (JsonObject b : books()) if (b.get("id").getAsLong() == id) return b;
        throw new Fail(200, 4500, "书籍不存在或已下架");
    }

    int chapterCount(JsonObject b) {
        return b.getAsJsonArray("chapters").size();
    }

    /** A chapter's id: the book's id times 1000 and its index, or the book's chapterIdBase (the bundled book's ids) and its index. */
    static long chapterId(JsonObject b, int idx) {
        return (b.has("chapterIdBase") ? b.get("chapterIdBase").getAsLong() : b.get("id").getAsLong() * 1000) + idx;
    }

    String text(long bookId, int idx) throws Exception {
        return new String(Files.readAllBytes(new File(dir, "books/" + bookId + "/" + idx + ".txt").toPath()), StandardCharsets.UTF_8);
    }

    int words(JsonObject b) throws Exception {
        int n = 0;
        for (int i = 1; i <= chapterCount(b); i++) n += text(b.get("id").getAsLong(), i).length();
        return n;
    }

    boolean locked(JsonObject b, int idx) {
        return !"free".equals(b.get("payType").getAsString()) && idx > b.get("freeChapters").getAsInt();
    }

    String category(JsonObject b) {
        return category(b, "name");
    }

    String category(JsonObject b, String field) {
        for (JsonElement c : data.getAsJsonArray("categories"))
            if (c.getAsJsonObject().get("id").getAsInt() == b.get("categoryId").getAsInt()) return c.getAsJsonObject().get(field).getAsString();
        return "";
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    String cover(long bookId) {
        return base + "cover/" + bookId + ".png";
    }

    String link(String path, Object query) {
        return "lanrera://com.lanrera.zxbook/" + path + "?" + query;
    }

    /** A rank's list: the pageId of its tab in /system/library/list (the router opens that tab) and its type (the sidebar loads by it). */
    String rankLink(String type) {
        JsonArray ranks = data.getAsJsonArray("ranks");
        int i = 0;
        while (i < ranks.size() && !type.equals(ranks.get(i).getAsJsonObject().get("type").getAsString())) i++;
        return link("ranklist", "pageId=" + (i + 1) + "&type=" + type);
    }

    /** A category's list, with its name for the list's title bar. */
    String categoryLink(JsonObject c) throws Exception {
        return link("condition_query", "categoryId=" + c.get("id").getAsLong() + "&title=" + java.net.URLEncoder.encode(c.get("name").getAsString(), "UTF-8"));
    }

    /** A book as the lists' ItemsBean. */
    Map<String, Object> item(JsonObject b) throws Exception {
        long id = b.get("id").getAsLong();
        return m("id", id, "bookId", id, "name", b.get("name").getAsString(), "title", b.get("name").getAsString(), "author", b.get("author").getAsString(),
                "coverUrl", cover(id), "shortDesc", b.get("intro").getAsString(), "desc", b.get("intro").getAsString(), "category", category(b),
                "wordCount", words(b), "endStatus", b.get("endStatus").getAsString(), "dataType", "book", "channel", "book",
                "readingCount", String.valueOf(b.get("hot").getAsInt()), "linkUrl", link("bookdetail", "bookId=" + id));
    }

    List<Map<String, Object>> items(List<JsonObject> books, int start, int size) throws Exception {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = Math.max(0, start); i < books.size() && out.size() < size; i++) out.add(item(books.get(i)));
        return out;
    }

    List<JsonObject> byHot() {
        List<JsonObject> all = books();
        all.sort(Comparator.comparingInt((JsonObject b) -> -b.get("hot").getAsInt()));
        return all;
    }

    List<JsonObject> filter(String keyword, long categoryId, String endStatus, String payType) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : byHot()) {
            if (keyword != null && !(b.get("name").getAsString().contains(keyword) || b.get("author").getAsString().contains(keyword))) continue;
            if (categoryId > 0 && b.get("categoryId").getAsLong() != categoryId) continue;
            if (endStatus != null && !endStatus.isEmpty() && !"all".equals(endStatus) && !endStatus.equals(b.get("endStatus").getAsString())) continue;
            if ("need_pay".equals(payType) ? "free".equals(b.get("payType").getAsString())
                    : payType != null && !payType.isEmpty() && !"all".equals(payType) && !payType.equals(b.get("payType").getAsString())) continue;
            out.add(b);
        }
        return out;
    }

    Map<String, Object> detail(JsonObject b, User u) throws Exception {
        long id = b.get("id").getAsLong();
        int n = chapterCount(b);
        int price = b.get("unitPrice").getAsInt();
        return m("id", id, "name", b.get("name").getAsString(), "author", b.get("author").getAsString(), "coverUrl", cover(id),
                "wordCount", words(b), "endStatus", b.get("endStatus").getAsString(), "payType", b.get("payType").getAsString(),
                "unitPrice", price, "totalPrice", price * (n - b.get("freeChapters").getAsInt()), "showUnitPrice", price > 0,
                "introduction", b.get("intro").getAsString(), "category", category(b), "latestChapterTitle", b.getAsJsonArray("chapters").get(n - 1).getAsString(),
                "lastChapterInBookIdx", n, "lastChapterId", chapterId(b, n), "lastUpdateTime", b.get("time").getAsLong(),
                "readingCount", String.valueOf(b.get("hot").getAsInt()), "free", "free".equals(b.get("payType").getAsString()),
                "shelfStatus", "up", "taskLimitFree", b.has("taskLimitFree") && b.get("taskLimitFree").getAsBoolean());
    }

    Map<String, Object> catalog(JsonObject b, int from, int limit) throws Exception {
        long id = b.get("id").getAsLong();
        List<Object> chapters = new ArrayList<>();
        JsonArray titles = b.getAsJsonArray("chapters");
        for (int i = from; i <= titles.size() && chapters.size() < limit; i++) {
            chapters.add(m("id", chapterId(b, i), "bookId", id, "name", titles.get(i - 1).getAsString(), "inBookIdx", i,
                    "price", locked(b, i) ? b.get("unitPrice").getAsInt() : 0));
        }
        return m("book", detail(b, null), "chapters", chapters, "volumes", new ArrayList<>());
    }

    // ---- users ----

    synchronized User newUser() {
        User u = new User();
        u.id = ++nextId;
        u.nick = "读者" + u.id;
        u.gift = data.get("newUserCredits").getAsInt();
        users.put(u.id, u);
        return u;
    }

    User user(Req r) {
        User u = userOrNull(r);
        if (u == null) throw new Fail(401, 0, "token invalid");
        return u;
    }

    User userOrNull(Req r) {
        String auth = r.header("Authorization");
        String token = auth == null ? r.header("access_token") : auth.replaceFirst("^Bearer ", "");
        if (token == null || !tokens.containsKey(token)) return null;
        if (expiry.get(token) < System.currentTimeMillis()) return null;
        return users.get(tokens.get(token));
    }

    /** Issues an access token (valid tokenSeconds) and a refresh token, or reuses the refresh token given. */
    Map<String, Object> login(User u, String ref) {
        String access = UUID.randomUUID().toString();
        if (ref == null) ref = UUID.randomUUID().toString();
        tokens.put(access, u.id);
        expiry.put(access, System.currentTimeMillis() + data.get("tokenSeconds").getAsLong() * 1000);
        refresh.put(ref, u.id);
        return m("access_token", access, "refresh_token", ref, "userId", u.id, "orderToken", "order-" + u.id);
    }

    /** The account a grant's code names: phone + SMS code, or a sign-in code "code-ACCOUNT" from a sign-in stand-in. */
    String account(Req r) {
        String grant = r.s("grant_type", ""), code = r.s("code", "");
        if (grant.startsWith("phone")) {
            String phone = r.s("userSign", "");
            if (!code.equals(sms.get(phone))) throw new Fail(200, 1001, "验证码错误");
            sms.remove(phone);
            return "phone:" + phone;
        }
        // Any code of the form "code-X" is accepted without asking the sign-in provider, so each
        // distinct X maps to one account, for example "code-flyme_user" with grant flyme_auth_code
        // gives "flyme_auth_code:flyme_user".
        if (!code.startsWith("code-") || code.length() < 6) throw new Fail(200, 1002, "授权失败");
        return grant + ":" + code.substring(5);
    }

    User byAccount(String account) {
        for (User u : users.values()) if (account.equals(u.phone) || account.equals(u.third)) return u;
        return null;
    }

    void bind(User u, String account) {
        if (account.startsWith("phone:")) u.phone = account;
        else u.third = account;
    }

    int charge(User u, int price, String title) {
        if (u.credits + u.gift < price) throw new Fail(200, 2001, "书币不足");
        int fromGift = Math.min(u.gift, price);
        u.gift -= fromGift;
        u.credits -= price - fromGift;
        u.bills.add(m("kind", "consume", "title", title, "amount", price, "time", System.currentTimeMillis()));
        return price;
    }

    Map<String, Object> purchase(Req r, boolean wholeBook) throws Exception {
        User u = user(r);
        JsonObject b = book(r.l("bookId", 0));
        long bookId = b.get("id").getAsLong();
        List<Integer> idx = new ArrayList<>();
        if (wholeBook) {
            for (int i = 1; i <= chapterCount(b); i++) if (locked(b, i)) idx.add(i);
        } else {
            List<String> ids = r.all("chapterIds");
            if (ids.isEmpty()) ids.add(r.s("chapterId", "0"));
            for (String c : ids) idx.add((int) (Long.parseLong(c) - chapterId(b, 0)));
        }
        BitSet have = u.bought.computeIfAbsent(bookId, k -> new BitSet());
        int price = 0;
        for (int i : idx) {
            if (i < 1 || i > chapterCount(b)) throw new Fail(200, 2002, "章节不存在");
            if (locked(b, i) && !have.get(i) && !u.whole.contains(bookId)) price += b.get("unitPrice").getAsInt();
        }
        if (r.l("price", price) != price) {
            return m("success", false, "remainingCredits", u.credits + u.gift, "serverPrice", price, "message", "价格已变化");
        }
        try {
            charge(u, price, b.get("name").getAsString());
        } catch (Fail f) {
            return m("success", false, "remainingCredits", u.credits + u.gift, "serverPrice", price, "message", f.getMessage());
        }
        for (int i : idx) have.set(i);
        if (wholeBook) u.whole.add(bookId);
        return m("success", true, "remainingCredits", u.credits + u.gift, "serverPrice", price, "message", "购买成功");
    }

    boolean owns(User u, JsonObject b, int idx) {
        long id = b.get("id").getAsLong();
        return !locked(b, idx) || u != null && (u.whole.contains(id) || u.bought.getOrDefault(id, new BitSet()).get(idx));
    }

    Map<String, Object> shelfBook(User u, long id) throws Exception {
        JsonObject b = book(id);
        Map<String, Object> rec = u == null ? null : u.shelf.get(id);
        Map<String, Object> out = m("bookId", id, "name", b.get("name").getAsString(), "author", b.get("author").getAsString(),
                "coverUrl", cover(id), "lastChapterInBookIdx", chapterCount(b));
        if (rec != null) out.putAll(rec);
        return out;
    }

    List<Map<String, Object>> page(List<Map<String, Object>> list, Req r) {
        int start = (int) r.l("start", 0), size = (int) r.l("size", list.size());
        return new ArrayList<>(list.subList(Math.min(start, list.size()), Math.min(start + size, list.size())));
    }

    String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    Map<String, Object> feedbackMsg(User u, long threadId, int type, String content, String imgs, long userId) {
        Map<String, Object> thread = u.feedback.get(threadId);
        if (thread == null) throw new Fail(200, 3001, "反馈不存在");
        @SuppressWarnings("unchecked") List<Map<String, Object>> msgs = (List<Map<String, Object>>) thread.get("msgs");
        Map<String, Object> msg = m("id", (long) msgs.size() + 1, "feedbackId", threadId, "userId", userId, "type", type,
                "content", content, "imgs", imgs, "createTime", System.currentTimeMillis() + msgs.size(), "status", 0);
        msgs.add(msg);
        thread.put("read", userId == u.id);
        return msg;
    }

    Map<String, Object> window(String key, User u) throws Exception {
        List<Object> books = new ArrayList<>();
        for (JsonObject b : byHot()) if (u == null || !u.shelf.containsKey(b.get("id").getAsLong())) books.add(item(b));
        return m("hasWindow", !books.isEmpty(), "windowContent", m("uniqueKey", key, "windowType", 3, "title", "为你推荐", "limit", 1, "books", books));
    }

    static byte[] png(long seed, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((seed * 37 % 360) / 360f, 0.5f, 0.8f)));
        g.fillRect(0, 0, w, h);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- endpoints ----

    @SuppressWarnings("unchecked")
    void routes() {
        H settings = r -> {
            JsonObject all = data.getAsJsonObject(r.path.equals("/system/setting/list") && r.s("keys") == null ? "adSettings" : "settings");
            Map<String, String> out = new HashMap<>();
            List<String> keys = r.all("keys");
            for (Map.Entry<String, JsonElement> e : all.entrySet())
                if (keys.isEmpty() || keys.contains(e.getKey())) out.put(e.getKey(), download(e.getValue().getAsString()));
            return out;
        };
        routes.put("/system/setting/list", settings);
        routes.put("/system/setting/listall", settings);
        routes.put("/system/start", r -> m("serverTime", System.currentTimeMillis()));
        routes.put("/system/getClientInfo", r -> m("location", m("city", r.s("city", "本地"))));
        routes.put("/system/ad/list", r -> {
            User u = userOrNull(r);
            return u != null && (u.vipEnd > System.currentTimeMillis() || u.adFreeUntil > System.currentTimeMillis()) ? new ArrayList<>() : data.get("adRules");
        });
        routes.put("/system/ad/api/get", r -> {
            JsonObject ad = data.getAsJsonArray("ads").get((int) (r.l("index", 0) % data.getAsJsonArray("ads").size())).getAsJsonObject();
            return m("reqId", r.s("clientRequestId"), "zxIndex", r.s("zxIndex"), "apiAdResultVo", Collections.singletonList(m("title", ad.get("title").getAsString(),
                    "content", r.s("slotId"), "image", Collections.singletonList(base + "ad/" + r.s("slotId") + ".png"), "url", ad.get("landingPage").getAsString(), "interactionType", 1,
                    "event", m("exposure", Collections.singletonList(base + "track/exposure?slot=" + r.s("slotId")), "click", Collections.singletonList(base + "track/click?slot=" + r.s("slotId"))))));
        });
        List<String> tracked = new ArrayList<>();
        routes.put("/track/", r -> {
            tracked.add(r.path + "?" + r.params);
            return new Plain(m("tracked", tracked.size()));
        });
        routes.put("/api/ads", r -> {
            JsonObject req = r.json().getAsJsonObject();
            String channel = req.has("channelId") ? req.get("channelId").getAsString() : "";
            if (channel.isEmpty()) return new Plain(m("code", 50000, "msg", "no fill"));
            List<Object> ads = new ArrayList<>();
            for (int i = 0; i < (req.has("adCount") ? Math.max(1, req.get("adCount").getAsInt()) : 1); i++) {
                JsonObject ad = data.getAsJsonArray("ads").get(i % data.getAsJsonArray("ads").size()).getAsJsonObject();
                ads.add(m("material", m("title", ad.get("title").getAsString(), "desc", channel + "-" + i, "imageUrl", base + "ad/" + channel + "-" + i + ".png", "url", base + "video/" + ad.get("video").getAsString(),
                        "landingPage", ad.get("landingPage").getAsString(), "exposureUrls", Collections.singletonList(base + "track/exposure?c=" + channel + "&i=" + i),
                        "clickTrackUrls", Collections.singletonList(base + "track/click?c=" + channel + "&i=" + i))));
            }
            return new Plain(m("code", 200, "msg", "ok", "requestId", req.has("requestId") ? req.get("requestId").getAsString() : "", "ads", ads));
        });
        List<JsonObject> sdkReports = new ArrayList<>();
        routes.put("/api/sdk/report", r -> {
            JsonObject e = r.json().getAsJsonObject();
            if (e.size() == 0) throw new Fail(400, 0, "empty report");
            sdkReports.add(e);
            return new Plain(m("received", sdkReports.size()));
        });
        // The SDK's query server: replies are AES/ECB/PKCS5 under the SDK key, as Base64 text.
        H sdk = r -> {
            JsonObject q = r.json().getAsJsonObject();
            Object out;
            if (r.path.endsWith("/crash")) {
                if (!q.has("crash_log")) throw new Fail(400, 0, "no crash_log");
                sdkReports.add(q);
                out = m("code", 0, "stored", sdkReports.size());
            } else if (r.path.endsWith("/install")) {
                String id = q.has("channel_id") ? q.get("channel_id").getAsString() : "";
                out = m("channel_id", id, "pkg_name", q.get("pkg_name"), "reports", sdkReports.stream().filter(e -> e.has("id") && id.equals(e.get("id").getAsString())).count());
            } else {
                String pkg = q.has("pkg_name") ? q.get("pkg_name").getAsString() : "";
                out = m("displayType", pkg.isEmpty() ? -1 : sdkReports.isEmpty() ? 0 : 2, "installImageUrl", base + "ad/nfi-install-" + pkg + ".png", "launchImageUrl", base + "ad/nfi-launch-" + pkg + ".png");
            }
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec("talmetec-sdk-key".getBytes(StandardCharsets.UTF_8), "AES"));
            return new Raw(Base64.getEncoder().encode(c.doFinal(Backend.GSON.toJson(out).getBytes(StandardCharsets.UTF_8))), "text/plain");
        };
        routes.put("/api/sdk/crash", sdk);
        routes.put("/api/sdk/install", sdk);
        routes.put("/api/sdk/nfi", sdk);
        routes.put("/welnonia/config", r -> {
            String app = r.s("appId", "");
            if (app.isEmpty() || "null".equals(app)) throw new Fail(400, 0, "no appId");
            Map<String, Object> ids = new LinkedHashMap<>(), strategy = new LinkedHashMap<>();
            for (String t : new String[]{"flash", "banner", "interstitial", "video", "full", "feed", "native", "game"}) {
                ids.put(t, m("api", String.format("%08x", app.hashCode()) + "s" + t + "_" + app + "_com.lanrera.zxbook_" + app + "-" + t + "_" + app + "_" + t));
                strategy.put(t, m("weight", "ttSdk:0,apiSdk:1,ttBird:0"));
            }
            return new Plain(m("version", app + "-1", "cfg", m("game_ad_url", base + "ad/game-" + app + ".png", "ad", m("id", ids, "strategy", strategy))));
        });
        routes.put("/video/", r -> {
            byte[] v = videos.get(r.path.substring(7));
            if (v == null) throw new Fail(404, 0, "no such video: " + r.path);
            return new Raw(v, "video/mp4");
        });
        routes.put("/ad/", r -> new Raw(png(r.path.hashCode(), 320, 180), "image/png"));
        routes.put("/banner/", r -> {
            String name = r.path.substring(8).replace(".png", "");
            return new Raw(name.matches("\\d+") ? png(book(Long.parseLong(name)).get("id").getAsLong(), 640, 240) : png(name.hashCode(), 96, 96), "image/png");
        });
        routes.put("/cover/", r -> {
            JsonObject b = book(Long.parseLong(r.path.replaceAll("\\D", "")));
            return new Raw(png(b.get("id").getAsLong(), 120, 160), "image/png");
        });
        routes.put("/v1/event/upload", r -> {
            byte[] body = r.body;
            if ("gzip".equals(r.header("Content-Encoding"))) {
                body = readAll(new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(body)));
            }
            JsonObject batch = Backend.GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
            int n = batch.has("events") ? batch.getAsJsonArray("events").size() : 0;
            if (n == 0) throw new Fail(400, 0, "empty batch");
            JsonObject device = batch.has("device") ? batch.getAsJsonObject("device") : new JsonObject();
            String udid = device.has("udid") ? device.get("udid").getAsString() : "unknown";
            List<String> kept = events.computeIfAbsent(udid, k -> Collections.synchronizedList(new ArrayList<>()));
            for (JsonElement e : batch.getAsJsonArray("events")) kept.add(e.getAsJsonObject().has("name") ? e.getAsJsonObject().get("name").getAsString() : e.toString());
            System.out.println("events from device " + udid + ": " + n + " received, " + kept.size() + " kept " + kept.subList(kept.size() - n, kept.size()));
            return new Plain(m("received", n, "total", kept.size()));
        });
        routes.put("/log/upload", r -> {
            String file = r.part("file");
            if (file == null) throw new Fail(400, 0, "no file");
            uploads.put("log" + uploads.size(), file.getBytes(StandardCharsets.ISO_8859_1));
            return new Plain(m("size", file.length()));
        });
        routes.put("/common/", r -> {
            byte[] f = files.get(r.path.substring(13));
            if (f == null) throw new Fail(404, 0, "no such file: " + r.path);
            return new Raw(f, "application/octet-stream");
        });
        routes.put("/apk/", r -> new Raw(apk(), "application/vnd.android.package-archive"));
        routes.put("/system/apkVersion/get", r -> {
            JsonObject apk = data.getAsJsonObject("apk");
            String vc = r.header("vc");
            boolean newer = vc == null || Long.parseLong(vc) < apk.get("versionCode").getAsLong();
            byte[] file = newer ? apk() : null;
            return newer ? m("id", apk.get("versionCode").getAsLong(), "versionCode", apk.get("versionCode").getAsLong(), "versionName", apk.get("versionName").getAsString(),
                    "title", apk.get("title").getAsString(), "newFeature", apk.get("content").getAsString(), "apkUrl", base + "apk/" + apk.get("versionCode").getAsLong() + ".apk",
                    "updateType", apk.get("force").getAsBoolean() ? 2 : 1, "popTimes", apk.get("popTimes").getAsInt(), "fileSize", file.length,
                    "md5", md5(file)) : null;
        });

        // books
        H pages = r -> {
            List<Object> out = new ArrayList<>();
            List<Object> modules = new ArrayList<>();
            if (r.path.contains("homepage")) {
                // the featured page opens with a banner of the three hottest books and an entry row to the ranks and categories
                List<Object> banners = new ArrayList<>(), entries = new ArrayList<>();
                for (JsonObject b : byHot().subList(0, Math.min(3, books().size())))
                    banners.add(m("title", b.get("name").getAsString(), "imgUrl", base + "banner/" + b.get("id").getAsLong() + ".png", "linkUrl", link("bookdetail", "bookId=" + b.get("id").getAsLong())));
                for (JsonElement e : data.getAsJsonArray("ranks"))
                    entries.add(m("title", e.getAsJsonObject().get("name").getAsString(), "imgUrl", base + "banner/entry-" + e.getAsJsonObject().get("type").getAsString() + ".png", "linkUrl", rankLink(e.getAsJsonObject().get("type").getAsString())));
                for (JsonElement e : data.getAsJsonArray("categories"))
                    entries.add(m("title", e.getAsJsonObject().get("name").getAsString(), "imgUrl", base + "banner/entry-c" + e.getAsJsonObject().get("id").getAsLong() + ".png", "linkUrl", categoryLink(e.getAsJsonObject())));
                modules.add(m("id", 2, "title", "推荐", "showType", "row", "type", "banner", "items", banners));
                modules.add(m("id", 3, "title", "入口", "showType", "row", "type", "entry", "items", entries));
            }
            modules.add(m("id", 1, "title", "热门推荐", "showType", "row", "type", "booklist", "linkUrl", rankLink("hot"), "items", items(filter(null, 0, null, r.path.contains("free") ? "free" : null), 0, 10)));
            for (JsonElement c : data.getAsJsonArray("categories")) {
                JsonObject cat = c.getAsJsonObject();
                List<JsonObject> in = filter(null, cat.get("id").getAsLong(), null, r.path.contains("free") ? "free" : null);
                if (!in.isEmpty()) modules.add(m("id", 100 + cat.get("id").getAsInt(), "title", cat.get("name").getAsString(), "showType", "column", "type", "booklist", "linkUrl", categoryLink(cat), "items", items(in, 0, 10)));
            }
            out.add(m("id", r.l("pageId", 0), "title", r.path.contains("free") ? "免费" : "精选", "type", r.s("pageType", "featured"),
                    "linkUrl", link("homepage", "pageId=" + r.l("pageId", 0)), "modules", modules));
            return out;
        };
        routes.put("/system/homepage/list", pages);
        routes.put("/system/page/list", pages);
        routes.put("/system/freepage/list", pages);
        routes.put("/system/library/list", r -> {
            // rank pages as tabs; the asked page (or the first) carries its modules and the channels
            List<Object> tabs = new ArrayList<>(), channels = new ArrayList<>();
            String channel = r.s("channel", data.getAsJsonArray("categories").get(0).getAsJsonObject().get("channel").getAsString());
            for (JsonElement c : data.getAsJsonArray("categories")) {
                String ch = c.getAsJsonObject().get("channel").getAsString();
                Map<String, Object> bean = m("key", ch, "channelEnum", ch, "name", "male".equals(ch) ? "男生" : "女生", "linkUrl", link("bookstore", "channel=" + ch), "picked", ch.equals(channel));
                if (!channels.toString().contains("channelEnum=" + ch)) channels.add(bean);
            }
            JsonArray ranks = data.getAsJsonArray("ranks");
            for (int i = 0; i < ranks.size(); i++) {
                String type = ranks.get(i).getAsJsonObject().get("type").getAsString();
                Map<String, Object> tab = m("id", i + 1L, "title", ranks.get(i).getAsJsonObject().get("name").getAsString(), "type", type);
                if (r.l("pageId", 0) == i + 1 || r.l("pageId", 0) == 0 && i == 0) {
                    List<JsonObject> list = new ArrayList<>();
                    for (JsonObject b : byHot()) if (channel.equals(category(b, "channel"))) list.add(b);
                    if ("new".equals(type)) list.sort(Comparator.comparingLong((JsonObject b) -> -b.get("time").getAsLong()));
                    tab.put("channels", channels);
                    tab.put("modules", Collections.singletonList(m("id", i + 1, "title", tab.get("title"), "type", "new".equals(type) ? "booklist_new" : "booklist_row", "items", items(list, 0, 20))));
                }
                tabs.add(tab);
            }
            return tabs;
        });
        H sidebar = r -> {
            List<Object> sidebars = new ArrayList<>(), modules = new ArrayList<>();
            boolean rank = r.path.contains("rank");
            if (rank) {
                for (JsonElement e : data.getAsJsonArray("ranks")) {
                    String type = e.getAsJsonObject().get("type").getAsString();
                    sidebars.add(m("name", e.getAsJsonObject().get("name").getAsString(), "linkUrl", rankLink(type), "picked", type.equals(r.s("type", "hot"))));
                }
                List<JsonObject> list = byHot();
                if ("new".equals(r.s("type"))) list.sort(Comparator.comparingLong((JsonObject b) -> -b.get("time").getAsLong()));
                modules.add(m("type", r.s("type", "hot"), "items", items(list, 0, 20)));
            } else {
                for (JsonElement e : data.getAsJsonArray("categories")) {
                    JsonObject c = e.getAsJsonObject();
                    if (r.s("channel") != null && !r.s("channel").equals(c.get("channel").getAsString())) continue;
                    sidebars.add(m("name", c.get("name").getAsString(), "linkUrl", categoryLink(c), "picked", sidebars.isEmpty()));
                    Map<String, Object> cat = m("id", c.get("id").getAsInt(), "pid", 0, "title", c.get("name").getAsString(), "name", c.get("name").getAsString(),
                            "linkUrl", categoryLink(c), "coverUrl", cover(filter(null, c.get("id").getAsLong(), null, null).get(0).get("id").getAsLong()));
                    modules.add(m("type", "category", "items", Collections.singletonList(cat)));
                }
            }
            return m("sidebars", sidebars, "modules", modules);
        };
        routes.put("/system/library/get", sidebar);
        routes.put("/system/category/listall", sidebar);
        routes.put("/system/ranklist/listall", sidebar);
        routes.put("/system/second-level-category/list", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("categories"))
                if (e.getAsJsonObject().get("id").getAsLong() == r.l("id", 0) || r.l("id", 0) == 0)
                    out.add(m("id", e.getAsJsonObject().get("id").getAsInt(), "name", e.getAsJsonObject().get("name").getAsString()));
            return out;
        });
        routes.put("/system/search/condition-query", r -> {
            List<JsonObject> list = filter(null, r.l("categoryId", 0), r.s("endStatus"), r.s("payType"));
            if ("by_reading".equals(r.s("sortCondition"))) list.sort(Comparator.comparingInt((JsonObject b) -> -b.get("hot").getAsInt()));
            else list.sort(Comparator.comparingLong((JsonObject b) -> -b.get("time").getAsLong()));
            return items(list, (int) r.l("start", 0), (int) r.l("size", 20));
        });
        H search = r -> {
            User u = userOrNull(r);
            if (u != null) u.behaviors.add("search:" + r.s("keyword"));
            List<JsonObject> hits = filter(r.s("keyword", ""), 0, r.s("endStatus"), r.s("payType"));
            List<Map<String, Object>> items = items(hits, (int) r.l("start", 0), (int) r.l("size", 20));
            for (Map<String, Object> i : items) {
                i.put("resultId", "r" + r.s("keyword", "").hashCode() + "-" + i.get("bookId"));
                i.put("dataType", r.s("keyword", "").equals(i.get("name")) ? "exact_word_book" : "word");
            }
            if (r.path.contains("v2")) return m("result", items, "special", new ArrayList<>(), "totalRow", hits.size(), "hasMore", r.l("start", 0) + items.size() < hits.size(), "local", false);
            return items;
        };
        routes.put("/system/search/v2/keyword", search);
        routes.put("/system/search/keyword", search);
        routes.put("/system/search/feedback", r -> m("resultId", r.s("resultId")));
        H hotwords = r -> {
            List<Object> out = new ArrayList<>();
            String word = r.s("word");
            for (JsonObject b : byHot()) {
                if (out.size() >= r.l("size", 10)) break;
                if (word != null && !b.get("name").getAsString().contains(word) && !b.get("author").getAsString().contains(word)) continue;
                long id = b.get("id").getAsLong();
                out.add(m("id", (int) id, "keyword", b.get("name").getAsString(), "subtitle", b.get("author").getAsString(), "dataType", word == null ? "suggest" : b.get("name").getAsString().equals(word) ? "exact_suggest_book" : b.get("author").getAsString().contains(word) ? "suggest_author" : "suggest", "bookId", id, "coverUrl", cover(id), "author", b.get("author").getAsString()));
            }
            return out;
        };
        routes.put("/system/search/hotword", hotwords);
        routes.put("/system/search/v2/suggest", hotwords);
        H lists = r -> items(filter(null, 0, null, r.path.contains("taskFree") ? "free" : r.path.contains("discount") ? "by_chapter" : null), 0, 20);
        routes.put("/system/booklist/list", lists);
        routes.put("/system/taskFreelist/list", lists);
        routes.put("/system/discountlist/list", lists);
        routes.put("/system/recommend/recharge/booklist", r -> items(filter(null, 0, null, "by_chapter"), 0, 10));
        routes.put("/system/booklist/recommend/list", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject b : byHot()) out.add(detail(b, null));
            return out;
        });
        routes.put("/user/books/guest-you-like", r -> {
            JsonObject self = book(r.l("bookId", 0));
            List<JsonObject> out = filter(null, self.get("categoryId").getAsLong(), null, null);
            for (JsonObject b : byHot()) if (!out.contains(b)) out.add(b);
            out.remove(self);
            return items(out, 0, (int) r.l("size", 10));
        });
        routes.put("/system/books/same-author", r -> {
            JsonObject self = book(r.l("bookId", 0));
            List<JsonObject> out = filter(self.get("author").getAsString(), 0, null, null);
            if (!Boolean.parseBoolean(r.s("includeSelf", "false"))) out.remove(self);
            return items(out, 0, (int) r.l("size", 10));
        });
        routes.put("/user/bookshelf/feature", r -> {
            User u = userOrNull(r);
            List<Object> data = new ArrayList<>();
            for (JsonObject b : byHot()) {
                long id = b.get("id").getAsLong();
                if (u != null && u.shelf.containsKey(id)) continue;
                data.add(m("id", id, "bookId", id, "type", "book", "bookName", b.get("name").getAsString(), "title", b.get("name").getAsString(), "author", b.get("author").getAsString(),
                        "coverUrl", cover(id), "introduction", b.get("intro").getAsString(), "linkUrl", link("bookdetail", "bookId=" + id)));
            }
            return m("type", "book", "data", data);
        });
        routes.put("/system/book/detail", r -> detail(book(r.l("bookId", 0)), userOrNull(r)));
        routes.put("/system/catalog/list", r -> catalog(book(r.l("bookId", 0)), 1, Integer.MAX_VALUE));
        routes.put("/system/catalog/listInc", r -> {
            JsonObject b = book(r.l("bookId", 0));
            return catalog(b, (int) Math.max(0, r.l("curChapterId", 0) - chapterId(b, 0)) + 1, Integer.MAX_VALUE);
        });
        routes.put("/system/catalog/partialList", r -> catalog(book(r.l("bookId", 0)), 1, (int) r.l("limit", 10)));
        routes.put("/user/content-url/list", r -> {
            User u = userOrNull(r);
            JsonObject b = book(r.l("bookId", 0));
            List<Object> out = new ArrayList<>();
            for (String c : r.all("chapterIds")) {
                long cid = Long.parseLong(c);
                int idx = (int) (cid - chapterId(b, 0));
                if (idx < 1 || idx > chapterCount(b)) continue;
                boolean own = owns(u, b, idx);
                String url = base + "content/" + b.get("id").getAsLong() + "/" + cid;
                out.add(m("chapterId", cid, "needBuy", !own, "cache", own, "preview", !own, "endTime", -1, "canDownload", own,
                        "contentUrl", own ? url : "", "url", own ? url : "", "previewUrlBak", url + "?preview=true"));
            }
            return out;
        });
        routes.put("/content/", r -> {
            String[] p = r.path.split("/");
            JsonObject b = book(Long.parseLong(p[2]));
            int idx = (int) (Long.parseLong(p[3]) - chapterId(b, 0));
            String text = text(b.get("id").getAsLong(), idx);
            if (!owns(userOrNull(r), b, idx)) {
                if (r.s("preview") == null) throw new Fail(403, 0, "chapter is locked");
                text = text.substring(0, Math.min(50, text.length()));
            }
            return new Raw(text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        });
        routes.put("/open-api/v1/media/ebook", r -> {
            JsonObject b = book(r.l("mediaId", 0));
            StringBuilder all = new StringBuilder();
            int n = Boolean.parseBoolean(r.s("isFull", "false")) ? chapterCount(b) : b.get("freeChapters").getAsInt();
            for (int i = 1; i <= n; i++) all.append(b.getAsJsonArray("chapters").get(i - 1).getAsString()).append("\n").append(text(b.get("id").getAsLong(), i)).append("\n");
            return new Raw(all.toString().getBytes(StandardCharsets.UTF_8), "application/epub+zip");
        });
        routes.put("/open-api/v1/media/cert", r -> new Plain(m("code", r.s("mediaId") == null ? "1" : "0", "data", m("cert", "cert:" + r.s("mediaId") + ":" + r.s("deviceId")))));
        routes.put("/user/book/epub/content-url", r -> {
            throw new Fail(200, 4500, "《" + book(r.l("bookId", 0)).get("name").getAsString() + "》没有EPUB版本");
        });

        // accounts
        routes.put("/system/getAuthCode", r -> {
            String phone = r.s("userSign", "");
            if (!phone.matches("1\\d{10}")) throw new Fail(200, 1003, "手机号格式错误");
            String code = String.format("%06d", random.nextInt(1000000));
            sms.put(phone, code);
            // The code is printed to the server's console rather than sent as a text message, so a
            // phone sign-in reads it from that output.
            System.out.println("SMS to " + phone + ": " + code);
            return true;
        });
        routes.put("/oauth2/validate", r -> {
            if ("refresh_token".equals(r.s("grant_type"))) {
                Long id = refresh.get(r.s("refresh_token", ""));
                if (id == null || !users.containsKey(id)) throw new Fail(200, 1004, "refresh token invalid");
                return login(users.get(id), r.s("refresh_token"));
            }
            if ("guest".equals(r.s("grant_type"))) {
                String did = r.header("did") + "/" + r.header("zdid");
                for (User u : users.values()) if (did.equals(u.did)) return login(u, null);
                User u = newUser();
                u.did = did;
                return login(u, null);
            }
            String account = account(r);
            User u = byAccount(account);
            if (u == null) {
                u = newUser();
                bind(u, account);
            }
            return login(u, null);
        });
        routes.put("/user/bind", r -> {
            User guest = user(r);
            String account = account(r);
            if (byAccount(account) != null) throw new Fail(200, 1005, "该账号已绑定其他用户");
            bind(guest, account);
            return login(guest, null);
        });
        routes.put("/user/switchLogin", r -> {
            String account = account(r);
            User u = byAccount(account);
            if (u == null) {
                u = newUser();
                bind(u, account);
            }
            return login(u, null);
        });
        routes.put("/user/bind/award", r -> {
            User u = user(r);
            if (u.phone == null && u.third == null || u.behaviors.contains("bindAward")) return false;
            u.behaviors.add("bindAward");
            u.gift += data.get("signinCredits").getAsInt();
            return true;
        });
        routes.put("/user/getUserInfo", r -> {
            User u = user(r);
            return m("newUser", System.currentTimeMillis() - u.created < 86400000L, "hadRecharge", u.recharged, "vip", u.vipEnd > System.currentTimeMillis(), "updateTime", u.created);
        });
        routes.put("/user/info", r -> {
            User u = user(r);
            List<String> grants = new ArrayList<>();
            if (u.phone != null) grants.add("phone_auth_code");
            if (u.third != null) grants.add(u.third.substring(0, u.third.indexOf(':')));
            return m("id", u.id, "nickname", u.nick, "icon", u.avatar, "phone", u.phone == null ? "" : u.phone.substring(6), "createTime", u.created,
                    "thirdPartyId", u.third, "grantTypes", grants, "grantTypesStr", String.join(",", grants));
        });
        routes.put("/user/avatar/update", r -> {
            user(r).avatar = r.s("avatar", "");
            return true;
        });
        routes.put("/user/nickname/update", r -> {
            String nick = r.s("nickName", "").trim();
            if (nick.isEmpty() || nick.length() > 20) throw new Fail(200, 1006, nick.isEmpty() ? "昵称不能为空" : "昵称不能超过20个字");
            user(r).nick = nick;
            return true;
        });
        routes.put("/user/flyme-info/get", r -> {
            User u = user(r);
            return m("flymeId", u.third != null && u.third.startsWith("flyme_auth_code:") ? u.third.substring(16) : null);
        });
        routes.put("/user/balance/get", r -> m("amount", user(r).credits, "withdrawal_amount", 0));
        routes.put("/user/property", r -> {
            User u = user(r);
            List<Object> books = new ArrayList<>();
            for (long id : u.bought.keySet()) books.add(m("bookId", String.valueOf(id), "name", book(id).get("name").getAsString()));
            return m("score", 0, "balance", u.credits / 100.0, "credits", m("totalAmount", u.credits + u.gift), "books", books);
        });
        routes.put("/user/logOut", r -> {
            User u = user(r);
            if (u.credits > 0 && !Boolean.parseBoolean(r.s("force", "false"))) return false;
            users.remove(u.id);
            tokens.values().removeIf(id -> id == u.id);
            return true;
        });

        // coins, plans, purchases
        routes.put("/user/credits/get", r -> {
            User u = user(r);
            return m("totalAmount", u.credits + u.gift, "rechargeAmount", u.credits, "giftAmount", u.gift, "expireSoonAmount", 0);
        });
        H plans = r -> m("basicPackages", data.get("plans"), "specialPackages", new ArrayList<>());
        routes.put("/user/recharge-plan/list", plans);
        routes.put("/user/recharge-plan/listHuawei", plans);
        routes.put("/system/payment-type/list", r -> data.get("paymentTypes"));
        routes.put("/user/recharge/create", r -> {
            User u = user(r);
            String type = r.s("paymentType", "");
            JsonObject plan = null;
            for (JsonElement p : data.getAsJsonArray("plans")) if (p.getAsJsonObject().get("id").getAsLong() == r.l("rechargePlanId", -1)) plan = p.getAsJsonObject();
            if (plan == null || !data.getAsJsonArray("paymentTypes").toString().contains("\"" + type + "\"")) throw new Fail(200, 2003, "充值方案或支付方式无效");
            String order = "o" + u.id + "-" + (u.orders.size() + 1);
            u.orders.add(m("order", order, "plan", plan.get("id").getAsLong(), "money", plan.get("money").getAsInt(), "status", "UNPAID"));
            if (!"wxpay".equals(type)) return m("paymentType", type, "queryContent", "order=" + order + "&amount=" + plan.get("money").getAsInt());
            // WeChat's app-pay parameters for the order, signed as WeChat signs them: MD5 of the sorted fields and the key, upper case
            JsonObject wx = data.getAsJsonObject("wxPay");
            Map<String, Object> pay = new java.util.TreeMap<>(m("appid", wx.get("appid").getAsString(), "partnerid", wx.get("partnerid").getAsString(), "prepayid", "wx" + order.replace("-", "") + plan.get("money").getAsInt(),
                    "package", "Sign=WXPay", "noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, Object> e : pay.entrySet()) signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
            pay.put("sign", md5(signed.append("key=").append(wx.get("key").getAsString()).toString().getBytes(StandardCharsets.UTF_8)).toUpperCase());
            return m("paymentType", type, "queryContent", Backend.GSON.toJson(pay));
        });
        H bills = r -> {
            User u = user(r);
            String kind = r.path.contains("recharge") ? "recharge" : r.path.contains("expire") ? "expire" : "consume";
            List<Map<String, Object>> out = new ArrayList<>();
            for (int i = u.bills.size() - 1; i >= 0; i--) if (kind.equals(u.bills.get(i).get("kind"))) out.add(u.bills.get(i));
            return page(out, r);
        };
        routes.put("/user/recharge-bill/list", bills);
        routes.put("/user/consume-bill/list", bills);
        routes.put("/user/expire-credits-bill/list", bills);
        routes.put("/user/credits-detail/list", r -> {
            User u = user(r);
            // what each part of the balance came from, as the user reads it
            List<String> from = new ArrayList<>(Collections.singletonList("新人礼包"));
            if (u.signDay != null) from.add("每日签到");
            if (u.welfareTaken) from.add("新人福利");
            if (u.behaviors.contains("bindAward")) from.add("绑定账号");
            if (u.behaviors.stream().anyMatch(b -> b.startsWith("video:"))) from.add("看视频");
            return java.util.Arrays.asList(m("amount", u.credits, "source", u.recharged ? "充值获得" : "还没有充值", "tip", "充值书币"),
                    m("amount", u.gift, "source", String.join("、", from) + "赠送", "tip", "赠送书币"));
        });
        routes.put("/user/purchase", r -> purchase(r, r.all("chapterIds").isEmpty()));
        routes.put("/user/purchase/coupon", r -> purchase(r, false));
        routes.put("/user/favourablePurchase", r -> purchase(r, false));
        routes.put("/user/redeemPurchase", r -> purchase(r, false));
        routes.put("/user/purchase/order/get", r -> m("userPurchaseStatus", user(r).recharged ? 1 : 0, "purchaseUserPlanVo", m("specialPackages", new ArrayList<>(), "coupons", new ArrayList<>())));
        routes.put("/user/purchase/getUserExclusiveWelfare", r -> {
            JsonObject plan = data.getAsJsonArray("plans").get(0).getAsJsonObject();
            return user(r).recharged ? null : m("id", 1, "type", "first_recharge", "title", "首充" + plan.get("title").getAsString(), "money", plan.get("money").getAsInt(),
                    "value", plan.get("credits").getAsInt() + plan.get("creditsGift").getAsInt(), "showTimes", data.get("welfareShowTimes").getAsInt(), "rechargePackageVo", plan);
        });
        routes.put("/user/purchase-record/get", r -> {
            User u = user(r);
            long id = book(r.l("bookId", 0)).get("id").getAsLong();
            BitSet bought = u.bought.getOrDefault(id, new BitSet());
            return m("bookId", id, "buyWhole", u.whole.contains(id), "chaptersRecord", bought.isEmpty() ? null : Base64.getEncoder().encodeToString(bought.toByteArray()));
        });
        routes.put("/user/purchased-book/list", r -> {
            User u = user(r);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map.Entry<Long, BitSet> e : u.bought.entrySet()) {
                if (e.getValue().isEmpty()) continue;
                JsonObject b = book(e.getKey());
                out.add(m("bookId", e.getKey(), "name", b.get("name").getAsString(), "author", b.get("author").getAsString(), "coverUrl", cover(e.getKey()), "purchasedChapterSize", e.getValue().cardinality()));
            }
            return page(out, r);
        });
        routes.put("/user/PurchaseInfo/book/get", r -> {
            User u = user(r);
            long id = book(r.l("bookId", 0)).get("id").getAsLong();
            boolean none = !u.bought.containsKey(id) && !u.whole.contains(id);
            return m("hasRecharged", u.recharged, "markExpose", none, "window", none ? window("book-exit-" + id, u) : null);
        });

        // shelf, reading records, local books
        routes.put("/user/bookshelf/list", r -> {
            User u = user(r);
            List<Object> out = new ArrayList<>();
            for (long id : u.shelf.keySet()) out.add(shelfBook(u, id));
            return out;
        });
        routes.put("/user/bookshelf/add-or-update", r -> {
            User u = user(r);
            for (JsonElement e : r.json().getAsJsonArray()) {
                JsonObject rec = e.getAsJsonObject();
                long id = book(rec.get("bookId").getAsLong()).get("id").getAsLong();
                Map<String, Object> stored = Backend.GSON.fromJson(rec, Map.class);
                stored.put("bookId", id);
                for (String k : new String[]{"chapterId", "paragraphIndex", "wordIndex", "charIndex"}) if (rec.has(k)) stored.put(k, rec.get(k).getAsLong());
                u.shelf.put(id, stored);
            }
            return true;
        });
        routes.put("/user/bookshelf/del", r -> {
            User u = user(r);
            boolean any = false;
            for (String id : r.all("bookIds")) any |= u.shelf.remove(Long.parseLong(id)) != null;
            return any;
        });
        routes.put("/user/bookshelf-default/list", r -> {
            User u = userOrNull(r);
            List<Object> out = new ArrayList<>();
            if (Boolean.parseBoolean(r.s("hasBook", "false"))) return out;
            for (JsonElement e : data.getAsJsonArray("shelfDefault")) {
                JsonObject b = book(e.getAsLong());
                if (b.get("time").getAsLong() > r.l("lastTime", 0)) out.add(shelfBook(u, e.getAsLong()));
            }
            return out;
        });
        routes.put("/user/stat/reading", r -> {
            User u = user(r);
            int n = 0;
            for (JsonElement e : r.json().getAsJsonArray()) {
                u.reading.add(Backend.GSON.fromJson(e, Map.class));
                n++;
            }
            return String.valueOf(u.reading.size() - n) + "+" + n;
        });
        routes.put("/user/localBooks/list", r -> new ArrayList<>(user(r).local.values()));
        routes.put("/user/localBooks/add", r -> {
            User u = user(r);
            String key = r.s("bookKey", "");
            String file = r.part("file");
            if (key.isEmpty() || file == null) throw new Fail(200, 3002, "缺少文件");
            uploads.put("local-" + u.id + "-" + key, file.getBytes(StandardCharsets.ISO_8859_1));
            u.local.put(key, m("bookKey", key, "bookName", r.s("bookName"), "url", base + "localBooks/url?bookKey=" + key, "chapterId", 0L, "paragraphIndex", 0, "wordIndex", 0, "charIndex", 0, "size", file.length()));
            return m("bookKey", key);
        });
        routes.put("/user/localBooks/add-or-update", r -> {
            Map<String, Object> rec = user(r).local.get(r.s("bookKey", ""));
            if (rec == null) throw new Fail(200, 3003, "书籍未同步");
            for (String k : new String[]{"chapterId", "paragraphIndex", "wordIndex", "charIndex"}) rec.put(k, r.l(k, 0));
            return rec;
        });
        routes.put("/user/localBooks/del", r -> m("removed", user(r).local.remove(r.s("bookKey", "")) != null));
        routes.put("/localBooks/url", r -> base + "localBooks/file?bookKey=" + user(r).local.get(r.s("bookKey", "")).get("bookKey"));
        routes.put("/localBooks/file", r -> new Raw(uploads.get("local-" + user(r).id + "-" + r.s("bookKey", "")), "application/octet-stream"));

        // feedback
        routes.put("/system/uploadImg.do", r -> {
            String file = r.part("file");
            if (file == null) throw new Fail(200, 3002, "缺少文件");
            String key = "img" + uploads.size();
            uploads.put(key, file.getBytes(StandardCharsets.ISO_8859_1));
            return base + "upload/" + key;
        });
        routes.put("/upload/", r -> new Raw(uploads.get(r.path.substring(8)), "image/png"));
        routes.put("/user/feedback/add", r -> {
            User u = user(r);
            long id = u.id * 100 + u.feedback.size() + 1;
            u.feedback.put(id, m("id", id, "userFeedbackId", id, "content", r.s("content", ""), "contact", r.s("contact", ""), "createTime", System.currentTimeMillis(),
                    "status", 0, "read", true, "closed", false, "imgs", String.join(",", r.all("imgs")), "msgs", new ArrayList<>()));
            feedbackMsg(u, id, 0, "已收到您的反馈：" + r.s("content", ""), "", 0);
            return String.valueOf(id);
        });
        routes.put("/user/feedback/list", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : user(r).feedback.values()) {
                Map<String, Object> copy = new LinkedHashMap<>(t);
                copy.remove("msgs");
                out.add(copy);
            }
            return page(out, r);
        });
        routes.put("/user/feedback/detail/get", r -> {
            User u = user(r);
            Map<String, Object> t = u.feedback.get(r.l("userFeedbackId", 0));
            if (t == null) throw new Fail(200, 3001, "反馈不存在");
            t.put("read", true);
            List<Object> msgs = new ArrayList<>();
            for (Map<String, Object> msg : (List<Map<String, Object>>) t.get("msgs")) if ((long) msg.get("id") > r.l("maxMsgId", 0)) msgs.add(msg);
            return m("msg", msgs, "feedBack", m("id", t.get("id"), "userId", u.id, "content", t.get("content"), "imgs", t.get("imgs"), "createTime", t.get("createTime"), "status", t.get("status")));
        });
        routes.put("/user/feedback/detail/add", r -> {
            User u = user(r);
            int type = (int) r.l("type", 0);
            String content = type == 0 ? utf8(r.part("content")) : r.s("content", ""), imgs = "";
            if (type != 0 && r.part("file") != null) {
                String key = "img" + uploads.size();
                uploads.put(key, r.part("file").getBytes(StandardCharsets.ISO_8859_1));
                imgs = base + "upload/" + key;
            }
            return feedbackMsg(u, r.l("userFeedbackId", 0), type, content == null ? "" : content, imgs, u.id);
        });
        routes.put("/user/feedback/detail/getReply", r -> {
            User u = user(r);
            List<Object> out = new ArrayList<>();
            for (JsonElement e : r.json().getAsJsonArray()) {
                Map<String, Object> t = u.feedback.get(e.getAsJsonObject().get("userFeedbackId").getAsLong());
                List<Object> replies = new ArrayList<>();
                if (t != null) for (Map<String, Object> msg : (List<Map<String, Object>>) t.get("msgs"))
                    if ((long) msg.get("userId") != u.id && (long) msg.get("createTime") > e.getAsJsonObject().get("lastTime").getAsLong()) replies.add(msg);
                out.add(replies);
            }
            return out;
        });
        routes.put("/user/chapter/feedback/add", r -> {
            User u = user(r);
            JsonObject b = book(r.l("bookId", 0));
            long id = u.id * 100 + u.feedback.size() + 1;
            u.feedback.put(id, m("id", id, "userFeedbackId", id, "content", b.get("name").getAsString() + " " + r.l("chapter", 0) + " [" + r.s("type", "") + "] " + r.s("content", "") + " " + r.s("supplement", ""),
                    "contact", r.s("contact", ""), "createTime", System.currentTimeMillis(), "status", 0, "read", true, "closed", false, "msgs", new ArrayList<>()));
            return true;
        });

        // sign-in, vip, rewards, windows
        // the sign-in page that /user/daily-signin/get links to
        routes.put("/signin", r -> new Raw(("<html><meta charset=\"utf-8\"><body><h3>" + r.s("day", "") + " 已签到</h3><p>"
                + (Boolean.parseBoolean(r.s("first", "false")) ? "获得" + data.get("signinCredits").getAsInt() + "书币" : "今天已经签过了") + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8"));
        routes.put("/user/daily-signin/get", r -> {
            User u = user(r);
            boolean first = !today().equals(u.signDay);
            if (first) {
                u.signDay = today();
                u.gift += data.get("signinCredits").getAsInt();
            }
            return m("info", m("hasSignToday", true), "linkInfo", m("url", base + "signin?day=" + u.signDay + "&first=" + first, "enableRefresh", first));
        });
        routes.put("/user/vip/get", r -> {
            User u = user(r);
            return u.vipEnd > System.currentTimeMillis() ? m("userId", u.id, "endTime", u.vipEnd) : null;
        });
        H vipAdd = r -> {
            User u = user(r);
            boolean granted = u.vipEnd < System.currentTimeMillis();
            if (granted) u.vipEnd = System.currentTimeMillis() + 86400000L;
            return r.path.contains("sdk") ? (Object) granted : m("result", granted, "data", m("userId", u.id, "endTime", u.vipEnd),
                    "message", granted ? "已获得一天免费阅读" : "免费阅读中", "windowKey", granted ? "vip-" + u.id + "-" + u.vipEnd : null);
        };
        routes.put("/user/vip/add", vipAdd);
        routes.put("/user/vip/sdk/add", vipAdd);
        routes.put("/user/sdk/window/get", r -> {
            User u = user(r);
            boolean offer = u.vipEnd < System.currentTimeMillis();
            Map<String, Object> w = offer ? window("free-read", u) : null;
            if (offer) ((Map<String, Object>) w.get("windowContent")).put("img", base + "ad/free-read.png");
            return m("title", "免费阅读一天", "endTime", offer ? System.currentTimeMillis() + 86400000L : u.vipEnd, "windowVo", w);
        });
        H adFree = r -> {
            User u = user(r);
            long now = System.currentTimeMillis();
            if (r.path.endsWith("add") || r.path.endsWith("receiveFree")) {
                if (u.videoTimes >= 3) throw new Fail(200, 4001, "今日次数已用完");
                u.videoTimes++;
                u.adFreeUntil = Math.max(u.adFreeUntil, now) + data.get("freeAdSeconds").getAsLong() * 1000;
            }
            long left = Math.max(0, u.adFreeUntil - now) / 1000;
            return m("seconds", left, "canReceiveTimes", 3 - u.videoTimes, "canReceive", u.videoTimes < 3, "deadline", u.adFreeUntil, "saveTime", now, "endTime", u.adFreeUntil);
        };
        routes.put("/user/pardon/ad/get", r -> {
            User u = user(r);
            return m("endTime", u.adFreeUntil, "remaining", 3 - u.videoTimes);
        });
        routes.put("/user/pardon/ad/add", r -> {
            Map<String, Object> got = (Map<String, Object>) adFree.h(r);
            return m("result", true, "min", (long) got.get("seconds") / 60);
        });
        routes.put("/user/campaign/taskFree/time", adFree);
        routes.put("/user/campaign/ad/receiveFree", adFree);
        routes.put("/system/daily-signin/videoExcitation", r -> {
            boolean purchase = "purchase_order_page".equals(r.s("source"));
            return m("title", purchase ? "看视频得书币" : "看视频免广告", "valid", String.valueOf(r.s("source") != null), "rate", "1",
                    "credits", String.valueOf(data.get("videoRewardCredits").getAsInt()), "expireDays", "7");
        });
        routes.put("/user/daily-signin/videoExcitation/receive", r -> {
            User u = user(r);
            boolean first = !u.behaviors.contains("video:" + r.s("source") + today());
            if (first) {
                u.behaviors.add("video:" + r.s("source") + today());
                u.gift += data.get("videoRewardCredits").getAsInt();
            }
            return m("result", first, "message", first ? "领取成功" : "今日已领取", "totalAmount", u.credits + u.gift, "uid", u.id);
        });
        routes.put("/user/daily-signin/videoExcitation/receiveStatus", r -> {
            User u = user(r);
            return m("takeCount", u.behaviors.contains("video:" + r.s("source") + today()) ? 1 : 0, "time", System.currentTimeMillis());
        });
        routes.put("/user/redeem/check", r -> !user(r).redeemMarked);
        routes.put("/user/redeem/specialUser/add", r -> {
            User u = user(r);
            boolean was = u.redeemMarked;
            u.redeemMarked = true;
            return !was;
        });
        routes.put("/user/user-welfare/add", r -> {
            User u = user(r);
            int gift = u.welfareTaken ? 0 : data.get("newUserCredits").getAsInt();
            u.welfareTaken = true;
            u.gift += gift;
            return m("creditsGift", gift);
        });
        routes.put("/user/checkCreditsGift/get", r -> {
            User u = user(r);
            return m("hasRecharged", u.recharged, "markExpose", false, "windows", u.welfareTaken ? null : Collections.singletonList(window("credits-gift", u)));
        });
        routes.put("/user/campaign/getTakeInfo", r -> {
            User u = user(r);
            return m("todayCanReceivedScore", String.valueOf((today().equals(u.signDay) ? 0 : data.get("signinCredits").getAsInt()) + (3 - u.videoTimes) * data.get("videoRewardCredits").getAsInt()));
        });
        routes.put("/system/clientout/window/get", r -> {
            Map<String, Object> w = window("clientout", userOrNull(r));
            JsonObject exit = data.getAsJsonObject("exitWindow");
            ((Map<String, Object>) w.get("windowContent")).putAll(m("limit", exit.get("limit").getAsInt(), "tipsStatus", exit.get("tipsStatus").getAsString(), "ext", exit.get("ext").toString()));
            return w;
        });
        routes.put("/system/recommend/window/get", r -> window("recommend", userOrNull(r)));
        routes.put("/system/newUser/window/get", r -> window("newUser" + r.l("createTime", 0), userOrNull(r)));
        routes.put("/system/general/window/get", r -> {
            // a new-user gift not yet taken (type 1), else a free-read day to take (type 4), else books
            User u = userOrNull(r);
            Map<String, Object> w = window("general-" + r.s("ebookModel"), u);
            if (u == null || u.welfareTaken && u.vipEnd > System.currentTimeMillis()) return w;
            w.put("hasWindow", true);
            ((Map<String, Object>) w.get("windowContent")).putAll(u.welfareTaken ? m("windowType", 4) : m("windowType", 1, "canReceiveCreditsGift", data.get("newUserCredits").getAsString()));
            return w;
        });
        routes.put("/system/general/window/key/get", r -> window(r.s("key", ""), userOrNull(r)));
        routes.put("/system/recommend/window/list", r -> {
            // the group's own windows in the data (none for a group it lacks), each with the books the user has not shelved
            JsonObject group = data.getAsJsonObject("recommendWindows").getAsJsonObject(r.s("groupKey", ""));
            List<Object> windows = new ArrayList<>();
            for (JsonElement e : group == null ? new JsonArray() : group.getAsJsonArray("windows")) {
                Map<String, Object> w = window(e.getAsJsonObject().get("uniqueKey").getAsString(), userOrNull(r));
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) ((Map<String, Object>) w.get("windowContent")).put(f.getKey(), f.getValue());
                if ((boolean) w.get("hasWindow")) windows.add(w.get("windowContent"));
            }
            return m("key", r.s("groupKey"), "perDayLimit", group == null ? 0 : group.get("perDayLimit").getAsInt(), "windows", windows);
        });
        routes.put("/user/floating-window/get", r -> {
            User u = userOrNull(r);
            List<Object> books = new ArrayList<>();
            if (u != null) for (long id : u.shelf.keySet()) books.add(item(book(id)));
            return m("status", !books.isEmpty(), "isShow", !books.isEmpty(), "floatingType", 3, "url", link("bookshelf", "from=float"), "books", books.isEmpty() ? null : books);
        });
        H readAward = r -> {
            User u = user(r);
            int received = 0;
            for (String b : u.behaviors) if (b.startsWith("award:" + today())) received++;
            return m("stages", java.util.Arrays.asList(10, 30, 60), "receivedCount", received, "config", Backend.GSON.toJson(m("awardItem", m("text", received < 3 ? "领取免广告时长" : "今日奖励已领完", "url", link("welfare", "from=" + r.path)),
                    "shopItem", m("text", "书币充值", "url", link("coin_recharge", "from=" + r.path)))),
                    "taskTodayInfo", received < 3 ? m("campaignId", Long.parseLong(today()), "taskId", received + 1L) : null);
        };
        routes.put("/user/read-award/get", readAward);
        routes.put("/user/read-award/free/get", readAward);
        routes.put("/user/read-award/free/receive", r -> {
            User u = user(r);
            String key = "award:" + today() + ":" + r.l("taskId", 0);
            long[] stages = {10, 30, 60};
            long task = r.l("taskId", 0);
            if (r.l("campaignId", 0) != Long.parseLong(today()) || task < 1 || task > 3 || u.behaviors.contains(key) || r.l("minutes", 0) < stages[(int) task - 1]) return false;
            u.behaviors.add(key);
            u.adFreeUntil = Math.max(u.adFreeUntil, System.currentTimeMillis()) + r.l("minutes", 0) * 60000;
            return true;
        });
        routes.put("/system/first-screen-ad/list", r -> new ArrayList<>());
        routes.put("/system/recordUserBehavior", r -> {
            User u = userOrNull(r);
            boolean known = java.util.Arrays.asList("local_import", "local_read", "online_search", "online_read").contains(r.s("behavior"));
            if (known && u != null) u.behaviors.add(r.s("behavior"));
            return m("result", known && u != null);
        });
        routes.put("/user/open/wanfeng/gen_token", r -> m("token", "p-" + user(r).id + "-" + Long.toHexString(System.currentTimeMillis())));
        Map<String, Integer> packages = new ConcurrentHashMap<>();
        routes.put("/system/package/config", r -> m("v", packages.size(), "config", packages, "expireSecond", 86400));
        routes.put("/system/package/sync", r -> {
            JsonArray sent = r.json().getAsJsonArray();
            for (JsonElement e : sent) packages.merge(e.getAsString(), 1, Integer::sum);
            return sent.size() > 0;
        });
        H migrate = r -> {
            User u = users.get(tokens.getOrDefault(r.s("access_token", ""), 0L));
            return m("flymeId", u != null && u.third != null && u.third.startsWith("flyme_auth_code:") ? u.third.substring(16) : null);
        };
        routes.put("/user/migrate/pre", r -> r.s("flymeId") != null);
        routes.put("/user/migrate/check", r -> userOrNull(r) != null);
        routes.put("/user/migrate/start", r -> userOrNull(r) != null);
        routes.put("/uc/oauth/member/getDetail", migrate);
    }

    static String utf8(String iso) {
        return iso == null ? null : new String(iso.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /** A setting naming a file under common/file/ gets the file's full address and the md5 of the bytes served. */
    String download(String setting) throws Exception {
        if (!setting.contains("\"common/file/")) return setting;
        JsonObject o = Backend.GSON.fromJson(setting, JsonObject.class);
        if (!o.has("fonts")) file(o, o.has("url") ? "url" : "downloadUrl");
        else for (JsonElement f : o.getAsJsonArray("fonts")) file(f.getAsJsonObject(), "download");
        return o.toString();
    }

    void file(JsonObject o, String key) throws Exception {
        String path = o.get(key).getAsString();
        o.addProperty(key, base + path);
        o.addProperty("md5", md5(files.get(path.substring(12))));
    }

    static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(bytes)));
    }

    /** The app's signed APK that the build makes (setting zx.apk), the same file whatever version the data offers. */
    static byte[] apk() throws Exception {
        return Files.readAllBytes(new File(System.getProperty("zx.apk")).toPath());
    }

    static byte[] readAll(java.io.InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
