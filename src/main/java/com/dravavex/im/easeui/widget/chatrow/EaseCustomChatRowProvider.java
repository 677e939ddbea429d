package com.dravavex.im.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

/**
 * 自定义消息行：聊天页通过它为特定消息(通话记录、名片、撤回提示...)提供自己的行。
 */
public interface EaseCustomChatRowProvider {

    /** 自定义行的种类数，要大于 getCustomChatRowType 返回的最大值 */
    int getCustomChatRowTypeCount();

    /** 这条消息的自定义行种类，大于 0；0 表示用默认的行 */
    int getCustomChatRowType(EMMessage message);

    /** 为 messages[position] 建一行；返回 null 时用默认的行 */
    EaseChatRow getCustomChatRow(EMMessage[] messages, int position, BaseAdapter adapter);
}
