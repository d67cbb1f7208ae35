package com.jaldania.buyerapp.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubhost.AppHost.click;
import static stubhost.AppHost.follow;
import static stubhost.AppHost.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.ListView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.NewTbDataActivity;
import com.jaldania.buyerapp.activity.task.VerifyTbActivity;
import com.jaldania.buyerapp.activity.userinfo.UpdateTbDataWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.test.platform.app.InstrumentationRegistry;
import stubhost.AppHost;
import stubserver.Buyer;
import stubserver.HostRunner;

/** The shopping-rating update from the home screen through the rating pages to the daily allowance. */
@RunWith(HostRunner.class)
public class RatingJobsTest {
    static final Pattern SCRIPT = Pattern.compile("^javascript:window\\.(\\w+)\\.(\\w+)\\((?:'(\\w*)',)?");

    @Before
    public void reset() {
        TApplication.logined = false;
        TApplication.TOKEN = "";
        TApplication.mustUpdate = false;
    }

    /** A rated account's pages, by what the screen's scripts read (key of the script call). */
    static Map<String, String> pages() {
        Map<String, String> p = new HashMap<>();
        p.put("buyer_credit", "128");
        p.put("rate_all", "25");
        p.put("nick_name", "tb_buyer_one");
        p.put("rate_delete", "1");
        p.put("df_c", "待发货 2");
        p.put("ds_c", "待收货 1");
        p.put("tqz_page", "<div>我的服务</div><div class=\"taoScoreText\">淘气值·820</div>");
        p.put("tqz", "淘气值·820");
        p.put("honest", "5");
        p.put("fx", "<div id=\"tab1\">账户没有进行中的风险或违规记录</div><div id=\"tab2\"></div>");
        return p;
    }

    /**
     * The pages' stand-in: each page the screen's WebView loads finishes, and each script the screen runs on
     * a page (javascript:window.obj.method('key', expression)) calls back the screen's interface with the value
     * the page gives for that key, until the screen stops asking; a page given by its address loads that resource.
     */
    static void readPages(Activity screen, Map<String, String> page) throws Exception {
        WebView web = screen.findViewById(R.id.web_tq);
        for (int i = 0; i < 40 && !screen.isFinishing(); i++) {
            String url = shadowOf(web).getLastLoadedUrl();
            Matcher m = SCRIPT.matcher(url);
            if (!m.find()) {
                if (page.containsKey(url)) shadowOf(web).getWebViewClient().onLoadResource(web, page.get(url)); // the page's own request
                else AppHost.finishPageLoads(web);
                continue;
            }
            Object js = shadowOf(web).getJavascriptInterface(m.group(1));
            for (Method method : js.getClass().getMethods()) {
                if (!method.getName().equals(m.group(2))) continue;
                method.setAccessible(true);
                if (m.group(3) == null) method.invoke(js, page.get(m.group(2)));
                else method.invoke(js, m.group(3), page.get(m.group(3)));
            }
            AppHost.idle();
            if (url.equals(shadowOf(web).getLastLoadedUrl())) return; // the last script: the screen reports
        }
    }

    /** From the start with a bound buyer whose rating is not updated: home 任务赚金, the prompt, NewTbDataActivity. */
    static Activity ratingScreen(Buyer[] buyer) {
        String phone = AppHost.newBuyer("");
        buyer[0] = HostRunner.SERVER.store.byPhone(phone);
        Activity main = AppHost.startAndLogin(phone, "123456");
        ((ListView) main.findViewById(R.id.lv_homepage)).performItemClick(null, 1, 1);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还未更新购物评级，无法接受垫付任务，现在就去更新", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
        AppHost.idle();
        Activity newTb = follow();
        assertEquals(NewTbDataActivity.class, newTb.getClass());
        return newTb;
    }

    static Activity verify(Activity newTb) {
        click(newTb, R.id.btn_new_tb_data_web);
        Activity verify = follow();
        assertEquals(VerifyTbActivity.class, verify.getClass());
        return verify;
    }

