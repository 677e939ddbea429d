/*
 * Lets the user enter a reason and submit a request to join a room. initParms stores the roomId
 * from the launching bundle, and initView adds a confirm label to the header. Tapping the header's
 * right slot goes through widgetClick to applyRoom, which checks the reason and posts it. The
 * activity is handed to BaseStringCallback, and its onResponse closes the screen only when the
 * reply reports success.
 */
package com.dravavex.im.ui.activity.room;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.widget.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class RoomApplyActivity extends BaseActivity {
     /**
      * Bundle.getString returns null for a missing key, so roomId can be null and is then posted
      * as a null value.
      */
     String roomId;
    private ClearEditText ed_yzsq;
    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            roomId = parms.getString("roomId");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_room_apply;
    }

    @Override
    public void initView(View view) {
        ll_head_right_ui = $(R.id.ll_right_ui);
        ed_yzsq = $(R.id.ed_yzsq);
        // Shows the header's right slot and fills it with a white 14sp "确定" label built in code,
        // so the slot works as the confirm button.
        ll_head_right_ui.setVisibility(View.VISIBLE);
        TextView tv = new TextView(this);
        tv.setText("确定");
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setTextSize(14);
        ll_head_right_ui.addView(tv);

    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("验证申请");
    }

    @Override
    public void setListener() {
        // The listener is on the container rather than the TextView, so a tap anywhere in the slot
        // reaches widgetClick.
        ll_head_right_ui.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.ll_right_ui://确定
                applyRoom();
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("聊天室申请" + "  错误=" + e.toString());
        showToast("申请失败");
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("聊天室申请" + "  成功=" + response);
        try {
            // Only a true "success" flag closes the screen; a false flag keeps it open so the user
            // can edit the reason and resubmit.
            JSONObject obj = new JSONObject(response);
            boolean success = obj.getBoolean("success");
            if (success) {
                showToast("申请成功,等待审核");
                finish();
            } else {
                showToast("申请失败");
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
     * 验证申请
     */
    private void applyRoom() {
        // Trimming means a reason made only of spaces counts as empty and is rejected before any
        // request is sent.
        String descr = ed_yzsq.getText().toString().trim();
        if (TextUtils.isEmpty(descr)) {
            showToast("请输入申请理由");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("roomId", roomId);
            map.put("descr",descr);
            BaseRequest.post("https://api.chatapp.example/im/room/apply/join.json", 1, map, null,  new BaseStringCallback(this));
        }
    }
}
