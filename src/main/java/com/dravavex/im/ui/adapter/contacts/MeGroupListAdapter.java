/*
 * Lists groups with each group's name, avatar and a role label, and passes delete taps to a
 * registered callback. The owner supplies a context and a list, may swap the list through
 * setmDatas, and sets the remove callback separately; the callback receives the tapped position.
 * Views are cached per row in a ViewHolder tag, so recycled rows are rebound rather than inflated
 * again.
 */
package com.dravavex.im.ui.adapter.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.ui.activity.msg.interfaces.OnRemoveListener;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.List;

public class MeGroupListAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Held by reference and must be non-null, because getCount reads its size directly.
     */
    List<GroupMemberBean> mDatas;

    public void setmDatas(List<GroupMemberBean> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public MeGroupListAdapter(Context mContext, List<GroupMemberBean> mDatas) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_me_group_list, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
            viewHolder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            viewHolder.tv_group_member = (TextView) convertView.findViewById(R.id.tv_group_member);
            viewHolder.iv_group_img = (ImageView) convertView.findViewById(R.id.iv_group_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_group_name.setText(mDatas.get(position).getName());
        // Rebound on every call so the captured position matches the row now shown; with no
        // listener set the tap is ignored.
        viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRemoveListener != null) {
                    mRemoveListener.onRemoveItem(position);
                }
            }
        });

        // A null or empty avatar shows the bundled group icon directly; otherwise the address is
        // loaded with that same icon as the fallback.
        if (TextUtils.isEmpty(mDatas.get(position).getAvatar())) {
            ImageViewInitDataUtil.setResourcesImg(mContext, R.mipmap.icon_group, viewHolder.iv_group_img);
        } else {
            ImageViewInitDataUtil.setImg(mContext, mDatas.get(position).getAvatar(), viewHolder.iv_group_img, R.mipmap.icon_group);
        }
        // Made visible on each bind before the label is chosen; a genre outside "10", "20" and
        // "30" sets no text, so a recycled row keeps its previous label, and a null genre makes
        // the String switch throw NullPointerException.
        viewHolder.tv_group_member.setVisibility(View.VISIBLE);
        // Member role code: 10 owner, 20 admin, 30 member
        switch (mDatas.get(position).getGenre()) {
            case "10":
                viewHolder.tv_group_member.setText("(群主)");
                break;
            case "20":
                viewHolder.tv_group_member.setText("(群管理员)");
                break;
            case "30":
                viewHolder.tv_group_member.setText("(群员)");
                break;
        }
        return convertView;
    }


    /**
     * May stay null; it is checked only when delete is tapped.
     */
    OnRemoveListener mRemoveListener;


    public void setRemoveListener(OnRemoveListener removeListener) {
        this.mRemoveListener = removeListener;
    }


    class ViewHolder {
        TextView tv_group_name;
        TextView tv_delete;
        TextView tv_group_member;
        ImageView iv_group_img;
    }

}
