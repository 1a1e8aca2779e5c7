// Stand-in for campus-api's security-centre paths: login and trade password changes, the trade password
// reset, the bound phone number changed three ways, the bound bank card (list, unbind, replace), the
// credit overview (promote/index) and the browsing-history page. Passwords come double MD5 as the app
// sends them. Bank cards live in State.bankCards (seeded from seed.json "bankCards"); promote/index reads
// the user's profile: "email", "contacts" and "otherInfo" (set by the credit paths), "promoteLevel",
// "promoteResult", "creditAvailable", "creditTotal".
package campusapi;

import campusapi.CampusApiServer.ApiError;
import campusapi.CampusApiServer.Request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

class SecurityApi {

    /** SMS purposes, as the app's screens send them in "type". */
    static final String SMS_RESET_TRADE_PWD = "3";
    static final String SMS_OLD_MOBILE = "4";
    static final String SMS_NEW_MOBILE = "5";
    static final String SMS_BANK_CARD = "10";

    static final int BAD_OLD_PWD = 970;
    static final int NO_TRADE_PWD = 971;
    static final int BAD_TRADE_PWD = 972;
    static final int BAD_ID_CARD = 973;
    static final int NO_CARD = 974;
    static final int BAD_BANK_MOBILE = 975;
    static final int SAME_MOBILE = 976;
    static final int STALE_TOKEN = 977;

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private final CampusApiServer server;
    private final State state;

    SecurityApi(CampusApiServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        for (JsonElement e : state.seed("bankCards").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            state.bankCards(o.get("uid").getAsInt()).add(state.bankCard(o.get("bankCardNo").getAsString(),
                    o.get("bankName").getAsString(), o.get("mobile").getAsString()));
        }
        server.user("promote/index", this::promoteIndex);
        server.user("security/updatePwdByOldPwd", this::updatePwd);
        server.user("security/updateTradePwdByOldTradePwd", this::updateTradePwd);
        server.user("security/resetTradePwdFirst", this::resetTradePwdFirst);
        server.user("security/resetTradePwdSecond", this::resetTradePwdSecond);
        server.user("security/updateMobileByOldMobileFirst", this::updateMobileFirst);
        server.user("security/updateMobileByTradePwd", this::updateMobileByTradePwd);
        server.user("security/updateMobileByOldMobileSecond", this::updateMobileSecond);
        server.user("security/updateMobileByBankCard", this::updateMobileByBankCard);
        server.user("security/bankCardList", this::bankCardList);
        server.user("security/deletedBankCard", this::deleteBankCard);
        server.user("security/changeBankCard", this::changeBankCard);
        server.page("html/history/list", this::history);
    }

    /** The user's CreditModel: credit amounts and which credit materials are in (1) or not (0). */
    private Object promoteIndex(Request r) {
        State.User u = r.user;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("creditAvailableStr", String.format("%.2f", u.number("creditAvailable")));
        m.put("creditTotalStr", String.format("%.2f", u.number("creditTotal")));
        m.put("bankStatus", state.bankCards(u.uid).isEmpty() ? 0 : 1);
        m.put("contactsStatus", present(u.profile.get("contacts")) ? 1 : 0);
        m.put("infoStatus", present(u.profile.get("otherInfo")) ? 1 : 0);
        m.put("emailStatus", present(u.profile.get("email")) ? 1 : 0);
        m.put("promoteLevel", (int) u.number("promoteLevel"));
        m.put("promoteResult", u.text("promoteResult") == null ? "" : u.text("promoteResult"));
        return m;
    }

    /** {oldPwd, newPwd}: a new login password for the right old one; the user's sessions end. */
    private Object updatePwd(Request r) throws ApiError {
        String oldPwd = r.require("oldPwd");
        String newPwd = r.require("newPwd");
        if (!r.user.password.equalsIgnoreCase(oldPwd)) {
            throw new ApiError(BAD_OLD_PWD, "原登录密码错误");
        }
        r.user.password = newPwd;
        state.signOut(r.user.uid);
        return null;
    }

    /** {oldTradePwd, newTradePwd}: a new trade password for the right old one. */
    private Object updateTradePwd(Request r) throws ApiError {
        String newPwd = r.require("newTradePwd");
        checkTradePwd(r.user, r.require("oldTradePwd"));
        r.user.tradePwd = newPwd;
        return null;
    }

    /** {smsCode (type 3, to the user's mobile), idCardNo} → AllChangeToken {resetTradePwdToken}. */
    private Object resetTradePwdFirst(Request r) throws ApiError {
        String code = r.require("smsCode");
        checkIdCard(r.user, r.require("idCardNo"));
        checkSms(r.user.mobile, SMS_RESET_TRADE_PWD, code);
        return Collections.singletonMap("resetTradePwdToken", state.issueTicket("resetTradePwd", uid(r)));
    }

