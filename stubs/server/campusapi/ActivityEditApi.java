// Stand-in for campus-api's paths that create and change activities: save a draft or publish
// (activity/createOrUpdateActivity), load one for editing (activity/activityInfo), cancel it
// (activity/cancel), the fee notes (activity/getInstructions) and the cover templates
// (activity/findCategory, small images this server draws and serves). Activities are rows of
// State.kind("activity") in the fields ActivityApi reads, so a saved activity shows in the list, the
// detail and "my activities": aid (= id), uid (the sponsor), categoryId, name, summary, bigPic/smallPic,
// startTime, endTime, expirationTime, place, type, entryFee, feeExplain, lowerLimit, upperLimit,
// organizers (uids), detail, detailPic, actiStatus (0 draft, 1 published, 4 cancelled), lock,
// recommend, browse, issueTime (set when first published).
package campusapi;

import campusapi.CampusApiServer.ApiError;
import campusapi.CampusApiServer.Reply;
import campusapi.CampusApiServer.Request;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;

class ActivityEditApi {

    static final int BAD_FIELD = 1000;
    static final int NO_ACTIVITY = 1001;
    static final int NOT_SPONSOR = 1002;
    static final int CANCELLED = 1003;
    static final int LOCKED = 1004;
    static final int BAD_ORGANIZER = 1005;
    static final int OVER = 1006;

    /** Activity states, as the app's models read actiStatus. */
    static final int DRAFT = 0;
    static final int PUBLISHED = 1;
    static final int ENDED = 3;
    static final int CANCEL = 4;

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final int MAX_PICS = 6;

    private final CampusApiServer server;
    private final State state;
    /** Cover templates: one group {id, name, img: [URLs on this server]} each. */
    private final List<Map<String, Object>> templates = new ArrayList<>();

    ActivityEditApi(CampusApiServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        drawTemplates();
        server.user("activity/createOrUpdateActivity", this::createOrUpdate);
        server.user("activity/activityInfo", this::activityInfo);
        server.user("activity/cancel", this::cancel);
        server.open("activity/getInstructions", this::instructions);
        server.open("activity/findCategory", r -> new Reply(templates));
    }

