/*
 * Holds one order's details as mutable string fields that are filled through setters, read back
 * through getters, and can be passed whole through Java serialization. Most setters store their
 * argument unchanged. The image setters give a scheme-less path an "http:" prefix, setTaskId
 * routes the id through AppUtils.formatZeroPadded with width 10, and setProductCountsPerTask puts
 * "1" in place of a blank count. Getters return the stored values as they are, except
 * getOrderKeyInfo, which hides a null list. No setter reads another field, so they can be called
 * in any order.
 */
package com.jaldania.buyerapp.entity;

import android.text.TextUtils;

import com.jaldania.buyerapp.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DBOrderDetailEntity implements Serializable {
    String orderId;//订单编号
    String transactionPrice;//成交额
    String productCountsPerTask;//当前商品数量
    String orderState;//订单状态
    String orderTime;//订单时间
    String taskType;//任务类型
    String sellerId;//卖家旺旺号
    String shopName;//店铺名称
    String sellerMoney;
    String timingtime;//定时执行的时间点

    String productPicPath;//图片路径

    /**
     * Five related image paths, each normalised by its own setter with the same rule as
     * productPicPath.
     */
    String relationPic1;
    String relationPic2;
    String relationPic3;
    String relationPic4;
    String relationPic5;

    /**
     * Stays null until setOrderKeyInfo is called; getOrderKeyInfo covers that case for readers.
     */
    private List<OrderKeyInfoEntity> orderKeyInfo;


    /**
     * Returns a fresh empty ArrayList while no list has been set, so callers can iterate without a
     * null check. Items added to that fresh list are not kept, so code that builds the list must
     * hand it to setOrderKeyInfo.
     */
    public List<OrderKeyInfoEntity> getOrderKeyInfo() {
        if (orderKeyInfo == null) {
            return new ArrayList<>();
        } else {
            return orderKeyInfo;
        }
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show through getOrderKeyInfo. Null is accepted and is later read back as an empty list.
     */
    public void setOrderKeyInfo(List<OrderKeyInfoEntity> orderKeyInfo) {
        this.orderKeyInfo = orderKeyInfo;
    }

    String taokeLink;


    public String getTaokeLink() {
        return taokeLink;
    }

    public void setTaokeLink(String taokeLink) {
        this.taokeLink = taokeLink;
    }


    String huodongType;

    public String getRelationPic1() {
        return relationPic1;
    }

    /**
     * A non-empty value that does not start with "http" gains the "http:" prefix, so a path
     * beginning with two slashes becomes a full http address. Values starting with "http" (which
     * includes "https"), and null or empty values, are stored unchanged.
     */
    public void setRelationPic1(String relationPic1) {
        if (!TextUtils.isEmpty(relationPic1) &&
                !relationPic1.startsWith("http")) {
            this.relationPic1 = "http:" + relationPic1;
        } else {
            this.relationPic1 = relationPic1;
        }
    }

    public String getHuodongType() {
        return huodongType;
    }

    public void setHuodongType(String huodongType) {
        this.huodongType = huodongType;
    }

    public String getRelationPic5() {
        return relationPic5;
    }

    /**
     * Same normalisation as setRelationPic1: a non-empty value without a leading "http" gets
     * "http:" in front.
     */
    public void setRelationPic5(String relationPic5) {
        if (!TextUtils.isEmpty(relationPic5) &&
                !relationPic5.startsWith("http")) {
            this.relationPic5 = "http:" + relationPic5;
        } else {
            this.relationPic5 = relationPic5;
        }
    }

    public String getRelationPic4() {
        return relationPic4;
    }

    public void setRelationPic4(String relationPic4) {
        if (!TextUtils.isEmpty(relationPic4) &&
                !relationPic4.startsWith("http")) {
            this.relationPic4 = "http:" + relationPic4;
        } else {
            this.relationPic4 = relationPic4;
        }
    }

    public String getRelationPic3() {
        return relationPic3;
    }

    public void setRelationPic3(String relationPic3) {
        if (!TextUtils.isEmpty(relationPic3) &&
                !relationPic3.startsWith("http")) {
            this.relationPic3 = "http:" + relationPic3;
        } else {
            this.relationPic3 = relationPic3;
        }
    }

    public String getRelationPic2() {
        return relationPic2;
    }

    public void setRelationPic2(String relationPic2) {
        if (!TextUtils.isEmpty(relationPic2) &&
                !relationPic2.startsWith("http")) {
            this.relationPic2 = "http:" + relationPic2;
        } else {
            this.relationPic2 = relationPic2;
        }
    }

    public String getTimingtime() {
        return timingtime;
    }

    public void setTimingtime(String timingtime) {
        this.timingtime = timingtime;
    }

    //押金支付金额
    String buyerBenjin;
    //是否包含邮费
    String ifContainPostage;
    //垫款信息
    String moneyShow;
    //佣金收取情况
    String buyerCommission;
    //买手旺旺号
    String buyerId;
    //任务编号
    String taskId;
    //关键词类型
    String keyWordType;

    public String getBuyerBenjin() {
        return buyerBenjin;
    }

    public void setBuyerBenjin(String buyerBenjin) {
        this.buyerBenjin = buyerBenjin;
    }

    public String getIfContainPostage() {
        return ifContainPostage;
    }

    public void setIfContainPostage(String ifContainPostage) {
        this.ifContainPostage = ifContainPostage;
    }

    public String getMoneyShow() {
        return moneyShow;
    }

    public void setMoneyShow(String moneyShow) {
        this.moneyShow = moneyShow;
    }

    public String getBuyerCommission() {
        return buyerCommission;
    }

    public void setBuyerCommission(String buyerCommission) {
        this.buyerCommission = buyerCommission;
    }

    public String getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(String buyerId) {
        this.buyerId = buyerId;
    }


    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        // The id is not stored raw: it passes through AppUtils.formatZeroPadded with width 10, so
        // getTaskId returns that formatted form rather than the value given here.
        this.taskId = AppUtils.formatZeroPadded(taskId, 10);
    }

    public String getKeyWordType() {
        return keyWordType;
    }

    public void setKeyWordType(String keyWordType) {
        this.keyWordType = keyWordType;
    }


    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getSellerMoney() {
        return sellerMoney;
    }

    public void setSellerMoney(String sellerMoney) {
        this.sellerMoney = sellerMoney;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getProductPicPath() {
        return productPicPath;
    }

    /**
     * Same prefix rule as the related-image setters, so getProductPicPath returns either null, an
     * empty string, or a value starting with "http".
     */
    public void setProductPicPath(String productPicPath) {
        if (!TextUtils.isEmpty(productPicPath) &&
                !productPicPath.startsWith("http"))
            this.productPicPath = "http:" + productPicPath;
        else this.productPicPath = productPicPath;
    }

    public String getTransactionPrice() {
        return transactionPrice;
    }

    public void setTransactionPrice(String transactionPrice) {
        this.transactionPrice = transactionPrice;
    }

    public String getProductCountsPerTask() {
        return productCountsPerTask;
    }

    public void setProductCountsPerTask(String productCountsPerTask) {
        // A null or empty count becomes "1", so once this setter has run getProductCountsPerTask
        // never returns null or empty. Any other string, including "0", is kept exactly as given.
        if (TextUtils.isEmpty(productCountsPerTask)) this.productCountsPerTask = "1";
        else this.productCountsPerTask = productCountsPerTask;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
