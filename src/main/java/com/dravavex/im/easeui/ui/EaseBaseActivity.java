package com.dravavex.im.easeui.ui;

import android.support.v4.app.FragmentActivity;

/**
 * 聊天界面库里界面的基类(可用 support 的 Fragment)。
 */
public class EaseBaseActivity extends FragmentActivity {
}
