/*
 * Link row pairing one user index with one notice id, so a notice can belong to several users and
 * a user can have several notices; three boxed Long fields and no existence checks.
 */
package com.dravavex.im.ui.model.notice;

/**
 * 用户(BaseUserEntity 的 index)与通知(InviteMessageEntity 的 id)的多对多关联表。
 */
public class JoinStudentToEntity {

    /**
     * All three ids may be null; the empty constructor leaves them so.
     */
    private Long id;
    private Long userIndex;
    private Long noticeId;

    public JoinStudentToEntity() {
    }

    public JoinStudentToEntity(Long id, Long userIndex, Long noticeId) {
        this.id = id;
        this.userIndex = userIndex;
        this.noticeId = noticeId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(Long userIndex) {
        this.userIndex = userIndex;
    }

    public Long getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(Long noticeId) {
        this.noticeId = noticeId;
    }
}
