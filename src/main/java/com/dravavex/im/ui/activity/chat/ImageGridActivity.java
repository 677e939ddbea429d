/*
 * Lets the user pick one video from the device's media store and hands back its file path and its
 * length in whole seconds. doBusiness reads every video row, newest modified first, into two
 * parallel lists, paths and durations, where one index means the same video in both. The grid
 * adapter and the click listener only read those lists by position. The lists must be filled
 * before the adapter is attached, and the click listener relies on grid positions matching list
 * indexes.
 */
package com.dravavex.im.ui.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.hyphenate.util.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 选择要发送的视频：列出手机里的视频(MediaStore)，点一个返回 RESULT_OK，
 * 结果 extras："path" 视频文件路径，"dur" 时长(秒)。
 */
public class ImageGridActivity extends BaseActivity {

    private GridView gv_video_list;
    /**
     * Parallel to durations: entry i of each describes the same video, so both must always be
     * appended together.
     */
    private final List<String> paths = new ArrayList<>();
    private final List<Integer> durations = new ArrayList<>();

    @Override
    public void initParms(Bundle parms) {
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_image_grid;
    }

    @Override
    public void initView(View view) {
        setHeadTitleText("选择视频");
        gv_video_list = $(R.id.gv_video_list);
        // The empty view shows whenever the adapter has no rows, including when the media query
        // returns no cursor.
        gv_video_list.setEmptyView($(R.id.tv_video_empty));
    }

    @Override
    public void doBusiness(Context mContext) {
        // The projection order fixes the cursor columns read below: index 0 is the file path and
        // index 1 the duration in milliseconds. Sorting by DATE_MODIFIED DESC puts the most
        // recently changed video first.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION},
                null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
                // Integer division drops the fraction, so 65500 ms becomes 65 s and any clip under
                // a second becomes 0.
                durations.add((int) (cursor.getLong(1) / 1000));
            }
            cursor.close();
        }
        gv_video_list.setAdapter(new VideoAdapter());
    }

    @Override
    public void setListener() {
        gv_video_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The Integer is unboxed, so the extra is stored as a plain int that the caller
                // reads with getIntExtra.
                setResult(Activity.RESULT_OK, new Intent()
                        .putExtra("path", paths.get(position))
                        .putExtra("dur", (int) durations.get(position)));
                finish();
            }
        });
    }

    @Override
    public void widgetClick(View v) {
    }

    private class VideoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_grid, parent, false);
            }
            // Views are looked up with findViewById on every bind because no holder is kept.
            ImageView iv_video_thumb = (ImageView) convertView.findViewById(R.id.iv_video_thumb);
            TextView tv_video_duration = (TextView) convertView.findViewById(R.id.tv_video_duration);
            // Glide is given the video file itself and draws its picture into the recycled row's
            // image view.
            Glide.with(mContext).load(new File(paths.get(position))).into(iv_video_thumb);
            tv_video_duration.setText(DateUtils.toTime(durations.get(position)));
            return convertView;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
    }

    @Override
    public void onResponse(String response, int id) {
    }

    @Override
    public void inProgress(float progress, long total, int id) {
    }

    @Override
    public void onBefore(Request request, int id) {
    }

    @Override
    public void onAfter(int id) {
    }
}
