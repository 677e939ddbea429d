/*
 * Shows a grid of colour swatches, one per RankColorEntity, using each entity's image resource. A
 * tick appears on a cell only when that entity's isShow() is true. The adapter reads the caller's
 * list on every call, so a caller changes the selection by setting isShow on the entries and then
 * calling notifyDataSetChanged.
 */
package com.dravavex.im.ui.adapter.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravavex.im.R;
import com.dravavex.im.ui.model.RankColorEntity;

import java.util.List;

/**
 * 头衔颜色选择：每格显示一个颜色块，被选中(isShow)的一格带勾。
 */
public class GroupRankColorAdapter extends BaseAdapter {
    /**
     * Stored by reference from the constructor, so later edits the caller makes to this list
     * appear after the next notifyDataSetChanged.
     */
    private List<RankColorEntity> mDatas;
    private Context mContext;

    public GroupRankColorAdapter(List<RankColorEntity> datas, Context context) {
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
            // Inflated with a null parent, so layout params declared on the root of
            // item_rank_color are not applied to the cell.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_rank_color, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_rank_color = (ImageView) convertView.findViewById(R.id.iv_rank_color);
            viewHolder.iv_is_yes = (ImageView) convertView.findViewById(R.id.iv_is_yes);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RankColorEntity bean = mDatas.get(position);
        viewHolder.iv_rank_color.setImageResource(bean.getImg());
        // Visibility is set on both branches because a recycled cell would otherwise keep the
        // previous position's tick.
        viewHolder.iv_is_yes.setVisibility(bean.isShow() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        ImageView iv_rank_color, iv_is_yes;
    }
}
