// Stand-in for campus-api's verification paths: the white-list real-name check and its confirmation,
// the first trade password, the credit check by hand-held ID photo, the maker verification, the
// review state, the campus list and the dictionaries (dict/getData), and the agreement pages
// (protocol/*). The school register is the seed's "whiteList"; each user's verification lives on
// State.User (whiteType, authStatus, authStep, tradePwd) and in its profile. A submitted check is
// reviewed by a stand-in reviewer State.reviewMillis later, by a plain rule on what was sent.
package campusapi;

import campusapi.CampusApiServer.ApiError;
import campusapi.CampusApiServer.Request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class AuthApi {

    static final int NO_MATCH = 960;
    static final int CLAIMED = 961;
    static final int NOT_MATCHED = 962;
    static final int TRADE_PWD = 963;
    static final int NEED_REAL_NAME = 964;
    static final int BUSY = 965;
    static final int BAD_ID = 966;
    static final int BAD_PHOTO = 967;
    static final int BAD_ROLL = 968;

    /** authStatus values as the my centre and the review screens read them. */
    static final int NONE = 0;
    static final int REVIEWING = 1;
    static final int RETURNED = 2;
    static final int FAILED = 4;
    static final int PASSED = 5;

    /** Returned checks after which an unreadable photo closes the verification. */
    static final int MAX_RETURNS = 3;
    static final double STUDENT_CREDIT = 3000;
    static final double TEACHER_CREDIT = 5000;

    private static final Pattern MD5 = Pattern.compile("^[0-9a-fA-F]{32}$");
    private static final Pattern ID = Pattern.compile("^\\d{17}[\\dX]$");
    private static final String PHOTO_FIELDS = "idCardP,idCardN,idCardH,stuP,stuN,stuReg,chsi,eduAdmin,smartCard,offer";

    private final CampusApiServer server;
    private final State state;

    AuthApi(CampusApiServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.user("auth/realName", this::realName);
        server.user("auth/sureReal", this::sureReal);
        server.user("user/initTradePwd", this::initTradePwd);
        server.user("auth/auth", this::photoCheck);
        server.user("auth/addAuth", this::addAuth);
        server.user("auth/getAuth", this::getAuth);
        server.open("auth/campusList", r -> state.seed("campuses"));
        server.open("dict/getData", this::dictionary);
        server.page("protocol/user", r -> page("用户注册协议", "本协议是您与创客助手之间关于注册、登录和使用本平台服务的约定。",
                "请使用本人手机号注册，并妥善保管登录密码和验证码。", "平台按隐私条款保护您提交的个人信息。"));
        server.page("protocol/acti", r -> page("活动服务协议", "活动发起人应如实填写活动信息并按时举办活动。",
                "参与者报名后请按时参加，收费活动的费用说明以活动页为准。"));
        // The my centre's user/myInfo shows the review state as it stands now.
        state.infoParts.add((u, m) -> {
            review(u);
            m.put("authStatus", u.authStatus);
            m.put("authStep", u.authStep);
            m.put("creditAvailable", u.number("creditAvailable"));
            m.put("creditTotal", u.number("creditTotal"));
        });
    }

    /** {realName, idCardNo (tail, may be empty), studentCode} → UserAuthModel of the matching register row. */
    private Object realName(Request r) throws ApiError {
        String name = r.require("realName");
        String code = r.require("studentCode");
        String tail = r.get("idCardNo") == null ? "" : r.get("idCardNo").trim().toUpperCase();
        for (JsonElement e : state.seed("whiteList").getAsJsonArray()) {
            JsonObject row = e.getAsJsonObject();
            if (name.equals(row.get("realName").getAsString()) && code.equalsIgnoreCase(row.get("studentCode").getAsString())
                    && row.get("idCardNo").getAsString().endsWith(tail)) {
                int whiteId = row.get("whiteId").getAsInt();
                State.User holder = holder(whiteId);
                if (holder != null && holder != r.user) {
                    throw new ApiError(CLAIMED, "该学籍信息已被其他账号认证");
                }
                r.user.profile.put("matchedWhiteId", whiteId);
                Map<String, Object> m = new LinkedHashMap<>();
                for (String key : new String[]{"birthday", "sex", "userType", "department", "major", "clazz", "whiteId"}) {
                    m.put(key, State.plain(row.get(key)));
                }
                return m;
            }
        }
        throw new ApiError(NO_MATCH, "姓名或学号与学校登记信息不一致");
    }

    /** {whiteId, userDo}: 1 takes the matched register row as the user's identity, 0 reports it wrong. */
    private Object sureReal(Request r) throws ApiError {
        int whiteId = r.getInt("whiteId", -1);
        Object matched = r.user.profile.get("matchedWhiteId");
        if (!(matched instanceof Number) || ((Number) matched).intValue() != whiteId) {
            throw new ApiError(NOT_MATCHED, "请先核对实名信息");
        }
        r.user.profile.remove("matchedWhiteId");
        if (r.getInt("userDo", -1) != 1) {
            r.user.profile.put("disputedWhiteId", whiteId);
            return null;
        }
        State.User holder = holder(whiteId);
        if (holder != null && holder != r.user) {
            throw new ApiError(CLAIMED, "该学籍信息已被其他账号认证");
        }
        JsonObject row = row(whiteId);
        r.user.profile.put("whiteId", whiteId);
        for (String key : new String[]{"realName", "idCardNo", "studentCode", "sex", "department", "major", "clazz"}) {
            r.user.profile.put(key, State.plain(row.get(key)));
        }
        r.user.whiteType = row.get("userType").getAsInt() == 2 ? 2 : 1;
        return null;
    }

    /** {tradePwd (double MD5)}: the first trade password. */
    private Object initTradePwd(Request r) throws ApiError {
        String pwd = r.require("tradePwd");
        if (!MD5.matcher(pwd).matches()) {
            throw new ApiError(TRADE_PWD, "交易密码格式不正确");
        }
        synchronized (r.user) {
            if (r.user.tradePwd != null) {
                throw new ApiError(TRADE_PWD, "交易密码已设置，请在安全中心修改");
            }
            r.user.tradePwd = pwd.toLowerCase();
        }
        return null;
    }

    /** {photo, idCardNo} from a student, nothing from a teacher: the credit check on the real-name identity. */
    private Object photoCheck(Request r) throws ApiError {
        State.User u = r.user;
        if (u.whiteType != 1 && u.whiteType != 2) {
            throw new ApiError(NEED_REAL_NAME, "请先完成实名认证");
        }
        List<String> photos = new ArrayList<>();
        if (u.whiteType == 1) {
            if (!r.require("idCardNo").equalsIgnoreCase(u.text("idCardNo"))) {
                throw new ApiError(BAD_ID, "身份证号与实名认证信息不一致");
            }
            photos.add(uploaded(r.require("photo")));
        }
        submit(u, photos);
        return null;
    }

    /** The maker verification: identity, trade password, school roll and the photos named in commitPhoto. */
    private Object addAuth(Request r) throws ApiError {
        State.User u = r.user;
        String name = r.require("realName");
        String idCardNo = r.require("idCardNo").toUpperCase();
        if (!validId(idCardNo)) {
            throw new ApiError(BAD_ID, "身份证号不合法");
        }
        if (u.text("idCardNo") != null && !u.text("idCardNo").isEmpty()
                && (!idCardNo.equalsIgnoreCase(u.text("idCardNo")) || !name.equals(u.text("realName")))) {
            throw new ApiError(BAD_ID, "姓名或身份证号与实名认证信息不一致");
        }
        String pwd = r.require("tradePwd");
        if (!MD5.matcher(pwd).matches() || u.tradePwd != null && !u.tradePwd.equalsIgnoreCase(pwd)) {
            throw new ApiError(TRADE_PWD, "交易密码与已设置的交易密码不一致");
        }
        int campus = r.getInt("campus", 0);
        Map<String, Object> roll = new LinkedHashMap<>();
        if (campus == 0 && u.whiteType != 2) {
            throw new ApiError(BAD_ROLL, "请填写学籍信息");
        }
        if (campus != 0) {
            if (!has("campuses", "campusId", campus) || !has("dicts.enterYear", "dictKey", r.getInt("enterYear", 0))
                    || !has("dicts.degree", "dictKey", r.getInt("degree", 0))) {
                throw new ApiError(BAD_ROLL, "学籍信息有误，请重新选择");
            }
            roll.put("campus", campus);
            roll.put("enterYear", r.getInt("enterYear", 0));
            roll.put("degree", r.getInt("degree", 0));
            roll.put("department", r.require("department"));
            roll.put("major", r.require("major"));
        }
        List<String> photos = new ArrayList<>();
        for (String field : PHOTO_FIELDS.split(",")) {
            String url = r.get(field);
            if (url != null && !url.trim().isEmpty()) {
                photos.add(uploaded(url.trim()));
            }
        }
        if (campus != 0 && photos.isEmpty()) {
            throw new ApiError(BAD_PHOTO, "请上传认证照片");
        }
        synchronized (u) {
            submit(u, photos);
            u.profile.put("realName", name);
            u.profile.put("idCardNo", idCardNo);
            u.profile.putAll(roll);
            u.tradePwd = pwd.toLowerCase();
            u.authStep = 4;
        }
        return null;
    }

    /** AuthResultGet / UserAuthResultModel {authStatus, result}. */
    private Object getAuth(Request r) {
        review(r.user);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("authStatus", r.user.authStatus);
        m.put("result", r.user.text("authResult") == null ? "" : r.user.text("authResult"));
        return m;
    }

    /** {dictId} → the dictionary's entries {dictKey, dictValue}. */
    private Object dictionary(Request r) throws ApiError {
        JsonObject dicts = state.seed("dicts").getAsJsonObject();
        String id = r.require("dictId");
        if (!dicts.has(id)) {
            throw new ApiError(900, "没有这个字典：" + id);
        }
        return dicts.get(id);
    }

    /** Records a check for review; a check under review or passed cannot be sent again. */
    private void submit(State.User u, List<String> photos) throws ApiError {
        synchronized (u) {
            if (u.authStatus == REVIEWING || u.authStatus == PASSED || u.authStatus == FAILED) {
                throw new ApiError(BUSY, u.authStatus == REVIEWING ? "认证审核中，请勿重复提交" : "认证已结束，不能再次提交");
            }
            u.authStatus = REVIEWING;
            u.profile.put("authPhotos", String.join(",", photos));
            u.profile.put("authResult", "已提交审核，请耐心等待");
            u.profile.put("reviewAt", System.currentTimeMillis() + state.reviewMillis);
        }
    }

    /**
     * The reviewer, once a check is due: every photo sent must be a readable picture. Then the check passes
     * with the credit line of a student or a teacher; else it is returned for new photos, and after
     * MAX_RETURNS returns it is closed.
     */
    private void review(State.User u) {
        synchronized (u) {
            Object at = u.profile.get("reviewAt");
            if (u.authStatus != REVIEWING || !(at instanceof Long) || (Long) at > System.currentTimeMillis()) {
                return;
            }
            u.profile.remove("reviewAt");
            boolean readable = true;
            for (String url : u.text("authPhotos").split(",")) {
                readable &= url.isEmpty() || picture(url);
            }
            if (readable) {
                double credit = u.whiteType == 2 ? TEACHER_CREDIT : STUDENT_CREDIT;
                u.authStatus = PASSED;
                u.profile.put("creditTotal", credit);
                u.profile.put("creditAvailable", credit);
                u.profile.put("authResult", String.format("认证通过，信用额度%.0f元", credit));
                return;
            }
            int returns = (int) u.number("authReturns") + 1;
            u.profile.put("authReturns", returns);
            u.authStatus = returns >= MAX_RETURNS ? FAILED : RETURNED;
            u.profile.put("authResult", returns >= MAX_RETURNS ? "多次提交的照片均无法识别，认证通道已关闭"
                    : "照片无法识别，请重新拍摄清晰的照片后提交");
        }
    }

    /** The server path of a URL of a file uploaded to this server; 967 otherwise. */
    private String uploaded(String url) throws ApiError {
        String base = server.baseUrl();
        if (!url.startsWith(base) || !state.files.containsKey(url.substring(base.length()))) {
            throw new ApiError(BAD_PHOTO, "照片不存在，请重新上传");
        }
        return url.substring(base.length());
    }

    private boolean picture(String path) {
        try {
            return ImageIO.read(new ByteArrayInputStream(state.files.get(path))) != null;
        } catch (IOException e) {
            return false;
        }
    }

    /** 18-digit resident ID: digits, a real birth date and the check character. */
    static boolean validId(String id) {
        if (!ID.matcher(id).matches()) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        try {
            java.time.LocalDate.parse(id.substring(6, 14), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return false;
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private State.User holder(int whiteId) {
        for (State.User u : state.users.values()) {
            Object id = u.profile.get("whiteId");
            if (id instanceof Number && ((Number) id).intValue() == whiteId) {
                return u;
            }
        }
        return null;
    }

    private JsonObject row(int whiteId) {
        for (JsonElement e : state.seed("whiteList").getAsJsonArray()) {
            if (e.getAsJsonObject().get("whiteId").getAsInt() == whiteId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether a seed list ("campuses", or "dicts.degree") holds a row whose key field is the value. */
    private boolean has(String list, String key, int value) {
        JsonElement rows = list.startsWith("dicts.") ? state.seed("dicts").getAsJsonObject().get(list.substring(6))
                : state.seed(list);
        for (JsonElement e : rows.getAsJsonArray()) {
            if (e.getAsJsonObject().get(key).getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    private static String page(String title, String... paragraphs) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head>\n<body>\n<h2>").append(title).append("</h2>\n");
        for (int i = 0; i < paragraphs.length; i++) {
            b.append("<p>").append(i + 1).append(". ").append(paragraphs[i]).append("</p>\n");
        }
        return b.append("</body></html>\n").toString();
    }
}
