/*
 * Starts the app from its launch screen under Robolectric and checks where it leads. On first run
 * the three-page guide offers login and register, and once the firstApp preference is false the
 * launch goes straight to login. launchAndWait advances the main looper one second before the next
 * started activity is read.
 */
package com.velnorex.makershelper;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.velnorex.makershelper.activity.GuideActivity;
import com.velnorex.makershelper.activity.MTLoginActivity;
import com.velnorex.makershelper.activity.MTRegistActivity;
import com.velnorex.makershelper.utils.VelnoRexPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Splash, first-run guide of three pages, then login or register. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstRunShowsTheGuideThenLogin() throws Exception {
        Activity guide = Screens.next(launchAndWait());
        assertEquals(GuideActivity.class, guide.getClass());
        ViewPager pager = guide.findViewById(R.id.guidePager);
        // setCurrentItem(2) moves to the last of the three pages, where the buttons are used. The
        // looper then runs so that the page change is processed.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        idleMainLooper();
        guide.findViewById(R.id.qidong_login_btn).performClick();
        assertEquals(MTLoginActivity.class, Screens.next(guide).getClass());
        // Leaving the guide saves firstApp as false, which is what the later-start test sets by
        // hand.
        assertFalse(VelnoRexPre.getPref(guide, "firstApp", true));
    }

    @Test
    public void guideOffersRegistering() throws Exception {
        Activity guide = Screens.next(launchAndWait());
        ((ViewPager) guide.findViewById(R.id.guidePager)).setCurrentItem(2);
        idleMainLooper();
        guide.findViewById(R.id.qidong_regist_btn).performClick();
        assertEquals(MTRegistActivity.class, Screens.next(guide).getClass());
    }

    @Test
    public void laterStartsGoStraightToLoginWhenSignedOut() throws Exception {
        VelnoRexPre.setPref(RuntimeEnvironment.getApplication(), "firstApp", false);
        assertEquals(MTLoginActivity.class, Screens.next(launchAndWait()).getClass());
    }

    private static Activity launchAndWait() throws Exception {
        Activity welcome = Screens.launch();
        // Advancing the main looper clock by one second runs any work the welcome screen posted
        // within that time.
        idleMainLooper(1000, TimeUnit.MILLISECONDS);
        return welcome;
    }
}
