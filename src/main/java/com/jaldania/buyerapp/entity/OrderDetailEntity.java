/*
 * Holds the details of one order as a Serializable bean of mostly String fields, filled through
 * setters and read through getters. Several setters normalize what they store: the image-path
 * setters prefix 'http:' to non-empty values that do not already start with 'http', setTaskId
 * passes the value through AppUtils.formatZeroPadded with width 10, and setProductCountsPerTask
 * replaces null or empty with '1'. Some getters substitute defaults instead, returning an empty
 * list or an empty string. The fields are package-private, so code in the same package can assign
 * them directly and skip that normalization, and values read back are only normalized when the
 * setters were used.
 */
package com.jaldania.buyerapp.entity;

import android.text.TextUtils;

import com.jaldania.buyerapp.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serialization also writes the orderKeyInfo list, whose element type implements Serializable as
 * well.
 */
public class OrderDetailEntity implements Serializable{
    String huodongType;
    String shopName;
    String orderId;
    String sellerId;
    String taokeLink;//淘宝链接

    /**
     * Never returns null: when no list was set it hands back a fresh empty ArrayList that is not
     * stored, so items added to that result are lost; call setOrderKeyInfo to attach a list that
     * the entity keeps.
     */
    public List<OrderKeyInfoEntity> getOrderKeyInfo() {
        return orderKeyInfo==null?new ArrayList<OrderKeyInfoEntity>():orderKeyInfo;
    }

    public void setOrderKeyInfo(List<OrderKeyInfoEntity> orderKeyInfo) {
        this.orderKeyInfo = orderKeyInfo;
    }

    private List<OrderKeyInfoEntity> orderKeyInfo;//淘宝关键字任务



    String buyerId;
    String timingtime;//倒计时时间
    String buyerBenjin;//保证金
    String relationPic1;//对比图
    String relationPic2;//对比图
    String relationPic3;//对比图
    String relationPic4;//对比图
    String relationPic5;//对比图
    public String getTaokeLink() {
        return taokeLink;
    }

    public void setTaokeLink(String taokeLink) {
        this.taokeLink = taokeLink;
    }




    public String getRelationPic1() {
        return relationPic1;
    }

    /**
     * A non-empty value without an 'http' start gains 'http:' in front, so one beginning with two
     * slashes becomes a full address with that scheme; values already starting with 'http' (which
     * includes 'https') and null or empty values are stored unchanged. The other relationPic
     * setters and setProductPicPath apply the same rule.
     */
    public void setRelationPic1(String relationPic1) {
        if (!TextUtils.isEmpty(relationPic1) && !relationPic1.startsWith("http"))
            this.relationPic1 = "http:" + relationPic1;
        else
            this.relationPic1 = relationPic1;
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

    public void setRelationPic5(String relationPic5) {
        if (!TextUtils.isEmpty(relationPic5) && !relationPic5.startsWith("http"))
            this.relationPic5 = "http:" + relationPic5;
        else
            this.relationPic5 = relationPic5;
    }

    public String getRelationPic4() {
        return relationPic4;
    }

    public void setRelationPic4(String relationPic4) {
        if (!TextUtils.isEmpty(relationPic4) && !relationPic4.startsWith("http"))
            this.relationPic4 = "http:" + relationPic4;
        else
            this.relationPic4 = relationPic4;
    }

    public String getRelationPic3() {
        return relationPic3;
    }

    public void setRelationPic3(String relationPic3) {
        if (!TextUtils.isEmpty(relationPic3) && !relationPic3.startsWith("http"))
            this.relationPic3 = "http:" + relationPic3;
        else
            this.relationPic3 = relationPic3;
    }

    public String getRelationPic2() {
        return relationPic2;
    }

    public void setRelationPic2(String relationPic2) {
        if (!TextUtils.isEmpty(relationPic2) && !relationPic2.startsWith("http"))
            this.relationPic2 = "http:" + relationPic2;
        else
            this.relationPic2 = relationPic2;
    }

    public String getTimingtime() {
        return timingtime;
    }

    public void setTimingtime(String timingtime) {
        this.timingtime = timingtime;
    }

    public String getBuyerBenjin() {
        return buyerBenjin;
    }

    public void setBuyerBenjin(String buyerBenjin) {
        this.buyerBenjin = buyerBenjin;
    }

    String ifContainPostage;//是否包邮
    String moneyShow;//显示的款项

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

    String buyerCommission;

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
        // The stored id is whatever AppUtils.formatZeroPadded returns for the given value and a
        // width of 10, so getTaskId can differ from the string that was passed in.
        this.taskId = AppUtils.formatZeroPadded(taskId, 10);
    }

    String taskId;//任务编号
    String keyWordType;//关键字任务类型

    public String getKeyWordType() {
        // Null and empty both come back as an empty string, so callers can compare or concatenate
        // the result without a null check.
        return TextUtils.isEmpty(keyWordType)?"":keyWordType;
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
     * Same prefix rule as the relationPic setters: a non-empty value not beginning with 'http' is
     * stored with 'http:' added, while null, empty and 'https' values stay as they are.
     */
    public void setProductPicPath(String productPicPath) {
        if (!TextUtils.isEmpty(productPicPath) && !productPicPath.startsWith("http"))
            this.productPicPath = "http:" + productPicPath;
        else
            this.productPicPath = productPicPath;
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
        // Null or empty input falls back to '1', so once this setter has run the field is never
        // empty; it stays null only if the setter was never called.
        if (TextUtils.isEmpty(productCountsPerTask))
            this.productCountsPerTask = "1";
        else
            this.productCountsPerTask = productCountsPerTask;
    }

    String taskType;//任务类型
    String orderTime;//任务时间
    String orderState;//任务码
    String sellerMoney;//商家返款
    String productPicPath;//商品图片
    String transactionPrice;//商品金额
    String productCountsPerTask; //商品购买数量

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
