/*
 * Draws a contact card row in the chat list from message attributes. onInflateView picks the
 * received or sent card layout by message direction. onFindViewById binds the name text and avatar
 * view, and onSetUpView fills them from the userName and userPic attributes.
 */
package com.dravavex.im.ui.activity.chat.widget;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.dravavex.im.R;
import com.dravavex.im.easeui.widget.EaseImageView;
import com.dravavex.im.easeui.widget.chatrow.EaseChatRow;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;

public class ChatRowBusinessCardCall extends EaseChatRow {
    private TextView contentvView;
    private EaseImageView iv_call_icon;
    private String userid;

    public ChatRowBusinessCardCall(Context context, EMMessage message, int position, BaseAdapter adapter,
                                   ListView lv) {
        super(context, message, position, adapter, lv);
    }

    @Override
    protected void onInflateView() {
        // A layout is inflated only when the mingpian flag is true, as sendCardTextMessage in
        // IForward sets it. Without the flag, nothing is inflated here.
        if (message.getBooleanAttribute("mingpian", false)) {
            inflater.inflate(
                    message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_business_card_call
                            : R.layout.ease_row_sent_business_card_call, this);
        }
    }

    @Override
    protected void onFindViewById() {
        contentvView = (TextView) findViewById(R.id.tv_chatcontent);
        iv_call_icon = (EaseImageView) findViewById(R.id.iv_call_icon);
    }

    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onSetUpView() {
        // Missing attributes fall back to defaults: an empty id and picture, and a fixed
        // placeholder name.
        userid = message.getStringAttribute("userId", "");
        String userpic = message.getStringAttribute("userPic", "");
        String username = message.getStringAttribute("userName", "未知");
        //好友名称
        if (username != null) {
            contentvView.setText(username);
        }
        //好友头像
        if (userpic != null) {
            ImageViewInitDataUtil.setImg(context, userpic, iv_call_icon);
        }
    }

    @Override
    protected void onBubbleClick() {

    }


}
