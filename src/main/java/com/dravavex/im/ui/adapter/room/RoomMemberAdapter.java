/*
 * Fills adapter cells for group members, each showing an avatar loaded with Glide and a nickname.
 * The userGroupStatus set by the caller decides whether one extra cell follows the members.
 * getCount and getView both read it on every call, so after changing it the caller has to refresh
 * the view.
 */
package com.dravavex.im.ui.adapter.room;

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
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.List;

/**
 * 聊聊群成员adapter
 */
public class RoomMemberAdapter extends BaseAdapter {
    List<GroupMemberBean> mDatas;
    Context mContext;

    /**
     * Defaults to "30", which shows members only. Statuses "10" and "20" add a trailing cell.
     */
    String userGroupStatus = "30";

    public RoomMemberAdapter(List<GroupMemberBean> mDatas, Context context) {
        this.mDatas = mDatas;
        this.mContext = context;
    }

    public void setUserGroupStatus(String userGroupStatus) {
        this.userGroupStatus = userGroupStatus;
    }

    @Override
    public int getCount() {
        // For example, 5 members with status "20" give a count of 6. The sixth cell, at position
        // 5, is the delete cell drawn in getView.
        return (userGroupStatus.equals("10") || userGroupStatus.equals("20")) ? mDatas.size() + 1 : mDatas.size();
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

        // Under "30" every position is a member. Any other status goes through the check below.
        // With a status other than "10" or "20" the count equals the member count, so the delete
        // cell is never reached.
        if (userGroupStatus.equals("30")) {
            setImg(mDatas.get(position).getAvatar(), viewHolder.iv_avatar);
            viewHolder.tv_nickname.setText(mDatas.get(position).getNickname());
        } else {
            // A position equal to the member count is the trailing delete cell, which gets only
            // the icon_del image and no name.
            if (position == mDatas.size()) {
                LogUtils.e(position+"  = po");
                ImageViewInitDataUtil.setResourcesImg(mContext,R.mipmap.icon_del,viewHolder.iv_avatar);
                viewHolder.tv_nickname.setText("");
            } else {
                setImg(mDatas.get(position).getAvatar(), viewHolder.iv_avatar);
                viewHolder.tv_nickname.setText(mDatas.get(position).getNickname());
            }
        }

        return convertView;
    }

    /**
     * Prefixes the stored avatar path with a fixed base address and shows default_head both while
     * loading and when the load fails.
     */
    private void setImg(String url, ImageView iv) {
        Glide.with(mContext)
                .load("http://assets.example/upl" + url)
                .placeholder(R.mipmap.default_head)
                .error(R.mipmap.default_head)
                .into(iv);
    }

    class ViewHolder {
        ImageView iv_avatar;
        TextView tv_nickname;
    }


}
