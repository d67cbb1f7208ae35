/*
 * Plain holder of a last-page int, a picture count that starts at 0, and a list of RateItem;
 * unlike the order entities it is not Serializable.
 */
package com.jaldania.buyerapp.entity;

import java.util.ArrayList;

public class RateDetailEntity {
    int lastPage;
    int picNum=0;
    ArrayList<RateItem> rateItems;

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public int getPicNum() {
        return picNum;
    }

    public void setPicNum(int picNum) {
        this.picNum = picNum;
    }

    /**
     * Returns null until setRateItems is called.
     */
    public ArrayList<RateItem> getRateItems() {
        return rateItems;
    }

    public void setRateItems(ArrayList<RateItem> rateItems) {
        this.rateItems = rateItems;
    }
}
