/*
 * Renders conversation rows: title, avatar, last message with smiley spans, unread badge, time,
 * and pin and delete buttons. getView first URL-decodes the content and colours it by unread
 * count. It then takes the title from the local user database, falling back to the server's
 * destName, and uses a bundled icon for groups without an avatar. The pin and delete buttons
 * report the row position to listeners set through setIsTopListener and setRemoveListener. Both
 * listeners must be set before rows are tapped. setmDatas swaps the whole backing list and
 * redraws.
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
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.ui.model.BaseUserEntity;
import com.dravavex.im.ui.model.ConversationListEntity;
import com.dravavex.im.utils.DateUtils;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;

import java.net.URLDecoder;
import java.util.List;

/**
 * 全部会话适配器(好友、群、临时会话)，每行可置顶、删除
 */
public class WholeMessageAdapter extends BaseAdapter {
    private Context mContext;
    private List<ConversationListEntity.DataBean> mDatas;
    private OnRemoveListener mRemoveListener;
    private OnIsTopListener mOnIsTopListener;

    public WholeMessageAdapter(Context context, List<ConversationListEntity.DataBean> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    /**
     * Replaces the list reference rather than copying its items, then asks the ListView to rebind
     * every visible row from the new list.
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
        // The position doubles as the id, so ids are not stable when conversations are reordered,
        // for example after pinning.
        return position;
    }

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
            // Content may arrive URL-encoded. Decoding as UTF-8 turns "hi%20there" or "hi+there"
            // into "hi there" before smiley codes are converted to image spans.
            String s = URLDecoder.decode(conversation.getMsgContent(), "UTF-8");
            viewHolder.tv_msg_content.setText(EaseSmileUtils.getSmiledText(mContext, s), TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            viewHolder.tv_msg_content.setText(EaseSmileUtils.getSmiledText(mContext, conversation.getMsgContent()), TextView.BufferType.SPANNABLE);
        }
        if (conversation.getUnreadMsgCount() > 0) {
            // The badge is capped: 150 unread shows "99+", 7 shows "7", and 0 hides the badge
            // entirely.
            if (conversation.getUnreadMsgCount() > 99) {
                viewHolder.tv_msg_count.setText("99+");
            } else {
                viewHolder.tv_msg_count.setText(String.valueOf(conversation.getUnreadMsgCount()));
            }
            viewHolder.tv_msg_count.setVisibility(View.VISIBLE);
            // Both branches set the content colour because a recycled row would otherwise keep the
            // red of a previously unread conversation.
            viewHolder.tv_msg_content.setTextColor(mContext.getResources().getColor(R.color.rank_red));
        } else {
            viewHolder.tv_msg_count.setVisibility(View.GONE);
            viewHolder.tv_msg_content.setTextColor(mContext.getResources().getColor(R.color.user_text_69));
        }
        viewHolder.tv_msg_time.setText(DateUtils.showDay(conversation.getChatAt()));

        // 标题优先用本地库里的名字：群用群名，好友和临时会话用备注或昵称
        boolean isGroup = "20".equals(conversation.getGenre());
        // The same destId lookup serves groups and people. For genre "20" the record's name is
        // used, otherwise its nickname.
        BaseUserEntity userEntity = DBUtils.queryUser(conversation.getDestId());
        if (userEntity != null) {
            viewHolder.tv_msg_tlite.setText(isGroup ? userEntity.getName() : userEntity.getNickname());
        } else {
            // With no local record the title falls back to the name the server sent with the
            // conversation.
            viewHolder.tv_msg_tlite.setText(conversation.getDestName());
        }
        // Only a group with an empty avatar gets the bundled group icon. Every other row,
        // including a single chat with no avatar, goes through setImg.
        if (isGroup && TextUtils.isEmpty(conversation.getDestAvatar())) {
            ImageViewInitDataUtil.setResourcesImg(mContext, R.mipmap.icon_group, viewHolder.iv_msg_img);
        } else {
            ImageViewInitDataUtil.setImg(mContext, conversation.getDestAvatar(), viewHolder.iv_msg_img);
        }
        // A top value of 0 means unpinned, so the button offers to pin and the row is white. Any
        // other value, such as 1, shows the two-line cancel label and the pinned background.
        if (conversation.getTop() == 0) {
            viewHolder.tv_is_top.setText("置顶");
            convertView.setBackgroundResource(R.color.white);
        } else {
            viewHolder.tv_is_top.setText("取消\n置顶");
            convertView.setBackgroundResource(R.color.user_text_chat_top);
        }
        // Listeners are attached again on every bind so that the captured position matches the
        // conversation this recycled view now shows.
        viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check here, so setRemoveListener must be called before any
                // delete button can be tapped.
                mRemoveListener.onRemoveItem(position);
            }
        });
        viewHolder.tv_is_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Likewise, setIsTopListener must be called before the first pin tap.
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
     * Only one delete listener is kept; a later call replaces the earlier one for every row,
     * including rows already bound.
     */
    public void setRemoveListener(OnRemoveListener removeListener) {
        this.mRemoveListener = removeListener;
    }

    public void setIsTopListener(OnIsTopListener isTopListener) {
        this.mOnIsTopListener = isTopListener;
    }

    /** 点击删除的行 */
    public interface OnRemoveListener {
        /**
         * The position is the index into the list that was current when the row was bound.
         */
        void onRemoveItem(int position);
    }

    /** 点击置顶(或取消置顶)的行 */
    public interface OnIsTopListener {
        void onTopItem(int position);
    }
}
