/*
 * Maps the nearby users response: data is a PageBean whose content lists DataBean entries with
 * each user's id, nickname, avatar, signature and distance. PageBean and DataBean are both nested
 * directly in this class, so the page wrapper and the list item are separate types rather than one
 * inside the other.
 */
package com.dravavex.im.ui.model;

import java.util.List;

/**
 * Page of users near the current user; distance is in meters, as text.
 */
public class NearbyUserEntity extends BaseEntity {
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
        private String userId;
        private String nickname;
        private String avatar;
        private String signature;
        /**
         * distance is a String, so sorting users by distance needs a numeric parse; sorting the
         * text would put "100" before "20".
         */
        private String distance;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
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

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }
    }
}
