/*
 * Shows and edits a chat room's notice. The launch bundle carries the room id, current notice,
 * user status and notice time. isRoomUserStatus makes the screen an editor for status "10" and a
 * read-only view otherwise, and the owner's name and avatar and the notice time are then loaded
 * into the author row. Tapping the header's right area posts the trimmed text; on success the
 * result intent carries the new notice back to the caller and the screen updates in place.
 */
package com.dravavex.im.ui.activity.room;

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
 * 设置聊天室公告
 */

public class RoomSetNoticeActivity extends BaseActivity {

    String roomId = "";

    String roomNotice = "";
    /**
     * Text last sent by setRoomNotice; it is returned to the caller once the server confirms it.
     */
    String newRoomNotice = "";

    /**
     * Notice time from the caller, formatted with DateUtils.showDay once the owner reply arrives;
     * 0 if the bundle lacks it.
     */
    long time;


    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            roomId = parms.getString("roomId");
            roomNotice = parms.getString("notice");
            userIsStatus = parms.getString("status");
            time = parms.getLong("time");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_set_room_notice;
    }

    @Override
    public void initView(View view) {
        rl_user_ui = $(R.id.rl_user_ui);
        iv_user_avatar = $(R.id.iv_user_avatar);
        tv_user_name = $(R.id.tv_user_name);
        tv_set_tiem = $(R.id.tv_set_tiem);
        tv_is_who_edit = $(R.id.tv_is_who_edit);
        et_room_notice = $(R.id.et_room_notice);
        ll_head_right_ui = $(R.id.ll_right_ui);
        tv_room_notice_context = $(R.id.tv_room_notice_context);

        // The edit label is created in code and placed in the header's right container, whose
        // click listener sends the notice.
        tv_is_edit = new TextView(this);
        tv_is_edit.setText("编辑");
        tv_is_edit.setTextColor(getResources().getColor(R.color.white));
        tv_is_edit.setTextSize(14);
        ll_head_right_ui.addView(tv_is_edit);
    }

    @Override
    public void doBusiness(Context mContext) {

        tv_room_notice_context.setText(roomNotice);
        setHeadTitleText("聊天室公告");


        if (!TextUtils.isEmpty(roomNotice)) {
            et_room_notice.setText(roomNotice);
            tv_room_notice_context.setText(roomNotice);
            // Puts the cursor after the existing text so typing continues from its end.
            et_room_notice.setSelection(roomNotice.length());
        }
        // Visibility is set from the status first, and then the owner info is requested to fill
        // the author row.
        isRoomUserStatus();
        getRoomOwenr();
    }

    @Override
    public void setListener() {

        ll_head_right_ui.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {

            case R.id.ll_right_ui:
                // Tapping the header's right area saves at once; there is no separate edit step.
                setRoomNotice();
                break;
            default:
                break;

        }
    }

    RelativeLayout rl_user_ui;
    ImageView iv_user_avatar;
    TextView tv_user_name;
    TextView tv_set_tiem;
    EditText et_room_notice;
    TextView tv_is_edit;
    TextView tv_is_who_edit;
    TextView tv_room_notice_context;


    /**
     * Errors are ignored: no toast is shown and the edited text stays in the field.
     */
    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("设置公告 " + response);
        switch (id) {
            // Request ids: 1 saves the notice, 2 loads the owner info.
            case 1://设置聊天室公告
                try {
                    JSONObject jo = new JSONObject(response);
                    boolean suc = jo.getBoolean("success");
                    if (suc) {
                        showToast("修改成功");
                        Intent i = new Intent();
                        i.putExtra("notice", newRoomNotice);
                        // The result is recorded now and delivered when this screen finishes; the
                        // caller's onActivityResult then shows the notice.
                        setResult(RESULT_OK, i);

                        rl_user_ui.setVisibility(View.VISIBLE);
                        et_room_notice.setVisibility(View.VISIBLE);
                        tv_room_notice_context.setVisibility(View.GONE);

                        // Keeps the read-only text in step with the saved notice even while it is
                        // hidden.
                        tv_room_notice_context.setText(newRoomNotice);
                        hideInput();

                        // An empty saved notice has no author to show, so the author row is
                        // hidden.
                        if (TextUtils.isEmpty(newRoomNotice)) {
                            rl_user_ui.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception e) {

                }

                break;
            case 2://获取群主信息
                try {
                    Gson gson = new Gson();
                    UserInfoEntity userInfo = gson.fromJson(response, UserInfoEntity.class);
                    if (userInfo.isSuccess()) {
                        tv_user_name.setText(userInfo.getData().getNickname());
                        // The time shown is the one passed in by the caller, not a value from this
                        // reply.
                        tv_set_tiem.setText(DateUtils.showDay(time));
                        // The avatar field is appended to the uploads base URL; while loading or
                        // on failure the default head image is shown.
                        Glide.with(this).load("http://assets.chatservice.example/uploads" + userInfo.getData().getAvatar())
                                .placeholder(R.mipmap.default_head)
                                .error(R.mipmap.default_head)
                                .into(iv_user_avatar);
                    }
                } catch (Exception e) {

                }

                break;


            default:
                break;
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
     * Status string from the caller; only "10" gets the editor layout.
     */
    String userIsStatus = "";

    private void isRoomUserStatus() {

        // Editor layout: the author row appears only when a notice already exists.
        if (userIsStatus.equals("10")) {       //10是群主 显示效果
            if (!TextUtils.isEmpty(roomNotice)) {
                rl_user_ui.setVisibility(View.VISIBLE);
            } else {
                rl_user_ui.setVisibility(View.GONE);
            }
            ll_head_right_ui.setVisibility(View.VISIBLE);
            et_room_notice.setVisibility(View.VISIBLE);
            tv_room_notice_context.setVisibility(View.GONE);

        } else {                               //普通成员显示
            // Read-only layout: the save area and editor are hidden, and the notice is shown as
            // text with its author row.
            rl_user_ui.setVisibility(View.VISIBLE);
            ll_head_right_ui.setVisibility(View.GONE);
            et_room_notice.setVisibility(View.GONE);
            tv_room_notice_context.setVisibility(View.VISIBLE);
            tv_is_who_edit.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 设置公告编辑
     */
    private void setRoomNotice() {
        // Stops before sending when NetStatusUtil reports no connection.
        if (!NetStatusUtil.getStatus()) {
            showToast("无网络连接,请检查网络");
            return;
        }
        // The trimmed text is both sent and later returned to the caller, so whitespace-only input
        // saves an empty notice.
        newRoomNotice = et_room_notice.getText().toString().trim();

        Map<String, String> map = new HashMap<>();
        map.put("id", roomId);
        map.put("notice", newRoomNotice);
        BaseRequest.post("http://api.chatservice.example/im/room/set/notice.json", 1, map, null, new BaseStringCallback(RoomSetNoticeActivity.this));
    }

    /**
     * 获取群主信息
     */
    private void getRoomOwenr() {
        Map<String, String> map = new HashMap<>();
        map.put("roomId", roomId);
        // Request id 2; the reply fills the author row.
        BaseRequest.get("http://api.chatservice.example/im/room/member/owner.json", 2, map, new BaseStringCallback(RoomSetNoticeActivity.this));
    }
}
