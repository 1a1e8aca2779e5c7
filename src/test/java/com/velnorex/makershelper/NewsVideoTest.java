/*
 * Robolectric tests that drive the app's news, video and live-broadcast screens against a
 * CampusApiServer built fresh before each test, checking both what the views show and what
 * server.state records. Each test signs in, reaches a feature by handing a link from the Find
 * tab's web page to the app's WebViewClient, then clicks views, types text and reads RecyclerView
 * rows, popups and toasts. The row helpers read only the rows currently attached to a
 * RecyclerView, so the tests wait or swipe before checking later items. The server field is shared
 * by the tests and helpers and is replaced before each test.
 */
package com.velnorex.makershelper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import campusapi.CampusApiServer;
import campusapi.State;

import com.velnorex.makershelper.activity.MTMainPlatformActivity;
import com.velnorex.makershelper.activity.liveplay.MTLiveCameraActivity;
import com.velnorex.makershelper.activity.liveplay.MTLiveVideoActivity;
import com.velnorex.makershelper.activity.news.MTInfoDetailActivity;
import com.velnorex.makershelper.activity.news.MTNewsActivity;
import com.velnorex.makershelper.activity.news.MTNewsSearchActivity;
import com.velnorex.makershelper.activity.video.MTVideoActivity;
import com.velnorex.makershelper.activity.video.MTVideoDetailActivity;
import com.velnorex.makershelper.activity.video.MTVideoSearchActivity;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.mview.MTextViewTotal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.velnorex.makershelper.Screens.awaitToast;
import static com.velnorex.makershelper.Screens.click;
import static com.velnorex.makershelper.Screens.idle;
import static com.velnorex.makershelper.Screens.text;
import static com.velnorex.makershelper.Screens.toast;

/** News, videos, watching recorded and live videos, broadcasting live. */
@RunWith(RobolectricTestRunner.class)
public class NewsVideoTest {

    /**
     * SEED is a mobile number signed in without being registered here; tests that only read use
     * it, while tests that like, collect, follow or broadcast register their own number through
     * newUser so their records start empty.
     */
    private static final String SEED = "13800000001";

    /**
     * Replaced by startServer before every test; tests both change server.state directly to set up
     * data (adding an activity, removing a file) and read it to check what the app sent.
     */
    private CampusApiServer server;

    @Before
    public void startServer() throws Exception {
        server = Screens.server();
    }

    // ------------------------------------------------------------------ news list and search

    @Test
    public void newsListPagesAndSearchFinds() throws Exception {
        // findLink signs in and follows the Find page's news_center link, and the activity that
        // opens must be the news list.
        Activity news = findLink(SEED, "news_center");
        assertTrue(news instanceof MTNewsActivity);
        RecyclerView list = (RecyclerView) news.findViewById(R.id.info_recycle_view);
        // Rows are read only after at least one is bound, because the list fills after its request
        // returns.
        awaitRows(list, R.id.title_name, 1);
        assertEquals("编程马拉松圆满结束", rows(list, R.id.title_name).get(0));
        // swipeToEnd drags the list up eight times so further pages load; the wait then needs the
        // last attached title to be the final item, which only holds once paging has reached the
        // end.
        swipeToEnd(list);
        Screens.await(() -> "校园创客节下周开幕，百余项作品参展".equals(last(rows(list, R.id.title_name))));

        click(news, R.id.image_title_right);
        Activity search = Screens.next(news);
        assertTrue(search instanceof MTNewsSearchActivity);
        Screens.type(search, R.id.sh, "机器人");
        RecyclerView found = (RecyclerView) search.findViewById(R.id.grid_recycler_view);
        awaitRows(found, R.id.title_name, 1);
        assertEquals("[机器人社团获省赛一等奖]", rows(found, R.id.title_name).toString());
        // A query with no match must show tv_noresult and leave no title rows bound, so the
        // earlier result is cleared rather than kept.
        Screens.type(search, R.id.sh, "没有这条");
        Screens.await(() -> search.findViewById(R.id.tv_noresult).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(found, R.id.title_name).size());
    }

    // ------------------------------------------------------------------ reading a news item

