/*
 * Edits the nickname passed in the "nickname" extra by MeInfoActivity. The trimmed input is posted
 * only if it is non-empty and differs from the original. A success reply writes it to the shared
 * user record and returns it as a RESULT_OK extra, which MeInfoActivity shows in onActivityResult;
 * unchanged input closes the screen with no result.
 */
package com.dravavex.im.ui.activity.me.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.base.ImApplication;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.NetStatusUtil;
import com.dravavex.im.widget.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyNickNameActivity extends BaseActivity {

    ClearEditText et_nickname;
    TextView tv_confim_but;

    String oldNickname = "";//原昵称
    String newNickname = "";//新昵称

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_modify_nickname;
    }

    @Override
    public void initView(View view) {
        et_nickname = $(R.id.et_nickname);
        tv_confim_but = $(R.id.tv_confim_but);
    }

    @Override
    public void setListener() {
        tv_confim_but.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("修改昵称");
        oldNickname = getIntent().getStringExtra("nickname");
        et_nickname.setText(oldNickname);
        // Requires a non-null "nickname" extra, because length() is called on it; MeInfoActivity
        // always passes the text view's current value.
        et_nickname.setSelection(oldNickname.length());
    }


    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confim_but:
                upNickname();
                break;
        }
    }


    @Override
    public void onBefore(Request request, int id) {

    }

    @Override
    public void onAfter(int id) {

    }

    @Override
    public void inProgress(float progress, long total, int id) {

    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // A failure is only logged; the screen stays open.
        LogUtils.i("修改昵称 失败 =" + e.toString());
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.i("修改昵称 成功=" + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only a "success" true reply finishes the screen; otherwise a toast is shown and the
            // input is kept.
            if(jsonObject.getBoolean("success")){
                result();
            }else{
                showToast("修改失败");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传昵称
     */
    private void upNickname() {
        if (!NetStatusUtil.getStatus()) {
            showToast("无网络连接,请检查网络");
            return;
        }
        // Trimming makes input that differs only by surrounding spaces equal to the original.
        // Example: old "Tom" and input " Tom " finish without a request.
        newNickname = et_nickname.getText().toString().trim();
        if (TextUtils.isEmpty(newNickname)) {
            showToast("请输入昵称");
        } else {
            if (!newNickname.equals(oldNickname)) {
                //不相等
                Map<String, String> map = new HashMap<>();
                map.put("nickname", newNickname);
                // This screen sends only this request, so onResponse does not check the id 1.
                BaseRequest.post("http://api.imapp.example/im/user/set/nickname.json", 1, map, null, new BaseStringCallback(this));
            } else {
                finish();
            }
        }

    }

    /**
     * 结果
     */
    private void result() {
        // The shared record is updated first, so MeInfoActivity's onResume shows the new nickname
        // even apart from the returned extra.
        ImApplication.getInstance().userInfo.getData().setNickname(newNickname);
        Intent intent = new Intent();
        intent.putExtra("nickname", newNickname);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
