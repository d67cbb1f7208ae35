/*
 * Exercises the buyer's order list in the main screen's task tab and the order detail screens it
 * opens, against the stub server's order store. myOrders switches to the tab and waits for rows,
 * orderIds reads order ids from the list adapter, and open taps the row whose id ends with a given
 * suffix and follows the screen it starts. Tests either log in as the seeded buyer or create a
 * fresh one and take orders through AppHost.stalk; the same call later reads an order back to
 * check its server state. Waits with AppHost.run let late replies from one screen land before the
 * next step, so they don't change the list under test.
 */
package com.jaldania.buyerapp.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubhost.AppHost.click;
import static stubhost.AppHost.follow;
import static stubhost.AppHost.texts;
import static stubhost.AppHost.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.activity.main.ContactSellerActivity;
import com.jaldania.buyerapp.activity.main.My_MainActivity;
import com.jaldania.buyerapp.activity.task.CancleOrderActivity;
import com.jaldania.buyerapp.activity.task.O_NewDaBiaoDetailActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoCaoZuoBuyPCActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoMakeReputationActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingBuyActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingBuyHDActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingBuyKeyActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingBuyTimingActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingScanActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingTklActivity;
import com.jaldania.buyerapp.entity.ItemOrderEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubhost.AppHost;
import stubserver.HostRunner;
import stubserver.TaskRoutes;
import stubserver.TaskStore;

/** My orders in the task tab, and an order's detail screen with its cancel, appeal, operate and review. */
@RunWith(HostRunner.class)
public class OrderDetailTest {

    static boolean shows(Activity a, String text) {
        // contains matches a view's whole text, so a partial string does not count.
        return texts(a.getWindow().getDecorView()).contains(text);
    }

    /** The task tab of the main screen, with its orders loaded. */
    static ListView myOrders(Activity main) {
        click(main, R.id.btn_main_task);
        ListView list = main.findViewById(R.id.lv_yijierenwu);
        // The tab's orders load asynchronously; the wait ends once at least one order row is in
        // the adapter.
        assertTrue(waitFor(() -> !orderIds(list).isEmpty(), 8000));
        return list;
    }

