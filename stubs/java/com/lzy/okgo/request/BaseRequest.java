// Stand-in for OkGo's request base class (com.lzy.okgo.request.BaseRequest): tag(..) and execute(FileCallback),
// which runs the request through OkHttp 3 and reports to the callback on the main thread.
package com.lzy.okgo.request;

import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest {

    protected final String url;
    protected Object tag;

    protected BaseRequest(String url) {
        this.url = url;
    }

    public BaseRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public String getUrl() {
        return url;
    }

    protected abstract Request buildRequest();

    public void execute(final FileCallback callback) {
        final BaseRequest self = this;
        Runnable before = new Runnable() {
            @Override
            public void run() {
                callback.onBefore(self);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            before.run();
        } else {
            OkGo.getInstance().getDelivery().post(before);
        }
        // OkGo's cache mode and cache time go unread here, while in the library each request takes
        // them from OkGo's settings.
        OkGo.getInstance().getOkHttpClient().newCall(buildRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.deliverError(call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callback.save(call, response);
            }
        });
    }
}
