/*
 * Runs the account screens against the server's Store. The flows are: logging in from a new
 * device, then signing in again by itself from saved preferences; registering with an image
 * captcha and SMS code; resetting a password; switching and pull-refreshing the main screen's four
 * tabs; logging out; and picking an avatar. Helpers make a buyer with an unused phone, read the
 * captcha and SMS codes the server generated by watching the Store, and find which main-screen tab
 * fragment is visible. Before each test the static TApplication state is set back to logged out
 * with auto-login on. AccountRulesTest reuses the Store field and several helpers.
 */
package com.jaldania.buyerapp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.My_LoginActivity;
import com.jaldania.buyerapp.activity.main.My_MainActivity;
import com.jaldania.buyerapp.activity.main.My_RegistActivity;
import com.jaldania.buyerapp.activity.userinfo.ResetPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubhost.AppHost;
import stubserver.Buyer;
import stubserver.HostRunner;
import stubserver.Store;

/** Login, register, reset password, the main screen, logout, the avatar. */
@RunWith(HostRunner.class)
public class AccountJobsTest {
    /**
     * The runner's shared Store; tests add buyers and money to it and read back captchas, SMS
     * codes and changed passwords.
     */
    static final Store STORE = HostRunner.SERVER.store;

    @Before
    public void loggedOut() {
        // TOKEN and appKey are emptied along with the flags, so the session and device key seen in
        // a test come only from that test's own login.
        TApplication.logined = false;
        TApplication.hasCheckedVersion = false;
        TApplication.mustUpdate = false;
        TApplication.isAutoLogin = true;
        TApplication.TOKEN = "";
        TApplication.appKey = "";
        AppHost.phone();
    }

    /** A phone number no buyer has. */
    static String freshPhone() {
        String phone;
        do {
            // Builds 137 plus eight random digits, zero-padded so the number always has 11 digits;
            // e.g. 4567 gives 13700004567. The loop draws again while a buyer already has that
            // phone.
            phone = "137" + String.format("%08d", new Random().nextInt(100000000));
        } while (STORE.byPhone(phone) != null);
        return phone;
    }

