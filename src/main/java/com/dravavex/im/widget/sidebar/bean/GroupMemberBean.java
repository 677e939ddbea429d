/*
 * Holds one list entry's fields with plain getters and setters, except that getNickname prefers
 * the remark. PinyinComparator orders entries by sortLetters. SidebarAdapter uses sortLetters for
 * headings, selected for the check mark and id to decide whether to offer the add button.
 */
package com.dravavex.im.widget.sidebar.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 联系人 / 群成员 / 群(列表项)：服务器 JSON 由 Gson 解析，sortLetters、selected 由界面填写。
 */
public class GroupMemberBean implements Serializable {
    private String id;
    private String nickname;
    /** 我给好友设的备注(联系人) */
    private String remark;
    private String name;
    private String avatar;
    private String loginName;
    /** 群内身份：10 群主，20 管理员，30 成员 */
    private String membership;
    /** 我在该群的身份(群列表)：10 群主，20 管理员，30 成员 */
    private String genre;
    /** 名片是否公开：1 公开，0 不公开 */
    private int openable;
    /** 群人数(群列表) */
    private int count;
    private boolean banned;
    /**
     * Drawn only while SidebarAdapter's setShow(true) is on: a blue check icon when true and a
     * gray one when false.
     */
    private boolean selected;
    /** 拼音首字母(A-Z 或 #) */
    private String sortLetters;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** 设了备注时显示备注，否则显示昵称(同 BaseUserEntity.getNickname) */
    public String getNickname() {
        // An empty or null remark falls back to nickname, so setNickname has no visible effect
        // while a remark is set.
        return TextUtils.isEmpty(remark) ? nickname : remark;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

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

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getMembership() {
        return membership;
    }

    public void setMembership(String membership) {
        this.membership = membership;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getOpenable() {
        return openable;
    }

    public void setOpenable(int openable) {
        this.openable = openable;
    }

    /**
     * The group's head count, unrelated to the adapter's getCount of rows.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isBanned() {
        return banned;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    /**
     * Left null, the member sorts into the "#" group and gets no heading in SidebarAdapter.
     */
    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
