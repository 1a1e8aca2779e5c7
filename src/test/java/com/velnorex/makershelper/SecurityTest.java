/*
 * Drives the app's security-centre screens under Robolectric, one scenario per test, against the
 * State of the server that Screens.server() provides. Each test registers its own account with
 * fresh(). It reaches a screen either by signing in and tapping through the My tab, or by starting
 * the screen directly. It then types into plain fields and Medit password boxes and waits for
 * toasts, dialogs and pop-ups through the Screens helpers. Results on the server side are checked
 * on the State itself: the stored password forms, the user's mobile, the bank card list and the
 * issued SMS codes, which the tests also read back to type in. Web pages are followed by fetching
 * the WebView's page over HTTP and passing a matched href to the screen's WebViewClient.
 */
package com.velnorex.makershelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import campusapi.State;

import com.google.gson.Gson;
import com.velnorex.makershelper.activity.MTLoginActivity;
import com.velnorex.makershelper.activity.MTMainPlatformActivity;
import com.velnorex.makershelper.activity.auth.SetTradePassActivity;
import com.velnorex.makershelper.activity.creditmanager.EmailAddActivity;
import com.velnorex.makershelper.activity.mall.MTProductDetailActivity;
import com.velnorex.makershelper.activity.mall.ValidateTradePwdActivity;
import com.velnorex.makershelper.activity.mall.WebViewActivity;
import com.velnorex.makershelper.activity.securitycenter.ChangePhoneWithBank;
import com.velnorex.makershelper.activity.securitycenter.MTScBankCardManageActivity;
import com.velnorex.makershelper.activity.securitycenter.MTScMfPhoneNumActivity;
import com.velnorex.makershelper.activity.securitycenter.MTSecurityCenterIndexActivity;
import com.velnorex.makershelper.activity.securitycenter.MTSecurityChangePhoneActivity;
import com.velnorex.makershelper.activity.securitycenter.MTSecurityFindPayPassActivity;
import com.velnorex.makershelper.activity.securitycenter.MTSecurityUpdateLoginPwdActivity;
import com.velnorex.makershelper.activity.securitycenter.MTSecurityUpdateTradePwdActivity;
import com.velnorex.makershelper.activity.securitycenter.MTSwitchBindBankCardActivity;
import com.velnorex.makershelper.activity.securitycenter.UserAddrActivity;
import com.velnorex.makershelper.activity.securitycenter.newui.ContactsListActivity;
import com.velnorex.makershelper.entity.mall.GoPayModel;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.mview.Medit;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.utils.VelnoRexPre;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.velnorex.makershelper.Screens.awaitToast;
import static com.velnorex.makershelper.Screens.click;
import static com.velnorex.makershelper.Screens.find;
import static com.velnorex.makershelper.Screens.idle;
import static com.velnorex.makershelper.Screens.text;
import static com.velnorex.makershelper.Screens.toast;

