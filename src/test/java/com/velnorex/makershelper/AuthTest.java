/*
 * Robolectric tests that drive the app's authentication screens end to end against a campus API
 * test server taken from Screens.server(). Each test registers a new account in the server's
 * state, signs in through the UI, and then taps and types through activities, dialogs, popups and
 * fragments. It then checks both the screens and the server-side user record: whiteType,
 * authStatus, authStep, tradePwd and profile fields. The PhoneCamera shadow answers every picture
 * request with the bytes in its static field, which phone() refills before each test. The helpers
 * at the bottom cover the repeated moves, such as handing a started screen's result back to its
 * caller, pressing keypad keys, following text links and waiting for dialogs.
 */
package com.velnorex.makershelper;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import campusapi.CampusApiServer;
import campusapi.State;

import com.velnorex.makershelper.activity.MTMainPlatformActivity;
import com.velnorex.makershelper.activity.MainPlatformActivity2;
import com.velnorex.makershelper.activity.auth.RealNameActivity;
import com.velnorex.makershelper.activity.auth.UserTakePhoneActivity;
import com.velnorex.makershelper.activity.authflow.AutingActivity;
import com.velnorex.makershelper.activity.authflow.MTAuthSetPwdActivity;
import com.velnorex.makershelper.activity.authflow.MTAuthTeacherActivity;
import com.velnorex.makershelper.entity.AuthDataModel;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.widget.PasswordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.velnorex.makershelper.Screens.awaitToast;
import static com.velnorex.makershelper.Screens.click;
import static com.velnorex.makershelper.Screens.find;
import static com.velnorex.makershelper.Screens.idle;
import static com.velnorex.makershelper.Screens.text;
import static com.velnorex.makershelper.Screens.toast;

