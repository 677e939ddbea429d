/*
 * Drives one conversation screen on top of BaseChatFragment. It registers itself as the chat
 * helper and then reacts to avatar and bubble taps, long-press menus, extend-menu items and
 * activity results. A long press builds a per-type menu whose actions forward, copy, favorite
 * through a server call, share, recall through a CMD message within a time window, or delete
 * locally. Server calls made with BaseRequest come back through onResponse, which uses the numeric
 * id passed with each request to tell the favorite, block, unblock, group-org and member-role
 * replies apart, and updates the shield UI, orgBean and the title bar. orgBean and unreadMsgCount
 * are filled during setup and read later when sending or scrolling, while CustomChatRowProvider
 * picks special rows for call, card and recall text messages.
 */
package com.dravavex.im.ui.activity.chat.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.util.EasyUtils;
import com.hyphenate.util.PathUtil;
import com.dravavex.im.ImHelper;
import com.dravavex.im.MainActivity;
import com.dravavex.im.R;
import com.dravavex.im.base.ImApplication;
import com.dravavex.im.domain.EmojiconExampleGroupData;
import com.dravavex.im.easeui.EaseConstant;
import com.dravavex.im.easeui.model.EaseAtMessageHelper;
import com.dravavex.im.easeui.ui.EaseChatFragment;
import com.dravavex.im.easeui.utils.EaseSmileUtils;
import com.dravavex.im.easeui.widget.chatrow.EaseChatRow;
import com.dravavex.im.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.share.WXShareUtil;
import com.dravavex.im.ui.activity.GetUserInfoUitls;
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.activity.chat.ImageGridActivity;
import com.dravavex.im.ui.activity.chat.PickAtUserActivity;
import com.dravavex.im.ui.activity.chat.VideoCallActivity;
import com.dravavex.im.ui.activity.chat.VoiceCallActivity;
import com.dravavex.im.ui.activity.chat.widget.ChatRowBusinessCardCall;
import com.dravavex.im.ui.activity.chat.widget.ChatRowVoiceCall;
import com.dravavex.im.ui.activity.contacts.AddFriendsActivity;
import com.dravavex.im.ui.activity.contacts.ChatSingleDetailsActivity;
import com.dravavex.im.ui.activity.contacts.OthersCardActivity;
import com.dravavex.im.ui.activity.contacts.UserInfoActivity;
import com.dravavex.im.ui.activity.contacts.group.GroupDetailsActivity;
import com.dravavex.im.ui.activity.msg.NewGroupActivity;
import com.dravavex.im.ui.activity.room.RoomDetailsActivity;
import com.dravavex.im.ui.model.BaseEntity;
import com.dravavex.im.ui.model.BaseUserEntity;
import com.dravavex.im.ui.model.UserOrgEntity;
import com.dravavex.im.utils.ChoiceSexAndImgUtils;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;
import com.dravavex.im.widget.ActionSheetDialog;
import com.dravavex.im.widget.CustomPopupWindow;
import com.dravavex.im.widget.EaseChatRowRecall;
import com.dravavex.im.widget.PopupList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * Implements EaseChatFragmentHelper so the base chat code can call back here for message
 * attributes, detail navigation, bubble and avatar events and custom rows. Each server request it
 * makes passes this fragment into a BaseStringCallback, so the onError and onResponse overrides at
 * the end handle every reply.
 */
public class ChatFragment extends BaseChatFragment implements EaseChatFragment.EaseChatFragmentHelper {

    /**
     * Ids passed to registerExtendMenuItem and matched in the switch of onExtendMenuItemClick, so
     * each value must stay distinct within that switch.
     */
    private static final int ITEM_VIDEO = 11;
    private static final int ITEM_FILE = 12;
    private static final int ITEM_VOICE_CALL = 13;
    private static final int ITEM_VIDEO_CALL = 14;
    private static final int ITEM_BUSINESS_CARD_CALL = 15;
    private static final int ITEM_CHAT_CALL = 16;//阅后即焚

    /**
     * Request code for the single-chat details screen; a RESULT_OK reply from it clears the local
     * history of this conversation.
     */
    private static final int IN_CHAT_SINGLE_UI = 101;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. Some share numeric
     * values with the ITEM_ ids, but those are only compared inside the extend-menu switch, so the
     * two sets never meet.
     */
    private static final int REQUEST_CODE_GROUP_DETAIL = 13;
    private static final int REQUEST_CODE_CONTEXT_MENU = 14;
    private static final int REQUEST_CODE_SELECT_AT_USER = 15;

    /**
     * Video picker request; its result carries the path and dur extras that are used to build a
     * thumbnail and send the video.
     */
    public static final int REQUEST_CODE_SELECT_VIDEO = 11;
    private static final int REQUEST_CODE_SELECT_FILE = 12;

    /**
     * Custom row types returned by CustomChatRowProvider.getCustomChatRowType. They run from 1 to
     * 8, below the count of 11 that the provider reports, and every message that is not custom
     * gets 0.
     */
    private static final int MESSAGE_TYPE_SENT_VOICE_CALL = 1;//语音消息 发送
    private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 2;//语音消息 接收
    private static final int MESSAGE_TYPE_SENT_VIDEO_CALL = 3;//视频
    private static final int MESSAGE_TYPE_RECV_VIDEO_CALL = 4;
    private static final int MESSAGE_TYPE_SENT_BUSINESS_CARD_CALL = 5;//名片
    private static final int MESSAGE_TYPE_RECV_BUSINESS_CARD_CALL = 6;
    private static final int MESSAGE_TYPE_SENT_RECALL = 7;//消息撤销
    private static final int MESSAGE_TYPE_RECV_RECALL = 8;
    /**
     * Unread count captured in setUpView. Both banners scroll to this many rows before the end of
     * the list, so with 40 rows and 15 unread the list scrolls to position 25.
     */
    private int unreadMsgCount;

    @Override
    protected void initView() {
        super.initView();
    }

    /**
     * Re-runs the stranger and block bar check every time the screen resumes, so a user record
     * loaded or changed while the chat was in the background is shown on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkIsTemp();
    }

    /**
     * When true, onSetMessageAttributes adds the em_robot_message attribute to every outgoing
     * message.
     */
    private boolean isRobot;

