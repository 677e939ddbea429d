/*
 * Sets a new password as the last step of a reset flow. Two watched password fields show
 * right/wrong icons, and the confirm button is enabled only when validateData passes. On tap,
 * resetWsd posts the new password together with the SMS code, picture code and phone number read
 * from the launching intent. The reply is checked in onResponse.
 */
package com.dravavex.im.ui.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.utils.ButtontimeUtil;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.PopuUtils;
import com.dravavex.im.utils.RegexUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {
    private TextView tv_queding_but;
    EditText et_psw;
    EditText et_psw_2;
    private ImageView iv_wsd_1_is;
    private ImageView iv_wsd_2_is;

    @Override
    public void initParms(Bundle parms) {
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_reset_password;
    }

    @Override
    public void initView(View view) {
        tv_queding_but = $(R.id.tv_queding_but);
        // Disabled from the start, so the button stays off until both fields hold equal, non-empty
        // text.
        tv_queding_but.setEnabled(false);
        et_psw = $(R.id.et_psw);
        et_psw_2 = $(R.id.et_psw_2);
        iv_wsd_1_is = $(R.id.iv_wsd_1_is);
        iv_wsd_2_is = $(R.id.iv_wsd_2_is);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("输入新密码");
    }

    @Override
    public void setListener() {
        tv_queding_but.setOnClickListener(this);
        et_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length checks count the raw text including spaces, while the regex runs on
                // the trimmed text.
                if (s.length() > 0) {
                    iv_wsd_1_is.setVisibility(View.VISIBLE);
                    if (s.length() > 5) {
                        if (!RegexUtils.rexCheckPassword(s.toString().trim())) {
                            showToast("密码必须包含数字、字母、符号两种以上");
                            iv_wsd_1_is.setImageResource(R.mipmap.login_wrong);
                        } else {
                            iv_wsd_1_is.setImageResource(R.mipmap.login_right);
                        }
                    } else {// 必须大于等于 6 位
                        // For example, "ab1" (three characters) gets the wrong icon without the
                        // regex being run.
                        iv_wsd_1_is.setImageResource(R.mipmap.login_wrong);
                    }
                } else {
                    iv_wsd_1_is.setVisibility(View.GONE);
                }
                tv_queding_but.setEnabled(validateData());
            }
        });

        et_psw_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    iv_wsd_2_is.setVisibility(View.VISIBLE);
                    // Compares both fields untrimmed, so a trailing space in only one of them
                    // shows the wrong icon.
                    if (s.toString().equals(et_psw.getText().toString())) {
                        iv_wsd_2_is.setImageResource(R.mipmap.login_right);
                    } else {
                        iv_wsd_2_is.setImageResource(R.mipmap.login_wrong);
                    }
                } else {
                    iv_wsd_2_is.setVisibility(View.GONE);
                }
                tv_queding_but.setEnabled(validateData());
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_queding_but:
                // The fast-double-click guard keeps repeated taps from posting the reset more than
                // once.
                if (!ButtontimeUtil.isFastDoubleClick()) {
                    resetWsd();
                }
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("重置密码 界面 id=" + id + "----" + response);
        try {
            // Only one request kind exists here, so every reply is handled the same way whatever
            // its id; success shows a popup leading to login.
            JSONObject obj = new JSONObject(response);
            if (obj.getBoolean("success")) {
                PopuUtils.initpopu(this, "去登录", "修改成功");
            } else {
                showToast(obj.getString("message"));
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

    /**
     * The button requires only that both trimmed fields are non-empty and equal; the strength
     * check from the first watcher is not part of it, so "abc" typed twice returns true.
     */
    private boolean validateData() {
        String wsd = et_psw.getText().toString().trim();
        String wsd2 = et_psw_2.getText().toString().trim();
        return !TextUtils.isEmpty(wsd)
                && !TextUtils.isEmpty(wsd2)
                && wsd.equals(wsd2);
    }

    private void resetWsd() {
        Map<String, String> map = new HashMap<>();
        // These extra keys must match the ones the launching activity put in the intent;
        // getStringExtra returns null for any key that is absent.
        map.put("smscode", getIntent().getStringExtra("smsCode"));
        map.put("captcha", getIntent().getStringExtra("picCode"));
        map.put("loginName", getIntent().getStringExtra("tel"));
        map.put("passwd", et_psw.getText().toString().trim());
        map.put("repasswd", et_psw_2.getText().toString().trim());
        // Request id 1 is passed along, but onResponse does not check it.
        BaseRequest.post("https://api.im.example/im/user/reset/passwd.json", 1, map, null, new BaseStringCallback(this));
    }
}
