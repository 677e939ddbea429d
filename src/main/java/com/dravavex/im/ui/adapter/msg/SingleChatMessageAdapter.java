/*
 * Adds nothing to WholeMessageAdapter, so single-chat rows get the same title, avatar, unread
 * badge, pin and delete handling as the full conversation list.
 */
package com.dravavex.im.ui.adapter.msg;

import android.content.Context;

import com.dravavex.im.ui.model.ConversationListEntity;

import java.util.List;

/**
 * 好友会话适配器，每行可置顶、删除；行的显示与全部会话相同(好友会话里没有群)
 */
public class SingleChatMessageAdapter extends WholeMessageAdapter {

    public SingleChatMessageAdapter(Context context, List<ConversationListEntity.DataBean> datas) {
        super(context, datas);
    }
}
