/*
 * Drives a WebView through a chain of Taobao and Alipay pages and reads values out of them to bind
 * the signed-in account to the current user. Any AlibcLogin session, cookies and cache are cleared
 * first, then the my_taobao page is loaded. On each recognised page the WebViewClient injects
 * JavaScript, and those scripts send text back through the local_obj bridge to
 * InJavaScriptLocalObj.getHtmlValue. Each key handled there either loads the next page (Alipay
 * link, account profile, account security) or closes the activity with a toast, so the steps
 * advance only as pages finish loading. The last step, the nickname, is stored on
 * TApplication.currentUser and BindInfoDetailActivity is opened.
 */
package com.jaldania.buyerapp.activity.userinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.auth.third.login.callback.LogoutCallback;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.util.LogUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.Locale;

public class BindTbActivity extends BaseActivity {
    private WebView webView;
    private Button backButton;
    private TextView titleText;
    private LinearLayout popupLayout;
    /**
     * Link scraped from the my_taobao page's Alipay block. It stays empty until the 'alipay'
     * callback fills it, and the TextUtils.isEmpty check in onPageFinished keeps the Alipay-page
     * branch from matching before then.
     */
    private String alipayUrl = "";
    private String nickName = "";
    /**
     * Set when the getHuaBeiTextStar value contains a dot. Later getHuaBeiTextValue callbacks then
     * return early, so the profile page is not loaded a second time.
     */
    private boolean huaBeiVerified = false;
    /**
     * Written on the UI thread in onPageStarted and read by the JavaScript bridge, which runs on a
     * separate thread, hence volatile. getHtmlValue drops any callback unless this is an https
     * Taobao or Alipay host.
     */
    private volatile String currentPageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_tb);
        webView = (WebView) findViewById(R.id.bind_tb);
        backButton = (Button) findViewById(R.id.btn_back);
        titleText = (TextView) findViewById(R.id.text_top_backbtn);
        popupLayout = (LinearLayout) findViewById(R.id.popup);

        initWebSettings();
        setupWebView();
    }

    private void setupWebView() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Exposes InJavaScriptLocalObj to page scripts as window.local_obj. Every injected
        // javascript: URL below calls its getHtmlValue with a key that names the step.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView, and returning true keeps the
                // system from handing the link to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                currentPageUrl = url;
                if (url.equals("https://login.taobao.com/member/login.jhtml?from=taobaoindex&f=top&style=&sub=true&redirect_url=https%3A%2F%2Fi.taobao.com%2Fmy_taobao.htm")) {
                    view.scrollTo(800, 100);
                }
                // The popup overlay is shown while the my_taobao page loads. It is hidden on a
                // Taobao login page unless that URL mentions alipay.com.
                if (url.startsWith("https://i.taobao.com/my_taobao.htm")) {
                    popupLayout.setVisibility(View.VISIBLE);
                }
                if (url.startsWith("https://login.taobao.com/member/login") && !url.contains("alipay.com")) {
                    popupLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("onPageFinished", url);

                if (url.contains("https://login.taobao.com/member/login.jhtml?from=taobaoindex&f=top&style=&sub=true&redirect_url=https%3A%2F%2Fi.taobao.com%2Fmy_taobao.htm")) {
                    // Clicks the first element with class 'static'. The click's result is passed
                    // as the value under key '', which matches no branch in getHtmlValue, so the
                    // call exists only to run the click.
                    view.loadUrl("javascript:window.local_obj.getHtmlValue('',document.getElementsByClassName('static')[0].click());");
                }

                if (url.startsWith("https://i.taobao.com/my_taobao.htm")) {
                    // Sends the HTML of the first s-myalipay element under key 'alipay'.
                    // getHtmlValue pulls a link out of it into alipayUrl and loads that link.
                    view.loadUrl("javascript:window.local_obj.getHtmlValue('alipay',document.getElementsByClassName('s-myalipay')[0].innerHTML);");
                }

                // Matches loosely: the URLs are equal, or either one contains the other. For
                // example, a finished URL made of alipayUrl plus extra query text still matches.
                if (!TextUtils.isEmpty(alipayUrl) && (url.equals(alipayUrl) || url.contains(alipayUrl) || alipayUrl.contains(url))) {
                    // Reads the credit-amount-container text, then clicks the second show-text
                    // element. The second df-integer value is read 3000 ms later as a fallback
                    // check.
                    view.loadUrl("javascript:window.local_obj.getHtmlValue('getHuaBeiTextStar',document.getElementById('credit-amount-container').innerText);");
                    view.loadUrl("javascript:window.local_obj.getHtmlValue('',document.getElementsByClassName('show-text')[1].click());");

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An earlier callback may already have closed the activity, so
                                    // nothing is loaded into the view once it is finishing.
                                    if (!isFinishing()) {
                                        view.loadUrl("javascript:window.local_obj.getHtmlValue('getHuaBeiTextValue',document.getElementsByClassName('df-integer')[1].innerText);");
                                    }
                                }
                            });
                        }
                    }, 3000);
                }

                // On the mrchportalweb host, back-to-old is clicked first. After 3000 ms the same
                // two reads as the Alipay branch run, and after another 3000 ms df-integer is
                // read, so the last read lands about 6000 ms after the page finished.
                if (url.contains("mrchportalweb.alipay.com")) {
                    view.loadUrl("javascript:window.local_obj.getHtmlValue('',document.getElementsByClassName('back-to-old')[0].click());");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl("javascript:window.local_obj.getHtmlValue('getHuaBeiTextStar',document.getElementById('credit-amount-container').innerText);");
                            view.loadUrl("javascript:window.local_obj.getHtmlValue('',document.getElementsByClassName('show-text')[1].click());");

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isFinishing()) {
                                                view.loadUrl("javascript:window.local_obj.getHtmlValue('getHuaBeiTextValue',document.getElementsByClassName('df-integer')[1].innerText);");
                                            }
                                        }
                                    });
                                }
                            }, 3000);
                        }
                    }, 3000);
                }

                if (url.contains("https://member1.taobao.com/member/fresh/account_profile.htm")) {
                    // On the profile page, sends the text of the element right after the first
                    // label-like element under key 'shiming'. That text is compared with the ID
                    // card name.
                    view.loadUrl("javascript:window.local_obj.getHtmlValue('shiming',document.getElementsByClassName('label-like')[0].nextElementSibling.innerText);");
                }

                if (url.contains("https://member1.taobao.com/member/fresh/account_security.htm")) {
                    // On the security page, sends the second span of the first li in the first
                    // account-info block under key 'nick', which is the last step of the chain.
                    view.loadUrl("javascript:window.local_obj.getHtmlValue('nick',document.getElementsByClassName('account-info')[0].getElementsByTagName('li')[0].getElementsByTagName('span')[1].innerText);");
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return (url.contains(".jpg") || url.endsWith(".ico") || url.endsWith(".css"))
                        ? null
                        : super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of continuing it.
                handler.cancel();
            }
        });
    }

    /**
     * Reached from the bridge thread once a non-empty nickname arrives. It writes the nickname and
     * sets vip level and huabei to "0" on the shared current user, then opens
     * BindInfoDetailActivity with binding type 4 and goal "binding".
     */
    private void goToBindInfoDetail() {
        Intent intent = new Intent(BindTbActivity.this, BindInfoDetailActivity.class);
        TApplication.currentUser.setWangwang_ID(nickName);
        TApplication.currentUser.setVip_level("0");
        TApplication.currentUser.setHuabei_whether("0");
        intent.putExtra("getdataresult", "已获得用户信息");
        intent.putExtra("bangdingleibie", 4);
        intent.putExtra("goal", "binding");
        startActivity(intent);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        finish();
    }

    /**
     * Shows the message and closes the screen. Every caller reaches it through runOnUiThread,
     * since a Toast needs the main looper.
     */
    private void showErrorAndFinish(String message) {
        Toast.makeText(BindTbActivity.this, message, Toast.LENGTH_SHORT).show();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        finish();
    }

    private void initWebSettings() {
        titleText.setText("绑定淘宝");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Replaces the WebView's default user agent with a fixed desktop Opera string for every
        // request.
        settings.setUserAgentString("Opera/9.80 (Windows NT 5.1; U; zh-cn) Presto/2.6.31 Version/10.70");
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above, mixed content is allowed in compatibility mode. Older versions
            // keep their default.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Touches are dropped while another window covers this view.
        webView.setFilterTouchesWhenObscured(true);
        logoutThenLoad();
    }

    /**
     * An existing AlibcLogin session is logged out first, so the WebView starts signed out. If
     * logout fails, the screen closes with a toast. The home page loads only after a successful
     * logout or when no one was logged in.
     */
    private void logoutThenLoad() {
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        if (alibcLogin.isLogin()) {
            alibcLogin.logout(BindTbActivity.this, new LogoutCallback() {
                @Override
                public void onSuccess() {
                    loadTaobaoHome();
                }

                @Override
                public void onFailure(int code, String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorAndFinish("退出淘宝登录失败，请重试");
                        }
                    });
                }
            });
        } else {
            loadTaobaoHome();
        }
    }

    private void loadTaobaoHome() {
        // Cookies and cache are cleared before the load, so an earlier session in this WebView
        // does not carry over.
        clearCookiesAndCache();
        webView.loadUrl("https://i.taobao.com/my_taobao.htm");
    }

    private void clearCookiesAndCache() {
        // createInstance must run before CookieSyncManager.getInstance, which otherwise throws.
        CookieSyncManager.createInstance(BindTbActivity.this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        webView.clearCache(true);
        webView.clearHistory();
        CookieManager.getInstance().removeAllCookie();
    }

    private static boolean isTaobaoOrAlipayPage(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (!"https".equalsIgnoreCase(uri.getScheme()) || host == null) return false;
        // Lowercased with Locale.ROOT, so the host comparison does not depend on the device
        // locale.
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("taobao.com") || host.endsWith(".taobao.com")
                || host.equals("alipay.com") || host.endsWith(".alipay.com");
    }

    // Receives values scraped from the loaded pages by injected JavaScript
    private class InJavaScriptLocalObj {
        @JavascriptInterface
        public void getHtmlValue(String key, String value) {
            Log.e("getHtmlValue", "key:" + key + "--value:" + value);
            if (!isTaobaoOrAlipayPage(currentPageUrl)) return;

            if ("alipay".equals(key)) {
                Document doc = Jsoup.parse(value);
                Elements links = doc.select("a");
                for (Element link : links) {
                    // Each a element without a title attribute overwrites alipayUrl and queues a
                    // load. The queued runnable reads the field when it runs, so it loads whatever
                    // value is current at that moment.
                    if (!link.hasAttr("title")) {
                        alipayUrl = link.attr("href");
                        if (!alipayUrl.startsWith("http")) {
                            alipayUrl = "https:" + alipayUrl;
                        }
                        LogUtil.logInfo("支付宝链接---", alipayUrl);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(alipayUrl);
                            }
                        });
                    }
                }
            }

            // A credit text containing a dot, such as 12.50, passes the check and moves on to the
            // profile page. Empty text or text without a dot does nothing here and leaves the
            // decision to the delayed df-integer read.
            if ("getHuaBeiTextStar".equals(key) && !TextUtils.isEmpty(value) && value.contains(".")) {
                huaBeiVerified = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("https://member1.taobao.com/member/fresh/account_profile.htm");
                    }
                });
            }

            if ("getHuaBeiTextValue".equals(key)) {
                // Skipped once the earlier read has passed. Otherwise a value with a dot moves on
                // to the profile page, and anything else, including empty, ends with an error
                // toast.
                if (huaBeiVerified) return;
                if (!TextUtils.isEmpty(value) && value.contains(".")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("https://member1.taobao.com/member/fresh/account_profile.htm");
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorAndFinish("您的支付宝没有开通花呗，不符合绑定要求！");
                        }
                    });
                }
            }

            if ("shiming".equals(key)) {
                // The literal string "undefined" from the script is treated as no name.
                String realName = value.equals("undefined") ? "" : value;
                // An empty name, or one that differs from currentUser's ID card name, ends with a
                // toast. Only an exact match loads the security page.
                if (TextUtils.isEmpty(realName)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorAndFinish("淘宝号未实名认证");
                        }
                    });
                } else if (!realName.equals(TApplication.currentUser.getID_Card_Name())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorAndFinish("淘宝号实名认证与身份证姓名不一致");
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("https://member1.taobao.com/member/fresh/account_security.htm");
                        }
                    });
                }
            }

            if ("nick".equals(key)) {
                // The nickname is stored before it is checked. A non-empty one completes the bind
                // through goToBindInfoDetail, called directly from this bridge thread.
                nickName = value;
                if (TextUtils.isEmpty(nickName)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorAndFinish("您的淘宝账号信息不完整，不能进行绑定");
                        }
                    });
                } else {
                    goToBindInfoDetail();
                }
            }
        }
    }
}
