/*
 * A plain stand-in for the platform's account, gift and payment server, not that server. It answers the
 * http://sdk.example/... addresses of util/Constants.java (reached through the JVM's http.proxyHost/Port,
 * which start() points at it) from state kept in memory: accounts, sessions, devices, verification codes,
 * gifts and their claims, orders and notices. Nothing is canned: every answer is worked out from that state.
 */
package platform;

import com.game.sdk.util.Md5Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class PlatformServer {
    public static final String HOST = "http://sdk.example";
    private static final String ICON = HOST + "/sdk/icon/";
    private static final List<String> KINDS = Arrays.asList("game", "multigame", "person", "official");
    /** parent_key, key, clent_flag, name */
    private static final String[][] CHANNELS = {
            {"h5", "h5", "1", "网页支付"},
            {"alipay", "alipay", "0", "快捷支付"},
            {"nowpay", "nowpay_alipay", "0", "现付快捷"},
            {"iapppay", "iapppay_alipay", "0", "聚合快捷"},
            {"iapppay", "iapppay_union", "0", "聚合银行卡"},
            {"iapppay", "iapppay_weixin", "0", "聚合扫码"},
            {"iapppay", "iapppay_qq", "0", "聚合钱包"}};
    private static final String DIGITS = "0123456789", ALNUM = "abcdefghijklmnopqrstuvwxyz" + DIGITS;
    private static PlatformServer running;

    private final HttpServer http;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();

    private static final class Account {
        String name, password, userType, sign = "";
        int uid;
        final Set<String> devices = new LinkedHashSet<>();
    }

    private static final class Gift {
        String id, title;
        int total, residue;
        final Map<String, Map<String, Object>> claims = new LinkedHashMap<>(); // user -> claim
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Gift> gifts = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>(); // phone -> verification code
    private final Map<String, String> lastRequests = new HashMap<>();
    private final Set<String> issued = new HashSet<>(); // 已发出的礼包兑换码
    private final List<Map<String, Object>> notices = new ArrayList<>();
    private String maintenance, tel, qq, kefuNotice, iappAppId, iappAppKey, platpKey;
    private Map<String, Object> latest;
    private int isgift, nextUid, nextSerial;
    private volatile boolean drop;

    private PlatformServer() throws IOException, InterruptedException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "platform-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        reset();
        // 在守护线程里启动，HttpServer 的分发线程随之是守护线程，不拖住 JVM 退出
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    /** Starts the server once (a later call resets it) and points the JVM's HTTP proxy at it. */
    public static synchronized PlatformServer start() {
        if (running == null) {
            try {
                running = new PlatformServer();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } else {
            running.reset();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.http.getAddress().getPort()));
        System.clearProperty("http.nonProxyHosts");
        return running;
    }

    // ---------------------------------------------------------------- test-facing API

    public synchronized void reset() {
        for (Map<?, ?> m : Arrays.asList(accounts, gifts, orders, codes, lastRequests)) {
            m.clear();
        }
        notices.clear();
        issued.clear();
        maintenance = null;
        drop = false;
        latest = null;
        setKefu("400-000-0000", "800000", "", 1);
        iappAppId = "30" + pick(DIGITS, 8);
        iappAppKey = token();
        platpKey = token();
        nextUid = 10000;
        nextSerial = 0;
    }

    public synchronized void addAccount(String name, String password) {
        newAccount(name, password, "1");
    }

    /** Marks an existing account as used on the device imeil (what newSearchUserBuImeil.php lists). */
    public synchronized void addDeviceAccount(String imeil, String name) {
        Objects.requireNonNull(accounts.get(name), name).devices.add(imeil);
    }

    public synchronized boolean isLoggedIn(String name) {
        Account a = accounts.get(name);
        return a != null && !a.sign.isEmpty();
    }

    /** null ends maintenance; otherwise ping.php answers code 1 with this text. */
    public synchronized void setMaintenance(String msgOrNull) {
        maintenance = msgOrNull;
    }

    public synchronized void setLatestVersion(int versionId, String isLast, String versionName, String size, String url) {
        latest = map("versionId", versionId, "isLast", isLast, "urlStr", url, "size", size, "versionName", versionName);
    }

    public synchronized void setKefu(String tel, String qq, String notice, int isgift) {
        this.tel = tel;
        this.qq = qq;
        this.kefuNotice = notice;
        this.isgift = isgift;
    }

    /** The verification code last sent to that phone and not yet used, or null. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    public synchronized void addGift(String id, String title, int total, int residue) {
        Gift g = new Gift();
        g.id = id;
        g.title = title;
        g.total = total;
        g.residue = residue;
        gifts.put(id, g);
    }

    /** The code the user claimed from that gift, or null. */
    public synchronized String claimCode(String giftId, String user) {
        Map<String, Object> claim = gifts.get(giftId).claims.get(user);
        return claim == null ? null : (String) claim.get("ll_value");
    }

    /** kind: game, multigame, person or official; the notice is stamped with the current time. */
    public synchronized void addNotice(String kind, String title, String content) {
        if (!KINDS.contains(kind)) {
            throw new IllegalArgumentException(kind);
        }
        notices.add(map("kind", kind, "title", title, "content", content,
                "url", ICON + "notice" + notices.size() + ".png", "time", now()));
    }

    /** The last request body answered on that path (e.g. "/sdk/login.php"), or null. */
    public synchronized String lastRequest(String path) {
        return lastRequests.get(path);
    }

    /** While set, every answer breaks off after its headers, as when the connection drops. */
    public void dropAnswers(boolean drop) {
        this.drop = drop;
    }

    public synchronized String iapppayPlatpKey() {
        return platpKey;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        if (drop) {
            // 分块应答只发出头部，HttpServer 随即关闭连接：客户端读正文时遇到流结束
            ex.sendResponseHeaders(200, 0);
            throw new IOException("answer dropped");
        }
        try {
            String path = ex.getRequestURI().getPath(), body = read(ex.getRequestBody()), type, page;
            byte[] out = null;
            synchronized (this) {
                if (path.startsWith("/sdk/icon/") && path.endsWith(".png")) {
                    out = icon(path.substring(10, path.length() - 4));
                    type = "image/png";
                } else if ((page = page(path, query(ex.getRequestURI().getRawQuery()))) != null) {
                    out = page.getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else {
                    Map<String, Object> answer = answer(path, parse(body));
                    if (answer != null) {
                        lastRequests.put(path, body);
                        out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
                    }
                    type = "application/json; charset=utf-8";
                }
            }
            if (out == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** The JSON answer for a path, or null (404). */
    private Map<String, Object> answer(String path, JsonObject q) {
        switch (path) {
            case "/sdk/ping.php":
                return maintenance == null ? result(0, "ok", "") : result(1, maintenance, "");
            case "/sdk/getKefu.php":
                return result(1, "ok", map("a", tel, "b", qq, "d", kefuNotice, "e", isgift));
            case "/sdk/version.php":
                return latest != null && (Integer) latest.get("versionId") > num(s(q, "c"))
                        ? result(1, "有新版本", latest) : result(0, "已是最新版本", "");
            case "/sdk/login.php": {
                Account a = accounts.get(s(q, "a"));
                return a == null ? result(2, "用户名不存在", "")
                        : a.password.equals(s(q, "b")) ? open(a, s(q, "c")) : result(3, "密码错误", "");
            }
            case "/sdk/logout.php": {
                Account a = accounts.get(s(q, "a"));
                if (a == null || a.sign.isEmpty() || !a.sign.equals(s(q, "b"))) {
                    return result(0, "用户未登录", "");
                }
                a.sign = "";
                return result(1, "退出成功", "");
            }
            case "/sdk/newSearchUserBuImeil.php": {
                List<Object> list = new ArrayList<>();
                for (Account a : accounts.values()) {
                    if (a.devices.contains(s(q, "c"))) {
                        list.add(map("a", a.name, "b", a.password, "c", a.userType));
                    }
                }
                return list.isEmpty() ? result(0, "该设备暂无账号", "") : result(1, "ok", list);
            }
            case "/sdk/getUserName.php": {
                String name;
                do {
                    name = "u" + pick(ALNUM, 9);
                } while (accounts.containsKey(name));
                return result(1, "ok", name);
            }
            case "/sdk/sendCode.php":
                if (s(q, "a").isEmpty()) {
                    return result(0, "手机号不能为空", "");
                }
                codes.put(s(q, "a"), String.valueOf(100000 + random.nextInt(900000)));
                return result(1, "验证码已发送", "");
            case "/sdk/register.php":
                return register(q);
            case "/sdk/announce.php": {
                Map<String, Object> data = new LinkedHashMap<>();
                for (String kind : KINDS) {
                    List<Object> list = new ArrayList<>();
                    for (Map<String, Object> n : notices) {
                        // 个人公告只发给已有账号
                        if (kind.equals(n.get("kind")) && (!"person".equals(kind) || accounts.containsKey(s(q, "b")))) {
                            list.add(map("title", n.get("title"), "content", n.get("content"),
                                    "url", n.get("url"), "time", n.get("time")));
                        }
                    }
                    data.put(kind, list);
                }
                return result(1, "ok", data);
            }
            case "/sdk/payment/config.php": {
                List<Object> list = new ArrayList<>();
                for (String[] c : CHANNELS) {
                    list.add(map("parent_key", c[0], "key", c[1], "clent_flag", c[2], "name", c[3],
                            "icon", ICON + c[1] + ".png", "callbackurl", HOST + "/sdk/payment/notify.php"));
                }
                return result(1, "ok", list);
            }
            case "/sdk/payment/order.php":
                return order(q);
            case "/sdk/get_iapppay_config.php":
                return result(1, "ok", map("app_id", iappAppId, "appkey", iappAppKey, "platpkey", platpKey));
            case "/sdk/iapppay/iapppay.php": {
                String refused = refusal(q);
                return refused != null ? result(0, refused, "")
                        : result(1, "ok", map("transid", storeOrder(q, "iapppay").get("order"), "appid", iappAppId));
            }
            case "/sdk/getNewGiftList.php":
                return giftList(q);
            case "/sdk/getNewGiftInfo.php":
                return giftInfo(q);
            default:
                return null;
        }
    }

    private Map<String, Object> register(JsonObject q) {
        String name = s(q, "a"), password = s(q, "b"), userType = s(q, "i").isEmpty() ? "1" : s(q, "i");
        if (name.isEmpty() || password.isEmpty()) {
            return result(0, "用户名或密码不能为空", "");
        }
        if (accounts.containsKey(name)) {
            return result(4, "用户名已存在", "");
        }
        if ("2".equals(userType)) { // 手机注册：a 为手机号，m 为验证码
            if (!s(q, "m").equals(codes.get(name))) {
                return result(5, "验证码错误", "");
            }
            codes.remove(name);
        }
        return open(newAccount(name, password, userType), s(q, "c"));
    }

    private Map<String, Object> order(JsonObject q) {
        String key = s(q, "a");
        String[] channel = null;
        for (String[] c : CHANNELS) {
            channel = c[1].equals(key) ? c : channel;
        }
        String refused = channel == null ? "支付方式不存在" : refusal(q);
        if (refused != null) {
            return result(0, refused, "");
        }
        Map<String, Object> o = storeOrder(q, key);
        if ("1".equals(channel[2])) {
            return result(1, "ok", HOST + "/sdk/payment/h5.php?order=" + o.get("order"));
        }
        return result(1, "ok", "out_trade_no=" + o.get("order") + "&total_amount=" + o.get("money")
                + "&subject=" + o.get("product") + "&channel=" + key);
    }

    /** Why an order request (user c, amount b) is refused, or null. */
    private String refusal(JsonObject q) {
        return !accounts.containsKey(s(q, "c")) ? "用户不存在" : num(s(q, "b")) <= 0 ? "金额错误" : null;
    }

    /** Stores an unpaid order (the request passed refusal()). */
    private Map<String, Object> storeOrder(JsonObject q, String key) {
        String id = s(q, "g").isEmpty() ? "T" + (++nextSerial) + pick(DIGITS, 6) : s(q, "g");
        Map<String, Object> o = map("order", id, "key", key, "money", num(s(q, "b")), "username", s(q, "c"),
                "roleid", s(q, "d"), "serverid", s(q, "e"), "product", s(q, "l"), "attach", s(q, "n"),
                "time", now(), "status", "unpaid");
        orders.put(id, o);
        return o;
    }

    private Map<String, Object> giftList(JsonObject q) {
        int page = Math.max(1, num(s(q, "d"))), size = num(s(q, "e")) > 0 ? num(s(q, "e")) : 20;
        List<Gift> all = new ArrayList<>(gifts.values());
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            Gift g = all.get(i);
            String code = claimCode(g.id, s(q, "c"));
            list.add(map("id", g.id, "icon", ICON + "gift" + g.id + ".png", "title", g.title,
                    "total", String.valueOf(g.total), "residue", String.valueOf(g.residue),
                    "sequence", code == null ? "" : code));
        }
        return list.isEmpty() ? result(0, "暂无礼包", "") : result(1, "ok", list);
    }

    private Map<String, Object> giftInfo(JsonObject q) {
        Gift g = gifts.get(s(q, "d"));
        String user = s(q, "c");
        if (g == null) {
            return result(0, "礼包不存在", "");
        }
        Map<String, Object> claim = g.claims.get(user);
        if (!"2".equals(s(q, "e"))) { // 详情
            return result(1, "ok", map("id", g.id, "title", g.title, "icon", ICON + "gift" + g.id + ".png",
                    "total", String.valueOf(g.total), "residue", String.valueOf(g.residue),
                    "intro", g.title + "：进入游戏即可兑换", "content", g.title + "，共" + g.total + "份，每个账号限领一份",
                    "type", "1", "ll_id", g.id, "sequence", claim == null ? "" : claim.get("ll_value"),
                    "gameid", s(q, "b"), "direction", "游戏内兑换", "duration", "领取后30天内有效",
                    "guide", "[进入游戏,打开礼包兑换界面,粘贴兑换码领取]"));
        }
        if (claim != null) {
            return result(1, "已领取", claim);
        }
        if (!accounts.containsKey(user)) {
            return result(0, "用户不存在", "");
        }
        if (g.residue <= 0) {
            return result(0, "礼包已领完", "");
        }
        String code;
        do {
            code = g.id.toUpperCase() + "-" + pick(ALNUM, 10).toUpperCase();
        } while (!issued.add(code));
        g.residue--;
        claim = map("id", String.valueOf(++nextSerial), "gameid", s(q, "b"), "libao_id", g.id,
                "ll_value", code, "ll_user", user, "ll_time", now(), "status", "1");
        g.claims.put(user, claim);
        return result(1, "领取成功", claim);
    }

    private Account newAccount(String name, String password, String userType) {
        if (accounts.containsKey(name)) {
            throw new IllegalArgumentException("account exists: " + name);
        }
        Account a = new Account();
        a.name = name;
        a.password = password;
        a.userType = userType;
        a.uid = ++nextUid;
        accounts.put(name, a);
        return a;
    }

    /** Opens a new session on device (the old sign stops working) and answers as login does. */
    private Map<String, Object> open(Account a, String device) {
        a.sign = token();
        if (!device.isEmpty()) {
            a.devices.add(device);
        }
        // new Date()：Robolectric 会改写被测代码里的 System.currentTimeMillis
        String logintime = String.valueOf(new Date().getTime() / 1000);
        return result(1, "登录成功", map("username", a.name, "sign", a.sign, "logintime", logintime, "uid", a.uid));
    }

    // ---------------------------------------------------------------- pages and images

    /** The HTML page for a path (GET), or null. */
    private String page(String path, Map<String, String> query) {
        String body;
        switch (path.replaceFirst("^/cysdkfloat/", "/float/")) {
            case "/float/ps-user.php": { // 悬浮窗用户中心：验证 FloatView 拼出的签名
                String name = query.get("username");
                boolean ok = isLoggedIn(name) && Md5Util.md5("username=" + name + "&appkey=YOUR_APP_KEY&logintime="
                        + query.get("logintime")).equals(query.get("sign"));
                body = ok ? "<p>" + name + "，UID " + accounts.get(name).uid + "</p>" : "<p>登录已失效，请重新登录</p>";
                body = "<h1>用户中心</h1>" + body;
                break;
            }
            case "/float/ps-forgetpwd.php":
                body = "<h1>找回密码</h1><p>请联系客服：" + tel + "，QQ " + qq + "</p>";
                break;
            case "/float/kefu.php":
                body = "<h1>客服中心</h1><p>电话：" + tel + "</p><p>QQ：" + qq + "</p>";
                break;
            case "/sdk/xieyi.php":
                body = "<h1>用户协议</h1><p>注册即表示同意本平台的用户服务条款。</p>";
                break;
            case "/sdk/payment/h5.php": {
                Map<String, Object> o = orders.get(query.get("order"));
                body = "<h1>充值中心</h1>" + (o == null ? "<p>订单不存在</p>" : "<p>订单 " + o.get("order")
                        + "</p><p>" + o.get("product") + "：" + o.get("money") + " 元</p><p>状态：未支付</p>");
                break;
            }
            default:
                return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }

    /** A 16x16 solid PNG for a channel key, "gift<id>" or "notice<n>"; null for any other name. */
    private byte[] icon(String name) {
        boolean known = (name.startsWith("gift") && gifts.containsKey(name.substring(4)))
                || (name.matches("notice\\d{1,6}") && Integer.parseInt(name.substring(6)) < notices.size());
        for (String[] c : CHANNELS) {
            known |= c[1].equals(name);
        }
        if (!known) {
            return null;
        }
        int rgb = name.hashCode() | 0x303030, n = 16;
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            DeflaterOutputStream deflate = new DeflaterOutputStream(pixels);
            for (int i = 0; i < n * (1 + 3 * n); i++) {
                int x = i % (1 + 3 * n); // 每行先写过滤字节 0，再写 RGB
                deflate.write(x == 0 ? 0 : rgb >> (8 * (2 - (x - 1) % 3)) & 0xff);
            }
            deflate.close();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(n).putInt(n).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> result(int code, String msg, Object data) {
        return map("code", code, "msg", msg, "data", data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** A request value as text ("" when missing or null). */
    private static String s(JsonObject q, String key) {
        JsonElement v = q.get(key);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int r; (r = in.read(b)) > 0; ) {
            buf.write(b, 0, r);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String pick(String alphabet, int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }
}
