package com.dravavex.im.easeui;

import android.content.Context;

import com.dravavex.im.easeui.domain.EaseAvatarOptions;
import com.dravavex.im.easeui.domain.EaseEmojicon;
import com.dravavex.im.easeui.model.EaseNotifier;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

import java.util.Map;

/**
 * 聊天界面库的入口：初始化聊天 SDK，保存头像设置、表情提供者和通知器。
 */
public final class EaseUI {

    private static EaseUI instance;

    private Context appContext;
    private boolean sdkInited;
    private EaseAvatarOptions avatarOptions;
    private EaseEmojiconInfoProvider emojiconInfoProvider;
    private EaseNotifier notifier;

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
        sdkInited = true;
        return true;
    }

    public Context getContext() {
        return appContext;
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
