/*
 * A horizontal row built in code, with a 40dp icon and a label that fills the rest of the width.
 * It reads android:src and android:text directly from the layout's attribute set instead of a
 * styleable.
 */
package com.dravavex.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通讯录顶部的入口行(新的朋友、我的群组等)：左侧图标，右侧名称。
 * 图标和名称取自布局中该标签的 android:src 与 android:text。
 */
public class ContactItemView extends LinearLayout {
    /**
     * Namespace used to look up the platform attributes in the constructor.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public ContactItemView(Context context) {
        this(context, null);
    }

    public ContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // dp values become pixels by multiplying by density and truncating; for example 12dp at
        // density 2.5 gives 30px.
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        setPadding(pad, pad / 2, pad, pad / 2);
        setMinimumHeight((int) (56 * density));
        // Marked clickable so the row takes clicks and pressed state.
        setClickable(true);

        ImageView icon = new ImageView(context);
        int size = (int) (40 * density);
        LayoutParams lp = new LayoutParams(size, size);
        lp.rightMargin = pad;
        addView(icon, lp);
        TextView name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        name.setTextColor(0xFF333333);
        // Width 0 with weight 1 lets the label take all the space the icon leaves.
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        if (attrs != null) {
            // Returns 0 when src is missing or is not a resource reference, and the icon then
            // stays empty.
            int src = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
            if (src != 0) {
                icon.setImageResource(src);
            }
            // text may be a string resource or a literal. A resource id is used when present;
            // otherwise the raw string is used, which is null when the attribute is absent.
            int textRes = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            if (textRes != 0) {
                name.setText(textRes);
            } else {
                name.setText(attrs.getAttributeValue(ANDROID_NS, "text"));
            }
        }
    }
}
