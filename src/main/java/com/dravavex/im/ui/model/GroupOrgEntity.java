/*
 * Maps a response listing a group's organizations, each a DataBean whose id, name, code and color
 * are all strings.
 */
package com.dravavex.im.ui.model;

import java.util.List;

/**
 * A group's organizations (ranks): name, code and color "0".."9".
 */
public class GroupOrgEntity extends BaseEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String id;
        private String name;
        private String code;
        /**
         * Color is kept as text, so any lookup must compare strings, just as with
         * RankColorEntity's String id; it is null when absent.
         */
        private String color;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }
}
