/*
 * Drives the buyer app's task flow under Robolectric: a new buyer logs in, opens the task types
 * from the home list, picks a type's task list and takes an order, and each test checks the
 * screens reached, the toasts shown and the rows listed. The tests read and change the server's
 * task records through TaskRoutes.store before the screens load them, and place or cancel orders
 * for the buyer with AppHost.stalk. taskTypes reaches the type screen, shows and taskIds read what
 * a screen displays, and detailAfterTaking opens a take-order screen directly with a built
 * NewTaskEntity. Each result that comes after a request is awaited with waitFor and a limit in
 * milliseconds.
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
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.activity.NewTbDataActivity;
import com.jaldania.buyerapp.activity.task.O_NewDaBiaoDetailActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingBuyActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingBuyHDActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingBuyKeyActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingBuyTimingActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingScanActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingTklActivity;
import com.jaldania.buyerapp.activity.task.TakeOrderTklActivity;
import com.jaldania.buyerapp.entity.NewTaskEntity;
import com.jaldania.buyerapp.activity.task.TakeOrderActivity;
import com.jaldania.buyerapp.activity.task.TaskListActivity;
import com.jaldania.buyerapp.activity.task.TaskTypeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;

import stubhost.AppHost;
import stubserver.HostRunner;
import stubserver.TaskRoutes;
import stubserver.TaskStore;

/** The task types with their counts, the task list of a type, taking an order. */
@RunWith(HostRunner.class)
public class TakeOrderTest {

    /** From the start with a fresh buyer to the task types (home row 接任务). */
    static Activity taskTypes(String phone) {
        // Every test logs in with the password "123456"; only the argument given to newBuyer
        // varies, and the empty one is what ratingGateLeadsToTheRatingUpdate uses to reach the
        // rating gate.
        Activity main = AppHost.startAndLogin(phone, "123456");
        ((ListView) main.findViewById(R.id.lv_homepage)).performItemClick(null, 1, 1);
        // The type screen is whatever activity the row click started.
        return follow();
    }

    /**
     * Matches a whole displayed text, not a part of one, because contains is called on the
     * collection that texts returns; the check for "剩余" in
     * openOrderStopsTheCountsUntilAPullAfterIt calls toString first to match parts.
     */
    static boolean shows(Activity a, String text) {
        return texts(a.getWindow().getDecorView()).contains(text);
    }

    /** Every type row gets its remaining count. */
    @Test
    public void taskTypesShowTheirCounts() {
        Activity types = taskTypes(AppHost.newBuyer("3"));
        assertEquals(TaskTypeActivity.class, types.getClass());
        // The counts arrive after the screen opens, so this waits up to 8 s for exactly nine texts
        // of the form 剩余<digits>单; a missing or tenth count fails.
        assertTrue(waitFor(() -> texts(types.getWindow().getDecorView()).stream()
                .filter(t -> t.matches("剩余\\d+单")).count() == 9, 8000));
        AppHost.show(types, "task-types");
    }

    /** A type's list, its task taken, and the order's detail screen. */
    @Test
    public void takeAnOrderFromTheList() {
        Activity types = taskTypes(AppHost.newBuyer("3"));
        AppHost.run(500);
        ((ListView) types.findViewById(R.id.lv_renwuzhuanjin)).performItemClick(null, 2, 2); // 手机垫付任务, type 0
        Activity list = follow();
        assertEquals(TaskListActivity.class, list.getClass());
        // The wait's result is ignored so the screenshot is taken either way, and the assertion
        // after it reports a missing task.
        waitFor(() -> shows(list, "0000020010"), 8000);
        AppHost.show(list, "task-list");
        assertTrue(shows(list, "0000020010"));
        ((ListView) list.findViewById(R.id.lv_renwuliebiao)).performItemClick(null, 1, 1);
        Activity take = follow();
        assertEquals(TakeOrderActivity.class, take.getClass());
        // The submit button is enabled only once the screen has loaded, so it is awaited before
        // the click.
        assertTrue(waitFor(() -> take.findViewById(R.id.btn_take_order_submit).isEnabled(), 8000));
        AppHost.show(take, "take-order");
        click(take, R.id.btn_take_order_submit);
        // A one-slot array lets the lambda keep the activity that follow returned, since a local
        // it captures must be effectively final.
        Activity[] detail = new Activity[1];
        assertTrue(waitFor(() -> (detail[0] = follow()) != null, 8000));
        // A type-0 task opens the same detail screen as expected[0] in
        // eachTypeOpensItsDetailScreen.
        assertEquals(O_TaoBaoXiangQingBuyActivity.class, detail[0].getClass());
        assertTrue(waitFor(() -> shows(detail[0], "待操作"), 8000));
        AppHost.show(detail[0], "order-detail");
    }

