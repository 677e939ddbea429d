/*
 * Feeds an expandable list with one group per organization entry and one child per member of it.
 * Group and child rows each cache their views in a holder kept in the view's tag. They are redrawn
 * from the beans on every bind, so selection flags changed on the beans show once the list is told
 * to refresh. The adapter only reads isAll and isBanned and never changes them.
 */
package com.dravavex.im.ui.adapter.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.ui.model.GroupBannedEntity;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.List;

/**
 * 群禁言：按组织分组的成员列表。组头显示组名和全选状态(isAll)，成员行显示头像、昵称和选中状态(isBanned)。
 */
public class GroupBannedAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<GroupBannedEntity.DataBean> mDatas;

    public GroupBannedAdapter(Context context, List<GroupBannedEntity.DataBean> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    @Override
    public int getGroupCount() {
        return mDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group's member list must be non-null, or counting throws.
        return mDatas.get(groupPosition).getMembers().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mDatas.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mDatas.get(groupPosition).getMembers().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within a group, so the first member of every group gets 0. Since they
        // don't stay tied to one member, hasStableIds reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_banned_group, null);
            holder = new GroupHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_is_all = (ImageView) convertView.findViewById(R.id.iv_is_all);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        GroupBannedEntity.DataBean bean = mDatas.get(groupPosition);
        holder.tv_name.setText(bean.getName());
        // Blue when the whole group is chosen, grey otherwise. The image is set on every bind so a
        // recycled header never keeps another group's state.
        holder.iv_is_all.setImageResource(bean.isAll() ? R.mipmap.icon_chose_blue : R.mipmap.icon_chose_gray);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            // Same row layout as the search results adapter, so a member looks alike on both
            // screens.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_banned, null);
            holder = new ChildHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.iv_is_yes = (ImageView) convertView.findViewById(R.id.iv_is_yes);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        GroupMemberBean bean = mDatas.get(groupPosition).getMembers().get(childPosition);
        holder.tv_name.setText(bean.getNickname());
        ImageViewInitDataUtil.setImg(mContext, bean.getAvatar(), holder.iv_head);
        // Blue marks a member flagged isBanned, grey one who isn't; it is reset on every bind for
        // recycled rows.
        holder.iv_is_yes.setImageResource(bean.isBanned() ? R.mipmap.icon_chose_blue : R.mipmap.icon_chose_gray);
        return convertView;
    }

    /**
     * Member rows must be selectable, or the screen's child click listener is never called.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holder for a group header: the organization name and its select-all mark.
     */
    class GroupHolder {
        TextView tv_name;
        ImageView iv_is_all;
    }

    /**
     * Holder for a member row: name, avatar and the banned mark.
     */
    class ChildHolder {
        TextView tv_name;
        ImageView iv_head, iv_is_yes;
    }
}
