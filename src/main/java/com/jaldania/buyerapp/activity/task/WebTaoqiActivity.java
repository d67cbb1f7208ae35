/*
 * Signs the user into Taobao through the Alibaba login SDK. Once the session nick equals the
 * current user's bound Wangwang ID, it loads three web views: a member page, a received-rating
 * list and an appeal-center page. Each view's WebViewClient watches page loads and, on matching
 * URLs, runs a javascript: URL that passes page HTML or computed values to the object injected as
 * local_obj. Two ActivityHandler instances drive timed work: refreshHandler posts rating scans and
 * item counts, and navHandler reloads the member page with reset counters. While a rating page
 * starts loading, a popup with an animation covers the combined height of the views.
 */
package com.jaldania.buyerapp.activity.task;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ali.auth.third.login.callback.LogoutCallback;
import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.util.ActivityHandler;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.LogUtil;

public class WebTaoqiActivity extends BaseActivity {
	private TextView topbar_title;
	private WebView webView;
	private WebView webView_rate;
	private WebView webview_fengxian;
	private LinearLayout ll_webview;
	private LinearLayout ll_webview_rate;
	private ProgressBar progress;
	private PopupWindow popupWindow;

	/**
	 * Starts at 1; onLoadResource acts on the customize request only while this equals 1 and then
	 * increments it, so that request is reloaded once per cycle until navHandler resets it to 1.
	 */
	private int loadcount = 1;
	int count = 0;
	/**
	 * When true, the main view's onPageFinished skips the HTML dump for the remembered API URL.
	 */
	private boolean isCompleteClickpjfxB = false;
	private boolean isNext_clickrate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before login, because the login callback loads URLs into the web
		// views that initViews creates.
		setContentView(R.layout.activity_my_web);
		initViews();
		login();
		LogUtil.logInfo("pagestart", System.currentTimeMillis());
	}

	/**
	 * 获取控件
	 */
	private void initViews() {
		topbar_title = (TextView) findViewById(R.id.text_top_backbtn);
		topbar_title.setText("淘宝评级");
		TextView topbar_refresh = (TextView) findViewById(R.id.chat_contact_custom_service);
		topbar_refresh.setText("刷新");
		// The refresh button stays hidden; its listener reloads the member page only if the button
		// is made visible.
		topbar_refresh.setVisibility(View.GONE);
		ll_webview = (LinearLayout) findViewById(R.id.ll_webview);
		// Created with the application instance as context and added to the layout in code;
		// onDestroy destroys it and then removes it from ll_webview.
		webView = new WebView(TApplication.instance);
		ll_webview.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		ll_webview_rate = (LinearLayout) findViewById(R.id.ll_webview_rate);
		webView_rate = new WebView(TApplication.instance);
		ll_webview_rate.addView(webView_rate, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// Unlike the other two views, this one comes from the layout, and onPause, onResume and
		// onDestroy here touch only webView and webView_rate.
		webview_fengxian = (WebView) findViewById(R.id.web_fengXian);

		topbar_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.loadUrl("https://market.m.taobao.com/apps/market/m-vip/raise-naughty.html");
			}
		});
		Button back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both views are destroyed before onBackPressed runs; onDestroy later calls
				// destroy on them again.
				webView.destroy();
				webView_rate.destroy();
				onBackPressed();
			}
		});
		progress = (ProgressBar) findViewById(R.id.progress);
		initWebView();
		initRateWebView();
		initFengXianWebView();
	}

	/**
	 * 负责评级的浏览器
	 */
	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void initRateWebView() {
		WebSettings settings_rate = webView_rate.getSettings();
		settings_rate.setJavaScriptEnabled(true);
		// Each view gets its own JsInterface instance under the name local_obj, which the
		// javascript: URLs in this class call with page data.
		webView_rate.addJavascriptInterface(new JsInterface(), "local_obj");
		webView_rate.setFilterTouchesWhenObscured(true);//覆盖时过滤触摸事件
		rateClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The URL is loaded into the same view, and returning false also lets the WebView
				// handle it itself.
				view.loadUrl(url);
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// 页面加载完成
				super.onPageFinished(view, url);
				LogUtil.logInfo("finish", url);
				// Only pages under rate.taobao.com trigger a scan, posted 500 ms after the page
				// finishes.
				if (url.contains("https://rate.taobao.com/")) {

					delayedRateCheck(500);
				}
			}
			/*
			 * 拦截样式、脚本和图标请求，返回空响应
			 */
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				// On API 21 and later, any URL ending in .css, .js or .ico, or containing one of
				// them before a query, gets an empty response with null data, so the page renders
				// without them; other requests pass through.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (request.getUrl().toString().contains(".css?") || request.getUrl().toString().contains(".js?") || request.getUrl().toString().contains(".ico?") || request.getUrl().toString().endsWith(".css") || request.getUrl().toString().endsWith(".js") || request.getUrl().toString().endsWith(".ico"))) {
					return new WebResourceResponse("", "", null);

				} else {
					return super.shouldInterceptRequest(view, request);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				LogUtil.logInfo("WebTaoqi-onPageStarted", url);
				// A new popup is created only when none is showing, so later rate pages that start
				// while it is visible reuse it.
				if (url.contains("https://rate.taobao.com/") && (popupWindow == null || !popupWindow.isShowing())) {
					popupWindow = createRatePopup();
				}
			}
		};
		webView_rate.setWebViewClient(rateClient);
		webView_rate.setWebChromeClient(new WebChromeClient() {
			public boolean onConsoleMessage(ConsoleMessage cm) {
				Log.i("webview_rate错误", cm.sourceId() + "--" + cm.message());
				return super.onConsoleMessage(cm);
			}
		});

	}


	/**
	 * 负责淘气值页面的浏览器
	 */
	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		webView.addJavascriptInterface(new JsInterface(), "local_obj");
		webView.setFilterTouchesWhenObscured(true);
		WebViewClient mWebViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				// Records every resource URL the main view requests.
				lastresourceUrl = url;
				LogUtil.logInfo("WebTaoqi-onLoadResource", url);
				// The first resource URL containing the customize API path is reloaded as a
				// top-level page and stored in nextUrl; loadcount then becomes 2, so later matches
				// are ignored.
				if (url.contains("mtop.vip.gold.user.customize/1.0/") && loadcount == 1) {
					//只进一次
					webView.loadUrl(url);
					nextUrl = url;
					loadcount++;
				}
			}

			/*
			 * 拦截样式、图标和图片请求，返回空响应
			 */
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				// This view blocks stylesheets, icons and .png images but, unlike the rating view,
				// lets scripts through.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (request.getUrl().toString().contains(".css?") || request.getUrl().toString().contains(".ico?") || request.getUrl().toString().contains(".png?") || request.getUrl().toString().endsWith(".css") || request.getUrl().toString().endsWith(".ico") || request.getUrl().toString().endsWith(".png"))) {
					return new WebResourceResponse("", "", null);
				} else {
					return super.shouldInterceptRequest(view, request);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// 页面加载完成
				super.onPageFinished(view, url);
				LogUtil.logInfo("WebTaoqi-finishurl", url);
				// When the finished page is the remembered API URL, its html innerHTML is passed
				// to showSource, unless isCompleteClickpjfxB is set.
				if (!TextUtils.isEmpty(nextUrl) && url.equals(nextUrl)) {
					if (isCompleteClickpjfxB) return;
					view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
				}
			}


		};
		webView.setWebViewClient(mWebViewClient);
	}

	/**
	 * 显示风险性浏览器
	 */
	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void initFengXianWebView() {
		WebSettings settings_fengxian = webview_fengxian.getSettings();
		settings_fengxian.setJavaScriptEnabled(true);
		webview_fengxian.addJavascriptInterface(new JsInterface(), "local_obj");
		webview_fengxian.setFilterTouchesWhenObscured(true);//覆盖时过滤触摸事件
		// DOM storage is turned on and, on API 21 and later, mixed content runs in compatibility
		// mode for the appeal view.
		settings_fengxian.setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings_fengxian.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		WebViewClient myView = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Non-http schemes are not loaded here; returning false hands them to the WebView.
				if (url.startsWith("http")) {
					view.loadUrl(url);
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// 页面加载完成
				super.onPageFinished(view, url);
				LogUtil.logInfo("finish", url);
				// The three checks are not exclusive, so a URL matching several of them triggers
				// several scripts on the same page.
				if (url.contains(appealUrl) || url.equals(appealUrl)) {
					view.loadUrl("javascript:window.local_obj.getFxValue(document.getElementsByTagName('html')[0].innerHTML);"); //加载与获取
				}
				if (url.equals(myTaobaoUrl)) {
					view.loadUrl("javascript:window.local_obj.getTestTxt(document.getElementsByTagName('html')[0].innerHTML);"); //加载与获取
				}
				if (url.contains(myPageApi) || url.equals(myPageApi)) {
					// Setting the flag before the dump also stops onLoadResource from reloading
					// the API URL again.
					isCompleteReceiveValue = true;
					view.loadUrl("javascript:window.local_obj.getReceiveValue(document.getElementsByTagName('html')[0].innerHTML);"); //加载与获取
				}
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				// Once isNextGetPrice is true, the first resource containing the API name replaces
				// myPageApi with its full URL and is loaded top-level; onPageFinished then matches
				// that full URL by equals.
				if (isNextGetPrice && url.contains(myPageApi) && !isCompleteReceiveValue) {
					isCompleteReceiveValue = true;
					myPageApi =  url;
					view.loadUrl(url); //加载与获取
				}
			}


			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// The default WebViewClient handling cancels the load on an SSL error.
				super.onReceivedSslError(view, handler, error);
			}
		};
		webview_fengxian.setWebViewClient(myView);
	}

	/**
	 * 延时进行评级检查
	 */
	private void delayedRateCheck(int delay) {
		// After onDestroy or onBackPressed sets refreshHandler to null, scans are skipped.
		if (refreshHandler != null) {
			refreshHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (webView_rate != null) {
						rateScanCount++;
						// The first script counts J_RateItem elements and those whose text
						// contains the deleted-review notice, and passes "len+deleted": for
						// example, 20 items with 3 deleted gives "20+3". The second passes the
						// text of the first link inside the buyer icon element.
						webView_rate.loadUrl("javascript:window.local_obj.getRate((function () {var allTds = document.getElementsByClassName('J_RateItem'),len = allTds.length,deleteTdNum = 0;for(var i = 0;i < len;i++) {if(allTds[i].innerText.indexOf('涉嫌虚假交易，评价已删除。')>-1) {deleteTdNum += 1;}}return len+'+'+deleteTdNum;})());");
						webView_rate.loadUrl("javascript:window.local_obj.getXYValue(document.getElementsByClassName('tb-rate-ico-bg ico-buyer')[0].getElementsByTagName('a')[0].innerText);");
					}
				}
			}, delay);
		}
	}

	/**
	 * 评级条目查询
	 */
	private void queryItemCount() {
		try {
			if (webView_rate != null) {//  获取当前页面有多少数量的条目
				// Passes the number of J_RateListOp elements on the current rate page to
				// getItemCount.
				webView_rate.loadUrl("javascript:window.local_obj.getItemCount(document.getElementsByClassName('J_RateListOp').length);");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message 10 runs an item count; message 11 runs a rating scan after 50 ms.
	 */
	private final int msgRefresh = 10;
	private final int msgScrollRate = 11;
	ActivityHandler refreshHandler = new ActivityHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgRefresh:
				queryItemCount();
				break;
			case msgScrollRate:
				delayedRateCheck(50);
				break;
			}
		}
	};



	// 以 local_obj 注入到页面脚本中的对象
	private class JsInterface {
	}

	private WebViewClient rateClient;

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
		webView_rate.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView_rate.onResume();
		webView.onResume();
	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed and handler callbacks removed before the views are destroyed, so
		// no queued scan runs against a destroyed view.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (navHandler != null) {
			navHandler = null;
		}
		if (refreshHandler != null) {
			// A null token removes every pending message and runnable on this handler.
			refreshHandler.removeCallbacksAndMessages(null);
			refreshHandler = null;
		}
		if (webView_rate != null) {
			// Each view is destroyed first and then detached from its container.
			webView_rate.destroy();
			ll_webview_rate.removeView(webView_rate);
		}
		if (webView != null) {
			webView.destroy();
			ll_webview.removeView(webView);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The superclass call runs first; cleanup follows, and finish is called explicitly
		// afterwards.
		super.onBackPressed();
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (navHandler != null) {
			navHandler = null;
		}
		if (refreshHandler != null) {
			refreshHandler.removeCallbacksAndMessages(null);
			refreshHandler = null;
		}
		finish();
	}

	public void login() {
		final AlibcLogin alibcLogin = AlibcLogin.getInstance();
		alibcLogin.showLogin(WebTaoqiActivity.this, new AlibcLoginCallback() {
			@Override
			public void onSuccess() {
				// The session nick must equal the bound Wangwang ID exactly. On a mismatch, both
				// names are shown, the SDK session is logged out, and the activity finishes only
				// if logout succeeds.
				if (alibcLogin.getSession().nick.equals(TApplication.currentUser.getWangwang_ID())) {
					// All three pages start loading only after the account match succeeds.
					webView_rate.loadUrl("https://rate.taobao.com/user-myrate-UOm8YOmxyOFky--buyerOrSeller%7C3--receivedOrPosted%7C1--currentPage%7C1.htm");
					webView.loadUrl("https://market.m.taobao.com/apps/market/m-vip/raise-naughty.html");
					webview_fengxian.loadUrl(appealUrl);
				} else {
					LogUtil.logInfo("getWangwang_ID", alibcLogin.getSession().nick + "," + TApplication.currentUser.getWangwang_ID());
					AppUtils.showToast(WebTaoqiActivity.this, "请使用平台绑定的旺旺登录\n平台旺旺是：-" + TApplication.currentUser.getWangwang_ID() + "-\n当前登录旺旺是：-" + alibcLogin.getSession().nick + "-");
					// Logout is run through runOnUiThread; a logout failure leaves the activity
					// open.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							alibcLogin.logout(WebTaoqiActivity.this, new LogoutCallback() {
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
				// Login failure only shows a toast; no page is loaded.
				AppUtils.showToast(WebTaoqiActivity.this, "授权失败");
			}
		});
	}


	/**
	 * 获取天猫先店铺的风控链接
	 */
	private String appealUrl = "https://passport.taobao.com/ac/h5/appeal_center.htm?fromSite=0&sourceType=other&suid=b6d0818c-5c08-4b8b-9ccd-8de12ecca7d3&ut_sk=1.WTDvKwGxG%2BQDAHw%2BfNoYhfVV_21646297_1523532795553.TaoPassword-QQ.windvane&un=c1ece8ce3aff3758132b0f6991806569&share_crt_v=1";
	private String myTaobaoUrl = "https://h5.m.taobao.com/mlapp/mytaobao.html#mlapp-mytaobao";
	/**
	 * Starts as the API name fragment; onLoadResource may replace it with the full request URL.
	 */
	private String myPageApi = "mtop.taobao.mclaren.getmytaobaopage";
	/*
	 * 将结果交给阿里授权回调处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes every result to CallbackContext so the login SDK can complete its flow; the
		// superclass method is not called.
		CallbackContext.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Gates the appeal view's onLoadResource reload of the my-page API.
	 */
	private boolean isNextGetPrice = false;
	private boolean flagJ = false;
	private boolean isCompleteReceiveValue = false;
	String lastresourceUrl = "";
	private String nextUrl;
	private String lastRate = "0";
	private String lastSellertRate = "0";
	private String lastStar = "0";
	private boolean sourceFetched = false;
	private boolean pageReady = false;


	private int counterG = 0, counterH = 0;
	private int counterL = 0, counterM = 0;
	int pageIndex = 1;
	int rateScanCount = 0;

	/**
	 * 自定义的定时任务处理程序
	 */
	ActivityHandler navHandler = new ActivityHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadcount = 1;
				count = 0;
				nextUrl = null;
				webView.loadUrl("https://market.m.taobao.com/apps/market/m-vip/raise-naughty.html");
				break;
			case 2:
				loadcount = 1;
				count = 0;
				webView.loadUrl(nextUrl);
				break;
			case 3:
				loadcount = 1;
				count = 0;
				nextUrl = null;
				// new Handler() binds to the looper of the thread running handleMessage, and
				// runOnUiThread then runs the load at once if that is the UI thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl("https://market.m.taobao.com/apps/market/m-vip/raise-naughty.html");
							}
						});
					}
				}, 2000);
				break;
			}
		}
	};

	int counterF = 0, counterGg = 0, counterHh = 0;
	private boolean loadFinished = false;


	/**
	 * 评级弹出窗口创建
	 */
	private PopupWindow createRatePopup() {
		// Height is the sum of the three views' measured heights; it is 0 for any view not yet
		// measured.
		int h = webView.getMeasuredHeight() + webView_rate.getMeasuredHeight() + webview_fengxian.getMeasuredHeight();
		View view = View.inflate(this, R.layout.frontview_webview, null);
		PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, h);
		ImageView imgFrame = (ImageView) view.findViewById(R.id.progress_webview);
		final AnimationDrawable animationDrawable = (AnimationDrawable) imgFrame.getBackground();
		ImageView btn_contact_service = (ImageView) view.findViewById(R.id.popupwindow_contact_service);
		btn_contact_service.setVisibility(View.VISIBLE);
		btn_contact_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.openCustomerService(WebTaoqiActivity.this);
			}
		});
		animationDrawable.start();
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The popup is still returned when the activity is finishing, so the caller stores one
		// that is not showing, and the next rate page start creates another.
		if (!WebTaoqiActivity.this.isFinishing()) {
			popupWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
		}
		return popupWindow;
	}
	

}
