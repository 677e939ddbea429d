/*
 * Lets the user edit their job position. doBusiness fills the input from the "position" extra. On
 * confirm, upPosition validates the trimmed text and posts it only when it differs from the
 * original. onResponse checks the reply's "success" flag, and on true result() writes the value
 * into the ImApplication user info and hands it back to the caller. The newposition field carries
 * the submitted text from upPosition to result.
 */
package com.dravavex.im.ui.activity.me.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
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
import com.dravavex.im.utils.RegexUtils;
import com.dravavex.im.widget.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * des:修改职位
 */

public class ModifyPositionActivity extends BaseActivity {
    ClearEditText    et_nickname;
    TextView         tv_confim_but;
    TextView         tv_hint;
    String           oldposition="";
    String           newposition="";

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_modify_nickname;
    }

    @Override
    public void initView(View view) {
        // Views come from the nickname layout, so the ids keep nickname names. These fields must
        // be assigned here before doBusiness touches them.
        et_nickname = $(R.id.et_nickname);
        tv_confim_but = $(R.id.tv_confim_but);
        tv_hint = $(R.id.tv_hint);
        //设置EditText最大输入20位
        et_nickname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("修改职位");
        // getStringExtra returns null when no "position" extra was passed. The isEmpty check below
        // then skips the cursor move, and any valid input later counts as changed because
        // equals(null) is false.
        oldposition=getIntent().getStringExtra("position");
        et_nickname.setText(oldposition);
        et_nickname.setHint("请输入职位");
        tv_hint.setText("请输入2-20个中文");
        if(!TextUtils.isEmpty(oldposition)){
            //将光标放置文字末尾
            et_nickname.setSelection(oldposition.length());
        }
    }

    @Override
    public void setListener() {
        tv_confim_but.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confim_but:
                upPosition();
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.i("修改职位 失败 ="+e.toString());
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.i("修改职位 成功="+response);
        try {
            JSONObject object = new JSONObject(response);
            // getBoolean throws JSONException when "success" is missing or not a boolean. Such a
            // reply falls into the catch, shows no toast and leaves the screen open.
            if (object.getBoolean("success")){
                result();
            }else {
                showToast("修改失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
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
     * 校验并提交修改后的职位,未改动则直接finish()
     */
    private void upPosition(){
        // Checks run in order: network, then empty, then RegexUtils.isChinese. Each one stops at
        // its first failure with a toast. The 20-character cap needs no check because the
        // LengthFilter already blocks longer input.
        if(!NetStatusUtil.getStatus()){
            showToast("无网络连接,请检查网络");
            return;
        }
        newposition = et_nickname.getText().toString().trim();
        if(TextUtils.isEmpty(newposition)){
            showToast("职位不能为空");
            return;
        }
        if(!RegexUtils.isChinese(newposition)){
            showToast("请输入2-20个中文");
            return;
        }
        // An unchanged value closes the screen without a request and without setResult, so the
        // caller gets the default RESULT_CANCELED.
        if(!newposition.equals(oldposition)){
            Map<String, String> params = new HashMap<>();
            params.put("position",newposition);
            BaseRequest.post("http://api.chatserver.example/im/user/set/position.json", 4, params, null, new BaseStringCallback(this));
        }else {
            finish();
        }
    }

    /**
     * 更新职位
     */
    private void result(){
        // Updates the in-memory user info before closing, so the cached profile holds the new
        // position even if the caller ignores the returned Intent.
        ImApplication.getInstance().userInfo.getData().setPosition(newposition);
        Intent intent = new Intent();
        //把返回数据存入Intent
        intent.putExtra("position", newposition);
        //设置返回数据
        setResult(RESULT_OK, intent);
        showToast("修改成功");
        finish();
    }
}
