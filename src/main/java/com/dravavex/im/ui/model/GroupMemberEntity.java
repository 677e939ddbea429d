/*
 * Extends BaseEntity with a single data field, a list of GroupMemberBean items behind a plain
 * getter and setter.
 */
package com.dravavex.im.ui.model;

import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.List;

public class GroupMemberEntity extends BaseEntity{
    private List<GroupMemberBean> data;

    public List<GroupMemberBean> getData() {
        return data;
    }

    public void setData(List<GroupMemberBean> data) {
        this.data = data;
    }
}
