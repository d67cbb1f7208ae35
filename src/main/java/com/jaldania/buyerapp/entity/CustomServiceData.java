/*
 * Holds one customer-service WeChat contact: a QR-code image URL and an account name, which have
 * getters, plus an id and a version, which can only be set.
 */
package com.jaldania.buyerapp.entity;

/**
 * 客服微信信息
 */
public class CustomServiceData {
    int id;
    String imgUrl;//二维码图片
    String name;//微信号
    int version;

    public void setId(int id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
