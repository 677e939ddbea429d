package com.dravavex.im.ui.model;

/**
 * Group details response; passed between screens as Serializable.
 */
public class GroupDetailsEntity extends BaseEntity {
    /**
     * GroupInfoBean must stay Serializable, or serializing this response fails.
     */
    private GroupInfoBean data;

    public GroupInfoBean getData() {
        return data;
    }

    public void setData(GroupInfoBean data) {
        this.data = data;
    }
}
