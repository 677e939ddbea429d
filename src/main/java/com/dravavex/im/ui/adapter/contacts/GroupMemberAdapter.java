/*
 * Grid adapter for group members that adds action tiles after the member cells: one add tile, or
 * an add tile followed by a delete tile when userGroupStatus is anything other than "30". getCount
 * and getView must agree on that layout, so both branch on the same field. Member cells load the
 * avatar from the image host and show the nickname, while tiles load a local icon.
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
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.List;

/**
 * 通讯录 - 群成员
 */

public class GroupMemberAdapter extends BaseAdapter {
    Context mContext;
    List<GroupMemberBean> mDatas;
    /**
     * Starts as "30", which selects the layout with only the add tile. Another value makes the
     * next getCount and getView calls include the delete tile; the setter itself does not refresh
     * the grid.
     */
    String userGroupStatus = "30";

    public void setUserGroupStatus(String userGroupStatus) {
        this.userGroupStatus = userGroupStatus;
    }

    public GroupMemberAdapter(List<GroupMemberBean> datas, Context mContext) {
        this.mDatas = datas;
        this.mContext = mContext;

    }

    @Override
    public int getCount() {
        // Example: 4 members give 5 cells when the status is "30" (positions 0-3 members, 4 add)
        // and 6 cells otherwise (4 add, 5 delete).
        if (userGroupStatus.equals("30")) {
            return mDatas.size() + 1;
        } else {
            return mDatas.size() + 2;
        }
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
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_member, null);
            viewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (userGroupStatus.equals("30")) {
            if (position == mDatas.size()) {
                setImgId(R.mipmap.icon_added, viewHolder.iv_avatar);
            } else {
                setImg(mDatas.get(position).getAvatar(), viewHolder.iv_avatar);
                viewHolder.tv_nickname.setText(mDatas.get(position).getNickname());
            }
        } else {
            // Tile positions are checked before the member branch because mDatas has no entries at
            // those indexes.
            if (position == mDatas.size() + 1) {
                LogUtils.e(position + "  = po");
                setImgId(R.mipmap.icon_del, viewHolder.iv_avatar);

            } else if (position == mDatas.size()) {
                LogUtils.e(position + "  = po");
                setImgId(R.mipmap.icon_added, viewHolder.iv_avatar);
            } else {
                setImg(mDatas.get(position).getAvatar(), viewHolder.iv_avatar);
                viewHolder.tv_nickname.setText(mDatas.get(position).getNickname());
            }
        }
        return convertView;
    }

    private void setImg(String avatar, ImageView iv_avatar) {
        Glide.with(mContext).load("http://assets.imchat.example/zxupl" + avatar).placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(iv_avatar);
    }

    /**
     * Loads a drawable resource through Glide, so tiles and avatars go through the same loader for
     * the ImageView.
     */
    private void setImgId(int res, ImageView iv_avatar) {
        Glide.with(mContext).load(Integer.valueOf(res)).into(iv_avatar);
    }

    class ViewHolder {
        ImageView iv_avatar;
        TextView tv_nickname;
    }
}
