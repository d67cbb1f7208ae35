/*
 * Carries a detail record of text and image strings, and its getters put display placeholders in
 * place of missing values. The four tkl-style text getters return "无" when their field is null or
 * empty, the image getters return "", and the image list getter returns an empty list instead of
 * null. Setters store values unchanged, so the substitution happens on every read and the fields
 * themselves may still hold null.
 */
package com.jaldania.buyerapp.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DaBiaoDetailHbJpEntity {
    private String jpTkl;
    private String imgUrl;
    private List<JpImgsEntity> jpimgs;
    private String tkl1;
    private String tkl2;
    private String tkl3;

    public String getJpTkl() {
        return TextUtils.isEmpty(jpTkl) ? "无" : jpTkl;
    }

    public void setJpTkl(String jpTkl) {
        this.jpTkl = jpTkl;
    }

    public List<JpImgsEntity> getJpimgs() {
        // A new empty list is returned on each call while the field is null, so anything added to
        // it is lost unless passed to setJpimgs.
        return jpimgs == null ? new ArrayList<>() : jpimgs;
    }

    public void setJpimgs(List<JpImgsEntity> jpimgs) {
        this.jpimgs = jpimgs;
    }

    public String getImgUrl() {
        return TextUtils.isEmpty(imgUrl) ? "" : imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTkl1() {
        return TextUtils.isEmpty(tkl1) ? "无" : tkl1;
    }

    public void setTkl1(String tkl1) {
        this.tkl1 = tkl1;
    }

    public String getTkl2() {
        return TextUtils.isEmpty(tkl2) ? "无" : tkl2;
    }

    public void setTkl2(String tkl2) {
        this.tkl2 = tkl2;
    }

    public String getTkl3() {
        return TextUtils.isEmpty(tkl3) ? "无" : tkl3;
    }

    public void setTkl3(String tkl3) {
        this.tkl3 = tkl3;
    }

    public static class JpImgsEntity {
        private String img;

        public String getImg() {
            return TextUtils.isEmpty(img) ? "" : img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }
}
