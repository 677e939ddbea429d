/*
 * Message attribute keys, chat type codes and intent extra names. The chat UI and Constants both
 * use them.
 */
package com.dravavex.im.easeui;

/**
 * 参数常量定义文件
 */
public class EaseConstant {

    // 是否给所有群组成员@消息 的 key值
    public static final String MESSAGE_ATTR_AT_MSG = "em_at_list";
    /**
     * Value stored under MESSAGE_ATTR_AT_MSG when a message mentions the whole group.
     */
    public static final String MESSAGE_ATTR_VALUE_AT_MSG_ALL = "all";

	public static final String MESSAGE_ATTR_IS_BIG_EXPRESSION = "em_is_big_expression";
	public static final String MESSAGE_ATTR_EXPRESSION_ID = "em_expression_id";

    /**
     * Single, group and chat room types are 1, 2 and 3; each value must stay unique.
     */
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;

    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final String EXTRA_USER_ID = "userId";
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    public static final String MESSAGE_ATTR_IS_BUSINESS_CARD_CALL = "mingpian";
    // 阅后即焚字段
    public static final String MESSAGE_ATTR_IS_BURN_CALL = "fire_flag";
    //阅后即焚字段
    public static final String MESSAGE_ATTR_IS_BURN_VIDEO_CALL = "is_burn_video";

    /**
     * Holds the same string as MESSAGE_ATTR_IS_BURN_VIDEO_CALL, so both names read and write one
     * attribute.
     */
    public static final String MESSAGE_ATTR_IS_BURN_VIDEO_L_CALL = "is_burn_video";
}
