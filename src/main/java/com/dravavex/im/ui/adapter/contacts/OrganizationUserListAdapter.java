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

import java.util.List;

/**
 * 组织架构下的成员列表：默认头像和每行的名称。
 */
public class OrganizationUserListAdapter extends BaseAdapter {
    private List<String> mDatas;
    private Context mContext;

    public OrganizationUserListAdapter(List<String> datas, Context context) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_head_name, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_name.setText(mDatas.get(position));
        ImageViewInitDataUtil.setResourcesImg(mContext, R.mipmap.default_head, viewHolder.iv_head);
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        ImageView iv_head;
    }
}
