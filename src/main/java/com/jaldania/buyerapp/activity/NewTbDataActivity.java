package com.jaldania.buyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.activity.task.VerifyTbActivity;
import com.jaldania.buyerapp.activity.userinfo.UpdateTbDataWebActivity;

/**
 * 更新购物评级：进入评级页面读取淘宝评价信息，提交后得到每日可接的垫付单数
 */
public class NewTbDataActivity extends BaseActivity implements View.OnClickListener {

    private TextView allowText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_tb_data);
        allowText = (TextView) findViewById(R.id.tv_new_tb_data_allow);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_new_tb_data_web).setOnClickListener(this);
        findViewById(R.id.btn_new_tb_data_auth).setOnClickListener(this);
    }

    /**
     * 评级页面提交成功后会设置Tasks_Allow，返回本页时显示
     */
    @Override
    protected void onResume() {
        super.onResume();
        String allow = TApplication.currentUser.getTasks_Allow();
        allowText.setText("今日可接垫付任务：" + (TextUtils.isEmpty(allow) ? "未更新" : allow + "单"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_new_tb_data_web://网页登录淘宝后读取
                startActivity(new Intent(this, VerifyTbActivity.class));
                break;
            case R.id.btn_new_tb_data_auth://淘宝授权登录后读取
                startActivity(new Intent(this, UpdateTbDataWebActivity.class));
                break;
            default:
                break;
        }
    }
}
