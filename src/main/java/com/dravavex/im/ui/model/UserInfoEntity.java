package com.dravavex.im.ui.model;

/**
 * User (or group) detail response; data is stored locally as a BaseUserEntity.
 */
public class UserInfoEntity extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * All fields come from BaseUserEntity. This empty subclass only names the type of data.
     */
    public static class DataBean extends BaseUserEntity {
    }
}
