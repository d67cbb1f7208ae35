/*
 * Holds one announcement's id, publish time and title for display, with getters and setters for
 * each field and no further logic.
 */
package com.jaldania.buyerapp.entity;

/**
 * 公告
 */
public class NoticeEntity {
    int id;//信息ID
    String publishTime;//发布时间
    String title;//标题

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
