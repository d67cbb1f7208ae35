/*
 * Holds one order row with string fields for id, time, price, commission, state, type and image
 * path. setOrderID passes the id through AppUtils.formatZeroPadded with width 10 before storing
 * it. setProduct_imgpath prefixes "http:" to a non-empty path that does not start with "http".
 * Every other setter and every getter passes values through unchanged.
 */
package com.jaldania.buyerapp.entity;

import android.text.TextUtils;

import com.jaldania.buyerapp.util.AppUtils;

public class ItemOrderEntity {
    String orderID;
    String orderTime;
    String transaction_price;
    String commission;
    String orderState;
    String taskType;
    String product_imgpath;
    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {

        // getOrderID returns this formatted value, not the raw argument, so code comparing ids
        // should format them the same way first.
        this.orderID = AppUtils.formatZeroPadded( orderID,10);

    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getTransaction_price() {
        return transaction_price;
    }

    public void setTransaction_price(String transaction_price) {
        this.transaction_price = transaction_price;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getProduct_imgpath() {
        return product_imgpath;
    }

    public void setProduct_imgpath(String product_imgpath) {
        // Null and empty paths, and paths already starting with "http", are stored untouched.
        if (!TextUtils.isEmpty(product_imgpath)
                &&!product_imgpath.startsWith("http")) {
            this.product_imgpath = "http:"+product_imgpath;
        }else{
            this.product_imgpath = product_imgpath;
        }
    }
}
