/*
 * Shows one saved favorite, received in the intent as a serialized content bean under "MODEL".
 * doBusiness reads the bean's type, shows the matching content block and hides the rest. It keeps
 * the audio URL or the file download path in fields for later taps. widgetClick then plays audio
 * through one reused MediaPlayer, opens a card's user page, or opens a file already on external
 * storage and otherwise downloads it with a progress bar. The lifecycle methods pause, resume and
 * release whichever video player is current, and onDestroy also stops voice playback.
 */
package com.dravavex.im.ui.activity.me;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.util.FileUtils;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.model.GSYVideoModel;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.ListGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivityAppComap;
import com.dravavex.im.base.ImApplication;
import com.dravavex.im.easeui.EaseUI;
import com.dravavex.im.easeui.domain.EaseEmojicon;
import com.dravavex.im.easeui.utils.EaseSmileUtils;
import com.dravavex.im.ui.activity.contacts.OthersCardActivity;
import com.dravavex.im.ui.model.MyFavoriteEntuty;
import com.dravavex.im.ui.model.UserInfoEntity;
import com.dravavex.im.utils.DateUtils;
import com.dravavex.im.utils.DownloadUtil;
import com.dravavex.im.utils.SampleListener;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 收藏
 */
public class MyCollectionInfoActivity extends BaseActivityAppComap {

    private ImageView voice_icon, img_type, icon_type, card_avatar;
    private ImageView iv_head;
    private TextView tv_nickname, send_time;
    private TextView txt_type;
    private LinearLayout voice_type;

    private RelativeLayout video_type;
    private TextView voice_time, video_time, address, card_name, file_name;
    /**
     * Set only for audio favorites; while it is null, tapping the voice block does nothing.
     */
    private String voice_url;
    /**
     * Held so stopPlayVoice can stop the frame animation that showAnimation started.
     */
    private AnimationDrawable voiceAnimation;

    private LinearLayout loc_type, card_type, loc_file_type;

