/*
 * A NoScrollGridView that adds nothing of its own. Each constructor passes straight through, so it
 * measures to full content height like its parent.
 */
package com.dravavex.im.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 上传图片用的网格(已选图片 + 添加按钮)，全高显示。
 */
public class ImageUpLoadGridView extends NoScrollGridView {

    public ImageUpLoadGridView(Context context) {
        super(context);
    }

    public ImageUpLoadGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageUpLoadGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
