/*
 * Thin wrappers over android.util.Log at error, info and debug levels; String.valueOf turns a null
 * message into the text "null" instead of passing null to Log.
 */
package com.dravavex.im.utils;

import android.util.Log;

/**
 * 日志工具：单参数形式使用默认标签。
 */
public class LogUtils {
    private static final String TAG = "IM";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