    private ListGSYVideoPlayer detailPlayer;
    private OrientationUtils orientationUtils;
    /**
     * Written in onPause and cleared in onResume to track whether the page is paused.
     */
    private boolean isPause;
    /**
     * Becomes true only when the video reaches onPrepared, and onDestroy releases the player only
     * in that case.
     */
    private boolean isPlay;
    /**
     * Set only for file favorites; a tap opens or downloads the file only when both are non-null.
     */
    private String fileDowloadPath, fileName;
    private ProgressBar pb_ProgressBar;
    /**
     * Kept as a field because widgetClick reads the card's destId from it after doBusiness.
     */
    private MyFavoriteEntuty.DataBean.ContentBean bean;

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_my_collection_info;
    }

    @Override
    public void initView(View view) {
        voice_icon = $(R.id.voice_icon);
        iv_head = $(R.id.iv_head);
        tv_nickname = $(R.id.tv_nickname);
        txt_type = $(R.id.txt_type);
        img_type = $(R.id.img_type);
        voice_type = $(R.id.voice_type);
        voice_time = $(R.id.voice_time);
        video_type = $(R.id.video_type);
        video_time = $(R.id.video_time);
        loc_type = $(R.id.loc_type);
        address = $(R.id.address);
        send_time = $(R.id.send_time);
        detailPlayer = $(R.id.detail_player);
        card_type = $(R.id.card_type);
        card_name = $(R.id.card_name);
        card_avatar = $(R.id.card_avatar);
        loc_file_type = $(R.id.loc_file_type);
        icon_type = $(R.id.icon_type);
        file_name = $(R.id.file_name);
        pb_ProgressBar = $(R.id.pb_ProgressBar);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("详情");
        // getExtras() must be non-null here. A missing "MODEL" entry leaves bean null, so nothing
        // below runs and only the title shows.
        bean = (MyFavoriteEntuty.DataBean.ContentBean) getIntent().getExtras().getSerializable("MODEL");
        if (bean != null) {
            // The header always shows the logged-in user's avatar and nickname from the
            // application's user info, whatever the favorite's type.
            UserInfoEntity.DataBean userBean = ImApplication.getInstance().userInfo.getData();
            ImageViewInitDataUtil.setImg(mContext, userBean.getAvatar(), iv_head);
            tv_nickname.setText(userBean.getNickname());
            send_time.setText("收藏于" + DateUtils.showDay(bean.getCreated()));
            String type = bean.getType();
            if ("txt".equals(type)) {
                txt_type.setVisibility(View.VISIBLE);
                img_type.setVisibility(View.GONE);
                voice_type.setVisibility(View.GONE);
                video_type.setVisibility(View.GONE);
                loc_type.setVisibility(View.GONE);
                card_type.setVisibility(View.GONE);
                loc_file_type.setVisibility(View.GONE);
                // getSmiledText turns emoji codes in the text into image spans, which is why the
                // text is set as SPANNABLE.
                txt_type.setText(EaseSmileUtils.getSmiledText(mContext, bean.getContent()),
                        TextView.BufferType.SPANNABLE);
            } else if ("img".equals(type)) {
                txt_type.setVisibility(View.GONE);
                img_type.setVisibility(View.VISIBLE);
                voice_type.setVisibility(View.GONE);
                video_type.setVisibility(View.GONE);
                card_type.setVisibility(View.GONE);
                loc_type.setVisibility(View.GONE);
                loc_file_type.setVisibility(View.GONE);
                // Relative paths from the bean are appended to the same fixed prefix here and for
                // the audio, video, thumbnail and file URLs below.
                ImageViewInitDataUtil.setImg(mContext, "http://assets.sample-im.example/upl" + bean.getFileUrl(), img_type, R.mipmap.em_empty_photo);
            } else if ("loc".equals(type)) {
                txt_type.setVisibility(View.GONE);
                img_type.setVisibility(View.GONE);
                voice_type.setVisibility(View.GONE);
                video_type.setVisibility(View.GONE);
                card_type.setVisibility(View.GONE);
                loc_file_type.setVisibility(View.GONE);
                loc_type.setVisibility(View.VISIBLE);
                address.setText(bean.getAddr() + "");
            } else if ("audio".equals(type)) {
                txt_type.setVisibility(View.GONE);
                img_type.setVisibility(View.GONE);
                voice_type.setVisibility(View.VISIBLE);
                video_type.setVisibility(View.GONE);
                card_type.setVisibility(View.GONE);
                loc_type.setVisibility(View.GONE);
                loc_file_type.setVisibility(View.GONE);
                try {
                    // The duration arrives as a string. A null or non-numeric value makes parseInt
                    // throw, and the catch shows the fallback label instead: "15" is formatted by
                    // toTime, while "" shows the fallback.
                    String time = com.hyphenate.util.DateUtils.toTime(Integer.parseInt(bean.getFileDuration()));
                    voice_time.setText(time);
                } catch (Exception e) {
                    voice_time.setText("未获取");
                }
                // Only stored here; playback starts when the voice block is tapped.
                voice_url = "http://assets.sample-im.example/upl" + bean.getFileUrl();

            } else if ("video".equals(type)) {
                txt_type.setVisibility(View.GONE);
                img_type.setVisibility(View.GONE);
                voice_type.setVisibility(View.GONE);
                card_type.setVisibility(View.GONE);
                loc_file_type.setVisibility(View.GONE);
                video_type.setVisibility(View.VISIBLE);
                loc_type.setVisibility(View.GONE);
                try {
                    video_time.setText(com.hyphenate.util.DateUtils.toTime(Integer.parseInt(bean.getFileDuration())));
                } catch (Exception e) {
                    video_time.setText("未获取");
                }
                // The list player gets a one-entry playlist; setUp starts at index 0 with caching
                // on.
                List<GSYVideoModel> urls = new ArrayList<>();
                urls.add(new GSYVideoModel("http://assets.sample-im.example/upl" + bean.getFileUrl(), ""));
                detailPlayer.setUp(urls, true, 0);
                // A separate ImageView holds the thumbnail shown before playback starts.
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageViewInitDataUtil.setImg(mContext, "http://assets.sample-im.example/upl" + bean.getFileThumb(), imageView, R.mipmap.em_empty_photo);
                detailPlayer.setThumbImageView(imageView);
                // Both calls come after setUp, so the title, back button, rotation helper and
                // callbacks are configured on the prepared player.
                resolveNormalVideoUI();
                initVideoPlayer();
            } else if ("file".equals(type)) {
                txt_type.setVisibility(View.VISIBLE);
                img_type.setVisibility(View.GONE);
                voice_type.setVisibility(View.GONE);
                video_type.setVisibility(View.GONE);
                card_type.setVisibility(View.GONE);
                loc_type.setVisibility(View.GONE);
                loc_file_type.setVisibility(View.VISIBLE);
                file_name.setText(bean.getContent());
                // The content text doubles as the local file name, and the relative URL becomes
                // the download source for widgetClick.
                fileDowloadPath = "http://assets.sample-im.example/upl" + bean.getFileUrl();
                fileName = bean.getContent();
                bean.getFileUrl();
            } else if ("emoji".equals(type)) {
                txt_type.setVisibility(View.GONE);
                img_type.setVisibility(View.VISIBLE);
                card_type.setVisibility(View.GONE);
                voice_type.setVisibility(View.GONE);
                video_type.setVisibility(View.GONE);
                loc_file_type.setVisibility(View.GONE);
                loc_type.setVisibility(View.GONE);
                // A missing provider, no emojicon for this content key, or a big icon id of 0 each
                // fall back to the default expression image.
                if (EaseUI.getInstance().getEmojiconInfoProvider() != null) {
                    EaseEmojicon emojicon = EaseUI.getInstance().getEmojiconInfoProvider().getEmojiconInfo(bean.getContent());
                    if (emojicon != null) {
                        if (emojicon.getBigIcon() != 0) {
                            ImageViewInitDataUtil.setResourcesImg(mContext, emojicon.getBigIcon(), img_type);
                        } else {
                            img_type.setImageResource(R.drawable.ease_default_expression);
                        }
                    } else {
                        img_type.setImageResource(R.drawable.ease_default_expression);
                    }
                } else {
                    img_type.setImageResource(R.drawable.ease_default_expression);
                }

            } else if ("card".equals(type)) {
                txt_type.setVisibility(View.GONE);
                img_type.setVisibility(View.GONE);
                card_type.setVisibility(View.VISIBLE);
                voice_type.setVisibility(View.GONE);
                video_type.setVisibility(View.GONE);
                loc_type.setVisibility(View.GONE);
                loc_file_type.setVisibility(View.GONE);
                // Card favorites show the stored name and avatar; the tap handler later opens the
                // card by destId.
                card_name.setText(bean.getName());
                ImageViewInitDataUtil.setImg(mContext, bean.getAvatar(), card_avatar);
            }
        }
    }

    /**
     * Creates OrientationUtils disabled, so the screen cannot rotate until onPrepared enables it.
     * Other methods check orientationUtils for null because it is created only for video
     * favorites.
     */
    private void initVideoPlayer() {
        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(this, detailPlayer);
        //初始化不打开外部的旋转
        orientationUtils.setEnable(false);

        detailPlayer.setIsTouchWiget(true);
        //关闭自动旋转
        detailPlayer.setRotateViewAuto(false);
        detailPlayer.setLockLand(false);
        detailPlayer.setShowFullAnimation(false);
        // Shows a lock button in fullscreen; the LockClickListener below ties the lock state to
        // rotation.
        detailPlayer.setNeedLockFull(true);

        detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotates first, then opens the player's separate fullscreen window.
                orientationUtils.resolveByClick();
                detailPlayer.startWindowFullscreen(MyCollectionInfoActivity.this, true, true);
            }
        });
        detailPlayer.setStandardVideoAllCallBack(new SampleListener() {
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                //开始播放了才能旋转和全屏
                orientationUtils.setEnable(true);
                // Rotation is enabled only after preparation, so fullscreen rotation cannot start
                // before there is video to show.
                isPlay = true;
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
            }

            @Override
            public void onClickStartError(String url, Object... objects) {
                super.onClickStartError(url, objects);
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                if (orientationUtils != null) {
                    // Returns the screen to portrait after the fullscreen window closes.
                    orientationUtils.backToProtVideo();
                }
            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {
                super.onEnterFullscreen(url, objects);
                // Index 1 of the callback arguments is cast to the fullscreen player, whose back
                // button is then hidden.
                GSYVideoPlayer gsyVideoPlayer = (GSYVideoPlayer) objects[1];
                gsyVideoPlayer.getBackButton().setVisibility(View.GONE);
            }
        });
        detailPlayer.setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                if (orientationUtils != null) {
                    // Locking disables rotation and unlocking enables it again.
                    orientationUtils.setEnable(!lock);
                }
            }
        });
    }

    private void resolveNormalVideoUI() {
        detailPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        detailPlayer.getBackButton().setVisibility(View.VISIBLE);
    }

    @Override
    public void setListener() {
        // All taps go to widgetClick through the activity's own click listener.
        iv_head.setOnClickListener(this);
        img_type.setOnClickListener(this);
        voice_type.setOnClickListener(this);
        loc_type.setOnClickListener(this);
        card_type.setOnClickListener(this);
        loc_file_type.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Restores portrait first. backFromWindowFull returns true when it closed a fullscreen
        // window, and in that case the activity stays open.
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // getCurPlay picks the fullscreen player when one is open, so pause and resume reach the
        // player that is on screen.
        getCurPlay().onVideoPause();

        super.onPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        getCurPlay().onVideoResume();
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released only if the video was prepared at least once.
        if (isPlay) {
            getCurPlay().release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        // Also restores the static voice icon and releases any audio player.
        stopPlayVoice();
    }

    /**
     * Prefers the fullscreen window's player and otherwise uses the inline one.
     */
    private GSYVideoPlayer getCurPlay() {
        if (detailPlayer.getFullWindowPlayer() != null) {
            return detailPlayer.getFullWindowPlayer();
        }
        return detailPlayer;
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.voice_type://音频
                if (voice_url != null) {
                    clickPlayView(voice_url);
                }
                break;
            case R.id.card_type://名片
                // Opens the other user's card page only when the favorite carries a target id.
                if (bean.getDestId() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", bean.getDestId());
                    startActivity(OthersCardActivity.class, bundle);
                }
                break;
            case R.id.loc_file_type://文件
                if (null != fileDowloadPath && null != fileName) {
                    try {
                        // Resolves the folder named after the app under external storage, and the
                        // file is looked up there by the favorite's name.
                        String savePath = isExistDir(getResources().getString(R.string.app_name));
                        File file = new File(savePath, fileName);
                        // isInDir compares canonical paths. A name such as "../x" resolves outside
                        // the folder, so it is neither opened nor downloaded.
                        if (isInDir(file, savePath)) {
                            // An existing file opens directly. Otherwise it is downloaded, and the
                            // success toast asks for a second tap to open it.
                            if (file.exists()) {
                                FileUtils.openFile(file.getAbsoluteFile(), this);
                            } else {
                                saveFile(fileDowloadPath);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /* 点击语音播放效果 */
    private void clickPlayView(String voice_url) {
        // Taps are ignored while isVoicePlay is true; stopPlayVoice clears it, including when
        // playback completes.
        if (!isVoicePlay) {
            playVoice(voice_url);
        }
    }

    /* 语音播放 */
    private MediaPlayer mediaPlayer;
    private boolean isVoicePlay;

    /**
     * Stops the animation, restores the static icon, stops and releases any player, and clears
     * isVoicePlay. It runs on completion and in onDestroy.
     */
    private void stopPlayVoice() {
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
        voice_icon.setImageResource(R.mipmap.icon_voice);
        // stop play voice
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        isVoicePlay = false;
    }

    private boolean isInDir(File file, String dir) throws IOException {
        // The trailing separator keeps a sibling folder with the same prefix from matching:
        // "/sd/AppX/f" does not start with "/sd/App/".
        String base = new File(dir).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * mkdirs returns false when the folder already exists or cannot be made. Either way the
     * absolute path is returned for the caller to use.
     */
    private String isExistDir(String saveDir) throws IOException {
        File downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        return downloadFile.getAbsolutePath();
    }

    private void showAnimation() {
        // play voice, and start animation
        voice_icon.setImageResource(R.drawable.voice_from_icon);
        // The voice_from_icon resource must be an AnimationDrawable for this cast to succeed.
        voiceAnimation = (AnimationDrawable) voice_icon.getDrawable();
        voiceAnimation.start();
    }

    private void playVoice(String filePath) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // A single MediaPlayer is reused across taps and is created lazily. Completion or a failed
        // setup sets it to null.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        boolean isPlaying = false;
        try {
            // isPlaying throws IllegalStateException when the player is in an invalid state, and a
            // fresh instance replaces it.
            isPlaying = mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            mediaPlayer = null;
            mediaPlayer = new MediaPlayer();
        }

        if (isPlaying) {
            stopPlayVoice();
        }
        // Routes playback to the speakerphone on the ring stream.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        try {
            mediaPlayer.setDataSource(filePath);
            // prepareAsync() loads the source off the UI thread; start() and the animation run in
            // onPrepared once it is ready. A failure to load reaches onError and then onCompletion.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    showAnimation();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    showToast("语音播放失败");
                    return false;
                }
            });
            mediaPlayer.prepareAsync();
            // Completion releases the player and nulls it before stopPlayVoice, so the null check
            // there skips a second release.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    stopPlayVoice(); // stop animation
                }
            });
            // Set before preparation finishes, so taps made while the clip is loading are ignored
            // too.
            isVoicePlay = true;
        } catch (Exception e) {
            // A source that cannot be set leaves the player unusable; a fresh one serves the next tap.
            mediaPlayer.release();
            mediaPlayer = null;
            showToast("语音播放失败");
        }
    }

    /**
     * The network callbacks stay empty because downloads here report through DownloadUtil's
     * listener instead.
     */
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

    /**
     * Shows the bar, then downloads the URL into the app-name folder as fileName. Each listener
     * callback posts to the UI thread because it touches views.
     */
    private void saveFile(String url) {
        pb_ProgressBar.setVisibility(View.VISIBLE);
        DownloadUtil.get().download(url, getResources().getString(R.string.app_name), fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("下载完成,保存在示例应用文件夹下,再次点击打开");
                    }
                });
            }

            @Override
            public void onDownloading(int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb_ProgressBar.setProgress(progress);
                        // The bar hides only when progress reaches exactly 100; the failure path
                        // shows a toast and does not hide it.
                        if (progress == 100) {
                            pb_ProgressBar.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onDownloadFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("下载失败");
                    }
                });
            }
        });
    }
}
