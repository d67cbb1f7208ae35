package com.jaldania.buyerapp.account;

import static com.jaldania.buyerapp.account.AccountSteps.STORE;
import static com.jaldania.buyerapp.account.AccountSteps.newBuyer;
import static com.jaldania.buyerapp.account.AccountSteps.next;
import static com.jaldania.buyerapp.account.AccountSteps.pick;
import static com.jaldania.buyerapp.account.AccountSteps.row;
import static com.jaldania.buyerapp.account.AccountSteps.toast;
import static com.jaldania.buyerapp.account.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.activity.task.TaskTypeActivity;
import com.jaldania.buyerapp.activity.userinfo.BindInfoActivity;
import com.jaldania.buyerapp.activity.userinfo.BindInfoDetailActivity;
import com.jaldania.buyerapp.activity.userinfo.BindInfoShowActivity;
import com.jaldania.buyerapp.activity.userinfo.BindTbActivity;
import com.jaldania.buyerapp.activity.userinfo.NewerTaskActivity;
import com.jaldania.buyerapp.cascade.activity.ChooseBankNameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Method;
import java.net.ServerSocket;

import stubhost.AppHost;
import stubserver.Buyer;
import stubserver.HostRunner;

/** The bindings from the account tab and the binding tasks, against the stand-in server. */
@RunWith(HostRunner.class)
public class BindingJobsTest {

    @Before
    public void reset() {
        AccountSteps.reset();
        AccountSteps.cameraApp();
    }

    /** The account tab of a freshly logged-in buyer; the binding rows are its list lv_userinfo. */
    static Activity accountTab(Buyer b) {
        Activity main = AppHost.startAndLogin(b.phone, "123456");
        AppHost.click(main, R.id.btn_main_userinfo);
        AppHost.run(500);
        return main;
    }

    /** The account tab reloads the user's data when it is shown again. */
    static void reshow(Activity main) {
        AppHost.click(main, R.id.btn_main_home);
        AppHost.click(main, R.id.btn_main_userinfo);
        AppHost.run(800);
    }

    static void waitFinished(Activity a) {
        assertTrue(a.getClass().getSimpleName() + " stays open: " + toast(), AppHost.waitFor(a::isFinishing, 8000));
    }

    @Test
    public void bindIdCard() throws Exception {
        Buyer b = newBuyer(x -> { });
        Activity main = accountTab(b);
        row(main, R.id.lv_userinfo, 0);
        BindInfoDetailActivity form = next(BindInfoDetailActivity.class);
        String id = AccountSteps.idNumber(40);
        type(form, R.id.ev_shenfenzhengxinxi_zhenshixingming, "王五");
        type(form, R.id.ev_shenfenzhengxinxi_shenfenzhenghao, id);
        AppHost.click(form, R.id.imgbtn_bangdingshenfenzheng_zhengmianzhao);
        AppHost.click(form, R.id.iv_look_example);
        AccountSteps.takePhoto(form);
        AppHost.click(form, R.id.btn_bangdingshenfenzheng_baocun);
        waitFinished(form);
        assertEquals(1, b.ZTBJ);
        assertEquals(id, b.SFZBH);
        assertTrue(STORE.uploads.containsKey(b.idPhotoKey));
        assertEquals("buyer/" + b.id + "/Basic/" + id + ".jpg", b.idPhotoKey);
    }

    @Test
    public void bindBankCardWhenTheLookupIsDown() throws Exception {
        Buyer b = newBuyer(AccountSteps::idPassed);
        Activity main = accountTab(b);
        row(main, R.id.lv_userinfo, 1);
        BindInfoDetailActivity form = next(BindInfoDetailActivity.class);
        assertEquals("李四", ((TextView) form.findViewById(R.id.et_savebank_username)).getText().toString());
        type(form, R.id.et_savebank_number, "6216610200016587011");
        type(form, R.id.et_savebank_number2, "6216610200016587011");
        String host = System.getProperty("buyerapp.cardInfoHost");
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        System.setProperty("buyerapp.cardInfoHost", "http://127.0.0.1:" + closed);
        try {
            AppHost.click(form, R.id.btn_verify_bank_no);
            AppHost.waitFor(() -> form.findViewById(R.id.ll_bank_bottom).getVisibility() == View.VISIBLE, 8000);
        } finally {
            System.setProperty("buyerapp.cardInfoHost", host);
        }
        assertEquals(View.GONE, form.findViewById(R.id.btn_verify_bank_no).getVisibility());
        AppHost.click(form, R.id.tv_savebank_bankname);
        ChooseBankNameActivity banks = next(ChooseBankNameActivity.class);
        row(banks, R.id.lv_bank_name, 3);
        AccountSteps.returnResult(form, banks);
        assertEquals("中国银行", ((TextView) form.findViewById(R.id.tv_savebank_bankname)).getText().toString());
        AppHost.click(form, R.id.btn_province);
        pick(1);
        AppHost.click(form, R.id.btn_city);
        pick(1);
        AppHost.click(form, R.id.btn_savebank_submit);
        waitFinished(form);
        assertEquals("6216610200016587011", b.YHZH);
        assertEquals("中国银行", b.YHMC);
        assertEquals("李四", b.YHKHXM);
        String[] place = {b.YHSF, b.YHCS};
        assertEquals("[" + ((TextView) form.findViewById(R.id.btn_province)).getText() + ", "
                + ((TextView) form.findViewById(R.id.btn_city)).getText() + "]", java.util.Arrays.toString(place));
    }

