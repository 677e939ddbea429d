/*
 * Shows a row of text items in a PopupWindow near a touch point. showPopupListWindow builds the
 * layout from the item list and measures it. It then places the menu centred above the touch, and
 * wires each item to close the popup and report its index to the listener. Only the most recent
 * popup is kept in mPopupWindow, and hidePopupListWindow closes that one.
 */
package com.dravavex.im.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 长按弹出的横向菜单(复制、转发、删除……)，显示在按下位置的上方。
 */
public class PopupList {

    public interface PopupListListener {
        /** 返回 false 则不弹出 */
        boolean showPopupList(View adapterView, View contextView, int contextPosition);

        /** position 为所点菜单项在列表中的下标 */
        void onPopupListClick(View contextView, int contextPosition, int position);
    }

    private final Context mContext;
    /**
     * Popup from the latest show call; each call replaces it.
     */
    private PopupWindow mPopupWindow;

    public PopupList(Context context) {
        this.mContext = context;
    }

    /**
     * @param anchorView      被长按的 View
     * @param contextPosition 该 View 在列表中的位置
     * @param rawX            按下点的屏幕坐标
     * @param rawY            按下点的屏幕坐标
     */
    public void showPopupListWindow(final View anchorView, final int contextPosition, float rawX, float rawY,
                                    List<String> popupItemList, final PopupListListener listener) {
        // Nothing is shown for a null or empty item list.
        if (popupItemList == null || popupItemList.isEmpty()) {
            return;
        }
        // The listener can veto the popup. The anchor is passed as both adapterView and
        // contextView.
        if (listener != null && !listener.showPopupList(anchorView, anchorView, contextPosition)) {
            return;
        }
        float density = mContext.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#CC000000"));
        bg.setCornerRadius(4 * density);
        layout.setBackgroundDrawable(bg);
        for (int i = 0; i < popupItemList.size(); i++) {
            // A 1px vertical divider goes before every item except the first.
            if (i > 0) {
                View line = new View(mContext);
                line.setBackgroundColor(Color.parseColor("#66FFFFFF"));
                layout.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            TextView item = new TextView(mContext);
            item.setText(popupItemList.get(i));
            item.setTextColor(Color.WHITE);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setGravity(Gravity.CENTER);
            int padH = (int) (12 * density);
            int padV = (int) (8 * density);
            item.setPadding(padH, padV, padH, padV);
            // Final copy of the loop index for the click listener to capture.
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is closed before the listener is told which item was picked.
                    hidePopupListWindow();
                    if (listener != null) {
                        listener.onPopupListClick(anchorView, contextPosition, position);
                    }
                }
            });
            layout.addView(item);
        }
        // Measured without limits so its natural size is known before positioning.
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = layout.getMeasuredWidth();
        int height = layout.getMeasuredHeight();
        mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable together with outside-touchable lets a tap outside the focusable
        // popup close it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        // Centres the menu on the touch and clamps it to the screen. For example, with a screen
        // 1080 wide, width 400 and rawX 1000: 1000-200=800, min(680,800)=680, max(0,680)=680.
        int x = Math.max(0, Math.min(screenWidth - width, (int) rawX - width / 2));
        // Puts the menu's bottom 10dp above the touch. If that would go past the top of the
        // screen, it is placed 10dp below the touch instead.
        int y = (int) rawY - height - (int) (10 * density);
        if (y < 0) {
            y = (int) rawY + (int) (10 * density);
        }
        // x and y are screen coordinates from the top left; the anchor only supplies the window to
        // attach to.
        mPopupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, x, y);
    }

    public void hidePopupListWindow() {
        // Does nothing when no popup has been shown or it is already closed.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
