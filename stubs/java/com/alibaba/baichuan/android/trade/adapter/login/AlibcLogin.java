// Stand-in for the Alibaba Baichuan Taobao login (com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin),
// which is not served here. No Taobao account is reached: showLogin signs in the nick given by the system
// property "buyerapp.alibcNick", and fails through the failure callback when that property is empty.
package com.alibaba.baichuan.android.trade.adapter.login;

import android.app.Activity;

import com.ali.auth.third.login.callback.LogoutCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;

public class AlibcLogin {

    public static final String NICK_PROPERTY = "buyerapp.alibcNick";
    public static final int ERROR_NO_ACCOUNT = 10003;

    private static final AlibcLogin instance = new AlibcLogin();
    private final Session session = new Session();

    public static AlibcLogin getInstance() {
        return instance;
    }

    public boolean isLogin() {
        return session.nick != null;
    }

    public Session getSession() {
        return session;
    }

    public void showLogin(Activity activity, AlibcLoginCallback callback) {
        String nick = System.getProperty(NICK_PROPERTY, "");
        if (nick.isEmpty()) {
            callback.onFailure(ERROR_NO_ACCOUNT, "no account to sign in");
            return;
        }
        session.nick = nick;
        callback.onSuccess();
    }

    public void logout(Activity activity, LogoutCallback callback) {
        session.nick = null;
        callback.onSuccess();
    }

    /** The signed-in account; nick is null when nobody is signed in. */
    public static class Session {
        public String nick;
    }
}
