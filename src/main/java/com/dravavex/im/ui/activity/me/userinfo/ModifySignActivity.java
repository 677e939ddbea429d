/*
 * Lets the user edit their personal signature. doBusiness loads the "sign" extra into the input.
 * upSign posts the trimmed text when it differs from the original, or else just closes the screen.
 * A successful reply makes result() store the text in the ImApplication user info and return it
 * under "sign". Apart from the network check, no validation is done, so an empty signature is
 * accepted.
 */
package com.dravavex.im.ui.activity.me.userinfo;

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

/**
 * des:个性签名
 */

public class ModifySignActivity extends BaseActivity {
    ClearEditText et_sign;
    TextView tv_confim_but;

    String oldSign="";
    String newSign="";

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_modify_sign;
    }

    @Override
    public void initView(View view) {
        tv_confim_but = $(R.id.tv_confim_but);
        et_sign = $(R.id.et_sign);

    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("修改个性签名");
        // If no "sign" extra is passed, oldSign is null and any entry, even an empty one, counts
        // as changed.
        oldSign=getIntent().getStringExtra("sign");
        et_sign.setText(oldSign);
        if(!TextUtils.isEmpty(oldSign)){
            //将光标放置文字末尾
            et_sign.setSelection(oldSign.length());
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
                upSign();
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.i(" 修改简介 错误 ="+e.toString());
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.i("修改个性签名 成功="+response);
        try {
            JSONObject object = new JSONObject(response);
            // A missing or non-boolean "success" raises JSONException, which is only printed, so
            // the screen stays open without a message.
            if(object.getBoolean("success")){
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
     * 修改个性签名
     */
    private void upSign(){
        if(!NetStatusUtil.getStatus()){
            showToast("无网络连接,请检查网络");
            return;
        }
        // Trimming turns whitespace-only input into "". With a non-empty old signature, that posts
        // an empty signature, since there is no empty check here.
        newSign = et_sign.getText().toString().trim();
        if(!newSign.equals(oldSign)){
            Map<String, String> params = new HashMap<>();
            params.put("signature",newSign);
            BaseRequest.post("http://api.chatserver.example/im/user/set/signature.json", 1, params, null, new BaseStringCallback(this));
        }else {
            finish();
        }
    }

    /**
     * 更新签名
     */
    private void result(){
        // Unlike the success path in the other editors, this closes without a toast. The caller
        // receives RESULT_OK with the new text under "sign".
        ImApplication.getInstance().userInfo.getData().setSignature(newSign);
        Intent intent = new Intent();
        //把返回数据存入Intent
        intent.putExtra("sign", newSign);
        //设置返回数据
        setResult(RESULT_OK, intent);
        finish();
    }
}
