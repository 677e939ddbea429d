/*
 * Shows a list of city entries as RecyclerView rows, each with the entry's name in a TextView
 * whose color marks whether that entry is selected. The adapter keeps the list it was given
 * without copying it and reads it on every count and bind, so later changes to that list appear
 * only after the caller notifies the adapter. Clicks reach the caller through the
 * OnItemClickLitener set on it.
 */
package com.dravavex.im.ui.adapter.room;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.ui.model.RoomAddrAndTypeEntity;

import java.util.List;

public class RoomCityGalleryAdapter extends RecyclerView.Adapter<RoomCityGalleryAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<RoomAddrAndTypeEntity.DataBean> mDatas;
    private OnItemClickLitener mOnItemClickLitener;
    private Context mContext;

    /**
     * Must be set before rows are bound, because onBindViewHolder attaches a click handler only
     * when this listener is already present.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public RoomCityGalleryAdapter(Context context, List<RoomAddrAndTypeEntity.DataBean> datats) {
        mInflater = LayoutInflater.from(context);
        mDatas = datats;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passes the parent so the row gets its layout params, with attachToRoot false because
        // RecyclerView attaches the view itself.
        View view = mInflater.inflate(R.layout.item_room_city_list, viewGroup,
                false);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.tv_city_name = (TextView) view.findViewById(R.id.tv_city_name);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        //如果设置了回调，则设置点击事件
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when the row was bound, not one read again at
                    // click time.
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
                }

            });

        }

        viewHolder.tv_city_name.setText(mDatas.get(position).getName());
        // Selected entries get user_text_blue and all others user_text_69. Both branches set a
        // color, so a recycled row never keeps the previous row's color.
        if (mDatas.get(position).isSelected()) {
            viewHolder.tv_city_name.setTextColor(mContext.getResources().getColor(R.color.user_text_blue));
        } else {
            viewHolder.tv_city_name.setTextColor(mContext.getResources().getColor(R.color.user_text_69));
        }


    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_city_name;

        public ViewHolder(View arg0) {
            super(arg0);
        }
    }


    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

}
