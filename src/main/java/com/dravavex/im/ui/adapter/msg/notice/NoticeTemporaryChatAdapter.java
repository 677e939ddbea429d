/*
 * Shows temporary-chat notices: the name from destName, the content, an unread dot and a delete
 * button wired to an optional listener. The avatar belongs to the other participant. That
 * participant's id is worked out from the sender, the receiver and the current uid. A local
 * database record supplies the avatar. Otherwise GetUserInfoUitls.getUser is handed the row's name
 * and head views to fill for that id.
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
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.ui.activity.GetUserInfoUitls;
import com.dravavex.im.ui.activity.msg.interfaces.OnRemoveListener;
import com.dravavex.im.ui.model.BaseUserEntity;
import com.dravavex.im.ui.model.notice.NoticeEntity;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;

import java.util.List;

/**
 * 临时会话通知：对方头像、名称(destName)、内容，未读(readable 为 "0")时显示红点，删除按钮报告行号。
 */
public class NoticeTemporaryChatAdapter extends BaseAdapter {

    Context mContext;
    List<NoticeEntity.ContentBean> mDatas;
    /**
     * Null until setRemoveListener is called; the delete click checks for that.
     */
    OnRemoveListener mRemoveListener;

    public NoticeTemporaryChatAdapter(Context context, List<NoticeEntity.ContentBean> list) {
        mContext = context;
        mDatas = list;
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
        // The position doubles as the id, so ids shift when earlier notices are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice_temporary_chat, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_head = convertView.findViewById(R.id.iv_head);
            viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            viewHolder.tv_msg_content = convertView.findViewById(R.id.tv_msg_content);
            viewHolder.tv_msg_count = convertView.findViewById(R.id.tv_msg_count);
            viewHolder.tv_delete = convertView.findViewById(R.id.tv_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        NoticeEntity.ContentBean bean = mDatas.get(position);
        viewHolder.tv_name.setText(bean.getDestName());
        viewHolder.tv_msg_content.setText(bean.getContent());
        // Only a readable of "0" shows the unread dot; any other value, including null, hides it.
        viewHolder.tv_msg_count.setVisibility("0".equals(bean.getReadable()) ? View.VISIBLE : View.GONE);
        // The other side of the chat, picked as the screen does when the row is opened.
        String partnerId;
        // When sender and receiver are the same id, destId names the partner. Otherwise, if the
        // current user sent the notice (sender "u1" equal to our uid, receiver "u2"), the partner
        // is "u2". If someone else sent it (sender "u3"), the partner is "u3".
        if (bean.getReceiver().equals(bean.getSender())) {
            partnerId = bean.getDestId();
        } else if (bean.getSender().equals(SharePreferenceUtil.getUid())) {
            partnerId = bean.getReceiver();
        } else {
            partnerId = bean.getSender();
        }
        // The partner is looked up in the local user database first, which avoids a remote fetch
        // for users already known.
        BaseUserEntity user = DBUtils.queryUser(partnerId);
        if (user != null) {
            ImageViewInitDataUtil.setImg(mContext, user.getAvatar(), viewHolder.iv_head);
        } else {
            // With a local record only the avatar is set and the name stays destName. Without one,
            // both views are handed to getUser for that id, so the name view may be filled there
            // as well.
            GetUserInfoUitls.getUser(partnerId, viewHolder.tv_name, viewHolder.iv_head);
        }
        // A new listener on each bind captures the position of the notice this recycled row
        // currently shows.
        viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRemoveListener != null) {
                    mRemoveListener.onRemoveItem(position);
                }
            }
        });
        return convertView;
    }

    public void setRemoveListener(OnRemoveListener removeListener) {
        // Only one listener is kept; a later call replaces it for every row.
        mRemoveListener = removeListener;
    }

    class ViewHolder {
        ImageView iv_head;
        TextView tv_name, tv_msg_content, tv_msg_count, tv_delete;
    }
}
