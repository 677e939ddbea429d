/*
 * Shows chat messages found by a search, one row each, with sender, text and time. Each bind looks
 * the sender up in the local user table first and falls back to an asynchronous user fetch that
 * writes into the row's views. The message body decides whether any text appears.
 */
package com.dravavex.im.ui.adapter.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.dravavex.im.R;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.ui.activity.GetUserInfoUitls;
import com.dravavex.im.ui.model.BaseUserEntity;
import com.dravavex.im.utils.DateUtils;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;

import java.util.List;

/**
 * 查找聊天记录的结果：发送人头像和昵称、消息文本、时间。
 */
public class GroupFindMessageAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Messages are shown in list order; the adapter doesn't sort them.
     */
    private List<EMMessage> mDatas;

    public GroupFindMessageAdapter(Context context, List<EMMessage> datas) {
        this.mContext = context;
        this.mDatas = datas;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_find_message, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_msg_content = (TextView) convertView.findViewById(R.id.tv_msg_content);
            viewHolder.tv_msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        EMMessage message = mDatas.get(position);
        // The sender comes from the local user table; an unknown sender is fetched from the server,
        // which fills the name and avatar when it answers.
        BaseUserEntity user = DBUtils.queryUser(message.getFrom());
        // A known user gives the nickname and avatar straight away.
        if (user != null) {
            viewHolder.tv_name.setText(user.getNickname());
            ImageViewInitDataUtil.setImg(mContext, user.getAvatar(), viewHolder.iv_head);
        } else {
            // Until the fetch answers, the row shows the raw sender id.
            viewHolder.tv_name.setText(message.getFrom());
            GetUserInfoUitls.getUser(message.getFrom(), viewHolder.tv_name, viewHolder.iv_head);
        }
        // The search matches text messages, so other bodies show no content.
        if (message.getBody() instanceof EMTextMessageBody) {
            viewHolder.tv_msg_content.setText(((EMTextMessageBody) message.getBody()).getMessage());
        } else {
            // Clearing the text keeps a recycled row from showing the previous message's content.
            viewHolder.tv_msg_content.setText("");
        }
        // The time comes from the message's own timestamp and is formatted by the app's DateUtils.
        viewHolder.tv_msg_time.setText(DateUtils.showDay(message.getMsgTime()));
        return convertView;
    }

    class ViewHolder {
        ImageView iv_head;
        TextView tv_name, tv_msg_content, tv_msg_time;
    }
}
