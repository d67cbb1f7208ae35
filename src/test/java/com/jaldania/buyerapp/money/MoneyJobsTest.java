/*
 * Drives the money screens from login through AppHost, setting balances on the server's Buyer and
 * adding records through its Store, then reading balances back from the Buyer. list() opens a
 * money list from a home button and waits until a text starting with "最后更新" shows, which is the
 * sign that it has loaded. rows() counts only record rows, withdraw() opens the withdraw screen
 * from a list, and submit() fills the amount and password and taps submit. Each test starts logged
 * out because reset clears TApplication's login fields.
 */
package com.jaldania.buyerapp.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stubhost.AppHost.click;
import static stubhost.AppHost.follow;
import static stubhost.AppHost.texts;
import static stubhost.AppHost.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.account.B_SpreadActivity;
import com.jaldania.buyerapp.activity.account.MoneyDetailActivity;
import com.jaldania.buyerapp.activity.account.MoneyListActivity;
import com.jaldania.buyerapp.activity.account.MoneyProcessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubhost.AppHost;
import stubserver.Buyer;
import stubserver.HostRunner;
import stubserver.Store;

/** Money lists and a record's detail, withdraw, spread page: from the start against the stand-in server. */
@RunWith(HostRunner.class)
public class MoneyJobsTest {
    static final Store STORE = HostRunner.SERVER.store;

    @Before
    public void reset() {
        // Clears the static login flag, token and forced-update flag on TApplication so each
        // test's startAndLogin begins from a logged-out app.
        TApplication.logined = false;
        TApplication.TOKEN = "";
        TApplication.mustUpdate = false;
    }

    static boolean shows(Activity a, String text) {
        // True only when some text in the window's view tree equals the given text exactly; a text
        // that merely contains it does not count.
        return texts(a.getWindow().getDecorView()).contains(text);
    }

    /** Home's money button (btn_benjinzongji or btn_commission) to its list, loaded. */
    static Activity list(Activity main, int button) {
        click(main, button);
        Activity list = follow();
        assertEquals(MoneyListActivity.class, list.getClass());
        assertTrue(waitFor(() -> texts(list.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("最后更新")), 8000));
        return list;
    }

    static int rows(Activity list) {
        ListView lv = list.findViewById(R.id.lv_zijinmingxi);
        // Header and footer views are taken off the adapter count, so the count stays equal to the
        // number of records whether or not the load-more footer is present.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The principal list pages by ten (加载更多), a row opens its detail; the commission list has its own records. */
    @Test
    public void moneyListsPageAndOpenARecord() {
        String phone = AppHost.newBuyer("3");
        Buyer b = STORE.byPhone(phone);
        // Twelve principal records with amounts 1 to 12 are more than one page of ten. The single
        // commission record checks that the two lists do not mix.
        for (int i = 1; i <= 12; i++) STORE.addMoney(b, Store.PRINCIPAL, i, "任务本金", "本金返还" + i, "已完成");
        STORE.addMoney(b, Store.COMMISSION, 1.5, "任务佣金", "佣金到账", "已完成");
        Activity main = AppHost.startAndLogin(phone, "123456");

        Activity principal = list(main, R.id.btn_benjinzongji);
        assertTrue(shows(principal, "本金总计"));
        assertEquals(10, rows(principal));
        ListView lv = principal.findViewById(R.id.lv_zijinmingxi);
        // The last adapter position is the load-more footer. Clicking its view fetches the next
        // page, taking the rows from 10 to 12.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick(); // 加载更多
        assertTrue(waitFor(() -> rows(principal) == 12, 8000));
        AppHost.show(principal, "money-principal");
        // Position 1 is the first record after the header. It shows record 12, so the list puts
        // the newest record first.
        lv.performItemClick(null, 1, 1);
        Activity detail = follow();
        assertEquals(MoneyDetailActivity.class, detail.getClass());
        assertTrue(shows(detail, "内容：本金返还12"));
        // The balance is written in the format Store.money gives, so the detail and the server
        // must agree on it.
        assertTrue(shows(detail, "余额：" + Store.money(b.ZHBJYE)));
        AppHost.show(detail, "money-detail");

        Activity commission = list(main, R.id.btn_commission);
        AppHost.show(commission, "money-commission");
        assertTrue(shows(commission, "奖励收益"));
        assertEquals(1, rows(commission));
        assertTrue(shows(commission, "任务奖励")); // 佣金 is shown as 奖励
    }

    static MoneyProcessActivity withdraw(Activity list) {
        click(list, R.id.tv_zijinmingxi_tixian);
        Activity process = follow();
        assertEquals(MoneyProcessActivity.class, process.getClass());
        return (MoneyProcessActivity) process;
    }

    static void submit(Activity process, String amount, String password) {
        ((EditText) process.findViewById(R.id.et_money_process_money)).setText(amount);
        ((EditText) process.findViewById(R.id.et_money_process_password)).setText(password);
        ShadowToast.reset();
        // The toast was cleared just before the tap, so a null latest toast means the submit
        // showed none.
        click(process, R.id.btn_money_process_submit);
    }

    /** A commission withdrawal is confirmed, requested, and the list then shows the balance after it. */
    @Test
    public void withdrawCommission() {
        String phone = AppHost.newBuyer("3");
        Buyer b = STORE.byPhone(phone);
        // With a balance of 20, withdrawing 5.5 leaves 14.5. The reloaded list shows that balance
        // with two decimals, as "余额:14.50".
        b.ZHYJYE = 20;
        Activity main = AppHost.startAndLogin(phone, "123456");
        Activity process = withdraw(list(main, R.id.btn_commission));
        submit(process, "5.5", "123456");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btn_dialog_positive).performClick();
        assertTrue(waitFor(process::isFinishing, 8000));
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        assertEquals(14.5, b.ZHYJYE, 1e-9);
        Activity after = list(main, R.id.btn_commission);
        assertTrue(shows(after, "奖励提现"));
        assertTrue(shows(after, "余额:14.50"));
    }

