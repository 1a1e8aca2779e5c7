// Stand-in for campus-api's web pages that the main host and the my centre load: the Find page
// (html/maker/index) with the campus-command:// links the app routes to its own screens, the help
// page and the about page (the shop pages are MallApi's). Plain HTML computed from the state.
package campusapi;

import campusapi.CampusApiServer.Request;

class PagesApi {

    private final CampusApiServer server;
    private final State state;

    PagesApi(CampusApiServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.page("html/maker/index", this::makerIndex);
        server.page("html/help/index", this::help);
        server.page("html/sys/about", this::about);
    }

    /** The Find page: a greeting for the signed-in user and the maker sections, each entry a campus-command link. */
    private Object makerIndex(Request r) {
        StringBuilder b = new StringBuilder();
        if (r.user != null) {
            String name = r.user.text("realName");
            b.append("<p>你好，").append(esc(name == null || name.isEmpty() ? r.user.mobile : name)).append("</p>\n");
        }
        b.append("<h2>活动</h2>\n<ul>\n");
        link(b, "activity_hot", "热门活动");
        link(b, "activity_newest", "最新活动");
        link(b, "activity_recommend", "推荐活动");
        link(b, "activity_review", "活动回顾");
        link(b, "activity_join", "参加活动");
        link(b, "activity_create", "发起活动");
        link(b, "activity_video", "活动视频");
        b.append("</ul>\n<h2>资讯</h2>\n<ul>\n");
        link(b, "news_center", "创客新闻");
        b.append("</ul>\n<h2>社交</h2>\n<ul>\n");
        link(b, "message", "消息中心");
        link(b, "find_friends", "找朋友");
        link(b, "facetoface", "面对面");
        b.append("</ul>\n<h2>创客工具</h2>\n<ul>\n");
        link(b, "tools", "创客工具");
        link(b, "electronics", "电子元件");
        b.append("</ul>\n<h2>创业</h2>\n<ul>\n");
        link(b, "train", "创客培训");
        link(b, "course", "创业课程");
        link(b, "bbs", "创业社区");
        link(b, "huawei", "华为");
        link(b, "joinus", "加入我们");
        b.append("</ul>\n");
        return page("发现", b);
    }

    private Object help(Request r) {
        StringBuilder b = new StringBuilder("<h2>常见问题</h2>\n<dl>\n");
        qa(b, "如何开通信用额度？", "在“我的”页点击“开通额度”，按提示完成实名、交易密码、学籍和拍照认证。");
        qa(b, "如何修改头像和资料？", "在“我的”页点击头像，进入“我的资料”修改头像、QQ、签名和兴趣爱好。");
        qa(b, "忘记登录密码怎么办？", "在登录页点击“忘记密码”，用短信验证码重置。");
        qa(b, "如何清除缓存？", "在“设置”中点击“清除缓存”。");
        b.append("</dl>\n");
        return page("帮助中心", b);
    }

    private Object about(Request r) {
        StringBuilder b = new StringBuilder("<h2>创客助手</h2>\n");
        b.append("<p>最新版本：").append(esc(String.valueOf(state.release.get("code")))).append("</p>\n");
        b.append("<p>面向在校学生和老师的校园创客服务：活动、资讯、视频、商城分期与信用认证。</p>\n");
        return page("关于我们", b);
    }

    private static void link(StringBuilder b, String command, String text) {
        b.append("<li><a href=\"campus-command://").append(esc(command)).append("\">").append(esc(text))
                .append("</a></li>\n");
    }

    private static void qa(StringBuilder b, String q, String a) {
        b.append("<dt>").append(esc(q)).append("</dt><dd>").append(esc(a)).append("</dd>\n");
    }

    static String page(String title, StringBuilder body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>"
                + "<script>function setHeaderStr(s){window.appHeaders=s;}</script></head>\n<body>\n"
                + body + "</body></html>\n";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
