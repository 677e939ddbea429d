/*
 * Maps the friend search response into a flat list of DataBean results, each with an id, nickname
 * and avatar. Unlike the paged responses there is no content wrapper, so data is the list itself.
 */
package com.dravavex.im.ui.model;

import java.util.List;

/**
 * Users found by a friend search.
 */
public class QueryFriendEntity extends BaseEntity {
    /**
     * A search that finds no one can arrive as an empty list or as null data, so check for both.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String id;
        private String nickname;
        private String avatar;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
