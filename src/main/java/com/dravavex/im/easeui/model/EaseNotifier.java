package com.dravavex.im.easeui.model;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.dravavex.im.utils.LogUtils;
import com.hyphenate.chat.EMMessage;

/**
 * 新消息提醒：震动、响铃(vibrateAndPlayTone)。
 * 这里不发通知栏通知；setNotificationInfoProvider 只保存给出的 EaseNotificationInfoProvider。
 */
public class EaseNotifier {

    private final Context appContext;
    private long lastNotifyTime;
    private EaseNotificationInfoProvider notificationInfoProvider;

    public EaseNotifier(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
        notificationInfoProvider = provider;
    }

    /**
     * 震动并播放提示音；一秒内只提醒一次，静音模式下不提醒。
     */
    public void vibrateAndPlayTone(EMMessage message) {
        long now = System.currentTimeMillis();
        if (now - lastNotifyTime < 1000) {
            return;
        }
        lastNotifyTime = now;
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
        }
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(appContext,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            // 设备没有可用的提示音时只震动
            LogUtils.e("EaseNotifier", "提示音播放失败：" + e);
        }
    }

    /**
     * 定制通知内容(各方法返回 null，图标返回 0 表示用默认值)；本类只保存它，不发通知。
     */
    public interface EaseNotificationInfoProvider {
        /** 通知栏提示文字(ticker) */
        String getDisplayedText(EMMessage message);

        /** 通知内容，fromUsersNum 个联系人共 messageNum 条消息 */
        String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

        String getTitle(EMMessage message);

        int getSmallIcon(EMMessage message);

        /** 点击通知打开的界面 */
        Intent getLaunchIntent(EMMessage message);
    }
}
