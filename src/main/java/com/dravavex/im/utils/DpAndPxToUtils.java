/*
 * Converts dp to whole pixels by screen density, rounding half up: 10 dp at density 2.75 gives 28.
 */
package com.dravavex.im.utils;

import android.content.Context;

/**
 * dp 与 px 换算。
 */
public class DpAndPxToUtils {
    public static int dip2px(float dpValue, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
