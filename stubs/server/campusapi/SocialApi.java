// Stand-in for campus-api's social paths of the my centre: privacy switches, the message centre's
// notices, collections, follows, another user's profile, the school tree with its student search,
// and the user's tickets. Replies take the shapes of the app's entities (PrivacySettingModel,
// NoticeModel/DetailList, MTCollectResultModel, CollectmModel, MTMyAttentionModel,
// OtherUserInfoModel, OrganizerModel/UniversityDpModel, StudentModel, MyTicketModel). The state is
// State's (privacy, notices, collects, follows, signups, items); the school tree is seed data, and
// its students are the users whose profile names a clazzId.
package campusapi;

import campusapi.CampusApiServer.ApiError;
import campusapi.CampusApiServer.Reply;
import campusapi.CampusApiServer.Request;

import com.google.gson.JsonElement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class SocialApi {

    static final int BAD_VALUE = 930;
    static final int NO_NOTICE = 931;
    static final int NO_ITEM = 932;
    static final int COLLECTED = 933;
    static final int NOT_COLLECTED = 934;
    static final int NO_USER = 935;
    static final int SELF = 936;
    static final int FOLLOWED = 937;
    static final int NOT_FOLLOWED = 938;
    static final int NO_SCHOOL = 939;

    static final int PAGE_SIZE = 10;
    static final String TIME = "yyyy-MM-dd HH:mm";

    /** The picture served for the seed's "img/..." pictures (a 1x1 PNG). */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** Message-centre groups by notice type: businessType, noticeType (which second list opens: 1 A, 2 B, 3 C), title. */
    private static final Map<String, Object[]> GROUPS = new LinkedHashMap<>();

    static {
        GROUPS.put("comment", new Object[]{1, 1, "评论"});
        GROUPS.put("follow", new Object[]{2, 1, "新的关注"});
        GROUPS.put("signup", new Object[]{3, 2, "活动通知"});
        GROUPS.put("order", new Object[]{4, 2, "订单通知"});
        GROUPS.put("system", new Object[]{5, 3, "系统消息"});
    }

    /** The list each kind of collection fills in MTCollectResultModel. */
    private static final Map<String, String> LISTS = new LinkedHashMap<>();

    static {
        LISTS.put("activity", "activityList");
        LISTS.put("news", "newsList");
        LISTS.put("video", "videoList");
        LISTS.put("product", "productList");
    }

    private final CampusApiServer server;
    private final State state;
    private final List<Map<String, Object>> privacyItems;
    private final List<Map<String, Object>> universities;
    private final List<Map<String, Object>> departments;
    private final List<Map<String, Object>> majors;
    private final List<Map<String, Object>> clazzes;

    SocialApi(CampusApiServer server) {
        this.server = server;
        this.state = server.state;
        privacyItems = rows("privacy");
        universities = rows("universities");
        departments = rows("departments");
        majors = rows("majors");
        clazzes = rows("clazzes");
    }

    void register() {
        seed();
        state.infoParts.add((u, m) -> {
            m.put("myFans", fans(u.uid).size());
            m.put("myAttention", state.follows(u.uid).size());
        });
        server.user("privacy/list", this::privacyList);
        server.user("privacy/change", this::privacyChange);
        server.user("notice/noticeList", this::noticeList);
        server.user("notice/delete", this::noticeDelete);
        server.user("notice/deleteBusiness", this::noticeDeleteBusiness);
        server.user("collect/createCollect", this::createCollect);
        server.user("collect/isCollect", this::isCollect);
        server.user("collect/deleteCollect", this::deleteCollect);
        server.user("collect/findCollect", this::findCollect);
        server.user("collect/list", this::collectList);
        server.user("attention/create", this::follow);
        server.user("attention/delete", this::unfollow);
        server.user("attention/list", this::followList);
        server.user("user/hisInfo", this::hisInfo);
        server.user("university/university", this::university);
        server.user("university/department", this::departments);
        server.user("university/major", r -> nodes(majors, "departmentId", r.require("departmentId")));
        server.user("university/clazz", r -> nodes(clazzes, "majorId", r.require("majorId")));
        server.user("university/student", this::students);
        server.user("university/search", this::search);
        server.user("activity/list/ticket", this::tickets);
    }

    /** The seed's follows, collections, tickets and notices; its "img/..." pictures become served URLs. */
    private void seed() {
        for (Map<String, Object> f : rows("follows")) {
            state.follows(num(f.get("uid"))).add(num(f.get("attentionUserId")));
        }
        for (Map<String, Object> c : rows("collects")) {
            state.collects(num(c.get("uid"))).add(c.get("objType") + ":" + num(c.get("objId")));
        }
        for (Map<String, Object> t : rows("signups")) {
            Map<String, Object> row = new LinkedHashMap<>(t);
            state.signups(num(row.remove("uid"))).add(row);
        }
        for (Map<String, Object> n : rows("notices")) {
            Map<String, Object> notice = state.notice(num(n.get("uid")), (String) n.get("type"), (String) n.get("content"));
            if (n.get("title") != null) {
                notice.put("title", n.get("title"));
            }
        }
        for (Map<Integer, Map<String, Object>> kind : state.items.values()) {
            for (Map<String, Object> row : kind.values()) {
                for (Map.Entry<String, Object> e : row.entrySet()) {
                    if (e.getValue() instanceof String && ((String) e.getValue()).startsWith("img/")) {
                        state.files.put((String) e.getValue(), PICTURE);
                        e.setValue(server.baseUrl() + e.getValue());
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- privacy

    /** {}: the whole reply PrivacySettingModel.PrivateList, data = [{privacyId, codeValue, status}]. */
    private Object privacyList(Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> item : privacyItems) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("privacyId", item.get("privacyId"));
            m.put("codeValue", item.get("codeValue"));
            m.put("status", privacy(r.user.uid, item));
            list.add(m);
        }
        return new Reply(list);
    }

    /** {privacyId, status}: status 1 hides the item's field from others, 0 shows it. */
    private Object privacyChange(Request r) throws ApiError {
        int id = r.getInt("privacyId", -1);
        int status = r.getInt("status", -1);
        if (privacyItems.stream().noneMatch(i -> num(i.get("privacyId")) == id)) {
            throw new ApiError(BAD_VALUE, "隐私设置项不存在");
        }
        if (status != 0 && status != 1) {
            throw new ApiError(BAD_VALUE, "隐私状态不正确");
        }
        state.privacy.computeIfAbsent(r.user.uid, k -> new TreeMap<>()).put(id, status);
        return null;
    }

    private int privacy(int uid, Map<String, Object> item) {
        Integer own = state.privacy.getOrDefault(uid, Collections.emptyMap()).get(num(item.get("privacyId")));
        return own != null ? own : num(item.get("status"));
    }

    /** The user's field as others see it: null when empty or hidden by a privacy switch. */
    private String shown(State.User u, String field, String value) {
        for (Map<String, Object> item : privacyItems) {
            if (field.equals(item.get("field")) && privacy(u.uid, item) == 1) {
                return null;
            }
        }
        return value == null || value.isEmpty() ? null : value;
    }

    // ---------------------------------------------------------------- notices

    private static Object[] group(Map<String, Object> notice) {
        Object[] g = GROUPS.get(String.valueOf(notice.get("type")));
        return g != null ? g : GROUPS.get("system");
    }

    /** {currentPage}: the whole reply NoticeModel.NoticeList, the user's groups newest first, each {type, icon, list}. */
    private Object noticeList(Request r) {
        Map<Object, Map<String, Object>> groups = new LinkedHashMap<>();
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> n : state.notices) {
            if (num(n.get("uid")) == r.user.uid) {
                mine.add(0, n);
            }
        }
        for (Map<String, Object> n : mine) {
            Object[] g = group(n);
            Map<String, Object> model = groups.computeIfAbsent(g[0], k -> {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("type", g[2]);
                m.put("icon", "");
                m.put("list", new ArrayList<>());
                return m;
            });
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("noticeId", n.get("noticeId"));
            d.put("businessType", g[0]);
            d.put("noticeType", g[1]);
            d.put("image", n.getOrDefault("image", ""));
            d.put("title", n.getOrDefault("title", g[2]));
            d.put("content", n.get("content"));
            d.put("timeStr", new SimpleDateFormat(TIME).format(new Date(((Number) n.get("createTime")).longValue())));
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) model.get("list");
            list.add(d);
        }
        return new Reply(page(new ArrayList<>(groups.values()), r.getInt("currentPage", 1), null));
    }

    /** {noticeId}: deletes one of the user's notices. */
    private Object noticeDelete(Request r) throws ApiError {
        int id = r.getInt("noticeId", -1);
        if (!state.notices.removeIf(n -> num(n.get("uid")) == r.user.uid && num(n.get("noticeId")) == id)) {
            throw new ApiError(NO_NOTICE, "消息不存在或已删除");
        }
        return null;
    }

    /** {businessId}: deletes the user's notices of one group (its businessType). */
    private Object noticeDeleteBusiness(Request r) throws ApiError {
        int business = r.getInt("businessId", -1);
        if (!state.notices.removeIf(n -> num(n.get("uid")) == r.user.uid && num(group(n)[0]) == business)) {
            throw new ApiError(NO_NOTICE, "消息不存在或已删除");
        }
        return null;
    }

    // ---------------------------------------------------------------- collections

    private static String kind(Request r, String def) throws ApiError {
        String kind = r.get("objType") == null ? def : r.get("objType").trim();
        if (!LISTS.containsKey(kind)) {
            throw new ApiError(BAD_VALUE, "收藏类型不正确");
        }
        return kind;
    }

    /** {objId, objType}: collects an activity, news item, video or product. */
    private Object createCollect(Request r) throws ApiError {
        String kind = kind(r, null);
        int id = r.getInt("objId", -1);
        if (state.kind(kind).get(id) == null) {
            throw new ApiError(NO_ITEM, "收藏的内容不存在");
        }
        if (!state.collects(r.user.uid).add(kind + ":" + id)) {
            throw new ApiError(COLLECTED, "已经收藏过了");
        }
        return null;
    }

    /** {objId, objType}: MTIsCollectModel {isCollect 1|0}. */
    private Object isCollect(Request r) throws ApiError {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("isCollect", state.collects(r.user.uid).contains(kind(r, null) + ":" + r.getInt("objId", -1)) ? 1 : 0);
        return m;
    }

    /** {objId, objType (product when absent)}: uncollects. */
    private Object deleteCollect(Request r) throws ApiError {
        if (!state.collects(r.user.uid).remove(kind(r, "product") + ":" + r.getInt("objId", -1))) {
            throw new ApiError(NOT_COLLECTED, "还没有收藏该内容");
        }
        return null;
    }

    /** The user's collected rows of one kind, newest first, as the app's models of that kind read them. */
    private List<Map<String, Object>> collected(int uid, String kind) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String key : state.collects(uid).toArray(new String[0])) {
            if (key.startsWith(kind + ":")) {
                Map<String, Object> row = state.kind(kind).get(Integer.parseInt(key.substring(kind.length() + 1)));
                if (row != null) {
                    rows.add(0, model(kind, row));
                }
            }
        }
        return rows;
    }

    /** An item row in its list model: MTActiveListModel (aid), MTNewsModel (newsId), MTVideoModel (id), CollectList. */
    private static Map<String, Object> model(String kind, Map<String, Object> row) {
        Map<String, Object> m = new LinkedHashMap<>(row);
        if (kind.equals("activity")) {
            m = new LinkedHashMap<>(ActivityApi.listModel(row, 0));
            m.putIfAbsent("aid", row.get("id"));
        } else if (kind.equals("news")) {
            m.putIfAbsent("newsId", row.get("id"));
        } else if (kind.equals("product")) {
            m = new LinkedHashMap<>();
            m.put("objId", row.get("id"));
            m.put("objName", row.containsKey("proName") ? row.get("proName") : row.get("name"));
            m.put("skuImg", row.containsKey("skuImg") ? row.get("skuImg") : row.get("image"));
            m.put("price", String.valueOf(row.get("price")));
            m.put("originPrice", String.valueOf(row.containsKey("originPrice") ? row.get("originPrice") : row.get("price")));
            m.put("minStageAmountStr", String.valueOf(row.getOrDefault("minStageAmountStr", "0")));
            m.put("maxStageNum", String.valueOf(row.getOrDefault("maxStageNum", "0")));
        }
        return m;
    }

    /** {objType, currentPage}: MTCollectResultModel {page, activityList|newsList|videoList|productList}. */
    private Object findCollect(Request r) throws ApiError {
        String kind = kind(r, null);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(LISTS.get(kind), page(collected(r.user.uid, kind), r.getInt("currentPage", 1), m));
        return m;
    }

    /** {objName, currentPage}: CollectmModel {collectList, page}, the collected products whose name holds objName. */
    private Object collectList(Request r) {
        String name = r.get("objName") == null ? "" : r.get("objName").trim();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : collected(r.user.uid, "product")) {
            if (String.valueOf(row.get("objName")).contains(name)) {
                rows.add(row);
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("collectList", page(rows, r.getInt("currentPage", 1), m));
        return m;
    }

    // ---------------------------------------------------------------- follows

    private State.User user(String uid) throws ApiError {
        State.User u = null;
        try {
            u = state.users.get(Integer.parseInt(uid.trim()));
        } catch (RuntimeException e) {
            // not a uid: no such user
        }
        if (u == null) {
            throw new ApiError(NO_USER, "用户不存在");
        }
        return u;
    }

    /** The uids that follow the user, in uid order. */
    private List<Integer> fans(int uid) {
        List<Integer> fans = new ArrayList<>();
        for (Integer other : new TreeMap<>(state.follows).keySet()) {
            if (state.follows(other).contains(uid)) {
                fans.add(other);
            }
        }
        return fans;
    }

    /** {attentionUserId}: follows the user, who gets a notice. */
    private Object follow(Request r) throws ApiError {
        State.User him = user(r.require("attentionUserId"));
        if (him.uid == r.user.uid) {
            throw new ApiError(SELF, "不能关注自己");
        }
        if (!state.follows(r.user.uid).add(him.uid)) {
            throw new ApiError(FOLLOWED, "已经关注过Ta了");
        }
        state.notice(him.uid, "follow", name(r.user) + "关注了你").put("image", text(r.user, "photo"));
        return null;
    }

    /** {attentionUserId}: stops following the user. */
    private Object unfollow(Request r) throws ApiError {
        State.User him = user(r.require("attentionUserId"));
        if (!state.follows(r.user.uid).remove(him.uid)) {
            throw new ApiError(NOT_FOLLOWED, "还没有关注Ta");
        }
        return null;
    }

    /** {uid, type (1 his fans, 2 whom he follows), currentPage, realName?}: MTMyAttentionModel.AttentionList. */
    private Object followList(Request r) throws ApiError {
        State.User him = user(r.get("uid") == null ? String.valueOf(r.user.uid) : r.get("uid"));
        int type = r.getInt("type", 0);
        if (type != 1 && type != 2) {
            throw new ApiError(BAD_VALUE, "关注类型不正确");
        }
        List<Integer> others = new ArrayList<>(type == 1 ? fans(him.uid) : new ArrayList<>(state.follows(him.uid)));
        if (type == 2) {
            Collections.reverse(others);
        }
        String realName = r.get("realName") == null ? "" : r.get("realName").trim();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int uid : others) {
            State.User o = state.users.get(uid);
            if (o == null || !name(o).contains(realName)) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("uid", type == 1 ? o.uid : him.uid);
            m.put("attentionUserId", type == 1 ? him.uid : o.uid);
            m.put("attentionUserName", name(o));
            m.put("attentionUserPhoto", text(o, "photo"));
            m.put("className", text(o, "clazz"));
            m.put("majorName", text(o, "major"));
            m.put("department", text(o, "department"));
            m.put("sex", (int) o.number("sex"));
            rows.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userAttentionVoList", page(rows, r.getInt("currentPage", 1), m));
        return m;
    }

    /** {hisUid}: OtherUserInfoModel, with the fields his privacy switches hide left out (null). */
    private Object hisInfo(Request r) throws ApiError {
        State.User him = user(r.require("hisUid"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("photo", text(him, "photo"));
        m.put("sex", (int) him.number("sex"));
        m.put("name", name(him));
        m.put("department", text(him, "department"));
        m.put("major", text(him, "major"));
        m.put("clazz", text(him, "clazz"));
        m.put("hisFansCount", fans(him.uid).size());
        m.put("hisAttentionCount", state.follows(him.uid).size());
        m.put("signature", text(him, "signature"));
        m.put("speciality", text(him, "speciality"));
        m.put("mobile", shown(him, "mobile", him.mobile));
        m.put("qq", shown(him, "qq", him.text("qq")));
        m.put("email", shown(him, "email", him.text("email")));
        List<String> images = new ArrayList<>();
        for (Map<String, Object> a : state.kind("activity").values()) {
            Object sponsor = a.get("sponsor");
            boolean his = (sponsor instanceof Map ? num(((Map<?, ?>) sponsor).get("uid")) : num(a.get("uid"))) == him.uid
                    || state.signups(him.uid).stream().anyMatch(t -> num(t.get("aid")) == num(a.get("id")));
            Object pic = a.get("smallPic");
            if (his && pic instanceof String && !((String) pic).isEmpty() && images.size() < 3) {
                images.add((String) pic);
            }
        }
        m.put("hisActivityImages", images);
        m.put("isAttention", state.follows(r.user.uid).contains(him.uid) ? 1 : 0);
        return m;
    }

    // ---------------------------------------------------------------- school tree

    private Map<String, Object> school(State.User u) throws ApiError {
        int id = (int) u.number("universityId");
        for (Map<String, Object> s : universities) {
            if (num(s.get("id")) == id) {
                return s;
            }
        }
        throw new ApiError(NO_SCHOOL, "还没有你的学校信息，请先完成学籍认证");
    }

    /** The users (students) whose class is one of the given ones. */
    private List<State.User> studentsIn(Set<Integer> clazzIds) {
        List<State.User> list = new ArrayList<>();
        for (State.User u : new TreeMap<>(state.users).values()) {
            if (clazzIds.contains((int) u.number("clazzId"))) {
                list.add(u);
            }
        }
        return list;
    }

    /** The class ids under a node of the tree at a level ("university", "department", "major", "clazz"). */
    private Set<Integer> clazzesUnder(String level, int id) {
        Set<Integer> ids = new java.util.HashSet<>();
        for (Map<String, Object> c : clazzes) {
            int clazz = num(c.get("id"));
            int major = num(c.get("majorId"));
            int department = parent(majors, major, "departmentId");
            int university = parent(departments, department, "universityId");
            if (level.equals("clazz") && clazz == id || level.equals("major") && major == id
                    || level.equals("department") && department == id || level.equals("university") && university == id) {
                ids.add(clazz);
            }
        }
        return ids;
    }

    private static int parent(List<Map<String, Object>> rows, int id, String key) {
        for (Map<String, Object> row : rows) {
            if (num(row.get("id")) == id) {
                return num(row.get(key));
            }
        }
        return -1;
    }

    /** An OrganizerModel node: id, name, count (students under it), parentId. */
    private Map<String, Object> node(Map<String, Object> row, String level, int parentId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", row.get("id"));
        m.put("name", row.get("name"));
        m.put("count", studentsIn(clazzesUnder(level, num(row.get("id")))).size());
        m.put("parentId", parentId);
        return m;
    }

    /** {}: the signed-in user's university as an OrganizerModel. */
    private Object university(Request r) throws ApiError {
        return node(school(r.user), "university", 0);
    }

    /** {}: the whole reply UniversityDpModel, data = the departments of the user's university. */
    private Object departments(Request r) throws ApiError {
        return nodes(departments, "universityId", String.valueOf(school(r.user).get("id")));
    }

    /** The rows under one parent as the whole reply UniversityDpModel. */
    private Object nodes(List<Map<String, Object>> rows, String parentKey, String parent) {
        String level = rows == departments ? "department" : rows == majors ? "major" : "clazz";
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (String.valueOf(row.get(parentKey)).equals(parent.trim())) {
                list.add(node(row, level, num(row.get(parentKey))));
            }
        }
        return new Reply(list);
    }

    /** {clazzId}: the whole reply UniversityDpModel, data = the students of the class. */
    private Object students(Request r) throws ApiError {
        int clazz = r.getInt("clazzId", -1);
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.User u : studentsIn(Collections.singleton(clazz))) {
            list.add(student(u));
        }
        return new Reply(list);
    }

    /** {wd}: the whole reply, data = the students of the user's university (all, when he has none) named with wd. */
    private Object search(Request r) {
        String wd = r.get("wd") == null ? "" : r.get("wd").trim();
        Set<Integer> scope;
        try {
            scope = clazzesUnder("university", num(school(r.user).get("id")));
        } catch (ApiError none) {
            scope = null;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.User u : new TreeMap<>(state.users).values()) {
            int clazz = (int) u.number("clazzId");
            if (!wd.isEmpty() && clazz > 0 && (scope == null || scope.contains(clazz)) && name(u).contains(wd)) {
                list.add(student(u));
            }
        }
        return new Reply(list);
    }

    /** A student as OrganizerModel and StudentModel read him: id, uid, name, info, photo, sex, clazzId. */
    private Map<String, Object> student(State.User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.uid);
        m.put("uid", u.uid);
        m.put("name", name(u));
        m.put("info", text(u, "department") + " " + text(u, "major") + " " + text(u, "clazz"));
        m.put("photo", text(u, "photo"));
        m.put("sex", (int) u.number("sex"));
        m.put("clazzId", (int) u.number("clazzId"));
        m.put("parentId", (int) u.number("clazzId"));
        m.put("count", 0);
        return m;
    }

    // ---------------------------------------------------------------- tickets

    /** {ticketStatus "0" unused | "1" the rest}: MyTicketModel.TicketModelList; an unused ticket of an ended activity is void (3). */
    private Object tickets(Request r) throws ApiError {
        String wanted = r.require("ticketStatus");
        if (!wanted.equals("0") && !wanted.equals("1")) {
            throw new ApiError(BAD_VALUE, "门票状态不正确");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> t : state.signups(r.user.uid)) {
            Map<String, Object> row = new LinkedHashMap<>(t);
            int status = num(t.get("ticketStatus"));
            if (status == 0 && ended(t.get("endTime"))) {
                status = 3;
            }
            row.put("ticketStatus", status);
            if ((status == 0) == wanted.equals("0")) {
                list.add(0, row);
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("activityTicketVoList", list);
        return m;
    }

    private static boolean ended(Object endTime) {
        try {
            return endTime != null && new SimpleDateFormat(TIME).parse(String.valueOf(endTime)).before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- helpers

    /** One page of rows; the page info {currentPage, totalPage, totalResult} goes into holder's "page". */
    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, int currentPage, Map<String, Object> holder) {
        int page = Math.max(1, currentPage);
        if (holder != null) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("currentPage", page);
            info.put("totalPage", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            info.put("totalResult", rows.size());
            holder.put("page", info);
        }
        int from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
    }

    private static String name(State.User u) {
        String name = u.text("realName");
        return name != null && !name.isEmpty() ? name : u.mobile.substring(0, 3) + "****" + u.mobile.substring(7);
    }

    private static String text(State.User u, String key) {
        return u.text(key) == null ? "" : u.text(key);
    }

    private static int num(Object v) {
        return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v).trim());
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> rows(String key) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement e : state.seed(key).getAsJsonArray()) {
            rows.add((Map<String, Object>) State.java(e));
        }
        return rows;
    }
}
