/*
 * Records one upload item: a long time value, a file name, an upload-success flag and several text
 * fields. String getters return "" in place of null or empty values. The time stays 0 and
 * uploadSuccess stays false until set, and setters store values unchanged.
 */
package com.jaldania.buyerapp.entity;

import android.text.TextUtils;

public class DbTaskHbEntity {
    /**
     * Stored exactly as given and never filled automatically, so it remains 0 until setTime is
     * called.
     */
    private long time;// 当前时间
    private String fileName;// 文件名称
    private boolean uploadSuccess;// 上传成功
    private String key;
    private String searchPic;
    private String tkl1;
    private String tkl2;
    private String tkl3;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getFileName() {
        return TextUtils.isEmpty(fileName) ? "" : fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isUploadSuccess() {
        return uploadSuccess;
    }

    public void setUploadSuccess(boolean uploadSuccess) {
        this.uploadSuccess = uploadSuccess;
    }

    public String getKey() {
        return TextUtils.isEmpty(key) ? "" : key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSearchPic() {
        return TextUtils.isEmpty(searchPic) ? "" : searchPic;
    }

    public void setSearchPic(String searchPic) {
        this.searchPic = searchPic;
    }

    public String getTkl1() {
        return TextUtils.isEmpty(tkl1) ? "" : tkl1;
    }

    public void setTkl1(String tkl1) {
        this.tkl1 = tkl1;
    }

    public String getTkl2() {
        return TextUtils.isEmpty(tkl2) ? "" : tkl2;
    }

    public void setTkl2(String tkl2) {
        this.tkl2 = tkl2;
    }

    public String getTkl3() {
        return TextUtils.isEmpty(tkl3) ? "" : tkl3;
    }

    public void setTkl3(String tkl3) {
        this.tkl3 = tkl3;
    }
}
