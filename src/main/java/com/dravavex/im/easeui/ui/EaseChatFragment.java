/*
 * Sets up the chat screen in onActivityCreated from its arguments: views and input listeners
 * first, then the title, then the conversation and message list. For chat rooms the last step
 * waits until the join succeeds. Every send path builds an EMMessage and hands it to sendMessage,
 * which applies helper attributes and the burn flag and sends through ImMessageManager. The
 * fragment listens for messages only between onResume and onStop. Messages for this conversation
 * are marked read and refresh the list, while others only trigger the notifier's vibration and
 * tone.
 */
package com.dravavex.im.easeui.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.dravavex.im.R;
import com.dravavex.im.easeui.EaseConstant;
import com.dravavex.im.easeui.EaseUI;
import com.dravavex.im.easeui.domain.EaseEmojicon;
import com.dravavex.im.easeui.model.EaseAtMessageHelper;
import com.dravavex.im.easeui.utils.EaseCommonUtils;
import com.dravavex.im.easeui.widget.EaseChatInputMenu;
import com.dravavex.im.easeui.widget.EaseChatMessageList;
import com.dravavex.im.easeui.widget.EaseTitleBar;
import com.dravavex.im.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.ui.ImMessageManager;
import com.dravavex.im.ui.model.BaseUserEntity;
import com.dravavex.im.utils.UriToUrlUtils;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import java.io.File;
import java.util.List;

/**
 * 聊天页：单聊、群聊或聊天室(参数 userId 为对方、群或聊天室的 id，chatType 见 EaseConstant.CHATTYPE_*，
 * msgIndex 为要定位到的消息 id)。显示会话里的消息，发送文字、表情、@、图片、语音、视频、文件、位置，
 * 收到新消息时刷新。具体的扩展、点击、自定义行等由 EaseChatFragmentHelper 决定。
 */
public class EaseChatFragment extends Fragment implements EMMessageListener {

    /** 从相册选图片 */
    public static final int REQUEST_CODE_LOCAL = 3;

    /**
     * Ids passed to registerExtendMenuItem and switched on in the click listener. They are
     * numbered separately from REQUEST_CODE_LOCAL, even though ITEM_LOCATION has the same value.
     */
    protected static final int ITEM_PICTURE = 2;
    protected static final int ITEM_LOCATION = 3;

    /**
     * Id of the other user, the group or the chat room. Incoming messages are matched against it
     * by conversation id.
     */
    protected String toChatUsername;
    protected int chatType;
    /**
     * Stays null for a chat room until the join succeeds, so code that can run earlier checks for
     * null.
     */
    protected EMConversation conversation;
    protected EaseTitleBar titleBar;
    protected EaseChatMessageList messageList;
    protected ListView listView;
    protected EaseChatInputMenu inputMenu;
    protected ClipboardManager clipboard;
    /** 长按的消息 */
    protected EMMessage contextMenuMessage;
    protected EaseChatInputMenu.ExtendMenuItemClickListener extendMenuItemClickListener;
    protected EaseChatFragmentHelper chatFragmentHelper;
    /**
     * Id of the message to scroll to once the list is built, or null when none was given.
     */
    private String msgIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. The views are wired in onActivityCreated, which needs the
        // arguments and the host activity.
        return inflater.inflate(R.layout.ease_chat_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must be set before the fragment is attached. chatType defaults to single chat
        // when missing.
        Bundle args = getArguments();
        chatType = args.getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
        toChatUsername = args.getString(EaseConstant.EXTRA_USER_ID);
        msgIndex = args.getString("msgIndex");
        // initView must run first because setUpView uses titleBar, messageList and inputMenu.
        initView();
        setUpView();
    }

