/*
 * Shared keys, codes and app settings used across the app. The class extends EaseConstant, so
 * callers reach both sets of names through Constants. Most values are strings used as intent
 * extras, message attribute keys or action names.
 */
package com.dravavex.im;

import com.dravavex.im.easeui.EaseConstant;

/**
 * SDK常量值定义
 *
 */
public class Constants extends EaseConstant {

	/**
	 * Weibo app key; ImApplication passes it to the Weibo SDK together with REDIRECT_URL and
	 * SCOPE.
	 */
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String XN_KF_ID = "YOUR_XIAONENG_KF_ID";
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * WECHAT, WECIRCLE and SINAWEB are distinct codes 0, 1 and 2, so they can tell share targets
	 * apart.
	 */
	public static final int WECHAT = 0;
	public static final int WECIRCLE = 1;
	/**
	 * REDIRECT_URL为授权回调页
	 */
	public static final String REDIRECT_URL = "http://redirect.example";
	/**
	 * Comma-separated Weibo permission scopes, joined into one string and passed as the scope of
	 * the AuthInfo built in ImApplication.
	 */
	public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,invitation_write";

	public static final int SINAWEB = 2;
    public static final String MSGID = "msgid";
    public static final String ORGCOLOR = "orgcolor";
    public static final String ORGNAME = "orgname";
	
	/**
	 * List item identifiers, all prefixed "item_", kept apart from real user names.
	 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";
	public static final String CHAT_ROOM = "item_chatroom";
	public static final String CHAT_ROBOT = "item_robots";

	public static final String ACCOUNT_REMOVED = "account_removed";
	public static final String ACCOUNT_CONFLICT = "conflict";
    public static final String ACCOUNT_FORBIDDEN = "user_forbidden";
    public static final String ACTION_DELETE_CONVERSATION = "delete_conversation";
    public static final String ACTION_REFRESH_CONTACTS_DATA = "refresh_contacts_data";
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
    public static final String USERNAME = "userName";
    public static final String USERPIC = "userPic";
    /**
     * Same string as EaseConstant.EXTRA_USER_ID, so either name reads the same extra.
     */
    public static final String USERID = "userId";
    public static final String TOCHATID = "tochatid";
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
	public static final String MESSAGE_TYPE_RECALL = "message_recall";
    public static final int YES_SEND_TOUCHUAN_MSG = 0; // 发送透传消息
    public static final int NO_SEND_TOUCHUAN_MSG = 1; // 不发送透传消息
    /*
    访问相册
     */
    public static final int CODE_GALLERY_REQUEST_PICK = 100;
    /*
    访问相机
     */
    public static final int CODE_PHOTO_REQUEST_CAMERA =  101;
    /*
    裁剪图片
     */
    public static final int CODE_PHOTO_REQUEST_CUT =  102;
}
