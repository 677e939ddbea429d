/*
 * Shows a plain list of strings, one per row, in the tv_name field of item_organization_list. Rows
 * are recycled through a ViewHolder kept in each view's tag.
 */
package com.dravavex.im.ui.adapter.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravavex.im.R;

import java.util.List;

/**
 * 组织架构列表：每行显示一个层级名称。
 */
public class OrganizationListAdapter extends BaseAdapter {
    /**
     * This is the same list object the caller passed in, so click positions map straight back into
     * it.
     */
    private List<String> mDatas;
    private Context mContext;

    public OrganizationListAdapter(List<String> datas, Context context) {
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
        // The row position doubles as the id, so ids shift whenever entries are inserted or
        // removed.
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
            // A recycled row already carries the ViewHolder set when it was inflated, which avoids
            // repeating the findViewById lookups.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_name.setText(mDatas.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
    }
}
