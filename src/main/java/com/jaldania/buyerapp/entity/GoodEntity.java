/*
 * Holds one product listing as strings whose fields keep capitalised, underscored names such as
 * Quan_price and Commission_jihua, each with a getter and setter pair. Every setter except setPic
 * stores its argument unchanged, and every getter returns the stored value, null included. setPic
 * prefixes "http:" to a non-empty image path that does not start with "http". Fields are declared
 * in between the accessors, but where they are declared has no effect on behaviour.
 */
package com.jaldania.buyerapp.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class GoodEntity implements Serializable {
    /**
     * Field names start with capitals, so the setters assign without this. because their
     * lower-case parameter names do not shadow the fields.
     */
    String Title;//标题
    String IsTmall;
    String Quan_time;//优惠券周期
    String Pic;
    String Price;
    String Commission_queqiao;
    String Commission_jihua;
    String Cid;
    String GoodsID;
    String Introduce;
    String Quan_surplus;
    String D_title;
    /**
     * ali_click is the one lower-case field, so its setter needs this. because the parameter
     * shadows it.
     */
    String ali_click;

    /**
     * Returns null when setQuan_condition was never called; no getter in this class supplies a
     * default.
     */
    public String getQuan_condition() {
        return Quan_condition;
    }

    public void setQuan_condition(String quan_condition) {
        Quan_condition = quan_condition;
    }

    String Quan_condition;

    public String getQuan_price() {
        return Quan_price;
    }

    public void setQuan_price(String quan_price) {
        Quan_price = quan_price;
    }

    String Quan_price;

    public String getD_title() {
        return D_title;
    }

    public void setD_title(String d_title) {
        D_title = d_title;
    }

    public String getCommission_jihua() {
        return Commission_jihua;
    }

    public void setCommission_jihua(String commission_jihua) {
        Commission_jihua = commission_jihua;
    }

    public String getQuan_surplus() {
        return Quan_surplus;
    }

    public void setQuan_surplus(String quan_surplus) {
        Quan_surplus = quan_surplus;
    }

    /**
     * Sales_num is kept as text; any numeric use needs parsing by the caller, which must handle
     * null and non-numeric values.
     */
    public String getSales_num() {
        return Sales_num;
    }

    public void setSales_num(String sales_num) {
        Sales_num = sales_num;
    }

    String Sales_num;


    public String getOrg_Price() {
        return Org_Price;
    }

    public void setOrg_Price(String org_Price) {
        Org_Price = org_Price;
    }

    String Org_Price;

    public String getIntroduce() {
        return Introduce;
    }

    public void setIntroduce(String introduce) {
        Introduce = introduce;
    }

    public String getQuan_receive() {
        return Quan_receive;
    }

    public void setQuan_receive(String quan_receive) {
        Quan_receive = quan_receive;
    }

    String Quan_receive;

    public String getGoodsID() {
        return GoodsID;
    }

    public void setGoodsID(String goodsID) {
        GoodsID = goodsID;
    }

    public String getCid() {
        return Cid;
    }

    public void setCid(String cid) {
        Cid = cid;
    }

    public String getQuan_m_link() {
        return Quan_m_link;
    }

    public void setQuan_m_link(String quan_m_link) {
        Quan_m_link = quan_m_link;
    }

    String Quan_m_link;
    String Dsr;

    public String getDsr() {
        return Dsr;
    }

    public void setDsr(String dsr) {
        Dsr = dsr;
    }

    public String getQuan_id() {
        return Quan_id;
    }

    public void setQuan_id(String quan_id) {
        Quan_id = quan_id;
    }

    String Quan_id;

    public String getQuan_link() {
        return Quan_link;
    }

    public void setQuan_link(String quan_link) {
        Quan_link = quan_link;
    }

    String Quan_link;

    public String getQuan_time() {
        return Quan_time;
    }

    public void setQuan_time(String quan_time) {
        Quan_time = quan_time;
    }

    public String getIsTmall() {
        return IsTmall;
    }

    public void setIsTmall(String isTmall) {
        IsTmall = isTmall;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getPic() {
        return Pic;
    }

    public void setPic(String pic) {
        // A scheme-less path (non-empty, not starting with "http") gains the "http:" prefix. Null,
        // empty, http and https values are stored as they are, so getPic can still return null.
        if (!TextUtils.isEmpty(pic) &&
                !pic.startsWith("http"))
            Pic = "http:" + pic;
        else Pic = pic;
    }


    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getCommission_queqiao() {
        return Commission_queqiao;
    }

    public void setCommission_queqiao(String commission_queqiao) {
        Commission_queqiao = commission_queqiao;
    }

    public String getJihua_link() {
        return Jihua_link;
    }

    public void setJihua_link(String jihua_link) {
        Jihua_link = jihua_link;
    }

    String Jihua_link;

    public String getSellerID() {
        return SellerID;
    }

    public void setSellerID(String sellerID) {
        SellerID = sellerID;
    }

    String SellerID;

    public String getAli_click() {
        return ali_click;
    }

    public void setAli_click(String ali_click) {
        this.ali_click = ali_click;
    }
}
