package com.jaldania.buyerapp.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.entity.MoneyDetailEntity;
import com.jaldania.buyerapp.util.AppUtils;

/**
 * 一条资金明细的详情
 */
public class MoneyDetailActivity extends BaseActivity {

    private String[] labels = new String[]{"流水号：", "用途：", "金额：", "状态：", "时间：", "余额：", "内容：", "备注："};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_detail);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        MoneyDetailEntity entity = (MoneyDetailEntity) getIntent().getSerializableExtra("moneyDetailEntity");
        // labels与values按位置对应
        String[] values = new String[]{entity.getNumber(), entity.getUseType(), entity.getCurrentmoney(),
                entity.getState(), entity.getHappentime(), AppUtils.formatMoney(entity.getMoneyleft()),
                entity.getContent(), entity.getRemark()};
        LinearLayout container = (LinearLayout) findViewById(R.id.ll_money_detail);
        for (int i = 0; i < labels.length; i++) {
            TextView row = new TextView(this);
            row.setPadding(32, 24, 32, 24);
            row.setTextColor(0xFF333333);
            row.setText(labels[i] + (values[i] == null ? "" : values[i]));
            container.addView(row);
        }
    }
}
