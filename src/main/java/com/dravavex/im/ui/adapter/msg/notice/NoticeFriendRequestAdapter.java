/*
 * Lists friend and group invitations or applications in item_notice_friend_request rows. Each row
 * shows the sender's locally stored profile when one exists, plus a status-driven view state:
 * pending rows get accept and refuse buttons, handled rows get a fixed label. Accepting or
 * refusing picks the matching EMClient contact or group call by status and runs it on a new
 * thread. It then marks the entry AGREED or REFUSED, saves it with DBUtils.insertInviteMessage,
 * and posts notifyDataSetChanged back through runOnUiThread. mContext must therefore be an
 * Activity. Deletion is only reported by position to an OnRemoveListener.
 */
package com.dravavex.im.ui.adapter.msg.notice;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.dravavex.im.R;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.ui.activity.msg.interfaces.OnRemoveListener;
import com.dravavex.im.ui.model.notice.InviteMessageEntity;
import com.dravavex.im.utils.ButtontimeUtil;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;

import java.util.List;

public class NoticeFriendRequestAdapter extends BaseAdapter {

    Context mContext;
    List<InviteMessageEntity> mDatas;
    OnRemoveListener mRemoveListener;
    /**
     * The holder is a field rather than a local, so it always refers to the holder of the row
     * bound most recently. getView reassigns it before any use.
     */
    ViewHolder viewHolder;

    public NoticeFriendRequestAdapter(Context context, List<InviteMessageEntity> list) {
        mContext = context;
        mDatas = list;
    }

