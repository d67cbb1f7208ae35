/*
 * Holds one goods list item as a Serializable bean with upper-case field names. Most String
 * getters use TextUtils.isEmpty to turn null or empty values into "", so display code can use them
 * without null checks. GOODS_COUNT is the one String getter that returns its raw value. Setters
 * store values unchanged, so the fields themselves may still be null.
 */
package com.jaldania.buyerapp.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 竞品商品列表项
 */
public class CompeteGoodsListEntity implements Serializable {

    /**
     * Prices and the count are kept as Strings; nothing in this class parses them as numbers.
     */
    private String SHOW_PRICE;
    private int GOODS_TYPE;
    private String GOODS_TITLE;
    private String ADD_SERVICE;
    private String GOODS_COUNT;
    private String GOODS_MAIN_PICTURE;
    /**
     * ID and GOODS_TYPE are primitive ints and read 0 when never set.
     */
    private int ID;
    private String RWBH;
    private String GOODS_URL;
    private String SINGLE_PRICE;

    public String getSHOW_PRICE() {
        // TextUtils.isEmpty is true for both null and "", so either comes back as ""; a value made
        // only of spaces is not empty and is returned as is.
        return TextUtils.isEmpty(SHOW_PRICE) ? "" : SHOW_PRICE;
    }

    public int getGOODS_TYPE() {
        return GOODS_TYPE;
    }

    public String getGOODS_TITLE() {
        return TextUtils.isEmpty(GOODS_TITLE) ? "" : GOODS_TITLE;
    }

    public String getADD_SERVICE() {
        return TextUtils.isEmpty(ADD_SERVICE) ? "" : ADD_SERVICE;
    }

    public String getGOODS_COUNT() {
        // Unlike the other String getters, this returns the field as stored, so it can be null.
        return GOODS_COUNT;
    }

    public String getGOODS_MAIN_PICTURE() {
        return TextUtils.isEmpty(GOODS_MAIN_PICTURE) ? "" : GOODS_MAIN_PICTURE;
    }

    public int getID() {
        return ID;
    }

    public String getRWBH() {
        return TextUtils.isEmpty(RWBH) ? "" : RWBH;
    }

    public String getGOODS_URL() {
        return TextUtils.isEmpty(GOODS_URL) ? "" : GOODS_URL;
    }

    public String getSINGLE_PRICE() {
        return TextUtils.isEmpty(SINGLE_PRICE) ? "" : SINGLE_PRICE;
    }

    public void setSHOW_PRICE(String SHOW_PRICE) {
        this.SHOW_PRICE = SHOW_PRICE;
    }

    public void setGOODS_TYPE(int GOODS_TYPE) {
        this.GOODS_TYPE = GOODS_TYPE;
    }

    public void setGOODS_TITLE(String GOODS_TITLE) {
        this.GOODS_TITLE = GOODS_TITLE;
    }

    public void setADD_SERVICE(String ADD_SERVICE) {
        this.ADD_SERVICE = ADD_SERVICE;
    }

    public void setGOODS_COUNT(String GOODS_COUNT) {
        this.GOODS_COUNT = GOODS_COUNT;
    }

    public void setGOODS_MAIN_PICTURE(String GOODS_MAIN_PICTURE) {
        this.GOODS_MAIN_PICTURE = GOODS_MAIN_PICTURE;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setRWBH(String RWBH) {
        this.RWBH = RWBH;
    }

    public void setGOODS_URL(String GOODS_URL) {
        this.GOODS_URL = GOODS_URL;
    }

    public void setSINGLE_PRICE(String SINGLE_PRICE) {
        this.SINGLE_PRICE = SINGLE_PRICE;
    }
}
