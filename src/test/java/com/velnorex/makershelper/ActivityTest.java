/*
 * Drives the app's activity screens end to end under Robolectric. Each test signs in, reaches an
 * activity list through a link in the Find tab's web page, and then clicks, types and swipes like
 * a user, waiting for the local campus API server's replies. Assertions check the screens' text
 * and visibility and also the server's state: collects, follows, reports and notices. The helpers
 * chain together: findLink yields a list screen, open goes through that list's search to a detail
 * screen, and awaitTop, titles and swipe page through RecyclerView lists. The like, collect,
 * follow and leave-early tests register their own user with newUser, so the per-user state they
 * change starts empty.
 */
package com.velnorex.makershelper;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import campusapi.CampusApiServer;
import campusapi.State;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnorex.makershelper.activity.active.MTActiveIndexActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.velnorex.makershelper.Screens.awaitToast;
import static com.velnorex.makershelper.Screens.click;
import static com.velnorex.makershelper.Screens.idle;
import static com.velnorex.makershelper.Screens.text;
import static com.velnorex.makershelper.Screens.toast;

/** Activities, likes, collections, reports, comments and follows against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

    /**
     * Shared server; its state field lets tests check what the app's requests stored.
     */
    private CampusApiServer server;

    @Before
    public void startServer() throws Exception {
        // Read before each test; every server-state assertion in this class goes through this
        // reference.
        server = Screens.server();
    }

    // ---- browse

    @Test
    public void listSortsFiltersAndPages() throws Exception {
        // The hot list opens in its default order. shown pages to the end and keeps only seeded
        // titles, so activities added by other classes do not disturb the expected order.
        Activity list = findLink(signIn(), "activity_hot");
        shown(list, "校园摄影大赛", "机器人大赛", "创客机器人工作坊", "创客马拉松", "编程夜校", "3D打印工作坊", "智能家居设计赛",
                "3D打印入门课");

        click(list, R.id.ll_sort);
        // The list must be back at its top, with the refresh header showing, before the sort
        // popup's item is tapped.
        awaitTop(list);
        // reload registers its observer before the tap runs, so a data change that arrives at once
        // is still counted.
        reload(list, () -> popup().getContentView().findViewById(R.id.must_recently).performClick());
        assertEquals("最近", text(list, R.id.tv_must_new));
        shown(list, "机器人大赛", "编程夜校", "3D打印入门课", "3D打印工作坊", "创客机器人工作坊", "创客马拉松", "校园摄影大赛",
                "智能家居设计赛");

        click(list, R.id.ll_filter);
        // A category plus the "ended" state narrows the list to a single seeded activity.
        clickText(list.findViewById(R.id.fix_layout), "学术讲座");
        click(list, R.id.rbt_end_join);
        reload(list, () -> click(list, R.id.btn_submit));
        shown(list, "编程夜校");
        // Reset clears the previous filter so each later submit tests one condition alone.
        click(list, R.id.btn_reset);
        click(list, R.id.rl_time_img);
        // The time picker is confirmed through its popup's right title button; idle lets that
        // choice reach the filter before submitting.
        popup().getContentView().findViewById(R.id.tv_title_right).performClick();
        idle();
        reload(list, () -> click(list, R.id.btn_submit));
        shown(list, "机器人大赛");
        click(list, R.id.btn_reset);
        click(list, R.id.rbt_week);
        reload(list, () -> click(list, R.id.btn_submit));
        shown(list, "3D打印工作坊", "3D打印入门课", "编程夜校", "机器人大赛");
        RecyclerView rows = awaitTop(list);
        // Swipes up at most 20 times, stopping as soon as the target row is laid out.
        for (int i = 0; i < 20 && find(rows, "3D打印入门课") == null; i++) {
            swipe(rows, 0.4f);
        }
        clickText(rows, "3D打印入门课");
        // A cancelled activity only shows a toast; no detail screen is started.
        assertEquals("该活动已取消", toast());
        assertEquals(null, Shadows.shadowOf(list).getNextStartedActivity());
    }

    // ---- search

    @Test
    public void searchFindsByNameOrSponsor() throws Exception {
        Activity list = findLink(signIn(), "activity_join");
        click(list, R.id.image_title_right);
        Activity search = Screens.next(list);
        // Searching by the sponsor's name returns that sponsor's three activities.
        Screens.type(search, R.id.sh, "王芳");
        final ListView result = (ListView) search.findViewById(R.id.search_result);
        Screens.await(() -> result.getAdapter().getCount() == 3);
        Screens.type(search, R.id.sh, "没有这个活动");
        // An empty result shows the no-result view and hides the list.
        Screens.await(() -> search.findViewById(R.id.tv_noresult).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, result.getVisibility());
        Screens.type(search, R.id.sh, "创客机器人");
        // Result rows put a prefix before the title, so the whole row text is matched.
        Screens.await(() -> result.getVisibility() == View.VISIBLE && find(result, "推荐 创客机器人工作坊") != null);
        clickText(result, "推荐 创客机器人工作坊");
        Activity detail = Screens.next(search);
        // Choosing a result finishes the search screen and passes the activity id as active_aid, 1
        // here.
        assertTrue(search.isFinishing());
        assertEquals(1, detail.getIntent().getIntExtra("active_aid", 0));
    }

    // ---- view

    @Test
    public void detailShowsInfoTabsAndMenu() throws Exception {
        Activity detail = open(findLink(signIn(), "activity_join"), "创客机器人工作坊");
        assertEquals("从零搭建一台小车机器人", text(detail, R.id.active_one_word));
        assertEquals("王芳 发布", text(detail, R.id.tv_publish_name));
        assertEquals("1人", text(detail, R.id.tv_organizer_count));
        assertEquals("2人报名/限额10-100", text(detail, R.id.sign_up_name));
        assertEquals("(2)", text(detail, R.id.tv_comment_count));
        assertEquals("立即报名", text(detail, R.id.tv_statues));
        // For this viewer the status button offers sign-up and accepts taps.
        assertTrue(detail.findViewById(R.id.status_layout).isEnabled());

        clickText(detail.findViewById(R.id.id_tab), "详情");
        ViewPager pager = (ViewPager) detail.findViewById(R.id.id_view_pager);
        // Tapping the second tab moves the pager to item 1; page finds that item's view by its
        // left offset.
        assertEquals(1, pager.getCurrentItem());
        Screens.await(() -> showing(page(pager), "分组完成一台循迹小车，现场比赛打分。"));

        click(detail, R.id.more_info);
        // The more-info popup for this viewer shows the report entry and hides both ticket
        // entries.
        View menu = popup().getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_tipoff).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.ll_check_ticket).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.ll_ticket).getVisibility());
    }

    @Test
    public void statusButtonAndMenuFollowTheViewersPart() throws Exception {
        Activity list = findLink(signIn(), "activity_join");
        // The viewer's own activity offers editing, hides the follow button and shows the
        // ticket-check menu entry.
        Activity mine = open(list, "3D打印工作坊");
        assertEquals("编辑", text(mine, R.id.tv_statues));
        assertEquals(View.GONE, mine.findViewById(R.id.tv_add_attention).getVisibility());
        click(mine, R.id.more_info);
        assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.ll_check_ticket).getVisibility());
        click(mine, R.id.money_info_img);
        // The money icon opens a dialog that states the target amount.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "达到￥100.00目标金额"));

        Activity organised = open(list, "机器人大赛");
        assertEquals("活动进行中", text(organised, R.id.tv_statues));
        // An activity the viewer organises shows as running, and its status button is disabled.
        assertFalse(organised.findViewById(R.id.status_layout).isEnabled());

        Activity joined = open(list, "创客马拉松");
        assertEquals("活动已结束", text(joined, R.id.tv_statues));
        click(joined, R.id.more_info);
        // An activity the viewer took part in has ended, and its menu offers the ticket entry.
        assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.ll_ticket).getVisibility());

        Activity locked = open(list, "智能家居设计赛");
        assertEquals("已锁定", text(locked, R.id.tv_statues));
        click(locked, R.id.status_layout);
        // A locked activity refuses edits with a toast instead of opening an editor.
        assertEquals("此活动被锁定，不能进行修改", toast());
    }

    @Test
    public void unpublishedActivityRefusesMenuAndComments() throws Exception {
        Activity mine = myActivities(signIn());
        // tab waits until the sponsor tab holds the three seeded rows; the draft is one of them.
        clickText(tab(mine, "发起", 3), "无人机体验课");
        Activity draft = Screens.next(mine);
        // The detail loads asynchronously, so the test waits for the edit label before using the
        // menu.
        Screens.await(() -> "编辑".contentEquals(((TextView) draft.findViewById(R.id.tv_statues)).getText()));
        click(draft, R.id.more_info);
        assertEquals("该活动还未发布，暂不能进行此操作", toast());
        // Clears the recorded toast so the second check cannot pass on the first toast, which has
        // the same text.
        ShadowToast.reset();
        click(draft, R.id.btn_comm_action);
        assertEquals("该活动还未发布，暂不能进行此操作", toast());
        // Neither refusal starts another screen.
        assertEquals(null, Shadows.shadowOf(draft).getNextStartedActivity());
    }

    @Test
    public void detailLeftBeforeItsReplyDoesNotCrash() throws Exception {
        State.User user = newUser("13900000906");
        Activity detail = open(findLink(Screens.signIn(user.mobile, "abc12345"), "activity_join"), "创客机器人工作坊");
        // The view record for this uid must already exist, otherwise synchronized throws
        // NullPointerException.
        synchronized (server.state.views.get(user.uid)) { // the server is slow to note the next view and answer
            // Setup, pause, stop and destroy all run while the lock is held, so the second screen
            // is gone before the block ends.
            Robolectric.buildActivity(MTActiveIndexActivity.class, detail.getIntent()).setup()
                    .pause().stop().destroy(); // opened again and left before the reply
        }
        // The test passes when delivering the late reply throws nothing.
        Screens.awaitLateReplies(); // the reply reaches the left screen
    }

    // ---- like

    @Test
    public void likeCountsOncePerUser() throws Exception {
        State.User user = newUser("13900000941");
        Activity list = findLink(Screens.signIn(user.mobile, "abc12345"), "activity_join");
        // Both screens load before either is liked, so the first one still shows the old, enabled
        // state.
        Activity first = open(list, "创客机器人工作坊");
        Activity second = open(list, "创客机器人工作坊");
        // The count is read before liking, so the assertion holds whatever the seeded count is.
        int before = Integer.parseInt(text(second, R.id.tv_get_good));
        click(second, R.id.good_layout);
        awaitToast("点赞成功");
        assertEquals(String.valueOf(before + 1), text(second, R.id.tv_get_good));
        assertFalse(second.findViewById(R.id.good_layout).isEnabled());

        assertTrue(first.findViewById(R.id.good_layout).isEnabled());
        // The stale screen still sends the like; the server answers with the already-liked toast.
        click(first, R.id.good_layout);
        awaitToast("您已经赞过了");
        // A freshly opened detail loads the liked state and disables the button.
        assertFalse(open(list, "创客机器人工作坊").findViewById(R.id.good_layout).isEnabled());
    }

    // ---- collect, follow

    @Test
    public void collectAndUncollectFromTheMenu() throws Exception {
        State.User user = newUser("13900000905");
        Activity detail = open(findLink(Screens.signIn(user.mobile, "abc12345"), "activity_join"), "创客机器人工作坊");
        click(detail, R.id.more_info);
        // The same popup view is reused for both taps; its label flips between the collected and
        // uncollected texts.
        View menu = popup().getContentView();
        menu.findViewById(R.id.ll_collect).performClick();
        awaitToast("收藏成功");
        assertEquals("已收藏", ((TextView) menu.findViewById(R.id.tv_collect)).getText().toString());
        // Collects are stored as "kind:id" strings, here activity 1.
        assertTrue(server.state.collects(user.uid).contains("activity:1"));
        menu.findViewById(R.id.ll_collect).performClick();
        awaitToast("取消收藏成功");
        assertEquals("收藏", ((TextView) menu.findViewById(R.id.tv_collect)).getText().toString());
        // A fresh user had no collects, so removing this one leaves the set empty.
        assertTrue(server.state.collects(user.uid).isEmpty());
    }

    @Test
    public void followTheSponsor() throws Exception {
        State.User user = newUser("13900000920");
        Activity list = findLink(Screens.signIn(user.mobile, "abc12345"), "activity_join");
        Activity detail = open(list, "创客机器人工作坊");
        click(detail, R.id.tv_add_attention);
        awaitToast("关注成功");
        assertEquals("已关注", text(detail, R.id.tv_add_attention));
        // The follow set holds the sponsor's uid, 10004.
        assertTrue(server.state.follows(user.uid).contains(10004));
        // This second activity shares the sponsor (the sponsor's own list in
        // myActivitiesInThreeTabsAndTheSponsors includes it), so it shows as followed without
        // another tap.
        assertEquals("已关注", text(open(list, "机器人大赛"), R.id.tv_add_attention));
    }

    // ---- report

    @Test
    public void reportNeedsATypeAndIsKept() throws Exception {
        Activity detail = open(findLink(signIn(), "activity_join"), "创客机器人工作坊");
        click(detail, R.id.more_info);
        popup().getContentView().findViewById(R.id.ll_tipoff).performClick();
        Activity report = Screens.next(detail);
        final ViewGroup types = (ViewGroup) report.findViewById(R.id.tipoff_type);
        // The four report categories load asynchronously.
        Screens.await(() -> types.getChildCount() == 4);
        // Counting first lets the new record be found by key reports + 1, for example key 4 after
        // three earlier reports.
        int reports = server.state.kind("inform").size();
        click(report, R.id.btn_submit);
        // Submitting with no category chosen stops at a toast.
        assertEquals("请选择一个举报类别!", toast());
        clickText(types, "虚假信息");
        Screens.type(report, R.id.et_content, "时间写错了");
        click(report, R.id.btn_submit);
        awaitToast("提交成功，我们会在审核结果出来后通知你");
        assertTrue(report.isFinishing());
        Map<String, Object> kept = server.state.kind("inform").get(reports + 1);
        // The stored record must carry the reporter's uid, the chosen category, the object kind
        // and id, and the typed text.
        assertEquals(Arrays.asList(10001, 1, "activity", 1, "时间写错了"), Arrays.asList(kept.get("uid"), kept.get("type"),
                kept.get("objType"), kept.get("objId"), kept.get("informContent")));
    }

    // ---- comments

    @Test
    public void commentIsAddedAndNotifiesTheSponsor() throws Exception {
        Activity detail = open(findLink(signIn(), "activity_join"), "机器人大赛");
        click(detail, R.id.btn_comm_action);
        Activity comments = Screens.next(detail);
        click(comments, R.id.btn_send);
        // An empty comment is refused before any request is sent.
        assertEquals("评论内容不能为空", toast());
        Screens.type(comments, R.id.et_sendmessage, "比赛加油");
        click(comments, R.id.btn_send);
        awaitToast("回复成功");
        final ListView rows = ((PullToRefreshListView) comments.findViewById(R.id.comment_list)).getRefreshableView();
        Screens.await(() -> showing(rows, "比赛加油"));
        // After a successful send the input box is cleared.
        assertEquals("", text(comments, R.id.et_sendmessage));
        // The sponsor, uid 10004, gets a notice naming the commenter, the activity and the text.
        assertTrue(noticed(10004, "张明评论了「机器人大赛」：比赛加油"));
    }

    @Test
    public void threadShowsEveryReplyAndTakesANewOne() throws Exception {
        Activity detail = open(findLink(signIn(), "activity_join"), "创客机器人工作坊");
        click(detail, R.id.show_more_comment);
        Activity comments = Screens.next(detail);
        final ListView rows = ((PullToRefreshListView) comments.findViewById(R.id.comment_list)).getRefreshableView();
        Screens.await(() -> showing(rows, "期待这次活动！"));
        // The matched TextView sits two levels below the row view that holds the nested reply
        // list.
        View row = (View) find(rows, "期待这次活动！").getParent().getParent();
        ListView replies = (ListView) row.findViewById(R.id.comment_child_list);
        // Nested replies are shown as "name:text".
        assertTrue(showing(replies, "赵强:欢迎参加") && showing(replies, "李华:记得带电脑"));

        row.findViewById(R.id.comm_reply).performClick();
        Activity thread = Screens.next(comments);
        // The thread screen loads the parent comment asynchronously.
        Screens.await(() -> "期待这次活动！".contentEquals(((TextView) thread.findViewById(R.id.comm_content)).getText()));
        click(thread, R.id.btn_send);
        assertEquals("回复内容不能为空", toast());
        Screens.type(thread, R.id.et_sendmessage, "我也来");
        click(thread, R.id.btn_send);
        awaitToast("回复成功");
        final ListView list = ((PullToRefreshListView) thread.findViewById(R.id.comment_detail_list)).getRefreshableView();
        // The new reply appears next to the earlier ones.
        Screens.await(() -> showing(list, "李华:记得带电脑") && find(list, "张明:我也来") != null);
        // The author of the parent comment, uid 10006, is notified of the reply.
        assertTrue(noticed(10006, "张明回复了你的评论：我也来"));
    }

    // ---- organizers and sign-ups

    @Test
    public void organizersAreListed() throws Exception {
        Activity detail = open(findLink(signIn(), "activity_join"), "创客机器人工作坊");
        click(detail, R.id.organizer_layout);
        Activity organizers = Screens.next(detail);
        // The title carries the organiser count once the list has loaded.
        Screens.await(() -> "组织者(1人)".equals(text(organizers, R.id.tv_title_content)));
        // Runs pending main-thread work so the grid's cells exist before they are searched.
        idle();
        clickText(organizers.findViewById(R.id.org_grid), "赵强");
        // Tapping an organiser opens that user's page with the uid in hisUid.
        assertEquals(10005, Screens.next(organizers).getIntent().getIntExtra("hisUid", 0));
    }

    @Test
    public void attendanceOfARunningActivity() throws Exception {
        Activity detail = open(findLink(signIn(), "activity_join"), "机器人大赛");
        click(detail, R.id.sign_layout);
        Activity signUps = Screens.next(detail);
        Screens.await(() -> "入场情况".equals(text(signUps, R.id.tv_title_content)));
        // A running activity shows entered and not-entered counts next to the sign-up total.
        assertEquals("已入场人:1", text(signUps, R.id.tv_inner));
        assertEquals("未入场人:1", text(signUps, R.id.tv_uninner));
        assertEquals("2人报名", text(signUps, R.id.sigin_count));
        Screens.await(() -> showing(signUps.findViewById(R.id.grid_recycler_view), "赵强"));
        assertTrue(showing(signUps.findViewById(R.id.grid_recycler_view), "陈静"));
    }

    // ---- my and another user's activities

    @Test
    public void myActivitiesInThreeTabsAndTheSponsors() throws Exception {
        Activity host = signIn();
        Activity mine = myActivities(host);
        // Each tab of the viewer's own activities lists only the seeded titles, top to bottom.
        assertEquals(Arrays.asList("无人机体验课", "3D打印工作坊", "智能家居设计赛"), titles(tab(mine, "发起", 3)));
        assertEquals(Arrays.asList("机器人大赛"), titles(tab(mine, "组织", 1)));
        assertEquals(Arrays.asList("创客马拉松"), titles(tab(mine, "参与", 1)));

        Activity detail = open(findLink(host, "activity_join"), "创客机器人工作坊");
        click(detail, R.id.publish_person_icon);
        Activity sponsor = Screens.next(detail);
        // The sponsor's page shows the activities entry once the profile has loaded.
        Screens.await(() -> sponsor.findViewById(R.id.user_active).getVisibility() == View.VISIBLE);
        click(sponsor, R.id.user_active);
        Activity his = Screens.next(sponsor);
        assertEquals("Ta的活动", text(his, R.id.tv_title_content));
        // Another user's activity screen uses the same tabs under the "Ta的活动" title.
        assertEquals(Arrays.asList("创客机器人工作坊", "3D打印入门课", "机器人大赛"), titles(tab(his, "发起", 3)));
    }

    // ---- what the user and the phone do

    private static Activity signIn() throws Exception {
        // Default seeded account; idle runs pending main-thread work before the caller continues.
        Activity host = Screens.signIn("13800000001", "abc12345");
        idle();
        return host;
    }

    /** My tab → 我的活动. */
    private static Activity myActivities(final Activity host) throws Exception {
        click(host, R.id.ll_my);
        // The My tab fills its content asynchronously, so the entry is awaited before it is
        // tapped.
        Screens.await(() -> host.findViewById(R.id.ll_my_active) != null);
        click(host, R.id.ll_my_active);
        return Screens.next(host);
    }

    /** Opens the Find tab and hands the page's link for the command to the app's WebViewClient. */
    private static Activity findLink(Activity host, String command) throws Exception {
        click(host, R.id.ll_find);
        WebView web = (WebView) host.findViewById(R.id.webview);
        ShadowWebView shadow = Shadows.shadowOf(web);
        // Fetches the page the WebView last loaded again from its URL; the \A delimiter makes
        // Scanner return the whole stream as one token.
        String page = new Scanner(new URL(shadow.getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        // The command must really be linked from the page, not just be accepted by the client.
        assertTrue(page.contains("href=\"campus-command://" + command + "\""));
        // Calls the app's WebViewClient directly, as the WebView would on a link tap; true means
        // the app handled the URL itself, and the list screen it starts is returned.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "campus-command://" + command));
        return Screens.next(host);
    }

    /** Finds the activity by name from the list's search and opens it. */
    private static Activity open(Activity list, final String name) throws Exception {
        click(list, R.id.image_title_right);
        Activity search = Screens.next(list);
        Screens.type(search, R.id.sh, name);
        final ListView result = (ListView) search.findViewById(R.id.search_result);
        // Waits for exactly one laid-out row whose title ends with the name, since row titles can
        // carry a prefix.
        Screens.await(() -> result.isShown() && result.getCount() == 1 && result.getChildCount() == 1
                && ((TextView) result.getChildAt(0).findViewById(R.id.active_title)).getText().toString().endsWith(name));
        result.performItemClick(result.getChildAt(0), 0, 0);
        final Activity detail = Screens.next(search);
        // Done once the detail screen shows the exact title.
        Screens.await(() -> name.contentEquals(((TextView) detail.findViewById(R.id.active_title)).getText()));
        idle();
        return detail;
    }

    /** Selects the tab of the my-activities screen and returns its list once it shows the count of rows. */
    private static RecyclerView tab(Activity screen, String tab, final int count) throws Exception {
        clickText(screen.findViewById(R.id.andyTabShow), tab);
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        // One-element array so the lambda can hand back the list it found.
        final RecyclerView[] rows = new RecyclerView[1];
        Screens.await(() -> {
            rows[0] = page(pager) == null ? null : (RecyclerView) page(pager).findViewById(R.id.active_recycleview);
            // Needs two more adapter items than the expected rows, e.g. at least 5 for count 3,
            // and more than one child laid out.
            return rows[0] != null && rows[0].getAdapter().getItemCount() >= count + 2 && rows[0].getChildCount() > 1;
        });
        return rows[0];
    }

    /** The pager's page of its current item (pages sit side by side, one pager width each). */
    private static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit one width apart, so with width 480 and current item 1 the page is the
            // child whose left is 480; null if it is not laid out yet.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** A new user (as registration would leave one, past the real-name check) who signs in with abc12345. */
    private State.User newUser(String mobile) {
        State.User u = server.state.register(mobile, "e8f9ad8e2b9e76699f8a6cd2e468ec93");
        // These two fields are what let the new user pass the real-name check.
        u.whiteType = 1;
        u.profile.put("realName", "新同学");
        return u;
    }

    private boolean noticed(int uid, String content) {
        // uid is boxed to Integer, so a notice matches only if its stored uid is an equal Integer;
        // a missing uid throws NullPointerException.
        return server.state.notices.stream().anyMatch(n -> n.get("uid").equals(uid) && content.equals(n.get("content")));
    }

    /** The seeded activities this class lists (other classes may add their own to the shared server). */
    private static final List<String> SEEDED = Arrays.asList("创客机器人工作坊", "校园摄影大赛", "创客马拉松", "3D打印入门课",
            "3D打印工作坊", "无人机体验课", "机器人大赛", "编程夜校", "智能家居设计赛");

    /** Checks the seeded activities the list shows, top to bottom, paging on. */
    private static void shown(Activity list, String... titles) throws Exception {
        // Scrolls back to the top first, so the titles are read from the first row on.
        assertEquals(Arrays.asList(titles), titles(awaitTop(list)));
    }

    /** Does what reloads the list and waits until the list has new data. */
    private static void reload(Activity list, Runnable action) throws Exception {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) list.findViewById(R.id.pull_list)).getAdapter();
        // A counter in an array so the anonymous observer can change it.
        final int[] changes = {0};
        RecyclerView.AdapterDataObserver seen = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only onChanged is counted; item-range notifications leave the counter at zero.
                changes[0]++;
            }
        };
        adapter.registerAdapterDataObserver(seen);
        action.run();
        Screens.await(() -> changes[0] > 0);
        // Unregisters so later reloads start from a fresh observer.
        adapter.unregisterAdapterDataObserver(seen);
    }

    /** Waits until the list is refreshed, swiping back to its top as needed. */
    private static RecyclerView awaitTop(Activity list) throws Exception {
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.pull_list);
        Screens.await(() -> {
            // At the top the first child is the header, which has no title view.
            boolean top = rows.getChildCount() > 1 && rows.getChildAt(0).findViewById(R.id.active_title) == null;
            if (!top && rows.getChildCount() > 1) {
                // Every retry of the wait swipes down once more until the header shows.
                swipe(rows, -0.3f);
            }
            // The pull-to-refresh text shows once the header is in place.
            return top && find(rows, "下拉刷新") != null;
        });
        return rows;
    }

    /** Clicks the clickable view around the text shown in the view. */
    private static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        // Climbs to the nearest clickable ancestor, stopping at a direct child of an AdapterView.
        while (!v.isClickable() && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        // AdapterView children are list rows, which take item clicks instead of plain clicks.
        if (v.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        // Lets the click's follow-up work run before the caller checks the result.
        idle();
    }

    /**
     * Depth-first search for the first TextView whose text contains the given text, so a longer
     * string also matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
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

    private static PopupWindow popup() {
        // The most recently shown popup window in the application, whichever screen opened it.
        return Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The seeded titles shown in the list, top to bottom, swiping up until its end ("没有更多了" or nothing new). */
    private static List<String> titles(RecyclerView rows) throws Exception {
        List<String> seen = new ArrayList<>();
        // Stops when the end text shows or after two rounds in a row with no new titles while
        // nothing is loading.
        for (int still = 0; still < 2 && !showing(rows, "没有更多了"); ) {
            int before = seen.size();
            for (int c = 0; c < rows.getChildCount(); c++) {
                TextView t = (TextView) rows.getChildAt(c).findViewById(R.id.active_title);
                if (t != null && !seen.contains(t.getText().toString())) {
                    // Titles already seen are skipped, since rows stay on screen across swipes.
                    seen.add(t.getText().toString());
                }
            }
            // A loading indicator resets the count, so a slow page is not taken for the end.
            still = seen.size() == before && !showing(rows, "正在加载...") ? still + 1 : 0;
            swipe(rows, 0.6f);
        }
        // Keeps first-seen order and drops titles not in SEEDED.
        seen.retainAll(SEEDED);
        return seen;
    }

    private static boolean showing(View root, String text) {
        View v = find(root, text);
        // isShown also requires every ancestor to be visible and attached.
        return v != null && v.isShown();
    }

    /** A finger drag over a part of the view's height (upwards when positive), then lets the list settle. */
    private static void swipe(View view, float part) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Starts low for an upward drag and high for a downward one, e.g. height 1000 and part 0.4
        // goes from 800 to 400.
        float from = view.getHeight() * (part > 0 ? 0.8f : 0.2f);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of a tenth of the distance each, 50 ms apart.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x,
                    from - i * view.getHeight() * part / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, from - view.getHeight() * part, 0));
        for (int i = 0; i < 10; i++) {
            // Advances the main looper in 100 ms steps; the short real sleeps let other threads
            // post their results in between.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

}
