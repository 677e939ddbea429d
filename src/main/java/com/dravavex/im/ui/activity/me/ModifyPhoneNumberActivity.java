/*
 * Changes the account phone number in two steps. The get-code link requests an SMS captcha for the
 * new number (request id 1) and starts a 60-second countdown on the link. The confirm button then
 * sends the old number, the new number and the code (request id 2). mSendCoedHandler drives the
 * countdown with message 2 to start and message 1 for each tick, both working on the coun field.
 * Only id 2 replies are acted on; on success, the settings screen and this screen are both closed
 * through AppManager.
 */
package com.dravavex.im.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.base.AppManager;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.utils.ButtontimeUtil;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.NetStatusUtil;
import com.dravavex.im.utils.RegexUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class ModifyPhoneNumberActivity extends BaseActivity {

    EditText oldPhoneNumber;            //旧手机号

    EditText newPhoneNumber;            //新手机号

    EditText verificationCode;          //验证码

    TextView getCode;                   //获取验证码

    RelativeLayout confim;              //确认
    /**
     * Seconds left in the resend countdown. Message 2 sets it to 60 and each message 1 lowers it
     * by one.
     */
    private int coun;
    @Override
    public void initParms(Bundle parms) {
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_modify_phone_number;
    }

    @Override
    public void initView(View view) {
        oldPhoneNumber = $(R.id.old_phone_number);
        newPhoneNumber = $(R.id.new_phone_number);
        verificationCode = $(R.id.verification_code);
        getCode = $(R.id.get_code);
        confim = $(R.id.confim);
    }

    @Override
    public void doBusiness(Context mContext) {
        tv_head_title.setText("修改手机号");

    }

    @Override
    public void setListener() {
        confim.setOnClickListener(this);
        getCode.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                // A tap that ButtontimeUtil judges a fast double click sends nothing.
                if (!ButtontimeUtil.isFastDoubleClick())
                    sendCode();
                break;
            case R.id.confim:
                setLogInTel();
                break;
        }
    }

    /**
     * Only the new number is checked here, because the captcha request sends the new number. The
     * old number is checked later, in setLogInTel.
     */
    private void sendCode() {
        String tel = newPhoneNumber.getText().toString().trim();
        if (!TextUtils.isEmpty(tel)) {
            if (!RegexUtils.etPhoneRegex(tel)) {    //判断手机号是否正确
                showToast("手机号格式不正确");
            } else {
                // The link stays unclickable until coun reaches zero in the handler. onError for
                // id 1 does not re-enable it.
                getCode.setClickable(false);
                mSendCoedHandler.sendEmptyMessage(2);
                getSMSCode();
            }
        } else {
            showToast("请输入手机号");
        }
    }

    private void getSMSCode() {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", newPhoneNumber.getText().toString().trim());
        // Id 1 replies are only logged by onResponse and onError; no case branch handles them.
        BaseRequest.post("http://api.im-host.example/im/sms/captcha/remobi.json", 1, map, null, new BaseStringCallback(this));
    }

    /**
     * 设置手机号
     */
    private void setLogInTel() {
        // Validation stops at the first failing check: network, old number present and
        // well-formed, new number present and well-formed, code present. The old and new numbers
        // are not compared with each other, and whether the code matches is left to the server.
        final String oldTel = oldPhoneNumber.getText().toString().trim();
        final String newTel = newPhoneNumber.getText().toString().trim();
        String code = verificationCode.getText().toString().trim();
        if (!NetStatusUtil.getStatus()) {
            showToast("无网络连接,请检查网络");
        } else if (TextUtils.isEmpty(oldTel)) {
            showToast("请输入旧手机号");
        } else if (!RegexUtils.etPhoneRegex(oldTel)) {    //判断手机号是否正确
            showToast("手机号格式不正确");
        } else if (TextUtils.isEmpty(newTel)) {
            showToast("请输入新手机号");
        } else if (!RegexUtils.etPhoneRegex(newTel)) {    //判断手机号是否正确
            showToast("手机号格式不正确");
        } else if (TextUtils.isEmpty(code)) {
            showToast("请输入短信验证码");
        } else {                        //请求网络数据
            Map<String, String> map = new HashMap<>();
            map.put("oldUsername", oldTel);
            map.put("newUsername", newTel);
            map.put("smscode", code);
            // Id 2 selects the branch that closes the screens on success.
            BaseRequest.post("http://api.im-host.example/im/user/set/username.json", 2, map, null, new BaseStringCallback(this));
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("修改手机号界面   错误 id=" + id + "--------" + e.toString());
        // Every failure is logged above, but only the update request (id 2) shows a toast.
        switch (id) {
            case 2:         //设置手机号
                showToast("修改失败,请重试");
                break;
        }
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("修改手机号界面   成功 id=" + id + "--------" + response);
        switch (id) {
            case 2:
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("success")) {
                        showToast("修改成功");
                        // SetingActivity is also finished through the activity stack, so closing
                        // this screen goes back past the settings screen.
                        AppManager appManager = AppManager.getAppManager();
                        appManager.finishActivity(SetingActivity.class);
                        this.finish();
                    } else {
                        showToast(obj.getString("message"));
                    }
                } catch (Exception e) {
                    LogUtils.e("修改手机号界面   解析错误 id=" + id + "--------" + e.toString());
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
     * Built with the no-argument Handler constructor while the activity is being constructed, so
     * it runs on the main thread's looper and can update getCode directly.
     */
    private Handler mSendCoedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Tick example: message 2 sets coun to 60, and the first tick shows "59s", then
                // one more second goes each second down to "0s". The next tick finds coun at 0 and
                // restores the link, so the countdown spans about 60 seconds.
                case 1:
                    if (coun <= 0) {
                        getCode.setText("重新发送");
                        getCode.setClickable(true);
                        // Drops any tick still queued so the finished countdown cannot resume.
                        this.removeMessages(1);
                    } else {
                        coun--;
                        getCode.setText(coun + "s");
                        this.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                case 2:
                    // Starting resets coun to 60 and fires the first tick at once, not after a
                    // one-second delay.
                    coun = 60;
                    this.sendEmptyMessage(1);
                    break;
            }
        }
    };
}
