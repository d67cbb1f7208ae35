package com.jaldania.buyerapp.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubhost.AppHost.click;
import static stubhost.AppHost.follow;
import static stubhost.AppHost.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.task.O_TaoBaoCaoZuoBuyKeyActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoCaoZuoBuyTklActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingBuyKeyActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingTklActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import stubhost.AppHost;
import stubserver.HostRunner;

/**
 * Operating the keyword and the taokouling-code orders, each to its submit and the order's state on the stand-in
 * server after it. The task screens are instrumented so that their clock is the looper's (AppHost.advance).
 */
@RunWith(HostRunner.class)
@Config(instrumentedPackages = "com.jaldania.buyerapp.activity.task")
public class KeyTklOperateTest {
    static final long T0 = BuyOperateTest.T0;
    static final long MIN = BuyOperateTest.MIN;

    @Before
    public void reset() {
        OperateHost.reset();
    }

    static Activity keyScreen(String orderTime) {
        Activity op = TaskScreensTest.open(O_TaoBaoXiangQingBuyKeyActivity.class, R.id.btn_order_detail_handle_task, "20017", "7", orderTime);
        assertEquals(O_TaoBaoCaoZuoBuyKeyActivity.class, op.getClass());
        return op;
    }

    /** A code copied in Taobao, then the screen's paste button. */
    static void paste(Activity op, int button, String code) {
        BuyOperateTest.clip(code);
        click(op, button);
    }

