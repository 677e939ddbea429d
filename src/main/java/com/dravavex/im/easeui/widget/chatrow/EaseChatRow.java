/*
 * Base for a chat list row, built once and then refilled through setUpView whenever the list
 * reuses it. The constructor runs the subclass hooks in a fixed order: onInflateView adds the
 * layout, the shared views are looked up, onFindViewById finds subclass views, and the click
 * handlers are attached. Each setUpView fills time, avatar, nickname and failure state, then calls
 * onSetUpView and onUpdateView. Clicks reach the chat screen only when the adapter is an
 * EaseChatMessageList.MessageAdapter.
 */
package com.dravavex.im.easeui.widget.chatrow;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.easeui.EaseUI;
import com.dravavex.im.easeui.domain.EaseAvatarOptions;
import com.dravavex.im.easeui.widget.EaseChatMessageList;
import com.dravavex.im.easeui.widget.EaseImageView;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.ui.activity.GetUserInfoUitls;
import com.dravavex.im.ui.model.BaseUserEntity;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.DateUtils;

import java.util.Date;

/**
 * 消息列表里的一行。子类在 onInflateView 里按方向把自己的布局加进来，在 onFindViewById 里找控件，
 * 在 onSetUpView 里显示 message。布局里有的公共控件由这里处理(没有的略过)：时间 timestamp、
 * 头像 iv_userhead、昵称 tv_userid、气泡 bubble(没有时整行当气泡)、发送失败提示 msg_status。
 * 点气泡先交给聊天页，聊天页不处理时调 onBubbleClick；长按气泡、点/长按头像交给聊天页。
 */
public abstract class EaseChatRow extends LinearLayout {

    protected Context context;
    protected Activity activity;
    protected LayoutInflater inflater;
    protected EMMessage message;
    protected int position;
    protected BaseAdapter adapter;

    protected TextView timeStampView;
    protected ImageView userAvatarView;
    protected TextView usernickView;
    protected View bubbleLayout;
    protected TextView statusView;

