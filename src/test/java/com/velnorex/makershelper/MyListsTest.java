package com.velnorex.makershelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import campusapi.CampusApiServer;
import campusapi.State;

import com.velnorex.makershelper.activity.SettingActivity;
import com.velnorex.makershelper.activity.active.SearchUtilsActivity;
import com.velnorex.makershelper.activity.active.TicketActivity;
import com.velnorex.makershelper.activity.attention.MTMyAttentionActivity;
import com.velnorex.makershelper.activity.mycenter.MyPrivateAvtivity;
import com.velnorex.makershelper.activity.mycenter.UserDetailInfoActivity;
import com.velnorex.makershelper.mview.SlideSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs M7 and M9-M14: privacy, messages, collections, tickets, follows, other users, find friends. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

    private static int nextMobile;

    private CampusApiServer server;

    @Before
    public void startServer() throws Exception {
        server = Screens.server();
    }

    // ------------------------------------------------------------------ M7 privacy

    @Test
    public void privacySwitchesAreKeptByTheServer() throws Exception {
        State.User me = fresh();
        Activity host = myTab(signIn(me.mobile));
        click(host, R.id.ll_setting);
        Activity settings = Screens.next(host);
        assertTrue(settings instanceof SettingActivity);
        click(settings, R.id.private_setting);
        final Activity privacy = Screens.next(settings);
        assertTrue(privacy instanceof MyPrivateAvtivity);
        final AbsListView list = (AbsListView) privacy.findViewById(R.id.lv_private);
        rows(list, 3);
        assertEquals("向他人公开手机号", text(list.getChildAt(0), R.id.tv_private_item));
        SlideSwitch mobile = (SlideSwitch) list.getChildAt(0).findViewById(R.id.btn_mslide);
        assertEquals(false, mobile.getState());
        assertEquals(true, ((SlideSwitch) list.getChildAt(1).findViewById(R.id.btn_mslide)).getState());

        touch(mobile);
        awaitToast("设置成功");
        assertEquals(Integer.valueOf(0), server.state.privacy.get(me.uid).get(1));
        touch(mobile);
        Screens.await(() -> server.state.privacy.get(me.uid).get(1) == 1);
    }

    // ------------------------------------------------------------------ M12 follow lists

    @Test
    public void fansAndFollowingListsAndSearchInThem() throws Exception {
        Activity host = myTab(signIn("13800000003"));
        assertEquals("2", text(host, R.id.user_fans));
        assertEquals("2", text(host, R.id.user_attention));
        click(host, R.id.ll_user_fans);
        Activity fans = Screens.next(host);
        assertTrue(fans instanceof MTMyAttentionActivity);
        assertEquals("关注我的人", text(fans, R.id.tv_title_content));
        awaitText(fans, "王芳");
        awaitText(fans, "赵强");
        tap(fans, "王芳");
        assertEquals(10004, opened(fans, UserDetailInfoActivity.class).getIntExtra("hisUid", 0));

        click(fans, R.id.image_title_right);
        Activity search = Screens.next(fans);
        assertTrue(search instanceof SearchUtilsActivity);
        Screens.type(search, R.id.sh, "赵");
        awaitText(search, "赵强");
        assertEquals(null, find(search.getWindow().getDecorView(), "王芳"));
        tap(search, "赵强");
        assertEquals(10005, opened(search, UserDetailInfoActivity.class).getIntExtra("hisUid", 0));

        click(host, R.id.ll_user_attention);
        Activity following = Screens.next(host);
        assertEquals("我关注的人", text(following, R.id.tv_title_content));
        awaitText(following, "陈静");
        tap(following, "王芳");
        assertEquals(10004, opened(following, UserDetailInfoActivity.class).getIntExtra("hisUid", 0));
    }

    // ------------------------------------------------------------------ what the user and the phone do

    /** A new signed-up user (whitelisted, so login opens the main host) with the seed users' password. */
    private State.User fresh() {
        State.User u = server.state.register(String.format("1378301%04d", ++nextMobile),
                server.state.users.get(10001).password);
        u.whiteType = 1;
        u.profile.put("realName", "新同学" + nextMobile);
        return u;
    }

    private static Activity signIn(String mobile) throws Exception {
        Activity host = Screens.signIn(mobile, "abc12345");
        idle();
        return host;
    }

    private static Activity myTab(final Activity host) throws Exception {
        click(host, R.id.ll_my);
        Screens.await(() -> {
            TextView name = (TextView) host.findViewById(R.id.user_name);
            return name != null && name.getText().length() > 0;
        });
        return host;
    }

    private static Intent opened(Activity from, Class<?> screen) {
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps the row or button showing the text: the nearest view that takes clicks. */
    private static void tap(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) {
            ViewParent parent = v.getParent();
            if (parent instanceof AbsListView) {
                AbsListView list = (AbsListView) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            v = (View) parent;
        }
        v.performClick();
        idle();
    }

    private static void touch(View v) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private static void rows(final AbsListView list, final int count) throws Exception {
        Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count
                && list.getChildCount() == count);
    }

    private static void awaitText(final Activity activity, final String text) throws Exception {
        Screens.await(() -> find(activity.getWindow().getDecorView(), text) != null);
    }

    private static void awaitToast(final String text) throws Exception {
        Screens.await(() -> ShadowToast.getLatestToast() != null && text.equals(toast()));
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_tost)).getText().toString();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
