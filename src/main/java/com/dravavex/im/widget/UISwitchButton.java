/*
 * A CheckBox with nothing added: each constructor passes its arguments straight to CheckBox, so
 * the checked state, toggling on click and the change listener are CheckBox's own.
 */
package com.dravavex.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 开关按钮：点击切换选中状态，通过 setOnCheckedChangeListener 通知。
 */
public class UISwitchButton extends CheckBox {

    public UISwitchButton(Context context) {
        super(context);
    }

    public UISwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UISwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
