/*
 * Grid adapter for picking up to three local images. Each stored path is shown as a decoded photo
 * with a close button, and while fewer than three are held an extra last cell shows an add icon.
 * addData and the close buttons change the list and refresh the grid, and the list they change is
 * the one passed to the constructor.
 */
package com.dravavex.im.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravavex.im.R;
import com.dravavex.im.utils.ShowLocalImageUtil;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;

import java.util.ArrayList;

public class UpLoadImageGridViewAdapter extends BaseAdapter {
    ArrayList<String> imageData;
    Context context;

    public UpLoadImageGridViewAdapter(ArrayList<String> imageData, Context context) {
        this.imageData = imageData;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Example: 2 paths give 3 cells, the last being the add cell; 3 paths give exactly 3 photo
        // cells and no add cell.
        return imageData.size() < 3 ? imageData.size() + 1 : 3;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemData itemData;
        if (convertView == null) {
            itemData = new ItemData();
            convertView = View.inflate(context, R.layout.adapter_upload_image_gridview_item, null);
            itemData.image = (ImageView) convertView.findViewById(R.id.smImg);
            itemData.close = (ImageView) convertView.findViewById(R.id.close);
            convertView.setTag(itemData);
        } else {
            itemData = (ItemData) convertView.getTag();
        }
        // The close button is reset to visible before binding because a recycled view may come
        // from the add cell, where it was hidden.
        itemData.close.setVisibility(View.VISIBLE);
        if (imageData.size() == 3) {
            itemData.image.setImageBitmap(ShowLocalImageUtil.getPhoto(imageData.get(position)));
        } else {
            if (position == imageData.size()) {
                ImageViewInitDataUtil.setResourcesImg(context, R.mipmap.icon_add, itemData.image);
                itemData.close.setVisibility(View.GONE);
            } else {
                itemData.image.setImageBitmap(ShowLocalImageUtil.getPhoto(imageData.get(position)));
            }
        }
        // Each bind installs a listener holding this cell's position. The add cell's close button
        // is hidden, so it cannot remove an index past the end of the list.
        itemData.close.setOnClickListener(new deleteClick(position));
        return convertView;
    }


    /**
     * Adds are ignored once three paths are held, which matches the cap in getCount.
     */
    public void addData(String newPath) {
        if (imageData.size() < 3) {
            imageData.add(newPath);
            notifyDataSetChanged();
        }
    }

    public class deleteClick implements View.OnClickListener {
        int po;

        public deleteClick(int po) {
            this.po = po;

        }

        @Override
        public void onClick(View v) {
            imageData.remove(po);
            notifyDataSetChanged();
        }
    }

    class ItemData {
        ImageView image;
        ImageView close;
    }

}
