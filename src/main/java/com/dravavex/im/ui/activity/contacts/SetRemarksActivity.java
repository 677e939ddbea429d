/*
 * Edits the remark for one contact. The caller's current remark is pre-filled, and pressing the
 * "完成" label posts the new text with the buddy id only when it differs. Any reply then returns the
 * new remark as "newbzname" with RESULT_OK and closes the screen. An error leaves the screen open
 * with no message.
 */
package com.dravavex.im.ui.activity.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class SetRemarksActivity extends BaseActivity {

    private LinearLayout ll_right_ui;
    /**
     * Stays "" when no Bundle is passed, so the equality check and setSelection still have a
     * string.
     */
    String bzname = "";
    private EditText ed_bz;
    String newbzname = "";
    /**
     * Sent as buddyId when the remark is posted.
     */
    String toUserId;
    @Override
    public void initParms(Bundle parms) {
        if (parms != null ){
            bzname = parms.getString("bzname");
            toUserId = parms.getString("userId");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_set_remarks;
    }

    @Override
    public void initView(View view) {
        ed_bz = $(R.id.ed_bz);
        // ll_back_ui and tv_head_title are not declared in this class, so these lines fill in
        // fields inherited from BaseActivity.
        ll_back_ui = $(R.id.ll_back_ui);
        ll_right_ui = $(R.id.ll_right_ui);
        tv_head_title = $(R.id.tv_head_title);
    }

    @Override
    public void doBusiness(Context mContext) {
        ll_right_ui.setVisibility(View.VISIBLE);
        setHeadTitleText("备注信息");
        TextView textView = new TextView(this);
        textView.setText("完成");
        textView.setTextSize(14);
        textView.setTextColor(getResources().getColor(R.color.white));
        ll_right_ui.addView(textView);
        ed_bz.setText(bzname);
        // Places the cursor after the pre-filled remark.
        ed_bz.setSelection(bzname.length());
    }

    @Override
    public void setListener() {
        ll_right_ui.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.ll_right_ui:
               newbzname = ed_bz.getText().toString();
                // Unchanged text closes without a request or setResult, so the caller sees
                // RESULT_CANCELED.
                if (!bzname.equals(newbzname)){
                    upRemark();
                }else{
                    finish();
                }
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(String response, int id) {

        // The reply body is not inspected, so every reply for the remark request counts as
        // success.
        Intent intent = new Intent();
        intent.putExtra("newbzname",newbzname);
        setResult(RESULT_OK,intent);
        finish();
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

    private void upRemark() {
        Map<String, String> map = new HashMap<>();
        map.put("remark", newbzname);
        map.put("buddyId", toUserId);
        BaseRequest
                .post("http://api.im-app.example/im/buddy/set/remark.json", 1, map, null,
                        new BaseStringCallback(this));
    }
}
