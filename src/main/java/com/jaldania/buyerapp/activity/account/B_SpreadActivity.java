package com.jaldania.buyerapp.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.util.AppUtils;

/**
 * 推广赚金：显示今日推广收益
 */
public class B_SpreadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_spread);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_spread_income)).setText(
                AppUtils.formatMoney(String.valueOf(TApplication.currentUser.getToday_spread_income())) + "元");
    }
}
