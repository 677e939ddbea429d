/*
 * Response model carrying a user's organization as a name and a color string inside a data bean;
 * accessors only, and nothing is checked or converted.
 */
package com.dravavex.im.ui.model;

/**
 * The organization (rank) of a user in a group: its name and color.
 */
public class UserOrgEntity extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * data stays null until setData runs, so check it before reading the name or color.
     */
    public static class DataBean {
        private String name;
        private String color;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }
}
