/*
 * Hosts the shopping start screen: a WebView that shows one of three tab pages behind a splash ad
 * image, a bottom bar with tab, refresh, entry and customer-service buttons, and an in-app update
 * flow. onCreate registers a chat user and sets up the WebView. Unless TApplication.showFrontImage
 * is set, it also starts a 3-second timer, the splash image, a version check and the tab lookup.
 * The content appears only once both frontImageShown and pageLoaded are true. The WebViewClient
 * callbacks maintain urlHistory, a stack of visited URLs that onBackPressed pops. A newer remote
 * version leads to the update dialog, then storage permission, download, signature check,
 * downloadHandler messages and installApk, which may detour through the unknown-sources settings
 * screen.
 */
package com.jaldania.buyerapp.activity.shopping;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.ChatClient;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.My_LoginActivity;
import com.jaldania.buyerapp.activity.main.My_MainActivity;
import com.jaldania.buyerapp.api.LoginRequests;
import com.jaldania.buyerapp.util.ActivityHandler;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.ChatUserUtil;
import com.jaldania.buyerapp.util.FileUriUtil;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.ResultCallback;
import com.jaldania.buyerapp.util.VersionComparer;
import com.jaldania.buyerapp.widget.dialogs.dialog.ConfirmDialogBuilder;
import com.jaldania.buyerapp.widget.dialogs.dialog.DialogClickListener;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Action1;

public class MainWebViewActivity extends Activity implements View.OnClickListener {

    private WebView webView;
    private View bottomBar;
    private ImageView backgroundImage;
    private AlertDialog downloadDialog;
    /**
     * Set true on the first finished load of any of the three tab URLs; the shown code never
     * resets it, so the splash hand-off happens only once.
     */
    boolean pageLoaded;
    /**
     * Set true either immediately (showFrontImage path) or when the 3-second splash timer ends;
     * together with pageLoaded it gates showContentIfReady.
     */
    boolean frontImageShown;
    /**
     * Last finished URL that is not one of the skipped hand-off pages; onPageStarted reloads it
     * after sending a coupon page elsewhere, and onBackPressed clears it.
     */
    String lastUrl = "";

    String realtimeUrl = "http://cms.shop.example/index.php?r=realtime/wap";
    String classifyUrl = "http://cms.shop.example/index.php?r=index/classify";
    String homeUrl = "http://cms.shop.example/index.php?r=index/wap";

    /**
     * Entry 0 is the current tab URL (updateTabState overwrites it) and the last entry is the page
     * on screen; onPageFinished appends a URL only if it is not already present, so revisiting an
     * earlier page pushes nothing.
     */
    ArrayList<String> urlHistory = new ArrayList<>();

    private boolean downloading;//是否在下载

    /**
     * showSplashImage picks one of these at random and appends the stored image version as a query
     * string.
     */
    String[] adImageUrls = {"http://download.shop.example/3W-ads1.png",
            "http://download.shop.example/3W-ads2.png",
            "http://download.shop.example/3W-ads3.png"};
    boolean adShowing = false;
    private int localVersionCode;
    private String remoteVersion;
    private TextView downloadProgressText;
    private TextView networkSpeedText;
    /**
     * Last whole percentage posted to the handler; downloadProgress compares new progress against
     * it to throttle updates.
     */
    private int downloadPercent;//下载百分比
    /**
     * Holds the networkSpeed value from the download callback, not a byte count; the handler shows
     * it divided by 1000.
     */
    float downloadedBytes = 0;
    private File apkFile;

    @SuppressLint("HandlerLeak")
    ActivityHandler downloadHandler = new ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Failure path: closes the progress dialog and resets state so a later download
                // starts again from 0%.
                case -1:
                    downloadDialog.cancel();
                    downloading = false;
                    downloadPercent = 0;
                    break;
                // Success path: apkFile has already been set by onSuccess before this code is
                // sent, so installApk can open it.
                case 100:
                    AppUtils.showToast(MainWebViewActivity.this, "下载成功，开始安装");
                    downloadDialog.cancel();
                    downloadPercent = 0;
                    installApk();
                    break;
                // Progress path, e.g. downloadPercent 42 and downloadedBytes 256000 display as
                // "42%" and "256"; the text views come from createDownloadContentView, which
                // onBefore runs first.
                case 1:
                    downloading = true;
                    downloadProgressText.setText(downloadPercent + "%");
                    networkSpeedText.setText((int) (downloadedBytes / 1000) + "");
                    break;
                default:

