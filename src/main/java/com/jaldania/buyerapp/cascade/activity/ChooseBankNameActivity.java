/*
 * Shows a fixed list of bank names, returns the tapped name to the caller as the
 * "mCurrentBankName" extra with RESULT_OK, and closes. The back button finishes without calling
 * setResult, so the caller gets RESULT_CANCELED and no data.
 */
package com.jaldania.buyerapp.cascade.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.activity.main.BaseActivity;

/**
 * 选择开户银行，选中的名称以mCurrentBankName返回；返回键不带数据
 */
public class ChooseBankNameActivity extends BaseActivity {

    // 与绑定银行卡页面支持的银行一致
    private String[] bankNames = new String[]{"招商银行", "中国工商银行",
            "中国农业银行", "中国银行",
            "中国建设银行", "交通银行", "中信银行",
            "上海浦东发展银行", "中国民生银行",
            "光大银行", "兴业银行", "广发银行",
            "平安银行"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_bank_name);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_bank_name);
        // The ArrayAdapter wraps the same array and the list has no headers, so a list position
        // equals an index into bankNames.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, bankNames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("mCurrentBankName", bankNames[position]);
                // setResult must come before finish for the caller's onActivityResult to receive
                // the name.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
