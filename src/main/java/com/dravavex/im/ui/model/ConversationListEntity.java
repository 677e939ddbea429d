/*
 * Maps the server's conversation list response: the BaseEntity success flag and message, plus a
 * list of DataBean entries, one per conversation. Each entry carries the other party's id, name
 * and avatar, the last message text and time, a genre code, a top flag and an unread count.
 */
package com.dravavex.im.ui.model;

import java.util.List;

/**
 * Conversation list response.
 */
public class ConversationListEntity extends BaseEntity {
    /**
     * Gson leaves this null when the response has no data field, so check it before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Plain getters and setters let fields such as unreadMsgCount be filled in after parsing, on
     * the same object the response produced.
     */
    public static class DataBean {
        private String id;
        private String destId;
        private String destName;
        private String destAvatar;
        private String msgContent;
        /**
         * chatAt is a long and stays 0 when the response omits it.
         */
        private long chatAt;
        private String genre;       //10 好友, 20 群, 30 临时会话
        /**
         * top is an int rather than a boolean, so compare it as a number; it is 0 when absent.
         */
        private int top;
        private int unreadMsgCount; //本地会话的未读数

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDestId() {
            return destId;
        }

        public void setDestId(String destId) {
            this.destId = destId;
        }

        public String getDestName() {
            return destName;
        }

        public void setDestName(String destName) {
            this.destName = destName;
        }

        public String getDestAvatar() {
            return destAvatar;
        }

        public void setDestAvatar(String destAvatar) {
            this.destAvatar = destAvatar;
        }

        public String getMsgContent() {
            return msgContent;
        }

        public void setMsgContent(String msgContent) {
            this.msgContent = msgContent;
        }

        public long getChatAt() {
            return chatAt;
        }

        public void setChatAt(long chatAt) {
            this.chatAt = chatAt;
        }

        public String getGenre() {
            return genre;
        }

        public void setGenre(String genre) {
            this.genre = genre;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public int getUnreadMsgCount() {
            return unreadMsgCount;
        }

        public void setUnreadMsgCount(int unreadMsgCount) {
            this.unreadMsgCount = unreadMsgCount;
        }
    }
}
