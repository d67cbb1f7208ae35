/*
 * Drives the app's start-up screens through the host runner: the splash hand-off to the shopping
 * front, the front's web tabs, history and coupon links, the forced update download, and the
 * entrance button's checks. Each test begins from the static TApplication flags that freshStart
 * resets, because those statics outlive any one activity and would otherwise carry over between
 * tests. front() launches the shopping front, waits until its asynchronous version check has set
 * hasCheckedVersion, then discards the intents recorded during launch. After that,
 * AppHost.started().get(0) in a test is the intent its own click started.
 */
package com.jaldania.buyerapp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.My_LoginActivity;
import com.jaldania.buyerapp.activity.main.My_MainActivity;
import com.jaldania.buyerapp.activity.main.SplashActivity;
import com.jaldania.buyerapp.activity.shopping.MainWebViewActivity;
import com.jaldania.buyerapp.activity.shopping.QuanWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

import stubhost.AppHost;
import stubserver.HostRunner;

/** The launch, the shopping front, the version check and update, the entrance. */
@RunWith(HostRunner.class)
public class StartJobsTest {
    static final String TAB0 = "http://cms.shop.example/index.php?r=realtime/wap";
    /**
     * The address the second bottom tab loads; the refresh and back-navigation steps expect to
     * come back to it.
     */
    static final String TAB1 = "http://cms.shop.example/index.php?r=index/classify";

    @Before
    public void freshStart() {
        // These flags are static, so a login or pending update left by an earlier test would
        // change which screen the entrance opens.
        TApplication.logined = false;
        TApplication.hasCheckedVersion = false;
        TApplication.mustUpdate = false;
        TApplication.showFrontImage = false;
        // Cleared so the splash test can show that the splash fills it in.
        TApplication.appKey = "";
        AppHost.phone();
    }

    /** Launches the shopping front and lets its version check answer. */
    static MainWebViewActivity front() {
        MainWebViewActivity front = AppHost.launch(MainWebViewActivity.class);
        // The version check answers asynchronously; waiting up to ten seconds means the update
        // decision is settled before any click.
        assertTrue(AppHost.waitFor(() -> TApplication.hasCheckedVersion, 10000));
        // Discards what the launch started, so later started() calls hold only what the test
        // itself starts.
        AppHost.started();
        return front;
    }

    /**
     * Completing the load puts the page in the WebView history before the next step; the
     * back-navigation steps build their history this way.
     */
    static void loadPage(WebView web, String url) {
        web.loadUrl(url);
        AppHost.finishPageLoads(web);
    }

    @Test
    public void splashOpensTheShoppingFrontAfterTwoSecondsAndADenialOpensSettings() {
        Activity splash = AppHost.launch(SplashActivity.class);
        // Nothing is started at 1900 ms, and the next 200 ms crosses the delay, which pins the
        // hand-off to between 1.9 and 2.1 seconds.
        AppHost.advance(1900);
        assertTrue(AppHost.started().isEmpty());
        AppHost.advance(200);
        List<Intent> started = AppHost.started();
        assertEquals(MainWebViewActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The splash fills appKey before handing over; freshStart left it empty.
        assertFalse(TApplication.appKey.isEmpty());

        // With the phone-state permission denied and the request refused, the splash shows a toast
        // and opens the app's system settings page instead of moving on.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity denied = AppHost.launch(SplashActivity.class);
        AppHost.answerPermissions(denied, false);
        assertEquals("请打开手机识别码权限", ShadowToast.getTextOfLatestToast());
        started = AppHost.started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.get(started.size() - 1).getAction());
        // Even past the two-second delay, a refused splash starts nothing further and stays open.
        AppHost.advance(2100);
        assertTrue(AppHost.started().isEmpty());
        assertFalse(denied.isFinishing());
    }

    @Test
    public void shoppingFrontTabsRefreshBackCouponAndDownloadDialog() {
        MainWebViewActivity front = front();
        WebView web = front.findViewById(R.id.webview_main);
        AppHost.finishPageLoads(web);
        // Once the first page has loaded and 3.1 seconds have passed, the web view is shown and
        // the background image is hidden.
        AppHost.advance(3100);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, front.findViewById(R.id.iv_you_background).getVisibility());

        AppHost.click(front, R.id.ll_main_tab1);
        assertEquals(TAB1, shadowOf(web).getLastLoadedUrl());
        AppHost.finishPageLoads(web);
        assertEquals(View.VISIBLE, front.findViewById(R.id.ll_main_bottom).getVisibility());
        // Loading a non-tab page hides the bottom bar that the tab page showed.
        loadPage(web, "http://cms.shop.example/item/1");
        assertEquals(View.GONE, front.findViewById(R.id.ll_main_bottom).getVisibility());
        loadPage(web, "http://cms.shop.example/item/2");
        // Refresh from an item page reloads the current tab's address, not the item page.
        AppHost.click(front, R.id.tv_refresh_main);
        assertEquals(TAB1, shadowOf(web).getLastLoadedUrl());