    /** The withdraw entry needs a balance; then the amount and password checks come in this order, each with its message. */
    @Test
    public void withdrawChecksInOrder() {
        String phone = AppHost.newBuyer("3");
        Buyer b = STORE.byPhone(phone);
        // A principal balance of 0 makes the withdraw entry refuse with a toast and start no
        // screen. The commission balance of 10 is the limit for the amount checks.
        b.ZHBJYE = 0;
        b.ZHYJYE = 10;
        Activity main = AppHost.startAndLogin(phone, "123456");
        Activity principal = list(main, R.id.btn_benjinzongji);
        click(principal, R.id.tv_zijinmingxi_tixian);
        assertEquals("余额不足了", ShadowToast.getTextOfLatestToast());
        assertNull(follow());

        Activity process = withdraw(list(main, R.id.btn_commission));
        // Each case gets past all earlier checks and fails exactly one, and the table follows the
        // order the screen checks in. For example, "10.01" is well formed and above 0 but exceeds
        // the balance of 10, while "10" with an empty password only fails the password check.
        String[][] cases = {
                {"", "123456", "您还未输入金额"},
                {"1.234", "123456", "您输入的金额格式有误，请重新输入"},
                {"-1", "123456", "您输入的金额格式有误，请重新输入"},
                {"0", "123456", "提现金额必须大于0元，请重新输入"},
                {"10.01", "123456", "您输入的金额超出可提现的最大金额，请重新输入"},
                {"10", "", "您还未输入密码"},
                {"10", "654321", "密码有误，请核对后再提交"},
        };
        for (String[] c : cases) {
            submit(process, c[0], c[1]);
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        submit(process, "10", "123456");
        // Valid input shows no toast and opens a confirm dialog instead. Cancelling it leaves the
        // server balance at 10.
        assertNull(ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
        AppHost.run(500);
        assertEquals(10, b.ZHYJYE, 1e-9);
        b.ZHYJYE = 5; // the server refuses; the button comes back for another try
        submit(process, "10", "123456");
        // The server now refuses the 10 because the balance is 5. The refusal shows as a toast,
        // and the submit button is enabled again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        assertTrue(waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertTrue(process.findViewById(R.id.btn_money_process_submit).isEnabled());
    }

    /** Home row 推广赚金 shows today's spread income. */
    @Test
    public void spreadPageShowsTodaysIncome() {
        String phone = AppHost.newBuyer("3");
        STORE.addMoney(STORE.byPhone(phone), Store.COMMISSION, 2.5, "推广奖励", "邀请好友完成任务", "已完成");
        Activity main = AppHost.startAndLogin(phone, "123456");
        ((ListView) main.findViewById(R.id.lv_homepage)).performItemClick(null, 2, 2);
        Activity spread = follow();
        assertEquals(B_SpreadActivity.class, spread.getClass());
        assertTrue(shows(spread, "2.50元"));
        AppHost.show(spread, "spread");
    }
}
