/*
 * Describes one product entry with price, count and text strings, a verification flag and a list
 * of nested picture records. Every String getter, in both the outer class and ZengZhiPic, turns
 * null or empty into "", and getZengZhiPics turns a null list into an empty one, so readers never
 * see null. Setters store values unchanged. Both boolean flags start false until their setters
 * run.
 */
package com.jaldania.buyerapp.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DaBiaoGoodJpEntity {
    private String goodId;
    private String imgUrl;
    private String showPrice;
    private String cjPrice;
    private String singlePrice;
    private String goodCount;
    private String tkl;
    private boolean isVerifyTkl;
    private List<ZengZhiPic> zengZhiPics;

    public String getGoodId() {
        return TextUtils.isEmpty(goodId) ? "" : goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public String getImgUrl() {
        return TextUtils.isEmpty(imgUrl) ? "" : imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getShowPrice() {
        return TextUtils.isEmpty(showPrice) ? "" : showPrice;
    }

    public void setShowPrice(String showPrice) {
        this.showPrice = showPrice;
    }

    public String getCjPrice() {
        return TextUtils.isEmpty(cjPrice) ? "" : cjPrice;
    }

    public void setCjPrice(String cjPrice) {
        this.cjPrice = cjPrice;
    }

    public String getSinglePrice() {
        return TextUtils.isEmpty(singlePrice) ? "" : singlePrice;
    }

    public void setSinglePrice(String singlePrice) {
        this.singlePrice = singlePrice;
    }

    public String getGoodCount() {
        return TextUtils.isEmpty(goodCount) ? "" : goodCount;
    }

    public void setGoodCount(String goodCount) {
        this.goodCount = goodCount;
    }

    public String getTkl() {
        return TextUtils.isEmpty(tkl) ? "" : tkl;
    }

    public void setTkl(String tkl) {
        this.tkl = tkl;
    }

    public boolean isVerifyTkl() {
        return isVerifyTkl;
    }

    public void setVerifyTkl(boolean verifyTkl) {
        isVerifyTkl = verifyTkl;
    }

    public List<ZengZhiPic> getZengZhiPics() {
        // Returns a fresh empty list each time the field is null; to keep pictures added to it,
        // pass the list back through setZengZhiPics.
        return zengZhiPics == null ? new ArrayList<>() : zengZhiPics;
    }

    public void setZengZhiPics(List<ZengZhiPic> zengZhiPics) {
        this.zengZhiPics = zengZhiPics;
    }

    /**
     * One picture slot: a file name, an image string, a text string, and a flag recording whether
     * the upload succeeded. The flag changes only through setUploaded, so callers must set it once
     * an upload finishes.
     */
    public static class ZengZhiPic {
        private String fileName;
        private String pic;
        private String txt;
        private boolean isUploaded;//是否上传成功

        public String getFileName() {
            return TextUtils.isEmpty(fileName) ? "" : fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getPic() {
            return TextUtils.isEmpty(pic) ? "" : pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getTxt() {
            return TextUtils.isEmpty(txt) ? "" : txt;
        }

        public void setTxt(String txt) {
            this.txt = txt;
        }

        public boolean isUploaded() {
            return isUploaded;
        }

        /**
         * The parameter name differs from the field, so the assignment reaches isUploaded without
         * a this. qualifier.
         */
        public void setUploaded(boolean uploaded) {
            isUploaded = uploaded;
        }
    }
}
