/*
 * First step of changing the phone number. The text typed in codeInput is sent with an SMS-code
 * request for the current account; a successful request starts a 60-second lockout on the button,
 * and a failed one reloads the captcha image. Next sends the typed old phone number to
 * AccountModifyRequests.validateCurrentPhone together with the current user's account. A
 * successful check opens ModifyPhoneCommitActivity and closes this screen, and a failed check
 * reloads the captcha.
 */
package com.jaldania.buyerapp.activity.userinfo;

import android.content.Intent;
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
import com.jaldania.buyerapp.api.AccountModifyRequests;
import com.jaldania.buyerapp.api.RegisterRequests;
import com.jaldania.buyerapp.customview.EditTextCustom;
import com.jaldania.buyerapp.util.ResultCallback;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.AppUtils;

public class ModifyPhoneActivity extends BaseActivity implements View.OnClickListener {
    private AccountModifyRequests accountService;
    private EditTextCustom oldPhoneInput;
    private TextView getCodeButton;
    private Button nextButton;
    private EditText codeInput;
    private ImageView captchaImage;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        accountService = new AccountModifyRequests();
        oldPhoneInput = (EditTextCustom) findViewById(R.id.et_modify_phone_old);
        getCodeButton = (TextView) findViewById(R.id.getSMSConfirm_checkphone);
        getCodeButton.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.btn_submit_modify_phone_next);
        ((TextView) findViewById(R.id.text_top_backbtn)).setText("修改手机号");
        ((Button) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        nextButton.setOnClickListener(this);
        codeInput = (EditText) findViewById(R.id.code_register);
        captchaImage = (ImageView) findViewById(R.id.iv_image_code);
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha();
            }
        });
        // 60000 ms in total with a 1000 ms tick. Each tick disables the button and shows whole
        // seconds left, truncated, so 45300 ms shows 45. onFinish makes the button clickable
        // again.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onFinish() {
                getCodeButton.setClickable(true);
                getCodeButton.setText("重新获取短信验证码");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setClickable(false);
                getCodeButton.setText((millisUntilFinished / 1000) + "秒后重新获取");
            }
        };
        // The first captcha loads immediately, and tapping the image fetches a new one.
        loadCaptcha();
    }

    private void loadCaptcha() {
        // Only success is handled. Error, cancel and finish are empty, so a failed fetch leaves
        // the current image in place.
        new RegisterRequests().getCaptcha(new org.xutils.common.Callback.CommonCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                showCaptchaImage(bytes);
            }

            public void showCaptchaImage(byte[] data) {
                Glide.with(ModifyPhoneActivity.this).load(data).into(captchaImage);
            }

            @Override public void onError(Throwable ex, boolean isOnCallback) {}
            @Override public void onCancelled(org.xutils.common.Callback.CancelledException cex) {}
            @Override public void onFinished() {}
        });
    }

    public void checkPhoneOld(String phone) {
        accountService.validateCurrentPhone(phone,
                TApplication.currentUser.getUser_NameAndPhonenumber(),
                new ResultCallback() {
                    @Override
                    public void onResult(String response) {
                        // A successful check opens the commit screen and finishes this one.
                        // Otherwise the captcha is reloaded, and an exception is only printed.
                        try {
                            if (new ResponseParser(ModifyPhoneActivity.this, response).parseSuccess()) {
                                startActivity(new Intent(ModifyPhoneActivity.this, ModifyPhoneCommitActivity.class));
                                finish();
                            } else {
                                loadCaptcha();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getSMSConfirm_checkphone:
                // The SMS request is sent only when codeInput is not empty. It carries type "1",
                // the current user's account, the app name and the typed code.
                if (TextUtils.isEmpty(codeInput.getText())) {
                    AppUtils.showToast(this, "请输入验证码");
                } else {
                    String code = codeInput.getText().toString();
                    new RegisterRequests().getSmsCode("1",
                            TApplication.currentUser.getUser_NameAndPhonenumber(),
                            TApplication.appName,
                            code, new ResultCallback() {
                        @Override
                        public void onResult(String response) {
                            try {
                                if (new ResponseParser(ModifyPhoneActivity.this, response).parseSuccess()) {
                                    // A successful response starts the 60-second lockout. A failed
                                    // or throwing response reloads the captcha instead and leaves
                                    // the button usable.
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
            case R.id.btn_submit_modify_phone_next:
                // An empty old phone field does nothing: no toast and no request.
                if (!TextUtils.isEmpty(oldPhoneInput.getText().toString())) {
                    checkPhoneOld(oldPhoneInput.getText().toString());
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise keep updating the button after the screen is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        ResponseParser.dismissDialog();
    }
}
