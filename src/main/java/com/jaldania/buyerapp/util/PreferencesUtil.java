/*
 * Wraps one private SharedPreferences file chosen at construction. Strings are read with an empty
 * default and written asynchronously.
 */
package com.jaldania.buyerapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldania.buyerapp.TApplication;

/**
 * SharedPreferences 读写
 */
public class PreferencesUtil {

    private SharedPreferences preferences;

    /**
     * @param fileName 偏好文件名
     */
    public PreferencesUtil(String fileName) {
        // TApplication.instance must already be set before any instance is created.
        preferences = TApplication.instance.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /** 没有时返回空字符串 */
    public String getString(String key) {
        // An empty-string default, so callers test with TextUtils.isEmpty rather than for null.
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /** 值为 null 时删除该键 */
    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, without reporting
        // failures.
        preferences.edit().putString(key, value).apply();
    }
}
