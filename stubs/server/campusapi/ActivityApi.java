// Stand-in for campus-api's activity paths (lists, search, detail, categories, organizers, participants,
// my and another user's activities) and the paths that activities, news and videos share: likes, comments
// with replies and reports, each keyed by the objType/objId the app sends.
//
// Rows live in State.items: "activity" rows by aid, "comment" rows by commentId and "inform" rows (reports).
// An activity row holds: aid, uid (the sponsor), categoryId, name, summary, detail, detailPic, place,
// issueTime, expirationTime (end of sign-up), startTime, endTime ("yyyy-MM-dd HH:mm:ss"), type (0 free,
// 1 crowdfunding), entryFee, feeExplain, lowerLimit, upperLimit, actiStatus as stored (0 draft, 1 published,
// 4 cancelled), recommend, lock, browse, organizers (uids), participants ({uid, status 1 = entered}) and
// praiseUids. A published activity's shown status follows its times: 1 signing up (applyStatus 1 until the
// deadline or a full house, then 2), 2 running, 3 over. Seed times may be written "today+N HH:mm", relative
// to the server's start. Any liked or commented row keeps "praiseUids"; a row's owner is its "uid". Lists of
// activities in other areas show a row as listModel(row, viewer) gives it. Comments notify as "comment".
package campusapi;

import campusapi.CampusApiServer.ApiError;
import campusapi.CampusApiServer.Reply;
import campusapi.CampusApiServer.Request;

import com.google.gson.JsonElement;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

class ActivityApi {

    static final int NO_ACTIVITY = 940;
    static final int PRAISED = 941;
    static final int NOT_PUBLISHED = 942;
    static final int NO_CONTENT = 943;
    static final int NO_OBJECT = 944;
    static final int BAD_INFORM_TYPE = 945;
    static final int NO_COMMENT = 946;

    static final int PAGE_SIZE = 5;
    static final int COMMENT_PAGE_SIZE = 10;
    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private final CampusApiServer server;
    private final State state;

    ActivityApi(CampusApiServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        for (Map<String, Object> row : state.kind("activity").values()) {
            for (String key : new String[]{"issueTime", "expirationTime", "startTime", "endTime"}) {
                row.put(key, relative(row.get(key)));
            }
            if (!row.containsKey("bigPic")) {
                String pic = cover(((Number) row.get("aid")).intValue());
                row.put("bigPic", pic);
                row.put("smallPic", pic);
            }
        }
        for (Map<String, Object> c : state.kind("comment").values()) {
            c.put("createTime", relative(c.get("createTime")));
            for (Object r : list(c, "reverts")) {
                ((Map<String, Object>) r).put("createTime", relative(((Map<?, ?>) r).get("createTime")));
            }
        }
        server.open("activity/activityList", this::activityList);
        server.open("activity/searchActivity", this::searchActivity);
        server.open("activity/activityDetailInfo", this::detailInfo);
        server.open("activity/categoryList", r -> new Reply(categories()));
        server.open("activity/organizerList", this::organizerList);
        server.open("activity/participantList", this::participantList);
        server.user("activity/myActivity", r -> mine(r, r.user.uid, true));
        server.open("activity/hisActivity", r -> mine(r, r.getInt("hisUid", 0), false));
        server.user("praise/createPraise", this::createPraise);
        server.open("comment/list", this::commentList);
        server.user("comment/addComment", this::addComment);
        server.open("comment/getComment", this::getComment);
        server.user("comment/addRevert", this::addRevert);
        server.open("inform/informType", r -> new Reply(state.seed("informTypes")));
        server.user("inform/createInform", this::createInform);
    }

    // ---------------------------------------------------------------- activities

