/*
 * Describes one item in a list of search results through text, price, count and flag fields.
 * Getters and setters read and write the fields with no normalization, so image and detail paths
 * are stored exactly as given, unlike the order and task entities that prefix 'http:'. The class
 * is not Serializable, and toString prints all fourteen fields on one line.
 */
package com.jaldania.buyerapp.entity;

public class SearchResultEntity {

    String title;
    String goodId;
    String goodImagePath;
    String goodDetailUrl;
    float priceNow;
    /**
     * Capitalized field name; getPriceOld and setPriceOld are its accessors, and setPriceOld can
     * assign it without 'this' because its parameter is spelled priceOld.
     */
    float PriceOld;
    /**
     * The numeric counters and the two flags below default to 0 and false until their setters run.
     */
    int payNumber;//销量
    int commentNumber;//评论数量
    float freight;//运费
    String address;//快递地址
    int goodIndex;
    boolean isB2c;
    boolean isHot; //是否为飙升宝贝
    int coinLimit;  // 淘气值
    @Override
    public String toString() {
        return "SearchResultEntity{" +
                "title='" + title + '\'' +
                ", goodId='" + goodId + '\'' +
                ", goodImagePath='" + goodImagePath + '\'' +
                ", goodDetailUrl='" + goodDetailUrl + '\'' +
                ", priceNow=" + priceNow +
                ", PriceOld=" + PriceOld +
                ", payNumber=" + payNumber +
                ", commentNumber=" + commentNumber +
                ", freight=" + freight +
                ", address='" + address + '\'' +
                ", goodIndex=" + goodIndex +
                ", isB2c=" + isB2c +
                ", isHot=" + isHot +
                ", coinLimit=" + coinLimit +
                '}';
    }

    public int getCoinLimit() {
        return coinLimit;
    }

    public void setCoinLimit(int coinLimit) {
        this.coinLimit = coinLimit;
    }

    public boolean isHot() {
        return isHot;
    }

    /**
     * The boolean setters are named setIsHot and setIsB2c while the getters are isHot and isB2c,
     * so code that looks up setters by name must use these forms.
     */
    public void setIsHot(boolean isHot) {
        this.isHot = isHot;
    }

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

    public String getGoodImagePath() {
        return goodImagePath;
    }

    public void setGoodImagePath(String goodImagePath) {
        this.goodImagePath = goodImagePath;
    }

    public String getGoodDetailUrl() {
        return goodDetailUrl;
    }

    public void setGoodDetailUrl(String goodDetailUrl) {
        this.goodDetailUrl = goodDetailUrl;
    }

    public float getPriceNow() {
        return priceNow;
    }

    public void setPriceNow(float priceNow) {
        this.priceNow = priceNow;
    }

    public float getPriceOld() {
        return PriceOld;
    }

    public void setPriceOld(float priceOld) {
        PriceOld = priceOld;
    }

    public int getPayNumber() {
        return payNumber;
    }

    public void setPayNumber(int payNumber) {
        this.payNumber = payNumber;
    }

    public int getCommentNumber() {
        return commentNumber;
    }

    public void setCommentNumber(int commentNumber) {
        this.commentNumber = commentNumber;
    }

    public float getFreight() {
        return freight;
    }

    public void setFreight(float freight) {
        this.freight = freight;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getGoodIndex() {
        return goodIndex;
    }

    public void setGoodIndex(int goodIndex) {
        this.goodIndex = goodIndex;
    }

    public boolean isB2c() {
        return isB2c;
    }

    public void setIsB2c(boolean isB2c) {
        this.isB2c = isB2c;
    }
}