    /** The task list's paging: ten tasks a page, the footer appends the next, a short page ends it, and a row of it opens. */
    @Test
    public void taskListLoadsMorePages() {
        // Holds the task ids in the order the list should show them.
        java.util.List<String> mine = new java.util.ArrayList<>();
        // The records are added while holding the store's monitor, so code that synchronizes on
        // the same store never sees the list half filled.
        synchronized (TaskRoutes.store) {
            TaskStore.Task seed = TaskRoutes.store.tasks.stream().filter(t -> t.RWBH.equals("20013")).findFirst().get();
            // Fourteen copies of task 20013 with ids 30300 to 30313, type 3, five pieces each.
            for (int i = 0; i < 14; i++) {
                TaskStore.Task t = new TaskStore.Task();
                t.RWBH = String.valueOf(30300 + i);
                t.RWLX = "3";
                t.total = 5;
                t.fields = new java.util.LinkedHashMap<>(seed.fields);
                // Minutes run from 59 for i = 0 down to 46 for i = 13, so they always have two
                // digits and the ids sort 30300 first.
                t.fields.put("FBSJ", "2024-06-01 10:" + (59 - i) + ":00"); // newer than 20013, newest first
                TaskRoutes.store.tasks.add(t);
                // The list shows ids zero-padded to ten digits, e.g. 30300 gives 0000030300.
                mine.add("00000" + t.RWBH);
            }
        }
        // Task 20013 is older than all fourteen, so it comes last and the expected list has
        // fifteen ids.
        mine.add("0000020013");
        Activity types = taskTypes(AppHost.newBuyer("3"));
        AppHost.run(500);
        ((ListView) types.findViewById(R.id.lv_renwuzhuanjin)).performItemClick(null, 4, 4); // 电脑淘宝任务, type 3
        Activity list = follow();
        ListView rows = list.findViewById(R.id.lv_renwuliebiao);
        // A full first page is the ten newest, 30300 to 30309.
        assertTrue(waitFor(() -> taskIds(rows).equals(mine.subList(0, 10)), 8000));
        AppHost.run(3100); // requests within 3 s of the last only stop the spinner
        View footer = AppHost.footer(rows);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        // The second page holds the remaining five (30310 to 30313 and 20013); being fewer than
        // ten, it ends the paging and hides the footer.
        assertTrue(waitFor(() -> taskIds(rows).equals(mine), 8000));
        assertEquals(View.GONE, footer.getVisibility());
        // List positions count one leading row that is not a task, so position 12 is index 11 of
        // mine, task 30311.
        rows.performItemClick(null, 12, 12);
        Activity take = follow();
        assertEquals(TakeOrderActivity.class, take.getClass());
        assertTrue(shows(take, "任务ID:0000030311"));
        assertTrue(waitFor(() -> take.findViewById(R.id.btn_take_order_submit).isEnabled(), 8000));
    }

