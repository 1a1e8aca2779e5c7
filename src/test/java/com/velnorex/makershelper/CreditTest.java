/*
 * Drives the credit screens end to end under Robolectric against the fake campus server started
 * before each test: each test builds a user in the server's state, signs in, opens a screen from
 * the My tab and acts through clicks, typed text and delivered activity results. Assertions read
 * toasts, view state, private view fields by reflection, saved preferences and the server's state
 * after each request. The phone's contacts come from the in-memory PhoneContacts provider, which a
 * test must register before person inserts people into it. Contact and relation pickers are
 * answered through the latest popup window and through the pick intent the activity started.
 */
package com.velnorex.makershelper;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import campusapi.CampusApiServer;
import campusapi.State;

import com.velnorex.makershelper.activity.creditmanager.MTCreditMangerActivity;
import com.velnorex.makershelper.activity.securitycenter.MTSecurityCenterIndexActivity;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.view.MyRecycleView;
import com.velnorex.makershelper.view.photopicker.PhotoPickerActivity;
import com.velnorex.makershelper.widget.CustomDialogSecond;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.velnorex.makershelper.Screens.awaitToast;
import static com.velnorex.makershelper.Screens.idle;
import static com.velnorex.makershelper.Screens.text;
import static com.velnorex.makershelper.Screens.toast;

/** Credit management, email, emergency contacts, bank card and other documents. */
@RunWith(RobolectricTestRunner.class)
public class CreditTest {

    /** "abc12345" and "135790", double MD5 as the app sends them. */
    private static final String PASSWORD = "e8fe425a6f5fe67b9d4503db281988ac";
    private static final String TRADE_PWD = "191016dc3346309bee3403f55f77e871";
    /**
     * Shared counter that gives each newUser a distinct mobile: the first call registers
     * 13715081000 and the next 13715081001. Being static, it keeps counting across all tests of
     * one run.
     */
    private static final AtomicInteger NEXT = new AtomicInteger(1000);

    private CampusApiServer server;

    @Before
    public void startServer() throws Exception {
        // The returned server holds the state that tests seed before acting and inspect
        // afterwards, through emailCode, smsCode, bankCards and files.
        server = Screens.server();
    }

    // credit management

    @Test
    public void creditManagerShowsRowsAndAsksForMoreCredit() throws Exception {
        // filed gives the user an email and one contact, so the email and contacts rows read bound
        // and added, while the bank card and other-document rows read unbound and not added.
        State.User u = filed(newUser());
        Activity credit = creditManager(u);
        View gauge = credit.findViewById(R.id.myRecycleView);
        // allowCredit and totalCredit are private gauge fields read by reflection. They show the
        // 3000.0 available and 5000.0 total that newUser puts in the profile, formatted to two
        // decimals.
        assertEquals("3000.00/5000.00", field(gauge, "allowCredit") + "/" + field(gauge, "totalCredit"));
        assertEquals("已绑定 已添加 未绑定 未添加", text(credit, R.id.add_email_is_bind) + " " + text(credit, R.id.add_connect_is_bind)
                + " " + text(credit, R.id.add_bankcard_is_bind) + " " + text(credit, R.id.add_other_is_bind));
        assertTrue(credit.findViewById(R.id.add_credit_btn).isEnabled());

        // Asking for more credit records promoteLevel 1 on the server. The button is then
        // disabled, and the message layout shows the pending review until hide_credit collapses
        // it; the level is also kept in preferences as CreditCurrentLevel.
        click(credit, R.id.add_credit_btn);
        awaitToast("提升额度请求成功，等待后台审核");
        assertEquals(1, (int) u.number("promoteLevel"));
        Screens.await(() -> !credit.findViewById(R.id.add_credit_btn).isEnabled());
        assertEquals(View.VISIBLE, credit.findViewById(R.id.credit_message_layout).getVisibility());
        assertEquals("正在审理当中,请耐心等待!", text(credit, R.id.tv_credit_message));
        click(credit, R.id.hide_credit);
        assertEquals(View.GONE, credit.findViewById(R.id.credit_message_layout).getVisibility());
        assertEquals(1, VelnoRexPre.getPref(credit, "CreditCurrentLevel", 0));

        // A bound email row leads to the security centre instead of the add screen.
        click(credit, R.id.add_email_layout);
        // Because the email is already bound, the row opens a CustomDialogSecond instead;
        // confirming it starts the security centre and finishes the credit screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialogSecond);
        assertNotNull(find(dialog.getWindow().getDecorView(), "邮箱已绑定"));
        find(dialog.getWindow().getDecorView(), "确定").performClick();
        assertTrue(Screens.next(credit) instanceof MTSecurityCenterIndexActivity);
        assertTrue(credit.isFinishing());
    }

