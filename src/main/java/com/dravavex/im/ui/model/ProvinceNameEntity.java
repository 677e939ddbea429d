/*
 * Maps a two-level area tree. data lists ProvinceBean entries, each with a name and a children
 * list of ChildrenBean cities that carry only a name.
 */
package com.dravavex.im.ui.model;

import java.util.List;

/**
 * Provinces with their cities, for the area picker.
 */
public class ProvinceNameEntity extends BaseEntity {
    private List<ProvinceBean> data;

    public List<ProvinceBean> getData() {
        return data;
    }

    public void setData(List<ProvinceBean> data) {
        this.data = data;
    }

    public static class ProvinceBean {
        private String name;
        /**
         * This can be null for a province with no children field, so guard it before indexing into
         * the city list.
         */
        private List<ChildrenBean> children;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<ChildrenBean> getChildren() {
            return children;
        }

        public void setChildren(List<ChildrenBean> children) {
            this.children = children;
        }
    }

    public static class ChildrenBean {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