    /** {resetTradePwdToken, tradePwd, idCardNo}: the new trade password. */
    private Object resetTradePwdSecond(Request r) throws ApiError {
        String tradePwd = r.require("tradePwd");
        checkIdCard(r.user, r.require("idCardNo"));
        takeTicket("resetTradePwd", r.get("resetTradePwdToken"), r);
        r.user.tradePwd = tradePwd;
        return null;
    }

    /** {idCardNo, oldSmsCode (type 4, to the user's mobile)} → AllChangeToken {updateMobileToken}. */
    private Object updateMobileFirst(Request r) throws ApiError {
        String code = r.require("oldSmsCode");
        checkIdCard(r.user, r.require("idCardNo"));
        checkSms(r.user.mobile, SMS_OLD_MOBILE, code);
        return Collections.singletonMap("updateMobileToken", state.issueTicket("updateMobile", uid(r)));
    }

    /** {tradePwd, idCardNo} → AllChangeToken {updateMobileToken}. */
    private Object updateMobileByTradePwd(Request r) throws ApiError {
        String tradePwd = r.require("tradePwd");
        checkIdCard(r.user, r.require("idCardNo"));
        checkTradePwd(r.user, tradePwd);
        return Collections.singletonMap("updateMobileToken", state.issueTicket("updateMobile", uid(r)));
    }

    /** {updateMobileToken, idCardNo, newMobile, newSmsCode (type 5)}: the new mobile; the user's sessions end. */
    private Object updateMobileSecond(Request r) throws ApiError {
        String mobile = mobile(r.require("newMobile"));
        String code = r.require("newSmsCode");
        checkIdCard(r.user, r.require("idCardNo"));
        freeMobile(r.user, mobile);
        if (!state.checkSms(mobile, SMS_NEW_MOBILE, code, false)) {
            throw new ApiError(AccountApi.BAD_CODE, "验证码错误");
        }
        takeTicket("updateMobile", r.get("updateMobileToken"), r);
        state.checkSms(mobile, SMS_NEW_MOBILE, code, true);
        changeMobile(r.user, mobile);
        return null;
    }

    /** {bankCardNo, bankMobile}: the bound card's reserved phone becomes the user's mobile; sessions end. */
    private Object updateMobileByBankCard(Request r) throws ApiError {
        String cardNo = r.require("bankCardNo").replace(" ", "");
        String mobile = mobile(r.require("bankMobile"));
        Map<String, Object> card = null;
        for (Map<String, Object> c : state.bankCards(r.user.uid)) {
            if (cardNo.equals(c.get("bankCardNo"))) {
                card = c;
            }
        }
        if (card == null) {
            throw new ApiError(NO_CARD, "该银行卡未绑定");
        }
        if (!mobile.equals(card.get("mobile"))) {
            throw new ApiError(BAD_BANK_MOBILE, "手机号和银行预留的手机号不一致");
        }
        freeMobile(r.user, mobile);
        changeMobile(r.user, mobile);
        return null;
    }

    /** The bound card as BankCard {bankCardId, bankCardNo, bankName}, or an empty one when none is bound. */
    private Object bankCardList(Request r) {
        List<Map<String, Object>> cards = state.bankCards(r.user.uid);
        if (cards.isEmpty()) {
            return new LinkedHashMap<>();
        }
        Map<String, Object> card = new LinkedHashMap<>(cards.get(0));
        card.remove("mobile");
        return card;
    }

    /** {tradePwd, bankCardId}: unbinds the card. */
    private Object deleteBankCard(Request r) throws ApiError {
        String tradePwd = r.require("tradePwd");
        int id = r.getInt("bankCardId", -1);
        checkTradePwd(r.user, tradePwd);
        if (!state.bankCards(r.user.uid).removeIf(c -> ((Number) c.get("bankCardId")).intValue() == id)) {
            throw new ApiError(NO_CARD, "该银行卡未绑定");
        }
        return null;
    }

    /** {mobile, anTn, smsCode (type 10)}: the checked card waiting under anTn replaces the bound one. */
    private Object changeBankCard(Request r) throws ApiError {
        String mobile = r.require("mobile");
        String tn = r.require("anTn");
        String code = r.require("smsCode");
        Map<String, Object> card = state.pendingCards.get(tn);
        if (card == null || !card.get("uid").equals(r.user.uid) || !mobile.equals(card.get("mobile"))) {
            throw new ApiError(STALE_TOKEN, "银行卡验证已失效，请重新验证");
        }
        checkSms(mobile, SMS_BANK_CARD, code);
        state.pendingCards.remove(tn);
        List<Map<String, Object>> cards = state.bankCards(r.user.uid);
        cards.clear();
        cards.add(state.bankCard((String) card.get("bankCardNo"), (String) card.get("bankName"), mobile));
        return null;
    }