    /** {sortType 0 newest|1 recommended|2 hottest|3 nearest start, recentDays, assignDay, actiCategoryId, status?,
     *  currentPage} ("null" for unset) → ActiveResultModel. */
    private Object activityList(Request r) {
        final int recentDays = r.getInt("recentDays", 0);
        final Date day = parse(r.get("assignDay"));
        final int category = r.getInt("actiCategoryId", 0);
        final int status = r.getInt("status", 0);
        final long today = startOfToday();
        List<Map<String, Object>> rows = published(row -> {
            if (category != 0 && category != num(row, "categoryId")) {
                return false;
            }
            if (status != 0 && !hasStatus(row, status)) {
                return false;
            }
            if (recentDays > 0 && !overlaps(row, today, today + recentDays * 86400000L)) {
                return false;
            }
            return day == null || overlaps(row, day.getTime(), day.getTime() + 86400000L);
        });
        final long now = System.currentTimeMillis();
        Comparator<Map<String, Object>> newest = Comparator.comparing(row -> -time(row, "issueTime"));
        switch (r.getInt("sortType", 0)) {
            case 1:
                rows.sort(Comparator.<Map<String, Object>>comparingInt(row -> -num(row, "recommend")).thenComparing(newest));
                break;
            case 2:
                rows.sort(Comparator.<Map<String, Object>>comparingInt(row -> -num(row, "browse")).thenComparing(newest));
                break;
            case 3:
                rows.sort(Comparator.comparing(row -> Math.abs(time(row, "startTime") - now)));
                break;
            default:
                rows.sort(newest);
        }
        Map<String, Object> m = page(rows, r, PAGE_SIZE, "activityList", row -> listModel(row, uid(r)));
        m.put("categoryList", categories());
        return m;
    }

    /** {searchStr ("null" for none), isSearchFinished 1 for ended ones only} → ActiveResultModel: name or sponsor. */
    private Object searchActivity(Request r) {
        String s = r.get("searchStr") == null || "null".equals(r.get("searchStr")) ? "" : r.get("searchStr").trim();
        final String text = s.toLowerCase();
        final boolean finished = r.getInt("isSearchFinished", 0) == 1;
        List<Map<String, Object>> rows = published(row -> (!finished || shownStatus(row) == 3)
                && (str(row, "name").toLowerCase().contains(text) || name(num(row, "uid")).toLowerCase().contains(text)));
        rows.sort(Comparator.comparing(row -> -time(row, "issueTime")));
        return page(rows, r, Integer.MAX_VALUE, "activityList", row -> listModel(row, uid(r)));
    }

