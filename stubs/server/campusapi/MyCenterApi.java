// Stand-in for campus-api's my-centre paths: profile edit, avatar change and the app update check.
// Profile fields live in the user's profile (State.User.profile); the release that the update
// check announces lives in State.release, and its package is a small file this server serves.
package campusapi;

import campusapi.CampusApiServer.ApiError;
import campusapi.CampusApiServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

class MyCenterApi {

    static final int BAD_FIELD = 921;
    static final int BAD_PHOTO = 922;
    /** Where the release's package is served, under the server root. */
    static final String PACKAGE_PATH = "download/makershelper.apk";

    private static final Pattern QQ = Pattern.compile("^[1-9]\\d{4,11}$");
    private static final int TEXT_MAX = 60;

    private final CampusApiServer server;
    private final State state;

    MyCenterApi(CampusApiServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        // The release installed phones already run: version 1 (the manifest's versionCode), optional.
        state.release.put("code", 1);
        state.release.put("status", 0);
        state.release.put("content", "创客小助 1.0");
        state.files.put(PACKAGE_PATH, "makershelper release package".getBytes(StandardCharsets.UTF_8));
        server.user("user/updateMyInfo", this::updateMyInfo);
        server.user("user/updateMyPhoto", this::updateMyPhoto);
        server.open("version/getVersion", this::getVersion);
    }

    /** {qq?, signature?, speciality?}: saves the fields that are sent; at least one is needed. */
    private Object updateMyInfo(Request r) throws ApiError {
        Map<String, String> changes = new LinkedHashMap<>();
        for (String key : new String[]{"qq", "signature", "speciality"}) {
            String v = r.get(key);
            if (v != null && !v.trim().isEmpty()) {
                changes.put(key, v.trim());
            }
        }
        if (changes.isEmpty()) {
            throw new ApiError(BAD_FIELD, "没有要保存的资料");
        }
        if (changes.containsKey("qq") && !QQ.matcher(changes.get("qq")).matches()) {
            throw new ApiError(BAD_FIELD, "QQ号格式不正确");
        }
        for (Map.Entry<String, String> e : changes.entrySet()) {
            if (e.getValue().length() > TEXT_MAX) {
                throw new ApiError(BAD_FIELD, "内容不能超过" + TEXT_MAX + "个字");
            }
        }
        r.user.profile.putAll(changes);
        return null;
    }

    /** {photo}: the URL of a file uploaded to this server becomes the user's photo. */
    private Object updateMyPhoto(Request r) throws ApiError {
        String photo = r.require("photo");
        String base = server.baseUrl();
        if (!photo.startsWith(base) || !state.files.containsKey(photo.substring(base.length()))) {
            throw new ApiError(BAD_PHOTO, "头像图片不存在，请重新上传");
        }
        r.user.profile.put("photo", photo);
        return null;
    }

    /** {sys}: the current release as AppVersionModel {code, status (0/3 optional, 2 forced), content, url}. */
    private Object getVersion(Request r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", state.release.get("code"));
        m.put("status", state.release.get("status"));
        m.put("content", state.release.get("content"));
        m.put("url", server.baseUrl() + PACKAGE_PATH);
        return m;
    }
}
