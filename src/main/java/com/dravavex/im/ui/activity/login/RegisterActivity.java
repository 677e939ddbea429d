/*
 * Runs a phone-number sign-up form. Each field's text watcher updates a right/wrong icon and then
 * recomputes validateData(), so the register button is enabled only while every field passes. The
 * code expects a fixed order: picture captcha, then SMS code, then registration. Typing a
 * 4-character picture code triggers a server check (request id 2), which sets isPicCode and
 * unlocks the get-code button. Sending the SMS (id 3) starts a 60-second countdown on
 * mSendCoedHandler, and register posts all fields (id 1). Every server reply comes back through
 * onResponse and is routed by the integer id passed with its request, so each request kind needs
 * its own id.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.me.WebViewActivity;
import com.dravavex.im.utils.ButtontimeUtil;
import com.dravavex.im.utils.ChoiceListener.SexChoiceListener;
import com.dravavex.im.utils.ChoiceSexAndImgUtils;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.NetStatusUtil;
import com.dravavex.im.utils.PopuUtils;
import com.dravavex.im.utils.RegexUtils;
import com.dravavex.im.utils.ZipBitmapUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * Implements SexChoiceListener so the sex picker opened from widgetClick can call back into
 * onSexChoice with the chosen label.
 */
public class RegisterActivity extends BaseActivity implements SexChoiceListener {
    private TextView tv_register_but;
    private TextView tv_getcode;
    private EditText et_tel;
    private EditText et_code;
    private EditText et_user_name;
    private TextView tv_sex_choice;
    private EditText et_psw;
    private EditText et_psw_2;
    private EditText et_pic_code;
    private ImageView iv_pic_code_img;
    private TextView tv_change_it;
    private ImageView iv_is_yes;
    private Bitmap picBitmap;
    /**
     * Holds "0" until onSexChoice sees the male label and sets it to "1"; register() sends it as
     * the sex parameter.
     */
    private String mSex = "0";//性别
    /**
     * Seconds left in the SMS countdown; handler message 2 sets it to 60 and each message 1
     * decrements it until it reaches 0.
     */
    private int coun; // 计秒
    /**
     * Holds the trimmed phone number that sendCode last read.
     */
    private String tel = "";
    /**
     * Set only by the server's picture-captcha reply (id 2); validateData requires it, so the
     * button stays disabled until the server has accepted the code.
     */
    private boolean isPicCode = false; // 图形验证码是否对
    /**
     * Toggled by tapping the agreement row; validateData requires it to be true.
     */
    private boolean isYexi = false; // 是否同意协议
    LinearLayout ll_register_xieyi;
    private TextView tv_protocol;
    private TextView tv_policy;
    private ImageView iv_tel_is;
    private ImageView iv_wsd_1_is;
    private ImageView iv_msm_code_is;
    private ImageView iv_wsd_2_is;

    @Override
    public void initParms(Bundle parms) {
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_register;
    }

    @Override
    public void initView(View view) {
        tv_register_but = $(R.id.tv_register_but);
        tv_getcode = $(R.id.tv_getcode);
        tv_sex_choice = $(R.id.tv_sex_choice);
        et_tel = $(R.id.et_tel);
        et_code = $(R.id.et_code);
        et_user_name = $(R.id.et_user_name);
        ll_register_xieyi = $(R.id.ll_register_xieyi);
        et_psw = $(R.id.et_psw);
        et_psw_2 = $(R.id.et_psw_2);
        et_pic_code = $(R.id.et_pic_code);
        iv_pic_code_img = $(R.id.iv_pic_code_img);
        tv_change_it = $(R.id.tv_change_it);
        iv_is_yes = $(R.id.iv_is_yes);
        iv_tel_is = $(R.id.iv_tel_is);
        iv_wsd_1_is = $(R.id.iv_wsd_1_is);
        iv_msm_code_is = $(R.id.iv_msm_code_is);
        iv_wsd_2_is = $(R.id.iv_wsd_2_is);
        tv_protocol = $(R.id.tv_protocol);
        tv_policy = $(R.id.tv_policy);

    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("注册");
        setPicCode();
    }

