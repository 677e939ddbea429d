/*
 * Runs the shared CallActivity screen as a voice-only call by answering false from isVideo.
 */
package com.dravavex.im.ui.activity.chat;

/**
 * 语音通话界面(见 CallActivity)。
 */
public class VoiceCallActivity extends CallActivity {

    @Override
    protected boolean isVideo() {
        return false;
    }
}
