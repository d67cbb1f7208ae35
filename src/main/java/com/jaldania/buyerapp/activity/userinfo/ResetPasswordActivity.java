/*
 * Resets the account password after the phone is checked by SMS code. The send-code view runs
 * sendSmsCode, which needs a valid phone and a non-empty image captcha before requesting the code
 * and starting a 60-second resend countdown. submit checks all fields with validateInput and, if
 * none fails, calls resetPassword, which takes no callback. The only success handling here is
 * ResetPasswordReceiver, registered in onCreate for the ACTION_RESET_PASSWORD broadcast: on a
 * success payload it saves the password that submit read and closes the screen, otherwise it
 * fetches a new captcha.
 */
package com.jaldania.buyerapp.activity.userinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.api.AccountModifyRequests;
import com.jaldania.buyerapp.api.RegisterRequests;
import com.jaldania.buyerapp.customview.EditTextCustom;
import com.jaldania.buyerapp.util.ResultCallback;
import com.jaldania.buyerapp.util.Validator;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.AppUtils;

import org.xutils.common.Callback;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends BaseActivity {

    EditTextCustom passwordEdit;
    EditTextCustom phoneEdit;
    EditTextCustom smsCodeEdit;
    private TextView sendCodeView;
    private TextView submitView;
    /**
     * Set by submit and later written to preferences by the receiver, so submit must run before a
     * success broadcast is handled or the stored value is null.
     */
    private String password;
    private String confirmPassword;
    private EditTextCustom confirmPasswordEdit;
    private EditText captchaEdit;
    private ImageView captchaImage;
    private CountDownTimer countDownTimer;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
     * exists.
     */
    ResetPasswordReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_password);
        initViews();
        bindClicks();
        receiver = new ResetPasswordReceiver();
        // The filter matches only this exact action string.
        IntentFilter filter = new IntentFilter("ACTION_RESET_PASSWORD");
        AppUtils.registerAppReceiver(this, receiver, filter);
    }

    private void bindClicks() {
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneEdit.getText().toString();
                sendSmsCode(phone);

            }
        });
    }

    /**
     * Empty number gets a toast and the keyboard, a malformed number gets a toast and a cleared
     * field; only a valid number with a typed captcha sends the request.
     */
    private void sendSmsCode(String phone) {
        if (TextUtils.isEmpty(phone)) {
            AppUtils.showToast(this, "未输入手机号");
            AppUtils.showKeyboard(phoneEdit, this);
        } else if (!Validator.isPhoneNumber(phone)) {
            AppUtils.showToast(this, "请输入正确的手机号");
            phoneEdit.setText("");
        } else {
            if (TextUtils.isEmpty(captchaEdit.getText())) {
                AppUtils.showToast(this, "请输入验证码");
                return;
            }

            String captcha = captchaEdit.getText().toString();
            RegisterRequests requests = new RegisterRequests();
            // On a success response the countdown starts; a failed response or a parse exception
            // loads a new captcha instead.
            requests.getSmsCode("1", phone, TApplication.appName, captcha, new ResultCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        ResponseParser parser = new ResponseParser(ResetPasswordActivity.this, result);
                        if (parser.parseSuccess()) {
                            countDownTimer.start();
                        } else {
                            loadCaptcha();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadCaptcha();
                    }
                }
            });
        }
    }

    /**
     * All four fields are read fresh on each tap; password is kept in the field for the receiver,
     * the rest stay local.
     */
    private void submit() {
        String phone = phoneEdit.getText().toString();
        String smsCode = smsCodeEdit.getText().toString();
        password = passwordEdit.getText().toString();
        confirmPassword = confirmPasswordEdit.getText().toString();

        // validateInput returns null when every check passes, and TextUtils.isEmpty(null) is true,
        // so null means go ahead.
        String errorMessage = validateInput(phone, smsCode, password, confirmPassword);
        if (TextUtils.isEmpty(errorMessage)) {
            AccountModifyRequests requests = new AccountModifyRequests();
            requests.resetPassword(phone, password, smsCode);
        } else {
            AppUtils.showToast(this, errorMessage);
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins, also opening the keyboard on that
     * field; e.g. a valid phone with an empty SMS code returns "请输入验证码" and never looks at the
     * passwords.
     */
    private String validateInput(String phone, String smsCode, String password, String confirmPassword) {
        String errorMessage = null;
        if (TextUtils.isEmpty(phone)) {
            AppUtils.showKeyboard(phoneEdit, this);
            errorMessage = "请输入手机号码";
        } else if (!Validator.isPhoneNumber(phone)) {
            AppUtils.showKeyboard(phoneEdit, this);
            errorMessage = "请输入正确的手机号码";
        } else if (TextUtils.isEmpty(smsCode)) {
            AppUtils.showKeyboard(smsCodeEdit, this);
            errorMessage = "请输入验证码";
        } else if (TextUtils.isEmpty(password)) {
            AppUtils.showKeyboard(passwordEdit, this);
            errorMessage = "请输入密码";
        } else if ((password.length() < 6) || (password.length() > 20)) {
            AppUtils.showKeyboard(passwordEdit, this);
            errorMessage = "请输入6-20位密码";
        } else if (TextUtils.isEmpty(confirmPassword)) {
            AppUtils.showKeyboard(confirmPasswordEdit, this);
            errorMessage = "请输入密码";
        } else if (!password.equals(confirmPassword)) {
            AppUtils.showKeyboard(confirmPasswordEdit, this);
            errorMessage = "两次输入的密码不一致";
        }
        return errorMessage;
    }

    private void initViews() {
        phoneEdit = (EditTextCustom) findViewById(R.id.et_phoneNumber_reset);
        // Both the phone and SMS code fields use the phone input type, so they get a phone-style
        // keypad.
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        smsCodeEdit = (EditTextCustom) findViewById(R.id.et_SMSConfirm_reset);
        smsCodeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        passwordEdit = (EditTextCustom) findViewById(R.id.et_password_reset);
        confirmPasswordEdit = (EditTextCustom) findViewById(R.id.et_password_reset2);
        submitView = (TextView) findViewById(R.id.submit_reset);
        sendCodeView = (TextView) findViewById(R.id.getSMSConfirm_reset);

        ((Button) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.text_top_backbtn)).setText("重置密码");

        captchaEdit = (EditText) findViewById(R.id.code_register);
        captchaImage = (ImageView) findViewById(R.id.iv_image_code);
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCaptcha();
            }
        });

        // Same 60 s countdown as the send-code label elsewhere: e.g. 45000 ms remaining shows
        // "45秒后重新获取", and the label is unclickable until onFinish.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                sendCodeView.setClickable(false);
                sendCodeView.setText(l / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                sendCodeView.setClickable(true);
                sendCodeView.setText("重新获取短信验证码");
            }
        };

        // Fetches the first captcha as soon as the views exist.
        loadCaptcha();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(receiver);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        ResponseParser.dismissDialog();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppUtils.hideKeyboardOnTouchOutside(getCurrentFocus(), ev, this);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Only onSuccess acts; on error or cancel the old captcha image stays shown.
     */
    private void loadCaptcha() {
        RegisterRequests requests = new RegisterRequests();
        requests.getCaptcha(new Callback.CommonCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] result) {
                showCaptcha(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void showCaptcha(byte[] bpic) {
        Glide.with(this).load(bpic).into(captchaImage);
    }

    /**
     * An inner class, so it can read the activity's password field and call finish() and
     * loadCaptcha() directly.
     */
    class ResetPasswordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1; only type 100 is handled, and any other broadcast on this
            // action is ignored.
            int type = intent.getIntExtra("data", -1);
            if (100 == type) {
                String retResult = intent.getStringExtra("value");
                ResponseParser parser = new ResponseParser(ResetPasswordActivity.this, retResult);
                if (parser.parseSuccess()) {
                    SharedPreferences sharedPreferences = getSharedPreferences("JALDANIA", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // apply() saves in the background, so finish() can run at once without waiting
                    // for the write.
                    editor.putString("password", password);
                    editor.apply();
                    finish();
                } else {
                    loadCaptcha();
                }
            }
        }
    }
}
