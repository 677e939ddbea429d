/*
 * Title bar that inflates its own layout, paints its background and exposes setters for the title
 * text, the click handlers of the left and right areas and the right area's visibility. It holds
 * no state beyond the three views it looks up.
 */
package com.dravavex.im.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravavex.im.R;

/**
 * 聊天页的标题栏：左侧返回、中间标题、右侧进入详情。
 */
public class EaseTitleBar extends RelativeLayout {

    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private TextView titleView;

    /**
     * Views are looked up right after inflating, so the layout must contain left_layout,
     * right_layout and title for the setters to work.
     */
    public EaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ease_widget_title_bar, this);
        setBackgroundColor(getResources().getColor(R.color.user_text_blue));
        leftLayout = (LinearLayout) findViewById(R.id.left_layout);
        rightLayout = (LinearLayout) findViewById(R.id.right_layout);
        titleView = (TextView) findViewById(R.id.title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setLeftLayoutClickListener(View.OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setRightLayoutClickListener(View.OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setRightLayoutVisibility(int visibility) {
        rightLayout.setVisibility(visibility);
    }
}
