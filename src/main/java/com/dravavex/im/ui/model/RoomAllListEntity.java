/*
 * Maps a paged chat room response whose rooms are RoomInfoBean objects in data.content, so reading
 * them needs a null check on both data and content.
 */
package com.dravavex.im.ui.model;

import java.util.List;

/**
 * Page of chat rooms.
 */
public class RoomAllListEntity extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<RoomInfoBean> content;

        public List<RoomInfoBean> getContent() {
            return content;
        }

        public void setContent(List<RoomInfoBean> content) {
            this.content = content;
        }
    }
}
