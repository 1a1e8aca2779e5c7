package com.velnorex.makershelper.http;

import java.util.HashMap;

/**
 * Shared request map and the addresses built from the campus-api base. The base comes from the
 * JVM system property {@code campus.api.base} (read once, when this class loads); without it the
 * app's own host is used. Managers, HttpRequest and the web pages all take their address from here.
 */
public class Constant {

    /** System property that names the campus-api base URL. */
    public static final String BASE_PROPERTY = "campus.api.base";
    private static final String DEFAULT_BASE = "http://campus-api.example/campus-api/";

    /** Base URL, always ending with "/". */
    public static final String BASE_URL = readBase();

    /** 上传文件地址 */
    public static final String UPLOAD_URL = BASE_URL + HttpAction.UPLOAD_FILE;

    /**
     * Request parameters shared by the screens: each caller clears it, puts its fields and passes
     * it to a manager.
     */
    public static HashMap<String, String> map = new HashMap<String, String>();

    //商城首页
    public static String SHOP_URL = BASE_URL + HttpAction.IndexAction;
    //发现(创客)首页
    public static String FIND_URL = BASE_URL + HttpAction.MAKERSINDEX;
    //物流跟踪,后接订单id
    public static String TRACK_RUL = BASE_URL + HttpAction.TRACKACTION + "?orderId=";
    //超前消费,后接账单id
    public static String AHEADPAY_RUL = BASE_URL + HttpAction.AHEADPAY + "?billId=";
    //超前消费延期,后接账单id
    public static String AHEAD_POSTPONE_PAY_RUL = BASE_URL + HttpAction.AHEAD_POSTPONE + "?billId=";
    //帮助中心
    public static String HELPER_URL = BASE_URL + "html/" + HttpAction.HELPERACTION;
    //历史记录
    public static String HISTORY_RUL = BASE_URL + "html/" + HttpAction.HISTORYLIST;
    //资讯详情,后接资讯id
    public static String NEW_DETAIL_URL = BASE_URL + HttpAction.NEWDETAILURL + "?newsId=";

    private static String readBase() {
        String base = System.getProperty(BASE_PROPERTY);
        if (base == null || base.trim().length() == 0) {
            base = DEFAULT_BASE;
        }
        base = base.trim();
        return base.endsWith("/") ? base : base + "/";
    }
}
