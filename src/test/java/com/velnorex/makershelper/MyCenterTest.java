/*
 * Robolectric tests drive the main host's tabs, the Find page, the My tab and the screens it opens
 * (profile, avatar, settings, update check and help) against the CampusApiServer from
 * Screens.server(), always signing in with the same account. Tests change that server's user
 * record, release record and authStatus, so keepServerState snapshots them before each test and
 * restoreServerState writes them back afterwards. Web pages are checked by fetching the WebView's
 * last loaded URL with its headers, and started screens are read from Robolectric shadows. The
 * camera, crop and gallery apps are played by writing images where the app asked for them.
 */
package com.velnorex.makershelper;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import campusapi.CampusApiServer;
import campusapi.State;

import com.velnorex.makershelper.activity.MTLoginActivity;
import com.velnorex.makershelper.activity.MTMainPlatformActivity;
import com.velnorex.makershelper.activity.MyInfoActivity;
import com.velnorex.makershelper.activity.MyPortraitActivity;
import com.velnorex.makershelper.activity.SettingActivity;
import com.velnorex.makershelper.activity.active.EventActsPublishActivity;
import com.velnorex.makershelper.activity.active.MTActiveListActivity;
import com.velnorex.makershelper.activity.attention.MTMyAttentionActivity;
import com.velnorex.makershelper.activity.auth.UserTakePhoneActivity;
import com.velnorex.makershelper.activity.collect.MTCollectActivity;
import com.velnorex.makershelper.activity.creditmanager.MTCreditMangerActivity;
import com.velnorex.makershelper.activity.findfriend.MTFindFriendActivity;
import com.velnorex.makershelper.activity.mall.MyBillActivity;
import com.velnorex.makershelper.activity.mall.OrderListAllActivity;
import com.velnorex.makershelper.activity.mall.WebViewActivity;
import com.velnorex.makershelper.activity.myactive.MTActiveActivity;
import com.velnorex.makershelper.activity.mycenter.MyMsgCenterActivity;
import com.velnorex.makershelper.activity.mycenter.MyTicketListActivity;
import com.velnorex.makershelper.activity.news.MTNewsActivity;
import com.velnorex.makershelper.activity.securitycenter.MTSecurityCenterIndexActivity;
import com.velnorex.makershelper.activity.video.MTVideoActivity;
import com.velnorex.makershelper.fragment.FindFragment;
import com.velnorex.makershelper.fragment.MallFragment;
import com.velnorex.makershelper.fragment.mycenter.MyIndexFragment;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.service.VersionUpdateSerivce;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.widget.CustomDialogSecond;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.velnorex.makershelper.Screens.awaitDialog;
import static com.velnorex.makershelper.Screens.awaitToast;
import static com.velnorex.makershelper.Screens.click;
import static com.velnorex.makershelper.Screens.find;
import static com.velnorex.makershelper.Screens.idle;
import static com.velnorex.makershelper.Screens.myTab;
import static com.velnorex.makershelper.Screens.text;
import static com.velnorex.makershelper.Screens.toast;

/** The main host, the Find page, the my centre, profile, avatar, settings, update, help. */
@RunWith(RobolectricTestRunner.class)
public class MyCenterTest {

    /**
     * The id under which user() reads the server record the tests change and restore.
     */
    private static final int UID = 10001;

    private CampusApiServer server;
    private Map<String, Object> profile;
    private Map<String, Object> release;
    private int authStatus;

    @Before
    public void keepServerState() throws Exception {
        server = Screens.server();
        // Shallow copies, so later puts on the live maps leave the snapshot as it was.
        profile = new HashMap<>(user().profile);
        release = new HashMap<>(server.state.release);
        authStatus = user().authStatus;
    }

    @After
    public void restoreServerState() {
        // Clearing first also drops keys a test added, not only the ones it changed.
        user().profile.clear();
        user().profile.putAll(profile);
        // putAll writes back the code, status and content that publish() overwrote.
        server.state.release.putAll(release);
        user().authStatus = authStatus;
    }

    // ------------------------------------------------------------------ main host

