/*
 * Throttles clicks app-wide: all buttons share one timestamp, so tapping one blocks the others
 * too.
 */
package com.dravavex.im.utils;

import android.os.SystemClock;

/**
 * 防止按钮重复点击(所有按钮共用一个计时)。
 */
public class ButtontimeUtil {
    /** 两次点击的最短间隔(毫秒) */
    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime = -MIN_INTERVAL;

    /**
     * 距上次有效点击不足 500 毫秒时返回 true(视为重复点击)；否则记下本次时间并返回 false。
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        long interval = time - lastClickTime;
        // A rejected click does not move lastClickTime, so the window counts from the last
        // accepted click: clicks at 0, 300 and 600 ms return false, true, false.
        if (0 < interval && interval < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
