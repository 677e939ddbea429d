/*
 * Runs the shared CallActivity screen as a video call by answering true from isVideo.
 */
package com.dravavex.im.ui.activity.chat;

/**
 * 视频通话界面(见 CallActivity)。
 */
public class VideoCallActivity extends CallActivity {

    @Override
    protected boolean isVideo() {
        return true;
    }
}
