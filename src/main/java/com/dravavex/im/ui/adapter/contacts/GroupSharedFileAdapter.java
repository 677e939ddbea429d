/*
 * Shows shared-file rows with uploader nickname, file name, size and upload time, and forwards
 * taps on each row's delete and download buttons to callbacks set by the owner. The owner passes a
 * context and a list, may replace the list through setmDatas, and registers the two callbacks
 * separately. Both callbacks report only the row position, so the owner maps it back to its own
 * list. Rows are recycled through a ViewHolder tag, and every bind reassigns the text and click
 * handlers so no earlier row's data carries over.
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
import com.dravavex.im.ui.activity.msg.interfaces.OnDownLoadListener;
import com.dravavex.im.ui.activity.msg.interfaces.OnRemoveListener;
import com.dravavex.im.ui.model.ShareFilEntity;

import java.util.List;

public class GroupSharedFileAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Shared by reference with the caller; counts and lookups read it directly, so it must be
     * non-null.
     */
    List<ShareFilEntity.DataBean> mDatas;

    public void setmDatas(List<ShareFilEntity.DataBean> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public GroupSharedFileAdapter(Context mContext, List<ShareFilEntity.DataBean> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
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
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_share_file, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.tv_file_name = (TextView) convertView.findViewById(R.id.tv_file_name);
            viewHolder.tv_file_size = (TextView) convertView.findViewById(R.id.tv_file_size);
            viewHolder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            viewHolder.tv_download_file = (TextView) convertView.findViewById(R.id.tv_download_file);
            viewHolder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            viewHolder.iv_group_admin_img = (ImageView) convertView.findViewById(R.id.iv_group_admin_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_user_name.setText(mDatas.get(position).getNickname());
        viewHolder.tv_file_name.setText(mDatas.get(position).getFileName());
        viewHolder.tv_file_size.setText(mDatas.get(position).getFileSize());
        viewHolder.tv_day.setText(mDatas.get(position).getFileUploadTime());

        // A fresh listener is set on each bind so it captures this row's position; the old one
        // would report the position the recycled view showed before.
        viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until setRemoveListener has been called.
                if (mRemoveListener != null) {
                    mRemoveListener.onRemoveItem(position);
                }
            }
        });
        viewHolder.tv_download_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard: download taps are ignored while no listener is registered.
                if (mDownLoadListener != null) {
                    mDownLoadListener.onDownLoadFile(position);
                }
            }
        });
        return convertView;
    }


    /**
     * Package-private and may be null; it is read only at tap time, so it can be set before or
     * after rows are drawn.
     */
    OnRemoveListener mRemoveListener;


    public void setRemoveListener(OnRemoveListener removeListener) {
        this.mRemoveListener = removeListener;
    }


    class ViewHolder {
        ImageView iv_group_admin_img;
        TextView tv_user_name;
        TextView tv_file_name;
        TextView tv_file_size;
        TextView tv_day;
        TextView tv_delete;
        TextView tv_download_file;
    }


    OnDownLoadListener mDownLoadListener;

    public void setmDownLoadListener(OnDownLoadListener mDownLoadListener) {
        this.mDownLoadListener = mDownLoadListener;
    }

}
