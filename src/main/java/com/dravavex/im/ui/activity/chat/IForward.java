/*
 * Forwards one stored chat message, or sends new text or a contact card, to a list of recipients
 * through the Hyphenate chat SDK. forwardMessage looks the message up by id and picks a send
 * method by its type. Each send method builds one new message per recipient and passes it to
 * sendMessage. Every send path ends in sendMessage, which runs the helper's attribute hook, sets
 * the group or chat room type from chatType, and hands the message to the SDK. The constructor
 * makes the object its own helper, so that hook is this class's empty onSetMessageAttributes.
 */
package com.dravavex.im.ui.activity.chat;

import android.view.View;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.util.EMLog;
import com.dravavex.im.easeui.EaseConstant;
import com.dravavex.im.easeui.model.EaseAtMessageHelper;
import com.dravavex.im.easeui.ui.EaseChatFragment;
import com.dravavex.im.easeui.utils.EaseCommonUtils;
import com.dravavex.im.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.io.File;
import java.util.ArrayList;

public class IForward implements EaseChatFragment.EaseChatFragmentHelper {


    /**
     * Id of the message to forward, resolved through the SDK chat manager in forwardMessage.
     */
    private String msgId;
    /**
     * Recipient ids. Every send method except sendCardTextMessage loops over this list, so
     * forwarding to three ids sends three messages. For group text with mentions these are used as
     * group ids, since sendAtMessage looks each one up as a group.
     */
    private ArrayList<String> toChatUsernames;
    /**
     * Checked against EaseConstant.CHATTYPE_GROUP and CHATTYPE_CHATROOM. One value covers all
     * recipients, so a single call cannot mix single chats with groups.
     */
    private int chatType;

    public IForward(String msgId, ArrayList<String> toChatUsernames, int chatType) {
        this.msgId = msgId;
        this.toChatUsernames = toChatUsernames;
        this.chatType = chatType;
        // With this object as its own helper, sendMessage calls the empty onSetMessageAttributes
        // below. setChatFragmentHelper can replace it later.
        setChatFragmentHelper(this);
    }

    public void sendText(String text) {
        sendTextMessage(text);
    }

