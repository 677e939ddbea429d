/*
 * Binds a list of RoomInfoBean rooms to ListView rows showing the room name, an openable label
 * and, for rooms with openable 0, a status text or a manager icon chosen from the membership and
 * status codes. Each row's child views are looked up once and kept in a ViewHolder stored as the
 * row's tag, so recycled rows skip the lookups. setmDatas swaps in a whole new list and triggers a
 * redraw.
 */
package com.dravavex.im.ui.adapter.room;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.ui.model.RoomInfoBean;

import java.util.List;

public class RoomListAdapter extends BaseAdapter {

    Context mContext;
    List<RoomInfoBean> mDatas;


    public RoomListAdapter(Context context, List<RoomInfoBean> mDatas) {
        this.mContext = context;
        this.mDatas = mDatas;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so the ListView asks again for
     * the count and the rows.
     */
    public void setmDatas(List<RoomInfoBean> mDatas) {
        this.mDatas = mDatas;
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
        // Uses the position as the id, so ids do not stay with a room when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in a ViewHolder set as its tag. Otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_room_list, null);
            viewHolder = new ViewHolder();

            viewHolder.tv_room_name = (TextView) convertView.findViewById(R.id.tv_room_name);
            viewHolder.tv_room_status = (TextView) convertView.findViewById(R.id.tv_room_status);
            viewHolder.tv_is_open = (TextView) convertView.findViewById(R.id.tv_is_open);

            viewHolder.iv_room_img = (ImageView) convertView.findViewById(R.id.iv_room_img);
            viewHolder.iv_manager_status = (ImageView) convertView.findViewById(R.id.iv_manager_status);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_room_name.setText(mDatas.get(position).getName());
        // openable 1 gives "公开" and any other value gives "私有". Only 0 goes on to the membership
        // checks below, while every other value hides both the status text and the icon.
        viewHolder.tv_is_open.setText(mDatas.get(position).getOpenable() == 1 ? "公开" : "私有");

        if (mDatas.get(position).getOpenable() == 0) {
            // Membership "10" shows only the super_manager icon and hides the status text.
            if (mDatas.get(position).getMembership().equals("10")) {
                viewHolder.tv_room_status.setVisibility(View.GONE);
                viewHolder.iv_manager_status.setVisibility(View.VISIBLE);
                viewHolder.iv_manager_status.setImageResource(R.mipmap.super_manager);
            } else {
                // For membership "00" the status code picks the text. For example, status "20"
                // gives "(等待审核)" and "30" gives "(审核通过)", while an empty status and "10", "40" and
                // "50" all give an empty text.
                if (mDatas.get(position).getMembership().equals("00")) {
                    viewHolder.tv_room_status.setVisibility(View.VISIBLE);
                    viewHolder.iv_manager_status.setVisibility(View.GONE);
                    String status = mDatas.get(position).getStatus();

                    if (TextUtils.isEmpty(status)) {
                        viewHolder.tv_room_status.setText("");
                    } else {
                        // A status code outside the listed cases matches no branch and leaves the
                        // text unchanged.
                        switch (mDatas.get(position).getStatus()) {
                            case "10":
                                viewHolder.tv_room_status.setText("");
                                break;
                            case "20":
                                viewHolder.tv_room_status.setText("(等待审核)");
                                break;
                            case "30":
                                viewHolder.tv_room_status.setText("(审核通过)");
                                break;
                            case "40":
                                viewHolder.tv_room_status.setText("");
                                break;
                            case "50":
                                viewHolder.tv_room_status.setText("");
                                break;
                        }
                    }
                } else {
                    // Any membership other than "10" and "00" shows "(审核通过)" in user_text_blue.
                    // Code "20" also shows the manager icon, and any other code hides the icon.
                    if (mDatas.get(position).getMembership().equals("20")) {
                        viewHolder.iv_manager_status.setVisibility(View.VISIBLE);
                        viewHolder.iv_manager_status.setImageResource(R.mipmap.manager);
                    } else {
                        viewHolder.iv_manager_status.setVisibility(View.GONE);
                    }

                    viewHolder.tv_room_status.setVisibility(View.VISIBLE);
                    viewHolder.tv_room_status.setText("(审核通过)");
                    viewHolder.tv_room_status.setTextColor(mContext.getResources().getColor(R.color.user_text_blue));
                }
            }
        } else {
            viewHolder.tv_room_status.setVisibility(View.GONE);
            viewHolder.iv_manager_status.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_room_name;
        TextView tv_room_status;
        TextView tv_is_open;
        ImageView iv_room_img;
        ImageView iv_manager_status;
    }


}
