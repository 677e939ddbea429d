/*
 * Lets the user rename a group: the group id and current name come in through the launch extras,
 * the current name is prefilled, and a 完成 button in the header sends the new name to the server.
 * modifyGroupName checks the input and posts the request, and onResponse returns the new name to
 * the caller with RESULT_OK on success or shows the server's message otherwise.
 */
package com.dravavex.im.ui.activity.contacts.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.utils.ButtontimeUtil;
import com.dravavex.im.utils.NetStatusUtil;
import com.dravavex.im.widget.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description : 群聊名称更改
 */

public class ModifyGroupNameActivity extends BaseActivity {
    ClearEditText et_group_name;
    String oldName = "";
    String groupId;
    /**
     * The name last sent, kept so onResponse can hand that exact value back as the newName extra.
     */
    private String name;

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            groupId = parms.getString("groupId");
            oldName = parms.getString("oldName");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_modify_group_name;
    }

    @Override
    public void initView(View view) {
        et_group_name = $(R.id.et_group_name);

        ll_head_right_ui = $(R.id.ll_right_ui);

        // The 完成 button is built in code and added to the header's right-hand area, whose click
        // listener triggers the save.
        TextView tv = new TextView(this);
        tv.setText("完成");
        tv.setTextSize(14);
        tv.setTextColor(getResources().getColor(R.color.white));
        ll_head_right_ui.addView(tv);
        ll_head_right_ui.setVisibility(View.VISIBLE);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("群聊名称");
        et_group_name.setText(oldName);
    }

    @Override
    public void setListener() {
        ll_head_right_ui.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.ll_right_ui:
                // Skips the save when isFastDoubleClick reports a quick repeat, so a double tap
                // does not post the rename twice.
                if (!ButtontimeUtil.isFastDoubleClick()) {
                    modifyGroupName();
                }
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(String response, int id) {
        try {
            // A reply that is not JSON or lacks success is only logged and leaves the screen open.
            JSONObject object = new JSONObject(response);
            boolean success = object.getBoolean("success");
            if (success) {
                Intent intent = new Intent();
                intent.putExtra("newName", name);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                showToast(object.getString("message"));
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

    private void modifyGroupName() {
        if (!NetStatusUtil.getStatus()) {
            showToast("无网络连接,请检查网络");
            return;
        }
        // Not trimmed, so a name of only spaces passes the empty check and is sent.
        name = et_group_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast("名称不能为空");
            return;
        }
        // An unchanged name closes the screen with no request and no result set.
        if (name.equals(oldName)) {
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", groupId);
        params.put("name", name);
        BaseRequest.post("https://api.im-service.example/im/group/set/name.json", 1, params, null, new BaseStringCallback(this));
    }
}
