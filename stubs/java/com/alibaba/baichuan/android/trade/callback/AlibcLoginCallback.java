// Stand-in for the Alibaba Baichuan login callback (com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback).
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcLoginCallback {

    void onSuccess();

    void onFailure(int code, String msg);
}
