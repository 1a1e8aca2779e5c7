/*
 * Robolectric UI tests for the signed-in user's personal screens, run against a CampusApiServer
 * whose State each test seeds and later reads back. Each test signs in, opens screens with click
 * or tap, and takes the activity just started with Screens.next. Server replies arrive
 * asynchronously, so tests wait with rows, awaitText, awaitToast or Screens.await before
 * asserting. Assertions check both the views and server.state, such as privacy, notices, collects
 * and follows. The private helpers at the bottom build touch gestures (swipe, pull, tap) and check
 * the intent a tap started.
 */
package com.velnorex.makershelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import campusapi.CampusApiServer;
import campusapi.State;

import com.velnorex.makershelper.activity.SettingActivity;
import com.velnorex.makershelper.activity.active.MTActiveIndexActivity;
import com.velnorex.makershelper.activity.active.SearchUtilsActivity;
import com.velnorex.makershelper.activity.active.organizer.MTSearchActivity;
import com.velnorex.makershelper.activity.active.TicketActivity;
import com.velnorex.makershelper.activity.attention.MTMyAttentionActivity;
import com.velnorex.makershelper.activity.findfriend.MTFindFriendActivity;
import com.velnorex.makershelper.activity.mall.MTProductDetailActivity;
import com.velnorex.makershelper.activity.myactive.MTActiveActivity;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.velnorex.makershelper.activity.mycenter.MyPrivateAvtivity;
import com.velnorex.makershelper.activity.mycenter.MySecondMsgListA;
import com.velnorex.makershelper.activity.mycenter.MySecondMsgListC;
import com.velnorex.makershelper.activity.mycenter.UserDetailInfoActivity;
import com.velnorex.makershelper.activity.news.MTInfoDetailActivity;
import com.velnorex.makershelper.activity.video.MTVideoDetailActivity;
import com.velnorex.makershelper.mview.SlideSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.velnorex.makershelper.Screens.awaitToast;
import static com.velnorex.makershelper.Screens.click;
import static com.velnorex.makershelper.Screens.findShown;
import static com.velnorex.makershelper.Screens.idle;
import static com.velnorex.makershelper.Screens.myTab;
import static com.velnorex.makershelper.Screens.toast;