/** The security centre, passwords, trade password, history, phone number, bank card. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    /**
     * The real-name ID number that fresh() stores on every account; the screens that ask for an ID
     * card accept only this value for these users.
     */
    private static final String ID_CARD = "110105200002024567";
    /**
     * A 19-digit card number that several tests add to the State as the user's bound card.
     */
    private static final String CARD_NO = "6217000010002000300";
    /**
     * Counter behind mobile(), shared by all tests in the JVM, so each call yields a different
     * number.
     */
    private static final AtomicInteger NEXT = new AtomicInteger(1000);
    /**
     * Field and button ids in the order passwords() expects: old, new, repeat, submit.
     */
    private static final int[] LOGIN = {R.id.old_login_pwd_medit, R.id.new_login_pwd_medit, R.id.re_login_pwd_medit,
            R.id.security_reset_login_pwd_btn};
    private static final int[] TRADE = {R.id.old_trade_pwd_medit, R.id.new_trade_pwd_medit, R.id.re_trade_pwd_medit,
            R.id.security_reset_trade_pwd_btn};

    /**
     * Set again before each test, so every test registers its accounts and reads SMS codes from
     * the server's current State.
     */
    private State state;

    @Before
    public void server() throws Exception {
        state = Screens.server().state;
    }

    // ------------------------------------------------------------------ menu

    @Test
    public void centreRowsFollowTradeStatusAndPromoteIndex() throws Exception {
        // The account has no trade password, which is the condition this test checks the menu
        // against.
        State.User u = fresh(false);
        u.profile.put("email", "li@campus.example");
        u.profile.put("contacts", Collections.singletonList("13900000000"));
        Activity centre = centre(u);
        // Waits on one row first, then checks the other rows at once, once the centre has applied
        // its state.
        Screens.await(() -> centre.findViewById(R.id.setings2).getVisibility() == View.GONE);
        assertEquals(View.GONE, centre.findViewById(R.id.setings1).getVisibility());
        for (int row : new int[]{R.id.phone_number_layout, R.id.bank_card_layout, R.id.alipay_layout}) {
            assertEquals(View.GONE, centre.findViewById(row).getVisibility());
        }
        assertOpens(centre, R.id.trade_pwd_layout, SetTradePassActivity.class);
        assertOpens(centre, R.id.email_layout, SetTradePassActivity.class);
        assertOpens(centre, R.id.connect_people_layout, ContactsListActivity.class);
        // The address row must pass isMark 1; the default of 0 makes a missing extra fail the
        // check.
        assertEquals(1, assertOpens(centre, R.id.address_layout, UserAddrActivity.class).getIntExtra("isMark", 0));
    }

    // ------------------------------------------------------------------ login password

    @Test
    public void loginPasswordChangeNeedsTheOldOneThenASignIn() throws Exception {
        State.User u = fresh(false);
        Activity change = open(centre(u), R.id.login_pwd_layout);
        // The first attempt uses a wrong old password on the same screen, so the later success
        // also shows that the screen recovers after a refusal.
        passwords(change, "wrong1234", "newpass88", LOGIN);
        awaitToast("原登录密码错误");
        passwords(change, "abc12345", "newpass88", LOGIN);
        awaitToast("密码修改成功");
        clickText(awaitDialog("您的登录密码已修改成功,请重新登录"), "重新登录");
        Activity login = Screens.next(change);
        assertTrue(login instanceof MTLoginActivity);
        // The State keeps the double-enMD5 form of the new password, as md5() builds it.
        assertEquals(md5("newpass88"), u.password);
        Screens.type(login, R.id.ed_login_mobile, u.mobile);
        Screens.type(login, R.id.ed_login_pwd, "newpass88");
        // Signing in with the new password must reach the main platform, which proves the server
        // accepts it.
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Screens.awaitNext(login) instanceof MTMainPlatformActivity);
    }

    // ------------------------------------------------------------------ forgot login password

    @Test
    public void forgottenLoginPasswordIsResetBySms() throws Exception {
        State.User u = fresh(false);
        Activity forget = open(open(centre(u), R.id.login_pwd_layout), R.id.security_forget_pwd);
        assertEquals(u.mobile, text(forget, R.id.ed_login_mobile));
        click(forget, R.id.btn_get_sms_code);
        awaitToast("发送成功");
        // The code the State issued to this mobile under type "2", read back instead of being
        // typed by a person.
        Screens.type(forget, R.id.ed_sms_code, state.smsCode(u.mobile, "2"));
        click(forget, R.id.btn_login);
        Activity set = Screens.awaitNext(forget);
        medit(set, R.id.new_login_pwd_medit, "reset2024a");
        medit(set, R.id.re_login_pwd_medit, "reset2024a");
        click(set, R.id.btn_commit);
        awaitToast("重置密码成功");
        clickText(awaitDialog("您的登录密码已修改成功,请重新登录"), "重新登录");
        assertTrue(Screens.next(set) instanceof MTLoginActivity);
        assertEquals(md5("reset2024a"), u.password);
    }

    // ------------------------------------------------------------------ trade password

    @Test
    public void tradePasswordChangeNeedsTheOldOne() throws Exception {
        // A trade password of 135790 is set, so that 246801 below is wrong and 135790 is right.
        State.User u = fresh(true);
        Activity centre = centre(u);
        assertOpens(centre, R.id.email_layout, EmailAddActivity.class);
        Activity trade = open(centre, R.id.trade_pwd_layout);
        assertTrue(trade instanceof MTSecurityUpdateTradePwdActivity);
        passwords(trade, "246801", "975312", TRADE);
        awaitToast("交易密码错误");
        passwords(trade, "135790", "975312", TRADE);
        clickText(awaitDialog("您的交易密码已修改成功,请牢记"), "确定");
        assertTrue(trade.isFinishing());
        assertEquals(md5("975312"), u.tradePwd);
    }

    // ------------------------------------------------------------------ trade password reset

    @Test
    public void forgottenTradePasswordIsResetFromThePaymentScreen() throws Exception {
        State.User u = fresh(true);
        Activity host = Screens.signIn(u.mobile, "abc12345");
        // Gson's fromJson parses leniently, so the unquoted keys are accepted; the amounts add up,
        // because 100 credit plus the 20 trade order make the total of 120.
        GoPayModel pay = new Gson().fromJson("{orderType:1,orderId:7,totalAmount:120,stageNum:3,creditPayAmount:100,"
                + "payTradeOrder:{tradeOrderId:9,tradeAmount:20}}", GoPayModel.class);
        // Starts the payment check directly with the order, to reach the forgot link on that
        // screen.
        Activity validate = Screens.start(new Intent(host, ValidateTradePwdActivity.class).putExtra("go_pay", pay));
        click(validate, R.id.text_forget);
        Activity find = Screens.next(validate);
        assertTrue(find instanceof MTSecurityFindPayPassActivity);
        Screens.type(find, R.id.ed_id_card, ID_CARD);
        click(find, R.id.btn_get_sms_code);
        awaitToast("验证码发送成功");
        // Type "3" is the SMS type this screen requests; the same type is used in
        // serverRefusesOthersIdCardWrongCodesAndTakenNumbers.
        Screens.type(find, R.id.ed_sms_code, state.smsCode(u.mobile, "3"));
        click(find, R.id.next_step_btn);
        Activity set = Screens.awaitNext(find);
        medit(set, R.id.new_login_pwd_medit, "864209");
        medit(set, R.id.re_login_pwd_medit, "864209");
        click(set, R.id.btn_commit);
        clickText(awaitDialog("您的交易密码已修改成功,请牢记"), "确定");
        // After the dialog is confirmed, the reset screen must finish itself.
        assertTrue(set.isFinishing());
        assertEquals(md5("864209"), u.tradePwd);
    }

    // ------------------------------------------------------------------ history

    @Test
    public void historyPageListsWhatTheUserOpenedNewestFirst() throws Exception {
        State.User u = fresh(false);
        Activity host = Screens.signIn(u.mobile, "abc12345");
        for (String proId : new String[]{"1", "2"}) {
            // The pattern is a regex, so "?" is escaped; product 1 is opened first and product 2
            // last.
            Activity product = Screens.start(link(host, "campus-command://showproduct\\?proId=" + proId));
            // Waits until the product title has loaded before the next product is opened, so that
            // both visits happen in order.
            Screens.await(() -> text(product, R.id.product_title).length() > 0);
        }
        Activity web = open(centre(host), R.id.history_layout);
        assertTrue(web instanceof WebViewActivity);
        ShadowWebView page = Shadows.shadowOf((WebView) web.findViewById(R.id.webview));
        assertTrue(page.getLastLoadedUrl().startsWith(Constant.HISTORY_RUL));
        // Fetches the same URL with the same headers the WebView was given, so the server sees the
        // signed-in user.
        String html = fetch(page.getLastLoadedUrl(), page.getLastAdditionalHttpHeaders());
        // indexOf > 0 also fails when a name is missing; the notebook entry must come before the
        // dev-board entry. The html is the failure message.
        assertTrue(html, html.indexOf("商品：校园轻薄笔记本<") > 0
                && html.indexOf("商品：校园轻薄笔记本<") < html.indexOf("商品：创客开发板套件<"));
        // Uses the first showproduct href on the page; [^"]* stops at its closing quote.
        Intent detail = link(web, "campus-command://showproduct[^\"]*");
        assertEquals(MTProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first link must target id 2, the product opened last, which confirms the
        // newest-first order.
        assertEquals(2, detail.getIntExtra("id", 0));
    }

    // ------------------------------------------------------------------ phone number

    @Test
    public void phoneNumberChangesWithIdAndSmsOrIdAndTradePassword() throws Exception {
        State.User u = fresh(true);
        // The chooser is started directly, with tradeStatus 1, so that both routes can be opened
        // from it in turn.
        Activity chooser = directly(u, MTSecurityChangePhoneActivity.class);
        Activity byTrade = open(chooser, R.id.cardIdAndTrade);
        Screens.type(byTrade, R.id.idcard_input, ID_CARD);
        Screens.type(byTrade, R.id.trade_input, "135790");
        click(byTrade, R.id.btn_next_step);
        // The ID-plus-trade-password route is checked only as far as the new-number screen; the
        // SMS route below goes all the way through.
        assertTrue(Screens.awaitNext(byTrade) instanceof MTScMfPhoneNumActivity);

        Activity byId = open(chooser, R.id.smsAndCardId);
        Screens.type(byId, R.id.ed_input_idno, ID_CARD);
        click(byId, R.id.vcode_modify_phone1);
        // The code is sent asynchronously, so the test polls the State until a type "4" code
        // exists for the old mobile.
        Screens.await(() -> state.smsCode(u.mobile, "4") != null);
        Screens.type(byId, R.id.ed_sms_vcode, state.smsCode(u.mobile, "4"));
        click(byId, R.id.btn_next_step);
        Activity number = Screens.awaitNext(byId);
        // A number no account holds yet, since mobile() has not handed it out before.
        String mobile = mobile();
        Screens.type(number, R.id.ed_input_newphone, mobile);
        click(number, R.id.btn_send_vcode);
        // The new number's code has type "5" and is issued to the new mobile, not the old one.
        Screens.await(() -> state.smsCode(mobile, "5") != null);
        Screens.type(number, R.id.ed_sms_vcode, state.smsCode(mobile, "5"));
        click(number, R.id.btn_next_step);
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickText(ShadowDialog.getLatestDialog(), "是");
        assertTrue(Screens.next(number) instanceof MTLoginActivity);
        assertEquals(mobile, u.mobile);
        // The stored phonenum must be cleared to an empty string; the default "x" would show that
        // the key was missing altogether.
        assertEquals("", VelnoRexPre.getPref(number, "phonenum", "x"));
    }

    @Test
    public void phoneNumberChangesToTheNumberTheBankHolds() throws Exception {
        State.User u = fresh(true);
        // The number the bank holds for this card; it differs from u.mobile.
        String reserved = mobile();
        state.bankCards(u.uid).add(state.bankCard(CARD_NO, "中国建设银行", reserved));
        Activity bank = open(directly(u, MTSecurityChangePhoneActivity.class), R.id.phoneAndBank);
        // A further fresh number, so it cannot match the reserved one and must bring up the
        // mismatch pop-up.
        Screens.type(bank, R.id.et_bankwithphone, mobile());
        Screens.type(bank, R.id.et_banknom, CARD_NO);
        click(bank, R.id.bt_validate);
        View pop = awaitPopup("手机号和银行预留的手机号不一致，请重新输入");
        // The pop-up's btn_next dismisses it, and the same screen is reused for the second
        // attempt.
        pop.findViewById(R.id.btn_next).performClick();
        Screens.type(bank, R.id.et_bankwithphone, reserved);
        click(bank, R.id.bt_validate);
        awaitPopup("银行卡验证成功").findViewById(R.id.btn_next).performClick();
        assertTrue(Screens.next(bank) instanceof MTLoginActivity);
        assertEquals(reserved, u.mobile);
        // The access token is cleared, so the user must sign in again under the new number.
        assertEquals("", VelnoRexPre.getPref(bank, "accessToken", "x"));
    }

    @Test
    public void oldBankScreenSignsOutAfterAnEarlierMismatch() throws Exception {
        // The same mismatch-then-match sequence as the previous test, run on ChangePhoneWithBank,
        // which is started directly.
        State.User u = fresh(true);
        String reserved = mobile();
        state.bankCards(u.uid).add(state.bankCard(CARD_NO, "中国建设银行", reserved));
        Activity bank = directly(u, ChangePhoneWithBank.class);
        Screens.type(bank, R.id.et_bankwithphone, mobile());
        Screens.type(bank, R.id.et_banknom, CARD_NO);
        click(bank, R.id.bt_validate);
        awaitPopup("手机号和银行预留的手机号不一致，请重新输入").findViewById(R.id.btn_next).performClick();
        Screens.type(bank, R.id.et_bankwithphone, reserved);
        click(bank, R.id.bt_validate);
        awaitPopup("银行卡验证成功").findViewById(R.id.btn_next).performClick();
        assertTrue(Screens.next(bank) instanceof MTLoginActivity);
    }

    // ------------------------------------------------------------------ bank card

    @Test
    public void boundBankCardIsShownReplacedAndUnbound() throws Exception {
        State.User u = fresh(true);
        // The card's reserved number is the user's own mobile, so the SMS for the replacement goes
        // to u.mobile.
        state.bankCards(u.uid).add(state.bankCard(CARD_NO, "中国建设银行", u.mobile));
        Activity cards = directly(u, MTScBankCardManageActivity.class);
        ListView list = (ListView) cards.findViewById(R.id.bankcard_lv);
        // The list fills after the server answers; the test waits for exactly one row.
        Screens.await(() -> list.getChildCount() == 1);
        assertEquals("中国建设银行", text(list.getChildAt(0), R.id.bank_name_tv));
        assertEquals("卡号：" + CARD_NO, text(list.getChildAt(0), R.id.bank_no_tv));

        list.getChildAt(0).findViewById(R.id.change_bank_card).performClick();
        Activity replace = Screens.next(cards);
        assertTrue(replace instanceof MTSwitchBindBankCardActivity);
        // Seven digits: the format toast is read right after the click without waiting, so the
        // check happens on the device.
        Screens.type(replace, R.id.bind_phone_edt, "1380000");
        Screens.type(replace, R.id.bankcard_numer_edt, CARD_NO);
        click(replace, R.id.next_step_btn);
        assertEquals("手机号格式不正确", toast());
        // Builds a 19-digit number from the uid; for example, uid 5 gives 62170000 followed by
        // 10000000005, which is 6217000010000000005.
        String newCard = "62170000" + (10000000000L + u.uid);
        Screens.type(replace, R.id.bind_phone_edt, u.mobile);
        Screens.type(replace, R.id.bankcard_numer_edt, newCard);
        click(replace, R.id.next_step_btn);
        Activity code = Screens.awaitNext(replace);
        click(code, R.id.btn_get_sms_code);
        // Type "10" is the SMS type this confirmation screen uses.
        Screens.await(() -> state.smsCode(u.mobile, "10") != null);
        Screens.type(code, R.id.ed_sms_code, state.smsCode(u.mobile, "10"));
        click(code, R.id.btn_confirm);
        awaitToast("修改成功");

        // Starts the list screen again, so that it loads the replaced card from the State.
        Activity again = Screens.start(new Intent(cards, MTScBankCardManageActivity.class).putExtra("tradeStatus", 1));
        ListView shown = (ListView) again.findViewById(R.id.bankcard_lv);
        Screens.await(() -> shown.getChildCount() == 1);
        assertEquals("卡号：" + newCard, text(shown.getChildAt(0), R.id.bank_no_tv));
        shown.getChildAt(0).findViewById(R.id.unbind_card).performClick();
        // 246801 is not the trade password, so the server refuses the unbind and the row stays.
        keypad("246801");
        awaitToast("解绑银行卡失败");
        shown.getChildAt(0).findViewById(R.id.unbind_card).performClick();
        keypad("135790");
        awaitToast("成功解绑银行卡");
        // With no cards left the screen removes its adapter, so the test waits for the adapter to
        // become null rather than for a zero row count.
        Screens.await(() -> shown.getAdapter() == null);
        assertTrue(state.bankCards(u.uid).isEmpty());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void passwordScreensCheckInputBeforeSending() throws Exception {
        // Started without signing in: each check below is answered by a toast read straight after
        // the click, so it must come from the screen itself.
        Activity login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MTSecurityUpdateLoginPwdActivity.class));
        String[][] loginCases = {{"", "", "请输入原密码"}, {"abc12345", "", "请输入新密码"},
                {"abc12345", "12345678", "请输入新登录密码"}};
        for (String[] c : loginCases) {
            passwords(login, c[0], c[1], LOGIN);
            assertEquals(c[2], toast());
        }
        // The old field still holds abc12345 from the last case; the repeat is typed first and
        // differs by one character, because passwords() always types a matching repeat.
        medit(login, R.id.re_login_pwd_medit, "abc12346");
        medit(login, R.id.new_login_pwd_medit, "abc12345");
        click(login, R.id.security_reset_login_pwd_btn);
        assertEquals("两次输入的密码不一致", toast());

        Activity trade = Screens.start(new Intent(login, MTSecurityUpdateTradePwdActivity.class));
        passwords(trade, "135790", "111111", TRADE);
        // A six-digit trade password made of one repeated digit is refused.
        assertEquals("请输入六位不同字符密码", toast());

        Activity find = Screens.start(new Intent(login, MTSecurityFindPayPassActivity.class));
        // Differs from ID_CARD only in its last character, and the screen rejects it before any
        // SMS is sent.
        Screens.type(find, R.id.ed_id_card, "110105200002024568");
        click(find, R.id.btn_get_sms_code);
        assertEquals("身份证号码不合法", toast());
        // With the ID cleared and a code filled in, the next button must complain about the
        // missing ID first.
        Screens.type(find, R.id.ed_id_card, "");
        Screens.type(find, R.id.ed_sms_code, "123456");
        click(find, R.id.next_step_btn);
        assertEquals("请输入身份证号", toast());
    }

    @Test
    public void serverRefusesOthersIdCardWrongCodesAndTakenNumbers() throws Exception {
        State.User u = fresh(true);
        Activity find = directly(u, MTSecurityFindPayPassActivity.class);
        // A well-formed ID that is not this user's: the SMS is still sent, and the mismatch is
        // only reported at the next step.
        Screens.type(find, R.id.ed_id_card, "310110200103037891");
        click(find, R.id.btn_get_sms_code);
        awaitToast("验证码发送成功");
        Screens.type(find, R.id.ed_sms_code, state.smsCode(u.mobile, "3"));
        click(find, R.id.next_step_btn);
        awaitToast("身份证号与实名信息不一致");
        Screens.type(find, R.id.ed_id_card, ID_CARD);
        // Picks a code certain to differ from the issued one: 000000, or 000001 when 000000 was
        // the code issued.
        Screens.type(find, R.id.ed_sms_code, "000000".equals(state.smsCode(u.mobile, "3")) ? "000001" : "000000");
        click(find, R.id.next_step_btn);
        awaitToast("验证码错误");
        // Neither refusal may start the next screen.
        assertNull(Shadows.shadowOf(find).getNextStartedActivity());

        // Starts the new-number screen with a made-up token; the test relies on 13800000002
        // already belonging to an account in the State, so the refusal for a taken number must
        // come first.
        Activity number = Screens.start(new Intent(find, MTScMfPhoneNumActivity.class)
                .putExtra("updateMobileToken", "stale").putExtra("idCardNo", ID_CARD));
        Screens.type(number, R.id.ed_input_newphone, "13800000002");
        click(number, R.id.btn_send_vcode);
        awaitToast("该手机号码已绑定,请更换手机号");
    }

    // ------------------------------------------------------------------ helpers

    /** A new account of its own (whitelisted, real name and ID card set), with or without a trade password. */
    private State.User fresh(boolean tradePwd) {
        // Every account signs in with abc12345; mobile() keeps accounts from different tests
        // apart.
        State.User u = state.register(mobile(), md5("abc12345"));
        u.whiteType = 1;
        u.authStatus = 5;
        u.profile.put("realName", "李华");
        u.profile.put("idCardNo", ID_CARD);
        // 135790 is the trade password the tests treat as correct; null leaves the account without
        // one.
        u.tradePwd = tradePwd ? md5("135790") : null;
        return u;
    }

    /**
     * For example, the first call gives 13973051000; 11 digits, as long as the counter stays below
     * 10000.
     */
    private static String mobile() {
        return "1397305" + NEXT.getAndIncrement();
    }

    /**
     * Applies Utils.enMD5 twice; this is the form that the assertions compare against u.password
     * and u.tradePwd.
     */
    private static String md5(String plain) {
        return Utils.enMD5(Utils.enMD5(plain));
    }

    /** Signs in, opens the My tab and its security-centre row. */
    private static Activity centre(State.User u) throws Exception {
        return centre(Screens.signIn(u.mobile, "abc12345"));
    }

    /**
     * Waits for the real name set by fresh() to show, so the My tab has loaded this account's
     * profile before the centre row is tapped.
     */
    private static Activity centre(Activity host) throws Exception {
        click(host, R.id.ll_my);
        Screens.await(() -> text(host, R.id.user_name).equals("李华"));
        Activity centre = open(host, R.id.ll_security_center);
        assertTrue(centre instanceof MTSecurityCenterIndexActivity);
        return centre;
    }

    /** Signs in and starts a screen that nothing in the app opens, as Android would (tradeStatus as the centre sends it). */
    private static Activity directly(State.User u, Class<? extends Activity> screen) throws Exception {
        Activity host = Screens.signIn(u.mobile, "abc12345");
        return Screens.start(new Intent(host, screen).putExtra("tradeStatus", 1));
    }

    /**
     * Screens.next is expected to return the activity that the click started.
     */
    private static Activity open(Activity from, int id) throws Exception {
        click(from, id);
        return Screens.next(from);
    }

    /**
     * Only inspects the started Intent, taking it from the shadow's queue without launching the
     * screen, and returns it so callers can check its extras.
     */
    private static Intent assertOpens(Activity from, int id, Class<?> screen) {
        click(from, id);
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Old, new and repeated password into the screen's three fields (ids[0..2]), then its button (ids[3]). */
    private static void passwords(Activity a, String old, String fresh, int[] ids) {
        medit(a, ids[0], old);
        medit(a, ids[1], fresh);
        medit(a, ids[2], fresh);
        click(a, ids[3]);
    }

    /**
     * Sets the text on the Medit's inner m_edit_pass field, which is the one the screens read.
     */
    private static void medit(Activity a, int id, String text) {
        ((Medit) a.findViewById(id)).m_edit_pass.setText(text);
    }

    /** Types the digits on the trade-password pop-up's own keypad. */
    private static void keypad(String digits) {
        // Each key is found by its digit label within the latest pop-up's content view; idle()
        // then lets the request and its toast run.
        View pad = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (char d : digits.toCharArray()) {
            find(pad, String.valueOf(d)).performClick();
        }
        idle();
    }

    /**
     * Polls until the latest pop-up is showing and contains the text, then returns its content so
     * callers can tap btn_next.
     */
    private static View awaitPopup(String text) throws Exception {
        Screens.await(() -> {
            PopupWindow p = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing() && find(p.getContentView(), text) != null;
        });
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Polls the same way for the latest dialog, searching its window's decor view for the text.
     */
    private static Dialog awaitDialog(String text) throws Exception {
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * idle() runs whatever the button posted, such as starting the login screen, before the caller
     * checks for it.
     */
    private static void clickText(Dialog dialog, String text) {
        find(dialog.getWindow().getDecorView(), text).performClick();
        idle();
    }

    /** The person taps the first link of the screen's web page that matches: the screen the app starts. */
    private static Intent link(Activity screen, String pattern) throws Exception {
        WebView view = (WebView) screen.findViewById(R.id.webview);
        ShadowWebView shadow = Shadows.shadowOf(view);
        // The pattern is wrapped as href="(...)", so group 1 is the bare URL; callers pass regex
        // syntax.
        Matcher m = Pattern.compile("href=\"(" + pattern + ")\"").matcher(fetch(shadow.getLastLoadedUrl(),
                shadow.getLastAdditionalHttpHeaders()));
        assertTrue(pattern, m.find());
        // The screen's WebViewClient must claim the link; the Intent it starts is read next.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, m.group(1)));
        return Shadows.shadowOf(screen).getNextStartedActivity();
    }

    /** What the WebView would fetch: the page at the URL it was given, with the headers it was given. */
    private static String fetch(String url, Map<String, String> headers) throws Exception {
        // A real HTTP request to the URL; HttpURLConnection's getInputStream throws on an error
        // status, which fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> h : headers.entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        try (InputStream in = c.getInputStream()) {
            // readAllBytes reads the whole body, decoded as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
