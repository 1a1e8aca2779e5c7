/*
 * Tests the shipping-address screens against the local campus API server. Each test registers a
 * new user with two addresses through fresh(), opens the address list through My and the security
 * centre, and checks both the list rows and the server's stored address records after adding,
 * editing, choosing a default or deleting. The list is built with an ActivityController, so tests
 * can pause and resume it before waiting for the refreshed rows. The last test reaches the order
 * screen from a product link in the home WebView and checks that choosing an address in the list's
 * result mode fills the order's address and contact lines.
 */
package com.velnorex.makershelper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import campusapi.State;

import com.velnorex.makershelper.activity.mall.MTOrdersActivity;
import com.velnorex.makershelper.activity.securitycenter.UserAddrActivity;
import com.velnorex.makershelper.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.velnorex.makershelper.Screens.click;
import static com.velnorex.makershelper.Screens.find;
import static com.velnorex.makershelper.Screens.idle;
import static com.velnorex.makershelper.Screens.popup;
import static com.velnorex.makershelper.Screens.text;

/** Shipping addresses from the security centre, and the order screen's pick mode. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * Appended to a fixed prefix so each new user has its own mobile number, e.g. "13973061000"
     * first; it is static, so numbers stay distinct across tests in one JVM.
     */
    private static final AtomicInteger NEXT = new AtomicInteger(1000);

    private State state;

    @Before
    public void server() throws Exception {
        // Server state, read directly to check the stored addresses.
        state = Screens.server().state;
    }

    @Test
    public void addressIsAddedWithTheRegionPickerUpToThree() throws Exception {
        State.User u = fresh();
        ActivityController<UserAddrActivity> list = addresses(u);
        click(list.get(), R.id.tv_title_right);
        Activity add = Screens.next(list.get());
        Screens.type(add, R.id.et_name, "韩梅梅");
        Screens.type(add, R.id.et_tel, "13912345678");
        Screens.type(add, R.id.et_addr, "国定路1号");
        // Choosing only the province and then closing the picker leaves the region incomplete.
        pick(add, "上海市");
        popup().findViewById(R.id.btn_close).performClick();
        click(add, R.id.btn_next);
        // Submitting an incomplete region is refused with a toast.
        awaitToast("请选择详细的所在地区");
        pick(add, "上海市", "上海市", "杨浦区");
        click(add, R.id.btn_next);
        awaitToast("添加成功");
        assertTrue(add.isFinishing());
        // Pausing and resuming makes the list screen show the new row.
        list.pause().resume();
        Screens.await(() -> rows(list.get()) == 3);
        // The new address is the third row, with the region parts joined by spaces.
        assertEquals("上海市 上海市 杨浦区  国定路1号", text(row(list.get(), 2), R.id.tv_detail_addr));
        click(list.get(), R.id.tv_title_right);
        // With three addresses, adding another is refused.
        awaitToast("收货地方已达上限");
    }

    @Test
    public void addressIsEdited() throws Exception {
        State.User u = fresh();
        ActivityController<UserAddrActivity> list = addresses(u);
        row(list.get(), 1).findViewById(R.id.tv_edit_addr).performClick();
        Activity edit = Screens.next(list.get());
        // The edit screen opens with the row's region filled in.
        assertEquals("上海市 上海市 杨浦区", text(edit, R.id.tv_place));
        Screens.type(edit, R.id.et_addr, "南京路8号");
        click(edit, R.id.btn_next);
        awaitToast("修改成功");
        list.pause().resume();
        Screens.await(() -> text(row(list.get(), 1), R.id.tv_detail_addr).endsWith("南京路8号"));
        // Only the street changed, so the stored region code stays Shanghai's.
        assertEquals("310110", state.addresses.get(u.uid).get(1).get("regionCode"));
    }

    @Test
    public void anotherAddressIsMadeTheDefault() throws Exception {
        State.User u = fresh();
        ActivityController<UserAddrActivity> list = addresses(u);
        row(list.get(), 1).findViewById(R.id.tv_seting_addr).performClick();
        awaitToast("修改成功");
        List<Map<String, Object>> stored = state.addresses.get(u.uid);
        // Making the second address the default clears the flag on the first.
        assertEquals(0, stored.get(0).get("isDefault"));
        assertEquals(1, stored.get(1).get("isDefault"));
    }

    @Test
    public void addressIsDeletedAfterConfirming() throws Exception {
        State.User u = fresh();
        ActivityController<UserAddrActivity> list = addresses(u);
        row(list.get(), 1).findViewById(R.id.tv_del_addr).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(dialog, "确定要删除该地址吗"));
        // Confirming the dialog deletes the address on the server as well as from the list.
        find(dialog, "删除").performClick();
        awaitToast("删除成功");
        Screens.await(() -> rows(list.get()) == 1);
        assertEquals(1, state.addresses.get(u.uid).size());
    }

    @Test
    public void lastAddressIsDeletedFromTheList() throws Exception {
        ActivityController<UserAddrActivity> list = addresses(fresh());
        // Deletes the top row twice; left is effectively final, so the wait can use it: 1 row,
        // then none.
        for (int left : new int[]{1, 0}) {
            row(list.get(), 0).findViewById(R.id.tv_del_addr).performClick();
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
            Screens.await(() -> rows(list.get()) == left);
        }
    }

    @Test
    public void orderScreenTakesThePickedAddress() throws Exception {
        State.User u = fresh();
        Activity host = Screens.signIn(u.mobile, "abc12345");
        WebView mall = (WebView) host.findViewById(R.id.webview);
        ShadowWebView shop = Shadows.shadowOf(mall);
        // Fetches the mall page with the headers the WebView was given.
        String page = fetch(shop.getLastLoadedUrl(), shop.getLastAdditionalHttpHeaders());
        shop.getWebViewClient().shouldOverrideUrlLoading(mall,
                page.replaceAll("(?s).*href=\"(campus-command://showproduct\\?proId=1)\".*", "$1"));
        Activity detail = Screens.next(host);
        Screens.await(() -> detail.findViewById(R.id.buy_btn).isEnabled());
        click(detail, R.id.buy_btn);
        // The order screen is built from the intent the buy button started, so the test holds its
        // controller.
        ActivityController<?> screen = Robolectric.buildActivity(MTOrdersActivity.class,
                Shadows.shadowOf(detail).getNextStartedActivity()).setup();
        Activity orders = screen.get();
        // The order opens with the default address, Beijing.
        Screens.await(() -> text(orders, R.id.tv_useraddr).equals("北京市 北京市 海淀区学院路1号"));
        click(orders, R.id.rl_useraddr);
        // Tapping the address row starts the list for a result.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(orders).getNextStartedActivityForResult();
        Activity list = Screens.start(asked.intent);
        Screens.await(() -> rows(list) == 2);
        ListView addresses = (ListView) list.findViewById(R.id.list_addr);
        addresses.performItemClick(row(list, 1), 1, 1);
        // Hands the list's result back to the order screen, as the system would when the list
        // finishes.
        Shadows.shadowOf(orders).receiveResult(asked.intent, Shadows.shadowOf(list).getResultCode(),
                Shadows.shadowOf(list).getResultIntent());
        assertEquals("上海市 上海市 杨浦区国定路1号", text(orders, R.id.tv_useraddr));
        // The contact line shows the mobile number with its middle four digits masked.
        assertEquals("韩梅梅  139****5678", text(orders, R.id.tv_userinfo));
        screen.pause().stop().destroy(); // the user leaves the order screen: it stops listening for address changes
    }

    // ------------------------------------------------------------------ helpers

    /** A new whitelisted user with two addresses: Beijing (the default) and Shanghai. */
    private State.User fresh() {
        // The stored password is enMD5 applied twice to the plain password.
        State.User u = state.register("1397306" + NEXT.getAndIncrement(), Utils.enMD5(Utils.enMD5("abc12345")));
        u.whiteType = 1;
        u.profile.put("realName", "李华");
        // Copy-on-write and concurrent copies, because List.of and Map.of are immutable and the
        // server edits and removes entries.
        state.addresses.put(u.uid, new CopyOnWriteArrayList<>(List.of(
                address("a" + u.uid, "李华", "110108", "北京市 北京市 海淀区", "学院路1号", 1),
                address("b" + u.uid, "韩梅梅", "310110", "上海市 上海市 杨浦区", "国定路1号", 0))));
        return u;
    }

    private static Map<String, Object> address(String id, String name, String code, String region, String detail,
            int isDefault) {
        Map<String, Object> a = new ConcurrentHashMap<>(Map.of("shipAddressId", id, "realName", name,
                "mobile", "13912345678", "regionCode", code, "regionName", region, "address", detail));
        a.put("isDefault", isDefault);
        return a;
    }

    /** Signs in, opens My, the security centre and its address row: the address list once it shows two rows. */
    private static ActivityController<UserAddrActivity> addresses(State.User u) throws Exception {
        Activity host = Screens.signIn(u.mobile, "abc12345");
        click(host, R.id.ll_my);
        // The user name appears once My has loaded.
        Screens.await(() -> text(host, R.id.user_name).equals("李华"));
        click(host, R.id.ll_security_center);
        Activity centre = Screens.next(host);
        click(centre, R.id.address_layout);
        Intent intent = Shadows.shadowOf(centre).getNextStartedActivity();
        // Built through a controller rather than Screens.next, so tests can pause and resume it.
        ActivityController<UserAddrActivity> list = Robolectric.buildActivity(UserAddrActivity.class, intent).setup();
        Screens.await(() -> rows(list.get()) == 2);
        return list;
    }

    /** Opens the region picker and taps the names level by level, each once the picker's spinner is gone. */
    private static void pick(Activity add, String... names) throws Exception {
        click(add, R.id.tv_place);
        ListView places = (ListView) popup().findViewById(R.id.list_content);
        for (String name : names) {
            // Each level waits for the loading dialog to close and the name to appear.
            Screens.await(() -> !ShadowDialog.getLatestDialog().isShowing() && find(places, name) != null);
            View item = find(places, name);
            // Climbs to the row that is a direct child of the list, which performItemClick needs.
            while (item.getParent() != places) {
                item = (View) item.getParent();
            }
            places.performItemClick(item, places.getPositionForView(item), 0);
        }
        // Waits for the last level's loading to finish too.
        Screens.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static int rows(Activity list) {
        // Counts laid-out rows, not adapter items.
        return ((ListView) list.findViewById(R.id.list_addr)).getChildCount();
    }

    private static View row(Activity list, int i) {
        return ((ListView) list.findViewById(R.id.list_addr)).getChildAt(i);
    }

    private static void awaitToast(String text) throws Exception {
        // The app's toasts use a custom view, so the text is read from its tv_tost field.
        Screens.await(() -> ShadowToast.getLatestToast() != null && text.equals(((TextView) ShadowToast
                .getLatestToast().getView().findViewById(R.id.tv_tost)).getText().toString()));
    }

    /** What the WebView would fetch: the page at the URL it was given, with the headers it was given. */
    private static String fetch(String url, Map<String, String> headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Copies every header onto the request.
        headers.forEach(c::setRequestProperty);
        // Reads the whole body as UTF-8; try-with-resources closes the stream.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
