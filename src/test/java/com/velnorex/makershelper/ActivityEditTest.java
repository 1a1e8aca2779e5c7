/*
 * Robolectric tests that drive the app's activity-publishing screens end to end, reading and
 * changing the server's state directly through Screens.server().state. Each test registers a fresh
 * user, signs in, and follows a link on the Find page's web view to the publish screen. From there
 * it steers the child screens (fee, detail, organizer picker, template store, gallery, camera and
 * crop) by clicking views and feeding their results back through the shadow activity. The helpers
 * back() and resume() return control to the screen that started another, and Screens.await polls
 * until views, toasts or dialogs appear. Setup snapshots the server's notices and may shift the
 * default time zone; teardown removes this class's users, their activity rows and any new notices,
 * then restores the zone.
 */
package com.velnorex.makershelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import campusapi.State;

import com.velnorex.makershelper.activity.active.EventActsPublishActivity;
import com.velnorex.makershelper.activity.active.MTActiveIndexActivity;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.view.time.TEAbstractWheel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.velnorex.makershelper.Screens.awaitDialog;
import static com.velnorex.makershelper.Screens.awaitToast;
import static com.velnorex.makershelper.Screens.idle;
import static com.velnorex.makershelper.Screens.popup;
import static com.velnorex.makershelper.Screens.text;
import static com.velnorex.makershelper.Screens.toast;

/** Create, save, publish, edit and cancel an activity, its fee, cover template, detail and organizers. */
@RunWith(RobolectricTestRunner.class)
public class ActivityEditTest {

    /**
     * Counts users registered by this class in the whole run. It is static and never reset, so
     * each newUser call gets a distinct mobile number and real name, and the organizer test can
     * rebuild the current user's name from it.
     */
    private static int users;
    /**
     * Launcher screen from the latest sign-in. The first test reuses it after publishing to reach
     * the newest-activities list.
     */
    private static Activity host;
    /**
     * Users registered by the running test; dropNewUsers deletes them and their activity rows
     * afterwards.
     */
    private final List<State.User> made = new ArrayList<>();
    /**
     * Server notices present before the test; teardown keeps only these.
     */
    private List<Map<String, Object>> notices;
    /**
     * Default time zone before the test, so restoreZone can put it back even after
     * weekWithinTheYear replaced it.
     */
    private TimeZone zone;

    @Before
    public void keepNotices() throws Exception {
        // A copy, not the server's own list: retainAll in teardown needs the contents as they were
        // before the test added to them.
        notices = new ArrayList<>(state().notices);
    }

    /**
     * The app's time picker offers no day of the next year, and these tests pick up to five days ahead: in the last
     * week of the year they run in a zone a week behind, which the app and the stand-in server both read.
     */
    @Before
    public void weekWithinTheYear() {
        zone = TimeZone.getDefault();
        Calendar today = Calendar.getInstance();
        // Days left in the year, under seven. For example, in a 365-day year day 360 leaves 5 and
        // shifts the zone, while day 358 leaves 7 and does not.
        if (today.getActualMaximum(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) < 7) {
            // A week is 604,800,000 ms, which still fits in an int. From UTC+8 (28,800,000 ms) the
            // new offset is -576,000,000 ms. SimpleTimeZone built this way has no daylight rules,
            // so the offset stays fixed.
            int offset = zone.getOffset(System.currentTimeMillis()) - 7 * 24 * 3600 * 1000;
            TimeZone.setDefault(new SimpleTimeZone(offset, "WeekBehind"));
        }
    }

    @After
    public void restoreZone() {
        // Puts the zone back so later tests and other classes do not run a week behind.
        TimeZone.setDefault(zone);
    }

    /** The server is shared by all test classes: this class's users, their activities and notices go. */
    @After
    public void dropNewUsers() throws Exception {
        for (State.User u : made) {
            state().users.remove(u.uid);
            // Removes every activity row whose uid equals this user's, compared as a boxed Integer
            // against the value stored in the row.
            state().kind("activity").values().removeIf(row -> Integer.valueOf(u.uid).equals(row.get("uid")));
        }
        // Notices added during the test are dropped; those in the snapshot stay.
        state().notices.retainAll(notices);
    }

    // ------------------------------------------------------------------ publish, list, edit, cancel