    /**
     * Keeps only NewTaskEntity items, so a header or footer row the adapter also reports drops
     * out.
     */
    static java.util.List<String> taskIds(ListView list) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NewTaskEntity) ids.add(((NewTaskEntity) item).getTask_id());
        }
        return ids;
    }

    /** The screen TakeOrderActivity (or TakeOrderTklActivity) leads to once the task of a type is taken. */
    static Class<?> detailAfterTaking(String phone, String type) {
        NewTaskEntity task = new NewTaskEntity();
        // The id is "2001" plus the type, e.g. type 3 gives 20013 and type 0 gives 20010, the task
        // ids the server records carry.
        task.setTask_id("2001" + type);
        task.setTask_type(type);
        task.setKey_word_type("1");
        task.setBuyer_commission("5.00");
        // Only single-digit types are passed, so "245".contains picks exactly types 2, 4 and 5 for
        // the Tkl screen and its own submit button.
        Class<? extends Activity> screen = "245".contains(type) ? TakeOrderTklActivity.class : TakeOrderActivity.class;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("currentTask", task).putExtra("tasktype", type);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, i).setup();
        int submit = "245".contains(type) ? R.id.btn_take_order_submit_tkl : R.id.btn_take_order_submit;
        assertTrue(waitFor(() -> c.get().findViewById(submit).isEnabled(), 8000));
        click(c.get(), submit);
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the started intent off the shadow application's queue; if
        // none comes within 8 s the method returns null and the caller's assertion names the type.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 8000);
        // Each screen is torn down before the next type, so only one take-order screen is alive at
        // a time.
        c.pause().stop().destroy();
        if (next[0] == null) return null;
        // The order is cancelled at once because a buyer with an open order is refused the next
        // one, as takeOrderChecksInTheirOrder shows.
        AppHost.stalk(phone, "cancelOrder", "orderId=" + next[0].getStringExtra("orderid") + "&reason=0");
        return next[0].getComponent() == null ? null : classOf(next[0]);
    }

    /**
     * A missing class becomes an unchecked exception so the helper can be called inside lambdas
     * and loops without a throws clause.
     */
    static Class<?> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Which detail screen the order of each task type opens once taken. */
    @Test
    public void eachTypeOpensItsDetailScreen() {
        String phone = AppHost.newBuyer("12");
        AppHost.startAndLogin(phone, "123456");
        // Indexed by task type; types 0, 3 and 8 share one detail screen, and so do types 1 and 6.
        Class<?>[] expected = {O_TaoBaoXiangQingBuyActivity.class, O_TaoBaoXiangQingScanActivity.class,
                O_TaoBaoXiangQingTklActivity.class, O_TaoBaoXiangQingBuyActivity.class, O_TaoBaoXiangQingBuyTimingActivity.class,
                O_TaoBaoXiangQingBuyHDActivity.class, O_TaoBaoXiangQingScanActivity.class, O_TaoBaoXiangQingBuyKeyActivity.class,
                O_TaoBaoXiangQingBuyActivity.class, O_NewDaBiaoDetailActivity.class};
        for (int type = 0; type < 10; type++) {
            // The message names the type whose screen differs.
            assertEquals("type " + type, expected[type], detailAfterTaking(phone, String.valueOf(type)));
        }
    }

    /** The take-order checks in their order: the task's type, the day's count, then the server's one open order a buyer may have. */
    @Test
    public void takeOrderChecksInTheirOrder() {
        String phone = AppHost.newBuyer("0");
        AppHost.startAndLogin(phone, "123456");
        NewTaskEntity task = new NewTaskEntity();
        task.setTask_id("20013");
        task.setTask_type("3");
        task.setKey_word_type("1");
        task.setBuyer_commission("8.00");
        // Each case is the tasktype extra and the toast expected; the first passes "0" for a
        // type-3 task and so fails the type check before any other.
        String[][] cases = {{"0", "任务类型异常，请退出后重试"}, {"3", "今天的任务已经做完了，明天再来吧"},
                {"3", "该任务已被抢完，请选择其他任务"}, {"3", "您还有待操作的任务，无法进行下单操作"}};
        TaskStore.Task seed = TaskRoutes.store.tasks.stream().filter(t -> t.RWBH.equals("20013")).findFirst().get();
        // Kept so the fourth case can restore the count that the third sets to zero.
        int total = seed.total;
        for (String[] k : cases) {
            if (k[1].contains("抢完")) { // the server refuses; the button comes back for another try
                // Setting MTRWDS to "3" gets the third case past the day's count that stopped the
                // second, so it fails on the empty task instead.
                HostRunner.SERVER.store.byPhone(phone).MTRWDS = "3";
                seed.total = 0;
            }
            if (k[1].contains("待操作")) {
                seed.total = total;
                // Takes task 20010 for the buyer outside the screen, leaving one open order that
                // blocks this one.
                AppHost.stalk(phone, "acceptOrder", "taskId=20010&taskType=0");
            }
            Intent i = new Intent(RuntimeEnvironment.getApplication(), TakeOrderActivity.class)
                    .putExtra("currentTask", task).putExtra("tasktype", k[0]);
            ActivityController<TakeOrderActivity> c = Robolectric.buildActivity(TakeOrderActivity.class, i).setup();
            assertTrue(waitFor(() -> c.get().findViewById(R.id.btn_take_order_submit).isEnabled(), 8000));
            click(c.get(), R.id.btn_take_order_submit);
            // The assertion follows the wait so a wrong toast is reported with its text.
            waitFor(() -> k[1].equals(ShadowToast.getTextOfLatestToast()), 5000);
            assertEquals(k[1], ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            // After any of the four refusals no screen starts and the button is enabled again for
            // another try.
            assertTrue(c.get().findViewById(R.id.btn_take_order_submit).isEnabled());
            c.pause().stop().destroy();
        }
    }

    /** The rating gate: with no shopping rating yet the home row and the task types ask for it, and lead to NewTbDataActivity. */
    @Test
    public void ratingGateLeadsToTheRatingUpdate() {
        String phone = AppHost.newBuyer("");
        Activity main = AppHost.startAndLogin(phone, "123456");
        ((ListView) main.findViewById(R.id.lv_homepage)).performItemClick(null, 1, 1);
        // The negative button of the gate dialog is the one that opens NewTbDataActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertEquals(NewTbDataActivity.class, follow().getClass());
        Activity types = AppHost.launch(TaskTypeActivity.class); // as BindInfoActivity opens it once all is bound
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(gate.isShowing());
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((ListView) types.findViewById(R.id.lv_renwuzhuanjin)).performItemClick(null, 2, 2);
        AppHost.idle();
        // After the positive button, a type row click still meets the gate: a new dialog shows and
        // no screen starts.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != gate && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(null, follow());
    }

    /** With an order still to operate no counts come ("hasorder"); once it is cancelled a pull brings them. */
    @Test
    public void openOrderStopsTheCountsUntilAPullAfterIt() throws Exception {
        String phone = AppHost.newBuyer("3");
        Activity main = AppHost.startAndLogin(phone, "123456");
        // The accept answer's "data" field is the order id, kept for the cancel after the first
        // check.
        String order = new org.json.JSONObject(AppHost.stalk(phone, "acceptOrder", "taskId=20016&taskType=6")).getString("data");
        ((ListView) main.findViewById(R.id.lv_homepage)).performItemClick(null, 1, 1);
        Activity types = follow();
        assertTrue(waitFor(() -> "您还有待操作的任务，无法获取任务数量".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // The condition should already hold, so only 100 ms are allowed for it.
        assertTrue(waitFor(() -> !texts(types.getWindow().getDecorView()).toString().contains("剩余"), 100));
        AppHost.stalk(phone, "cancelOrder", "orderId=" + order + "&reason=0");
        AppHost.run(3100); // pulls within 3 s of the last fetch only stop the spinner
        AppHost.pull(types.findViewById(R.id.swipe_container_task_type));
        assertTrue(waitFor(() -> texts(types.getWindow().getDecorView()).stream().filter(t -> t.matches("剩余\\d+单")).count() == 9, 8000));
    }
}
