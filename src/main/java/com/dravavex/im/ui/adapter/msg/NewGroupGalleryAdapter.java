/*
 * Feeds a horizontal RecyclerView strip of group member avatars, loading each one with Glide under
 * a fixed server prefix. An optional item click listener gets the tapped row view and its
 * position.
 */
package com.dravavex.im.ui.adapter.msg;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dravavex.im.R;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.List;

public class NewGroupGalleryAdapter extends RecyclerView.Adapter<NewGroupGalleryAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<GroupMemberBean> mDatas;
    private OnItemClickLitener mOnItemClickLitener;
    private Context mContext;

    /**
     * Must be set before rows are bound; a row bound while the listener is null gets no click
     * handler until it is bound again.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public NewGroupGalleryAdapter(Context context, List<GroupMemberBean> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent but attach set to false, so the RecyclerView owns attachment
        // while the parent's layout params still apply.
        View view = mInflater.inflate(R.layout.item_horizontal_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = (ImageView) view.findViewById(R.id.iv_user_avatar);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The bound position is captured, so the callback reports the position as of the last
        // bind.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(holder.itemView, position);
                }

            });
        }
        // Every bind reloads the avatar; the bean's relative path is finished off in setImg.
        setImg(holder.mImg, mDatas.get(position).getAvatar());

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;

        public ViewHolder(View arg0) {
            super(arg0);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    /**
     * Glide shows the default head image while loading and again if loading fails, so an empty or
     * bad path still ends with the default image.
     */
    private void setImg(ImageView iv, String url) {
        Glide.with(mContext).load("http://assets.chatapp.example/upl" + url).placeholder(R.mipmap.default_head)
                .error(R.mipmap.default_head).into(iv);
    }
}
