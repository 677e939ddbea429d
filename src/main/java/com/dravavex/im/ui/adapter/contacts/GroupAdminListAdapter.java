/*
 * Lists group administrators with their nickname and avatar, recycling rows through a ViewHolder
 * kept in the view tag. A delete tap on a row passes that row's position to the OnRemoveListener
 * set through setRemoveListener. The adapter does not alter the list itself; setmDatas swaps in
 * new data and refreshes.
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
import com.dravavex.im.ui.activity.msg.interfaces.OnRemoveListener;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.List;

public class GroupAdminListAdapter extends BaseAdapter {

    Context mContext;
    List<GroupMemberBean> mDatas;
    OnRemoveListener mRemoveListener;

    public GroupAdminListAdapter(Context context, List<GroupMemberBean> datas) {
        this.mContext = context;
        this.mDatas = datas;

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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_admin_list, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_admin_name = (TextView) convertView.findViewById(R.id.tv_admin_name);
            viewHolder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            viewHolder.iv_group_admin_img = (ImageView) convertView.findViewById(R.id.iv_group_admin_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_admin_name.setText(mDatas.get(position).getNickname());
        // The listener is reinstalled on every bind so that a recycled row reports the position it
        // currently shows, not the one it was created for.
        viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, delete taps are ignored.
                if (mRemoveListener != null) {
                    mRemoveListener.onRemoveItem(position);
                }
            }
        });
        // The avatar path is appended to a fixed image-host prefix. The default head image shows
        // while the avatar loads and if the load fails.
        Glide.with(mContext).load("http://assets.imchat.example/zxupl" + mDatas.get(position).getAvatar()).placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(viewHolder.iv_group_admin_img);
        return convertView;
    }

    public void setRemoveListener(OnRemoveListener removeListener) {
        this.mRemoveListener = removeListener;
    }

    class ViewHolder{
        TextView tv_admin_name;
        TextView tv_delete;
        ImageView iv_group_admin_img;
    }
}
