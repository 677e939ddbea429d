package com.dravavex.im.ui.model;

import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.List;

/**
 * Group member page used for transfer, admin choice and member removal.
 */
public class GroupAttornEntity extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<GroupMemberBean> content;

        public List<GroupMemberBean> getContent() {
            return content;
        }

        public void setContent(List<GroupMemberBean> content) {
            this.content = content;
        }
    }
}
