/*
 * Shows the logged-in user's nickname, sex, avatar and QR code image, taken from the user info
 * held by ImApplication. When no QR path is stored, initData posts a request instead. onResponse
 * writes the returned path into that same user data and calls initData again, which then loads the
 * image. The header's right-side icon saves the QR through ChoiceSexAndImgUtils.
 */
package com.dravavex.im.ui.activity.me;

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
import com.dravavex.im.base.ImApplication;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.model.UserInfoEntity;
import com.dravavex.im.utils.ChoiceSexAndImgUtils;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.ShowUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class QRcodeActivity extends BaseActivity {

    private TextView tv_nickname, tv_sex;
    private ImageView iv_avatar;
    private ImageView iv_qr;

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_qrcode;
    }

    @Override
    public void initView(View view) {
        tv_nickname = $(R.id.tv_nickname);
        tv_sex = $(R.id.tv_sex);
        iv_avatar = $(R.id.iv_avatar);
        iv_qr = $(R.id.iv_qr);
        // The right-side header container comes from the base class and is filled here with a save
        // icon.
        ll_head_right_ui = $(R.id.ll_right_ui);

        ImageView tv = new ImageView(this);
        tv.setImageResource(R.mipmap.icon_save);
        ll_head_right_ui.addView(tv);
        ll_head_right_ui.setVisibility(View.VISIBLE);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("我的二维码");
        initData();
    }

    @Override
    public void setListener() {
        ll_head_right_ui.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.ll_right_ui://存储图片
                ChoiceSexAndImgUtils.saveUserQR(this);
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("重置二维码 =" + response);
        try {
            JSONObject obj = new JSONObject(response);
            // The path is stored before initData runs again, so the repeat call finds it non-empty
            // and loads the image instead of requesting another. A false flag or a parse error is
            // ignored and leaves the QR view unchanged.
            if (obj.getBoolean("success")) {
                ImApplication.getInstance().userInfo.getData().setQrUrl(obj.getString("path"));
                initData();
            }
        } catch (Exception e) {
        }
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

    private void initData() {
        UserInfoEntity.DataBean user = ImApplication.getInstance().userInfo.getData();
        tv_nickname.setText(user.getRawNickname());//昵称
        // A sex value of "1" shows male, and any other value shows female.
        tv_sex.setText(user.getSex().equals("1") ? "男" : "女");//性别
        //头像
        Glide.with(this).load("http://assets.sample-im.example/upl" + user.getAvatar())
                .placeholder(R.mipmap.default_head)
                .error(R.mipmap.default_head)
                .into(iv_avatar);
        //二维码
        if (TextUtils.isEmpty(user.getQrUrl())) {
            // An empty or missing QR path triggers the request whose response arrives in
            // onResponse.
            getQR();
        } else {
            Glide.with(this).load("http://assets.sample-im.example/upl" + user.getQrUrl())
                    .placeholder(R.mipmap.default_head)
                    .error(R.mipmap.default_head)
                    .into(iv_qr);
        }
    }

    /**
     * Draws the QR view's drawable onto a bitmap of its intrinsic size, using ARGB_8888 unless the
     * drawable reports itself opaque. It saves the bitmap on a background thread and shows a toast
     * on the UI thread only when a non-empty path comes back.
     */
    public void saveImg() {
        Drawable drawable = iv_qr.getDrawable();
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        System.out.println("Drawable转Bitmap");
        final Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = ChoiceSexAndImgUtils.saveImageToGallery(QRcodeActivity.this, bitmap);
                if (!TextUtils.isEmpty(url)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowUtil.showToast("图片已保存至示例应用文件夹");
                        }
                    });
                }
            }
        }).start();
    }

    public void getQR() {
        Map<String, String> map = new HashMap<>();
        // Posts with empty parameters and request id 1. BaseStringCallback(this) routes the reply
        // to this activity's onResponse.
        BaseRequest.post("http://api.sample-im.example/im/user/set/qrcode.json", 1, map, null, new BaseStringCallback(this));
    }
}
