// Stand-in for campus-api's account paths: SMS codes, registration, sign-in by password or SMS
// code, password reset, token refresh, the signed-in user's info and file upload. Each answers in
// the shape of the entity the app parses (UserData, RegisterTokenData, AllChangeToken, TokenModel,
// UserInfoModel, FileData).
package campusapi;

import campusapi.CampusApiServer.ApiError;
import campusapi.CampusApiServer.Request;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

class AccountApi {

    /** SMS purposes, as the app's screens send them in "type". */
    static final String SMS_REGISTER = "1";
    static final String SMS_RESET_PWD = "2";
    static final String SMS_LOGIN = "6";

    static final int BAD_MOBILE = 901;
    static final int NOT_REGISTERED = 902;
    static final int BAD_PASSWORD = 903;
    static final int BAD_CODE = 904;
    static final int STALE_TOKEN = 905;
    static final int TAKEN = 906;
    static final int NO_FILE = 907;

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private final CampusApiServer server;
    private final State state;

    AccountApi(CampusApiServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.open("sms/sendMsg", this::sendMsg);
        server.open("user/userExist", this::userExist);
        server.open("user/login", this::login);
        server.open("user/loginBySmsCode", this::loginBySmsCode);
        server.open("user/registerSmsCode", this::registerSmsCode);
        server.open("user/register", this::registerUser);
        server.open("security/resetPwdBySmsCodeFirst", this::resetPwdFirst);
        server.open("security/resetPwdBySmsCodeSecond", this::resetPwdSecond);
        server.open("sys/refreshToken", this::refreshToken);
        server.user("user/myInfo", this::myInfo);
        server.open("upload/uploadFile", this::uploadFile);
    }

    /** {mobile, type}: logs a six-digit code for that mobile and purpose; a new mobile (type 5) must be free (912). */
    private Object sendMsg(Request r) throws ApiError {
        String mobile = mobile(r);
        String type = r.require("type");
        if (SMS_RESET_PWD.equals(type) && state.byMobile(mobile) == null) {
            throw new ApiError(NOT_REGISTERED, "该手机号未注册");
        }
        if (SecurityApi.SMS_NEW_MOBILE.equals(type) && state.byMobile(mobile) != null) {
            throw new ApiError(912, "该手机号已被注册");
        }
        state.sendSms(mobile, type);
        return null;
    }

    /** {mobile}: 0 when the number is free, 912 when it is registered. */
    private Object userExist(Request r) throws ApiError {
        if (state.byMobile(mobile(r)) != null) {
            throw new ApiError(912, "该手机号已被注册");
        }
        return null;
    }

    /** {mobile, password (double MD5)} → UserData. */
    private Object login(Request r) throws ApiError {
        String mobile = mobile(r);
        String password = r.require("password");
        State.User u = state.byMobile(mobile);
        if (u == null) {
            throw new ApiError(995, "该手机号未注册");
        }
        if (!u.password.equalsIgnoreCase(password)) {
            throw new ApiError(BAD_PASSWORD, "账号或密码错误");
        }
        return state.userData(u, true);
    }