    public void forwardMessage() {
        //转发消息
        EMMessage emMessage = EMClient.getInstance().chatManager().getMessage(msgId);
        // The type of the looked-up message decides which send method rebuilds it for the
        // recipients.
        EMMessage.Type type = emMessage.getType();
        switch (type) {
            case TXT:
                // A big expression is a text message flagged with em_is_big_expression. Its text
                // and em_expression_id are resent as an expression message, not as plain text.
                if (emMessage.getBooleanAttribute("em_is_big_expression",
                        false)) {
                    //大表情
                    sendBigExpressionMessage(((EMTextMessageBody) emMessage.getBody()).getMessage(),
                            emMessage.getStringAttribute("em_expression_id", null));
                } else {
                    //普通文本消息
                    String content = ((EMTextMessageBody) emMessage.getBody()).getMessage();
                    sendTextMessage(content);
                }
                break;
            case IMAGE:
                //图片消息

                String filePath = ((EMImageMessageBody) emMessage.getBody()).getLocalUrl();
                // With no local path the image is not forwarded at all. With a path whose file is
                // gone, the thumbnail path is sent instead.
                if (filePath != null) {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        // 不存在大图发送缩略图
                        filePath = ((EMImageMessageBody) emMessage.getBody()).thumbnailLocalPath();
                    }
                    sendImageMessage(filePath);
                }
                break;
            case LOCATION:
                //位置消息
                EMLocationMessageBody locationBody = (EMLocationMessageBody) emMessage.getBody();
                if (locationBody != null) {
                    sendLocationMessage(locationBody.getLatitude(), locationBody.getLongitude(),
                            locationBody.getAddress());
                }

                break;
            case FILE:
                //普通文件消息
                EMNormalFileMessageBody fileMessageBody = (EMNormalFileMessageBody) emMessage.getBody();
                // The new file message points at the original message's local path.
                sendFileMessage(fileMessageBody.getLocalUrl());
                break;
            case VIDEO:
                EMVideoMessageBody videoBody = (EMVideoMessageBody) emMessage.getBody();
                sendVideoMessage(videoBody.getLocalUrl(), videoBody.getLocalThumb(), videoBody.getDuration());
                break;
            case VOICE:
                //音频消息，不支持转发
                break;
        }
        // This runs after the switch for every type, including voice, which sends nothing. If the
        // source message came from a chat room, the room named by its getTo() is left.
        if (emMessage.getChatType() == EMMessage.ChatType.ChatRoom) {
            EMClient.getInstance().chatroomManager().leaveChatRoom(emMessage.getTo());
        }
    }

    /**
     * Builds a contact card: a text message with the fixed body "(mingpian)" plus the userId,
     * userPic, userName and mingpian attributes that ChatRowBusinessCardCall reads to draw the
     * card. Unlike the other send methods it goes only to the username argument, not to
     * toChatUsernames. It still takes its chat type from chatType in sendMessage.
     */
    public void sendCardTextMessage(String userId, String userPic, String userName, String username) {
        EMMessage message = EMMessage.createTxtSendMessage("(mingpian)", username);
        message.setAttribute("userId", userId);
        message.setAttribute("userPic", userPic);
        message.setAttribute("userName", userName);
        message.setAttribute("mingpian", true);

        sendMessage(message);
    }

    protected void sendBigExpressionMessage(String name, String identityCode) {
        for (String username : toChatUsernames) {
            EMMessage message = EaseCommonUtils.createExpressionMessage(username, name, identityCode);
            sendMessage(message);
        }
    }

    /**
     * Text containing an @ mention is routed to sendAtMessage when chatType is 2 (group); for any
     * other chat type it is sent as plain text.
     */
    protected void sendTextMessage(String content) {
        if (chatType == EaseConstant.CHATTYPE_GROUP && EaseAtMessageHelper.get().containsAtUsername(content)) {
            sendAtMessage(content);
        } else {
            for (String username : toChatUsernames) {
                EMMessage message = EMMessage.createTxtSendMessage(content, username);
                sendMessage(message);
            }
        }
    }

    protected void sendVideoMessage(String localUrl, String localThumb, int duration) {
        for (String username : toChatUsernames) {
            EMMessage message = EMMessage.createVideoSendMessage(localUrl, localThumb, duration, username);
            sendMessage(message);
        }
    }

    protected void sendFileMessage(String filePath) {
        for (String username : toChatUsernames) {
            EMMessage message = EMMessage.createFileSendMessage(filePath, username);
            sendMessage(message);
        }
    }

    private void sendAtMessage(String content) {
        // 2 = 群聊
        if (chatType != EaseConstant.CHATTYPE_GROUP) {
            EMLog.e("IForward", "only support group chat message");
        } else {
            // Each recipient is treated as a group id. The at-list attribute is "all" only when
            // the current user owns that group and the text contains an @all mention. Otherwise it
            // is the JSON array that EaseAtMessageHelper builds from the mentioned usernames.
            for (String username : toChatUsernames) {
                EMMessage message = EMMessage.createTxtSendMessage(content, username);
                EMGroup group = EMClient.getInstance().groupManager().getGroup(username);
                if (EMClient.getInstance().getCurrentUser().equals(group.getOwner())
                        && EaseAtMessageHelper.get().containsAtAll(content)) {
                    message.setAttribute("em_at_list", "all");
                } else {
                    message.setAttribute("em_at_list",
                            EaseAtMessageHelper.get().atListToJsonArray(
                                    EaseAtMessageHelper.get().getAtMessageUsernames(content)));
                }
                sendMessage(message);
            }
        }
    }

    protected void sendImageMessage(String imagePath) {
        for (String username : toChatUsernames) {
            // false is the SDK's sendOriginalImage flag, so the original image is not requested.
            // The same path goes to every recipient.
            EMMessage message = EMMessage.createImageSendMessage(imagePath, false, username);
            sendMessage(message);
        }
    }

    protected void sendLocationMessage(double latitude, double longitude, String locationAddress) {
        for (String username : toChatUsernames) {
            EMMessage message = EMMessage.createLocationSendMessage(latitude, longitude, locationAddress, username);
            sendMessage(message);
        }
    }

    /**
     * send message
     *
     * @param message
     */
    protected void sendMessage(EMMessage message) {
        if (message == null) {
            return;
        }
        if (chatFragmentHelper != null) {
            //set extension
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        // 2 = 群聊, 3 = 聊天室
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            // Any chatType other than group or chat room leaves the chat type that the create
            // method gave the message.
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == EaseConstant.CHATTYPE_CHATROOM) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }

        //send message
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /***************************************  ease ui property and api *******************************************/
    /**
     * easeui helper
     */
    protected EaseChatFragment.EaseChatFragmentHelper chatFragmentHelper;


    /**
     * set chat fragment helper
     */
    public void setChatFragmentHelper(EaseChatFragment.EaseChatFragmentHelper helper) {
        this.chatFragmentHelper = helper;
    }

    /**
     * 此方法是预留方法
     *
     * @param message
     */
    @Override
    public void onSetMessageAttributes(EMMessage message) {

    }

    /**
     * The callbacks from here down do nothing, or return false or null. Within this class only
     * onSetMessageAttributes is called, from sendMessage.
     */
    @Override
    public void onEnterToChatDetails() {

    }

    @Override
    public void onAvatarClick(String username) {

    }

    @Override
    public void onAvatarLongClick(String username) {

    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        return false;
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {

    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message, int posion, float x, float y, View view) {

    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        return false;
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return null;
    }

    @Override
    public void onBurnMoreClicked() {

    }

}
