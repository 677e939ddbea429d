/*
 * Lets the signed-in user change the login password. The submit button runs local checks, then
 * posts the old password, the new password and its repeat to the server as request id 1. The reply
 * comes back through the BaseStringCallback built with this activity, and the id selects the
 * branch in onResponse and onError. On a success reply the Hyphenate chat client logs in again
 * with the stored uid and the new password. If that login succeeds the screen closes; if it fails,
 * the stored uid is blanked and the login screen is opened.
 */
package com.dravavex.im.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.login.LoginActivity;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.NetStatusUtil;
import com.dravavex.im.utils.RegexUtils;
import com.dravavex.im.utils.SharePreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class ModifyLoginPasswordActivity extends BaseActivity {


    EditText oldPassword;                   //原密码
    /**
     * Read again in onResponse after the server accepts the change, so the chat re-login uses
     * whatever this field holds at that moment, trimmed.
     */
    EditText newPassword;                   //新密码
    EditText againPassword;                 //再次输入密码
    RelativeLayout submit;                  //提交

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_modify_login_password;
    }

    @Override
    public void initView(View view) {
        oldPassword = $(R.id.old_password);
        newPassword = $(R.id.new_password);
        againPassword = $(R.id.again_password);
        submit = $(R.id.submit);
    }

    @Override
    public void doBusiness(Context mContext) {
        tv_head_title.setText("修改登陆密码");

    }

    @Override
    public void setListener() {
        // Submit is the only view given a listener, so widgetClick has only its id to handle.
        submit.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                setLogInWsd();
                break;
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is toasted. The request goes out only
     * when the network is up, all three trimmed fields are non-empty, both new entries match, and
     * the new password passes RegexUtils.rexCheckPassword. Example: new "abc123" and confirm
     * "abc124" stop at the mismatch toast, before any regex check.
     */
    private void setLogInWsd() {
        String oldpasswd = oldPassword.getText().toString().trim();        //原密码
        String passwd = newPassword.getText().toString().trim();            //新密码
        String newWsd = againPassword.getText().toString().trim();          //确认密码
        if (!NetStatusUtil.getStatus()) {
            showToast("无网络连接,qing请检查网络");
        } else if (TextUtils.isEmpty(oldpasswd)) {
            showToast("请输入原密码");
        } else if (TextUtils.isEmpty(passwd)) {
            showToast("请输入新密码");
        } else if (TextUtils.isEmpty(newWsd)) {
            showToast("请确认新密码");
        } else if (!newWsd.equals(passwd)) {
            showToast("两次输入内容不同，请重新输入");
        } else if (!RegexUtils.rexCheckPassword(passwd)) {
            showToast("密码必须包含数字、字母、符号两种以上");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("oldpasswd", oldpasswd);
            map.put("passwd", passwd);
            // newpasswd carries the confirmation, which at this point equals passwd.
            map.put("newpasswd", newWsd);
            // Id 1 ties the reply to case 1 in onResponse and onError.
            BaseRequest.post("https://api.im-host.example/im/user/set/passwd.json", 1, map, null, new BaseStringCallback(this));
        }
    }

    /**
     * 重新登录
     */
    private void loginHenateChat(String uid, String psw) {
        // Re-authenticates the chat client with the new password. Both callbacks post their UI
        // work through runOnUiThread.
        EMClient.getInstance().login(uid, psw, new EMCallBack() {//回调
            @Override
            public void onSuccess() {

                // Loads groups and conversations into the chat client before the screen closes.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("修改成功");
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(final int code, final String message) {
                dismissDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //登录失败重新登录
                        startActivity(LoginActivity.class);
                        // The stored uid is blanked while the login screen is opened, so no saved
                        // user remains and the user must sign in again.
                        SharePreferenceUtil.setUid("");
                        finish();
                    }
                });
                LogUtils.e(code + "-登录聊天服务器失败-", message);
            }
        });
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Only the password request (id 1) gets a failure toast.
        switch (id) {
            case 1:
                showToast("修改失败");
                break;
        }
    }

    @Override
    public void onResponse(String response, int id) {
        try {
            switch (id) {
                case 1:
                    JSONObject obj = new JSONObject(response);
                    // A reply that is not JSON or lacks a boolean success key throws here and
                    // lands in the catch below, leaving the screen as it is.
                    if (obj.getBoolean("success")) {
                        loginHenateChat(SharePreferenceUtil.getUid(), newPassword.getText().toString().trim());
                    } else {
                        // On refusal, the server's own message text is shown.
                        showToast(obj.getString("message"));
                    }
                    break;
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
}
