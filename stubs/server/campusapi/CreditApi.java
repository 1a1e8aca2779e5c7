// Stand-in for campus-api's credit-management paths: email binding and change, emergency contacts,
// bank-card check and binding with an SMS code, other documents and the request for a higher
// credit limit. A user's email, contacts, documents and promote level live in his profile
// ("email", "contacts", "otherInfo", "promoteLevel", "promoteResult"), which promote/index
// (SecurityApi) reads; checked cards wait in State.pendingCards by their anTn, bound ones are in
// State.bankCards.
package campusapi;

import campusapi.CampusApiServer.ApiError;
import campusapi.CampusApiServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

class CreditApi {

    /** Email purpose of email/sendEmailCode (binding and change alike). */
    static final String EMAIL_BIND = "0";
    /** SMS purpose of a bank-card check. */
    static final String SMS_BANK = "10";

    static final int BAD_EMAIL = 1010;
    static final int EMAIL_TAKEN = 1011;
    static final int BAD_EMAIL_CODE = 1012;
    static final int BAD_TRADE_PWD = 1013;
    static final int BAD_CONTACTS = 1014;
    static final int BAD_CARD = 1015;
    static final int CARD_TAKEN = 1016;
    static final int BAD_CARD_CODE = 1017;
    static final int BAD_FILES = 1018;
    static final int PROMOTE_REFUSED = 1019;

    /** Promote levels: none asked, under review, reviewed (may ask again), under review with documents, final. */
    static final int LEVEL_NONE = 0;
    static final int LEVEL_REVIEW = 1;
    static final int LEVEL_REVIEWED = 2;
    static final int LEVEL_REVIEW_MORE = 3;

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern CARD = Pattern.compile("^\\d{13,19}$");

    private final CampusApiServer server;
    private final State state;

    CreditApi(CampusApiServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.user("email/sendEmailCode", this::sendEmailCode);
        server.user("security/addEmail", this::addEmail);
        server.user("security/updateEmail", this::updateEmail);
        server.user("security/addContacts", this::addContacts);
        server.user("security/verifyBankCard", this::verifyBankCard);
        server.user("sms/sendAnMsg", this::sendAnMsg);
        server.user("security/bindBankCard", this::bindBankCard);
        server.user("security/addOtherInfo", this::addOtherInfo);
        server.user("promote/auth", this::promoteAuth);
    }

    /** {email, type}: logs a six-digit code for the address; an address of another account is refused. */
    private Object sendEmailCode(Request r) throws ApiError {
        String email = email(r);
        takenBy(r.user, email);
        state.sendEmail(email, r.require("type"));
        return null;
    }

    /** {email, emailCode}: binds the address when the user has none yet. */
    private Object addEmail(Request r) throws ApiError {
        String email = email(r);
        if (r.user.text("email") != null && !r.user.text("email").isEmpty()) {
            throw new ApiError(EMAIL_TAKEN, "已绑定邮箱，请在安全中心修改");
        }
        takenBy(r.user, email);
        checkEmail(email, r.require("emailCode"));
        r.user.profile.put("email", email);
        return null;
    }

    /** {email, emailCode, tradePwd (double MD5)}: replaces the bound address. */
    private Object updateEmail(Request r) throws ApiError {
        String tradePwd = r.require("tradePwd");
        if (r.user.tradePwd == null || !r.user.tradePwd.equalsIgnoreCase(tradePwd)) {
            throw new ApiError(BAD_TRADE_PWD, "交易密码错误");
        }
        String email = email(r);
        takenBy(r.user, email);
        checkEmail(email, r.require("emailCode"));
        r.user.profile.put("email", email);
        return null;
    }