    @Test
    public void newsArticleIsLikedCommentedCollectedAndReported() throws Exception {
        // A fresh user keeps the like count at zero to start and lets praiseUids be compared
        // against this one uid.
        State.User me = newUser("13900001201");
        Activity news = findLink(me.mobile, "news_center");
        RecyclerView list = (RecyclerView) news.findViewById(R.id.info_recycle_view);
        awaitRows(list, R.id.title_name, 1);
        cell(list, R.id.info_layout, 0).performClick();
        Activity article = Screens.next(news);
        assertTrue(article instanceof MTInfoDetailActivity);
        Screens.await(() -> text(article, R.id.tv_price).equals("点赞(0)"));
        WebView web = (WebView) article.findViewById(R.id.webview);
        ShadowWebView page = Shadows.shadowOf(web);
        // The article page's URL is NEW_DETAIL_URL followed by 12, the id of the first news row;
        // fetch then reads that page from the server to check its body.
        assertEquals(Constant.NEW_DETAIL_URL + "12", page.getLastLoadedUrl());
        assertTrue(fetch(page.getLastLoadedUrl()).contains("四十支队伍在二十四小时内完成作品"));

        click(article, R.id.action_prise);
        Screens.await(() -> text(article, R.id.tv_price).equals("点赞(1)"));
        assertFalse(article.findViewById(R.id.action_prise).isEnabled());
        // kind("news").get(12) is the stored news row, and its praiseUids list must hold exactly
        // this user's uid after one like.
        assertEquals(Arrays.asList(me.uid), server.state.kind("news").get(12).get("praiseUids"));

        click(article, R.id.action_comm);
        Activity comments = Screens.next(article);
        assertEquals("news", comments.getIntent().getStringExtra("obj_type"));
        Screens.type(comments, R.id.et_sendmessage, "期待作品展");
        click(comments, R.id.btn_send);
        awaitToast("回复成功");
        // Fetching the article page again shows the new reply, which proves the server stored it
        // against news 12.
        assertTrue(fetch(page.getLastLoadedUrl()).contains("期待作品展"));
        // A campus-command URL is passed to the WebViewClient just as the page would, and the app
        // must open the comment list with obj_id 12.
        page.getWebViewClient().shouldOverrideUrlLoading(web, "campus-command://news_more_comment?newsId=12");
        assertEquals(12, Screens.next(article).getIntent().getIntExtra("obj_id", 0));

        // The menu opens a PopupWindow; popup() reads the latest one, so the collect and report
        // items below come from this menu.
        click(article, R.id.tv_menu);
        popup().getContentView().findViewById(R.id.ll_collect).performClick();
        awaitToast("收藏成功");
        // Collects are recorded as kind and id joined by a colon, so news 12 appears as news:12.
        assertTrue(server.state.collects(me.uid).contains("news:12"));
        assertEquals("已收藏", ((TextView) popup().getContentView().findViewById(R.id.tv_collect)).getText().toString());
        popup().getContentView().findViewById(R.id.ll_tipoff).performClick();
        Activity report = Screens.next(article);
        assertEquals(Arrays.asList("12", "news"), Arrays.asList(report.getIntent().getStringExtra("objId"),
                report.getIntent().getStringExtra("objType")));
    }

    // ------------------------------------------------------------------ videos

