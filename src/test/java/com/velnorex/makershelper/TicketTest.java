/*
 * Drives the app's sign-up, payment, ticket and door-check screens under Robolectric, checking
 * both what the screens show and what ends up in the State of the CampusApiServer taken from
 * Screens. Each test makes fresh users and activity rows straight in that State, then moves
 * through screens by clicking views and waits with Screens.await for work the app finishes later.
 * detail() signs a user in and opens an activity; signUp, ticketScreen and scanner all start from
 * the screen it returns, and show() then feeds a camera frame to the scanner. The user counter and
 * PayTask.paid are static and so live across tests, while the activity ids kept in added are what
 * @After removes from the server.
 */
package com.velnorex.makershelper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import campusapi.CampusApiServer;
import campusapi.State;

import com.alipay.sdk.app.PayTask;
import com.velnorex.makershelper.activity.active.TicketActivity;
import com.velnorex.makershelper.activity.active.qr.MTQrScanActivity;
import com.velnorex.makershelper.activity.alipay.pay_2.MTAliPayActivity;
import com.velnorex.makershelper.activity.mall.WebViewActivity;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.aes.MTAES;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.velnorex.makershelper.Screens.awaitDialog;
import static com.velnorex.makershelper.Screens.idle;
import static com.velnorex.makershelper.Screens.popup;
import static com.velnorex.makershelper.Screens.text;

