/*
 * Renders a list of the user's saved favorite items, each row showing the signed-in user's avatar
 * and nickname, the save time, and one content block chosen by the item's type string. getView
 * inflates or reuses a row, caches its child views in a ViewLayout holder, then shows exactly one
 * content block for a known type and fills it from the bean. A tap on a row's delete view goes to
 * a caller-supplied OnRemoveListener with the row position, and the caller can swap the whole list
 * through setList.
 */
package com.dravavex.im.ui.adapter.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.base.ImApplication;
import com.dravavex.im.easeui.EaseUI;
import com.dravavex.im.easeui.domain.EaseEmojicon;
import com.dravavex.im.easeui.utils.EaseSmileUtils;
import com.dravavex.im.ui.model.MyFavoriteEntuty;
import com.dravavex.im.ui.model.UserInfoEntity;
import com.dravavex.im.utils.DateUtils;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;

import java.util.List;

public class SlideViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater layoutInflr;
    /**
     * Backing list, held by reference; every count, item and row lookup reads it directly, so it
     * must be non-null before the list view asks for rows.
     */
    private List<MyFavoriteEntuty.DataBean.ContentBean> mData;
    /**
     * Optional listener; when it is null, delete taps are ignored.
     */
    private OnRemoveListener mRemoveListener;


    /**
     * Takes the inflater from the context's system service once, so getView can reuse it for every
     * new row.
     */
    public SlideViewAdapter(Context context, List<MyFavoriteEntuty.DataBean.ContentBean> data) {
        mData = data;
        mContext = context;
        layoutInflr = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list reference and triggers a redraw; later edits to the passed list show up on
     * the next redraw without another call.
     */
    public void setList(List<MyFavoriteEntuty.DataBean.ContentBean> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Can be set or replaced at any time, because each click reads this field when it happens
     * rather than when the row was bound.
     */
    public void setRemoveListener(OnRemoveListener removeListener) {
        mRemoveListener = removeListener;
    }


    @Override
    public int getCount() {
        // An empty list gives zero rows; a null list throws here.
        return mData.size();
    }

    @Override
    public MyFavoriteEntuty.DataBean.ContentBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable when items are removed or reordered.
        return position;
    }


    /**
     * Builds or reuses one row and binds the favorite at the given position; position is final
     * because the delete click handler captures it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewLayout holder;
        // A new row is inflated only when the list view has no recycled row to offer; otherwise
        // the cached holder is read back from the row's tag.
        if (null == convertView) {
            holder = new ViewLayout();
            // Inflated without a parent, so layout params come from the list view rather than the
            // item layout's root.
            convertView = layoutInflr.inflate(R.layout.slidemenuitem_text, null);
            holder.mDelete = (TextView) convertView.findViewById(R.id.tv_delete);
            //昵称
            holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);

            holder.send_time = (TextView) convertView.findViewById(R.id.send_time);

            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            //文本
            holder.txt_type = (TextView) convertView.findViewById(R.id.txt_type);

            holder.img_type = (ImageView) convertView.findViewById(R.id.img_type);

            holder.voice_type = (LinearLayout) convertView.findViewById(R.id.voice_type);

            holder.voice_time = (TextView) convertView.findViewById(R.id.voice_time);

            holder.video_type = (RelativeLayout) convertView.findViewById(R.id.video_type);

            holder.paly_icon = (ImageView) convertView.findViewById(R.id.paly_icon);

            holder.video_thumb = (ImageView) convertView.findViewById(R.id.video_thumb);

            holder.video_time = (TextView) convertView.findViewById(R.id.video_time);

            holder.loc_type = (LinearLayout) convertView.findViewById(R.id.loc_type);

            holder.address = (TextView) convertView.findViewById(R.id.address);

            holder.address_detail = (TextView) convertView.findViewById(R.id.address_detail);

            holder.card_type = (LinearLayout) convertView.findViewById(R.id.card_type);

            holder.card_name = (TextView) convertView.findViewById(R.id.card_name);

            holder.card_avatar = (ImageView) convertView.findViewById(R.id.card_avatar);

            holder.loc_file_type = (LinearLayout) convertView.findViewById(R.id.loc_file_type);

            holder.icon_type = (ImageView) convertView.findViewById(R.id.icon_type);

            holder.file_name = (TextView) convertView.findViewById(R.id.file_name);

            // The holder is stored on the row so the findViewById lookups run once per inflated
            // row, not once per bind.
            convertView.setTag(holder);
        } else {
            holder = (ViewLayout) convertView.getTag();
        }
        MyFavoriteEntuty.DataBean.ContentBean bean = mData.get(position);
        // The header always shows the signed-in user's avatar and nickname taken from the
        // application singleton, not anything stored in the favorite bean.
        UserInfoEntity.DataBean userBean = ImApplication.getInstance().userInfo.getData();
        ImageViewInitDataUtil.setImg(mContext, userBean.getAvatar(), holder.iv_head);
        holder.tv_nickname.setText(userBean.getNickname());
        holder.send_time.setText(DateUtils.showDay(bean.getCreated()));
        // The secondary address line is hidden for every type, including location rows.
        holder.address_detail.setVisibility(View.GONE);
        // Each known type sets the visibility of all seven content blocks, because a recycled row
        // may still show the last type it held; a type that matches no branch keeps whatever
        // blocks the reused row already showed.
        String type = bean.getType();

        if ("txt".equals(type)) {//文本
            holder.txt_type.setVisibility(View.VISIBLE);
            holder.img_type.setVisibility(View.GONE);
            holder.voice_type.setVisibility(View.GONE);
            holder.video_type.setVisibility(View.GONE);
            holder.loc_type.setVisibility(View.GONE);
            holder.card_type.setVisibility(View.GONE);
            holder.loc_file_type.setVisibility(View.GONE);

            // Emoji codes in the text are turned into image spans, so the text view needs the
            // SPANNABLE buffer type.
            holder.txt_type.setText(EaseSmileUtils.getSmiledText(mContext, bean.getContent()), TextView.BufferType.SPANNABLE);
        } else if ("img".equals(type)) {//图片
            holder.txt_type.setVisibility(View.GONE);
            holder.img_type.setVisibility(View.VISIBLE);
            holder.voice_type.setVisibility(View.GONE);
            holder.video_type.setVisibility(View.GONE);
            holder.loc_type.setVisibility(View.GONE);
            holder.loc_file_type.setVisibility(View.GONE);
            holder.card_type.setVisibility(View.GONE);
            // The stored file path is relative, so a fixed server prefix is added before loading;
            // the empty-photo drawable is passed to the loader.
            ImageViewInitDataUtil.setImg(mContext, "http://assets.chatapp.example/upl" + bean.getFileUrl(), holder.img_type, R.mipmap.em_empty_photo);
        } else if ("loc".equals(type)) {//位置
            holder.txt_type.setVisibility(View.GONE);
            holder.img_type.setVisibility(View.GONE);
            holder.voice_type.setVisibility(View.GONE);
            holder.video_type.setVisibility(View.GONE);
            holder.card_type.setVisibility(View.GONE);
            holder.loc_file_type.setVisibility(View.GONE);
            holder.loc_type.setVisibility(View.VISIBLE);
            // Appending an empty string turns a null address into the literal text "null" rather
            // than throwing.
            holder.address.setText(bean.getAddr() + "");
        } else if ("audio".equals(type)) {//语音
            holder.txt_type.setVisibility(View.GONE);
            holder.img_type.setVisibility(View.GONE);
            holder.voice_type.setVisibility(View.VISIBLE);
            holder.video_type.setVisibility(View.GONE);
            holder.card_type.setVisibility(View.GONE);
            holder.loc_type.setVisibility(View.GONE);
            holder.loc_file_type.setVisibility(View.GONE);
            // The duration string is parsed as an integer and formatted by the chat SDK's toTime;
            // a null or non-numeric value, for example "12s", throws and is caught below.
            try {
                String time = com.hyphenate.util.DateUtils.toTime(Integer.parseInt(bean.getFileDuration()));
                holder.voice_time.setText(time);
            } catch (Exception e) {
                // The fallback text is shown in place of a duration that cannot be parsed.
                holder.voice_time.setText("未获取");
            }
        } else if ("video".equals(type)) {//视频
            holder.txt_type.setVisibility(View.GONE);
            holder.img_type.setVisibility(View.GONE);
            holder.voice_type.setVisibility(View.GONE);
            holder.video_type.setVisibility(View.VISIBLE);
            holder.card_type.setVisibility(View.GONE);
            holder.loc_type.setVisibility(View.GONE);
            holder.loc_file_type.setVisibility(View.GONE);
            // The video block shows a thumbnail built from the same server prefix, with its
            // duration handled as in the audio branch.
            ImageViewInitDataUtil.setImg(mContext, "http://assets.chatapp.example/upl" + bean.getFileThumb(), holder.video_thumb, R.mipmap.em_empty_photo);
            try {
                String time = com.hyphenate.util.DateUtils.toTime(Integer.parseInt(bean.getFileDuration()));
                holder.video_time.setText(time);
            } catch (Exception e) {
                holder.video_time.setText("未获取");
            }
        } else if ("file".equals(type)) {//文件
            holder.txt_type.setVisibility(View.GONE);
            holder.img_type.setVisibility(View.GONE);
            holder.card_type.setVisibility(View.GONE);
            holder.voice_type.setVisibility(View.GONE);
            holder.video_type.setVisibility(View.GONE);
            holder.loc_type.setVisibility(View.GONE);
            holder.loc_file_type.setVisibility(View.VISIBLE);

            // For file items the content field holds the file name shown to the user.
            holder.file_name.setText(bean.getContent());
        } else if ("emoji".equals(type)) {//自定义表情
            holder.txt_type.setVisibility(View.GONE);
            holder.img_type.setVisibility(View.VISIBLE);
            holder.card_type.setVisibility(View.GONE);
            holder.voice_type.setVisibility(View.GONE);
            holder.video_type.setVisibility(View.GONE);
            holder.loc_type.setVisibility(View.GONE);
            holder.loc_file_type.setVisibility(View.GONE);

            // A custom emoji shows in the image block; its content is the key passed to the EaseUI
            // emojicon provider, and the default expression drawable is used when there is no
            // provider, no match, or no big icon.
            if (EaseUI.getInstance().getEmojiconInfoProvider() != null) {
                EaseEmojicon emojicon = EaseUI.getInstance().getEmojiconInfoProvider().getEmojiconInfo(bean.getContent());

                if (emojicon != null) {
                    // A big icon of zero means no resource id was set, so the default expression
                    // drawable is shown instead.
                    if (emojicon.getBigIcon() != 0) {
                        ImageViewInitDataUtil.setResourcesImg(mContext, emojicon.getBigIcon(), holder.img_type);
                    } else {
                        holder.img_type.setImageResource(R.drawable.ease_default_expression);
                    }

                } else {
                    holder.img_type.setImageResource(R.drawable.ease_default_expression);
                }
            } else {
                holder.img_type.setImageResource(R.drawable.ease_default_expression);
            }
        } else if ("card".equals(type)) {//名片
            holder.txt_type.setVisibility(View.GONE);
            holder.img_type.setVisibility(View.GONE);
            holder.card_type.setVisibility(View.VISIBLE);
            holder.voice_type.setVisibility(View.GONE);
            holder.video_type.setVisibility(View.GONE);
            holder.loc_type.setVisibility(View.GONE);
            holder.loc_file_type.setVisibility(View.GONE);

            // A contact card shows the card's own name and avatar, unlike the row header, which
            // shows the signed-in user.
            holder.card_name.setText(bean.getName());

            ImageViewInitDataUtil.setImg(mContext, bean.getAvatar(), holder.card_avatar);

        }



        // A new click listener is set on every bind, so a recycled row reports its current
        // position and not the one it first showed.
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRemoveListener != null) {
                    mRemoveListener.onRemoveItem(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Holder for one row's child views, filled once when the row is inflated and reused after
     * that.
     */
    class ViewLayout {

        private TextView mDelete;
        public TextView tv_nickname;
        public TextView send_time;
        public ImageView iv_head;
        public TextView txt_type;
        public ImageView img_type;
        public LinearLayout voice_type;
        public TextView voice_time;
        public RelativeLayout video_type;
        public ImageView paly_icon;
        public ImageView video_thumb;
        public TextView video_time;
        public LinearLayout loc_type;
        public TextView address, address_detail;
        public LinearLayout card_type;
        public TextView card_name;
        public ImageView card_avatar;
        public LinearLayout loc_file_type;
        public ImageView icon_type;
        public TextView file_name;


    }

    /**
     * Callback through which the adapter reports the position the user asked to delete; removing
     * the item is left to the implementer.
     */
    public interface OnRemoveListener {
        void onRemoveItem(int position);
    }
}
