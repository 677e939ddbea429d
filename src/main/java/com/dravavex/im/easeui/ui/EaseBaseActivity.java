/*
 * Minimal base for chat-library screens that only reports onResume and onPause to EaseUI, the same
 * foreground tracking BaseActivity does. New-message notifications are therefore suppressed while
 * one of these screens is visible.
 */
package com.dravavex.im.easeui.ui;

import android.support.v4.app.FragmentActivity;

import com.dravavex.im.easeui.EaseUI;

/**
 * 聊天界面库里界面的基类(可用 support 的 Fragment)；在前台时告诉 EaseUI(后台才发新消息通知)。
 */
public class EaseBaseActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        EaseUI.getInstance().onActivityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EaseUI.getInstance().onActivityPaused();
    }
}