    @Test
    public void newUserPublishesFindsEditsAndCancelsAnActivity() throws Exception {
        State.User u = newUser();
        Activity publish = publishScreen(u);
        // Counted before the cover is picked, so the assertion below checks that exactly one file
        // was uploaded.
        int files = state().files.size();
        click(publish, R.id.iv_photo_bg);
        click(popup(), R.id.tv_mobile_img);
        // Returns a gallery picture and then a crop result; awaitUpload then waits for the upload
        // dialog to close.
        pickImage(publish, 0x3366cc);
        awaitUpload();
        assertEquals(files + 1, state().files.size());
        chooseType(publish, "科技创新");
        fill(publish, "机器人工作坊", "一起动手做机器人", "创客空间");
        // Start +1 day, end +2 and deadline +1 satisfy every time check: start after now, end
        // after start, deadline not after end.
        pickTime(publish, R.id.btn_timer, 1);
        pickTime(publish, R.id.end_time, 2);
        pickTime(publish, R.id.iv_join_limit_time, 1);

        // The fee screen is started for a result; confirming it and handing the result back with
        // back() fills the fee and head count on the publish screen.
        Activity money = forResult(publish, R.id.money_layout);
        Screens.type(money, R.id.et_instruction, "自带笔记本电脑");
        Screens.type(money, R.id.min_person, "2");
        Screens.type(money, R.id.max_person, "20");
        click(money, R.id.sure_btn);
        back(publish, money);

        click(publish, R.id.organizer_layout);
        // The organizer screen is opened with a plain start, so the publish screen is only resumed
        // after commit, not sent a result.
        Activity organizer = Screens.next(publish);
        RecyclerView tree = classOne(organizer);
        click(row(tree, "李华"), R.id.student_layout);
        click(row(tree, "王芳"), R.id.student_layout);
        click(organizer, R.id.commit_name_btn);
        resume(publish);

        Activity detail = forResult(publish, R.id.edit_info);
        Screens.type(detail, R.id.edit_text, "机器人从零开始");
        pickImage(detail, R.id.select_img_layout, 0x22aa44);
        pickImage(detail, R.id.select_img_layout, 0xaa2244);
        click(detail, R.id.tv_title_right);
        // Done uploads the two images before the screen finishes, so the test waits for finishing
        // rather than checking right away.
        Screens.await(detail::isFinishing);
        back(publish, detail);

        click(publish, R.id.btn_publish);
        // Closing the success dialog lets the app go on to the activity's own screen, taken next.
        clickText(awaitDialog(), "关闭");
        Activity index = Screens.next(publish);
        // The user's only activity. This is the map held in server state, so later assertions on
        // it see the server's updates.
        Map<String, Object> row = mine(u).get(0);
        assertEquals(row.get("aid"), index.getIntent().getIntExtra("active_aid", 0));
        // Status 1 after publishing; the draft test expects 0 after a save and this test expects 4
        // after cancelling.
        assertEquals(1, row.get("actiStatus"));
        assertEquals(Arrays.asList(10003, 10004), row.get("organizers"));
        // Both images added on the detail screen are stored.
        assertEquals(2, ((List<?>) row.get("detailPic")).size());

        // The newest activities list shows it; its row opens it, and its edit button loads it locked.
        Activity list = findLink(host, "activity_newest");
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.pull_list);
        // Waits until the list shows the activity's title, then clicks the item view that contains
        // that text.
        click(rows.findContainingItemView(await(rows, "机器人工作坊")), R.id.active_item_layout);
        Activity edit = editFrom(Screens.next(list));
        // A published activity opens for edit without the cover's change button and with publish
        // disabled.
        assertEquals(View.GONE, edit.findViewById(R.id.update_bg).getVisibility());
        assertFalse(edit.findViewById(R.id.btn_publish).isEnabled());
        // The grid lists the two organizers kept from publishing.
        assertEquals(2, ((GridView) edit.findViewById(R.id.grid)).getAdapter().getCount());
        ((TextView) edit.findViewById(R.id.active_place).findViewById(R.id.et_input)).setText("图书馆报告厅");
        click(edit, R.id.btn_save);
        clickText(awaitDialog(), "关闭");
        // The save changed only the place; the organizers are checked again below to show they
        // were kept.
        assertEquals("图书馆报告厅", row.get("place"));
        assertEquals(Arrays.asList(10003, 10004), row.get("organizers"));