    /** {aid} → ActivityDetailInfoModel for the viewer; each look counts one browse. Drafts only for the sponsor. */
    private Object detailInfo(Request r) throws ApiError {
        Map<String, Object> row = activity(r.getInt("aid", 0));
        int uid = r.user == null ? 0 : r.user.uid;
        if (num(row, "actiStatus") == 0 && num(row, "uid") != uid) {
            throw new ApiError(NO_ACTIVITY, "活动不存在");
        }
        row.put("browse", num(row, "browse") + 1);
        if (uid != 0) {
            state.viewed(uid, "activity", num(row, "aid"));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        for (String key : new String[]{"aid", "lock", "bigPic", "name", "summary", "issueTime", "startTime",
                "endTime", "place", "feeExplain", "detail", "type", "entryFee", "lowerLimit", "upperLimit", "detailPic"}) {
            m.put(key, row.get(key));
        }
        int status = shownStatus(row);
        m.put("actiStatus", status);
        m.put("applyStatus", applyStatus(row));
        m.put("isMine", isMine(row, uid));
        m.put("isPraised", list(row, "praiseUids").contains(uid) ? 1 : 0);
        m.put("praise", String.valueOf(list(row, "praiseUids").size()));
        m.put("browse", String.valueOf(row.get("browse")));
        m.put("surplusTime", applyStatus(row) == 1 ? left(time(row, "expirationTime")) : "");
        List<Object> participants = list(row, "participants");
        m.put("participantNum", participants.size());
        int present = 0;
        List<Map<String, Object>> people = new ArrayList<>();
        for (Object p : participants) {
            Map<String, Object> person = person(num((Map<String, Object>) p, "uid"));
            person.put("status", num((Map<String, Object>) p, "status"));
            present += num(person, "status") == 1 ? 1 : 0;
            people.add(person);
        }
        m.put("presentNum", present);
        m.put("participants", people);
        m.put("organizers", organizers(row));
        m.put("sponsor", person(num(row, "uid")));
        m.put("isAttentionSponsor", uid != 0 && state.follows(uid).contains(num(row, "uid")) ? 1 : 0);
        List<Map<String, Object>> comments = comments("activity", num(row, "aid"));
        m.put("commentNum", comments.size());
        List<Object> latest = new ArrayList<>();
        for (Map<String, Object> c : comments.subList(0, Math.min(2, comments.size()))) {
            latest.add(commentModel(c, true));
        }
        m.put("comments", latest);
        return m;
    }

    /** {aid} → ActiveOrganizersModel (whole reply): data is the organizers. */
    private Object organizerList(Request r) throws ApiError {
        return new Reply(organizers(activity(r.getInt("aid", 0))));
    }

    /** {aid, currentPage} → ActiveSiginModel {participants, arriveCount, page}. */
    private Object participantList(Request r) throws ApiError {
        List<Map<String, Object>> people = new ArrayList<>();
        int arrived = 0;
        for (Object p : list(activity(r.getInt("aid", 0)), "participants")) {
            Map<String, Object> person = person(num((Map<String, Object>) p, "uid"));
            person.put("status", num((Map<String, Object>) p, "status"));
            arrived += num(person, "status") == 1 ? 1 : 0;
            people.add(person);
        }
        Map<String, Object> m = page(people, r, 20, "participants", p -> p);
        m.put("arriveCount", arrived);
        return m;
    }

    /** {identity 1 created|2 organised|3 joined, currentPage} of the user (drafts only in one's own "created") →
     *  ActiveResultModel. */
    private Object mine(Request r, final int uid, boolean own) {
        final int identity = r.getInt("identity", 1);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : state.kind("activity").values()) {
            boolean in = identity == 1 ? num(row, "uid") == uid
                    : identity == 2 ? list(row, "organizers").contains(uid) : isMine(row, uid) == 3;
            if (in && (own && identity == 1 || num(row, "actiStatus") != 0)) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing(row -> -time(row, "issueTime")));
        return page(rows, r, PAGE_SIZE, "activityList", row -> listModel(row, uid(r)));
    }

    // ---------------------------------------------------------------- likes, comments, reports

    /** {objId, objType}: one like per user and object. */
    private Object createPraise(Request r) throws ApiError {
        Map<String, Object> row = object(r.get("objType"), r.getInt("objId", 0));
        List<Object> uids = list(row, "praiseUids");
        if (uids.contains(r.user.uid)) {
            throw new ApiError(PRAISED, "您已经赞过了");
        }
        uids.add(r.user.uid);
        row.put("praiseUids", uids);
        return null;
    }

    /** {objId, objType, currentPage} → CommentList {commentList (newest first, with the latest replies), page}. */
    private Object commentList(Request r) throws ApiError {
        int id = r.getInt("objId", 0);
        object(r.get("objType"), id);
        return page(comments(r.get("objType"), id), r, COMMENT_PAGE_SIZE, "commentList", c -> commentModel(c, true));
    }

    /** {objId, objType, content}: a new comment; the object's owner gets a notice. */
    private Object addComment(Request r) throws ApiError {
        String kind = r.get("objType");
        int id = r.getInt("objId", 0);
        Map<String, Object> row = object(kind, id);
        String content = content(r);
        Map<String, Object> c = new LinkedHashMap<>();
        synchronized (state) {
            int commentId = 1;
            for (int used : state.kind("comment").keySet()) {
                commentId = Math.max(commentId, used + 1);
            }
            c.put("id", commentId);
            c.put("objType", kind);
            c.put("objId", id);
            c.put("uid", r.user.uid);
            c.put("content", content);
            c.put("createTime", format(new Date()));
            c.put("reverts", new ArrayList<>());
            state.kind("comment").put(commentId, c);
        }
        int owner = num(row, "uid");
        if (owner != 0 && owner != r.user.uid) {
            String title = row.containsKey("name") ? str(row, "name") : str(row, "title");
            state.notice(owner, "comment", name(r.user.uid) + "评论了「" + title + "」：" + content);
        }
        return null;
    }

