/*
 * Holds one fund-flow record with every value, including amounts, time and balance, kept as a
 * string. Implementing Serializable lets an instance travel as a serializable extra in an Intent
 * or Bundle.
 */
package com.jaldania.buyerapp.entity;

import java.io.Serializable;

/**
 * 资金明细
 */
public class MoneyDetailEntity implements Serializable {
    String number;//流水号
    /**
     * The amount stays in the server's string form; any parsing or arithmetic falls to the code
     * that reads it, and the same holds for moneyleft.
     */
    String currentmoney;//本次交易金额
    String happentime;//发生时间
    String state;//状态标记
    String useType;//资金用途
    String remark;//备注
    String content;//内容
    String moneyleft;//账户余额

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCurrentmoney() {
        return currentmoney;
    }

    public void setCurrentmoney(String currentmoney) {
        this.currentmoney = currentmoney;
    }

    public String getHappentime() {
        return happentime;
    }

    public void setHappentime(String happentime) {
        this.happentime = happentime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUseType() {
        return useType;
    }

    public void setUseType(String useType) {
        this.useType = useType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMoneyleft() {
        return moneyleft;
    }

    public void setMoneyleft(String moneyleft) {
        this.moneyleft = moneyleft;
    }
}
