/*
 * Checks the validation and error rules of login, register and server replies, reusing
 * AccountJobsTest's Store, buyer and field helpers. Login and register checks run in a fixed order
 * and stop at the first failure, which shows as a toast. A refusal from the server keeps the user
 * on the screen with nothing saved. A reply code of 1101 logs the buyer out from whichever screen
 * received it and opens login. The @Before step repeats AccountJobsTest's logged-out reset.
 */
package com.jaldania.buyerapp.start;

import static com.jaldania.buyerapp.start.AccountJobsTest.STORE;
import static com.jaldania.buyerapp.start.AccountJobsTest.newBuyer;
import static com.jaldania.buyerapp.start.AccountJobsTest.saved;
import static com.jaldania.buyerapp.start.AccountJobsTest.text;
import static com.jaldania.buyerapp.start.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.My_LoginActivity;
import com.jaldania.buyerapp.activity.main.My_RegistActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubhost.AppHost;
import stubserver.Buyer;
import stubserver.HostRunner;

/** The rules login, register and every reply rest on. */
@RunWith(HostRunner.class)
public class AccountRulesTest {

    @Before
    public void loggedOut() {
        TApplication.logined = false;
        TApplication.hasCheckedVersion = false;
        TApplication.mustUpdate = false;
        TApplication.isAutoLogin = true;
        TApplication.TOKEN = "";
        TApplication.appKey = "";
        AppHost.phone();
    }

    static void login(Activity login, String phone, String password) {
        type(login, R.id.et_denglu_yonghuming, phone);
        type(login, R.id.et_denglu_mima, password);
        // The toast record is cleared before each click, so a check cannot pass on a toast left
        // from an earlier attempt.
        ShadowToast.reset();
        AppHost.click(login, R.id.btn_denglu);
    }