    /** {mobile, smsCode (type 6)} → UserData; 995 with {registerToken} for an unknown number. */
    private Object loginBySmsCode(Request r) throws ApiError {
        String mobile = mobile(r);
        checkSms(mobile, SMS_LOGIN, r.require("smsCode"), true);
        State.User u = state.byMobile(mobile);
        if (u == null) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("registerToken", state.issueTicket("register", mobile));
            throw new ApiError(995, "该手机号未注册", data);
        }
        return state.userData(u, true);
    }

    /**
     * {mobile, smsCode (type 1)} → RegisterTokenData {registerToken}; 912 for a registered number,
     * with {user: UserData signed in, resetPassWordToken}. Without smsCode but with password and
     * registerToken it registers (AccountHttpManager.registerUser posts here).
     */
    private Object registerSmsCode(Request r) throws ApiError {
        if (r.get("smsCode") == null && r.get("registerToken") != null) {
            return registerUser(r);
        }
        String mobile = mobile(r);
        checkSms(mobile, SMS_REGISTER, r.require("smsCode"), true);
        State.User u = state.byMobile(mobile);
        Map<String, Object> data = new LinkedHashMap<>();
        if (u != null) {
            data.put("registerToken", null);
            data.put("resetPassWordToken", state.issueTicket("resetPwd", mobile));
            data.put("user", state.userData(u, true));
            throw new ApiError(912, "该手机号已被注册", data);
        }
        data.put("registerToken", state.issueTicket("register", mobile));
        data.put("resetPassWordToken", null);
        data.put("user", null);
        return data;
    }

    /** {mobile, password, registerToken} or the older {mobile, password, smsCode (type 1)} → UserData. */
    private Object registerUser(Request r) throws ApiError {
        String mobile = mobile(r);
        String password = r.require("password");
        if (r.get("registerToken") != null) {
            if (!mobile.equals(state.takeTicket("register", r.get("registerToken")))) {
                throw new ApiError(STALE_TOKEN, "注册信息已失效，请重新获取验证码");
            }
        } else {
            checkSms(mobile, SMS_REGISTER, r.require("smsCode"), true);
        }
        synchronized (state) {
            if (state.byMobile(mobile) != null) {
                throw new ApiError(TAKEN, "该手机号已被注册");
            }
            return state.userData(state.register(mobile, password), true);
        }
    }

    /** {mobile, smsCode (type 2)} → AllChangeToken {resetPwdToken}. The code stays valid for the older second step. */
    private Object resetPwdFirst(Request r) throws ApiError {
        String mobile = mobile(r);
        if (state.byMobile(mobile) == null) {
            throw new ApiError(NOT_REGISTERED, "该手机号未注册");
        }
        checkSms(mobile, SMS_RESET_PWD, r.require("smsCode"), false);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("resetPwdToken", state.issueTicket("resetPwd", mobile));
        return data;
    }

    /** {mobile, password, resetPwdToken} or {mobile, password, smsCode (type 2)} → UserData without token; signs the user out. */
    private Object resetPwdSecond(Request r) throws ApiError {
        String mobile = mobile(r);
        String password = r.require("password");
        if (r.get("resetPwdToken") != null) {
            if (!mobile.equals(state.takeTicket("resetPwd", r.get("resetPwdToken")))) {
                throw new ApiError(STALE_TOKEN, "重置信息已失效，请重新获取验证码");
            }
        } else {
            checkSms(mobile, SMS_RESET_PWD, r.require("smsCode"), true);
        }
        State.User u = state.byMobile(mobile);
        if (u == null) {
            throw new ApiError(NOT_REGISTERED, "该手机号未注册");
        }
        u.password = password;
        state.signOut(u.uid);
        return state.userData(u, false);
    }

    /** {uid, refreshToken} → TokenModel; 991 when the refresh token is not the live one. */
    private Object refreshToken(Request r) throws ApiError {
        Map<String, Object> pair = state.refresh(r.getInt("uid", 0), r.get("refreshToken"));
        if (pair == null) {
            throw new ApiError(991, "登录已过期，请重新登录");
        }
        return pair;
    }

    /** The signed-in user's UserInfoModel; other areas add their parts through State.infoParts. */
    private Object myInfo(Request r) {
        State.User u = r.user;
        Map<String, Object> m = new LinkedHashMap<>();
        for (String key : new String[]{"realName", "idCardNo", "photo", "email", "qq", "signature",
                "speciality", "department", "major", "clazz"}) {
            m.put(key, u.text(key) == null ? "" : u.text(key));
        }
        m.put("sex", (int) u.number("sex"));
        m.put("myFans", 0);
        m.put("myAttention", 0);
        m.put("creditAvailable", u.number("creditAvailable"));
        m.put("creditTotal", u.number("creditTotal"));
        m.put("authStatus", u.authStatus);
        m.put("authStep", u.authStep);
        m.put("whiteType", u.whiteType);
        m.put("tradeStatus", u.tradePwd != null ? 1 : 0);
        m.put("bill", null);
        Map<String, Object> orders = new LinkedHashMap<>();
        orders.put("waitPay", 0);
        orders.put("paying", 0);
        orders.put("waitProduct", 0);
        m.put("orderNum", orders);
        for (java.util.function.BiConsumer<State.User, Map<String, Object>> part : state.infoParts) {
            part.accept(u, m);
        }
        return m;
    }

    /** Multipart "file" → FileData {data: the file's URL on this server}, which serves it back on GET. */
    private Object uploadFile(Request r) throws ApiError {
        String field = r.files.containsKey("file") ? "file" : r.files.keySet().stream().findFirst().orElse(null);
        if (field == null || r.files.get(field).length == 0) {
            throw new ApiError(NO_FILE, "请选择要上传的文件");
        }
        return server.baseUrl() + state.store(r.fileNames.get(field), r.files.get(field));
    }

    private String mobile(Request r) throws ApiError {
        String mobile = r.require("mobile").replace(" ", "");
        if (!MOBILE.matcher(mobile).matches()) {
            throw new ApiError(BAD_MOBILE, "手机号格式不正确");
        }
        return mobile;
    }

    private void checkSms(String mobile, String type, String code, boolean consume) throws ApiError {
        if (!state.checkSms(mobile, type, code, consume)) {
            throw new ApiError(BAD_CODE, "验证码错误");
        }
    }
}
