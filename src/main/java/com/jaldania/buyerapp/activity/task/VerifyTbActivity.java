package com.jaldania.buyerapp.activity.task;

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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.api.AccountModifyRequests;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.Logger;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.ResultCallback;
import com.jaldania.buyerapp.util.SafeJsonObject;

import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class VerifyTbActivity extends BaseActivity {

    public static final String TB_TAPQI_DATA = "https://market.m.taobao.com/apps/market/m-vip/raise-naughty.html";
    public static final String TB_BUYER_DATA = "https://h5.m.taobao.com/mlapp/mytaobao.html#mlapp-mytaobao";
    public static final String TB_RESOURSE_1 = "mtop.taobao.mclaren.getmytaobaopage";
    public static final String TB_RESOURSE_2 = "mtop.vip.gold.user.customize/1.0";
    private WebView webView;
    private String creditValue = "-1";     //信用值
    private String totalRatingCount = "-1";
    private String deletedRatingCount = "-1";
    private String taobaoValue = "-1";     //淘气值
    private String honestLevel = "-1";     //诚信等级
    private String appealUrl = "https://passport.taobao.com/ac/h5/appeal_center.htm?fromSite=0&sourceType=other&suid=b6d0818c-5c08-4b8b-9ccd-8de12ecca7d3&ut_sk=1.WTDvKwGxG%2BQDAHw%2BfNoYhfVV_21646297_1523532795553.TaoPassword-QQ.windvane&un=c1ece8ce3aff3758132b0f6991806569&share_crt_v=1";
    private String extraText = "";
    private int sendForCount = -1;
    private int receiveForCount = -1;
    private int violationCount = -1;
    private int ongoingViolationCount = -1;
    private boolean checkNickName = true;
    private int ratingPageLoads = 1;
    private LinearLayout ratingLayout;
    private int tqzRetryCount;
    private int bodyRetryCount;
    private boolean ratingCountChecked;
    private boolean ratingPageHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_tb_data_web);

        initViews();
        initWebView();
        loadRatingPage();
    }

    private void initViews() {
        Button backbtn = findViewById(R.id.btn_back);
        webView = findViewById(R.id.web_tq);
        ratingLayout = findViewById(R.id.ll_update_rating);

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebSettings webSettings = webView.getSettings();
        //支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setFilterTouchesWhenObscured(true);
    }

    private void initWebView() {
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        //重写 WebViewClient 屏蔽app拉起拦截
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        view.loadUrl(url);
                        return true;
                    }
                } catch (Exception ignored) {
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (url.startsWith("http://rate.taobao.com/") ||
                        url.equals("https://rate.taobao.com/user-myrate-UOm8YOmxyOFky--buyerOrSeller%7C3--receivedOrPosted%7C1--currentPage%7C1.htm")) {
                    ratingLayout.setVisibility(View.VISIBLE);
                }

                if (url.startsWith("https://login.taobao.com/member/login") || url.equals("https://pages.tmall.com/wow/88vip/act/taoqizhi?wh_biz=tm")) {
                    ratingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (url.startsWith("https://login.taobao.com/member/login.jhtml")) {
                    checkNickName = true;
                    view.scrollTo(5000, 200);
                    view.loadUrl("javascript:window.local_obj.getResult(''," +
                            "document.getElementsByClassName('iconfont static')[0].click()" +
                            ");");
                }

                if (url.startsWith("http://rate.taobao.com/") || urlMatches(url, "https://rate.taobao.com/user-myrate-UOm8YOmxyOFky--buyerOrSeller%7C3--receivedOrPosted%7C1--currentPage%7C1.htm")) {
                    if (!ratingPageHandled) {
                        if (ratingPageLoads == 1) {
                            webView.loadUrl("https://rate.taobao.com/user-myrate-UOm8YOmxyOFky--buyerOrSeller%7C3--receivedOrPosted%7C1--currentPage%7C1.htm");
                            ratingPageLoads++;
                        } else {
                            view.loadUrl("javascript:window.local_obj.getResult('buyer_credit'," +
                                    "document.getElementsByClassName('tb-rate-ico-bg ico-buyer')[0].getElementsByTagName('a')[0].innerText" +
                                    ");");
                        }
                    }
                }

                if (urlMatches(url, "https://rate.taobao.com/user-myrate-UvCIGvGxuvmHWOQTT--deletedTab%7Ctrue.htm")) {   //被删除的评价
                    view.loadUrl("javascript:window.local_obj.getResult('rate_delete'," +
                            "document.getElementsByClassName('J_RateItem').length.toString()" +
                            ");");
                }

                if (urlMatches(url, "https://i.taobao.com/my_taobao.htm")) {
                    view.loadUrl("javascript:window.local_obj.getResult('df_c'," +
                            "document.getElementsByClassName('s-my-counts s-content')[0].getElementsByTagName('ul')[0].getElementsByTagName('li')[1].innerText" +
                            ");");
                }

                if (urlMatches(url, "https://market.m.taobao.com/apps/market/m-vip/index.html")) {
                    view.loadUrl("javascript:window.local_obj.getResult('tqz_page'," +
                            "document.getElementsByTagName('body')[0].innerHTML" +
                            ");");
                }

                if (urlMatches(url, TB_BUYER_DATA)) {
                    view.loadUrl("javascript:window.local_obj.getTestTxt(" +
                            "document.getElementsByTagName('body')[0].innerHTML" +
                            ");");
                }

                if (urlMatches(url, appealUrl)) {
                    view.loadUrl("javascript:window.local_obj.getResult('fx'," +
                            "document.getElementsByTagName('html')[0].innerHTML" +
                            ");");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });

        //辅助 WebView 处理 JavaScript 的对话框
        webView.setWebChromeClient(new WebChromeClient());
    }

    private boolean urlMatches(String url, String s) {
        return url.equals(s) || url.contains(s) || s.contains(url);
    }

    private void submitResult() {
        if (isFinishing()) {
            return;
        }
        AccountModifyRequests accountModifyRequests = new AccountModifyRequests();
        Logger.log("淘气：" + taobaoValue +
                "\n等级：" + honestLevel +
                "\n总评价数：" + totalRatingCount +
                "\n被删评价：" + deletedRatingCount +
                "\n已违规：" + violationCount +
                "\n进行中违规：" + ongoingViolationCount +
                "\n代收：" + receiveForCount +
                "\n代发：" + sendForCount +
                "\n信用值：" + creditValue);
        accountModifyRequests.updateRatingInfo(taobaoValue, honestLevel, totalRatingCount,
                deletedRatingCount, violationCount, receiveForCount + "",
                sendForCount + "", ongoingViolationCount, creditValue, new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            ResponseParser parser = new ResponseParser(VerifyTbActivity.this, result);
                            if (parser.parseSuccess()) {
                                SafeJsonObject object = new SafeJsonObject(result);
                                int data = object.getInt("data");
                                TApplication.currentUser.setTasks_Allow("" + data);
                                AppUtils.showLongToast(VerifyTbActivity.this, "更新成功，今日可接" + data + "单垫付任务！");
                            }
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        AppUtils.showLongToast(VerifyTbActivity.this, "评级后台请求出错");
                        finish();
                    }
                });
    }

    private void loadRatingPage() {
        webView.loadUrl("https://rate.taobao.com/user-myrate-UOm8YOmxyOFky--buyerOrSeller%7C3--receivedOrPosted%7C1--currentPage%7C1.htm");
    }

    @Override
    protected void onDestroy() {
        webView.clearHistory();
        CookieManager.getInstance().removeSessionCookie();
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    private class InJavaScriptLocalObj {
        @JavascriptInterface
        public void getResult(final String fromMethod, String html) {
            if ("buyer_credit".equals(fromMethod)) {
                Log.i("信用", html);
                if (!TextUtils.isEmpty(html)) {
                    creditValue = html;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:window.local_obj.getResult('rate_all'," +
                                    "document.getElementsByClassName('J_RateItem').length.toString()" +
                                    ");");
                        }
                    });
                }
            }

            if ("rate_all".equals(fromMethod)) {
                Log.i("总评价", "getHtmlValueOne: " + html);
                if (TextUtils.isEmpty(html) || (("0".equals(html)) && !ratingCountChecked)) {
                    Toast.makeText(VerifyTbActivity.this, "总评价数是0，请先进行一些购物评价", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                ratingCountChecked = true;
                ratingPageHandled = true;
                totalRatingCount = html;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (checkNickName) {
                            webView.loadUrl("javascript:window.local_obj.getResult('nick_name'," +
                                    "document.getElementsByClassName('ww-light ww-large')[0].getAttribute('data-nick')" +
                                    ");");
                        } else {
                            webView.loadUrl("https://rate.taobao.com/user-myrate-UvCIGvGxuvmHWOQTT--deletedTab%7Ctrue.htm");
                        }
                    }
                });
            }

            if ("nick_name".equals(fromMethod)) {
                if (!TextUtils.isEmpty(html)) {
                    if (html.equals(TApplication.currentUser.getWangwang_ID())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("https://rate.taobao.com/user-myrate-UvCIGvGxuvmHWOQTT--deletedTab%7Ctrue.htm");
                            }
                        });
                    } else {
                        AppUtils.showToast(VerifyTbActivity.this, "请使用平台绑定的旺旺登录\n平台旺旺是：-" + TApplication.currentUser.getWangwang_ID()
                                + "-\n当前登录旺旺是：-" + html + "-");
                        finish();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("https://rate.taobao.com/user-myrate-UvCIGvGxuvmHWOQTT--deletedTab%7Ctrue.htm");
                        }
                    });
                }
            }

            if ("rate_delete".equals(fromMethod)) {
                deletedRatingCount = html;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("https://i.taobao.com/my_taobao.htm");
                    }
                });
            }

            if ("df_c".equals(fromMethod)) {
                if (!TextUtils.isEmpty(html)) {
                    String trim = html.replace("↵", "").trim();
                    if (trim.length() == 3) {
                        sendForCount = 0;
                    } else {
                        try {
                            sendForCount = Integer.parseInt(trim.substring(3).trim());
                        } catch (NumberFormatException e) {
                            sendForCount = -1;
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:window.local_obj.getResult('ds_c'," +
                                    "document.getElementsByClassName('s-my-counts s-content')[0].getElementsByTagName('ul')[0].getElementsByTagName('li')[2].innerText" +
                                    ");");
                        }
                    });
                }
            }

            if ("ds_c".equals(fromMethod)) {
                if (!TextUtils.isEmpty(html)) {
                    String trim = html.replace("↵", "").trim();
                    if (trim.length() == 3) {
                        receiveForCount = 0;
                    } else {
                        try {
                            receiveForCount = Integer.parseInt(trim.substring(3).trim());
                        } catch (NumberFormatException e) {
                            receiveForCount = -1;
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("https://market.m.taobao.com/apps/market/m-vip/index.html");
                        }
                    });
                }
            }

            if ("tqz_page".equals(fromMethod)) {
                Log.e("tq", "111");
                if (html.contains("我的服务") && html.contains("淘气值")) {
                    Log.e("tq", "222");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:window.local_obj.getResult('tqz'," +
                                    "document.getElementsByClassName('taoScoreText')[0].innerText" +
                                    ");");
                        }
                    });
                } else {
                    if (tqzRetryCount > 3) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(appealUrl);
                            }
                        });
                    } else {
                        tqzRetryCount++;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("https://market.m.taobao.com/apps/market/m-vip/index.html");
                            }
                        });
                    }
                }
            }

            if ("tqz".equals(fromMethod)) {    //淘气值
                if (!TextUtils.isEmpty(html)) {
                    taobaoValue = html.replace("淘气值", "").replace("·", "").trim();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:window.local_obj.getResult('honest'," +
                                    "document.getElementsByClassName('itemScore')[1].innerText" +
                                    ");");
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:window.local_obj.getResult('honest'," +
                                    "document.getElementsByClassName('itemScore')[1].innerText" +
                                    ");");
                        }
                    });
                }
            }

            if ("honest".equals(fromMethod)) {//诚信
                if (!TextUtils.isEmpty(html)) {
                    honestLevel = html;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(appealUrl);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(appealUrl);
                        }
                    });
                }
            }

            if ("getmydata".equals(fromMethod)) {
                Log.e("代收代发", html);
                try {
                    if (!TextUtils.isEmpty(html) && html.contains("-")) {
                        String[] split = html.split("-");
                        if (split == null || split.length < 3) return;
                        sendForCount = Integer.parseInt(split[1]);
                        receiveForCount = Integer.parseInt(split[2]);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(appealUrl);
                            }
                        });
                    }
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(appealUrl);
                        }
                    });
                }
            }

            if ("fx".equals(fromMethod)) {
                if (html.contains("宝宝是个健康的消费者")) {
                    ongoingViolationCount = 0;
                    violationCount = 0;
                    submitResult();
                } else {
                    try {
                        Document doc = Jsoup.parse(html);
                        Element tab1 = doc.selectFirst("div#tab1");
                        if (tab1 != null) {
                            if (tab1.toString().contains("账户没有进行中的风险或违规记录")) {
                                ongoingViolationCount = 0;
                            } else {
                                Elements div = tab1.select("div.tb-card");
                                if (div != null && div.size() != 0) {
                                    ongoingViolationCount = div.size();
                                }
                            }
                        }
                        Element tab2 = doc.selectFirst("div#tab2");
                        if (tab2 != null) {
                            Elements div = tab2.select("div.tb-card");
                            if (div != null) {
                                violationCount = div.size();
                            }
                        }
                        submitResult();
                    } catch (Exception e) {
                        submitResult();
                    }
                }
            }
        }

        @JavascriptInterface
        public void getTestTxt(String html) {
            if (!TextUtils.isEmpty(html) && (html.contains("服务竟然出错了") || html.contains("“别紧张，试试看刷新页面～”"))) {
                Log.e("getTestTxt", "getTestTxt: 出错了");
                if (bodyRetryCount > 3) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(appealUrl);
                        }
                    });
                } else {
                    bodyRetryCount++;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(TB_BUYER_DATA);
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:window.local_obj.getResult('getmydata',(function(){" +
                                "var divArray = document.getElementsByTagName('div');" +
                                " var orderNumArray=[];" +
                                " for(var i=0;i<divArray.length;i++){" +
                                "var attrName=divArray[i].getAttribute('view-name');" +
                                "if(attrName=='MOrderNumTextView'){" +
                                "orderNumArray.push(divArray[i]); " +
                                "}" +
                                "} " +
                                "var numArray=[]; " +
                                "for(var i=0;i<orderNumArray.length;i++){" +
                                "numArray.push(orderNumArray[i].getElementsByTagName('span')[0].innerText);" +
                                "} " +
                                "return numArray.join('-')" +
                                "})());");
                    }
                });
            }
        }
    }
}