    @Test
    public void videosSortPageAndSearch() throws Exception {
        Activity videos = findLink(SEED, "activity_video");
        assertTrue(videos instanceof MTVideoActivity);
        RecyclerView grid = (RecyclerView) videos.findViewById(R.id.grid_recycler_view);
        awaitRows(grid, R.id.video_title, 1);
        // ll_video opens the sort popup; must_hot and must_new pick the order, and tv_must_video
        // shows the chosen label.
        click(videos, R.id.ll_video);
        popup().getContentView().findViewById(R.id.must_hot).performClick();
        assertEquals("最热", text(videos, R.id.tv_must_video));
        Screens.await(() -> "编程马拉松颁奖".equals(rows(grid, R.id.video_title).get(0)));
        click(videos, R.id.ll_video);
        popup().getContentView().findViewById(R.id.must_new).performClick();
        // In the newest-first order the two titles must be adjacent, the second directly after the
        // first, rather than at fixed positions.
        Screens.await(() -> rows(grid, R.id.video_title).indexOf("创客空间参观")
                == rows(grid, R.id.video_title).indexOf("激光切割安全须知") + 1);
        swipeToEnd(grid);
        Screens.await(() -> "创客节开幕式".equals(last(rows(grid, R.id.video_title))));

        click(videos, R.id.ll_category);
        // The category popup's content is a ListView; the wait needs its 4 children attached
        // because clickText searches only attached views.
        Screens.await(() -> popup().getContentView() instanceof ListView && ((ListView) popup().getContentView()).getChildCount() == 4);
        clickText(popup().getContentView(), "学术讲座");
        assertEquals("学术讲座", text(videos, R.id.tv_category));
        Screens.await(() -> "[校友路演精选, 开源分享会实录, 创业训练营第一课, 电路焊接教学]".equals(rows(grid, R.id.video_title).toString()));
        click(videos, R.id.ll_category);
        clickText(popup().getContentView(), "文体艺术");
        // A category with no videos hides the grid entirely and shows ept_view in its place.
        Screens.await(() -> grid.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, videos.findViewById(R.id.ept_view).getVisibility());

        click(videos, R.id.image_title_right);
        Activity search = Screens.next(videos);
        assertTrue(search instanceof MTVideoSearchActivity);
        Screens.type(search, R.id.sh, "路演");
        RecyclerView found = (RecyclerView) search.findViewById(R.id.grid_recycler_view);
        awaitRows(found, R.id.video_title, 1);
        assertEquals("[校友路演精选]", rows(found, R.id.video_title).toString());
    }

    // ------------------------------------------------------------------ watching a recorded video

