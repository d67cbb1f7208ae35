/*
 * Reads a buyer's account statistics from a chain of web pages in a WebView after an SDK login,
 * then posts them to the app's backend. A login with the bound account loads the received-ratings
 * page. From there, onPageFinished injects JavaScript that passes page HTML or counts back through
 * the local_obj bridge, and the bridge stores a field and loads the next page. The order is
 * ratings, deleted ratings, the points page whose data resource is captured in onLoadResource, the
 * account page with order counts, then the appeal-center page, after which submitRating sends
 * everything. Fields a step could not read are sent with their "-1" or -1 starting values.
 */
package com.jaldania.buyerapp.activity.userinfo;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ali.auth.third.login.callback.LogoutCallback;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.api.AccountModifyRequests;
import com.jaldania.buyerapp.util.SafeJsonObject;
import com.jaldania.buyerapp.util.Logger;
import com.jaldania.buyerapp.util.ResultCallback;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.AppUtils;

import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class UpdateTbDataWebActivity extends BaseActivity {

    private WebView webView;

    /**
     * buyer_credit
     * 信用分
     */
    private String creditValue = "-1";

    /**
     * 总评价
     */
    private String totalRatings = "-1";

    /**
     * 被删评价
     */
    private String deletedRatings = "-1";

    /**
     * 淘气
     */
    private String score = "-1";

    /**
     * 诚信等级
     */
    private String honestLevel = "-1";

    /**
     * fx
     * 仲裁进行中    分析页面
     * 风险/违规/执行   tb-card
     */
    private String appealUrl = "https://passport.taobao.com/ac/h5/appeal_center.htm?fromSite=0&sourceType=other&suid=b6d0818c-5c08-4b8b-9ccd-8de12ecca7d3&ut_sk=1.WTDvKwGxG%2BQDAHw%2BfNoYhfVV_21646297_1523532795553.TaoPassword-QQ.windvane&un=c1ece8ce3aff3758132b0f6991806569&share_crt_v=1";

    public static final String TB_RESOURSE_1 = "mtop.taobao.mclaren.getmytaobaopage";
    public static final String TB_RESOURSE_2 = "mtop.vip.gold.user.customize/1.0";

    /**
     * Stays empty until onLoadResource captures the first resource URL matching TB_RESOURSE_2; the
     * points data is read only when a page at this URL finishes.
     */
    private String taoqiUrl = "";
    private String extraUrl = "";

    public static final String TB_BUYER_DATA = "https://h5.m.taobao.com/mlapp/mytaobao.html#mlapp-mytaobao";

    public static final String TB_TAPQI_DATA = "https://market.m.taobao.com/apps/market/m-vip/raise-naughty.html";

    /**
     * Counts reloads of TB_BUYER_DATA after an error page; getTestTxt stops retrying once this
     * exceeds 3.
     */
    private int retryCount;
    /**
     * Becomes true once a TB_RESOURSE_2 resource has been captured, so later matching resources do
     * not replace taoqiUrl or trigger another load.
     */
    private boolean dataRequested;

    /**
     * 代发
     */
    private int sendOnBehalfCount = -1;
    /**
     * 代收
     */
    private int receiveOnBehalfCount = -1;

    /**
     * 已违规
     */
    private int violationCount = -1;

    /**
     * 进行中违规
     */
    private int ongoingViolationCount = -1;

    private boolean hasError = false;

    private LinearLayout ratingLayout;

    /**
     * Views must exist before setupWebView attaches the bridge; login then starts the page chain.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_update_tb_data_web);
        initViews();
        setupWebView();
        login();
    }

    private void setupWebView() {
        // The name must match window.local_obj in every injected script, or the calls back into
        // Java do nothing.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every navigation in this same WebView, so onPageFinished sees each page of
                // the chain.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("onPageFinished", url);
                // Two injections on the received-ratings page. The first sends the whole body
                // HTML, which is stored as creditValue. The second sends the count of J_RateItem
                // elements, and its handler moves on to the deleted-ratings tab.
                if (url.equals("https://rate.taobao.com/user-myrate-UOm8YOmxyOFky--buyerOrSeller%7C3--receivedOrPosted%7C1--currentPage%7C1.htm")) {
                    view.loadUrl("javascript:window.local_obj.getHtmlValueOne('buyer_credit',document.getElementsByTagName('body')[0].innerHTML);");
                    view.loadUrl("javascript:window.local_obj.getHtmlValueOne('rate_all',document.getElementsByClassName('J_RateItem').length.toString());");
                }

                // Uses isUrlMatch rather than equals, so a variant of this address that contains
                // or is contained in it still triggers the count.
                if (isUrlMatch(url, "https://rate.taobao.com/user-myrate-UvCIGvGxuvmHWOQTT--deletedTab%7Ctrue.htm")) {
                    view.loadUrl("javascript:window.local_obj.getHtmlValueOne('rate_delete',document.getElementsByClassName('J_RateItem').length.toString());");
                }
                // An empty taoqiUrl is contained in every URL, so isUrlMatch alone would fire on
                // every page; the emptiness test prevents that before the resource is captured.
                if (isUrlMatch(url, taoqiUrl) && !TextUtils.isEmpty(taoqiUrl)) {
                    dataRequested = true;
                    view.loadUrl("javascript:window.local_obj.getHtmlValueOne('taoqi',document.getElementsByTagName('html')[0].innerHTML);");
                }
                // getTestTxt decides from the body text whether to retry this page or read the
                // order counts.
                if (isUrlMatch(url, TB_BUYER_DATA)) {
                    view.loadUrl("javascript:window.local_obj.getTestTxt(document.getElementsByTagName('body')[0].innerHTML);");
                }
                // Last page of the chain; the 'fx' handler always ends by calling submitRating.
                if (isUrlMatch(url, appealUrl)) {
                    view.loadUrl("javascript:window.local_obj.getHtmlValueOne('fx',document.getElementsByTagName('html')[0].innerHTML);");
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // The points page fetches its data as a sub-resource. The first matching resource
                // is reloaded as the main page so onPageFinished can read its body under taoqiUrl.
                if (isUrlMatch(url, TB_RESOURSE_2) && !dataRequested) {
                    dataRequested = true;
                    taoqiUrl = url;
                    view.loadUrl(url);
                }

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }
        });
    }

    /**
     * 提交评级结果
     */
    private void submitRating() {
        // Skips the upload when the screen is already closing, for example after the back button
        // was pressed mid-chain.
        if (!isFinishing()) {
            AccountModifyRequests requests = new AccountModifyRequests();
            Logger.log("淘气：" + score
                    + "\n等级：" + honestLevel
                    + "\n总评价数：" + totalRatings
                    + "\n被删评价：" + deletedRatings
                    + "\n已违规：" + violationCount
                    + "\n进行中违规：" + ongoingViolationCount
                    + "\n代收：" + receiveOnBehalfCount
                    + "\n代发：" + sendOnBehalfCount + "\n信用值：" + creditValue);
            // The two order counts are sent as strings and the violation counts as ints; any count
            // that was never read goes out as -1.
            requests.updateRatingInfo(
                    score,
                    honestLevel,
                    totalRatings,
                    deletedRatings,
                    violationCount,
                    receiveOnBehalfCount + "",
                    sendOnBehalfCount + "",
                    ongoingViolationCount,
                    creditValue,
                    new ResultCallback() {
                        @Override
                        public void onResult(String result) {
                            try {
                                // On a successful response, "data" is the number of tasks now
                                // allowed, stored on the current user and shown in a toast. The
                                // screen closes after any parsed result, but a JSONException
                                // leaves it open.
                                if (new ResponseParser(UpdateTbDataWebActivity.this, result).parseSuccess()) {
                                    int allow = new SafeJsonObject(result).getInt("data");
                                    TApplication.currentUser.setTasks_Allow(allow + "");
                                    AppUtils.showLongToast(UpdateTbDataWebActivity.this, "更新成功，今日可接" + allow + "单垫付任务！");
                                }
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                            AppUtils.showLongToast(UpdateTbDataWebActivity.this, "评级后台请求出错");
                            finish();
                        }
                    });
        }
    }

    /**
     * 两个地址相同或互相包含即视为匹配
     */
    private boolean isUrlMatch(String resource, String url) {
        // Argument order does not matter. A match holds when either string contains the other, so
        // an address with extra query text still matches the bare page address.
        if (resource.equals(url)) {
            return true;
        } else if (resource.contains(url)) {
            return true;
        } else if (url.contains(resource)) {
            return true;
        }
        return false;
    }

    private void login() {
        AlibcLogin.getInstance().showLogin(UpdateTbDataWebActivity.this, new AlibcLoginCallback() {
            @Override
            public void onSuccess() {
                // Only the account bound to the current app user may be read. A different account
                // is logged out and the screen closes once logout succeeds.
                if (AlibcLogin.getInstance().getSession().nick.equals(TApplication.currentUser.getWangwang_ID())) {
                    webView.loadUrl("https://rate.taobao.com/user-myrate-UOm8YOmxyOFky--buyerOrSeller%7C3--receivedOrPosted%7C1--currentPage%7C1.htm");
                } else {
                    AppUtils.showToast(UpdateTbDataWebActivity.this, "请使用平台绑定的旺旺登录\n平台旺旺是：-" + TApplication.currentUser.getWangwang_ID() + "-\n当前登录旺旺是：-" + AlibcLogin.getInstance().getSession().nick + "-");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlibcLogin.getInstance().logout(UpdateTbDataWebActivity.this, new LogoutCallback() {
                                @Override
                                public void onSuccess() {
                                    finish();
                                }

                                @Override
                                public void onFailure(int code, String msg) {

                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed or cancelled login ends the screen before any page is loaded.
                AppUtils.showToast(UpdateTbDataWebActivity.this, "授权失败");
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears history and session cookies, then logs out of the SDK, so the next visit starts
        // with a fresh login.
        webView.clearHistory();
        CookieManager.getInstance().removeSessionCookie();
        AlibcLogin.getInstance().logout(this, new LogoutCallback() {
            @Override
            public void onSuccess() {
                UpdateTbDataWebActivity.this.finish();
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    private void initViews() {
        Button backBtn = (Button) findViewById(R.id.btn_back);
        ratingLayout = (LinearLayout) findViewById(R.id.ll_update_rating);
        webView = (WebView) findViewById(R.id.web_tq);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebSettings websettings = webView.getSettings();
        // JavaScript must be on for every injected javascript: call and for the bridge.
        websettings.setJavaScriptEnabled(true);
        websettings.setDomStorageEnabled(true);
        // Every page is requested with this fixed desktop browser user agent.
        websettings.setUserAgentString("Opera/9.80 (Windows NT 5.1; U; zh-cn) Presto/2.6.31 Version/10.70");
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            websettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Drops touches delivered while another window covers the WebView.
        webView.setFilterTouchesWhenObscured(true);
    }

    /**
     * js接口类
     */
    private class InJavaScriptLocalObj {

        /**
         * Runs on a WebView background thread, so every loadUrl here is posted with runOnUiThread.
         * The id picks the branch, and each branch that continues the chain loads the next page.
         */
        @JavascriptInterface
        public void getHtmlValueOne(String id, String html) {
            if ("buyer_credit".equals(id)) {
                Log.i("信用分", "getHtmlValueOne: " + html);
                creditValue = html;
            }
            if ("rate_all".equals(id)) {
                Log.i("总评价", "getHtmlValueOne: " + html);
                totalRatings = html;
                // Moving to the deleted-ratings tab only after the total has arrived keeps the
                // steps in order.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("https://rate.taobao.com/user-myrate-UvCIGvGxuvmHWOQTT--deletedTab%7Ctrue.htm");
                    }
                });
            }
            if ("rate_delete".equals(id)) {
                deletedRatings = html;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The points page itself is not read; its TB_RESOURSE_2 resource is
                        // captured in onLoadResource.
                        webView.loadUrl(TB_TAPQI_DATA);
                    }
                });
            }
            if ("taoqi".equals(id)) {
                try {
                    if (!TextUtils.isEmpty(html) && html.contains("mtopjsonp")) {
                        // Skips "mtopjsonp" (9 characters) plus two more and cuts at the last ")".
                        // For "mtopjsonp1({...})" this leaves the JSON object between the
                        // brackets.
                        String sub1 = html.substring(html.indexOf("mtopjsonp") + 11, html.lastIndexOf(")"));
                        SafeJsonObject taoqiJson = new SafeJsonObject(sub1);
                        String ret = taoqiJson.getString("ret");
                        // Score and honest level are taken only when "ret" holds the success text
                        // and both values are non-empty; otherwise they stay "-1".
                        if (!TextUtils.isEmpty(ret) && ret.contains("调用成功")) {
                            SafeJsonObject data = taoqiJson.getNestedObject("data").getNestedObject("value");
                            String score1 = data.getString("score");
                            String honest = data.getString("honest");
                            if (!TextUtils.isEmpty(score1) && !TextUtils.isEmpty(honest)) {
                                score = score1;
                                honestLevel = honest;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse failure still moves on to the same next page, so the chain never
                    // stalls here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(TB_BUYER_DATA);
                        }
                    });
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(TB_BUYER_DATA);
                    }
                });
            }
            if ("getmydata".equals(id)) {
                Log.e("代收代发", html);
                try {
                    if (!TextUtils.isEmpty(html) && html.contains("-")) {
                        String[] split = html.split("-");
                        // The script joins counts with "-", so "4-1-2-0" gives sendOnBehalfCount 1
                        // and receiveOnBehalfCount 2. The first entry is ignored, and fewer than
                        // three parts leaves both at -1.
                        if (split != null && split.length >= 3) {
                            sendOnBehalfCount = Integer.parseInt(split[1]);
                            receiveOnBehalfCount = Integer.parseInt(split[2]);
                        }
                    }
                } catch (Exception e) {
                    // A non-numeric part throws NumberFormatException. The chain continues to the
                    // appeal page, and only values parsed before the failure are kept.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(appealUrl);
                        }
                    });
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(appealUrl);
                    }
                });

            }
            if ("fx".equals(id)) {
                // When the healthy-account text is present, both violation counts become 0 without
                // parsing the page.
                if (html.contains("宝宝是个健康的消费者")) {
                    ongoingViolationCount = 0;
                    violationCount = 0;
                } else {
                    try {
                        Document doc = Jsoup.parse(html);
                        Element div1 = doc.selectFirst("div#tab1");
                        if (null != div1) {
                            // In tab1, the no-ongoing-records text gives 0. Otherwise each
                            // div.tb-card counts as one ongoing record, and zero cards leaves the
                            // count at -1.
                            if (div1.toString().contains("账户没有进行中的风险或违规记录")) {
                                ongoingViolationCount = 0;
                            } else {
                                Elements divs1 = div1.select("div.tb-card");
                                if (null != divs1 && divs1.size() != 0) {
                                    ongoingViolationCount = divs1.size();
                                }
                            }
                        }
                        Element div2 = doc.selectFirst("div#tab2");
                        if (null != div2) {
                            // Tab2's cards set violationCount even when there are none, giving 0.
                            // A missing tab2 leaves it at -1.
                            Elements divs2 = div2.select("div.tb-card");
                            if (null != divs2) {
                                violationCount = divs2.size();
                            }
                        }
                    } catch (Exception e) {
                        // A parse error still submits, with whatever counts were set before it.
                        submitRating();
                        return;
                    }
                }
                submitRating();
            }
        }

        @JavascriptInterface
        public void getTestTxt(String html) {
            // Either error text marks the account page as failed to load.
            if (!TextUtils.isEmpty(html) && (html.contains("服务竟然出错了") || html.contains("“别紧张，试试看刷新页面～”"))) {
                Log.e("getTestTxt", "getTestTxt: 出错了");
                hasError = true;
                // With retryCount starting at 0, errors at counts 0 to 3 reload the page, four
                // reloads in all; the fifth error skips order counts and goes to the appeal page.
                if (retryCount > 3) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(appealUrl);
                        }
                    });
                } else {
                    retryCount++;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(TB_BUYER_DATA);
                        }
                    });
                }
            } else {
                hasError = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Collects the first span text inside every div whose view-name is
                        // MOrderNumTextView and returns the texts joined by "-" as the 'getmydata'
                        // value.
                        webView.loadUrl("javascript:window.local_obj.getHtmlValueOne('getmydata',(function(){var divArray = document.getElementsByTagName('div'); var orderNumArray=[]; for(var i=0;i<divArray.length;i++){var attrName=divArray[i].getAttribute('view-name');if(attrName=='MOrderNumTextView'){orderNumArray.push(divArray[i]); }} var numArray=[]; for(var i=0;i<orderNumArray.length;i++){numArray.push(orderNumArray[i].getElementsByTagName('span')[0].innerText);} return numArray.join('-')})());");
                    }
                });
            }
        }
    }
}
