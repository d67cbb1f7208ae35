/*
 * Drives the timed, activity and PC browse orders from a freshly taken order through the operate
 * screen to submit, then checks the order's record in the test server's store. Each test opens its
 * screen through TaskScreensTest.open, which logs in a new buyer and sets the static orderId that
 * TaskScreensTest.order() looks up afterwards. Screenshots arrive either as picker answers or as
 * camera results from OperateHost. The product check only passes once the clipboard holds the
 * product link and the copy-link button has been tapped. Shot times are built from
 * BuyOperateTest's T0 and MIN.
 */
package com.jaldania.buyerapp.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubhost.AppHost.click;
import static stubhost.AppHost.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.task.O_TaoBaoCaoZuoBuyHDActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoCaoZuoBuyTimingActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoCaoZuoScanPCActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingBuyHDActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingBuyTimingActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import stubhost.AppHost;
import stubserver.HostRunner;

/** Operating the other phone orders: each to its submit and the order's state on the stand-in server after it. */
@RunWith(HostRunner.class)
public class OtherOperateTest {
    /**
     * Taken from BuyOperateTest so that shot times here use the same base time and minute length
     * as that test.
     */
    static final long T0 = BuyOperateTest.T0;
    static final long MIN = BuyOperateTest.MIN;

    @Before
    public void reset() {
        // The login statics in TApplication outlive a test, so they are cleared first; without
        // this, a later test would start out logged in with an old token.
        OperateHost.reset();
    }

