/*
 * Shows the web page named by the "url" intent extra, but only after the Baichuan login reports a
 * logged-in user. If no user is logged in, the login screen is shown first: success loads the same
 * page, and failure shows a toast and closes the activity. Links followed inside the page stay in
 * this WebView, except for app-scheme and "tbopen" links, which are dropped. Results from
 * activities started here are passed on to CallbackContext.
 */
package com.jaldania.buyerapp.activity.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.util.AppUtils;

public class QuanWebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quan_web);
		final WebView webview_quan = (WebView) findViewById(R.id.webview_quan);
		webview_quan.getSettings().setJavaScriptEnabled(true);
		webview_quan.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tmall") || url.startsWith("taobao")) {
					return true;
				} else if (url.contains("tbopen")) {
					return true;
				} else {
					// Any other URL is loaded in this same WebView rather than handed to a
					// browser, and the true below marks it as handled.
					view.loadUrl(url);
				}
				return true;
			}
		});
		// The page is loaded only after login, either right away or from onSuccess, so it never
		// opens for a logged-out user.
		if (AlibcLogin.getInstance().isLogin()) {
			webview_quan.loadUrl(getIntent().getStringExtra("url"));
		} else {
			AlibcLogin.getInstance().showLogin(QuanWebViewActivity.this, new AlibcLoginCallback() {
				@Override
				public void onSuccess() {
					webview_quan.loadUrl(getIntent().getStringExtra("url"));
				}

				@Override
				public void onFailure(int i, String s) {
					AppUtils.showToast(QuanWebViewActivity.this, "授权失败");
					finish();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is passed to the SDK's CallbackContext and super is not called.
		CallbackContext.onActivityResult(requestCode, resultCode, data);
	}
}
