/*
 * Carries the settings of one task as a Serializable bean of String fields plus two lists of
 * CompeteGoodsListEntity. Several setters normalize on the way in, prefixing 'http:' to image
 * paths that lack an 'http' start. Several getters substitute defaults on the way out, so reading
 * through the getters gives different results than reading the package-private fields directly.
 * The defaults differ by field: some getters return an empty string, some return '0', and the two
 * lists come back empty rather than null.
 */
package com.jaldania.buyerapp.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskInfoEntity implements Serializable{
    String transaction_price;
    String key_word_info;//关键字信息
    String product_location;//所在地
    String product_counts;//数量
    String order_message;//买家留言
    String good_reputation_type;
    String task_remark;//下单流程
    String price_low;//最低价
    String price_high;//最高价
    String sort_order;//下单方式
    String receiver_counts;//承接者数量
    String if_favorite;
    String product_url;//商品链接
    String task_counts_aday;
    String flow_counts_aday;//流量汇总

    /**
     * Null and empty both read as an empty string; the setter below stores the value untouched.
     */
    public String getCompareGoodsKeyWord() {
        return TextUtils.isEmpty(compareGoodsKeyWord)?"":compareGoodsKeyWord;
    }



    /**
     * Returns a new empty ArrayList when nothing was set; that list is not stored, so adding to it
     * does not change the entity. getCompeteGoodsList behaves the same way.
     */
    public List<CompeteGoodsListEntity> getGoodsAddList() {
        return goodsAddList==null?new ArrayList<CompeteGoodsListEntity>():goodsAddList;
    }

    public void setGoodsAddList(List<CompeteGoodsListEntity> goodsAddList) {
        this.goodsAddList = goodsAddList;
    }

    /**
     * goodsAddList and competeGoodsList are separate lists of the same element type; setting one
     * does not affect the other.
     */
    private List<CompeteGoodsListEntity> goodsAddList;

    public void setCompareGoodsKeyWord(String compareGoodsKeyWord) {
        this.compareGoodsKeyWord = compareGoodsKeyWord;
    }

    private String compareGoodsKeyWord;
    public List<CompeteGoodsListEntity> getCompeteGoodsList() {
        return competeGoodsList==null?new ArrayList<CompeteGoodsListEntity>():competeGoodsList;
    }

    public void setCompeteGoodsList(List<CompeteGoodsListEntity> competeGoodsList) {
        this.competeGoodsList = competeGoodsList;
    }

    private List<CompeteGoodsListEntity> competeGoodsList;

   String keyWord;//淘宝关键字任务类型

    public String getKeyWord() {
        // Maps null to an empty string on read, while the field itself keeps the raw value.
        return keyWord==null?"":keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    String specification;
    /**
     * This getter and those for payType, hd_task_type and tkl return the stored value unchanged,
     * which may be null.
     */
    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    String payType;
    String hd_task_type;
    public String getHd_task_type() {
        return hd_task_type;
    }

    public void setHd_task_type(String hd_task_type) {
        this.hd_task_type = hd_task_type;
    }

    public String getTkl() {
        return tkl;
    }

    public void setTkl(String tkl) {
        this.tkl = tkl;
    }

    public String getEwmPath() {
        return ewmPath;
    }

    public void setEwmPath(String ewmPath) {
        // A non-empty path that does not begin with 'http' is stored with 'http:' in front, e.g.
        // one that starts with two slashes; null, empty and values already starting with 'http' or
        // 'https' are kept as given.
        if (!TextUtils.isEmpty(ewmPath) && !ewmPath.startsWith("http"))
            this.ewmPath = "http:"+ewmPath;
        else
        this.ewmPath = ewmPath;
    }

    String ewmPath;//二维码图片路径
    String tkl;//淘口令


    @Override
    public String toString() {
        return "TaskInfoEntity{" +
                "transaction_price='" + transaction_price + '\'' +
                ", key_word_info='" + key_word_info + '\'' +
                ", product_location='" + product_location + '\'' +
                ", product_counts='" + product_counts + '\'' +
                ", order_message='" + order_message + '\'' +
                ", good_reputation_type='" + good_reputation_type + '\'' +
                ", task_remark='" + task_remark + '\'' +
                ", price_low='" + price_low + '\'' +
                ", price_high='" + price_high + '\'' +
                ", sort_order='" + sort_order + '\'' +
                ", receiver_counts='" + receiver_counts + '\'' +
                ", if_favorite='" + if_favorite + '\'' +
                ", product_url='" + product_url + '\'' +
                ", task_counts_aday='" + task_counts_aday + '\'' +
                ", flow_counts_aday='" + flow_counts_aday + '\'' +
                ", key_word_reputation_1='" + key_word_reputation_1 + '\'' +
                ", key_word_reputation_2='" + key_word_reputation_2 + '\'' +
                ", key_word_reputation_3='" + key_word_reputation_3 + '\'' +
                ", key_word_reputation_4='" + key_word_reputation_4 + '\'' +
                ", key_word_reputation_5='" + key_word_reputation_5 + '\'' +
                ", image_url_reputation_1='" + image_url_reputation_1 + '\'' +
                ", image_url_reputation_2='" + image_url_reputation_2 + '\'' +
                ", image_url_reputation_3='" + image_url_reputation_3 + '\'' +
                '}';
    }

    /**
     * The five review keyword fields are plain strings with no normalization, while only three
     * image fields exist and their setters apply the 'http:' prefix rule.
     */
    String key_word_reputation_1;
    String key_word_reputation_2;
    String key_word_reputation_3;
    String key_word_reputation_4;
    String key_word_reputation_5;

    public String getKey_word_reputation_1() {
        return key_word_reputation_1;
    }

    public void setKey_word_reputation_1(String key_word_reputation_1) {
        this.key_word_reputation_1 = key_word_reputation_1;
    }

    public String getKey_word_reputation_2() {
        return key_word_reputation_2;
    }

    public void setKey_word_reputation_2(String key_word_reputation_2) {
        this.key_word_reputation_2 = key_word_reputation_2;
    }

    public String getKey_word_reputation_3() {
        return key_word_reputation_3;
    }

    public void setKey_word_reputation_3(String key_word_reputation_3) {
        this.key_word_reputation_3 = key_word_reputation_3;
    }

    public String getKey_word_reputation_4() {
        return key_word_reputation_4;
    }

    public void setKey_word_reputation_4(String key_word_reputation_4) {
        this.key_word_reputation_4 = key_word_reputation_4;
    }

    public String getKey_word_reputation_5() {
        return key_word_reputation_5;
    }

    public void setKey_word_reputation_5(String key_word_reputation_5) {
        this.key_word_reputation_5 = key_word_reputation_5;
    }

    public String getImage_url_reputation_1() {
        return image_url_reputation_1;
    }

    public void setImage_url_reputation_1(String image_url_reputation_1) {
        // Same prefix rule as setEwmPath, shared by the other two image setters.
        if (!TextUtils.isEmpty(image_url_reputation_1) && !image_url_reputation_1.startsWith("http"))
            this.image_url_reputation_1 = "http:"+image_url_reputation_1;
        else
            this.image_url_reputation_1 = image_url_reputation_1;
    }

    public String getImage_url_reputation_2() {
        return image_url_reputation_2;
    }

    public void setImage_url_reputation_2(String image_url_reputation_2) {
        if (!TextUtils.isEmpty(image_url_reputation_2) && !image_url_reputation_2.startsWith("http"))
            this.image_url_reputation_2 = "http:"+image_url_reputation_2;
        else
        this.image_url_reputation_2 = image_url_reputation_2;
    }

    public String getImage_url_reputation_3() {
        return image_url_reputation_3;
    }

    public void setImage_url_reputation_3(String image_url_reputation_3) {
        if (!TextUtils.isEmpty(image_url_reputation_3) && !image_url_reputation_3.startsWith("http"))
            this.image_url_reputation_3 = "http:"+image_url_reputation_3;
        else
        this.image_url_reputation_3 = image_url_reputation_3;
    }

    /**
     * These three fields receive the 'http:' prefix only when written through the setters above,
     * not when assigned directly within the package.
     */
    String image_url_reputation_1;
    String image_url_reputation_2;
    String image_url_reputation_3;



    public String getProduct_url() {
        return product_url;
    }

    public void setProduct_url(String product_url) {
        this.product_url = product_url;
    }

    public String getTransaction_price() {
        return transaction_price;
    }

    public void setTransaction_price(String transaction_price) {
        this.transaction_price = transaction_price;
    }

    public String getKey_word_info() {
        return key_word_info;
    }

    public void setKey_word_info(String key_word_info) {
        this.key_word_info = key_word_info;
    }

    public String getProduct_location() {
        return product_location;
    }

    public void setProduct_location(String product_location) {
        this.product_location = product_location;
    }

    public String getProduct_counts() {
        return product_counts;
    }

    public void setProduct_counts(String product_counts) {
        this.product_counts = product_counts;
    }

    public String getOrder_message() {
        return order_message;
    }

    public void setOrder_message(String order_message) {
        this.order_message = order_message;
    }

    public String getGood_reputation_type() {
        return good_reputation_type;
    }

    public void setGood_reputation_type(String good_reputation_type) {
        this.good_reputation_type = good_reputation_type;
    }

    public String getTask_remark() {
        return task_remark;
    }

    public void setTask_remark(String task_remark) {
        this.task_remark = task_remark;
    }

    public String getPrice_low() {
        return price_low;
    }

    public void setPrice_low(String price_low) {
        this.price_low = price_low;
    }

    public String getPrice_high() {
        return price_high;
    }

    public void setPrice_high(String price_high) {
        this.price_high = price_high;
    }

    public String getSort_order() {
        return sort_order;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }

    public String getReceiver_counts() {
        return receiver_counts;
    }

    public void setReceiver_counts(String receiver_counts) {
        this.receiver_counts = receiver_counts;
    }

    public String getIf_favorite() {
        // Null or empty reads as '0', so callers get a non-empty string without a null check;
        // toString still prints the raw field.
        return TextUtils.isEmpty(if_favorite)?"0":if_favorite;
    }

    public void setIf_favorite(String if_favorite) {
        this.if_favorite = if_favorite;
    }

    public String getTask_counts_aday() {
        // Returns the stored value only when it is non-empty and has no '-' character, otherwise
        // '0'. For example '12' stays '12', while null, '', '-1' and '3-5' all read as '0'. The
        // result is not checked to be numeric, so 'abc' is returned unchanged.
        return (!TextUtils.isEmpty(task_counts_aday) && !task_counts_aday.contains("-"))?task_counts_aday:"0";
    }

    public void setTask_counts_aday(String task_counts_aday) {
        this.task_counts_aday = task_counts_aday;
    }

    public String getFlow_counts_aday() {
        // Mirrors getTask_counts_aday: an empty value or a '-' anywhere yields '0'.
        return (!TextUtils.isEmpty(flow_counts_aday) && !flow_counts_aday.contains("-"))?flow_counts_aday:"0";
    }

    public void setFlow_counts_aday(String flow_counts_aday) {
        this.flow_counts_aday = flow_counts_aday;
    }
}