    @Test
    public void bindAndModifyWeChatAndQq() {
        Buyer b = newBuyer(AccountSteps::idPassed);
        Activity main = accountTab(b);
        row(main, R.id.lv_userinfo, 2);
        BindInfoDetailActivity wechat = next(BindInfoDetailActivity.class);
        assertEquals("李四", ((TextView) wechat.findViewById(R.id.ev_zhifubao_shoukuanren)).getText().toString());
        type(wechat, R.id.ev_zhifubao_zhanghao, "wx_lisi");
        AppHost.click(wechat, R.id.btn_bangdingzhifubao_baocun);
        waitFinished(wechat);
        row(main, R.id.lv_userinfo, 3);
        BindInfoDetailActivity qq = next(BindInfoDetailActivity.class);
        type(qq, R.id.ev_userqq, "30003003");
        AppHost.click(qq, R.id.btn_submit_saveUserQQ);
        waitFinished(qq);
        assertEquals("wx_lisi", b.ZFBBH);
        assertEquals("李四", b.ZFBXM);
        assertEquals("30003003", b.QQ);

        reshow(main);
        row(main, R.id.lv_userinfo, 2);
        AppHost.click(next(BindInfoShowActivity.class), R.id.btn_show_binding_info);
        wechat = next(BindInfoDetailActivity.class);
        type(wechat, R.id.ev_zhifubao_zhanghao, "wx_lisi2");
        AppHost.click(wechat, R.id.btn_bangdingzhifubao_baocun);
        waitFinished(wechat);
        row(main, R.id.lv_userinfo, 3);
        AppHost.click(next(BindInfoShowActivity.class), R.id.btn_show_binding_info);
        qq = next(BindInfoDetailActivity.class);
        type(qq, R.id.ev_userqq, "40004004");
        AppHost.click(qq, R.id.btn_submit_saveUserQQ);
        waitFinished(qq);
        assertEquals("wx_lisi2", b.ZFBBH);
        assertEquals("40004004", b.QQ);
    }

    /** The Taobao pages hand what they show to the screen's script bridge, as the page would. */
    static void pageSays(BindTbActivity screen, String key, String value) throws Exception {
        WebView web = screen.findViewById(R.id.bind_tb);
        AppHost.finishPageLoads(web);
        Object bridge = shadowOf(web).getJavascriptInterface("local_obj");
        Method m = bridge.getClass().getMethod("getHtmlValue", String.class, String.class);
        m.setAccessible(true);
        m.invoke(bridge, key, value);
        AppHost.idle();
    }

    @Test
    public void bindAndModifyTaobao() throws Exception {
        Buyer b = newBuyer(AccountSteps::idPassed);
        Activity main = accountTab(b);
        row(main, R.id.lv_userinfo, 4);
        BindTbActivity tb = next(BindTbActivity.class);
        WebView web = tb.findViewById(R.id.bind_tb);
        assertEquals("https://i.taobao.com/my_taobao.htm", shadowOf(web).getLastLoadedUrl());
        // beyond the web page: its real-name and account pages report the name and the nick
        pageSays(tb, "shiming", "李四");
        assertEquals("https://member1.taobao.com/member/fresh/account_security.htm", shadowOf(web).getLastLoadedUrl());
        String nick = "tb_" + b.phone;
        pageSays(tb, "nick", nick);
        BindInfoDetailActivity form = next(BindInfoDetailActivity.class);
        assertEquals(nick, ((TextView) form.findViewById(R.id.et_savetaobao_wangwangname)).getText().toString());
        type(form, R.id.et_savetaobao_receivername, "李四");
        type(form, R.id.et_savetaobao_receiver_tel, b.phone);
        AppHost.click(form, R.id.btn_province);
        pick(0);
        AppHost.click(form, R.id.btn_county);
        pick(2);
        type(form, R.id.et_savetaobao_receiveraddress, "天河路1号");
        AppHost.click(form, R.id.rbt_savetaobao_man);
        ((Spinner) form.findViewById(R.id.spin_savetaobao_age)).setSelection(4);
        AppHost.advance(100);
        AppHost.click(form, R.id.btn_submit_savataobao);
        waitFinished(form);
        assertEquals(nick, b.WWID);
        assertEquals(4, b.ZTBJ);
        assertEquals("0 41-50", b.SJRXB + " " + b.SJRNL);
        assertEquals("广东省 广州市 海珠区 天河路1号", b.SJRSF + " " + b.SJRDS + " " + b.SJRQX + " " + b.SJRDZ);

        reshow(main);
        row(main, R.id.lv_userinfo, 4);
        AppHost.click(next(BindInfoShowActivity.class), R.id.btn_show_binding_info);
        form = next(BindInfoDetailActivity.class);
        assertEquals(nick, ((TextView) form.findViewById(R.id.et_savetaobao_wangwangname)).getText().toString());
        type(form, R.id.et_savetaobao_receivername, "赵六");
        type(form, R.id.et_savetaobao_receiver_tel, "13900000000");
        AppHost.click(form, R.id.btn_province);
        pick(1);
        type(form, R.id.et_savetaobao_receiveraddress, "长江路2号");
        AppHost.click(form, R.id.btn_submit_savataobao);
        waitFinished(form);
        assertEquals("赵六 13900000000 长江路2号", b.SJRXM + " " + b.SJRSJH + " " + b.SJRDZ);
        assertEquals(nick, b.WWID);
    }

