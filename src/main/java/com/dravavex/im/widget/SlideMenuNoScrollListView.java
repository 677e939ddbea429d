/*
 * Measures a slide-menu list as if it had no height limit, for use inside a scrolling parent; all
 * three constructors pass their arguments unchanged to SlideMenuListView.
 */
package com.dravavex.im.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在 ScrollView 中使用的侧滑菜单列表：按全部条目的高度测量，自身不滚动。
 */
public class SlideMenuNoScrollListView extends SlideMenuListView {

    public SlideMenuNoScrollListView(Context context) {
        super(context);
    }

    public SlideMenuNoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideMenuNoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits in the size bits of a measure spec, so whatever height the
        // parent offered is replaced by a very large AT_MOST bound.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
