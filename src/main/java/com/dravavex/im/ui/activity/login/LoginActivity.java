/*
 * Signs the user in with a phone number and password, then chains three steps through request ids
 * and callbacks. login() posts the credentials as request id 1. On success, onResponse requests
 * the user profile as id 2. The profile is stored in ImApplication, its id is saved through
 * SharePreferenceUtil, and loginHenateChat logs that id into the EMClient chat SDK with the
 * password kept in a field. Chat success loads groups and conversations, then opens MainActivity
 * and finishes this screen; chat failure clears the saved uid.
 */
package com.dravavex.im.ui.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.dravavex.im.MainActivity;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.base.ImApplication;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.model.UserInfoEntity;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.NetStatusUtil;
import com.dravavex.im.utils.RegexUtils;
import com.dravavex.im.utils.SharePreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 */

public class LoginActivity extends BaseActivity {
    private TextView tv_login_but, tv_back_psw, tv_register_but;
    private EditText et_tel, et_psw;
    private ImageView iv_name_is, iv_wsd_is;
    private UserInfoEntity userInfoEntity;
    /**
     * Kept from login() because the chat login happens two server replies later and needs the same
     * password.
     */
    private String password;

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void initView(View view) {
        tv_login_but = $(R.id.tv_login_but);
        tv_back_psw = $(R.id.tv_back_psw);
        tv_register_but = $(R.id.tv_register_but);
        et_tel = $(R.id.et_tel);
        et_psw = $(R.id.et_psw);

        iv_name_is = $(R.id.iv_name_is);
        iv_wsd_is = $(R.id.iv_wsd_is);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("登录");
        // The back control from BaseActivity is hidden on this screen.
        ll_back_ui.setVisibility(View.GONE);
    }

    @Override
    public void setListener() {
        // Starts disabled; the two watchers below enable it only when both fields pass.
        tv_login_but.setEnabled(false);
        tv_login_but.setOnClickListener(this);
        tv_back_psw.setOnClickListener(this);
        tv_register_but.setOnClickListener(this);

        et_tel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = s.toString();
                // Each watcher first disables the button and re-enables it only when the phone
                // matches etPhoneRegex and the password has at least six characters. For example,
                // a valid phone with a 5-character password stays disabled, and typing a sixth
                // character enables it.
                tv_login_but.setEnabled(false);
                if (name.length() > 0) {
                    if (RegexUtils.etPhoneRegex(name)) {
                        // Length greater than 5 is the same at-least-six rule the password watcher
                        // uses.
                        if (et_psw.getText().length() > 5) {
                            tv_login_but.setEnabled(true);
                        }
                    }
                }
            }
        });

        et_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String wsd = s.toString();
                tv_login_but.setEnabled(false);
                if (wsd.length() > 0) {
                    if (wsd.length() >= 6) {
                        // The phone is trimmed here but not in the phone watcher, so a phone with
                        // surrounding spaces passes only this check.
                        if (RegexUtils.etPhoneRegex(et_tel.getText().toString().trim())) {
                            tv_login_but.setEnabled(true);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_but://登录
                login();
                break;
            case R.id.tv_register_but://注册
                startActivity(RegisterActivity.class);
                break;
            case R.id.tv_back_psw://忘记密码
                startActivity(ForgotPasswordActivity.class);
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        dismissDialog();
        LogUtils.e("获取资料=" + e.toString());
    }

    @Override
    public void onResponse(String response, int id) {
        switch (id) {
            case 1://登陆接口
                LogUtils.e("登录接口=" + response);
                try {
                    JSONObject logObj = new JSONObject(response);
                    if (logObj.getBoolean("success")) {
                        // Id 2 routes the profile reply to the next case; the map is empty because
                        // no parameters are sent.
                        BaseRequest.get("https://api.chatapp.example/im/user/info.json", 2, new HashMap<String, String>(), new BaseStringCallback(LoginActivity.this));
                    } else {
                        // A rejected sign-in ends the chain here, closing the dialog and showing
                        // the server's message.
                        dismissDialog();
                        showToast(logObj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2://获取自己的个人信息
                LogUtils.e("获取资料=" + response);
                try {
                    // Gson fills UserInfoEntity from the whole reply; any parse or null-field
                    // exception is only logged, and the dialog is left open.
                    userInfoEntity = new Gson().fromJson(response, UserInfoEntity.class);
                    LogUtils.i("===" + userInfoEntity.isSuccess());
                    if (userInfoEntity.isSuccess()) {
                        ImApplication.getInstance().setUserInfo(userInfoEntity);
                        LogUtils.i("=111==" + userInfoEntity.isSuccess());
                        //保存uid永久
                        SharePreferenceUtil.setUid(userInfoEntity.getData().getId());
                        // The uid comes from the profile, and the password is the one captured in
                        // login().
                        loginHenateChat(userInfoEntity.getData().getId(), password);
                    } else {
                        dismissDialog();
                        showToast(userInfoEntity.getMessage());
                    }
                } catch (Exception e) {
                    LogUtils.e("gson解析错误=" + e.toString());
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


    /**
     * 登陆
     */
    private void login() {
        String name = et_tel.getText().toString().trim();
        password = et_psw.getText().toString().trim();
        // rexCheckPassword is stricter than the six-character rule that enables the button, so an
        // enabled button can still be rejected here with a toast and no request.
        if (!RegexUtils.rexCheckPassword(password)) {
            showToast("密码必须包含数字、字母、符号两种以上");
        } else {
            // The network status is checked before the loading dialog appears, so offline taps
            // show a toast and no dialog.
            if (NetStatusUtil.getStatus()) {
                showDialog("正在登录...");
                Map<String, String> map = new HashMap<>();
                map.put("username", name);
                map.put("password", password);
                BaseRequest.post("https://api.chatapp.example/signin.json", 1, map, null, new BaseStringCallback(LoginActivity.this));
            } else {
                showToast("无法连接网络,请检查网络连接");
            }
        }
    }

    /**
     * 登陆环信聊天
     *
     * @param uid
     * @param psw
     */
    private void loginHenateChat(final String uid, final String psw) {
        LogUtils.i("走了吗?");
        EMClient.getInstance().login(uid, psw, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Groups and conversations are loaded in the SDK callback before MainActivity
                // opens; only the UI steps are posted to the UI thread.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        showToast("登录成功");
                        startActivity(MainActivity.class);
                        // Finishing removes the login screen, so going back from MainActivity does
                        // not return here.
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, final String message) {
                dismissDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("登录失败");
                        // Clears the uid saved just before the chat login, so a failed chat login
                        // does not leave it stored.
                        SharePreferenceUtil.setUid("");

                    }
                });
                LogUtils.e(code + "-登录聊天服务器失败-", message);
            }
        });
    }


}