    /**
     * A profile that already carries promoteLevel 2 and a result shows that result and keeps the
     * button enabled, so the user may ask again.
     */
    @Test
    public void reviewedRequestShowsItsResultAndMayAskAgain() throws Exception {
        State.User u = filed(newUser());
        u.profile.put("promoteLevel", 2);
        u.profile.put("promoteResult", "额度已提升至8000元");
        Activity credit = creditManager(u);
        assertEquals("额度已提升至8000元", text(credit, R.id.tv_credit_message));
        assertTrue(credit.findViewById(R.id.add_credit_btn).isEnabled());
        // With the contacts removed from the profile, the new request is expected to fail and
        // promoteLevel to stay at 2.
        u.profile.remove("contacts");
        click(credit, R.id.add_credit_btn);
        awaitToast("额度提升失败，检查后重新提交");
        assertEquals(2, (int) u.number("promoteLevel"));
    }

    // bind an email

    @Test
    public void emailIsBoundWithTheCodeSentToIt() throws Exception {
        // other holds a bound email, used below to reach the already-bound check; u starts with no
        // email.
        State.User other = filed(newUser());
        State.User u = newUser();
        Activity credit = creditManager(u);
        click(credit, R.id.add_email_layout);
        Activity add = Screens.next(credit);
        // The checks are met in this order: an empty field, an address the app's format check
        // rejects, an address bound to another account, and a submit without a code.
        click(add, R.id.btn_get_sms_code);
        assertEquals("请输入邮箱地址", toast());
        Screens.type(add, R.id.et_email, "li.lei@campus");
        click(add, R.id.btn_get_sms_code);
        assertEquals("邮箱格式不正确", toast());
        Screens.type(add, R.id.et_email, other.text("email"));
        click(add, R.id.btn_get_sms_code);
        awaitToast("该邮箱已被其他账号绑定");
        String email = u.uid + "@campus.example";
        Screens.type(add, R.id.et_email, email);
        click(add, R.id.bt_submit);
        assertEquals("请输入验证码", toast());
        click(add, R.id.btn_get_sms_code);
        awaitToast("验证邮件已发送，请查收");
        assertTrue(text(add, R.id.tip_info).startsWith("验证码已发送至"));
        // emailCode reads back the code the fake server issued for this address. wrong turns it
        // into a different six-digit string, so the first submit fails.
        String code = server.state.emailCode(email, "0");
        Screens.type(add, R.id.et_emailcode, wrong(code));
        click(add, R.id.bt_submit);
        awaitToast("邮箱验证码输入错误");
        Screens.type(add, R.id.et_emailcode, code);
        click(add, R.id.bt_submit);
        // Success finishes the screen and stores the address both in the server profile and in the
        // useremail preference.
        awaitToast("邮箱绑定成功");
        assertTrue(add.isFinishing());
        assertEquals(email, u.text("email"));
        assertEquals(email, VelnoRexPre.getPref(add, "useremail", ""));
    }

    // change the email

    @Test
    public void emailIsChangedWithTheTradePassword() throws Exception {
        // The user starts with an email, so the security centre opens the change screen, whose tip
        // shows the original address.
        State.User u = newUser();
        u.profile.put("email", "old" + u.uid + "@campus.example");
        Activity host = myTab(u);
        click(host, R.id.ll_security_center);
        Activity centre = Screens.next(host);
        Screens.await(() -> centre.findViewById(R.id.setings2).getVisibility() == View.GONE);
        click(centre, R.id.email_layout);
        Activity change = Screens.next(centre);
        assertTrue(text(change, R.id.tip_info).startsWith("原始邮箱为"));
        String email = "new" + u.uid + "@campus.example";
        // A five-digit trade password is rejected locally before any request, even with every
        // other field filled.
        Screens.type(change, R.id.et_paypass, "13579");
        Screens.type(change, R.id.et_email, email);
        Screens.type(change, R.id.et_emailcode, "123456");
        click(change, R.id.bt_submit);
        assertEquals("交易密码为6位数字", toast());
        click(change, R.id.btn_get_sms_code);
        awaitToast("验证邮件已发送，请查收");
        // With the code for the new address filled in, 135791 is refused by the server and 135790,
        // the trade password newUser stores, succeeds.
        Screens.type(change, R.id.et_emailcode, server.state.emailCode(email, "0"));
        Screens.type(change, R.id.et_paypass, "135791");
        click(change, R.id.bt_submit);
        awaitToast("交易密码错误");
        Screens.type(change, R.id.et_paypass, "135790");
        click(change, R.id.bt_submit);
        awaitToast("邮箱修改成功");
        assertTrue(change.isFinishing());
        assertEquals(email, u.text("email"));
    }

