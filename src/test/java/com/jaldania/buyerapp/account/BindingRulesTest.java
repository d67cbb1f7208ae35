/*
 * Drives the binding screens from login through AppHost and checks the rules each one applies.
 * rowsOpenByAccountState writes one account state onto the server's Buyer with state(), relaunches
 * the binding tasks screen and re-shows the account tab, then compares the row statuses from
 * statuses() and the tap results from outcomes() with a table of expected strings. The ID card and
 * bank tests fill the forms through saveIdCard, verify and submit. Each of those clears the last
 * toast before it acts, so the toast it returns comes from that step, or is null if the step
 * showed none.
 */
package com.jaldania.buyerapp.account;

import static com.jaldania.buyerapp.account.AccountSteps.newBuyer;
import static com.jaldania.buyerapp.account.AccountSteps.next;
import static com.jaldania.buyerapp.account.AccountSteps.row;
import static com.jaldania.buyerapp.account.AccountSteps.toast;
import static com.jaldania.buyerapp.account.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.activity.userinfo.BindInfoActivity;
import com.jaldania.buyerapp.activity.userinfo.BindInfoDetailActivity;
import com.jaldania.buyerapp.cascade.activity.ChooseBankNameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubhost.AppHost;
import stubserver.Buyer;
import stubserver.HostRunner;

/** The rules the binding jobs rest on: which screen each row opens, the ID card checks, the bank form checks. */
@RunWith(HostRunner.class)
public class BindingRulesTest {

    /**
     * Runs before every test in this class, so each test starts from the account state
     * AccountSteps sets up here.
     */
    @Before
    public void reset() {
        AccountSteps.reset();
        AccountSteps.cameraApp();
    }

