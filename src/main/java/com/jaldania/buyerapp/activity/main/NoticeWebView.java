/*
 * Shows one notice. It reads the notice id from the "url" extra (default 0), asks the server for
 * that notice, and puts the returned title in the header. The returned "content" HTML is rendered
 * in a WebView set up for a single-column, zoomed-text layout.
 */
package com.jaldania.buyerapp.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.api.NoticeMoneyRequests;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeWebView extends BaseActivity {

    private WebView webView;
    private TextView titleView;
    private int noticeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_web_notice);

        ((TextView) findViewById(R.id.text_top_backbtn)).setText(TApplication.appName);
        titleView = (TextView) findViewById(R.id.notice_title);

        Intent intent = getIntent();
        // The id comes from NoticeListActivity as an int; if the extra is missing, notice 0 is
        // requested.
        noticeId = intent.getIntExtra("url", 0);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);  //启用JavaScript
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Text is drawn at 250% of its normal size.
        webView.getSettings().setTextZoom(250);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every clicked link in this same WebView, so links never open in an outside
                // browser.
                view.loadUrl(url);
                return false;
            }
        });

        NoticeMoneyRequests api = new NoticeMoneyRequests();
        api.getNoticeInfo(noticeId + "", new ResultCallback() {
            @Override
            public void onResult(String data) {
                ResponseParser parser = new ResponseParser(NoticeWebView.this, data);
                // parseObject returning null leaves the page empty with no message beyond what the
                // parser itself shows.
                JSONObject object = parser.parseObject();
                if ( object != null ) {
                    try {
                        String html = object.getString("content");
                        titleView.setText(object.getString("title"));
                        // With a null base URL, relative links and images in the HTML have nothing
                        // to resolve against.
                        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                    } catch ( JSONException e ) {
                        // If "content" or "title" is missing, the error is only printed; the title
                        // may already be set while the page stays blank.
                        e.printStackTrace();
                    }
                }
            }
        });

        Button back = (Button) findViewById(R.id.btn_back);
        assert back != null;
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
