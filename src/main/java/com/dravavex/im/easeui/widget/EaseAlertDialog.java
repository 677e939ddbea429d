/*
 * An alert dialog with a fixed title, the given message and one OK button. The button's null
 * listener only lets the button dismiss the dialog.
 */
package com.dravavex.im.easeui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 只有一段提示文字和"确定"按钮的对话框。
 */
public class EaseAlertDialog extends AlertDialog {

    public EaseAlertDialog(Context context, int msgId) {
        this(context, context.getString(msgId));
    }

    public EaseAlertDialog(Context context, String msg) {
        super(context);
        setTitle("提示");
        setMessage(msg);
        setButton(BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
    }
}
