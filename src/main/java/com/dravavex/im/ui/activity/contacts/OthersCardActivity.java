/*
 * Shows another user's card, looked up in the local database by the "userId" passed in the start
 * bundle. If the record is there, doBusiness fills the text fields, the avatar, a blurred copy of
 * the avatar as background and a sex icon. If not, it asks GetUserInfoUitls to fetch the user and
 * polls the database through mHandler every 500 ms via reloadUser until the record appears.
 * onDestroy removes any pending poll, and initView makes the status bar transparent before looking
 * up the views.
 */
package com.dravavex.im.ui.activity.contacts;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.ui.activity.GetUserInfoUitls;
import com.dravavex.im.ui.model.BaseUserEntity;
import com.dravavex.im.utils.ui.FastBlur;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 他人名片
 */
public class OthersCardActivity extends BaseActivity {


    private ImageView iv_bg_avatar;
    private ImageView iv_avatar;
    /**
     * Null when the screen was started without a bundle.
     */
    String toUserId;
    private TextView tv_real_name;
    private TextView tv_me_inc;
    private TextView tv_me_pos;
    private TextView tv_me_age;
    private ImageView iv_sex_icon;

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            toUserId = parms.getString("userId");
        }

    }

    /**
     * Message 1 triggers one database poll; the handler is created with the activity, so it runs
     * on the main thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    reloadUser();
                    break;
            }
        }
    };

    @Override
    public int bindLayout() {
        return R.layout.activity_others_card;
    }

    @Override
    public void initView(View view) {
        setSteepStatusBar();
        iv_bg_avatar = $(R.id.iv_bg_avatar);
        iv_avatar = $(R.id.iv_avatar);
        tv_real_name = $(R.id.tv_real_name);
        tv_me_inc = $(R.id.tv_me_inc);
        tv_me_pos = $(R.id.tv_me_pos);
        tv_me_age = $(R.id.tv_me_age);
        iv_sex_icon = $(R.id.iv_sex_icon);
    }

    @Override
    public void doBusiness(Context mContext) {
        // Read from the local database only; nothing here waits for the network.
        BaseUserEntity user = DBUtils.queryUser(toUserId);
        if (user != null) {
            setHeadTitleText(user.getNickname());
            ImageViewInitDataUtil.setImg(this, user.getAvatar(), iv_avatar);
            tv_real_name.setText(user.getName());
            tv_me_inc.setText(user.getInc());
            tv_me_pos.setText(user.getPosition());
            tv_me_age.setText(user.getAge());
            // The background loads the avatar path appended to a fixed host, passed through
            // FastBlur with 20 as its argument.
            Glide.with(this)
                    .load("http://assets.im-service.example/zxupl"+user.getAvatar())
                    .transform(new FastBlur(this, 20)) //这里设置高斯模糊
                    .into(iv_bg_avatar);
            // Only the value "1" selects the man icon; any other value, empty included, shows the
            // woman icon.
            if (user.getSex().equals("1")){
                iv_sex_icon.setImageResource(R.mipmap.icon_man);
            }else{
                iv_sex_icon.setImageResource(R.mipmap.icon_woman);
            }
        }else{
            // The fetch is started and the first poll is scheduled 500 ms later.
            GetUserInfoUitls.getUser(toUserId);
            mHandler.sendEmptyMessageDelayed(1,500);
        }
    }

    /**
     * Fills the text fields and small avatar only; the blurred background and sex icon are not set
     * on this path. It re-posts itself every 500 ms for as long as the user is absent, until the
     * screen is destroyed.
     */
    private void reloadUser() {
        BaseUserEntity user = DBUtils.queryUser(toUserId);
        if (user != null) {
            setHeadTitleText(user.getNickname());
            ImageViewInitDataUtil.setImg(this, user.getAvatar(), iv_avatar);
            tv_real_name.setText(user.getName());
            tv_me_inc.setText(user.getInc());
            tv_me_pos.setText(user.getPosition());
            tv_me_age.setText(user.getAge());
        }else{
            mHandler.sendEmptyMessageDelayed(1,500);
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the polling, which would otherwise go on and keep this screen alive.
        mHandler.removeMessages(1);
        super.onDestroy();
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




    /**
     * Lets the layout draw under the status bar: on API 19 and 20 by making the bar translucent,
     * and on 21 and above by clearing that flag, requesting a stable fullscreen layout and
     * painting the bar transparent.
     */
    private void setSteepStatusBar() {
        // 判断是否在 4.4 以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 设置透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // On 21 and above the translucent flag set just above is removed again, so only the
            // colored-bar path applies there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //清除透明状态栏
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                //设置状态栏颜色
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.transparent));
            }
        }
    }

}