    /** {json: [{relationType 1|2, relation, uid, name, mobile}]}: the user's emergency contacts, replacing earlier ones. */
    private Object addContacts(Request r) throws ApiError {
        JsonArray list;
        try {
            list = JsonParser.parseString(r.require("json")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(BAD_CONTACTS, "联系人信息格式不正确");
        }
        if (list.size() == 0) {
            throw new ApiError(BAD_CONTACTS, "请至少添加一位联系人");
        }
        List<Map<String, Object>> contacts = new ArrayList<>();
        Set<String> mobiles = new HashSet<>();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            int relationType = o.has("relationType") ? o.get("relationType").getAsInt() : 0;
            int relation = o.has("relation") ? o.get("relation").getAsInt() : 0;
            String name = o.has("name") ? o.get("name").getAsString().trim() : "";
            String mobile = o.has("mobile") ? o.get("mobile").getAsString().trim() : "";
            if ((relationType != 1 && relationType != 2) || name.isEmpty()) {
                throw new ApiError(BAD_CONTACTS, "联系人信息不完整");
            }
            if (!relation(relationType == 1 ? "famContacts" : "claContacts", relation)) {
                throw new ApiError(BAD_CONTACTS, "联系人关系不正确");
            }
            if (!MOBILE.matcher(mobile).matches()) {
                throw new ApiError(BAD_CONTACTS, "联系人手机号格式不正确");
            }
            if (mobile.equals(r.user.mobile)) {
                throw new ApiError(BAD_CONTACTS, "联系人不能是本人");
            }
            if (!mobiles.add(mobile)) {
                throw new ApiError(BAD_CONTACTS, "联系人手机号不能重复");
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("relationType", relationType);
            c.put("relation", relation);
            c.put("name", name);
            c.put("mobile", mobile);
            contacts.add(c);
        }
        r.user.profile.put("contacts", contacts);
        return null;
    }

    /**
     * {bankCardNo, mobile (the card's reserved mobile)} → ValiBankModel {anTn, mobile, smsCodeType}. The checked
     * card waits in State.pendingCards under its anTn. smsCodeType is 1 when the reserved mobile is the account's
     * own (the code comes by sms/sendMsg), else 0 (it goes out through the card's check, sms/sendAnMsg with the
     * anTn); either way as an SMS of type 10 to the reserved mobile.
     */
    private Object verifyBankCard(Request r) throws ApiError {
        String cardNo = r.require("bankCardNo").replace(" ", "");
        String mobile = r.require("mobile").replace(" ", "");
        if (!CARD.matcher(cardNo).matches()) {
            throw new ApiError(BAD_CARD, "银行卡号不正确");
        }
        if (!MOBILE.matcher(mobile).matches()) {
            throw new ApiError(BAD_CARD, "银行预留手机号格式不正确");
        }
        String bankName = bankName(cardNo);
        if (bankName == null) {
            throw new ApiError(BAD_CARD, "暂不支持该银行的卡");
        }
        if (bound(cardNo)) {
            throw new ApiError(CARD_TAKEN, "该银行卡已被绑定");
        }
        int type = mobile.equals(r.user.mobile) ? 1 : 0;
        Map<String, Object> card = new ConcurrentHashMap<>();
        card.put("uid", r.user.uid);
        card.put("bankCardNo", cardNo);
        card.put("bankName", bankName);
        card.put("mobile", mobile);
        String anTn = State.token();
        state.pendingCards.put(anTn, card);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("anTn", anTn);
        m.put("mobile", mobile);
        m.put("smsCodeType", type);
        return m;
    }

    /** {tn, type}: logs a code for the reserved mobile of the user's checked card. */
    private Object sendAnMsg(Request r) throws ApiError {
        Map<String, Object> card = pending(r, r.require("tn"));
        state.sendSms((String) card.get("mobile"), r.require("type"));
        return null;
    }

    /**
     * {mobile, anTn, smsCode, smsCodeType}: binds the checked card once the code sent to its reserved mobile matches,
     * in place of a card already bound (a user keeps one card).
     */
    private Object bindBankCard(Request r) throws ApiError {
        String tn = r.require("anTn");
        Map<String, Object> card = pending(r, tn);
        String mobile = (String) card.get("mobile");
        if (!mobile.equals(r.require("mobile")) || !state.checkSms(mobile, SMS_BANK, r.require("smsCode"), true)) {
            throw new ApiError(BAD_CARD_CODE, "验证码错误");
        }
        synchronized (state) {
            if (bound((String) card.get("bankCardNo"))) {
                throw new ApiError(CARD_TAKEN, "该银行卡已被绑定");
            }
            state.pendingCards.remove(tn);
            state.bankCards(r.user.uid).clear();
            state.bankCards(r.user.uid).add(state.bankCard((String) card.get("bankCardNo"),
                    (String) card.get("bankName"), mobile));
        }
        return null;
    }

    /** {urls: JSON array of files uploaded to this server}: adds them to the user's other documents. */
    private Object addOtherInfo(Request r) throws ApiError {
        List<String> urls = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(r.require("urls")).getAsJsonArray()) {
                urls.add(e.getAsString());
            }
        } catch (RuntimeException e) {
            throw new ApiError(BAD_FILES, "资料格式不正确");
        }
        String base = server.baseUrl();
        for (String url : urls) {
            if (!url.startsWith(base) || !state.files.containsKey(url.substring(base.length()))) {
                throw new ApiError(BAD_FILES, "资料文件不存在，请重新上传");
            }
        }
        if (urls.isEmpty()) {
            throw new ApiError(BAD_FILES, "请选择要上传的资料");
        }
        synchronized (r.user) {
            @SuppressWarnings("unchecked")
            List<String> kept = (List<String>) r.user.profile.get("otherInfo");
            List<String> all = kept == null ? new ArrayList<>() : new ArrayList<>(kept);
            all.addAll(urls);
            r.user.profile.put("otherInfo", all);
        }
        return null;
    }

    /**
     * The request for a higher limit: needs a bound email and contacts; from level 0 or 2 it goes under review
     * (1), from level 1 with other documents under review with them (3); otherwise it is refused.
     */
    private Object promoteAuth(Request r) throws ApiError {
        State.User u = r.user;
        if (!present(u.profile.get("email")) || !present(u.profile.get("contacts"))) {
            throw new ApiError(PROMOTE_REFUSED, "请先绑定邮箱并添加联系人");
        }
        int level = (int) u.number("promoteLevel");
        if (level == LEVEL_NONE || level == LEVEL_REVIEWED) {
            level = LEVEL_REVIEW;
        } else if (level == LEVEL_REVIEW && present(u.profile.get("otherInfo"))) {
            level = LEVEL_REVIEW_MORE;
        } else {
            throw new ApiError(PROMOTE_REFUSED, "额度提升申请正在审核中");
        }
        u.profile.put("promoteLevel", level);
        u.profile.put("promoteResult", "");
        return null;
    }

    /** True when the key is one of the dictionary's (seed "dicts", as dict/getData serves them). */
    private boolean relation(String dictId, int key) {
        JsonElement dicts = state.seed("dicts");
        if (dicts.isJsonObject() && dicts.getAsJsonObject().has(dictId)) {
            for (JsonElement e : dicts.getAsJsonObject().getAsJsonArray(dictId)) {
                if (e.getAsJsonObject().get("dictKey").getAsInt() == key) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The card's bank by its first digits (seed "cardBins"), or null for a bank this server does not know. */
    private String bankName(String cardNo) {
        for (JsonElement e : state.seed("cardBins").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (cardNo.startsWith(o.get("bin").getAsString())) {
                return o.get("bankName").getAsString();
            }
        }
        return null;
    }

    /** True when some user has the card bound. */
    private boolean bound(String cardNo) {
        for (List<Map<String, Object>> cards : state.bankCards.values()) {
            for (Map<String, Object> c : cards) {
                if (cardNo.equals(c.get("bankCardNo"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The user's checked card waiting under the anTn. */
    private Map<String, Object> pending(Request r, String anTn) throws ApiError {
        Map<String, Object> card = state.pendingCards.get(anTn);
        if (card == null || !card.get("uid").equals(r.user.uid)) {
            throw new ApiError(BAD_CARD_CODE, "银行卡验证已失效，请重新验证");
        }
        return card;
    }

    private String email(Request r) throws ApiError {
        String email = r.require("email");
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiError(BAD_EMAIL, "邮箱格式不正确");
        }
        return email;
    }

    private void takenBy(State.User me, String email) throws ApiError {
        for (State.User u : state.users.values()) {
            if (u != me && email.equalsIgnoreCase(u.text("email"))) {
                throw new ApiError(EMAIL_TAKEN, "该邮箱已被其他账号绑定");
            }
        }
    }

    private static boolean present(Object v) {
        return v != null && !(v instanceof String && ((String) v).trim().isEmpty())
                && !(v instanceof Collection && ((Collection<?>) v).isEmpty());
    }

    private void checkEmail(String email, String code) throws ApiError {
        if (!state.checkEmail(email, EMAIL_BIND, code, true)) {
            throw new ApiError(BAD_EMAIL_CODE, "邮箱验证码错误");
        }
    }
}