    /** A buyer only the calling test uses (password 123456). */
    static Buyer newBuyer() {
        Buyer b = new Buyer();
        b.phone = freshPhone();
        b.password = "123456";
        // The buyer goes straight into the Store, so tests that only need an account skip the
        // register flow.
        STORE.addBuyer(b);
        return b;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static SharedPreferences saved() {
        // The app's own preferences file, where login saves username, password and userid and the
        // avatar path is kept.
        return RuntimeEnvironment.getApplication().getSharedPreferences("JALDANIA", Context.MODE_PRIVATE);
    }

    /** Runs the action and gives the captcha code the server drew for it. */
    static String captchaDrawnBy(Runnable action) {
        Map<String, String> before;
        // The snapshot is copied under the Store's monitor, the same lock the poll below takes
        // while reading.
        synchronized (STORE) {
            before = new HashMap<>(STORE.captchas);
        }
        action.run();
        String[] code = new String[1];
        assertTrue(AppHost.waitFor(() -> {
            synchronized (STORE) {
                for (Map.Entry<String, String> e : STORE.captchas.entrySet()) {
                    // Any key whose value differs from the snapshot counts as newly drawn,
                    // including a new key because before.get gives null. When several changed, the
                    // last one iterated wins.
                    if (!e.getValue().equals(before.get(e.getKey()))) code[0] = e.getValue();
                }
            }
            return code[0] != null;
        }, 10000));
        return code[0];
    }

    /** Asks for the SMS code on a register or reset screen and gives the code the server sent. */
    static String smsCode(Activity a, int captchaImage, int phoneField, int smsButton, String phone) {
        ImageView image = a.findViewById(captchaImage);
        // Clicking the captcha image asks the server for a new captcha, and its code is taken from
        // the Store rather than read from the picture.
        String captcha = captchaDrawnBy(() -> image.performClick());
        // The picture must have arrived before the code is typed, so the form uses the current
        // captcha.
        assertTrue(AppHost.waitFor(() -> image.getDrawable() != null, 10000));
        type(a, phoneField, phone);
        // The captcha field id is code_register on both the register and the reset screen, which
        // is why it is not a parameter.
        type(a, R.id.code_register, captcha);
        AppHost.click(a, smsButton);
        // The button turning into the countdown text shows the SMS request was accepted; the code
        // is then read from the Store for that phone, or null if none was stored.
        assertTrue(AppHost.waitFor(() -> text(a, smsButton).endsWith("秒后重新获取"), 10000));
        synchronized (STORE) {
            return STORE.smsCodes.get(phone);
        }
    }

    static int shownTab(Activity main) {
        List<Fragment> tabs = new ArrayList<>();
        // Only fragments in the main content container are counted, and exactly four are required,
        // one per bottom button.
        for (Fragment f : main.getFragmentManager().getFragments()) if (f.getId() == R.id.fl_main_content) tabs.add(f);
        assertEquals(4, tabs.size());
        int shown = -1;
        for (int i = 0; i < 4; i++) {
            if (!tabs.get(i).isHidden()) {
                // At most one tab may be visible, because a second visible one fails here; -1
                // comes back if none is.
                assertEquals(-1, shown);
                shown = i;
            }
        }
        return shown;
    }

    @Test
    public void loginConfirmsTheNewDeviceSavesTheLoginAndLaterLogsInByItself() {
        Buyer b = newBuyer();
        // A stored device that differs from this phone's makes login ask to confirm this phone as
        // the usual device.
        b.device = "the-buyers-old-phone";
        My_LoginActivity login = AppHost.launch(My_LoginActivity.class);
        type(login, R.id.et_denglu_yonghuming, b.phone);
        type(login, R.id.et_denglu_mima, "123456");
        AppHost.click(login, R.id.btn_denglu);
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message) != null, 10000));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("此设备不是常用设备，确定要把此设备设置为常用设备吗，设置后7天内不可再次修改",
                ((TextView) confirm.findViewById(R.id.tv_dialog_message)).getText().toString());
        confirm.findViewById(R.id.btn_dialog_positive).performClick();
        Activity[] main = new Activity[1];
        assertTrue(AppHost.waitFor(() -> (main[0] = AppHost.follow()) instanceof My_MainActivity, 10000));
        assertTrue(TApplication.logined);
        assertTrue(login.isFinishing());
        // Confirming writes this phone's appKey to the buyer's device on the server.
        assertEquals(TApplication.appKey, b.device);
        assertEquals(b.token, TApplication.TOKEN);
        assertEquals(b.phone, saved().getString("username", null));
        assertEquals("123456", saved().getString("password", null));
        assertEquals(b.id, saved().getString("userid", null));

        // The session is cleared but the saved preferences are kept, and isAutoLogin is still
        // true, so the next login screen is expected to fill in the phone and sign in by itself.
        TApplication.logined = false;
        TApplication.TOKEN = "";
        My_LoginActivity again = AppHost.launch(My_LoginActivity.class);
        assertEquals(b.phone, text(again, R.id.et_denglu_yonghuming));
        assertTrue(AppHost.waitFor(() -> AppHost.follow() instanceof My_MainActivity, 10000));
        assertEquals(b.token, TApplication.TOKEN);
    }

    @Test
    public void registerWithCaptchaAndSmsCodeThenBackToLogin() {
        My_LoginActivity login = AppHost.launch(My_LoginActivity.class);
        AppHost.click(login, R.id.btn_denglu_zhuce);
        Activity[] reg = new Activity[1];
        // The register screen draws a captcha as soon as it opens, so the follow runs inside
        // captchaDrawnBy to catch that first draw.
        captchaDrawnBy(() -> reg[0] = AppHost.follow());
        Activity register = reg[0];
        assertTrue(register instanceof My_RegistActivity);
        assertTrue(AppHost.waitFor(() -> ((ImageView) register.findViewById(R.id.iv_image_code)).getDrawable() != null, 10000));

        String phone = freshPhone();
        String sms = smsCode(register, R.id.iv_image_code, R.id.phoneNumber_regit, R.id.getSMSConfirm_regit, phone);
        assertNotNull(sms);
        // During the countdown the SMS button cannot be clicked; 60 seconds of app time end it and
        // restore both the label and clickability.
        assertFalse(register.findViewById(R.id.getSMSConfirm_regit).isClickable());
        AppHost.advance(60000);
        assertEquals("重新获取短信验证码", text(register, R.id.getSMSConfirm_regit));
        assertTrue(register.findViewById(R.id.getSMSConfirm_regit).isClickable());

        type(register, R.id.inviter_regit, "100001");
        type(register, R.id.SMSConfirm_regit, sms);
        type(register, R.id.password_regit, "abc123");
        type(register, R.id.password2_regit, "abc123");
        AppHost.click(register, R.id.submit_regit);
        assertTrue(AppHost.waitFor(register::isFinishing, 10000));
        Buyer b = STORE.byPhone(phone);
        assertEquals("abc123", b.password);
        assertEquals("100001", b.inviter);
        // Registration records the device key the app sent as the new buyer's device.
        assertEquals(TApplication.appKey, b.device);
        // Login stays open under the register screen, so finishing register returns the buyer to
        // it.
        assertFalse(login.isFinishing());
    }

    @Test
    public void resetPasswordWithTheSmsCodeSavesTheNewPassword() {
        Buyer b = newBuyer();
        My_LoginActivity login = AppHost.launch(My_LoginActivity.class);
        AppHost.click(login, R.id.btn_denglu_wangjimima);
        Activity reset = AppHost.follow();
        assertTrue(reset instanceof ResetPasswordActivity);
        String sms = smsCode(reset, R.id.iv_image_code, R.id.et_phoneNumber_reset, R.id.getSMSConfirm_reset, b.phone);
        type(reset, R.id.et_SMSConfirm_reset, sms);
        type(reset, R.id.et_password_reset, "654321");
        type(reset, R.id.et_password_reset2, "654321");
        AppHost.click(reset, R.id.submit_reset);
        assertTrue(AppHost.waitFor(reset::isFinishing, 10000));
        // b is read after the reset, so the server must have updated this same Buyer object in the
        // Store.
        assertEquals("654321", b.password);
        assertEquals("654321", saved().getString("password", null));
    }

    @Test
    public void mainScreenTabsRefreshIntoHomeAndUserInfoAndFragid101OpensTasks() {
        Buyer b = newBuyer();
        Activity main = AppHost.startAndLogin(b.phone, "123456");
        // Home, at index 0, is the tab shown right after login.
        assertEquals(0, shownTab(main));
        int[] buttons = {R.id.btn_main_home, R.id.btn_main_task, R.id.btn_main_userinfo, R.id.btn_main_more};
        // Clicking from the last button back to the first checks that each button shows its own
        // tab, whatever tab was shown before.
        for (int i = 3; i >= 0; i--) {
            AppHost.click(main, buttons[i]);
            assertEquals(i, shownTab(main));
        }
        AppHost.run(1000);

        // Money and counters change on the server after login, so only the pull-to-refresh below
        // can bring them on screen.
        STORE.addMoney(b, Store.COMMISSION, 12.34, "任务佣金", "", "已完成");
        STORE.addMoney(b, Store.PRINCIPAL, 56.7, "任务本金", "", "已完成");
        // An MTRWDS of 2 is expected as the task count text and a YHDJ of 3 as LV3 on the user
        // info tab.
        b.MTRWDS = "2";
        b.YHDJ = "3";
        AppHost.pull((SwipeRefreshLayout) main.findViewById(R.id.swipe_container_homepage));
        // The 12.34 commission shows as is, while the 56.7 principal shows with two decimals as
        // 56.70.
        assertTrue(AppHost.waitFor(() -> "12.34".equals(text(main, R.id.tv_hp_yongjinshouyi)), 10000));
        assertEquals("56.70", text(main, R.id.tv_hp_benjinzongji));
        assertEquals("可接任务数量：2", text(main, R.id.task_num));
        // The notice line shows the title of the newest notice in the Store.
        assertEquals(STORE.notices.get(STORE.notices.size() - 1).title, text(main, R.id.tv_hp_notice));
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe_container_homepage)).isRefreshing());
        assertEquals("LV3", text(main, R.id.userinfo_userlevel));
        assertEquals(b.phone, text(main, R.id.userinfo_phonenumber));

        // fragid 101 is expected to select the task tab, index 1, both through onNewIntent on the
        // running screen and on a freshly launched main screen.
        Intent fromAnOrder = new Intent(main, My_MainActivity.class).putExtra("fragid", 101);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, fromAnOrder);
        AppHost.idle();
        assertEquals(1, shownTab(main));
        assertEquals(1, shownTab(AppHost.launch(My_MainActivity.class, fromAnOrder)));
    }

    @Test
    public void logoutFromMoreClearsTheSavedLoginAndOpensLogin() {
        Buyer b = newBuyer();
        Activity main = AppHost.startAndLogin(b.phone, "123456");
        AppHost.started();
        AppHost.click(main, R.id.btn_main_more);
        AppHost.click(main, R.id.btn_gengduo_exituser);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertNull(saved().getString("username", null));
        assertNull(saved().getString("password", null));
        assertFalse(TApplication.logined);
        // After logout currentUser is still present but its user id is empty.
        assertEquals("", TApplication.currentUser.getUser_ID());
        assertTrue(main.isFinishing());
        Activity login = AppHost.follow();
        assertTrue(login instanceof My_LoginActivity);
        // The login screen opens with an empty password field because the saved password was
        // removed.
        assertEquals("", text(login, R.id.et_denglu_mima));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedAvatarIsCompressedStoredAndShownOnUserInfoAndLogin() throws IOException {
        Buyer b = newBuyer();
        Activity main = AppHost.startAndLogin(b.phone, "123456");
        AppHost.click(main, R.id.btn_main_userinfo);
        AppHost.click(main, R.id.iv_userinfo_fragment_touxiang);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // 80 is the request code the user info tab uses for its picker; the result below is
        // delivered against the same intent.
        assertEquals(80, pick.requestCode);

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // The 1600x1200 picture is larger than the avatar, and the shown bitmap's longer side must
        // come out as 200, so the pick is scaled down before display.
        Bitmap picture = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppHost.idle();

        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.iv_userinfo_fragment_touxiang)).getDrawable()).getBitmap();
        assertEquals(200, Math.max(shown.getWidth(), shown.getHeight()));
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("JALDANIA", Context.MODE_PRIVATE);
        // The stored path is the picked file's own path.
        assertEquals(photo.getPath(), stored.getString("imagePath", null));

        // With auto-login off the login screen stays open, so its avatar can be read.
        TApplication.isAutoLogin = false;
        Activity login = AppHost.launch(My_LoginActivity.class);
        Bitmap onLogin = ((BitmapDrawable) ((ImageView) login.findViewById(R.id.iv_login_touxiang)).getDrawable()).getBitmap();
        // Matching width and height show that the login avatar is drawn from the same stored image
        // as the user info one.
        assertEquals(shown.getWidth(), onLogin.getWidth());
        assertEquals(shown.getHeight(), onLogin.getHeight());
    }
}