    @Test
    public void recordedVideoPlaysGoesFullScreenAndBack() throws Exception {
        // video searches the video list for the word and opens the one video found.
        Activity detail = video(SEED, "开源");
        assertEquals("开源分享会实录", text(detail, R.id.tv_video_title));
        Screens.await(() -> detail.findViewById(R.id.app_default_image_layout).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.app_default_image_layout).performClick();
        // The player's views are found by tag inside app_video_box; app_video_status holds the URL
        // being played, so its text shows which stream started.
        TextView playing = (TextView) detail.findViewById(R.id.app_video_box).findViewWithTag("app_video_status");
        // For video 6 the expected stream is the server's base URL followed by vod/6.m3u8.
        assertEquals(server.baseUrl() + "vod/6.m3u8", playing.getText().toString());

        // Full screen hides the top bar and requests landscape; the first back only leaves full
        // screen without finishing, and the second back stops playback, emptying the status, and
        // finishes.
        detail.findViewById(R.id.app_video_box).findViewWithTag("app_video_fullscreen").performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.my_top_bar).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
        back(detail);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.my_top_bar).getVisibility());
        assertEquals(false, detail.isFinishing());
        back(detail);
        assertEquals("", playing.getText().toString());
        assertTrue(detail.isFinishing());
    }

    /**
     * Uses a fresh user so the follow, like and collect records hold only this user's actions.
     */
    @Test
    public void videoIsLikedCommentedCollectedReportedAndItsSponsorFollowed() throws Exception {
        State.User me = newUser("13900001202");
        Activity detail = video(me.mobile, "机器人比赛");
        assertEquals("王芳 发布", text(detail, R.id.tv_publish_name));
        click(detail, R.id.tv_add_attention);
        awaitToast("关注成功");
        assertEquals("已关注", text(detail, R.id.tv_add_attention));
        // The sponsor's uid 10004 must be in this user's follows once the follow toast shows.
        assertTrue(server.state.follows(me.uid).contains(10004));

        click(detail, R.id.praise_btn_layout);
        awaitToast("点赞成功");
        assertEquals("1", text(detail, R.id.tv_good));
        assertFalse(detail.findViewById(R.id.praise_btn_layout).isEnabled());
        // Video 3's stored row must list only this user in praiseUids after one like.
        assertEquals(Arrays.asList(me.uid), server.state.kind("video").get(3).get("praiseUids"));

        click(detail, R.id.image_title_right);
        popup().getContentView().findViewById(R.id.ll_collect).performClick();
        awaitToast("收藏成功");
        assertTrue(server.state.collects(me.uid).contains("video:3"));
        popup().getContentView().findViewById(R.id.ll_tipoff).performClick();
        // The report and comment screens receive the object type under different extra names,
        // objType and obj_type, both set to video.
        assertEquals("video", Screens.next(detail).getIntent().getStringExtra("objType"));
        click(detail, R.id.comment_btn_layout);
        assertEquals("video", Screens.next(detail).getIntent().getStringExtra("obj_type"));
        assertEquals("机器人大赛", text(detail, R.id.tv_active_title));
        click(detail, R.id.about_active_layout);
        // The related-activity link must carry the activity id 7 as active_aid.
        assertEquals(7, Screens.next(detail).getIntent().getIntExtra("active_aid", 0));
    }

    @Test
    public void aRecordingThatIsGoneCannotBePlayed() throws Exception {
        Activity detail = video(SEED, "航拍");
        // Removing vod/7.m3u8 from the server's files before play makes the stream request fail,
        // and the app must then show the cannot-play toast.
        server.state.files.remove("vod/7.m3u8");
        detail.findViewById(R.id.app_default_image_layout).performClick();
        Screens.await(() -> "不能播放此视频".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ------------------------------------------------------------------ broadcasting live

    @Test
    public void ownerBroadcastsLiveAndViewersSeeItUntilHeStops() throws Exception {
        State.User me = newUser("13900001205");
        Activity host = signIn(me.mobile);
        // runningActivity gives this user an activity that is running now, so its detail page
        // offers video_layout to set up a live.
        Activity detail = runningActivity(host, me, "创客直播夜");
        click(detail, R.id.video_layout);
        Activity live = Screens.next(detail);
        assertTrue(live instanceof MTLiveVideoActivity);
        Button start = (Button) live.findViewById(R.id.start_live_play);
        // The start button stays disabled until a cover image has been picked and cropped.
        Screens.await(() -> !start.isEnabled());

        click(live, R.id.iv_photo_bg);
        popup().getContentView().findViewById(R.id.tv_mobile_img).performClick();
        // Picking a cover starts an ACTION_PICK intent; the test answers it with a JPEG it wrote,
        // and the app then starts a crop whose output extra names the file it expects, which the
        // test writes before returning RESULT_OK.
        Intent pick = Shadows.shadowOf(live).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = writeImage(new File(live.getCacheDir(), "cover.jpg"));
        Shadows.shadowOf(live).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = Shadows.shadowOf(live).getNextStartedActivity();
        writeImage(new File(crop.<Uri>getParcelableExtra("output").getPath()));
        Shadows.shadowOf(live).receiveResult(crop, Activity.RESULT_OK, null);
        // The start button becomes enabled only once the crop result has come back.
        assertTrue(start.isEnabled());
        click(live, R.id.start_live_play);
        // The title is checked before the description, so an empty title gives the title toast
        // first, then an empty description gives its own.
        assertEquals("请输入直播标题", toast());
        typeIn(live, R.id.video_title, "机器人夜间调试");
        click(live, R.id.start_live_play);
        assertEquals("请输入直播简介", toast());
        typeIn(live, R.id.video_detail, "现场调试比赛机器人");
        // Choosing a play mode leaves tv_pro disabled.
        click(live, R.id.select_pro_layout);
        assertFalse(live.findViewById(R.id.tv_pro).isEnabled());

        // Camera permission and one camera entry are set up first so the camera activity can open
        // camera 0.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        click(live, R.id.start_live_play);
        Activity camera = Screens.awaitNext(live);
        assertTrue(camera instanceof MTLiveCameraActivity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, camera.getRequestedOrientation());
        ShadowSurfaceView.FakeSurfaceHolder surface =
                Shadows.shadowOf((SurfaceView) camera.findViewById(R.id.sv_camera)).getFakeSurfaceHolder();
        // The test calls surfaceCreated on each registered callback by hand, standing for the
        // preview surface appearing; after that camera 0 must be open and the status must reach
        // the live text.
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Screens.await(() -> text(camera, R.id.tv_live_status).equals("直播中"));

        // Opening the live setup again for the same activity loads the existing live's title and
        // refuses any change of play mode.
        click(detail, R.id.video_layout);
        Activity again = Screens.next(detail);
        Screens.await(() -> "机器人夜间调试".equals(((MTextViewTotal) again.findViewById(R.id.video_title)).getTextStr()));
        click(again, R.id.select_land_layout);
        assertEquals("此直播为已经建立的直播不可以再次选择播放方式了哟~~~~", toast());

        Activity videos = link(host, "activity_video");
        RecyclerView grid = (RecyclerView) videos.findViewById(R.id.grid_recycler_view);
        // The new live must head the video list, with its tv_video_play marker shown.
        Screens.await(() -> rows(grid, R.id.video_title).indexOf("机器人夜间调试") == 0);
        assertEquals(View.VISIBLE, cell(grid, R.id.tv_video_play, 0).getVisibility());
        cell(grid, R.id.grid_layout, 0).performClick();
        Activity watch = Screens.next(videos);
        TextView playing = (TextView) watch.findViewById(R.id.app_video_box).findViewWithTag("app_video_status");
        // A viewer's status must show a URL under the server's live/play/ path.
        Screens.await(() -> playing.getText().toString().startsWith(server.baseUrl() + "live/play/"));

        // Closing the camera finishes it, raises the stop toast, and empties the viewer's status.
        click(camera, R.id.btn_live_close);
        assertTrue(camera.isFinishing());
        Screens.await(() -> "直播停止".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", playing.getText().toString());
    }

    @Test
    public void liveCameraClosedWhileTheLiveIsCreatedPushesNothing() throws Exception {
        State.User me = newUser("13900001206");
        signIn(me.mobile);
        // The camera activity is created and destroyed at once; the test waits until the server
        // holds a live for this user, then one more second so a late push would show, and no such
        // live may be publishing.
        Robolectric.buildActivity(MTLiveCameraActivity.class).create().destroy();
        Screens.await(() -> server.state.lives.values().stream().anyMatch(s -> s.get("uid").equals(me.uid)));
        long end = System.currentTimeMillis() + 1000;
        Screens.await(() -> System.currentTimeMillis() > end);
        assertTrue(server.state.lives.values().stream()
                .noneMatch(s -> s.get("uid").equals(me.uid) && Boolean.TRUE.equals(s.get("publishing"))));
    }

    /** A running activity of the user's, found from the Find page's activity list by its name and opened. */
    private Activity runningActivity(Activity host, State.User owner, String name) throws Exception {
        // Copies activity 3 as a template and stores it under a new id one above the highest, e.g.
        // highest 9 gives 10, used for both id and aid, owned by the user, starting one hour ago
        // and ending one hour from now so it counts as running.
        Map<Integer, Map<String, Object>> activities = server.state.kind("activity");
        Map<String, Object> row = new LinkedHashMap<>(activities.get(3));
        int aid = Collections.max(activities.keySet()) + 1;
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        row.put("id", aid);
        row.put("aid", aid);
        row.put("uid", owner.uid);
        row.put("name", name);
        row.put("startTime", time.format(new Date(System.currentTimeMillis() - 3600000)));
        row.put("endTime", time.format(new Date(System.currentTimeMillis() + 3600000)));
        activities.put(aid, row);
        // The activity is then reached like a user would, through the activity_join list's search,
        // which must return exactly one row for the name.
        Activity list = link(host, "activity_join");
        click(list, R.id.image_title_right);
        Activity search = Screens.next(list);
        Screens.type(search, R.id.sh, name);
        ListView result = (ListView) search.findViewById(R.id.search_result);
        Screens.await(() -> result.isShown() && result.getChildCount() == 1);
        result.performItemClick(result.getChildAt(0), 0, 0);
        Activity detail = Screens.next(search);
        Screens.await(() -> name.contentEquals(((TextView) detail.findViewById(R.id.active_title)).getText()));
        // Lets pending main-thread work settle before the detail page is handed back.
        idle();
        return detail;
    }

    // ------------------------------------------------------------------ what the user and the phone do

    /** A new user of the school's list (whiteType 1) with the password abc12345. */
    private State.User newUser(String mobile) {
        // The second argument is stored by register as given; whiteType 1 is set on the returned
        // user afterwards.
        State.User u = server.state.register(mobile, "e8f9ad8e2b9e76699f8a6cd2e468ec93");
        u.whiteType = 1;
        return u;
    }

    /** Signs in, opens the Find tab and follows the Find page's link of the command. */
    private static Activity findLink(String mobile, String command) throws Exception {
        return link(signIn(mobile), command);
    }

    private static Activity signIn(String mobile) throws Exception {
        Activity host = Screens.signIn(mobile, "abc12345");
        // Signing in must land on the main platform activity, whose Find tab link() relies on.
        assertTrue(host instanceof MTMainPlatformActivity);
        return host;
    }

    /** Opens the Find tab and hands the page's link of the command to the app's WebViewClient. */
    private static Activity link(Activity host, String command) throws Exception {
        click(host, R.id.ll_find);
        WebView web = (WebView) host.findViewById(R.id.webview);
        ShadowWebView shadow = Shadows.shadowOf(web);
        // The Find page must really contain the link; the trailing quote keeps a longer command
        // that merely starts with this one from matching.
        assertTrue(fetch(shadow.getLastLoadedUrl()).contains("campus-command://" + command + "\""));
        // The URL is then handed to the WebViewClient as a tap on the link would.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "campus-command://" + command);
        return Screens.next(host);
    }

    /** Searches the video list for a word and opens the one video found. */
    private static Activity video(String mobile, String word) throws Exception {
        Activity videos = findLink(mobile, "activity_video");
        click(videos, R.id.image_title_right);
        Activity search = Screens.next(videos);
        Screens.type(search, R.id.sh, word);
        RecyclerView found = (RecyclerView) search.findViewById(R.id.grid_recycler_view);
        awaitRows(found, R.id.video_title, 1);
        cell(found, R.id.grid_layout, 0).performClick();
        Activity detail = Screens.next(search);
        assertTrue(detail instanceof MTVideoDetailActivity);
        // Waits until the title is filled, since the detail data arrives after the activity opens.
        Screens.await(() -> text(detail, R.id.tv_video_title).length() > 0);
        return detail;
    }

    /** What the WebView would fetch: the page at the URL. */
    private static String fetch(String url) throws Exception {
        // The delimiter \A makes the Scanner return the whole stream as one token; an empty body
        // would make next() throw NoSuchElementException.
        return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * Clicks the first view showing the text, climbing to the nearest ancestor with a click
     * listener; if none has one, the topmost View ancestor is clicked.
     */
    private static void clickText(View root, String text) {
        View found = find(root, text);
        assertTrue(text, found != null);
        while (!found.hasOnClickListeners() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        found.performClick();
        idle();
    }

    /**
     * Depth-first, pre-order search returning the first TextView whose text content equals the
     * string; contentEquals compares characters, so styled text still matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Each field is a wrapper whose inner et_input holds the text, so the id alone is not an
     * EditText.
     */
    private static void typeIn(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field).findViewById(R.id.et_input)).setText(text);
    }

    /** The gallery or crop app writing a small JPEG where the app asked for it. */
    private static File writeImage(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A 16 by 16 RGB image written as JPEG, enough for the app to accept it as a cover.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static PopupWindow popup() {
        // Only the latest popup is returned, so a call after opening a new menu no longer sees
        // older ones.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Sends both down and up so handlers reacting to either part of the press see it.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The texts of the given view in the list's rows, top to bottom. */
    private static List<String> rows(RecyclerView list, int id) {
        // Only attached child rows are read, and rows lacking the view are skipped, so the list
        // can be shorter than the adapter.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /**
     * The index counts only rows that contain the view, e.g. index 0 is the first such row; too
     * few rows throw AssertionError.
     */
    private static View cell(RecyclerView list, int id, int index) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null && n++ == index) {
                return v;
            }
        }
        throw new AssertionError("no row " + index);
    }

    private static void awaitRows(RecyclerView list, int id, int count) throws Exception {
        // Waits for at least count rows, not exactly count.
        Screens.await(() -> rows(list, id).size() >= count);
    }

    private static String last(List<String> list) {
        // An empty list makes get(-1) throw IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }

    /** Once the refresh spinner has gone, the user swipes the list up until its end shows. */
    private static void swipeToEnd(RecyclerView list) {
        // Idles one second first so the refresh spinner ends before any drag starts.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Each of eight drags goes from 90% to 10% of the height in ten 10 ms moves, e.g. height
        // 1000 moves from 900 to 100 reaching 500 at step 5, releases at 110 ms, then idles two
        // seconds so the next page loads.
        for (int i = 0; i < 8; i++) {
            long t = SystemClock.uptimeMillis();
            float x = list.getWidth() / 2f;
            float from = list.getHeight() * 0.9f;
            float to = list.getHeight() * 0.1f;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
            for (int s = 1; s <= 10; s++) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 10, MotionEvent.ACTION_MOVE, x,
                        from + (to - from) * s / 10, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, to, 0));
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        }
    }

}
