package com.jaldania.buyerapp.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static stubhost.AppHost.click;
import static stubhost.AppHost.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.task.O_NewDaBiaoCaoZuoActivity;
import com.jaldania.buyerapp.activity.task.O_NewDaBiaoDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import stubhost.AppHost;
import stubserver.HostRunner;

/** The mark task: step 1 (compare rows and the mark shot), then step 2 (competitors, answer, order) to the payment. */
@Config(instrumentedPackages = "com.jaldania.buyerapp.activity.task") // the screens' clock is the looper's
@RunWith(HostRunner.class)
public class MarkOperateTest {
    static final long T0 = BuyOperateTest.T0;
    static final long MIN = BuyOperateTest.MIN;

    @Before
    public void reset() {
        OperateHost.reset();
    }

    /** The bound row of a list on the screen. */
    static View row(Activity a, int list, int pos) {
        AppHost.advance(50);
        RecyclerView.ViewHolder h = ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(pos);
        assertNotNull(h);
        return h.itemView;
    }

    /** A person taps only what is on the screen. */
    static View shown(View v) {
        assertTrue(v.getResources().getResourceEntryName(v.getId()) + " is not shown", v.isShown());
        return v;
    }

    static void press(Activity a, int id) {
        shown(a.findViewById(id));
        click(a, id);
    }

    static void tap(Activity a, int list, int pos, int id) {
        shown(row(a, list, pos).findViewById(id)).performClick();
        AppHost.advance(50);
    }

    /** Taps the picture view, picks one screenshot in the picker, and waits till the stand-in holds its upload. */
    static void shot(Activity op, View v, int requestCode, String key, long taken) {
        shown(v).performClick();
        OperateHost.pick(op, requestCode, Collections.singletonList(OperateHost.shot(key, taken)));
        String name = TaskScreensTest.orderId + "_" + key + ".jpg";
        assertTrue(name, waitFor(() -> HostRunner.SERVER.store.uploads.containsKey(name), 10000));
        AppHost.run(400); // the stand-in's answer back to the screen
    }

    static String toast() {
        return BuyOperateTest.toast();
    }

