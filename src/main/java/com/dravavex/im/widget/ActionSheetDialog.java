/*
 * Builds a bottom option menu entirely in code. builder() creates the dialog with an empty white
 * item area and a separate bold Cancel button. addSheetItem then appends items with divider lines,
 * and show displays the dialog. builder() must be called first, because setCancelable,
 * setCanceledOnTouchOutside, addSheetItem and show all use the dialog or item layout it creates.
 */
package com.dravavex.im.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavex.im.utils.DpAndPxToUtils;

/**
 * 从底部弹出的选项菜单：new ActionSheetDialog(context).builder()，再 addSheetItem(...) 若干项后 show()。
 * 点击任一项先关闭菜单再回调该项的监听(参数为该项序号，从 1 开始)；底部有"取消"。
 */
public class ActionSheetDialog {

    /**
     * Item text colours; each value carries the hex string that newItemView parses.
     */
    public enum SheetItemColor {
        Blue("#037BFF"), Grey("#8F8F8F"), Red("#FD4A2E");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    /**
     * Created by builder() and null until then.
     */
    private Dialog dialog;
    private LinearLayout itemLayout;
    /**
     * Number of items added so far; it numbers the next item and decides whether a divider is
     * needed.
     */
    private int itemCount;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 8dp in pixels, used both as the outer padding and as the gap above Cancel.
        int pad = DpAndPxToUtils.dip2px(8, context);
        root.setPadding(pad, pad, pad, pad);

        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setBackgroundColor(Color.WHITE);
        root.addView(itemLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Cancel is given textSize 0, so it gets the default 17sp.
        TextView cancel = newItemView("取消", 0, SheetItemColor.Blue);
        cancel.setBackgroundColor(Color.WHITE);
        cancel.getPaint().setFakeBoldText(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog is read at click time, by which point builder() has assigned it.
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpAndPxToUtils.dip2px(48, context));
        lp.topMargin = pad;
        root.addView(cancel, lp);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // A transparent window background means only the white item area and Cancel are visible,
        // with the 8dp padding showing through around them.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Gravity at the bottom left, zero offsets and full width make the sheet span the bottom
        // of the screen.
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.x = 0;
        attrs.y = 0;
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attrs);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * 添加一项。textSize 为字号(sp)，0 表示默认字号；color 为文字颜色，null 为蓝色。
     */
    public ActionSheetDialog addSheetItem(String text, int textSize, SheetItemColor color, final OnSheetItemClickListener listener) {
        // Pre-increment numbers the first item 1, the second 2, and so on. Each listener captures
        // its own number, so adding more items never changes what earlier items report.
        final int which = ++itemCount;
        // A 1px divider goes before every item except the first, so dividers appear only between
        // items.
        if (which > 1) {
            View line = new View(context);
            line.setBackgroundColor(Color.parseColor("#DDDDDD"));
            itemLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        TextView item = newItemView(text, textSize, color == null ? SheetItemColor.Blue : color);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is dismissed before the listener runs.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        itemLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * Shared factory for items and Cancel. It gives centred text, a minimum height of 48dp, and
     * 12dp horizontal and 8dp vertical padding. A textSize of 0 selects 17sp.
     */
    private TextView newItemView(String text, int textSize, SheetItemColor color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setMinHeight(DpAndPxToUtils.dip2px(48, context));
        int padH = DpAndPxToUtils.dip2px(12, context);
        int padV = DpAndPxToUtils.dip2px(8, context);
        tv.setPadding(padH, padV, padH, padV);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize == 0 ? 17 : textSize);
        tv.setTextColor(Color.parseColor(color.getColor()));
        return tv;
    }
}
