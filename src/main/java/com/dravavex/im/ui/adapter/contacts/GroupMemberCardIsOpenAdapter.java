/*
 * Displays group members already sorted by their sort letter, with a letter header over the first
 * row of each letter and an optional check mark. A row shows its header when its position equals
 * the first position whose letter matches its own, as found by getPositionForSection. Equal
 * letters must therefore sit together for one header per letter. The setShow and setShowTitle
 * flags decide whether marks and headers appear, and each change triggers a redraw.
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
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.List;

/**
 * 名片是否公开：按拼音首字母排好序的群成员，每组第一行显示字母；setShow(true) 时显示选中状态(isSelected)。
 */
public class GroupMemberCardIsOpenAdapter extends BaseAdapter {
    private Context mContext;
    private List<GroupMemberBean> mDatas;
    /**
     * Check marks start hidden and letter headers start visible.
     */
    private boolean isShow = false;
    private boolean isShowTitle = true;

    public GroupMemberCardIsOpenAdapter(Context context, List<GroupMemberBean> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    /**
     * Shows or hides the check mark of every row.
     */
    public void setShow(boolean show) {
        this.isShow = show;
        notifyDataSetChanged();
    }

    /**
     * Shows or hides the letter above the first row of each letter.
     */
    public void setShowTitle(boolean showTitle) {
        this.isShowTitle = showTitle;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_member_card_is_open, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            viewHolder.iv_is_yes = (ImageView) convertView.findViewById(R.id.iv_is_yes);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GroupMemberBean bean = mDatas.get(position);
        // Example: letters A, A, B give positions 0 and 2 a header, since those are the first rows
        // of A and B. Each bound row costs one scan of the list.
        if (isShowTitle && position == getPositionForSection(getSectionForPosition(position))) {
            viewHolder.tv_catalog.setVisibility(View.VISIBLE);
            viewHolder.tv_catalog.setText(bean.getSortLetters());
        } else {
            viewHolder.tv_catalog.setVisibility(View.GONE);
        }
        viewHolder.tv_name.setText(bean.getNickname());
        ImageViewInitDataUtil.setImg(mContext, bean.getAvatar(), viewHolder.iv_head);
        if (isShow) {
            viewHolder.iv_is_yes.setVisibility(View.VISIBLE);
            // Blue for isSelected, grey otherwise. Visibility is reset on every bind because rows
            // are recycled.
            viewHolder.iv_is_yes.setImageResource(bean.isSelected() ? R.mipmap.icon_chose_blue : R.mipmap.icon_chose_gray);
        } else {
            viewHolder.iv_is_yes.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * The section is the character code of the row's first sort letter.
     */
    public int getSectionForPosition(int position) {
        // The sort letter must be a non-empty string, or charAt(0) throws.
        return mDatas.get(position).getSortLetters().charAt(0);
    }

    /**
     * First row whose sort letter is the given section, or -1 when no row has it.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < mDatas.size(); i++) {
            // The row's letter is upper-cased before the compare, while getSectionForPosition uses
            // the letter as stored. Headers therefore line up when letters are stored in upper
            // case.
            if (mDatas.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    class ViewHolder {
        TextView tv_catalog, tv_name;
        ImageView iv_head, iv_is_yes;
    }
}
