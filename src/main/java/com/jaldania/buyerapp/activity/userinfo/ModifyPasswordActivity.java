/*
 * Lets the user change their password. On submit, the three fields are checked locally, and only
 * if every check passes does AccountModifyRequests.modifyPassword send the request. Since that
 * call takes no callback, the result is handled by PasswordResultReceiver listening for
 * ACTION_MODIFY_PASSWORD. On success it removes the saved password from the JALDANIA preferences
 * and sends the user to the login screen. The receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.jaldania.buyerapp.activity.userinfo;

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

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.activity.main.My_LoginActivity;
import com.jaldania.buyerapp.api.AccountModifyRequests;
import com.jaldania.buyerapp.customview.EditTextCustom;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.AppUtils;

public class ModifyPasswordActivity extends BaseActivity {
    private EditTextCustom oldPasswordInput;
    private EditTextCustom newPasswordInput;
    private EditTextCustom confirmPasswordInput;
    private Button submitButton;
    private PasswordResultReceiver passwordReceiver;
    private String newPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initViews();
        setupListeners();
        passwordReceiver = new PasswordResultReceiver();
        // Registered before any submit is possible, so a result broadcast cannot arrive with no
        // receiver in place.
        AppUtils.registerAppReceiver(this, passwordReceiver, new IntentFilter("ACTION_MODIFY_PASSWORD"));
    }

    private void setupListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPasswordChange();
            }
        });
    }

    private void submitPasswordChange() {
        String oldPassword = oldPasswordInput.getText().toString();
        newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        // validatePasswords returns null when every check passes, and TextUtils.isEmpty(null) is
        // true, so the request branch runs.
        String errorMsg = validatePasswords(oldPassword, newPassword, confirmPassword);

        if (TextUtils.isEmpty(errorMsg)) {
            new AccountModifyRequests().modifyPassword(
                    TApplication.currentUser.getUser_NameAndPhonenumber(),
                    oldPassword, newPassword);
        } else {
            AppUtils.showToast(this, errorMsg);
        }
    }

    /**
     * Checks run in order and stop at the first failure, opening the keyboard on the faulty field
     * and returning its message. Both passwords must be present, the new one must be 6 to 20
     * characters, and the confirmation must be present and equal. For example, a new password
     * "abc12" has 5 characters and fails the length check even if the confirmation matches.
     */
    private String validatePasswords(String oldPwd, String newPwd, String confirmPwd) {
        if (TextUtils.isEmpty(oldPwd)) {
            AppUtils.showKeyboard(oldPasswordInput, this);
            return "请输入旧密码！";
        }
        if (TextUtils.isEmpty(newPwd)) {
            AppUtils.showKeyboard(newPasswordInput, this);
            return "请输入新密码！";
        }
        if (newPwd.length() < 6 || newPwd.length() > 20) {
            AppUtils.showKeyboard(newPasswordInput, this);
            return "请输入6-20位密码";
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            AppUtils.showKeyboard(confirmPasswordInput, this);
            return "请再次输入新密码！";
        }
        if (!newPwd.equals(confirmPwd)) {
            AppUtils.showKeyboard(confirmPasswordInput, this);
            return "两次输入的密码不一样";
        }
        return null;
    }

    private void initViews() {
        oldPasswordInput = (EditTextCustom) findViewById(R.id.et_modify_password_old);
        newPasswordInput = (EditTextCustom) findViewById(R.id.et_modify_password_new);
        confirmPasswordInput = (EditTextCustom) findViewById(R.id.et_modify_password_confirm);
        submitButton = (Button) findViewById(R.id.btn_submit_modify_password);
        ((Button) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.text_top_backbtn)).setText("修改密码");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, and closes the ResponseParser dialog so it does
        // not outlive this screen.
        unregisterReceiver(passwordReceiver);
        ResponseParser.dismissDialog();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down, AppUtils decides from the focused view and the touch point whether
        // to hide the keyboard. The event is always passed on afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            AppUtils.hideKeyboardOnTouchOutside(currentFocus, ev, this);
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

    class PasswordResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only code 100 is handled, and a missing extra reads as -1 and is ignored. When
            // parseSuccess is false, the screen stays open.
            int code = intent.getIntExtra("data", -1);
            if (100 == code) {
                String result = intent.getStringExtra("value");
                ResponseParser parser = new ResponseParser(ModifyPasswordActivity.this, result);
                if (parser.parseSuccess()) {
                    SharedPreferences prefs = getSharedPreferences("JALDANIA", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The saved password no longer matches, so it is removed with a synchronous
                    // commit before the user is sent to My_LoginActivity to sign in again.
                    editor.remove("password");
                    editor.commit();

                    Intent loginIntent = new Intent(ModifyPasswordActivity.this, My_LoginActivity.class);
                    startActivity(loginIntent);
                    finish();
                }
            }
        }
    }
}
