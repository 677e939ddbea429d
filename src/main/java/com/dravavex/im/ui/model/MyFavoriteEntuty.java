/*
 * Maps the paged favorites response. The saved items sit in data.content as ContentBean objects,
 * each with its type, text or file name, file URL, thumbnail, duration, an address, a name and
 * avatar, a destination id and a created time. Among the nested types only ContentBean implements
 * Serializable, so single items can be serialized on their own, but the DataBean page wrapper
 * cannot.
 */
package com.dravavex.im.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Page of the user's saved (favorite) messages.
 */
public class MyFavoriteEntuty extends BaseEntity {
    /**
     * This is null when the response omits data, so getData().getContent() needs a null check at
     * each level.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Each element is a ContentBean, and the list can be null when the response has no content
         * field.
         */
        private List<ContentBean> content;

        public List<ContentBean> getContent() {
            return content;
        }

        public void setContent(List<ContentBean> content) {
            this.content = content;
        }

        /** One saved message; type is the message type, content its text or file name. */
        public static class ContentBean implements Serializable {
            private String id;
            private String type;
            private String content;
            private String fileUrl;
            private String fileThumb;
            /**
             * fileDuration is kept as a String, so it must be parsed before any arithmetic and may
             * be null.
             */
            private String fileDuration;
            private String addr;
            private String name;
            private String avatar;
            private String destId;
            /**
             * created is a long and reads 0 when the field is missing, which a date display would
             * show as the epoch start.
             */
            private long created;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getFileUrl() {
                return fileUrl;
            }

            public void setFileUrl(String fileUrl) {
                this.fileUrl = fileUrl;
            }

            public String getFileThumb() {
                return fileThumb;
            }

            public void setFileThumb(String fileThumb) {
                this.fileThumb = fileThumb;
            }

            public String getFileDuration() {
                return fileDuration;
            }

            public void setFileDuration(String fileDuration) {
                this.fileDuration = fileDuration;
            }

            public String getAddr() {
                return addr;
            }

            public void setAddr(String addr) {
                this.addr = addr;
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

            public String getDestId() {
                return destId;
            }

            public void setDestId(String destId) {
                this.destId = destId;
            }

            public long getCreated() {
                return created;
            }

            public void setCreated(long created) {
                this.created = created;
            }
        }
    }
}
