/*
 * Shows a short toast via the application context; it needs no activity but must run on a Looper
 * thread.
 */
package com.dravavex.im.utils;

import android.widget.Toast;

import com.dravavex.im.base.ImApplication;

/**
 * 不依赖界面的 Toast 提示(使用应用 Context)。
 */
public class ShowUtil {
    public static void showToast(String text) {
        Toast.makeText(ImApplication.mContext, text, Toast.LENGTH_SHORT).show();
    }
}
