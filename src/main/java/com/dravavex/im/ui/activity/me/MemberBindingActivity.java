/*
 * Shows a member platform screen with one button that opens a popup through PopuUtils with two
 * fixed texts on every tap. No request is sent, so the network callbacks are left empty.
 */
package com.dravavex.im.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.utils.PopuUtils;

import okhttp3.Call;
import okhttp3.Request;

public class MemberBindingActivity extends BaseActivity {

    /**
     * The only clickable view here; its id is the single case widgetClick handles.
     */
    private TextView tv_binding;

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_member_binding;
    }

    @Override
    public void initView(View view) {
        tv_binding = $(R.id.tv_binding);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("会员平台管理");
    }

    @Override
    public void setListener() {
        tv_binding.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_binding:
                PopuUtils.initpopu(MemberBindingActivity.this, "确定", "绑定成功");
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

    }

    @Override
    public void onResponse(String response, int id) {

    }
}
