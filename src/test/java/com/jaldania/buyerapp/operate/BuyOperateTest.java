package com.jaldania.buyerapp.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubhost.AppHost.click;
import static stubhost.AppHost.follow;
import static stubhost.AppHost.texts;
import static stubhost.AppHost.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.OrderLoginActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoCaoZuoBuyActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingBuyActivity;
import com.jaldania.buyerapp.apppickimagev3.ui.PhotoAlbumActivity;
import com.jaldania.buyerapp.apppickimagev3.ui.PhotoWallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

import stubhost.AppHost;
import stubserver.HostRunner;
import stubserver.TaskRoutes;
import stubserver.TaskStore;

/** Operating a phone order, from its detail screen to the submit. */
@RunWith(HostRunner.class)
public class BuyOperateTest {
    static final long T0 = 1717207200000L; // 2024-06-01 10:00 +08:00
    static final long MIN = 60000L;
    /** A Taobao H5 session as the login page leaves it: token_expiry (2100-01-01). */
    static final String SESSION = "_m_h5_tk=a1b2c3_4102444800000";

    /** A fresh buyer from the start, an order of the task taken, its detail screen as the app opens it after taking. */
    @Before
    public void reset() {
        OperateHost.reset();
    }

    static String phone;
    static String orderId;

    static Activity detail(Class<? extends Activity> type, String taskId, String taskType, String orderTime) {
        phone = AppHost.newBuyer("3");
        AppHost.startAndLogin(phone, "123456");
        orderId = OperateHost.order(phone, taskId, taskType);
        for (TaskStore.Order o : TaskRoutes.store.orders) if (orderTime != null && o.DDBH.equals(orderId)) o.XDSJ = orderTime;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        i.putExtra("orderid", orderId);
        i.putExtra("tasktype", taskType);
        Activity d = AppHost.launch(type, i);
        AppHost.run(1500);
        return d;
    }

