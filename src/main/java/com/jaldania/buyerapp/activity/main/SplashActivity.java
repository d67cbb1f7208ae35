/*
 * Splash screen that picks a logo by TApplication.appName and then asks for the phone-state
 * permission. Once it is granted, it waits two seconds and fills TApplication.appKey with the push
 * registration ID if the key is still empty. It then opens MainWebViewActivity and finishes. If
 * permission is denied, it shows a toast and opens the permission settings, leaving the splash on
 * screen.
 */
package com.jaldania.buyerapp.activity.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.shopping.MainWebViewActivity;
import com.jaldania.buyerapp.util.ActivityHandler;
import com.jaldania.buyerapp.util.AppUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

public class SplashActivity extends Activity {

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏模式
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_logo);
        ImageView logoImg = findViewById(R.id.iv_logo_activity);
        final RelativeLayout rl_app = (RelativeLayout)findViewById(R.id.rl_app);
        // "APP" swaps the image for the rl_app layout, and "旺财鸟" loads its own logo drawable. Any
        // other name keeps the layout as it is.
        switch (TApplication.appName)
        {
            case "APP":
                rl_app.setVisibility(View.VISIBLE);
                logoImg.setVisibility(View.GONE);
                break;
            case "旺财鸟":
                Glide.with(SplashActivity.this).load(R.drawable.logo_image_wangcainiao).into(logoImg);
                break;
            default:
                break;
        }

        // 申请读取手机状态权限，授权后延时进入主界面
        new RxPermissions(this).request(Manifest.permission.READ_PHONE_STATE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    final ActivityHandler handler = new ActivityHandler(SplashActivity.this);
                    if (handler != null){
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This runs before any registration, so the registration screen's
                                // device-ID lookup is skipped once this key is set.
                                if (TextUtils.isEmpty(TApplication.appKey))
                                    TApplication.appKey = JPushInterface.getRegistrationID(getApplicationContext());
                                Intent intent = new Intent(SplashActivity.this, MainWebViewActivity.class);
                                // Starts the next screen through the activity held by
                                // ActivityHandler, then finish removes the splash from the back
                                // stack.
                                handler.getActivity().get().startActivity(intent);
                                finish();
                            }
                        }, 2000);
                    }
                }
                else {
                    AppUtils.showToast(SplashActivity.this, "请打开手机识别码权限");
                    // Nothing here asks again after denial. The splash stays until the user leaves
                    // it or the activity is recreated.
                    AppUtils.openPermissionSettings(SplashActivity.this);
                }
            }
        });
    }
}
