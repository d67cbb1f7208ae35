/*
 * Registration screen for a new buyer account, driven by three server round trips. On open, and
 * whenever the image is tapped, an image captcha is fetched. The captcha text and phone number
 * request an SMS code, which starts a 60-second cooldown on the send button. Submitting first asks
 * for the phone-state permission, resolves a device key, validates the form and sends the
 * registration. The result does not come back to the caller; it arrives as an
 * "ACTION_REGIST_SUBMIT" broadcast, which closes the screen on success or loads a new captcha on
 * failure.
 */
package com.jaldania.buyerapp.activity.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.api.RegisterRequests;
import com.jaldania.buyerapp.customview.EditTextCustom;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.ResultCallback;
import com.jaldania.buyerapp.util.Validator;
import com.jaldania.buyerapp.widget.HashUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import org.xutils.common.Callback;

import java.util.UUID;
import java.util.regex.Pattern;

import rx.functions.Action1;

/**
 * Handles clicks for both the SMS button and the submit button through onClick. The countdown
 * timer and the result receiver are created in onCreate and released in onDestroy.
 */
public class My_RegistActivity extends BaseActivity implements View.OnClickListener {
    EditTextCustom inviterInput;
    EditTextCustom phoneInput;
    EditTextCustom passwordInput;
    EditText smsCodeInput;
    EditTextCustom confirmPasswordInput;

    private ImageView captchaImage;
    private EditText captchaCodeInput;

    TextView getSmsButton;
    TextView submitButton;

    CountDownTimer countDownTimer; // 验证码获取时钟
    RegistResultReceiver resultReceiver; // 获取服务器注册请求结果的广播接收者
    RegisterRequests api = new RegisterRequests(); // 用户注册/获取验证码的API
    String deviceKey;//设备ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);

        initView();
        bindListeners();

