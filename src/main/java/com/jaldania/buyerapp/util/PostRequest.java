/*
 * Sends an asynchronous xUtils form POST with the whole payload in a single "params" body field.
 * It adds a 30-second connect timeout and three headers: a TOKEN signature built from the current
 * time and the user id, "time" set to TApplication.appKey, and "jn". The returned Cancelable lets
 * the caller abort the request.
 */
package com.jaldania.buyerapp.util;

import android.text.TextUtils;

import com.jaldania.buyerapp.TApplication;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PostRequest {

    public static <T> Callback.Cancelable post2(String url, String params, Callback.CommonCallback<T> callback) {
        RequestParams requestParams = new RequestParams(url);
        requestParams.setConnectTimeout(30 * 1000);
        requestParams.addBodyParameter("params", params);
        String sign1 = SignatureUtil.buildSign(AppUtils.getCurrentTimeString(), AppUtils.getUserId());
        requestParams.addHeader("TOKEN", sign1);
        requestParams.addHeader("time", TApplication.appKey);
        requestParams.addHeader("jn", getJnToken());
        return x.http().post(requestParams, callback);
    }

    /**
     * Prefers the in-memory TApplication.TOKEN, then the stored "jn" preference, and falls back to
     * an empty string, so the header is always sent even when it is blank.
     */
    private static String getJnToken() {
        if (!TextUtils.isEmpty(TApplication.TOKEN)) return TApplication.TOKEN;

        if (TApplication.instance != null
                && TApplication.instance.getPreferencesUtil() != null) {
            String jsonToken = TApplication.instance.getPreferencesUtil().getString("jn");
            if (!TextUtils.isEmpty(jsonToken)) return jsonToken;
        }

        return "";
    }
}
