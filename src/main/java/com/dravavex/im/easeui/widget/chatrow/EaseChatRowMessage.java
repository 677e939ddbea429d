/*
 * Default message row that picks the received or sent layout once, then on each setUpView shows
 * text with smileys, a big emoji, a thumbnail or a one-line label, chosen by message type. A
 * received message with the burn attribute shows only a placeholder until the adapter reports it
 * as opened, and a bubble click on it just calls openBurn. Other clicks open the image viewer, a
 * location page or the file, or play voice. Voice uses one static MediaPlayer, so starting a clip
 * stops the previous one.
 */
package com.dravavex.im.easeui.widget.chatrow;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dravavex.im.R;
import com.dravavex.im.easeui.EaseConstant;
import com.dravavex.im.easeui.EaseUI;
import com.dravavex.im.easeui.domain.EaseEmojicon;
import com.dravavex.im.easeui.ui.EaseShowBigImageActivity;
import com.dravavex.im.easeui.utils.EaseSmileUtils;
import com.dravavex.im.easeui.widget.EaseChatMessageList;
import com.dravavex.im.ui.activity.ForwardDetailActivity;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.util.DateUtils;
import com.hyphenate.util.FileUtils;

import java.io.File;

/**
 * 默认的消息行：文字(带表情)、大表情、图片、语音、视频、文件、位置。
 * 收到的阅后即焚消息先只显示提示，点开后才显示内容。
 */
public class EaseChatRowMessage extends EaseChatRow {

    /** 正在播放的语音 */
    private static MediaPlayer player;

    private TextView contentView;
    private ImageView thumbView;

    public EaseChatRowMessage(Context context, EMMessage message, int position, BaseAdapter adapter, ListView listView) {
        super(context, message, position, adapter, listView);
    }

    @Override
    protected void onInflateView() {
        // The layout is chosen from the direction of the message the row was built for; setUpView
        // never re-inflates it.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_message
                : R.layout.ease_row_sent_message, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
        thumbView = (ImageView) findViewById(R.id.iv_thumb);
    }

    /**
     * Casts the adapter without a check, so it must be a MessageAdapter; sent burn messages are
     * never hidden.
     */
    private boolean isHiddenBurn() {
        return message.direct() == EMMessage.Direct.RECEIVE
                && message.getBooleanAttribute(EaseConstant.MESSAGE_ATTR_IS_BURN_CALL, false)
                && !((EaseChatMessageList.MessageAdapter) adapter).isBurnOpened(message);
    }

    @Override
    protected void onSetUpView() {
        // Both views are reset first because a reused row may still show the previous message's
        // state.
        thumbView.setVisibility(GONE);
        contentView.setVisibility(VISIBLE);
        if (isHiddenBurn()) {
            contentView.setText("[阅后即焚] 点击查看");
            return;
        }
        switch (message.getType()) {
            case TXT:
                EaseUI.EaseEmojiconInfoProvider provider = EaseUI.getInstance().getEmojiconInfoProvider();
                // A big emoji shows only when a provider exists, the message is marked as a big
                // expression and the provider knows its id; otherwise the text is shown with
                // smileys replaced.
                EaseEmojicon emojicon = provider == null || !message.getBooleanAttribute(EaseConstant.MESSAGE_ATTR_IS_BIG_EXPRESSION, false)
                        ? null : provider.getEmojiconInfo(message.getStringAttribute(EaseConstant.MESSAGE_ATTR_EXPRESSION_ID, ""));
                if (emojicon != null) {
                    thumbView.setImageResource(emojicon.getBigIcon());
                    thumbView.setVisibility(VISIBLE);
                    contentView.setVisibility(GONE);
                } else {
                    contentView.setText(EaseSmileUtils.getSmiledText(context, ((EMTextMessageBody) message.getBody()).getMessage()),
                            TextView.BufferType.SPANNABLE);
                }
                break;
            case IMAGE:
                showThumb(((EMImageMessageBody) message.getBody()).thumbnailLocalPath());
                contentView.setVisibility(GONE);
                break;
            case VIDEO:
                EMVideoMessageBody videoBody = (EMVideoMessageBody) message.getBody();
                showThumb(videoBody.getLocalThumb());
                // Shows the thumbnail together with the duration formatted by DateUtils.toTime.
                contentView.setText("[视频] " + DateUtils.toTime(videoBody.getDuration()));
                break;
            case VOICE:
                // Length is in seconds, e.g. 5 gives a label ending in 5".
                contentView.setText("[语音] " + ((EMVoiceMessageBody) message.getBody()).getLength() + "\"");
                break;
            case FILE:
                EMNormalFileMessageBody fileBody = (EMNormalFileMessageBody) message.getBody();
                contentView.setText("[文件] " + fileBody.getFileName());
                break;
            case LOCATION:
                contentView.setText("[位置] " + ((EMLocationMessageBody) message.getBody()).getAddress());
                break;
            default:
                break;
        }
    }

    private void showThumb(String path) {
        // With no local thumbnail the image view stays hidden, so an image message then shows
        // neither view.
        if (path != null) {
            thumbView.setVisibility(VISIBLE);
            Glide.with(context).load(new File(path)).placeholder(R.mipmap.em_empty_photo).into(thumbView);
        }
    }

    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onBubbleClick() {
        // For a still-hidden burn message a click only hands it to the adapter's openBurn and does
        // nothing else.
        if (isHiddenBurn()) {
            ((EaseChatMessageList.MessageAdapter) adapter).openBurn(message);
            return;
        }
        switch (message.getType()) {
            case IMAGE:
                // 大图浏览：带上列表里全部消息，从这一条开始
                Intent intent = new Intent(context, EaseShowBigImageActivity.class);
                // The viewer gets every message in the list plus this row's position to start
                // from.
                intent.putExtra("messages", ((EaseChatMessageList.MessageAdapter) adapter).getMessages());
                intent.putExtra("position", position);
                context.startActivity(intent);
                break;
            case LOCATION:
                context.startActivity(new Intent(context, ForwardDetailActivity.class).putExtra("msg", message));
                break;
            case VOICE:
                playVoice();
                break;
            case VIDEO:
            case FILE:
                // Video and file both open the local copy through its path.
                FileUtils.openFile(new File(((EMFileMessageBody) message.getBody()).getLocalUrl()), activity);
                break;
            default:
                break;
        }
    }

    private void playVoice() {
        // A clip playing from any row is released first, so at most one plays at a time.
        if (player != null) {
            player.release();
            player = null;
        }
        // The message is marked listened before playback starts, even if playback then fails.
        message.setListened(true);
        try {
            player = new MediaPlayer();
            player.setDataSource(((EMVoiceMessageBody) message.getBody()).getLocalUrl());
            player.prepare();
            player.start();
        } catch (Exception e) {
            player.release();
            player = null;
            Toast.makeText(context, "语音播放失败", Toast.LENGTH_SHORT).show();
        }
    }
}
