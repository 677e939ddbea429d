/*
 * Shows a share menu at the bottom of the screen with up to three options and a cancel row, and
 * dims the host activity while the menu is open. One shared instance holds the current
 * PopupWindow, activity and click listener. Each showPopupWindow call builds a fresh PopupWindow
 * and replaces all three. Tapping an option reports position 0, 1 or 2 to OnMenuClickListener and
 * then closes the menu. However the menu closes, its dismiss listener restores full window
 * opacity.
 */
package com.dravavex.im.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravavex.im.R;

public class CustomPopupWindow {
    /**
     * Created on the first getInstance call and reused afterwards, so a later showPopupWindow
     * overwrites the window, activity and listener left by the previous one.
     */
    private static CustomPopupWindow customPopupWindow;
    private PopupWindow mPopupWindow = null;
    private Activity activity;
    private OnMenuClickListener onMenuClickListener;

    public static CustomPopupWindow getInstance() {
        if (customPopupWindow == null) {
            customPopupWindow = new CustomPopupWindow();
        }
        return customPopupWindow;
    }


    /**
     * 显示分享菜单弹窗
     *
     * @param activity
     * @param anchorView
     */
    public void showPopupWindow(Activity activity, View anchorView, boolean justWeChat, OnMenuClickListener onMenuClickListener) {
        LayoutInflater mInflater = LayoutInflater.from(activity);
        mPopupWindow = createSharePopupWindow(mInflater, justWeChat);
        this.onMenuClickListener = onMenuClickListener;
        // The activity must be stored before backgroundAlpha runs, because that method reads its
        // window.
        this.activity = activity;
        // An alpha of 0.5 dims the activity behind the menu until onDismiss sets it back to 1.
        backgroundAlpha(0.5f);
        mPopupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 设置背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 创建分享菜单弹窗
     */
    private PopupWindow createSharePopupWindow(LayoutInflater mInflater, boolean justWeChat) {
        final PopupWindow popupWindow;
        View view = mInflater.inflate(R.layout.popu_share_layout, null);
        LinearLayout share_we_chat = view.findViewById(R.id.share_we_chat);
        LinearLayout share_we_circle = view.findViewById(R.id.share_we_circle);
        LinearLayout share_sina_weibo = view.findViewById(R.id.share_sina_weibo);
        TextView cancel = view.findViewById(R.id.cancel);
        // With justWeChat set, only the first option and the cancel row stay visible.
        if (justWeChat) {
            share_we_circle.setVisibility(View.GONE);
            share_sina_weibo.setVisibility(View.GONE);
        }
        share_we_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handlers read onMenuClickListener when the tap happens, not when they are
                // built, so the listener assigned after creation is the one called.
                onMenuClickListener.onMenuClick(0);
                close();
            }
        });
        share_we_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClickListener.onMenuClick(1);
                close();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        share_sina_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClickListener.onMenuClick(2);
                close();
            }
        });

        // The menu spans the full width, and its height follows its content.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // Together with the background drawable, this lets a touch outside the menu dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        // This runs for every dismissal, whether from close, an outside touch or the back key, so
        // the dimming is always undone.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        return popupWindow;
    }

    /**
     * dismiss fires the dismiss listener, which restores opacity, before the reference is cleared.
     */
    public void close() {
        mPopupWindow.dismiss();
        mPopupWindow = null;
    }

    public interface OnMenuClickListener {
        void onMenuClick(int position);
    }
}
