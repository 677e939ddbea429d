/*
 * Fills rows for nearby users with a display name, an optional signature, an avatar and a rounded
 * distance label. Each bind looks the user up in the local database and prefers the stored
 * nickname over the list's one. The avatar path is loaded by Glide, and formatDistance rounds the
 * distance string up into a label.
 */
package com.dravavex.im.ui.adapter.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravavex.im.R;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.ui.model.BaseUserEntity;
import com.dravavex.im.ui.model.NearbyUserEntity;

import java.util.List;

public class PeopleNearbyAdapter extends BaseAdapter {

    Context mContext;
    List<NearbyUserEntity.DataBean> mDatas;

    public void setmDatas(List<NearbyUserEntity.DataBean> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public PeopleNearbyAdapter(List<NearbyUserEntity.DataBean> mDatas, Context mContext) {
        this.mContext = mContext;
        this.mDatas = mDatas;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.people_nearby_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            viewHolder.tv_juli = (TextView) convertView.findViewById(R.id.tv_juli);
            viewHolder.tv_user_sign = (TextView) convertView.findViewById(R.id.tv_user_sign);
            viewHolder.iv_user_avatar = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The database is queried on every bind; a missing record falls back to the nickname
        // carried in the list item.
        BaseUserEntity userEntity = DBUtils.queryUser(mDatas.get(position).getUserId());
        if (userEntity != null) {
            viewHolder.tv_nickname.setText(userEntity.getNickname());
        } else {
            viewHolder.tv_nickname.setText(mDatas.get(position).getNickname());
        }
        viewHolder.tv_user_sign.setText(mDatas.get(position).getSignature());
        // An empty signature hides the line so the row closes up; the view is set visible again
        // otherwise because rows are recycled.
        if (TextUtils.isEmpty(mDatas.get(position).getSignature())) {
            viewHolder.tv_user_sign.setVisibility(View.GONE);
        } else {
            viewHolder.tv_user_sign.setVisibility(View.VISIBLE);
        }
        setImg(mContext, viewHolder.iv_user_avatar, mDatas.get(position).getAvatar());
        viewHolder.tv_juli.setText(formatDistance(mDatas.get(position).getDistance()));
        return convertView;
    }


    class ViewHolder {
        TextView tv_nickname;
        TextView tv_juli;
        TextView tv_user_sign;
        ImageView iv_user_avatar;
    }

    private void setImg(Context context, ImageView iv, String url) {
        // The avatar path is appended to a fixed base address; the default head image shows while
        // loading and again if the load fails.
        Glide.with(context).load("http://assets.chat-service.example/upl" + url).placeholder(R.mipmap.default_head)
                .error(R.mipmap.default_head)
                .into(iv);
    }


    // Rounds the distance up to the next kilometre or the next hundred metres
    private String formatDistance(String dis) {
        // A non-numeric string throws NumberFormatException and null throws NullPointerException;
        // the int cast then drops the fraction.
        float d = Float.valueOf(dis);
        int distance = (int) d;
        String s = null;
        // The integer sum is formed before the label is joined, e.g. 1500.7 gives 1500 / 1000 + 1
        // = 2 km; exactly 1000 is not above the limit and becomes (10 + 1) * 100 = 1100 metres.
        if (distance > 1000) {
            s = distance / 1000 + 1 + "km以内";
        } else {
            // Exact hundreds also round up, e.g. 250 gives (2 + 1) * 100 = 300 and 200 also gives
            // 300.
            s = (distance / 100 + 1) * 100 + "米以内";
        }
        return s;
    }

}
