/*
 * Drives the app's older authentication and password-reset screens under Robolectric against the
 * server that Screens.server() starts, and checks what each flow leaves in that server's State.
 * Each test registers a fresh user, signs in through Screens.signIn, opens a screen and then plays
 * the user and the phone. It taps views, feeds back results for the camera, the contact picker and
 * the list screens, and waits on the main looper until the view tree or the server state changes.
 * The server and its State are shared by every test in the run, so the numbers each test registers
 * must not repeat.
 */
package com.velnorex.makershelper;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import campusapi.State;

import com.velnorex.makershelper.activity.AuthenticationActivity;
import com.velnorex.makershelper.activity.ForgetPassActivity;
import com.velnorex.makershelper.activity.authflow.AutingActivity;
import com.velnorex.makershelper.activity.securitycenter.ResetLoginPassActivity1;
import com.velnorex.makershelper.activity.securitycenter.ResetLoginPassActivity2;
import com.velnorex.makershelper.fragment.authflow.TakePhotoFragment;
import com.velnorex.makershelper.mview.Medit;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.utils.VelnoRexPre;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Older screens that rest on paths only they post to (OldApi) or on the older form of a newer path. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    /**
     * Suffix for mobile and bank-card numbers, kept unique because every test registers into the
     * same shared State. For example, "1397308" + 1000 gives "13973081000", and the next call
     * appends 1001.
     */
    private static final AtomicInteger NEXT = new AtomicInteger(1000);

    private State state;

    @Before
    public void server() throws Exception {
        // Screens.server() starts the server only on its first call, so this State still holds the
        // users, codes and files of earlier tests.
        state = Screens.server().state;
    }

    @Test
    public void stepByStepVerificationEndsUnderReview() throws Exception {
        // The password goes in as md5() below (enMD5 applied twice), the same form that
        // newPassword later compares against u.password.
        State.User u = state.register("1397308" + NEXT.getAndIncrement(), md5("abc12345"));
        // Contacts and media-store providers are registered at the system authorities, so the
        // app's queries, the picker results and the photo files resolve inside the test.
        Robolectric.buildContentProvider(CreditTest.PhoneContacts.class).create(ContactsContract.AUTHORITY);
        Robolectric.buildContentProvider(MyCenterTest.MediaStoreScan.class).create(MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Granting these permissions up front means the contact and camera steps ask for nothing
        // and go straight on.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS);
        Activity host = Screens.signIn(u.mobile, "abc12345");
        Activity auth = Screens.start(new Intent(host, AuthenticationActivity.class).putExtra("a", 0));
        Screens.type(auth, R.id.et_name, "李华");
        Screens.type(auth, R.id.et_idcard, "110105200002024567");
        click(auth, R.id.btn_next);

        pickFirst(auth, R.id.ll_school_addr);
        pickFirst(auth, R.id.ll_entrance_time);
        pickFirst(auth, R.id.ll_et_education);
        Screens.type(auth, R.id.et_college, "计算机学院");
        Screens.type(auth, R.id.et_major, "软件工程");
        click(auth, R.id.btn_next);
        // The next step appears only after the server answers the school step, so this polls the
        // view tree while replies are handled.
        Screens.await(() -> shown(auth.getWindow().getDecorView(), R.id.family_contacts_tv) != null);
        assertEquals("计算机学院", u.text("department"));
        assertEquals(2019, u.profile.get("enterYear"));

        relation(auth, R.id.family_contacts_tv);
        relation(auth, R.id.school_contacts_tv);
        Screens.type(auth, R.id.real_name_edt, "李大明");
        // person() first inserts the contact, and the picker then hands back its URI.
        pickContact(auth, R.id.phone_number_edt, person("李大明", "13912345678"));
        Screens.type(auth, R.id.contacts_name_edt, "张小同");
        pickContact(auth, R.id.sphone_numer_edt, person("张小同", "139 1234 5679"));
        click(auth, R.id.next_step_btn);
        Screens.await(() -> shown(auth.getWindow().getDecorView(), R.id.bankcard_numer_edt) != null);
        // Both contacts, family and school, must reach the server before the bank-card step is
        // shown.
        assertEquals(2, ((java.util.List<?>) u.profile.get("contacts")).size());

        Screens.type(auth, R.id.bind_phone_edt, u.mobile);
        Screens.type(auth, R.id.bankcard_numer_edt, "62170000200" + NEXT.getAndIncrement());
        click(auth, R.id.next_step_btn);
        // The server creates the SMS code only once the bank-card request arrives, and the test
        // reads it back from State to type it in.
        Screens.await(() -> state.smsCode(u.mobile, "10") != null);
        Screens.type(auth, R.id.ed_vcode, state.smsCode(u.mobile, "10"));
        click(auth, R.id.btn_next);
        Screens.await(() -> shown(auth.getWindow().getDecorView(), R.id.act_idphoto_img) != null);
        assertEquals(1, state.bankCards(u.uid).size());

        // These three ID photos are on the first photo page, and the school card comes on the next
        // one after next_step_btn.
        for (int photo : new int[]{R.id.act_idphoto_img, R.id.opp_idphoto_img, R.id.hold_idphoto_img}) {
            photo(auth, photo);
        }
        click(auth, R.id.next_step_btn);
        photo(auth, R.id.school_card_img);
        click(auth, R.id.submit_photo_btn);
        Screens.await(auth::isFinishing);
        // The screen must have asked for AutingActivity as it finished.
        assertEquals(AutingActivity.class.getName(), Shadows.shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, u.authStatus);
        // Four uploads are expected: three ID photos plus the school card.
        assertEquals(4, u.text("authPhotos").split(",").length);
    }

    @Test
    public void contactsSentWithoutNetworkStayOnTheirStep() throws Exception {
        State.User u = state.register("1397308" + NEXT.getAndIncrement(), md5("abc12345"));
        Robolectric.buildContentProvider(CreditTest.PhoneContacts.class).create(ContactsContract.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity auth = Screens.start(new Intent(Screens.signIn(u.mobile, "abc12345"), AuthenticationActivity.class).putExtra("a", 2));
        Screens.type(auth, R.id.real_name_edt, "李大明");
        pickContact(auth, R.id.phone_number_edt, person("李大明", "13912345678"));
        Screens.type(auth, R.id.contacts_name_edt, "张小同");
        pickContact(auth, R.id.sphone_numer_edt, person("张小同", "13912345679"));
        // The current network is kept so the finally block can put it back.
        ConnectivityManager network = (ConnectivityManager) auth.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo on = network.getActiveNetworkInfo();
        // With no active network, the app's request for this step fails and it shows the failure
        // toast.
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        try {
            click(auth, R.id.next_step_btn);
            Screens.awaitToast("请求失败，请稍后重试");
            // The contacts step is still the shown one, and the bank-card field never appeared.
            assertNotNull(shown(auth.getWindow().getDecorView(), R.id.real_name_edt));
            assertNull(shown(auth.getWindow().getDecorView(), R.id.bankcard_numer_edt));
        } finally {
            // The network is restored in finally, so it comes back even when an assertion above
            // fails.
            Shadows.shadowOf(network).setActiveNetworkInfo(on);
        }
    }

    @Test
    public void leavingWhileTheBankCodeIsSentIsQuiet() throws Exception {
        State.User u = state.register("1397308" + NEXT.getAndIncrement(), md5("abc12345"));
        Activity host = Screens.signIn(u.mobile, "abc12345");
        VelnoRexPre.setPref(host, "realid", "李华"); // as the real-name step leaves them
        VelnoRexPre.setPref(host, "codeid", "110105200002024567");
        // The activity is built here instead of through Screens.start, so the controller is kept
        // and the screen can be destroyed below.
        ActivityController<AuthenticationActivity> screen = Robolectric.buildActivity(AuthenticationActivity.class,
                new Intent(host, AuthenticationActivity.class).putExtra("a", 3)).setup();
        Activity auth = screen.get();
        Screens.type(auth, R.id.bind_phone_edt, u.mobile);
        Screens.type(auth, R.id.bankcard_numer_edt, "62170000200" + NEXT.getAndIncrement());
        shown(auth.getWindow().getDecorView(), R.id.next_step_btn).performClick();
        // The loop runs tasks one at a time and stops as soon as the code field shows. It does not
        // idle through the queue, so the reply to the code request is still pending when the
        // screen is destroyed.
        while (shown(auth.getWindow().getDecorView(), R.id.ed_vcode) == null) { // the code screen asks for the code
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask(); // one message at a time: its reply waits
        }
        // The screen goes through pause, stop and destroy while its code request is still in
        // flight.
        screen.pause().stop().destroy();
        Screens.await(() -> state.smsCode(u.mobile, "10") != null);
        // The sleep gives the reply time to come in, and idle() then delivers it to the destroyed
        // screen. The test passes when that throws nothing.
        Thread.sleep(300);
        Screens.idle();
    }

    @Test
    public void studentCardPagesAreSentWithTheIdCard() throws Exception {
        State.User u = state.register("1397308" + NEXT.getAndIncrement(), md5("abc12345"));
        Robolectric.buildContentProvider(MyCenterTest.MediaStoreScan.class).create(MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, // all initSuport asks
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity auth = Screens.start(new Intent(Screens.signIn(u.mobile, "abc12345"), AuthenticationActivity.class).putExtra("a", 4));
        // The keys are saved before the uploads so that only this test's files remain after
        // removeAll.
        Set<String> before = new HashSet<>(state.files.keySet());
        for (int photo : new int[]{R.id.act_idphoto_img, R.id.opp_idphoto_img, R.id.hold_idphoto_img}) {
            photo(auth, photo);
        }
        click(auth, R.id.next_step_btn);
        // The card row opens the student-card pages, which each take their own photo.
        click(auth, R.id.student_card_img);
        for (int page : new int[]{R.id.first_page_img, R.id.student_personal_img, R.id.student_register_img}) {
            photo(auth, page);
        }
        click(auth, R.id.submit_photo_btn);
        // After two taps on submit, the count below still expects exactly six new files, and all
        // of them must be named in authPhotos.
        click(auth, R.id.submit_photo_btn);
        Screens.await(auth::isFinishing);
        Set<String> taken = new HashSet<>(state.files.keySet());
        taken.removeAll(before);
        // Six files: three ID photos plus three student-card pages.
        assertEquals(6, taken.size());
        assertTrue(Arrays.asList(u.text("authPhotos").split(",")).containsAll(taken));
        assertNull(Shadows.shadowOf(auth).getLastRequestedPermission()); // all granted: the photos asked for nothing more
        for (String page : new String[]{"fristPageUrl", "mainUrl", "registerUrl"}) {
            // Static fields outlive the test inside the same JVM, so these pages are cleared
            // before later tests start.
            ReflectionHelpers.setStaticField(TakePhotoFragment.class, page, null); // kept for the next check
        }
    }

    @Test
    public void oldPasswordResetsSetAPasswordThatSignsIn() throws Exception {
        State.User u = state.register("1397308" + NEXT.getAndIncrement(), md5("abc12345"));
        // This first flow resets the password from inside a signed-in session. The code goes to
        // u.mobile, so no number is typed.
        Activity own = Screens.start(new Intent(Screens.signIn(u.mobile, "abc12345"), ResetLoginPassActivity1.class));
        click(own, R.id.btn_reset_code);
        Screens.await(() -> state.smsCode(u.mobile, "2") != null);
        Screens.type(own, R.id.ed_reset_vcode, state.smsCode(u.mobile, "2"));
        click(own, R.id.btn_next);
        // awaitNext waits until the code check has started the second reset screen, then starts
        // it.
        Activity ownReset = Screens.awaitNext(own);
        assertTrue(ownReset instanceof ResetLoginPassActivity2);
        newPassword(ownReset, u, "renewed77");
        Activity host = Screens.signIn(u.mobile, "renewed77"); // a refused password opens no screen and times out

        // The second flow, through the forgotten-password screen, has to be told the mobile
        // number.
        Activity forget = Screens.start(new Intent(host, ForgetPassActivity.class));
        Screens.type(forget, R.id.ed_register_mobile, u.mobile);
        click(forget, R.id.btn_reset_code);
        Screens.await(() -> state.smsCode(u.mobile, "2") != null);
        Screens.type(forget, R.id.ed_reset_vcode, state.smsCode(u.mobile, "2"));
        click(forget, R.id.btn_next);
        Activity reset = Screens.awaitNext(forget);
        newPassword(reset, u, "renewed88");
    }

    // ------------------------------------------------------------------ what the user and the phone do

    /** Types the new password twice on ResetLoginPassActivity2, confirms and waits until the server holds it. */
    private void newPassword(Activity reset, State.User u, String password) throws Exception {
        ((Medit) reset.findViewById(R.id.m_edit2)).m_edit_pass.setText(password);
        ((Medit) reset.findViewById(R.id.m_edit3)).m_edit_pass.setText(password);
        // The click only sends the request, and the await below holds until the server has stored
        // the new password.
        click(reset, R.id.btn_next);
        // State keeps the password in the double-enMD5 form, so the typed text is hashed the same
        // way before comparing.
        Screens.await(() -> md5(password).equals(u.password));
    }

    /** Opens a list screen from the row, picks its first entry and hands the result back. */
    private static void pickFirst(Activity from, int row) throws Exception {
        // Robolectric only records the started intent, so the list screen is started by hand and
        // its result is handed back below.
        click(from, row);
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        Activity list = Screens.start(started);
        ListView view = find(list.getWindow().getDecorView(), ListView.class);
        // The list rows may be filled from a server reply, so this waits until at least one child
        // exists.
        Screens.await(() -> view.getChildCount() > 0);
        view.performItemClick(view.getChildAt(0), 0, 0);
        // The list's result code and intent go to the calling screen's onActivityResult, as if the
        // list had closed.
        Shadows.shadowOf(from).receiveResult(started, Shadows.shadowOf(list).getResultCode(),
                Shadows.shadowOf(list).getResultIntent());
    }

    /** Taps the relation row until its choices (loaded from the server) pop up, and takes the first. */
    private static void relation(Activity a, int row) throws Exception {
        // The earlier popup is remembered so that it cannot count as this row's choices.
        PopupWindow before = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Screens.await(() -> {
            // The click is repeated on every poll, because a tap made before the choices arrive
            // from the server opens no popup.
            click(a, row);
            PopupWindow p = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p != before && p.isShowing();
        });
        ListView list = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list_content);
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    /**
     * Inserts a contact and then a phone row linked to it by CONTACT_ID, taken from the end of the
     * inserted URI. The contact URI is returned as the picker's answer.
     */
    private static Uri person(String name, String number) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, v);
        ContentValues p = new ContentValues();
        p.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContentUris.parseId(uri));
        p.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, p);
        return uri;
    }

    /**
     * Asserts that the field opens a pick intent, then answers it with RESULT_OK and the contact
     * URI, so the app reads the name and number itself.
     */
    private static void pickContact(Activity a, int field, Uri person) {
        click(a, field);
        Intent pick = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(person));
    }

    /** The camera answering the app's capture with a small picture, which the app uploads. */
    private void photo(Activity a, int view) throws Exception {
        click(a, view);
        Intent camera = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent names its output file in EXTRA_OUTPUT, and the test writes the
        // picture there in place of a camera.
        File file = new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        assertTrue(file.getPath(), file.getPath().startsWith(a.getExternalFilesDir(null).getPath() + "/")); // the app's own folder
        // A 16×16 RGB JPEG is enough for the app to find a file and upload it.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", file);
        int files = state.files.size();
        Shadows.shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // Waits until the server holds one more file and the latest dialog no longer shows.
        Screens.await(() -> state.files.size() > files && !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Hashes twice, the form in which the test registers users and checks passwords.
     */
    private static String md5(String plain) {
        return Utils.enMD5(Utils.enMD5(plain));
    }

    /** Clicks the shown view of that id (the fragments of the steps share ids). */
    private static void click(Activity a, int id) {
        // The steps' fragments share ids, so findViewById could return a hidden view. Only a shown
        // match is clicked here.
        View shown = shown(a.getWindow().getDecorView(), id);
        assertNotNull(shown);
        shown.performClick();
        // Runs what the click posted to the main looper before returning.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first view with this id for which isShown() holds,
     * meaning it and all its ancestors are visible. It returns null when no such view exists.
     */
    private static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search, the root included, that returns the first view of the given type, or
     * null when none matches.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
