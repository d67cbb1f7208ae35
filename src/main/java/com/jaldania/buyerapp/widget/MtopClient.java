package com.jaldania.buyerapp.widget;

import android.os.Handler;
import android.os.Looper;

import com.jaldania.buyerapp.util.AppConfig;
import com.jaldania.buyerapp.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 淘宝订单详情查询（mtop）。请求在后台线程发出，结果在主线程交给当前设置的回调
 */
public class MtopClient {

    /** 订单详情接口地址，可用系统属性 buyerapp.mtopUrl 指定 */
    public static final String ORDER_DETAIL_URL = System.getProperty("buyerapp.mtopUrl", AppConfig.baseUrl + "/mtop/order/detail");

    /** 查询结果回调 */
    public interface MtopCallback {
        /** 接口返回的原始文本 */
        void onResult(String result);

        /** 网络或服务出错 */
        void onError();
    }

    private static MtopClient instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MtopCallback callback;

    public static synchronized MtopClient getInstance() {
        if (instance == null) {
            instance = new MtopClient();
        }
        return instance;
    }

    /** 结果到达时交给这里最后设置的回调 */
    public void setCallback(MtopCallback callback) {
        this.callback = callback;
    }

    /**
     * 查询订单详情
     *
     * @param cookie 淘宝登录 cookie（含 _m_h5_tk）
     * @param token _m_h5_tk 的令牌部分
     * @param orderNo 淘宝订单号
     */
    public void queryOrder(final String cookie, final String token, final String orderNo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = post(cookie, token, orderNo);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (result == null) {
                            callback.onError();
                        } else {
                            callback.onResult(result);
                        }
                    }
                });
            }
        }).start();
    }

    /** 返回响应文本，失败返回 null */
    private String post(String cookie, String token, String orderNo) {
        HttpURLConnection httpConn = null;
        BufferedReader br = null;
        OutputStreamWriter ows = null;
        try {
            String params = "cookie=" + URLEncoder.encode(String.valueOf(cookie), "utf-8")
                    + "&token=" + URLEncoder.encode(String.valueOf(token), "utf-8")
                    + "&orderNo=" + URLEncoder.encode(String.valueOf(orderNo), "utf-8");
            httpConn = (HttpURLConnection) new URL(ORDER_DETAIL_URL).openConnection();
            httpConn.setConnectTimeout(5 * 1000);
            httpConn.setReadTimeout(10 * 1000);
            httpConn.setUseCaches(false);
            httpConn.setDoOutput(true);
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Cookie", String.valueOf(cookie));
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            ows = new OutputStreamWriter(httpConn.getOutputStream(), "utf-8");
            ows.write(params);
            ows.flush();
            if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.logInfo("MtopClient", "HTTP " + httpConn.getResponseCode());
                return null;
            }
            br = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "utf-8"));
            StringBuilder sb = new StringBuilder();
            String temp;
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
            return sb.toString();
        } catch (IOException e) {
            LogUtil.logInfo("MtopClient", e);
            return null;
        } finally {
            try {
                if (ows != null) ows.close();
                if (br != null) br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (httpConn != null) httpConn.disconnect();
        }
    }
}