    /**
     * Decides whether msg_tab_01, the bar holding the shield and add-friend buttons, is shown, and
     * how the shield button is drawn. Temporary sessions always show it. Single chats show it only
     * when the local user record is missing or not a buddy. Group and chat-room chats hide it.
     */
    private void checkIsTemp() {
        // Temporary session: the bar is always visible, the shield state follows the local
        // blacklist flag, and the add-friend button is hidden only for a stored buddy.
        if (null != isTemporary && "isTemporary".equals(isTemporary)) {
            msg_tab_01.setVisibility(View.VISIBLE);
            // queryUser is called twice. A null record counts as not blocked, so the plain shield
            // icon and block label are shown.
            if (DBUtils.queryUser(toChatUsername) != null && DBUtils.queryUser(toChatUsername).getIsBlacklist()) {
                ImageViewInitDataUtil.setResourcesImg(mContext, R.mipmap.icon_shield_gray, shield_icon);
                shield_text.setTextColor(mContext.getResources().getColor(R.color.gray02));
                shield_text.setText("取消屏蔽");
            } else {
                ImageViewInitDataUtil.setResourcesImg(mContext, R.mipmap.icon_shield, shield_icon);
                shield_text.setTextColor(mContext.getResources().getColor(R.color.shield_yes));
                shield_text.setText("屏蔽此人");
            }


            BaseUserEntity baseUserEntity = DBUtils.queryUser(toChatUsername);
            if (null != baseUserEntity) {
                if (baseUserEntity.isBuddy()) {
                    ll_add_friends.setVisibility(View.GONE);
                }
            }
        } else {
            // Non-temporary sessions: only single chats can need the bar.
            if (chatType == EaseConstant.CHATTYPE_SINGLE) {
                try {
                    BaseUserEntity baseUserEntity = DBUtils.queryUser(toChatUsername);
                    if (null != baseUserEntity) {

                        // A stored buddy needs no block or add-friend bar at all.
                        if (baseUserEntity.isBuddy()) {
                            //已经是好友
                            msg_tab_01.setVisibility(View.GONE);
                        } else {
                            msg_tab_01.setVisibility(View.VISIBLE);
                            // Strangers with a local record get the bar, with the grey unblock
                            // state when the record is blacklisted and the normal block state
                            // otherwise.
                            if (DBUtils.queryUser(toChatUsername).getIsBlacklist()) {
                                ImageViewInitDataUtil.setResourcesImg(mContext, R.mipmap.icon_shield_gray, shield_icon);
                                shield_text.setTextColor(mContext.getResources().getColor(R.color.gray02));
                                shield_text.setText("取消屏蔽");
                            } else {
                                ImageViewInitDataUtil.setResourcesImg(mContext, R.mipmap.icon_shield, shield_icon);
                                shield_text.setTextColor(mContext.getResources().getColor(R.color.shield_yes));
                                shield_text.setText("屏蔽此人");
                            }
                        }
                    } else {
                        // No local record yet: the bar is shown and GetUserInfoUitls is asked to
                        // load the user. The next onResume runs this check again against the
                        // stored record.
                        msg_tab_01.setVisibility(View.VISIBLE);
                        GetUserInfoUitls.getUser(toChatUsername);
                    }
                } catch (Exception e) {
                    // Any failure in the lookup takes the same path as a missing record.
                    msg_tab_01.setVisibility(View.VISIBLE);
                    GetUserInfoUitls.getUser(toChatUsername);
                }
            } else {
                // Group and chat-room conversations never show the bar.
                msg_tab_01.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the @-mention banner when the helper reports a mention for this conversation after a
     * new batch arrives. It is never hidden here, only by tapping it or by the next setUpView.
     */
    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        super.onMessageReceived(messages);
        if (EaseAtMessageHelper.get().hasAtMeMsg(toChatUsername)) {
            ll_msg_at.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Reads the unread count and the mention state first, registers this fragment as the helper,
     * runs the base setup, and then adds the back handler, emoji group, group-only requests and @
     * watcher before wiring the buttons.
     */
    @Override
    protected void setUpView() {
        try {
            // If the lookup or the count throws, the catch leaves the banner in its layout state
            // and unreadMsgCount at 0, so the banner buttons then scroll to the last row.
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
            unreadMsgCount = conversation.getUnreadMsgCount();
            // Only more than 10 unread messages show the banner: 11 unread shows the count with
            // its label, while 10 shows nothing.
            if (unreadMsgCount > 10) {
                ll_msg_reminder.setVisibility(View.VISIBLE);
                msg_reminder.setText(unreadMsgCount + "条新消息");
            } else {
                ll_msg_reminder.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        if (EaseAtMessageHelper.get().hasAtMeMsg(toChatUsername)) {
            ll_msg_at.setVisibility(View.VISIBLE);
        } else {
            ll_msg_at.setVisibility(View.GONE);
        }

        // Registered before super.setUpView() so the helper is already set when the base setup
        // runs.
        setChatFragmentHelper(this);
        super.setUpView();
        // Back arrow: hides the soft keyboard first, and if this is the only activity in the task,
        // starts MainActivity before leaving so the user lands on the main screen instead of
        // leaving the app.
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

                if (EasyUtils.isSingleActivity(getActivity())) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                }
                onBackPressed();

            }
        });
        inputMenu.getEmojiconMenu().addEmojiconGroup(EmojiconExampleGroupData.getData());

        // Group chats fetch the user's org in the group (request 4) and the user's member role
        // (request 5). Their replies fill orgBean and decide whether the title-bar right button
        // shows.
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            getGroupOrg();
            getGroupMemberGenre();
            inputMenu.getPrimaryMenu().getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    //监听前一个字符
                    if (count == 1 && "@".equals(String.valueOf(charSequence.charAt(start)))) {
                        Intent intent = new Intent(getActivity(), PickAtUserActivity.class).putExtra("groupId", toChatUsername);
                        startActivityForResult(intent, REQUEST_CODE_SELECT_AT_USER);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
        // Button wiring comes last, after the base setup has run.
        setOnClick();
    }

    /**
     * Member role string from response 5; isStatus hides the title-bar right button when it is
     * empty or null.
     */
    private String userIsStatus;

    /**
     * Asks the server for the user's org in this group with request id 4. The reply sets orgBean,
     * which onSetMessageAttributes stamps on outgoing group messages, so any message sent before
     * the reply lands carries no org attributes.
     */
    private void getGroupOrg() {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("groupId", toChatUsername);
        BaseRequest.get("https://api.chat-app.example/im/group/org/my.json", 4, mapParams, new BaseStringCallback(this));

    }

    /**
     * Asks for the current user's role in this group, keyed by the id from
     * SharePreferenceUtil.getUid(); the reply arrives as id 5.
     */
    private void getGroupMemberGenre() {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("groupId", toChatUsername);
        mapParams.put("memberId", SharePreferenceUtil.getUid());
        BaseRequest.get("https://api.chat-app.example/im/group/member/genre.json", 5, mapParams, new BaseStringCallback(this));
    }

    /**
     * Wires the shield, add-friend, unread and mention buttons.
     */
    private void setOnClick() {
        ll_shield_person.setOnClickListener(new View.OnClickListener() {
            // A tap blocks or unblocks depending on the stored blacklist flag. Either way the
            // shield UI only changes once the server reply arrives in onResponse.
            @Override
            public void onClick(View v) {
                // Whether to block or unblock is decided by the blacklist flag currently stored in
                // the local DB; a user not stored there counts as not blocked.
                if (DBUtils.queryUser(toChatUsername) != null && DBUtils.queryUser(toChatUsername).getIsBlacklist()) {
                    removeBlackList();
                } else {
                    addBlackListView();
                }
            }
        });

        // Opens AddFriendsActivity for the person in this chat, keyed as userId.
        ll_add_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", toChatUsername);
                startActivity(AddFriendsActivity.class, bundle);
            }
        });

        // Hides the unread banner and scrolls to the first unread row, counted back from the end
        // of the adapter. An empty list just hides the banner.
        ll_msg_reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_msg_reminder.setVisibility(View.GONE);
                int length = listView.getAdapter().getCount();
                if (length == 0) {
                    return;
                } else {
                    listView.smoothScrollToPosition(length - unreadMsgCount);
                }

            }
        });

        // Hides the mention banner and clears this conversation's at-me entry in
        // EaseAtMessageHelper before scrolling with the same unreadMsgCount offset as the unread
        // banner.
        ll_msg_at.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_msg_at.setVisibility(View.GONE);
                EaseAtMessageHelper.get().removeAtMeGroup(toChatUsername);
                int length = listView.getAdapter().getCount();
                if (length == 0) {
                    return;
                } else {
                    listView.smoothScrollToPosition(length - unreadMsgCount);
                }
            }
        });
    }

    /**
     * Set only from a successful id 4 reply with non-null data. Until then it is null and
     * onSetMessageAttributes skips the org attributes.
     */
    private UserOrgEntity.DataBean orgBean;


    /**
     * Unblocking starts on the server with request id 3. The local SDK blacklist, the user record
     * and the shield UI change only when that reply reports success.
     */
    private void removeBlackList() {
        //移除黑名单

        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("buddyId", toChatUsername);
        BaseRequest.post("https://api.chat-app.example/im/blacklist/kick.json", 3, mapParams, null, new BaseStringCallback(this));


    }

    /**
     * Confirmation sheet for blocking: the grey first item is only an explanation and does nothing
     * when tapped, and the red item calls addBlacklist.
     */
    private void addBlackListView() {
        ActionSheetDialog sheetDialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true).setCanceledOnTouchOutside(true);
        sheetDialog.addSheetItem("屏蔽此人，你将不再收到到对方的消息", 13, ActionSheetDialog.SheetItemColor.Grey, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {

            }
        });
        sheetDialog.addSheetItem("屏蔽此人", 0, ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                //添加黑名单
                addBlacklist();
            }
        }).show();
    }

    /**
     * Server-side block with request id 2. The parameter key here is buddyIds, while unblocking
     * uses buddyId.
     */
    public void addBlacklist() {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("buddyIds", toChatUsername);
        BaseRequest.post("https://api.chat-app.example/im/blacklist/pull.json", 2, mapParams, null, new BaseStringCallback(this));
    }


    /**
     * Called for each outgoing message to add extension attributes: the robot flag, the
     * temporary-session marker, and in group chats the sender's org colour and name.
     */
    @Override
    public void onSetMessageAttributes(EMMessage message) {
        if (isRobot) {
            //设置消息扩展属性
            message.setAttribute("em_robot_message", isRobot);
        }
        if (null != isTemporary && "isTemporary".equals(isTemporary)) {
            message.setAttribute("isTemporary", isTemporary);
        }

        // An empty colour becomes "0" and an empty org name becomes a fixed member label, so once
        // orgBean exists receivers always get both keys.
        if (chatType == EaseConstant.CHATTYPE_GROUP && orgBean != null) {
            String mColor = orgBean.getColor();
            if (TextUtils.isEmpty(mColor)) {
                mColor = "0";
            }
            String mOrgName = orgBean.getName();
            if (TextUtils.isEmpty(mOrgName)) {
                mOrgName = "群员";
            }
            message.setAttribute("orgcolor", mColor);
            message.setAttribute("orgname", mOrgName);
        }
    }

    /**
     * Title-bar details. Group and single chats are opened for a result, because a group detail
     * reply may finish this screen or clear history and a single-chat reply clears history. Chat
     * rooms are opened without a result.
     */
    @Override
    public void onEnterToChatDetails() {
        if (chatType == EaseConstant.CHATTYPE_GROUP) { // group chat
            // 进入群聊设置界面
            startActivityForResult(new Intent(getActivity(), GroupDetailsActivity.class).putExtra("groupId", toChatUsername), REQUEST_CODE_GROUP_DETAIL);
        } else if (chatType == EaseConstant.CHATTYPE_CHATROOM) {
            startActivity(new Intent(getActivity(), RoomDetailsActivity.class).putExtra("roomId", toChatUsername));
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("userId", toChatUsername);
            bundle.putInt("chatType", chatType);
            startActivityForResult(ChatSingleDetailsActivity.class, IN_CHAT_SINGLE_UI, bundle);
        }
    }

    /**
     * Opens the profile of whoever's avatar was tapped, sender or receiver alike.
     */
    @Override
    public void onAvatarClick(String username) {
        //头像单击事件
        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
        intent.putExtra("userId", username);
        startActivity(intent);
    }

    @Override
    public void onAvatarLongClick(String username) {
        inputAtUsername(username);
    }

    /**
     * Always returns false, so the base fragment's own bubble handling still runs after the extra
     * behaviour here.
     */
    @Override
    public boolean onMessageBubbleClick(final EMMessage message) {
        //消息框点击事件，demo这里不做覆盖，如需覆盖，return true
        if (message.direct() == EMMessage.Direct.RECEIVE && message.getBooleanAttribute("fire_flag", false)) {
            long result = 10000;
            try {
                EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                Spannable span = EaseSmileUtils.getSmiledText(mContext, txtBody.getMessage());
                result = span.length() * 500;
            } catch (Exception e) {

            }
            // Ticks once a second but only onFinish acts: it removes the message by id from the
            // conversation keyed by the message's sender and refreshes the list.
            CountDownTimer cdt = new CountDownTimer(result, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    EMClient.getInstance().chatManager().getConversation(message.getFrom()).removeMessage(message.getMsgId());
                    messageList.refresh();
                    this.cancel();
                }
            };
            cdt.start();
        }

        // Card messages open OthersCardActivity for their userId attribute; an empty string is
        // passed when that attribute is missing.
        if (message.getBooleanAttribute("mingpian", false)) {
            String uid = message.getStringAttribute("userId", "");

            Bundle bundle = new Bundle();
            bundle.putString("userId", uid);
            startActivity(OthersCardActivity.class, bundle);
        }

        return false;
    }

    /**
     * The short overload does nothing; the long-press menu is built in the overload that receives
     * the position and touch coordinates.
     */
    @Override
    public void onMessageBubbleLongClick(EMMessage message) {

    }

    /**
     * Builds the long-press menu. The item list depends on the message type, msg_type keeps a
     * short type key that the favorite and share actions reuse, and recall is dropped for received
     * or old messages. No menu is shown in chat rooms or for burn-after-reading messages.
     */
    @Override
    public void onMessageBubbleLongClick(final EMMessage message, int positions, float mRawX, float mRawY, View v) {
        int type = message.getType().ordinal();
        boolean isChatroom = chatType == EaseConstant.CHATTYPE_CHATROOM;
        final List<String> popupMenuItemList = new ArrayList<String>();
        final String msg_type;
        if (type == EMMessage.Type.TXT.ordinal()) {
            // 文字消息
            msg_type = "txt";
            // Call-record text messages only get recall and delete, so a call record cannot be
            // forwarded, copied, favorited or shared.
            if (message.getBooleanAttribute("is_video_call", false)) {
                popupMenuItemList.clear();
                popupMenuItemList.add(getString(R.string.recall));//撤销
                popupMenuItemList.add(getString(R.string.delete));//删除
            } else if (message.getBooleanAttribute("is_voice_call", false)) {
                //阻止语音视频消息转发
                popupMenuItemList.clear();
                popupMenuItemList.add(getString(R.string.recall));//撤销
                popupMenuItemList.add(getString(R.string.delete));//删除
            } else if (message.getBooleanAttribute("em_is_big_expression", false)) {
                popupMenuItemList.clear();
                popupMenuItemList.add(getString(R.string.forward));
                popupMenuItemList.add(getString(R.string.copy));//复制
                popupMenuItemList.add(getString(R.string.collection));//收藏
                popupMenuItemList.add(getString(R.string.share));//分享
                popupMenuItemList.add(getString(R.string.recall));//撤销
                popupMenuItemList.add(getString(R.string.delete));//删除
            } else {
                popupMenuItemList.clear();
                popupMenuItemList.add(getString(R.string.forward));
                popupMenuItemList.add(getString(R.string.copy));//复制
                popupMenuItemList.add(getString(R.string.collection));//收藏
                popupMenuItemList.add(getString(R.string.share));//分享
                popupMenuItemList.add(getString(R.string.recall));//撤销
                popupMenuItemList.add(getString(R.string.delete));//删除
            }
        } else if (type == EMMessage.Type.LOCATION.ordinal()) {
            // 位置消息
            msg_type = "loc";
            popupMenuItemList.clear();
            popupMenuItemList.add(getString(R.string.forward));
            popupMenuItemList.add(getString(R.string.collection));//收藏
            popupMenuItemList.add(getString(R.string.share));//分享
            popupMenuItemList.add(getString(R.string.recall));//撤销
            popupMenuItemList.add(getString(R.string.delete));//删除
        } else if (type == EMMessage.Type.IMAGE.ordinal()) {
            // 图片消息
            msg_type = "img";
            popupMenuItemList.clear();
            popupMenuItemList.add(getString(R.string.forward));
            popupMenuItemList.add(getString(R.string.collection));//收藏
            popupMenuItemList.add(getString(R.string.share));//分享
            popupMenuItemList.add(getString(R.string.recall));//撤销
            popupMenuItemList.add(getString(R.string.delete));//删除

        } else if (type == EMMessage.Type.VOICE.ordinal()) {
            // 语音消息
            msg_type = "audio";
            popupMenuItemList.clear();
            popupMenuItemList.add(getString(R.string.collection));//收藏
            popupMenuItemList.add(getString(R.string.share));//分享
            popupMenuItemList.add(getString(R.string.recall));//撤销
            popupMenuItemList.add(getString(R.string.delete));//删除
        } else if (type == EMMessage.Type.VIDEO.ordinal()) {
            // 视频消息
            msg_type = "video";
            popupMenuItemList.clear();
            popupMenuItemList.add(getString(R.string.forward));
            popupMenuItemList.add(getString(R.string.collection));//收藏
            popupMenuItemList.add(getString(R.string.share));//分享
            popupMenuItemList.add(getString(R.string.recall));//撤销
            popupMenuItemList.add(getString(R.string.delete));//删除
        } else if (type == EMMessage.Type.FILE.ordinal()) {
            // 一般文件消息
            msg_type = "file";
            popupMenuItemList.clear();
            popupMenuItemList.add(getString(R.string.forward));
            popupMenuItemList.add(getString(R.string.collection));//收藏
            popupMenuItemList.add(getString(R.string.share));//分享
            popupMenuItemList.add(getString(R.string.recall));//撤销
            popupMenuItemList.add(getString(R.string.delete));//删除
        } else {
            // Any other type, such as CMD, gets an empty item list but is still labelled txt.
            msg_type = "txt";
        }
        // 超过2分钟的消息或接收的消息不能撤销
        long msgTime = message.getMsgTime();
        // Subtracting 6000 ms adds six seconds of grace on top of 120. A message sent 100 s ago
        // gives (100000 - 6000) / 1000 = 94 and keeps recall, while one sent 127 s ago gives 121
        // and loses it. Integer division truncates, so up to about 126.9 s still counts as 120.
        long time = new Date().getTime();
        long seconds = (time - msgTime - 6000) / 1000;

        if (message.direct() == EMMessage.Direct.RECEIVE || seconds > 120) {
            // remove(Object) drops the recall entry by its label, and lists without it stay
            // unchanged.
            popupMenuItemList.remove(getString(R.string.recall));
        }

        PopupList popupList = new PopupList(v.getContext());
        if (!isChatroom && !message.getBooleanAttribute("fire_flag", false)) {
            popupList.showPopupListWindow(v, positions, mRawX, mRawY, popupMenuItemList, new PopupList.PopupListListener() {
                @Override
                public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                    return true;
                }

                @Override
                public void onPopupListClick(View contextView, int contextPosition, int position) {
                    // Actions are matched by the item's displayed label, so every label in the
                    // list must be distinct.
                    String tag = popupMenuItemList.get(position);
                    if (getString(R.string.forward).equals(tag)) {
                        // 转发
                        Bundle bundle = new Bundle();
                        // Forward passes only the message id, under the msgid key, to
                        // NewGroupActivity.
                        bundle.putString("msgid", contextMenuMessage.getMsgId());
                        startActivity(NewGroupActivity.class, bundle);
                    } else if (getString(R.string.copy).equals(tag)) {
                        // Copy casts the body to text, which holds because copy is only offered on
                        // TXT messages.
                        clipboard.setPrimaryClip(ClipData.newPlainText(null, ((EMTextMessageBody) contextMenuMessage.getBody()).getMessage()));
                    } else if (getString(R.string.collection).equals(tag)) {
                        //收藏接口 APP 服务端 当前用户与消息对象的用户  消息类型 10单聊20群聊30陌生人40聊天室发条消息文字默认内容文件地址文件时长秒缩略图地址文件宽度文件高度纬度经度地址
                        Map<String, String> mapParams = new HashMap<>();
                        // Favorite parameters: the logged-in user's id as sender, this chat as
                        // destId and the message id, plus genre, type and type-specific content
                        // below.
                        mapParams.put("sender", ImApplication.getInstance().userInfo.getData().getId());
                        mapParams.put("destId", toChatUsername);
                        mapParams.put("msgId", contextMenuMessage.getMsgId());
                        // Genre by chat type. A single chat starts at 30 and becomes 10 only for a
                        // stored buddy; a missing local record throws inside the try and leaves
                        // 30. Groups send 20, chat rooms 40, and any other chat type keeps the
                        // initial 10.
                        String genre = "10";    // 10：单聊  20：群聊  30：陌生人  40：聊天室
                        switch (chatType) {
                            case EaseConstant.CHATTYPE_SINGLE:
                                genre = "30";  //30：陌生人
                                try {
                                    if (DBUtils.queryUser(toChatUsername).isBuddy()) {
                                        genre = "10";  //10：朋友
                                    } else {
                                        genre = "30";  //30：陌生人
                                    }
                                } catch (Exception e) {
                                }
                                break;
                            case EaseConstant.CHATTYPE_GROUP:
                                genre = "20";  //20：群聊
                                break;
                            case EaseConstant.CHATTYPE_CHATROOM:
                                genre = "40";  //40：聊天室
                                break;
                        }
                        mapParams.put("genre", genre);
                        mapParams.put("type", msg_type);
                        // For txt messages the type is refined. Big expressions become emoji with
                        // the expression id, or -1 when it is missing. Cards become card. Plain
                        // text sends its body as content.
                        if (TextUtils.equals(msg_type, "txt")) {
                            //表情
                            if (message.getBooleanAttribute("em_is_big_expression", false)) {
                                mapParams.put("type", "emoji");
                                String gifid = message.getStringAttribute("em_expression_id", null);
                                if (gifid != null) {
                                    mapParams.put("content", gifid + "");    // 消息文字内容 val
                                } else {
                                    mapParams.put("content", -1 + "");    // 消息文字内容 val
                                }
                            } else if (message.getBooleanAttribute("mingpian", false)) {
                                mapParams.put("type", "card");
                                String cardUserId = message.getStringAttribute("userId", "");
                                String cardUserpic = message.getStringAttribute("userPic", "");
                                String cardUsername = message.getStringAttribute("userName", "未知");
                                // destId is switched to the card's user only when the id, picture
                                // and name are all non-empty. The name's default keeps it
                                // non-empty unless the attribute itself is an empty string.
                                if (!TextUtils.isEmpty(cardUserId) && !TextUtils.isEmpty(cardUserpic) && !TextUtils.isEmpty(cardUsername)) {
                                    mapParams.put("destId", cardUserId);
                                }
                            } else {
                                //文本
                                try {
                                    EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                                    mapParams.put("content", "" + txtBody.getMessage());    // 消息文字内容
                                } catch (Exception e) {

                                }
                            }

                        } else if (TextUtils.equals(msg_type, "img")) {
                            //图片
                            try {
                                // Each body cast sits in its own try, so a body of an unexpected
                                // type only leaves those fields out and the request is still sent.
                                EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();

                                mapParams.put("file", "" + imgBody.getRemoteUrl());    // 消息文件地址
                                mapParams.put("fileWidth", "" + imgBody.getWidth());    // 消息文件是图片或视频时，需求文件宽度
                                mapParams.put("fileHeight", "" + imgBody.getHeight());    // 消息文件是图片或视频时，需要传递文件高度
                            } catch (Exception e) {

                            }

                        } else if (TextUtils.equals(msg_type, "loc")) {
                            // 位置
                            try {
                                EMLocationMessageBody locationMessageBody = (EMLocationMessageBody) message.getBody();

                                mapParams.put("addr", "" + locationMessageBody.getAddress());    //地址
                                mapParams.put("lat", "" + locationMessageBody.getLatitude());    //纬度
                                mapParams.put("lng", "" + locationMessageBody.getLongitude());    // 经度
                            } catch (Exception e) {
                            }

                        } else if (TextUtils.equals(msg_type, "audio")) {
                            // 语音消息
                            try {
                                EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
                                mapParams.put("file", "" + voiceMessageBody.getRemoteUrl());    // 消息文件地址
                                mapParams.put("fileDuration", "" + voiceMessageBody.getLength());    // 消息文件是音频或视频时，需要传递文件时长
                            } catch (Exception e) {
                            }

                        } else if (TextUtils.equals(msg_type, "video")) {
                            // 视频消息
                            try {
                                EMVideoMessageBody videoMessageBody = (EMVideoMessageBody) message.getBody();
                                mapParams.put("file", "" + videoMessageBody.getRemoteUrl());    // 消息文件地址
                                mapParams.put("fileDuration", "" + videoMessageBody.getDuration());    // 总时长
                                mapParams.put("thumb", "" + videoMessageBody.getThumbnailUrl());    //获取视频的缩略图显示到列表中
                            } catch (Exception e) {

                            }
                        } else if (TextUtils.equals(msg_type, "file")) {
                            // 一般文件消息
                            try {
                                EMNormalFileMessageBody fileMessageBody = (EMNormalFileMessageBody) message.getBody();
                                mapParams.put("file", "" + fileMessageBody.getRemoteUrl());    // 消息文件地址
                                mapParams.put("content", "" + fileMessageBody.getFileName());    // 消息文字内容
                            } catch (Exception e) {
                            }

                        }

                        // Favorite uses request id 1, and onResponse toasts the server's message
                        // whether it succeeded or not.
                        BaseRequest.post("https://api.chat-app.example/im/favorite/append.json", 1, mapParams, null, new BaseStringCallback(ChatFragment.this));

                    } else if (getString(R.string.share).equals(tag)) {
                        //分享 ..1)视频通话消息.2)语音通话消息.3)名片.4)阅后即焚消息
                        final CustomPopupWindow customPopupWindow = CustomPopupWindow.getInstance();
                        customPopupWindow.showPopupWindow(getActivity(), ll_message_view, false, new CustomPopupWindow.OnMenuClickListener() {
                            @Override
                            public void onMenuClick(int position) {
                                switch (position) {
                                    case 0:
                                        //1 文本
                                        if (TextUtils.equals(msg_type, "txt")) {
                                            if (message.getBooleanAttribute("mingpian", false) || message.getBooleanAttribute("em_is_big_expression", false)) {
                                                showToast("该消息类型不支持分享");
                                            } else {
                                                try {
                                                    EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                                                    WXShareUtil.WxTextShare(txtBody.getMessage(), WXShareUtil.WECHAT_FRIEND);
                                                } catch (Exception e) {

                                                }
                                            }

                                        } else if (TextUtils.equals(msg_type, "img")) {
                                            //2 图片
                                            try {
                                                EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
                                                // Glide loads the remote image as a Bitmap
                                                // asynchronously, and the share happens only in
                                                // onResourceReady, so a failed load shares nothing.
                                                Glide.with(mContext).load(imgBody.getRemoteUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                        WXShareUtil.WxBitmapShare(resource, WXShareUtil.WECHAT_FRIEND);
                                                    }
                                                });
                                            } catch (Exception e) {
                                                ;
                                            }
                                        } else
                                            showToast("该消息类型不支持分享");
                                        break;
                                    case 1:
                                        //1 文本
                                        if (TextUtils.equals(msg_type, "txt")) {
                                            if (message.getBooleanAttribute("mingpian", false) || message.getBooleanAttribute("em_is_big_expression", false)) {
                                                showToast("该消息类型不支持分享");
                                            } else {
                                                try {
                                                    EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                                                    WXShareUtil.WxTextShare(txtBody.getMessage(), WXShareUtil.WECHAT_MOMENT);
                                                } catch (Exception e) {

                                                }
                                            }

                                        } else if (TextUtils.equals(msg_type, "img")) {
                                            //2 图片
                                            try {
                                                EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
                                                Glide.with(mContext).load(imgBody.getRemoteUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                        WXShareUtil.WxBitmapShare(resource, WXShareUtil.WECHAT_MOMENT);
                                                    }
                                                });
                                            } catch (Exception e) {
                                                ;
                                            }
                                        } else
                                            showToast("该消息类型不支持分享");

                                        break;
                                    case 2:
                                        //更多
                                        final ChatActivity activity = (ChatActivity) getActivity();
                                        // 1 文本
                                        if (TextUtils.equals(msg_type, "txt")) {
                                            if (message.getBooleanAttribute("mingpian", false) || message.getBooleanAttribute("em_is_big_expression", false)) {
                                                showToast("该消息类型不支持分享");
                                            } else {
                                                try {
                                                    EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                                                    activity.sharText("" + txtBody.getMessage());
                                                } catch (Exception e) {

                                                }
                                            }
                                        } else if (TextUtils.equals(msg_type, "img")) {
                                            //2 图片
                                            try {
                                                EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
                                                Glide.with(mContext).load(imgBody.getRemoteUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                        activity.sharImg(resource);
                                                    }
                                                });
                                            } catch (Exception e) {
                                                ;
                                            }
                                        } else
                                            showToast("该消息类型不支持分享");

                                        break;
                                }
                            }
                        });
                    } else if (getString(R.string.recall).equals(tag)) {
                        // "撤销";
                        final EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                        if (chatType == EaseConstant.CHATTYPE_GROUP) {
                            cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
                        }
                        String action = "REVOKE_FLAG";//action可以自定义
                        EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
                        cmdMsg.addBody(cmdBody);
                        cmdMsg.setTo(toChatUsername);//发送给某个人
                        //扩展消息的具体内容
                        cmdMsg.setAttribute("msgId", contextMenuMessage.getMsgId());
                        cmdMsg.setAttribute("message_recall", "message_recall");
                        long msgTime = message.getMsgTime();
                        long time = new Date().getTime();
                        long seconds = (time - msgTime - 6000) / 1000;
                        // The age check is repeated because the menu can stay open past the limit;
                        // too old a message only gets a toast.
                        if (seconds <= 120) {
                            EMClient.getInstance().chatManager().sendMessage(cmdMsg);
                            //设置消息回执监听
                            cmdMsg.setMessageStatusCallback(new EMCallBack() {
                                @Override
                                public void onSuccess() {
                                    //撤销成功删除该条消息
                                    conversation.removeMessage(contextMenuMessage.getMsgId());
                                    if (message.direct() == EMMessage.Direct.SEND) {
                                        String messageStr = String.format(mContext.getString(R.string.msg_recall_by_user), ImApplication.getInstance().userInfo.getData().getNickname());
                                        EMMessage message = EMMessage.createTxtSendMessage(messageStr, toChatUsername);
                                        if (chatType == EaseConstant.CHATTYPE_GROUP) {
                                            message.setChatType(EMMessage.ChatType.GroupChat);
                                        }
                                        //消息应该放在被撤回消息的位置
                                        message.setMsgTime(contextMenuMessage.getMsgTime());
                                        message.setLocalTime(contextMenuMessage.getMsgTime());
                                        message.setAttribute("message_recall", "message_recall");
                                        EMClient.getInstance().chatManager().sendMessage(message);
                                    }

                                    messageList.refresh();
                                }

                                @Override
                                public void onProgress(int i, String s) {

                                }

                                @Override
                                public void onError(int code, String error) {

                                }
                            });

                        } else {
                            showToast("发送时间超过2分钟的消息!不能被撤回！");
                        }

                    } else if (getString(R.string.delete).equals(tag)) {
                        // "删除":
                        conversation.removeMessage(contextMenuMessage.getMsgId());
                        messageList.refresh();
                    }
                }
            });
        }
    }


    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        super.onCmdMessageReceived(messages);

    }

    /**
     * Supplies the provider that maps call, card and recall text messages to custom rows.
     */
    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return new CustomChatRowProvider();
    }

    /**
     * Adds the video, card and file items after the base items, plus the burn item only for single
     * chats.
     */
    @Override
    protected void registerExtendMenuItem() {
        super.registerExtendMenuItem();

        inputMenu.registerExtendMenuItem(R.string.attach_video, R.drawable.icon_vcr, ITEM_VIDEO, extendMenuItemClickListener);
        if (chatType == EaseConstant.CHATTYPE_SINGLE) {
            inputMenu.registerExtendMenuItem(R.string.chat_whisper, R.drawable.icon_reading_burn, ITEM_CHAT_CALL, extendMenuItemClickListener);
        }
        inputMenu.registerExtendMenuItem(R.string.user_card, R.drawable.icon_card, ITEM_BUSINESS_CARD_CALL, extendMenuItemClickListener);
        inputMenu.registerExtendMenuItem(R.string.attach_file, R.drawable.icon_file, ITEM_FILE, extendMenuItemClickListener);
    }


    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        switch (itemId) {
            case ITEM_VIDEO:
                // Video picking goes through ImageGridActivity, and its result arrives under
                // REQUEST_CODE_SELECT_VIDEO.
                Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO);
                break;
            case ITEM_FILE: //file
                selectFileFromLocal();
                break;
            case ITEM_VOICE_CALL:
                startVoiceCall();
                break;
            case ITEM_VIDEO_CALL:
                startVideoCall();
                break;
            case ITEM_BUSINESS_CARD_CALL://分享名片
                // Card sharing opens NewGroupActivity with the target chat id and type under the
                // tochatid and chatType keys.
                Bundle bundle = new Bundle();
                bundle.putString("tochatid", toChatUsername);
                bundle.putInt("chatType", chatType);
                startActivity(NewGroupActivity.class, bundle);
                break;
            case ITEM_CHAT_CALL://阅后即焚
                // Burn mode is switched on in the primary input menu with setBurn, and the extend
                // panel is closed so the user is back at the input.
                inputMenu.getPrimaryMenu().setBurn();
                inputMenu.hideExtendMenuContainer();
                break;
            default:
                break;
        }
        //keep exist extend menu
        return false;
    }

    /**
     * select file
     */
    protected void selectFileFromLocal() {
        try {
            // Any openable file type may be picked. If starting the picker throws, for example
            // when no app handles the intent, a toast is shown instead.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
        } catch (Exception e) {
            showToast("该手机需要单独适配路径,正在收集中```");
        }
    }

    /**
     * make a voice call
     */
    protected void startVoiceCall() {
        // Calls need a live connection to the server. Otherwise only a toast is shown and the
        // extend menu stays open.
        if (!EMClient.getInstance().isConnected())
            Toast.makeText(getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        else {
            startActivity(new Intent(getActivity(), VoiceCallActivity.class).putExtra("username", toChatUsername)
                    .putExtra("isComingCall", false));
            inputMenu.hideExtendMenuContainer();
        }
    }

    /**
     * make a video call
     */
    protected void startVideoCall() {
        if (!EMClient.getInstance().isConnected()) {
            Toast.makeText(getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        } else {
            startActivity(new Intent(getActivity(), VideoCallActivity.class).putExtra("username", toChatUsername)
                    .putExtra("isComingCall", false));
            inputMenu.hideExtendMenuContainer();
        }
    }

    /**
     * Only RESULT_OK replies are handled, so cancelled pickers and detail screens change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GROUP_DETAIL:
                    // An OK group-detail reply with an Intent finishes the host activity. An OK
                    // reply without one clears the local history and refreshes the list.
                    if (data != null) {
                        getActivity().finish();
                    } else {
                        if (conversation != null) {
                            conversation.clearAllMessages();
                        }
                        messageList.refresh();
                    }
                    break;
                case IN_CHAT_SINGLE_UI:
                    //清理聊天记录
                    if (conversation != null) {
                        conversation.clearAllMessages();
                    }
                    messageList.refresh();
                    break;
                case REQUEST_CODE_SELECT_VIDEO: //send the video
                    if (data != null) {
                        // Duration defaults to 0 if dur is missing. A MICRO_KIND thumbnail is
                        // written as a quality-100 JPEG to a file named thvideo plus the current
                        // millis in the image directory, and its path is sent along with the
                        // video. If making the thumbnail or writing the file throws, the exception
                        // is printed and no video is sent.
                        int duration = data.getIntExtra("dur", 0);
                        String videoPath = data.getStringExtra("path");
                        File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
                            ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();
                            sendVideoMessage(videoPath, file.getAbsolutePath(), duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case REQUEST_CODE_SELECT_AT_USER:
                    if (data != null) {
                        // The picked member name is passed to inputAtUsername with false as its
                        // second argument.
                        String username = data.getStringExtra("username");
                        inputAtUsername(username, false);
                    }
                    break;
                case REQUEST_CODE_SELECT_FILE: //send the file
                    if (data != null) {
                        Uri uri = data.getData();
                        // A missing Uri is skipped; otherwise the file is sent straight from the
                        // content Uri.
                        if (uri != null) {
                            sendFileByUri(uri);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * The more button in burn mode hands off to ChoiceSexAndImgUtils.choiceImageAndVideo with this
     * fragment.
     */
    @Override
    public void onBurnMoreClicked() {
        ChoiceSexAndImgUtils.choiceImageAndVideo(this);
    }

    //============================================================================

    /**
     * custom chat row provider
     */
    private final class CustomChatRowProvider implements EaseCustomChatRowProvider {
        /**
         * Reports 11 row types; the custom ids returned below, 1 to 8, stay under this count.
         */
        @Override
        public int getCustomChatRowTypeCount() {
            //here the number is the message type in EMMessage::Type
            //which is used to count the number of different chat row
            return 11;
        }

        @Override
        public int getCustomChatRowType(EMMessage message) {
            // Checks run in order, so a message flagged both as a voice call and as a card counts
            // as a voice call. Direction then picks one of the pair, and every message that
            // matches no check, including non-text ones, returns 0.
            if (message.getType() == EMMessage.Type.TXT) {
                //voice call
                if (message.getBooleanAttribute("is_voice_call", false)) {//语音通话
                    return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE_CALL : MESSAGE_TYPE_SENT_VOICE_CALL;
                } else if (message.getBooleanAttribute("is_video_call", false)) {//视频通话
                    return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO_CALL : MESSAGE_TYPE_SENT_VIDEO_CALL;
                } else if (message.getBooleanAttribute("mingpian", false)) {//名片
                    return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_BUSINESS_CARD_CALL : MESSAGE_TYPE_SENT_BUSINESS_CARD_CALL;
                } else if (ImHelper.isRecallMsg(message)) {//撤销消息
                    return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_SENT_RECALL : MESSAGE_TYPE_RECV_RECALL;
                }
            }
            return 0;
        }

        @Override
        public EaseChatRow getCustomChatRow(EMMessage[] messages, int position, BaseAdapter adapter) {
            // The row classes follow the same checks as the type above: both call kinds share
            // ChatRowVoiceCall, cards get the card row, recall messages get EaseChatRowRecall, and
            // null is returned for anything else.
            EMMessage message = messages[position];
            if (message.getType() == EMMessage.Type.TXT) {
                //voice call or video call
                if (message.getBooleanAttribute("is_voice_call", false) || message.getBooleanAttribute("is_video_call", false)) {
                    return new ChatRowVoiceCall(getActivity(), message, position, adapter, listView);
                } else if (message.getBooleanAttribute("mingpian", false)) {//名片
                    return new ChatRowBusinessCardCall(getActivity(), message, position, adapter, listView);
                } else if (ImHelper.isRecallMsg(message)) {//撤销消息
                    return new EaseChatRowRecall(getActivity(), message, position, adapter);
                }
            }
            return null;
        }
    }

    /**
     * Failures of every request id are only logged; no UI state is reset.
     */
    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("ss", e.toString());
    }

    /**
     * Dispatches on the id given to each BaseRequest: 1 favorite, 2 block, 3 unblock, 4 group org,
     * 5 member role. Parse errors are caught and dropped without feedback.
     */
    @Override
    public void onResponse(String response, int id) {
        switch (id) {
            case 1:
                //服务器 收藏
                try {
                    BaseEntity baseEntity = new Gson().fromJson(response, BaseEntity.class);
                    if (baseEntity.isSuccess()) {
                        showToast(baseEntity.getMessage());
                    } else showToast(baseEntity.getMessage());

                } catch (Exception e) {

                }

                break;
            case 2:
                //添加黑名单
                LogUtils.e("屏蔽 =" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    // After a successful server block, the user is also added to the SDK
                    // blacklist, the user record is reloaded, and the shield switches to the grey
                    // unblock state. A failure shows the server's message instead.
                    if (success) {
                        EMClient.getInstance().contactManager().addUserToBlackList(toChatUsername, true);
                        GetUserInfoUitls.getUser(toChatUsername);

                        ImageViewInitDataUtil.setResourcesImg(mContext, R.mipmap.icon_shield_gray, shield_icon);
                        shield_text.setTextColor(mContext.getResources().getColor(R.color.gray02));
                        shield_text.setText("取消屏蔽");
                    } else showToast(jsonObject.getString("message"));
                } catch (Exception e) {
                }
                break;
            case 3:
                //移除黑名单

                LogUtils.e("解除屏蔽 =" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    // After a successful server unblock, the user leaves the SDK blacklist, the
                    // record is reloaded, and the shield goes back to the block state.
                    if (success) {
                        EMClient.getInstance().contactManager().removeUserFromBlackList(toChatUsername);
                        GetUserInfoUitls.getUser(toChatUsername);

                        ImageViewInitDataUtil.setResourcesImg(mContext, R.mipmap.icon_shield, shield_icon);
                        shield_text.setTextColor(mContext.getResources().getColor(R.color.shield_yes));
                        shield_text.setText("屏蔽此人");
                    } else showToast(jsonObject.getString("message"));

                } catch (Exception e) {

                }
                break;
            case 4:
                //查找用户在群内的组织
                try {
                    UserOrgEntity userOrgEntity = new Gson().fromJson(response, UserOrgEntity.class);
                    // Only a successful reply with data replaces orgBean. A failure toasts the
                    // message and keeps the old value.
                    if (userOrgEntity.isSuccess()) {
                        UserOrgEntity.DataBean dataBean = userOrgEntity.getData();
                        if (dataBean != null) {
                            orgBean = dataBean;
                        }
                    } else showToast("" + userOrgEntity.getMessage());
                } catch (Exception e) {

                }


                break;
            case 5:
                //查询群成员身份
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // data is read as a string. A missing key throws, isStatus is skipped, and the
                    // title-bar button keeps its previous visibility.
                    userIsStatus = jsonObject.getString("data");
                    LogUtils.e("群详情 --userIsStatus=" + userIsStatus);
                    isStatus();
                } catch (Exception e) {

                }
                break;
        }
    }

    /**
     * Shows the title-bar right button only when a role string came back; an empty or null value
     * hides it.
     */
    private void isStatus() {
        //有群成员身份时才显示右侧按钮
        if (TextUtils.isEmpty(userIsStatus)) {
            titleBar.setRightLayoutVisibility(View.GONE);
        } else {
            titleBar.setRightLayoutVisibility(View.VISIBLE);
        }
    }

    /**
     * The progress, before and after hooks are not used by any request in this fragment.
     */
    @Override
    public void inProgress(float progress, long total, int id) {

    }

    @Override
    public void onBefore(Request request, int id) {

    }

    @Override
    public void onAfter(int id) {

    }
}
