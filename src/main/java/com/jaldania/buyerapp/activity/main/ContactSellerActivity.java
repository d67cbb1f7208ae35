/*
 * Shows a seller's phone number and QQ number, both passed in through the launching Intent, in a
 * window sized to 80% of the display width and 95% of its height. Tapping the phone line places a
 * call, tapping the QQ line opens a chat through the mqqwpa URI, the copy button puts the phone
 * number on the clipboard, and cancel closes the screen. Each action first checks that its value
 * is non-empty and otherwise shows a toast.
 */
package com.jaldania.buyerapp.activity.main;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.util.AppUtils;

/**
 * 联系卖家
 */
public class ContactSellerActivity extends Activity implements View.OnClickListener {

    private TextView phoneText;
    private TextView qqText;
    private TextView phoneCopyText;
    private TextView cancelText;

    /**
     * Filled from the "qq" and "phone" Intent extras in onCreate; either can be null when the
     * extra was not supplied, which onClick checks with TextUtils.isEmpty.
     */
    String qqNumber;
    String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_seller);
        initViews();
        // Sizing runs after setContentView so the attributes apply to the inflated window; for
        // example, a 1080x1920 display gives width 864 and height 1824, truncated by the int
        // casts.
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = (int) (display.getHeight() * 0.95);
        lp.width = (int) (display.getWidth() * 0.8);
        getWindow().setAttributes(lp);
        qqNumber = getIntent().getStringExtra("qq");
        phoneNumber = getIntent().getStringExtra("phone");
        // The labels are set once here; onClick reads the stored fields, not the text of these
        // views.
        phoneText.setText("手机号:" + phoneNumber);
        qqText.setText("QQ:" + qqNumber);
    }

    private void initViews() {
        phoneText = (TextView) findViewById(R.id.tv_seller_phone);
        qqText = (TextView) findViewById(R.id.tv_seller_qq);
        phoneCopyText = (TextView) findViewById(R.id.tv_seller_phone_copy);
        cancelText = (TextView) findViewById(R.id.tv_cancle_seller);

        phoneText.setOnClickListener(this);
        qqText.setOnClickListener(this);
        phoneCopyText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancle_seller:
                finish();
                break;
            case R.id.tv_seller_phone:
                // 拨打电话
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // ACTION_CALL places the call directly rather than opening the dialer, which
                    // needs the CALL_PHONE permission at the time of the call.
                    Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                } else {
                    AppUtils.showToast(this, "获取手机号失败");
                }
                break;
            case R.id.tv_seller_qq:
                if (TextUtils.isEmpty(qqNumber)) {
                    AppUtils.showToast(this, "获取QQ失败");
                } else {
                    // The stored number goes unchanged into the uin parameter, and an installed
                    // app that handles the mqqwpa scheme must receive the Intent.
                    String url="mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                break;
            case R.id.tv_seller_phone_copy:
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // "phone" is only the clip label; the copied text is the bare number, without
                    // the prefix shown on screen.
                    ClipData cd = ClipData.newPlainText("phone", phoneNumber);
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(cd);
                    AppUtils.showToast(this, "已复制商家电话");
                } else {
                    AppUtils.showToast(this, "获取手机号失败");
                }
                break;
        }
    }
}