        loadPage(web, "http://cms.shop.example/item/1");
        loadPage(web, "http://cms.shop.example/item/2");
        // Back walks the WebView history one page at a time, from item/2 to item/1 to TAB1; each
        // load is finished before the next press so the history is current.
        front.onBackPressed();
        assertEquals("http://cms.shop.example/item/1", shadowOf(web).getLastLoadedUrl());
        AppHost.finishPageLoads(web);
        front.onBackPressed();
        assertEquals(TAB1, shadowOf(web).getLastLoadedUrl());
        AppHost.finishPageLoads(web);

        loadPage(web, "http://cms.shop.example/item/3");
        // The coupon link is not loaded in place: the front keeps item/3 as the last page and
        // starts QuanWebViewActivity with the link in the url extra.
        loadPage(web, "https://uland.taobao.com/coupon/edetail?e=42");
        assertEquals("http://cms.shop.example/item/3", shadowOf(web).getLastLoadedUrl());
        Activity coupon = AppHost.follow();
        assertTrue(coupon instanceof QuanWebViewActivity);
        assertEquals("https://uland.taobao.com/coupon/edetail?e=42", coupon.getIntent().getStringExtra("url"));

        // The background image opens the download dialog; its button starts an ACTION_VIEW on the
        // download address and dismisses the dialog.
        AppHost.click(front, R.id.iv_you_background);
        Dialog download = ShadowDialog.getLatestDialog();
        download.findViewById(R.id.iv_download_youxianggou).performClick();
        Intent view = AppHost.started().get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://download.shop.example/app.apk", view.getDataString());
        assertFalse(download.isShowing());
    }

    @Test
    public void aNewerVersionForcesTheUpdateAndTheDownloadedApkIsChecked() {
        // The version map is shared server state, so the served value is saved and put back in
        // finally; leaving 1.1 would force the update in later tests.
        Map<String, Object> version = HostRunner.SERVER.store.version;
        Object served = version.get("bandroidVer");
        // 1.1 is newer than the installed version, so the check sets mustUpdate and shows the
        // update dialog.
        version.put("bandroidVer", "1.1");
        try {
            AppHost.launch(MainWebViewActivity.class);
            assertTrue(AppHost.waitFor(() -> TApplication.hasCheckedVersion, 10000));
            assertTrue(TApplication.mustUpdate);
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("有新版本了，快去更新吧!", shadowOf(update).getMessage().toString());
            // Here the negative button starts the download.
            update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppHost.idle();
            assertTrue(ShadowToast.showedToast("开始下载"));
            Dialog progress = ShadowDialog.getLatestDialog();
            TextView percent = progress.findViewById(R.id.tv_dialog_download);
            // the stand-in's file is no package signed like this app: the code rejects and deletes it
            assertTrue(AppHost.waitFor(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
            AppHost.idle();
            // The progress reaches 100% before the package check fails; then the dialog closes,
            // the file is deleted and no installer intent is started.
            assertEquals("100%", percent.getText().toString());
            assertFalse(progress.isShowing());
            assertFalse(new File(Environment.getExternalStorageDirectory(), "download/APP-1.1.apk").exists());
            assertTrue(AppHost.started().isEmpty());
        } finally {
            version.put("bandroidVer", served);
            // Reset so a later test's entrance isn't blocked as a pending update.
            TApplication.mustUpdate = false;
        }
    }

    @Test
    public void entranceBlocksOnAProxyOrAPendingUpdateAndOtherwiseOpensLoginOrMain() {
        MainWebViewActivity front = front();
        // The system proxy is set only around the click and cleared in finally, so the entrance
        // sees it at click time and no later request goes through it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8888");
        try {
            AppHost.click(front, R.id.tv_entrance);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        Dialog proxy = ShadowDialog.getLatestDialog();
        // The proxy warning blocks the entrance, so nothing is started.
        assertTrue(AppHost.texts(proxy.getWindow().getDecorView()).contains("检测到异常网络,请退出重新进入并联系客服"));
        assertTrue(AppHost.started().isEmpty());
        proxy.dismiss();

        // A pending update blocks the entrance with a toast and the update dialog, and again
        // nothing is started.
        TApplication.mustUpdate = true;
        AppHost.click(front, R.id.tv_entrance);
        assertEquals("您还没有更新，无法登陆", ShadowToast.getTextOfLatestToast());
        assertEquals("更新通知", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(AppHost.started().isEmpty());
        TApplication.mustUpdate = false;

        // With no proxy, no pending update and logined false, the entrance opens the login screen
        // and finishes the front.
        AppHost.click(front, R.id.tv_entrance);
        assertEquals(My_LoginActivity.class.getName(), AppHost.started().get(0).getComponent().getClassName());
        assertTrue(front.isFinishing());

        // With logined true, a fresh front's entrance opens the main screen instead.
        TApplication.logined = true;
        MainWebViewActivity again = front();
        AppHost.click(again, R.id.tv_entrance);
        assertEquals(My_MainActivity.class.getName(), AppHost.started().get(0).getComponent().getClassName());

        // A refused phone-state permission at the entrance ends as it does on the splash: a toast,
        // the settings page, and the front left open.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainWebViewActivity denied = front();
        AppHost.click(denied, R.id.tv_entrance);
        AppHost.answerPermissions(denied, false);
        assertEquals("请打开手机识别码权限", ShadowToast.getTextOfLatestToast());
        List<Intent> started = AppHost.started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.get(started.size() - 1).getAction());
        assertFalse(denied.isFinishing());
    }
}
