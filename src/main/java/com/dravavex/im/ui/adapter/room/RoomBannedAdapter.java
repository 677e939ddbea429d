/*
 * Chat-room muting reuses GroupBannedAdapter unchanged, passing the context and the
 * GroupBannedEntity groups straight through.
 */
package com.dravavex.im.ui.adapter.room;

import android.content.Context;

import com.dravavex.im.ui.adapter.contacts.GroupBannedAdapter;
import com.dravavex.im.ui.model.GroupBannedEntity;

import java.util.List;

/**
 * 聊天室禁言：与群禁言相同的分组成员列表(组名、全选状态，成员头像、昵称、选中状态)。
 */
public class RoomBannedAdapter extends GroupBannedAdapter {

    public RoomBannedAdapter(Context context, List<GroupBannedEntity.DataBean> datas) {
        super(context, datas);
    }
}
