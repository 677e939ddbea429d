/*
 * Lets the user edit their real name. doBusiness fills the input from the "realname" extra. On
 * confirm, upRealName validates the trimmed text with RegexUtils.isName and posts it only when it
 * changed. When the reply reports success, result() stores the name in the ImApplication user info
 * and returns it to the caller under "realname". The newrealname field carries the submitted text
 * between upRealName and result.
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
 * des:修改真实姓名(真实姓名2~4个中文)
 */

public class ModifyRealNameActivity extends BaseActivity {
    ClearEditText         et_nickname;
    TextView         tv_confim_but;
    TextView         tv_hint;
    String           oldrealname="";
    String           newrealname="";

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_modify_nickname;
    }

    @Override
    public void initView(View view) {
        // Reuses the nickname layout and its ids. The LengthFilter(4) only caps the upper end, so
        // the two-character minimum shown in the hint is not enforced by the filter.
        et_nickname = $(R.id.et_nickname);
        tv_confim_but = $(R.id.tv_confim_but);
        tv_hint = $(R.id.tv_hint);
        //设置EditText最大输入4位
        et_nickname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("修改真实姓名");
        // A missing extra leaves oldrealname null. Any valid entry then differs from it and is
        // posted.
        oldrealname=getIntent().getStringExtra("realname");
        et_nickname.setText(oldrealname);
        tv_hint.setText("请输入2-4个中文");
        et_nickname.setHint("请输入真实姓名");
        if(!TextUtils.isEmpty(oldrealname)){
            //将光标放置文字末尾
            et_nickname.setSelection(oldrealname.length());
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
                upRealName();
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.i("修改真实姓名 失败 ="+e.toString());
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.i("修改真实姓名 成功="+response);
        try {
            JSONObject object = new JSONObject(response);
            // A reply without a boolean "success" throws JSONException, and the catch only prints
            // the trace, so the user sees no feedback.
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
     * 校验并提交修改后的姓名,未改动则直接finish()
     */
    private void upRealName(){
        if(!NetStatusUtil.getStatus()){
            showToast("无网络连接,请检查网络");
            return;
        }
        // Trimming happens before the comparison. For example, " 张三 " becomes "张三", so adding only
        // spaces around the old name counts as unchanged and just closes the screen.
        newrealname = et_nickname.getText().toString().trim();
        if(TextUtils.isEmpty(newrealname)){
            showToast("姓名不能为空");
            return;
        }
        if(!RegexUtils.isName(newrealname)){
            showToast("请输入2-4个中文");
            return;
        }
        // The request parameter key is "name", while the intent extras in and out use "realname".
        if(!newrealname.equals(oldrealname)){
            Map<String, String> params = new HashMap<>();
            params.put("name",newrealname);
            BaseRequest.post("http://api.chatserver.example/im/user/set/name.json", 1, params, null, new BaseStringCallback(this));
        }else {
            finish();
        }
    }

    /**
     * 更新姓名
     */
    private void result(){
        // The cached user info is updated only after the server reports success, so a failed
        // request leaves the old name in place.
        ImApplication.getInstance().userInfo.getData().setName(newrealname);
        Intent intent = new Intent();
        //把返回数据存入Intent
        intent.putExtra("realname", newrealname);
        //设置返回数据
        setResult(RESULT_OK, intent);
        showToast("修改成功");
        finish();
    }
}
