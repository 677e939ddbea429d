/*
 * Draws a call record as an ordinary text bubble and lets a tap start a new call to the same peer.
 * The row layout follows the message direction. The extension flag picks both the label placed
 * before the message text and which call screen opens.
 */
package com.dravavex.im.ui.activity.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.easeui.EaseConstant;
import com.dravavex.im.easeui.widget.chatrow.EaseChatRow;
import com.dravavex.im.ui.activity.chat.VideoCallActivity;
import com.dravavex.im.ui.activity.chat.VoiceCallActivity;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * 语音/视频通话记录行(带 is_voice_call 或 is_video_call 扩展的文字消息)。点一下再给对方打过去。
 */
public class ChatRowVoiceCall extends EaseChatRow {

    private TextView contentView;

    public ChatRowVoiceCall(Context context, EMMessage message, int position, BaseAdapter adapter, ListView lv) {
        super(context, message, position, adapter, lv);
    }

    private boolean isVideo() {
        // A message without the flag counts as a voice call.
        return message.getBooleanAttribute(EaseConstant.MESSAGE_ATTR_IS_VIDEO_CALL, false);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_message
                : R.layout.ease_row_sent_message, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
    }

    @Override
    protected void onSetUpView() {
        // The body must be an EMTextMessageBody or the cast throws. For example, a video record
        // whose text is "00:15" shows "[视频通话] 00:15".
        contentView.setText((isVideo() ? "[视频通话] " : "[语音通话] ") + ((EMTextMessageBody) message.getBody()).getMessage());
    }

    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onBubbleClick() {
        // The peer is the recipient of a sent record and the sender of a received one.
        // isComingCall false opens the screen as an outgoing call.
        String username = message.direct() == EMMessage.Direct.SEND ? message.getTo() : message.getFrom();
        context.startActivity(new Intent(context, isVideo() ? VideoCallActivity.class : VoiceCallActivity.class)
                .putExtra("username", username).putExtra("isComingCall", false));
    }
}
