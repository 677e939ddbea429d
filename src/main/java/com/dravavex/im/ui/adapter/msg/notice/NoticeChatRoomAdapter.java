/*
 * Renders chat-room notices into item_notice_chat_room rows. Type "20" notices carry a
 * join-request flow whose status and flag decide the text, avatar, state label and accept/refuse
 * buttons. Every other type shows only its content text under the destination name, with the
 * default team avatar. Taps on delete, accept or refuse only report the row position, to an
 * OnRemoveListener or an OnButLisrener set through the setters. Acting on the data is left to
 * whoever receives those positions. Views are recycled through a tagged ViewHolder, so each bind
 * first resets the label and button state before branching.
 */
package com.dravavex.im.ui.adapter.msg.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.ui.activity.GetUserInfoUitls;
import com.dravavex.im.ui.activity.msg.interfaces.OnRemoveListener;
import com.dravavex.im.ui.model.BaseUserEntity;
import com.dravavex.im.ui.model.notice.NoticeEntity;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;

import java.util.List;

public class NoticeChatRoomAdapter extends BaseAdapter {

    Context mContext;
    List<NoticeEntity.ContentBean> mDatas;
    /**
     * Optional. Delete taps do nothing while this is null.
     */
    OnRemoveListener mRemoveListener;
    /**
     * Optional. Accept and refuse taps do nothing while this is null.
     */
    OnButLisrener mOnButLisrener;

    /**
     * Receives the adapter position of the row whose accept or refuse button was tapped. The
     * adapter itself changes no data in response.
     */
    public interface OnButLisrener {
        void onAgree(int position);

        void onRefuse(int position);
    }

    public NoticeChatRoomAdapter(Context context, List<NoticeEntity.ContentBean> list) {
        mContext = context;
        mDatas = list;
    }

    /**
     * Replaces the list reference and rebinds the visible rows. The list must not be null, because
     * getCount calls size() on it.
     */
    public void setmDatas(List<NoticeEntity.ContentBean> mDatas) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflates with a null parent. All child views are looked up once here and cached in
            // the holder for reuse.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice_chat_room, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            viewHolder.tv_request_room_content = convertView.findViewById(R.id.tv_request_room_content);
            viewHolder.tv_request_content = convertView.findViewById(R.id.tv_request_content);
            viewHolder.tv_accept_but = convertView.findViewById(R.id.tv_accept_but);
            viewHolder.tv_refuse_but = convertView.findViewById(R.id.tv_refuse_but);
            viewHolder.tv_delete = convertView.findViewById(R.id.tv_delete);
            //已同意 / 已拒绝 状态
            viewHolder.tv_flag = convertView.findViewById(R.id.tv_flag);
            viewHolder.iv_room_avatar = convertView.findViewById(R.id.iv_room_avatar);
            viewHolder.ll_but_ui = convertView.findViewById(R.id.ll_but_ui);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final NoticeEntity.ContentBean bean = mDatas.get(position);
        // Resets the flag label to hidden and both buttons to visible, because a recycled view may
        // still show the last row's state. The branches below then hide only what they need.
        viewHolder.tv_flag.setVisibility(View.GONE);
        viewHolder.tv_accept_but.setVisibility(View.VISIBLE);
        viewHolder.tv_refuse_but.setVisibility(View.VISIBLE);