    /**
     * Replaces the list reference and rebinds the visible rows. The list must not be null, because
     * getCount calls size() on it.
     */
    public void setmDatas(List<InviteMessageEntity> mDatas) {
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
        if (convertView == null) {
            // The child views are looked up once for a fresh view and cached in the holder stored
            // as its tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice_friend_request, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            viewHolder.tv_request_content = convertView.findViewById(R.id.tv_request_content);
            viewHolder.tv_accept_but = convertView.findViewById(R.id.tv_accept_but);
            viewHolder.tv_refuse_but = convertView.findViewById(R.id.tv_refuse_but);
            viewHolder.tv_delete = convertView.findViewById(R.id.tv_delete);
            viewHolder.tv_status_text = convertView.findViewById(R.id.tv_status_text);
            viewHolder.iv_user_avatar = convertView.findViewById(R.id.iv_user_avatar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final InviteMessageEntity msgEntity = mDatas.get(position);
        // DBUtils.queryUser runs up to three times for the same id. With a local record the
        // nickname and avatar are shown. Without one, the raw sender id is shown as the name and
        // the avatar view is left unchanged.
        if (DBUtils.queryUser(msgEntity.getFrom()) != null) {
            viewHolder.tv_name.setText(DBUtils.queryUser(msgEntity.getFrom()).getNickname());
            ImageViewInitDataUtil.setImg(mContext, DBUtils.queryUser(msgEntity.getFrom()).getAvatar(), viewHolder.iv_user_avatar);
        } else {
            viewHolder.tv_name.setText(msgEntity.getFrom());
        }
        viewHolder.tv_request_content.setText(msgEntity.getReason());
        // getStatus() must be non-null. AGREED and REFUSED show a fixed label without buttons, and
        // the three pending statuses show both buttons with the label cleared. Any other status
        // hides buttons and label alike. Every branch sets all three views, so a recycled row
        // carries no stale state.
        if (msgEntity.getStatus().equals("AGREED")) {
            viewHolder.tv_accept_but.setVisibility(View.GONE);
            viewHolder.tv_refuse_but.setVisibility(View.GONE);
            viewHolder.tv_status_text.setVisibility(View.VISIBLE);
            viewHolder.tv_status_text.setText("已同意");
        } else if (msgEntity.getStatus().equals("BEINVITEED") || msgEntity.getStatus().equals("BEAPPLYED") || msgEntity.getStatus().equals("GROUPINVITATION")) {//待处理的请求，需要展示接受拒绝
            viewHolder.tv_accept_but.setVisibility(View.VISIBLE);
            viewHolder.tv_refuse_but.setVisibility(View.VISIBLE);
            viewHolder.tv_status_text.setVisibility(View.GONE);
            viewHolder.tv_status_text.setText("");
        } else if (msgEntity.getStatus().equals("REFUSED")) {
            viewHolder.tv_accept_but.setVisibility(View.GONE);
            viewHolder.tv_refuse_but.setVisibility(View.GONE);
            viewHolder.tv_status_text.setVisibility(View.VISIBLE);
            viewHolder.tv_status_text.setText("已拒绝");
        } else {
            viewHolder.tv_accept_but.setVisibility(View.GONE);
            viewHolder.tv_refuse_but.setVisibility(View.GONE);
            viewHolder.tv_status_text.setVisibility(View.GONE);
            viewHolder.tv_status_text.setText("");
        }

        // Each tap goes through only when ButtontimeUtil.isFastDoubleClick() returns false. The
        // same gate guards delete, accept and refuse.
        viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ButtontimeUtil.isFastDoubleClick()) {
                    if (mRemoveListener != null) {
                        mRemoveListener.onRemoveItem(position);
                    }
                }
            }
        });
        viewHolder.tv_accept_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ButtontimeUtil.isFastDoubleClick()) {
                    // The background task reads the list element at this position when it runs,
                    // not at the moment of the tap.
                    acceptInvitation(NoticeFriendRequestAdapter.this, mDatas, position);
                }
            }
        });
        viewHolder.tv_refuse_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ButtontimeUtil.isFastDoubleClick()) {
                    refuseInvitation(NoticeFriendRequestAdapter.this, mDatas, position);
                }

            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tv_name, tv_request_content, tv_delete, tv_accept_but, tv_refuse_but, tv_status_text;
        ImageView iv_user_avatar;
    }

    public void setRemoveListener(OnRemoveListener removeListener) {
        mRemoveListener = removeListener;
    }

    /**
     * Runs the SDK call on a new thread, because it completes before returning. UI work is posted
     * back to the Activity's UI thread afterwards.
     */
    private void acceptInvitation(final NoticeFriendRequestAdapter adapter, final List<InviteMessageEntity> list, final int index) {

        // The failure text is read from resources on the calling thread, before the worker starts.
        final String agreeFailure = mContext.getResources().getString(R.string.Agree_with_failure);
        new Thread(new Runnable() {

            public void run() {
                // BEINVITEED accepts a contact invitation from the sender. BEAPPLYED accepts the
                // sender's application to the group. GROUPINVITATION accepts a group invitation
                // using the group id and the inviter.
                try {

                    //同意好友请求或者群申请
                    if (list.get(index).getStatus().equals("BEINVITEED")) {
                        EMClient.getInstance().contactManager().acceptInvitation(list.get(index).getFrom());
                    } else if (list.get(index).getStatus().equals("BEAPPLYED")) {
                        EMClient.getInstance().groupManager().acceptApplication(list.get(index).getFrom(), list.get(index).getGroupId());
                    } else if (list.get(index).getStatus().equals("GROUPINVITATION")) {
                        EMClient.getInstance().groupManager().acceptInvitation(list.get(index).getGroupId(), list.get(index).getGroupInviter());

                    }

                    // Runs only if the SDK call returned without throwing. The entry is marked
                    // AGREED and written back, so the next bind hides its buttons. Since the
                    // buttons are shown only for the three statuses above, one branch has normally
                    // run.
                    list.get(index).setStatus("AGREED");
                    DBUtils.insertInviteMessage(list.get(index));

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            // Posted through runOnUiThread because the adapter must be notified on
                            // the UI thread. The cast above is why mContext has to be an Activity.
                            adapter.notifyDataSetChanged();
                        }
                    });

                } catch (Exception e) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            // Any exception in the try block ends up here, from the SDK or from
                            // list access. The status is left unchanged, and the message is
                            // appended to the resource text in a long toast.
                            Toast.makeText(mContext, agreeFailure + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Mirrors acceptInvitation with the matching decline calls, on its own new thread.
     */
    private void refuseInvitation(final NoticeFriendRequestAdapter adapter, final List<InviteMessageEntity> list, final int index) {
        new Thread(new Runnable() {
            public void run() {
                try {

                    if (list.get(index).getStatus().equals("BEINVITEED")) {
                        EMClient.getInstance().contactManager().declineInvitation(list.get(index).getFrom());
                    } else if (list.get(index).getStatus().equals("BEAPPLYED")) {
                        // Group declines pass an empty reason string.
                        EMClient.getInstance().groupManager().declineApplication(list.get(index).getFrom(), list.get(index).getGroupId(), "");
                    } else if (list.get(index).getStatus().equals("GROUPINVITATION")) {
                        EMClient.getInstance().groupManager().declineInvitation(list.get(index).getGroupId(), list.get(index).getGroupInviter(), "");
                    }

                    // Marked REFUSED and saved only after the decline call succeeds, so a failure
                    // leaves the buttons in place.
                    list.get(index).setStatus("REFUSED");
                    DBUtils.insertInviteMessage(list.get(index));
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });


                } catch (Exception e) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            // Refusal failures show a fixed prefix plus the exception message in a
                            // short toast, where accept failures use a long one.
                            Toast.makeText(mContext, "拒绝失败" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

}
