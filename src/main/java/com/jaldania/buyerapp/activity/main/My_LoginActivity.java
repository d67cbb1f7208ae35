/*
 * Runs phone-number and password login. On create it uses the JPush registration ID as the app key
 * if none is set, restores the saved username and password from the "JALDANIA" preferences, and
 * logs in at once when TApplication.isAutoLogin is set. Every attempt goes through performLogin,
 * which asks for READ_PHONE_STATE, falls back to a device identifier for the app key and sends the
 * request. LoginCallback holds the result until at least a second after sending, handles the
 * device-change prompt, and on success stores the user id and token and opens My_MainActivity.
 */
package com.jaldania.buyerapp.activity.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.shopping.MainWebViewActivity;
import com.jaldania.buyerapp.activity.userinfo.ResetPasswordActivity;
import com.jaldania.buyerapp.api.LoginRequests;
import com.jaldania.buyerapp.customview.CircleImageView;
import com.jaldania.buyerapp.customview.EditTextCustom;
import com.jaldania.buyerapp.util.AvatarStore;
import com.jaldania.buyerapp.util.ChatUserUtil;
import com.jaldania.buyerapp.util.ImageLoader;
import com.jaldania.buyerapp.util.LogUtil;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.ResultCallback;
import com.jaldania.buyerapp.util.Validator;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.widget.HashUtils;
import com.jaldania.buyerapp.widget.dialogs.dialog.ConfirmDialogBuilder;
import com.jaldania.buyerapp.widget.dialogs.dialog.DialogClickListener;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

import rx.functions.Action1;

public class My_LoginActivity extends BaseActivity implements View.OnClickListener {
    EditTextCustom phoneInput;
    /**
     * Credentials of the current attempt: set from preferences in restoreSavedLogin or from the
     * inputs on a login tap, sent by performLogin and saved by saveLoginAndEnter after success.
     */
    String username;

    EditTextCustom passwordInput;
    String password;
    TextView registerButton;
    TextView forgetPwdButton;
    TextView loginButton;
    /**
     * The "JALDANIA" store holds "username", "password" and "userid" from saveLoginAndEnter, and
     * also the "uuid" fallback that getPhoneDeviceId writes.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String userId;

    private TextView contactServiceButton;

    private LinearLayout backToShoppingLayout;

    /**
     * Milliseconds when the last request was sent; LoginCallback measures from it to pad result
     * handling to one second.
     */
    private long lastLoginTime;
    /**
     * true stands for the masked state: toggling to true applies PasswordTransformationMethod,
     * toggling to false shows plain text, so the first tap reveals the password.
     */
    boolean passwordVisible = true;
    private ImageView hidePasswordToggle;

    /**
     * 当前接收的参数
     */
    private String pendingLoginArg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTranslucentStatus(this);
        setContentView(R.layout.activity_login);
        // The registration ID may still be empty here, in which case performLogin replaces it with
        // a device identifier.
        if(TextUtils.isEmpty(TApplication.appKey)){
            TApplication.appKey =  JPushInterface.getRegistrationID(getApplicationContext());
        }
        prefs = getSharedPreferences("JALDANIA", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        initViews();
        bindListeners();
        // Order matters: the views and listeners must exist before restoreSavedLogin writes into
        // the inputs and may start an automatic login.
        restoreSavedLogin();
    }

