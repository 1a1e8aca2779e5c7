/*
 * Robolectric tests drive the app's shop flow against the CampusApiServer returned by
 * Screens.server(). Most tests register a fresh buyer straight into the server state, sign in
 * through the login screen, then tap links, rows and buttons and check texts, started screens and
 * server records. Web pages are not rendered: page() fetches the URL the WebView was last given,
 * href() pulls a campus-command link out of that HTML, and tap() hands the link to the app's
 * WebViewClient as a finger would. Helpers build on each other (product, toOrder, placeOrder), so
 * each step waits for the previous screen's server reply. PayTask.paid is static and is cleared
 * after every test.
 */
package com.velnorex.makershelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import campusapi.CampusApiServer;
import campusapi.State;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnorex.makershelper.activity.MTMainPlatformActivity;
import com.velnorex.makershelper.activity.ZoomImgActivity;
import com.velnorex.makershelper.activity.alipay.MTAliPayManagerActivity;
import com.velnorex.makershelper.activity.alipay.pay_2.MTAliPayActivity;
import com.velnorex.makershelper.activity.mall.MTProductDetailActivity;
import com.velnorex.makershelper.activity.mall.MyBillActivity;
import com.velnorex.makershelper.activity.mall.PayResultActivity;
import com.velnorex.makershelper.activity.mall.ProductDetailActivity;
import com.velnorex.makershelper.activity.mall.SortListActivity;
import com.velnorex.makershelper.activity.mall.ValidateTradePwdActivity;
import com.velnorex.makershelper.activity.mall.WebViewActivity;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.widget.flowlayout.TagFlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.velnorex.makershelper.Screens.findShown;
import static com.velnorex.makershelper.Screens.text;
import static com.velnorex.makershelper.Screens.toast;

