/*
 * Lists favourites found by a search. Each row shows a one-line summary chosen by the item's type
 * and the creation time formatted by DateUtils.showDay. getView fetches the bean and summary()
 * turns it into text. The ViewHolder in the row tag keeps both TextViews across recycling.
 */
package com.dravavex.im.ui.adapter.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.ui.model.MyFavoriteEntuty;
import com.dravavex.im.utils.DateUtils;

import java.util.List;

/**
 * 我的收藏的搜索列表：每行一句收藏内容的摘要和收藏时间。
 */
public class ListViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<MyFavoriteEntuty.DataBean.ContentBean> mData;

    public ListViewAdapter(Context context, List<MyFavoriteEntuty.DataBean.ContentBean> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Returns the typed bean, so click handlers can read it without a cast.
     */
    @Override
    public MyFavoriteEntuty.DataBean.ContentBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_collection_search, null);
            holder = new ViewHolder();
            holder.txt_type = (TextView) convertView.findViewById(R.id.txt_type);
            holder.send_time = (TextView) convertView.findViewById(R.id.send_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyFavoriteEntuty.DataBean.ContentBean bean = mData.get(position);
        holder.txt_type.setText(summary(bean));
        // getCreated is passed through unchanged; how the time appears depends entirely on
        // DateUtils.showDay.
        holder.send_time.setText(DateUtils.showDay(bean.getCreated()));
        return convertView;
    }

    /**
     * Text and files show their content, cards the card's name, locations the address; the other
     * types show a label.
     */
    private String summary(MyFavoriteEntuty.DataBean.ContentBean bean) {
        // Each comparison calls equals on the constant, so a null type falls through every branch
        // and returns an empty string instead of throwing.
        String type = bean.getType();
        if ("txt".equals(type) || "file".equals(type)) {
            return bean.getContent();
        } else if ("card".equals(type)) {
            // String concatenation turns a null name into the text "null" after the label, and the
            // location branch below does the same with a null address.
            return "[名片]" + bean.getName();
        } else if ("loc".equals(type)) {
            return "[位置]" + bean.getAddr();
        } else if ("img".equals(type)) {
            return "[图片]";
        } else if ("audio".equals(type)) {
            return "[语音]";
        } else if ("video".equals(type)) {
            return "[视频]";
        } else if ("emoji".equals(type)) {
            return "[表情]";
        }
        // Any type not listed above gets an empty summary, which leaves the time as the row's only
        // text.
        return "";
    }

    class ViewHolder {
        TextView txt_type, send_time;
    }
}
