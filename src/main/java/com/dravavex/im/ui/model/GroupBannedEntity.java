/*
 * Maps the mute-screen response as a list of named sections. Each section has a flag and its own
 * list of GroupMemberBean members, so one member list is built per section rather than one for the
 * whole group.
 */
package com.dravavex.im.ui.model;

import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.List;

/**
 * Members grouped for the mute screens; "all" marks a group whose members are all muted.
 */
public class GroupBannedEntity extends BaseEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String name;
        /**
         * Gson reads a JSON boolean here, and the flag is false when the key is absent.
         */
        private boolean all;
        /**
         * This can be null for a section that has no members field, so guard it before use.
         */
        private List<GroupMemberBean> members;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isAll() {
            return all;
        }

        public void setAll(boolean all) {
            this.all = all;
        }

        public List<GroupMemberBean> getMembers() {
            return members;
        }

        public void setMembers(List<GroupMemberBean> members) {
            this.members = members;
        }
    }
}
