/*
 * Maps the chat room filter lists, areas or trades, into DataBean entries with an id, name, memo,
 * and created and modified times kept as text. One class serves both filter kinds, since their
 * entries share the same shape.
 */
package com.dravavex.im.ui.model;

import java.util.List;

/**
 * Chat room areas or trades (the filters of the room list); selected is local.
 */
public class RoomAddrAndTypeEntity extends BaseEntity {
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
        private String memo;
        /**
         * created and modified are Strings, not longs as chatAt is elsewhere, so parse them before
         * sorting or comparing.
         */
        private String created;
        private String modified;
        /**
         * This is false after parsing unless the JSON carries the key, so each fresh load clears
         * any earlier selection.
         */
        private boolean selected;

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

        public String getMemo() {
            return memo;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getModified() {
            return modified;
        }

        public void setModified(String modified) {
            this.modified = modified;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
