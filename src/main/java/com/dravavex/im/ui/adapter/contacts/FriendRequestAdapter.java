/*
 * List adapter for pending friend requests that builds one row per entry and wires only the row's
 * delete view. A tap reports the tapped position to an optional OnRemoveListener; the adapter
 * itself never changes the list. New data arrives through setList.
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
 * 通讯录 - 好友请求列表
 */

public class FriendRequestAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mDatas;
    private LayoutInflater layoutInflr;
    private OnRemoveListener mRemoveListener;

    public FriendRequestAdapter(Context context, List<String> datas) {
        this.mDatas = datas;
        this.mContext = context;
        layoutInflr = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setmRemoveListener(OnRemoveListener removeListener) {
        this.mRemoveListener = removeListener;
    }

    /**
     * Replaces the backing list and redraws; the row count comes from this list's size.
     */
    public void setList(List<String> list) {
        this.mDatas = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a fresh row and holder.
        Viewlayout holder = new Viewlayout();
        View view = layoutInflr.inflate(R.layout.item_notice_friend_request, null);
        if (mDatas != null) {
            holder.mDelete = (TextView) view.findViewById(R.id.tv_delete);

            holder.mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete taps made before a listener is set do nothing.
                    if (mRemoveListener != null) {
                        mRemoveListener.onRemoveItem(position);
                    }
                }
            });
        }
        return view;
    }

    public interface OnRemoveListener {
        void onRemoveItem(int position);
    }

    class Viewlayout {
        private TextView mDelete;
    }
}