    /**
     * Screen position of the last press on the bubble, saved by the touch listener and handed to
     * the long-click callback.
     */
    private float rawX;
    private float rawY;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter, ListView listView) {
        super(context);
        this.context = context;
        // The cast requires an Activity context; subclasses use it to open files.
        this.activity = (Activity) context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
        // This hook runs from the super constructor, before subclass field initialisers, so it may
        // only rely on fields already set here such as inflater and message.
        onInflateView();
        timeStampView = (TextView) findViewById(R.id.timestamp);
        userAvatarView = (ImageView) findViewById(R.id.iv_userhead);
        usernickView = (TextView) findViewById(R.id.tv_userid);
        statusView = (TextView) findViewById(R.id.msg_status);
        bubbleLayout = findViewById(R.id.bubble);
        // Without a view using the bubble id, the first child of the row, usually the inflated
        // layout, receives the bubble clicks.
        if (bubbleLayout == null) {
            bubbleLayout = getChildAt(0);
        }
        onFindViewById();
        setClickListeners();
    }

    /** 显示一条消息(行被复用时换成新的消息) */
    public void setUpView(EMMessage message, int position) {
        this.message = message;
        this.position = position;
        setUpBaseView();
        onSetUpView();
        onUpdateView();
    }

    /**
     * Returns null for any other adapter type; every click handler checks for that.
     */
    private EaseChatMessageList.MessageListItemClickListener itemClickListener() {
        return adapter instanceof EaseChatMessageList.MessageAdapter
                ? ((EaseChatMessageList.MessageAdapter) adapter).getItemClickListener() : null;
    }

    /** 这条消息的发送者 */
    private String sender() {
        // Sent messages are attributed to the logged-in user, received ones to getFrom.
        return message.direct() == EMMessage.Direct.SEND ? EMClient.getInstance().getCurrentUser() : message.getFrom();
    }

    private void setUpBaseView() {
        if (timeStampView != null) {
            // 与上一条相隔 30 秒以上才显示时间
            EMMessage prev = position > 0 ? (EMMessage) adapter.getItem(position - 1) : null;
            // The first row, or a message not close in time to the previous one, shows its time;
            // otherwise the stamp is hidden so a burst of messages shares one.
            if (prev == null || !DateUtils.isCloseEnough(message.getMsgTime(), prev.getMsgTime())) {
                timeStampView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                timeStampView.setVisibility(VISIBLE);
            } else {
                timeStampView.setVisibility(GONE);
            }
        }
        String username = sender();
        // Sender details come from the local database and are null for a sender not stored there;
        // avatar and nickname then fall back to the default image and the username.
        BaseUserEntity user = username == null ? null : DBUtils.queryUser(username);
        if (userAvatarView != null) {
            if (user != null && !TextUtils.isEmpty(user.getAvatar())) {
                ImageViewInitDataUtil.setImg(context, user.getAvatar(), userAvatarView);
            } else {
                userAvatarView.setImageResource(R.mipmap.default_head);
            }
            EaseAvatarOptions options = EaseUI.getInstance().getAvatarOptions();
            // The shape is applied only when the layout uses an EaseImageView.
            if (options != null && userAvatarView instanceof EaseImageView) {
                ((EaseImageView) userAvatarView).setShapeType(options.getAvatarShape());
            }
        }
        if (usernickView != null) {
            // 群聊、聊天室里显示发送者昵称，群里带上发送者的组织名(orgname)
            String nick = user != null && !TextUtils.isEmpty(user.getNickname()) ? user.getNickname() : username;
            String orgName = message.getStringAttribute("orgname", null);
            // The org prefix is added whenever the attribute exists, e.g. orgname Sales and nick
            // Amy give "[Sales] Amy"; in one-to-one chats the view is hidden anyway.
            usernickView.setText(orgName != null ? "[" + orgName + "] " + nick : nick);
            usernickView.setVisibility(message.getChatType() == EMMessage.ChatType.Chat ? GONE : VISIBLE);
            if (user == null && message.getChatType() != EMMessage.ChatType.Chat) {
                // An unknown sender in a group or chat room is looked up by GetUserInfoUitls,
                // which receives the nickname view.
                GetUserInfoUitls.getUser(username, usernickView);
            }
        }
        if (statusView != null) {
            // Only a failed send shows the status view.
            statusView.setVisibility(message.status() == EMMessage.Status.FAIL ? VISIBLE : GONE);
        }
    }

    private void setClickListeners() {
        if (bubbleLayout != null) {
            bubbleLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        rawX = event.getRawX();
                        rawY = event.getRawY();
                    }
                    // Returning false lets the click and long-click listeners still receive the
                    // gesture.
                    return false;
                }
            });
            bubbleLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EaseChatMessageList.MessageListItemClickListener listener = itemClickListener();
                    // The chat screen decides first; the row's own onBubbleClick runs when there
                    // is no listener or it returns false.
                    if (listener == null || !listener.onBubbleClick(message)) {
                        onBubbleClick();
                    }
                }
            });
            bubbleLayout.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    EaseChatMessageList.MessageListItemClickListener listener = itemClickListener();
                    if (listener != null) {
                        listener.onBubbleLongClick(message, position, rawX, rawY, v);
                    }
                    // Returning true consumes the long press so no click follows it.
                    return true;
                }
            });
        }
        if (userAvatarView != null) {
            userAvatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EaseChatMessageList.MessageListItemClickListener listener = itemClickListener();
                    if (listener != null) {
                        // Avatar callbacks receive the sender's username, not the message.
                        listener.onUserAvatarClick(sender());
                    }
                }
            });
            userAvatarView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    EaseChatMessageList.MessageListItemClickListener listener = itemClickListener();
                    if (listener != null) {
                        listener.onUserAvatarLongClick(sender());
                    }
                    return true;
                }
            });
        }
    }

    /** 按消息方向把布局加到本行 */
    protected abstract void onInflateView();

    /**
     * Runs once from the constructor, after the shared views are looked up.
     */
    protected abstract void onFindViewById();

    /** 显示随状态变化的部分(每次 setUpView 的最后调用) */
    protected abstract void onUpdateView();

    /**
     * Fills the subclass views for the current message; runs before onUpdateView on each
     * setUpView.
     */
    protected abstract void onSetUpView();

    /** 点了气泡而聊天页没有处理 */
    protected abstract void onBubbleClick();
}
