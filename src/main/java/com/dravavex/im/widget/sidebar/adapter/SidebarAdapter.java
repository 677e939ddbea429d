/*
 * Binds a list of GroupMemberBean rows into item_sidebar_contact views for a letter-grouped
 * contact list. getView fills the name, avatar, an optional check mark and an optional add button,
 * and shows a letter heading only on the row that getPositionForSection reports as the first with
 * that letter. A heading therefore sits above its whole group only when the list is already sorted
 * by sort letters. The three setters change display flags and redraw through notifyDataSetChanged.
 */
package com.dravavex.im.widget.sidebar.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.ui.activity.contacts.AddFriendsActivity;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.List;

/**
 * 按首字母分组的联系人列表：每组第一行显示字母标题；可显示选中标记(setShow)和"添加"按钮(setShowAdd)。
 */
public class SidebarAdapter extends BaseAdapter {
    private Context mContext;
    private List<GroupMemberBean> mDatas;
    private boolean isShow;
    private boolean isShowAdd;
    /**
     * Headings are on by default; the check-mark and add-button flags start false.
     */
    private boolean isShowTitle = true;

    public SidebarAdapter(Context context, List<GroupMemberBean> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    /** 是否显示选中标记(选人界面) */
    public void setShow(boolean show) {
        this.isShow = show;
        notifyDataSetChanged();
    }

    /** 是否给已注册用户(有 id)显示"添加"按钮(手机通讯录) */
    public void setShowAdd(boolean showAdd) {
        this.isShowAdd = showAdd;
        notifyDataSetChanged();
    }

    /** 是否显示分组字母标题(搜索结果不显示) */
    public void setShowTitle(boolean showTitle) {
        this.isShowTitle = showTitle;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reads as an empty list.
        return mDatas == null ? 0 : mDatas.size();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sidebar_contact, null);
            holder = new ViewHolder();
            holder.tv_catalog = (TextView) convertView.findViewById(R.id.tv_sidebar_catalog);
            holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_sidebar_avatar);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_sidebar_name);
            holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_sidebar_check);
            holder.tv_add = (TextView) convertView.findViewById(R.id.tv_sidebar_add);
            // The holder kept in the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GroupMemberBean bean = mDatas.get(position);
        // getPositionForSection scans from the top on every bind, so with letters B, B, C only
        // rows 0 and 2 get a heading.
        String letter = bean.getSortLetters();
        // 该行是本组第一行时显示字母标题
        if (isShowTitle && letter != null && position == getPositionForSection(letter.toUpperCase().charAt(0))) {
            holder.tv_catalog.setVisibility(View.VISIBLE);
            holder.tv_catalog.setText(letter);
        } else {
            holder.tv_catalog.setVisibility(View.GONE);
        }
        holder.tv_name.setText(bean.getNickname());
        ImageViewInitDataUtil.setImg(mContext, bean.getAvatar(), holder.iv_avatar);
        if (isShow) {
            holder.iv_check.setVisibility(View.VISIBLE);
            holder.iv_check.setImageResource(bean.isSelected() ? R.mipmap.icon_chose_blue : R.mipmap.icon_chose_gray);
        } else {
            holder.iv_check.setVisibility(View.GONE);
        }
        // The add button appears only when the row has a non-empty id; tapping it opens
        // AddFriendsActivity with that id as the "userId" extra.
        if (isShowAdd && !TextUtils.isEmpty(bean.getId())) {
            holder.tv_add.setVisibility(View.VISIBLE);
            holder.tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AddFriendsActivity.class);
                    intent.putExtra("userId", bean.getId());
                    mContext.startActivity(intent);
                }
            });
        } else {
            holder.tv_add.setVisibility(View.GONE);
            // Rows are recycled, so the listener is removed to keep a hidden button from acting
            // for the member the row showed before.
            holder.tv_add.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * 返回首字母(字符编码)为 section 的第一项下标，没有则返回 -1。
     */
    public int getPositionForSection(int section) {
        // Linear scan comparing the upper-cased first character with section as a char code; null
        // or empty sort letters never match.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mDatas.get(i).getSortLetters();
            if (sortStr != null && sortStr.length() > 0 && sortStr.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    class ViewHolder {
        TextView tv_catalog, tv_name, tv_add;
        ImageView iv_avatar, iv_check;
    }
}
