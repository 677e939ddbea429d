/** Stand-in for the video player's base view (nothing is decoded here): title, back, start, full-screen and lock controls. */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;

public class GSYVideoPlayer extends FrameLayout implements View.OnClickListener {
    private static final String FULL_WINDOW_TAG = "full_window_player";

    protected String url = "";
    protected String title = "";
    protected StandardVideoAllCallBack callBack;
    private LockClickListener lockClickListener;
    private boolean needLockFull;
    private boolean locked;
    /** The full-window copy while it is shown; for that copy, the player it came from. */
    private GSYVideoPlayer fullWindowPlayer;
    private GSYVideoPlayer normalPlayer;

    private final TextView titleTextView;
    private final ImageView backButton;
    private final ImageView startButton;
    private final ImageView fullscreenButton;
    private final ImageView lockButton;

    public GSYVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout top = new LinearLayout(context);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        titleTextView = new TextView(context);
        top.addView(backButton);
        top.addView(titleTextView);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        startButton = control(android.R.drawable.ic_media_play, Gravity.CENTER);
        fullscreenButton = control(android.R.drawable.ic_menu_zoom, Gravity.BOTTOM | Gravity.END);
        lockButton = control(android.R.drawable.ic_lock_lock, Gravity.CENTER_VERTICAL | Gravity.START);
        lockButton.setVisibility(GONE);
        startButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
    }

    private ImageView control(int icon, int gravity) {
        ImageView view = new ImageView(getContext());
        view.setImageResource(icon);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            // Nothing is decoded here, so a video with a url counts as prepared at once.
            if (callBack != null) {
                if (url.isEmpty()) {
                    callBack.onClickStartError(url, title, this);
                } else {
                    callBack.onPrepared(url, title, this);
                }
            }
        } else if (v == lockButton) {
            locked = !locked;
            if (lockClickListener != null) {
                lockClickListener.onClick(v, locked);
            }
        } else {
            // back and full-screen buttons of the full-window copy
            backFromWindowFull(getContext());
        }
    }

    /** Shows a full-window copy of this player over the activity's content (bars are left as they are). */
    public GSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        // The copy is always a plain GSYVideoPlayer, with no cover; the library instead builds it
        // from the calling player's own class.
        GSYVideoPlayer full = new GSYVideoPlayer(context);
        full.setTag(FULL_WINDOW_TAG);
        full.setBackgroundColor(Color.BLACK);
        full.url = url;
        full.title = title;
        full.titleTextView.setText(title);
        full.callBack = callBack;
        full.lockClickListener = lockClickListener;
        full.lockButton.setVisibility(needLockFull ? VISIBLE : GONE);
        full.backButton.setOnClickListener(full);
        full.fullscreenButton.setOnClickListener(full);
        full.normalPlayer = this;
        content.addView(full, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullWindowPlayer = full;
        if (callBack != null) {
            callBack.onEnterFullscreen(url, title, full);
        }
        return full;
    }

    /** Removes the full-window player, if one is shown; true when it did. */
    public static boolean backFromWindowFull(Context context) {
        ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        View view = content.findViewWithTag(FULL_WINDOW_TAG);
        if (!(view instanceof GSYVideoPlayer)) {
            return false;
        }
        GSYVideoPlayer full = (GSYVideoPlayer) view;
        content.removeView(full);
        full.normalPlayer.fullWindowPlayer = null;
        if (full.callBack != null) {
            full.callBack.onQuitFullscreen(full.url, full.title, full.normalPlayer);
        }
        return true;
    }

    public GSYVideoPlayer getFullWindowPlayer() {
        return fullWindowPlayer;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        this.lockClickListener = lockClickListener;
    }

    /** Whether the full-window copy shows the lock button. */
    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
    }

    // Touch gestures, sensor rotation and animations are not followed by this stand-in.
    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
    }

    public void setLockLand(boolean lockLand) {
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
    }

    // Nothing plays, so there is nothing to pause, resume or release.
    public void onVideoPause() {
    }

    public void onVideoResume() {
    }

    public void release() {
    }
}
