/*
 * Shows the flat list of members matching a search on the ban screen. It uses the same row layout
 * as the grouped member rows, so a result looks like the entry it stands for. Each bind fills
 * name, avatar and mark from the bean, with views cached in a holder on the view's tag.
 */
package com.dravavex.im.ui.adapter.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.List;

/**
 * 禁言页面的搜索结果：头像、昵称，以及按 isBanned 显示的选中状态。
 */
public class GroupBannedSearchAdapter extends BaseAdapter {
    private List<GroupMemberBean> mDatas;
    private Context mContext;

    /**
     * Parameters are list first and context second, unlike the grouped adapter; the list is kept
     * as given, not copied.
     */
    public GroupBannedSearchAdapter(List<GroupMemberBean> datas, Context context) {
        this.mDatas = datas;
        this.mContext = context;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_banned, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            viewHolder.iv_is_yes = (ImageView) convertView.findViewById(R.id.iv_is_yes);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GroupMemberBean bean = mDatas.get(position);
        viewHolder.tv_name.setText(bean.getNickname());
        ImageViewInitDataUtil.setImg(mContext, bean.getAvatar(), viewHolder.iv_head);
        // The mark is redrawn from isBanned on every bind, so toggling the flag on a bean and
        // refreshing the list updates the row.
        viewHolder.iv_is_yes.setImageResource(bean.isBanned() ? R.mipmap.icon_chose_blue : R.mipmap.icon_chose_gray);
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        ImageView iv_head, iv_is_yes;
    }
}