    /** What tapping each of the five rows does: the screen opened (+ for a new binding) or the toast. */
    static List<String> outcomes(ListView list) {
        // The loop taps exactly five rows, so the list must have at least five. ShadowToast.reset
        // before each tap makes toast() return only that tap's message. getNextStartedActivity
        // removes the intent it returns, so a row that starts nothing reads null rather than the
        // previous row's screen.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            ShadowToast.reset();
            row(list, i);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The greedy regex strips everything up to the last dot, so
            // "com.jaldania.buyerapp.activity.userinfo.BindInfoDetailActivity" becomes
            // "BindInfoDetailActivity". A "+" is added only when the intent's "goal" extra equals
            // "binding"; a null extra gives no "+".
            out.add(next == null ? toast() : next.getComponent().getClassName().replaceAll(".*\\.", "")
                    + ("binding".equals(next.getStringExtra("goal")) ? "+" : ""));
        }
        return out;
    }

    /**
     * Writes the four fields while holding the buyer's monitor, so any reader that also locks the
     * buyer sees them change together. The parameter names say which value each case passes.
     */
    static void state(Buyer b, int state, String bank, String wechat, String qq) {
        synchronized (b) {
            b.ZTBJ = state;
            b.YHZH = bank;
            b.ZFBBH = wechat;
            b.QQ = qq;
        }
    }

    @Test
    public void rowsOpenByAccountState() {
        Buyer b = newBuyer(AccountSteps::idPassed);
        Activity main = AppHost.startAndLogin(b.phone, "123456");
        String id = "请先绑定身份证！";
        String tb = "请在身份证审核通过后再绑定淘宝！";
        // Each case holds the state code, the three bound values, the expected statuses and the
        // expected tap results, all as List.toString strings. In states -1, 0 and 2 the first row
        // is not yet passed, so rows two to four give the ID toast and row five gives its own
        // toast. From state 1 onward the first row reads bound. Example: state 3 with a bank
        // number and a qq value gives rows two and four bound, row three unbound (opening a new
        // binding, "+"), and row five pending, which opens the show screen.
        Object[][] cases = {
                {-1, "", "", "", "[未绑定, 未绑定, 未绑定, 未绑定, 未绑定]",
                        "[BindInfoDetailActivity+, " + id + ", " + id + ", " + id + ", " + tb + "]"},
                {0, "", "", "", "[审核中, 未绑定, 未绑定, 未绑定, 未绑定]",
                        "[BindInfoShowActivity, " + id + ", " + id + ", " + id + ", " + tb + "]"},
                {2, "", "", "", "[审核未通过, 未绑定, 未绑定, 未绑定, 未绑定]",
                        "[BindInfoDetailActivity+, " + id + ", " + id + ", " + id + ", " + tb + "]"},
                {1, "", "", "", "[已绑定, 未绑定, 未绑定, 未绑定, 未绑定]",
                        "[BindInfoShowActivity, BindInfoDetailActivity+, BindInfoDetailActivity+, BindInfoDetailActivity+, BindTbActivity]"},
                {3, "6222020200112233445", "", "10001", "[已绑定, 已绑定, 未绑定, 已绑定, 审核中]",
                        "[BindInfoShowActivity, BindInfoShowActivity, BindInfoDetailActivity+, BindInfoShowActivity, BindInfoShowActivity]"},
                {5, "", "wx", "", "[已绑定, 未绑定, 已绑定, 未绑定, 审核未通过]",
                        "[BindInfoShowActivity, BindInfoDetailActivity+, BindInfoShowActivity, BindInfoDetailActivity+, BindTbActivity]"},
                {4, "6222020200112233445", "wx", "10001", "[已绑定, 已绑定, 已绑定, 已绑定, 已绑定]",
                        "[BindInfoShowActivity, BindInfoShowActivity, BindInfoShowActivity, BindInfoShowActivity, BindInfoShowActivity]"},
        };
        for (Object[] c : cases) {
            // the reloads of the last case are answered before the state changes
            AppHost.run(1500);
            state(b, (Integer) c[0], (String) c[1], (String) c[2], (String) c[3]);
            // the binding tasks screen reloads the user's data when it shows
            BindInfoActivity tasks = AppHost.launch(BindInfoActivity.class);
            ListView list = tasks.findViewById(R.id.lv_bangdingrenwu);
            // The boolean from waitFor is ignored. If the wait runs out, the assertEquals that
            // follows fails with the state code in its message.
            AppHost.waitFor(() -> statuses(list).equals(c[4]), 20000);
            assertEquals("state " + c[0], c[4], statuses(list));
            assertEquals("state " + c[0], c[5], outcomes(list).toString());
            // the account tab has the same rows and the same rule
            AppHost.click(main, R.id.btn_main_home);
            AppHost.click(main, R.id.btn_main_userinfo);
            ListView account = main.findViewById(R.id.lv_userinfo);
            AppHost.waitFor(() -> statuses(account).equals(c[4]), 20000);
            assertEquals("state " + c[0], c[5], outcomes(account).toString());
            // Only state 1 (ID passed, nothing else bound) also checks that the reward button
            // refuses with a toast.
            if ((Integer) c[0] == 1) {
                AppHost.click(tasks, R.id.btn_bangdingrenwu_lingqujiangli);
                assertEquals("完成全部绑定任务后才能领取奖励！", toast());
            }
        }
    }

    /**
     * Builds each row's view through the adapter with no view to reuse and reads its status text.
     * Joining with List.toString gives the "[a, b, ...]" form used in the case table.
     */
    static String statuses(ListView list) {
        List<String> s = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            s.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_status_userinfo)).getText().toString());
        }
        return s.toString();
    }

    /**
     * Returns the toast this save showed, or null when it showed none; the successful save below
     * relies on that null.
     */
    static String saveIdCard(Activity form, String name, String number) {
        ShadowToast.reset();
        type(form, R.id.ev_shenfenzhengxinxi_zhenshixingming, name);
        type(form, R.id.ev_shenfenzhengxinxi_shenfenzhenghao, number);
        AppHost.click(form, R.id.btn_bangdingshenfenzheng_baocun);
        return toast();
    }

    /**
     * The checks are asserted in the order the form applies them. The photo button needs a number
     * first. Saving needs the front photo. After the photo, the form checks the name, the number,
     * the number's format, whether the name and number match, and then the age.
     */
    @Test
    public void idCardChecksAndAgeRule() throws Exception {
        Buyer b = newBuyer(x -> { });
        Activity main = AppHost.startAndLogin(b.phone, "123456");
        AppHost.click(main, R.id.btn_main_userinfo);
        row(main, R.id.lv_userinfo, 0);
        BindInfoDetailActivity form = next(BindInfoDetailActivity.class);
        AppHost.click(form, R.id.imgbtn_bangdingshenfenzheng_zhengmianzhao);
        assertEquals("身份证号不能为空", toast());
        assertEquals("请上传身份证正面照", saveIdCard(form, "王五", AccountSteps.idNumber(30)));
        AppHost.click(form, R.id.imgbtn_bangdingshenfenzheng_zhengmianzhao);
        AppHost.click(form, R.id.iv_look_example);
        AccountSteps.takePhoto(form);
        assertEquals("请输入姓名", saveIdCard(form, "", AccountSteps.idNumber(30)));
        assertEquals("请输入身份证号", saveIdCard(form, "王五", ""));
        // Fourteen digits is neither of the accepted lengths, so the format check rejects it.
        assertEquals("请输入正确的身份证号", saveIdCard(form, "王五", "11010119900101"));
        String n = AccountSteps.idNumber(30);
        // Passing the same generated number as both name and number fails the name-and-number
        // match even though the number itself is well formed.
        assertEquals("请检查姓名或身份证号是否有误", saveIdCard(form, n, n));
        // age by birth year: 18 to 40 pass; a 15-digit number reads no year there and fails too
        assertEquals("年龄不符合", saveIdCard(form, "王五", AccountSteps.idNumber(17)));
        assertEquals("年龄不符合", saveIdCard(form, "王五", AccountSteps.idNumber(41)));
        assertEquals("年龄不符合", saveIdCard(form, "王五", "110101900101123"));
        String adult = AccountSteps.idNumber(18);
        // By the cases above, idNumber's argument is the age the number gives: 17 and 41 fail, 18
        // passes.
        assertEquals(null, saveIdCard(form, "王五", adult));
        // A successful save finishes the form, and the server's record then holds the saved
        // number.
        assertTrue(AppHost.waitFor(form::isFinishing, 8000));
        assertEquals(adult, b.SFZBH);
    }

    /**
     * Runs the looper for 600 ms after tapping verify so the bank lookup's reply is handled before
     * the toast is read.
     */
    static String verify(Activity form, String number, String again) {
        ShadowToast.reset();
        type(form, R.id.et_savebank_number, number);
        type(form, R.id.et_savebank_number2, again);
        AppHost.click(form, R.id.btn_verify_bank_no);
        AppHost.run(600);
        return toast();
    }

    static String submit(Activity form) {
        ShadowToast.reset();
        AppHost.click(form, R.id.btn_savebank_submit);
        return toast();
    }

    static String bankName(Activity form) {
        TextView name = form.findViewById(R.id.tv_savebank_bankname);
        // Appending " (locked)" when the field is disabled lets one string comparison check both
        // the bank name and whether it can still be changed.
        return name.getText() + (name.isEnabled() ? "" : " (locked)");
    }

    @Test
    public void bankFormChecksInOrder() {
        Buyer b = newBuyer(AccountSteps::idPassed);
        Activity main = AppHost.startAndLogin(b.phone, "123456");
        AppHost.click(main, R.id.btn_main_userinfo);
        row(main, R.id.lv_userinfo, 1);
        BindInfoDetailActivity form = next(BindInfoDetailActivity.class);
        View bottom = form.findViewById(R.id.ll_bank_bottom);
        // The first three checks need no lookup: an empty number, a number too short, and two
        // entries that differ.
        assertEquals("请输入银行账号", verify(form, "", ""));
        assertEquals("请输入正确的银行账号", verify(form, "62220202", "62220202"));
        assertEquals("两次输入的银行账号不一致", verify(form, "6222020200112233999", "6222020200112233990"));
        // the lookup: a bank the app does not take, a card of no known bank, a bank it takes
        assertEquals("不支持当前卡号", verify(form, "6217991000000000001", "6217991000000000001"));
        // A card the app refuses keeps the bottom part of the form hidden.
        assertEquals(View.GONE, bottom.getVisibility());
        // A card with no known bank shows no toast. It opens the bottom part with an empty,
        // editable bank name, so submit next asks for the bank name.
        assertEquals(null, verify(form, "6230000000000000001", "6230000000000000001"));
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals("", bankName(form));
        assertEquals("请选择银行名称", submit(form));
        AppHost.click(form, R.id.tv_savebank_bankname);
        ChooseBankNameActivity banks = next(ChooseBankNameActivity.class);
        row(banks, R.id.lv_bank_name, 0);
        // Hands the chooser's chosen row back to the form as its result, filling the bank name.
        // Submit then moves on to the location check.
        AccountSteps.returnResult(form, banks);
        assertEquals("请选择开户银行所在地", submit(form));
        // Clearing the number sends submit back to its first check, showing that submit re-checks
        // the number before the later fields.
        type(form, R.id.et_savebank_number, "");
        assertEquals("请输入银行账号", submit(form));
        // A number of a known bank fills the name and disables the field. The bottom part stays
        // visible.
        assertEquals(null, verify(form, "6222020200112233999", "6222020200112233999"));
        assertEquals("中国工商银行 (locked)", bankName(form));
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // No submit got past its checks, so the server's bank number is still empty.
        assertEquals("", b.YHZH);
    }
}