    // add emergency contacts

    @Test
    public void contactsArePickedFromThePhoneAndAdded() throws Exception {
        // PhoneContacts must be registered under the contacts authority before person inserts into
        // it.
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        // mother has one number with a country prefix and spaces. teacher has a landline and a
        // hyphenated mobile.
        Uri mother = person("李母", "+86 139 2222 1111");
        Uri teacher = person("王老师", "010-62781234", "138-2222-3333");
        State.User u = newUser();
        Activity credit = creditManager(u);
        click(credit, R.id.add_connect_layout);
        Activity add = Screens.next(credit);
        // The relation popups can only list items once both relation lists, which are private
        // fields of the add screen, have been loaded.
        Screens.await(() -> ((List<?>) field(add, "contactsModels_school")).size() > 0
                && ((List<?>) field(add, "contactsModels_family")).size() > 0);
        pickRelation(add, R.id.tv_relationlist_fam, "母亲");
        pickRelation(add, R.id.tv_relationlist_sch, "辅导员");

        pickContact(add, R.id.tv_phone_fam, mother);
        // The picked number is normalised: +86 139 2222 1111 becomes 13922221111.
        assertEquals("13922221111", text(add, R.id.tv_phone_fam));
        // Picking the same person for the school row is refused and leaves that row empty.
        pickContact(add, R.id.tv_phone_sch, mother);
        assertEquals("联系人方式不能填写同一个！", toast());
        assertEquals("", text(add, R.id.tv_phone_sch));
        pickContact(add, R.id.tv_phone_sch, teacher);
        // A person with two numbers opens a popup list of both. The landline at index 0 is
        // refused, so the pick is repeated, and index 1 gives 13822223333.
        ListView numbers = popupList();
        assertEquals(2, numbers.getCount());
        numbers.performItemClick(null, 0, 0);
        assertEquals("所选号码不符合规范！", toast());
        pickContact(add, R.id.tv_phone_sch, teacher);
        popupList().performItemClick(null, 1, 1);
        assertEquals("13822223333", text(add, R.id.tv_phone_sch));

        // Submitting checks the names: an empty name is refused first, then a name containing a
        // digit.
        click(add, R.id.bt_bind);
        assertEquals("联系人名字不能为空", toast());
        Screens.type(add, R.id.et_name_fam, "李母");
        Screens.type(add, R.id.et_name_sch, "王2");
        click(add, R.id.bt_bind);
        assertEquals("联系人姓名不合法", toast());
        Screens.type(add, R.id.et_name_sch, "王老师");
        click(add, R.id.bt_bind);
        awaitToast("提交成功");
        assertTrue(add.isFinishing());
        // Each saved contact holds relationType, relation, name and mobile. The family row is type
        // 1 and the school row type 2, each with the relation code of the label chosen above.
        assertEquals(Arrays.asList(contact(1, 2, "李母", "13922221111"), contact(2, 3, "王老师", "13822223333")),
                u.profile.get("contacts"));
    }

