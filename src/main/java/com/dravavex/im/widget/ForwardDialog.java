/*
 * Shows a confirmation dialog before a chat message is forwarded. The header shows either one
 * recipient's avatar and name or a horizontal strip of group member avatars, followed by a preview
 * of the message chosen by its type and a field for a note. Callers set the title, button labels,
 * recipients, content, file name and thumbnail through chained setters before the dialog is shown,
 * because onCreate reads them only once, through initView and setData. Tapping the preview opens
 * ForwardDetailActivity. The submit and cancel buttons report the typed note to OnCloseListener
 * and close the dialog.
 */
package com.dravavex.im.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.dravavex.im.R;
import com.dravavex.im.base.ImApplication;
import com.dravavex.im.ui.activity.ForwardDetailActivity;
import com.dravavex.im.ui.adapter.msg.NewGroupGalleryAdapter;
import com.dravavex.im.utils.DpAndPxToUtils;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;
import com.dravavex.im.utils.ui.SpaceItemDecoration;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.List;

public class ForwardDialog extends Dialog implements View.OnClickListener {

    private TextView submitTxt;
    private TextView cancelTxt;
    private TextView titleTxt;
    private TextView name;
    private LinearLayout txt_type;
    private TextView contentTxt;
    private LinearLayout img_void_type;
    private ImageView to_left_icon;
    private ImageView img_thumb_view;
    private ImageView video_icon;
    private EditText submit_text;
    private LinearLayout loc_file_type;
    private ImageView icon_type;
    private ImageView file_loc_type_to_right;
    private TextView file_name;
    private String title;
    private ImageView iv_head;
    private String positiveName;
    private RecyclerView id_recyclerview_horizontal;
    private NewGroupGalleryAdapter horizontalAdapter;


    private String content;
    private String fileName;
    private String headUrl;
    private String userName;
    private String negativeName;
    /**
     * Cached by setData from forward_msg, so that onClick can keep file messages away from the
     * detail screen.
     */
    private EMMessage.Type msgType;
    private EMMessage forward_msg;
    /**
     * Set to true by the single-recipient setHead and to false by the list overload, and the last
     * call wins. It defaults to false, so if neither is called the avatar strip is shown with no
     * adapter attached.
     */
    private boolean isOnlyOne;
    private LinearLayout ll_add_single;
    private OnCloseListener listener;
    private Activity activity;
    private String thumbImgUrl;
    private List<GroupMemberBean> horDatas;

    public ForwardDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public ForwardDialog(Activity activity, int themeResId, EMMessage forward_msg) {
        super(activity, themeResId);
        this.activity = activity;
        this.forward_msg = forward_msg;
    }


    /**
     * When no listener is given, submit and cancel only dismiss the dialog.
     */
    public ForwardDialog(Activity activity, int themeResId, EMMessage forward_msg, OnCloseListener listener) {
        super(activity, themeResId);
        this.activity = activity;
        this.forward_msg = forward_msg;
        this.listener = listener;
    }


    public ForwardDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ForwardDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public ForwardDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    public ForwardDialog setThumbImg(String thumbImgUrl) {
        this.thumbImgUrl = thumbImgUrl;
        return this;
    }

    public ForwardDialog setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /**
     * Selects the single-recipient header: setData shows ll_add_single with this name and avatar,
     * and hides the avatar strip.
     */
    public ForwardDialog setHead(String headUrl, String userName) {
        this.headUrl = headUrl;
        this.userName = userName;
        isOnlyOne = true;
        return this;
    }

    /**
     * Selects the group header. setData passes this list to NewGroupGalleryAdapter through
     * setAdapter, and does so only when the list is non-null.
     */
    public ForwardDialog setHead(List<GroupMemberBean> horDatas) {
        this.horDatas = horDatas;
        isOnlyOne = false;
        return this;
    }

