/** Stand-in for the video player's playlist view: keeps the list and shows the current entry's title. */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.model.GSYVideoModel;

import java.util.List;

public class ListGSYVideoPlayer extends StandardGSYVideoPlayer {
    private List<GSYVideoModel> urls;

    public ListGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing is downloaded here, so cacheWithPlay changes nothing. */
    public boolean setUp(List<GSYVideoModel> urls, boolean cacheWithPlay, int position) {
        this.urls = urls;
        GSYVideoModel model = urls.get(position);
        url = model.getUrl();
        title = model.getTitle();
        getTitleTextView().setText(title);
        return true;
    }
}
