/*
 * Extends the shared chat fragment with this app's extra views and helpers. initView reads the
 * fragment arguments and lets the parent class build its own views. It then looks up the stranger
 * bar, the unread reminder and the mention reminder in the finished layout so subclasses can drive
 * them. The helpers open other screens with an optional extras bundle and show short toasts.
 */
package com.dravavex.im.ui.activity.chat.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravavex.im.R;
import com.dravavex.im.easeui.ui.EaseChatFragment;
import com.dravavex.im.okhttp.BaseStringCallbackInterface;

/**
 * 本应用聊天页的基类：在通用聊天页上加陌生人提示栏(屏蔽此人、加为好友)、新消息和 @ 提示，
 * 临时会话标记(参数 isTemporary)，以及界面跳转、提示和网络回调。
 */
public abstract class BaseChatFragment extends EaseChatFragment implements BaseStringCallbackInterface {

    protected Context mContext;
    /** 临时会话时为 "isTemporary" */
    protected String isTemporary;

    protected LinearLayout ll_message_view;
    /** 陌生人提示栏 */
    protected LinearLayout msg_tab_01;
    protected LinearLayout ll_shield_person;
    protected ImageView shield_icon;
    protected TextView shield_text;
    protected LinearLayout ll_add_friends;
    /** 未读消息提示 */
    protected LinearLayout ll_msg_reminder;
    protected TextView msg_reminder;
    /** 有人 @ 我的提示 */
    protected LinearLayout ll_msg_at;

    @Override
    protected void initView() {
        // Both fields are set before super.initView() runs, so subclass code reached from it
        // already sees them. getArguments() must be non-null, and a missing "isTemporary" key
        // leaves the field null, meaning a normal conversation.
        mContext = getActivity();
        isTemporary = getArguments().getString("isTemporary");
        super.initView();
        // getView() returns the layout created in onCreateView, so these lookups only work once
        // that view exists. Each id must be present in the layout, or the later field uses throw.
        View view = getView();
        ll_message_view = (LinearLayout) view.findViewById(R.id.ll_message_view);
        msg_tab_01 = (LinearLayout) view.findViewById(R.id.msg_tab_01);
        ll_shield_person = (LinearLayout) view.findViewById(R.id.ll_shield_person);
        shield_icon = (ImageView) view.findViewById(R.id.shield_icon);
        shield_text = (TextView) view.findViewById(R.id.shield_text);
        ll_add_friends = (LinearLayout) view.findViewById(R.id.ll_add_friends);
        ll_msg_reminder = (LinearLayout) view.findViewById(R.id.ll_msg_reminder);
        msg_reminder = (TextView) view.findViewById(R.id.msg_reminder);
        ll_msg_at = (LinearLayout) view.findViewById(R.id.ll_msg_at);
    }

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null bundle starts the screen with no extras.
     */
    public void startActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /** 结果回到本页的 onActivityResult */
    public void startActivityForResult(Class<?> clz, int requestCode, Bundle bundle) {
        // A null bundle adds no extras; requestCode is handed back unchanged with the result so
        // the caller can tell which screen answered.
        Intent intent = new Intent(getActivity(), clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }
}