    /** {commentId} → CommentList2 {comment} with every reply. */
    private Object getComment(Request r) throws ApiError {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("comment", commentModel(comment(r), false));
        return m;
    }

    /** {commentId, content}: a reply; the comment's author gets a notice. */
    private Object addRevert(Request r) throws ApiError {
        Map<String, Object> c = comment(r);
        String content = content(r);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("uid", r.user.uid);
        reply.put("content", content);
        reply.put("createTime", format(new Date()));
        list(c, "reverts").add(reply);
        if (num(c, "uid") != r.user.uid) {
            state.notice(num(c, "uid"), "comment", name(r.user.uid) + "回复了你的评论：" + content);
        }
        return null;
    }

    /** {type (a dictKey of informTypes), objId, objType, informContent}: keeps the report for review. */
    private Object createInform(Request r) throws ApiError {
        int type = r.getInt("type", 0);
        boolean known = false;
        for (JsonElement t : state.seed("informTypes").getAsJsonArray()) {
            known |= t.getAsJsonObject().get("dictKey").getAsInt() == type;
        }
        if (!known) {
            throw new ApiError(BAD_INFORM_TYPE, "请选择一个举报类别");
        }
        object(r.get("objType"), r.getInt("objId", 0));
        Map<String, Object> report = new LinkedHashMap<>();
        synchronized (state) {
            int id = state.kind("inform").size() + 1;
            report.put("id", id);
            report.put("uid", r.user.uid);
            report.put("type", type);
            report.put("objType", r.get("objType"));
            report.put("objId", r.getInt("objId", 0));
            report.put("informContent", r.get("informContent") == null ? "" : r.get("informContent"));
            report.put("createTime", format(new Date()));
            state.kind("inform").put(id, report);
        }
        return null;
    }

    // ---------------------------------------------------------------- shapes

    private static int uid(Request r) {
        return r.user == null ? 0 : r.user.uid;
    }

    /** MTActiveListModel of a row for the viewer (uid 0: nobody signed in); other areas' activity lists use it too. */
    static Map<String, Object> listModel(Map<String, Object> row, int viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("aid", row.get("aid"));
        m.put("name", row.get("name"));
        m.put("smallPic", row.get("smallPic"));
        m.put("actiStatus", shownStatus(row));
        m.put("applyStatus", applyStatus(row));
        m.put("recommend", num(row, "recommend"));
        m.put("isMine", isMine(row, viewer));
        m.put("startTime", row.get("startTime"));
        m.put("joinNum", list(row, "participants").size());
        m.put("browseNum", num(row, "browse"));
        m.put("entryFee", num(row, "type") == 1 ? String.format("￥%.2f", ((Number) row.get("entryFee")).doubleValue()) : "免费");
        return m;
    }

    /** CommentListModel: the author, and all replies or (in lists) the latest three with revertCount the rest. */
    private Map<String, Object> commentModel(Map<String, Object> c, boolean latest) {
        Map<String, Object> m = person(num(c, "uid"));
        m.put("commentId", c.get("id"));
        m.put("content", c.get("content"));
        m.put("createTime", c.get("createTime"));
        List<Object> all = list(c, "reverts");
        int from = latest ? Math.max(0, all.size() - 3) : 0;
        List<Map<String, Object>> replies = new ArrayList<>();
        for (Object o : all.subList(from, all.size())) {
            Map<String, Object> reply = person(num((Map<String, Object>) o, "uid"));
            reply.put("content", ((Map<?, ?>) o).get("content"));
            replies.add(reply);
        }
        m.put("revertVoList", replies);
        m.put("revertCount", from);
        return m;
    }