    /**
     * {aid ("" new), bigPic, actiCategoryId, name, summary, startTime, endTime, expirationTime, place, entryFee,
     * feeExplain, lowerLimit, upperLimit, type, participants ("uid,uid"), detail, detailPic (JSON array or ""),
     * actiStatus (0 draft, 1 publish)} → {aid}. Publishing needs every field in order; a draft keeps what is sent.
     */
    private Object createOrUpdate(Request r) throws ApiError {
        Map<String, Object> row;
        String aid = r.get("aid");
        if (aid == null || aid.trim().isEmpty()) {
            row = new LinkedHashMap<>();
        } else {
            row = mine(r);
            if (num(row, "lock") == 1) {
                throw new ApiError(LOCKED, "此活动被锁定，不能进行修改");
            }
        }
        int status = r.getInt("actiStatus", DRAFT);
        int was = num(row, "actiStatus");
        if (was != DRAFT) {
            status = was;
        }
        List<Integer> organizers = organizers(r);
        List<String> pics = pictures(r.get("detailPic"));
        if (status == PUBLISHED) {
            check(r);
        }
        if (was == DRAFT && status == PUBLISHED) {
            row.put("issueTime", new SimpleDateFormat(TIME).format(new Date()));
        }
        int category = r.getInt("actiCategoryId", 0);
        row.put("bigPic", text(r, "bigPic"));
        row.put("smallPic", text(r, "bigPic"));
        row.put("categoryId", category);
        row.put("name", text(r, "name"));
        row.put("summary", text(r, "summary"));
        row.put("startTime", text(r, "startTime"));
        row.put("endTime", text(r, "endTime"));
        row.put("expirationTime", text(r, "expirationTime"));
        row.put("place", text(r, "place"));
        row.put("type", r.getInt("type", 0));
        row.put("entryFee", number(r.get("entryFee")));
        row.put("feeExplain", text(r, "feeExplain"));
        row.put("lowerLimit", r.getInt("lowerLimit", 0));
        row.put("upperLimit", r.getInt("upperLimit", 0));
        row.put("organizers", organizers);
        row.put("detail", text(r, "detail"));
        row.put("detailPic", pics);
        row.put("actiStatus", status);
        if (row.get("aid") == null) {
            synchronized (state) {
                Map<Integer, Map<String, Object>> rows = state.kind("activity");
                int id = rows.isEmpty() ? 1 : ((NavigableMap<Integer, ?>) rows).lastKey() + 1;
                row.put("id", id);
                row.put("aid", id);
                row.put("uid", r.user.uid);
                row.put("lock", 0);
                row.put("recommend", 0);
                row.put("browse", 0);
                rows.put(id, row);
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("aid", row.get("aid"));
        return m;
    }

    /** {aid} → EditActiveInfoModel: the sponsor's own activity with its category and organizers. */
    private Object activityInfo(Request r) throws ApiError {
        Map<String, Object> row = mine(r);
        Map<String, Object> m = new LinkedHashMap<>(row);
        m.put("category", category(num(row, "categoryId")));
        List<Map<String, Object>> organizers = new ArrayList<>();
        for (Object uid : (List<?>) row.get("organizers")) {
            organizers.add(person(((Number) uid).intValue()));
        }
        m.put("organizers", organizers);
        return m;
    }

    /**
     * {aid}: the sponsor cancels an activity that has not ended; it stays listed as cancelled (4), its organizers
     * and those signed up get an activity notice, and their tickets turn cancelled (ticketStatus 2).
     */
    @SuppressWarnings("unchecked")
    private Object cancel(Request r) throws ApiError {
        Map<String, Object> row = mine(r);
        if (ActivityApi.shownStatus(row) == ENDED) {
            throw new ApiError(OVER, "活动已结束，不能取消");
        }
        row.put("actiStatus", CANCEL);
        Set<Integer> told = new LinkedHashSet<>();
        for (Object uid : ActivityApi.list(row, "organizers")) {
            told.add(((Number) uid).intValue());
        }
        for (Object p : ActivityApi.list(row, "participants")) {
            told.add(ActivityApi.num((Map<String, Object>) p, "uid"));
        }
        for (int uid : told) {
            state.notice(uid, "signup", "你参与的活动“" + row.get("name") + "”已取消");
            for (Map<String, Object> ticket : state.signups(uid)) {
                if (num(ticket, "aid") == num(row, "aid")) {
                    ticket.put("ticketStatus", 2);
                }
            }
        }
        return null;
    }

    /** {type: freeInstruction | feeInstruction} → {data: [note]} from the seed's "activityInstructions". */
    private Object instructions(Request r) throws ApiError {
        String type = r.require("type");
        JsonElement notes = state.seed("activityInstructions");
        if (!notes.isJsonObject() || !notes.getAsJsonObject().has(type)) {
            throw new ApiError(BAD_FIELD, "费用说明类型不存在");
        }
        return new Reply(State.java(notes.getAsJsonObject().get(type)));
    }

    /** The row of the aid sent, which must be the signed-in user's own and not cancelled. */
    private Map<String, Object> mine(Request r) throws ApiError {
        Map<String, Object> row = state.kind("activity").get(r.getInt("aid", -1));
        if (row == null) {
            throw new ApiError(NO_ACTIVITY, "活动不存在");
        }
        if (num(row, "uid") != r.user.uid) {
            throw new ApiError(NOT_SPONSOR, "只有活动发起人可以修改此活动");
        }
        if (num(row, "actiStatus") == CANCEL) {
            throw new ApiError(CANCELLED, "该活动已取消");
        }
        return row;
    }

    /** What publishing needs, in the order the app checks it. */
    private void check(Request r) throws ApiError {
        String[][] needed = {{"bigPic", "封面图不能为空"}, {"name", "活动标题不能为空"}, {"summary", "活动简介不能为空"},
                {"startTime", "活动开始时间不能为空"}, {"endTime", "活动结束时间不能为空"},
                {"expirationTime", "报名截止时间不能为空"}, {"place", "活动地点不能为空"}};
        if (category(r.getInt("actiCategoryId", 0)) == null) {
            throw new ApiError(BAD_FIELD, "请选择活动类型");
        }
        for (String[] n : needed) {
            if (text(r, n[0]).isEmpty()) {
                throw new ApiError(BAD_FIELD, n[1]);
            }
        }
        Date start = time(r, "startTime");
        Date end = time(r, "endTime");
        Date deadline = time(r, "expirationTime");
        Date now = new Date();
        if (!now.before(start)) {
            throw new ApiError(BAD_FIELD, "开始时间不能小于或等于当前时间!");
        }
        if (!now.before(deadline)) {
            throw new ApiError(BAD_FIELD, "报名截止时间不能小于或等于当前时间!");
        }
        if (!start.before(end)) {
            throw new ApiError(BAD_FIELD, "结束时间不能小于或等于开始时间!");
        }
        if (!deadline.before(end)) {
            throw new ApiError(BAD_FIELD, "报名截止时间不能大于结束时间!");
        }
        int lower = r.getInt("lowerLimit", 0);
        if (lower <= 0 || r.getInt("upperLimit", 0) < lower) {
            throw new ApiError(BAD_FIELD, "活动人数不正确");
        }
        if (r.getInt("type", 0) == 1 && number(r.get("entryFee")) <= 0) {
            throw new ApiError(BAD_FIELD, "请填写报名金额");
        }
    }

    /** The organizers' uids: registered users other than the sponsor. */
    private List<Integer> organizers(Request r) throws ApiError {
        List<Integer> uids = new ArrayList<>();
        String list = r.get("participants");
        if (list == null || list.trim().isEmpty()) {
            return uids;
        }
        for (String s : list.split(",")) {
            int uid;
            try {
                uid = Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(BAD_ORGANIZER, "协办人不存在");
            }
            if (!state.users.containsKey(uid)) {
                throw new ApiError(BAD_ORGANIZER, "协办人不存在");
            }
            if (uid == r.user.uid) {
                throw new ApiError(BAD_ORGANIZER, "不能选择自己作为协办人");
            }
            if (!uids.contains(uid)) {
                uids.add(uid);
            }
        }
        return uids;
    }

    private static List<String> pictures(String json) throws ApiError {
        List<String> pics = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) {
            return pics;
        }
        try {
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                pics.add(e.getAsString());
            }
        } catch (RuntimeException e) {
            throw new ApiError(BAD_FIELD, "详情图片格式不正确");
        }
        if (pics.size() > MAX_PICS) {
            throw new ApiError(BAD_FIELD, "最多只能添加6张图片！");
        }
        return pics;
    }