    @Test
    public void contactGoneFromThePhoneFillsNothing() throws Exception {
        // No person with id 99999 is inserted, so PhoneContacts.query returns an empty cursor and
        // the phone field stays empty.
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        Activity credit = creditManager(newUser());
        click(credit, R.id.add_connect_layout);
        Activity add = Screens.next(credit);
        pickContact(add, R.id.tv_phone_fam, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 99999));
        assertEquals("", text(add, R.id.tv_phone_fam));
    }

    // edit the contact list

    @Test
    public void contactListGrowsAndIsSubmitted() throws Exception {
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        // father matches the user's only saved contact, which the list screen shows as its first
        // row.
        Uri father = person("李父", "13933334444");
        Uri roommate = person("赵六", "13633335555");
        State.User u = newUser();
        u.profile.put("contacts", Arrays.asList(contact(1, 1, "李父", "13933334444")));
        Activity host = myTab(u);
        click(host, R.id.ll_security_center);
        Activity centre = Screens.next(host);
        Screens.await(() -> centre.findViewById(R.id.setings1).getVisibility() == View.GONE);
        click(centre, R.id.connect_people_layout);
        Activity list = Screens.next(centre);
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.contacts_list);
        // With a single row the remove button is hidden; adding a row shows it.
        assertEquals(View.GONE, list.findViewById(R.id.bt_remove_view).getVisibility());
        // A null type leaves the first row's contact type as it is, while the second row picks its
        // type from the popup.
        fillRow(list, rows.getChildAt(0), null, "父亲", "李父", father);
        click(list, R.id.bt_addview);
        assertEquals(View.VISIBLE, list.findViewById(R.id.bt_remove_view).getVisibility());
        // Both rows get father's number, so confirming is refused until the second row's phone is
        // picked again as roommate.
        fillRow(list, rows.getChildAt(1), "学校联系人", "室友", "赵六", father);
        click(list, R.id.bt_confirm);
        assertEquals("联系人方式不能填写同一个！", toast());
        click(rows.getChildAt(1), R.id.contacts_phone);
        answerPick(list, roommate);
        click(list, R.id.bt_confirm);
        awaitToast("提交成功");
        // The submitted list replaces the saved contacts: the first contact is kept and the
        // roommate is added as type 2, relation 2.
        assertEquals(Arrays.asList(contact(1, 1, "李父", "13933334444"), contact(2, 2, "赵六", "13633335555")),
                u.profile.get("contacts"));
    }

    // bank card

    @Test
    public void bankCardIsCheckedAndBoundWithTheBanksCode() throws Exception {
        State.User u = newUser();
        Activity credit = creditManager(u);
        click(credit, R.id.add_bankcard_layout);
        Activity card = Screens.next(credit);
        // The holder name shown comes from the realName that newUser sets.
        assertEquals("李雷", text(card, R.id.tv_username));
        // The add button checks the phone before the card number: the seven-digit phone fails
        // first, then the six-digit card number.
        Screens.type(card, R.id.et_bankwithphone, "1391234");
        Screens.type(card, R.id.et_banknom, "622202");
        click(card, R.id.add_bank_card_btn);
        assertEquals("手机号格式不正确", toast());
        Screens.type(card, R.id.et_bankwithphone, "13955556666");
        click(card, R.id.add_bank_card_btn);
        assertEquals("银行卡号格式不正确", toast());
        // The next two card numbers pass the local check but are refused by the server, one for
        // its bank and one as already bound.
        Screens.type(card, R.id.et_banknom, "9999000011112222");
        click(card, R.id.add_bank_card_btn);
        awaitToast("暂不支持该银行的卡");
        Screens.type(card, R.id.et_banknom, "6222020200112233445");
        click(card, R.id.add_bank_card_btn);
        awaitToast("该银行卡已被绑定");
        // Putting the user's uid inside the card number keeps it distinct from other users' cards.
        String cardNo = "62220202" + u.uid + "123";
        Screens.type(card, R.id.et_banknom, cardNo);
        click(card, R.id.add_bank_card_btn);
        // A valid card leads to the SMS screen, whose code is read back from the server for the
        // reserved phone.
        Activity sms = Screens.awaitNext(card);
        assertEquals("添加银行卡", text(sms, R.id.tv_title_content));
        click(sms, R.id.btn_get_sms_code);
        awaitToast("发送成功");
        String code = server.state.smsCode("13955556666", "10");
        Screens.type(sms, R.id.ed_sms_code, wrong(code));
        click(sms, R.id.btn_confirm);
        awaitToast("验证码错误");
        Screens.type(sms, R.id.ed_sms_code, code);
        click(sms, R.id.btn_confirm);
        awaitToast("修改成功");
        assertTrue(sms.isFinishing());
        // Exactly one card is stored, with the bank name the server derived from the number.
        List<Map<String, Object>> cards = server.state.bankCards(u.uid);
        assertEquals(1, cards.size());
        assertEquals(cardNo, cards.get(0).get("bankCardNo"));
        assertEquals("中国工商银行", cards.get(0).get("bankName"));
    }

    @Test
    public void cardReservedOnTheOwnMobileGetsThePlatformsCode() throws Exception {
        // Here the reserved phone is the user's own mobile, and the code is still read through
        // smsCode for that number. The 62170000 prefix yields a different bank name than 62220202
        // does in the test above.
        State.User u = newUser();
        Activity credit = creditManager(u);
        click(credit, R.id.add_bankcard_layout);
        Activity card = Screens.next(credit);
        Screens.type(card, R.id.et_bankwithphone, u.mobile);
        Screens.type(card, R.id.et_banknom, "62170000" + u.uid + "321");
        click(card, R.id.add_bank_card_btn);
        Activity sms = Screens.awaitNext(card);
        click(sms, R.id.btn_get_sms_code);
        awaitToast("发送成功");
        Screens.type(sms, R.id.ed_sms_code, server.state.smsCode(u.mobile, "10"));
        click(sms, R.id.btn_confirm);
        awaitToast("修改成功");
        assertEquals("中国建设银行", server.state.bankCards(u.uid).get(0).get("bankName"));
    }

    // other documents

    @Test
    public void otherDocumentIsTakenUploadedAndAdded() throws Exception {
        // MediaStoreScan from MyCenterTest is registered as the media provider before the picker
        // queries it.
        Robolectric.buildContentProvider(MyCenterTest.MediaStoreScan.class).create(MediaStore.AUTHORITY);
        State.User u = newUser();
        Activity credit = creditManager(u);
        click(credit, R.id.add_other_layout);
        Activity others = Screens.next(credit);
        click(others, R.id.up_load_file_layout);
        // The pick intent is kept so that the picker's result can later be delivered to the others
        // screen with it.
        Intent pick = Shadows.shadowOf(others).getNextStartedActivityForResult().intent;
        // Permissions are granted and a camera activity is registered, so the picker can resolve
        // an image-capture intent in Robolectric.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Screens.start runs the captured intent, which must open PhotoPickerActivity.
        Activity picker = Screens.start(pick);
        assertTrue(picker instanceof PhotoPickerActivity);
        idle();
        GridView grid = (GridView) find(picker.getWindow().getDecorView(), GridView.class);
        // Cell 0 of the grid launches image capture with an output Uri in EXTRA_OUTPUT.
        grid.performItemClick(null, 0, 0);
        Intent shot = Shadows.shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        File photo = new File(shot.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        // A 16 by 16 JPEG is written to the output path before the capture result is delivered, so
        // the picker finds a real image file there.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "jpg", photo);
        Shadows.shadowOf(picker).receiveResult(shot, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        // Robolectric does not route results between activities, so the picker's result code and
        // intent are passed to the others screen by hand.
        Shadows.shadowOf(others).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
        // With a photo chosen, the upload label changes and the thumbnail is set.
        assertEquals("重新上传", text(others, R.id.upload_tv));
        assertNotNull(((ImageView) others.findViewById(R.id.auto_upload_file_bg)).getDrawable());

        click(others, R.id.bind_other);
        awaitToast("绑定成功");
        @SuppressWarnings("unchecked")
        List<String> urls = (List<String>) u.profile.get("otherInfo");
        assertEquals(1, urls.size());
        // Removing the server's base URL from the saved URL gives the key of the uploaded bytes,
        // and their length matches the photo file.
        assertEquals(photo.length(), server.state.files.get(urls.get(0).substring(server.baseUrl().length())).length);
    }

    @Test
    public void documentPickedInTheGalleryStaysPickedWhenThePickerTurns() throws Exception {
        // A picture is inserted through the content resolver and filled with a JPEG, so the
        // picker's gallery lists it.
        ContentValues picture = new ContentValues();
        picture.put(MediaStore.Images.Media.DISPLAY_NAME, "document.jpg");
        picture.put(MediaStore.Images.Media.SIZE, 1000);
        ContentResolver gallery = RuntimeEnvironment.getApplication().getContentResolver();
        Uri image = gallery.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture); // a picture on the phone
        try (OutputStream out = gallery.openOutputStream(image)) {
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity credit = creditManager(newUser());
        click(credit, R.id.add_other_layout);
        Activity others = Screens.next(credit);
        click(others, R.id.up_load_file_layout);
        // The picker is built through a controller so that it can be recreated later.
        ActivityController<PhotoPickerActivity> picker = Robolectric.buildActivity(PhotoPickerActivity.class,
                Shadows.shadowOf(others).getNextStartedActivityForResult().intent).setup();
        GridView grid = (GridView) find(picker.get().getWindow().getDecorView(), GridView.class);
        Screens.await(() -> grid.getAdapter().getCount() == 2); // the camera cell and the picture
        // Item 1 is the gallery picture; its path is the one expected in the result.
        String path = (String) grid.getAdapter().getItem(1);
        grid.performItemClick(null, 1, 1);
        // recreate destroys and rebuilds the picker as a configuration change would. The done
        // button still counting 1 of 1 shows that the selection survived.
        picker.recreate();
        find(picker.get().getWindow().getDecorView(), "完成(1/1)").performClick();
        assertEquals(Arrays.asList(path),
                Shadows.shadowOf(picker.get()).getResultIntent().getStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT));
    }

    @Test
    public void documentPickedAgainIsAddedOnce() throws Exception {
        State.User u = newUser();
        Activity credit = creditManager(u);
        click(credit, R.id.add_other_layout);
        Activity others = Screens.next(credit);
        // Each pass delivers a new temporary JPEG in the select_result extra without opening the
        // picker. After two passes, binding still stores a single URL.
        for (int i = 0; i < 2; i++) {
            click(others, R.id.up_load_file_layout);
            File photo = File.createTempFile("doc", ".jpg");
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", photo);
            Shadows.shadowOf(others).receiveResult(Shadows.shadowOf(others).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo.getPath()))));
        }
        click(others, R.id.bind_other);
        awaitToast("绑定成功");
        assertEquals(1, ((List<?>) u.profile.get("otherInfo")).size());
    }

    // what the user and the phone do

    /** A verified user who has not yet added anything to his credit file. */
    private State.User newUser() {
        // NEXT makes the mobile unique per call. whiteType 1 lets sign-in reach the main host, and
        // the two credit values give the gauge 3000 of 5000.
        State.User u = server.state.register("1371508" + NEXT.getAndIncrement(), PASSWORD);
        u.whiteType = 1;
        u.authStatus = 5;
        u.authStep = 4;
        u.tradePwd = TRADE_PWD;
        u.profile.put("realName", "李雷");
        u.profile.put("idCardNo", "110101199901011234");
        u.profile.put("creditTotal", 5000.0);
        u.profile.put("creditAvailable", 3000.0);
        return u;
    }

    /** One who bound an email and added a contact. */
    private static State.User filed(State.User u) {
        // The email is built from uid, so each filed user has a distinct address.
        u.profile.put("email", u.uid + "@campus.example");
        u.profile.put("contacts", Arrays.asList(contact(1, 2, "李母", "13911112222")));
        return u;
    }

    private static String wrong(String code) {
        // Any code other than 000000 maps to 000000, and 000000 maps to 111111, so the result
        // never equals the input.
        return code.equals("000000") ? "111111" : "000000";
    }

    private static Map<String, Object> contact(int type, int relation, String name, String mobile) {
        // Map equality ignores order, so the assertions compare these maps with the saved ones by
        // key and value only.
        Map<String, Object> c = new java.util.LinkedHashMap<>();
        c.put("relationType", type);
        c.put("relation", relation);
        c.put("name", name);
        c.put("mobile", mobile);
        return c;
    }

    private static Activity myTab(State.User u) throws Exception {
        // Signs in with the plain password from which PASSWORD was made, opens the My tab and
        // waits until it shows the user name.
        Activity host = Screens.signIn(u.mobile, "abc12345");
        click(host, R.id.ll_my);
        Screens.await(() -> text(host, R.id.user_name).length() > 0);
        return host;
    }

    /** The credit management screen from the My tab, once it shows the user's credit. */
    private static Activity creditManager(State.User u) throws Exception {
        Activity host = myTab(u);
        click(host, R.id.ll_user_activable);
        Activity credit = Screens.next(host);
        assertTrue(credit instanceof MTCreditMangerActivity);
        MyRecycleView gauge = (MyRecycleView) credit.findViewById(R.id.myRecycleView);
        // Waits until the gauge's allowCredit field reads something other than 0.00, so callers
        // see the values from the user's profile.
        Screens.await(() -> !"0.00".equals(field(gauge, "allowCredit")));
        return credit;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField only looks at the runtime class itself, so the field must be declared
        // there and not in a superclass; it is made accessible before reading.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A person in the phone's contacts with his numbers. */
    private static Uri person(String name, String... numbers) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, v);
        for (String n : numbers) {
            ContentValues p = new ContentValues();
            // The contact's id, parsed from the Uri that insert returned, links each number to it
            // through contact_id.
            p.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContentUris.parseId(uri));
            p.put(ContactsContract.CommonDataKinds.Phone.NUMBER, n);
            RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, p);
        }
        return uri;
    }

    private static void pickContact(Activity activity, int id, Uri person) {
        click(activity, id);
        answerPick(activity, person);
    }

    /** The contacts app answering the app's pick with the person chosen. */
    private static void answerPick(Activity activity, Uri person) {
        // Takes the next intent the activity started for a result, requires it to be ACTION_PICK,
        // and answers RESULT_OK with the person's Uri as data.
        Intent pick = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(person));
    }

    private static void pickRelation(Activity activity, int id, String relation) throws Exception {
        click(activity, id);
        popupItem(relation);
    }

    private static void fillRow(Activity list, View row, String type, String relation, String name, Uri person)
            throws Exception {
        // Each row keeps its own relation lists, which must be loaded before its popups can be
        // used.
        Screens.await(() -> ((List<?>) field(row, "contactsModels_school")).size() > 0
                && ((List<?>) field(row, "contactsModels_family")).size() > 0);
        if (type != null) {
            click(row, R.id.contacts_type);
            popupItem(type);
        }
        click(row, R.id.contacts_relationship);
        popupItem(relation);
        ((TextView) row.findViewById(R.id.contacts_name)).setText(name);
        click(row, R.id.contacts_phone);
        // The pick intent is started by the list activity and not by the row, so the answer goes
        // to the activity.
        answerPick(list, person);
    }

    private static void popupItem(String text) throws Exception {
        // Waits until the latest popup lists the text, then clicks that row; item searches the
        // list again on each call.
        Screens.await(() -> item(text) >= 0);
        popupList().performItemClick(null, item(text), item(text));
    }

    /** The row of the latest popup's list that shows the text, or -1. */
    private static int item(String text) {
        // Before any popup has been shown there is nothing to search, and the result is -1.
        ListView list = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == null ? null
                : popupList();
        for (int i = 0; list != null && i < list.getCount(); i++) {
            // Rows are built through the adapter because find does not descend into the children
            // of an AdapterView.
            if (find(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        return -1;
    }

    private static ListView popupList() {
        View content = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Each popup used here is expected to hold its list under list_content.
        return (ListView) content.findViewById(R.id.list_content);
    }

    private static void click(Activity activity, int id) {
        // Finds the view in the activity, then clicks it directly by passing id 0.
        click(activity.findViewById(id), 0);
    }

    private static void click(View parent, int id) {
        (id == 0 ? parent : parent.findViewById(id)).performClick();
        idle();
    }

    private static View find(View view, Object what) {
        // A Class matches any view of that type, and a String matches a TextView whose text is
        // exactly that string. The first match in depth-first order is returned.
        if (what instanceof Class ? ((Class<?>) what).isInstance(view)
                : view instanceof TextView && ((String) what).contentEquals(((TextView) view).getText())) {
            return view;
        }
        // An AdapterView can match itself, but its children are not searched; null means nothing
        // matched.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The phone's contacts provider: people and their numbers. */
    public static final class PhoneContacts extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database. The column names are the ones the
            // ContactsContract constants use: display_name, contact_id and data1.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
            db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)");
            return true;
        }

        private static boolean phones(Uri uri) {
            // Phone URIs have a path under /data/phones; any other Uri is treated as a contact.
            return uri.getPath().startsWith("/data/phones");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (phones(uri)) {
                return db.query("phones", projection, selection, args, null, null, sortOrder);
            }
            // Other URIs look up one contact by the id at the end of the path, ignoring the
            // projection, selection and sort; an unknown id gives an empty cursor.
            return db.query("contacts", projection, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, null);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the Uri with the new row id appended, which person parses to link the
            // numbers to the contact.
            return ContentUris.withAppendedId(uri, db.insert(phones(uri) ? "phones" : "contacts", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
