/*
 * Serializable record of one friend request or group invitation notice, kept locally and told
 * apart by its title. It holds plain fields with getters and setters, a no-argument constructor,
 * and an all-fields constructor whose parameters follow the field order. Nothing is checked or
 * normalized.
 */
package com.dravavex.im.ui.model.notice;

import java.io.Serializable;

/**
 * 好友申请、群邀请等通知，存在本地数据库中（按 title 区分）。
 * status 取值如 BEINVITEED、BEAGREED、BEREFUSED、AGREED、REFUSED、GROUPINVITATION、BEAPPLYED 等。
 */
public class InviteMessageEntity implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    static final long serialVersionUID = 48L;

    /**
     * Boxed, unlike time, so it can be null while no id has been assigned.
     */
    private Long id;
    private String title;
    private String from;
    /**
     * Milliseconds since the epoch as read by DateUtils: listSort orders notices by it, newest
     * first, and showDay turns it into a label.
     */
    private long time;
    private String reason;
    /**
     * Free text; nothing here limits it to the documented values, so comparisons elsewhere must
     * match the exact spelling.
     */
    private String status;
    private String groupId;
    private String groupName;
    private String groupInviter;

    public InviteMessageEntity() {
    }

    public InviteMessageEntity(Long id, String title, String from, long time, String reason,
            String status, String groupId, String groupName, String groupInviter) {
        this.id = id;
        this.title = title;
        this.from = from;
        this.time = time;
        this.reason = reason;
        this.status = status;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupInviter = groupInviter;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupInviter() {
        return groupInviter;
    }

    public void setGroupInviter(String groupInviter) {
        this.groupInviter = groupInviter;
    }
}