    /** The orders in the list, as their ids show. */
    static java.util.List<String> orderIds(ListView list) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Adapter items that aren't ItemOrderEntity are skipped, so the result holds order ids
            // only.
            if (item instanceof ItemOrderEntity) ids.add(((ItemOrderEntity) item).getOrderID());
        }
        return ids;
    }

    /** Taps the order's row and returns the screen it opens. */
    static Activity open(ListView list, String orderId) {
        // Position 0 is never tried. Matching by suffix lets callers pass a short id: the list
        // shows ids padded to ten digits, so 900004 matches 0000900004.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ItemOrderEntity && ((ItemOrderEntity) item).getOrderID().endsWith(orderId)) {
                // Goes through the list's item-click listener as a tap would.
                list.performItemClick(null, i, i);
                return follow();
            }
        }
        throw new AssertionError("no order " + orderId);
    }

    /** The seeded buyer's orders, by tab, each to the detail screen of its type. */
    @Test
    public void myOrdersOpenTheirDetailScreens() {
        Activity main = AppHost.startAndLogin("13800000001", "123456");
        ListView list = myOrders(main);
        AppHost.show(main, "my-orders");
        // The seeded buyer's six orders, highest id first.
        assertEquals(java.util.Arrays.asList("0000900006", "0000900005", "0000900004", "0000900003", "0000900002", "0000900001"), orderIds(list));
        Activity key = open(list, "900004");
        assertEquals(O_TaoBaoXiangQingBuyKeyActivity.class, key.getClass());
        assertTrue(waitFor(() -> shows(key, "已收货"), 8000));
        AppHost.run(1100); // taps within a second of the last are ignored
        assertEquals(O_NewDaBiaoDetailActivity.class, open(list, "900005").getClass());
        // The filter tab reloads the list until only order 0000900001 remains.
        click(main, R.id.btn_task_state_waiting_money);
        assertTrue(waitFor(() -> orderIds(list).equals(java.util.Collections.singletonList("0000900001")), 8000));
    }

    /** My orders' paging: ten orders a page, the footer appends the next, a short page ends it, and a row of it opens. */
    @Test
    public void myOrdersLoadMorePages() {
        String phone = AppHost.newBuyer("3");
        java.util.List<String> mine = new java.util.ArrayList<>();
        // The store is locked while orders are added, so a server request can't read the list
        // half-built.
        synchronized (TaskRoutes.store) {
            for (int i = 0; i < 15; i++) {
                TaskStore.Order o = new TaskStore.Order();
                o.DDBH = String.valueOf(HostRunner.SERVER.store.nextId());
                o.RWBH = "20016"; // 电脑浏览任务, type 6
                o.B_ID = HostRunner.SERVER.store.byPhone(phone).id;
                // Order times go back one minute per order, from 10:59 for i=0 to 10:45 for i=14,
                // so newest-first order matches insertion order.
                o.XDSJ = "2024-06-01 10:" + (59 - i) + ":00"; // newest first
                o.DDZT = "4";
                TaskRoutes.store.orders.add(o);
                // Padded to ten digits as the list shows them, e.g. 12345 becomes 0000012345.
                mine.add(String.format("%010d", Long.parseLong(o.DDBH)));
            }
        }
        ListView list = myOrders(AppHost.startAndLogin(phone, "123456"));
        // The first page is the ten newest orders.
        assertTrue(waitFor(() -> orderIds(list).equals(mine.subList(0, 10)), 8000));
        AppHost.run(1000); // a first-page reply still on its way lands before the tap
        assertEquals(mine.subList(0, 10), orderIds(list));
        View footer = AppHost.footer(list);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // The footer fetches the remaining five; a page shorter than ten ends paging and hides the
        // footer.
        footer.performClick();
        assertTrue(waitFor(() -> orderIds(list).equals(mine), 8000));
        assertEquals(View.GONE, footer.getVisibility());
        // mine.get(12) is on the second page, so this checks that appended rows open too.
        Activity detail = open(list, mine.get(12));
        assertEquals(O_TaoBaoXiangQingScanActivity.class, detail.getClass());
        assertTrue(waitFor(() -> shows(detail, mine.get(12)), 8000));
    }

    /** An order taken by a fresh buyer: its detail, appeal (the seller's contact), operate, and cancel with a reason. */
    @Test
    public void orderDetailAppealOperateAndCancel() throws Exception {
        String phone = AppHost.newBuyer("3");
        Activity main = AppHost.startAndLogin(phone, "123456");
        // Taking task 20013 as type 3 returns the new order's id in data.
        String order = new org.json.JSONObject(AppHost.stalk(phone, "acceptOrder", "taskId=20013&taskType=3")).getString("data");
        Activity detail = open(myOrders(main), order);
        assertEquals(O_TaoBaoXiangQingBuyActivity.class, detail.getClass());
        // The wait's result isn't asserted here; the same condition is asserted after the
        // screenshot, so a timeout fails there.
        waitFor(() -> shows(detail, "待操作") && shows(detail, "电脑端搜索进店"), 8000);
        AppHost.show(detail, "order-detail-buy");
        assertTrue(shows(detail, "待操作") && shows(detail, "电脑端搜索进店"));
        click(detail, R.id.btn_order_detail_appeal_task);
        // A one-element array lets the lambda keep the followed screen, since the lambda can only
        // capture effectively final locals.
        Activity[] seller = new Activity[1];
        assertTrue(waitFor(() -> (seller[0] = follow()) != null, 8000));
        assertEquals(ContactSellerActivity.class, seller[0].getClass());
        assertTrue(shows(seller[0], "手机号:13700000304"));
        click(detail, R.id.btn_order_detail_contact_seller);
        assertTrue(waitFor(() -> (seller[0] = follow()) != null, 8000));
        assertEquals(ContactSellerActivity.class, seller[0].getClass());
        click(detail, R.id.btn_order_detail_handle_task);
        // The operate button asks first; confirming starts O_TaoBaoCaoZuoBuyPCActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(O_TaoBaoCaoZuoBuyPCActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        click(detail, R.id.btn_order_detail_cancle_task);
        // The cancel screen is started for a result, so the test launches it with the same intent
        // and hands its result back to the detail screen itself.
        Intent asked = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity cancel = AppHost.launch(CancleOrderActivity.class, asked);
        // The third reason view gives reason 2, as the reasons test shows.
        click(cancel, R.id.tv_cancle_order_3);
        shadowOf(detail).receiveResult(asked, shadowOf(cancel).getResultCode(), shadowOf(cancel).getResultIntent());
        Intent[] back = new Intent[1];
        assertTrue(waitFor(() -> AppHost.started().stream().anyMatch(i -> (back[0] = i).getComponent().getClassName()
                .equals(My_MainActivity.class.getName())), 8000));
        // After the cancel, the detail screen goes back to the main screen with fragid 101, and
        // the server's order state becomes 5.
        assertEquals(101, back[0].getIntExtra("fragid", -1));
        assertTrue(AppHost.stalk(phone, "order", "orderId=" + order).contains("\"DDZT\":\"5\""));
    }

    /**
     * CancleOrderActivity's reasons 0..4 (back is 4, which the detail screens take as "keep the order"), and its
     * ten-minute rule: "找不到商品" within ten minutes of taking the order is refused and sets no result.
     */
    @Test
    public void cancelReasonsAndTheTenMinuteRule() {
        // The five reason views give results 0 to 4 in this order, each with RESULT_OK.
        int[] ids = {R.id.tv_cancle_order_1, R.id.tv_cancle_order_2, R.id.tv_cancle_order_3, R.id.tv_cancle_order_4, R.id.tv_cancle_order_5};
        for (int reason = 0; reason < ids.length; reason++) {
            Activity cancel = AppHost.launch(CancleOrderActivity.class, new Intent().putExtra("start", "buy"));
            click(cancel, ids[reason]);
            assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
            assertEquals(reason, shadowOf(cancel).getResultIntent().getIntExtra("cancle", -1));
        }
        // With start "db", the result intent names O_NewDaBiaoDetailActivity, and back gives
        // reason 4.
        Activity back = AppHost.launch(CancleOrderActivity.class, new Intent().putExtra("start", "db"));
        back.onBackPressed();
        assertEquals(4, shadowOf(back).getResultIntent().getIntExtra("cancle", -1));
        assertEquals(O_NewDaBiaoDetailActivity.class.getName(), shadowOf(back).getResultIntent().getComponent().getClassName());

        // One case on each side of ten minutes: 9 minutes (540000 ms) is refused with
        // RESULT_CANCELED and a toast, while 11 minutes (660000 ms) gives RESULT_OK.
        long[] takenAgo = {9 * 60 * 1000, 11 * 60 * 1000};
        for (long ago : takenAgo) {
            // receiveTime is read as the time the order was taken; commit writes it before the
            // screen launches and reads it.
            RuntimeEnvironment.getApplication().getSharedPreferences("JALDANIA", Context.MODE_PRIVATE).edit()
                    .putLong("receiveTime", System.currentTimeMillis() - ago).commit();
            Activity cancel = AppHost.launch(CancleOrderActivity.class, new Intent().putExtra("start", "key"));
            click(cancel, R.id.tv_cancle_order_2);
            // The screen finishes either way; only the result code differs.
            assertTrue(cancel.isFinishing());
            boolean tooSoon = ago < 10 * 60 * 1000;
            assertEquals(tooSoon ? Activity.RESULT_CANCELED : Activity.RESULT_OK, shadowOf(cancel).getResultCode());
            if (tooSoon) assertEquals("您搜索商品的时间是不是太短了点？请再认真找找吧！", ShadowToast.getTextOfLatestToast());
        }
    }

    /** An order's review: only three days after the order; sooner the detail screen says so. */
    @Test
    public void reviewOnlyThreeDaysAfterTheOrder() {
        Activity main = AppHost.startAndLogin("13800000001", "123456");
        // This order's time is more than three days back, so its review opens the review screen.
        Activity detail = open(myOrders(main), "900002"); // paid on 2024-05-08, shipped
        waitFor(() -> shows(detail, "待收货") && detail.findViewById(R.id.btn_order_detail_make_reputation).isEnabled(), 8000);
        AppHost.show(detail, "order-detail-shipped");
        assertTrue(shows(detail, "待收货") && detail.findViewById(R.id.btn_order_detail_make_reputation).isEnabled());
        click(detail, R.id.btn_order_detail_make_reputation);
        assertEquals(O_TaoBaoMakeReputationActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A copy of the detail intent with ordertime set to now, formatted yyyy-MM-dd HH:mm:ss,
        // stands for the same order paid just now.
        Intent recent = new Intent(detail.getIntent()).putExtra("ordertime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        AppHost.run(2000); // the first screen's replies are in before the next screen opens
        Activity soon = AppHost.launch(O_TaoBaoXiangQingBuyActivity.class, recent);
        assertTrue(waitFor(() -> soon.findViewById(R.id.btn_order_detail_make_reputation).isEnabled(), 8000));
        click(soon, R.id.btn_order_detail_make_reputation);
        assertEquals("请在付款三天后评价", ShadowToast.getTextOfLatestToast());
        // A refused review starts nothing.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Every detail screen a taken order opens shows it to operate and cancels it through CancleOrderActivity. */
    @Test
    public void eachDetailScreenCancelsItsOrder() throws Exception {
        String phone = AppHost.newBuyer("12");
        AppHost.startAndLogin(phone, "123456");
        // Each row holds the task type, the detail screen that type opens and that screen's cancel
        // button; type 1's screen has its own cancel id.
        Object[][] screens = {{"1", O_TaoBaoXiangQingScanActivity.class, R.id.btn_order_detail_cancle_task_scan},
                {"2", O_TaoBaoXiangQingTklActivity.class, R.id.btn_order_detail_cancle_task},
                {"4", O_TaoBaoXiangQingBuyTimingActivity.class, R.id.btn_order_detail_cancle_task},
                {"5", O_TaoBaoXiangQingBuyHDActivity.class, R.id.btn_order_detail_cancle_task},
                {"7", O_TaoBaoXiangQingBuyKeyActivity.class, R.id.btn_order_detail_cancle_task},
                {"9", O_NewDaBiaoDetailActivity.class, R.id.btn_order_detail_cancle_task}};
        for (Object[] k : screens) {
            String type = (String) k[0];
            // The task id is 2001 followed by the type, so type 4 takes task 20014, which the
            // screen shows padded as 0000020014.
            String order = new org.json.JSONObject(AppHost.stalk(phone, "acceptOrder", "taskId=2001" + type + "&taskType=" + type)).getString("data");
            @SuppressWarnings("unchecked")
            Class<Activity> screen = (Class<Activity>) k[1];
            // The screen is built directly from orderid and tasktype extras rather than opened
            // from the list.
            ActivityController<Activity> c = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("orderid", order).putExtra("tasktype", type)).setup();
            Activity detail = c.get();
            int cancelId = (Integer) k[2];
            assertTrue(screen.getSimpleName(), waitFor(() -> detail.findViewById(cancelId).isEnabled() && shows(detail, "000002001" + type), 8000));
            click(detail, cancelId);
            Intent asked = shadowOf(detail).getNextStartedActivityForResult().intent;
            Activity cancel = AppHost.launch(CancleOrderActivity.class, asked);
            click(cancel, R.id.tv_cancle_order_4);
            // The result intent names the detail screen that asked for it.
            assertEquals(screen.getName(), shadowOf(cancel).getResultIntent().getComponent().getClassName());
            shadowOf(detail).receiveResult(asked, shadowOf(cancel).getResultCode(), shadowOf(cancel).getResultIntent());
            // The order's server state turns to 5 once the detail screen acts on the result.
            assertTrue(screen.getSimpleName(), waitFor(() -> AppHost.stalk(phone, "order", "orderId=" + order).contains("\"DDZT\":\"5\""), 8000));
            // Closes this type's screen before the next type's screen opens.
            c.pause().stop().destroy();
            AppHost.run(1000); // the closed screen's replies still on their way land before the next opens
        }
    }
}