/** Privacy, messages, collections, tickets, follows, other users, find friends. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

    /**
     * Counter for fresh() mobile numbers. It is incremented before use and, being static, is not
     * reset by the new instance JUnit makes per test, so every fresh() in a run gets a distinct
     * number.
     */
    private static int nextMobile;

    /**
     * Tests write seed data into its state and later read it to check what the screens sent.
     */
    private CampusApiServer server;

    @Before
    public void startServer() throws Exception {
        // Reassigned before every test, so each test's seeding goes to the server handle that
        // Screens provides at that moment.
        server = Screens.server();
    }

    // ------------------------------------------------------------------ privacy

    @Test
    public void privacySwitchesAreKeptByTheServer() throws Exception {
        // A fresh user keeps default privacy: the test expects the first switch off and the second
        // on.
        State.User me = fresh();
        Activity host = myTab(signIn(me.mobile));
        click(host, R.id.ll_setting);
        Activity settings = Screens.next(host);
        assertTrue(settings instanceof SettingActivity);
        click(settings, R.id.private_setting);
        Activity privacy = Screens.next(settings);
        assertTrue(privacy instanceof MyPrivateAvtivity);
        AbsListView list = (AbsListView) privacy.findViewById(R.id.lv_private);
        rows(list, 3);
        assertEquals("向他人公开手机号", text(list.getChildAt(0), R.id.tv_private_item));
        SlideSwitch mobile = (SlideSwitch) list.getChildAt(0).findViewById(R.id.btn_mslide);
        assertEquals(false, mobile.getState());
        assertEquals(true, ((SlideSwitch) list.getChildAt(1).findViewById(R.id.btn_mslide)).getState());

        // touch sends a short press at (5,5) inside the switch, which toggles it and makes the
        // screen save the change.
        touch(mobile);
        awaitToast("设置成功");
        // The test expects the stored value 0 under key 1 of this user's privacy map after the
        // toggle.
        assertEquals(Integer.valueOf(0), server.state.privacy.get(me.uid).get(1));
        // Finishing and reopening forces the list to be rebuilt from the server, so the switch
        // that now shows on proves the value was kept there rather than in the old views.
        privacy.finish();
        click(settings, R.id.private_setting);
        list = (AbsListView) Screens.next(settings).findViewById(R.id.lv_private);
        rows(list, 3);
        assertEquals(true, ((SlideSwitch) list.getChildAt(0).findViewById(R.id.btn_mslide)).getState());
    }

    // ------------------------------------------------------------------ message centre

    @Test
    public void messageCentreGroupsOpenPullAndDelete() throws Exception {
        // Two notices each of two types, added in order: the test expects the follow group first,
        // previewing the last follow notice added.
        State.User me = fresh();
        server.state.notice(me.uid, "system", "欢迎加入创客助手");
        server.state.notice(me.uid, "system", "请完善个人资料");
        server.state.notice(me.uid, "follow", "王芳关注了你");
        server.state.notice(me.uid, "follow", "赵强关注了你");
        Activity host = myTab(signIn(me.mobile));
        click(host, R.id.ll_my_msg);
        Activity centre = Screens.next(host);
        AbsListView groups = (AbsListView) centre.findViewById(R.id.sm_listView);
        rows(groups, 2);
        assertEquals("新的关注", text(groups.getChildAt(0), R.id.msg_title));
        assertEquals("赵强关注了你", text(groups.getChildAt(0), R.id.msg_content));

        tap(centre, "新的关注");
        Activity a = Screens.next(centre);
        assertTrue(a instanceof MySecondMsgListA);
        AbsListView list = (AbsListView) a.findViewById(R.id.sm_listView);
        rows(list, 2);
        // Deleting row 0 removes the newest follow, leaving the first one as the only row.
        swipeDelete(list, 0);
        awaitToast("删除成功");
        rows(list, 1);
        assertEquals("王芳关注了你", text(list.getChildAt(0), R.id.msg_content));
        PullToRefreshScrollView pullA = (PullToRefreshScrollView) a.findViewById(R.id.pulltorefreshscrollview);
        // After pull() has drained the looper, the refresh must already be finished, not left
        // spinning.
        pull(pullA, 600);
        assertTrue(!pullA.isRefreshing());

        tap(centre, "系统消息");
        Activity c = Screens.next(centre);
        assertTrue(c instanceof MySecondMsgListC);
        list = (AbsListView) c.findViewById(R.id.sm_listView);
        rows(list, 2);
        // A long press on a system row opens an alert whose item 0 deletes it.
        list.getChildAt(1).performLongClick();
        idle();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        awaitToast("删除成功");
        rows(list, 1);
        // Four notices seeded minus two deleted leaves 2 for this user.
        assertEquals(2, notices(me.uid));

        // A notice added on the server shows only after the centre is pulled to refresh, as a
        // third group on top.
        server.state.notice(me.uid, "signup", "你已成功报名“校园摄影大赛”");
        pull((PullToRefreshScrollView) centre.findViewById(R.id.pulltorefreshscrollview), 600);
        rows(groups, 3);
        assertEquals("活动通知", text(groups.getChildAt(0), R.id.msg_title));
        // Group row 1 holds one notice at this point, so deleting the group takes the count from 3
        // to 2.
        swipeDelete(groups, 1);
        awaitToast("删除成功");
        rows(groups, 2);
        assertEquals(2, notices(me.uid));
    }

    // ------------------------------------------------------------------ collections

    @Test
    public void collectionsInFourTabsOpenTheirItemsAndUncollect() throws Exception {
        // Two collect keys of the form "kind:id" per kind, eight in all, one for each row in the
        // four tabs.
        State.User me = fresh();
        for (String kind : new String[]{"activity", "news", "video", "product"}) {
            server.state.collects(me.uid).add(kind + ":1");
            server.state.collects(me.uid).add(kind + ":2");
        }
        Activity host = myTab(signIn(me.mobile));
        click(host, R.id.ll_my_collect);
        Activity collect = Screens.next(host);
        // Columns: tab label, row title to tap, screen it must start, intent extra name, expected
        // id.
        Object[][] tabs = {
                {"活动", "校园摄影大赛", MTActiveIndexActivity.class, "active_aid", 2},
                {"资讯", "校园创客节下周开幕，百余项作品参展", MTInfoDetailActivity.class, "newsId", 1},
                {"视频", "3D 打印入门演示", MTVideoDetailActivity.class, "vid", 2},
                {"工具", "创客开发板套件", MTProductDetailActivity.class, "id", 1},
        };
        // Rows load asynchronously after a tab switch, so each title is awaited before it is
        // tapped; opened consumes one started intent per pass.
        for (Object[] tab : tabs) {
            tap(collect, (String) tab[0]);
            awaitText(collect, (String) tab[1]);
            tap(collect, (String) tab[1]);
            assertEquals(tab[4], opened(collect, (Class<?>) tab[2]).getIntExtra((String) tab[3], 0));
        }
        // 8 = four kinds times two items; it drops by one per uncollect and must match the
        // server's set size.
        int left = 8;
        // The loop above ended on the tools tab, so both products are on screen.
        for (String name : new String[]{"创客开发板套件", "校园轻薄笔记本"}) {
            View row = findShown(collect.getWindow().getDecorView(), name);
            // findShown returns the text view; climb to the enclosing row, the first ancestor that
            // takes long clicks.
            while (!row.isLongClickable()) {
                row = (View) row.getParent();
            }
            row.performLongClick();
            idle();
            clickText(ShadowDialog.getLatestDialog(), "确定");
            // A final copy is needed for the lambda; the first pass waits for size 7, the second
            // for 6.
            final int after = --left;
            Screens.await(() -> server.state.collects(me.uid).size() == after);
            awaitToast("取消收藏成功");
        }
        // Removing the tab's last two items leaves its empty placeholder.
        awaitText(collect, "暂无收藏");
    }

    @Test
    public void twoVideosUncollectedInQuickSuccessionBothLeaveTheList() throws Exception {
        // Unlike the test above, the confirm button is clicked with no idle in between, so both
        // removals are in flight together.
        State.User me = fresh();
        server.state.collects(me.uid).add("video:1");
        server.state.collects(me.uid).add("video:2");
        Activity host = myTab(signIn(me.mobile));
        click(host, R.id.ll_my_collect);
        Activity collect = Screens.next(host);
        tap(collect, "视频");
        awaitText(collect, "创客节开幕式");
        for (String name : new String[]{"3D 打印入门演示", "创客节开幕式"}) {
            View row = findShown(collect.getWindow().getDecorView(), name);
            while (!row.isLongClickable()) {
                row = (View) row.getParent();
            }
            row.performLongClick();
            findShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        }
        // Both rows must leave the list, not only the one removed last.
        Screens.await(() -> findShown(collect.getWindow().getDecorView(), "创客节开幕式") == null
                && findShown(collect.getWindow().getDecorView(), "3D 打印入门演示") == null);
        assertTrue(server.state.collects(me.uid).isEmpty());
    }

    // ------------------------------------------------------------------ tickets

    @Test
    public void unusedAndUsedTicketsOpenTheTicket() throws Exception {
        // A seeded account whose signups fill both ticket tabs.
        Activity host = myTab(signIn("13800000003"));
        click(host, R.id.ll_my_ticket);
        Activity tickets = Screens.next(host);
        AbsListView list = (AbsListView) tickets.findViewById(R.id.lv_ticket);
        rows(list, 2);
        assertEquals("校园摄影大赛", text(list.getChildAt(0), R.id.ticket_title));
        assertEquals("2030-06-01 10:00 周六", text(list.getChildAt(0), R.id.ticket_time));
        assertEquals("10元", text(list.getChildAt(0), R.id.ticket_type));
        tap(tickets, "创客机器人工作坊");
        assertEquals(1, opened(tickets, TicketActivity.class).getIntExtra("active_aid", 0));

        // The ended tab also lists a cancelled activity: tapping it only toasts, so the next
        // started intent must belong to the row tapped after it, id 3.
        click(tickets, R.id.rbt_end);
        awaitText(tickets, "创客马拉松");
        rows(list, 2);
        tap(tickets, "3D打印入门课");
        assertEquals("该活动已取消", toast());
        tap(tickets, "创客马拉松");
        assertEquals(3, opened(tickets, TicketActivity.class).getIntExtra("active_aid", 0));
    }

    @Test
    public void unusedTicketOfAnEndedActivityIsVoid() throws Exception {
        // An unused ticket (status 0) whose end time has passed: the test expects it only under
        // the ended tab, not the unused one.
        State.User me = fresh();
        java.util.Map<String, Object> ticket = new java.util.HashMap<>();
        ticket.put("aid", 3);
        ticket.put("name", "创客马拉松");
        ticket.put("endTime", "2024-04-21 18:00");
        ticket.put("ticketStatus", 0);
        server.state.signups(me.uid).add(ticket);
        Activity host = myTab(signIn(me.mobile));
        click(host, R.id.ll_my_ticket);
        Activity tickets = Screens.next(host);
        awaitText(tickets, "暂无门票");
        click(tickets, R.id.rbt_end);
        AbsListView list = (AbsListView) tickets.findViewById(R.id.lv_ticket);
        rows(list, 1);
        // The row's marker image must be shown and be created from the make_invalide drawable.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.mk_img).getVisibility());
        assertEquals(R.drawable.make_invalide,
                Shadows.shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.mk_img)).getDrawable()).getCreatedFromResId());
    }

    // ------------------------------------------------------------------ follow lists

    @Test
    public void fansAndFollowingListsAndSearchInThem() throws Exception {
        // A seeded account with two fans and two followed users, counted in the header.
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

        // The search inside the fans list filters by typed text: "赵" keeps one name and hides the
        // other.
        click(fans, R.id.image_title_right);
        Activity search = Screens.next(fans);
        assertTrue(search instanceof SearchUtilsActivity);
        Screens.type(search, R.id.sh, "赵");
        awaitText(search, "赵强");
        assertEquals(null, findShown(search.getWindow().getDecorView(), "王芳"));
        tap(search, "赵强");
        assertEquals(10005, opened(search, UserDetailInfoActivity.class).getIntExtra("hisUid", 0));

        // The host activity stays alive under Robolectric, so its header can still be clicked
        // after other screens were started.
        click(host, R.id.ll_user_attention);
        Activity following = Screens.next(host);
        assertEquals("我关注的人", text(following, R.id.tv_title_content));
        awaitText(following, "陈静");
        tap(following, "王芳");
        assertEquals(10004, opened(following, UserDetailInfoActivity.class).getIntExtra("hisUid", 0));
    }

    // ------------------------------------------------------------------ another user

    @Test
    public void anotherUsersProfileFollowUnfollowAndHisLists() throws Exception {
        // One seeded follow makes the header count 1 and the profile button show the followed
        // state.
        State.User me = fresh();
        server.state.follows(me.uid).add(10006);
        Activity host = myTab(signIn(me.mobile));
        assertEquals("1", text(host, R.id.user_attention));
        click(host, R.id.ll_user_attention);
        Activity following = Screens.next(host);
        awaitText(following, "陈静");
        tap(following, "陈静");
        final Activity his = Screens.next(following);
        awaitText(his, "陈静");
        assertEquals("计算机学院[网络工程]1班", text(his, R.id.other_user_school_info));
        assertEquals("2", text(his, R.id.other_user_fans));
        assertEquals("已关注", text(his, R.id.other_user_goauth));
        // The test expects phone and email hidden for this user while the QQ field is shown.
        assertEquals(View.GONE, his.findViewById(R.id.other_user_phone).getVisibility());
        assertEquals("20006", text(his, R.id.other_user_qq));
        assertEquals(View.GONE, his.findViewById(R.id.other_user_email).getVisibility());

        // Each click toggles the follow on the server; following again also appends a notice to
        // the followed user.
        click(his, R.id.other_user_goauth);
        awaitToast("关注已取消");
        assertEquals(" + 关注", text(his, R.id.other_user_goauth));
        assertTrue(server.state.follows(me.uid).isEmpty());
        click(his, R.id.other_user_goauth);
        awaitToast("关注成功");
        assertTrue(server.state.follows(me.uid).contains(10006));
        java.util.Map<String, Object> last = server.state.notices.get(server.state.notices.size() - 1);
        assertEquals(10006, last.get("uid"));
        // The notice text starts with the follower's realName, which is why fresh() sets one.
        assertEquals(me.text("realName") + "关注了你", last.get("content"));

        // After following again, this user appears among the other user's fans.
        click(his, R.id.ll_other_user_fans);
        Activity fans = Screens.next(his);
        assertEquals("关注Ta的人", text(fans, R.id.tv_title_content));
        awaitText(fans, "李华");
        awaitText(fans, me.text("realName"));
        click(his, R.id.ll_other_user_attention);
        Activity hisFollowing = Screens.next(his);
        assertEquals("Ta关注的人", text(hisFollowing, R.id.tv_title_content));
        awaitText(hisFollowing, "暂无关注的人");
        // The activities entry shows only once the profile has loaded, so the test waits for it
        // before clicking.
        Screens.await(() -> his.findViewById(R.id.user_active).getVisibility() == View.VISIBLE);
        click(his, R.id.user_active);
        Activity activities = Screens.next(his);
        assertTrue(activities instanceof MTActiveActivity);
        assertEquals("Ta的活动", text(activities, R.id.tv_title_content));
    }

    // ------------------------------------------------------------------ find friends

    @Test
    public void schoolTreeExpandsCollapsesAndSearchFindsStudents() throws Exception {
        // Find friends is opened from the web page: the test hands the custom command URL straight
        // to the WebViewClient, and the app starts the friend screen in response.
        Activity host = signIn("13800000003");
        click(host, R.id.ll_find);
        WebView web = (WebView) host.findViewById(R.id.webview);
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "campus-command://find_friends");
        Activity friends = Screens.next(host);
        assertTrue(friends instanceof MTFindFriendActivity);
        RecyclerView tree = (RecyclerView) friends.findViewById(R.id.recycle_layout);
        awaitText(friends, "计算机学院");
        // Row 0 is the school with its student count; the test expects 3 rows before anything is
        // expanded.
        assertEquals("北方理工大学", text(tree.getChildAt(0), R.id.tv));
        assertEquals("(5)", text(tree.getChildAt(0), R.id.tv_count));
        assertEquals(3, tree.getAdapter().getItemCount());
        tap(friends, "计算机学院");
        awaitText(friends, "网络工程");
        tap(friends, "软件工程");
        awaitText(friends, "2班");
        tap(friends, "2班");
        awaitText(friends, "赵强");
        // Expanding the college, then a major, then a class grows the tree from 3 rows to 8.
        assertEquals(8, tree.getAdapter().getItemCount());
        tap(friends, "赵强");
        Intent profile = opened(friends, UserDetailInfoActivity.class);
        assertEquals(10005, profile.getIntExtra("hisUid", 0));
        // Tapping the college again collapses its whole subtree, back to 3 rows.
        tap(friends, "计算机学院");
        Screens.await(() -> tree.getAdapter().getItemCount() == 3);

        click(friends, R.id.sh);
        Activity search = Screens.next(friends);
        assertTrue(search instanceof MTSearchActivity);
        Screens.type(search, R.id.sh, "李");
        awaitText(search, "李华");
        // The result is the signed-in user's own profile, so following is refused with a toast.
        tap(search, "李华");
        Activity me = Screens.next(search);
        awaitText(me, "李华");
        click(me, R.id.other_user_goauth);
        awaitToast("不能关注自己");
    }

    @Test
    public void findFriendsWithoutASchoolIsRefused() throws Exception {
        // A fresh user has no school data: the screen toasts and the tree adapter stays empty.
        State.User me = fresh();
        Activity host = signIn(me.mobile);
        click(host, R.id.ll_find);
        WebView web = (WebView) host.findViewById(R.id.webview);
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "campus-command://find_friends");
        Activity friends = Screens.next(host);
        awaitToast("还没有你的学校信息，请先完成学籍认证");
        assertEquals(0, ((RecyclerView) friends.findViewById(R.id.recycle_layout)).getAdapter().getItemCount());
    }

    // ------------------------------------------------------------------ what the user and the phone do

    /** A new signed-up user (whitelisted, so login opens the main host) with the seed users' password. */
    private State.User fresh() {
        // signIn always sends one fixed password, so the new user takes seed user 10001's
        // password. The counter is zero-padded to four digits, so the first call gives
        // "13783010001".
        State.User u = server.state.register(String.format("1378301%04d", ++nextMobile),
                server.state.users.get(10001).password);
        u.whiteType = 1;
        // The counter suffix keeps realName unique, and the follow test matches notice text
        // against it.
        u.profile.put("realName", "新同学" + nextMobile);
        return u;
    }

    private static Activity signIn(String mobile) throws Exception {
        Activity host = Screens.signIn(mobile, "abc12345");
        // Lets the post-login work settle before the caller touches the host.
        idle();
        return host;
    }

    private static Intent opened(Activity from, Class<?> screen) {
        // Pops the next started intent from the shadow queue, so each call consumes one; null
        // means nothing was started and fails assertNotNull.
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private int notices(int uid) {
        int n = 0;
        for (java.util.Map<String, Object> notice : server.state.notices) {
            // The uid is unboxed for the comparison, so a notice without a uid would throw a
            // NullPointerException.
            n += uid == (Integer) notice.get("uid") ? 1 : 0;
        }
        return n;
    }

    /** Drags the row leftwards until its menu shows, then taps the menu's delete button. */
    private static void swipeDelete(AbsListView list, int row) throws Exception {
        ViewGroup rowView = (ViewGroup) list.getChildAt(row);
        // The vertical centre of the row; the drag starts 10 px inside the list's right edge.
        float y = rowView.getTop() + rowView.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, each (x-10)/10 further left, end at x=10; with width 480, x=470 and each
            // step is 46 px.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - i * (x - 10) / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, y, 0));
        // 500 ms of looper time lets the revealed menu settle; the row's child 1 is the menu,
        // whose first button deletes.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        ((ViewGroup) rowView.getChildAt(1)).getChildAt(0).performClick();
        idle();
    }

    /** Pulls the view down by dy pixels from its top and lets go, as a pull to refresh. */
    private static void pull(View v, float dy) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Starts at y=20 in the middle of the view, near its top edge.
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps of dy/10; with dy=600 that is 60 px each, ending at y=620.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, 20 + i * dy / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 20 + dy, 0));
        // 100 rounds give 2 s of looper time and about 1 s of real time, enough for the refresh
        // reply and the header to finish.
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private static void clickText(Dialog dialog, String text) {
        View button = findShown(dialog.getWindow().getDecorView(), text);
        // The missing label is used as the failure message.
        assertNotNull(text, button);
        button.performClick();
        idle();
    }

    /** Taps the row or button showing the text: the nearest view that takes clicks. */
    private static void tap(Activity activity, String text) {
        View v = findShown(activity.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        // Climbs from the text view to the nearest ancestor with a click listener. List rows have
        // none, so a row inside an AbsListView is clicked through performItemClick with its
        // position, which reaches the list's item listener.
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
        // A down and up 50 ms apart at the same point inside the view make a plain tap.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private static void rows(final AbsListView list, final int count) throws Exception {
        // Waits until both the adapter count and the laid-out children equal count, since the
        // adapter can change before layout creates the rows that getChildAt reads.
        Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count
                && list.getChildCount() == count);
    }

    private static void awaitText(final Activity activity, final String text) throws Exception {
        // Waits until any view under the window shows the text.
        Screens.await(() -> findShown(activity.getWindow().getDecorView(), text) != null);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // The view must exist and be a TextView; otherwise this throws a NullPointerException or a
        // ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

}