                    break;
            }
        }
    };

    /**
     * An instance is exposed to page scripts under the name local_obj by initWebView.
     */
    private class LocalJsBridge {

    }

    /**
     * Filled by initTabs in the order taotao, duoduo, dongdong, matching the tab indices 0 to 2
     * used by onClick and updateTabState.
     */
    TextView[] tabTextViews = new TextView[3];
    /**
     * The page the bottom bar belongs to; onPageStarted compares against it to decide bar
     * visibility and to reset history, and refresh reloads it.
     */
    String currentTabUrl = realtimeUrl;
    int currentTab = 0;
    int[] tabIconsRed = {R.drawable.icon_taotao_red, R.drawable.icon_duoduo_red, R.drawable.icon_dongdong_red};
    int[] tabIconsBlack = {R.drawable.icon_taotao_black, R.drawable.icon_duoduo_black, R.drawable.icon_dongdong_black};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_web);

        // Registers a chat user with the id from ChatUserUtil on each creation; success and
        // progress are ignored and errors are only logged.
        ChatClient.getInstance().register(ChatUserUtil.getOrCreateUserId(), ChatUserUtil.getDefaultPassword(), new com.hyphenate.helpdesk.callback.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int i, String s) {
                Log.i("hx", ChatUserUtil.getOrCreateUserId() + "---" + i + s);
            }

            @Override
            public void onProgress(int i, String s) {
            }
        });

        // Clears the stored app user id whenever this screen is created.
        if (TApplication.instance.getPreferencesUtil() != null) {
            TApplication.instance.getPreferencesUtil().putString("app_user_id", "");
        }
        initStatusBar();
        initWebView();
        // Seeds the history with the page initWebView just started loading, so the first back
        // press finds an entry to pop.
        urlHistory.add(realtimeUrl);
        bottomBar = findViewById(R.id.ll_main_bottom);

        findViewById(R.id.tv_refresh_main).setOnClickListener(this);
        findViewById(R.id.tv_entrance).setOnClickListener(this);
        findViewById(R.id.ll_main_tab0).setOnClickListener(this);
        findViewById(R.id.ll_main_tab1).setOnClickListener(this);
        findViewById(R.id.ll_main_tab2).setOnClickListener(this);
        findViewById(R.id.tv_main_contact_service).setOnClickListener(this);

        backgroundImage = (ImageView) findViewById(R.id.iv_you_background);
        backgroundImage.setOnClickListener(this);

        // With showFrontImage set, the splash is treated as already done and the version check and
        // initTabs are skipped here; updateTabState then calls initTabs lazily.
        if (TApplication.showFrontImage) {
            frontImageShown = true;
        } else {
            // Ticks are ignored; only onFinish matters. If the page finishes at 1.2 s the content
            // appears at 3 s; if it finishes at 5 s the content appears then, because whichever
            // flag is set second triggers the reveal.
            new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    frontImageShown = true;
                    showContentIfReady();
                }
            }.start();
            showSplashImage();
            checkVersion();
            initTabs();
        }
    }


    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview_main);
        webView.getSettings().setJavaScriptEnabled(true);
        // Must be added before the first loadUrl so page scripts can reach local_obj.
        webView.addJavascriptInterface(new LocalJsBridge(), "local_obj");
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result;
                // Payment scheme URLs cannot load in a WebView, so they go to an external app via
                // ACTION_VIEW; if none handles them the exception is printed, and either way true
                // keeps the WebView from navigating.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    result = true;
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Coupon detail pages open in QuanWebViewActivity instead, and this WebView
                // reloads lastUrl so it stays on the page the user came from.
                if (url.contains("uland.taobao.com/coupon/edetail")) {
                    Intent couponIntent = new Intent(MainWebViewActivity.this, QuanWebViewActivity.class);
                    couponIntent.putExtra("url", url);
                    startActivity(couponIntent);
                    view.loadUrl(lastUrl);
                }

                // This index URL is treated as a bounce back to the tab: history is reset to just
                // the current tab URL and the tab page is reloaded.
                if (url.startsWith("https://mobile.yangkeduo.com/index.html?")) {
                    urlHistory.clear();
                    urlHistory.add(currentTabUrl);
                    view.loadUrl(currentTabUrl);
                }

                // Reaching the current tab page resets history to that single entry; the bottom
                // bar is shown there only after the first real load, and hidden on every other
                // page.
                if (url.equals(currentTabUrl)) {
                    urlHistory.clear();
                    urlHistory.add(currentTabUrl);
                    if (!pageLoaded) {
                        bottomBar.setVisibility(View.GONE);
                    } else {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    bottomBar.setVisibility(View.GONE);
                }
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // Redirect and hand-off pages are kept out of lastUrl and urlHistory, so neither
                // the coupon reload nor a back press lands on them.
                if (!url.startsWith("https://mobile.yangkeduo.com/index.html?")
                        && !url.contains("uland.taobao.com/coupon/edetail")
                        && !url.startsWith("https://jingfen.jd.com/item.html")
                        && !url.startsWith("https://union-click.jd.com/jdc")
                        && !url.startsWith("https://mobile.yangkeduo.com/duo_coupon_landing.html")) {
                    lastUrl = url;
                    if (!urlHistory.contains(lastUrl)) {
                        urlHistory.add(lastUrl);
                    }
                }
                // contains() lets tab URLs with extra query text count; the !pageLoaded part makes
                // this fire only for the first finished tab page.
                boolean realPageLoadFinished = (url.contains(realtimeUrl) || url.contains(classifyUrl) || url.contains(homeUrl)) && !pageLoaded;
                if (realPageLoadFinished) {
                    pageLoaded = true;
                    showContentIfReady();
                }

                // Page tweaks are injected after each finished load of these product pages,
                // because the elements exist only once the document is built.
                if (url.startsWith("https://mobile.yangkeduo.com/goods.html")) {
                    hideGoodsBanners();
                }

                if (url.startsWith("https://item.m.jd.com/product")) {
                    closeJdPromo();
                }
            }
        });
        // Initial tab 0 page; it matches both the first urlHistory entry and the default
        // currentTabUrl.
        webView.loadUrl(realtimeUrl);
    }

    //关闭京东商品页的提示框
    private void closeJdPromo() {
        // Clicks the element with id m_common_tip_x and passes the click's result as the second
        // argument of local_obj.hide, tagged '4'.
        webView.loadUrl("javascript:window.local_obj.hide('4',document.getElementById('m_common_tip_x').click());");
    }

    //隐藏拼多多商品页的下载提示、顶部横幅和优惠券标签
    private void hideGoodsBanners() {
        // Each script hides the first element of one class and reports to local_obj.hide with its
        // own tag '1' to '3'; they run as three separate loads, one per element.
        webView.loadUrl("javascript:window.local_obj.hide('1',document.getElementsByClassName('goods-go-to-app')[0].style.display='none');");
        webView.loadUrl("javascript:window.local_obj.hide('2',document.getElementsByClassName('goods-top-banner')[0].style.display='none');");
        webView.loadUrl("javascript:window.local_obj.hide('3',document.getElementsByClassName('g-coupon-tag')[0].style.display='none');");
    }

    private void initTabs() {
        // Index order must match the ll_main_tab0..2 click cases, since updateTabState highlights
        // by index.
        tabTextViews[0] = (TextView) findViewById(R.id.iv_taotao);
        tabTextViews[1] = (TextView) findViewById(R.id.iv_duoduo);
        tabTextViews[2] = (TextView) findViewById(R.id.iv_dongdong);
    }

    void showContentIfReady() {
        // Both flags are required: called from the splash timer and from onPageFinished, it
        // reveals the WebView and bottom bar on whichever call comes second.
        if (frontImageShown && pageLoaded) {
            backgroundImage.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }


    private void initStatusBar() {
        // From API 19 the status bar is made translucent, and a placeholder layout is sized to the
        // system status_bar_height dimension so content is not drawn under it; if that resource is
        // not found the height stays -1.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            LinearLayout llStatusBar = (LinearLayout) findViewById(R.id.ll_status_bar);
            int statusBarHeight = -1;
            //获取status_bar_height资源的ID
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                //根据资源ID获取响应的尺寸值
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) llStatusBar.getLayoutParams());
            layoutParams.height = statusBarHeight;
            llStatusBar.setLayoutParams(layoutParams);
            llStatusBar.setVisibility(View.VISIBLE);
            llStatusBar.setBackgroundColor(getResources().getColor(R.color.alpha_gray_statu_bar));
        }
    }

    @Override
    public void onBackPressed() {
        // Cleared so a coupon hand-off after going back does not return to the page just left.
        lastUrl = "";
        // Pops the current page and loads the new top, e.g. [tab, A, B] becomes [tab, A] and loads
        // A; with only [tab] the list empties and the activity handles back normally. A reloaded A
        // is not pushed again because it is already in the list.
        if (urlHistory != null && urlHistory.size() > 0) {
            urlHistory.remove(urlHistory.size() - 1);
            if (urlHistory.size() > 0) {
                webView.loadUrl(urlHistory.get(urlHistory.size() - 1));
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the splash image offers a dialog whose image button opens the app package
            // link in an external viewer and closes the dialog.
            case R.id.iv_you_background:
                final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this, R.style.IOSDialogStyle).create();
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_download_youxianggou, null, false);
                view.findViewById(R.id.iv_download_youxianggou).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://download.shop.example/app.apk"));
                        startActivity(intent);
                        dialog.cancel();
                    }
                });
                view.findViewById(R.id.iv_close_download_dialog).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
                dialog.setView(view);
                dialog.show();
                break;
            // currentTabUrl is updated right after loadUrl, before the page actually starts, so
            // onPageStarted sees the new tab URL when the load begins.
            case R.id.ll_main_tab0:
                webView.loadUrl(realtimeUrl);
                currentTabUrl = realtimeUrl;
                currentTab = 0;
                updateTabState(currentTab);
                break;
            case R.id.ll_main_tab1:
                webView.loadUrl(classifyUrl);
                currentTabUrl = classifyUrl;
                currentTab = 1;
                updateTabState(currentTab);
                break;
            case R.id.ll_main_tab2:
                webView.loadUrl(homeUrl);
                currentTabUrl = homeUrl;
                currentTab = 2;
                updateTabState(currentTab);
                break;
            // Entry into the app: a detected proxy blocks it with a dialog whose only button
            // exits, otherwise the phone-state permission is requested before routing.
            case R.id.tv_entrance:
                if (AppUtils.isProxySet(this)) {
                    new ConfirmDialogBuilder(this)
                            .setCancelable(false)
                            .setMessage("检测到异常网络,请退出重新进入并联系客服")
                            .setCanceledOnTouchOutside(false)
                            .setTitleVisible(false).
                            setPositiveButton("我知道了", new DialogClickListener() {
                        @Override
                        public void onClick(View dialog) {
                            // finish plus System.exit ends the whole process, not just this
                            // screen.
                            finish();
                            System.exit(0);
                        }
                    }).
                            create().show();
                    return;
                }
                // RxPermissions emits a single Boolean that is true only if the permission was
                // granted; a denial sends the user to the app's permission settings.
                new RxPermissions(this).request(new String[]{Manifest.permission.READ_PHONE_STATE}).subscribe(new Action1() {
                    @Override
                    public void call(Object aBoolean) {
                        onPermissionResult((Boolean) aBoolean);
                    }

                    public void onPermissionResult(Boolean aBoolean) {
                        if (aBoolean) {
                            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                            String deviceId = telephonyManager.getDeviceId();
                            // With an empty device id nothing happens at all, including no
                            // message.
                            if (!TextUtils.isEmpty(deviceId)) {
                                // If no version check has succeeded yet, this only starts one and
                                // the user must tap again; a required update shows the dialog;
                                // otherwise the user goes to the main screen if logged in, or to
                                // login, and this screen finishes.
                                if (!TApplication.hasCheckedVersion) {
                                    checkVersion();
                                } else if (TApplication.mustUpdate) {
                                    AppUtils.showToast(MainWebViewActivity.this, "您还没有更新，无法登陆");
                                    showUpdateDialog();
                                } else {
                                    Intent intent;
                                    if (TApplication.logined) {
                                        intent = new Intent(MainWebViewActivity.this, My_MainActivity.class);
                                        startActivity(intent);
                                    } else {
                                        intent = new Intent(MainWebViewActivity.this, My_LoginActivity.class);
                                        startActivity(intent);
                                    }
                                    finish();
                                }
                            }
                        } else {
                            AppUtils.showToast(MainWebViewActivity.this, "请打开手机识别码权限");
                            AppUtils.openPermissionSettings(MainWebViewActivity.this);
                        }
                    }
                });
                break;
            case R.id.tv_main_contact_service:
                AppUtils.openCustomerService(this);
                break;
            case R.id.tv_refresh_main:
                webView.loadUrl(currentTabUrl);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The chat session is logged out only when My_MainActivity is not running, so handing off
        // to the main screen keeps it.
        if (!My_MainActivity.isRunning) {
            ChatUserUtil.logoutChat();
        }
        super.onDestroy();
    }

    private void updateTabState(int selectedTab) {
        // initTabs is skipped in onCreate on the showFrontImage path, so the views are looked up
        // here on first use.
        if (tabTextViews[0] == null) {
            initTabs();
        }
        for (int i = 0; i < tabTextViews.length; i++) {
            if (i == selectedTab) {
                tabTextViews[i].setTextColor(getResources().getColor(R.color.top_color));
            } else {
                tabTextViews[i].setTextColor(Color.parseColor("#333333"));
            }
        }
        // Replaces the history base with the new tab URL, so backing out of pages under this tab
        // ends at it rather than at the old tab.
        if (urlHistory != null && urlHistory.size() > 0) {
            urlHistory.set(0, currentTabUrl);
        }
    }

    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The only button is the update action, so this dialog offers no explicit way to skip the
        // update.
        builder.setTitle("更新通知")
                .setMessage("有新版本了，快去更新吧!")
                .setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // loadUrl is filled only when the version response contained bandroidUrl;
                        // without it the download cannot start.
                        if (TextUtils.isEmpty(TApplication.loadUrl)) {
                            AppUtils.showToast(MainWebViewActivity.this, "获取下载地址失败，请重新打开应用");
                        } else{
                            requestPermission();//动态请求文件读写权限
                        }
                    }
                }).
                create().show();
    }

    private void downloadApk() {
        // Saved under a name built from the remote version, e.g. remoteVersion 2.1.0 gives
        // APP-2.1.0.apk.
        String apkName = "APP-" + remoteVersion + ".apk";
        // The request is tagged with this activity before execution.
        GetRequest request = OkGo.get(TApplication.loadUrl);
        ((GetRequest) request.tag(this)).execute(new FileCallback(apkName) {
            @Override
            public void onSuccess(File file, Call call, Response response) {
                // A downloaded file that fails the package and signature check is deleted and
                // reported as a failure, and apkFile is left unchanged.
                if (!isSameSignedPackage(file)) {
                    file.delete();
                    if (downloadHandler != null) {
                        downloadHandler.sendEmptyMessage(-1);
                    }
                    AppUtils.showToast(MainWebViewActivity.this, "安装包校验失败");
                    return;
                }
                apkFile = file;
                if (downloadHandler != null) {
                    downloadHandler.sendEmptyMessage(100);
                }
            }

            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                //notify only when progress grows by at least 1%
                int percent = (int) (progress * 100);
                if (percent - downloadPercent >= 1) {
                    downloadPercent = (int) (progress * 100);
                    downloadedBytes = networkSpeed;
                    if (downloadHandler != null) {
                        downloadHandler.sendEmptyMessage(1);
                    }
                }
                // At completion the values are set to 100 and 0 without posting a message; the
                // dialog is then closed by the success or failure message.
                if (currentSize == totalSize) {
                    downloadPercent = 100;
                    downloadedBytes = 0;
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                // Runs before the transfer: the dialog view creation also assigns the text views
                // that progress messages write into.
                downloadDialog = AppUtils.showDialogView(MainWebViewActivity.this, createDownloadContentView());
                downloading = true;
                AppUtils.showToast(MainWebViewActivity.this, "开始下载");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (downloadHandler != null) {
                    downloadHandler.sendEmptyMessage(-1);
                }
                AppUtils.showToast(MainWebViewActivity.this, "下载失败" + e.toString());
            }
        });
    }

    /**
     * Accepts a file only if it parses as a package, has this app's package name, carries at least
     * one signature, and its signature array equals the installed app's element by element and in
     * order. A lookup failure for the installed package also returns false.
     */
    private boolean isSameSignedPackage(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Besides returning the dialog view, this assigns downloadProgressText and networkSpeedText,
     * which handler code 1 depends on.
     */
    public View createDownloadContentView() {
        View contentView = View.inflate(this, R.layout.downloaddialog, null);
        DilatingDotsProgressBar progressBar = (DilatingDotsProgressBar) contentView.findViewById(R.id.progress_download);
        progressBar.showNow();
        downloadProgressText = (TextView) contentView.findViewById(R.id.tv_dialog_download);
        networkSpeedText = (TextView) contentView.findViewById(R.id.tv_dialog_download_networkSpeed);
        return contentView;
    }


    /**
     * 动态申请文件读写权限
     */
    public void requestPermission(){
        // Both storage permissions must be granted for a true result; only then does downloadApk
        // run.
        new RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object aBoolean) {
                        onPermissionResult((Boolean) aBoolean);
                    }

                    public void onPermissionResult(Boolean aBoolean) {
                        // The download starts only with storage permission; a denial sends the user
                        // to the permission settings.
                        if(aBoolean){
                            downloadApk();
                        }else{
                            AppUtils.showToast(MainWebViewActivity.this, "请打开文件读写权限");
                            AppUtils.openPermissionSettings(MainWebViewActivity.this);
                        }
                    }
                });
    }

    private void showSplashImage() {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(System.currentTimeMillis());
        int currentDay = time.get(Calendar.DAY_OF_YEAR);
        SharedPreferences preferences = getSharedPreferences("JALDANIA", Activity.MODE_PRIVATE);
        // The stored image version defaults to "0"; appending it as a query string means a new
        // value from the server yields a different URL, so Glide does not reuse a cached copy of
        // the old image.
        String version = preferences.getString("PIC_VERSION", "0");
        // nextInt(3) returns 0 to 2, matching the three entries of adImageUrls.
        int index = new Random().nextInt(3);
        String mUrl = adImageUrls[index] + "?" + version;
        Glide.with(this).load(Uri.parse(mUrl)).into(backgroundImage);
    }

    private void checkVersion() {
        LoginRequests.verifyVersion(AppUtils.getSiteHost(), new ResultCallback() {
            @Override
            public void onResult(String s) {
                try {
                    // A null parse result means the check failed: the user is told and
                    // hasCheckedVersion stays false, so the entry button will retry the check.
                    JSONArray mSuccessObject = new ResponseParser(MainWebViewActivity.this, s).parseArray();
                    if (mSuccessObject == null) {
                        Toast.makeText(MainWebViewActivity.this, "检测版本信息失败，请检查网络情况", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Only the first element is read; an empty array throws, and the exception is
                    // caught below with nothing recorded.
                    JSONObject result = mSuccessObject.getJSONObject(0);

                    // Version state is recorded only when bandroidVer is present; the download URL
                    // and image version are saved only inside this branch.
                    if (result.has("bandroidVer")) {
                        remoteVersion = result.getString("bandroidVer");
                        TApplication.currentVersion = remoteVersion;
                        TApplication.hasCheckedVersion = true;

                        if (result.has("bandroidUrl")) {
                            TApplication.loadUrl = result.getString("bandroidUrl");
                        }

                        if (result.has("imgVersion")) {
                            saveImageVersion(result.getString("imgVersion"));
                        }

                        String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        localVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                        if (!TextUtils.isEmpty(versionName) && !TextUtils.isEmpty(remoteVersion)) {
                            // A positive result from VersionComparer marks the update as required,
                            // closes any progress indicator and shows the update dialog; equal or
                            // older versions change nothing.
                            if (VersionComparer.compareVersions(remoteVersion, versionName) > 0) {
                                TApplication.mustUpdate = true;
                                AppUtils.dismissProgress();
                                showUpdateDialog();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                AppUtils.showToast(MainWebViewActivity.this, "检测版本信息失败，请检查网络情况");
            }
        });
    }

    /**
     * Writes to the same preferences file and key that showSplashImage reads, so a new image
     * version takes effect on the next splash.
     */
    private void saveImageVersion(String version) {
        SharedPreferences preferences = getSharedPreferences("JALDANIA", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("PIC_VERSION", version);
        editor.apply();
    }


    /**
     * Relies on apkFile having been set by a verified download; FileUriUtil fills in the data and
     * package-archive MIME type on the intent.
     */
    protected void openApkFile() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        FileUriUtil.setDataAndTypeCompat(this, intent, "application/vnd.android.package-archive", apkFile.getAbsolutePath(), false);
        startActivity(intent);
    }

    private void installApk() {
        //安装程序
        if (Build.VERSION.SDK_INT >= 26) {
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (b) {
                openApkFile();
            } else {
                //请求安装未知应用来源的权限
                requestInstallPermission();
            }
        } else {
            openApkFile();
        }
    }

    private void requestInstallPermission() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // Request code 10086 is the one onActivityResult matches to retry installApk.
        startActivityForResult(intent, 10086);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen may not return RESULT_OK, so for 10086 on API 26+ the permission is
        // checked again directly; only code 10086 leads to an install attempt.
        if (resultCode == RESULT_OK || (requestCode == 10086 && Build.VERSION.SDK_INT >= 26
                && getPackageManager().canRequestPackageInstalls())) {
            switch (requestCode) {
                case 10086:
                    installApk();
                    break;
            }
        }
    }
}
