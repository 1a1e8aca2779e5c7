/*
 * Robolectric tests that walk the account screens from the login screen: SMS login, registration,
 * password reset and the two expired-token cases. Each flow clicks through activities with the
 * Screens helpers and reads SMS codes straight from the fake server state. It then checks the
 * activity that opened, the saved preferences and the last custom toast. smsCodeScreen and
 * setPassword carry the shared steps of requesting a code and setting a password, and
 * checkSmsCodeScreen holds the input checks that the SMS login and register screens share.
 */
package com.velnorex.makershelper;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.velnorex.makershelper.activity.MTForgetPassWordActivity;
import com.velnorex.makershelper.activity.MTLoginActivity;
import com.velnorex.makershelper.activity.MTMainPlatformActivity;
import com.velnorex.makershelper.activity.MTRegistActivity;
import com.velnorex.makershelper.activity.MTSMSLoginActivity;
import com.velnorex.makershelper.activity.MTSetPassWordActivity;
import com.velnorex.makershelper.activity.auth.RealNameActivity;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.utils.VelnoRexPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.velnorex.makershelper.Screens.find;

/** SMS login, register, forgotten password, expired session, and their checks. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void smsLoginOpensTheMainHost() throws Exception {
        // The tests expect 13800000001 to be uid 10001 on the fake server. A successful login
        // stores that uid, whiteType 1 and a non-empty token.
        Activity sms = smsCodeScreen(R.id.tv_sms_login, "13800000001", "6");
        sms.findViewById(R.id.btn_login).performClick();
        Activity host = Screens.awaitNext(sms);
        assertEquals(MTMainPlatformActivity.class, host.getClass());
        assertEquals(10001, VelnoRexPre.getPref(host, "uid", 0));
        assertEquals(1, VelnoRexPre.getPref(host, "whiteType", 0));
        assertFalse(VelnoRexPre.getPref(host, "accessToken", "").isEmpty());
    }

    @Test
    public void smsLoginButtonComesBackWithTheAgreement() throws Exception {
        Activity sms = smsCodeScreen(R.id.tv_sms_login, "13800000001", "6");
        ((CheckBox) sms.findViewById(R.id.agrament)).setChecked(false);
        // The agreement is unchecked before the code is typed, so checking it again must be enough
        // to enable login.
        Screens.type(sms, R.id.ed_sms_code, Screens.server().state.smsCode("13800000001", "6"));
        ((CheckBox) sms.findViewById(R.id.agrament)).setChecked(true);
        assertTrue(sms.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void smsLoginOfAnUnknownNumberGoesOnToRegister() throws Exception {
        // An unregistered number gets a dialog offering registration. Accepting it leads through
        // the set-password screen to RealNameActivity, after which the server knows the number.
        Activity sms = smsCodeScreen(R.id.tv_sms_login, "13900000031", "6");
        sms.findViewById(R.id.btn_login).performClick();
        tap("去注册");
        Activity next = setPassword(Screens.next(sms), "设置密码", "pass1234");
        assertEquals(RealNameActivity.class, next.getClass());
        assertEquals("13900000031", VelnoRexPre.getPref(next, "phonenum", ""));
        assertNotNull(Screens.server().state.byMobile("13900000031"));
    }

    @Test
    public void registerWithSmsCodeThenPassword() throws Exception {
        Activity regist = smsCodeScreen(R.id.tv_title_right, "13900000041", "1");
        regist.findViewById(R.id.btn_login).performClick();
        // Registration stores the new server user's uid, which must map back to the typed number,
        // plus a token.
        Activity next = setPassword(Screens.awaitNext(regist), "设置密码", "pass1234");
        assertEquals(RealNameActivity.class, next.getClass());
        int uid = VelnoRexPre.getPref(next, "uid", 0);
        assertEquals("13900000041", Screens.server().state.users.get(uid).mobile);
        assertFalse(VelnoRexPre.getPref(next, "accessToken", "").isEmpty());
    }

    @Test
    public void registeringARegisteredNumberOffersLogin() throws Exception {
        // A registered number on the register screen gets a dialog that also offers password
        // recovery. Choosing login signs in directly, finishes the register screen and opens the
        // main host.
        Activity regist = smsCodeScreen(R.id.tv_title_right, "13800000001", "1");
        regist.findViewById(R.id.btn_login).performClick();
        tap("去登录");
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "找回密码"));
        assertEquals(MTMainPlatformActivity.class, Screens.next(regist).getClass());
        assertTrue(regist.isFinishing());
        assertEquals(10001, VelnoRexPre.getPref(regist, "uid", 0));
        assertFalse(VelnoRexPre.getPref(regist, "accessToken", "").isEmpty());
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
        // Adds an account whose stored password is hashed twice with Utils.enMD5. The later login
        // with the new plain password shows that the reset replaced it.
        Screens.server().state.register("13900000051", Utils.enMD5(Utils.enMD5("old12345")));
        Activity forget = smsCodeScreen(R.id.tv_forget_password, "13900000051", "2");
        forget.findViewById(R.id.btn_login).performClick();
        Activity login = setPassword(Screens.awaitNext(forget), "重置密码", "new12345");
        // A reset returns to the login screen with a success toast instead of signing in.
        assertEquals(MTLoginActivity.class, login.getClass());
        assertEquals("重置密码成功", toast());
        Screens.type(login, R.id.ed_login_mobile, "13900000051");
        Screens.type(login, R.id.ed_login_pwd, "new12345");
        login.findViewById(R.id.btn_login).performClick();
        // Logging in with the new password reaches RealNameActivity, as registration does.
        assertEquals(RealNameActivity.class, Screens.awaitNext(login).getClass());
    }

    @Test
    public void expiredAccessTokenIsRefreshed() throws Exception {
        Activity host = Screens.signIn("13800000001", "abc12345");
        String token = VelnoRexPre.getPref(host, "accessToken", "");
        // Only the access token expires, so opening the my tab is expected to fetch a new token
        // and start no other activity.
        Screens.server().state.expireAccess(10001);
        Screens.myTab(host);
        assertFalse(token.equals(VelnoRexPre.getPref(host, "accessToken", "")));
        assertNull(Shadows.shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void expiredSessionClearsTheTokenAndOpensLogin() throws Exception {
        Activity host = Screens.signIn("13800000001", "abc12345");
        // Ending the session on the server makes the next request fail. That must clear the stored
        // token (the default "x" tells a stored "" apart from a missing key) and open login with
        // the timeout toast.
        Screens.server().state.signOut(10001);
        host.findViewById(R.id.ll_my).performClick();
        assertEquals(MTLoginActivity.class, Screens.awaitNext(host).getClass());
        assertEquals("", VelnoRexPre.getPref(host, "accessToken", "x"));
        assertEquals(host.getString(R.string.logintimeout), toast());
    }

    @Test
    public void smsLoginScreenChecksItsInput() throws Exception {
        Activity sms = Screens.next(click(LoginTest.loginScreen(), R.id.tv_sms_login));
        checkSmsCodeScreen(sms);
        Screens.type(sms, R.id.ed_login_mobile, "13800000001");
        // The server rejects the wrong code asynchronously, so the test waits for the toast.
        Screens.type(sms, R.id.ed_sms_code, "000000");
        click(sms, R.id.btn_login);
        Screens.await(() -> "验证码错误".equals(toast()));
    }

    @Test
    public void registerScreenChecksItsInput() throws Exception {
        checkSmsCodeScreen(Screens.next(click(LoginTest.loginScreen(), R.id.tv_title_right)));
    }

    @Test
    public void forgottenPasswordScreenChecksItsInput() throws Exception {
        Activity forget = Screens.next(click(LoginTest.loginScreen(), R.id.tv_forget_password));
        Screens.type(forget, R.id.ed_login_mobile, "13900000059");
        // The reset screen asks the server first and refuses a number it doesn't know.
        click(forget, R.id.btn_get_sms_code);
        Screens.await(() -> "该手机号未注册".equals(toast()));
        // A five-digit code keeps login disabled. A six-digit code with a number that fails the
        // format check reaches the click and is rejected there.
        Screens.type(forget, R.id.ed_sms_code, "12345");
        assertFalse(forget.findViewById(R.id.btn_login).isEnabled());
        Screens.type(forget, R.id.ed_login_mobile, "12345678901");
        Screens.type(forget, R.id.ed_sms_code, "123456");
        click(forget, R.id.btn_login);
        assertEquals(forget.getString(R.string.txt_phone_vali), toast());
    }

    @Test
    public void setPasswordScreenChecksItsInput() throws Exception {
        Activity regist = smsCodeScreen(R.id.tv_title_right, "13900000042", "1");
        click(regist, R.id.btn_login);
        Activity set = Screens.awaitNext(regist);
        assertEquals(MTSetPassWordActivity.class, set.getClass());
        Screens.type(set, R.id.ed_login_pwd, "pass1234");
        // A shorter repeat keeps commit disabled. A repeat of the same length or longer enables
        // commit, and a mismatch is then refused with the no-same message.
        Screens.type(set, R.id.ed_login_re_pwd, "pass123");
        assertFalse(set.findViewById(R.id.btn_commit).isEnabled());
        Screens.type(set, R.id.ed_login_re_pwd, "pass12345");
        click(set, R.id.btn_commit);
        assertEquals(set.getString(R.string.txt_pass_no_same), toast());
        // Matching all-digit passwords are still refused, with the hint_loginpass message.
        Screens.type(set, R.id.ed_login_pwd, "12345678");
        Screens.type(set, R.id.ed_login_re_pwd, "12345678");
        click(set, R.id.btn_commit);
        assertEquals(set.getString(R.string.hint_loginpass), toast());
    }

    /** The SMS login and register screens: number format and agreement before a code is sent. */
    private static void checkSmsCodeScreen(Activity screen) throws Exception {
        // Seven digits fail the format check when a code is requested.
        Screens.type(screen, R.id.ed_login_mobile, "1380000");
        click(screen, R.id.btn_get_sms_code);
        assertEquals(screen.getString(R.string.txt_phone_vali), toast());
        Screens.type(screen, R.id.ed_login_mobile, "13800000001");
        ((CheckBox) screen.findViewById(R.id.agrament)).setChecked(false);
        // With the agreement unchecked, no code is requested.
        click(screen, R.id.btn_get_sms_code);
        assertEquals(screen.getString(R.string.read_text_and_select), toast());
        ((CheckBox) screen.findViewById(R.id.agrament)).setChecked(true);
        Screens.type(screen, R.id.ed_sms_code, "12345");
        assertFalse(screen.findViewById(R.id.btn_login).isEnabled());
        // An 11-digit number that still fails the format check is refused only when login is
        // clicked.
        Screens.type(screen, R.id.ed_login_mobile, "12345678901");
        Screens.type(screen, R.id.ed_sms_code, "123456");
        click(screen, R.id.btn_login);
        assertEquals(screen.getString(R.string.txt_phone_vali), toast());
    }

    /** From the login screen through the link to a screen that asks for an SMS code, with the code typed in. */
    private static Activity smsCodeScreen(int link, String mobile, String type) throws Exception {
        Activity screen = Screens.next(click(LoginTest.loginScreen(), link));
        Screens.type(screen, R.id.ed_login_mobile, mobile);
        click(screen, R.id.btn_get_sms_code);
        // Waits until the server holds a code and the success toast has shown, so typing the code
        // doesn't run ahead of the request.
        Screens.await(() -> Screens.server().state.smsCode(mobile, type) != null && "发送成功".equals(toast()));
        Screens.type(screen, R.id.ed_sms_code, Screens.server().state.smsCode(mobile, type));
        assertTrue(screen.findViewById(R.id.btn_login).isEnabled());
        return screen;
    }

    /** Types the password twice on the set-password screen, commits and returns the screen it opens. */
    private static Activity setPassword(Activity set, String title, String password) throws Exception {
        assertEquals(MTSetPassWordActivity.class, set.getClass());
        assertEquals(title, ((TextView) set.findViewById(R.id.tv_title_content)).getText().toString());
        Screens.type(set, R.id.ed_login_pwd, password);
        Screens.type(set, R.id.ed_login_re_pwd, password);
        click(set, R.id.btn_commit);
        return Screens.awaitNext(set);
    }

    private static Activity click(Activity activity, int id) {
        // Asserting the button is enabled makes a disabled button fail the test at the click.
        assertTrue(activity.findViewById(id).isEnabled());
        activity.findViewById(id).performClick();
        return activity;
    }

    /** Waits for a dialog with a button of this text and taps it. */
    private static void tap(String text) throws Exception {
        // The dialog may appear only after a request finishes, so this waits until the latest
        // dialog is showing and contains the text.
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    /** The text of the app's last toast (CustomToast's tv_tost), or null. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returning null when there is no toast is why callers compare with "...".equals(toast()).
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_tost)).getText().toString();
    }
}
