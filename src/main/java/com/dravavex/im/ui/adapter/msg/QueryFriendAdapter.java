/*
 * Shows the users returned by a phone-number lookup. Each row has the user's nickname and an
 * avatar loaded by ImageViewInitDataUtil.setImg from the avatar value. Rows come from
 * item_user_head_name and are recycled through a ViewHolder tag.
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
import com.dravavex.im.ui.model.QueryFriendEntity;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;

import java.util.List;

/**
 * 按手机号查询到的用户：头像和昵称。
 */
public class QueryFriendAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept by reference from the constructor. getCount, getItem and getView all index it directly,
     * so it must be non-null before the adapter is attached.
     */
    private List<QueryFriendEntity.DataBean> mDatas;

    public QueryFriendAdapter(Context context, List<QueryFriendEntity.DataBean> datas) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_head_name, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The nickname and the avatar are both set on every bind, so a recycled row never keeps
        // the previous user's data.
        viewHolder.tv_name.setText(mDatas.get(position).getNickname());
        // The avatar string goes straight to the image helper, so how an empty or missing avatar
        // is drawn is decided there.
        ImageViewInitDataUtil.setImg(mContext, mDatas.get(position).getAvatar(), viewHolder.iv_head);
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        ImageView iv_head;
    }
}
