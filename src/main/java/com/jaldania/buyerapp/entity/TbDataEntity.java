/*
 * Holds seven int counters in private fields with plain getters and setters, so every value reads
 * as 0 until set. Setters store what they receive without range checks, so negative or very large
 * values pass straight through. Unlike the order and task entities, it is not Serializable.
 */
package com.jaldania.buyerapp.entity;

public class TbDataEntity {
    private int totalCounts;//承接总数
    private int deleteCounts;//恶意取消数量
    private int fxCount;//分享任务
    private int order2Receive;//待领取任务
    private int order2Deliver;//待履行
    private int taoqi;//淘气值
    private int level;//星级

    public int getTaoqi() {
        return taoqi;
    }

    public void setTaoqi(int taoqi) {
        this.taoqi = taoqi;
    }

    /**
     * The level is a plain int stored as given; nothing limits it to a range of star values.
     */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getTotalCounts() {
        return totalCounts;
    }

    public void setTotalCounts(int totalCounts) {
        this.totalCounts = totalCounts;
    }

    public int getDeleteCounts() {
        return deleteCounts;
    }

    public void setDeleteCounts(int deleteCounts) {
        this.deleteCounts = deleteCounts;
    }

    public int getFxCount() {
        return fxCount;
    }

    public void setFxCount(int fxCount) {
        this.fxCount = fxCount;
    }

    public int getOrder2Receive() {
        return order2Receive;
    }

    public void setOrder2Receive(int order2Receive) {
        this.order2Receive = order2Receive;
    }

    public int getOrder2Deliver() {
        return order2Deliver;
    }

    public void setOrder2Deliver(int order2Deliver) {
        this.order2Deliver = order2Deliver;
    }
}
