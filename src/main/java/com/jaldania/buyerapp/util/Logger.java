/*
 * Writes debug-level log lines under one fixed tag.
 */
package com.jaldania.buyerapp.util;

import android.util.Log;

/**
 * 调试日志，固定标签
 */
public class Logger {

    private static final String TAG = "buyerapp";

    public static void log(String message) {
        // String.valueOf turns a null message into "null".
        Log.d(TAG, String.valueOf(message));
    }
}