    @Test
    public void loginFieldsAreCheckedInOrderBeforeAnyRequest() {
        Activity login = AppHost.launch(My_LoginActivity.class);
        // Rows are phone, password and expected toast, each passing the checks before its own: a
        // 10-digit phone fails the number format, and 5 or 21 characters fail the 6 to 20 length
        // rule.
        String[][] cases = {
                {"", "123456", "请输入您的用户名"},
                {"1380000000", "123456", "请输入正确的手机号码"},
                {"13800000001", "", "请输入您的密码"},
                {"13800000001", "12345", "请输入6-20位密码"},
                {"13800000001", "123456789012345678901", "请输入6-20位密码"}};
        for (String[] c : cases) {
            login(login, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // A failed check leaves the login button enabled, so the next row can click it again.
            assertTrue(login.findViewById(R.id.btn_denglu).isEnabled());
        }
    }

    @Test
    public void aLoginReplyOtherThanSuccessToastsItsReasonAndStaysOnLogin() {
        Buyer b = newBuyer();
        Activity login = AppHost.launch(My_LoginActivity.class);
        login(login, b.phone, "wrong-password");
        // A wrong password is refused by the server, its reason is toasted, and the button stays
        // usable.
        assertTrue(AppHost.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(login.findViewById(R.id.btn_denglu).isEnabled());

        // the usual device was changed less than 7 days ago: confirming the new one is refused
        b.device = "the-buyers-other-phone";
        // deviceChangedAt set to now puts the last device change inside the 7-day window, so
        // confirming a new device has to be refused.
        b.deviceChangedAt = System.currentTimeMillis();
        login(login, b.phone, "123456");
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive) != null, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        assertTrue(AppHost.waitFor(() -> "请使用注册时设备登录".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The server keeps the previous device, and the app neither starts a screen nor saves the
        // login.
        assertEquals("the-buyers-other-phone", b.device);
        assertFalse(login.isFinishing());
        assertFalse(TApplication.logined);
        assertTrue(AppHost.started().isEmpty());
        assertNull(saved().getString("username", null));
    }

    @Test
    public void registerFormIsCheckedInOrderAndAWrongSmsCodeFetchesANewCaptcha() {
        Activity reg = AppHost.launch(My_RegistActivity.class);
        String p = AccountJobsTest.freshPhone();
        // Each row adds one valid field to the row before it, so every rule is reached in turn and
        // must be the first one reported.
        String[][] cases = {
                // inviter, phone, sms code, password, again, message
                {"", "", "", "", "", "请输入邀请人ID！"},
                {"10000a", "", "", "", "", "请输入正确的邀请人ID"},
                {"100001", "", "", "", "", "请输入手机号码！"},
                {"100001", "1380000000", "", "", "", "请输入正确的手机号码"},
                {"100001", p, "", "", "", "请输入验证码！"},
                {"100001", p, "123456", "", "", "请输入密码！"},
                {"100001", p, "123456", "abc12", "", "请输入6-20位密码"},
                {"100001", p, "123456", "ab中c123", "", "密码不能使用汉字和空格，请重新输入"},
                {"100001", p, "123456", "abc123", "", "请再次输入密码！"},
                {"100001", p, "123456", "abc123", "abc124", "两次输入的密码不同"}};
        int[] fields = {R.id.inviter_regit, R.id.phoneNumber_regit, R.id.SMSConfirm_regit, R.id.password_regit, R.id.password2_regit};
        for (String[] c : cases) {
            for (int i = 0; i < fields.length; i++) type(reg, fields[i], c[i]);
            AppHost.click(reg, R.id.submit_regit);
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
            // A non-numeric inviter id is also cleared from its field after the toast.
            if (c[0].equals("10000a")) assertEquals("", text(reg, R.id.inviter_regit));
        }

        type(reg, R.id.inviter_regit, "100001");
        type(reg, R.id.password2_regit, "abc123");
        // The captchas map is kept as a string so that any change after the submit can be seen.
        String before = STORE.captchas.toString();
        // The fields now pass every local check, but no SMS code was requested for this phone, so
        // the server refuses 123456 and the screen fetches a new captcha.
        AppHost.click(reg, R.id.submit_regit);
        assertTrue(AppHost.waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(AppHost.waitFor(() -> !before.equals(STORE.captchas.toString()), 10000));
        assertFalse(reg.isFinishing());
        // No buyer is created for the phone after the refusal.
        assertNull(STORE.byPhone(p));

        // the phone-state permission refused: the buyer is told, and it is not asked again
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        AppHost.click(reg, R.id.submit_regit);
        // The refusal is given through the screen's permission answer, after which only the toast
        // is expected.
        AppHost.answerPermissions(reg, false);
        assertEquals("需要读取手机状态权限才能注册", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reg).getNextStartedActivityForResult());

        // a captcha that comes back after the screen was closed is dropped, with no failure toast
        ShadowToast.reset();
        // A register screen created and destroyed at once has still asked for a captcha, which
        // captchaDrawnBy waits for, so the reply reaches a destroyed screen.
        AccountJobsTest.captchaDrawnBy(() -> Robolectric.buildActivity(My_RegistActivity.class).create().destroy());
        AppHost.run(1000);
        // A second of app time lets the late reply be handled, and no toast may have appeared.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReplyWithCode1101LogsOutFromTheScreenItReachedAndOpensLogin() {
        Buyer b = newBuyer();
        Activity main = AppHost.startAndLogin(b.phone, "123456");
        AppHost.click(main, R.id.btn_main_userinfo);
        AppHost.run(1000);
        AppHost.started();
        // Clearing the token on the server makes the next request that needs a session come back
        // with code 1101.
        b.token = null;
        // The pull on the user info tab sends that request from the main screen, which must close
        // itself, clear the saved login and open login.
        AppHost.pull((SwipeRefreshLayout) main.findViewById(R.id.swipe_container_userinfo));
        assertTrue(AppHost.waitFor(main::isFinishing, 10000));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(saved().getString("username", null));
        assertNull(saved().getString("password", null));
        assertFalse(TApplication.logined);
        assertTrue(AppHost.follow() instanceof My_LoginActivity);
    }
}
