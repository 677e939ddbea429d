/*
 * Extends BaseEntity with a single data field holding a list of RoomInfoBean items.
 */
package com.dravavex.im.ui.model;

import java.util.List;

public class RoomListEntity extends BaseEntity{
    private List<RoomInfoBean> data;

    public List<RoomInfoBean> getData() {
        return data;
    }

    public void setData(List<RoomInfoBean> data) {
        this.data = data;
    }
}