    /** The category {id, name} of the seed's "activityCategories", or null. */
    private Map<String, Object> category(int id) {
        for (JsonElement e : state.seed("activityCategories").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                @SuppressWarnings("unchecked")
                Map<String, Object> c = (Map<String, Object>) State.java(e);
                return c;
            }
        }
        return null;
    }

    /** A user as the app's Organizers: {id, uid, name, photo, sex}. */
    private Map<String, Object> person(int uid) {
        State.User u = state.users.get(uid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", uid);
        m.put("uid", uid);
        m.put("name", u.text("realName") == null ? u.mobile : u.text("realName"));
        m.put("photo", u.text("photo"));
        m.put("sex", (int) u.number("sex"));
        return m;
    }

    /** Draws each seed template colour as a small image under template/ and lists the groups. */
    private void drawTemplates() {
        for (JsonElement e : state.seed("activityTemplates").getAsJsonArray()) {
            Map<String, Object> group = new LinkedHashMap<>();
            int id = e.getAsJsonObject().get("id").getAsInt();
            group.put("id", id);
            group.put("name", e.getAsJsonObject().get("name").getAsString());
            List<String> urls = new ArrayList<>();
            int n = 0;
            for (JsonElement colour : e.getAsJsonObject().getAsJsonArray("colours")) {
                String path = "template/" + id + "-" + (++n) + ".png";
                state.files.put(path, ActivityApi.png(90, 50, Integer.parseInt(colour.getAsString().substring(1), 16)));
                urls.add(server.baseUrl() + path);
            }
            group.put("img", urls);
            templates.add(group);
        }
    }

    private static int num(Map<String, Object> row, String key) {
        Object v = row.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    private static String text(Request r, String key) {
        String v = r.get(key);
        return v == null ? "" : v.trim();
    }

    private static double number(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Date time(Request r, String key) throws ApiError {
        try {
            return new SimpleDateFormat(TIME).parse(text(r, key));
        } catch (ParseException e) {
            throw new ApiError(BAD_FIELD, "时间格式不正确");
        }
    }
}
