/*
 * Lets the user change the account's phone number in two steps: request an SMS code for the new
 * number, gated by an image captcha, then submit that code. onCreate wires the views, builds a
 * 60-second resend timer and fetches the first captcha. onClick sends the send-code view to the
 * captcha-checked SMS request and the submit button to updatePhone. A non-success response fetches
 * a fresh captcha; a successful change removes the saved credentials and replaces this screen with
 * the login screen.
 */
package com.jaldania.buyerapp.activity.userinfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.activity.main.My_LoginActivity;
import com.jaldania.buyerapp.api.AccountModifyRequests;
import com.jaldania.buyerapp.api.RegisterRequests;
import com.jaldania.buyerapp.customview.EditTextCustom;
import com.jaldania.buyerapp.util.ResultCallback;
import com.jaldania.buyerapp.util.Validator;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.AppUtils;

import org.xutils.common.Callback;

/**
 * 修改手机号提交
 */
public class ModifyPhoneCommitActivity extends BaseActivity implements View.OnClickListener {

    /**
     * phoneEdit holds the new number and smsCodeEdit the code texted to it; both are read at click
     * time, not cached.
     */
    private EditTextCustom phoneEdit, smsCodeEdit;
    private TextView sendCodeView;
    private Button submitButton;
    /**
     * Created once in onCreate and reused for every submit.
     */
    private AccountModifyRequests accountRequest;
    /**
     * Started only after a successful SMS request, and cancelled in onDestroy so it stops touching
     * the views once the activity is gone.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone_commit);
        TextView titleView = (TextView) findViewById(R.id.text_top_backbtn);
        titleView.setText("修改手机号");

        /** 返回按钮 */
        Button mBackbtButton = (Button) findViewById(R.id.btn_back);

        mBackbtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        accountRequest = new AccountModifyRequests();

        phoneEdit = (EditTextCustom) findViewById(R.id.et_modify_phone_new);
        smsCodeEdit = (EditTextCustom) findViewById(R.id.et_modify_phone_sms_new);

        sendCodeView = (TextView) findViewById(R.id.getSMSConfirm_checkphone);
        sendCodeView.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.btn_submit_modify_phone);
        submitButton.setOnClickListener(this);

        captchaEdit = (EditText) findViewById(R.id.code_register);
        captchaImage = (ImageView) findViewById(R.id.iv_image_code);
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCaptcha();
            }
        });

        // Runs 60 s in 1 s ticks; the label shows whole seconds left by integer division, e.g.
        // 59980 ms remaining gives 59980 / 1000 = 59 and the text "59秒后重新获取".
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                // Turning clickability off on each tick stops a second SMS request during the
                // countdown; onFinish turns it back on.
                sendCodeView.setClickable(false);
                sendCodeView.setText(l / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                sendCodeView.setClickable(true);
                sendCodeView.setText("重新获取短信验证码");
            }
        };

        // The first captcha is fetched at startup so it is on screen before the user can request
        // an SMS code.
        loadCaptcha();
    }

    /**
     * Each call makes a new RegisterRequests; only onSuccess acts, so on error or cancel the
     * previous captcha image stays in place.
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


    /**
     * Sends the number in phoneEdit as it is now, together with the given code, so the number must
     * not be edited after the SMS request.
     */
    public void updatePhone(String smsCode) {
        accountRequest.modifyPhone(phoneEdit.getText().toString(),
                smsCode, new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            ResponseParser parser = new ResponseParser(ModifyPhoneCommitActivity.this, result);
                            if (parser.parseSuccess()) {
                                // 跳转到重新登陆
                                SharedPreferences sharedPreferences = getSharedPreferences("JALDANIA", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.remove("username");
                                editor.remove("password");
                                editor.commit();
                                Intent intent = new Intent(ModifyPhoneCommitActivity.this, My_LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // A failed change needs a new captcha before another SMS code can
                                // be requested.
                                loadCaptcha();
                            }
                        } catch (Exception e) {
                            // Unlike the SMS path, an exception here is only printed and no new
                            // captcha is loaded.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getSMSConfirm_checkphone:
                // Checks run in order: empty number shows a toast and opens the keyboard, a
                // malformed number shows a toast and clears the field, and a valid number still
                // needs a non-empty captcha before the request goes out.
                String phone = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    AppUtils.showToast(this, "未输入手机号");
                    AppUtils.showKeyboard(phoneEdit, this);
                } else if (!Validator.isPhoneNumber(phone)) {
                    AppUtils.showToast(this, "请输入正确的手机号");
                    phoneEdit.setText("");
                } else if (Validator.isPhoneNumber(phone)) {
                    if (TextUtils.isEmpty(captchaEdit.getText())) {
                        AppUtils.showToast(this, "请输入验证码");
                        return;
                    }
                    String captcha = captchaEdit.getText().toString();
                    RegisterRequests requests = new RegisterRequests();
                    // On success the resend countdown starts; on a failed response or a parse
                    // exception a new captcha is fetched instead.
                    requests.getSmsCode("0", phone, TApplication.appName, captcha, new ResultCallback() {
                        @Override
                        public void onResult(String result) {
                            try {
                                ResponseParser parser = new ResponseParser(ModifyPhoneCommitActivity.this, result);
                                if (parser.parseSuccess()) {
                                    countDownTimer.start();
                                } else {
                                    loadCaptcha();
                                }
                            } catch (Exception e) {
                                loadCaptcha();
                            }
                        }
                    });
                }
                break;

            case R.id.btn_submit_modify_phone:
                // An empty SMS code makes the submit button do nothing and show no message.
                String smsCode = smsCodeEdit.getText().toString();
                if (!TextUtils.isEmpty(smsCode)) {
                    updatePhone(smsCode);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        ResponseParser.dismissDialog();
    }

    /**
     * Declared below the methods but assigned in onCreate before the first loadCaptcha call, so
     * showCaptcha always has a target view.
     */
    private EditText captchaEdit;
    private ImageView captchaImage;

    /**
     * Glide decodes the raw image bytes from the captcha request into captchaImage.
     */
    private void showCaptcha(byte[] bpic) {
        Glide.with(this).load(bpic).into(captchaImage);
    }
}
