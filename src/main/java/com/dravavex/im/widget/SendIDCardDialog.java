/*
 * Shows a confirmation dialog with a target avatar and name set by setSendTo, a nickname passed to
 * the constructor, a title and two buttons. Builder-style setters must run before the dialog is
 * shown, because onCreate reads them only once, through initView and setData. Both buttons report
 * to OnCloseListener and pass the dialog itself, but only cancel dismisses it.
 */
package com.dravavex.im.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;

public class SendIDCardDialog extends Dialog implements View.OnClickListener {
    private TextView submitTxt;
    private TextView cancelTxt;
    private TextView titleTxt;
    private TextView name;
    private String title;
    private ImageView iv_head;
    private String positiveName;

    private String nameString;
    private String avatarUrl;
    private String negativeName;
    private String nikeName;
    private OnCloseListener listener;
    private TextView nike_name;
    private Context mContext;


    /**
     * nikeName is written to nike_name whatever its value. The other texts, by contrast, keep
     * their layout defaults when empty.
     */
    public SendIDCardDialog(Context context, int themeResId, String nikeName) {
        super(context, themeResId);
        this.mContext = context;
        this.nikeName = nikeName;
    }

    public SendIDCardDialog(Context context, int themeResId, String nikeName, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.nikeName = nikeName;
        this.listener = listener;
    }

    /**
     * This constructor and the protected one set no nickname and no listener, so the buttons then
     * do nothing except cancel's dismiss.
     */
    public SendIDCardDialog(Context context) {
        super(context);
        this.mContext = context;

    }

    protected SendIDCardDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;

    }

    public SendIDCardDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public SendIDCardDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public SendIDCardDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }


    public SendIDCardDialog setSendTo(String avatarUrl, String nameString) {
        this.avatarUrl = avatarUrl;
        this.nameString = nameString;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_id_card);
        // A tap outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
        initView();
    }


    private void initView() {
        titleTxt = findViewById(R.id.title);

        iv_head = findViewById(R.id.iv_head);
        name = findViewById(R.id.name);
        nike_name = findViewById(R.id.nike_name);

        submitTxt = findViewById(R.id.submit);
        cancelTxt = findViewById(R.id.cancel);
        submitTxt.setOnClickListener(this);
        cancelTxt.setOnClickListener(this);
        // This is written before the optional labels, and regardless of whether it is empty.
        nike_name.setText(nikeName);

        if (!TextUtils.isEmpty(positiveName)) {
            submitTxt.setText(positiveName);
        }

        if (!TextUtils.isEmpty(negativeName)) {
            cancelTxt.setText(negativeName);
        }

        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }
        setData();
    }


    /**
     * The avatar goes through the ImageViewInitDataUtil.setImg overload that prefixes the server
     * upload address, so avatarUrl is expected to be a server-relative path.
     */
    private void setData() {

        if (!TextUtils.isEmpty(nameString)) {
            name.setText(nameString);
        }

        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageViewInitDataUtil.setImg(mContext, avatarUrl, iv_head);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Submit leaves the dialog open. The listener receives the dialog and can dismiss it
            // once its own work is done.
            case R.id.submit:
                if (listener != null) {
                    listener.onClick(this, true);
                }
                break;

            case R.id.cancel:
                if (listener != null) {
                    listener.onClick(this, false);
                }
                this.dismiss();
                break;

        }
    }


    /**
     * The dialog argument lets the receiver close the dialog after a confirm, which the dialog
     * itself does not do.
     */
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

}