    /** The browsing-history page: what the signed-in user opened, newest first, each a link the app routes. */
    private Object history(Request r) {
        StringBuilder b = new StringBuilder();
        if (r.user == null) {
            b.append("<p><a href=\"campus-command://nologin\">请先登录</a></p>\n");
            return page(b);
        }
        List<String> keys = new ArrayList<>(state.views.getOrDefault(r.user.uid, Collections.emptyList()));
        Collections.reverse(keys);
        b.append("<ul>\n");
        int shown = 0;
        for (String key : keys) {
            String kind = key.substring(0, key.indexOf(':'));
            int id = Integer.parseInt(key.substring(key.indexOf(':') + 1));
            Map<String, Object> row = state.kind(kind).get(id);
            if (row == null) {
                continue;
            }
            String title = esc(title(row));
            if ("activity".equals(kind)) {
                b.append("<li><a href=\"campus-command://activity_detail?aid=").append(id).append("\">活动：")
                        .append(title).append("</a></li>\n");
            } else if ("product".equals(kind)) {
                b.append("<li><a href=\"campus-command://showproduct?proId=").append(id).append("\">商品：")
                        .append(title).append("</a></li>\n");
            } else if ("news".equals(kind)) {
                b.append("<li><a href=\"").append(server.baseUrl()).append("html/news/detail?newsId=").append(id)
                        .append("\">资讯：").append(title).append("</a></li>\n");
            } else {
                b.append("<li>视频：").append(title).append("</li>\n");
            }
            shown++;
        }
        b.append("</ul>\n");
        if (shown == 0) {
            b.append("<p>暂无浏览记录</p>\n");
        }
        return page(b);
    }

    // ---------------------------------------------------------------- checks

    private void checkTradePwd(State.User u, String tradePwd) throws ApiError {
        if (u.tradePwd == null) {
            throw new ApiError(NO_TRADE_PWD, "尚未设置交易密码");
        }
        if (!u.tradePwd.equalsIgnoreCase(tradePwd)) {
            throw new ApiError(BAD_TRADE_PWD, "交易密码错误");
        }
    }

    private void checkIdCard(State.User u, String idCardNo) throws ApiError {
        String own = u.text("idCardNo");
        if (own == null || !own.trim().equalsIgnoreCase(idCardNo.replace(" ", ""))) {
            throw new ApiError(BAD_ID_CARD, "身份证号与实名信息不一致");
        }
    }

    private void checkSms(String mobile, String type, String code) throws ApiError {
        if (!state.checkSms(mobile, type, code, true)) {
            throw new ApiError(AccountApi.BAD_CODE, "验证码错误");
        }
    }

    /** Uses up a one-time token that must belong to the signed-in user. */
    private void takeTicket(String kind, String ticket, Request r) throws ApiError {
        if (!uid(r).equals(state.takeTicket(kind, ticket))) {
            throw new ApiError(STALE_TOKEN, "验证已失效，请重新验证");
        }
    }

    private void freeMobile(State.User u, String mobile) throws ApiError {
        if (mobile.equals(u.mobile)) {
            throw new ApiError(SAME_MOBILE, "新手机号与当前绑定的手机号相同");
        }
        if (state.byMobile(mobile) != null) {
            throw new ApiError(912, "该手机号已被注册");
        }
    }

    private void changeMobile(State.User u, String mobile) {
        synchronized (state) {
            u.mobile = mobile;
        }
        state.signOut(u.uid);
    }

    private static String mobile(String raw) throws ApiError {
        String mobile = raw.replace(" ", "");
        if (!MOBILE.matcher(mobile).matches()) {
            throw new ApiError(AccountApi.BAD_MOBILE, "手机号格式不正确");
        }
        return mobile;
    }

    private static String uid(Request r) {
        return String.valueOf(r.user.uid);
    }

    private static boolean present(Object v) {
        return v != null && !(v instanceof String && ((String) v).trim().isEmpty())
                && !(v instanceof Collection && ((Collection<?>) v).isEmpty());
    }

    private static String title(Map<String, Object> row) {
        for (String key : new String[]{"title", "name", "proName"}) {
            if (row.get(key) != null) {
                return String.valueOf(row.get(key));
            }
        }
        return "#" + row.get("id");
    }

    private static Object page(StringBuilder body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>浏览记录</title>"
                + "<script>function setHeaderStr(s){window.appHeaders=s;}</script></head>\n<body>\n"
                + body + "</body></html>\n";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
