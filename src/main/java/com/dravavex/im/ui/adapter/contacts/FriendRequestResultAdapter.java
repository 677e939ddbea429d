/*
 * Lists plain strings, one per row, each beside the same default head image. Rows cache their
 * views in a ViewHolder stored as the view's tag, and setList swaps in a new list and redraws.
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

import java.util.List;

/**
 * 通讯录 - 好友申请的搜索结果列表，每行显示一个字符串。
 */
public class FriendRequestResultAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mDatas;

    public FriendRequestResultAdapter(Context context, List<String> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    /**
     * Keeps the given list itself and redraws.
     */
    public void setList(List<String> list) {
        this.mDatas = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list makes this throw, so the constructor and setList need a non-null one.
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
            // Inflating with a null parent ignores the item root's layout parameters. A holder is
            // made only for a fresh view; recycled views bring theirs back through getTag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_head_name, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_name.setText(mDatas.get(position));
        // Every row shows the fixed default head image; no per-row picture is loaded.
        ImageViewInitDataUtil.setResourcesImg(mContext, R.mipmap.default_head, viewHolder.iv_head);
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        ImageView iv_head;
    }
}
