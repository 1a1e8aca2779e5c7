/*
 * Walks the app from its launcher screen through the splash, the three guide pages and login into
 * the main host's Find and My tabs. It saves each screen as a numbered PNG under target/screens
 * and prints the screen's visible texts. The server comes from Screens.server(), which is called
 * only once the login screen is showing. Sign-in uses 13800000001 with abc12345. Each step
 * advances the paused main looper, or polls with Screens.await, before the next shot is taken.
 */
package com.velnorex.makershelper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The start command (README): starts the app from the manifest's launcher activity under Robolectric,
 * lets the splash pass, goes through the guide to the login screen, and writes a PNG of each screen it
 * shows into target/screens/, printing the visible texts; then signs in as the seed user against the campus-api
 * stand-in, which it starts on the app's setting campus.api.base (set in the pom). A run, not a test: `mvn test -Dtest=StartRun`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

    /**
     * Counts the shots, so that file names follow the order of the screen() calls.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        Activity welcome = Screens.launch();
        screen(welcome, "splash");
        // Advances the main looper's clock by 1100 ms so the splash hands over to the guide.
        idleMainLooper(1100, TimeUnit.MILLISECONDS);
        Activity guide = Screens.next(welcome);
        screen(guide, "guide-1");
        // The guide pages are 0 to 2; each setCurrentItem is followed by idling, so the page is
        // laid out before the shot.
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.guidePager);
        pager.setCurrentItem(1);
        idleMainLooper();
        screen(guide, "guide-2");
        pager.setCurrentItem(2);
        idleMainLooper();
        screen(guide, "guide-3");
        guide.findViewById(R.id.qidong_login_btn).performClick();
        idleMainLooper();
        Activity login = Screens.next(guide);
        screen(login, "login");
        // Started only here, since the splash, guide and login screens are captured without it.
        Screens.server();
        Screens.type(login, R.id.ed_login_mobile, "13800000001");
        Screens.type(login, R.id.ed_login_pwd, "abc12345");
        login.findViewById(R.id.btn_login).performClick();
        Activity host = Screens.awaitNext(login);
        // Gives the host a second of looper time to load its first tab before the shot.
        idleMainLooper(1, TimeUnit.SECONDS);
        screen(host, "main-host");
        host.findViewById(R.id.ll_find).performClick();
        idleMainLooper();
        screen(host, "find-tab");
        host.findViewById(R.id.ll_my).performClick();
        // The name text is filled after the profile arrives, so the test polls until it is
        // non-empty.
        Screens.await(() -> {
            TextView name = host.findViewById(R.id.user_name);
            return name != null && name.getText().length() > 0;
        });
        screen(host, "my-tab");
    }

    private void screen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Math.max keeps both sides at 1 or more, because Bitmap.createBitmap rejects a zero width
        // or height for a window that has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, the third shot, guide-2, is written as 03-guide-2.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value of 100 has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + file + " (" + activity.getClass().getSimpleName() + "): " + texts);
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A view that is not visible, or that has no on-screen area, is skipped together with all
        // its children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // The text wins; a hint is printed in parentheses only when the text is empty.
            if (text != null && text.length() > 0) {
                out.append('[').append(text).append("] ");
            } else if (hint != null && hint.length() > 0) {
                out.append("[(").append(hint).append(")] ");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
