package com.jaldania.buyerapp.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {

    /** 以 info 级别输出，值为 null 时输出 "null" */
    public static void logInfo(String tag, Object value) {
        Log.i(tag, String.valueOf(value));
    }

    /** 输出数字（如步骤序号） */
    public static void logNumber(String tag, int number) {
        Log.i(tag, "number: " + number);
    }
}
