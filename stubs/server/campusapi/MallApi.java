// Stand-in for campus-api's mall paths: the catalogue (shop/*, sys/regionList), ship addresses,
// orders with full or instalment payment (order/*, pay/*), instalment bills, Alipay trades and
// sign-in (alipay/*), and the shop, order and bill pages (html/shop/*, html/order/*, html/bill/*,
// protocol/stage). Products are State.kind("product") rows with their attributes and SKUs; stock is
// per SKU and city; orders, bills, addresses and trades live in State. Catalogue settings: seed "mall".
package campusapi;

import campusapi.CampusApiServer.ApiError;
import campusapi.CampusApiServer.Reply;
import campusapi.CampusApiServer.Request;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MallApi {

    static final int BAD_ADDRESS = 950;
    static final int ADDRESS_LIMIT = 951;
    static final int NO_ADDRESS = 952;
    static final int NO_PRODUCT = 953;
    static final int NO_STOCK = 954;
    static final int NO_CREDIT = 955;
    static final int BAD_ORDER = 956;
    static final int BAD_TRADE_PWD = 957;
    static final int BAD_CODE = 958;
    static final int NO_TRADE = 959;

    /** SMS purpose of the credit payment (ValidateTradePwdActivity). */
    static final String SMS_PAY = "11";
    static final int MAX_ADDRESSES = 3;
    static final int PAGE_SIZE = 10;
    /** An unpaid order closes after this long. */
    static final long PAY_WINDOW = 30 * 60 * 1000L;
    static final int WAIT_PAY = 1, WAIT_PRODUCT = 5, REPAYING = 9, DONE = 10, TIMEOUT = 11, CANCELLED = 12;

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** A 1x1 PNG served for every catalogue picture. */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final CampusApiServer server;
    private final State state;
    private final Map<String, Object> mall;
    private final List<Map<String, Object>> regions = new ArrayList<>();
    /** Signs the Alipay order and sign-in strings this server hands out, so queryTrade can check them. */
    private final String signKey = State.token();
    private long nextOrder = 20170001L;
    private long nextBill = 1L;
    private int nextAddress = 1;

    @SuppressWarnings("unchecked")
    MallApi(CampusApiServer server) {
        this.server = server;
        this.state = server.state;
        JsonElement m = state.seed("mall");
        this.mall = m.isJsonObject() ? (Map<String, Object>) State.java(m) : new LinkedHashMap<>();
        for (JsonElement e : state.seed("regions").getAsJsonArray()) {
            regions.add((Map<String, Object>) State.java(e));
        }
    }

    void register() {
        for (Map<String, Object> p : state.kind("product").values()) {
            summarize(p);
        }
        server.open("shop/sidebar", this::sidebar);
        server.open("shop/productInfo", this::productInfo);
        server.open("shop/productSkuInfo", this::productSkuInfo);
        server.open("sys/regionList", this::regionList);
        server.user("security/shipAddressList", r -> addresses(r.user.uid));
        server.user("security/addShipAddress", this::addAddress);
        server.user("security/updateShipAddress", this::updateAddress);
        server.user("security/deleteShipAddress", this::deleteAddress);
        server.user("order/orderInfo", this::orderInfo);
        server.user("order/submitOrder", this::submitOrder);
        server.user("order/orderList", this::orderList);
        server.user("order/cancel", this::cancel);
        server.user("order/delete", this::delete);
        server.user("pay/payOrder", this::payOrder);
        server.user("pay/credit", this::credit);
        server.user("pay/payBill", this::payBill);
        server.user("alipay/appPay/getParamsWithSign", this::alipayParams);
        server.user("alipay/appPay/queryTrade", this::queryTrade);
        server.user("alipay/oauth/getOauthParamsWithSign", this::oauthParams);
        server.user("alipay/oauth/bindAlipayUserInfo", this::bindAlipay);
        server.page("html/shop/index", this::shopIndex);
        server.page("html/shop/proCategory", this::categoryPage);
        server.page("html/shop/proPhoneList", this::categoryPage);
        server.page("html/shop/proDetail", this::detailPage);
        server.page("html/shop/proSize", r -> skuPage(r, "规格参数", "params"));
        server.page("html/shop/proList", r -> skuPage(r, "包装清单", "packing"));
        server.page("html/order/detail", this::orderPage);
        server.page("html/order/track", this::trackPage);
        server.page("html/bill/detail", this::billPage);
        server.page("html/bill/out", this::billPage);
        server.page("html/bill/adead_pay", r -> billActionPage(r, "提前还款", "repay", "立即还款"));
        server.page("html/bill/change", r -> billActionPage(r, "延期还款", null, null));
        server.page("protocol/stage", this::protocolPage);
        state.tradePaid.put("order", this::orderCashPaid);
        state.tradePaid.put("bill", this::billPaid);
        state.infoParts.add(this::myInfoPart);
    }

    // ---------------------------------------------------------------- catalogue

    private Object sidebar(Request r) {
        List<Object> groups = new ArrayList<>();
        for (Map<String, Object> g : rows(mall.get("categories"))) {
            Map<String, Object> group = new LinkedHashMap<>(g);
            group.put("icon", picture((String) g.get("icon")));
            List<Object> children = new ArrayList<>();
            for (Map<String, Object> c : rows(g.get("childList"))) {
                Map<String, Object> child = new LinkedHashMap<>(c);
                child.put("icon", picture((String) c.get("icon")));
                children.add(child);
            }
            group.put("childList", children);
            groups.add(group);
        }
        return new Reply(groups);
    }

    /** {proId} → ProductModel. */
    private Object productInfo(Request r) throws ApiError {
        Map<String, Object> p = product(r.getInt("proId", 0));
        if (r.user != null) {
            state.viewed(r.user.uid, "product", id(p));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("skuId", p.get("skuId"));
        for (String key : new String[]{"proName", "proSummary", "proFromValue"}) {
            m.put(key, p.get(key));
        }
        m.put("proImages", pictures(p.get("proImages")));
        m.put("serviceImages", pictures(p.get("serviceImages")));
        List<Object> attrs = new ArrayList<>();
        for (Map<String, Object> a : rows(p.get("attrs"))) {
            List<Object> values = new ArrayList<>();
            for (Map<String, Object> v : rows(a.get("values"))) {
                List<Integer> skuIds = new ArrayList<>();
                for (Map<String, Object> sku : rows(p.get("skus"))) {
                    if (list(sku.get("values")).contains(v.get("id"))) {
                        skuIds.add(id(sku));
                    }
                }
                Map<String, Object> value = new LinkedHashMap<>();
                value.put("skuAttrValueId", v.get("id"));
                value.put("skuAttrValue", v.get("name"));
                value.put("skuIdList", skuIds);
                values.add(value);
            }
            Map<String, Object> attr = new LinkedHashMap<>();
            attr.put("skuAttrId", a.get("skuAttrId"));
            attr.put("skuAttrName", a.get("skuAttrName"));
            attr.put("skuAttrValueList", values);
            attrs.add(attr);
        }
        m.put("skuAttrList", attrs);
        List<Object> likes = new ArrayList<>();
        for (Map<String, Object> other : state.kind("product").values()) {
            if (id(other) != id(p)) {
                Map<String, Object> like = new LinkedHashMap<>();
                like.put("proId", id(other));
                like.put("proName", other.get("proName"));
                like.put("proImage", other.get("skuImg"));
                like.put("price", other.get("price"));
                likes.add(like);
            }
        }
        m.put("productLikeList", likes);
        return m;
    }

    /** {proSkuId, regionCode} → ProductSkuModel: price, plans and the stock in that region. */
    private Object productSkuInfo(Request r) throws ApiError {
        Map<String, Object> sku = sku(r.getInt("proSkuId", 0));
        Map<String, Object> p = product(num(sku.get("proId")));
        double price = num(sku.get("price"));
        Map<String, Integer> attrValues = new LinkedHashMap<>();
        for (Map<String, Object> a : rows(p.get("attrs"))) {
            for (Map<String, Object> v : rows(a.get("values"))) {
                if (list(sku.get("values")).contains(v.get("id"))) {
                    attrValues.put(String.valueOf(a.get("skuAttrId")), (int) num(v.get("id")));
                }
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id(sku));
        m.put("price", price);
        m.put("originPrice", num(sku.get("originPrice")));
        m.put("attrValueMap", attrValues);
        m.put("firstPayList", firstPays(price));
        m.put("stageList", stages(price));
        m.put("deliverWaysDataList", mall.get("deliverWays"));
        m.put("minFirstPay", 0.0);
        m.put("minMonthPay", minMonthPay(price));
        m.put("image", picture((String) sku.get("image")));
        m.put("stock", stock(sku, r.require("regionCode")));
        return m;
    }

    /** {parentId?} → RegionList: the provinces, or the regions under the region with that id. */
    private Object regionList(Request r) {
        String parentCode = "";
        if (r.get("parentId") != null) {
            parentCode = null;
            for (Map<String, Object> g : regions) {
                if (String.valueOf(g.get("id")).equals(r.get("parentId").trim())) {
                    parentCode = (String) g.get("code");
                }
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : regions) {
            if (g.get("parentCode").equals(parentCode)) {
                Map<String, Object> m = new LinkedHashMap<>();
                for (String key : new String[]{"id", "code", "name", "level"}) {
                    m.put(key, g.get(key));
                }
                out.add(m);
            }
        }
        return new Reply(out);
    }

    // ---------------------------------------------------------------- ship addresses

    private List<Map<String, Object>> addresses(int uid) {
        return state.addresses.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
    }

    /** {realName, mobile, regionCode (a district), address, isDefault}: at most three per user. */
    private synchronized Object addAddress(Request r) throws ApiError {
        List<Map<String, Object>> list = addresses(r.user.uid);
        if (list.size() >= MAX_ADDRESSES) {
            throw new ApiError(ADDRESS_LIMIT, "收货地址最多保存" + MAX_ADDRESSES + "个");
        }
        Map<String, Object> a = new ConcurrentHashMap<>();
        a.put("shipAddressId", String.valueOf(nextAddress++));
        fillAddress(a, r);
        list.add(a);
        keepOneDefault(list, a);
        return null;
    }

    /** {shipAddressId, realName, mobile, regionCode, address, isDefault}. */
    private synchronized Object updateAddress(Request r) throws ApiError {
        List<Map<String, Object>> list = addresses(r.user.uid);
        Map<String, Object> a = address(r.user.uid, r.get("shipAddressId"));
        fillAddress(a, r);
        keepOneDefault(list, a);
        return null;
    }

    /** {shipAddressId}. */
    private synchronized Object deleteAddress(Request r) throws ApiError {
        List<Map<String, Object>> list = addresses(r.user.uid);
        Map<String, Object> a = address(r.user.uid, r.get("shipAddressId"));
        list.remove(a);
        keepOneDefault(list, null);
        return null;
    }

    private Map<String, Object> address(int uid, String id) throws ApiError {
        for (Map<String, Object> a : addresses(uid)) {
            if (a.get("shipAddressId").equals(id)) {
                return a;
            }
        }
        throw new ApiError(NO_ADDRESS, "收货地址不存在");
    }

    private void fillAddress(Map<String, Object> a, Request r) throws ApiError {
        String name = field(r, "realName", "请填写收货人姓名");
        String mobile = field(r, "mobile", "请填写收货人手机号").replace(" ", "");
        if (!MOBILE.matcher(mobile).matches()) {
            throw new ApiError(BAD_ADDRESS, "手机号格式不正确");
        }
        Map<String, Object> district = region(r.get("regionCode"));
        if (district == null || num(district.get("level")) != 3) {
            throw new ApiError(BAD_ADDRESS, "请选择详细的所在地区");
        }
        String detail = field(r, "address", "请填写详细地址");
        a.put("realName", name);
        a.put("mobile", mobile);
        a.put("regionCode", district.get("code"));
        a.put("regionName", regionName((String) district.get("code")));
        a.put("address", detail);
        a.put("isDefault", "1".equals(r.get("isDefault")) ? 1 : 0);
    }

    /** The chosen default (or, when none is left, the first address) is the only default. */
    private static void keepOneDefault(List<Map<String, Object>> list, Map<String, Object> changed) {
        Map<String, Object> def = changed != null && num(changed.get("isDefault")) == 1 ? changed : null;
        for (Map<String, Object> a : list) {
            if (def == null && num(a.get("isDefault")) == 1) {
                def = a;
            }
        }
        if (def == null && !list.isEmpty()) {
            def = list.get(0);
        }
        for (Map<String, Object> a : list) {
            a.put("isDefault", a == def ? 1 : 0);
        }
    }

    private static String field(Request r, String key, String message) throws ApiError {
        String v = r.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError(BAD_ADDRESS, message);
        }
        return v.trim();
    }

    // ---------------------------------------------------------------- orders

    /** {proSkuId, regionCode} → UserConfirmOrders: credit, stock in the region, plans, default address. */
    private Object orderInfo(Request r) throws ApiError {
        Map<String, Object> sku = sku(r.getInt("proSkuId", 0));
        double price = num(sku.get("price"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("authStatus", r.user.authStatus);
        m.put("creditAvailable", r.user.number("creditAvailable"));
        m.put("stock", stock(sku, r.require("regionCode")));
        m.put("billDay", String.valueOf(mall.get("billDay")));
        m.put("firstPayList", firstPays(price));
        m.put("stageList", stages(price));
        Map<String, Object> def = null;
        for (Map<String, Object> a : addresses(r.user.uid)) {
            if (num(a.get("isDefault")) == 1) {
                def = a;
            }
        }
        m.put("shipAddress", def);
        return m;
    }

    /** {proSkuId, orderType (1 instalments, 2 full), shipAddressId, firstPay, stage, deliverWay} → {orderId}. */
    private synchronized Object submitOrder(Request r) throws ApiError {
        State.User u = r.user;
        Map<String, Object> sku = sku(r.getInt("proSkuId", 0));
        Map<String, Object> p = product(num(sku.get("proId")));
        int type = r.getInt("orderType", 0);
        if (type != 1 && type != 2) {
            throw new ApiError(BAD_ORDER, "请选择付款方式");
        }
        Map<String, Object> ship = address(u.uid, r.get("shipAddressId"));
        String city = city((String) ship.get("regionCode"));
        if (stock(sku, city) <= 0) {
            throw new ApiError(NO_STOCK, "该地区暂无库存");
        }
        Map<String, Object> deliver = pick(list(mall.get("deliverWays")), "dictKey", r.getInt("deliverWay", 0));
        if (deliver == null) {
            throw new ApiError(BAD_ORDER, "请选择配送方式");
        }
        double price = num(sku.get("price"));
        Map<String, Object> o = new ConcurrentHashMap<>();
        if (type == 1) {
            Map<String, Object> first = pick(firstPays(price), "FirstPayId", r.getInt("firstPay", 0));
            Map<String, Object> stage = pick(list(mall.get("stages")), "stageId", r.getInt("stage", 0));
            if (first == null || stage == null) {
                throw new ApiError(BAD_ORDER, "请选择首付和分期");
            }
            if (u.authStatus != 5) {
                throw new ApiError(NO_CREDIT, "您还未完成认证，暂不能分期购买");
            }
            double firstPay = num(first.get("FirstPayMoney"));
            if (firstPay + u.number("creditAvailable") < price) {
                throw new ApiError(NO_CREDIT, "可用额度不足，请提高首付金额");
            }
            int n = (int) num(stage.get("stageId"));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("firstPayAmount", firstPay);
            info.put("monthPayAmount", monthPay(price, first, stage).get("monthPay"));
            info.put("stageNum", n);
            o.put("stageInfo", info);
            o.put("creditAmount", money(price - firstPay));
        } else {
            o.put("creditAmount", 0.0);
        }
        Map<String, Integer> stock = stockOf(sku);
        stock.put(city, stock(sku, city) - 1);
        long id = nextOrder++;
        o.put("orderId", id);
        o.put("uid", u.uid);
        o.put("proId", id(p));
        o.put("skuId", id(sku));
        o.put("city", city);
        o.put("productName", p.get("proName"));
        o.put("productCoverImage", picture((String) sku.get("image")));
        o.put("proSkuAttrValList", specs(p, sku));
        o.put("productSkuPrice", price);
        o.put("totalAmount", price);
        o.put("orderType", type);
        o.put("orderStatus", WAIT_PAY);
        o.put("orderSubmitTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        o.put("closeAt", System.currentTimeMillis() + PAY_WINDOW);
        o.put("shipAddress", new LinkedHashMap<>(ship));
        o.put("deliverWay", deliver.get("dictValue"));
        o.put("creditPaid", false);
        o.put("cashPaid", false);
        o.put("deleted", false);
        state.orders.put(id, o);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("orderId", id);
        return m;
    }

    /** {currentPage, orderStatus (0 all)} → OrderListAll, newest first. */
    private Object orderList(Request r) {
        int status = r.getInt("orderStatus", 0);
        int page = Math.max(1, r.getInt("currentPage", 1));
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> o : orders(r.user.uid)) {
            if (status == 0 || num(o.get("orderStatus")) == status) {
                Map<String, Object> row = new LinkedHashMap<>(o);
                row.put("closeTimeStr", closeTime(o));
                mine.add(0, row);
            }
        }
        int totalPage = Math.max(1, (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        Map<String, Object> pageInfo = new LinkedHashMap<>();
        pageInfo.put("currentPage", page);
        pageInfo.put("totalPage", totalPage);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("orderList", mine.subList(Math.min(mine.size(), (page - 1) * PAGE_SIZE),
                Math.min(mine.size(), page * PAGE_SIZE)));
        m.put("page", pageInfo);
        return m;
    }

    /** {orderId}: an unpaid order is cancelled; its stock and any credit it took come back. */
    private synchronized Object cancel(Request r) throws ApiError {
        Map<String, Object> o = order(r);
        if (num(o.get("orderStatus")) != WAIT_PAY) {
            throw new ApiError(BAD_ORDER, "该订单不能取消");
        }
        close(o, CANCELLED);
        return null;
    }

    /** {orderId}: a closed, cancelled or completed order leaves the list. */
    private synchronized Object delete(Request r) throws ApiError {
        Map<String, Object> o = order(r);
        int status = (int) num(o.get("orderStatus"));
        if (status != TIMEOUT && status != CANCELLED && status != DONE) {
            throw new ApiError(BAD_ORDER, "该订单不能删除");
        }
        o.put("deleted", true);
        return null;
    }

    /** {orderId} → GoPayModel: the credit part and the cash part (a trade to pay through Alipay). */
    private synchronized Object payOrder(Request r) throws ApiError {
        Map<String, Object> o = unpaid(order(r));
        Map<String, Object> info = map(o.get("stageInfo"));
        double cash = info == null ? num(o.get("totalAmount")) : num(info.get("firstPayAmount"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", r.user.uid);
        m.put("orderType", o.get("orderType"));
        m.put("orderId", o.get("orderId"));
        m.put("firstPayAmount", info == null ? cash : info.get("firstPayAmount"));
        m.put("totalAmount", o.get("totalAmount"));
        m.put("stageNum", info == null ? 0 : info.get("stageNum"));
        m.put("creditPayAmount", o.get("creditAmount"));
        m.put("payTradeOrder", trade(o, cash));
        return m;
    }

    /**
     * {orderId, smsCode (type 11), tradePwd (double MD5)} → CreditPayModel {finish}: the credit part is taken
     * from the available credit and billed monthly; finish when no cash part is left to pay.
     */
    private synchronized Object credit(Request r) throws ApiError {
        State.User u = r.user;
        Map<String, Object> o = unpaid(order(r));
        if (num(o.get("orderType")) != 1) {
            throw new ApiError(BAD_ORDER, "该订单不是分期订单");
        }
        if (u.tradePwd == null) {
            throw new ApiError(BAD_TRADE_PWD, "请先设置交易密码");
        }
        if (!u.tradePwd.equalsIgnoreCase(r.require("tradePwd"))) {
            throw new ApiError(BAD_TRADE_PWD, "交易密码错误");
        }
        if (!state.checkSms(u.mobile, SMS_PAY, r.get("smsCode"), true)) {
            throw new ApiError(BAD_CODE, "验证码错误");
        }
        if (!Boolean.TRUE.equals(o.get("creditPaid"))) {
            double amount = num(o.get("creditAmount"));
            if (u.number("creditAvailable") < amount) {
                throw new ApiError(NO_CREDIT, "可用额度不足");
            }
            u.profile.put("creditAvailable", money(u.number("creditAvailable") - amount));
            o.put("creditPaid", true);
            makeBills(o);
        }
        boolean finish = Boolean.TRUE.equals(o.get("cashPaid"))
                || num(map(o.get("stageInfo")).get("firstPayAmount")) == 0;
        if (finish) {
            paid(o);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("finish", finish);
        return m;
    }

    /** The order is paid: it waits for delivery and the user is told. */
    private void paid(Map<String, Object> o) {
        o.put("orderStatus", WAIT_PRODUCT);
        state.notice((int) num(o.get("uid")), "订单消息", "您的订单" + o.get("orderId") + "（" + o.get("productName")
                + "）已支付成功，商家正在备货。");
    }

    private synchronized void orderCashPaid(Map<String, Object> trade) {
        Map<String, Object> o = state.orders.get(((Number) trade.get("referId")).longValue());
        if (o != null && num(o.get("orderStatus")) == WAIT_PAY) {
            o.put("cashPaid", true);
            if (num(o.get("orderType")) == 2 || Boolean.TRUE.equals(o.get("creditPaid"))) {
                paid(o);
            }
        }
    }

    private Map<String, Object> order(Request r) throws ApiError {
        Map<String, Object> o = state.orders.get((long) r.getInt("orderId", 0));
        if (o == null || num(o.get("uid")) != r.user.uid || Boolean.TRUE.equals(o.get("deleted"))) {
            throw new ApiError(BAD_ORDER, "订单不存在");
        }
        expire(o);
        return o;
    }

    private static Map<String, Object> unpaid(Map<String, Object> o) throws ApiError {
        if (num(o.get("orderStatus")) != WAIT_PAY) {
            throw new ApiError(BAD_ORDER, num(o.get("orderStatus")) == TIMEOUT ? "订单已超时关闭" : "该订单无需支付");
        }
        return o;
    }

    /** The user's orders that are not deleted, oldest first, closing those whose time to pay ran out. */
    private synchronized List<Map<String, Object>> orders(int uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : state.orders.values()) {
            if (num(o.get("uid")) == uid && !Boolean.TRUE.equals(o.get("deleted"))) {
                expire(o);
                out.add(o);
            }
        }
        return out;
    }

    private void expire(Map<String, Object> o) {
        if (num(o.get("orderStatus")) == WAIT_PAY && System.currentTimeMillis() > num(o.get("closeAt"))) {
            close(o, TIMEOUT);
        }
    }

    /** Ends an unpaid order: the stock, the credit taken and its bills go back. */
    private void close(Map<String, Object> o, int status) {
        o.put("orderStatus", status);
        Map<String, Object> sku = findSku((int) num(o.get("skuId")));
        if (sku != null) {
            String city = (String) o.get("city");
            stockOf(sku).put(city, stock(sku, city) + 1);
        }
        if (Boolean.TRUE.equals(o.get("creditPaid"))) {
            State.User u = state.users.get((int) num(o.get("uid")));
            u.profile.put("creditAvailable", money(u.number("creditAvailable") + num(o.get("creditAmount"))));
            o.put("creditPaid", false);
            state.bills.values().removeIf(b -> num(b.get("orderId")) == num(o.get("orderId")));
        }
        for (Map<String, Object> t : state.trades.values()) {
            if ("order".equals(t.get("kind")) && num(t.get("referId")) == num(o.get("orderId"))) {
                t.put("closed", true);
            }
        }
    }

    private static String closeTime(Map<String, Object> o) {
        long left = Math.max(0, (long) num(o.get("closeAt")) - System.currentTimeMillis()) / 1000;
        return left / 60 + "分" + left % 60 + "秒";
    }

    // ---------------------------------------------------------------- bills

    /** The credit part of an instalment order becomes one bill a month, due on the bill day. */
    private void makeBills(Map<String, Object> o) {
        Map<String, Object> info = map(o.get("stageInfo"));
        int n = (int) num(info.get("stageNum"));
        double principal = money(num(o.get("creditAmount")) / n);
        Calendar due = Calendar.getInstance();
        due.set(Calendar.DAY_OF_MONTH, (int) num(mall.get("billDay")));
        for (int i = 1; i <= n; i++) {
            due.add(Calendar.MONTH, 1);
            // the last bill takes what the rounded monthly principals leave over
            double rest = i < n ? 0 : money(num(o.get("creditAmount")) - principal * n);
            Map<String, Object> b = new ConcurrentHashMap<>();
            long id = nextBill++;
            b.put("billId", id);
            b.put("uid", o.get("uid"));
            b.put("orderId", o.get("orderId"));
            b.put("productName", o.get("productName"));
            b.put("term", i);
            b.put("stageNum", n);
            b.put("amount", money(num(info.get("monthPayAmount")) + rest));
            b.put("principal", money(principal + rest));
            b.put("dueDate", new SimpleDateFormat("yyyy-MM-dd").format(due.getTime()));
            b.put("paid", false);
            state.bills.put(id, b);
        }
    }

    /** {billId} → PayTradeOrder of the bill's monthly amount. */
    private synchronized Object payBill(Request r) throws ApiError {
        Map<String, Object> b = bill(r.user.uid, r.get("billId"));
        if (b == null) {
            throw new ApiError(NO_TRADE, "账单不存在");
        }
        if (Boolean.TRUE.equals(b.get("paid"))) {
            throw new ApiError(NO_TRADE, "该账单已还清");
        }
        return state.trade(r.user.uid, "bill", ((Number) b.get("billId")).longValue(),
                b.get("productName") + " 第" + b.get("term") + "/" + b.get("stageNum") + "期账单", num(b.get("amount")));
    }

    /** A repaid bill gives its principal back to the available credit; the last one completes the order. */
    private synchronized void billPaid(Map<String, Object> trade) {
        Map<String, Object> b = state.bills.get(((Number) trade.get("referId")).longValue());
        if (b == null || Boolean.TRUE.equals(b.get("paid"))) {
            return;
        }
        b.put("paid", true);
        State.User u = state.users.get((int) num(b.get("uid")));
        u.profile.put("creditAvailable", money(u.number("creditAvailable") + num(b.get("principal"))));
        boolean all = true;
        for (Map<String, Object> other : state.bills.values()) {
            all &= num(other.get("orderId")) != num(b.get("orderId")) || Boolean.TRUE.equals(other.get("paid"));
        }
        Map<String, Object> o = state.orders.get(((Number) b.get("orderId")).longValue());
        if (all && o != null) {
            o.put("orderStatus", DONE);
        }
        state.notice(u.uid, "账单消息", "您的" + trade.get("subject") + "已还款" + String.format("%.2f", num(b.get("amount"))) + "元。");
    }

    private Map<String, Object> bill(int uid, String id) {
        try {
            Map<String, Object> b = state.bills.get(Long.parseLong(id.trim()));
            return b != null && num(b.get("uid")) == uid ? b : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Bills of a kind: 1 this period's (the next unpaid one of each order), 2 later ones, 3 those issued. */
    private List<Map<String, Object>> bills(int uid, int type) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Object> current = new ArrayList<>();
        for (Map<String, Object> b : state.bills.values()) {
            if (num(b.get("uid")) != uid) {
                continue;
            }
            boolean paid = Boolean.TRUE.equals(b.get("paid"));
            boolean isCurrent = !paid && !current.contains(b.get("orderId"));
            if (isCurrent) {
                current.add(b.get("orderId"));
            }
            if (type == 1 ? isCurrent : type == 2 ? !paid && !isCurrent : paid || isCurrent) {
                out.add(b);
            }
        }
        return out;
    }

    /** user/myInfo's order badges and this period's bill. */
    private void myInfoPart(State.User u, Map<String, Object> info) {
        int[] counts = new int[13];
        for (Map<String, Object> o : orders(u.uid)) {
            counts[(int) num(o.get("orderStatus"))]++;
        }
        Map<String, Object> orderNum = new LinkedHashMap<>();
        orderNum.put("waitPay", counts[WAIT_PAY]);
        orderNum.put("paying", counts[REPAYING]);
        orderNum.put("waitProduct", counts[WAIT_PRODUCT]);
        info.put("orderNum", orderNum);
        List<Map<String, Object>> current = bills(u.uid, 1);
        if (!current.isEmpty()) {
            double sum = 0;
            for (Map<String, Object> b : current) {
                sum += num(b.get("amount"));
            }
            Map<String, Object> bill = new LinkedHashMap<>();
            bill.put("billAmount", String.format("%.2f", sum));
            bill.put("lastPayDay", current.get(0).get("dueDate"));
            bill.put("overdueDaySum", 0);
            info.put("bill", bill);
        }
    }

    // ---------------------------------------------------------------- Alipay

    /** A trade for the order's cash part (reused while unpaid). */
    private Map<String, Object> trade(Map<String, Object> o, double amount) {
        for (Map<String, Object> t : state.trades.values()) {
            if ("order".equals(t.get("kind")) && num(t.get("referId")) == num(o.get("orderId"))
                    && !Boolean.TRUE.equals(t.get("paid")) && !Boolean.TRUE.equals(t.get("closed"))) {
                return t;
            }
        }
        return state.trade((int) num(o.get("uid")), "order", ((Number) o.get("orderId")).longValue(),
                (String) o.get("productName"), amount);
    }

    /** {tradeOrderId} → the signed order string that the Alipay SDK takes (the whole reply's data). */
    private Object alipayParams(Request r) throws ApiError {
        Map<String, Object> t = null;
        try {
            t = state.trades.get(Long.parseLong(r.require("tradeOrderId")));
        } catch (NumberFormatException e) {
            // an unknown trade
        }
        if (t == null || num(t.get("uid")) != r.user.uid || Boolean.TRUE.equals(t.get("closed"))) {
            throw new ApiError(NO_TRADE, "交易不存在");
        }
        if (Boolean.TRUE.equals(t.get("paid"))) {
            throw new ApiError(NO_TRADE, "该交易已支付");
        }
        // The order string names sign_type=RSA2, but its sign comes from this class's own sign
        // method rather than an RSA signature. The Alipay app-payment order string carries an RSA2
        // signature made with the app's private key.
        String content = "app_id=2016000000000001&biz_content={\"out_trade_no\":\"" + t.get("tradeOrderId")
                + "\",\"total_amount\":\"" + String.format("%.2f", num(t.get("tradeAmount"))) + "\",\"subject\":\""
                + t.get("subject") + "\"}&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "&version=1.0";
        return new Reply(content + "&sign=" + sign(content));
    }

    /** {result}: the SDK's result, which carries the order string this server signed → {tradeSuccess}. */
    private Object queryTrade(Request r) {
        String result = r.get("result") == null ? "" : r.get("result");
        int at = result.lastIndexOf("&sign=");
        Matcher no = Pattern.compile("\"out_trade_no\":\"(\\d+)\"").matcher(result);
        Map<String, Object> t = null;
        if (at > 0 && sign(result.substring(0, at)).equals(result.substring(at + 6)) && no.find()) {
            t = state.trades.get(Long.parseLong(no.group(1)));
        }
        boolean success = false;
        if (t != null && num(t.get("uid")) == r.user.uid && !Boolean.TRUE.equals(t.get("closed"))) {
            synchronized (this) {
                if (!Boolean.TRUE.equals(t.get("paid"))) {
                    t.put("paid", true);
                    java.util.function.Consumer<Map<String, Object>> then = state.tradePaid.get(t.get("kind"));
                    if (then != null) {
                        then.accept(t);
                    }
                }
            }
            success = true;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("tradeSuccess", success);
        return m;
    }

    /** The signed sign-in string that the Alipay SDK's AuthTask takes (the whole reply's data). */
    private Object oauthParams(Request r) {
        // Signed the same way as the pay order string: a digest with this server's key, not the
        // RSA2 signature the string names and that Alipay's sign-in SDK expects.
        String content = "apiname=com.alipay.account.auth&app_id=2016000000000001&app_name=mc&auth_type=AUTHACCOUNT"
                + "&biz_type=openservice&method=alipay.open.auth.sdk.code.get&pid=2088000000000001"
                + "&product_id=APP_FAST_LOGIN&scope=kuaijie&sign_type=RSA2&target_id=" + r.user.uid + "-"
                + System.currentTimeMillis();
        return new Reply(content + "&sign=" + sign(content));
    }

    /** {authCode, tradePwd (double MD5)}: binds the Alipay account (the whole reply is MTAliPayBindUserModel). */
    private Object bindAlipay(Request r) throws ApiError {
        String code = r.require("authCode");
        if (r.user.tradePwd == null || !r.user.tradePwd.equalsIgnoreCase(r.require("tradePwd"))) {
            throw new ApiError(BAD_TRADE_PWD, "交易密码错误");
        }
        // The Alipay user id is built from the hash of the auth code itself. Alipay returns a user
        // id only after the server exchanges the auth code for an access token.
        String alipayId = "2088" + String.format("%012d", Math.abs((long) code.hashCode()));
        r.user.profile.put("alipayUserId", alipayId);
        return new Reply(null).with("uid", r.user.uid).with("alipayUserId", alipayId)
                .with("alipayUserAccount", r.user.mobile).with("alipayUserName", r.user.text("realName"));
    }

    /**
     * A SHA-256 digest of the text followed by signKey, in unpadded URL-safe Base64, so only this
     * instance can check it. Alipay's RSA2 is an RSA signature over SHA-256 in standard Base64,
     * checked with a public key.
     */
    private String sign(String content) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((content + signKey).getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(d);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- pages

    /** The shop page: the user's credit, the category links and the products. */
    private Object shopIndex(Request r) {
        StringBuilder b = new StringBuilder();
        if (r.user != null) {
            b.append(String.format("<p>可用额度 %.2f 元</p>%n", r.user.number("creditAvailable")));
        }
        b.append("<h2>分类</h2>\n<ul>\n");
        link(b, "all", "全部分类");
        link(b, "tools", "创客工具");
        link(b, "electronics", "电子元件");
        link(b, "apple", "手机专区");
        b.append("</ul>\n");
        products(b, null);
        return PagesApi.page("商城", b);
    }

    /** {categoryId}: the category's products. */
    private Object categoryPage(Request r) {
        int id = r.getInt("categoryId", 0);
        String name = "商品列表";
        for (Map<String, Object> g : rows(mall.get("categories"))) {
            Map<String, Object> c = pick(list(g.get("childList")), "categoryId", id);
            name = c != null ? (String) c.get("name") : name;
        }
        StringBuilder b = new StringBuilder();
        products(b, id);
        return PagesApi.page(name, b);
    }

    private void products(StringBuilder b, Integer categoryId) {
        b.append("<h2>商品</h2>\n<ul>\n");
        int n = 0;
        for (Map<String, Object> p : state.kind("product").values()) {
            if (categoryId == null || num(p.get("categoryId")) == categoryId) {
                link(b, "showproduct?proId=" + id(p), p.get("proName") + " ￥" + String.format("%.2f", num(p.get("price"))));
                n++;
            }
        }
        b.append(n == 0 ? "<li>暂无商品</li>\n" : "").append("</ul>\n");
    }

    /** {proId}: the product's pictures and description. */
    private Object detailPage(Request r) {
        Map<String, Object> p = state.kind("product").get(r.getInt("proId", 0));
        StringBuilder b = new StringBuilder();
        if (p == null) {
            return PagesApi.page("商品详情", b.append("<p>商品不存在</p>\n"));
        }
        b.append("<h2>").append(PagesApi.esc((String) p.get("proName"))).append("</h2>\n<p>")
                .append(PagesApi.esc((String) p.get("detail"))).append("</p>\n");
        for (String url : pictures(p.get("proImages"))) {
            b.append("<img src=\"").append(PagesApi.esc(url)).append("\">\n");
        }
        return PagesApi.page("商品详情", b);
    }

    /** {proSkuId}: the SKU's specification and one text of its product (params or packing). */
    private Object skuPage(Request r, String title, String key) {
        Map<String, Object> sku = findSku(r.getInt("proSkuId", 0));
        StringBuilder b = new StringBuilder();
        if (sku == null) {
            return PagesApi.page(title, b.append("<p>商品不存在</p>\n"));
        }
        Map<String, Object> p = state.kind("product").get((int) num(sku.get("proId")));
        b.append("<h2>").append(PagesApi.esc(p.get("proName") + " " + String.join(" ", specs(p, sku))))
                .append("</h2>\n<p>").append(PagesApi.esc((String) p.get(key))).append("</p>\n");
        return PagesApi.page(title, b);
    }

    /** {orderId}: the order with the actions its status allows. */
    private Object orderPage(Request r) {
        Map<String, Object> o = pageOrder(r);
        StringBuilder b = new StringBuilder();
        if (o == null) {
            return PagesApi.page("订单详情", b.append("<p>订单不存在</p>\n"));
        }
        Map<String, Object> ship = map(o.get("shipAddress"));
        Map<String, Object> info = map(o.get("stageInfo"));
        b.append("<h2>").append(PagesApi.esc(o.get("productName") + " " + String.join(" ", strings(o.get("proSkuAttrValList")))))
                .append("</h2>\n<p>订单号 ").append(o.get("orderId")).append("，").append(statusText(o)).append("</p>\n")
                .append(String.format("<p>总价 ￥%.2f，", num(o.get("totalAmount"))))
                .append(info == null ? "全款支付" : String.format("首付 ￥%.2f，月供 ￥%.2f×%d期", num(info.get("firstPayAmount")),
                        num(info.get("monthPayAmount")), (int) num(info.get("stageNum"))))
                .append("</p>\n<p>").append(PagesApi.esc(ship.get("realName") + " " + ship.get("mobile") + " "
                        + ship.get("regionName") + ship.get("address") + "，" + o.get("deliverWay"))).append("</p>\n<ul>\n");
        String q = "?orderId=" + o.get("orderId");
        switch ((int) num(o.get("orderStatus"))) {
            case WAIT_PAY:
                link(b, "orderpay" + q, "去支付");
                link(b, "ordercancel" + q, "取消订单");
                break;
            case WAIT_PRODUCT:
                link(b, "ordertrack" + q, "查看物流");
                break;
            case REPAYING:
                break;
            default:
                link(b, "orderdelete" + q, "删除订单");
        }
        return PagesApi.page("订单详情", b.append("</ul>\n"));
    }

    /** {orderId}: where the order is. */
    private Object trackPage(Request r) {
        Map<String, Object> o = pageOrder(r);
        StringBuilder b = new StringBuilder();
        if (o == null) {
            return PagesApi.page("物流跟踪", b.append("<p>订单不存在</p>\n"));
        }
        b.append("<p>订单号 ").append(o.get("orderId")).append("</p>\n<ol>\n<li>")
                .append(o.get("orderSubmitTime")).append(" 订单已提交</li>\n");
        if (num(o.get("orderStatus")) == WAIT_PRODUCT || num(o.get("orderStatus")) == REPAYING
                || num(o.get("orderStatus")) == DONE) {
            b.append("<li>订单已支付，商家正在备货，将发往").append(PagesApi.esc((String) map(o.get("shipAddress")).get("regionName")))
                    .append("</li>\n");
        }
        return PagesApi.page("物流跟踪", b.append("</ol>\n"));
    }

    /** {billType 1|2|3, billId?}: the user's bills of that kind, or one bill, with repay and pay-ahead links. */
    private Object billPage(Request r) {
        StringBuilder b = new StringBuilder();
        if (r.user == null) {
            b.append("<ul>\n");
            link(b, "nologin", "请先登录");
            return PagesApi.page("我的账单", b.append("</ul>\n"));
        }
        int type = r.getInt("billType", 1);
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> one = r.get("billId") == null ? null : bill(r.user.uid, r.get("billId"));
        if (one != null) {
            list.add(one);
        } else {
            list = bills(r.user.uid, type);
        }
        b.append("<ul>\n");
        for (Map<String, Object> bill : list) {
            String q = "?billId=" + bill.get("billId");
            boolean paid = Boolean.TRUE.equals(bill.get("paid"));
            b.append("<li>").append(PagesApi.esc(bill.get("productName") + " 第" + bill.get("term") + "/"
                    + bill.get("stageNum") + "期")).append(String.format(" ￥%.2f", num(bill.get("amount"))))
                    .append(" ").append(paid ? "已还清" : "到期日 " + bill.get("dueDate")).append("<ul>\n");
            if (!paid && type == 2 && one == null) {
                link(b, "pay_ahead" + q, "提前还款");
            } else if (!paid) {
                link(b, "repay" + q, "立即还款");
                link(b, "pay_ahead_postpone" + q, "申请延期");
            }
            link(b, "showbill" + q, "账单详情");
            link(b, "showorder?orderId=" + bill.get("orderId"), "查看订单");
            b.append("</ul></li>\n");
        }
        b.append(list.isEmpty() ? "<li>暂无账单</li>\n" : "").append("</ul>\n");
        return PagesApi.page(type == 2 ? "未出账单" : type == 3 ? "已出账单" : "本期账单", b);
    }

    /** {billId}: one unpaid bill with the action of the page (pay ahead, postpone). */
    private Object billActionPage(Request r, String title, String command, String text) {
        Map<String, Object> bill = r.user == null || r.get("billId") == null ? null : bill(r.user.uid, r.get("billId"));
        StringBuilder b = new StringBuilder();
        if (bill == null) {
            return PagesApi.page(title, b.append("<p>账单不存在</p>\n"));
        }
        b.append("<p>").append(PagesApi.esc(bill.get("productName") + " 第" + bill.get("term") + "/" + bill.get("stageNum")
                + "期")).append(String.format(" ￥%.2f，到期日 ", num(bill.get("amount")))).append(bill.get("dueDate")).append("</p>\n");
        if (Boolean.TRUE.equals(bill.get("paid"))) {
            b.append("<p>该账单已还清</p>\n");
        } else if (command != null) {
            b.append("<ul>\n");
            link(b, command + "?billId=" + bill.get("billId"), text);
            b.append("</ul>\n");
        } else {
            b.append("<p>延期还款请联系客服办理。</p>\n");
        }
        return PagesApi.page(title, b);
    }

    private Object protocolPage(Request r) {
        StringBuilder b = new StringBuilder("<h2>分期服务协议</h2>\n");
        b.append("<p>用户以信用额度分期购买商品，首付以外的金额由可用额度支付，按所选期数每月还款，每期含本金与服务费。</p>\n");
        b.append("<p>每月").append(mall.get("billDay")).append("号为还款日，请按时还款；还款后相应本金恢复为可用额度。</p>\n");
        return PagesApi.page("分期服务协议", b);
    }

    private Map<String, Object> pageOrder(Request r) {
        Map<String, Object> o = r.user == null ? null : state.orders.get((long) r.getInt("orderId", 0));
        if (o == null || num(o.get("uid")) != r.user.uid || Boolean.TRUE.equals(o.get("deleted"))) {
            return null;
        }
        synchronized (this) {
            expire(o);
        }
        return o;
    }

    private static String statusText(Map<String, Object> o) {
        switch ((int) num(o.get("orderStatus"))) {
            case WAIT_PAY: return "待支付，剩余" + closeTime(o);
            case WAIT_PRODUCT: return "待收货";
            case REPAYING: return "还款中";
            case DONE: return "已完成";
            case TIMEOUT: return "超时关闭";
            default: return "已取消";
        }
    }

    private static void link(StringBuilder b, String command, String text) {
        b.append("<li><a href=\"campus-command://").append(PagesApi.esc(command)).append("\">")
                .append(PagesApi.esc(text)).append("</a></li>\n");
    }

    // ---------------------------------------------------------------- catalogue helpers

    private Map<String, Object> product(int proId) throws ApiError {
        Map<String, Object> p = state.kind("product").get(proId);
        if (p == null || p.get("skus") == null) {
            throw new ApiError(NO_PRODUCT, "商品不存在");
        }
        return p;
    }

    private Map<String, Object> product(double proId) throws ApiError {
        return product((int) proId);
    }

    private Map<String, Object> sku(int skuId) throws ApiError {
        Map<String, Object> sku = findSku(skuId);
        if (sku == null) {
            throw new ApiError(NO_PRODUCT, "商品不存在");
        }
        return sku;
    }

    private Map<String, Object> findSku(int skuId) {
        for (Map<String, Object> p : state.kind("product").values()) {
            for (Map<String, Object> sku : rows(p.get("skus"))) {
                if (id(sku) == skuId) {
                    sku.put("proId", id(p));
                    return sku;
                }
            }
        }
        return null;
    }

    /** The list fields other areas read from a product row (CollectList): name, picture, prices, plan. */
    private void summarize(Map<String, Object> p) {
        Map<String, Object> sku = null;
        for (Map<String, Object> s : rows(p.get("skus"))) {
            if (sku == null || id(s) == num(p.get("skuId"))) {
                sku = s;
            }
        }
        if (sku == null) {
            return;
        }
        double price = num(sku.get("price"));
        p.put("objName", p.get("proName"));
        p.put("skuImg", picture((String) sku.get("image")));
        p.put("price", price);
        p.put("originPrice", num(sku.get("originPrice")));
        p.put("minStageAmountStr", String.format("%.2f", minMonthPay(price)));
        int maxStage = 0;
        for (Map<String, Object> s : rows(mall.get("stages"))) {
            maxStage = Math.max(maxStage, (int) num(s.get("stageId")));
        }
        p.put("maxStageNum", String.valueOf(maxStage));
    }

    /** The SKU's attribute values in the product's attribute order, e.g. ["进阶版", "蓝色"]. */
    private static List<String> specs(Map<String, Object> p, Map<String, Object> sku) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> a : rows(p.get("attrs"))) {
            for (Map<String, Object> v : rows(a.get("values"))) {
                if (list(sku.get("values")).contains(v.get("id"))) {
                    out.add((String) v.get("name"));
                }
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Integer> stockOf(Map<String, Object> sku) {
        Object s = sku.get("stock");
        if (!(s instanceof Map)) {
            s = new LinkedHashMap<String, Integer>();
            sku.put("stock", s);
        }
        return (Map<String, Integer>) s;
    }

    /** The SKU's stock in the city of a region code (a city or a district). */
    private int stock(Map<String, Object> sku, String regionCode) {
        String city = city(regionCode);
        Object n = city == null ? null : stockOf(sku).get(city);
        return n == null ? 0 : (int) num(n);
    }

    private Map<String, Object> region(String code) {
        for (Map<String, Object> g : regions) {
            if (g.get("code").equals(code == null ? null : code.trim())) {
                return g;
            }
        }
        return null;
    }

    private String city(String code) {
        Map<String, Object> g = region(code);
        if (g == null || num(g.get("level")) == 1) {
            return null;
        }
        return num(g.get("level")) == 2 ? (String) g.get("code") : (String) g.get("parentCode");
    }

    /** e.g. "北京市 北京市 海淀区". */
    private String regionName(String code) {
        Map<String, Object> g = region(code);
        if (g == null) {
            return "";
        }
        String parent = regionName((String) g.get("parentCode"));
        return parent.isEmpty() ? (String) g.get("name") : parent + " " + g.get("name");
    }

    private List<Map<String, Object>> firstPays(double price) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : rows(mall.get("firstPays"))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("FirstPayId", f.get("FirstPayId"));
            m.put("FirstPayName", f.get("FirstPayName"));
            m.put("FirstPayMoney", money(price * num(f.get("share"))));
            out.add(m);
        }
        return out;
    }

    /** Each term with its monthly amount for every first payment: principal share plus the monthly service fee. */
    private List<Map<String, Object>> stages(double price) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : rows(mall.get("stages"))) {
            List<Object> pays = new ArrayList<>();
            for (Map<String, Object> f : firstPays(price)) {
                pays.add(monthPay(price, f, s));
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("stageId", s.get("stageId"));
            m.put("stageName", s.get("stageName"));
            m.put("monthPayList", pays);
            out.add(m);
        }
        return out;
    }

    private Map<String, Object> monthPay(double price, Map<String, Object> first, Map<String, Object> stage) {
        double financed = price - num(first.get("FirstPayMoney"));
        double principal = money(financed / num(stage.get("stageId")));
        double service = money(financed * num(stage.get("rate")));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("firstPayId", first.get("FirstPayId"));
        m.put("monthPay", money(principal + service));
        m.put("principal", principal);
        m.put("service", service);
        return m;
    }

    private double minMonthPay(double price) {
        double min = Double.MAX_VALUE;
        for (Map<String, Object> s : stages(price)) {
            for (Map<String, Object> m : rows(s.get("monthPayList"))) {
                min = Math.min(min, num(m.get("monthPay")));
            }
        }
        return min == Double.MAX_VALUE ? price : min;
    }

    private String picture(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        state.files.putIfAbsent(path, PICTURE);
        return server.baseUrl() + path;
    }

    private List<String> pictures(Object paths) {
        List<String> out = new ArrayList<>();
        for (String p : strings(paths)) {
            out.add(picture(p));
        }
        return out;
    }

    // ---------------------------------------------------------------- plain values

    private static Map<String, Object> pick(List<Map<String, Object>> rows, String key, int value) {
        for (Map<String, Object> row : rows) {
            if (num(row.get(key)) == value) {
                return row;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Object o) {
        return o instanceof List ? (List<T>) o : new ArrayList<>();
    }

    private static List<Map<String, Object>> rows(Object o) {
        return list(o);
    }

    private static List<String> strings(Object o) {
        List<String> out = new ArrayList<>();
        for (Object s : list(o)) {
            out.add(String.valueOf(s));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    private static int id(Map<String, Object> row) {
        return (int) num(row.get("id"));
    }

    static double num(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        try {
            return o == null ? 0 : Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