/** The Mall tab, categories, products, orders, credit and Alipay payment, bills, JNewPay. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

    /** abc12345 and 135790 as the app sends them (double MD5). */
    private static final String PASSWORD = "e8fe425a6f5fe67b9d4503db281988ac";
    private static final String TRADE_PASSWORD = "19bac8d3b8b9fc6c47de6e55a47f3bd0";
    /**
     * Static, so it keeps counting across the test instances JUnit creates; each buyer() call gets
     * a distinct mobile number. For example, the third call formats 3 as 0003 and registers
     * 13700000003.
     */
    private static int buyers;

    /**
     * Set before each test; buyer(), bill(), status() and sendCode() read and change its state
     * directly, without going through the app.
     */
    private CampusApiServer server;

    @Before
    public void startServer() throws Exception {
        server = Screens.server();
    }

    @After
    public void unpaid() {
        // billTabsRepayAndPayAhead sets PayTask.paid to true so its repayment succeeds. Clearing
        // it here keeps Alipay payments in the other tests failing as they expect, whatever order
        // the tests run in.
        PayTask.paid = false;
    }

    // Mall tab, categories

    @Test
    public void mallTabLinksOpenProductsAndCategories() throws Exception {
        // The shop page belongs to the Mall tab's WebView, and the server builds it for this
        // buyer, so the credit shown is the 5000 given to buyer().
        Activity host = signIn(buyer(5000, false));
        String page = page(web(host));
        assertTrue(page.contains("可用额度 5000.00 元"));
        assertTrue(page.contains("校园轻薄笔记本 ￥3999.00"));
        assertEquals(MTProductDetailActivity.class, opened(host, "showproduct?proId=2").getClass());
        assertEquals(WebViewActivity.class, opened(host, "tools").getClass());
        assertEquals(SortListActivity.class, opened(host, "all").getClass());
        // This category link starts no screen: the app loads the product list into the same
        // WebView, so the test checks that WebView's last loaded URL instead.
        tap(web(host), href(page, "apple"));
        assertEquals(Constant.BASE_URL + "html/shop/proPhoneList?categoryId=123", Shadows.shadowOf(web(host)).getLastLoadedUrl());
    }

    @Test
    public void categoryOpensItsProductPage() throws Exception {
        // The category row opens a web screen whose page lists only that category's products:
        // product 2 is linked and product 1 is not.
        Activity sorts = opened(signIn(buyer(5000, false)), "all");
        clickRow((ListView) sorts.findViewById(R.id.ev_sortlist), "笔记本");
        String products = page(web(Screens.next(sorts)));
        assertTrue(products.contains("<title>笔记本</title>"));
        assertTrue(products.contains("campus-command://showproduct?proId=2"));
        assertFalse(products.contains("proId=1"));
    }

    // product, SKU, region

    @Test
    public void productShowsPicturesLikesSkusAndStockByRegion() throws Exception {
        // Product 1 has two pictures; tapping the pager's first page passes both URLs to the zoom
        // screen in the "s" extra.
        Activity host = signIn(buyer(5000, false));
        final Activity detail = product(host, 1);
        assertEquals("创客开发板套件", text(detail, R.id.product_title));
        assertEquals("￥299.00", text(detail, R.id.spec_price));
        assertEquals("立即购买", text(detail, R.id.btn_text));

        ((ViewGroup) detail.findViewById(R.id.vp_vpager)).getChildAt(0).performClick();
        Intent zoom = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(2, zoom.getStringArrayListExtra("s").size());
        assertTrue(Screens.start(zoom) instanceof ZoomImgActivity);
        GridView likes = (GridView) detail.findViewById(R.id.like_grid);
        // Tapping a liked product starts its detail screen with its proId as the "id" extra.
        clickRow(likes, "校园轻薄笔记本");
        assertEquals(2, Shadows.shadowOf(detail).getNextStartedActivity().getIntExtra("id", 0));

        // Choosing another spec updates the selected text at once, but the price comes from a
        // later server reply, hence the await.
        click(detail, R.id.spec_layout);
        clickText(detail.findViewById(R.id.list), "进阶版");
        assertEquals("已选：进阶版  蓝色  ", text(detail, R.id.selected_spec));
        Screens.await(() -> "￥499.00".equals(text(detail, R.id.spec_price)));
        assertTrue(detail.findViewById(R.id.buy_btn).isEnabled());
        click(detail, R.id.close_img);

        // The region sheet has two levels: the first tap picks a province and switches the title
        // to city choice, the second picks the city. For this product and city the reply reports
        // no stock, which disables the buy button.
        click(detail, R.id.delivery_layout);
        ListView regions = (ListView) detail.findViewById(R.id.region_list);
        clickRow(regions, "上海市");
        Screens.await(() -> "选择城市".equals(text(detail, R.id.select_title)));
        clickRow(regions, "上海市");
        Screens.await(() -> "暂无库存".equals(text(detail, R.id.btn_text)));
        assertEquals("上海市上海市", text(detail, R.id.delivery_text));
        assertFalse(detail.findViewById(R.id.buy_btn).isEnabled());
    }

    @Test
    public void reopenedRegionSheetStartsAtTheProvinces() throws Exception {
        // Closes the sheet while it shows cities. On reopening, the list must be back at
        // provinces; otherwise the first tap would be taken as a city and the delivery text would
        // not become province plus city.
        final Activity detail = product(signIn(buyer(5000, false)), 1);
        ListView regions = (ListView) detail.findViewById(R.id.region_list);
        click(detail, R.id.delivery_layout);
        clickRow(regions, "上海市");
        Screens.await(() -> "选择城市".equals(text(detail, R.id.select_title)));
        click(detail, R.id.close_region);
        click(detail, R.id.delivery_layout);
        clickRow(regions, "北京市");
        Screens.await(() -> "选择城市".equals(text(detail, R.id.select_title)));
        clickRow(regions, "北京市");
        Screens.await(() -> "北京市北京市".equals(text(detail, R.id.delivery_text)));
    }

    @Test
    public void productWithoutPicturesOpens() throws Exception {
        Activity host = signIn(buyer(5000, false));
        // Changes the product record the server answers with; put returns the old picture list so
        // it can be put back.
        Map<String, Object> p = server.state.kind("product").get(2);
        Object pictures = p.put("proImages", new ArrayList<String>());
        try {
            assertEquals("校园轻薄笔记本", text(product(host, 2), R.id.product_title));
        } finally {
            // Runs even when the assertion fails, so later reads of product 2 get their pictures
            // again.
            p.put("proImages", pictures);
        }
    }

    /**
     * There is no assertion: the test fails only if handling the late spec reply on the destroyed
     * screen throws.
     */
    @Test
    public void olderProductScreenLeftBeforeTheSpecReplyTakesItQuietly() throws Exception {
        // Built directly, without sign-in, so the controller can later take the screen through
        // pause, stop and destroy.
        ActivityController<ProductDetailActivity> screen = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("id", 1)).setup();
        final Activity detail = screen.get();
        Screens.await(() -> text(detail, R.id.spec_price).length() > 0);
        click(detail, R.id.spec_layout);
        clickText(detail.findViewById(R.id.list), "进阶版"); // asks for that spec's price
        screen.pause().stop().destroy(); // the user leaves before the reply is handled
        Screens.awaitLateReplies(); // the reply arrives meanwhile
    }

    // favourite, my collections

    @Test
    public void favouriteProductShowsInMyCollections() throws Exception {
        // The favourite button toggles: add, remove (which leaves this user's server list empty),
        // then add again. Each step waits for its own toast because every toggle is a server round
        // trip.
        State.User u = buyer(5000, false);
        final Activity host = signIn(u);
        Activity detail = product(host, 2);
        click(detail, R.id.collect_btn);
        awaitToast("收藏成功");
        click(detail, R.id.collect_btn);
        awaitToast("已取消收藏");
        assertTrue(server.state.collects(u.uid).isEmpty());
        click(detail, R.id.collect_btn);
        awaitToast("收藏成功");
        click(host, R.id.ll_my);
        Screens.await(() -> text(host, R.id.user_name).length() > 0);
        click(host, R.id.ll_my_collect);
        final View collect = Screens.next(host).getWindow().getDecorView();
        clickText(collect, "工具");
        Screens.await(() -> findShown(collect, "校园轻薄笔记本") != null);
    }

    // the whole purchase

    @Test
    public void verifiedUserBuysOnInstalmentsAndFindsTheOrder() throws Exception {
        // This buyer has no address, so the order screen shows the add-address row instead of
        // address details.
        State.User u = buyer(5000, false);
        Activity detail = product(myTab(signIn(u)), 2);
        click(detail, R.id.buy_btn);
        final Activity orders = Screens.next(detail);
        Screens.await(() -> orders.findViewById(R.id.rl_noaddrs).getVisibility() == View.VISIBLE);
        final TagFlowLayout terms = (TagFlowLayout) orders.findViewById(R.id.flowlayout);
        // Keeps the current instalment adapter so the later await can tell that the terms were
        // rebuilt after the address was added.
        final Object before = terms.getAdapter();

        click(orders, R.id.rl_noaddrs);
        Activity add = Screens.next(orders);
        Screens.type(add, R.id.et_name, "李雷");
        Screens.type(add, R.id.et_addr, "学院路1号");
        click(add, R.id.tv_place);
        // The place picker is a popup whose single list is reused for province, city and district,
        // each level loaded from the server behind a dialog.
        ListView places = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list_content);
        for (String place : new String[]{"北京市", "北京市", "海淀区"}) {
            Screens.await(() -> !ShadowDialog.getLatestDialog().isShowing()); // the level before has loaded
            clickRow(places, place);
        }
        click(add, R.id.btn_next);
        awaitToast("添加成功");
        Screens.await(() -> text(orders, R.id.tv_userinfo).startsWith("李雷") && terms.getAdapter() != before);
        // The first address a user adds becomes the default.
        assertEquals(1, server.state.addresses.get(u.uid).get(0).get("isDefault"));
        assertEquals("北京市 北京市 海淀区学院路1号", text(orders, R.id.tv_useraddr));
        assertEquals("￥0.00", text(orders, R.id.first_pay));
        assertEquals("快递配送", text(orders, R.id.tv_distribution));
        clickText(terms, "6期");
        assertEquals("￥690.49", text(orders, R.id.tv_cycle_pay));

        click(orders, R.id.btn_submit);
        final Activity pay = Screens.awaitNext(orders);
        assertTrue(pay instanceof ValidateTradePwdActivity);
        assertEquals("￥3999.00", text(pay, R.id.credit_value));
        assertEquals("6期", text(pay, R.id.stage_value));
        // Pays with the correct trade password and the code the server stored for this mobile.
        pay(pay, "135790", sendCode(pay, u));
        Activity result = Screens.awaitNext(pay);
        assertTrue(result instanceof PayResultActivity);
        assertEquals("支付成功", text(result, R.id.result_text));
        // The full price of 3999.00 is taken from the 5000 credit: 5000 − 3999 = 1001.
        assertEquals(1001.0, u.number("creditAvailable"), 0.001);

        // The result button opens the order list filtered to orders awaiting receipt, where
        // exactly one row is the new order.
        click(result, R.id.check_btn);
        final Activity mine = Screens.next(result);
        assertEquals("待收货订单", text(mine, R.id.tv_title_content));
        Screens.await(() -> findShown(list(mine), "校园轻薄笔记本") != null);
        assertEquals(1, rows(mine));
        assertEquals("待收货", text(mine, R.id.tv_order_status));
        click(mine, R.id.bt_flow_order);
        // The logistics page carries the delivery address chosen above.
        assertTrue(page(web(Screens.next(mine))).contains("订单已支付，商家正在备货，将发往北京市 北京市 海淀区"));
    }

    // checks

    @Test
    public void orderChecksShowTheirMessages() throws Exception {
        // A credit of 100 is far below the 3999.00 price, so the instalment submit is refused with
        // a dialog before the missing address is looked at.
        State.User poor = buyer(100, false);
        final Activity orders = toOrder(signIn(poor), 2);
        click(orders, R.id.btn_submit);
        assertTrue(dialogSays("可用额度不足，请提高首付金额"));
        // Paying in full hides the first-payment block, so the next submit gets past the credit
        // check to the address check.
        click(orders, R.id.cbox_full_payment);
        assertEquals(View.GONE, orders.findViewById(R.id.ll_first_pays_outbom).getVisibility());
        click(orders, R.id.btn_submit);
        assertEquals("收货地址不能为空", toast());
        TextView agreement = (TextView) orders.findViewById(R.id.tv_agreement);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        assertTrue(page(web(Screens.next(orders))).contains("<title>分期服务协议</title>"));
        // Unticking the agreement disables submit, and no step here created an order for this
        // user.
        click(orders, R.id.checkbox);
        assertFalse(orders.findViewById(R.id.btn_submit).isEnabled());
        assertTrue(server.state.orders.values().stream().noneMatch(o -> o.get("uid").equals(poor.uid)));
    }

    @Test
    public void orderInfoLoadedWithoutTheAgreementLeavesSubmitOff() throws Exception {
        // This buyer has a default address. The agreement is unticked before another address is
        // picked and the terms reload.
        final Activity orders = toOrder(signIn(buyer(5000, true)), 2);
        Screens.await(() -> text(orders, R.id.tv_userinfo).length() > 0);
        click(orders, R.id.checkbox);
        final TagFlowLayout terms = (TagFlowLayout) orders.findViewById(R.id.flowlayout);
        final Object before = terms.getAdapter();
        click(orders, R.id.rl_useraddr);
        // The address row starts the address list for a result; the test runs that screen, picks a
        // row and delivers its result back by hand, as the framework would.
        Intent pick = Shadows.shadowOf(orders).getNextStartedActivityForResult().intent;
        Activity addresses = Screens.start(pick);
        clickRow((ListView) addresses.findViewById(R.id.list_addr), "李雷");
        Shadows.shadowOf(orders).receiveResult(pick, Shadows.shadowOf(addresses).getResultCode(),
                Shadows.shadowOf(addresses).getResultIntent());
        Screens.await(() -> terms.getAdapter() != before);
        // Rebuilding the terms after the address change must not turn submit back on while the
        // agreement stays unticked.
        assertFalse(orders.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void creditPaymentChecksPasswordCodeAndCredit() throws Exception {
        State.User u = buyer(5000, true);
        // An instalment order on the default address; placeOrder returns the trade-password
        // screen.
        Activity pay = placeOrder(myTab(signIn(u)), 2, false);
        String code = sendCode(pay, u);
        // Each refused attempt leaves the screen open, so pay() can type again over the old input.
        pay(pay, "111111", code);
        awaitToast("交易密码错误");
        pay(pay, "135790", "000000");
        awaitToast("验证码错误");
        // Credit is lowered on the server only after the code was sent; the refusal must leave it
        // untouched.
        u.profile.put("creditAvailable", 100.0);
        pay(pay, "135790", code);
        awaitToast("可用额度不足");
        assertEquals(100.0, u.number("creditAvailable"), 0.001);

        // Backing out of the payment screen leads to a failure result whose button only returns.
        pay.onBackPressed();
        Activity result = Screens.next(pay);
        assertEquals("支付失败：交易验证取消", text(result, R.id.result_text_tip));
        assertEquals("返回", text(result, R.id.check_btn));
    }

    // Alipay, my orders

    @Test
    public void unverifiedUserPaysInFullThroughAlipayWhichStaysUnpaid() throws Exception {
        State.User u = buyer(5000, true);
        // With authStatus 0, instalments are refused with a dialog, while full payment goes on to
        // the Alipay screen.
        u.authStatus = 0;
        Activity orders = toOrder(signIn(u), 1);
        click(orders, R.id.btn_submit);
        assertTrue(dialogSays("您还未完成认证，暂不能分期购买"));
        click(orders, R.id.cbox_full_payment);
        click(orders, R.id.btn_submit);
        Activity alipay = Screens.awaitNext(orders);
        assertTrue(alipay instanceof MTAliPayActivity);
        assertEquals("确认支付 ￥299.00", text(alipay, R.id.commit_pay_btn));
        click(alipay, R.id.commit_pay_btn);
        // PayTask.paid is false here, so the payment reports failure and the order keeps status 1.
        Screens.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, status(u));
    }

    @Test
    public void myOrdersOpenPayCancelAndDelete() throws Exception {
        final State.User u = buyer(5000, true);
        Activity host = signIn(u);
        // placeOrder with full payment ends on the Alipay screen; the order stays unpaid and is
        // counted on the My tab.
        placeOrder(host, 1, true);
        click(host, R.id.ll_my);
        Screens.await(() -> "1".equals(text(host, R.id.order_nopay_num)));
        click(host, R.id.rl_order_nopay);
        final Activity mine = Screens.next(host);
        // Tapping the row opens the order's web detail page, whose orderpay link starts the Alipay
        // screen again.
        clickRow(list(mine), "创客开发板套件");
        assertEquals(1, rows(mine));
        assertEquals("待支付", text(mine, R.id.tv_order_status));
        Activity detail = Screens.next(mine);
        String page = page(web(detail));
        assertTrue(page.contains("待支付"));
        tap(web(detail), href(page, "orderpay"));
        assertTrue(Screens.awaitNext(detail) instanceof MTAliPayActivity);

        // Cancelling asks for confirmation; after 确定 the row shows cancelled and the server status
        // becomes 12.
        click(mine, R.id.bt_remove_order);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        Screens.await(() -> "已取消".equals(text(mine, R.id.tv_order_status)));
        assertEquals(12, status(u));
        ((BaseAdapter) ((HeaderViewListAdapter) list(mine).getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        idle(); // the list binds its rows again, as scrolling or a refresh would
        assertEquals("已取消", text(mine, R.id.tv_order_status));
        // Deleting the cancelled order, after confirmation, removes its row and leaves no data
        // rows.
        click(mine, R.id.iv_order_del);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        Screens.await(() -> rows(mine) == 0);
    }

    @Test
    public void payButtonOfMyOrdersGoesOnToCreditPayment() throws Exception {
        State.User u = buyer(5000, true);
        final Activity host = myTab(signIn(u));
        // An instalment order left unpaid: the payment screen placeOrder returns is not used, so
        // the order waits in the unpaid list.
        placeOrder(host, 2, false);
        click(host, R.id.ll_my);
        Screens.await(() -> "1".equals(text(host, R.id.order_nopay_num)));
        click(host, R.id.rl_order_nopay);
        final Activity mine = Screens.next(host);
        Screens.await(() -> findShown(list(mine), "校园轻薄笔记本") != null);
        // For this instalment order the row's pay button leads to the trade-password screen, not
        // Alipay; after paying, the server status is 5.
        click(mine, R.id.bt_go_pay);
        Activity pay = Screens.awaitNext(mine);
        assertTrue(pay instanceof ValidateTradePwdActivity);
        pay(pay, "135790", sendCode(pay, u));
        assertEquals("支付成功", text(Screens.awaitNext(pay), R.id.result_text));
        assertEquals(5, status(u));
    }

    // bills, repay

    @Test
    public void billTabsRepayAndPayAhead() throws Exception {
        // Two bills of the same order, for terms 1 and 2, each of 345.00; the My tab's month bill
        // shows 345.00.
        State.User u = buyer(4000, false);
        long first = bill(u, 1);
        long second = bill(u, 2);
        final Activity host = signIn(u);
        click(host, R.id.ll_my);
        Screens.await(() -> "￥345.00".equals(text(host, R.id.user_month_bill)));
        click(host, R.id.ll_user_month_bill);
        Activity bills = Screens.next(host);
        assertTrue(bills instanceof MyBillActivity);
        // tab() picks each fragment by the billType in its URL; the billType 2 page lists the
        // second term.
        WebView current = tab(bills, 1);
        WebView later = tab(bills, 2);
        String page = page(later);
        assertTrue(page.contains("第2/2期 ￥345.00"));
        // The pay-ahead link opens a web screen at AHEADPAY_RUL plus the bill id, and that page
        // links back to repay the same bill.
        tap(later, href(page, "pay_ahead"));
        Activity ahead = Screens.next(bills);
        assertEquals(Constant.AHEADPAY_RUL + second + "&titleBar=1", Shadows.shadowOf(web(ahead)).getLastLoadedUrl());
        assertTrue(page(web(ahead)).contains("campus-command://repay?billId=" + second));

        // With PayTask.paid set, the repayment succeeds: the Alipay screen finishes and the first
        // bill is marked paid.
        PayTask.paid = true;
        tap(current, href(page(current), "repay"));
        final Activity alipay = Screens.awaitNext(bills);
        assertEquals("确认支付 ￥345.00", text(alipay, R.id.commit_pay_btn));
        click(alipay, R.id.commit_pay_btn);
        Screens.await(alipay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(true, server.state.bills.get(first).get("paid"));
        // Repaying restores the bill's principal, not its amount: 4000 + 300 = 4300.
        assertEquals(4300.0, u.number("creditAvailable"), 0.001);
        assertTrue(page(tab(bills, 3)).contains("已还清"));
    }

    // Alipay sign-in, JNewPay

    @Test
    public void alipaySignInIsRefusedAndJnewPayAnswersUnpaid() throws Exception {
        signIn(buyer(5000, false));
        // The Alipay sign-in screen runs without the host; its authorization fails and the account
        // info stays hidden.
        Activity manager = Robolectric.buildActivity(MTAliPayManagerActivity.class).setup().get();
        click(manager, R.id.btn_action);
        Screens.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("授权失败"));
        assertEquals(View.GONE, manager.findViewById(R.id.show_account_info_layout).getVisibility());

        // The payment form starts the pay screen for a result. That screen finishes at once, and
        // the result it set makes the form show 支付未完成.
        Activity form = Robolectric.buildActivity(com.velnorex.makershelper.activity.MainActivity.class).setup().get();
        Screens.type(form, R.id.et_goods_price, "12.5");
        Screens.type(form, R.id.et_goods_name, "开发板");
        click(form, R.id.btnPay);
        Intent pay = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        Activity sdk = Screens.start(pay);
        assertTrue(sdk.isFinishing());
        Shadows.shadowOf(form).receiveResult(pay, Shadows.shadowOf(sdk).getResultCode(),
                Shadows.shadowOf(sdk).getResultIntent());
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        click(form, R.id.btnPay); // backing out of the payment screen returns no result intent
        // There is no assertion: the test fails only if the form throws when it gets
        // RESULT_CANCELED with null data.
        Shadows.shadowOf(form).receiveResult(Shadows.shadowOf(form).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
    }

    // what the user and the phone do

    /** A fresh verified student with the given credit, trade password 135790 and maybe an address in Beijing. */
    private State.User buyer(double credit, boolean address) {
        // Registered straight in the server state, then given whiteType 1, authStatus 5 and the
        // hashed trade password. creditTotal is always 5000, while creditAvailable is the given
        // credit.
        State.User u = server.state.register(String.format("1370000%04d", ++buyers), PASSWORD);
        u.whiteType = 1;
        u.authStatus = 5;
        u.tradePwd = TRADE_PASSWORD;
        u.profile.put("realName", "李雷");
        u.profile.put("creditTotal", 5000.0);
        u.profile.put("creditAvailable", credit);
        if (address) {
            // Stored as the user's only address, with isDefault 1, so order screens fill it in
            // without a pick.
            server.state.addresses.put(u.uid, new CopyOnWriteArrayList<>(Collections.singletonList(row(
                    "shipAddressId", "t" + u.uid, "realName", "李雷", "mobile", u.mobile, "regionCode", "110108",
                    "regionName", "北京市 北京市 海淀区", "address", "学院路1号", "isDefault", 1))));
        }
        return u;
    }

    /** An unpaid bill of 345.00 (300.00 principal) of an earlier instalment order in two terms. */
    private long bill(State.User u, int term) {
        // Unique per user and term while the term stays below 10: uid 7 with term 2 gives 800000 +
        // 70 + 2 = 800072. orderId is 700000 + uid, so both bills of a user share one order.
        long id = 800000 + u.uid * 10 + term;
        server.state.bills.put(id, row("billId", id, "uid", u.uid, "orderId", 700000L + u.uid, "productName",
                "创客开发板套件", "term", term, "stageNum", 2, "amount", 345.0, "principal", 300.0, "dueDate",
                "2030-0" + term + "-10", "paid", false));
        return id;
    }

    /**
     * Takes alternating keys and values. Keys must be Strings, an odd count fails on the missing
     * last value, and a repeated key keeps its last value.
     */
    private static Map<String, Object> row(Object... pairs) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    /**
     * Returns the orderStatus of the first order of this user met in iteration, or 0 when the user
     * has none; the callers here place at most one order per buyer.
     */
    private int status(State.User u) {
        for (Map<String, Object> o : server.state.orders.values()) {
            if (o.get("uid").equals(u.uid)) {
                return (Integer) o.get("orderStatus");
            }
        }
        return 0;
    }

    /**
     * Every buyer signs in with abc12345 and must land on the main host; idle() then runs the work
     * queued by the sign-in.
     */
    private static Activity signIn(State.User u) throws Exception {
        Activity host = Screens.signIn(u.mobile, "abc12345");
        assertTrue(host instanceof MTMainPlatformActivity);
        idle();
        return host;
    }

    /** The user looks at the My tab (which notes the trade password) and goes back to the Mall tab. */
    private static Activity myTab(final Activity host) throws Exception {
        click(host, R.id.ll_my);
        // Waiting for the user name means the My tab's reply was handled before switching back.
        Screens.await(() -> ((TextView) host.findViewById(R.id.user_name)).getText().length() > 0);
        click(host, R.id.ll_mall);
        return host;
    }

    /** The product screen that the shop page's link opens, once its SKU is shown. */
    private static Activity product(Activity host, int proId) throws Exception {
        final Activity detail = opened(host, "showproduct?proId=" + proId);
        Screens.await(() -> text(detail, R.id.spec_price).length() > 0);
        return detail;
    }

    /** Buy now on the product: the order screen once it shows the order information. */
    private static Activity toOrder(Activity host, int proId) throws Exception {
        Activity detail = product(host, proId);
        click(detail, R.id.buy_btn);
        final Activity orders = Screens.next(detail);
        // Both fields come from the order-info reply; waiting for them means the screen has loaded
        // before the caller clicks.
        Screens.await(() -> text(orders, R.id.tv_userable_pay).length() > 0 && text(orders, R.id.tv_repayment_date).length() > 0);
        return orders;
    }

    /** Orders to the default address, in full or on the default instalments: the payment screen. */
    private static Activity placeOrder(Activity host, int proId, boolean full) throws Exception {
        final Activity orders = toOrder(host, proId);
        // The address line fills only once the default-address reply arrives; submitting earlier
        // would hit the missing-address check.
        Screens.await(() -> text(orders, R.id.tv_userinfo).length() > 0);
        if (full) {
            click(orders, R.id.cbox_full_payment);
        }
        click(orders, R.id.btn_submit);
        return Screens.awaitNext(orders);
    }

    /** Asks for the SMS code: the code the phone receives. */
    private String sendCode(final Activity pay, State.User u) throws Exception {
        // The code field is enabled once the send request succeeds; the code is then read from the
        // server for this mobile, as the SMS would deliver it.
        click(pay, R.id.btn_send_code);
        Screens.await(() -> pay.findViewById(R.id.ed_reset_code).isEnabled());
        return server.state.smsCode(u.mobile, "11");
    }

    /** Types the code and the trade password (on the keypad, over what was typed before) and confirms. */
    private static void pay(Activity pay, String password, String code) {
        Screens.type(pay, R.id.ed_reset_code, code);
        // Tapping the password view opens a keypad popup whose keys are found by their text.
        pay.findViewById(R.id.pwd_view).performClick();
        View keypad = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Six deletes clear a full six-digit entry left by an earlier attempt, for example 111111
        // before 135790.
        for (int i = 0; i < 6; i++) {
            clickText(keypad, "删除");
        }
        for (char c : password.toCharArray()) {
            clickText(keypad, String.valueOf(c));
        }
        click(pay, R.id.btn_confirm);
    }

    private static ListView list(Activity orders) {
        // The order list is a pull-to-refresh wrapper; the rows live in its inner ListView.
        return ((PullToRefreshListView) orders.findViewById(R.id.lv_order_list)).getRefreshableView();
    }

    private static int rows(Activity orders) {
        ListView list = list(orders);
        // The adapter count includes the header and footer views the wrapper adds; for example, a
        // count of 3 with one header and one footer leaves 1 order row.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The web view of the bill tab for billType 1, 2 or 3. */
    private static WebView tab(Activity bills, int type) {
        // Each bill tab is a fragment whose "url" argument holds its billType; an AssertionError
        // follows when no fragment matches.
        for (Fragment f : ((FragmentActivity) bills).getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getString("url").contains("billType=" + type)) {
                return (WebView) f.getView().findViewById(R.id.webview);
            }
        }
        throw new AssertionError("no bill tab " + type);
    }

    private static WebView web(Activity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }

    /** The page the web view was given, fetched with the headers it was given, as the WebView would. */
    private static String page(WebView web) throws Exception {
        ShadowWebView shadow = Shadows.shadowOf(web);
        // The extra headers are the ones the app passed with loadUrl; sending them makes the
        // server answer as it would to the WebView.
        HttpURLConnection c = (HttpURLConnection) new URL(shadow.getLastLoadedUrl()).openConnection();
        for (Map.Entry<String, String> h : shadow.getLastAdditionalHttpHeaders().entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Collects the body until read returns -1 or 0, then decodes it as UTF-8.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private static String href(String page, String command) {
        Matcher m = Pattern.compile("href=\"(campus-command://" + Pattern.quote(command) + "[^\"]*)\"").matcher(page);
        assertTrue(command, m.find());
        // HTML attributes escape & as &amp;; undoing that gives the URL a real tap would pass.
        return m.group(1).replace("&amp;", "&");
    }

    /** The person taps a link of the page: the app's WebViewClient gets it. */
    private static void tap(WebView web, String url) {
        // true means the app handled the command itself instead of letting the WebView load the
        // URL.
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        idle();
    }

    /** Taps the link of the host's shop page and starts the screen it opens. */
    private static Activity opened(Activity host, String command) throws Exception {
        // Fetches the host's current shop page, so the links reflect the signed-in buyer.
        tap(web(host), href(page(web(host)), command));
        return Screens.next(host);
    }

    private static void click(Activity activity, int id) {
        // performClick runs the listener even on a disabled view, so this assertion stops tests
        // from pressing what a user could not.
        assertTrue(activity.findViewById(id).isEnabled());
        activity.findViewById(id).performClick();
        idle();
    }

    /** Waits until the list shows a row with the text, and taps that row. */
    private static void clickRow(final AdapterView<?> list, final String text) throws Exception {
        // A one-element array lets the lambda keep the view it found.
        final View[] row = new View[1];
        Screens.await(() -> (row[0] = findShown(list, text)) != null);
        View item = row[0];
        // findShown may return a view nested inside the row; climbing to the list's direct child
        // gives the row whose position getPositionForView can report.
        while (item.getParent() != list) {
            item = (View) item.getParent();
        }
        list.performItemClick(item, list.getPositionForView(item), 0);
        idle();
    }

    private static void clickText(View root, String text) {
        View view = findShown(root, text);
        assertNotNull(text, view);
        // The text often sits inside a clickable container; climbing to the first ancestor with a
        // click listener clicks what a finger would.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static boolean dialogSays(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Looks only at the most recent dialog, and only while it is still showing.
        return d != null && d.isShowing() && findShown(d.getWindow().getDecorView(), text) != null;
    }

    private static void awaitToast(final String text) throws Exception {
        // A toast with a null view is skipped, and the text must match exactly.
        Screens.await(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
                && text.equals(toast()));
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 100 ms of virtual time, including delayed
        // ones inside that window.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }
}
