/*
 * Supplies list rows that pair a code with a name whose background comes from a single-digit
 * colour value. The caller builds the adapter with a list and a context, and may later swap the
 * list with setmDatas, which triggers a redraw. getCount, getItem and getView all read that same
 * list reference, so it must be non-null. Each row caches its two text views in a ViewHolder tag
 * so recycled rows skip the view lookups.
 */
package com.dravavex.im.ui.adapter.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.ui.model.GroupOrgEntity;

import java.util.List;

public class GroupRankListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, not copied, so edits the caller makes to this list show up on the next
     * redraw.
     */
    private List<GroupOrgEntity.DataBean> mDatas;

    public void setmDatas(List<GroupOrgEntity.DataBean> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public GroupRankListAdapter(List<GroupOrgEntity.DataBean> mDatas, Context mContext) {
        this.mDatas = mDatas;
        this.mContext = mContext;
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
        // The row position doubles as its id, so an id follows the position rather than the item
        // when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with no parent; the list attaches the returned row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_rank_list, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
            viewHolder.tv_rank_name = (TextView) convertView.findViewById(R.id.tv_rank_name);
            // The holder is stored on the row so a recycled row reuses the views already looked
            // up.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_rank_name.setText(mDatas.get(position).getName());
        viewHolder.tv_rank.setText(mDatas.get(position).getCode());
        // A null or empty colour falls through to the first background, the same one colour "0"
        // gets.
        if (!TextUtils.isEmpty(mDatas.get(position).getColor())) {
            // Digits "0" to "9" pick backgrounds 1 to 10, e.g. "3" selects im_org_bg_4; any other
            // non-empty value matches no case and sets nothing, so a recycled row keeps the
            // background it last had.
            switch (mDatas.get(position).getColor()) {
                case "0":
                    viewHolder.tv_rank_name.setBackgroundResource(R.drawable.im_org_bg_1);
                    break;
                case "1":
                    viewHolder.tv_rank_name.setBackgroundResource(R.drawable.im_org_bg_2);
                    break;
                case "2":
                    viewHolder.tv_rank_name.setBackgroundResource(R.drawable.im_org_bg_3);
                    break;
                case "3":
                    viewHolder.tv_rank_name.setBackgroundResource(R.drawable.im_org_bg_4);
                    break;
                case "4":
                    viewHolder.tv_rank_name.setBackgroundResource(R.drawable.im_org_bg_5);
                    break;
                case "5":
                    viewHolder.tv_rank_name.setBackgroundResource(R.drawable.im_org_bg_6);
                    break;
                case "6":
                    viewHolder.tv_rank_name.setBackgroundResource(R.drawable.im_org_bg_7);
                    break;
                case "7":
                    viewHolder.tv_rank_name.setBackgroundResource(R.drawable.im_org_bg_8);
                    break;
                case "8":
                    viewHolder.tv_rank_name.setBackgroundResource(R.drawable.im_org_bg_9);
                    break;
                case "9":
                    viewHolder.tv_rank_name.setBackgroundResource(R.drawable.im_org_bg_10);
                    break;
            }
        } else {
            viewHolder.tv_rank_name.setBackgroundResource(R.drawable.im_org_bg_1);
        }
        return convertView;
    }


    class ViewHolder {
        TextView tv_rank;
        TextView tv_rank_name;
    }

}