    static String clipboard() {
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Screenshots through the picker (its album, the Screenshots folder), one per view or one set per button. */
    static void pickShots(Activity op, int view, String... names) {
        click(op, view);
        Activity wall = follow();
        BuyOperateTest.choose(wall, names);
        OperateHost.deliver(op);
    }

    /** The keyword order: the task info, the codes, the answer, the screenshots, the order check, submit (paid: "1"). */
    @Test
    public void keywordOrderToTheSubmit() {
        Activity op = keyScreen(null);
        assertEquals("答案提示：春**里（共4个字）", BuyOperateTest.field(op, R.id.tv_hint));
        assertTrue(waitFor(() -> "散文集 精装".equals(BuyOperateTest.field(op, R.id.tv_handle_task_key_word_type)), 8000));
        click(op, R.id.ibt_handle_task_copy_keyword);
        assertEquals("散文集 精装", clipboard());
        click(op, R.id.btn_handle_task_submit_taskall);
        assertEquals("请输入货比商品淘口令", BuyOperateTest.toast());

        codes(op);
        click(op, R.id.btn_handle_task_submit_taskall);
        assertEquals("请输入答案", BuyOperateTest.toast());
        answer(op);
        click(op, R.id.btn_handle_task_submit_taskall);
        assertEquals("请上传目标商品收藏图片", BuyOperateTest.toast());
        shotsUploaded(op);

        TApplication.instance.getPreferencesUtil().putString("order_cookie", BuyOperateTest.SESSION);
        BuyOperateTest.clip("2024060110000000017");
        click(op, R.id.et_handle_task_input_tb_order);
        assertTrue(waitFor(() -> "36.00".equals(BuyOperateTest.field(op, R.id.et_handle_task_input_pay)), 8000));
        click(op, R.id.btn_handle_task_submit_taskall);
        assertTrue(String.valueOf(BuyOperateTest.toast()), waitFor(op::isFinishing, 8000));
        assertEquals("1", TaskScreensTest.order().DDZT);
        assertEquals("36.00", TaskScreensTest.order().MJBJJE);
        assertEquals(Arrays.asList("￥Hb7Kp2Qa9￥", "￥Hb3Lm8Wc1￥"), TaskScreensTest.order().steps.get("1"));
        assertEquals(Arrays.asList("春风十里", "￥Dp5Rt1Yx4￥", "￥Dp2Nv6Ze8￥"), TaskScreensTest.order().steps.get("2"));
    }

    /** The compared goods' codes and the shop's codes, each pair three minutes apart on the phone's clock. */
    static void codes(Activity op) {
        paste(op, R.id.btn_paste_1, "￥Hb7Kp2Qa9￥");
        AppHost.advance(3 * MIN);
        paste(op, R.id.btn_paste_2, "￥Hb3Lm8Wc1￥");
        paste(op, R.id.btn_verify_good_dp1, "￥Dp5Rt1Yx4￥");
        AppHost.advance(3 * MIN);
        paste(op, R.id.btn_verify_good_dp2, "￥Dp2Nv6Ze8￥");
    }

    /** The answer, checked. */
    static void answer(Activity op) {
        ((android.widget.TextView) op.findViewById(R.id.et_good_answer)).setText("春风十里");
        click(op, R.id.btn_verify_good);
        assertTrue(waitFor(() -> "核对结果：核对成功".equals(BuyOperateTest.field(op, R.id.tv_verify_result)), 8000));
    }

    /** The favourite, cart and pay screenshots, each through the picker, uploaded to the stand-in; submit then asks for the order number. */
    static void shotsUploaded(Activity op) {
        OperateHost.mediaStore();
        OperateHost.shots("k", T0, MIN, 3);
        pickShots(op, R.id.iv_sc_pic, "k1");
        pickShots(op, R.id.iv_jg_pic, "k2");
        pickShots(op, R.id.iv_alipay_img, "k3");
        String id = TaskScreensTest.orderId;
        assertTrue(waitFor(() -> HostRunner.SERVER.store.uploads.keySet().containsAll(
                Arrays.asList(id + "_3_3.jpg", id + "_3_4.jpg", id + "_3_2.jpg")), 15000));
        AppHost.run(500); // the stand-in's answers back to the screen
        click(op, R.id.btn_handle_task_submit_taskall);
        assertEquals("请输入淘宝订单号", BuyOperateTest.toast());
    }

    /** An order whose time does not parse sends the screenshots through the "uploadImage" route, whose answers count them as uploaded. */
    @Test
    public void unparsedOrderTimeUploadsThroughTheServer() {
        Activity op = keyScreen("2024/06/01 10:00");
        assertTrue(waitFor(() -> "散文集 精装".equals(BuyOperateTest.field(op, R.id.tv_handle_task_key_word_type)), 8000));
        codes(op);
        answer(op);
        shotsUploaded(op);
    }

    /**
     * The keyword order's codes: the second of each pair differs from the first and comes at least three minutes
     * after it; the second goods code only after the first, the shop codes only after both goods codes.
     */
    @Test
    public void codesThreeMinutesApart() {
        Activity op = keyScreen(null);
        paste(op, R.id.btn_paste_2, "￥A1￥");
        assertEquals("请确认已输入商品1淘口令", BuyOperateTest.toast());
        paste(op, R.id.btn_paste_1, "￥A1￥");
        paste(op, R.id.btn_verify_good_dp1, "￥C1￥");
        assertEquals("请确认已输入商品1或2淘口令", BuyOperateTest.toast());
        paste(op, R.id.btn_paste_2, "￥A1￥");
        assertEquals("商品淘口令之间不能相同", BuyOperateTest.toast());
        AppHost.advance(3 * MIN - 1000);
        paste(op, R.id.btn_paste_2, "￥A2￥");
        assertEquals("时间间隔不足3分钟", BuyOperateTest.toast());
        assertEquals("", BuyOperateTest.field(op, R.id.et_good_tkl_2));
        AppHost.advance(1000);
        paste(op, R.id.btn_paste_2, "￥A2￥");
        assertEquals("￥A2￥", BuyOperateTest.field(op, R.id.et_good_tkl_2));

        paste(op, R.id.btn_verify_good_dp1, "￥C1￥");
        paste(op, R.id.btn_verify_good_dp2, "￥C1￥");
        assertEquals("店内商品淘口令之间不能相同", BuyOperateTest.toast());
        AppHost.advance(2 * MIN);
        paste(op, R.id.btn_verify_good_dp2, "￥C2￥");
        assertEquals("时间间隔不足3分钟", BuyOperateTest.toast());
        assertEquals("", BuyOperateTest.field(op, R.id.et_good_dp_2));
        AppHost.advance(MIN);
        paste(op, R.id.btn_verify_good_dp2, "￥C2￥");
        assertEquals("￥C2￥", BuyOperateTest.field(op, R.id.et_good_dp_2));
    }

    /** The taokouling-code order: the code copied, the screenshots, the goal product, the order check, submit (paid: "1"). */
    @Test
    public void taokoulingOrderToTheSubmit() {
        Activity op = TaskScreensTest.open(O_TaoBaoXiangQingTklActivity.class, R.id.btn_order_detail_handle_task, "20012", "2");
        assertEquals(O_TaoBaoCaoZuoBuyTklActivity.class, op.getClass());
        String code = "￥Xq8w3Lk2Pz9￥ 复制这条信息打开手机淘宝";
        assertTrue(waitFor(() -> code.equals(BuyOperateTest.field(op, R.id.tv_handle_task_tkl)), 8000));
        click(op, R.id.tv_copy_open_taobao_tklewm);
        assertEquals(code, clipboard());
        click(op, R.id.btn_handle_task_submit_taskall_tklewm);
        assertEquals("请上传目标商品头部图片", BuyOperateTest.toast());

        // the four shop shots three minutes apart, then the chat and pay shots, through the picker
        OperateHost.mediaStore();
        OperateHost.shots("s", T0, 3 * MIN, 4);
        OperateHost.shots("c", T0 + 20 * MIN, MIN, 2);
        pickShots(op, R.id.btn_handle_task_submit_pic_4_tklewm, "s1", "s2", "s3", "s4");
        assertTrue(waitFor(() -> BuyOperateTest.uploaded(op, R.id.tv_upload_result_2_1_tklewm, R.id.tv_upload_result_2_2_tklewm,
                R.id.tv_upload_result_2_3_tklewm, R.id.tv_upload_result_2_4_tklewm), 15000));
        pickShots(op, R.id.btn_handle_task_submit_pic_2_tklewm, "c1", "c2");
        assertTrue(waitFor(() -> BuyOperateTest.uploaded(op, R.id.tv_upload_result_3_1_tklewm, R.id.tv_upload_result_3_2_tklewm), 15000));
        click(op, R.id.btn_handle_task_submit_taskall_tklewm);
        assertEquals("请先核对目标商品，核对无误后再提交！", BuyOperateTest.toast());

        // the goal product: a shared link holding the product id
        BuyOperateTest.clip("【收纳篮】https://item.taobao.com/item.htm?id=5600000012&spm=a1");
        click(op, R.id.et_handle_task_copy_link_tklewm);
        assertEquals("已找到目标商品", BuyOperateTest.field(op, R.id.tv_handle_task_check_result_tklewm));
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();

        TApplication.instance.getPreferencesUtil().putString("order_cookie", BuyOperateTest.SESSION);
        BuyOperateTest.clip("2024060110000000012");
        click(op, R.id.et_handle_task_input_tb_order);
        assertTrue(waitFor(() -> "79.80".equals(BuyOperateTest.field(op, R.id.et_handle_task_input_pay_tklewm)), 8000));
        click(op, R.id.btn_handle_task_submit_taskall_tklewm);
        assertTrue(String.valueOf(BuyOperateTest.toast()), waitFor(op::isFinishing, 8000));
        assertEquals("1", TaskScreensTest.order().DDZT);
        assertEquals("79.80", TaskScreensTest.order().MJBJJE);
        assertEquals("2024060110000000012", TaskScreensTest.order().tbOrderNo);
    }
}