        // After a save the app opens the activity screen again, which editFrom expects.
        Activity again = editFrom(Screens.next(edit));
        click(again, R.id.btn_revoke);
        Dialog confirm = awaitDialog();
        assertNotNull(find(confirm.getWindow().getDecorView(), "确定要取消该活动吗?取消后该活动无法恢复！"));
        clickText(confirm, "是");
        awaitToast("活动取消成功");
        // Cancelling sets status 4 and closes the edit screen.
        assertEquals(4, row.get("actiStatus"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void publishShowsEachCheckInTheCodesOrderAndAnEmptyDraftIsNotKept() throws Exception {
        // Registers MyCenterTest's MediaStoreScan provider under the MediaStore authority, so the
        // camera path's calls to that authority reach it.
        Robolectric.buildContentProvider(MyCenterTest.MediaStoreScan.class).create(MediaStore.AUTHORITY);
        State.User u = newUser();
        Activity publish = publishScreen(u);
        // Saving with nothing filled gives a dialog saying the activity will not be kept; cancel
        // returns to the form.
        click(publish, R.id.btn_save);
        Dialog empty = awaitDialog();
        assertNotNull(find(empty.getWindow().getDecorView(), "你没有填写任何数据，此活动不被保存"));
        clickText(empty, "取消");
        TextView agreement = (TextView) publish.findViewById(R.id.agrament_text);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        String page = Screens.next(publish).getIntent().getStringExtra("url");
        assertEquals(Screens.server().baseUrl() + "protocol/acti", page);
        // Fetches the agreement page with no extra headers and checks its heading.
        assertTrue(fetch(page, Collections.<String, String>emptyMap()).contains("<h2>活动服务协议</h2>"));
        // Unticks the agreement, so publishing stops at the agreement check; the next click ticks
        // it again.
        click(publish, R.id.agrament);
        publishExpect(publish, "请确认您已阅读并理解本平台协议，并同意勾选");
        click(publish, R.id.agrament);
        publishExpect(publish, "封面不能为空");

        // A cover from the camera, cropped and uploaded; then each field in the code's order.
        click(publish, R.id.iv_photo_bg);
        click(popup(), R.id.tv_takephone_img);
        Intent camera = Shadows.shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a picture at the camera's EXTRA_OUTPUT path before returning RESULT_OK, so the
        // app finds a file there.
        writeImage(new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()), 0x884422);
        Shadows.shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
        // Counted after the camera result and before the crop, whose result triggers the single
        // upload.
        int files = state().files.size();
        crop(publish, 0x884422);
        awaitUpload();
        assertEquals(files + 1, state().files.size());
        publishExpect(publish, "请选择活动类型");
        chooseType(publish, "文体艺术");
        publishExpect(publish, "活动标题不能为空");
        fill(publish, "篮球友谊赛", "", "");
        publishExpect(publish, "活动简介不能为空");
        fill(publish, "篮球友谊赛", "三对三", "");
        publishExpect(publish, "活动开始时间不能为空");
        // Each pick runs the time checks at once: start today now, end +1 day, deadline +5, start +2, end +4.
        String[] toasts = {"活动结束时间不能为空", "报名截止时间不能为空", "开始时间不能小于或等于当前时间!",
                "结束时间不能小于或等于开始时间!", "报名截止时间不能大于结束时间!"};
        int[] rows = {R.id.btn_timer, R.id.end_time, R.id.iv_join_limit_time, R.id.btn_timer, R.id.end_time};
        // The five picks run in parallel with toasts: start today gives no end; end +1 gives no
        // deadline; deadline +5 finds start not after now; start +2 finds end (+1) not after
        // start; end +4 finds deadline (+5) after end.
        int[] days = {0, 1, 5, 2, 4};
        for (int i = 0; i < rows.length; i++) {
            pickTime(publish, rows[i], days[i]);
            assertEquals(toasts[i], toast());
        }
        // Publishing still fails on the deadline until it is moved to +1, before the end at +4.
        publishExpect(publish, "报名截止时间不能大于结束时间!");
        pickTime(publish, R.id.iv_join_limit_time, 1);
        publishExpect(publish, "活动地点不能为空");
        fill(publish, "篮球友谊赛", "三对三", "体育馆");
        publishExpect(publish, "请填写费用");
        // No check passed, so nothing reached the server.
        assertTrue(mine(u).isEmpty());
    }

    // ------------------------------------------------------------------ fee and head count

    @Test
    public void feeScreenChecksItsFieldsAndReturnsFeeAndHeadCount() throws Exception {
        Activity publish = publishScreen(newUser());
        Activity money = forResult(publish, R.id.money_layout);
        LinearLayout notes = (LinearLayout) money.findViewById(R.id.linear_layout);
        // The free mode starts with two note rows.
        Screens.await(() -> notes.getChildCount() == 2);
        assertEquals("免费活动不收取任何报名费用", text(notes.getChildAt(0), R.id.content_tv));
        click(money, R.id.click_tv);
        // The click adds two more note rows.
        assertEquals(4, notes.getChildCount());

        // Each step gives instruction, minimum, maximum and the expected toast. Every field is
        // retyped each time, so each step fills exactly one more field than the last.
        String[][] steps = {{"", "", "", "请输入活动说明"}, {"自带水杯", "", "", "请输入人数下限"},
                {"自带水杯", "5", "", "请输入人数上限"}, {"自带水杯", "5", "3", "人数上限不能小于人数下限"}};
        for (String[] step : steps) {
            Screens.type(money, R.id.et_instruction, step[0]);
            Screens.type(money, R.id.min_person, step[1]);
            Screens.type(money, R.id.max_person, step[2]);
            click(money, R.id.sure_btn);
            assertEquals(step[3], toast());
        }

        // Crowdfunding: its own notes; the fee typed moves into the label and the target is fee x minimum.
        click(money, R.id.crowdfunding_btn);
        await(notes, "报名费用用于场地、器材和餐饮等活动开支");
        // The minimum of 5 is kept from the last step above.
        Screens.type(money, R.id.max_person, "30");
        click(money, R.id.sure_btn);
        assertEquals("请输入报名费用", toast());
        // The fee field gets focus before typing, as a tap by the user would.
        money.findViewById(R.id.join_cost).requestFocus();
        Screens.type(money, R.id.join_cost, "12.5");
        click(money, R.id.sure_btn);
        assertEquals("￥12.50", text(money, R.id.cost_type));
        // Target is fee times minimum: 12.50 x 5 = 62.50.
        assertEquals("￥62.50", text(money, R.id.tv_cost));
        back(publish, money);
        // The label on the publish screen shows the target and the per-person fee.
        assertEquals("众筹￥62.50/每人￥12.50", text(publish, R.id.active_joincost));
        assertEquals("5-30", text(publish, R.id.tv_person));
    }

    @Test
    public void feeOfALoneDecimalPointAndHeadCountsBeyondIntAreTaken() throws Exception {
        Activity publish = publishScreen(newUser());
        Activity money = forResult(publish, R.id.money_layout);
        click(money, R.id.crowdfunding_btn);
        Screens.type(money, R.id.et_instruction, "自带水杯");
        // 3,000,000,000 is above the int maximum of 2,147,483,647; the head counts still come back
        // as typed.
        Screens.type(money, R.id.min_person, "3000000000");
        Screens.type(money, R.id.max_person, "3000000000");
        money.findViewById(R.id.join_cost).requestFocus();
        // A fee of only a decimal point still lets the screen close with a result.
        Screens.type(money, R.id.join_cost, ".");
        click(money, R.id.sure_btn);
        back(publish, money);
        assertEquals("3000000000-3000000000", text(publish, R.id.tv_person));
    }

    // ------------------------------------------------------------------ cover templates

    @Test
    public void templatePickedFromTheLibraryBecomesTheCover() throws Exception {
        State.User u = newUser();
        Activity publish = publishScreen(u);
        click(publish, R.id.iv_photo_bg);
        click(popup(), R.id.rl_templet);
        // Starts the store from the intent the popup recorded, so its result can be returned with
        // back().
        Activity store = Screens.start(Shadows.shadowOf(publish).getNextStartedActivityForResult().intent);
        ListView groups = (ListView) store.findViewById(R.id.lv_list);
        // Waits for the three template groups to load.
        Screens.await(() -> groups.getChildCount() == 3);
        View row = groups.getChildAt(1);
        assertEquals("文体娱乐", text(row, R.id.tv_type));
        // Clicking the second group opens its grid of images.
        groups.performItemClick(row, 1, 1);
        GridView grid = (GridView) row.findViewById(R.id.ll_imgs);
        Screens.await(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 3);
        // Picks the third image in that group.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        String url = back(publish, store).getStringExtra("imgsUrl");
        assertEquals(Screens.server().baseUrl() + "template/2-3.png", url);
        // Once a cover is set, its change button shows.
        assertEquals(View.VISIBLE, publish.findViewById(R.id.update_bg).getVisibility());

        // Saved as a draft, the template's address is the activity's cover.
        click(publish, R.id.btn_save);
        clickText(awaitDialog(), "关闭");
        Map<String, Object> draft = mine(u).get(0);
        assertEquals(url, draft.get("bigPic"));
        // A saved draft has status 0 and the template URL as its cover.
        assertEquals(0, draft.get("actiStatus"));

        // The draft opens for edit with its cover; once the operator locks it, saving shows the server's refusal.
        Activity edit = editFrom(Screens.next(publish));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.update_bg).getVisibility());
        assertTrue(edit.findViewById(R.id.btn_publish).isEnabled());
        // Locks the row directly in server state, after the draft has loaded for edit.
        draft.put("lock", 1);
        fill(edit, "草稿", "", "");
        click(edit, R.id.btn_save);
        awaitToast("此活动被锁定，不能进行修改");
        // The refused save left the name as the draft had it: empty.
        assertEquals("", draft.get("name"));
    }

    @Test
    public void aPhotoCancelledAfterATemplateSendsNoLocalFileAsTheCover() throws Exception {
        Robolectric.buildContentProvider(MyCenterTest.MediaStoreScan.class).create(MediaStore.AUTHORITY);
        State.User u = newUser();
        Activity publish = publishScreen(u);
        click(publish, R.id.iv_photo_bg);
        click(popup(), R.id.rl_templet);
        Intent store = Shadows.shadowOf(publish).getNextStartedActivityForResult().intent;
        // Returns the template URL as if the store had answered, without opening it.
        Shadows.shadowOf(publish).receiveResult(store, Activity.RESULT_OK,
                new Intent().putExtra("imgsUrl", Screens.server().baseUrl() + "template/2-3.png"));
        click(publish, R.id.update_bg);
        click(popup(), R.id.tv_takephone_img);
        Intent camera = Shadows.shadowOf(publish).getNextStartedActivityForResult().intent;
        // The camera is cancelled, so the cover stays the template.
        Shadows.shadowOf(publish).receiveResult(camera, Activity.RESULT_CANCELED, null);
        fill(publish, "草稿", "", "");
        click(publish, R.id.btn_save);
        clickText(awaitDialog(), "关闭");
        // The saved cover is not an absolute local path.
        assertFalse(((String) mine(u).get(0).get("bigPic")).startsWith("/"));
    }

    // ------------------------------------------------------------------ detail text and images

    @Test
    public void detailTakesTextAndUpToSixImagesUploadedOnDone() throws Exception {
        Activity publish = publishScreen(newUser());
        Activity detail = forResult(publish, R.id.edit_info);
        Screens.type(detail, R.id.edit_text, "一起动手做机器人");
        LinearLayout images = (LinearLayout) detail.findViewById(R.id.image_layout);
        for (int i = 0; i < 6; i++) {
            // Each image gets its own color, hence its own cache file name: 0x102030 for the
            // first, 0x60c120 for the sixth.
            pickImage(detail, R.id.select_img_layout, 0x102030 * (i + 1));
        }
        assertEquals(6, images.getChildCount());
        // A seventh pick is refused with a toast, and no gallery request is checked.
        click(detail, R.id.select_img_layout);
        assertEquals("最多只能添加6张图片！", toast());
        // Removes the sixth image, leaving five to upload.
        click(images.getChildAt(5), R.id.cancle_img);
        assertEquals(5, images.getChildCount());

        int files = state().files.size();
        click(detail, R.id.tv_title_right);
        Screens.await(detail::isFinishing);
        // One upload per remaining image, done before the screen finishes.
        assertEquals(files + 5, state().files.size());
        Intent result = back(publish, detail);
        assertEquals("一起动手做机器人", result.getStringExtra("txt"));
        String last = result.getStringArrayListExtra("photoUrl").get(4);
        // The returned URL minus the server's base URL is a key in the server's files.
        assertTrue(state().files.containsKey(last.substring(Screens.server().baseUrl().length())));
        assertEquals(6, ((LinearLayout) publish.findViewById(R.id.detail_info_layout)).getChildCount());
    }

    // ------------------------------------------------------------------ organizers

    @Test
    public void organizersComeFromTheSchoolTreeAndSearchAsChips() throws Exception {
        Activity publish = publishScreen(newUser());
        click(publish, R.id.organizer_layout);
        Activity organizer = Screens.next(publish);
        RecyclerView tree = classOne(organizer);
        click(row(tree, "李华"), R.id.student_layout);
        click(row(tree, "王芳"), R.id.student_layout);
        assertEquals(Arrays.asList("李华", "王芳"), chips(organizer));
        // "新用户" + users is the current user's own name, so this row is the user themselves and is
        // refused.
        click(row(tree, "新用户" + users), R.id.student_layout);
        assertEquals("不能选择自己", toast());
        // The chip's delete button is a sibling of its name, so the search starts from the name's
        // parent.
        click((View) find(organizer.findViewById(R.id.student_name_layout), "王芳").getParent(), R.id.delete_image);
        assertEquals(Arrays.asList("李华"), chips(organizer));

        // The search field opens the student search; a match joins the chips.
        click(organizer, R.id.sh);
        Activity search = Screens.next(organizer);
        Screens.type(search, R.id.sh, "赵");
        ListView results = (ListView) search.findViewById(R.id.search_result);
        // Waits for the search match, then picks it, which closes the search screen.
        results.performItemClick(await(results, "赵强"), 0, 0);
        assertTrue(search.isFinishing());
        // The organizer screen shows the match only once it is resumed.
        resume(organizer);
        assertEquals(Arrays.asList("李华", "赵强"), chips(organizer));
        click(organizer, R.id.commit_name_btn);
        assertTrue(organizer.isFinishing());
        resume(publish);
        // The organizers section on the publish screen shows once organizers are chosen; its grid
        // lists the two kept.
        assertEquals(View.VISIBLE, publish.findViewById(R.id.show_organizer).getVisibility());
        assertEquals(2, ((GridView) publish.findViewById(R.id.grid)).getAdapter().getCount());
    }

    // ------------------------------------------------------------------ the person and the phone

    /** A new student of the seed's 软件工程 1班 (whiteType 1). */
    private State.User newUser() throws Exception {
        // Mobile is 1370700 plus the counter padded to four digits: the first user is 13707000001.
        // The password is hashed twice with enMD5 before registering; publishScreen signs in with
        // the plain password.
        State.User u = state().register(String.format("1370700%04d", ++users), Utils.enMD5(Utils.enMD5("pass1234")));
        u.whiteType = 1;
        u.profile.put("realName", "新用户" + users);
        // University and class 1 place the user in the class that classOne opens.
        u.profile.put("universityId", 1);
        u.profile.put("clazzId", 1);
        made.add(u);
        return u;
    }

    private static State state() throws Exception {
        return Screens.server().state;
    }

    /** The user's activities on the server, oldest first. */
    private static List<Map<String, Object>> mine(State.User u) throws Exception {
        return state().kind("activity").values().stream().filter(row -> Integer.valueOf(u.uid).equals(row.get("uid")))
                .collect(Collectors.toList());
    }

    /** Signs the user in from the launcher and follows the Find page's "发起活动" link to the publish screen. */
    private static Activity publishScreen(State.User u) throws Exception {
        // Keeps the signed-in launcher for later findLink calls.
        host = Screens.signIn(u.mobile, "pass1234");
        Activity publish = findLink(host, "activity_create");
        assertTrue(publish instanceof EventActsPublishActivity);
        return publish;
    }

    /**
     * Opens the Find tab and fetches the page the web view last loaded, sending the same extra
     * headers. It then finds the campus-command link for the command and hands it to the
     * WebViewClient as a tap would. The client must claim it by returning true, and the screen it
     * starts is returned.
     */
    private static Activity findLink(Activity host, String command) throws Exception {
        click(host, R.id.ll_find);
        WebView web = (WebView) host.findViewById(R.id.webview);
        ShadowWebView shadow = Shadows.shadowOf(web);
        Matcher link = Pattern.compile("href=\"(campus-command://" + command + ")\"")
                .matcher(fetch(shadow.getLastLoadedUrl(), shadow.getLastAdditionalHttpHeaders()));
        // The failure message names the missing command.
        assertTrue(command, link.find());
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        return Screens.next(host);
    }

    private static String fetch(String url, Map<String, String> headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> h : headers.entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // With the delimiter \A the scanner returns the whole body in one token. An empty body
            // has no token, so next() throws.
            return in.useDelimiter("\\A").next();
        }
    }

    /** The activity screen's edit button, once the activity has loaded; the publish screen it opens, once loaded. */
    private static Activity editFrom(Activity index) throws Exception {
        assertTrue(index instanceof MTActiveIndexActivity);
        // The status text reads 编辑 only once the activity has loaded; the click before that would
        // not open the editor.
        Screens.await(() -> "编辑".equals(text(index, R.id.tv_statues)));
        click(index, R.id.status_layout);
        Activity edit = Screens.next(index);
        assertTrue(edit instanceof EventActsPublishActivity);
        // Loaded means either an editable cover (a draft) or a disabled publish button (a
        // published activity).
        Screens.await(() -> edit.findViewById(R.id.update_bg).getVisibility() == View.VISIBLE
                || !edit.findViewById(R.id.btn_publish).isEnabled());
        return edit;
    }

    private static Activity forResult(Activity from, int id) throws Exception {
        click(from, id);
        // Robolectric only records the start, so the test creates the child screen from the
        // recorded intent.
        return Screens.start(Shadows.shadowOf(from).getNextStartedActivityForResult().intent);
    }

    /** Hands the finished screen's result back to the screen that started it; returns the result's data. */
    private static Intent back(Activity to, Activity finished) {
        ShadowActivity shadow = Shadows.shadowOf(finished);
        assertTrue(finished.isFinishing());
        // receiveResult matches the finished screen's intent against the recorded start to find
        // its request code, then delivers the result code and data.
        Shadows.shadowOf(to).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle();
        return shadow.getResultIntent();
    }

    /** The screen comes back to the front when the one it started closes. */
    private static void resume(Activity activity) {
        // Pause then resume stands for the screen returning to the front; idle runs what onResume
        // posts.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle();
    }

    /** The screen asks the gallery (after a click on id), which hands back a small picture; the crop app cuts it. */
    private static void pickImage(Activity screen, int id, int rgb) throws Exception {
        click(screen, id);
        pickImage(screen, rgb);
    }

    private static void pickImage(Activity screen, int rgb) throws Exception {
        Intent gallery = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The file name carries the color, so different colors never overwrite each other.
        File picked = writeImage(new File(screen.getCacheDir(), "picked-" + rgb + ".jpg"), rgb);
        // The gallery answers with a file Uri; the app then asks to crop, handled next.
        Shadows.shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(screen, rgb);
    }

    private static void crop(Activity screen, int rgb) throws Exception {
        Intent crop = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Writes the cropped picture at the path the app named in the crop request's output extra,
        // then returns RESULT_OK with no data.
        writeImage(new File(crop.<Uri>getParcelableExtra("output").getPath()), rgb);
        Shadows.shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        idle();
    }

    private static File writeImage(File file, int rgb) throws Exception {
        // The camera and crop output folders may not exist yet.
        file.getParentFile().mkdirs();
        // A small 18 x 10 picture filled with the color and saved as JPEG.
        BufferedImage image = new BufferedImage(18, 10, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new java.awt.Color(rgb));
        g.fillRect(0, 0, 18, 10);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private static void chooseType(Activity publish, String name) throws Exception {
        click(publish, R.id.active_type);
        ListView types = (ListView) popup().findViewById(R.id.list_content);
        View row = await(types, name);
        // Clicks at the row's real position in the list, since loaded rows may not start at
        // position 0.
        types.performItemClick(row, types.getPositionForView(row), 0);
        idle();
        assertEquals(name, text(publish, R.id.tv_activetypes));
    }

    /**
     * Values set name, brief and place in that order; three values are needed.
     */
    private static void fill(Activity publish, String... values) {
        int[] ids = {R.id.active_name, R.id.active_brief, R.id.active_place};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) publish.findViewById(ids[i]).findViewById(R.id.et_input)).setText(values[i]);
        }
    }

    private static void publishExpect(Activity publish, String message) {
        click(publish, R.id.btn_publish);
        assertEquals(message, toast());
    }

    /** Opens the time picker of the row, drags its day wheel on by days and confirms. */
    private static void pickTime(Activity publish, int id, int days) {
        click(publish, id);
        View picker = popup();
        TEAbstractWheel wheel = (TEAbstractWheel) picker.findViewById(R.id.day);
        // The wheel's item a number of days after the one it shows.
        int target = wheel.getCurrentItem() + days;
        long t = SystemClock.uptimeMillis();
        float y = 300;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        // Moves the finger up one pixel every 100 ms until the wheel reaches the target; it gives
        // up after 999 moves.
        for (int i = 1; i < 1000 && wheel.getCurrentItem() != target; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 20, --y, 0));
        }
        // Lifts the finger where the drag ended, then confirms the picker.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100000, MotionEvent.ACTION_UP, 20, y, 0));
        click(picker, R.id.tv_title_right);
    }

    /** Opens 计算机学院 / 软件工程 / 1班 in the organizer tree. */
    private static RecyclerView classOne(Activity organizer) throws Exception {
        RecyclerView tree = (RecyclerView) organizer.findViewById(R.id.recycle_layout);
        for (String node : new String[]{"计算机学院", "软件工程", "1班"}) {
            // Each node is clicked in order, so the class's students appear in the tree.
            click(row(tree, node), R.id.tv_layout);
        }
        return tree;
    }

    /** The tree row showing the name, scrolled to as the user would. */
    private static View row(RecyclerView tree, String name) throws Exception {
        View[] found = new View[1];
        // Arrays let the lambda keep state between polls.
        int[] step = {0};
        Screens.await(() -> {
            found[0] = find(tree, name);
            if (found[0] == null && tree.getAdapter().getItemCount() > 0) {
                // When the name is not on screen, scrolls to the next position, wrapping around
                // the item count, until the row is laid out.
                tree.scrollToPosition(step[0]++ % tree.getAdapter().getItemCount());
            }
            return found[0] != null;
        });
        // Returns the item view, so callers can click views inside that row.
        return tree.findContainingItemView(found[0]);
    }

    /** The names on the chips above the tree. */
    private static List<String> chips(Activity organizer) {
        List<String> names = new ArrayList<>();
        ViewGroup rows = (ViewGroup) organizer.findViewById(R.id.student_name_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Chips are laid out in rows, each a ViewGroup of chips; names are read row by row.
            for (int j = 0; j < ((ViewGroup) rows.getChildAt(i)).getChildCount(); j++) {
                names.add(text(((ViewGroup) rows.getChildAt(i)).getChildAt(j), R.id.content_tv));
            }
        }
        return names;
    }

    /** Waits while the screen's progress dialog shows (an upload or a request). */
    private static void awaitUpload() throws Exception {
        // The latest dialog is the progress dialog; waiting ends once it is hidden.
        Screens.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void clickText(Dialog dialog, String label) {
        find(dialog.getWindow().getDecorView(), label).performClick();
        idle();
    }

    private static View await(ViewGroup list, String label) throws Exception {
        View[] found = new View[1];
        // Polls until some view under the list shows the label.
        Screens.await(() -> (found[0] = find(list, label)) != null);
        return found[0];
    }

    private static View find(View view, String label) {
        // contentEquals compares the characters, so spanned or styled text matches plain text.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        View found = null;
        // Depth-first; the first match in child order wins, and null means none.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), label);
        }
        return found;
    }

    private static void click(Activity activity, int id) {
        // Searches the whole window, so views in any part of the screen can be clicked.
        click(activity.getWindow().getDecorView(), id);
    }

    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        // Runs the work the click posted before the test checks the result.
        idle();
    }

}
