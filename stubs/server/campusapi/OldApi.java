// Stand-in for campus-api's paths that only the app's older screens post to: the step-by-step verification of
// AuthenticationActivity (school roll, contacts, bank card, photos). Each does the work of the newer path of the
// same job: contacts and the bank card go through the credit paths (security/addContacts, security/verifyBankCard,
// security/bindBankCard), the school roll is kept in the user's profile as auth/addAuth keeps it, and the photos
// go under review as auth/auth sends them (AuthApi).
package campusapi;

import campusapi.CampusApiServer.ApiError;
import campusapi.CampusApiServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class OldApi {

    static final int BAD_ROLL = 1020;
    static final int BAD_PHOTO = 1021;

    /** The photo fields of auth/photos; the first three (the ID card, both sides and in hand) are needed. */
    private static final String[] PHOTOS = {"idCardP", "idCardN", "idCardH", "stuP", "stuN", "stuReg", "xueXin", "jiaoWu",
            "smartCard"};

    private final CampusApiServer server;
    private final State state;

    OldApi(CampusApiServer server) {
        this.server = server;
        this.state = server.state;
    }

    /** Registers after the credit and auth paths, whose handlers it uses. */
    void register() {
        server.user("auth/schoolRoll", this::schoolRoll);
        server.user("auth/contacts", this::contacts);
        server.user("auth/verifyBankCard", server.handler("security/verifyBankCard"));
        server.user("auth/bindBankCard", server.handler("security/bindBankCard"));
        server.user("auth/photos", this::photos);
    }

    /** {campus, enterYear, degree, department, major}: the user's school roll. */
    private Object schoolRoll(Request r) throws ApiError {
        int campus = r.getInt("campus", 0);
        int year = r.getInt("enterYear", 0);
        int degree = r.getInt("degree", 0);
        if (!has(state.seed("campuses"), "campusId", campus)
                || !has(state.seed("dicts").getAsJsonObject().get("enterYear"), "dictKey", year)
                || !has(state.seed("dicts").getAsJsonObject().get("degree"), "dictKey", degree)) {
            throw new ApiError(BAD_ROLL, "学籍信息有误，请重新选择");
        }
        String department = r.require("department");
        String major = r.require("major");
        r.user.profile.put("campus", campus);
        r.user.profile.put("enterYear", year);
        r.user.profile.put("degree", degree);
        r.user.profile.put("department", department);
        r.user.profile.put("major", major);
        return null;
    }

    /** {famRelation, famName, famMobile, claRelation, claName, claMobile}: a family and a campus contact. */
    private Object contacts(Request r) throws ApiError {
        JsonArray list = new JsonArray();
        list.add(contact(1, r.get("famRelation"), r.get("famName"), r.get("famMobile")));
        list.add(contact(2, r.get("claRelation"), r.get("claName"), r.get("claMobile")));
        r.form.put("json", list.toString());
        return server.handler("security/addContacts").handle(r);
    }

    /** The ID card photos and any school documents, each a file uploaded to this server: the check goes under review. */
    private Object photos(Request r) throws ApiError {
        List<String> photos = new ArrayList<>();
        for (int i = 0; i < PHOTOS.length; i++) {
            String url = r.get(PHOTOS[i]);
            if (url == null || url.trim().isEmpty() || "null".equals(url)) {
                if (i < 3) {
                    throw new ApiError(BAD_PHOTO, "请上传身份证照片");
                }
                continue;
            }
            String path = url.trim().startsWith(server.baseUrl()) ? url.trim().substring(server.baseUrl().length()) : "";
            if (!state.files.containsKey(path)) {
                throw new ApiError(BAD_PHOTO, "照片不存在，请重新上传");
            }
            photos.add(path);
        }
        new AuthApi(server).submit(r.user, photos);
        return null;
    }

    private static JsonObject contact(int relationType, String relation, String name, String mobile) {
        JsonObject o = new JsonObject();
        o.addProperty("relationType", relationType);
        o.addProperty("relation", relation == null || relation.isEmpty() ? "0" : relation);
        o.addProperty("name", name == null ? "" : name);
        o.addProperty("mobile", mobile == null ? "" : mobile.replace(" ", ""));
        return o;
    }

    private static boolean has(JsonElement rows, String key, int value) {
        for (JsonElement e : rows.getAsJsonArray()) {
            if (e.getAsJsonObject().get(key).getAsInt() == value) {
                return true;
            }
        }
        return false;
    }
}
