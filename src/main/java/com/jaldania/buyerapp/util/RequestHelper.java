/*
 * Wraps asynchronous xUtils GET and POST calls so every request carries the same signing headers:
 * TOKEN, built from the current time and user id, plus "time" and "jn". All public methods first
 * pass headerSource through Afd.goj, and when the result splits into exactly two comma-separated
 * parts, they add those parts as "unknown" and "timeStemp" headers. postAndBroadcast and
 * getAndBroadcast report the outcome as a broadcast carrying the caller's action string, whereas
 * post3, get2 and get3 hand it to the caller's callback. Every method writes its headers and
 * timeout into the RequestParams object it is given.
 */
package com.jaldania.buyerapp.util;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.jaldania.buyerapp.TApplication;
import com.sky.testlibray.Afd;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RequestHelper {

    /**
     * Sets a 30-second connect timeout and the three signing headers, then starts the GET and
     * returns its Cancelable.
     */
    private static <T> Callback.Cancelable sendGet(RequestParams requestParams, Callback.CommonCallback<T> callback) {
        String time = AppUtils.getCurrentTimeString();
        requestParams.setConnectTimeout(30 * 1000);
        String sign1 = SignatureUtil.buildSign(time, AppUtils.getUserId());
        requestParams.addHeader("TOKEN", sign1);
        requestParams.addHeader("time", TApplication.appKey);
        requestParams.addHeader("jn", getJnToken());

        return x.http().get(requestParams, callback);
    }

    /**
     * Same steps as sendGet, but issues a POST.
     */
    private static <T> Callback.Cancelable sendPost(RequestParams requestParams, Callback.CommonCallback<T> callback) {
        String time = AppUtils.getCurrentTimeString();
        requestParams.setConnectTimeout(30 * 1000);
        String sign1 = SignatureUtil.buildSign(time, AppUtils.getUserId());
        requestParams.addHeader("TOKEN", sign1);
        requestParams.addHeader("time", TApplication.appKey);
        requestParams.addHeader("jn", getJnToken());
        return x.http().post(requestParams, callback);
    }

    public static void postAndBroadcast(RequestParams params, String headerSource, final String action) {
        // Any split other than exactly two parts, for example a string without a comma giving one
        // part, adds neither header, and the request is still sent.
        String joined = Afd.goj(headerSource);
        String[] parts = joined.split(",");
        if (parts.length == 2) {
            params.addHeader("unknown", parts[0]);
            params.addHeader("timeStemp", parts[1]);
        }
        // The response is not delivered to the caller; receivers registered for action get it
        // instead.
        sendPost(params, new ResultCallback() {
            @Override
            public void onResult(String result) {
                // On success the broadcast carries "data" 100 and the response text under "value".
                Intent intent = new Intent(action);
                // Restricting the package keeps the success broadcast within this app.
                intent.setPackage(TApplication.instance.getPackageName());
                intent.putExtra("data", 100);
                intent.putExtra("value", result);
                TApplication.instance.sendBroadcast(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The error broadcast carries only "data" 200 and no "value", so receivers must
                // check the code before reading the text.
                Intent intent = new Intent(action);
                intent.putExtra("data", 200);
                TApplication.instance.sendBroadcast(intent);
            }
        });
    }

    /**
     * Same flow as postAndBroadcast, but sent as a GET, and failures are logged before the error
     * broadcast.
     */
    public static void getAndBroadcast(RequestParams params, String headerSource, final String action) {
        String joined = Afd.goj(headerSource);
        String[] parts = joined.split(",");
        if (parts.length == 2) {
            params.addHeader("unknown", parts[0]);
            params.addHeader("timeStemp", parts[1]);
        }
        sendGet(params, new ResultCallback() {
            @Override
            public void onResult(String result) {
                Intent intent = new Intent(action);
                intent.setPackage(TApplication.instance.getPackageName());
                intent.putExtra("data", 100);
                intent.putExtra("value", result);
                TApplication.instance.sendBroadcast(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // String.valueOf turns a null exception message into the text "null" before
                // logging.
                Log.i("失败;", String.valueOf(ex.getMessage()));
                Intent intent = new Intent(action);
                intent.putExtra("data", 200);
                TApplication.instance.sendBroadcast(intent);
            }
        });
    }


    /**
     * Like sendPost with the Afd.goj headers added, but the Cancelable is dropped, so the caller
     * cannot abort this request.
     */
    public static void post3(RequestParams requestParams, String headerSource, ResultCallback callback) {
        String time = AppUtils.getCurrentTimeString();
        requestParams.setConnectTimeout(30 * 1000);
        String joined = Afd.goj(headerSource);
        String[] parts = joined.split(",");
        if (parts.length == 2) {
            requestParams.addHeader("unknown", parts[0]);
            requestParams.addHeader("timeStemp", parts[1]);
        }
        String sign1 = SignatureUtil.buildSign(time, AppUtils.getUserId());
        requestParams.addHeader("TOKEN", sign1);
        requestParams.addHeader("time", TApplication.appKey);
        requestParams.addHeader("jn", getJnToken());
        x.http().post(requestParams, callback);
    }

    /**
     * GET counterpart of post3; it likewise returns nothing to cancel with.
     */
    public static void get2(RequestParams requestParams, String headerSource, ResultCallback callback) {
        String joined = Afd.goj(headerSource);
        String[] parts = joined.split(",");
        if (parts.length == 2) {
            requestParams.addHeader("unknown", parts[0]);
            requestParams.addHeader("timeStemp", parts[1]);
        }
        String time = AppUtils.getCurrentTimeString();
        requestParams.setConnectTimeout(30 * 1000);
        String sign1 = SignatureUtil.buildSign(time, AppUtils.getUserId());
        requestParams.addHeader("TOKEN", sign1);
        requestParams.addHeader("time", TApplication.appKey);
        requestParams.addHeader("jn", getJnToken());
        x.http().get(requestParams, callback);
    }

    /**
     * Same as get2, but accepts any raw CommonCallback instead of a ResultCallback.
     */
    public static void get3(RequestParams requestParams, String headerSource, Callback.CommonCallback callback) {
        String joined = Afd.goj(headerSource);
        String[] parts = joined.split(",");
        if (parts.length == 2) {
            requestParams.addHeader("unknown", parts[0]);
            requestParams.addHeader("timeStemp", parts[1]);
        }
        String time = AppUtils.getCurrentTimeString();
        requestParams.setConnectTimeout(30 * 1000);
        String sign1 = SignatureUtil.buildSign(time, AppUtils.getUserId());
        requestParams.addHeader("TOKEN", sign1);
        requestParams.addHeader("time", TApplication.appKey);
        requestParams.addHeader("jn", getJnToken());
        x.http().get(requestParams, callback);
    }

    /**
     * Same lookup order as PostRequest: TApplication.TOKEN, then the "jn" preference, then an
     * empty string.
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