    @Test
    public void markThenBuy() {
        Activity op = TaskScreensTest.open(O_NewDaBiaoDetailActivity.class, R.id.btn_order_detail_handle_task, "20019", "9");
        assertEquals(O_NewDaBiaoCaoZuoActivity.class, op.getClass());
        assertEquals("纯棉四件套", ((TextView) row(op, R.id.rv_hb_list, 0).findViewById(R.id.tv_item_hb_gjc)).getText().toString());

        // step 1: each compare row's search shot and three codes, at least a minute apart; then the mark shot
        press(op, R.id.btn_handle_task_submit_taskall);
        assertEquals("请上传完货比图片", toast());
        int[] paste = {R.id.btn_item_hb_paste1, R.id.btn_item_hb_paste2, R.id.btn_item_hb_paste3};
        for (int r = 0; r < 2; r++) {
            shot(op, row(op, R.id.rv_hb_list, r).findViewById(R.id.iv_item_hb_search), 1001, "hb_" + (r + 1), T0 + r * MIN);
        }
        for (int k = 0; k < 3; k++) { // the codes' minute is the phone's own clock: the rows wait together
            for (int r = 0; r < 2; r++) {
                BuyOperateTest.clip("￥Hb" + r + k + "￥");
                tap(op, R.id.rv_hb_list, r, paste[k]);
            }
            if (k == 0) {
                tap(op, R.id.rv_hb_list, 0, paste[1]);
                assertEquals("淘口令间隔时间不能少于1分钟", toast());
                press(op, R.id.btn_handle_task_submit_taskall);
                assertEquals("请填写完货比商品淘口令", toast());
            }
            if (k < 2) AppHost.advance(60500);
        }
        assertEquals("￥Hb12￥", ((TextView) row(op, R.id.rv_hb_list, 1).findViewById(R.id.tv_item_hb_tkl3)).getText().toString());
        press(op, R.id.btn_handle_task_submit_taskall);
        assertEquals("请上传打标截图", toast());
        shot(op, op.findViewById(R.id.iv_dabiao_pic), 1002, "db_1", T0 + 5 * MIN);
        press(op, R.id.btn_handle_task_submit_taskall);
        assertTrue(String.valueOf(toast()), waitFor(op::isFinishing, 8000));
        assertEquals("0", TaskScreensTest.order().DDZT); // step 1 saved, the order still to operate
        String id = TaskScreensTest.orderId;
        assertEquals(id + "_hb_1.jpg," + id + "_hb_2.jpg", TaskScreensTest.order().steps.get("1").get(0));
        assertEquals(id + "_db_1.jpg", TaskScreensTest.order().steps.get("1").get(4));

        // step 2: the screen opens on the second step now
        AppHost.started();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), O_NewDaBiaoDetailActivity.class);
        Activity d = AppHost.launch(O_NewDaBiaoDetailActivity.class, i.putExtra("orderid", id).putExtra("tasktype", "9"));
        assertTrue(waitFor(() -> d.findViewById(R.id.btn_order_detail_handle_task).isEnabled(), 8000));
        AppHost.run(1500); // the task info too
        click(d, R.id.btn_order_detail_handle_task);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.Dialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Activity op2 = AppHost.follow();
        AppHost.run(1000);
        assertEquals(O_NewDaBiaoCaoZuoActivity.class, op2.getClass());
        assertEquals(View.VISIBLE, op2.findViewById(R.id.ll_step_2).getVisibility());
        // each competitor: a code holding its product id verifies at once; its shots (收藏 加购 / 收藏)
        for (int j = 0; j < 2; j++) {
            BuyOperateTest.clip("【竞品】￥Jp" + j + "￥ https://item.taobao.com/item.htm?id=560000010" + (j + 1));
            tap(op2, R.id.rv_jp_list, j, R.id.tv_item_jp_tkl);
            tap(op2, R.id.rv_jp_list, j, R.id.btn_item_verify_jp);
            assertEquals("竞品商品淘口令核对成功", toast());
        }
        press(op2, R.id.btn_handle_task_submit_taskall);
        assertEquals("请上传完竞品截图", toast());
        shot(op2, row(op2, R.id.rv_jp_list, 0).findViewById(R.id.iv_jp_zz_pic1), 1004, "jp_1_1", T0 + 10 * MIN);
        shot(op2, row(op2, R.id.rv_jp_list, 0).findViewById(R.id.iv_jp_zz_pic2), 1004, "jp_1_2", T0 + 11 * MIN);
        shot(op2, row(op2, R.id.rv_jp_list, 1).findViewById(R.id.iv_jp_zz_pic1), 1004, "jp_2_1", T0 + 12 * MIN);

        // the answer: checked on the server (a wrong one is refused), and asked for before the submit goes on
        press(op2, R.id.btn_handle_task_submit_taskall);
        assertEquals("请输入答案", toast());
        TextView answer = op2.findViewById(R.id.et_good_answer);
        answer.setText("棉花糖");
        press(op2, R.id.btn_verify_good);
        assertTrue(waitFor(() -> "答案不正确，请重新核对".equals(toast()), 8000));
        press(op2, R.id.btn_handle_task_submit_taskall);
        assertEquals("请输入正确的答案", toast());
        answer.setText("云朵棉");
        press(op2, R.id.btn_verify_good);
        assertTrue(waitFor(() -> "核对结果：核对成功".equals(BuyOperateTest.field(op2, R.id.tv_verify_result)), 8000));

        shot(op2, op2.findViewById(R.id.iv_good_search_pic), 1006, "ss_1", T0 + 15 * MIN);
        shot(op2, op2.findViewById(R.id.iv_good_sc_pic), 1007, "sc_1", T0 + 16 * MIN);
        shot(op2, op2.findViewById(R.id.iv_good_jg_pic), 1008, "jg_1", T0 + 17 * MIN);
        shot(op2, op2.findViewById(R.id.iv_good_pl_pic), 1003, "pl_1", T0 + 18 * MIN);
        press(op2, R.id.btn_handle_task_submit_taskall);
        assertEquals("请核对完辅带商品淘口令", toast());
        BuyOperateTest.clip("￥Fd0￥ https://item.taobao.com/item.htm?id=5600000103");
        tap(op2, R.id.rv_good_list, 0, R.id.tv_item_good_tkl);
        tap(op2, R.id.rv_good_list, 0, R.id.btn_item_verify_good);
        assertEquals("辅带商品淘口令核对成功", toast());
        shot(op2, op2.findViewById(R.id.iv_zfb_pay_pic), 1005, "zf_1", T0 + 20 * MIN);

        // the order check fills the paid amount, which matches: the submit goes at once
        TApplication.instance.getPreferencesUtil().putString("order_cookie", BuyOperateTest.SESSION);
        BuyOperateTest.clip("2024060110000000019");
        press(op2, R.id.et_handle_task_input_tb_order);
        assertTrue(waitFor(() -> "159.00".equals(BuyOperateTest.field(op2, R.id.et_handle_task_input_pay)), 8000));
        press(op2, R.id.btn_handle_task_submit_taskall);
        assertTrue(String.valueOf(toast()), waitFor(op2::isFinishing, 8000));
        assertEquals("1", TaskScreensTest.order().DDZT);
        assertEquals("159.00", TaskScreensTest.order().MJBJJE);
        assertEquals("云朵棉", TaskScreensTest.order().steps.get("3").get(0));
    }
}
