// Stand-in for campus-api's sign-up and ticket paths: free sign-up (activity/free/apply), paid sign-up
// (activity/fee/apply opens an Alipay trade of kind "activity"; MallApi's alipay/appPay paths take it, and
// alipay/appPay/queryTrade signs the user up once it is paid), the user's ticket (activity/look/ticket) and
// the check at the door (activity/scan/ticket, activity/sure/ticket).
//
// A sign-up is kept twice: {uid, status (0 signed up, 1 entered)} in the activity row's "participants" (what
// the detail and participant lists read), and a ticket row in State.signups(uid) in MyTicketModel's fields
// plus "ticket" (the ticket number), "contact" and endTime. The QR code of a ticket is the app's MTAES
// cipher text (AES/CBC/PKCS5, key and iv the MD5 bytes of the app's two placeholder strings, Base64) of
// {"ACT": {aid, uid, ticket}}; the scan decrypts it with the same key.
package campusapi;

import campusapi.CampusApiServer.ApiError;
import campusapi.CampusApiServer.Request;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class TicketApi {

    static final int NO_ACTIVITY = 1030;
    static final int WRONG_TYPE = 1031;
    static final int CLOSED = 1032;
    static final int FULL = 1033;
    static final int OWN = 1034;
    static final int SIGNED = 1035;
    static final int NO_TICKET = 1036;
    static final int NOT_CHECKER = 1037;
    static final int BAD_TICKET = 1038;
    static final int USED = 1039;

    /** The app's utils.aes.MTAES key and iv strings. */
    private static final String AES_KEY = "AES_KEY_PLACEHOLDER";
    private static final String AES_IV = "AES_IV_PLACEHOLDER";
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private final CampusApiServer server;
    private final State state;
    private final SecureRandom random = new SecureRandom();

    TicketApi(CampusApiServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        seed();
        state.tradePaid.put("activity", this::paid);
        server.user("activity/free/apply", this::freeApply);
        server.user("activity/fee/apply", this::feeApply);
        server.user("activity/look/ticket", this::lookTicket);
        server.user("activity/scan/ticket", this::scanTicket);
        server.user("activity/sure/ticket", this::sureTicket);
    }

    /** Seed sign-ups kept on one side only get the other side; seed tickets get their numbers. */
    private void seed() {
        for (Map.Entry<Integer, List<Map<String, Object>>> e : state.signups.entrySet()) {
            for (Map<String, Object> t : e.getValue()) {
                t.putIfAbsent("ticket", newTicket());
                Map<String, Object> row = state.kind("activity").get(num(t.get("aid")));
                if (row != null && participant(row, e.getKey()) == null) {
                    participants(row).add(participant(e.getKey(), num(t.get("ticketStatus")) == 1 ? 1 : 0));
                }
            }
        }
        for (Map<String, Object> row : state.kind("activity").values()) {
            for (Map<String, Object> p : participants(row)) {
                if (state.users.containsKey(num(p.get("uid"))) && ticket(num(p.get("uid")), num(row.get("aid"))) == null) {
                    Map<String, Object> t = ticketRow(row, "");
                    t.put("ticketStatus", num(p.get("status")) == 1 ? 1 : 0);
                    state.signups(num(p.get("uid"))).add(t);
                }
            }
        }
    }

    // ---------------------------------------------------------------- signing up

    /** {aid, contact}: signs the user up for a free activity (the whole reply, no data). */
    private Object freeApply(Request r) throws ApiError {
        synchronized (this) {
            signUp(r.user, open(r, 0), r.get("contact"));
        }
        return new CampusApiServer.Reply(null);
    }

    /** {aid} → MTAliPayModel {tradeOrderId}: the trade that pays a crowdfunding activity's fee (one while unpaid). */
    private Object feeApply(Request r) throws ApiError {
        Map<String, Object> row = open(r, 1);
        Map<String, Object> trade = null;
        synchronized (state) {
            for (Map<String, Object> t : state.trades.values()) {
                if ("activity".equals(t.get("kind")) && num(t.get("referId")) == num(row.get("aid"))
                        && num(t.get("uid")) == r.user.uid && !Boolean.TRUE.equals(t.get("paid"))
                        && !Boolean.TRUE.equals(t.get("closed"))) {
                    trade = t;
                }
            }
            if (trade == null) {
                trade = state.trade(r.user.uid, "activity", num(row.get("aid")), str(row.get("name")), fee(row));
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("tradeOrderId", String.valueOf(trade.get("tradeOrderId")));
        return m;
    }

    /** A paid "activity" trade signs its payer up (alipay/appPay/queryTrade runs this). */
    private void paid(Map<String, Object> trade) {
        Map<String, Object> row = state.kind("activity").get(num(trade.get("referId")));
        State.User u = state.users.get(num(trade.get("uid")));
        if (row != null && u != null) {
            synchronized (this) {
                if (ticket(u.uid, num(row.get("aid"))) == null) {
                    signUp(u, row, u.mobile);
                }
            }
        }
    }

    /** The activity of the aid sent, open for the user's sign-up, of the type (0 free, 1 crowdfunding). */
    private Map<String, Object> open(Request r, int type) throws ApiError {
        Map<String, Object> row = activity(r);
        int uid = r.user.uid;
        if (num(row.get("type")) != type) {
            throw new ApiError(WRONG_TYPE, type == 0 ? "该活动需要支付报名费用" : "该活动为免费活动");
        }
        if (num(row.get("uid")) == uid || organizers(row).contains(uid)) {
            throw new ApiError(OWN, "不能报名自己发起或协办的活动");
        }
        if (ticket(uid, num(row.get("aid"))) != null) {
            throw new ApiError(SIGNED, "你已报名此活动");
        }
        Date deadline = time(row.get("expirationTime"));
        if (num(row.get("actiStatus")) != 1 || deadline != null && !new Date().before(deadline)) {
            throw new ApiError(CLOSED, "该活动不在报名时间内");
        }
        int upper = num(row.get("upperLimit"));
        if (upper > 0 && participants(row).size() >= upper) {
            throw new ApiError(FULL, "报名人数已满");
        }
        return row;
    }

    private void signUp(State.User u, Map<String, Object> row, String contact) {
        participants(row).add(participant(u.uid, 0));
        state.signups(u.uid).add(ticketRow(row, contact));
        state.notice(num(row.get("uid")), "signup", name(u) + "报名了你的活动“" + str(row.get("name")) + "”");
    }

    /** A new ticket of the activity in MyTicketModel's fields plus endTime, ticket and contact. */
    private Map<String, Object> ticketRow(Map<String, Object> row, String contact) {
        Map<String, Object> t = new LinkedHashMap<>();
        int type = num(row.get("type"));
        String start = minutes(row.get("startTime"));
        Date startDate = time(start);
        t.put("aid", num(row.get("aid")));
        t.put("name", str(row.get("name")));
        t.put("startTime", start);
        t.put("startTimeWeek", startDate == null ? "" : week(startDate));
        t.put("endTime", minutes(row.get("endTime")));
        t.put("type", type);
        t.put("entryFee", type == 0 ? "免费" : String.format("%.2f元", fee(row)));
        t.put("ticketStatus", 0);
        t.put("ticket", newTicket());
        t.put("contact", contact == null ? "" : contact.trim());
        return t;
    }

    private static Map<String, Object> participant(int uid, int status) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("uid", uid);
        p.put("status", status);
        return p;
    }

    private static Map<String, Object> participant(Map<String, Object> row, int uid) {
        for (Map<String, Object> p : participants(row)) {
            if (num(p.get("uid")) == uid) {
                return p;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- tickets

    /** {aid} → TicketModel: the user's ticket of the activity (ticketStatus 1 checked, 2 activity cancelled). */
    private Object lookTicket(Request r) throws ApiError {
        Map<String, Object> row = activity(r);
        Map<String, Object> t = ticket(r.user.uid, num(row.get("aid")));
        if (t == null) {
            throw new ApiError(NO_TICKET, "你没有此活动的门票");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        for (String key : new String[]{"name", "issueTime", "startTime", "endTime", "place", "bigPic", "feeExplain"}) {
            m.put(key, row.get(key) == null ? "" : String.valueOf(row.get(key)));
        }
        m.put("ticket", t.get("ticket"));
        m.put("type", num(row.get("type")));
        m.put("entryFee", fee(row));
        m.put("ticketStatus", num(row.get("actiStatus")) == 4 ? 2 : num(t.get("ticketStatus")));
        return m;
    }

    /** {aid, qrCode} → ScanBackModel: the ticket a QR code carries, for the activity's sponsor or organizers. */
    private Object scanTicket(Request r) throws ApiError {
        Map<String, Object> row = checker(r);
        int aid = num(row.get("aid"));
        JsonObject act;
        try {
            act = JsonParser.parseString(decrypt(r.require("qrCode"))).getAsJsonObject().getAsJsonObject("ACT");
            act.get("aid").getAsInt();
        } catch (RuntimeException e) {
            throw new ApiError(BAD_TICKET, "无效的门票");
        }
        if (act.get("aid").getAsInt() != aid) {
            throw new ApiError(BAD_TICKET, "该门票不属于此活动");
        }
        int uid = act.has("uid") ? act.get("uid").getAsInt() : 0;
        String number = act.has("ticket") && !act.get("ticket").isJsonNull() ? act.get("ticket").getAsString() : "";
        Map<String, Object> t = ticket(uid, aid);
        if (t == null || !number.equals(t.get("ticket"))) {
            throw new ApiError(BAD_TICKET, "无效的门票");
        }
        if (num(t.get("ticketStatus")) == 1) {
            throw new ApiError(USED, "该门票已验过");
        }
        State.User u = state.users.get(uid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("aid", aid);
        m.put("uid", uid);
        m.put("name", name(u));
        m.put("photo", u.text("photo") == null ? "" : u.text("photo"));
        m.put("ticket", number);
        m.put("ticketStatus", num(row.get("actiStatus")) == 4 ? 2 : 0);
        m.put("activityName", str(row.get("name")));
        return m;
    }

    /** {aid, ticket}: the sponsor or an organizer lets the ticket's holder in; a ticket is used once. */
    private Object sureTicket(Request r) throws ApiError {
        Map<String, Object> row = checker(r);
        int aid = num(row.get("aid"));
        String number = r.require("ticket");
        synchronized (this) {
            for (Map<String, Object> p : participants(row)) {
                Map<String, Object> t = ticket(num(p.get("uid")), aid);
                if (t != null && number.equals(t.get("ticket"))) {
                    if (num(t.get("ticketStatus")) == 1) {
                        throw new ApiError(USED, "该门票已验过");
                    }
                    t.put("ticketStatus", 1);
                    p.put("status", 1);
                    return null;
                }
            }
        }
        throw new ApiError(BAD_TICKET, "无效的门票");
    }

    /** The activity of the aid sent, which the user sponsors or organizes and which is not cancelled. */
    private Map<String, Object> checker(Request r) throws ApiError {
        Map<String, Object> row = activity(r);
        if (num(row.get("uid")) != r.user.uid && !organizers(row).contains(r.user.uid)) {
            throw new ApiError(NOT_CHECKER, "只有活动发起人或协办人可以验票");
        }
        if (num(row.get("actiStatus")) == 4) {
            throw new ApiError(CLOSED, "该活动已取消");
        }
        return row;
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> activity(Request r) throws ApiError {
        Map<String, Object> row = state.kind("activity").get(r.getInt("aid", -1));
        if (row == null || num(row.get("actiStatus")) == 0) {
            throw new ApiError(NO_ACTIVITY, "活动不存在");
        }
        return row;
    }

    /** The user's ticket row of the activity, or null. */
    private Map<String, Object> ticket(int uid, int aid) {
        for (Map<String, Object> t : state.signups(uid)) {
            if (num(t.get("aid")) == aid) {
                return t;
            }
        }
        return null;
    }

    /** The activity row's sign-ups {uid, status}, made a shared list on first use. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> participants(Map<String, Object> row) {
        Object list = row.get("participants");
        if (!(list instanceof CopyOnWriteArrayList)) {
            List<Map<String, Object>> shared = new CopyOnWriteArrayList<>();
            if (list instanceof List) {
                shared.addAll((List<Map<String, Object>>) list);
            }
            row.put("participants", shared);
            list = shared;
        }
        return (List<Map<String, Object>>) list;
    }

    private static List<Integer> organizers(Map<String, Object> row) {
        List<Integer> uids = new ArrayList<>();
        if (row.get("organizers") instanceof List) {
            for (Object o : (List<?>) row.get("organizers")) {
                uids.add(num(o));
            }
        }
        return uids;
    }

    /** A new ticket number: twelve digits, unique among all tickets. */
    private String newTicket() {
        while (true) {
            String number = String.format("%012d", (long) (random.nextDouble() * 1e12));
            boolean used = false;
            for (List<Map<String, Object>> rows : state.signups.values()) {
                for (Map<String, Object> t : rows) {
                    used |= number.equals(t.get("ticket"));
                }
            }
            if (!used) {
                return number;
            }
        }
    }

    /** The app's MTAES decryption of a QR code's text. */
    static String decrypt(String base64) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] key = md5.digest(AES_KEY.getBytes(StandardCharsets.UTF_8));
            byte[] iv = md5.digest(AES_IV.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String name(State.User u) {
        String name = u.text("realName");
        return name != null && !name.isEmpty() ? name : u.mobile.substring(0, 3) + "****" + u.mobile.substring(7);
    }

    private static double fee(Map<String, Object> row) {
        try {
            return Double.parseDouble(String.valueOf(row.get("entryFee")).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** "yyyy-MM-dd HH:mm" of a stored time ("yyyy-MM-dd HH:mm[:ss]"). */
    private static String minutes(Object time) {
        String s = str(time);
        return s.length() > 16 ? s.substring(0, 16) : s;
    }

    private static Date time(Object time) {
        String s = minutes(time);
        try {
            return s.isEmpty() ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String week(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private static String str(Object v) {
        return v == null ? "" : String.valueOf(v);
    }

    private static int num(Object v) {
        try {
            return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