    protected void initView() {
        View view = getView();
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        titleBar = (EaseTitleBar) view.findViewById(R.id.title_bar);
        messageList = (EaseChatMessageList) view.findViewById(R.id.message_list);
        // The same object as messageList, held as a plain ListView reference.
        listView = messageList;
        inputMenu = (EaseChatInputMenu) view.findViewById(R.id.input_menu);
        extendMenuItemClickListener = new EaseChatInputMenu.ExtendMenuItemClickListener() {
            @Override
            public void onClick(int itemId, View view) {
                // The helper gets the first chance, and returning true skips the built-in picture
                // and location handling for that click.
                if (chatFragmentHelper != null && chatFragmentHelper.onExtendMenuItemClick(itemId, view)) {
                    return;
                }
                switch (itemId) {
                    case ITEM_PICTURE:
                        // The picked image comes back in onActivityResult under
                        // REQUEST_CODE_LOCAL.
                        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                                REQUEST_CODE_LOCAL);
                        break;
                    case ITEM_LOCATION:
                        sendMyLocation();
                        break;
                    default:
                        break;
                }
            }
        };
        // Runs only after extendMenuItemClickListener exists, because the listener is passed along
        // with each item.
        registerExtendMenuItem();
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendTextMessage(content);
            }

            @Override
            public void onBigExpressionClicked(EaseEmojicon emojicon) {
                // Only the emoji's name and identity code go into the message; the image itself is
                // not sent.
                sendBigExpressionMessage(emojicon.getName(), emojicon.getIdentityCode());
            }

            @Override
            public void onVoiceRecorded(String filePath, int length) {
                sendVoiceMessage(filePath, length);
            }

            @Override
            public void onBurnMoreClicked() {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onBurnMoreClicked();
                }
            }
        });
    }

    /** 扩展菜单的默认项：相册、位置 */
    protected void registerExtendMenuItem() {
        // Each item calls extendMenuItemClickListener with its id. A subclass can override this
        // method to change or add items.
        inputMenu.registerExtendMenuItem("相册", R.mipmap.em_empty_photo, ITEM_PICTURE, extendMenuItemClickListener);
        inputMenu.registerExtendMenuItem("位置", R.mipmap.icon_address, ITEM_LOCATION, extendMenuItemClickListener);
    }

    protected void setUpView() {
        // The id is shown as the title first and is replaced when a local nickname or group name
        // is found. A chat room's name is set after the join.
        titleBar.setTitle(toChatUsername);
        if (chatType == EaseConstant.CHATTYPE_SINGLE) {
            BaseUserEntity user = DBUtils.queryUser(toChatUsername);
            // Only a null nickname leaves the id as the title.
            if (user != null && user.getNickname() != null) {
                titleBar.setTitle(user.getNickname());
            }
        } else if (chatType == EaseConstant.CHATTYPE_GROUP) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
            if (group != null) {
                titleBar.setTitle(group.getGroupName());
            }
        }
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so open panels collapse before the screen closes.
                onBackPressed();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a helper, tapping the right side of the title bar does nothing.
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onEnterToChatDetails();
                }
            }
        });
        // For chat rooms the conversation and list are set up only in the join callback, so until
        // then conversation stays null and the list is not initialised.
        if (chatType == EaseConstant.CHATTYPE_CHATROOM) {
            joinChatRoom();
        } else {
            onConversationInit();
            onMessageListInit();
        }
    }

    /** 进入聊天室后才显示消息；进不去时关闭本页 */
    private void joinChatRoom() {
        EMClient.getInstance().chatroomManager().joinChatRoom(toChatUsername, new EMValueCallBack<EMChatRoom>() {
            @Override
            public void onSuccess(final EMChatRoom room) {
                // SDK callbacks may arrive off the main thread, so view changes are posted to it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleBar.setTitle(room.getName());
                        onConversationInit();
                        onMessageListInit();
                    }
                });
            }

            @Override
            public void onError(int error, String errorMsg) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "加入聊天室失败", Toast.LENGTH_SHORT).show();
                        // A failed join finishes the whole host activity, not just this fragment.
                        getActivity().finish();
                    }
                });
            }
        });
    }

    protected void onConversationInit() {
        // The final true creates the conversation when it does not exist yet, which is why the
        // result is used without a null check.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
                EaseCommonUtils.getConversationType(chatType), true);
        // Opening the chat counts as reading every message already in it.
        conversation.markAllMessagesAsRead();
    }

    protected void onMessageListInit() {
        messageList.init(toChatUsername, chatType,
                chatFragmentHelper != null ? chatFragmentHelper.onSetCustomChatRowProvider() : null);
        messageList.setItemClickListener(new EaseChatMessageList.MessageListItemClickListener() {
            @Override
            public boolean onBubbleClick(EMMessage message) {
                return chatFragmentHelper != null && chatFragmentHelper.onMessageBubbleClick(message);
            }

            @Override
            public void onBubbleLongClick(EMMessage message, int position, float rawX, float rawY, View view) {
                contextMenuMessage = message;
                if (chatFragmentHelper != null) {
                    // Both overloads are called on one long press, the short one first, so a
                    // helper can implement either.
                    chatFragmentHelper.onMessageBubbleLongClick(message);
                    chatFragmentHelper.onMessageBubbleLongClick(message, position, rawX, rawY, view);
                }
            }

            @Override
            public void onUserAvatarClick(String username) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onAvatarClick(username);
                }
            }

            @Override
            public void onUserAvatarLongClick(String username) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onAvatarLongClick(username);
                }
            }
        });
        if (msgIndex != null) {
            messageList.selectMessage(msgIndex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume to show messages that arrived while the listener was removed.
        messageList.refresh();
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removed in onStop rather than onPause, so messages still arrive while the screen is only
        // partly covered.
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only chat rooms are left on close; group and single-chat membership is unaffected.
        if (chatType == EaseConstant.CHATTYPE_CHATROOM) {
            EMClient.getInstance().chatroomManager().leaveChatRoom(toChatUsername);
        }
    }

    /** 返回：先收起表情/扩展面板，都收起时关闭本页 */
    public void onBackPressed() {
        if (inputMenu.onBackPressed()) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful image pick that returned a URI. Cancels and other request
        // codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_LOCAL && data != null && data.getData() != null) {
            String path = UriToUrlUtils.getPath(getActivity(), data.getData());
            // The URI is resolved to a file path. A path that cannot be resolved, or a file that
            // no longer exists, shows a toast instead of sending.
            if (path == null || !new File(path).exists()) {
                Toast.makeText(getActivity(), "找不到图片", Toast.LENGTH_SHORT).show();
            } else {
                sendImageMessage(path);
            }
        }
    }

    // ================= 收到消息 =================

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        // Runs on the whole batch, other conversations included, so @ mentions in any group are
        // recorded while this screen is open.
        EaseAtMessageHelper.get().parseMessages(messages);
        boolean received = false;
        for (EMMessage message : messages) {
            // conversationId is the other user for single chats and the group or room id
            // otherwise, which matches how toChatUsername is set.
            if (toChatUsername.equals(message.conversationId())) {
                if (conversation != null) {
                    // Marked read at once because the user is looking at this conversation.
                    conversation.markMessageAsRead(message.getMsgId());
                }
                received = true;
            } else if (EaseUI.getInstance().getNotifier() != null) {
                // 别的会话的消息只提醒
                EaseUI.getInstance().getNotifier().vibrateAndPlayTone(message);
            }
        }
        // The list refreshes once per batch, and only if at least one message was for this
        // conversation. For example, a batch of three messages from other chats refreshes nothing
        // and vibrates at most once, because the notifier throttles alerts to one a second.
        if (received) {
            messageList.refreshSelectLast();
        }
    }

    /** 撤回命令(REVOKE_FLAG，扩展 msgId 为被撤回的消息)：从它所在的会话里删掉那条消息 */
    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        boolean revoked = false;
        for (EMMessage message : messages) {
            // Each body is cast to a command body, and actions other than REVOKE_FLAG are ignored.
            if ("REVOKE_FLAG".equals(((EMCmdMessageBody) message.getBody()).action())) {
                // The revoked message is removed from the command's own conversation, which may
                // not be the one on screen; the list is refreshed anyway.
                EMConversation target = EMClient.getInstance().chatManager().getConversation(message.conversationId());
                if (target != null) {
                    target.removeMessage(message.getStringAttribute("msgId", ""));
                }
                revoked = true;
            }
        }
        if (revoked) {
            messageList.refresh();
        }
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
        // Read receipts, deliveries, recalls and edits only change existing rows, so each of these
        // callbacks just redraws the list.
        messageList.refresh();
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
        messageList.refresh();
    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {
        messageList.refresh();
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
        messageList.refresh();
    }

    // ================= 发送 =================

    /** 群聊里在输入框插入 @ 的成员(autoAddAtSymbol 时带上 "@") */
    protected void inputAtUsername(String username, boolean autoAddAtSymbol) {
        // Ignored outside group chats, for a null username, and for the current user, so no one
        // can @ themselves.
        if (chatType != EaseConstant.CHATTYPE_GROUP || username == null
                || username.equals(EMClient.getInstance().getCurrentUser())) {
            return;
        }
        EaseAtMessageHelper.get().addAtUser(username);
        String name = EaseAtMessageHelper.getAtName(username);
        // For example, u1 with nickname Tom inserts "@Tom " when autoAddAtSymbol is true and "Tom
        // " when it is false.
        inputMenu.getPrimaryMenu().insertText(autoAddAtSymbol ? "@" + name + " " : name + " ");
    }

    protected void inputAtUsername(String username) {
        inputAtUsername(username, true);
    }

    /**
     * 群聊里 @ 了成员的文字带 em_at_list 扩展(群主 @所有人 时为 "all")，由 ImMessageManager 生成；
     * 单聊和聊天室只发文字(ImMessageManager 对非群聊的 @ 文字返回 null，所以不用它)
     */
    protected void sendTextMessage(String content) {
        EMMessage message = chatType == EaseConstant.CHATTYPE_GROUP
                ? new ImMessageManager(toChatUsername, chatType).sendTextMessage(content)
                : EMMessage.createTxtSendMessage(content, toChatUsername);
        // The mention list is cleared after the message is built and before it is sent, so the
        // next message starts with no mentions.
        EaseAtMessageHelper.get().cleanToAtUserList();
        sendMessage(message);
    }

    protected void sendBigExpressionMessage(String name, String identityCode) {
        sendMessage(EaseCommonUtils.createExpressionMessage(toChatUsername, name, identityCode));
    }

    protected void sendVoiceMessage(String filePath, int length) {
        sendMessage(EMMessage.createVoiceSendMessage(filePath, length, toChatUsername));
    }

    protected void sendImageMessage(String imagePath) {
        sendMessage(EMMessage.createImageSendMessage(imagePath, false, toChatUsername));
    }

    protected void sendLocationMessage(double latitude, double longitude, String locationAddress) {
        sendMessage(EMMessage.createLocationSendMessage(latitude, longitude, locationAddress, toChatUsername));
    }

    protected void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
        sendMessage(EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, toChatUsername));
    }

    protected void sendFileMessage(String filePath) {
        sendMessage(EMMessage.createFileSendMessage(filePath, toChatUsername));
    }

    /** 发送文件选择器选中的文件 */
    protected void sendFileByUri(Uri uri) {
        // A file whose path cannot be resolved, or that was deleted, is refused with a toast.
        String path = UriToUrlUtils.getPath(getActivity(), uri);
        if (path == null || !new File(path).exists()) {
            Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        sendFileMessage(path);
    }

    /** 发送本机最近一次定位的位置 */
    protected void sendMyLocation() {
        Location location = EaseCommonUtils.getLastKnownLocation(getActivity());
        // With no cached fix the user is told and nothing is sent; no new location request is
        // made.
        if (location == null) {
            Toast.makeText(getActivity(), "无法获取到您的位置信息！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The default address is the raw coordinates; latitude 31.2 and longitude 121.5 give
        // "31.2,121.5". It is kept when geocoding fails or finds no address line.
        String address = location.getLatitude() + "," + location.getLongitude();
        try {
            // Asks for at most one address and uses only its first line.
            List<Address> addresses = new Geocoder(getActivity()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                address = addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            // 没有地址解析服务时用经纬度
        }
        sendLocationMessage(location.getLatitude(), location.getLongitude(), address);
    }

    /** 设置扩展(helper)、会话类型和阅后即焚标记后发出，并刷新列表 */
    protected void sendMessage(EMMessage message) {
        // A null message is dropped without sending and without a refresh.
        if (message == null) {
            return;
        }
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        // The burn flag follows the input menu's current mode, so every kind of message sent while
        // that mode is on carries it.
        if (inputMenu.getPrimaryMenu().isBurn()) {
            message.setAttribute(EaseConstant.MESSAGE_ATTR_IS_BURN_CALL, true);
        }
        // 群聊、聊天室设好会话类型后发出
        new ImMessageManager(toChatUsername, chatType).sendMessage(message);
        // Refreshes and scrolls to the last row so the message just sent is visible.
        messageList.refreshSelectLast();
    }

    /**
     * Must be set before onActivityCreated for the custom row provider to take effect, because
     * that provider is read only when the list is initialised. The other hooks are read when each
     * event happens.
     */
    public void setChatFragmentHelper(EaseChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
    }

    /**
     * 聊天页的定制：消息扩展、进入详情、头像和气泡的点击、扩展菜单、自定义行。
     */
    public interface EaseChatFragmentHelper {
        /** 发出前给消息加扩展 */
        void onSetMessageAttributes(EMMessage message);

        /** 点了标题栏右侧 */
        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        /** 返回 true 表示已处理，不再做默认处理 */
        boolean onMessageBubbleClick(EMMessage message);

        /**
         * Called just before the positional overload on the same long press.
         */
        void onMessageBubbleLongClick(EMMessage message);

        /** 长按气泡，rawX/rawY 为按下的屏幕坐标 */
        void onMessageBubbleLongClick(EMMessage message, int position, float rawX, float rawY, View view);

        /** 返回 true 表示已处理，不再做默认处理 */
        boolean onExtendMenuItemClick(int itemId, View view);

        /**
         * Read once, when the message list is initialised. Returning null keeps only the built-in
         * rows.
         */
        EaseCustomChatRowProvider onSetCustomChatRowProvider();

        /** 阅后即焚模式下点了"更多" */
        void onBurnMoreClicked();
    }
}
