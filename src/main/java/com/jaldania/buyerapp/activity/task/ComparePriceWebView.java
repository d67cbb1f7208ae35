/*
 * Shows the Tmall item page for the GoodEntity passed in "goodEntity", with the price and coupon
 * amount written over it. The take-coupon button and the back button both close the screen. Two
 * seconds after each page finishes loading, a task runs page JavaScript that clicks a close button
 * and hides two elements. These tasks are posted on a static Handler with the activity as their
 * token, so onDestroy removes only this activity's pending tasks before it destroys the WebView.
 */
package com.jaldania.buyerapp.activity.task;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.customview.CircleImageViewGroup;
import com.jaldania.buyerapp.entity.GoodEntity;
import com.jaldania.buyerapp.util.LogUtil;

public class ComparePriceWebView extends BaseActivity {

	private WebView webView;
	private TextView priceText;
	/**
	 * All instances share this handler. The per-activity token is what lets one instance cancel
	 * its own pending runs without touching another's.
	 */
	static Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview);

		// The extra must be present, because a null here throws at getPrice below.
		GoodEntity good = (GoodEntity) getIntent().getSerializableExtra("goodEntity");

		RelativeLayout takeQuan = (RelativeLayout) findViewById(R.id.compare_take_quan_button);
		takeQuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button does not fetch anything itself; it only finishes, which returns the
				// user to the screen that opened this one.
				finish();
			}
		});
		priceText = (TextView) findViewById(R.id.id_compare_text1);
		TextView priceText2 = (TextView) findViewById(R.id.id_compare_text2);
		priceText.setText("点击领取优惠券  到手价" + good.getPrice() + "元");
		priceText2.setText(good.getQuan_price() + "元优惠券");

		webView = (WebView) findViewById(com.jaldania.buyerapp.R.id.webview_simple);
		WebSettings settings = webView.getSettings();

		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// App-scheme links starting with "tmall" or "taobao" are swallowed. All other
				// links reload inside this WebView.
				if (url.startsWith("tmall") || url.startsWith("taobao")) {
					return true;
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogUtil.logInfo("onPageFinished", url);
				// Waits 2000 ms after each page finishes so the page can build the elements to
				// hide. Pending runs for this activity are removed in onDestroy.
				handler.postAtTime(new Runnable() {
					@Override
					public void run() {
						hideTaobaoElements();
					}
				}, ComparePriceWebView.this, SystemClock.uptimeMillis() + 2000);
			}
		});

		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl("https://detail.m.tmall.com/item.htm?id=" + good.getGoodsID());

		CircleImageViewGroup iv1=(CircleImageViewGroup)findViewById(R.id.btn_back_compare);
		assert iv1 != null;
		iv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ComparePriceWebView.this.finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// This must run before the WebView is destroyed and set to null. Otherwise a run still
		// pending from onPageFinished would call loadUrl on null and throw.
		handler.removeCallbacksAndMessages(this);
		webView.destroy();
		webView = null;
		super.onDestroy();
	}

	/**
	 * Runs on the handler's thread when a delayed run fires, and is called again after every page
	 * load. Each call repeats all three changes.
	 */
	private void hideTaobaoElements() {
		try {
			// Each DOM change is wrapped in void so its value does not replace the page. A
			// missing element throws in page JavaScript, which the Java catch never sees.
			webView.loadUrl("javascript:void(document.getElementsByClassName('btn-close')[0].click());");
			webView.loadUrl("javascript:void(document.getElementById('s-actionBar-container').style.display='none');");
			webView.loadUrl("javascript:void(document.getElementById('detail-base-smart-banner').style.display='none');");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
