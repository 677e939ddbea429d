package com.dravavex.im.easeui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dravavex.im.easeui.domain.EaseAvatarOptions;
import com.dravavex.im.easeui.domain.EaseEmojicon;
import com.dravavex.im.easeui.model.EaseNotifier;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

import java.util.Map;

/**
 * 聊天界面库的入口：初始化聊天 SDK，保存头像设置、表情/用户/设置提供者和通知器，
 * 并记录应用是否有界面在前台(决定新消息是否发通知栏通知)。
 */
public final class EaseUI {

    private static EaseUI instance;

    private Context appContext;
    private boolean sdkInited;
    private EaseAvatarOptions avatarOptions;
    private EaseEmojiconInfoProvider emojiconInfoProvider;
    private EaseNotifier notifier;
    /** 处于 resumed 状态的界面数 */
    private int foregroundActivities;

    private EaseUI() {
    }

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
        if (sdkInited) {
            return true;
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        EMClient.getInstance().init(appContext, options);
        notifier = new EaseNotifier(appContext);
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    foregroundActivities++;
                    // 回到应用时清掉通知栏的新消息通知
                    notifier.reset();
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    foregroundActivities--;
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
        sdkInited = true;
        return true;
    }

    public Context getContext() {
        return appContext;
    }

    /** 是否有界面在前台 */
    public boolean hasForegroundActivies() {
        return foregroundActivities > 0;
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
