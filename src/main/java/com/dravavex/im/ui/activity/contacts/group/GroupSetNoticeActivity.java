/*
 * Shows a group's notice and, when the launch bundle carries status "10", lets the user edit and
 * save it. initParms reads the group id, current notice, status and a timestamp; doBusiness fills
 * the text, picks the editable or read-only layout through isGroupUserStatus, then asks for the
 * group owner's info. Tapping the header's right area posts the trimmed edited text. Both replies
 * arrive in onResponse, told apart by request id 1 (save) and 2 (owner lookup). A successful save
 * hands the new text back to the caller as the "notice" extra of the result intent.
 */
package com.dravavex.im.ui.activity.contacts.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.model.UserInfoEntity;
import com.dravavex.im.utils.DateUtils;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.NetStatusUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 功能：公告 edit
 */

public class GroupSetNoticeActivity extends BaseActivity {

    EditText et_group_notice;

    ImageView iv_user_avatar;

    RelativeLayout rl_user_ui;

    TextView tv_user_name, tv_set_tiem, tv_is_edit, tv_is_who_edit;

    TextView tv_group_notice_context;

    /**
     * groupNotice is the text passed in by the caller; newGroupNotice holds the text last sent by
     * setGroupNotice, and the id 1 reply returns that value, not whatever is in the editor at
     * reply time.
     */
    String groupId = "", groupNotice = "", newGroupNotice = "";

    /**
     * With a null bundle this stays "", so isGroupUserStatus takes the read-only branch.
     */
    String userIsStatus = "";

    /**
     * Shown only after the owner lookup (id 2) succeeds, formatted by DateUtils.showDay beside the
     * owner's name.
     */
    long time;

    @Override
    public void initParms(Bundle parms) {
        // The "" defaults survive only when the bundle itself is null; a present bundle missing a
        // key overwrites the field with null, as Bundle.getString returns null for absent keys.
        if (parms != null) {
            groupId = parms.getString("groupId");
            groupNotice = parms.getString("notice");
            userIsStatus = parms.getString("status");
            time = parms.getLong("time");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_set_group_notice;
    }

    @Override
    public void initView(View view) {
        rl_user_ui = $(R.id.rl_user_ui);
        iv_user_avatar = $(R.id.iv_user_avatar);
        tv_user_name = $(R.id.tv_user_name);
        tv_set_tiem = $(R.id.tv_set_tiem);
        tv_is_who_edit = $(R.id.tv_is_who_edit);
        et_group_notice = $(R.id.et_group_notice);
        // Header right container inherited from BaseActivity; its id R.id.ll_right_ui is what
        // widgetClick matches to save.
        ll_head_right_ui = $(R.id.ll_right_ui);
        tv_group_notice_context = $(R.id.tv_group_notice_context);
        // The "编辑" label is built in code and added to the header container; the click listener
        // sits on the container, so tapping anywhere in it saves.
        tv_is_edit = new TextView(this);
        tv_is_edit.setText("编辑");
        tv_is_edit.setTextColor(getResources().getColor(R.color.white));
        tv_is_edit.setTextSize(14);
        ll_head_right_ui.addView(tv_is_edit);
    }

    @Override
    public void doBusiness(Context mContext) {
        tv_group_notice_context.setText(groupNotice);
        setHeadTitleText("群公告");
        if (!TextUtils.isEmpty(groupNotice)) {
            et_group_notice.setText(groupNotice);
            tv_group_notice_context.setText(groupNotice);
            // Puts the cursor after the existing text so typing appends.
            et_group_notice.setSelection(groupNotice.length());
        }
        // Visibility is set before the owner request, whose reply later fills the owner row in
        // rl_user_ui.
        isGroupUserStatus();
        getGroupOwenr();
    }


    @Override
    public void setListener() {
        ll_head_right_ui.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.ll_right_ui:
                setGroupNotice();
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("设置公告 " + response);
        try {
            // Ids match the second argument given to BaseRequest: 1 from setGroupNotice, 2 from
            // getGroupOwenr.
            switch (id) {
                case 1:
                    if (new JSONObject(response).getBoolean("success")) {
                        showToast("修改成功");
                        Intent intent = new Intent();
                        intent.putExtra("notice", newGroupNotice);
                        //返回值为int型，可以根据自己的需求进行设置
                        setResult(RESULT_OK, intent);
                        // After a save the editor stays open and the owner row is shown; the
                        // hidden read-only view is still updated, and an empty new notice hides
                        // the owner row again, as in isGroupUserStatus.
                        rl_user_ui.setVisibility(View.VISIBLE);
                        et_group_notice.setVisibility(View.VISIBLE);
                        tv_group_notice_context.setVisibility(View.GONE);

                        tv_group_notice_context.setText(newGroupNotice);
                        hideInput();
                        if (TextUtils.isEmpty(newGroupNotice)) {
                            rl_user_ui.setVisibility(View.GONE);
                        }
                    }
                    break;

                case 2:

                    // The avatar path from the reply is appended to the upload base address;
                    // default_head shows while loading and if loading fails.
                    UserInfoEntity user = new Gson().fromJson(response, UserInfoEntity.class);
                    if (user.isSuccess()) {
                        tv_user_name.setText(user.getData().getNickname());
                        tv_set_tiem.setText(DateUtils.showDay(time));

                        Glide.with(this).load("http://assets.imchat.example/upload" + user.getData().getAvatar())
                                .placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(iv_user_avatar);

                    }
                    break;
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

    private void isGroupUserStatus() {


        // "10" selects the editable layout: editor and save header shown, owner row only when a
        // notice exists. Any other value shows the read-only text, the owner row and
        // tv_is_who_edit, and hides the save header.
        if (userIsStatus.equals("10")) {
            if (!TextUtils.isEmpty(groupNotice)) {
                rl_user_ui.setVisibility(View.VISIBLE);
            } else {
                rl_user_ui.setVisibility(View.GONE);
            }
            ll_head_right_ui.setVisibility(View.VISIBLE);
            et_group_notice.setVisibility(View.VISIBLE);
            tv_group_notice_context.setVisibility(View.GONE);
        } else {
            rl_user_ui.setVisibility(View.VISIBLE);
            ll_head_right_ui.setVisibility(View.GONE);
            et_group_notice.setVisibility(View.GONE);
            tv_group_notice_context.setVisibility(View.VISIBLE);
            tv_is_who_edit.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 设置群公告
     */
    private void setGroupNotice() {
        // When offline, newGroupNotice is left unchanged and no request is sent.
        if (!NetStatusUtil.getStatus()) {
            showToast("无网络连接,请检查网络");
        } else {
            // Trimmed text may be empty, which sends an empty notice and so clears it.
            newGroupNotice = et_group_notice.getText().toString().trim();
            Map<String, String> map = new HashMap<>();
            map.put("id", groupId);
            map.put("notice", newGroupNotice);
            BaseRequest.post("http://api.imchat.example/im/group/set/notice.json", 1, map, null, new BaseStringCallback(this));
        }
    }

    /**
     * 获取群主信息
     */
    private void getGroupOwenr() {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        BaseRequest.get("http://api.imchat.example/im/group/member/owner.json", 2, map, new BaseStringCallback(this));
    }
}
