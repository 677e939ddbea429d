/*
 * Edits the user's company name in the nickname layout. The current value arrives in the "company"
 * extra. The trimmed input must be non-empty and pass RegexUtils.isChinese. It is posted only when
 * it differs from the original, and a success reply writes it to the shared user record and
 * returns it as a RESULT_OK extra. Unchanged input closes the screen without setting a result.
 */
package com.dravavex.im.ui.activity.me.userinfo;

import android.app.Activity;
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

public class ModifyCompanyActivity extends BaseActivity {

    ClearEditText et_nickname;
    TextView tv_confim_but,tv_hint;

    String oldcompany = "";//原单位
    String newcompany = "";//新单位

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
        tv_hint = $(R.id.tv_hint);
        // Caps typed input at 20 characters.
        et_nickname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});    //设置20个字符
    }

    @Override
    public void setListener() {
        tv_confim_but.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("修改单位");
        oldcompany = getIntent().getStringExtra("company");
        et_nickname.setText(oldcompany);
        tv_hint.setText("请输入2-20个中文");
        et_nickname.setHint("请输入公司名称");
        // When the extra is non-empty, the cursor moves to the end of the prefilled text.
        if(!TextUtils.isEmpty(oldcompany))
        et_nickname.setSelection(oldcompany.length());
    }


    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confim_but:
                upCompany();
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
        // A failure is only logged; the screen stays open for another attempt.
        LogUtils.i("修改单位 失败 =" + e.toString());
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.i("修改单位 成功=" + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only a "success" true reply updates state and closes the screen; otherwise a toast
            // is shown and the input is kept.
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
     *上传单位
     */
    private void upCompany() {
        // Checks run in order: network, empty input, Chinese-only input, then whether the value
        // changed.
        if (!NetStatusUtil.getStatus()) {
            showToast("无网络连接,请检查网络");
            return;
        }
        newcompany = et_nickname.getText().toString().trim();
        if (TextUtils.isEmpty(newcompany)) {
            showToast("单位不能为空");
        } else if(!RegexUtils.isChinese(newcompany)){
            showToast("请输入2-20个中文");
        }else {
            // If no "company" extra was passed, oldcompany is null, equals is false, and any valid
            // input is posted.
            if (!newcompany.equals(oldcompany)){
                //不相等
                Map<String, String> map = new HashMap<>();
                map.put("inc", newcompany);
                // This screen sends only this request, so onResponse does not check the id 3.
                BaseRequest.post("http://api.imapp.example/im/user/set/inc.json", 3, map, null, new BaseStringCallback(this));
            }else {
                finish();
            }
        }

    }

    /**
     * 结果
     */
    private void result() {
        // The shared record is updated before finishing, so the caller sees the new value in the
        // extra or by reading the record.
        ImApplication.getInstance().userInfo.getData().setCompany(newcompany);
        Intent intent = new Intent();
        intent.putExtra("company",newcompany);
        setResult(Activity.RESULT_OK,intent);
        showToast("修改成功");
        finish();
    }

}