    /**
     * 恢复之前保存的登录状态
     */
    private void restoreSavedLogin() {
        try {
            username = prefs.getString("username", null);
            password = prefs.getString("password", null);
            // Auto-login needs only both stored values to be non-empty; they are sent as stored,
            // without passing through validateInput.
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                phoneInput.setText(username);
                passwordInput.setText(password);
                if (TApplication.isAutoLogin) {
                    performLogin("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 申请读取手机状态权限后发起登录
     */
    private void performLogin(String arg) {
        // RxPermissions emits a Boolean grant result, and only a grant leads to a request; arg is
        // captured by the listener and applied only after the grant.
        new RxPermissions(this).request(new String[]{Manifest.permission.READ_PHONE_STATE})
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handlePermission((Boolean) o);
                    }
                    public void handlePermission(Boolean result) {
                        if (result) {
                            // pendingLoginArg is empty for a normal login and "123" when the
                            // device-change dialog is confirmed; it is sent as the fourth login
                            // argument.
                            pendingLoginArg = arg;
                            // getPhoneDeviceId runs only when the key is still empty, and its
                            // result is kept in TApplication.appKey, so later attempts reuse it.
                            if(TextUtils.isEmpty(TApplication.appKey)){
                                TApplication.appKey = getPhoneDeviceId();
                            }
                            LoginRequests.login(username, password, TApplication.appKey, pendingLoginArg, new LoginCallback());
                            AppUtils.showProgress(My_LoginActivity.this, "正在登陆");
                            // Taken after the request is sent; LoginCallback subtracts it from the
                            // arrival time to work out the remaining delay.
                            lastLoginTime = System.currentTimeMillis();
                        } else {
                            // No request was sent, so no callback will come; the button that
                            // onClick disabled is re-enabled here instead.
                            loginButton.setEnabled(true);
                            AppUtils.showToast(My_LoginActivity.this, "需要读取手机状态权限才能登录");
                        }
                    }
                });
    }

    private void initViews() {
        contactServiceButton = (TextView) findViewById(R.id.btn_denglu_contact_service);
        TextView loginText = (TextView) findViewById(R.id.tv_login_content);
        loginText.setText("  " + TApplication.appName + "，不只是赚钱工具  ");
        forgetPwdButton = (TextView) findViewById(R.id.btn_denglu_wangjimima);
        loginButton = (TextView) findViewById(R.id.btn_denglu);
        registerButton = (TextView) findViewById(R.id.btn_denglu_zhuce);
        ImageView bg = (ImageView) findViewById(R.id.iv_login_back);
        ImageLoader.getInstance().loadResource(this, R.drawable.background_logins, bg, 1);

        phoneInput = (EditTextCustom) findViewById(R.id.et_denglu_yonghuming);
        phoneInput.clearFocus();
        // A phone keypad matches the phone-number rule that validateInput checks.
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        passwordInput = (EditTextCustom) findViewById(R.id.et_denglu_mima);
        CircleImageView headBtn = (CircleImageView) findViewById(R.id.iv_login_touxiang);
        try {
            // Loads an avatar saved under the same "JALDANIA" name; a null result or an exception
            // leaves the layout's default image.
            Bitmap bitmap = AvatarStore.loadAvatar(this, "JALDANIA");
            if (bitmap != null) {
                headBtn.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        backToShoppingLayout = (LinearLayout) findViewById(R.id.tv_back_to_shopping);

    }

    private void bindListeners() {
        forgetPwdButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        // Looked up here rather than in initViews, so bindListeners must run after setContentView;
        // dispatchTouchEvent also compares focus against this view.
        hidePasswordToggle = (ImageView) findViewById(R.id.iv_login_hide_password);
        hidePasswordToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });
        contactServiceButton.setOnClickListener(this);
        backToShoppingLayout.setOnClickListener(this);
    }

    private void togglePasswordVisibility() {
        // The flag flips before the branch, so starting from true the first tap goes to the else
        // branch and shows plain text with the eye_y icon.
        passwordVisible = !passwordVisible;
        if (passwordVisible) {
            hidePasswordToggle.setImageResource(R.drawable.icon_login_eye_n);
            this.passwordInput
                    .setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            hidePasswordToggle.setImageResource(R.drawable.icon_login_eye_y);
            this.passwordInput
                    .setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_denglu://登陆
                // Read fresh on every tap, replacing any values restored from preferences, so
                // edited inputs are what get sent.
                username = phoneInput.getText().toString();
                password = passwordInput.getText().toString();
                String error = validateInput(username, password);
                if (error == null) {
                    AppUtils.hideKeyboard(phoneInput, this);
                    AppUtils.hideKeyboard(passwordInput, this);
                    performLogin("");
                    // The button is re-enabled by the permission-denied branch, by LoginCallback's
                    // deferred runnable, and by onError and onCancelled.
                    loginButton.setEnabled(false);
                } else {
                    AppUtils.showToast(this, error);
                }
                break;

            case R.id.btn_denglu_wangjimima:
                startActivity(new Intent(this,ResetPasswordActivity.class));
                break;

            case R.id.btn_denglu_zhuce:
                startActivity(new Intent(this, My_RegistActivity.class));
                break;
            case R.id.tv_back_to_shopping: {
                startActivity(new Intent(this, MainWebViewActivity.class));
                finish();
                break;
            }
            case R.id.btn_denglu_contact_service: {
               AppUtils.openCustomerService(this);
                break;
            }
            default:
                break;

        }

    }

    /**
     * Returns the message of the first failing rule, or null when all pass, and opens the keyboard
     * on the field at fault. The order is: empty username, Validator.isPhoneNumber, empty
     * password, then length 6 to 20 inclusive; for example, a 5-character password fails the last
     * rule and a 20-character one passes.
     */
    private String validateInput(String username, String password) {
        String error = null;
        if (TextUtils.isEmpty(username)) {
            AppUtils.showKeyboard(phoneInput, this);
            error = "请输入您的用户名";
        } else if (!Validator.isPhoneNumber(username)) {
            AppUtils.showKeyboard(phoneInput, this);
            error = "请输入正确的手机号码";
        } else if (TextUtils.isEmpty(password)) {
            AppUtils.showKeyboard(passwordInput, this);
            error = "请输入您的密码";
        } else if (password.length() < 6 | password.length() > 20) {
            AppUtils.showKeyboard(passwordInput, this);
            error = "请输入6-20位密码";
        }
        return error;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any parser dialog or progress indicator still open from a pending response so it
        // does not outlive this activity.
        ResponseParser.dismissDialog();
        AppUtils.dismissProgress();
        if (!My_MainActivity.isRunning) {
            ChatUserUtil.logoutChat();
        }
    }

    /**
     * Reached only from the success branch of LoginCallback, after userId has been set; it saves
     * the credentials and user id, then switches to the main screen.
     */
    private void saveLoginAndEnter() {
        AppUtils.dismissProgress();
    	/* save login data */
        prefsEditor.putString("username", username);
        prefsEditor.putString("password", password);
        prefsEditor.putString("userid", userId);
        // commit writes at once, so the saved login is on disk before the delayed switch to the
        // main screen.
        prefsEditor.commit();
			
		/* enter the next activity */
        Intent it = new Intent(My_LoginActivity.this, My_MainActivity.class);
        // The Intent is built now but started 500 ms later, and TApplication.logined is set only
        // then, together with finish.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startActivity(it);
                TApplication.logined = true;
                finish();
            }
        }, 500);

    }

	/*
	 * Hides the soft keyboard when touching another area
	 */

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch-down, the event is not dispatched at all when the password toggle holds
        // focus; otherwise a touch outside the focused input hides the keyboard before normal
        // dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v == hidePasswordToggle) {
                return false;
            }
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
     * 获取当前设备唯一Id
     */
    @SuppressLint("MissingPermission")
    private String getPhoneDeviceId() {
        // Tries, in order, getDeviceId, then on Android O and later getImei and getMeid, then
        // ANDROID_ID. An empty or invalid result falls back to a hashed random UUID stored under
        // "uuid", so the value stays the same across calls; if hashing yields an empty string, the
        // current app key is returned.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String deviceId = null;
        try {
            // These calls can throw SecurityException, for example without the permission; the
            // catch leaves deviceId empty so the ANDROID_ID fallback runs.
            deviceId = tm.getDeviceId();
            if (TextUtils.isEmpty(deviceId) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                deviceId  = tm.getImei();
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = tm.getMeid();
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        // Whichever source produced the value, it is replaced when isInvalidDeviceId rejects it.
        if(TextUtils.isEmpty(deviceId) || isInvalidDeviceId(deviceId)) {
            SharedPreferences sp = getSharedPreferences("JALDANIA", MODE_PRIVATE);
            // A stored uuid takes priority, so the random value is generated once and then reused.
            deviceId = sp.getString("uuid", null);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = HashUtils.hash(UUID.randomUUID().toString());
                if(!TextUtils.isEmpty(deviceId)) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("uuid", deviceId);
                    editor.apply();
                }else{
                    deviceId = TApplication.appKey;
                }
            }
        }

        return deviceId;
    }

    /**
     * Rejects an empty string, the literal "null", "unknow" in any case, or a string of only '0'
     * characters; for example "000000000000000" and "UNKNOW" are rejected, and "0a0" is accepted.
     */
    private boolean isInvalidDeviceId(String deviceId) {
        return TextUtils.isEmpty(deviceId) || "null".equals(deviceId) ||
                "unknow".equals(deviceId.toLowerCase()) || Pattern.matches("^[0]*$", deviceId);
    }

    /**
     * Handles the login response. onResult defers processing until one second has passed since
     * lastLoginTime, while onError and onCancelled re-enable the button and hide progress at once.
     */
    class LoginCallback extends ResultCallback {
        @Override
        public void onResult(final String result) {
            LogUtil.logInfo("resultLoginCallBack", "1");
            long now = System.currentTimeMillis();
            // 距发起登录至少 1 秒后再处理结果
            long time = now - lastLoginTime > 1000 ? 0 : 1000 - (now - lastLoginTime);
            // Worked delay: a result arriving 300 ms after sending waits 700 ms, and one arriving
            // after 1500 ms runs with a delay of 0.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs first so that every branch below starts with the button usable and
                    // progress hidden, including the device-change dialog path that returns early.
                    loginButton.setEnabled(true);
                    AppUtils.dismissProgress();
                    if (TextUtils.isEmpty(result)) {
                        AppUtils.showToast(My_LoginActivity.this, "登录失败,请使用正确的用户名和密码登录");
                    } else {
                        try {
                            JSONObject json = new JSONObject(result);
                            // Checked on the raw JSON before ResponseParser; a missing "code"
                            // throws JSONException and ends in the parse-error toast below.
                            String resultCode = json.getString("code");
                            if ("10110".equals(resultCode)) {
                                // 修改设备码提示
                                new ConfirmDialogBuilder(My_LoginActivity.this).setMessage("此设备不是常用设备，确定要把此设备设置为常用设备吗，设置后7天内不可再次修改").setPositiveButton("确认修改", new DialogClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Confirming re-runs the whole permission and request flow
                                        // with the current username and password and "123" as the
                                        // extra argument.
                                        performLogin("123");
                                    }
                                }).create().show();
                                return;
                            }

                            // A null result from parseObject leaves the screen idle with the
                            // button enabled.
                            JSONObject response = new ResponseParser(My_LoginActivity.this, result).parseObject();
                            if (response == null) {
                                My_LoginActivity.this.loginButton.setEnabled(true);
                                AppUtils.dismissProgress();
                            } else {
                                // Success needs "status" to be exactly "1"; the user id goes under
                                // two preference keys, and the "jn" token goes both into
                                // TApplication.TOKEN and into preferences, before
                                // saveLoginAndEnter saves the credentials.
                                if (response.has("status") && "1".equals(response.getString("status"))) {
                                    userId = response.getString("userid");
                                    TApplication.instance.getPreferencesUtil().putString("yd_user_id", userId);
                                    TApplication.instance.getPreferencesUtil().putString("app_user_id", userId);
                                    TApplication.currentUser.setUser_ID(userId);
                                    TApplication.TOKEN = response.getString("jn");
                                    TApplication.instance.getPreferencesUtil().putString("jn", TApplication.TOKEN);
                                    TApplication.currentUser.setUser_NameAndPhonenumber(username);
                                    saveLoginAndEnter();
                                } else if (response.has("sjsbm") && "fail".equals(response.getString("sjsbm"))) {
                                    AppUtils.showToast(My_LoginActivity.this, "请使用注册时设备登录");
                                    My_LoginActivity.this.loginButton.setEnabled(true);
                                    AppUtils.dismissProgress();
                                } else {
                                    // A missing "result" key throws JSONException, which lands in
                                    // the catch with the parse-error toast.
                                    AppUtils.showToast(My_LoginActivity.this, response.getString("result"));
                                    My_LoginActivity.this.loginButton.setEnabled(true);
                                    AppUtils.dismissProgress();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppUtils.showToast(My_LoginActivity.this, "数据解析异常");
                            My_LoginActivity.this.loginButton.setEnabled(true);
                            AppUtils.dismissProgress();
                        }
                    }
                }
            }, time);
        }

        /**
         * Transport failure: the network-error toast is shown at once, with no one-second padding.
         */
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            LogUtil.logInfo("result", "onError");
            AppUtils.showToast(My_LoginActivity.this, "登录失败,请检查网络状态");
            My_LoginActivity.this.loginButton.setEnabled(true);
            AppUtils.dismissProgress();
        }

        @Override
        public void onCancelled(CancelledException cex) {
            LogUtil.logInfo("result", "onCancelled");
            My_LoginActivity.this.loginButton.setEnabled(true);
            AppUtils.dismissProgress();
        }
    }

}
