/*
 * Initialises the chat SDK and its UI kit once per process, then installs global listeners that
 * turn contact and group events into stored notices, local broadcasts and server calls.
 * getInstance stores the context before creating the instance, because the private constructor
 * reads it. The constructor passes the options from initOptions to the UI kit. Only if that init
 * succeeds does it install the avatar, emoji and notification providers, register the
 * incoming-call receiver and the group and contact listeners, and get the LocalBroadcastManager.
 * Most listener callbacks save an InviteMessageEntity through DBUtils.insertInviteMessage and then
 * broadcast "action_contact_changed" or "action_group_changed" so that notice screens can reload.
 * isVoiceCalling and isVideoCalling are never set in this class; only getLaunchIntent reads them,
 * to pick where a notification tap leads.
 */
package com.dravavex.im;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.hyphenate.EMContactListener;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMucSharedFile;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMTextMessageBody;
import com.dravavex.im.base.ImApplication;
import com.dravavex.im.domain.EmojiconExampleGroupData;
import com.dravavex.im.easeui.EaseUI;
import com.dravavex.im.easeui.domain.EaseAvatarOptions;
import com.dravavex.im.easeui.domain.EaseEmojicon;
import com.dravavex.im.easeui.domain.EaseEmojiconGroupEntity;
import com.dravavex.im.easeui.model.EaseAtMessageHelper;
import com.dravavex.im.easeui.model.EaseNotifier;
import com.dravavex.im.easeui.utils.EaseCommonUtils;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.okhttp.BaseStringCallbackInterface;
import com.dravavex.im.ui.activity.GetUserInfoUitls;
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.activity.chat.VideoCallActivity;
import com.dravavex.im.ui.activity.chat.VoiceCallActivity;
import com.dravavex.im.ui.model.BaseUserEntity;
import com.dravavex.im.ui.model.notice.InviteMessageEntity;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.NetStatusUtil;
import com.dravavex.im.utils.SharePreferenceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class ImHelper{

    /**
     * Overwritten on every getInstance call, so callbacks and the notification provider always use
     * the context passed most recently, not the one used for init.
     */
    private static Context appContext;
    // 群id
    private static String mGroupId = "";
    /**
     * Assigned in setEaseUIProviders and stays null if UI kit init fails.
     */
    private EaseUI easeUI;
    /**
     * Keeps registerGroupAndContactListener from adding a second group listener if it is called
     * again on this instance.
     */
    private boolean isGroupAndContactListenerRegisted;
    /**
     * Receives the SDK's incoming-call broadcast. It is created lazily and registered once in
     * setGlobalListeners.
     */
    private CallReceiver callReceiver;
    private static ImHelper instance;
    /**
     * Shared log tag for all contact and group listener output below.
     */
    private static final String TAG = "环信好友邀请通知";
    /**
     * Read only by getLaunchIntent. Video is checked before voice, so if both flags are true the
     * tap opens the video call screen.
     */
    public boolean isVoiceCalling;
    public boolean isVideoCalling;
    /**
     * Stays null when init fails. In that case the listeners that use it are never registered
     * either, so no callback here runs without it.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * The order matters: appContext must be set before the null check because the constructor
     * reads it. Later calls only swap the stored context and do not run init again.
     */
    public static ImHelper getInstance(Context ctx) {
        appContext = ctx;
        if (instance == null) {
            instance = new ImHelper();
        }
        return instance;
    }

    /**
     * All setup is gated on the UI kit's init result. A false result leaves the instance with no
     * providers, listeners or broadcast manager.
     */
    private ImHelper() {
        // initialize the easeUI
        if (EaseUI.getInstance().init(appContext, initOptions())) {
            EMClient.getInstance().setDebugMode(true);
            // set EaseUI provider and methods
            setEaseUIProviders();
            // Providers are installed before the listeners are registered, so the notifier is
            // configured by the time events can produce notifications.
            setGlobalListeners();
            //获取本地广播管理器
            broadcastManager = LocalBroadcastManager.getInstance(appContext);
        }
    }

    /**
     * set global listener
     */
    private void setGlobalListeners() {
        // Filters on the call manager's own incoming-call action, so callReceiver hears only that
        // broadcast.
        IntentFilter callFilter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());
        if(callReceiver == null){
            callReceiver = new CallReceiver();
        }
        //注册通话广播接收者
        appContext.registerReceiver(callReceiver, callFilter);
        //注册消息事件监听
        registerGroupAndContactListener();
    }

    /**
     * global listener
     */
    private void registerGroupAndContactListener() {
        // The flag is set only after both registrations, so a second call becomes a no-op.
        if (!isGroupAndContactListenerRegisted) {
            EMClient.getInstance().groupManager().addGroupChangeListener(new MyGroupChangeListener());
            EMClient.getInstance().contactManager().setContactListener(new MyContactListener());
            isGroupAndContactListenerRegisted = true;
        }
    }

    /**
     * Auto login, read receipts and delivery receipts are on. Messages are ordered by local time
     * rather than server time. Friend and group invites are never auto-accepted, which is why
     * onContactInvited and onInvitationReceived store notices for the user to act on. Messages are
     * kept after leaving a group, and a chatroom owner may leave.
     */
    private EMOptions initOptions() {
        EMOptions options = new EMOptions();
        // 自动登录
        options.setAutoLogin(true);
        // 是否需要已读回执
        options.setRequireAck(true);
        //设置是否需要送达确认
        options.setRequireDeliveryAck(true);
        options.setSortMessageByServerTime(false);
        options.setAcceptInvitationAlways(false);
        options.setAutoAcceptGroupInvitation(false);
        options.setDeleteMessagesAsExitGroup(false);
        options.allowChatroomOwnerLeave(true);
        return options;
    }

    /**
     * set providers
     */
    protected void setEaseUIProviders() {
        //设置头像
        easeUI = EaseUI.getInstance();
        // Applies the avatar shape to every avatar the UI kit draws. The argument is passed
        // through unchanged.
        EaseAvatarOptions avatarOptions = new EaseAvatarOptions();
        avatarOptions.setAvatarShape(2);
        easeUI.setAvatarOptions(avatarOptions);
        //设置表情
        easeUI.setEmojiconInfoProvider(new EaseUI.EaseEmojiconInfoProvider() {

            @Override
            public EaseEmojicon getEmojiconInfo(String emojiconIdentityCode) {
                // Does a linear scan of the bundled example group and returns the first emoji
                // whose identity code matches. It returns null when none match;
                // getTextEmojiconMapping likewise returns null.
                EaseEmojiconGroupEntity data = EmojiconExampleGroupData.getData();
                for(EaseEmojicon emojicon : data.getEmojiconList()){
                    if(emojicon.getIdentityCode().equals(emojiconIdentityCode)){
                        return emojicon;
                    }
                }
                return null;
            }

            @Override
            public Map<String, Object> getTextEmojiconMapping() {
                return null;
            }
        });//设置通知
        easeUI.getNotifier().setNotificationInfoProvider(new EaseNotifier.EaseNotificationInfoProvider() {

            @Override
            public String getTitle(EMMessage message) {
                //修改标题,这里使用默认
                return null;
            }

            @Override
            public int getSmallIcon(EMMessage message) {
                //设置小图标
                return 0;
            }

            // Builds the status-bar text: first a plain digest of the message, with emoji tokens
            // masked for text messages, then a text chosen by whether the sender is known locally
            // and whether the message mentions the current user.
            @Override
            public String getDisplayedText(EMMessage message) {
                // 设置状态栏的消息提示，可以根据message的类型做相应提示
                String ticker = EaseCommonUtils.getMessageDigest(message, appContext);
                if (message.getType() == EMMessage.Type.TXT) {
                    // Masks any bracketed run of two or three characters. For example, "ok[ab]"
                    // becomes "ok[表情]", while "[abcd]" is left as is because it has four
                    // characters inside.
                    ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
                }
                // Looks up the sender id in the local user table; a null result means the sender
                // has no stored profile.
                BaseUserEntity userEntity = DBUtils.queryUser(message.getFrom());
                    // There are four outcomes. A known sender who mentions the user gives the
                    // mention string with the nickname. A known sender otherwise gives "nickname:
                    // ticker". An unknown sender who mentions the user gives the mention string
                    // with the raw sender id. An unknown sender otherwise gives a fixed generic
                    // line that hides the content.
                    return userEntity != null ?
                        EaseAtMessageHelper.get().isAtMeMsg(message) ? String.format(appContext.getString(R.string.at_your_in_group), userEntity.getNickname()):  userEntity.getNickname() + ": " + ticker
                        : EaseAtMessageHelper.get().isAtMeMsg(message) ? String.format(appContext.getString(R.string.at_your_in_group), message.getFrom()): "有人给你发来一条消息";
            }

            @Override
            public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
                return null;
            }

            // An ongoing call takes priority over opening the chat, and the call intents carry no
            // extras. Otherwise ChatActivity gets a "userId" and "chatType" extra.
            @Override
            public Intent getLaunchIntent(EMMessage message) {
                //设置点击通知栏跳转事件
                Intent intent = new Intent(appContext, ChatActivity.class);
                //有电话时优先跳转到通话页面
                if(isVideoCalling){
                    intent = new Intent(appContext, VideoCallActivity.class);
                } else if(isVoiceCalling){
                    intent = new Intent(appContext, VoiceCallActivity.class);
                } else{
                    EMMessage.ChatType chatType = message.getChatType();
                    // In a one-to-one chat the conversation is keyed by the sender. In a group or
                    // chatroom it is keyed by the recipient, which is the group or room id.
                    if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
                        intent.putExtra("userId", message.getFrom());
                        intent.putExtra("chatType", Constants.CHATTYPE_SINGLE);
                    } else { // 群聊信息
                        // message.getTo()为群聊id
                        intent.putExtra("userId", message.getTo());
                        // Any chat type other than Chat and GroupChat is treated as a chatroom.
                        if (chatType == EMMessage.ChatType.GroupChat) {
                            intent.putExtra("chatType", Constants.CHATTYPE_GROUP);
                        } else {
                            intent.putExtra("chatType", Constants.CHATTYPE_CHATROOM);
                        }
                    }
                }
                return intent;
            }
        });
    }
    /**
     * Uses ImApplication.mContext rather than appContext and centres the toast on screen.
     */
    private void showToast(String s) {
        Toast mToast = Toast.makeText(ImApplication.mContext, s, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * 检查用户是否登录环信
     * @return 登录返回
     */
    public static boolean isLoggedIn() {
        // Reports whether a login was made before, which with auto login on lets the app skip the
        // login screen.
        return EMClient.getInstance().isLoggedInBefore();
    }

    /**
     * @param userId 添加的好友ID
     */
    private void addFriend(String userId) {
        // When offline, it only shows a toast and makes no request.
        if (!NetStatusUtil.getStatus()) {
            showToast("无网络连接,请检查网络");
        } else {
            String memo = "加个好友";
            Map<String, String> map = new HashMap();
            map.put("buddyId", userId);
            map.put("memo", memo);
            // Posts buddyId and a fixed memo. Both success and error are only logged, and nothing
            // is retried or reported to the user.
            BaseRequest.post("http://api.chat-service.example/im/buddy/join.json", 1, map, null, new BaseStringCallback(new BaseStringCallbackInterface() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtils.e(TAG, " 加好友错误" + "=" + e.toString());
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.e(TAG, " 加好友成功" + "=" + response);
                }

                @Override
                public void inProgress(float progress, long total, int id) {

                }

                @Override
                public void onBefore(Request request, int id) {
                }

                @Override
                public void onAfter(int id) {
                }
            }));
        }
    }

    /**
     * 是否为撤回消息
     */
    public static boolean isRecallMsg(EMMessage emMessage) {
        // Returns true only when the "message_recall" attribute is present and equals that same
        // literal. A missing attribute defaults to null and gives false. The message sent in
        // onAutoAcceptInvitationFromGroup sets this attribute, so it passes this check.
        boolean isRecall = false;
        String from = emMessage.getStringAttribute("message_recall", null);
        if(from!=null&&from.equals("message_recall")){
            isRecall=true;
        }
        return isRecall;
    }

    public class MyContactListener implements EMContactListener {
        @Override
        public void onContactAdded(String username) {
            // Each time a contact is added, the friendship is also posted to the server through
            // addFriend.
            LogUtils.e("别人同意好友申请="+username);
            //增加了联系人时回调此方法
            addFriend(username);
        }

        @Override
        public void onContactDeleted(String username) {
        }


        /**
         * Fetches the inviter's profile, then stores a "BEINVITEED" notice titled with the
         * inviter's id and the given reason, and broadcasts a contact change.
         */
        @Override
        public void onContactInvited(String username, String reason) {
            //收到好友邀请
            GetUserInfoUitls.getUser(username);
            InviteMessageEntity msg = new InviteMessageEntity();
            msg.setFrom(username);
            msg.setTitle(username);
            msg.setTime(System.currentTimeMillis());
            msg.setReason(reason);
            LogUtils.e(TAG, username + "apply to be your friend,reason: " + reason);
            // 设置相应status
            msg.setStatus("BEINVITEED");
            DBUtils.insertInviteMessage(msg);
            broadcastManager.sendBroadcast(new Intent("action_contact_changed"));
        }

        @Override
        public void onFriendRequestAccepted(String username) {
            //好友请求被同意
            LogUtils.e(TAG, (username + "accept your request"));
            // If a notice from this user already exists, it is updated in place: time, status and
            // reason are changed and the record is passed back to insertInviteMessage. Only when
            // none exists is a new one built.
            InviteMessageEntity oldMsg = DBUtils.queryInviteMessage(username);
            if (oldMsg == null) {
                InviteMessageEntity msg = new InviteMessageEntity();
                msg.setFrom(username);
                msg.setTitle(username);
                msg.setReason("同意了你的好友申请");
                msg.setTime(System.currentTimeMillis());
                msg.setStatus("BEAGREED");
                DBUtils.insertInviteMessage(msg);
            } else {
                oldMsg.setTime(System.currentTimeMillis());
                oldMsg.setStatus("BEAGREED");
                oldMsg.setReason("同意了你的好友申请");
                DBUtils.insertInviteMessage(oldMsg);
            }
            // Acceptance also posts the friendship to the server, as onContactAdded does.
            addFriend(username);
            //调用方法实现通知列表的变化
            broadcastManager.sendBroadcast(new Intent("action_contact_changed"));

        }

        /**
         * Follows the same update-or-create pattern as acceptance with status "BEREFUSED". Unlike
         * acceptance, it neither calls addFriend nor sends a broadcast.
         */
        @Override
        public void onFriendRequestDeclined(String username) {
            //好友请求被拒绝
            LogUtils.e(TAG, (username + " refused to your request"));
            InviteMessageEntity oldMsg = DBUtils.queryInviteMessage(username);
            if (oldMsg == null) {
                InviteMessageEntity msg = new InviteMessageEntity();
                msg.setFrom(username);
                msg.setTitle(username);
                msg.setReason("拒绝了你的好友申请");
                msg.setTime(System.currentTimeMillis());
                LogUtils.e(TAG, username + "拒绝");
                msg.setStatus("BEREFUSED");
                DBUtils.insertInviteMessage(msg);
            } else {
                oldMsg.setTime(System.currentTimeMillis());
                oldMsg.setStatus("BEREFUSED");
                oldMsg.setReason("拒绝了你的好友申请");
                DBUtils.insertInviteMessage(oldMsg);
            }
        }
    }

    class MyGroupChangeListener implements EMGroupChangeListener {

        /**
         * Fetches the group's info and stores a "GROUPINVITATION" notice with the inviter as both
         * sender and group inviter, titled with the group id.
         */
        @Override
        public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
            //收到邀的通知
            GetUserInfoUitls.getUserGroup(groupId);
            InviteMessageEntity msg = new InviteMessageEntity();
            msg.setTitle(groupId);
            msg.setTime(System.currentTimeMillis());
            msg.setGroupId(groupId);
            msg.setGroupName(groupName);
            msg.setReason(reason);
            msg.setGroupInviter(inviter);
            msg.setFrom(inviter);
            LogUtils.e(TAG, "receive invitation to join the group：" + groupName);
            msg.setStatus("GROUPINVITATION");
            DBUtils.insertInviteMessage(msg);
            broadcastManager.sendBroadcast(new Intent("action_group_changed"));
        }

        /**
         * Stores a notice only when the group is among the groups the SDK holds locally. For an
         * unknown group id the event is dropped without logging.
         */
        @Override
        public void onInvitationAccepted(String groupId, String invitee, String reason) {
            //收到对方同意加入的通知
            boolean hasGroup = false;
            EMGroup mGroup = null;
            for (EMGroup group : EMClient.getInstance().groupManager().getAllGroups()) {
                if (group.getGroupId().equals(groupId)) {
                    hasGroup = true;
                    mGroup = group;
                    break;
                }
            }
            if (hasGroup) {
                InviteMessageEntity msg = new InviteMessageEntity();
                msg.setTitle(groupId);
                msg.setTime(System.currentTimeMillis());
                msg.setGroupId(groupId);
                msg.setGroupName(mGroup.getGroupName());
                msg.setReason(reason);
                msg.setGroupInviter(invitee);
                Log.d(TAG, invitee + "Accept to join the group：" + (mGroup != null ? mGroup.getGroupName() : groupId));
                msg.setStatus("GROUPINVITATION_ACCEPTED");
                DBUtils.insertInviteMessage(msg);
                broadcastManager.sendBroadcast(new Intent("action_group_changed"));
            }
        }

        /**
         * Uses the same local-group lookup as onInvitationAccepted. mGroup stays null when there
         * is no match, and then nothing is stored or broadcast.
         */
        @Override
        public void onInvitationDeclined(String groupId, String invitee, String reason) {
            //收到对方拒绝加入的通知
            EMGroup mGroup = null;
            for (EMGroup group : EMClient.getInstance().groupManager().getAllGroups()) {
                if (group.getGroupId().equals(groupId)) {
                    mGroup = group;
                    break;
                }
            }
            if (mGroup != null) {
                InviteMessageEntity msg = new InviteMessageEntity();
                msg.setTitle(groupId);
                msg.setTime(System.currentTimeMillis());
                msg.setGroupId(groupId);
                msg.setGroupName(mGroup.getGroupName());
                msg.setReason(reason);
                msg.setGroupInviter(invitee);
                LogUtils.e(TAG, invitee + "Declined to join the group：" + mGroup.getGroupName());
                msg.setStatus("GROUPINVITATION_DECLINED");
                DBUtils.insertInviteMessage(msg);
                broadcastManager.sendBroadcast(new Intent("action_group_changed"));
            }
        }

        /**
         * Records the current user being removed, with the sender set to the current user's id
         * from preferences.
         */
        @Override
        public void onUserRemoved(String groupId, String groupName) {
            LogUtils.e(TAG, "用户被删除");
            InviteMessageEntity msg = new InviteMessageEntity();
            // Appending the current time gives each removal its own title. For example, group "g1"
            // at time 1000 gets "g11000", so repeated removals from one group stay separate.
            msg.setTitle(groupId + System.currentTimeMillis());
            msg.setTime(System.currentTimeMillis());
            msg.setGroupId(groupId);
            msg.setFrom(SharePreferenceUtil.getUid());
            msg.setGroupName(groupName);
            msg.setReason("你被踢出群组:" + groupName);
            msg.setGroupInviter("");
            LogUtils.e(TAG, "receive invitation to join the group：" + groupName);
            // 设置相应status
            msg.setStatus("U_KICKED_GROUP");
            DBUtils.insertInviteMessage(msg);
            broadcastManager.sendBroadcast(new Intent("action_group_changed"));
        }

        /**
         * Only triggers a reload; no notice is stored for a destroyed group.
         */
        @Override
        public void onGroupDestroyed(String groupId, String groupName) {
            broadcastManager.sendBroadcast(new Intent("action_group_changed"));
        }

        /**
         * Fetches the applicant's profile and stores a "BEAPPLYED" notice. The title is group id
         * plus applicant id, one title per group and applicant pair.
         */
        @Override
        public void onRequestToJoinReceived(String groupId, String groupName, String applyer, String reason) {
            GetUserInfoUitls.getUser(applyer);
            InviteMessageEntity msg = new InviteMessageEntity();
            msg.setFrom(applyer);
            msg.setTitle(groupId + applyer);
            msg.setTime(System.currentTimeMillis());
            msg.setGroupId(groupId);
            msg.setGroupName(groupName);
            msg.setReason(reason);
            LogUtils.e(TAG, applyer + " Apply to join group：" + groupName);
            LogUtils.e(TAG, applyer + " Apply to join group reason：" + reason);
            msg.setStatus("BEAPPLYED");
            DBUtils.insertInviteMessage(msg);
            broadcastManager.sendBroadcast(new Intent("action_group_changed"));
        }

        /**
         * Writes a received group text message into local history instead of sending one, so the
         * acceptance appears in the group conversation. It also records the group id so that a
         * following onAutoAcceptInvitationFromGroup for the same group is skipped.
         */
        @Override
        public void onRequestToJoinAccepted(String groupId, String groupName, String accepter) {
            LogUtils.e(TAG,"---accepter ="+accepter);
            BaseUserEntity userEntity = DBUtils.queryUser(accepter);
            mGroupId = groupId;
            String agreedText = appContext.getString(R.string.Agreed_to_your_group_chat_application);
            // 保存同意消息到群会话
            EMMessage emMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            emMessage.setChatType(EMMessage.ChatType.GroupChat);
            emMessage.setFrom(accepter);
            emMessage.setTo(groupId);
            // A fresh random id is needed because this message never comes from the server and has
            // no id of its own.
            emMessage.setMsgId(UUID.randomUUID().toString());
            // Uses the accepter's nickname when a local profile exists, otherwise the raw accepter
            // id, followed by the localised agreed text.
            emMessage.addBody(new EMTextMessageBody((userEntity!=null?userEntity.getNickname(): accepter) + " " + agreedText));
            // Marking it SUCCESS makes the saved message appear as delivered rather than pending.
            emMessage.setStatus(EMMessage.Status.SUCCESS);
            EMClient.getInstance().chatManager().saveMessage(emMessage);
            broadcastManager.sendBroadcast(new Intent("action_group_changed"));
        }


        @Override
        public void onRequestToJoinDeclined(String groupId, String groupName, String decliner, String reason) {
            LogUtils.e(TAG,"---REASON ="+reason);
        }

        @Override
        public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {
            // The check only compares against the last recorded group. For events for groups A, B,
            // A, all three run, while a repeat of A straight after A is skipped.
            if(!mGroupId.equals(groupId)){
                mGroupId = groupId;
                GetUserInfoUitls.getUserGroup(groupId);
                // Reads the logged-in user from the application object. Its id is sent as memberId
                // to ask the server whether this user owns the group.
                BaseUserEntity user = ImApplication.getInstance().userInfo.getData();
                Map<String, String> map = new HashMap();
                map.put("groupId", groupId);
                map.put("memberId", user.getId());
                BaseRequest.get("http://api.chat-service.example/im/group/member/is/owner.json", 1, map, new BaseStringCallback(new BaseStringCallbackInterface() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Sends the invite text only when both "success" and "data" are true.
                            // A missing key or bad JSON throws, and the exception is caught and
                            // ignored, so nothing is sent.
                            if(jsonObject.getBoolean("success")&&jsonObject.getBoolean("data")){
                                String inviteText = appContext.getString(R.string.Invite_you_to_join_a_group_chat);
                                EMMessage message = EMMessage.createTxtSendMessage(inviteText, groupId);
                                message.setChatType(EMMessage.ChatType.GroupChat);
                                // Setting "message_recall" to the same literal makes isRecallMsg
                                // return true for this message.
                                message.setAttribute("message_recall", "message_recall");
                                message.setAttribute("from", inviteText);
                                EMClient.getInstance().chatManager().sendMessage(message);
                                broadcastManager.sendBroadcast(new Intent("action_group_changed"));
                            }
                        }catch (Exception e){

                        }
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {

                    }

                    @Override
                    public void onBefore(Request request, int id) {

                    }

                    @Override
                    public void onAfter(int id) {

                    }
                }));
            }
        }

        @Override
        public void onMuteListAdded(String groupId, List<String> mutes, long muteExpire) {
            // Muting is only logged; no notice or broadcast follows.
            LogUtils.e(TAG,"------群禁言-------");
        }

        @Override
        public void onMuteListRemoved(String groupId, List<String> mutes) {
        }

        @Override
        public void onAdminAdded(String groupId, String administrator) {
            // The group's info is refreshed for every admin change, but a notice is stored only
            // when the new admin is the current user.
            LogUtils.e(TAG, "群组ID：" + groupId + "用户ID =" + administrator);
            GetUserInfoUitls.getUserGroup(groupId);
            if (administrator.equals(SharePreferenceUtil.getUid())) {
                // Group details are read from the same local table as users, keyed by group id.
                // With no such row, nothing is stored.
                BaseUserEntity groupEnt = DBUtils.queryUser(groupId);
                if (groupEnt != null) {
                    InviteMessageEntity msg = new InviteMessageEntity();
                    msg.setTitle(groupId + System.currentTimeMillis());
                    msg.setTime(System.currentTimeMillis());
                    msg.setGroupId(groupId);
                    msg.setFrom(administrator);
                    msg.setGroupName(groupEnt.getName());
                    msg.setReason("将你设置为管理员");
                    msg.setGroupInviter("");
                    LogUtils.e(TAG, "receive invitation to join the group：" + groupEnt.getName());
                    // 设置相应status
                    msg.setStatus("ADD_GROUP_ADMIN");
                    DBUtils.insertInviteMessage(msg);
                    broadcastManager.sendBroadcast(new Intent("action_group_changed"));
                }
            }
        }

        @Override
        public void onAdminRemoved(String groupId, String administrator) {
            // Mirrors onAdminAdded with status "DEL_GROUP_ADMIN", but it does not refresh the
            // group's info first.
            if (administrator.equals(SharePreferenceUtil.getUid())) {
                BaseUserEntity groupEnt = DBUtils.queryUser(groupId);
                if (groupEnt != null) {
                    InviteMessageEntity msg = new InviteMessageEntity();
                    msg.setTitle(groupId + System.currentTimeMillis());
                    msg.setTime(System.currentTimeMillis());
                    msg.setGroupId(groupId);
                    msg.setFrom(administrator);
                    msg.setGroupName(groupEnt.getName());
                    msg.setReason("已取消你的管理员身份");
                    msg.setGroupInviter("");
                    LogUtils.e(TAG, "receive invitation to join the group：" + groupEnt.getName());
                    // 设置相应status
                    msg.setStatus("DEL_GROUP_ADMIN");
                    DBUtils.insertInviteMessage(msg);
                    broadcastManager.sendBroadcast(new Intent("action_group_changed"));
                }
            }

        }

        @Override
        public void onOwnerChanged(String groupId, String newOwner, String oldOwner) {
            // Records only ownership passed to the current user; a change to any other owner is
            // ignored.
            if (newOwner.equals(SharePreferenceUtil.getUid())) {
                BaseUserEntity groupEnt = DBUtils.queryUser(groupId);
                if (groupEnt != null) {
                    InviteMessageEntity msg = new InviteMessageEntity();
                    msg.setTitle(groupId + System.currentTimeMillis());
                    msg.setTime(System.currentTimeMillis());
                    msg.setGroupId(groupId);
                    msg.setFrom(newOwner);
                    msg.setGroupName(groupEnt.getName());
                    msg.setReason("你已成为该群新群主");
                    msg.setGroupInviter("");
                    LogUtils.e(TAG, "receive invitation to join the group：" + groupEnt.getName());
                    // 设置相应status
                    msg.setStatus("CHANGE_GROUP_OWNER");
                    DBUtils.insertInviteMessage(msg);
                    broadcastManager.sendBroadcast(new Intent("action_group_changed"));
                }
            }
        }

        @Override
        public void onMemberJoined(String groupId, String member) {
        }

        @Override
        public void onMemberExited(String groupId, String member) {
            // Unlike the admin and owner events, this records an exit by any member, not just the
            // current user, provided the group is in the local table.
            GetUserInfoUitls.getUser(member);
            BaseUserEntity groupEnt = DBUtils.queryUser(groupId);
            if (groupEnt != null) {
                InviteMessageEntity msg = new InviteMessageEntity();
                msg.setTitle(groupId + System.currentTimeMillis());
                msg.setTime(System.currentTimeMillis());
                msg.setGroupId(groupId);
                msg.setFrom(member);
                msg.setGroupName(groupEnt.getName());
                msg.setReason("已退出群组:" + groupEnt.getName());
                msg.setGroupInviter("");
                LogUtils.e(TAG, "receive invitation to join the group：" + groupEnt.getName());
                msg.setStatus("OUT_GROUP");
                DBUtils.insertInviteMessage(msg);
                broadcastManager.sendBroadcast(new Intent("action_group_changed"));
            }
        }

        @Override
        public void onAnnouncementChanged(String groupId, String announcement) {
        }

        @Override
        public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {
        }

        @Override
        public void onSharedFileDeleted(String groupId, String fileId) {
        }
    }
}