        // 注册注册结果广播接收者
        resultReceiver = new RegistResultReceiver();
        // The register call only sends the request, so the outcome can only reach this screen
        // through this receiver. It has to be registered before any submit can happen.
        IntentFilter filter = new IntentFilter("ACTION_REGIST_SUBMIT");
        AppUtils.registerAppReceiver(this, resultReceiver, filter);
    }

    private void bindListeners()
    {
        getSmsButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Filters the password as it is typed by checking only the last character of the new text,
        // so pasted text is judged by its final character alone.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ( !TextUtils.isEmpty(s) ) {
                    // The last character stands for the newest keystroke. For example, typing a
                    // space after "a b" gives "a b ", and the character checked is " ".
                    String newInput = String.valueOf(s.charAt(s.length() - 1));
                    if ( !hasNoChineseOrSpace(newInput) ) {
                        // replace removes every occurrence of the rejected character, not just the
                        // last one, so "a b " becomes "ab". setText fires this watcher again, but
                        // the new last character passes the check, so the loop stops.
                        passwordInput.setText(String.valueOf(s).replace(newInput, ""));
                        // setText puts the cursor back at the start, so it is moved to the end
                        // unless the field is now empty.
                        if (!TextUtils.isEmpty(passwordInput.getText()))
                            passwordInput.setSelection(passwordInput.getText().length());
                        AppUtils.showToast(My_RegistActivity.this, "密码不能使用汉字空格，请重新输入");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //设置软键盘属性
    public void initView() {
        Button back = (Button) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView)findViewById(R.id.text_top_backbtn)).setText("注册");

        inviterInput = (EditTextCustom)findViewById(R.id.inviter_regit);
        inviterInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput = (EditTextCustom)findViewById(R.id.phoneNumber_regit);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        smsCodeInput = (EditText)findViewById(R.id.SMSConfirm_regit);
        smsCodeInput.setInputType(InputType.TYPE_CLASS_PHONE);
        passwordInput = (EditTextCustom)findViewById(R.id.password_regit);
        confirmPasswordInput = (EditTextCustom)findViewById(R.id.password2_regit);
        getSmsButton = (TextView)findViewById(R.id.getSMSConfirm_regit);
        submitButton = (TextView)findViewById(R.id.submit_regit);

        captchaCodeInput = (EditText)findViewById(R.id.code_register);
        captchaImage = (ImageView)findViewById(R.id.iv_image_code);
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCaptcha();
            }
        });

        // Runs for 60 seconds with a tick each second. While it runs, the SMS button cannot be
        // clicked, and it becomes clickable again in onFinish.
        countDownTimer = new CountDownTimer(60_000, 1000) {
            @Override
            public void onFinish() {
                getSmsButton.setClickable(true);
                getSmsButton.setText("重新获取短信验证码");
            }

            @Override
            public void onTick(long time) {
                getSmsButton.setClickable(false);
                // Shows whole seconds left, rounded down; for example, 42,300 ms left shows
                // "42秒后重新获取".
                getSmsButton.setText(time / 1000 + "秒后重新获取");
            }
        };

        // The first captcha is requested as soon as the views exist; later ones come from tapping
        // the image or from a failed request.
        loadCaptcha();
    }

    // 加载验证码
    private void loadCaptcha() {
        api.getCaptcha(new Callback.CommonCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] result) {
                showCaptchaImage( result );
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText( My_RegistActivity.this, "获取图形验证码失败："+ ex.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) { }

            @Override
            public void onFinished() { }

            private void showCaptchaImage( byte[] bytes) {
                // 验证码返回前页面已关闭
                if (isDestroyed()) return;
                Glide.with( My_RegistActivity.this )
                        .load(bytes)
                        .apply( new RequestOptions().error(R.color.blue) )
                        .into( captchaImage );
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.getSMSConfirm_regit:
                // Checks run in order: empty phone, then phone format, then an empty captcha. Only
                // when all three pass is the SMS request sent.
                String inputPhone = phoneInput.getText().toString();
                if ( TextUtils.isEmpty(inputPhone) ) {
                    AppUtils.showToast(this, "未输入手机号");
                    AppUtils.hideKeyboard(phoneInput, this);
                }
                else if ( !Validator.isPhoneNumber(inputPhone) ) {
                    AppUtils.showToast(this, "请输入正确的手机号");
                    // An invalid number is cleared so the user retypes it from scratch.
                    phoneInput.setText("");
                }
                else {
                    if (TextUtils.isEmpty(captchaCodeInput.getText())) {
                        AppUtils.showToast(this, "请输入验证码");
                        // Leaves the switch early, so no SMS request is made without captcha text.
                        break;
                    }
                    String imageCode = captchaCodeInput.getText().toString();
                    // Sends the "0" argument, the phone number, TApplication.appName and the typed
                    // captcha text.
                    api.getSmsCode(
                        "0", inputPhone,
                        TApplication.appName,
                        imageCode,
                        new ResultCallback() {
                            @Override
                            public void onResult(String response) {
                                try {
                                    // A successful response starts the cooldown. A failed
                                    // response, or any exception while parsing, loads a fresh
                                    // captcha image instead, and the send button stays clickable.
                                    if ( new ResponseParser(My_RegistActivity.this, response).parseSuccess() )
                                        countDownTimer.start();
                                    else
                                        loadCaptcha();
                                }
                                catch ( Exception ex ) {
                                    loadCaptcha();
                                }
                            }
                        }
                    );
                }
                break;
            case R.id.submit_regit:
                requestPermissionAndRegister();
                break;
            default:
                break;
        }
    }

    /**
     * Registration runs only once READ_PHONE_STATE is granted. A denial is told with a toast,
     * so nothing is submitted without the permission.
     */
    private void requestPermissionAndRegister() {
        // 申请读取手机状态权限，拒绝时提示
        new RxPermissions(this).request(Manifest.permission.READ_PHONE_STATE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    // TApplication.appKey is shared with the splash screen and is looked up here
                    // only when it is still empty. Once set, this and later registrations reuse
                    // it.
                    if (TextUtils.isEmpty(TApplication.appKey)){
                        TApplication.appKey = getPhoneDeviceId();
                    }
                    deviceKey = TApplication.appKey;
                    //提交注册信息
                    String invitor = inviterInput.getText().toString();
                    String UserName = phoneInput.getText().toString();
                    String Password = passwordInput.getText().toString();
                    String MobileCheckCode = smsCodeInput.getText().toString();
                    String confirmPassword = confirmPasswordInput.getText().toString();
                    //判断输入数据的合法性，在下面的validateForm进行实现
                    String message = validateForm(invitor, UserName, MobileCheckCode, Password, confirmPassword);
                    if (message == null) {
                        // Disabled to block repeat submits until RegistResultReceiver re-enables
                        // it and dismisses the progress dialog.
                        submitButton.setEnabled(false);
                        api.register(invitor, UserName, Password, MobileCheckCode, deviceKey);
                        AppUtils.showProgress(My_RegistActivity.this, "正在为您注册");
                    } else
                        AppUtils.showToast(My_RegistActivity.this, message);
                }
                else
                    AppUtils.showToast(My_RegistActivity.this, "需要读取手机状态权限才能注册");
            }
        });
    }

    /***
     * 验证用户输入注册信息的合法性
     * @param inviter 邀请人id
     * @param phone  手机号
     * @param confirmCode 短信验证码
     * @param password 密码
     * @param confirmPwd 确认密码
     * @return 错误提示信息，信息合法时为null
     */
    private String validateForm(String inviter, String phone, String confirmCode, String password, String confirmPwd) {
        String message = null;
        // The first failing check sets the message and hides the keyboard of the field at fault;
        // later checks are then skipped by the else-if chain.
        if ( TextUtils.isEmpty(inviter) ) {
            message = "请输入邀请人ID！";
            AppUtils.hideKeyboard(inviterInput, this);
        } else if (!inviter.matches("[0-9]{0,6}")) {
            AppUtils.hideKeyboard(inviterInput, this);
            inviterInput.setText("");
            message = "请输入正确的邀请人ID";
        } else if ( TextUtils.isEmpty(phone) ) {
            message = "请输入手机号码！";
            AppUtils.hideKeyboard(phoneInput, this);
        } else if ( !Validator.isPhoneNumber(phone) ) {
            message = "请输入正确的手机号码";
            AppUtils.hideKeyboard(phoneInput, this);
        } else if (TextUtils.isEmpty(confirmCode)) {
            message = "请输入验证码！";
            AppUtils.hideKeyboard(smsCodeInput,this);
        } else if ( TextUtils.isEmpty(password) ) {
            message = "请输入密码！";
            AppUtils.hideKeyboard(passwordInput, this);
        } else if ((password.length() < 6) | (password.length() > 20))
        {
            message = "请输入6-20位密码";
            AppUtils.hideKeyboard(passwordInput, this);
        } else if (!hasNoChineseOrSpace(password)) {
            message = "密码不能使用汉字和空格，请重新输入";
            AppUtils.hideKeyboard(passwordInput, this);
        } else if (TextUtils.isEmpty(confirmPwd)) {
            message = "请再次输入密码！";
            AppUtils.hideKeyboard(confirmPasswordInput, this);
        } else if ( !confirmPwd.equals(password) ) {
            message = "两次输入的密码不同";
            AppUtils.hideKeyboard(confirmPasswordInput, this);
        }

        return message;
    }

    private boolean hasNoChineseOrSpace(String str) {
        // Inside a character class, '$' is literal, so the whole string must avoid characters
        // U+4E00 to U+9FA5, all whitespace and '$'. For example, "abc$" returns false and "abc"
        // returns true.
        Pattern pattern = Pattern.compile("[^\\u4e00-\\u9fa5\\s$]*");
        return pattern.matcher(str).matches();
    }

    class RegistResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for every broadcast on this action, so the progress dialog goes away and the
            // button comes back whatever the code is.
            AppUtils.dismissProgress();
            //注册的返回结果
            submitButton.setEnabled(true);
            // Only code 100 carries a server response in "value"; any other code just ends the
            // wait without feedback.
            if ( 100 == intent.getIntExtra("data", -1) ) {
                String data = intent.getStringExtra("value");
                ResponseParser parser = new ResponseParser(My_RegistActivity.this, data);
                // On success the screen closes. On failure a new captcha image is loaded; the
                // parser gets this activity as its context.
                if ( parser.parseSuccess() )
                    finish();
                else {
                    loadCaptcha();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. The countdown is cancelled so its callbacks
        // stop touching the views after destruction.
        unregisterReceiver(resultReceiver);
        if ( countDownTimer != null )
            countDownTimer.cancel();
    }

    // 点击空白收起输入法键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            AppUtils.hideKeyboardOnTouchOutside(v, ev, this);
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
     * Tries sources in order: the telephony device ID, then IMEI and MEID on Android O and above,
     * then ANDROID_ID. Last of all comes a hashed random UUID kept in preferences.
     */
    @SuppressLint("MissingPermission")
    private String getPhoneDeviceId()
    {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        if (TextUtils.isEmpty(deviceId) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            deviceId = tm.getImei();
            if (TextUtils.isEmpty(deviceId))
                deviceId = tm.getMeid();
        }

        if (TextUtils.isEmpty(deviceId))
            deviceId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        // A missing or placeholder-looking ID is replaced by the value stored in
        // "JALDANIA"/"uuid". Once generated, that value is reused on later calls and launches.
        if (TextUtils.isEmpty(deviceId) || isInvalidDeviceId(deviceId)) {
            final String PREFS_FILE = "JALDANIA";
            final String PREFS_DEVICE_ID = "uuid";
            SharedPreferences prefs = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
            deviceId = prefs.getString(PREFS_DEVICE_ID, null);
            // A new UUID is made only when nothing is stored yet, so the same key is returned
            // across launches until the app data is cleared.
            if ( TextUtils.isEmpty(deviceId) ) {
                UUID univData = UUID.randomUUID();
                String guid = univData.toString();
                deviceId = HashUtils.hash(guid);
                if (!TextUtils.isEmpty(deviceId)) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString(PREFS_DEVICE_ID, deviceId);
                    edit.apply();
                }
                else {
                    // If hashing gives an empty result, nothing is stored and TApplication.appKey
                    // is returned as it stands.
                    deviceId = TApplication.appKey;
                }
            }
        }
        return deviceId;
    }

    /**
     * Treats as invalid an empty string, the literal "null", "unknow" in any case, and strings
     * made only of zeros; for example, "000000000000000" is invalid and "0001" is not.
     */
    private boolean isInvalidDeviceId(String deviceId) {
        return TextUtils.isEmpty(deviceId) ||
                "null".equals(deviceId) ||
                "unknow".equals(deviceId.toLowerCase()) ||
                Pattern.matches("^[0]*$", deviceId);
    }
}
