/*
 * Base xUtils callback for string responses. Success text goes to the subclass's onResult, while
 * errors, cancellation and completion are only logged.
 */
package com.jaldania.buyerapp.util;

import android.util.Log;

import org.xutils.common.Callback;

/**
 * 请求结果回调，成功时把返回文本交给 onResult
 */
public abstract class ResultCallback implements Callback.CommonCallback<String> {

    public abstract void onResult(String result);

    @Override
    public void onSuccess(String result) {
        // Only successful responses reach onResult; subclasses get no call on error or cancel.
        onResult(result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // The throwable is logged with its stack trace and not passed on.
        Log.e("ResultCallback", "请求失败：" + ex, ex);
    }

    @Override
    public void onCancelled(CancelledException cex) {
        Log.i("ResultCallback", "请求取消");
    }

    @Override
    public void onFinished() {
        Log.i("ResultCallback", "请求结束");
    }
}
