/*
 * Extends BaseEntity with a data list of RoomInfoBean items, shaped like RoomListEntity.
 */
package com.dravavex.im.ui.model;

import java.util.List;

public class RoomSearchListEntity extends BaseEntity {
    private List<RoomInfoBean> data;
    public List<RoomInfoBean> getData() {
        return data;
    }
    public void setData(List<RoomInfoBean> data) {
        this.data = data;
    }
}
