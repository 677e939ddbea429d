/*
 * Builds outgoing Hyphenate messages for a single conversation and sends them. The send* factory
 * methods only create a message addressed to toChatUsername. Nothing is sent until sendMessage is
 * called with it, and that call also applies the group or chat-room type taken from chatType.
 * sendTextMessage turns text with @ mentions into an @ message, which only group chats support and
 * which is null otherwise. The listener and delete methods work through the same EMClient chat
 * manager.
 */
package com.dravavex.im.ui;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.dravavex.im.easeui.EaseConstant;
import com.dravavex.im.easeui.model.EaseAtMessageHelper;
import com.dravavex.im.easeui.utils.EaseCommonUtils;
import com.dravavex.im.utils.LogUtils;

//消息创建与发送控制器
public class ImMessageManager {

    private static final String TAG = "huanxin.sendMsg";
    /**
     * Recipient of every message built here, whether a user id, group id or chat-room id; it stays
     * empty when the no-argument constructor is used.
     */
    private String toChatUsername = "";
    //2:群聊 3:聊天室
    private int chatType;

    public ImMessageManager() {

    }

    public ImMessageManager(String toChatUsername) {
        this.toChatUsername = toChatUsername;
    }

    public ImMessageManager(String toChatUsername, int chatType) {
        this.toChatUsername = toChatUsername;
        this.chatType = chatType;
    }

    /**
     * 创建文本消息，包含@时创建@消息
     */
    public EMMessage sendTextMessage(String content) {
        // Text with a mention takes the @ path, so in a non-group chat a message with an @ name
        // comes back null instead of as plain text.
        if (EaseAtMessageHelper.get().containsAtUsername(content)) {
            return sendAtMessage(content);
        }
        return EMMessage.createTxtSendMessage(content, toChatUsername);
    }

    /**
     * 创建@消息，仅支持群聊
     */
    public EMMessage sendAtMessage(String content) {
        EMMessage message;
        // Only group chats get an @ list, and the null returned here makes sendMessage skip the
        // send.
        if (chatType != EaseConstant.CHATTYPE_GROUP) {
            LogUtils.e(TAG, "only support group chat message");
            message = null;
        } else {
            message = EMMessage.createTxtSendMessage(content, toChatUsername);
            EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
            // The value all is used only when the group is known locally, the current user owns it
            // and the text has the at-all marker. Otherwise the attribute holds a JSON array of
            // the mentioned usernames, so two names give a two-element array.
            if (group != null && EMClient.getInstance().getCurrentUser().equals(group.getOwner())
                    && EaseAtMessageHelper.get().containsAtAll(content)) {
                message.setAttribute("em_at_list", "all");
            } else {
                message.setAttribute("em_at_list", EaseAtMessageHelper.get().atListToJsonArray(EaseAtMessageHelper.get().getAtMessageUsernames(content)));
            }
        }
        return message;
    }

    public EMMessage sendBigExpressionMessage(String name, String identityCode) {
        return EaseCommonUtils.createExpressionMessage(toChatUsername, name, identityCode);
    }

    public EMMessage sendVoiceMessage(String filePath, int length) {
        return EMMessage.createVoiceSendMessage(filePath, length, toChatUsername);
    }

    public EMMessage sendImageMessage(String imagePath) {
        return EMMessage.createImageSendMessage(imagePath, false, toChatUsername);
    }

    public EMMessage sendLocationMessage(double latitude, double longitude, String locationAddress) {
        return EMMessage.createLocationSendMessage(latitude, longitude, locationAddress, toChatUsername);
    }

    public EMMessage sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
        return EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, toChatUsername);
    }

    public EMMessage sendFileMessage(String filePath) {
        return EMMessage.createFileSendMessage(filePath, toChatUsername);
    }

    public EMMessage sendCMDMessage(String action) {
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        // Group chat is set here, while a chat-room type is applied only later by sendMessage.
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
        cmdMsg.setTo(toChatUsername);
        cmdMsg.addBody(cmdBody);
        return cmdMsg;
    }

    public void sendMessage(EMMessage message) {
        // Returning on null is what lets a rejected @ message from sendAtMessage pass through
        // without error.
        if (message == null) {
            return;
        }
        // A chatType that is neither the group nor the chat-room constant, including the default
        // of an object built without one, leaves the message's chat type as it was created.
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == EaseConstant.CHATTYPE_CHATROOM) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    public void addMessageListener(EMMessageListener emMsgListener) {
        EMClient.getInstance().chatManager().addMessageListener(emMsgListener);
    }

    public void removeMessageListener(EMMessageListener emMsgListener) {
        EMClient.getInstance().chatManager().removeMessageListener(emMsgListener);
    }

    //删除单条消息
    public void deleteSingleMessage(String msgId) {
        // Deletes the message with this id from the conversation with toChatUsername.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        conversation.removeMessage(msgId);
    }
}
