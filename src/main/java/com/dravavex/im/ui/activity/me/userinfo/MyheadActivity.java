/*
 * Shows the signed-in user's avatar on its own screen. doBusiness sets the title, builds the image
 * address from the avatar path stored in the application's user info, and loads it with Glide into
 * the single image view.
 */
package com.dravavex.im.ui.activity.me.userinfo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.base.ImApplication;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 头像查看：整屏显示当前用户的头像。
 */
public class MyheadActivity extends BaseActivity {

    private ImageView iv_head;

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_my_head;
    }

    @Override
    public void initView(View view) {
        iv_head = $(R.id.iv_head);
    }

    @Override
    public void doBusiness(Context mContext) {
        // userInfo and its data must already be loaded, or reading the avatar path throws. The
        // default head image shows while the picture loads and also when loading fails.
        setHeadTitleText("头像");
        // The avatar path is added to the same upload base that MeInfoActivity shows it from.
        Glide.with(this).load("http://assets.imapp.example/zxupl" + ImApplication.getInstance().userInfo.getData().getAvatar())
                .placeholder(R.mipmap.default_head)
                .error(R.mipmap.default_head)
                .into(iv_head);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void widgetClick(View v) {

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
}