    /**
     * Lays the member avatars out in a single horizontal row with a SpaceItemDecoration of 5
     * between items. It is called from setData during onCreate.
     */
    private void setAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        id_recyclerview_horizontal.setLayoutManager(linearLayoutManager);
        id_recyclerview_horizontal.addItemDecoration(new SpaceItemDecoration(5));
        LogUtils.e("宽度 =" + id_recyclerview_horizontal.getWidth());
        horizontalAdapter = new NewGroupGalleryAdapter(activity, horDatas);
        id_recyclerview_horizontal.setAdapter(horizontalAdapter);

    }

    private void setW() {
        int itemW = DpAndPxToUtils.dip2px(35, activity); //每一个图片的宽度
        int rightW = DpAndPxToUtils.dip2px(110, activity);  //右边控件占用的宽度
        int shuipingW = DpAndPxToUtils.dip2px(260, activity);  //水平滚动控件的宽度 ，后续值由水平滚动控件内头像数量决定
        int itemPadingW = DpAndPxToUtils.dip2px(2, activity);  //每个item平移的宽度
        int screenW = SharePreferenceUtil.getWidth();
        if (horDatas.size() * itemW > screenW - rightW) {

            ViewGroup.LayoutParams lp = id_recyclerview_horizontal.getLayoutParams();
            lp.width = shuipingW;
            id_recyclerview_horizontal.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = id_recyclerview_horizontal.getLayoutParams();
            lp.width = horDatas.size() * itemW + (horDatas.size() == 0 ? 0 : itemPadingW);
            id_recyclerview_horizontal.setLayoutParams(lp);
        }

        id_recyclerview_horizontal.scrollToPosition(horDatas.size() == 0 ? 0 : horDatas.size() - 1);

    }

    public ForwardDialog setContent(String content) {
        this.content = content;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_forward);
        // A tap outside the dialog does not close it. The back key still dismisses it, and that
        // path does not notify the listener.
        setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * All views are bound first, because setData and setOnClick both write to these fields.
     */
    private void initView() {
        titleTxt = findViewById(R.id.title);

        iv_head = findViewById(R.id.iv_head);
        name = findViewById(R.id.name);

        txt_type = findViewById(R.id.txt_type);
        contentTxt = findViewById(R.id.content);

        img_void_type = findViewById(R.id.img_void_type);
        img_thumb_view = findViewById(R.id.img_thumb_view);
        video_icon = findViewById(R.id.video_icon);
        to_left_icon = findViewById(R.id.to_left_icon);

        submit_text = findViewById(R.id.submit_text);

        loc_file_type = findViewById(R.id.loc_file_type);
        icon_type = findViewById(R.id.icon_type);
        file_loc_type_to_right = findViewById(R.id.file_loc_type_to_right);
        file_name = findViewById(R.id.file_name);


        submitTxt = findViewById(R.id.submit);
        cancelTxt = findViewById(R.id.cancel);

        id_recyclerview_horizontal = findViewById(R.id.id_recyclerview_horizontal); //横向排列组员头像
        ll_add_single = findViewById(R.id.ll_add_single);

        // setData has to run after the lookups above, since every branch in it touches bound
        // views.
        setData();
        setOnClick();

    }


    private void setOnClick() {
        cancelTxt.setOnClickListener(this);
        submitTxt.setOnClickListener(this);

        txt_type.setOnClickListener(this);
        img_void_type.setOnClickListener(this);
        loc_file_type.setOnClickListener(this);

    }


    /**
     * Applies the values set through the builder methods. Each text or image is applied only when
     * its value is non-empty, so otherwise the layout's own text or image stays in place.
     */
    private void setData() {
        if (isOnlyOne) {
            ll_add_single.setVisibility(View.VISIBLE);
            id_recyclerview_horizontal.setVisibility(View.GONE);
        } else {
            ll_add_single.setVisibility(View.GONE);
            id_recyclerview_horizontal.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(positiveName)) {
            submitTxt.setText(positiveName);
        }

        if (!TextUtils.isEmpty(negativeName)) {
            cancelTxt.setText(negativeName);
        }

        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }

        if (!TextUtils.isEmpty(userName)) {
            name.setText(userName);
        }

        if (!TextUtils.isEmpty(headUrl)) {
            ImageViewInitDataUtil.setImg(activity.getApplicationContext(), headUrl, iv_head);
        }

        if (horDatas != null) {
            setAdapter();
        }


        // The message type decides which preview block is shown: txt_type for text, loc_file_type
        // for location and file, and img_void_type for image and video. A voice message changes no
        // visibility and keeps the layout's defaults.
        msgType = forward_msg.getType();

        if (msgType == EMMessage.Type.TXT) {
            txt_type.setVisibility(View.VISIBLE);
            img_void_type.setVisibility(View.GONE);
            loc_file_type.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(content)) {
                contentTxt.setText(content);
            }

        } else if (msgType == EMMessage.Type.LOCATION) {
            txt_type.setVisibility(View.GONE);
            loc_file_type.setVisibility(View.VISIBLE);
            img_void_type.setVisibility(View.GONE);
            // A location message reuses the file row with an address icon, and fileName supplies
            // its label.
            ImageViewInitDataUtil.setResourcesImg(activity.getApplicationContext(), R.mipmap.icon_address, icon_type);

            if (!TextUtils.isEmpty(fileName)) {
                file_name.setText(fileName);
            }
        } else if (msgType == EMMessage.Type.IMAGE) {
            // Image and video share the thumbnail block. An image shows to_left_icon and hides
            // video_icon, and a video does the reverse.
            txt_type.setVisibility(View.GONE);
            loc_file_type.setVisibility(View.GONE);
            img_void_type.setVisibility(View.VISIBLE);
            video_icon.setVisibility(View.GONE);
            to_left_icon.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(thumbImgUrl)) {
                ImageViewInitDataUtil.setImg(activity.getApplicationContext(), thumbImgUrl, img_thumb_view, R.mipmap.em_empty_photo);
            }
        } else if (msgType == EMMessage.Type.VOICE) {
            // 语音消息不做处理
        } else if (msgType == EMMessage.Type.VIDEO) {
            loc_file_type.setVisibility(View.GONE);
            txt_type.setVisibility(View.GONE);
            to_left_icon.setVisibility(View.GONE);
            img_void_type.setVisibility(View.VISIBLE);
            video_icon.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(thumbImgUrl)) {
                ImageViewInitDataUtil.setImg(activity.getApplicationContext(), thumbImgUrl, img_thumb_view, R.mipmap.em_empty_photo);
            }
        } else if (msgType == EMMessage.Type.FILE) {

            // A file message hides file_loc_type_to_right, which a location message keeps. Tapping
            // this row opens nothing, because onClick skips FILE messages.
            txt_type.setVisibility(View.GONE);
            loc_file_type.setVisibility(View.VISIBLE);
            img_void_type.setVisibility(View.GONE);
            file_loc_type_to_right.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(fileName)) {
                file_name.setText(fileName);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if (listener != null) {
                    // Appending an empty string turns the EditText's Editable into a String.
                    // Confirm is true here and false in the cancel case.
                    listener.onClick(submit_text.getText() + "", true);
                }
                this.dismiss();
                break;
            case R.id.txt_type:
            case R.id.loc_file_type:
            case R.id.img_void_type:
                // File messages and a null message open no detail screen. Any other message goes
                // to ForwardDetailActivity as a Parcelable under the key msg, and the host
                // activity starts it.
                if (msgType != EMMessage.Type.FILE && forward_msg != null) {
                    Intent intent = new Intent(ImApplication.getInstance().getApplicationContext(), ForwardDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("msg", forward_msg);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
                break;

            case R.id.cancel:
                if (listener != null) {
                    listener.onClick(submit_text.getText() + "", false);
                }
                this.dismiss();
                break;

        }
    }

    /**
     * Receives the note typed in submit_text, with confirm set to true for submit and false for
     * cancel.
     */
    public interface OnCloseListener {
        void onClick(String text, boolean confirm);
    }

}
