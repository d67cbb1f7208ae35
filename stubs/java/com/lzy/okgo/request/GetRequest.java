// Stand-in for OkGo's GET request (com.lzy.okgo.request.GetRequest).
package com.lzy.okgo.request;

import okhttp3.Request;

public class GetRequest extends BaseRequest {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest() {
        return new Request.Builder().url(url).tag(tag).get().build();
    }
}
