/*
 * Lists organisation users. Each row shows one member's nickname and avatar, while the title given
 * at construction fills both text fields of every row. Rows are recycled through a ViewHolder
 * stored in the view tag, and setmDatas swaps the list and refreshes.
 */
package com.dravavex.im.ui.adapter.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravavex.im.R;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.List;

public class GroupOrgUserListAdapter extends BaseAdapter {
    private Context mContext;
    private List<GroupMemberBean> mDatas;
    /**
     * Fixed for the adapter's lifetime because no setter changes it, so every row shows the same
     * text.
     */
    private String mTitle;

    public GroupOrgUserListAdapter(List<GroupMemberBean> datas, Context mContext, String title) {
        this.mDatas = datas;
        this.mContext = mContext;
        this.mTitle = title;
    }

    public void setmDatas(List<GroupMemberBean> datas) {
        this.mDatas = datas;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_organization_user_list, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_user_nickname = (TextView) convertView.findViewById(R.id.tv_user_nickname);
            viewHolder.tv_user_content = (TextView) convertView.findViewById(R.id.tv_user_content);
            viewHolder.tv_shenfen = (TextView) convertView.findViewById(R.id.tv_shenfen);
            viewHolder.iv_user_avatar = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field is rebound on each call, so a recycled row keeps nothing from its previous
        // member. The avatar below loads from the image-host prefix plus the member's path, with
        // the default head image shown while loading and on error.
        viewHolder.tv_user_nickname.setText(mDatas.get(position).getNickname());
        viewHolder.tv_user_content.setText(mTitle);
        viewHolder.tv_shenfen.setText(mTitle);
        //加载头像
        Glide.with(mContext).load("http://assets.imchat.example/zxupl" + mDatas.get(position).getAvatar()).placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(viewHolder.iv_user_avatar);
        return convertView;
    }

    class ViewHolder {
        TextView tv_user_nickname, tv_user_content, tv_shenfen;
        ImageView iv_user_avatar;
    }
}
