/*
 * Settings screen where each row opens a sub-screen, one row clears the cache and refreshes the
 * shown size, a switch posts whether the user's location is public, and sign-out runs through the
 * server before logging out of the chat client. widgetClick routes each row by view id. doBusiness
 * sets the switch from the cached profile. The request ids tie the posts to onResponse: id 1 is
 * the location flag and id 2 is the sign-out, whose successful reply calls logoutEM.
 */
package com.dravavex.im.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.uiapi.Ntalker;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.dravavex.im.MainActivity;
import com.dravavex.im.R;
import com.dravavex.im.base.AppManager;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.base.ImApplication;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.login.LoginActivity;
import com.dravavex.im.ui.model.BaseEntity;
import com.dravavex.im.utils.ChoiceSexAndImgUtils;
import com.dravavex.im.utils.DataCleanManager;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.dravavex.im.widget.UISwitchButton;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 设置界面
 */
public class SetingActivity extends BaseActivity {
    RelativeLayout modifyPhone;
    RelativeLayout modifyPassword;
    RelativeLayout blackList;
    RelativeLayout clearCache;
    RelativeLayout feedBack;
    RelativeLayout aboutMe;
    TextView tv_logout_app;
    TextView tv_cache_size;
    /**
     * Mirrors the profile's coordinate value, where the string "1" means checked; each change of
     * state posts the new value.
     */
    UISwitchButton sb_is_open_addr;

    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("设置界面  成功"+"id="+id , "----" + response);
        switch (id) {
            case 1:
                try {
                    // Reply to the location post (id 1): the cached profile takes the switch's
                    // current state, not anything parsed from the reply, and any exception, such
                    // as a missing profile, is dropped.
                    ImApplication.getInstance().userInfo.getData().setCoordinate(sb_is_open_addr.isChecked() ? "1" : "0");
                } catch (Exception e) {
                }
                break;

            case 2:
                try {
                    // Reply to the sign-out request (id 2): only a reply that parses and reports
                    // success goes on to log out of the chat client, and parse errors are dropped.
                    BaseEntity be = new Gson().fromJson(response, BaseEntity.class);
                    if (be.isSuccess()) {
                        logoutEM();
                    }
                } catch (Exception e) {
                }
                break;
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

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_seting;
    }

    @Override
    public void initView(View view) {
        modifyPhone = $(R.id.modify_phone);
        modifyPassword = $(R.id.modify_password);
        blackList = $(R.id.blacklist);
        clearCache = $(R.id.clear_cache);
        feedBack = $(R.id.feedback);
        aboutMe = $(R.id.about_me);
        tv_logout_app = $(R.id.tv_logout_app);
        tv_cache_size = $(R.id.tv_cache_size);
        sb_is_open_addr = $(R.id.sb_is_open_addr);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("设置");
        try {
            // An exception anywhere in this block, including a null profile or coordinate, skips
            // the remaining steps, so the switch keeps its layout default.
            String cacheSize = DataCleanManager.getTotalCacheSize(this);
            tv_cache_size.setText("(" + cacheSize + ")");
            // Only the exact string "1" checks the switch; "0" or any other value leaves it
            // unchecked.
            sb_is_open_addr.setChecked(ImApplication.getInstance().userInfo.getData().getCoordinate().equals("1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setListener() {
        modifyPhone.setOnClickListener(this);
        modifyPassword.setOnClickListener(this);
        blackList.setOnClickListener(this);
        clearCache.setOnClickListener(this);
        feedBack.setOnClickListener(this);
        aboutMe.setOnClickListener(this);
        tv_logout_app.setOnClickListener(this);
        // Each change of state sends one coordinate post with request id 1.
        sb_is_open_addr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAddrIsOpen(isChecked);
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.about_me:
                startActivity(AboutMeActivity.class);
                break;
            case R.id.blacklist:
                startActivity(BlackListActivity.class);
                break;
            case R.id.modify_phone:
                startActivity(ModifyPhoneNumberActivity.class);
                break;
            case R.id.modify_password:
                startActivity(ModifyLoginPasswordActivity.class);
                break;
            case R.id.clear_cache:
                DataCleanManager.clearAllCache(this);
                try {
                    // The size is read again after clearing, so the label shows what is left; if
                    // that read fails, the old label stays.
                    String cacheSize = DataCleanManager.getTotalCacheSize(this);
                    tv_cache_size.setText("(" + cacheSize + ")");
                }catch (Exception e){

                }

                break;
            case R.id.feedback:
                startActivity(FeedBackActivity.class);
                break;
            case R.id.tv_logout_app:
                ChoiceSexAndImgUtils.logoutApp(this);
                break;
        }
    }

    /**
     * The false argument asks the chat SDK not to unbind the device token during logout.
     */
    public void logoutEM() {
        //退出环信
        EMClient.getInstance().logout(false, new EMCallBack() {

            @Override
            public void onSuccess() {
                LogUtils.d("success");
                // On success the login screen opens, this screen closes, the stored "UserInfo"
                // preferences are cleared and MainActivity is finished, so back navigation cannot
                // return to the signed-in screens.
                startActivity(LoginActivity.class);

                finish();
                SharePreferenceUtil.clearSharedPreferencesInfo("UserInfo");
                AppManager.getAppManager().finishActivity(MainActivity.class);

            }

            @Override
            public void onProgress(int progress, String status) {
                LogUtils.d("onProgress");

            }

            @Override
            public void onError(int code, String message) {
                // A failed logout is only logged; the user stays here and the preferences are
                // kept.
                LogUtils.d("onError");
            }

        });
    }

    //设置是否公开位置
    private void setAddrIsOpen(boolean isOpen) {
        Map<String, String> parms = new HashMap<>();
        // "1" or "0" is the same encoding that doBusiness reads back, and the reply reaches
        // onResponse under id 1.
        parms.put("coordinate", isOpen ? "1" : "0");
        BaseRequest.post("http://api.chatapp.example/im/user/set/coordinate.json", 1, parms, null, new BaseStringCallback(this));
    }

    public void logOutIm() {  //退出登录并注销小能
        Map<String, String> parms = new HashMap<String, String>();

        // Id 2 sends the reply to onResponse, which calls logoutEM on success; the Ntalker logout
        // below runs at once, without waiting for that reply.
        BaseRequest.get("http://api.chatapp.example/signout.json", 2, parms, new BaseStringCallback(this));
        int hasLogout = Ntalker.getBaseInstance().logout();
        // A return of zero counts as success; any other value is logged as the error code.
        if (hasLogout == 0) {
            LogUtils.e("小能客服注销成功");
        } else {
            LogUtils.e("小能客服注销失败"+"，错误码:" + hasLogout);
        }
    }
}
