/*
 * Signs in through the real login screen against the fake server and checks where the app goes and
 * what it saves. The two mobiles used are expected to have whiteType 1 and 0, so one reaches
 * MTMainPlatformActivity and the other RealNameActivity. A wrong password or invalid input starts
 * nothing and stores no token. loginScreen is shared with other tests; it prepares the server and
 * the firstApp preference before launching.
 */
package com.velnorex.makershelper;

import android.app.Activity;

import com.velnorex.makershelper.activity.MTLoginActivity;
import com.velnorex.makershelper.activity.MTMainPlatformActivity;
import com.velnorex.makershelper.activity.auth.RealNameActivity;
import com.velnorex.makershelper.utils.VelnoRexPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log in with mobile and password; whiteType 1|2 opens the main host, any other RealNameActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void passwordLoginOpensTheMainHost() throws Exception {
        Activity host = Screens.signIn("13800000001", "abc12345");
        assertEquals(MTMainPlatformActivity.class, host.getClass());
        // After a successful login the token, uid, whiteType and mobile are all kept in
        // preferences.
        assertFalse(VelnoRexPre.getPref(host, "accessToken", "").isEmpty());
        assertEquals(10001, VelnoRexPre.getPref(host, "uid", 0));
        assertEquals(1, VelnoRexPre.getPref(host, "whiteType", 0));
        assertEquals("13800000001", VelnoRexPre.getPref(host, "phonenum", ""));
    }

    @Test
    public void userOffTheWhiteListGoesToRealNameCheck() throws Exception {
        Activity next = Screens.signIn("13800000002", "abc12345");
        assertEquals(RealNameActivity.class, next.getClass());
        assertEquals(0, VelnoRexPre.getPref(next, "whiteType", -1));
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        final Activity login = loginScreen();
        Screens.type(login, R.id.ed_login_mobile, "13800000001");
        Screens.type(login, R.id.ed_login_pwd, "abc99999");
        login.findViewById(R.id.btn_login).performClick();
        Screens.await(() -> "账号或密码错误".equals(AccountTest.toast()));
        // The failed login starts no activity and saves no token.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertEquals("", VelnoRexPre.getPref(login, "accessToken", ""));
    }

    @Test
    public void loginScreenChecksItsInput() throws Exception {
        Activity login = loginScreen();
        Screens.type(login, R.id.ed_login_pwd, "abc12345");
        // Without a mobile the button stays disabled. This mobile enables it, yet the tap is
        // rejected with the phone-validation message, and a seven-character password disables it
        // again.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        Screens.type(login, R.id.ed_login_mobile, "12345678901");
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.txt_phone_vali), AccountTest.toast());
        Screens.type(login, R.id.ed_login_pwd, "abc1234");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
    }

    static Activity loginScreen() throws Exception {
        // Starts the fake server and marks the guide as seen, so the launch leads directly to the
        // login screen.
        Screens.server();
        VelnoRexPre.setPref(org.robolectric.RuntimeEnvironment.getApplication(), "firstApp", false);
        Activity login = Screens.awaitNext(Screens.launch());
        assertEquals(MTLoginActivity.class, login.getClass());
        return login;
    }
}
