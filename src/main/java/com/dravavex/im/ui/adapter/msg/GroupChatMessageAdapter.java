/*
 * Shows the group chat conversation list with swipe-style delete and pin buttons on each row.
 * getView reuses rows through a ViewHolder, decodes and emoji-renders the last message, shows an
 * unread badge, and takes the title from the local user database when it has a record for the
 * destination id. Delete and pin taps send the row position to two listeners, which must both be
 * set before the user can tap.
 */
package com.dravavex.im.ui.adapter.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.easeui.utils.EaseSmileUtils;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.ui.model.BaseUserEntity;
import com.dravavex.im.ui.model.ConversationListEntity;
import com.dravavex.im.utils.DateUtils;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;

import java.net.URLDecoder;
import java.util.List;

/**
 * 群聊适配器
 */
public class GroupChatMessageAdapter extends BaseAdapter {
    private Context mContext;
    private List<ConversationListEntity.DataBean> mDatas;
    private OnRemoveListener mRemoveListener;
    private OnIsTopListener mOnIsTopListener;


    public GroupChatMessageAdapter(Context context, List<ConversationListEntity.DataBean> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    /**
     * Swaps the backing list and redraws; the caller keeps owning the list object.
     */
    public void setmDatas(List<ConversationListEntity.DataBean> mData) {
        this.mDatas = mData;
        notifyDataSetChanged();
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
     * Binds one conversation row; position is final because both click handlers capture it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_list, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_msg_img = (ImageView) convertView.findViewById(R.id.iv_msg_img);
            viewHolder.tv_msg_count = (TextView) convertView.findViewById(R.id.tv_msg_count);
            viewHolder.tv_msg_tlite = (TextView) convertView.findViewById(R.id.tv_msg_tlite);
            viewHolder.tv_msg_content = (TextView) convertView.findViewById(R.id.tv_msg_content);
            viewHolder.tv_msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
            viewHolder.tv_is_top = (TextView) convertView.findViewById(R.id.tv_is_top);
            viewHolder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ConversationListEntity.DataBean conversation = mDatas.get(position);
        try {

            // Decodes the URL-encoded last message, so "a+b" becomes "a b"; a null value or a bad
            // escape falls through to the raw content in the catch branch.
            String s = URLDecoder.decode(conversation.getMsgContent(), "UTF-8");
            if (EaseSmileUtils.getSmiledText(mContext, s) != null) {
                viewHolder.tv_msg_content.setText(EaseSmileUtils.getSmiledText(mContext, s), TextView.BufferType.SPANNABLE);
            } else {
                viewHolder.tv_msg_content.setText("", TextView.BufferType.SPANNABLE);
            }
        } catch (Exception e) {
            viewHolder.tv_msg_content.setText(EaseSmileUtils.getSmiledText(mContext, conversation.getMsgContent()), TextView.BufferType.SPANNABLE);
        }
        // The badge caps at "99+" for counts above 99, so 120 shows "99+" and 7 shows "7"; a count
        // of zero hides the badge and resets the text color.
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
        long dTime = conversation.getChatAt();

        String s = DateUtils.showDay(dTime);

        viewHolder.tv_msg_time.setText(s);
        // The local database is checked first, so a stored name is shown in place of the name on
        // the conversation; the conversation's own name is used only when no record is found.
        BaseUserEntity userEntity = DBUtils.queryUser(mDatas.get(position).getDestId());
        if (userEntity != null) {
            viewHolder.tv_msg_tlite.setText(userEntity.getName());
        } else {
            viewHolder.tv_msg_tlite.setText(mDatas.get(position).getDestName());
        }
        // The group icon is passed as the loader's fallback image for this row.
        ImageViewInitDataUtil.setImg(mContext, conversation.getDestAvatar(), viewHolder.iv_msg_img, R.mipmap.icon_group);
        // A top value of 0 means not pinned: the button offers pinning and the row is white; any
        // other value labels the button with the unpin text and tints the row.
        if (mDatas.get(position).getTop() == 0) {
            viewHolder.tv_is_top.setText("置顶");
            convertView.setBackgroundResource(R.color.white);
        } else {
            viewHolder.tv_is_top.setText("取消\n置顶");
            convertView.setBackgroundResource(R.color.user_text_chat_top);
        }

        // The listeners are read when the click happens and called without a null check, so
        // setRemoveListener and setIsTopListener must run before any tap.
        viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRemoveListener.onRemoveItem(position);
            }
        });
        viewHolder.tv_is_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnIsTopListener.onTopItem(position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tv_delete;

        ImageView iv_msg_img;
        TextView tv_msg_tlite;
        TextView tv_msg_count;
        TextView tv_msg_content;
        TextView tv_msg_time;
        TextView tv_is_top;

    }

    /**
     * Registers the receiver of delete taps.
     */
    public void setRemoveListener(OnRemoveListener removeListener) {
        this.mRemoveListener = removeListener;

    }

    /**
     * Registers the receiver of pin and unpin taps; the listener decides the new state from the
     * item at that position.
     */
    public void setIsTopListener(OnIsTopListener isTopListener) {
        this.mOnIsTopListener = isTopListener;

    }

    /**
     * Reports the position of the row whose delete button was tapped.
     */
    public interface OnRemoveListener {
        void onRemoveItem(int position);
    }

    /**
     * Reports the position of the row whose pin button was tapped.
     */
    public interface OnIsTopListener {
        void onTopItem(int position);
    }

}
