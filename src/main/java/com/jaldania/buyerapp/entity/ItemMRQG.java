/*
 * Represents a listed item whose price string is set once and read back in two parts. getPrice1
 * and getPrice2 each call AppUtils.splitPrice on the stored price. There is no plain price getter,
 * so setPrice must run before either split getter.
 */
package com.jaldania.buyerapp.entity;

import com.jaldania.buyerapp.util.AppUtils;

import java.io.Serializable;

public class ItemMRQG implements Serializable {
    String title;
    String goodId;
    String picPath;
    String price;
    String oldPrice;

    public String getRKSJ() {
        return RKSJ;
    }

    public void setRKSJ(String RKSJ) {
        this.RKSJ = RKSJ;
    }

    String RKSJ;//入库时间

    public String getQuan_surplus() {
        return Quan_surplus;
    }

    public void setQuan_surplus(String quan_surplus) {
        Quan_surplus = quan_surplus;
    }

    String Quan_surplus;//剩余量

    public String getPrice1() {
        // Recomputed from price on every call and cached in price1, so a later setPrice is always
        // reflected. For example, if splitPrice returned {"12", "50"}, getPrice1 would give "12"
        // and getPrice2 ".50".
        price1 = AppUtils.splitPrice(this.price)[0];
        return price1;
    }

    public String getPrice2() {
        price2 = "."+AppUtils.splitPrice(this.price)[1];
        return price2;
    }
    /**
     * Written only by the two split getters, so each stays null until its getter has been called.
     */
    String price1;
    String price2;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }
}
