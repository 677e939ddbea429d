/*
 * Chat row for recall notices. It inflates ease_row_recall and puts the message's text into a
 * single TextView. The EaseChatRow hooks fill the view; the update and bubble-click hooks do
 * nothing.
 */
package com.dravavex.im.widget;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * 撤回提示行(带 message_recall 扩展的文字消息，如 "某某撤回了一条消息")：居中的一行灰字，不响应点击。
 */
public class EaseChatRowRecall extends EaseChatRow {

    private TextView contentView;

    public EaseChatRowRecall(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter, null);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(R.layout.ease_row_recall, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
        bubbleLayout = null;
    }

    @Override
    protected void onSetUpView() {
        // The body is cast to a text body, so a message with any other body type would throw
        // ClassCastException here.
        contentView.setText(((EMTextMessageBody) message.getBody()).getMessage());
    }

    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onBubbleClick() {
    }
}
