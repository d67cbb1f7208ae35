/*
 * Shows a newcomer task list with an exam task and a binding task. Tapping the exam row only shows
 * a toast, tapping the binding row opens BindInfoActivity and closes this screen, and the back
 * button leaves. The binding status label is rebuilt on every onResume from
 * AppUtils.getBindStatus(), so it shows changes made while another screen was in front.
 */
package com.jaldania.buyerapp.activity.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.util.AppUtils;

public class NewerTaskActivity extends BaseActivity implements View.OnClickListener {
    Button backButton;
    TextView titleView;
    LinearLayout examLayout;
    LinearLayout bindLayout;
    private TextView bindStatusView;
    private TextView examStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_xinshourenwu);
        initViews();
        bindListeners();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.text_top_backbtn);
        titleView.setText("新手任务");
        backButton = (Button) findViewById(R.id.btn_back);
        examLayout = (LinearLayout) findViewById(R.id.line_kaoshirenwu);
        bindLayout = (LinearLayout) findViewById(R.id.line_bangdingrenwu);
        bindStatusView = (TextView) findViewById(R.id.tv_bangdingrenwu_zhuangtai);
        examStatusView = (TextView) findViewById(R.id.tv_kaoshirenwu_zhuangtai);
    }

    private void bindListeners() {
        examLayout.setOnClickListener(this);
        bindLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Matches the clicked view by reference against the stored fields rather than by view ID.
     */
    @Override
    public void onClick(View v) {
        if (v == examLayout) {
            AppUtils.showToast(this, "目前不需要考试哦!");
        } else if (v == bindLayout) {
            startActivity(new Intent(this, BindInfoActivity.class));
            // finish() removes this screen, so Back from the bind screen does not return here.
            finish();
        } else if (v == backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN triggers the keyboard check; every event is then passed on unchanged to
        // normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppUtils.hideKeyboardOnTouchOutside(getCurrentFocus(), ev, this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the status in onResume rather than onCreate refreshes the label each time the
        // screen comes back.
        boolean allBound = AppUtils.allBound(AppUtils.getBindStatus());
        bindStatusView.setText(allBound ? "已完成" : "未完成");
    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