/** Real-name check, trade password, credit checks by photo, review state, credit page, maker verification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AuthTest.PhoneCamera.class)
public class AuthTest {

    /**
     * The plain password of every account. fresh() registers it as Utils.enMD5 applied twice, the
     * same form the trade-password assertions compare against.
     */
    private static final String PASSWORD = "abc12345";
    /**
     * Static, so it keeps counting across test methods run in one JVM. fresh() takes the current
     * value and then increments it, so no two accounts in a run share a mobile number.
     */
    private static long nextMobile = 13714000000L;

    /**
     * Assigned in phone() before every test. Helpers read server.state to count uploaded files,
     * and one test changes its reviewMillis.
     */
    private CampusApiServer server;

    /** The phone's back camera: focuses at once and takes the picture the test puts in front of it. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        /**
         * The bytes every jpeg callback receives. It is static because Robolectric creates the
         * shadow instance, so tests reach it only through the class. phone() resets it to a valid
         * 64x48 JPEG, and the unreadable-photo test swaps in bytes that are not an image.
         */
        static byte[] picture;

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // Reports success at once with a null camera, so code that waits for focus before
            // shooting goes on without delay.
            if (callback != null) {
                callback.onAutoFocus(true, null);
            }
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the jpeg callback is called and the shutter and raw callbacks are ignored. jpeg
            // is used without a null check, so callers must pass one.
            jpeg.onPictureTaken(picture, null);
        }
    }

    @Before
    public void phone() throws Exception {
        server = Screens.server();
        // Declares a camera feature so that screens checking for a camera go on to open it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Granted up front so that no runtime permission request interrupts the flows.
        app().grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.MOUNT_FORMAT_FILESYSTEMS);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera id 0 as back-facing so that opening the camera finds one.
        ShadowCamera.addCameraInfo(0, back);
        // A blank image encoded as JPEG. Only the fact that it decodes as a picture matters, not
        // what it shows.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        PhoneCamera.picture = jpeg.toByteArray();
    }

    // real-name check

    @Test
    public void realNameMatchesTheRegisterAndConfirmSetsWhiteType() throws Exception {
        // The new account has no whiteType yet, so sign-in lands on the real-name screen.
        State.User u = fresh();
        Activity realName = Screens.signIn(u.mobile, PASSWORD);
        assertEquals(RealNameActivity.class, realName.getClass());
        // The name and number must match a register row on the server. The confirm screen shows
        // birth date, sex and type from that row, and the row also supplies the ID card number
        // checked at the end.
        Activity confirm = realName(realName, "李华", "2016010101");
        assertEquals("李华，你好，请核对你的个人信息", text(confirm, R.id.userinfo_title));
        assertEquals("1998-05-12 男 学生", text(confirm, R.id.user_birth) + " " + text(confirm, R.id.user_sex)
                + " " + text(confirm, R.id.user_type));
        click(confirm, R.id.btn_true);
        // Declining the trade-password prompt still leads to the main platform, and whiteType 1 is
        // stored both in prefs and on the server.
        tap("实名认证完成，是否现在设置交易密码?", "取消");
        assertEquals(MTMainPlatformActivity.class, Screens.next(confirm).getClass());
        assertEquals(1, VelnoRexPre.getPref(confirm, "whiteType", 0));
        assertEquals(1, u.whiteType);
        assertEquals("110108199805120011", u.text("idCardNo"));
    }

    @Test
    public void realNameRefusesUnknownAndTakenRowsAndTakesADenial() throws Exception {
        State.User other = fresh();
        // Giving another account whiteId 4 makes that row already taken, so the second name/number
        // pair is refused with the already-certified toast.
        other.profile.put("whiteId", 4);
        State.User u = fresh();
        Activity realName = Screens.signIn(u.mobile, PASSWORD);
        Screens.type(realName, R.id.et_name, "李华");
        Screens.type(realName, R.id.et_no, "2099999999");
        click(realName, R.id.btn_next);
        awaitToast("姓名或学号与学校登记信息不一致");
        Screens.type(realName, R.id.et_name, "刘洋");
        Screens.type(realName, R.id.et_no, "2017030201");
        click(realName, R.id.btn_next);
        awaitToast("该学籍信息已被其他账号认证");

        Activity confirm = realName(realName, "赵强", "2015020301");
        // Denying the shown details and confirming the dialog finishes the screen. The server
        // records the row's id 3 as disputedWhiteId and whiteType stays 0.
        click(confirm, R.id.btn_false);
        tap("请核对信息，如有问题请联系在线客服", "是");
        Screens.await(confirm::isFinishing);
        assertEquals(3, u.profile.get("disputedWhiteId"));
        assertEquals(0, u.whiteType);
    }

    // first trade password

    @Test
    public void tradePasswordIsSetAfterTheRealNameCheck() throws Exception {
        State.User u = fresh();
        Activity confirm = realName(Screens.signIn(u.mobile, PASSWORD), "王芳", "2016010102");
        assertEquals("女", text(confirm, R.id.user_sex));
        click(confirm, R.id.btn_true);
        tap("实名认证完成，是否现在设置交易密码?", "是");
        Activity set = Screens.next(confirm);
        PasswordView pwd = (PasswordView) set.findViewById(R.id.pwd_view);
        // Six equal digits are refused locally with a toast before anything is sent.
        keys(pwd, "111111");
        click(set, R.id.btn_next);
        assertEquals("密码不能输入相同的6位数字！", toast());
        // Six presses of the delete key clear the boxes before the new password is typed. btn_next
        // then moves the same view to the confirm entry.
        keys(pwd, "<<<<<<246810");
        click(set, R.id.btn_next);
        keys(pwd, "246811");
        click(set, R.id.btn_confirm);
        // A differing confirmation raises a dialog whose retry button lets the user enter the
        // confirmation again.
        tap("两次交易密码不一致", "再输一次");
        keys(pwd, "246810");
        click(set, R.id.btn_confirm);
        tap("交易密码设置成功！进入应用吧", "是");
        assertEquals(MTMainPlatformActivity.class, Screens.next(set).getClass());
        assertEquals(Utils.enMD5(Utils.enMD5("246810")), u.tradePwd);
    }

    @Test
    public void tradePasswordConfirmedFirstCanBeSubmitted() throws Exception {
        // Starts the password screen directly with an empty AuthDataModel. It checks that the
        // upload button becomes enabled when the confirmation field is filled before the first
        // field.
        Activity pwd = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MTAuthSetPwdActivity.class)
                .putExtra("authDataModel", new AuthDataModel()));
        Screens.type(pwd, R.id.ed_re_deal_pwd, "975310");
        Screens.type(pwd, R.id.ed_deal_pwd, "975310");
        assertTrue(pwd.findViewById(R.id.up_load_step).isEnabled());
    }

    // credit check by photo

    @Test
    public void handHeldIdPhotoIsReviewedIntoACreditLine() throws Exception {
        // whiteType 1 makes this a student, whose credit check asks for a hand-held ID photo.
        State.User u = verified("孙鹏", "110108199810030053", 1);
        Activity host = myTab(signIn(u));
        assertEquals("开通额度", text(host, R.id.user_goauth));
        click(host, R.id.user_goauth);
        Activity photo = Screens.next(host);
        assertEquals("孙鹏", text(photo, R.id.user_name));
        assertEquals("110108199810030053", text(photo, R.id.user_idcard));
        // The agreement text's link opens a web page of the server, and page() fetches it over
        // HTTP to check its title.
        assertEquals(Constant.BASE_URL + "protocol/stage", link(photo, R.id.agrament_text).getStringExtra("url"));
        assertTrue(page(Constant.BASE_URL + "protocol/stage").contains("分期服务协议"));
        // Submit stays disabled until the agreement is ticked. Once it is ticked, submitting
        // without a photo only gives a toast.
        assertFalse(photo.findViewById(R.id.btn_submit_photo).isEnabled());
        click(photo, R.id.agrament);
        click(photo, R.id.btn_submit_photo);
        assertEquals("照片不能为空", toast());

        Activity auting = shootAndSubmit(photo);
        Screens.await(() -> auting.findViewById(R.id.tv_explain).getVisibility() == View.GONE);
        assertEquals(1, u.authStatus);

        // The one-second sleep lets the server's timed review pass. When the host resumes it
        // reloads, and by then authStatus has moved from 1 to 5 with a line of 3000.
        Thread.sleep(1000);
        back(host);
        Screens.await(() -> host.findViewById(R.id.user_goauth).getVisibility() == View.GONE);
        assertEquals("￥3000.00", text(host, R.id.user_activable_credit));
        assertEquals(5, u.authStatus);
    }

    // teacher credit check

    @Test
    public void teacherCreditCheckNeedsOnlyTheAgreement() throws Exception {
        // whiteType 2 is a teacher. The teacher screen sends the request from btn_takephoto
        // without a photo and gets a line of 5000.
        State.User u = verified("陈刚", "110108197506080073", 2);
        Activity host = myTab(signIn(u));
        click(host, R.id.user_goauth);
        Activity teacher = Screens.next(host);
        assertEquals("陈刚", text(teacher, R.id.user_name));
        click(teacher, R.id.agrament);
        click(teacher, R.id.btn_takephoto);
        assertEquals(AutingActivity.class, Screens.awaitNext(teacher).getClass());
        assertEquals(1, u.authStatus);
        Thread.sleep(1000);
        back(host);
        Screens.await(() -> host.findViewById(R.id.user_goauth).getVisibility() == View.GONE);
        assertEquals("￥5000.00", text(host, R.id.user_activable_credit));
    }

    // review state

    @Test
    public void unreadablePhotoIsReturnedWithTheReasonAndAnotherTry() throws Exception {
        // Bytes that are not an image make the review fail. The host button then reads "返回修改" and
        // leads to the failure reason and a new photo screen filled in with the same name.
        PhoneCamera.picture = "no picture".getBytes("UTF-8");
        State.User u = verified("周敏", "31011019980228006X", 1);
        Activity host = myTab(signIn(u));
        click(host, R.id.user_goauth);
        Activity photo = Screens.next(host);
        click(photo, R.id.agrament);
        shootAndSubmit(photo);
        Thread.sleep(1000);
        back(host);
        Screens.await(() -> "返回修改".equals(text(host, R.id.user_goauth)));
        click(host, R.id.user_goauth);
        Activity auting = Screens.next(host);
        assertEquals("信用认证审核失败", text(auting, R.id.tv_result));
        Screens.await(() -> auting.findViewById(R.id.btn_sure).getVisibility() == View.VISIBLE);
        assertEquals("照片无法识别，请重新拍摄清晰的照片后提交", text(auting, R.id.tv_explain));
        click(auting, R.id.btn_sure);
        Activity again = Screens.next(auting);
        assertEquals(UserTakePhoneActivity.class, again.getClass());
        assertEquals("周敏", text(again, R.id.user_name));
    }

    // credit page

    @Test
    public void creditPageShowsTheLineOfTheOutcome() throws Exception {
        State.User u = verified("林慧", "310110198004160085", 2);
        // Outcome and totals are written straight into the user record. The credit page shows the
        // doubles with two decimals behind the currency sign.
        u.authStatus = 4;
        u.profile.put("creditTotal", 2000.0);
        u.profile.put("creditAvailable", 1500.0);
        Activity my = olderMyTab(u);
        Screens.await(() -> "认证成功".equals(text(my, R.id.tv_authuser)));
        click(my, R.id.txt_auth_success);
        Activity credit = Screens.next(my);
        assertEquals("￥1500.00", text(credit, R.id.tv_userable_credit));
        assertEquals("总额度 ￥2000.00", text(credit, R.id.tv_credittotal));
        assertEquals(View.VISIBLE, credit.findViewById(R.id.ll_auth_add).getVisibility());
        assertEquals(View.GONE, credit.findViewById(R.id.ll_auth_fail).getVisibility());
    }

    @Test
    public void olderMyTabLeftBeforeItsReloadAnswersDoesNotCrash() throws Exception {
        State.User u = verified("林慧", "310110198004160085", 2);
        Activity my = olderMyTab(u);
        Screens.await(() -> "未认证".equals(text(my, R.id.tv_authuser)));
        // Resuming makes the tab reload, and the activity is destroyed before the reply comes. The
        // test passes as long as the late reply throws nothing.
        Screens.controller(my).pause().resume() // back on the tab it reloads
                .pause().stop().destroy(); // and the user leaves before the reply
        Screens.awaitLateReplies(); // the reply reaches the closed tab
    }

    // maker verification

    @Test
    public void makerVerificationTakesFourStepsAndOneSubmit() throws Exception {
        State.User u = verified("林慧", "310110198004160085", 2);
        Activity my = olderMyTab(u);
        Screens.await(() -> "未认证".equals(text(my, R.id.tv_authuser)));
        // The user has no trade password yet, so this opens the password screen, where the same
        // six digits are entered twice before the navigation screen.
        click(my, R.id.ll_auth_status);
        Activity trade = Screens.next(my);
        PasswordView pwd = (PasswordView) trade.findViewById(R.id.pwd_view);
        keys(pwd, "135246");
        click(trade, R.id.next_step_btn);
        keys(pwd, "135246");
        click(trade, R.id.next_step_btn);
        Activity nav = Screens.awaitNext(trade);
        assertEquals(Utils.enMD5(Utils.enMD5("135246")), u.tradePwd);
        click(nav, R.id.btn_auth);
        Activity flow = Screens.next(nav);

        // The flow shows one fragment per step. step(flow) is called again for every action
        // because the visible fragment changes as the steps advance.
        typeIn(step(flow), R.id.et_name, "林1");
        // The name with a digit is refused first. This ID number differs from the valid one only
        // in its last digit and is refused as invalid on the next try.
        typeIn(step(flow), R.id.et_idcard, "310110198004160086");
        clickIn(step(flow), R.id.btn_next);
        assertEquals("姓名格式不正确", toast());
        typeIn(step(flow), R.id.et_name, "林慧");
        clickIn(step(flow), R.id.btn_next);
        assertEquals("身份证号不合法", toast());
        typeIn(step(flow), R.id.et_idcard, "310110198004160085");
        clickIn(step(flow), R.id.btn_next);

        // The second step asks for the trade password again.
        typeIn(step(flow), R.id.ed_deal_pwd, "135246");
        typeIn(step(flow), R.id.ed_re_deal_pwd, "135246");
        clickIn(step(flow), R.id.next_step);

        // Robolectric records started activities without launching them. The school picker is
        // therefore started from the recorded intent, and its result is handed back to the flow by
        // hand with result code 1.
        clickIn(step(flow), R.id.ll_school_addr);
        Intent request = Shadows.shadowOf(flow).getNextStartedActivity();
        Activity schools = Screens.start(request);
        ListView list = (ListView) schools.findViewById(R.id.lv_schoollist);
        // The server sends three schools. Picking row 1 leads to the campus value 2 asserted after
        // submission.
        Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        pick(list, 1);
        Shadows.shadowOf(flow).receiveResult(request, 1, Shadows.shadowOf(schools).getResultIntent());
        idle();
        clickIn(step(flow), R.id.ll_entrance_time);
        // Entrance-year row 3 and education row 1 end up as enterYear 2016 and degree 2.
        pick(popupList(), 3);
        clickIn(step(flow), R.id.ll_et_education);
        pick(popupList(), 1);
        typeIn(step(flow), R.id.et_college, "经济管理学院");
        typeIn(step(flow), R.id.et_major, "会计学");
        clickIn(step(flow), R.id.btn_next);

        for (int row : new int[]{R.id.idcard_correct, R.id.idcard_opposite, R.id.idcard_hand}) {
            photo(flow, step(flow).findViewById(row));
        }
        // Three ID-card photos are not enough, so submit stays disabled until the student-card
        // photos are also taken.
        assertFalse(step(flow).findViewById(R.id.btn_submit).isEnabled());
        clickIn(step(flow), R.id.tab_stucard);
        clickIn(step(flow), R.id.stu_idcard);
        Activity card = Screens.next(flow);
        for (int row : new int[]{R.id.stu_idcard_correct, R.id.stu_idcard_opposite, R.id.stu_idcard_hand}) {
            photo(card, card.findViewById(row));
        }
        // Resuming the card screen after its photos lets it refresh before its own submit finishes
        // it.
        back(card);
        click(card, R.id.btn_submit);
        assertTrue(card.isFinishing());
        // A one-minute review keeps authStatus at 1 long enough for the review screen to show the
        // pending state. The finally block puts it back to 1000.
        server.state.reviewMillis = 60000;
        try {
            clickIn(step(flow), R.id.btn_submit);
            tap("请确保所填认证信息的真实性,一旦提交,将不可修改,客服会在24小时内完成审核,请耐心等待!", "确定提交");
            Screens.await(flow::isFinishing);
            assertEquals(1, u.authStatus);
            assertEquals(2, u.profile.get("campus"));
            assertEquals(2016, u.profile.get("enterYear"));
            assertEquals(2, u.profile.get("degree"));
            // The three ID-card photos and the three student-card photos are stored as one
            // comma-separated list of six.
            assertEquals(6, u.text("authPhotos").split(",").length);

            back(my);
            Screens.await(() -> "认证进行中".equals(text(my, R.id.tv_authuser)));
            click(my, R.id.ll_auth_status);
            Activity review = Screens.next(my);
            Screens.await(() -> review.findViewById(R.id.tv_auth_result).getVisibility() == View.VISIBLE);
            assertEquals("已提交审核，请耐心等待", text(review, R.id.tv_auth_result));
            assertEquals(View.GONE, review.findViewById(R.id.btn_auth).getVisibility());
        } finally {
            server.state.reviewMillis = 1000;
        }
    }

    // teacher maker verification

    @Test
    public void teacherMakerVerificationSetsTheTradePasswordAndSubmits() throws Exception {
        // A teacher's maker check needs only name, ID number and trade password, and it ends with
        // authStep 4.
        State.User u = verified("郑伟", "110108198209300097", 2);
        Activity host = signIn(u);
        Activity teacher = Screens.start(new Intent(host, MTAuthTeacherActivity.class));
        Screens.type(teacher, R.id.et_name, "郑伟");
        Screens.type(teacher, R.id.et_idcard, "110108198209300098");
        click(teacher, R.id.btn_next);
        assertEquals("身份证号不合法", toast());
        Screens.type(teacher, R.id.et_idcard, "110108198209300097");
        click(teacher, R.id.btn_next);
        Activity pwd = Screens.next(teacher);
        Screens.type(pwd, R.id.ed_deal_pwd, "975310");
        Screens.type(pwd, R.id.ed_re_deal_pwd, "975310");
        click(pwd, R.id.up_load_step);
        awaitToast("数据提交成功");
        assertTrue(pwd.isFinishing());
        assertEquals(1, u.authStatus);
        assertEquals(4, u.authStep);
        assertEquals(Utils.enMD5(Utils.enMD5("975310")), u.tradePwd);
    }

    // agreement pages

    @Test
    public void smsLoginAndRegisterAgreementsArePagesOfTheServer() throws Exception {
        // With firstApp set to false, the screen that follows the launch screen is taken as the
        // login screen.
        VelnoRexPre.setPref(RuntimeEnvironment.getApplication(), "firstApp", false);
        Activity login = Screens.awaitNext(Screens.launch());
        // Both the SMS login and the title-right screen carry an agreement link that must point at
        // the user agreement page.
        for (int id : new int[]{R.id.tv_sms_login, R.id.tv_title_right}) {
            click(login, id);
            String url = link(Screens.next(login), R.id.agrament_text).getStringExtra("url");
            assertEquals(Constant.BASE_URL + "protocol/user", url);
            assertTrue(page(url).contains("用户注册协议"));
        }
    }

    // helpers

    /** A new account (13714xxxxxx / abc12345) that no other test uses. */
    private State.User fresh() {
        // Post-increment: this account gets the current number and the next call gets the
        // following one.
        return server.state.register(String.valueOf(nextMobile++), Utils.enMD5(Utils.enMD5(PASSWORD)));
    }

    /** A new user as the real-name check of a register row leaves him (whiteType 1 student, 2 teacher). */
    private State.User verified(String name, String idCardNo, int whiteType) {
        // Writes the fields the real-name check would leave, so sign-in skips that screen and
        // lands on the main platform, which signIn asserts.
        State.User u = fresh();
        u.profile.put("realName", name);
        u.profile.put("idCardNo", idCardNo);
        u.whiteType = whiteType;
        return u;
    }

    private static Activity signIn(State.User u) throws Exception {
        Activity host = Screens.signIn(u.mobile, PASSWORD);
        assertEquals(MTMainPlatformActivity.class, host.getClass());
        return host;
    }

    private static Activity myTab(Activity host) throws Exception {
        click(host, R.id.ll_my);
        // The My tab is ready once the user name has been filled in from the loaded profile.
        Screens.await(() -> text(host, R.id.user_name).length() > 0);
        return host;
    }

    /** Signs in, then the older host (which nothing opens) is started and its My tab chosen. */
    private static Activity olderMyTab(State.User u) throws Exception {
        // Uses the signed-in activity as the context for starting the older host.
        Activity older = Screens.start(new Intent(signIn(u), MainPlatformActivity2.class));
        click(older, R.id.ll_my);
        return older;
    }

    /** The view of the flow's step on screen. */
    private static View step(Activity flow) {
        // Idling first lets pending fragment transactions run. The view of the first visible
        // fragment is returned, and an AssertionError is thrown if none is visible.
        idle();
        for (Fragment f : ((FragmentActivity) flow).getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError("no step shown");
    }

    /**
     * Sets the text directly without idling, so only listeners that run synchronously react before
     * the next action.
     */
    private static void typeIn(View step, int id, String text) {
        ((TextView) step.findViewById(id)).setText(text);
    }

    private static void clickIn(View step, int id) {
        step.findViewById(id).performClick();
        idle();
    }

    /**
     * Takes the most recently shown popup to be the list that the click before it opened.
     */
    private static ListView popupList() {
        idle();
        return (ListView) app().getLatestPopupWindow()
                .getContentView().findViewById(R.id.list_content);
    }

    /** Taps a row of the list. */
    private static void pick(ListView list, int position) {
        // The row view comes from the adapter, and the position is passed as the row id too, so
        // listeners that read the id see the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Comes back to the screen (it resumes and reloads). */
    private static void back(Activity activity) {
        // A pause followed by a resume triggers the screen's reload on resume, and idle lets it
        // run.
        Screens.controller(activity).pause().resume();
        idle();
    }

    private static Activity realName(Activity realName, String name, String number) throws Exception {
        Screens.type(realName, R.id.et_name, name);
        Screens.type(realName, R.id.et_no, number);
        click(realName, R.id.btn_next);
        return Screens.awaitNext(realName);
    }

    /** Takes the hand-held photo, waits for its upload and submits the check; returns the review screen. */
    private Activity shootAndSubmit(Activity photo) throws Exception {
        // Counting the files first makes the wait end only when a new upload reaches the server.
        // settle() then gives the upload's reply time to arrive before submitting.
        int files = server.state.files.size();
        click(photo, R.id.btn_takephoto);
        shoot(photo);
        Screens.await(() -> server.state.files.size() > files);
        settle();
        click(photo, R.id.btn_submit_photo);
        Activity auting = Screens.awaitNext(photo);
        assertEquals(AutingActivity.class, auting.getClass());
        return auting;
    }

    /** Opens a photo row, takes the picture on the camera screen and uploads it. */
    private static void photo(Activity from, View row) throws Exception {
        // The row opens a show screen, commit_pic asks for the camera, and upload_btn sends the
        // picture. The wait ends when the show screen finishes.
        row.performClick();
        Activity show = Screens.next(from);
        click(show, R.id.commit_pic);
        shoot(show);
        click(show, R.id.upload_btn);
        Screens.await(show::isFinishing);
    }

    /** Presses the camera's shutter on the camera screen the activity opened and hands the picture back. */
    private static void shoot(Activity from) throws Exception {
        // The camera screen is started from the recorded intent. Its get_pic button runs
        // PhoneCamera's takePicture and finishes the screen, and its result code and intent go
        // back to the caller.
        Intent request = Shadows.shadowOf(from).getNextStartedActivity();
        Activity camera = Screens.start(request);
        camera.findViewById(R.id.get_pic).performClick();
        assertTrue(camera.isFinishing());
        Shadows.shadowOf(from).receiveResult(request, Shadows.shadowOf(camera).getResultCode(),
                Shadows.shadowOf(camera).getResultIntent());
        idle();
    }

    /** Types on the trade-password keypad that pops up under the six boxes ("<" is its delete key). */
    private static void keys(PasswordView view, String keys) {
        // Reuses the keypad if it is already showing and otherwise clicks the view to open it.
        // Each key is found by its label text.
        idle();
        PopupWindow keypad = app().getLatestPopupWindow();
        if (keypad == null || !keypad.isShowing()) {
            view.performClick();
            keypad = app().getLatestPopupWindow();
        }
        for (char c : keys.toCharArray()) {
            find(keypad.getContentView(), c == '<' ? "删除" : String.valueOf(c)).performClick();
        }
        idle();
    }

    /** Taps a link in the text and returns the screen it asked for. */
    private static Intent link(Activity activity, int id) {
        // Clicks the first clickable span of the text, which fails with an index error if there is
        // none, and returns the intent it started.
        TextView text = (TextView) activity.findViewById(id);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    private static String page(String url) throws Exception {
        // The "\\A" delimiter makes the whole stream a single token, so next() returns the entire
        // page.
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static ShadowApplication app() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication());
    }

    /** Lets the app take in the answer that is on its way. */
    private static void settle() throws Exception {
        // Waits 300 ms of wall-clock time through Screens.await rather than by sleeping.
        long until = System.currentTimeMillis() + 300;
        Screens.await(() -> System.currentTimeMillis() > until);
    }

    /** Waits for the dialog with the message and taps its button. */
    private static void tap(String message, String button) throws Exception {
        // Polls until the latest dialog is showing and contains the message, then clicks the view
        // whose text is the button label.
        Screens.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && find(d.getWindow().getDecorView(), message) != null;
        });
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
        idle();
    }

}
