package com.jaldania.buyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;

/**
 * 核对订单前的淘宝登录：登录后网页的cookie中带有_m_h5_tk，保存为order_cookie，返回1666
 */
public class OrderLoginActivity extends BaseActivity {

    /** 手机淘宝登录页，可用系统属性buyerapp.orderLoginUrl指定 */
    public static final String LOGIN_URL = System.getProperty("buyerapp.orderLoginUrl", "https://login.m.taobao.com/login.htm");

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_login);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.web_order_login);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                checkCookie(url);
            }
        });
        webView.loadUrl(LOGIN_URL);
    }

    /**
     * 页面的cookie中有_m_h5_tk即已登录，保存整条cookie供核对订单使用
     */
    private void checkCookie(String url) {
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null && cookie.contains("_m_h5_tk=") && !isFinishing()) {
            TApplication.instance.getPreferencesUtil().putString("order_cookie", cookie);
            Intent intent = new Intent();
            intent.putExtra("login_success", true);
            setResult(1666, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
