/*
 * Binds a list of notice categories to rows of item_notice_list, one row per NoticeListEntity,
 * showing its name, a count badge and an icon chosen by its genre code. The adapter holds the
 * caller's list by reference, so changes to that list show only after setmDatas or
 * notifyDataSetChanged is called. Rows reuse inflated views through a ViewHolder kept in the
 * view's tag.
 */
package com.dravavex.im.ui.adapter.msg.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.ui.model.notice.NoticeListEntity;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {

    Context mContext;
    List<NoticeListEntity> mDatas;

    public NoticeAdapter(Context context,List<NoticeListEntity> list){
        mContext = context;
        mDatas = list;
    }

    /**
     * Swaps the backing list reference and asks the view to rebind every visible row. The new list
     * must not be null, because getCount calls size() on it.
     */
    public void setmDatas(List<NoticeListEntity> mDatas) {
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
        // Row ids are simply positions, so an id does not stay with an entity when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with a null parent drops the root's layout params from the parent. The
            // holder is built only for a fresh view and is found again through the tag on reuse.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice_list, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_notice_name = convertView.findViewById(R.id.tv_notice_name);
            viewHolder.tv_notice_count = convertView.findViewById(R.id.tv_notice_count);
            viewHolder.iv_notice_img = convertView.findViewById(R.id.iv_notice_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_notice_name.setText(mDatas.get(position).getName());
        // A count of zero or below hides the badge, so 3 shows "3" and 0 shows nothing. Both
        // branches set the visibility, so a recycled view never keeps the previous row's badge
        // state.
        if (mDatas.get(position).getCount() > 0){
            viewHolder.tv_notice_count.setVisibility(View.VISIBLE);
            viewHolder.tv_notice_count.setText(""+mDatas.get(position).getCount());
        }
        else {
            viewHolder.tv_notice_count.setVisibility(View.GONE);
        }

        // The genre is compared as a string, and each listed code picks a fixed mipmap icon. A
        // code outside these six leaves the image view showing whatever it held before.
        switch (mDatas.get(position).getGenre()){
            case "10":
                //好友申请
                ImageViewInitDataUtil.setResourcesImg(mContext,R.mipmap.icon_friend_sq,viewHolder.iv_notice_img);
                break;
            case "20":
                //群聊
                ImageViewInitDataUtil.setResourcesImg(mContext,R.mipmap.icon_group_inform,viewHolder.iv_notice_img);
                break;
            case "30":
                //临时聊天
                ImageViewInitDataUtil.setResourcesImg(mContext,R.mipmap.icon_temporary,viewHolder.iv_notice_img);
                break;
            case "40":
                //聊天室
                ImageViewInitDataUtil.setResourcesImg(mContext,R.mipmap.icon_chart_room,viewHolder.iv_notice_img);
                break;
            case "50":
                //系统通知
                ImageViewInitDataUtil.setResourcesImg(mContext,R.mipmap.icon_system_inform,viewHolder.iv_notice_img);
                break;
            //站内邮件
            case "45":
                ImageViewInitDataUtil.setResourcesImg(mContext,R.mipmap.icon_mail_inform,viewHolder.iv_notice_img);
                break;
        }

        return convertView;
    }

    class ViewHolder{
        TextView tv_notice_name,tv_notice_count;
        ImageView iv_notice_img;
    }

}
