/*
 * Runs the notice, password and phone-number jobs end to end through AppHost, with the server's
 * Store read and changed directly to add data and to read the captcha and SMS codes it issued.
 * captcha() and clearCaptchas() lock the Store while touching its captcha map. captcha() returns
 * the first value in that map, so clearing it just before a screen draws its captcha makes
 * captcha() return that screen's code.
 */
package com.jaldania.buyerapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.jaldania.buyerapp.account.AccountSteps.newBuyer;
import static com.jaldania.buyerapp.account.AccountSteps.next;
import static com.jaldania.buyerapp.account.AccountSteps.row;
import static com.jaldania.buyerapp.account.AccountSteps.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.activity.main.My_LoginActivity;
import com.jaldania.buyerapp.activity.main.NoticeListActivity;
import com.jaldania.buyerapp.activity.main.NoticeWebView;
import com.jaldania.buyerapp.activity.userinfo.ModifyPhoneCommitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubhost.AppHost;
import stubserver.Buyer;
import stubserver.HostRunner;
import stubserver.Store;

/** Notices, change password, change phone: from the start against the stand-in server. */
@RunWith(HostRunner.class)
public class ProfileJobsTest {
    /**
     * One Store object shared by every test in this class. Anything added to it must be removed,
     * as the notice test does in its finally block.
     */
    static final Store STORE = HostRunner.SERVER.store;

    @Before
    public void reset() {
        AccountSteps.reset();
    }

    /** The code the captcha image drew (the stand-in keeps it), after clearing the old ones. */
    static String captcha() {
        // Waits up to five seconds for a code to appear. If none does, iterator().next() on the
        // empty map throws NoSuchElementException.
        AppHost.waitFor(() -> !STORE.captchas.isEmpty(), 5000);
        synchronized (STORE) {
            return STORE.captchas.values().iterator().next();
        }
    }

    static void clearCaptchas() {
        synchronized (STORE) {
            STORE.captchas.clear();
        }
    }

    @Test
    public void noticesListRefreshAndPage() {
        Activity main = AppHost.startAndLogin("13800000001", "123456");
        AppHost.click(main, R.id.line_notice);
        NoticeListActivity list = next(NoticeListActivity.class);
        ListView lv = list.findViewById(R.id.lv_notice_list);
        int seeded = STORE.notices.size();
        // header and footer rows around the notices
        assertTrue(AppHost.waitFor(() -> lv.getAdapter().getCount() == seeded + 2, 5000));
        assertEquals("每日接单数说明", ((java.util.Map<?, ?>) lv.getAdapter().getItem(1)).get("title"));

        // A notice added after the list loaded should appear only once the list is pulled to
        // refresh.
        Store.Notice old = new Store.Notice();
        old.id = 9001;
        old.title = "旧公告";
        old.content = "<p>旧</p>";
        old.publishTime = "2020-01-01 00:00:00";
        synchronized (STORE) {
            STORE.notices.add(old);
        }
        try {
            long t = SystemClock.uptimeMillis();
            // A touch down, a move 400 pixels downward, then release: a pull-down gesture on the
            // list, after which the count grows by one.
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 500, 0));
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 500, 0));
            assertTrue(AppHost.waitFor(() -> lv.getAdapter().getCount() == seeded + 3, 5000));
        } finally {
            // Removed in finally so the shared Store keeps only its seeded notices for later
            // tests, even if the wait fails. The list already on screen keeps its copy.
            synchronized (STORE) {
                STORE.notices.remove(old);
            }
        }
        // Position seeded + 1 is the last notice row before the footer, so the added notice lists
        // after the seeded ones.
        assertEquals("旧公告", ((java.util.Map<?, ?>) lv.getAdapter().getItem(seeded + 1)).get("title"));

        row(list, R.id.lv_notice_list, 2);
        NoticeWebView page = next(NoticeWebView.class);
        TextView title = page.findViewById(R.id.notice_title);
        assertTrue(AppHost.waitFor(() -> "提现规则说明".equals(title.getText().toString()), 5000));
        WebView web = page.findViewById(R.id.webview);
        // The page's body is checked through the HTML last passed to loadDataWithBaseURL, read via
        // the shadow.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("1个工作日内处理"));
    }

    @Test
    public void changePassword() {
        Buyer b = newBuyer(x -> { });
        Activity main = AppHost.startAndLogin(b.phone, "123456");
        AppHost.click(main, R.id.btn_main_userinfo);
        AppHost.click(main, R.id.tv_userinfo_modify_password);
        Activity screen = AppHost.follow();
        type(screen, R.id.et_modify_password_old, "123456");
        type(screen, R.id.et_modify_password_new, "654321");
        type(screen, R.id.et_modify_password_confirm, "654321");
        AppHost.click(screen, R.id.btn_submit_modify_password);
        // A successful change finishes the screen and opens the login screen. The server's record
        // then holds the new password.
        assertTrue(AppHost.waitFor(() -> screen.isFinishing(), 5000));
        next(My_LoginActivity.class);
        assertEquals("654321", b.password);
    }

    @Test
    public void changePhone() {
        Buyer b = newBuyer(x -> { });
        String newPhone;
        newPhone = AccountSteps.freePhone("137");
        Activity main = AppHost.startAndLogin(b.phone, "123456");
        AppHost.click(main, R.id.btn_main_userinfo);
        // Cleared before the screen opens, so the only captcha left is the one this screen draws.
        clearCaptchas();
        AppHost.click(main, R.id.tv_userinfo_modify_phone_number);
        Activity old = AppHost.follow();
        type(old, R.id.code_register, captcha());
        AppHost.click(old, R.id.getSMSConfirm_checkphone);
        // The SMS code for the old phone is read from the Store once it appears there.
        AppHost.waitFor(() -> STORE.smsCodes.containsKey(b.phone), 5000);
        type(old, R.id.et_modify_phone_old, STORE.smsCodes.get(b.phone));
        // Cleared again so the next screen's captcha is the only one in the map when captcha()
        // reads it.
        clearCaptchas();
        AppHost.click(old, R.id.btn_submit_modify_phone_next);
        AppHost.waitFor(() -> old.isFinishing(), 5000);
        ModifyPhoneCommitActivity commit = next(ModifyPhoneCommitActivity.class);
        type(commit, R.id.et_modify_phone_new, newPhone);
        type(commit, R.id.code_register, captcha());
        AppHost.click(commit, R.id.getSMSConfirm_checkphone);
        final String p = newPhone;
        AppHost.waitFor(() -> STORE.smsCodes.containsKey(p), 5000);
        type(commit, R.id.et_modify_phone_sms_new, STORE.smsCodes.get(p));
        AppHost.click(commit, R.id.btn_submit_modify_phone);
        assertTrue(AppHost.waitFor(() -> commit.isFinishing(), 5000));
        next(My_LoginActivity.class);
        // Only after both steps does the server's record carry the new number, and the app goes
        // back to login.
        assertEquals(newPhone, b.phone);
    }
}
