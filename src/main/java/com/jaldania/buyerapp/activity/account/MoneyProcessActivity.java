/*
 * Lets the user withdraw money from one of two balances, chosen by the "type" extra, to the bank
 * account shown on screen. Pressing submit runs requestWithdraw, which checks the amount and the
 * password in a fixed order. Once every check passes, it asks for confirmation in a dialog before
 * sending moneyProcess. The submit button is disabled while the request is out;
 * ProcessResultReceiver gets the reply as a broadcast, shows the parsed message, and then either
 * closes the screen or enables the button again.
 */
package com.jaldania.buyerapp.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.api.NoticeMoneyRequests;
import com.jaldania.buyerapp.customview.EditTextCustom;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.widget.dialogs.dialog.ConfirmDialogBuilder;
import com.jaldania.buyerapp.widget.dialogs.dialog.DialogClickListener;
import com.jaldania.buyerapp.widget.dialogs.dialog.NegativeClickListener;

public class MoneyProcessActivity extends BaseActivity {

    private EditTextCustom moneyInput; //金额输入框
    private EditTextCustom passwordInput; //密码输入框
    private String type;//类型，佣金提现或者本金提现

    ProcessResultReceiver resultReceiver;
    /**
     * Holds the stored password, under the key "password", that requestWithdraw compares the typed
     * password with.
     */
    private SharedPreferences prefs;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_process);
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        ((TextView)findViewById(R.id.text_top_title)).setText("commission".equals(type) ? "佣金提现" : "本金提现");
        prefs = getSharedPreferences("JALDANIA", MODE_PRIVATE);
        moneyInput = (EditTextCustom) findViewById(R.id.et_money_process_money);
        passwordInput = (EditTextCustom) findViewById(R.id.et_money_process_password);
        ((Button)findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView accountInput = (TextView) findViewById(R.id.tv_money_process_account);
        submitButton = (Button) findViewById(R.id.btn_money_process_submit);
        resultReceiver = new ProcessResultReceiver();
        // Registered here and unregistered in onDestroy, so replies that arrive while the screen
        // exists reach ProcessResultReceiver.
        AppUtils.registerAppReceiver(this, resultReceiver, new IntentFilter("ACTION_MONEY_PROCESS"));

        accountInput.setText(TApplication.currentUser.getID_Card_Name() + " " + TApplication.currentUser.getBank_Account_No());
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String amount = moneyInput.getText().toString();
                final String password = passwordInput.getText().toString();
                requestWithdraw(amount, password);
            }
        });
    }

    private void requestWithdraw(final String amount, String password) {
        // Computed before any check from the current user's balances; see getMaxWithdrawable.
        float maxWithdraw = getMaxWithdrawable();
        //金额输入框
        if (TextUtils.isEmpty(amount)) {
            AppUtils.showToast(this, "您还未输入金额");
            AppUtils.showKeyboard(moneyInput, this);
        } else if (!AppUtils.isMoneyFormat(amount) || "-".equals(String.valueOf(amount.charAt(0)))) { //非法字符
            AppUtils.showToast(this, "您输入的金额格式有误，请重新输入");
            AppUtils.showKeyboard(moneyInput, this);
        } else if (Float.parseFloat(amount) <= 0) {
            AppUtils.showToast(this, "提现金额必须大于0元，请重新输入");
            AppUtils.showKeyboard(moneyInput, this);
        } else if (Float.parseFloat(amount) > maxWithdraw) {
            AppUtils.showToast(this, "您输入的金额超出可提现的最大金额，请重新输入");
            AppUtils.showKeyboard(moneyInput, this);
        } else if (TextUtils.isEmpty(password)) {//密码
            AppUtils.showToast(this, "您还未输入密码");
            AppUtils.showKeyboard(passwordInput, this);
        } else if (!password.equals(prefs.getString("password", null))) {
            AppUtils.showToast(this, "密码有误，请核对后再提交");
            AppUtils.showKeyboard(passwordInput, this);
        } else {
            // The dialog is shown only after every check passes, and nothing is sent unless the
            // user confirms.
            new ConfirmDialogBuilder(this)
                    .setTitle("请认真核对信息是否正确，如果奖励没有按时发放到账请及时联系在线客服申报处理")
                    .setTitleColor("#ff0000")
                    .setMessage("  姓名：" + TApplication.currentUser.getID_Card_Name()
                            + "                     \n  开户行：" + TApplication.currentUser.getBank_Name()
                            + "    \n银行账号：" + TApplication.currentUser.getBank_Account_No()
                            + "\n提现金额：" + amount + "                                    ")
                    .setPositiveButton("已确认", new DialogClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Disabled before sending so the request cannot be submitted
                                    // twice while waiting; ProcessResultReceiver enables it again
                                    // unless the withdrawal succeeds.
                                    submitButton.setEnabled(false);
                                    NoticeMoneyRequests moneyApi = new NoticeMoneyRequests();
                                    // Commission withdrawals use code "3"; any other type uses
                                    // "0".
                                    moneyApi.moneyProcess(amount, "commission".equals(type) ? "3" : "0");
                                }
                            }
                    )
                    .setNegativeButton("取消", new NegativeClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * The limit is the chosen balance, reduced by the other balance when that one is negative. For
     * example, benjin 100 and jiangli -20 give 80 for "benjinzongji", while a jiangli of +20 would
     * leave it at 100. Any other non-null type gives 0, so every amount is then refused.
     */
    private float getMaxWithdrawable () {
        float maxWithdraw = 0;
        float benjin = TApplication.currentUser.getBenjinyue();
        float jiangli = TApplication.currentUser.getYongjinjine();
        switch (type) {
            case "benjinzongji"://本金提现
                maxWithdraw = benjin;
                if (jiangli < 0) {
                    maxWithdraw += jiangli;
                }
                break;
            case "commission"://奖励提现
                maxWithdraw = jiangli;
                if (benjin < 0) {
                    maxWithdraw += benjin;
                }
                break;
        }
        return maxWithdraw;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(resultReceiver);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            AppUtils.hideKeyboardOnTouchOutside(getCurrentFocus(), event, this);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    class ProcessResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A code other than 100, or no code (read as -1), only enables the button again and
            // shows no message.
            int result = intent.getIntExtra("data", -1);
            if (100 != result) {
                submitButton.setEnabled(true);
                return;
            }
            String resultValue = intent.getStringExtra("value");
            ResponseParser parser = new ResponseParser(MoneyProcessActivity.this, resultValue);
            boolean success = parser.parseSuccess();
            // The message is shown for both success and failure; success closes the screen, and
            // failure keeps the inputs for another try.
            String message = ResponseParser.getMessage(resultValue);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            if (success) {
                finish();
            } else {
                submitButton.setEnabled(true);
            }
        }
    }
}
