/*
 * Carries a group's details as plain fields for the group screens. It must stay Serializable,
 * because GroupDetailsEntity is Serializable through BaseEntity and holds this as its data field.
 * Flags such as openable, hinder and top are ints, not booleans.
 */
package com.dravavex.im.ui.model;

import java.io.Serializable;

/**
 * A group's details as the group screens show them.
 */
public class GroupInfoBean implements Serializable {
    private String name;
    private String avatar;
    private String qrUrl;
    private String notice;      //群公告
    /**
     * noticeAt is a long kept beside the notice text, and it reads 0 when the response has no such
     * field.
     */
    private long noticeAt;
    private int openable;
    private int hinder;         //是否接收群消息
    private int top;            //是否置顶
    private int count;          //群组人数
    /**
     * maxUsers is a String while count is an int, so comparing them means parsing maxUsers first,
     * and that parse fails on null or non-numeric text.
     */
    private String maxUsers;    //群组总人数上限
    /**
     * buddyCount is kept apart from count, and both default to 0 when absent.
     */
    private int buddyCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getQrUrl() {
        return qrUrl;
    }

    public void setQrUrl(String qrUrl) {
        this.qrUrl = qrUrl;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public long getNoticeAt() {
        return noticeAt;
    }

    public void setNoticeAt(long noticeAt) {
        this.noticeAt = noticeAt;
    }

    public int getOpenable() {
        return openable;
    }

    public void setOpenable(int openable) {
        this.openable = openable;
    }

    public int getHinder() {
        return hinder;
    }

    public void setHinder(int hinder) {
        this.hinder = hinder;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getMaxUsers() {
        return maxUsers;
    }

    public void setMaxUsers(String maxUsers) {
        this.maxUsers = maxUsers;
    }

    public int getBuddyCount() {
        return buddyCount;
    }

    public void setBuddyCount(int buddyCount) {
        this.buddyCount = buddyCount;
    }
}