    /** The phone's calendar: one local account; keeps what the app inserts. */
    public static class Calendar extends OperateHost.Pictures {
        /**
         * Static, so the list is shared by every provider instance; the timed test clears it
         * before registering the provider. Insertion order is kept, so index 0 is the first insert
         * and index 1 the second.
         */
        static final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query, whatever its uri or selection, returns the same single row with _id 3,
            // so the app finds exactly one calendar; the timed test then expects calendar_id 3 on
            // the event.
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{"_id"});
            c.addRow(new Object[]{3});
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The target uri is stored in the values themselves, so a test can tell an event
            // insert from a reminder insert by its "uri" entry.
            values.put("uri", uri.toString());
            inserted.add(values);
            // The returned uri ends in the running count, so the first insert comes back as
            // .../events/1; that 1 is the event_id the timed test expects on the reminder.
            return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
        }
    }

    /** The timed order: the first two steps' screenshots, the goal product, submit; the order waits (10) and the reminder is set. */
    @Test
    public void timedOrderSubmitsAndSetsTheReminder() throws Exception {
        Activity op = TaskScreensTest.open(O_TaoBaoXiangQingBuyTimingActivity.class, R.id.btn_order_detail_handle_task, "20014", "4");
        assertEquals(O_TaoBaoCaoZuoBuyTimingActivity.class, op.getClass());
        Calendar.inserted.clear();
        // Registered before any shots are picked, so the provider is already in place when submit
        // writes to the calendar.
        Robolectric.setupContentProvider(Calendar.class, "com.android.calendar");
        // Grants both calendar permissions so that the app's permission checks for the calendar
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        // With requestCode -1, pick sends picCounts equal to the list size, so all three shots
        // (T0, T0+1 min, T0+2 min) arrive in one answer.
        OperateHost.pick(op, -1, OperateHost.shots("s", T0, MIN, 3));
        // Four shots three minutes apart, starting ten minutes later: T0+10, +13, +16 and +19 min.
        OperateHost.pick(op, -1, OperateHost.shots("p", T0 + 10 * MIN, 3 * MIN, 4));
        assertTrue(waitFor(() -> BuyOperateTest.uploaded(op, R.id.tv_upload_result_1_1, R.id.tv_upload_result_1_3,
                R.id.tv_upload_result_2_1, R.id.tv_upload_result_2_4), 15000));
        click(op, R.id.btn_handle_task_submit_taskall);
        // A submit before the goal product has been checked is refused with this toast, and the
        // screen stays open.
        assertEquals("请先核对目标商品，核对无误后再提交！", BuyOperateTest.toast());
        // The copy-link button reads the clipboard, so the link has to be put there first.
        BuyOperateTest.clip("https://item.taobao.com/item.htm?id=5600000014");
        click(op, R.id.et_handle_task_copy_link);
        click(op, R.id.btn_handle_task_submit_taskall);
        // Success means the screen finishes; the latest toast is used as the failure message, so a
        // failed submit shows the app's reason.
        assertTrue(String.valueOf(BuyOperateTest.toast()), waitFor(op::isFinishing, 8000));
        assertEquals("10", TaskScreensTest.order().DDZT);

        // the reminder: ten minutes before the pay time, on the phone's calendar account
        assertEquals(2, Calendar.inserted.size());
        ContentValues event = Calendar.inserted.get(0);
        // The pay time DSXDSJ is parsed in the server's format, and ten minutes are taken off. For
        // example, a pay time of 12:00:00 gives a dtstart at 11:50:00, in milliseconds.
        long due = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(TaskScreensTest.order().DSXDSJ).getTime() - 10 * MIN;
        assertEquals("content://com.android.calendar/events", event.getAsString("uri"));
        assertEquals(due, (long) event.getAsLong("dtstart"));
        assertEquals(3, (int) event.getAsInteger("calendar_id"));
        assertEquals("content://com.android.calendar/reminders", Calendar.inserted.get(1).getAsString("uri"));
        // This follows from Calendar.insert returning id 1 for the first insert.
        assertEquals(1L, (long) Calendar.inserted.get(1).getAsLong("event_id"));
    }

    /** The activity order: the shop and the pay screenshots (the picker's "step1" says which), the goal product, the order check, submit (paid: "1"). */
    @Test
    public void activityOrderToThePayment() {
        Activity op = TaskScreensTest.open(O_TaoBaoXiangQingBuyHDActivity.class, R.id.btn_order_detail_handle_task, "20015", "5");
        assertEquals(O_TaoBaoCaoZuoBuyHDActivity.class, op.getClass());
        for (int step = 1; step <= 2; step++) {
            // Builds the picker's answer by hand so that it carries "step1". Each pass sends two
            // shots three minutes apart: step 1 starts at T0+10 min and step 2 at T0+20 min. The
            // results land in rows 2 and 3.
            Intent in = new Intent(op, op.getClass()).putExtra("code", 100).putExtra("picCounts", 2).putExtra("step1", step);
            in.putStringArrayListExtra("paths", new ArrayList<>(OperateHost.shots("h" + step, T0 + step * 10 * MIN, 3 * MIN, 2)));
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(op, in);
            AppHost.idle();
        }
        assertTrue(waitFor(() -> BuyOperateTest.uploaded(op, R.id.tv_upload_result_2_1, R.id.tv_upload_result_2_2,
                R.id.tv_upload_result_3_1, R.id.tv_upload_result_3_2), 15000));
        BuyOperateTest.clip("https://item.taobao.com/item.htm?id=5600000015");
        click(op, R.id.et_handle_task_copy_link);
        // The session is stored as order_cookie before the order number is pasted; the test then
        // expects the pay field to fill with 49.00.
        TApplication.instance.getPreferencesUtil().putString("order_cookie", BuyOperateTest.SESSION);
        BuyOperateTest.clip("2024060110000000015");
        click(op, R.id.et_handle_task_input_tb_order);
        assertTrue(waitFor(() -> "49.00".equals(BuyOperateTest.field(op, R.id.et_handle_task_input_pay)), 8000));
        click(op, R.id.btn_handle_task_submit_taskall);
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // A confirm dialog may or may not appear after submit. When one is showing, its positive
        // button is pressed so that the submit goes through.
        if (confirm != null && confirm.isShowing()) confirm.getButton(android.app.Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(String.valueOf(BuyOperateTest.toast()), waitFor(op::isFinishing, 8000));
        assertEquals("1", TaskScreensTest.order().DDZT);
        // The paid amount recorded on the server is the one that filled the pay field.
        assertEquals("49.00", TaskScreensTest.order().MJBJJE);
    }

    /** The PC browse order: camera shots of the five steps uploaded to the stand-in, the goal product, submit (done: "3"). */
    @Test
    public void pcBrowseOrderWithCameraShots() {
        Activity op = TaskScreensTest.open(O_TaoBaoXiangQingScanActivity.class, R.id.btn_order_detail_handle_task_scan, "20016", "6");
        assertEquals(O_TaoBaoCaoZuoScanPCActivity.class, op.getClass());
        int[] views = {R.id.ibt_handle_task_search_result_scan, R.id.ibt_handle_task_product1_scan, R.id.ibt_handle_task_product2_scan,
                R.id.ibt_handle_task_collect, R.id.ibt_handle_task_shopping_cart};
        for (int i = 0; i < views.length; i++) {
            // Each call taps the view, writes a JPEG to the capture intent's output at the given
            // time, and returns OK. The five shots fall at T0, +3, +6, +9 and +12 min; run(300)
            // lets queued work run before the next tap.
            OperateHost.camera(op, views[i], T0 + i * 3 * MIN);
            AppHost.run(300);
        }
        assertTrue(waitFor(() -> BuyOperateTest.uploaded(op, R.id.tv_upload_result_4_1, R.id.tv_upload_result_4_2,
                R.id.tv_upload_result_4_3, R.id.tv_upload_result_4_4, R.id.tv_upload_result_4_5), 15000));
        for (int n = 1; n <= 5; n++) {
            // The server keys uploads as orderId_2_n.jpg, one for each of the five camera shots.
            assertTrue(HostRunner.SERVER.store.uploads.containsKey(TaskScreensTest.orderId + "_2_" + n + ".jpg"));
        }
        click(op, R.id.btn_handle_task_submit_taskall_scan);
        assertEquals("请先核对目标商品，核对无误后再提交！", BuyOperateTest.toast());
        ((android.content.ClipboardManager) op.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(android.content.ClipData.newRawUri(null, Uri.parse("content://media/1"))); // no text in it
        // The clip holds only a uri and no text, so copy-link answers with the not-copied toast
        // instead of accepting it.
        click(op, R.id.et_handle_task_copy_link_scan);
        assertEquals("您还没有复制商品分享链接！", BuyOperateTest.toast());
        BuyOperateTest.clip("https://item.taobao.com/item.htm?id=5600000016");
        click(op, R.id.et_handle_task_copy_link_scan);
        click(op, R.id.btn_handle_task_submit_taskall_scan);
        assertTrue(String.valueOf(BuyOperateTest.toast()), waitFor(op::isFinishing, 8000));
        assertEquals("3", TaskScreensTest.order().DDZT);
    }
}
