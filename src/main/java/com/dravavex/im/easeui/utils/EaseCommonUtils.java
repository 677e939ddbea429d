/*
 * Helpers shared by the chat UI: a one-line digest of a message, a big-expression text message,
 * the conversation type for an int chat type, and the device's last known location. The methods
 * share no state and can be called in any order.
 */
package com.dravavex.im.easeui.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dravavex.im.easeui.EaseConstant;
import com.dravavex.im.utils.LogUtils;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * 消息相关的公用方法，以及会话类型换算、取系统最近一次定位。
 */
public class EaseCommonUtils {

    /**
     * 消息摘要(会话列表、通知栏用)：文字消息为其文字，其他类型为 "[图片]" 这样的类型说明。
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        // A null message yields an empty digest rather than an exception.
        if (message == null) {
            return "";
        }
        switch (message.getType()) {
            case LOCATION:
                return "[位置]";
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            case VIDEO:
                return "[视频]";
            case FILE:
                return "[文件]" + ((EMFileMessageBody) message.getBody()).getFileName();
            case TXT:
                // The extension flags are checked in this order, so a text message flagged as both
                // voice call and video call gets the voice call label. The business card and burn
                // labels leave the text out.
                String text = ((EMTextMessageBody) message.getBody()).getMessage();
                if (message.getBooleanAttribute(EaseConstant.MESSAGE_ATTR_IS_VOICE_CALL, false)) {
                    return "[语音通话]" + text;
                } else if (message.getBooleanAttribute(EaseConstant.MESSAGE_ATTR_IS_VIDEO_CALL, false)) {
                    return "[视频通话]" + text;
                } else if (message.getBooleanAttribute(EaseConstant.MESSAGE_ATTR_IS_BUSINESS_CARD_CALL, false)) {
                    return "[名片]";
                } else if (message.getBooleanAttribute(EaseConstant.MESSAGE_ATTR_IS_BURN_CALL, false)) {
                    return "[阅后即焚]";
                }
                return text;
            // Any message type not listed above gives an empty digest.
            default:
                return "";
        }
    }

    /**
     * 大表情消息：文字为 "[表情名]"，扩展里带 em_is_big_expression 和表情的 identityCode。
     */
    public static EMMessage createExpressionMessage(String toChatUsername, String expressioName, String identityCode) {
        EMMessage message = EMMessage.createTxtSendMessage("[" + expressioName + "]", toChatUsername);
        // A null identityCode only leaves that attribute off; the big-expression flag is still
        // set. For expressioName "smile" the text is "[smile]".
        if (identityCode != null) {
            message.setAttribute(EaseConstant.MESSAGE_ATTR_EXPRESSION_ID, identityCode);
        }
        message.setAttribute(EaseConstant.MESSAGE_ATTR_IS_BIG_EXPRESSION, true);
        return message;
    }

    /** EaseConstant.CHATTYPE_* 对应的会话类型：群聊、聊天室，其他为单聊 */
    public static EMConversation.EMConversationType getConversationType(int chatType) {
        // Any value other than the group and chat-room constants, including unknown ones, maps to
        // a one-to-one chat.
        return chatType == EaseConstant.CHATTYPE_GROUP ? EMConversation.EMConversationType.GroupChat
                : chatType == EaseConstant.CHATTYPE_CHATROOM ? EMConversation.EMConversationType.ChatRoom
                : EMConversation.EMConversationType.Chat;
    }

    /**
     * 系统最近一次定位：依次问各个可用的定位源，返回第一个有的；都没有或没有定位权限时返回 null。
     */
    public static Location getLastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // getProviders(true) lists only enabled providers. The first provider holding a cached
            // fix wins, with no comparison of age or accuracy.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            // The missing permission is only logged; the method then returns null instead of
            // throwing.
            LogUtils.e("没有定位权限=" + e.toString());
        }
        return null;
    }
}
