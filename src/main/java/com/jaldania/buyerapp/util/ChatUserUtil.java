package com.jaldania.buyerapp.util;

import android.text.TextUtils;

import com.hyphenate.chat.ChatClient;
import com.jaldania.buyerapp.TApplication;

import java.util.UUID;

/**
 * 客服聊天账号
 */
public class ChatUserUtil {

    private static final String KEY_CHAT_USER = "chat_user_id";
    private static final String KEY_CHAT_PASSWORD = "chat_user_password";

    /** 本机的聊天账号，第一次使用时生成并保存 */
    public static String getOrCreateUserId() {
        PreferencesUtil preferences = TApplication.instance.getPreferencesUtil();
        String userId = preferences.getString(KEY_CHAT_USER);
        if (TextUtils.isEmpty(userId)) {
            userId = UUID.randomUUID().toString().replace("-", "");
            preferences.putString(KEY_CHAT_USER, userId);
        }
        return userId;
    }

    /** 聊天账号的密码，第一次使用时随机生成并保存 */
    public static String getDefaultPassword() {
        PreferencesUtil preferences = TApplication.instance.getPreferencesUtil();
        String password = preferences.getString(KEY_CHAT_PASSWORD);
        if (TextUtils.isEmpty(password)) {
            password = UUID.randomUUID().toString().replace("-", "");
            preferences.putString(KEY_CHAT_PASSWORD, password);
        }
        return password;
    }

    /** 退出聊天登录 */
    public static void logoutChat() {
        if (ChatClient.getInstance().isLoggedInBefore()) {
            ChatClient.getInstance().logout(true, null);
        }
    }
}
