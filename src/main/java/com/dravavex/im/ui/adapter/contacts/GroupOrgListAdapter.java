/*
 * Lists organization units by name, one text row each, with the name view cached in a holder on
 * the view's tag.
 */
package com.dravavex.im.ui.adapter.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.ui.model.GroupOrgEntity;

import java.util.List;

/**
 * 群组织架构：每行显示一个组织单位的名称。
 */
public class GroupOrgListAdapter extends BaseAdapter {
    private List<GroupOrgEntity.DataBean> mDatas;
    private Context mContext;

    /**
     * Takes the list before the context; the list is kept as given, not copied.
     */
    public GroupOrgListAdapter(List<GroupOrgEntity.DataBean> datas, Context context) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_organization_list, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The name is set on every bind so a recycled row shows the right unit.
        viewHolder.tv_name.setText(mDatas.get(position).getName());
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
    }
}
