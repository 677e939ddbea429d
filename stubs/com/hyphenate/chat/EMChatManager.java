/**
 * Stand-in for the chat SDK's chat manager (no server can be had here): conversations are kept in memory per user.
 * A sent message is stored in the sender's conversation and a received copy in each receiver's; the receivers'
 * listeners are told at once when the receiver is the current user, else when that user next logs in.
 */
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the SDK, which sends over the network and reports back later on its own threads, this
 * class does its storing, its checks and its listener calls on the calling thread before a method
 * returns, and it keeps each user's conversations only in memory.
 */
public class EMChatManager {

    private final Map<String, Map<String, EMConversation>> stores = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    private synchronized Map<String, EMConversation> store(String user) {
        Map<String, EMConversation> store = stores.get(user);
        if (store == null) {
            store = new LinkedHashMap<>();
            stores.put(user, store);
        }
        return store;
    }

    private Map<String, EMConversation> mine() {
        String me = EMClient.getInstance().getCurrentUser();
        return me == null ? new LinkedHashMap<String, EMConversation>() : store(me);
    }

    private synchronized EMConversation conversation(String user, String id, EMConversation.EMConversationType type,
                                                     boolean create) {
        Map<String, EMConversation> store = store(user);
        EMConversation conversation = store.get(id);
        if (conversation == null && create) {
            conversation = new EMConversation(id, type);
            store.put(id, conversation);
        }
        return conversation;
    }

    /** The current user's conversation with this id, or null. */
    public EMConversation getConversation(String id) {
        synchronized (this) {
            return mine().get(id);
        }
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        String me = EMClient.getInstance().getCurrentUser();
        return me == null ? null : conversation(me, id, type, createIfNotExists);
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(mine());
    }

    /** Everything is already in memory. */
    public void loadAllConversations() {
    }

    /**
     * deleteMessages is ignored here. The conversation and its messages are dropped from memory
     * either way, whereas the SDK deletes the stored messages only when the flag is true.
     */
    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        return mine().remove(id) != null;
    }

    public void sendMessage(final EMMessage message) {
        final String me = EMClient.getInstance().getCurrentUser();
        if (me == null) {
            message.failed(EMError.USER_NOT_LOGIN, "not logged in");
            return;
        }
        message.setFrom(me);
        boolean cmd = message.getType() == EMMessage.Type.CMD;
        if (!cmd) {
            conversation(me, message.conversationId(), EMConversation.typeOf(message), true).insertMessage(message);
        }
        List<String> receivers = receivers(message);
        if (receivers == null) {
            message.failed(EMError.INVALID_ID, "no such group or chat room: " + message.getTo());
            return;
        }
        if (message.getChatType() == EMMessage.ChatType.Chat
                && EMClient.getInstance().contactManager().blackList(message.getTo()).contains(me)) {
            message.failed(EMError.USER_BLOCKED, "blocked by " + message.getTo());
            return;
        }
        if (message.getChatType() != EMMessage.ChatType.Chat && mutes(message.getTo()).contains(me)) {
            message.failed(EMError.USER_MUTED, "muted in " + message.getTo());
            return;
        }
        for (String user : receivers) {
            if (user.equals(me)) {
                continue;
            }
            final List<EMMessage> got = Collections.singletonList(message.receivedCopy());
            if (!cmd) {
                String id = message.getChatType() == EMMessage.ChatType.Chat ? me : message.getTo();
                conversation(user, id, EMConversation.typeOf(message), true).insertMessage(got.get(0));
            }
            EMClient.getInstance().tell(user, new Runnable() {
                @Override
                public void run() {
                    for (EMMessageListener listener : listeners) {
                        if (got.get(0).getType() == EMMessage.Type.CMD) {
                            listener.onCmdMessageReceived(got);
                        } else {
                            listener.onMessageReceived(got);
                        }
                    }
                }
            });
        }
        message.sent();
        for (EMMessageListener listener : listeners) {
            // In the SDK this comes when the receiver's device acknowledges delivery. Here it
            // comes at once after sending, and it goes to every registered listener.
            listener.onMessageDelivered(Collections.singletonList(message));
        }
    }

    /** Users the message goes to, or null when its group or room is unknown. */
    private List<String> receivers(EMMessage message) {
        switch (message.getChatType()) {
            case GroupChat:
                EMGroup group = EMClient.getInstance().groupManager().find(message.getTo());
                return group == null ? null : group.everyone();
            case ChatRoom:
                EMChatRoom room = EMClient.getInstance().chatroomManager().getChatRoom(message.getTo());
                return room == null ? null : room.everyone();
            default:
                return Collections.singletonList(message.getTo());
        }
    }

    private List<String> mutes(String id) {
        EMGroup group = EMClient.getInstance().groupManager().find(id);
        if (group != null) {
            return group.getMuteList();
        }
        return EMClient.getInstance().chatroomManager().getChatRoom(id).getMuteList();
    }

    /** Stores a message (e.g. a notice made on this device) in the current user's conversation. */
    public void saveMessage(EMMessage message) {
        String me = EMClient.getInstance().getCurrentUser();
        if (me != null) {
            conversation(me, message.conversationId(), EMConversation.typeOf(message), true).insertMessage(message);
        }
    }

    /** A message of the current user's, by id, or null. */
    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation conversation : mine().values()) {
            EMMessage message = conversation.getMessage(msgId, false);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    void tellRead(final EMMessage sent) {
        EMClient.getInstance().tell(sent.getFrom(), new Runnable() {
            @Override
            public void run() {
                for (EMMessageListener listener : listeners) {
                    listener.onMessageRead(Collections.singletonList(sent));
                }
            }
        });
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }
}