    /** The web path reads the rating pages, sends them, and the reply's allowance is shown. */
    @Test
    public void ratingUpdateSetsTheDailyAllowance() throws Exception {
        Buyer[] b = new Buyer[1];
        Activity newTb = ratingScreen(b);
        AppHost.show(newTb, "rating");
        Activity verify = verify(newTb);
        readPages(verify, pages());
        assertTrue(waitFor(verify::isFinishing, 8000));
        assertEquals("更新成功，今日可接2单垫付任务！", ShadowToast.getTextOfLatestToast());
        assertEquals("25", b[0].rating.get("totalRatings"));
        assertEquals("2", TApplication.currentUser.getTasks_Allow());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(newTb);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(newTb);
        assertTrue(AppHost.texts(newTb.getWindow().getDecorView()).contains("今日可接垫付任务：2单"));
    }

    /** The rating update's 淘宝授权 path: the signed-in account's pages, the 淘气 data its page requests, then the allowance. */
    @Test
    public void authorisedRatingUpdate() throws Exception {
        Buyer[] b = new Buyer[1];
        Activity newTb = ratingScreen(b);
        Map<String, String> page = pages();
        String mtop = "https://h5api.m.taobao.com/h5/mtop.vip.gold.user.customize/1.0/?type=jsonp";
        page.put(UpdateTbDataWebActivity.TB_TAPQI_DATA, mtop);
        page.put("taoqi", "<body>mtopjsonp1({\"ret\":[\"SUCCESS::调用成功\"],\"data\":{\"value\":{\"score\":\"820\",\"honest\":\"5\"}}})</body>");
        page.put("getTestTxt", "<div>我的淘宝</div>");
        page.put("getmydata", "4-2-1");
        System.setProperty("buyerapp.alibcNick", "tb_buyer_one");
        try {
            click(newTb, R.id.btn_new_tb_data_auth);
            Activity auth = follow();
            assertEquals(UpdateTbDataWebActivity.class, auth.getClass());
            readPages(auth, page);
            assertTrue(waitFor(auth::isFinishing, 8000));
        } finally {
            System.clearProperty("buyerapp.alibcNick");
        }
        assertEquals("更新成功，今日可接2单垫付任务！", ShadowToast.getTextOfLatestToast());
        assertEquals("820", b[0].rating.get("taoqiValue"));
        assertEquals("2", b[0].rating.get("sendForCount"));
        assertEquals("2", TApplication.currentUser.getTasks_Allow());

        click(newTb, R.id.btn_new_tb_data_auth); // no Taobao account signed in
        assertTrue(follow().isFinishing());
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
    }

    /** The pages stop the update when there are no ratings or another account is signed in; violations give no allowance. */
    @Test
    public void ratingPagesRules() throws Exception {
        Buyer[] b = new Buyer[1];
        Activity newTb = ratingScreen(b);
        Map<String, String> page = pages();
        page.put("rate_all", "0");
        Activity verify = verify(newTb);
        readPages(verify, page);
        assertTrue(verify.isFinishing());
        assertEquals("总评价数是0，请先进行一些购物评价", ShadowToast.getTextOfLatestToast());

        page = pages();
        page.put("nick_name", "someone_else");
        verify = verify(newTb);
        readPages(verify, page);
        assertTrue(verify.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请使用平台绑定的旺旺登录"));
        assertNull(b[0].rating);

        page = pages();
        page.put("fx", "<div id=\"tab1\"><div class=\"tb-card\">a</div></div>"
                + "<div id=\"tab2\"><div class=\"tb-card\">b</div><div class=\"tb-card\">c</div></div>");
        verify = verify(newTb);
        readPages(verify, page);
        assertTrue(waitFor(verify::isFinishing, 8000));
        assertEquals("1", b[0].rating.get("ongoingViolationCount"));
        assertEquals("2", b[0].rating.get("violationCount"));
        assertEquals("0", TApplication.currentUser.getTasks_Allow());
    }
}