    @Override
    public void setListener() {
        tv_register_but.setOnClickListener(this);
        // Both buttons start disabled; get-code is enabled only after a correct picture-captcha
        // reply in onResponse case 2.
        tv_register_but.setEnabled(false);
        tv_getcode.setOnClickListener(this);
        tv_getcode.setEnabled(false);
        tv_sex_choice.setOnClickListener(this);
        tv_change_it.setOnClickListener(this);
        ll_register_xieyi.setOnClickListener(this);
        tv_policy.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);
        et_tel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // An empty field hides the icon; any other text shows it, picking the right or
                // wrong image from the phone regex.
                if (str.length() > 0) {
                    iv_tel_is.setVisibility(View.VISIBLE);
                    if (RegexUtils.etPhoneRegex(str)) {

                        iv_tel_is.setImageResource(R.mipmap.login_right);
                    } else {
                        iv_tel_is.setImageResource(R.mipmap.login_wrong);
                    }
                } else {
                    iv_tel_is.setVisibility(View.GONE);
                }

                // Every watcher ends with this same call, so the button always reflects the latest
                // contents of all fields, not just the one being edited.
                tv_register_but.setEnabled(validateData());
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
                String str = s.toString();
                // The server check fires each time the text becomes exactly four characters, so
                // deleting from five back to four sends another request.
                if (str.length() == 4) {
                    picCodeIs();
                }
                tv_register_but.setEnabled(validateData());
            }
        });

        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // The icon appears only at exactly six characters, while validateData accepts six
                // or more.
                if (str.length() == 6) {
                    iv_msm_code_is.setVisibility(View.VISIBLE);
                } else {
                    iv_msm_code_is.setVisibility(View.GONE);
                }
                tv_register_but.setEnabled(validateData());
            }
        });

        et_user_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tv_register_but.setEnabled(validateData());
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
                String str = s.toString();
                if (str.length() > 0) {
                    iv_wsd_1_is.setVisibility(View.VISIBLE);
                    // Lengths 1 to 5 show the wrong icon without running the regex; from 6 up the
                    // regex runs on every keystroke, and each failure shows the toast again.
                    if (str.length() > 5) {
                        if (!RegexUtils.rexCheckPassword(str)) {
                            showToast("密码必须包含数字、字母、符号两种以上");
                            iv_wsd_1_is.setImageResource(R.mipmap.login_wrong);
                        } else {
                            iv_wsd_1_is.setImageResource(R.mipmap.login_right);
                        }
                    } else {
                        iv_wsd_1_is.setImageResource(R.mipmap.login_wrong);
                    }
                } else {
                    iv_wsd_1_is.setVisibility(View.GONE);
                }
                tv_register_but.setEnabled(validateData());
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
                String str = s.toString();
                if (str.length() > 0) {
                    iv_wsd_2_is.setVisibility(View.VISIBLE);
                    // Compares the confirmation as typed with the trimmed first password.
                    if (str.equals(et_psw.getText().toString().trim())) {
                        iv_wsd_2_is.setImageResource(R.mipmap.login_right);
                    } else {
                        iv_wsd_2_is.setImageResource(R.mipmap.login_wrong);
                    }
                } else {
                    iv_wsd_2_is.setVisibility(View.GONE);
                }
                tv_register_but.setEnabled(validateData());
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        // Built on every click but only filled and used by the two web-page cases.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tv_change_it:
                setPicCode();
                break;
            case R.id.tv_getcode:
                // The fast-double-click guard keeps repeated taps from sending duplicate SMS
                // requests.
                if (!ButtontimeUtil.isFastDoubleClick()) {
                    sendCode();
                }
                break;
            case R.id.tv_register_but:
                if (!ButtontimeUtil.isFastDoubleClick()) {
                    // The dialog shown here is dismissed by register() when offline, or by onError
                    // or onResponse case 1.
                    showDialog("正在注册...");
                    register();
                }
                break;
            case R.id.tv_sex_choice:
                ChoiceSexAndImgUtils.sexChoice(this, this);
                break;
            case R.id.ll_register_xieyi:
                if (isYexi) {
                    isYexi = false;
                    iv_is_yes.setImageResource(R.mipmap.icon_check_default);
                } else {
                    isYexi = true;
                    iv_is_yes.setImageResource(R.mipmap.icon_check_checked);
                }
                // Agreement is one of validateData's conditions, so the button state is recomputed
                // after each toggle.
                tv_register_but.setEnabled(validateData());
                break;
            case R.id.tv_protocol:    //使用协议
                // WebViewActivity receives the page title and address through the title and
                // noticeUrl extras.
                bundle.putString("title", "使用协议");
                bundle.putString("noticeUrl", "http://assets.im.example/api/cms/html/protocol.html");
                startActivity(WebViewActivity.class, bundle);
                break;
            case R.id.tv_policy://隐私政策
                bundle.putString("title", "隐私政策");
                bundle.putString("noticeUrl", "http://assets.im.example/api/cms/html/policy.html");
                startActivity(WebViewActivity.class, bundle);

                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // The progress dialog is dismissed for every failed request, but a toast is shown only for
        // registration (id 1).
        dismissDialog();
        switch (id) {
            case 1:
                LogUtils.i("注册失败:" + e.getMessage());
                showToast("注册失败!");
                break;
        }
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("注册界面 接口返回值: Id =" + id + "----" + response);
        try {
            switch (id) {
                case 1: // 注册
                    dismissDialog();
                    final JSONObject obj = new JSONObject(response);
                    // On success a popup confirms registration; otherwise the server's message
                    // text is shown.
                    if (obj.getBoolean("success")) {
                        PopuUtils.initpopu(this, "确定", "注册成功");

                    } else {
                        showToast(obj.getString("message"));
                    }
                    break;
                case 2: // 图形验证码
                    JSONObject picCodeObj = new JSONObject(response);
                    // The captcha is accepted only when both success and data are true. Any other
                    // reply loads a fresh image, clears isPicCode and greys out the get-code
                    // button again.
                    if (picCodeObj.getBoolean("success") && picCodeObj.getBoolean("data")) { //验证码正确
                        isPicCode = true;
                        tv_getcode.setEnabled(true);
                        tv_getcode.setTextColor(getResources().getColor(R.color.user_text_blue));
                    } else {
                        showToast("验证码错误");
                        setPicCode();
                        isPicCode = false;
                        tv_getcode.setEnabled(false);
                        tv_getcode.setTextColor(getResources().getColor(R.color.user_text_69));
                    }
                    break;

                case 3: // 发送短信验证码
                    JSONObject sendSmsObj = new JSONObject(response);
                    // A successful send needs no action, because sendCode has already started the
                    // countdown.
                    if (sendSmsObj.getBoolean("success")) {

                    } else {
                        showToast(sendSmsObj.getString("message"));
                        // The next handler tick then finds 0, shows the resend text and makes the
                        // button clickable again.
                        coun = 0; // 没有发出, 停下倒计时, 可重新发送
                    }
                    break;
                case 4: // 短信验证码
                    JSONObject smsCheckObj = new JSONObject(response);
                    // A confirmed SMS code goes straight on to register(), which keeps the dialog
                    // open until the id 1 reply arrives.
                    if (smsCheckObj.getBoolean("success") && smsCheckObj.getBoolean("data")) {
                        register();
                    } else {
                        dismissDialog();
                        showToast("短信验证码错误");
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

    @Override
    public void onSexChoice(String sex) {
        // Only the exact male label maps to "1"; any other label maps to "0".
        if (sex.equals("男")) {
            mSex = "1";
        } else {
            mSex = "0";
        }
        tv_sex_choice.setText(sex);
    }


    private void setPicCode() {

        // The image is fetched on a worker thread because Android forbids network access on the
        // main thread. The bitmap is stored in picBitmap and then handed to the ImageView on the
        // UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                picBitmap = ZipBitmapUtil.getInternetPicture("http://api.im.example/captcha/build");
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
     * 发送 验证码
     */
    private void sendCode() {
        // Trims and stores the number before checking it; an empty or badly formed number only
        // shows a toast and sends nothing.
        tel = et_tel.getText().toString().trim();
        if (!TextUtils.isEmpty(tel)) {
            if (RegexUtils.etPhoneRegex(tel)) {
                // The button stays unclickable during the countdown and is made clickable again by
                // the handler once coun reaches 0.
                tv_getcode.setClickable(false);
                // Message 2 resets coun to 60 and starts the ticks before the SMS request goes
                // out.
                mSendCoedHandler.sendEmptyMessage(2);
                getSMSCode();
            } else {
                showToast("手机号格式不正确");
            }

        } else {
            showToast("请输入手机号");
        }
    }

    // 验证数据
    private boolean validateData() {
        // Reads every field fresh on each call. For example, a valid phone, captcha "ab12", SMS
        // code "123456", a nickname, a non-empty sex label, two equal passwords, agreement ticked
        // and isPicCode true gives true; if any one fails, the result is false.
        String captcha = et_pic_code.getText().toString().trim();  // 验证码
        String smscode = et_code.getText().toString().trim(); // 验证码
        String nickname = et_user_name.getText().toString().trim();  // 名字
        String passwd = et_psw.getText().toString().trim(); // 密码
        String repasswd = et_psw_2.getText().toString().trim(); //确认密码
        String phone = et_tel.getText().toString().trim();   // 手机号
        return RegexUtils.etPhoneRegex(phone)
                && !TextUtils.isEmpty(captcha)
                && !TextUtils.isEmpty(smscode)
                && smscode.length() >= 6
                && !TextUtils.isEmpty(nickname)
                && !TextUtils.isEmpty(tv_sex_choice.getText().toString())
                && !TextUtils.isEmpty(passwd)
                && !TextUtils.isEmpty(repasswd)
                && passwd.equals(repasswd)
                && isYexi
                && isPicCode;

    }


    /**
     * 注册
     */
    private void register() {
        String captcha = et_pic_code.getText().toString().trim();  // 验证码
        String smscode = et_code.getText().toString().trim(); // 验证码
        String nickname = et_user_name.getText().toString().trim();  // 名字
        String passwd = et_psw.getText().toString().trim(); // 密码
        String repasswd = et_psw_2.getText().toString().trim(); //确认密码
        String phone = et_tel.getText().toString().trim();   // 手机号
        // When offline, the dialog opened in widgetClick is dismissed here, because no reply will
        // arrive to dismiss it.
        if (!NetStatusUtil.getStatus()) {
            dismissDialog();
            showToast("无法连接网络,请检查网络连接");
        } else {
            // All values are sent trimmed, and both the password and its confirmation go to the
            // server.
            Map<String, String> params = new HashMap<>();
            params.put("captcha", captcha);
            params.put("loginName", phone);
            params.put("nickname", nickname);
            params.put("passwd", passwd);
            params.put("repasswd", repasswd);
            params.put("sex", mSex);
            params.put("smscode", smscode);
            // Request id 1 routes the reply to onResponse case 1 and any failure to onError case
            // 1.
            BaseRequest.post("https://api.im.example/im/user/register.json", 1, params, null, new BaseStringCallback(this));
        }
    }

    /**
     * 验证图形验证码是否正确
     */
    private void picCodeIs() {
        // Sends the current picture code with id 2; onResponse case 2 sets isPicCode from the
        // reply.
        String captcha = et_pic_code.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("captcha", captcha);
        BaseRequest.get("https://api.im.example/captcha/validate.json", 2, map, new BaseStringCallback(this));
    }

    /**
     * 获取短信验证码
     */
    private void getSMSCode() {
        // Sends the phone number together with the picture code under id 3; onResponse case 3
        // handles the reply.
        String captcha = et_pic_code.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("mobile", et_tel.getText().toString().trim());
        map.put("captcha", captcha);
        BaseRequest.post("https://api.im.example/im/sms/captcha/reg.json", 3, map, null, new BaseStringCallback(this));
    }

    /**
     * 验证短信验证码是否正确
     */
    private void smsCodeIs() {
        // Sends the SMS code typed by the user with id 4; a confirming reply in onResponse case 4
        // goes on to register().
        String captcha = et_code.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("mobile", et_tel.getText().toString().toString().trim());
        map.put("captcha", captcha);
        BaseRequest.get("https://api.im.example/im/sms/captcha/validate.json", 4, map, new BaseStringCallback(this));
    }

    /**
     * 验证码60秒倒计时
     */
    private Handler mSendCoedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // Each tick decrements and reschedules itself one second later. From 60, the
                    // first tick shows "59s", and after 60 ticks coun is 0 and the else branch
                    // runs.
                    if (coun > 0) {
                        coun--;
                        tv_getcode.setText(coun + "s");
                        sendEmptyMessageDelayed(1, 1000);

                    } else {
                        tv_getcode.setText("重新发送");
                        tv_getcode.setClickable(true);
                        // Removes any tick still queued, for example one scheduled just before
                        // case 3 set coun to 0.
                        removeMessages(1);
                    }
                }
                break;
                case 2: {
                    // Starts at 60 and posts the first tick at once, so the first value shown is
                    // "59s".
                    coun = 60;
                    sendEmptyMessage(1);
                }
                break;
            }
        }
    };
}
