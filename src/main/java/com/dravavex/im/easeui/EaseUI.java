/*
 * Process-wide singleton that starts the chat SDK once, creates the EaseNotifier and registers one
 * message listener that passes every received batch to the notifier. Screens report onResume and
 * onPause here, and the notifier reads hasForegroundActivies to decide whether to post a system
 * notification. Resuming a screen also clears any notification already shown. The avatar options
 * and the emoji info provider are plain holders that the app sets.
 */
package com.dravavex.im.easeui;

import android.content.Context;

import com.dravavex.im.easeui.domain.EaseAvatarOptions;
import com.dravavex.im.easeui.domain.EaseEmojicon;
import com.dravavex.im.easeui.model.EaseNotifier;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;

import java.util.List;
import java.util.Map;

/**
 * 聊天界面库的入口：初始化聊天 SDK，保存头像设置、表情提供者和通知器，把收到的消息交给通知器，
 * 并记录应用是否有界面在前台(决定新消息是否发通知栏通知)。
 */
public final class EaseUI {

    private static EaseUI instance;

    private Context appContext;
    /**
     * Guards init so the SDK starts and the listener is added only once, however often init is
     * called.
     */
    private boolean sdkInited;
    private EaseAvatarOptions avatarOptions;
    private EaseEmojiconInfoProvider emojiconInfoProvider;
    private EaseNotifier notifier;
    /** 有界面处于 resumed 状态(界面基类的 onResume/onPause 设置) */
    private boolean foreground;

    private EaseUI() {
    }

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    /**
     * 初始化聊天 SDK 和通知器，只做一次；成功返回 true。
     */
    public synchronized boolean init(Context context, EMOptions options) {
        // Repeat calls return true without replacing the stored context or notifier.
        if (sdkInited) {
            return true;
        }
        // Prefers the application context, so keeping it for the life of the process does not hold
        // on to an activity.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        EMClient.getInstance().init(appContext, options);
        notifier = new EaseNotifier(appContext);
        // 应用全程的消息监听：新消息交给通知器(后台时发通知栏通知)
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                // EaseNotifier.onNewMesg returns at once while a screen is in the foreground, so
                // this listener produces alerts only in the background.
                notifier.onNewMesg(messages);
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {
            }

            @Override
            public void onMessageDelivered(List<EMMessage> messages) {
            }

            @Override
            public void onMessageRecalled(List<EMMessage> messages) {
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
            }
        });
        sdkInited = true;
        return true;
    }

    public Context getContext() {
        return appContext;
    }

    /** 界面 onResume 时调用：回到应用时清掉通知栏的新消息通知 */
    public void onActivityResumed() {
        // When switching screens the old one pauses before the new one resumes, so the flag ends
        // up true while the app stays visible. The notifier is created in init, so init has to run
        // before any screen resumes.
        foreground = true;
        notifier.reset();
    }

    /** 界面 onPause 时调用 */
    public void onActivityPaused() {
        foreground = false;
    }

    /** 是否有界面在前台 */
    public boolean hasForegroundActivies() {
        return foreground;
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }

    public EaseAvatarOptions getAvatarOptions() {
        return avatarOptions;
    }

    public void setAvatarOptions(EaseAvatarOptions avatarOptions) {
        this.avatarOptions = avatarOptions;
    }

    public EaseEmojiconInfoProvider getEmojiconInfoProvider() {
        return emojiconInfoProvider;
    }

    public void setEmojiconInfoProvider(EaseEmojiconInfoProvider emojiconInfoProvider) {
        this.emojiconInfoProvider = emojiconInfoProvider;
    }

    /**
     * 表情信息提供者
     */
    public interface EaseEmojiconInfoProvider {
        /** 按 identityCode 找大表情，找不到返回 null */
        EaseEmojicon getEmojiconInfo(String emojiconIdentityCode);

        /** 文字表情代码到图片(资源 id)的映射，可为 null */
        Map<String, Object> getTextEmojiconMapping();
    }
}