/** Free and paid sign-up, the ticket's QR code and the check at the door, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {

    /**
     * Static because JUnit builds a new TicketTest for every test, so a per-instance counter would
     * restart and newUser would hand out the same mobile and realName again. With it, the third
     * user of a run gets 13911100003 and realName 新同学3.
     */
    private static int count;
    private CampusApiServer server;
    /**
     * Ids of the activity rows this test put into the server's "activity" kind, so teardown
     * removes only these.
     */
    private final List<Integer> added = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = Screens.server();
    }

    /** The billing service answers unpaid again; this class's activities leave the shared server's lists. */
    @After
    public void unpaid() {
        // The flag is static, so a test that set it true would otherwise let every later payment
        // succeed.
        PayTask.paid = false;
        // Removing ids from the key set removes the matching entries from the map behind it; ids
        // already gone are ignored.
        server.state.kind("activity").keySet().removeAll(added);
    }

    // ------------------------------------------------------------------ free sign-up

    @Test
    public void freeSignUpMakesATicketAndShowsTheUserSignedUp() throws Exception {
        State.User owner = newUser();
        State.User me = newUser();
        // Type 0 with fee 0 is free, so committing goes from the dialog straight to the success
        // toast with no pay screen.
        Map<String, Object> row = activity(owner, 0, 0);
        Activity detail = detail(me, row);
        assertEquals("立即报名", text(detail, R.id.tv_statues));
        click(detail, R.id.status_layout);
        Activity confirm = Screens.next(detail);
        assertEquals("免费", text(confirm, R.id.door_money));
        // The contact field starts filled with the signed-in user's mobile.
        assertEquals(me.mobile, text(confirm, R.id.ed_active_contact));

        // The agreement link is a ClickableSpan inside the text, so the test takes the first span
        // and calls its onClick itself rather than clicking the TextView.
        TextView agreement = (TextView) confirm.findViewById(R.id.agrament_text);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        Activity page = Screens.next(confirm);
        assertTrue(page instanceof WebViewActivity);
        String url = Constant.BASE_URL + "protocol/acti";
        assertEquals(url, page.getIntent().getStringExtra("url"));
        // Opens the URL directly; the \A delimiter makes Scanner return the whole stream as one
        // token before the text check.
        assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("活动服务协议"));

        // Overwrites the prefilled mobile so the contact stored on the ticket is shown to come
        // from this field.
        Screens.type(confirm, R.id.ed_active_contact, "13912345678");
        click(confirm, R.id.commit_join);
        clickText(awaitDialog(), "确认");
        // Success shows as the app's toast and the confirm screen closes; the detail screen's
        // label changes only later, hence the await.
        awaitToast("报名成功");
        assertTrue(confirm.isFinishing());
        Screens.await(() -> "已报名".equals(text(detail, R.id.tv_statues)));

        Map<String, Object> ticket = ticket(me, row);
        assertEquals("13912345678", ticket.get("contact"));
        // The ticket number is exactly 12 digits, and ticketStatus 0 marks it not yet checked; the
        // door check sets it to 1.
        assertTrue(String.valueOf(ticket.get("ticket")).matches("\\d{12}"));
        assertEquals(0, ticket.get("ticketStatus"));
        // The owner gets a signup notice built from the user's realName and the activity name,
        // e.g. 新同学2报名了你的活动“验票活动5”, compared in full.
        assertTrue(noticed(owner, me.profile.get("realName") + "报名了你的活动“" + row.get("name") + "”"));
    }

    // ------------------------------------------------------------------ paid sign-up

    @Test
    public void paidSignUpEndsUnpaidUntilTheBillingServicePays() throws Exception {
        State.User owner = newUser();
        State.User me = newUser();
        // Type 1 with fee 15 makes the confirm screen hand over to the pay screen after the
        // dialog.
        Map<String, Object> row = activity(owner, 1, 15);
        Activity detail = detail(me, row);
        click(detail, R.id.status_layout);
        Activity confirm = Screens.next(detail);
        // The confirm screen prints the fee with one decimal, the pay button below with two.
        assertEquals("￥15.0", text(confirm, R.id.door_money));
        click(confirm, R.id.commit_join);
        clickText(awaitDialog(), "确认");
        Activity pay = Screens.next(confirm);
        assertTrue(pay instanceof MTAliPayActivity);
        assertEquals(102, pay.getIntent().getIntExtra("payType", 0));
        assertEquals("确认支付 ￥15.00", text(pay, R.id.commit_pay_btn));
        // The test waits for the pay screen's latest dialog to close before it reads the trade
        // record.
        Screens.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // This same map is read again after each payment, so the server has to update paid on it
        // in place for the later checks to see it.
        Map<String, Object> trade = trade(me);
        assertEquals(15.0, ((Number) trade.get("tradeAmount")).doubleValue(), 0.001);

        // With PayTask.paid false the billing call answers resultStatus 6001; the app shows its
        // failure toast, keeps the pay screen open, and neither a ticket nor a paid trade appears.
        click(pay, R.id.commit_pay_btn);
        Screens.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertNull(ticket(me, row));
        assertEquals(false, trade.get("paid"));

        // From here payV2 answers 9000, so the same button now completes payment, closes both pay
        // and confirm screens and creates the ticket.
        PayTask.paid = true;
        click(pay, R.id.commit_pay_btn);
        Screens.await(pay::isFinishing);
        assertEquals(true, trade.get("paid"));
        assertNotNull(ticket(me, row));
        assertTrue(confirm.isFinishing());
        Screens.await(() -> "已报名".equals(text(detail, R.id.tv_statues)));
    }

    // ------------------------------------------------------------------ the ticket

    @Test
    public void ticketCarriesTheEncryptedTicketAndShowsWhenChecked() throws Exception {
        State.User owner = newUser();
        State.User me = newUser();
        Map<String, Object> row = activity(owner, 0, 0);
        // signUp hands back the same detail screen, now showing the user as signed up.
        Activity detail = signUp(detail(me, row));
        Activity ticket = ticketScreen(detail, me, row);
        assertEquals(row.get("name"), text(ticket, R.id.tv_ticket_title));
        assertEquals("免费", text(ticket, R.id.ac_cost));
        assertEquals(View.VISIBLE, ticket.findViewById(R.id.ll_qr).getVisibility());
        // The QR text is read back from the image view's bitmap with ZXing; it is not plain JSON
        // until MTAES decrypts it to UTF-8.
        String qr = decode(qrBitmap(ticket));
        String json = new String(new MTAES().decrypt(qr), StandardCharsets.UTF_8);
        // Compared as one string, so the key order aid, uid, ticket and the quoted ticket number
        // must match exactly.
        assertEquals("{\"ACT\":{\"aid\":" + row.get("aid") + ",\"uid\":" + me.uid + ",\"ticket\":\""
                + ticket(me, row).get("ticket") + "\"}}", json);
        // The tip dialog has to contain the feeExplain text that activity() stores for every row.
        click(ticket, R.id.ticket_tip);
        assertNotNull(find(awaitDialog().getWindow().getDecorView(), "费用说明"));

        // Marks the ticket checked straight in State, then opens the ticket screen again so it
        // loads the new status: the QR block hides and ll_qr2 shows.
        ticket(me, row).put("ticketStatus", 1);
        Activity checked = ticketScreen(detail, me, row);
        assertEquals(View.GONE, checked.findViewById(R.id.ll_qr).getVisibility());
        assertEquals(View.VISIBLE, checked.findViewById(R.id.ll_qr2).getVisibility());
    }

    // ------------------------------------------------------------------ the check at the door

    @Test
    public void ownerScansTheTicketOnceAndTheTicketShowsChecked() throws Exception {
        State.User owner = newUser();
        State.User me = newUser();
        Map<String, Object> row = activity(owner, 0, 0);
        Activity mine = detail(me, row);
        Activity ticket = ticketScreen(signUp(mine), me, row);
        Bitmap qr = qrBitmap(ticket);

        // Signing the owner in on the same phone leaves the signed-up user's ticket screen alive,
        // and it is checked again after the scan.
        Activity scan = scanner(detail(owner, row));
        show(scan, qr);
        // The alert names the holder by realName and repeats the ticket number before the owner
        // confirms with the positive button.
        AlertDialog found = awaitAlert();
        assertTrue(message(found).contains("持票人: " + me.profile.get("realName")));
        assertTrue(message(found).contains((String) ticket(me, row).get("ticket")));
        click(found, DialogInterface.BUTTON_POSITIVE);
        awaitToast("验票成功");
        assertEquals("验票成功: " + me.profile.get("realName") + " 已入场", text(scan, R.id.tv_scan_result));
        // The check sets ticketStatus to 1 on the server, and the ticket screen opened before the
        // scan now shows ll_qr2 instead of the QR.
        assertEquals(1, ticket(me, row).get("ticketStatus"));
        assertEquals(View.VISIBLE, ticket.findViewById(R.id.ll_qr2).getVisibility());
        assertEquals(View.GONE, ticket.findViewById(R.id.ll_qr).getVisibility());

        // Closes the alert showing after the check, then shows the same code again; this second
        // scan is refused as already checked.
        click(awaitAlert(), DialogInterface.BUTTON_POSITIVE);
        show(scan, qr);
        assertEquals("该门票已验过", message(awaitAlert()));
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    @SuppressWarnings("unchecked")
    public void signUpIsRefusedOnceTheActivityIsFullOrClosed() throws Exception {
        State.User owner = newUser();
        State.User me = newUser();
        Map<String, Object> row = activity(owner, 0, 0);
        Activity detail = detail(me, row);
        click(detail, R.id.status_layout);
        Activity confirm = Screens.next(detail);

        // Both rules are broken at once, no places left and sign-up closed a day ago; the toast
        // reports the sign-up time, so that check comes first.
        row.put("upperLimit", 0);
        row.put("expirationTime", time(-1));
        click(confirm, R.id.commit_join);
        clickText(awaitDialog(), "确认");
        awaitToast("该活动不在报名时间内");

        // Time is open again, but the single place is taken by a third user's participant entry,
        // so the refusal is now for a full activity.
        row.put("expirationTime", time(2));
        row.put("upperLimit", 1);
        ((List<Map<String, Object>>) row.get("participants")).add(participant(newUser().uid));
        click(confirm, R.id.commit_join);
        clickText(awaitDialog(), "确认");
        awaitToast("报名人数已满");
        // Neither refusal creates a ticket or closes the confirm screen, which is why the same
        // screen takes the second attempt.
        assertNull(ticket(me, row));
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void scanRefusesAnotherActivitysTicketAndAnyOtherCode() throws Exception {
        State.User owner = newUser();
        State.User me = newUser();
        Map<String, Object> row = activity(owner, 0, 0);
        // A second activity of the same owner; its scanner is then shown the first activity's
        // ticket.
        Map<String, Object> other = activity(owner, 0, 0);
        Activity ticket = ticketScreen(signUp(detail(me, row)), me, row);
        Bitmap qr = qrBitmap(ticket);

        Activity scan = scanner(detail(owner, other));
        show(scan, qr);
        assertEquals("该门票不属于此活动", message(awaitAlert()));
        // Closes the refusal before the next frame.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        // A readable QR whose text was not made by MTAES, drawn pixel by pixel on a 200 by 200
        // bitmap, black where the matrix bit is set.
        BitMatrix m = new QRCodeWriter().encode("ticket-0001", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap plain = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                plain.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        show(scan, plain);
        assertEquals("无效的门票", message(awaitAlert()));
        // Neither refused scan changed the ticket's status.
        assertEquals(0, ticket(me, row).get("ticketStatus"));
    }

    // ------------------------------------------------------------------ what the user and the phone do

    /** On the activity screen: signs up through the confirm screen and its dialog. */
    private static Activity signUp(Activity detail) throws Exception {
        click(detail, R.id.status_layout);
        Activity confirm = Screens.next(detail);
        click(confirm, R.id.commit_join);
        clickText(awaitDialog(), "确认");
        // Waits for both the confirm screen to finish and the label to change, so callers get a
        // detail screen already signed up. Used only with free activities: with a fee the confirm
        // screen stays open until payment, as the paid test shows.
        Screens.await(confirm::isFinishing);
        Screens.await(() -> "已报名".equals(text(detail, R.id.tv_statues)));
        return detail;
    }

    /** The menu's 门票 entry of a signed-up user's activity screen, once the ticket has loaded. */
    private static Activity ticketScreen(Activity detail, State.User me, Map<String, Object> row) throws Exception {
        // more_info opens a popup menu; popup() from Screens gives its content view, where the
        // entry is clicked.
        click(detail, R.id.more_info);
        popup().findViewById(R.id.ll_ticket).performClick();
        final Activity ticket = Screens.next(detail);
        assertTrue(ticket instanceof TicketActivity);
        // Waits for the title, since the ticket's data loads after the screen opens.
        Screens.await(() -> row.get("name").equals(text(ticket, R.id.tv_ticket_title)));
        return ticket;
    }

    /** The menu's 验票 entry of the owner's activity screen; the camera is allowed and its preview surface made. */
    private static Activity scanner(Activity detail) throws Exception {
        click(detail, R.id.more_info);
        popup().findViewById(R.id.ll_check_ticket).performClick();
        Activity scan = Screens.next(detail);
        assertTrue(scan instanceof MTQrScanActivity);
        // The scanner must ask for the camera permission and nothing else.
        String[] asked = Shadows.shadowOf(scan).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked));
        // Grants the permission in the shadow application, then delivers the result by hand with
        // the request's own code, since Robolectric does not call onRequestPermissionsResult by
        // itself.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan.onRequestPermissionsResult(Shadows.shadowOf(scan).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Robolectric's fake surface holder never creates a surface, so each registered callback
        // is told surfaceCreated directly; iterating over a copy keeps a callback that adds or
        // removes callbacks from disturbing the loop.
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.sv_preview);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback c : new ArrayList<>(Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceCreated(holder);
        }
        return scan;
    }

    /** The camera sees the picture: one preview frame (NV21 of the camera's preview size) with it in the middle. */
    private static void show(Activity scan, Bitmap picture) throws Exception {
        // Reads the scan screen's private camera field to learn its preview size and reach its
        // shadow.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width*height luma bytes followed by width*height/2 interleaved chroma bytes;
        // a 640x480 preview gives 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Luma 0xff makes the frame white and chroma 0x80 is neutral, so the frame carries no
        // colour.
        Arrays.fill(frame, (byte) 0xff);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80);
        // Centres the picture, e.g. 200 pixels in 640x480 gives left 220 and top 140; the picture
        // has to fit the preview or the indices leave the frame.
        int left = (size.width - picture.getWidth()) / 2;
        int top = (size.height - picture.getHeight()) / 2;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                // The red channel stands for brightness, which is exact for pure black and white
                // pixels such as a QR code's.
                frame[(top + y) * size.width + left + x] = (byte) (Color.red(picture.getPixel(x, y)));
            }
        }
        // Robolectric's camera shadow hands the frame to the preview callback the scan screen
        // registered.
        Shadows.shadowOf(camera).invokePreviewCallback(frame);
    }

    private static Bitmap qrBitmap(Activity ticket) {
        // Assumes the ImageView holds a BitmapDrawable; any other drawable throws
        // ClassCastException here.
        return ((BitmapDrawable) ((ImageView) ticket.findViewById(R.id.img_qr_code)).getDrawable()).getBitmap();
    }

    private static String decode(Bitmap b) throws Exception {
        // getPixels fills ARGB ints row by row with a stride equal to the width, the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // HybridBinarizer turns luminance into black and white for QRCodeReader; a bitmap with no
        // readable code throws rather than returning null.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    /** Signs in on this phone (after whoever used it) and opens the activity from the Find page's list search. */
    private static Activity detail(State.User user, Map<String, Object> row) throws Exception {
        // Clearing the stored accessToken makes signIn start signed out, even when another user
        // signed in on this phone earlier in the test.
        VelnoRexPre.setPref(RuntimeEnvironment.getApplication(), "accessToken", "");
        Activity host = Screens.signIn(user.mobile, "abc12345");
        click(host, R.id.ll_find);
        WebView web = (WebView) host.findViewById(R.id.webview);
        // The Find page is a WebView, so a link tap is imitated by handing the app's
        // campus-command URL to its WebViewClient; true means the app took the URL and opened the
        // list screen.
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "campus-command://activity_join"));
        Activity list = Screens.next(host);
        click(list, R.id.image_title_right);
        Activity search = Screens.next(list);
        final String name = (String) row.get("name");
        // The name contains the row's aid, so searching for it matches that row only.
        Screens.type(search, R.id.sh, name);
        final ListView result = (ListView) search.findViewById(R.id.search_result);
        // Waits for one row in the adapter and one laid-out child, since getChildAt(0) is null
        // until the list has laid the row out.
        Screens.await(() -> result.getCount() == 1 && result.getChildCount() == 1);
        result.performItemClick(result.getChildAt(0), 0, 0);
        final Activity detail = Screens.next(search);
        Screens.await(() -> name.equals(text(detail, R.id.active_title)));
        // Runs work still queued after the title appeared, so callers start from a settled screen.
        idle();
        return detail;
    }

    // ------------------------------------------------------------------ fresh data on the stand-in

    /** A new user past the real-name check, who signs in with abc12345. */
    private State.User newUser() {
        count++;
        // The mobile is 1391110 plus the counter padded to four digits, e.g. count 12 gives
        // 13911100012.
        State.User u = server.state.register("1391110" + String.format("%04d", count), "e8f9ad8e2b9e76699f8a6cd2e468ec93");
        u.whiteType = 1;
        u.profile.put("realName", "新同学" + count);
        return u;
    }

    /** A published activity of the owner open for sign-up: type 0 free or 1 crowdfunding with its fee. */
    private Map<String, Object> activity(State.User owner, int type, double fee) {
        Map<Integer, Map<String, Object>> rows = server.state.kind("activity");
        // Locking the State makes reading lastKey and putting the new row one step for any code
        // that locks the same object.
        synchronized (server.state) {
            // The cast holds only if kind returns a sorted map, and lastKey needs at least one row
            // present; the new aid is one past the highest, e.g. 7 after 6.
            int aid = ((java.util.NavigableMap<Integer, ?>) rows).lastKey() + 1;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", aid);
            row.put("aid", aid);
            row.put("uid", owner.uid);
            row.put("categoryId", 1);
            // The aid in the name keeps names unique, which detail()'s search relies on.
            row.put("name", "验票活动" + aid);
            row.put("summary", "报名与验票");
            row.put("detail", "");
            row.put("detailPic", new ArrayList<>());
            row.put("place", "创新楼");
            // Issued two days ago, sign-up open two more days, held on days three to four, so
            // sign-up is open while the test runs.
            row.put("issueTime", time(-2));
            row.put("expirationTime", time(2));
            row.put("startTime", time(3));
            row.put("endTime", time(4));
            row.put("type", type);
            row.put("entryFee", fee);
            row.put("feeExplain", "费用说明");
            row.put("lowerLimit", 1);
            row.put("upperLimit", 10);
            row.put("actiStatus", 1);
            row.put("recommend", 0);
            row.put("lock", 0);
            row.put("browse", 0);
            row.put("bigPic", "");
            row.put("organizers", new ArrayList<>());
            row.put("participants", new ArrayList<>());
            row.put("praiseUids", new ArrayList<>());
            rows.put(aid, row);
            added.add(aid);
            return row;
        }
    }

    private static String time(int days) {
        // The long literal keeps the multiplication in long arithmetic; the string uses the
        // default time zone, e.g. time(-1) is exactly 24 hours ago.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    private static Map<String, Object> participant(int uid) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("uid", uid);
        p.put("status", 0);
        return p;
    }

    private Map<String, Object> ticket(State.User u, Map<String, Object> row) {
        // Returns the first of the user's signups whose aid equals the row's, or null when the
        // user has none for it.
        for (Map<String, Object> t : server.state.signups(u.uid)) {
            if (t.get("aid").equals(row.get("aid"))) {
                return t;
            }
        }
        return null;
    }

    private Map<String, Object> trade(State.User u) {
        // The first trade of the user; users are new in each test, so this is that test's trade.
        for (Map<String, Object> t : server.state.trades.values()) {
            if (t.get("uid").equals(u.uid)) {
                return t;
            }
        }
        return null;
    }

    private boolean noticed(State.User u, String content) {
        for (Map<String, Object> n : server.state.notices) {
            // Matches the uid, the signup type and the full text, so a notice of another kind or
            // wording does not count.
            if (n.get("uid").equals(u.uid) && "signup".equals(n.get("type")) && content.equals(n.get("content"))) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ views

    private static AlertDialog awaitAlert() throws Exception {
        // The latest alert may be an old, closed one, so it must also be showing.
        Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return Shadows.shadowOf(dialog).getMessage().toString();
    }

    private static void click(AlertDialog dialog, int which) {
        // getButton needs a shown dialog, which awaitAlert ensures; idle runs what the click
        // posted.
        dialog.getButton(which).performClick();
        idle();
    }

    private static void clickText(Dialog dialog, String label) {
        // If no view carries the label, find gives null and this throws NullPointerException.
        find(dialog.getWindow().getDecorView(), label).performClick();
        idle();
    }

    private static View find(View view, String label) {
        // contentEquals accepts any CharSequence, so styled text still matches; the search is
        // depth first and the first match wins.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void awaitToast(final String text) throws Exception {
        // The app's toasts carry a custom view with tv_tost, so the text is read there; a toast
        // without a view never matches.
        Screens.await(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
                && text.contentEquals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_tost)).getText()));
    }

    private static void click(Activity activity, int id) {
        // idle runs the main looper's posted work so the click's effects are visible to the next
        // assertion.
        activity.findViewById(id).performClick();
        idle();
    }

}
