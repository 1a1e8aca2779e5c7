/*
 * Shows a splash layout and then, after a 1000 ms delay, picks the next screen and finishes. A
 * first launch goes to the guide. Otherwise a logged-in user goes to the main platform when the
 * stored "whiteType" is 1 or 2 and to login for any other value. A user who is not logged in has
 * "whiteType" set to -110 and goes to login.
 */
package com.velnorex.makershelper.activity;

import android.os.Bundle;
import android.os.Handler;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.utils.VelnoRexPre;

public class WelcomeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the delay and captured as final so the delayed Runnable can use it; it
        // defaults to true when never stored.
        final boolean firstApp = VelnoRexPre.getPref(mContext, "firstApp", true);
        setContentView(R.layout.activity_welcome);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (firstApp) {
                    gotoActivity(GuideActivity.class);
                    finish();
                } else {
                    if (checkIsLogin()) {
                        int isWhiteList = VelnoRexPre.getPref(WelcomeActivity.this, "whiteType", 0);
                        if (1 == isWhiteList ||
                                2 == isWhiteList) {
                            gotoActivity(MTMainPlatformActivity.class);
                        } else {
                            gotoActivity(MTLoginActivity.class);
                        }
                        finish();
                    } else {
                        // Writes -110 so the stored whiteType is neither 1 nor 2 while no one is
                        // logged in.
                        VelnoRexPre.setPref(WelcomeActivity.this, "whiteType", -110);
                        gotoActivity(MTLoginActivity.class);
                        finish();
                    }
                }
            }
        }, 1000);
    }

    @Override
    public void enterAnim() {
        //不要动画
    }
}
