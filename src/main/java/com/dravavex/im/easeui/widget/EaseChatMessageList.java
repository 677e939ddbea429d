/*
 * Lists the messages of one conversation. init builds the adapter, and refresh does nothing until
 * init has run. Each refresh re-reads every message of the conversation on the main thread. Rows
 * come from the custom provider or default to the message row. The adapter is handed to every row
 * and exposes the click listener and the set of opened burn messages.
 */
package com.dravavex.im.easeui.widget;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dravavex.im.easeui.utils.EaseCommonUtils;
import com.dravavex.im.easeui.widget.chatrow.EaseChatRow;
import com.dravavex.im.easeui.widget.chatrow.EaseChatRowMessage;
import com.dravavex.im.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.HashSet;
import java.util.Set;

/**
 * 一个会话的消息列表。行由自定义行提供者(EaseCustomChatRowProvider)给出，没有时用默认的 EaseChatRowMessage。
 * refresh 可在任何线程调用，列表在主线程重读会话里的消息。
 */
public class EaseChatMessageList extends ListView {

    public interface MessageListItemClickListener {
        /** 返回 true 表示已处理，行不再做默认处理 */
        boolean onBubbleClick(EMMessage message);

        void onBubbleLongClick(EMMessage message, int position, float rawX, float rawY, View view);

        void onUserAvatarClick(String username);

        void onUserAvatarLongClick(String username);
    }

    private MessageAdapter adapter;
    private MessageListItemClickListener itemClickListener;

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** chatType 为 EaseConstant.CHATTYPE_*；customRowProvider 可为 null */
    public void init(String toChatUsername, int chatType, EaseCustomChatRowProvider customRowProvider) {
        adapter = new MessageAdapter(toChatUsername, chatType, customRowProvider);
        setAdapter(adapter);
        // The first load scrolls to the newest message.
        refreshSelectLast();
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        itemClickListener = listener;
    }

    public void refresh() {
        refresh(false);
    }

    /** 刷新并滚到最后一条 */
    public void refreshSelectLast() {
        refresh(true);
    }

    /** 滚到这条消息(在列表里时) */
    public void selectMessage(String msgId) {
        // Before init the null check makes this a no-op; otherwise it scans the loaded messages
        // linearly.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getMsgId().equals(msgId)) {
                setSelection(i);
                return;
            }
        }
    }

    private void refresh(final boolean selectLast) {
        if (adapter == null) {
            return;
        }
        // Calls from other threads are posted to the view's queue and re-enter this method on the
        // main thread, where the adapter and the ListView may be touched.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    refresh(selectLast);
                }
            });
            return;
        }
        adapter.refresh();
        // With no messages nothing is selected, which avoids setSelection(-1).
        if (selectLast && adapter.getCount() > 0) {
            setSelection(adapter.getCount() - 1);
        }
    }

    public class MessageAdapter extends BaseAdapter {
        /**
         * View types 0 and 1 are the default sent and received rows.
         */
        private static final int DEFAULT_ROW_TYPES = 2;

        private final String toChatUsername;
        private final EMConversation.EMConversationType conversationType;
        private final EaseCustomChatRowProvider customRowProvider;
        /**
         * Starts empty, so getCount is 0 until the first refresh.
         */
        private EMMessage[] messages = new EMMessage[0];
        /** 已点开看过的阅后即焚消息 */
        private final Set<String> openedBurnMessages = new HashSet<>();

        MessageAdapter(String toChatUsername, int chatType, EaseCustomChatRowProvider customRowProvider) {
            this.toChatUsername = toChatUsername;
            this.customRowProvider = customRowProvider;
            conversationType = EaseCommonUtils.getConversationType(chatType);
        }

        void refresh() {
            EMConversation conversation = EMClient.getInstance().chatManager()
                    .getConversation(toChatUsername, conversationType, true);
            // The array is a snapshot, so later changes to the conversation show only after the
            // next refresh.
            messages = conversation == null ? new EMMessage[0] : conversation.getAllMessages().toArray(new EMMessage[0]);
            notifyDataSetChanged();
        }

        public EMMessage[] getMessages() {
            return messages;
        }

        public MessageListItemClickListener getItemClickListener() {
            return itemClickListener;
        }

        public boolean isBurnOpened(EMMessage message) {
            return openedBurnMessages.contains(message.getMsgId());
        }

        public void openBurn(EMMessage message) {
            openedBurnMessages.add(message.getMsgId());
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.length;
        }

        @Override
        public EMMessage getItem(int position) {
            return messages[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return customRowProvider == null ? DEFAULT_ROW_TYPES
                    : DEFAULT_ROW_TYPES + customRowProvider.getCustomChatRowTypeCount();
        }

        /** 0 发出、1 收到，自定义行排在后面 */
        @Override
        public int getItemViewType(int position) {
            EMMessage message = messages[position];
            int customType = customRowProvider == null ? 0 : customRowProvider.getCustomChatRowType(message);
            if (customType > 0) {
                // Custom types 1..n map to view types 2..n+1: custom type 1 gives view type 2. A
                // custom type of 0 means the default row.
                return DEFAULT_ROW_TYPES - 1 + customType;
            }
            return message.direct() == EMMessage.Direct.SEND ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is built only when no view is recycled. A recycled row of the same view type
            // is reused and only rebound through setUpView, so each row must fully reset itself
            // there.
            if (convertView == null) {
                EaseChatRow row = customRowProvider == null ? null
                        : customRowProvider.getCustomChatRow(messages, position, this);
                // A provider may return null to leave this message to the default row.
                if (row == null) {
                    row = new EaseChatRowMessage(getContext(), messages[position], position, this, EaseChatMessageList.this);
                }
                convertView = row;
            }
            ((EaseChatRow) convertView).setUpView(messages[position], position);
            return convertView;
        }
    }
}
