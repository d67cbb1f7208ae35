// Stand-in for the OkGo HTTP library (com.lzy.okgo.OkGo, 2.x), which is not served here. Only the members the
// app calls: init(Application) initialises, getInstance() gives the settings chain, get(url) starts a download
// request. The work is handed on to OkHttp 3.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.OkHttpClient;

public class OkGo {

    private static OkGo instance;
    private Application context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private OkHttpClient client;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1L;

    /** Initialises the library with the application. */
    public static void init(Application app) {
        getInstance().context = app;
    }

    /** The single instance whose setters configure the client. */
    public static synchronized OkGo getInstance() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    /** Connect timeout in ms. */
    public OkGo setConnectTimeout(int millis) {
        builder.connectTimeout(millis, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    /** Read timeout in ms. */
    public OkGo setReadTimeOut(int millis) {
        builder.readTimeout(millis, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    /** Write timeout in ms. */
    public OkGo setWriteTimeOut(int millis) {
        builder.writeTimeout(millis, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public OkGo setCacheMode(CacheMode mode) {
        cacheMode = mode;
        return this;
    }

    /** Cache time in ms, -1 for no expiry. */
    public OkGo setCacheTime(long millis) {
        cacheTime = millis;
        return this;
    }

    public OkGo setHostnameVerifier(HostnameVerifier verifier) {
        builder.hostnameVerifier(verifier);
        client = null;
        return this;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = builder.build();
        }
        return client;
    }

    public Handler getDelivery() {
        return mainHandler;
    }

    public Application getContext() {
        return context;
    }
}
