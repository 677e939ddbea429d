/*
 * Recovers a password in two steps: collect a phone number, an image captcha and an SMS code, then
 * pass all three to ResetPasswordActivity. The captcha image is downloaded on a worker thread at
 * start and on each "换一换" tap. Typing exactly four captcha characters sends it to the server as
 * request id 2, and that reply sets isPicCode and enables or disables the get-code button. Tapping
 * get-code posts the SMS request as id 3 and at once starts a 60-second countdown run by
 * mSendCoedHandler; a failed send zeroes coun so the next tick ends the countdown. The confirm
 * button follows validateData, which both text watchers and the captcha reply re-run.
 */
package com.dravavex.im.ui.activity.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.RegexUtils;
import com.dravavex.im.utils.ZipBitmapUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */

public class ForgotPasswordActivity extends BaseActivity {
    /**
     * True only after the server accepted the current four-character captcha; any captcha edit to
     * another length resets it.
     */
    private boolean isPicCode;
    private String tel;
    /**
     * Seconds left on the resend countdown: message 2 sets it to 60, each tick of message 1 lowers
     * it, and a failed SMS send sets it to 0.
     */
    private int coun;
    private EditText et_tel, et_pic_code, et_code;
    private TextView tv_getcode;
    private TextView tv_queding_but;
    /**
     * Written on the download thread and read inside the runnable posted to the UI thread.
     */
    private Bitmap picBitmap;
    private TextView tv_change_it;
    ImageView iv_tel_is, iv_pic_code_img,iv_msm_code_is;

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_forgot_password;
    }

    @Override
    public void initView(View view) {
        et_tel = $(R.id.et_tel);
        et_code = $(R.id.et_code);
        tv_getcode = $(R.id.tv_getcode);
        // Get-code stays disabled until a captcha reply with success and data both true enables
        // it.
        tv_getcode.setEnabled(false);
        tv_queding_but = $(R.id.tv_queding_but);
        // Confirm is enabled only through validateData.
        tv_queding_but.setEnabled(false);
        et_pic_code = $(R.id.et_pic_code);
        iv_pic_code_img = $(R.id.iv_pic_code_img);
        tv_change_it = $(R.id.tv_change_it);

        iv_tel_is = $(R.id.iv_tel_is);
        iv_msm_code_is = $(R.id.iv_msm_code_is);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("手机号验证");
        // Loads the first captcha image as soon as the screen is shown.
        setPicCode();
    }

    @Override
    public void setListener() {
        tv_getcode.setOnClickListener(this);
        tv_queding_but.setOnClickListener(this);
        tv_change_it.setOnClickListener(this);

        et_tel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //手机验证
                if (s.length() > 0) {
                    iv_tel_is.setVisibility(View.VISIBLE);
                    // This check uses the untrimmed text, while validateData trims, so the mark
                    // and the button can disagree when spaces are typed.
                    if (RegexUtils.etPhoneRegex(s.toString())) {
                        iv_tel_is.setImageResource(R.mipmap.login_right);
                    } else {
                        iv_tel_is.setImageResource(R.mipmap.login_wrong);
                    }
                }else{
                    iv_tel_is.setVisibility(View.GONE);
                }
                // Re-evaluated after every phone edit, so clearing the phone disables confirm even
                // with a valid captcha.
                tv_queding_but.setEnabled(validateData());
            }
        });

        et_pic_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a length of exactly four triggers the server check; at any other length
                // isPicCode is cleared without a request and without re-running validateData.
                if (s.length() == 4) {
                    picCodeIs();
                } else {
                    isPicCode = false;
                }
            }
        });

        //短信验证码
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    iv_msm_code_is.setVisibility(View.VISIBLE);
                    // Six characters only changes the mark; validateData accepts any non-empty
                    // code.
                    if (s.length() == 6) {
                        iv_msm_code_is.setImageResource(R.mipmap.login_right);
                    } else {
                        iv_msm_code_is.setImageResource(R.mipmap.login_wrong);
                    }
                }else{
                    iv_msm_code_is.setVisibility(View.GONE);
                }
                tv_queding_but.setEnabled(validateData());
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change_it://换一换验证码
                setPicCode();
                break;
            case R.id.tv_getcode://短信验证码
                // Blocks repeated taps while a send is in progress; sendCode restores it on bad
                // input, and the countdown restores it when it reaches zero.
                tv_getcode.setClickable(false);
                sendCode();
                break;
            case R.id.tv_queding_but://确定
                // The untrimmed texts are passed on, so ResetPasswordActivity gets exactly what
                // was typed.
                Bundle bu = new Bundle();
                bu.putString("tel", et_tel.getText().toString());
                bu.putString("picCode", et_pic_code.getText().toString());
                bu.putString("smsCode", et_code.getText().toString());
                startActivity(ResetPasswordActivity.class, bu);
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(String response, int id) {
        // The outer catch also absorbs a JSONException from case 3, which has no catch of its own.
        try {
            LogUtils.e("忘记密码  接口返回值:id =" + id + response);
            switch (id) {

                case 2://图形验证码
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Both fields must be JSON booleans; if either is missing, getBoolean
                        // throws, the catch only prints it, and isPicCode and the button stay as
                        // they were.
                        if (obj.getBoolean("success") && obj.getBoolean("data")) {
                            isPicCode = true;
                            tv_getcode.setEnabled(true);
                            tv_getcode.setTextColor(getResources().getColor(R.color.user_text_blue));
                        } else {
                            isPicCode = false;
                            tv_getcode.setEnabled(false);
                            tv_getcode.setTextColor(getResources().getColor(R.color.user_text_69));
                        }
                        tv_queding_but.setEnabled(validateData());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3://短信验证码
                    JSONObject obj = new JSONObject(response);
                    if (!obj.getBoolean("success")) {
                        showToast(obj.getString("message"));
                        // Setting coun to 0 makes the next tick, at most a second later, show
                        // "重新发送" and make the button clickable again.
                        coun = 0; // 没有发出, 停下倒计时, 可重新发送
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

    /**
     * 验证数据完整性
     */
    private boolean validateData() {
        String name = et_tel.getText().toString().trim();
        String msmCode = et_code.getText().toString().trim();
        // Requires a phone matching etPhoneRegex and a non-empty SMS code, then defers to the
        // server's captcha verdict; for example, a valid phone, code "12" and isPicCode true
        // returns true.
        if (RegexUtils.etPhoneRegex(name) && !TextUtils.isEmpty(msmCode)) {
            return isPicCode;
        } else {
            return false;
        }
    }

    /**
     * 发送短信验证码
     */
    private void sendCode() {
        tel = et_tel.getText().toString().trim();
        if (!TextUtils.isEmpty(tel)) {
            if (!RegexUtils.etPhoneRegex(tel)) {
                tv_getcode.setClickable(true);
                showToast("手机号格式不正确");
            } else {
                // The request is sent and the countdown started together, without waiting for the
                // reply; a failed reply cuts the countdown short through onResponse case 3.
                getSMSCode();
                mSendCoedHandler.sendEmptyMessage(2);
            }
        } else {
            tv_getcode.setClickable(true);
            showToast("请输入手机号");
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so its ticks may update views.
     */
    private Handler mSendCoedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Trace: message 2 sets 60, the first tick shows "59s", the tick at coun 1
                    // shows "0s", and the following tick shows "重新发送", about 60 seconds later.
                    if (coun <= 0) {
                        tv_getcode.setText("重新发送");
                        tv_getcode.setClickable(true);
                        // Drops any tick still queued, so the countdown does not keep running
                        // after it has finished.
                        removeMessages(msg.what);
                    } else {
                        coun--;
                        tv_getcode.setText(coun + "s");
                        sendEmptyMessageDelayed(msg.what, 1000);
                    }
                    break;
                case 2:
                    coun = 60;
                    sendEmptyMessage(1);
                    break;
            }

        }
    };

    /**
     * 图片验证码
     */
    private void setPicCode() {
        // The download is a network call, which Android does not allow on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                picBitmap = ZipBitmapUtil.getInternetPicture("https://api.chatapp.example/captcha/build");
                // The image view may only be changed on the UI thread, so the result is posted
                // back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv_pic_code_img.setImageBitmap(picBitmap);
                    }
                });
            }
        }).start();
    }

    /**
     * 判断图片验证码是否正确
     */
    private void picCodeIs() {
        String captcha = et_pic_code.getText().toString().trim();//字符串验证码
        Map<String, String> map = new HashMap<>();
        map.put("captcha", captcha);
        // Id 2 routes the reply to the captcha case in onResponse.
        BaseRequest.get("https://api.chatapp.example/captcha/validate.json", 2, map, new BaseStringCallback(ForgotPasswordActivity.this));
    }

    /**
     * 获取短信验证码
     */
    private void getSMSCode() {
        String captcha = et_pic_code.getText().toString().trim();//字符串验证码
        Map<String, String> map = new HashMap<>();
        map.put("mobile", et_tel.getText().toString().trim());
        map.put("captcha", captcha);
        // Id 3 routes the reply to the SMS case; the captcha is sent again along with the phone.
        BaseRequest.post("https://api.chatapp.example/im/sms/captcha/repwd.json", 3, map, null, new BaseStringCallback(ForgotPasswordActivity.this));
    }
}
