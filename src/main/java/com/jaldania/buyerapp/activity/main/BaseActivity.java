package com.jaldania.buyerapp.activity.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jaldania.buyerapp.TApplication;

/**
 * 所有界面的基类: 登记到TApplication, 退出登录时(ResponseParser)统一关闭
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TApplication.instance.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TApplication.instance.removeActivity(this);
    }
}