        // getType() and getStatus() must be non-null, since equals is called on them. A type other
        // than "20" takes the plain branch at the end, with no buttons and no request text.
        if (bean.getType().equals("20")){
            viewHolder.ll_but_ui.setVisibility(View.VISIBLE);
            // Status "30" and "40" are outcome rows. The button bar and request text are hidden,
            // and the row shows the destination name with the team avatar.
            if (bean.getStatus().equals("30")) {
                viewHolder.ll_but_ui.setVisibility(View.GONE);
                viewHolder.tv_request_content.setVisibility(View.GONE);
                viewHolder.tv_request_room_content.setText("已同意你进入聊天室，点击进入");
                viewHolder.tv_name.setText(bean.getDestName());
                ImageViewInitDataUtil.setResourcesImg(mContext, R.mipmap.icon_touxiang_team, viewHolder.iv_room_avatar);
            } else if (bean.getStatus().equals("40")) {
                viewHolder.ll_but_ui.setVisibility(View.GONE);
                viewHolder.tv_request_content.setVisibility(View.GONE);
                viewHolder.tv_request_room_content.setText("拒绝让你进入聊天室");
                viewHolder.tv_name.setText(bean.getDestName());
                ImageViewInitDataUtil.setResourcesImg(mContext, R.mipmap.icon_touxiang_team, viewHolder.iv_room_avatar);
            } else if (bean.getStatus().equals("20")) {
                // Status "20" is a pending application. The sender is first looked up in the local
                // database. When found, the cached nickname and avatar are shown and
                // GetUserInfoUitls.getUser is still called with the sender id. Otherwise the name
                // and avatar views are handed to the three-argument getUser overload.
                BaseUserEntity userEntity = DBUtils.queryUser(bean.getSender());
                if (userEntity != null) {
                    GetUserInfoUitls.getUser(bean.getSender());
                    viewHolder.tv_name.setText(userEntity.getNickname());
                    ImageViewInitDataUtil.setImg(mContext, userEntity.getAvatar(), viewHolder.iv_room_avatar);
                } else {
                    GetUserInfoUitls.getUser(bean.getSender(), viewHolder.tv_name, viewHolder.iv_room_avatar);
                }
                viewHolder.tv_request_content.setVisibility(View.VISIBLE);
                viewHolder.tv_request_room_content.setText("申请加入聊天室");
                // Reads the content again through mDatas. This is the same element as bean.
                viewHolder.tv_request_content.setText(mDatas.get(position).getContent());
                // A readable value of "1" hides both buttons. Flag "30" or "40" then shows the
                // matching state label, and any other flag shows no label. getReadable() and
                // getFlag() must be non-null here.
                if (bean.getReadable().equals("1")) {
                    if (bean.getFlag().equals("30")) {
                        viewHolder.tv_flag.setVisibility(View.VISIBLE);
                        viewHolder.tv_flag.setText("已同意");
                    } else if (bean.getFlag().equals("40")) {
                        viewHolder.tv_flag.setVisibility(View.VISIBLE);
                        viewHolder.tv_flag.setText("已拒绝");
                    }
                    viewHolder.tv_accept_but.setVisibility(View.GONE);
                    viewHolder.tv_refuse_but.setVisibility(View.GONE);
                } else {
                    viewHolder.tv_accept_but.setText("同意");
                    viewHolder.tv_refuse_but.setText("拒绝");
               }
            }else{
                // A type "20" row with any other status keeps the button bar, which was made
                // visible above, with its labels set.
                viewHolder.tv_accept_but.setText("同意");
                viewHolder.tv_refuse_but.setText("拒绝");
            }

        } else {
            viewHolder.ll_but_ui.setVisibility(View.GONE);
            viewHolder.tv_request_content.setVisibility(View.GONE);
            viewHolder.tv_request_room_content.setText(bean.getContent());
            viewHolder.tv_name.setText(bean.getDestName());
            ImageViewInitDataUtil.setResourcesImg(mContext, R.mipmap.icon_touxiang_team, viewHolder.iv_room_avatar);
        }


        // Click listeners are replaced on every bind, so each one captures the position of the
        // current binding. Only that position is passed out, so the receiver must read from the
        // same list this adapter shows.
        viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRemoveListener != null) {
                    mRemoveListener.onRemoveItem(position);
                }
            }
        });
        viewHolder.tv_accept_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnButLisrener != null) {
                    mOnButLisrener.onAgree(position);
                }
            }
        });
        viewHolder.tv_refuse_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnButLisrener != null) {
                    mOnButLisrener.onRefuse(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Stores the delete callback. Pass null to stop reporting delete taps.
     */
    public void setRemoveListener(OnRemoveListener removeListener) {
        mRemoveListener = removeListener;
    }

    /**
     * Stores the accept/refuse callback. Pass null to stop reporting button taps.
     */
    public void setButListener(OnButLisrener listener){
        mOnButLisrener = listener;
    }

    /**
     * Caches the row's child views once at inflation, so rebinding a recycled row skips
     * findViewById.
     */
    class ViewHolder {
        TextView tv_name, tv_request_room_content, tv_request_content, tv_delete, tv_accept_but, tv_refuse_but,
                tv_flag;
        ImageView iv_room_avatar;
        LinearLayout ll_but_ui;
    }

}
