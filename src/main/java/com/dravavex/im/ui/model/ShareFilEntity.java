/*
 * Maps a paged response of a group's shared files: data is a PageBean whose content lists DataBean
 * entries with an id, file name, file URL, size, upload time and nickname. Size and upload time
 * arrive as text, not numbers.
 */
package com.dravavex.im.ui.model;

import java.util.List;

/**
 * Page of a group's shared files.
 */
public class ShareFilEntity extends BaseEntity {
    private PageBean data;

    public PageBean getData() {
        return data;
    }

    public void setData(PageBean data) {
        this.data = data;
    }

    public static class PageBean {
        private List<DataBean> content;

        public List<DataBean> getContent() {
            return content;
        }

        public void setContent(List<DataBean> content) {
            this.content = content;
        }
    }

    public static class DataBean {
        private String id;
        private String fileName;
        private String fileUrl;
        /**
         * fileSize is a String, so showing it in units or sorting by it requires parsing; text
         * sorting puts "900" after "1000".
         */
        private String fileSize;
        /**
         * fileUploadTime is also a String, and its format is set by the server, not here, so parse
         * it before any date arithmetic.
         */
        private String fileUploadTime;
        private String nickname;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public String getFileSize() {
            return fileSize;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }

        public String getFileUploadTime() {
            return fileUploadTime;
        }

        public void setFileUploadTime(String fileUploadTime) {
            this.fileUploadTime = fileUploadTime;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
