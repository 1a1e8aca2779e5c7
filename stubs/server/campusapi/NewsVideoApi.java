// Stand-in for campus-api's news and video paths and for the server side of the live service (the
// Qupai stand-in in stubs/java talks to live/create and live/push). News and videos are rows of
// State.kind("news") / State.kind("video"), seeded from seed.json "items"; lives that activity owners
// create become video rows too. Streams are in State.lives; their playlists are files this server
// serves (live/play/<stream>.m3u8 while pushed, vod/... once recorded), which the player stand-in reads.
package campusapi;

import campusapi.CampusApiServer.ApiError;
import campusapi.CampusApiServer.Reply;
import campusapi.CampusApiServer.Request;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class NewsVideoApi {

    static final int NO_NEWS = 980;
    static final int NO_VIDEO = 981;
    static final int NO_ACTIVITY = 982;
    static final int NOT_OWNER = 983;
    static final int NOT_RUNNING = 984;
    static final int NO_STREAM = 985;
    static final int BAD_LIVE = 986;
    static final int ANGLE_FIXED = 987;
    static final int LIVE_AUTH = 988;

    static final int PAGE_SIZE = 10;

    private final CampusApiServer server;
    private final State state;

    NewsVideoApi(CampusApiServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        for (Map<String, Object> v : state.kind("video").values()) {
            if (v.get("replay") != null) {
                state.files.put((String) v.get("replay"), playlist(true));
            }
        }
        server.open("news/newsList", this::newsList);
        server.user("news/newsInfo", this::newsInfo);
        server.page("html/news/detail", this::newsDetail);
        server.open("video/search", this::videoSearch);
        server.user("video/view", this::videoView);
        server.user("video/getLiveVideoInfo", this::getLiveVideoInfo);
        server.user("video/createLiveVideo", this::createLiveVideo);
        server.user("video/startLiveVideo", this::startLiveVideo);
        server.open("live/create", this::liveCreate);
        server.open("live/push", this::livePush);
    }

    // ---------------------------------------------------------------- news

    /** {currentPage, wd?}: newest first, wd ("null" for none) in the title or author; MTNewsResultModel. */
    private Object newsList(Request r) {
        String wd = words(r.get("wd"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> n : state.kind("news").values()) {
            if (wd == null || text(n, "title").contains(wd) || text(n, "author").contains(wd)) {
                rows.add(n);
            }
        }
        rows.sort(Comparator.comparing((Map<String, Object> n) -> text(n, "issueTime")).reversed());
        List<Object> list = new ArrayList<>();
        Map<String, Object> page = page(rows, r, list);
        for (int i = 0; i < list.size(); i++) {
            @SuppressWarnings("unchecked")
            Map<String, Object> n = (Map<String, Object>) list.get(i);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("newsId", n.get("id"));
            m.put("title", n.get("title"));
            m.put("author", n.get("author"));
            m.put("image", file(n.get("image")));
            m.put("issueTime", n.get("issueTime"));
            list.set(i, m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("newsList", list);
        m.put("page", page);
        return m;
    }

    /** {newsId}: the user's view of a news item, NewsInfoWithUserModel {praiseNum, isPraise, isCollect}. */
    private Object newsInfo(Request r) throws ApiError {
        Map<String, Object> n = news(r);
        state.viewed(r.user.uid, "news", number(n, "id"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("praiseNum", praiseCount("news", n));
        m.put("isPraise", praised("news", n, r.user.uid) ? 1 : 0);
        m.put("isCollect", state.collects(r.user.uid).contains("news:" + n.get("id")) ? 1 : 0);
        return m;
    }

    /** The article page of html/news/detail?newsId=: counts a reading; its comments link opens the app's list. */
    private Object newsDetail(Request r) {
        Map<String, Object> n;
        try {
            n = news(r);
        } catch (ApiError e) {
            return PagesApi.page("资讯", new StringBuilder("<p>" + e.getMessage() + "</p>\n"));
        }
        synchronized (n) {
            n.put("browse", number(n, "browse") + 1);
        }
        StringBuilder b = new StringBuilder();
        b.append("<h1>").append(PagesApi.esc(text(n, "title"))).append("</h1>\n<p>")
                .append(PagesApi.esc(text(n, "author"))).append(" ").append(PagesApi.esc(text(n, "issueTime")))
                .append(" 阅读 ").append(n.get("browse")).append("</p>\n");
        for (String para : text(n, "content").split("\n")) {
            b.append("<p>").append(PagesApi.esc(para)).append("</p>\n");
        }
        List<Map<String, Object>> comments = comments("news", n);
        b.append("<h2>评论 (").append(comments.size()).append(")</h2>\n");
        for (Map<String, Object> c : comments.subList(0, Math.min(3, comments.size()))) {
            b.append("<p>").append(PagesApi.esc(text(c, "name"))).append("：").append(PagesApi.esc(text(c, "content")))
                    .append("</p>\n");
        }
        b.append("<p><a href=\"campus-command://news_more_comment?newsId=").append(n.get("id"))
                .append("\">查看全部评论</a></p>\n");
        return PagesApi.page(text(n, "title"), b);
    }

    private Map<String, Object> news(Request r) throws ApiError {
        Map<String, Object> n = state.kind("news").get(r.getInt("newsId", -1));
        if (n == null) {
            throw new ApiError(NO_NEWS, "该资讯不存在");
        }
        return n;
    }

    // ---------------------------------------------------------------- videos

    /**
     * {currentPage, categoryId?, orderKey? (create_time, browse, collect), wd?, aid?}: the recorded videos and
     * the lives on air, as MTVideoResult {categoryList, page, videoList}.
     */
    private Object videoSearch(Request r) {
        String category = words(r.get("categoryId"));
        String aid = words(r.get("aid"));
        String wd = words(r.get("wd"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> v : state.kind("video").values()) {
            if (shown(v) && (category == null || category.equals(text(v, "categoryId")))
                    && (aid == null || aid.equals(text(v, "aid"))) && (wd == null || text(v, "title").contains(wd))) {
                rows.add(v);
            }
        }
        String order = r.get("orderKey");
        Comparator<Map<String, Object>> by;
        if ("browse".equals(order)) {
            by = Comparator.comparingInt(v -> number(v, "browse"));
        } else if ("collect".equals(order)) {
            by = Comparator.comparingInt(this::collectCount);
        } else {
            by = Comparator.comparingLong(v -> ((Number) v.get("createTime")).longValue());
        }
        rows.sort(by.thenComparing(v -> number(v, "id")).reversed());
        List<Object> list = new ArrayList<>();
        Map<String, Object> page = page(rows, r, list);
        for (int i = 0; i < list.size(); i++) {
            @SuppressWarnings("unchecked")
            Map<String, Object> v = (Map<String, Object>) list.get(i);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", v.get("id"));
            m.put("viewAngle", v.get("viewAngle"));
            m.put("coverImage", file(v.get("coverImage")));
            m.put("title", v.get("title"));
            m.put("createTime", ((Number) v.get("createTime")).longValue());
            m.put("browse", v.get("browse"));
            m.put("videoType", live(v) ? 1 : 0);
            list.set(i, m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("categoryList", categories());
        m.put("page", page);
        m.put("videoList", list);
        return m;
    }

    /** {vid}: counts a play and answers MTVideoDetailModel (live: pullUrl, recorded: replayUrl). */
    private Object videoView(Request r) throws ApiError {
        Map<String, Object> v = state.kind("video").get(r.getInt("vid", -1));
        if (v == null || !shown(v)) {
            throw new ApiError(NO_VIDEO, "该视频不存在");
        }
        synchronized (v) {
            v.put("browse", number(v, "browse") + 1);
        }
        state.viewed(r.user.uid, "video", number(v, "id"));
        Map<String, Object> video = new LinkedHashMap<>();
        video.put("id", v.get("id"));
        video.put("streamStatus", live(v) ? 1 : 0);
        video.put("pullUrl", v.get("pullUrl"));
        video.put("replayUrl", v.get("replay") == null ? null : server.baseUrl() + v.get("replay"));
        video.put("title", v.get("title"));
        video.put("description", v.get("description"));
        video.put("browse", String.valueOf(v.get("browse")));
        video.put("viewAngle", v.get("viewAngle"));
        int owner = number(v, "uid");
        Map<String, Object> activity = state.kind("activity").get(number(v, "aid"));
        Map<String, Object> about = new LinkedHashMap<>();
        about.put("aid", v.get("aid"));
        about.put("smallPic", activity == null ? null : file(activity.get("smallPic")));
        about.put("name", activity == null ? null : activity.get("name"));
        about.put("sponsor", activity == null ? null : userName(state.users.get(ownerOf(activity))));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("video", video);
        m.put("aboutVo", about);
        m.put("sponsor", person(owner));
        m.put("isPraise", praised("video", v, r.user.uid) ? 1 : 0);
        m.put("count", praiseCount("video", v));
        List<Map<String, Object>> comments = comments("video", v);
        m.put("commentNum", comments.size());
        m.put("isAttention", state.follows(r.user.uid).contains(owner) ? 1 : 0);
        m.put("isMine", owner == r.user.uid ? 1 : 0);
        m.put("commentVos", comments.subList(0, Math.min(2, comments.size())));
        m.put("viewAngle", v.get("viewAngle"));
        return m;
    }

    // ---------------------------------------------------------------- lives of activities

    /** {aid, appKey}: the owner's live of his running activity that has not ended (vid null when none). */
    private Object getLiveVideoInfo(Request r) throws ApiError {
        Map<String, Object> activity = liveActivity(r);
        Map<String, Object> found = null;
        for (Map<String, Object> v : state.kind("video").values()) {
            if (v.get("streamName") != null && v.get("replay") == null && number(v, "aid") == number(activity, "aid")) {
                found = v;
            }
        }
        return found == null ? liveInfo(new LinkedHashMap<>()) : liveInfo(found);
    }

    /** {aid, streamName, pushUrl, pullUrl, appKey}: a stream the live service made for this user becomes a video. */
    private Object createLiveVideo(Request r) throws ApiError {
        Map<String, Object> activity = liveActivity(r);
        String name = r.require("streamName");
        Map<String, Object> stream = state.lives.get(name);
        if (stream == null || number(stream, "uid") != r.user.uid || !name.equals(r.get("streamName"))
                || !String.valueOf(stream.get("pushUrl")).equals(r.get("pushUrl"))
                || !String.valueOf(stream.get("playUrl")).equals(r.get("pullUrl"))) {
            throw new ApiError(NO_STREAM, "直播流不存在");
        }
        Map<Integer, Map<String, Object>> videos = state.kind("video");
        synchronized (videos) {
            for (Map<String, Object> v : videos.values()) {
                if (name.equals(v.get("streamName"))) {
                    throw new ApiError(BAD_LIVE, "该直播流已经登记");
                }
            }
            int id = videos.isEmpty() ? 1 : Collections.max(videos.keySet()) + 1;
            Map<String, Object> v = new ConcurrentHashMap<>();
            v.put("id", id);
            v.put("aid", activity.get("aid"));
            v.put("uid", r.user.uid);
            Object category = activity.get("categoryId");
            v.put("categoryId", category == null ? 0 : category);
            v.put("title", "");
            v.put("description", "");
            v.put("createTime", System.currentTimeMillis());
            v.put("browse", 0);
            v.put("viewAngle", 0);
            v.put("streamName", name);
            v.put("pushUrl", stream.get("pushUrl"));
            v.put("pullUrl", stream.get("playUrl"));
            v.put("started", false);
            videos.put(id, v);
            return liveInfo(v);
        }
    }

    /** {vid, title, description, coverImage, viewAngle (1/2), appKey}: the owner puts his live on the air. */
    private Object startLiveVideo(Request r) throws ApiError {
        Map<String, Object> v = state.kind("video").get(r.getInt("vid", -1));
        if (v == null || v.get("streamName") == null) {
            throw new ApiError(NO_VIDEO, "该视频不存在");
        }
        if (number(v, "uid") != r.user.uid) {
            throw new ApiError(NOT_OWNER, "只有活动发起人才能直播");
        }
        if (v.get("replay") != null) {
            throw new ApiError(BAD_LIVE, "该直播已经结束");
        }
        String title = words(r.get("title"));
        String description = words(r.get("description"));
        int angle = r.getInt("viewAngle", 0);
        if (title == null || description == null) {
            throw new ApiError(BAD_LIVE, "直播标题和简介不能为空");
        }
        if (angle != 1 && angle != 2) {
            throw new ApiError(BAD_LIVE, "请选择播放方式");
        }
        if (number(v, "viewAngle") != 0 && number(v, "viewAngle") != angle) {
            throw new ApiError(ANGLE_FIXED, "此直播的播放方式已经确定，不能更改");
        }
        v.put("title", title);
        v.put("description", description);
        String cover = words(r.get("coverImage"));
        if (cover != null) {
            v.put("coverImage", cover.startsWith(server.baseUrl()) ? cover.substring(server.baseUrl().length()) : cover);
        }
        v.put("viewAngle", angle);
        v.put("started", true);
        return new Reply(liveInfo(v));
    }

    /** The activity of {aid}, which must be the user's and running (shown status 2, ActivityApi). */
    private Map<String, Object> liveActivity(Request r) throws ApiError {
        Map<String, Object> activity = state.kind("activity").get(r.getInt("aid", -1));
        if (activity == null) {
            throw new ApiError(NO_ACTIVITY, "该活动不存在");
        }
        if (ownerOf(activity) != r.user.uid) {
            throw new ApiError(NOT_OWNER, "只有活动发起人才能直播");
        }
        if (ActivityApi.shownStatus(activity) != 2) {
            throw new ApiError(NOT_RUNNING, "活动进行中才能直播");
        }
        return activity;
    }

    /** MTVideoInfoModel of a live video row (all null for none). */
    private Map<String, Object> liveInfo(Map<String, Object> v) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("vid", v.get("id"));
        m.put("coverImage", file(v.get("coverImage")));
        m.put("streamName", v.get("streamName"));
        m.put("pullUrl", v.get("pullUrl"));
        m.put("pushUrl", v.get("pushUrl"));
        m.put("title", v.get("title"));
        m.put("description", v.get("description"));
        m.put("viewAngle", v.get("viewAngle") == null ? 0 : v.get("viewAngle"));
        return m;
    }

    // ---------------------------------------------------------------- the live service

    /** {accessToken, space}: a new stream of the signed-in user: {pushUrl, playUrl} on this server. */
    private Object liveCreate(Request r) throws ApiError {
        State.User user = state.userForToken(r.get("accessToken"));
        if (user == null) {
            throw new ApiError(LIVE_AUTH, "直播服务鉴权失败");
        }
        r.require("space");
        String name = State.token().substring(0, 16);
        String key = State.token();
        Map<String, Object> stream = new ConcurrentHashMap<>();
        stream.put("uid", user.uid);
        stream.put("authKey", key);
        stream.put("pushUrl", server.baseUrl() + "live/push/" + name + "?auth_key=" + key);
        stream.put("playUrl", server.baseUrl() + playPath(name));
        stream.put("publishing", false);
        state.lives.put(name, stream);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("pushUrl", stream.get("pushUrl"));
        m.put("playUrl", stream.get("playUrl"));
        return m;
    }

    /**
     * {stream, auth_key, action publish|unpublish}: the pusher starts or stops. While pushed the play playlist
     * is served and the stream's video is live; when it stops the video keeps the recording as its replay.
     */
    private Object livePush(Request r) throws ApiError {
        String name = r.require("stream");
        Map<String, Object> stream = state.lives.get(name);
        if (stream == null || !stream.get("authKey").equals(r.get("auth_key"))) {
            throw new ApiError(LIVE_AUTH, "推流鉴权失败");
        }
        boolean on = "publish".equals(r.require("action"));
        stream.put("publishing", on);
        if (on) {
            state.files.put(playPath(name), playlist(false));
        } else {
            state.files.remove(playPath(name));
        }
        for (Map<String, Object> v : state.kind("video").values()) {
            if (name.equals(v.get("streamName")) && !on && Boolean.TRUE.equals(v.get("started"))) {
                String replay = "vod/live-" + name + ".m3u8";
                state.files.put(replay, playlist(true));
                v.put("replay", replay);
            }
        }
        return null;
    }

    private static String playPath(String name) {
        return "live/play/" + name + ".m3u8";
    }

    /** An HLS playlist: a recording ends with ENDLIST, a live one has none (players reload it). */
    private static byte[] playlist(boolean recorded) {
        String s = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:1.0,\nseg0.ts\n"
                + (recorded ? "#EXT-X-ENDLIST\n" : "");
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** On the air: the live's stream is being pushed. */
    private boolean live(Map<String, Object> v) {
        Map<String, Object> stream = v.get("streamName") == null ? null : state.lives.get((String) v.get("streamName"));
        return stream != null && Boolean.TRUE.equals(stream.get("publishing"));
    }

    /** Listed and viewable: recorded, or a started live on the air. */
    private boolean shown(Map<String, Object> v) {
        return v.get("replay") != null || Boolean.TRUE.equals(v.get("started")) && live(v);
    }

    // ---------------------------------------------------------------- shared stores

    private int collectCount(Map<String, Object> v) {
        String key = "video:" + v.get("id");
        int n = 0;
        for (Set<String> keys : state.collects.values()) {
            n += keys.contains(key) ? 1 : 0;
        }
        return n;
    }

    /** Likes are the uids in a row's "praiseUids" (praise/createPraise, ActivityApi). */
    private static int praiseCount(String kind, Map<String, Object> row) {
        Object uids = row.get("praiseUids");
        return uids instanceof List ? ((List<?>) uids).size() : 0;
    }

    private static boolean praised(String kind, Map<String, Object> row, int uid) {
        Object uids = row.get("praiseUids");
        return uids instanceof List && ((List<?>) uids).contains(uid);
    }

    /** The comments on a row (State.kind("comment") rows of its objType/objId), newest first, as CommentListModel. */
    private List<Map<String, Object>> comments(String kind, Map<String, Object> row) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : state.kind("comment").values()) {
            if (kind.equals(c.get("objType")) && number(c, "objId") == number(row, "id")) {
                Map<String, Object> m = person(number(c, "uid"));
                m.put("commentId", c.get("id"));
                m.put("content", c.get("content"));
                m.put("createTime", c.get("createTime"));
                list.add(0, m);
            }
        }
        return list;
    }

    private List<Object> categories() {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : state.seed("activityCategories").getAsJsonArray()) {
            list.add(State.java(e));
        }
        return list;
    }

    /** An activity's sponsor: its "uid" (ActivityApi). */
    private static int ownerOf(Map<String, Object> activity) {
        return number(activity, "uid");
    }

    /** The Organizers shape {uid, name, photo, sex} of a user. */
    private Map<String, Object> person(int uid) {
        State.User u = state.users.get(uid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", uid);
        m.put("name", userName(u));
        m.put("photo", u == null ? null : u.text("photo"));
        m.put("sex", u == null ? 0 : (int) u.number("sex"));
        return m;
    }

    private static String userName(State.User u) {
        if (u == null) {
            return null;
        }
        String name = u.text("realName");
        return name == null || name.isEmpty() ? u.mobile : name;
    }

    /** One page (currentPage from 1; 0 or none is the first) of the rows into out; the PageModel. */
    private static Map<String, Object> page(List<Map<String, Object>> rows, Request r, List<Object> out) {
        int current = Math.max(1, r.getInt("currentPage", 1));
        for (int i = (current - 1) * PAGE_SIZE; i < Math.min(rows.size(), current * PAGE_SIZE); i++) {
            out.add(rows.get(i));
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("currentPage", current);
        page.put("totalPage", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        page.put("totalResult", rows.size());
        return page;
    }

    /** A search word: null for none, empty or the app's "null". */
    private static String words(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s.trim()) ? null : s.trim();
    }

    /** A file path under this server as a URL (URLs and empties as they are). */
    private String file(Object path) {
        String p = path == null ? "" : path.toString();
        return p.isEmpty() || p.contains("://") ? p : server.baseUrl() + p;
    }

    private static String text(Map<String, Object> row, String key) {
        Object v = row.get(key);
        return v == null ? "" : v.toString();
    }

    private static int number(Map<?, ?> row, String key) {
        Object v = row.get(key);
        try {
            return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