    static void clip(String text) {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, text));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static boolean uploaded(Activity a, int... ids) {
        for (int id : ids) if (!"已上传".equals(((TextView) a.findViewById(id)).getText().toString())) return false;
        return true;
    }

    /** Chooses pictures in the picker: album, the Screenshots folder, the named pictures, confirm. */
    static void choose(Activity wall, String... names) {
        click(wall, R.id.topbar_left_btn);
        Activity album = follow();
        assertEquals(PhotoAlbumActivity.class, album.getClass());
        ListView folders = album.findViewById(R.id.lv_photo_album);
        folders.performItemClick(null, 1, 1);
        OperateHost.deliver(wall);
        GridView grid = wall.findViewById(R.id.photo_wall_grid);
        for (String n : names) {
            for (int p = 0; p < grid.getAdapter().getCount(); p++) {
                if (((String) grid.getAdapter().getItem(p)).endsWith("/" + n + ".jpg")) {
                    grid.getAdapter().getView(p, null, grid).performClick();
                }
            }
        }
        click(wall, R.id.topbar_right_btn);
    }

    static Activity operate() {
        return operate(null);
    }

    /** The operate screen of a fresh order of task 20010 (its time, if given, set on the server), opened from its detail screen, with the task info shown. */
    static Activity operate(String orderTime) {
        Activity d = detail(O_TaoBaoXiangQingBuyActivity.class, "20010", "0", orderTime);
        assertTrue(waitFor(() -> d.findViewById(R.id.btn_order_detail_handle_task).isEnabled(), 8000));
        click(d, R.id.btn_order_detail_handle_task);
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Activity op = follow();
        assertEquals(O_TaoBaoCaoZuoBuyActivity.class, op.getClass());
        assertTrue(waitFor(() -> texts(op.getWindow().getDecorView()).contains("浙江 杭州"), 8000));
        return op;
    }

    /** Every screenshot of the task, in order and far enough apart, as the picker hands them back. */
    static void allShots(Activity op, boolean first3) {
        if (first3) OperateHost.pick(op, -1, OperateHost.shots("s", T0, MIN, 3));
        OperateHost.pick(op, -1, OperateHost.shots("p", T0 + 10 * MIN, 3 * MIN, 4));
        OperateHost.pick(op, -1, OperateHost.shots("c", T0 + 30 * MIN, MIN, 2));
        OperateHost.pick(op, 66, OperateHost.shots("f", T0 + 40 * MIN, MIN, 1));
        OperateHost.pick(op, 77, OperateHost.shots("g", T0 + 41 * MIN, MIN, 1));
        assertTrue(waitFor(() -> uploaded(op, R.id.tv_upload_result_1_1, R.id.tv_upload_result_1_3,
                R.id.tv_upload_result_2_4, R.id.tv_upload_result_3_2), 15000));
    }

    static String field(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void operateAPhoneOrderToTheSubmit() {
        Activity op = operate();
        AppHost.show(op, "buy-operate");
        // a turned screen comes back with its task info and its buttons
        ActivityController<O_TaoBaoCaoZuoBuyActivity> turned = Robolectric.buildActivity(O_TaoBaoCaoZuoBuyActivity.class, op.getIntent()).setup();
        assertTrue(waitFor(() -> turned.get().findViewById(R.id.ibt_handle_task_copy_keyword).isEnabled(), 8000));
        turned.recreate();
        assertTrue(turned.get().findViewById(R.id.ibt_handle_task_copy_keyword).isEnabled());
        assertTrue(turned.get().findViewById(R.id.btn_handle_task_check_goal).isEnabled());
        turned.pause().stop().destroy();

        // the first three screenshots through the picker, one minute apart; the others as the picker hands them back
        OperateHost.mediaStore();
        OperateHost.shots("s", T0, MIN, 3);
        click(op, R.id.btn_handle_task_submit_pic_3);
        Activity wall = follow();
        assertEquals(PhotoWallActivity.class, wall.getClass());
        choose(wall, "s1", "s2", "s3");
        OperateHost.deliver(op);
        allShots(op, false);

        // the goal product: a shared link holding the product id
        clip("【碎花连衣裙】https://item.taobao.com/item.htm?id=5600000010&spm=a1");
        click(op, R.id.et_handle_task_copy_link);
        assertEquals("已找到目标商品", ((TextView) op.findViewById(R.id.tv_handle_task_check_result)).getText().toString());

        // the Taobao order: no session yet, so the login, then the check fills the paid amount
        clip("2024060110000000010");
        click(op, R.id.et_handle_task_input_tb_order);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        Activity login = follow();
        assertEquals(OrderLoginActivity.class, login.getClass());
        CookieManager.getInstance().setCookie(OrderLoginActivity.LOGIN_URL,
                SESSION);
        AppHost.finishPageLoads(login.getWindow().getDecorView());
        assertTrue(login.isFinishing());
        shadowOf(op).receiveResult(shadowOf(op).getNextStartedActivityForResult().intent,
                shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(waitFor(() -> "59.00".equals(((TextView) op.findViewById(R.id.et_handle_task_input_pay)).getText().toString()), 8000));

        click(op, R.id.btn_handle_task_submit_taskall);
        assertTrue(waitFor(op::isFinishing, 8000));
        assertTrue(AppHost.stalk(phone, "order", "orderId=" + orderId).contains("\"MJBJJE\":\"59.00\""));
    }

    /** The screenshot rules: one minute between the compared goods, three minutes and the order in the shop, none missing. */
    @Test
    public void screenshotIntervalsAndOrder() {
        Activity op = operate();
        click(op, R.id.btn_handle_task_submit_taskall);
        assertEquals("请上传目标商品收藏图片", toast()); // this task asks for the favourite and cart shots first
        OperateHost.pick(op, -1, OperateHost.shots("s", T0, 30000, 3)); // 30 s between the compared goods
        assertTrue(waitFor(() -> "图片间隔时间不足一分钟,请确保截图顺序正确及浏览时间充足".equals(toast()), 10000));
        assertTrue(waitFor(() -> uploaded(op, R.id.tv_upload_result_1_1, R.id.tv_upload_result_1_2), 10000));
        assertEquals("", field(op, R.id.tv_upload_result_1_3));
        OperateHost.pick(op, 32, OperateHost.shots("t", T0 + 2 * MIN, MIN, 1));
        assertTrue(waitFor(() -> uploaded(op, R.id.tv_upload_result_1_3), 10000));

        OperateHost.pick(op, 33, OperateHost.shots("p", T0 + 10 * MIN, MIN, 1));
        assertTrue(waitFor(() -> uploaded(op, R.id.tv_upload_result_2_1), 10000));
        OperateHost.pick(op, 34, OperateHost.shots("q", T0 + 12 * MIN, MIN, 1)); // two minutes after the first
        assertTrue(waitFor(() -> "图片顺序不对或间隔时间不足三分钟".equals(toast()), 10000));
        assertEquals("", field(op, R.id.tv_upload_result_2_2));
        OperateHost.pick(op, 34, OperateHost.shots("r", T0 + 14 * MIN, MIN, 1));
        assertTrue(waitFor(() -> uploaded(op, R.id.tv_upload_result_2_2), 10000));
        OperateHost.pick(op, 35, OperateHost.shots("u", T0 + 5 * MIN, MIN, 1)); // taken before the second
        assertTrue(waitFor(() -> "图片截取顺序有误,请按文字提示依次顺序截图".equals(toast()), 10000));
        assertEquals("", field(op, R.id.tv_upload_result_2_3));
    }

    /** The order check's answers (bad number, expired session, another product) and the amount rules against the order. */
    @Test
    public void orderCheckAnswersAndAmountRules() {
        Activity op = operate();
        allShots(op, true);
        clip("https://item.taobao.com/item.htm?id=5600000010");
        click(op, R.id.et_handle_task_copy_link);
        clip("12345");
        click(op, R.id.et_handle_task_input_tb_order);
        assertEquals("订单号不合法", toast());

        TApplication.instance.getPreferencesUtil().putString("order_cookie", "_m_h5_tk=a1b2c3_1000"); // expired in 1970
        clip("2024060110000000012");
        click(op, R.id.et_handle_task_input_tb_order);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow()
                .getDecorView()).toString().contains("授权已到期"), 8000));
        ShadowDialog.getLatestDialog().dismiss();
        click(op, R.id.btn_handle_task_submit_taskall);
        assertEquals("请核对订单号", toast());

        TApplication.instance.getPreferencesUtil().putString("order_cookie", SESSION);
        click(op, R.id.et_handle_task_input_tb_order); // an order of another product
        assertTrue(waitFor(() -> op.getString(R.string.error_order).equals(toast()), 8000));
        assertTrue(op.findViewById(R.id.et_handle_task_input_pay).isEnabled());

        TextView pay = op.findViewById(R.id.et_handle_task_input_pay);
        String[][] cases = {{"", "请输入实际支付金额"}, {"5a", "您输入的金额格式有误，请重新输入"},
                {"-59", "您输入的金额格式有误，请重新输入"},
                {"120", "您输入的支付金额和商家设置的商品价格差距过大，不能提交任务，请联系商家或者平台客服！"}};
        for (String[] c : cases) {
            pay.setText(c[0]);
            click(op, R.id.btn_handle_task_submit_taskall);
            assertEquals(c[0], c[1], toast());
        }
        pay.setText("65");
        click(op, R.id.btn_handle_task_submit_taskall);
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您输入的金额与垫付金额不符，仍要继续提交吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(op::isFinishing, 8000));
        assertTrue(AppHost.stalk(phone, "order", "orderId=" + orderId).contains("\"MJBJJE\":\"65\""));
    }

    /** An order whose time does not parse sends a screenshot as Base64 text to the "uploadImage" route, whose answer marks it uploaded. */
    @Test
    public void unparsedOrderTimeUploadsAsBase64() {
        Activity op = operate("2024/06/01 10:00");
        OperateHost.pick(op, 30, OperateHost.shots("b", T0, MIN, 1));
        assertTrue(waitFor(() -> uploaded(op, R.id.tv_upload_result_1_1), 10000));
        boolean answered = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            answered |= "ACTION_SUBMIT_IMAGE_ONLY".equals(i.getAction()) && i.getStringExtra("value").contains("\"result\":\"1-1\"");
        }
        assertTrue(answered);
        byte[] image = HostRunner.SERVER.store.uploads.get(orderId + "_1_1.jpg");
        assertTrue(image != null && image.length > 0);
    }

    /** A shared link without the product id whose page and lookups cannot be reached: the check's own fallback, the pay amount and the "not the target" dialog. */
    @Test
    public void goalCheckFallbackWhenNothingAnswers() throws Exception {
        Activity op = operate();
        String closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + s.getLocalPort();
        }
        assertEquals("5*.**元+", field(op, R.id.tv_handle_task_money_pay).substring(0, 7));
        System.setProperty("buyerapp.taokoulingApi", closed);
        System.setProperty("buyerapp.taokoulingSite", closed);
        try {
            clip("【碎花连衣裙】" + closed + "/s/Xq8w 复制打开");
            click(op, R.id.et_handle_task_copy_link);
            assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && texts(ShadowAlertDialog.getLatestAlertDialog()
                    .getWindow().getDecorView()).contains("经系统判断，您找到的不是目标商品"), 20000));
        } finally {
            System.setProperty("buyerapp.taokoulingApi", HostRunner.SERVER.baseUrl());
            System.setProperty("buyerapp.taokoulingSite", HostRunner.SERVER.baseUrl());
        }
        assertEquals("59.00元+", field(op, R.id.tv_handle_task_money_pay).substring(0, 7));
        assertEquals("应垫付金额参考59.00元(请按照实际垫付金额填写)", field(op, R.id.tv_handle_task_notice));
        assertEquals("", field(op, R.id.tv_handle_task_check_result));
    }
}
