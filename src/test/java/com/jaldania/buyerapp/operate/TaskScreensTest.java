/*
 * Opens each task kind's operate screen from its order's detail screen, and runs the browse,
 * review and PC orders through to submit. open makes and logs in a new buyer, then openOrder takes
 * an order, launches the detail screen, taps the operate button, confirms a new notice dialog if
 * one appears, and follows to the started screen. The static phone and orderId are shared: order()
 * looks orderId up in the server's store, and OtherOperateTest relies on both. A buyer must be
 * logged in before openOrder, and openOrder must run before order().
 */
package com.jaldania.buyerapp.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static stubhost.AppHost.click;
import static stubhost.AppHost.follow;
import static stubhost.AppHost.texts;
import static stubhost.AppHost.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.activity.task.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubhost.AppHost;
import stubserver.TaskRoutes;
import stubserver.TaskStore;
import stubserver.HostRunner;

/** Operating the other task kinds, each operate screen opened from its order's detail screen. */
@RunWith(HostRunner.class)
public class TaskScreensTest {
    /**
     * Static so that OtherOperateTest can use them; each open or openOrder overwrites them, so
     * order() always refers to the most recently taken order.
     */
    static String phone;
    static String orderId;

    @Before
    public void reset() {
        // Clears the login statics so that each test's startAndLogin begins from logged out.
        OperateHost.reset();
    }

    /** A fresh buyer's order of the task, its detail screen, its operate button (and the notice before it). */
    static Activity open(Class<? extends Activity> detail, int handle, String taskId, String taskType) {
        return open(detail, handle, taskId, taskType, null);
    }

    /** As above, the order's time (if given) set on the server. */
    static Activity open(Class<? extends Activity> detail, int handle, String taskId, String taskType, String orderTime) {
        phone = AppHost.newBuyer("9");
        AppHost.startAndLogin(phone, "123456");
        return openOrder(detail, handle, taskId, taskType, orderTime);
    }

