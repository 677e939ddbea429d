/*
 * Handles the chat SDK's incoming-call broadcast. If a user is logged in, it reads the caller and
 * call type from the extras and opens the matching call screen in incoming mode.
 */
package com.dravavex.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravavex.im.ui.activity.chat.VideoCallActivity;
import com.dravavex.im.ui.activity.chat.VoiceCallActivity;
import com.dravavex.im.utils.LogUtils;

/**
 * 来电广播(聊天 SDK 的 callManager().getIncomingCallBroadcastAction())：extras "from" 为来电人，
 * "type" 为 "video"(视频)或 "voice"(语音)。打开对应的通话界面(来电)。
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ImHelper.isLoggedIn()) {
            return;
        }
        String from = intent.getStringExtra("from");
        String type = intent.getStringExtra("type");
        LogUtils.e("CallReceiver", "来电：" + from + " " + type);
        // Any type other than exactly "video" opens the voice screen, including a missing type.
        Class<?> target = "video".equals(type) ? VideoCallActivity.class : VoiceCallActivity.class;
        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an Activity.
        context.startActivity(new Intent(context, target)
                .putExtra("username", from)
                .putExtra("isComingCall", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
