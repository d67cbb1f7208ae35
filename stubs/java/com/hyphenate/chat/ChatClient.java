// Stand-in for the Easemob kefu chat client (com.hyphenate.chat.ChatClient), which is not served here. No chat
// server is reached: accounts registered here are kept in this app's SharedPreferences, and login / logout
// only change the local signed-in user.
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hyphenate.helpdesk.callback.Callback;

public class ChatClient {

    public static final int ERROR_INVALID_INPUT = 101;
    public static final int ERROR_NOT_INITIALIZED = 1;
    public static final int ERROR_USER_ALREADY_EXIST = 203;
    public static final int ERROR_LOGIN_FAILED = 202;

    private static final String PREFS = "hd_chat_standin";
    private static final String KEY_CURRENT = "current_user";
    private static final ChatClient instance = new ChatClient();

    private SharedPreferences prefs;

    public static ChatClient getInstance() {
        return instance;
    }

    /** Starts the client; true when the options carry an app key and a tenant id. */
    public boolean init(Context context, Options options) {
        if (TextUtils.isEmpty(options.appkey) || TextUtils.isEmpty(options.tenantId)) {
            return false;
        }
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return true;
    }

    /**
     * Register, login and logout call their callback at once on the caller's thread, before
     * returning, unlike the Easemob SDK, which does this work asynchronously and calls back later
     * from another thread; callers that rely on the callback coming afterwards will see it come
     * first here.
     */
    public void register(String username, String password, Callback callback) {
        if (prefs == null) {
            callback.onError(ERROR_NOT_INITIALIZED, "not initialized");
        } else if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            callback.onError(ERROR_INVALID_INPUT, "empty user name or password");
        } else if (prefs.contains("user_" + username)) {
            callback.onError(ERROR_USER_ALREADY_EXIST, "user already exist");
        } else {
            prefs.edit().putString("user_" + username, password).apply();
            callback.onSuccess();
        }
    }

    public void login(String username, String password, Callback callback) {
        if (prefs == null) {
            callback.onError(ERROR_NOT_INITIALIZED, "not initialized");
        } else if (password != null && password.equals(prefs.getString("user_" + username, null))) {
            prefs.edit().putString(KEY_CURRENT, username).apply();
            callback.onSuccess();
        } else {
            callback.onError(ERROR_LOGIN_FAILED, "wrong user name or password");
        }
    }

    public boolean isLoggedInBefore() {
        return prefs != null && prefs.contains(KEY_CURRENT);
    }

    public String currentUserName() {
        return prefs == null ? null : prefs.getString(KEY_CURRENT, null);
    }

    /** Signs the current user out; unbindToken is accepted for the SDK's signature (no push token here). */
    public void logout(boolean unbindToken, Callback callback) {
        if (prefs != null) {
            prefs.edit().remove(KEY_CURRENT).apply();
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static class Options {

        String appkey;
        String tenantId;
        boolean showVisitorWaitCount;
        boolean showAgentInputState;
        boolean showMessagePredict;

        public Options setAppkey(String appkey) {
            this.appkey = appkey;
            return this;
        }

        public Options setTenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        public Options showVisitorWaitCount() {
            showVisitorWaitCount = true;
            return this;
        }

        public Options showAgentInputState() {
            showAgentInputState = true;
            return this;
        }

        public Options showMessagePredict() {
            showMessagePredict = true;
            return this;
        }
    }
}
