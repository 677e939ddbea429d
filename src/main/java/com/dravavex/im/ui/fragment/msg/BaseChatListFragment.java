/*
 * Reads the chat SDK's local conversations for the chat list fragments, which supply their own
 * refresh and page callback. loadConversationList copies the conversation map's values into a new
 * list, filters it, then sorts it, so callers can change the result without touching the SDK's
 * map.
 */
package com.dravavex.im.ui.fragment.msg;

import com.dravavex.im.base.BaseFragment;
import com.dravavex.im.ui.activity.msg.interfaces.OnSetDataListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话列表(全部、好友、群聊)的基类
 */
public abstract class BaseChatListFragment extends BaseFragment {

    /** 重新读取本地会话，上传有未读消息的会话并刷新列表 */
    public abstract void refreshMsg();

    /** 列表显示出来时回调它所在的页(0 全部、1 好友、2 群聊) */
    public abstract void setmOnSetDataListener(OnSetDataListener mOnSetDataListener);

    /**
     * 本地的单聊和群聊会话，有消息的才算，最新的在前。返回的列表可以修改。
     */
    protected List<EMConversation> loadConversationList() {
        List<EMConversation> list = new ArrayList<>();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // Dropping conversations that have no last message is also what lets the comparator
            // below call getLastMessage() with no null check.
            if (conversation.getType() != EMConversation.EMConversationType.ChatRoom && conversation.getLastMessage() != null) {
                list.add(conversation);
            }
        }
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                // b is compared before a, so larger times come first: times 100 and 200 sort as
                // 200, 100.
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        return list;
    }
}
