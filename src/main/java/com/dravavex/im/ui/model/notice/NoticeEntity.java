/*
 * Response model for one page of notices: a data bean whose content list holds one ContentBean per
 * notice. Every value, including type, status and the read marker, is kept as a String, so callers
 * compare codes such as "0", "1" or "20" as text. Nothing is parsed or validated, and a missing
 * data or content stays null.
 */
package com.dravavex.im.ui.model.notice;

import com.dravavex.im.ui.model.BaseEntity;

import java.util.List;

/**
 * Page of notices of one kind (system, station mail, temporary chat, chat room).
 */
public class NoticeEntity extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Null until setContent is called, so check it before iterating.
         */
        private List<ContentBean> content;

        public List<ContentBean> getContent() {
            return content;
        }

        public void setContent(List<ContentBean> content) {
            this.content = content;
        }
    }

    /**
     * One notice. readable "0" unread, "1" read; for chat room notices (type "20") status
     * "20" is an application, "30" passed, "40" refused, and flag the answer given to it.
     */
    public static class ContentBean {
        private String id;
        private String bid;
        /**
         * Notice kind as text; test it with equals, e.g. "20".equals(getType()), before reading
         * status and flag as an application state.
         */
        private String type;
        /**
         * "30".equals(getStatus()) tests a passed application, and putting the literal first
         * returns false for a null status instead of throwing.
         */
        private String status;
        private String flag;
        /**
         * Meant to hold "0" or "1", but any other string, or null, is stored unchanged.
         */
        private String readable;
        private String title;
        private String content;
        private String sender;
        private String receiver;
        /**
         * destId and destName are set independently, so one can be present without the other.
         */
        private String destId;
        private String destName;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getBid() {
            return bid;
        }

        public void setBid(String bid) {
            this.bid = bid;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public String getReadable() {
            return readable;
        }

        public void setReadable(String readable) {
            this.readable = readable;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getSender() {
            return sender;
        }

        public void setSender(String sender) {
            this.sender = sender;
        }

        public String getReceiver() {
            return receiver;
        }

        public void setReceiver(String receiver) {
            this.receiver = receiver;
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
    }
}
