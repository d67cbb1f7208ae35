package com.jaldania.buyerapp.activity.task;

import android.text.TextUtils;

import com.jaldania.buyerapp.util.TaoKouLingClient;

/**
 * 打标任务中辅带/竞品商品淘口令的核对：在后台线程取得链接页面或淘口令解析结果，
 * 含有商品ID即为核对成功。回调在后台线程执行
 */
public class TaskImageManager {

    /** 核对结果 */
    public interface UploadCallback {
        void onMatched(String type, int position, String tkl);

        void onMismatched(String type, int position, String key, String tkl);
    }

    private String type;// good 辅带商品，jp 竞品
    private int position;
    private String key;// 商品ID
    private String tkl;

    /** 设置下一次核对的商品 */
    public void setVerifyInfo(String type, int position, String key, String tkl) {
        this.type = type;
        this.position = position;
        this.key = key;
        this.tkl = tkl;
    }

    /** 打开淘口令里的链接核对 */
    public void checkByUrl(final String url, UploadCallback callback) {
        check(callback, new Source() {
            @Override
            public String fetch() {
                return TaoKouLingClient.postToUrl(url);
            }
        });
    }

    /** 用淘口令解析接口核对 */
    public void checkByDetail(final String tkl, UploadCallback callback) {
        check(callback, new Source() {
            @Override
            public String fetch() {
                return TaoKouLingClient.decodeViaApi(tkl);
            }
        });
    }

    /** 用淘口令解析网页核对 */
    public void checkByCompare(final String tkl, UploadCallback callback) {
        check(callback, new Source() {
            @Override
            public String fetch() {
                return TaoKouLingClient.decodeViaWebsite(tkl);
            }
        });
    }

    private interface Source {
        String fetch();
    }

    private void check(final UploadCallback callback, final Source source) {
        // 取当前设置的商品，后台执行期间再次设置不影响本次结果
        final String type = this.type;
        final int position = this.position;
        final String key = this.key;
        final String tkl = this.tkl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = source.fetch();
                if (!TextUtils.isEmpty(result) && result.contains(key)) {
                    callback.onMatched(type, position, tkl);
                } else {
                    callback.onMismatched(type, position, key, tkl);
                }
            }
        }).start();
    }
}
