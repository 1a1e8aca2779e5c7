// Stand-in for campus-api's storage: everything the stand-in server knows, held in memory and
// loaded from the seed file (stubs/server/seed.json, on the class path as "seed.json"). Accounts,
// token pairs, SMS and email codes and one-time tokens live here; each area's handler class keeps
// its own lists beside these or in a user's profile.
package campusapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class State {

    /** Lifetimes in milliseconds. */
    static final long ACCESS_LIFE = 2 * 60 * 60 * 1000L;
    static final long REFRESH_LIFE = 30 * 24 * 60 * 60 * 1000L;
    static final long CODE_LIFE = 10 * 60 * 1000L;
    static final long TICKET_LIFE = 30 * 60 * 1000L;

    /** One account. Core fields are typed; the rest (realName, idCardNo, photo, qq, ...) is in profile. */
    public static class User {
        public final int uid;
        public String mobile;
        /** Double MD5 (lower-case hex), as the app sends it. */
        public String password;
        /** Trade password, double MD5; null while unset. */
        public String tradePwd;
        public int whiteType;
        public int authStatus;
        public int authStep;
        public final Map<String, Object> profile = new ConcurrentHashMap<>();

        User(int uid, String mobile, String password) {
            this.uid = uid;
            this.mobile = mobile;
            this.password = password;
        }

        public String text(String key) {
            Object v = profile.get(key);
            return v == null ? null : String.valueOf(v);
        }

        public double number(String key) {
            Object v = profile.get(key);
            return v instanceof Number ? ((Number) v).doubleValue() : 0;
        }

        /** The "user" object of the app's UserData. */
        public Map<String, Object> summary() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("uid", uid);
            m.put("whiteType", whiteType);
            m.put("mobile", mobile);
            m.put("authStatus", authStatus);
            m.put("authStep", authStep);
            return m;
        }
    }

    /** An access/refresh token pair of one user. */
    static class Session {
        final int uid;
        final String accessToken = token();
        final String refreshToken = token();
        long accessUntil = System.currentTimeMillis() + ACCESS_LIFE;
        final long refreshUntil = System.currentTimeMillis() + REFRESH_LIFE;

        Session(int uid) {
            this.uid = uid;
        }
    }

    /** A sent code or a one-time token, for one subject (a mobile or an email address). */
    static class Code {
        final String value;
        final String subject;
        final long until;

        Code(String value, String subject, long life) {
            this.value = value;
            this.subject = subject;
            this.until = System.currentTimeMillis() + life;
        }

        boolean live() {
            return System.currentTimeMillis() < until;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    public final Map<Integer, User> users = new ConcurrentHashMap<>();
    /** Live sessions by access token; a user may hold several (each sign-in adds one). */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final Map<String, Code> tickets = new ConcurrentHashMap<>();
    /** Uploaded and served files by path under the server root, e.g. "upload/files/1-crop.jpg". */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Parts that other areas add to user/myInfo (bill, orderNum, fans...), given the user and the reply. */
    public final List<BiConsumer<User, Map<String, Object>>> infoParts = new ArrayList<>();
    /** The app release that version/getVersion announces: code, status (0/3 optional, 2 forced), content. */
    public final Map<String, Object> release = new ConcurrentHashMap<>();
    /** How long the stand-in reviewer of a submitted verification (AuthApi) takes, in milliseconds. */
    public volatile long reviewMillis = 1000;
    /** The seed file, for the catalogue data each area reads (regions, universities, products...). */
    public final JsonObject seed;
    /** What the areas list, open, collect and comment on, by kind ("activity", "news", "video", "product") and
     *  id: one row map each, in the fields of the app's models; seeded from the seed file's "items". */
    public final Map<String, Map<Integer, Map<String, Object>>> items = new ConcurrentHashMap<>();
    /** What each user collected, as "kind:id" keys, in the order collected. */
    public final Map<Integer, Set<String>> collects = new ConcurrentHashMap<>();
    /** Whom each user follows, by uid. */
    public final Map<Integer, Set<Integer>> follows = new ConcurrentHashMap<>();
    /** The message centre's notices, oldest first; the actions that notify add them with notice(). */
    public final List<Map<String, Object>> notices = new CopyOnWriteArrayList<>();
    /** Bound bank cards by uid, rows {bankCardId, bankCardNo, bankName, mobile (the phone the bank holds for
     *  the card)}; security/bankCardList shows the first. Seeded from the seed file's "bankCards". */
    public final Map<Integer, List<Map<String, Object>>> bankCards = new ConcurrentHashMap<>();
    /** Cards that a verify step checked and that wait for their SMS step, by anTn: {uid, bankCardNo, bankName,
     *  mobile}; the SMS code goes to that mobile (type "10") and the binding step takes the card by its anTn. */
    public final Map<String, Map<String, Object>> pendingCards = new ConcurrentHashMap<>();
    /** What each user opened, as "kind:id" keys (kinds of items), oldest first; detail paths add with viewed(). */
    public final Map<Integer, List<String>> views = new ConcurrentHashMap<>();
    private int nextBankCard = 1;
    /** Each user's privacy switches by privacyId: 1 hidden from others, 0 shown (unset: the seed's default). */
    public final Map<Integer, Map<Integer, Integer>> privacy = new ConcurrentHashMap<>();
    /** Each user's activity tickets, in sign-up order: one row per activity in the fields of the app's
     *  MyTicketModel (aid, name, startTime, startTimeWeek, type, entryFee, ticketStatus) plus endTime
     *  ("yyyy-MM-dd HH:mm"); a sign-up adds a row with signups(uid).add(...). */
    public final Map<Integer, List<Map<String, Object>>> signups = new ConcurrentHashMap<>();
    /** Each user's ship addresses (at most three), rows in the fields of UserAddrModel. */
    public final Map<Integer, List<Map<String, Object>>> addresses = new ConcurrentHashMap<>();
    /** Mall orders by orderId: the fields of OrderListAttr plus uid, skuId and the payment state (MallApi). */
    public final Map<Long, Map<String, Object>> orders = new ConcurrentSkipListMap<>();
    /** Instalment bills by billId (MallApi). */
    public final Map<Long, Map<String, Object>> bills = new ConcurrentSkipListMap<>();
    /** Payments to make through Alipay by tradeOrderId: the fields of PayTradeOrder plus uid, kind, paid. */
    public final Map<Long, Map<String, Object>> trades = new ConcurrentHashMap<>();
    /** What a paid trade does, by its kind ("order", "bill", ...); alipay/appPay/queryTrade runs it. */
    public final Map<String, java.util.function.Consumer<Map<String, Object>>> tradePaid = new ConcurrentHashMap<>();
    private long nextTrade = 90000001L;
    private int nextNotice = 1;
    private int nextUid = 10000;
    private int nextFile = 1;

    State(JsonObject seed) {
        this.seed = seed;
        JsonArray list = seed.has("users") ? seed.getAsJsonArray("users") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            User u = new User(o.get("uid").getAsInt(), o.get("mobile").getAsString(), o.get("password").getAsString());
            u.tradePwd = o.has("tradePwd") ? o.get("tradePwd").getAsString() : null;
            u.whiteType = o.has("whiteType") ? o.get("whiteType").getAsInt() : 0;
            u.authStatus = o.has("authStatus") ? o.get("authStatus").getAsInt() : 0;
            u.authStep = o.has("authStep") ? o.get("authStep").getAsInt() : 0;
            if (o.has("profile")) {
                for (Map.Entry<String, JsonElement> p : o.getAsJsonObject("profile").entrySet()) {
                    JsonElement v = p.getValue();
                    u.profile.put(p.getKey(), plain(v));
                }
            }
            users.put(u.uid, u);
            nextUid = Math.max(nextUid, u.uid);
        }
        if (seed.has("items")) {
            for (Map.Entry<String, JsonElement> kind : seed.getAsJsonObject("items").entrySet()) {
                for (JsonElement e : kind.getValue().getAsJsonArray()) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> row = (Map<String, Object>) java(e);
                    kind(kind.getKey()).put(((Number) row.get("id")).intValue(), row);
                }
            }
        }
    }

    /** The rows of one kind of item, by id (an empty map at first). */
    public Map<Integer, Map<String, Object>> kind(String kind) {
        return items.computeIfAbsent(kind, k -> new ConcurrentSkipListMap<>());
    }

    /** The user's collected "kind:id" keys. */
    public Set<String> collects(int uid) {
        return collects.computeIfAbsent(uid, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    /** A new notice for the user, of a message-centre group (type: "comment", "follow", "signup", "order",
     *  "system"; others count as "system") with its text; callers may add fields ("title", "image"). */
    public synchronized Map<String, Object> notice(int uid, String type, String content) {
        Map<String, Object> n = new ConcurrentHashMap<>();
        n.put("noticeId", nextNotice++);
        n.put("uid", uid);
        n.put("type", type);
        n.put("content", content);
        n.put("createTime", System.currentTimeMillis());
        notices.add(n);
        return n;
    }

    /** The user's tickets (sign-ups). */
    public List<Map<String, Object>> signups(int uid) {
        return signups.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
    }

    /** A new unpaid trade of the user: what kind of thing it pays (referId), its subject and amount. */
    public synchronized Map<String, Object> trade(int uid, String kind, long referId, String subject, double amount) {
        Map<String, Object> t = new ConcurrentHashMap<>();
        t.put("tradeOrderId", nextTrade++);
        t.put("uid", uid);
        t.put("kind", kind);
        t.put("referId", referId);
        t.put("subject", subject);
        t.put("tradeAmount", amount);
        t.put("tradeCurrency", "CNY");
        t.put("payTimeOut", 30 * 60 * 1000L);
        t.put("createTime", System.currentTimeMillis());
        t.put("paid", false);
        trades.put((Long) t.get("tradeOrderId"), t);
        return t;
    }

    /** The uids the user follows. */
    public Set<Integer> follows(int uid) {
        return follows.computeIfAbsent(uid, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    /** The user's bound bank cards (an empty list at first). */
    public List<Map<String, Object>> bankCards(int uid) {
        return bankCards.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
    }

    /** A new bank card row with the next id (not yet bound to anyone). */
    public synchronized Map<String, Object> bankCard(String bankCardNo, String bankName, String mobile) {
        Map<String, Object> card = new ConcurrentHashMap<>();
        card.put("bankCardId", nextBankCard++);
        card.put("bankCardNo", bankCardNo);
        card.put("bankName", bankName);
        card.put("mobile", mobile);
        return card;
    }

    /** Notes that the user opened an item: its key moves to the end of the user's views (the last 50 kept). */
    public void viewed(int uid, String kind, int id) {
        List<String> list = views.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
        synchronized (list) {
            list.remove(kind + ":" + id);
            list.add(kind + ":" + id);
            while (list.size() > 50) {
                list.remove(0);
            }
        }
    }

    /** Fresh state from the seed: the class-path resource "seed.json", else stubs/server/seed.json. */
    public static State seeded() throws IOException {
        InputStream in = State.class.getResourceAsStream("/seed.json");
        if (in == null) {
            in = Files.newInputStream(Paths.get("stubs/server/seed.json"));
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new State(JsonParser.parseReader(r).getAsJsonObject());
        }
    }

    /** A seed value as Java: whole numbers as Integer, other numbers as Double, else the text. */
    static Object plain(JsonElement v) {
        if (v.getAsJsonPrimitive().isNumber()) {
            double d = v.getAsDouble();
            return d == Math.rint(d) && Math.abs(d) < Integer.MAX_VALUE ? (Object) (int) d : (Object) d;
        }
        return v.getAsString();
    }

    /** Any seed value as Java: objects as maps, arrays as lists, the rest as plain gives it. */
    static Object java(JsonElement v) {
        if (v.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : v.getAsJsonObject().entrySet()) {
                m.put(e.getKey(), java(e.getValue()));
            }
            return m;
        }
        if (v.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement e : v.getAsJsonArray()) {
                l.add(java(e));
            }
            return l;
        }
        return v.isJsonNull() ? null : plain(v);
    }

    /** A seed section (an array or object), or an empty array when the seed has none. */
    public JsonElement seed(String key) {
        return seed.has(key) ? seed.get(key) : new JsonArray();
    }

    // ---------------------------------------------------------------- accounts

    public synchronized User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User register(String mobile, String password) {
        User u = new User(++nextUid, mobile, password);
        users.put(u.uid, u);
        return u;
    }

    // ---------------------------------------------------------------- tokens

    /** Starts a new session for the user and returns the app's TokenModel. */
    public Map<String, Object> signIn(User u) {
        Session s = new Session(u.uid);
        sessions.put(s.accessToken, s);
        return tokenModel(s);
    }

    /** The signed-in user that the uid/accessToken headers name, or null. */
    public User userFor(String uidHeader, String tokenHeader) {
        if (uidHeader == null || tokenHeader == null || tokenHeader.isEmpty()) {
            return null;
        }
        int uid;
        try {
            uid = Integer.parseInt(uidHeader.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        Session s = sessions.get(tokenHeader);
        if (s == null || s.uid != uid || System.currentTimeMillis() >= s.accessUntil) {
            return null;
        }
        return users.get(uid);
    }

    /** A new token pair for a live refresh token of the user (the old pair ends), or null. */
    public synchronized Map<String, Object> refresh(int uid, String refreshToken) {
        for (Session s : sessions.values()) {
            if (s.uid == uid && s.refreshToken.equals(refreshToken) && System.currentTimeMillis() < s.refreshUntil) {
                sessions.remove(s.accessToken);
                return signIn(users.get(uid));
            }
        }
        return null;
    }

    /** Ends the user's access tokens now (refresh tokens stay), as two hours of waiting would. */
    public void expireAccess(int uid) {
        for (Session s : sessions.values()) {
            if (s.uid == uid) {
                s.accessUntil = 0;
            }
        }
    }

    /** Ends all of the user's sessions (password change). */
    public void signOut(int uid) {
        sessions.values().removeIf(s -> s.uid == uid);
    }

    private static Map<String, Object> tokenModel(Session s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("accessToken", s.accessToken);
        m.put("refreshToken", s.refreshToken);
        return m;
    }

    /** The app's UserData: token (when signing in), user, registerToken. */
    public Map<String, Object> userData(User u, boolean withToken) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token", withToken ? signIn(u) : null);
        m.put("user", u.summary());
        m.put("registerToken", null);
        return m;
    }

    // ---------------------------------------------------------------- codes

    /** Sends (logs) a new six-digit SMS code for the mobile and purpose type; it replaces an earlier one. */
    public String sendSms(String mobile, String type) {
        return sendCode("sms:" + type + ":" + mobile, mobile, "SMS to " + mobile + " (type " + type + ")");
    }

    /** True when the code is the live one sent to the mobile for the type; consume ends it. */
    public boolean checkSms(String mobile, String type, String code, boolean consume) {
        return checkCode("sms:" + type + ":" + mobile, code, consume);
    }

    /** The live SMS code (what the phone would show), or null. */
    public String smsCode(String mobile, String type) {
        Code c = codes.get("sms:" + type + ":" + mobile);
        return c != null && c.live() ? c.value : null;
    }

    public String sendEmail(String email, String type) {
        return sendCode("email:" + type + ":" + email, email, "email to " + email + " (type " + type + ")");
    }

    public boolean checkEmail(String email, String type, String code, boolean consume) {
        return checkCode("email:" + type + ":" + email, code, consume);
    }

    public String emailCode(String email, String type) {
        Code c = codes.get("email:" + type + ":" + email);
        return c != null && c.live() ? c.value : null;
    }

    private String sendCode(String key, String subject, String what) {
        String value = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(key, new Code(value, subject, CODE_LIFE));
        CampusApiServer.LOG.info(what + ": code " + value);
        return value;
    }

    private boolean checkCode(String key, String code, boolean consume) {
        Code c = codes.get(key);
        if (c == null || !c.live() || code == null || !c.value.equals(code.trim())) {
            return false;
        }
        if (consume) {
            codes.remove(key);
        }
        return true;
    }

    // ---------------------------------------------------------------- one-time tokens

    /** A one-time token of a kind (register, resetPwd, resetTradePwd, updateMobile...) for a subject. */
    public String issueTicket(String kind, String subject) {
        String t = token();
        tickets.put(kind + ":" + t, new Code(t, subject, TICKET_LIFE));
        return t;
    }

    /** Uses up a one-time token: its subject, or null when it is unknown, spent or stale. */
    public String takeTicket(String kind, String ticket) {
        Code c = ticket == null ? null : tickets.remove(kind + ":" + ticket);
        return c != null && c.live() ? c.subject : null;
    }

    // ---------------------------------------------------------------- files

    /** Keeps an uploaded file and returns its path under the server root. */
    public synchronized String store(String name, byte[] bytes) {
        String clean = name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "upload/files/" + (nextFile++) + "-" + clean;
        files.put(path, bytes);
        return path;
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