    /** The {uid, name, photo, sex} of a user (Organizers, Participants, sponsor shapes). */
    private Map<String, Object> person(int uid) {
        State.User u = state.users.get(uid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", uid);
        m.put("uid", uid);
        m.put("name", name(uid));
        m.put("photo", u == null || u.text("photo") == null ? "" : u.text("photo"));
        m.put("sex", u == null ? 0 : (int) u.number("sex"));
        return m;
    }

    private String name(int uid) {
        State.User u = state.users.get(uid);
        if (u == null) {
            return "";
        }
        String name = u.text("realName");
        return name == null || name.isEmpty() ? u.mobile.substring(0, 3) + "****" + u.mobile.substring(7) : name;
    }

    private List<Map<String, Object>> organizers(Map<String, Object> row) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Object uid : list(row, "organizers")) {
            l.add(person(((Number) uid).intValue()));
        }
        return l;
    }

    /** A page of rows: {page {currentPage, totalPage, totalResult}, key: rows}. */
    private static <T> Map<String, Object> page(List<T> rows, Request r, int size,
                                                String key, java.util.function.Function<T, Object> shape) {
        int current = Math.max(1, r.getInt("currentPage", 1));
        int total = size == Integer.MAX_VALUE ? 1 : (rows.size() + size - 1) / size;
        List<Object> out = new ArrayList<>();
        for (T row : rows.subList(Math.min(rows.size(), (int) Math.min(Integer.MAX_VALUE, (long) (current - 1) * size)),
                (int) Math.min(rows.size(), (long) current * size))) {
            out.add(shape.apply(row));
        }
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("currentPage", current);
        p.put("totalPage", total);
        p.put("totalResult", rows.size());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("page", p);
        m.put(key, out);
        return m;
    }

    private List<Object> categories() {
        List<Object> l = new ArrayList<>();
        for (JsonElement e : state.seed("activityCategories").getAsJsonArray()) {
            l.add(State.java(e));
        }
        return l;
    }

    // ---------------------------------------------------------------- rules

    private List<Map<String, Object>> published(Predicate<Map<String, Object>> keep) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : state.kind("activity").values()) {
            if (num(row, "actiStatus") != 0 && keep.test(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The status the app shows: drafts 0 and cancelled 4 as stored; a published one by its times. */
    static int shownStatus(Map<String, Object> row) {
        int stored = num(row, "actiStatus");
        if (stored == 0 || stored == 4) {
            return stored;
        }
        long now = System.currentTimeMillis();
        return now < time(row, "startTime") ? 1 : now < time(row, "endTime") ? 2 : 3;
    }

    /** 1 while sign-up is open (before the deadline and below the upper limit), 2 after, 0 for drafts/cancelled. */
    static int applyStatus(Map<String, Object> row) {
        int status = shownStatus(row);
        if (status == 0 || status == 4) {
            return 0;
        }
        boolean open = status == 1 && System.currentTimeMillis() < time(row, "expirationTime")
                && list(row, "participants").size() < num(row, "upperLimit");
        return open ? 1 : 2;
    }

    /** The filter's status: 1 signing up, 2 sign-up closed, 3 running, 4 over. */
    private static boolean hasStatus(Map<String, Object> row, int status) {
        int shown = shownStatus(row);
        switch (status) {
            case 1:
                return shown == 1 && applyStatus(row) == 1;
            case 2:
                return shown == 1 && applyStatus(row) == 2;
            case 3:
                return shown == 2;
            default:
                return shown == 3;
        }
    }

    /** 1 sponsor, 2 organizer, 3 signed up, 0 other. */
    static int isMine(Map<String, Object> row, int uid) {
        if (uid == 0) {
            return 0;
        }
        if (num(row, "uid") == uid) {
            return 1;
        }
        if (list(row, "organizers").contains(uid)) {
            return 2;
        }
        for (Object p : list(row, "participants")) {
            if (num((Map<String, Object>) p, "uid") == uid) {
                return 3;
            }
        }
        return 0;
    }

    private static boolean overlaps(Map<String, Object> row, long from, long to) {
        return time(row, "startTime") < to && time(row, "endTime") >= from;
    }

    private Map<String, Object> activity(int aid) throws ApiError {
        Map<String, Object> row = state.kind("activity").get(aid);
        if (row == null) {
            throw new ApiError(NO_ACTIVITY, "活动不存在");
        }
        return row;
    }

    /** The liked/commented/reported row; an activity must be published. */
    private Map<String, Object> object(String kind, int id) throws ApiError {
        Map<String, Object> row = kind == null ? null : state.items.containsKey(kind) ? state.kind(kind).get(id) : null;
        if (row == null || "comment".equals(kind) || "inform".equals(kind)) {
            throw new ApiError(NO_OBJECT, "内容不存在或已删除");
        }
        if ("activity".equals(kind) && num(row, "actiStatus") == 0) {
            throw new ApiError(NOT_PUBLISHED, "该活动还未发布，暂不能进行此操作");
        }
        return row;
    }

    private List<Map<String, Object>> comments(String kind, int id) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : state.kind("comment").values()) {
            if (String.valueOf(kind).equals(c.get("objType")) && num(c, "objId") == id) {
                l.add(0, c);
            }
        }
        return l;
    }

    private Map<String, Object> comment(Request r) throws ApiError {
        Map<String, Object> c = state.kind("comment").get(r.getInt("commentId", 0));
        if (c == null) {
            throw new ApiError(NO_COMMENT, "评论不存在或已删除");
        }
        return c;
    }

    private static String content(Request r) throws ApiError {
        String content = r.get("content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(NO_CONTENT, "评论内容不能为空");
        }
        return content.trim();
    }

    // ---------------------------------------------------------------- values

    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> row, String key) {
        Object v = row.get(key);
        if (!(v instanceof List)) {
            v = new ArrayList<>();
            row.put(key, v);
        }
        return (List<Object>) v;
    }

    static int num(Map<String, Object> row, String key) {
        Object v = row.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    private static String str(Map<String, Object> row, String key) {
        Object v = row.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    /** A time field in milliseconds; a missing one is far in the future. */
    static long time(Map<String, Object> row, String key) {
        Date d = parse(str(row, key));
        return d == null ? Long.MAX_VALUE / 2 : d.getTime();
    }

    private static Date parse(String s) {
        try {
            return s == null || s.isEmpty() || "null".equals(s) ? null : new SimpleDateFormat(TIME).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date d) {
        return new SimpleDateFormat(TIME).format(d);
    }

    private static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** "today+N HH:mm" (seed) as a time N days from today; other values unchanged. */
    private static Object relative(Object v) {
        String s = v == null ? "" : String.valueOf(v);
        if (!s.startsWith("today")) {
            return v;
        }
        String[] parts = s.substring(5).split(" ");
        String[] hm = parts[1].split(":");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startOfToday());
        c.add(Calendar.DATE, Integer.parseInt(parts[0].replace("+", "")));
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        return format(c.getTime());
    }

    /** "N天N小时" until the time. */
    private static String left(long until) {
        long hours = Math.max(0, until - System.currentTimeMillis()) / 3600000L;
        return hours / 24 + "天" + hours % 24 + "小时";
    }

    /** A plain one-colour cover picture served by this server; its URL. */
    private String cover(int aid) {
        String path = "upload/files/activity-" + aid + ".png";
        int rgb = new int[]{0x01abe6, 0xd00350, 0x3f89d9, 0x4caf50, 0xff9800}[aid % 5];
        state.files.put(path, png(32, 18, rgb));
        return server.baseUrl() + path;
    }

    /** A PNG picture of one colour. */
    static byte[] png(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
