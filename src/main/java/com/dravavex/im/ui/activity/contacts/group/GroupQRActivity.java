/*
 * Shows a group's QR code page from a GroupDetailsEntity passed under the "info" key. doBusiness
 * fills in the name, avatar and QR image, and the header save icon hands saving to
 * ChoiceSexAndImgUtils.saveGroupQR. saveImg turns the QR image currently shown into a bitmap and
 * writes it to the gallery on a worker thread. It then confirms with a toast on the UI thread.
 */
package com.dravavex.im.ui.activity.contacts.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.ui.model.GroupDetailsEntity;
import com.dravavex.im.utils.ChoiceSexAndImgUtils;
import com.dravavex.im.utils.ShowUtil;

import okhttp3.Call;
import okhttp3.Request;

public class GroupQRActivity extends BaseActivity {

    ImageView iv_qr_max_img;
    ImageView iv_group_img;
    TextView tv_group_name;
    GroupDetailsEntity groupDetailsInfo;
    @Override
    public void initParms(Bundle parms) {
        if(parms!=null){
            // doBusiness reads this without a null check, so the launching screen must supply it.
            groupDetailsInfo = (GroupDetailsEntity) parms.getSerializable("info");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_group_qr;
    }

    @Override
    public void initView(View view) {
        iv_qr_max_img = $(R.id.iv_qr_max_img);
        iv_group_img = $(R.id.iv_group_img);
        tv_group_name = $(R.id.tv_group_name);
        // The save icon is added to the shared header container, and its clicks reach widgetClick
        // under the ll_right_ui id.
        ll_head_right_ui = $(R.id.ll_right_ui);
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.mipmap.icon_save);
        ll_head_right_ui.addView(iv);
        ll_head_right_ui.setVisibility(View.VISIBLE);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("群二维码");
        tv_group_name.setText(groupDetailsInfo.getData().getName());
        setImg(groupDetailsInfo.getData().getAvatar(),iv_group_img);
        setImg(groupDetailsInfo.getData().getQrUrl(),iv_qr_max_img);
    }

    @Override
    public void setListener() {
        ll_head_right_ui.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.ll_right_ui:
                ChoiceSexAndImgUtils.saveGroupQR(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(String response, int id) {

    }

    @Override
    public void inProgress(float progress, long total, int id) {

    }

    @Override
    public void onBefore(Request request, int id) {

    }

    @Override
    public void onAfter(int id) {

    }
    /**
     * Both images are server-relative paths joined to a fixed asset host. A failed load shows
     * default_head instead.
     */
    private void setImg(String imgUrl, ImageView iv) {
        Glide.with(this)

                .load("https://assets.im-host.example/zxupl"+ imgUrl)
                .error(R.mipmap.default_head)
                .into(iv);
    }

    public void saveImg() {
        // Uses the drawable currently in the view, so it captures whatever Glide has loaded, or
        // the error placeholder if the QR image failed to load.
        Drawable drawable = iv_qr_max_img.getDrawable();
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        System.out.println("Drawable转Bitmap");
        // A drawable that is not fully opaque needs an alpha channel, so ARGB_8888 is used. Opaque
        // ones use RGB_565, at two bytes per pixel instead of four.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE?Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565;
        final Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        // render the drawable into the bitmap
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the bitmap's intrinsic size before drawing, or the drawable would
        // draw at whatever bounds it had before.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        // The gallery write runs off the UI thread. The toast is posted back with runOnUiThread
        // and shown only when the call returns a non-empty string.
        new  Thread(new Runnable() {
            @Override
            public void run() {
                String str = ChoiceSexAndImgUtils.saveImageToGallery(GroupQRActivity.this, bitmap);
                if(!TextUtils.isEmpty(str)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowUtil.showToast("图片已保存至惠众通享文件夹");
                        }
                    });
                }
            }
        }).start();
    }
}
