package com.velnorex.makershelper;

import android.app.Activity;

import com.velnorex.makershelper.activity.MTMainPlatformActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void passwordLoginOpensTheMainHost() throws Exception {
        Activity host = Screens.signIn("13800000001", "abc12345");
        assertEquals(MTMainPlatformActivity.class, host.getClass());
    }
}