    @Test
    public void bindingTasksAndReward() {
        Buyer b = newBuyer(AccountSteps::allBound);
        Activity main = AppHost.startAndLogin(b.phone, "123456");
        row(main, R.id.lv_homepage, 0);
        NewerTaskActivity newer = next(NewerTaskActivity.class);
        assertEquals("已完成", ((TextView) newer.findViewById(R.id.tv_bangdingrenwu_zhuangtai)).getText().toString());
        AppHost.click(newer, R.id.line_bangdingrenwu);
        BindInfoActivity tasks = next(BindInfoActivity.class);
        AppHost.run(800);
        assertEquals("[绑定身份证, 已绑定, 绑定银行卡, 已绑定, 绑定微信号, 已绑定, 绑定腾讯号, 已绑定, 绑定淘宝号, 已绑定, 领取奖励]",
                AppHost.texts(tasks.findViewById(R.id.id_scrollview_bngdingrenwu)).toString());
        double before = b.ZHYJYE;
        AppHost.click(tasks, R.id.btn_bangdingrenwu_lingqujiangli);
        assertTrue(AppHost.waitFor(() -> "成功领取奖励，快去做任务吧！".equals(toast()), 5000));
        assertTrue(b.rewardClaimed);
        assertEquals(before + 0.5, b.ZHYJYE, 1e-9);
        AppHost.run(1300);
        next(TaskTypeActivity.class);
    }

    @Test
    public void showBoundInfoAndModifyBankCard() {
        Buyer b = newBuyer(AccountSteps::allBound);
        Activity main = accountTab(b);
        row(main, R.id.lv_userinfo, 1);
        BindInfoShowActivity show = next(BindInfoShowActivity.class);
        assertEquals("[查看银行信息, 银行名称:, 中国银行, 银行账号:, " + com.jaldania.buyerapp.util.AppUtils.maskMiddle(b.YHZH)
                        + ", 银行户名:, 李四, 所在地:, 广东省,广州市, 开户行:, 中国银行, 修改银行信息]",
                AppHost.texts(show.getWindow().getDecorView()).subList(1, 13).toString());
        AppHost.click(show, R.id.btn_show_binding_info);
        BindInfoDetailActivity form = next(BindInfoDetailActivity.class);
        assertEquals("修改银行卡", ((TextView) form.findViewById(R.id.text_top_backbtn)).getText().toString());
        type(form, R.id.et_savebank_number, "6222020200112233999");
        type(form, R.id.et_savebank_number2, "6222020200112233999");
        AppHost.click(form, R.id.btn_verify_bank_no);
        AppHost.waitFor(() -> form.findViewById(R.id.ll_bank_bottom).getVisibility() == View.VISIBLE, 8000);
        assertEquals("中国工商银行", ((TextView) form.findViewById(R.id.tv_savebank_bankname)).getText().toString());
        AppHost.click(form, R.id.btn_province);
        pick(0);
        AppHost.click(form, R.id.btn_savebank_submit);
        waitFinished(form);
        assertEquals("6222020200112233999 中国工商银行 广东省 广州市", b.YHZH + " " + b.YHMC + " " + b.YHSF + " " + b.YHCS);
        // back on the shown info, the modified card
        android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(show);
        host.callActivityOnResume(show);
        ListView shown = show.findViewById(R.id.lv_show_binding_info);
        assertEquals("[银行名称:, 中国工商银行]", AppHost.texts(shown.getAdapter().getView(0, null, shown)).toString());
    }
}
