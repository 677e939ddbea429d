/*
 * No-op base for the video player's all-events callback: every override here has an empty body, so
 * subclasses override only the events they handle and the rest are ignored.
 */
package com.dravavex.im.utils;

import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;

/**
 * 视频播放回调的空实现，子类只重写需要的方法
 */
public class SampleListener implements StandardVideoAllCallBack {

    @Override
    public void onPrepared(String url, Object... objects) {
    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
    }

    @Override
    public void onClickStartError(String url, Object... objects) {
    }

    @Override
    public void onEnterFullscreen(String url, Object... objects) {
    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
    }
}
