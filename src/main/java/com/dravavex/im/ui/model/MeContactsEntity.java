/*
 * Extends BaseEntity with a single data field, a list of GroupMemberBean items, shaped exactly
 * like GroupMemberEntity.
 */
package com.dravavex.im.ui.model;

import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.List;

public class MeContactsEntity extends BaseEntity {
    private List<GroupMemberBean> data;

    public List<GroupMemberBean> getData() {
        return data;
    }
    public void setData(List<GroupMemberBean> data) {
        this.data = data;
    }
}
