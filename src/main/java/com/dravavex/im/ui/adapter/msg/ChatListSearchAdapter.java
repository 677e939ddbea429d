/*
 * Shows conversation search results, one row per conversation, each with an avatar, the peer name,
 * the last message, an unread badge and a time. getView reuses rows through a ViewHolder,
 * URL-decodes the last message before turning emoji codes into spans, and picks the avatar and the
 * colors from fields of the conversation bean.
 */
package com.dravavex.im.ui.adapter.msg;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.easeui.utils.EaseSmileUtils;
import com.dravavex.im.ui.model.ConversationListEntity;
import com.dravavex.im.utils.DateUtils;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;

import java.net.URLDecoder;
import java.util.List;

public class ChatListSearchAdapter extends BaseAdapter {

    Context mContext;
    List<ConversationListEntity.DataBean> mDatas;

    /**
     * Keeps the caller's list by reference with no setter, so a new result set needs a new adapter
     * or an in-place change to the list and then notifyDataSetChanged.
     */
    public ChatListSearchAdapter(Context mContext, List<ConversationListEntity.DataBean> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one conversation; each field is rewritten on every bind, so nothing carries over from
     * a recycled row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_list, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_msg_img = (ImageView) convertView.findViewById(R.id.iv_msg_img);
            viewHolder.tv_msg_count = (TextView) convertView.findViewById(R.id.tv_msg_count);
            viewHolder.tv_msg_tlite = (TextView) convertView.findViewById(R.id.tv_msg_tlite);
            viewHolder.tv_msg_content = (TextView) convertView.findViewById(R.id.tv_msg_content);
            viewHolder.tv_msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ConversationListEntity.DataBean conversation = mDatas.get(position);
        try {
            // Stored content is URL-encoded, so "hi%20there" decodes to "hi there"; a null value
            // or a bad escape throws and goes to the catch branch.
            String s = URLDecoder.decode(conversation.getMsgContent(), "UTF-8");
            // When the span conversion returns null, the content line is set to empty text.
            if (EaseSmileUtils.getSmiledText(mContext, s) != null) {
                viewHolder.tv_msg_content.setText(EaseSmileUtils.getSmiledText(mContext, s), TextView.BufferType.SPANNABLE);
            } else {
                viewHolder.tv_msg_content.setText("", TextView.BufferType.SPANNABLE);
            }
        } catch (Exception e) {
            // Fallback: shows the raw, undecoded content with emoji spans.
            viewHolder.tv_msg_content.setText(EaseSmileUtils.getSmiledText(mContext, conversation.getMsgContent()), TextView.BufferType.SPANNABLE);
        }
        // For genre "20" an empty avatar falls back to the bundled group icon; any other genre
        // passes the avatar string to the loader unchanged.
        if (conversation.getGenre().equals("20")) {
            if (TextUtils.isEmpty(conversation.getDestAvatar())) {
                ImageViewInitDataUtil.setResourcesImg(mContext, R.mipmap.icon_group, viewHolder.iv_msg_img);
            } else {
                ImageViewInitDataUtil.setImg(mContext, conversation.getDestAvatar(), viewHolder.iv_msg_img);
            }

        } else {
            ImageViewInitDataUtil.setImg(mContext, conversation.getDestAvatar(), viewHolder.iv_msg_img);
        }
        // The badge caps at two digits: 5 shows "5", 150 shows "99+"; zero or fewer hides it and
        // the message goes back to the normal gray color.
        if (conversation.getUnreadMsgCount() > 0) {

            if (conversation.getUnreadMsgCount() > 99) {
                viewHolder.tv_msg_count.setText("99+");
            } else {
                viewHolder.tv_msg_count.setText(String.valueOf(conversation.getUnreadMsgCount()));
            }
            viewHolder.tv_msg_count.setVisibility(View.VISIBLE);
            viewHolder.tv_msg_content.setTextColor(mContext.getResources().getColor(R.color.rank_red));
        } else {
            viewHolder.tv_msg_count.setVisibility(View.GONE);
            viewHolder.tv_msg_content.setTextColor(mContext.getResources().getColor(R.color.user_text_69));
        }
        viewHolder.tv_msg_tlite.setText(conversation.getDestName());
        // The chat timestamp is formatted by the app's DateUtils.showDay.
        long dTime = conversation.getChatAt();
        String s = DateUtils.showDay(dTime);
        viewHolder.tv_msg_time.setText(s);
        return convertView;
    }

    class ViewHolder {
        ImageView iv_msg_img;
        TextView tv_msg_tlite;
        TextView tv_msg_count;
        TextView tv_msg_content;
        TextView tv_msg_time;

    }
}
