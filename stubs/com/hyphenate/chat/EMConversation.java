/** Stand-in for the chat SDK's conversation (no server can be had here): one peer's, group's or room's messages in memory, in time order. */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK, whose conversations load messages from a local database in pages, this one keeps
 * all its messages in one time-sorted list in memory, and its counts and searches read only that
 * list.
 */
public class EMConversation {

    public enum EMConversationType { Chat, GroupChat, ChatRoom }

    public enum EMSearchDirection { UP, DOWN }

    private final String id;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    static EMConversationType typeOf(EMMessage message) {
        switch (message.getChatType()) {
            case GroupChat:
                return EMConversationType.GroupChat;
            case ChatRoom:
                return EMConversationType.ChatRoom;
            default:
                return EMConversationType.Chat;
        }
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            read(message);
        }
    }

    public synchronized void markMessageAsRead(String msgId) {
        int i = indexOf(msgId);
        if (i >= 0) {
            read(messages.get(i));
        }
    }

    /** Marks it read; the sender of a one-to-one message sees it acked and its listeners are told. */
    private void read(EMMessage message) {
        message.setUnread(false);
        EMMessage source = message.source;
        // Unlike the SDK, where marking a message read changes only local state and the read ack
        // is sent separately, here the first local read of a one-to-one message acks the sender's
        // copy and tells the sender's listeners.
        if (source != null && !source.acked && type == EMConversationType.Chat) {
            source.acked = true;
            EMClient.getInstance().chatManager().tellRead(source);
        }
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized EMMessage getMessage(String msgId, boolean markAsRead) {
        int i = indexOf(msgId);
        if (i < 0) {
            return null;
        }
        if (markAsRead) {
            read(messages.get(i));
        }
        return messages.get(i);
    }

    public synchronized void removeMessage(String msgId) {
        int i = indexOf(msgId);
        if (i >= 0) {
            messages.remove(i);
        }
    }

    public synchronized void clearAllMessages() {
        messages.clear();
    }

    /** Text messages containing keywords, before (UP) or after (DOWN) timeStamp, from one sender if given. */
    public synchronized List<EMMessage> searchMsgFromDB(String keywords, long timeStamp, int maxCount, String from,
                                                        EMSearchDirection direction) {
        List<EMMessage> found = new ArrayList<>();
        for (EMMessage message : messages) {
            boolean inTime = direction == EMSearchDirection.UP ? message.getMsgTime() <= timeStamp
                    : message.getMsgTime() >= timeStamp;
            if (inTime && (from == null || from.equals(message.getFrom()))
                    && message.getBody() instanceof EMTextMessageBody
                    && ((EMTextMessageBody) message.getBody()).getMessage().contains(keywords)) {
                found.add(message);
            }
        }
        if (found.size() > maxCount) {
            found = direction == EMSearchDirection.UP ? new ArrayList<>(found.subList(found.size() - maxCount, found.size()))
                    : new ArrayList<>(found.subList(0, maxCount));
        }
        return found;
    }

    /** Puts the message at its place by time; a message already held is left as it is. */
    public synchronized boolean insertMessage(EMMessage message) {
        if (indexOf(message.getMsgId()) >= 0) {
            return false;
        }
        int i = messages.size();
        while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime()) {
            i--;
        }
        messages.add(i, message);
        return true;
    }

    private int indexOf(String msgId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(msgId)) {
                return i;
            }
        }
        return -1;
    }
}
