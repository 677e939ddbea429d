/*
 * Maps a chat room details response whose data holds the room name, its notice text and the notice
 * time.
 */
package com.dravavex.im.ui.model;

/**
 * Chat room details response.
 */
public class RoomInfoEntity extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String name;
        private String notice;
        /**
         * noticeAt is a long that reads 0 when absent, so a 0 cannot be told apart from a time
         * that was actually sent as 0.
         */
        private long noticeAt;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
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
    }
}