    /**
     * Needs phone to be set and logged in already; open does this, and the multi-kind test does it
     * once for all of its orders.
     */
    static Activity openOrder(Class<? extends Activity> detail, int handle, String taskId, String taskType, String orderTime) {
        // Stored before the optional time change, because order() finds the record through
        // orderId.
        orderId = OperateHost.order(phone, taskId, taskType);
        // Writes straight to the server's record, so the detail screen loads this order time; with
        // null the server's own time stays.
        if (orderTime != null) order().XDSJ = orderTime;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), detail);
        i.putExtra("orderid", orderId);
        i.putExtra("tasktype", taskType);
        Activity d = AppHost.launch(detail, i);
        // The operate button being enabled is taken as the sign that the detail screen has loaded
        // its order, waiting up to 8 s.
        assertTrue(waitFor(() -> d.findViewById(handle).isEnabled(), 8000));
        // the task's info comes in its own reply, which the operate button hands on
        AppHost.run(2000);
        // The latest dialog before the tap is remembered, so that a dialog left over from earlier
        // is not mistaken for the notice.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(d, handle);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // Only a new dialog that is showing is confirmed; with no notice, the tap alone starts the
        // operate screen.
        if (notice != null && notice != before && notice.isShowing()) {
            notice.getButton(Dialog.BUTTON_POSITIVE).performClick();
            AppHost.idle();
        }
        Activity op = follow();
        // follow returns the activity the tap started; null means the operate button started
        // nothing.
        assertNotNull(op);
        // Gives the operate screen 2.5 s to load before it is shown and handed back.
        AppHost.run(2500);
        AppHost.show(op, op.getClass().getSimpleName());
        return op;
    }

    /**
     * The timed, activity, keyword and taokouling-code orders, the PC browse and the mark task: each operate screen
     * opens from its order's detail screen with the task info it asks for (one buyer, each order cancelled after).
     */
    @Test
    public void otherOperateScreensShowTheirTasks() {
        // Each row holds the detail screen, its operate button, the task id, the task type, the
        // expected operate screen, and a text that screen must show once its task info arrives.
        Object[][] kinds = {
                {O_TaoBaoXiangQingTklActivity.class, R.id.btn_order_detail_handle_task, "20012", "2", O_TaoBaoCaoZuoBuyTklActivity.class, "￥Xq8w3Lk2Pz9￥"},
                {O_TaoBaoXiangQingBuyTimingActivity.class, R.id.btn_order_detail_handle_task, "20014", "4", O_TaoBaoCaoZuoBuyTimingActivity.class, "婴儿湿巾 80抽"},
                {O_TaoBaoXiangQingBuyHDActivity.class, R.id.btn_order_detail_handle_task, "20015", "5", O_TaoBaoCaoZuoBuyHDActivity.class, "聚划算"},
                {O_TaoBaoXiangQingBuyKeyActivity.class, R.id.btn_order_detail_handle_task, "20017", "7", O_TaoBaoCaoZuoBuyKeyActivity.class, "答案提示：春**里（共4个字）"},
                {O_TaoBaoXiangQingScanActivity.class, R.id.btn_order_detail_handle_task_scan, "20016", "6", O_TaoBaoCaoZuoScanPCActivity.class, "登山包 40L"},
                {O_NewDaBiaoDetailActivity.class, R.id.btn_order_detail_handle_task, "20019", "9", O_NewDaBiaoCaoZuoActivity.class, "竞品-2信息"}};
        // One buyer takes all six orders, so openOrder is called directly rather than open, which
        // would make a new buyer each time.
        phone = AppHost.newBuyer("9");
        AppHost.startAndLogin(phone, "123456");
        for (Object[] k : kinds) {
            @SuppressWarnings("unchecked")
            Activity op = openOrder((Class<? extends Activity>) k[0], (Integer) k[1], (String) k[2], (String) k[3], null);
            assertEquals(k[4], op.getClass());
            // Waits up to 20 s for the text to show up anywhere in the screen's view tree; the
            // text doubles as the failure message.
            assertTrue((String) k[5], waitFor(() -> texts(op.getWindow().getDecorView()).toString().contains((String) k[5]), 20000));
            // Each order is cancelled with reason 0 before the next one is taken by the same
            // buyer.
            AppHost.stalk(phone, "cancelOrder", "orderId=" + orderId + "&reason=0");
        }
    }

    /** The order's state on the stand-in server. */
    static TaskStore.Order order() {
        // A linear scan by DDBH; it returns null when no order matches, so callers reading DDZT
        // would then throw.
        for (TaskStore.Order o : TaskRoutes.store.orders) if (o.DDBH.equals(orderId)) return o;
        return null;
    }

    /** The browse task: screenshots, the goal product, submit (the order is done: "3"). */
    @Test
    public void browseTask() {
        Activity op = open(O_TaoBaoXiangQingScanActivity.class, R.id.btn_order_detail_handle_task_scan, "20011", "1");
        // Task 20011 of type 1 opens the plain browse screen, not the PC one that type 6 opens.
        assertEquals(O_TaoBaoCaoZuoScanActivity.class, op.getClass());
        // Three shots three minutes apart; the wait checks the first and third result views.
        OperateHost.pick(op, -1, OperateHost.shots("s", BuyOperateTest.T0, 3 * BuyOperateTest.MIN, 3));
        assertTrue(waitFor(() -> BuyOperateTest.uploaded(op, R.id.tv_upload_result_4_1, R.id.tv_upload_result_4_3), 10000));
        // Two more shots one minute apart from T0+20 min; this batch is given a fixed 3 s run
        // rather than a wait on its views.
        OperateHost.pick(op, -1, OperateHost.shots("c", BuyOperateTest.T0 + 20 * BuyOperateTest.MIN, BuyOperateTest.MIN, 2));
        AppHost.run(3000);
        BuyOperateTest.clip("https://item.taobao.com/item.htm?id=5600000011");
        click(op, R.id.et_handle_task_copy_link_scan);
        click(op, R.id.btn_handle_task_submit_taskall_scan);
        assertTrue(String.valueOf(BuyOperateTest.toast()), waitFor(op::isFinishing, 8000));
        assertEquals("3", order().DDZT);
    }

    /** A refunded order's review: the review text copied, the review and delivery screenshots, submit. */
    @Test
    public void confirmReceiptAndReview() {
        phone = AppHost.newBuyer("3");
        AppHost.startAndLogin(phone, "123456");
        orderId = OperateHost.order(phone, "20010", "0");
        // Pays the order on the server at 59.00 first, so that the record is already past payment.
        AppHost.stalk(phone, "commitOrder", "orderId=" + orderId + "&taskType=0&payMoney=59.00&tbOrderNo=2024060110000000010");
        // Sets the state directly on the server record so that the detail screen enables the
        // review button.
        order().DDZT = "2"; // the seller refunded and shipped
        order().XDSJ = "2024-06-01 10:00:00";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), O_TaoBaoXiangQingBuyActivity.class);
        // Passes fromlist 1 and the order time the same way the order list would.
        i.putExtra("orderid", orderId).putExtra("tasktype", "0").putExtra("fromlist", 1).putExtra("ordertime", order().XDSJ);
        Activity d = AppHost.launch(O_TaoBaoXiangQingBuyActivity.class, i);
        assertTrue(waitFor(() -> d.findViewById(R.id.btn_order_detail_make_reputation).isEnabled(), 8000));
        click(d, R.id.btn_order_detail_make_reputation);
        Activity rep = follow();
        assertEquals(O_TaoBaoMakeReputationActivity.class, rep.getClass());
        AppHost.run(2500);
        AppHost.show(rep, "reputation");
        click(rep, R.id.tx_make_reputation_keyword_btn);
        assertEquals("已复制评语", BuyOperateTest.toast());
        click(rep, R.id.tv_make_reputation_submit);
        // A submit before any review screenshot has been picked is refused with this toast.
        assertEquals("您还未上传评价截图！", BuyOperateTest.toast());
        // Two review shots, one minute apart, sent in a single picker answer.
        OperateHost.pick(rep, -1, OperateHost.shots("r", BuyOperateTest.T0, BuyOperateTest.MIN, 2));
        AppHost.run(3000);
        click(rep, R.id.tv_make_reputation_submit);
        assertTrue(String.valueOf(BuyOperateTest.toast()), waitFor(rep::isFinishing, 8000));
        assertEquals("3", order().DDZT);
    }

    /** The PC order: camera shots of the computer screen, the goal product, the order check, submit (paid: "1"). */
    @Test
    public void pcOrderWithCameraShots() {
        Activity op = open(O_TaoBaoXiangQingBuyActivity.class, R.id.btn_order_detail_handle_task, "20013", "3");
        assertEquals(O_TaoBaoCaoZuoBuyPCActivity.class, op.getClass());
        // Nine camera targets; with three minutes per index, the shots run from T0 to T0+24 min
        // (index 8).
        int[] views = {R.id.ibt_handle_task_search_result, R.id.ibt_handle_task_product1, R.id.ibt_handle_task_product2,
                R.id.ibt_handle_task_product1_of_shop, R.id.ibt_handle_task_product2_of_shop, R.id.ibt_handle_task_product3_of_shop,
                R.id.ibt_handle_task_product4_of_shop, R.id.ibt_handle_task_chat_pic, R.id.ibt_handle_task_pay_pic};
        for (int i = 0; i < views.length; i++) {
            OperateHost.camera(op, views[i], BuyOperateTest.T0 + i * 3 * BuyOperateTest.MIN);
            AppHost.run(300);
        }
        // Checks the first view of the search row, the last product row and the pay row.
        assertTrue(waitFor(() -> BuyOperateTest.uploaded(op, R.id.tv_upload_result_1_1, R.id.tv_upload_result_2_4,
                R.id.tv_upload_result_3_2), 15000));
        BuyOperateTest.clip("https://item.taobao.com/item.htm?id=5600000013");
        click(op, R.id.et_handle_task_copy_link);
        // Stores the session as order_cookie before the order number is pasted; the pay field is
        // then expected to fill with 99.00.
        com.jaldania.buyerapp.TApplication.instance.getPreferencesUtil().putString("order_cookie", BuyOperateTest.SESSION);
        BuyOperateTest.clip("2024060110000000013");
        click(op, R.id.et_handle_task_input_tb_order);
        assertTrue(waitFor(() -> "99.00".equals(BuyOperateTest.field(op, R.id.et_handle_task_input_pay)), 8000));
        click(op, R.id.btn_handle_task_submit_taskall);
        assertTrue(String.valueOf(BuyOperateTest.toast()), waitFor(op::isFinishing, 8000));
        // After a PC order's submit the order is paid ("1"), not done as in the browse tasks.
        assertEquals("1", order().DDZT);
    }
}