    @Test
    public void tabsSwitchPagesAndBackTwiceExits() throws Exception {
        Activity host = signIn();
        assertTrue(content(host) instanceof MallFragment);
        // Each tab loads its own page into the shared WebView; web(host) reads its last URL.
        assertEquals(Constant.SHOP_URL, web(host).getLastLoadedUrl());
        click(host, R.id.ll_find);
        assertTrue(content(host) instanceof FindFragment);
        assertEquals(Constant.FIND_URL, web(host).getLastLoadedUrl());
        myTab(host);
        assertTrue(content(host) instanceof MyIndexFragment);
        click(host, R.id.ll_mall);
        assertTrue(content(host) instanceof MallFragment);

        // The first back press only shows a toast and leaves the host running.
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", toast());
        assertFalse(host.isFinishing());
        // The second press calls System.exit. NoExit turns that into a SecurityException carrying
        // the status, so the run goes on, and finally puts the previous manager back.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Reached only if no exit happened; an AssertionError is not a SecurityException, so
            // it escapes the catch and fails the test.
            throw new AssertionError("the second back press did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(host.isFinishing());
    }

    // ------------------------------------------------------------------ Find page

    @Test
    public void findPageLinksOpenTheirScreens() throws Exception {
        Activity host = signIn();
        click(host, R.id.ll_find);
        WebView webView = (WebView) host.findViewById(R.id.webview);
        ShadowWebView shadow = Shadows.shadowOf(webView);
        // Fetched with the WebView's headers, so the page greets the signed-in user.
        String page = fetch(shadow.getLastLoadedUrl(), shadow.getLastAdditionalHttpHeaders());
        assertTrue(page.contains("你好，张明"));

        // The screen each link command must start.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("activity_hot", MTActiveListActivity.class);
        screens.put("activity_newest", MTActiveListActivity.class);
        screens.put("activity_recommend", MTActiveListActivity.class);
        screens.put("activity_review", MTActiveListActivity.class);
        screens.put("activity_join", MTActiveListActivity.class);
        screens.put("activity_create", EventActsPublishActivity.class);
        screens.put("activity_video", MTVideoActivity.class);
        screens.put("news_center", MTNewsActivity.class);
        screens.put("message", MyMsgCenterActivity.class);
        screens.put("find_friends", MTFindFriendActivity.class);
        screens.put("tools", WebViewActivity.class);
        screens.put("electronics", WebViewActivity.class);
        // Commands that only show a toast with the given text and start no screen.
        Map<String, String> toasts = new LinkedHashMap<>();
        toasts.put("facetoface", "面对面");
        toasts.put("train", "创客培训");
        toasts.put("course", "创业课程");
        toasts.put("bbs", "创业社区");
        toasts.put("huawei", "华为");
        toasts.put("joinus", "加入我们");

        Set<String> seen = new LinkedHashSet<>();
        // group(1) is the whole link; group(2) is the command word of lower-case letters and
        // underscores before any query.
        Matcher links = Pattern.compile("href=\"(campus-command://([a-z_]+)[^\"]*)\"").matcher(page);
        while (links.find()) {
            String command = links.group(2);
            seen.add(command);
            // getNextStartedActivity removes the intent it returns, so each tap is checked against
            // only what it started.
            assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, links.group(1)));
            if (toasts.containsKey(command)) {
                assertEquals(command, toasts.get(command), toast());
                assertEquals(null, Shadows.shadowOf(host).getNextStartedActivity());
            } else {
                Intent started = Shadows.shadowOf(host).getNextStartedActivity();
                assertNotNull(command + " opened nothing", started);
                assertEquals(command, screens.get(command).getName(), started.getComponent().getClassName());
                if (command.equals("tools")) {
                    assertTrue(started.getStringExtra("url").startsWith(Constant.BASE_URL + "html/shop/proCategory"));
                }
                if (command.equals("activity_hot")) {
                    assertEquals(2, started.getIntExtra("sortType", 0));
                }
            }
        }
        // The comparison fails when an expected command has no link on the page.
        Set<String> expected = new LinkedHashSet<>(screens.keySet());
        expected.addAll(toasts.keySet());
        assertEquals(expected, seen);
    }

    // ------------------------------------------------------------------ my centre

    @Test
    public void myTabShowsTheUserAndEveryRowOpensItsScreen() throws Exception {
        Activity host = myTab(signIn());
        assertEquals("计算机学院[软件工程]1班", text(host, R.id.user_school_info));
        assertEquals("￥5000.00", text(host, R.id.user_activable_credit));
        assertEquals("0", text(host, R.id.user_fans));
        assertEquals("0", text(host, R.id.user_attention));
        assertEquals(View.GONE, host.findViewById(R.id.user_goauth).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.order_nopay_num).getVisibility());
        assertEquals(1, VelnoRexPre.getPref(host, "tradestatus", 0));
        assertEquals(5, VelnoRexPre.getPref(host, "authStatus", 0));
        assertEquals("张明", VelnoRexPre.getPref(host, "realid", ""));
        assertEquals("110101199901011234", VelnoRexPre.getPref(host, "codeid", ""));

        // Tapping the order header reveals the order rows that the loop below clicks.
        click(host, R.id.myorder);
        assertEquals(View.VISIBLE, host.findViewById(R.id.myorder_content).getVisibility());
        // Each row id paired with the screen class its click must start.
        Object[][] rows = {
                {R.id.user_photo, MyInfoActivity.class},
                {R.id.ll_user_fans, MTMyAttentionActivity.class},
                {R.id.ll_user_attention, MTMyAttentionActivity.class},
                {R.id.ll_user_activable, MTCreditMangerActivity.class},
                {R.id.ll_user_month_bill, MyBillActivity.class},
                {R.id.ll_user_all_bill, MyBillActivity.class},
                {R.id.rl_order_nopay, OrderListAllActivity.class},
                {R.id.rl_order_norecever, OrderListAllActivity.class},
                {R.id.rl_user_repaying, OrderListAllActivity.class},
                {R.id.ll_all_order, OrderListAllActivity.class},
                {R.id.ll_my_active, MTActiveActivity.class},
                {R.id.ll_my_ticket, MyTicketListActivity.class},
                {R.id.ll_my_msg, MyMsgCenterActivity.class},
                {R.id.ll_my_collect, MTCollectActivity.class},
                {R.id.ll_security_center, MTSecurityCenterIndexActivity.class},
                {R.id.ll_setting, SettingActivity.class},
                {R.id.ll_helper, WebViewActivity.class},
        };
        for (Object[] row : rows) {
            click(host, (Integer) row[0]);
            Intent started = Shadows.shadowOf(host).getNextStartedActivity();
            // The resource entry name makes a failure name the row that started nothing.
            assertNotNull(host.getResources().getResourceEntryName((Integer) row[0]), started);
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void unverifiedUserIsSentToVerification() throws Exception {
        // Changed on the server before sign-in so the My tab's reply reports it;
        // restoreServerState resets it.
        user().authStatus = 0;
        Activity host = myTab(signIn());
        assertEquals("开通额度", text(host, R.id.user_goauth));
        assertEquals(0, VelnoRexPre.getPref(host, "authStatus", -1));
        // For this user the credit row only shows a toast and starts nothing.
        click(host, R.id.ll_user_activable);
        assertEquals("你还没有认证成功", toast());
        assertEquals(null, Shadows.shadowOf(host).getNextStartedActivity());
        click(host, R.id.user_goauth);
        assertEquals(UserTakePhoneActivity.class.getName(),
                Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myTabLeftBeforeItsReloadAnswersDoesNotCrash() throws Exception {
        // There is no assertion: the test fails only if handling the reply on the destroyed tab
        // throws.
        Activity host = myTab(signIn());
        Screens.controller(host).pause().resume() // back on the tab it reloads
                .pause().stop().destroy(); // and the user leaves before the reply
        Screens.awaitLateReplies(); // the reply reaches the closed tab
    }

    @Test
    public void pullWhileSignedOutStopsTheSpinner() throws Exception {
        Activity host = myTab(signIn());
        click(host, R.id.ll_setting);
        Activity settings = Screens.next(host);
        click(settings, R.id.btn_logout);
        // After logging out from settings, the host's My tab still exists. onRefresh is what the
        // refresh layout calls when a pull is released, and while signed out the tab must stop the
        // spinner itself.
        clickText(ShadowDialog.getLatestDialog(), "确定");
        SwipeRefreshLayout pull = (SwipeRefreshLayout) host.findViewById(R.id.refreshLayout);
        pull.setRefreshing(true); // the user pulls the My tab down and lets go
        ((MyIndexFragment) content(host)).onRefresh();
        assertFalse(pull.isRefreshing());
    }

    // ------------------------------------------------------------------ profile

    @Test
    public void profileEditIsSaved() throws Exception {
        Activity info = myInfo(myTab(signIn()));
        // The QQ and signature views show the server profile; editing opens an edit field
        // prefilled with the old value.
        assertEquals("10001", text(info, R.id.qq_view));
        assertEquals("热爱创造", text(info, R.id.sign_view));
        click(info, R.id.qq_layout);
        assertEquals("10001", text(info, R.id.qq_edit));
        Screens.type(info, R.id.qq_edit, "987654321");
        click(info, R.id.btn_save);
        awaitToast("保存成功");
        // Both the server profile and the view hold the new number, and the save buttons are
        // hidden again.
        assertEquals("987654321", user().text("qq"));
        assertEquals("987654321", text(info, R.id.qq_view));
        assertEquals(View.GONE, info.findViewById(R.id.btn_layout).getVisibility());
        click(info, R.id.qq_layout); // setting it back to the first value is a change too
        Screens.type(info, R.id.qq_edit, "10001");
        click(info, R.id.btn_save);
        Screens.await(() -> "10001".equals(user().text("qq")));
    }

    @Test
    public void badProfileValueIsRefused() throws Exception {
        Activity info = myInfo(myTab(signIn()));
        click(info, R.id.qq_layout);
        // A value with letters is refused with a toast; the server keeps the old number and the
        // buttons stay for another try.
        Screens.type(info, R.id.qq_edit, "12ab");
        click(info, R.id.btn_save);
        awaitToast("QQ号格式不正确");
        assertEquals("10001", user().text("qq"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_layout).getVisibility());
    }

    // ------------------------------------------------------------------ avatar

    @Test
    public void avatarIsTakenCroppedUploadedAndReplaced() throws Exception {
        Robolectric.buildContentProvider(MediaStoreScan.class).create(MediaStore.AUTHORITY);
        Activity host = myTab(signIn());
        Activity info = myInfo(host);
        click(info, R.id.portrait_layout);
        // Item 0 of the choice dialog is the camera; its capture intent names the file the photo
        // must be written to.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is written to that URI before RESULT_OK is delivered, as a camera app would;
        // the app then asks for a crop with its own output URI.
        writeImage(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT), 0x3366cc);
        Shadows.shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File cropped = writeImage(crop.<Uri>getParcelableExtra("output"), 0x3366cc);
        Shadows.shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        awaitToast("上传成功");
        final String photo = user().text("photo");
        assertTrue(photo.startsWith(server.baseUrl() + "upload/files/"));
        // The uploaded photo's URL must serve exactly the cropped file's bytes.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(cropped.toPath()), download(photo)));
        final ImageView portrait = (ImageView) info.findViewById(R.id.portrait_view);
        Screens.await(() -> portrait.getDrawable() instanceof RoundedBitmapDrawable);
        assertTrue(((RoundedBitmapDrawable) portrait.getDrawable()).isCircular());

        // Back on the My tab the new photo is the user's; the portrait screen shows it and replaces it from the gallery.
        info.onBackPressed();
        // Switching to Find and back reloads the My tab with the new photo URL, which the info
        // screen passes to the portrait screen.
        click(host, R.id.ll_find);
        myTab(host);
        Activity info2 = myInfo(host);
        click(info2, R.id.portrait_layout);
        Intent toPortrait = Shadows.shadowOf(info2).getNextStartedActivityForResult().intent;
        assertEquals(photo, toPortrait.getStringExtra("url"));
        Activity zoom = Screens.start(toPortrait);
        assertTrue(zoom instanceof MyPortraitActivity);
        click(zoom, R.id.tv_title_right);
        // Item 1 is the gallery; the picked file's URI becomes the crop intent's data.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = Shadows.shadowOf(zoom).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(zoom.getCacheDir(), "picked.jpg");
        writeImage(Uri.fromFile(picked), 0xcc3366);
        Shadows.shadowOf(zoom).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop2 = Shadows.shadowOf(zoom).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(picked), crop2.getData());
        writeImage(crop2.<Uri>getParcelableExtra("output"), 0xcc3366);
        Shadows.shadowOf(zoom).receiveResult(crop2, Activity.RESULT_OK, null);
        // After cropping, the portrait screen finishes with RESULT_OK; once that result reaches
        // the info screen, the server's photo URL changes.
        assertTrue(zoom.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(zoom).getResultCode());
        Shadows.shadowOf(info2).receiveResult(toPortrait, Activity.RESULT_OK, null);
        Screens.await(() -> !photo.equals(user().text("photo")));
        assertEquals("上传成功", toast());
    }

    // ------------------------------------------------------------------ settings

    @Test
    public void settingsShowAboutClearCacheAndLogOut() throws Exception {
        Activity host = myTab(signIn());
        // Writes 2048 bytes to the cache directory; 2048 / 1024 gives the 2.00KB shown.
        File junk = new File(host.getCacheDir(), "junk.bin");
        Files.write(junk.toPath(), new byte[2048]);
        click(host, R.id.ll_setting);
        Activity settings = Screens.next(host);
        assertEquals("2.00KB", text(settings, R.id.cache_text));
        assertEquals("已经是最新版本", text(settings, R.id.update_text));
        // With no newer release, the update row is disabled.
        assertFalse(settings.findViewById(R.id.update_layout).isEnabled());

        click(settings, R.id.about_layout);
        Activity about = Screens.next(settings);
        assertTrue(about instanceof WebViewActivity);
        ShadowWebView aboutWeb = Shadows.shadowOf((WebView) about.findViewById(R.id.webview));
        assertEquals(Constant.BASE_URL + "html/sys/about?titleBar=1", aboutWeb.getLastLoadedUrl());
        assertTrue(fetch(aboutWeb.getLastLoadedUrl(), aboutWeb.getLastAdditionalHttpHeaders()).contains("关于我们"));

        click(settings, R.id.cache_layout);
        // Confirming the clear deletes the file and resets the size to 0.0B.
        clickText(ShadowDialog.getLatestDialog(), "确定");
        assertEquals("0.0B", text(settings, R.id.cache_text));
        assertFalse(junk.exists());

        click(settings, R.id.btn_logout);
        // Logging out starts the login screen, finishes settings and empties the token, trade
        // status and real-name preferences.
        clickText(ShadowDialog.getLatestDialog(), "确定");
        assertEquals(MTLoginActivity.class.getName(),
                Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertEquals("", VelnoRexPre.getPref(settings, "accessToken", "x"));
        assertEquals(0, VelnoRexPre.getPref(settings, "tradestatus", -1));
        assertEquals("", VelnoRexPre.getPref(settings, "realid", "x"));
    }

    // ------------------------------------------------------------------ update check

    @Test
    public void optionalUpdateIsOfferedInSettingsAndDownloaded() throws Exception {
        // An optional release makes the My tab set the isupdate preference without showing the
        // update dialog.
        publish(2, 0, "修复了一些问题");
        final Activity host = myTab(signIn());
        Screens.await(() -> VelnoRexPre.getPref(host, "isupdate", false));
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialogSecond);
        click(host, R.id.ll_setting);
        Activity settings = Screens.next(host);
        assertEquals("有新版本更新", text(settings, R.id.update_text));

        // Binding VersionUpdateSerivce needs a running service, so Robolectric is told to hand the
        // app this instance's binder.
        Context app = RuntimeEnvironment.getApplication();
        VersionUpdateSerivce service = Robolectric.buildService(VersionUpdateSerivce.class).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, VersionUpdateSerivce.class), service.onBind(null));
        click(settings, R.id.update_layout);
        Dialog offer = awaitDialog();
        assertTrue(hasText(offer, "修复了一些问题"));
        // After confirming, the service has been started and one download request points at the
        // server's APK, which serves non-empty content.
        clickText(offer, app.getString(R.string.tv_update));
        idle();
        assertEquals(VersionUpdateSerivce.class.getName(),
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, Shadows.shadowOf(downloads).getRequestCount());
        Uri file = Shadows.shadowOf(Shadows.shadowOf(downloads).getRequest(0)).getUri();
        assertEquals(server.baseUrl() + "download/makershelper.apk", file.toString());
        assertTrue(download(file.toString()).length > 0);
    }

    @Test
    public void forcedUpdateIsShownAtStartWithExitAndOptionalWithCancel() throws Exception {
        // A forced release shows a dialog right after sign-in, with both exit and update buttons.
        publish(2, 2, "必须更新");
        signIn();
        Dialog forced = awaitDialog();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(hasText(forced, "必须更新"));
        assertTrue(hasText(forced, app.getString(R.string.tv_exit)));
        assertTrue(hasText(forced, app.getString(R.string.tv_update)));

        // The forced dialog is dismissed in code rather than through its exit button. Relaunching
        // with status 3 then offers a dialog whose cancel button closes it.
        forced.dismiss();
        publish(2, 3, "建议更新");
        Screens.awaitNext(Screens.launch());
        Dialog optional = awaitDialog();
        assertTrue(hasText(optional, "建议更新"));
        clickText(optional, app.getString(R.string.tv_revoke));
        assertFalse(optional.isShowing());
    }

    // ------------------------------------------------------------------ help

    @Test
    public void helpPageOpensInTheWebScreen() throws Exception {
        Activity host = myTab(signIn());
        click(host, R.id.ll_helper);
        Activity help = Screens.next(host);
        assertTrue(help instanceof WebViewActivity);
        ShadowWebView web = Shadows.shadowOf((WebView) help.findViewById(R.id.webview));
        assertEquals(Constant.HELPER_URL + "?titleBar=1", web.getLastLoadedUrl());
        assertTrue(fetch(web.getLastLoadedUrl(), web.getLastAdditionalHttpHeaders()).contains("帮助中心"));
    }

    // ------------------------------------------------------------------ what the user and the phone do

    private State.User user() {
        // Tests change this record in place and expect the server's later answers to follow it.
        return server.state.users.get(UID);
    }

    /** The release the server's operator publishes: version code, status (0/3 optional, 2 forced), notes. */
    private void publish(int code, int status, String content) {
        // Overwrites three keys of the live release map; restoreServerState puts the snapshot
        // back.
        server.state.release.put("code", code);
        server.state.release.put("status", status);
        server.state.release.put("content", content);
    }

    private static Activity signIn() throws Exception {
        Activity host = Screens.signIn("13800000001", "abc12345");
        assertTrue(host instanceof MTMainPlatformActivity);
        idle();
        return host;
    }

    private static Activity myInfo(Activity host) throws Exception {
        click(host, R.id.user_photo);
        Activity info = Screens.next(host);
        assertTrue(info instanceof MyInfoActivity);
        return info;
    }

    private static Fragment content(Activity host) {
        // The fragment of the visible tab sits in id_frameLayout_content.
        return ((FragmentActivity) host).getSupportFragmentManager().findFragmentById(R.id.id_frameLayout_content);
    }

    private static ShadowWebView web(Activity host) {
        return Shadows.shadowOf((WebView) host.findViewById(R.id.webview));
    }

    private static boolean hasText(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text) != null;
    }

    private static void clickText(Dialog dialog, String text) {
        // The view carrying the text is clicked directly, so it must be the button itself.
        View button = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        idle();
    }

    /** What the WebView would fetch: the page at the URL it was given, with the headers it was given. */
    private static String fetch(String url, Map<String, String> headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Null when loadUrl was given no headers.
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        // Any status other than 200 fails before the body is read.
        assertEquals(200, c.getResponseCode());
        return new String(read(c.getInputStream()), "UTF-8");
    }

    private static byte[] download(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        // Closes the stream even when reading fails.
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = i.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The camera, gallery or crop app writing a small JPEG where the app asked for it. */
    private static File writeImage(Uri target, int rgb) throws Exception {
        // Only the URI's path is used, so the target must be a file URI; parent directories are
        // made first.
        File file = new File(target.getPath());
        file.getParentFile().mkdirs();
        // A 16×16 image of one RGB colour, so writes in different colours give different files.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            ImageIO.write(image, "jpg", out);
        }
        return file;
    }

    /**
     * The phone's media store, which Android asks to scan a file:// camera output of an app that targets an
     * older SDK: it leaves the file where the app asked for it.
     */
    public static final class MediaStoreScan extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // arg is read as a file path and answered with a file URI of that same path, so the
            // camera's image stays where the app asked for it.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Lets the test see the app's System.exit instead of ending the test run. */
    private static final class NoExit extends SecurityManager {
        /**
         * Empty checks allow every other permission, so installing this manager and setting the
         * previous one back are not denied.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // The message carries the status, for example "exit 0" for System.exit(0).
            throw new SecurityException("exit " + status);
        }
    }
}
