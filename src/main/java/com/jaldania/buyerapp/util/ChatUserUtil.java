/*
 * Keeps a chat account ID and password for this install in the application's preferences. Each is
 * created as a random value the first time it is requested and reused afterwards. Also logs the
 * chat client out.
 */
package com.jaldania.buyerapp.util;

import android.text.TextUtils;

import com.hyphenate.chat.ChatClient;
import com.jaldania.buyerapp.TApplication;

import java.util.UUID;

/**
 * 客服聊天账号
 */
public class ChatUserUtil {

    /**
     * Separate keys, so the ID and the password are independent random values.
     */
    private static final String KEY_CHAT_USER = "chat_user_id";
    private static final String KEY_CHAT_PASSWORD = "chat_user_password";

    /** 本机的聊天账号，第一次使用时生成并保存 */
    public static String getOrCreateUserId() {
        return getOrCreate(KEY_CHAT_USER);
    }

    /** 聊天账号的密码，第一次使用时随机生成并保存 */
    public static String getDefaultPassword() {
        return getOrCreate(KEY_CHAT_PASSWORD);
    }

    /** 保存在该键下的随机值，第一次使用时生成并保存 */
    private static String getOrCreate(String key) {
        PreferencesUtil preferences = TApplication.instance.getPreferencesUtil();
        String value = preferences.getString(key);
        if (TextUtils.isEmpty(value)) {
            // A random UUID with its dashes removed gives 32 hex characters. An empty stored value
            // is regenerated and overwritten, so clearing the preference yields a new account.
            value = UUID.randomUUID().toString().replace("-", "");
            preferences.putString(key, value);
        }
        return value;
    }

    /** 退出聊天登录 */
    public static void logoutChat() {
        // Logout is requested only when the client reports an earlier login.
        if (ChatClient.getInstance().isLoggedInBefore()) {
            ChatClient.getInstance().logout(true, null);
        }
    }
}
