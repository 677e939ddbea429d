/*
 * Raises new-message alerts while the app is in the background. onNewMesg is fed by EaseUI's
 * listener and does nothing while a screen is in the foreground. For each message outside the
 * do-not-disturb list, it updates one shared notification that replaces the previous one and
 * requests a vibration and tone. The notification counts distinct conversations and messages since
 * the last reset, which EaseUI triggers whenever a screen resumes. Vibration and tone fire at most
 * once a second. The chat screen also calls them directly for messages from other conversations.
 */
package com.dravavex.im.easeui.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;

import com.dravavex.im.R;
import com.dravavex.im.easeui.EaseUI;
import com.dravavex.im.easeui.utils.EaseCommonUtils;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.hyphenate.chat.EMMessage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 新消息提醒：应用不在前台时发通知栏通知(同一条通知，累计联系人数和消息数)，并震动、响铃。
 * 通知的标题、文字、图标和点击跳转可由 EaseNotificationInfoProvider 定制，返回 null/0 时用默认值。
 * 免打扰(SharePreferenceUtil.getIsDaRao)的会话既不发通知也不震动、响铃。
 */
public class EaseNotifier {

    /**
     * On Android 8.0 and later a notification must name a channel, so this id is used both to
     * create the channel and to build each notification.
     */
    private static final String CHANNEL_ID = "im_new_message";
    /**
     * One fixed id, so each post replaces the previous notification instead of stacking. It is
     * also the PendingIntent request code.
     */
    private static final int NOTIFY_ID = 341;

    private final Context appContext;
    private final NotificationManager notificationManager;
    /**
     * Conversation ids seen since the last reset. Its size is the contact count in the summary
     * text.
     */
    private final Set<String> fromUsers = new HashSet<>();
    private int notificationNum;
    /**
     * Time in milliseconds of the last alert attempt that passed the one-second check.
     */
    private long lastNotifyTime;
    private EaseNotificationInfoProvider notificationInfoProvider;

    public EaseNotifier(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not add a second channel.
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "新消息通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
        notificationInfoProvider = provider;
    }

    /** 清除通知和计数 */
    public synchronized void reset() {
        fromUsers.clear();
        notificationNum = 0;
        // Cancelling removes the visible notification, so the counts and what the user sees start
        // over together.
        notificationManager.cancel(NOTIFY_ID);
    }

    /** 收到一批新消息：应用在后台时逐条更新通知，震动/响铃一次；免打扰的会话跳过 */
    public synchronized void onNewMesg(List<EMMessage> messages) {
        if (EaseUI.getInstance().hasForegroundActivies()) {
            return;
        }
        for (EMMessage message : messages) {
            if (!isDaRao(message)) {
                sendNotification(message);
                vibrateAndPlayTone(message);
            }
        }
    }

    /** 会话 id 在免打扰列表(逗号结尾的 id 串)里 */
    private boolean isDaRao(EMMessage message) {
        // The stored list is ids each followed by a comma, and adding one leading comma makes only
        // whole ids match. For example, "12,345," becomes ",12,345,": id 345 finds ",345," but id
        // 45 does not.
        return ("," + SharePreferenceUtil.getIsDaRao()).contains("," + message.conversationId() + ",");
    }

    private void sendNotification(EMMessage message) {
        // Counts are updated before any text is built, so the provider and the default text both
        // see totals that include this message.
        fromUsers.add(message.conversationId());
        notificationNum++;
        EaseNotificationInfoProvider provider = notificationInfoProvider;
        String title = provider != null ? provider.getTitle(message) : null;
        if (title == null) {
            title = appContext.getPackageManager().getApplicationLabel(appContext.getApplicationInfo()).toString();
        }
        String ticker = provider != null ? provider.getDisplayedText(message) : null;
        if (ticker == null) {
            ticker = EaseCommonUtils.getMessageDigest(message, appContext);
        }
        String content = provider != null ? provider.getLatestText(message, fromUsers.size(), notificationNum) : null;
        if (content == null) {
            // Messages from A, A and B since the last reset give 2 contacts and 3 messages, so the
            // text reads "2个联系人发来3条消息". The first message after a reset shows its own digest
            // instead.
            content = notificationNum == 1 ? ticker : fromUsers.size() + "个联系人发来" + notificationNum + "条消息";
        }
        int smallIcon = provider != null ? provider.getSmallIcon(message) : 0;
        if (smallIcon == 0) {
            // Falls back to the app's icon, or to the bundled logo when the app declares no icon.
            smallIcon = appContext.getApplicationInfo().icon != 0 ? appContext.getApplicationInfo().icon : R.mipmap.icon_logo;
        }
        Intent intent = provider != null ? provider.getLaunchIntent(message) : null;
        if (intent == null) {
            // The launch intent can still be null, for example when the package has no launcher
            // activity. The notification then gets no tap action.
            intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        }
        // FLAG_UPDATE_CURRENT puts this intent's extras into the existing PendingIntent.
        // FLAG_IMMUTABLE exists only from Android 6.0, hence the version check.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(appContext, CHANNEL_ID) : new Notification.Builder(appContext);
        // AutoCancel dismisses the notification when it is tapped, but only reset() clears the
        // counts.
        builder.setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setTicker(ticker)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, intent, flags));
        }
        notificationManager.notify(NOTIFY_ID, builder.build());
    }

    /**
     * 震动并播放提示音；一秒内只提醒一次，静音模式下、免打扰的会话不提醒。
     */
    public void vibrateAndPlayTone(EMMessage message) {
        // Checked here as well because the chat screen calls this method directly, without going
        // through onNewMesg.
        if (isDaRao(message)) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastNotifyTime < 1000) {
            return;
        }
        // The time is stored before the silent check, so an alert blocked by silent mode still
        // starts a new window. With calls at 0, 600 and 1200 ms, the first alerts, the second is
        // skipped and the third alerts.
        lastNotifyTime = now;
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        // Only the fully silent ringer mode returns early. In vibrate mode the code still vibrates
        // and tries the tone.
        if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Timings in milliseconds: wait 0, vibrate 180, pause 80, vibrate 120. The -1 plays
            // the pattern once without repeating.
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
     * 定制通知内容；各方法返回 null(图标返回 0)时用默认值。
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
