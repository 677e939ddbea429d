/*
 * Shows a chat room's name, notice and member grid, and sends taps to the member list, notice and
 * ban screens. doBusiness builds memberIdList from the chat SDK's local room (owner, then admins,
 * then members) and fires two requests, whose replies come back through onResponse keyed by
 * request id. The status reply (id 2) sets userIsStatus, toggles the ban row and only then
 * requests the first member page (id 3), so the grid is built after the status is known. Member
 * results are reordered to follow memberIdList before they reach the grid, and notice edits come
 * back through onActivityResult.
 */
package com.dravavex.im.ui.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.base.ImApplication;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.contacts.UserInfoActivity;
import com.dravavex.im.ui.adapter.room.RoomMemberAdapter;
import com.dravavex.im.ui.model.GroupMember;
import com.dravavex.im.ui.model.RoomInfoEntity;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.widget.NoScrollGridView;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 聊天室详情
 */

public class RoomDetailsActivity extends BaseActivity {
    /**
     * Chat room id from the launching bundle; stays empty when no bundle is passed, and is
     * forwarded to every request and child screen.
     */
    String roomId = "";
    /**
     * Request code for RoomSetNoticeActivity; its RESULT_OK reply carries the edited notice.
     */
    private static final int IN_SET_NOTICE = 2;

    /**
     * Request code for RoomDeleteMemberActivity; a RESULT_OK reply reloads the member page.
     */
    private static final int IN_DEL_MEMBER = 4;

    private EMChatRoom mEMChatRoom;

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            roomId = parms.getString("roomId");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_room_details;
    }

    @Override
    public void initView(View view) {

        nsgv_gridview = $(R.id.nsgv_gridview);
        rl_room_gag = $(R.id.rl_room_gag);
        rl_room_notice_ui = $(R.id.rl_room_notice_ui);
        tv_view_more_group_member = $(R.id.tv_view_more_group_member);
        tv_room_notice_context = $(R.id.tv_room_notice_context);
        tv_room_notice_hint = $(R.id.tv_room_notice_hint);
        tv_room_name = $(R.id.tv_room_name);

    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("聊天室信息");

        // Reads the room from the chat SDK's local data by roomId; the lines below call its
        // getters directly, so the room must already be known to the SDK.
        mEMChatRoom = EMClient.getInstance().chatroomManager().getChatRoom(roomId);

        // Owner first, then admins, then ordinary members: bindAdapter uses this order to sort the
        // server's member list.
        memberIdList.add(mEMChatRoom.getOwner());
        memberIdList.addAll(mEMChatRoom.getAdminList());
        memberIdList.addAll(mEMChatRoom.getMemberList());

        // Both requests go out at once; the member page is not requested here but only after the
        // status reply (id 2) arrives.
        getRoomInfo();
        getRoomMemberGenre();

    }

    @Override
    public void setListener() {
        tv_view_more_group_member.setOnClickListener(this);
        rl_room_notice_ui.setOnClickListener(this);
        rl_room_gag.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("roomId", roomId);
        switch (v.getId()) {
            case R.id.tv_view_more_group_member:
                // The member list screen receives the status as it stands rather than fetching it
                // again.
                bundle.putString("status", userIsStatus);
                startActivity(RoomMemberListActivity.class, bundle);

                break;
            case R.id.rl_room_notice_ui:

                // With no notice yet, only status "10" may open the editor; a non-empty notice can
                // be opened by any user, and RoomSetNoticeActivity decides what they may do there.
                String notice = tv_room_notice_context.getText().toString();
                if (TextUtils.isEmpty(notice)) {
                    if (!userIsStatus.equals("10")) {
                        showToast("只有超级管理员才能设置");
                        return;
                    }
                }
                // The notice time comes from the room info reply, so the tap does nothing until
                // that reply (id 1) has been parsed.
                if (roomInfo == null || roomInfo.getData() == null) {
                    return;
                }
                bundle.putString("notice", notice);
                bundle.putString("status", userIsStatus);
                bundle.putLong("time",roomInfo.getData().getNoticeAt());
                // Launched for a result so the edited notice can be shown without reloading room
                // info.
                startActivityForResult(RoomSetNoticeActivity.class, bundle, IN_SET_NOTICE);
                break;
            case R.id.rl_room_gag:

                // Plain launch: nothing on this screen is refreshed when the ban screen closes.
                startActivity(RoomBannedActivity.class, bundle);

                break;

            default:

                break;
        }
    }

    NoScrollGridView nsgv_gridview;

    private TextView tv_view_more_group_member;

    /**
     * Member beans in display order as built by bindAdapter; the grid click listener indexes into
     * this list.
     */
    List<GroupMemberBean> mDatas;
    RoomMemberAdapter mAdapter;
    RelativeLayout rl_room_gag;
    /**
     * Last parsed room info reply; null until request 1's reply is parsed, and stored even when
     * isSuccess is false.
     */
    private RoomInfoEntity roomInfo;
    private TextView tv_room_notice_context;
    private TextView tv_room_notice_hint;
    private TextView tv_room_name;
    RelativeLayout rl_room_notice_ui;
    /**
     * Member ids in owner, admin, member order, filled once in doBusiness and used only for
     * sorting.
     */
    private List<String> memberIdList = Collections.synchronizedList(new ArrayList<String>());


    @Override
    public void onError(Call call, Exception e, int id) {
        // Failures are only logged; the views keep whatever they showed before.
        LogUtils.e("聊天室详情 错误 id=" + id + "--e=" + e.toString());
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("聊天室详情 id=" + id + "--response=" + response);
        // Request ids: 1 room info, 2 the current user's status in the room, 3 the member page.
        switch (id) {
            case 1://聊天室详情
                try {
                    Gson gson = new Gson();
                    // A parse error falls into the empty catch, leaving the screen unchanged.
                    roomInfo = gson.fromJson(response, RoomInfoEntity.class);
                    if (roomInfo.isSuccess()) {
                        groupInfoHandle(roomInfo.getData());
                    }
                } catch (Exception e) {

                }

                break;
            case 2://当前用户在聊天室中的身份
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // Stored as the raw "data" string; if the key is missing the catch is reached
                    // and the member page is never requested.
                    userIsStatus = jsonObject.getString("data");
                    isRoomUserStatus();
                    // Members are fetched only now, so bindAdapter hands the adapter a status that
                    // has already been set.
                    getRoomMember();
                } catch (Exception e) {

                }


                break;
            case 3://获取聊天室成员
                try {
                    Gson gson = new Gson();
                    GroupMember gme = gson.fromJson(response, GroupMember.class);

                    if (gme.isSuccess()) {
                        // getContent may return null, in which case bindAdapter leaves the grid as
                        // it was.
                        bindAdapter(gme.getData().getContent());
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                // Shows the returned notice, or the hint when it is empty; the text is set in both
                // cases so a later tap on the notice row reads the new value.
                case IN_SET_NOTICE://编辑成功,修改成功
                    if (data != null) {
                        String notice = data.getStringExtra("notice");

                        if (TextUtils.isEmpty(notice)) {
                            tv_room_notice_hint.setVisibility(View.VISIBLE);
                            tv_room_notice_context.setVisibility(View.GONE);
                        } else {
                            tv_room_notice_context.setVisibility(View.VISIBLE);
                            tv_room_notice_hint.setVisibility(View.GONE);
                        }

                        tv_room_notice_context.setText(notice);
                    }

                    break;

                // Reloads the same 23-member first page after a deletion.
                case IN_DEL_MEMBER:     //删除成员
                    getRoomMember();

                    break;

            }
        }

    }

    /**
     * Page number sent with the member request; nothing in this class changes it, so it is always
     * 1.
     */
    private int pageIndex = 1;//聊天室成员

    String userIsStatus = "";
    /**
     * Shows the ban row only for statuses "10" and "20"; any other value, including the empty
     * default, hides it.
     */
    private void isRoomUserStatus() {

        if (userIsStatus.equals("10")) {
            rl_room_gag.setVisibility(View.VISIBLE);
        } else if (userIsStatus.equals("20")) {
            rl_room_gag.setVisibility(View.VISIBLE);
        } else {
            rl_room_gag.setVisibility(View.GONE);
        }

    }
    /**
     * Builds newData by walking memberIdList and, for each id, taking the first server bean with
     * that id; beans whose id is not in memberIdList are dropped. Example: memberIdList [a, b, c]
     * and a server list [c, x, a] give [a, c]. The title count uses the server list size, 3 here,
     * not the sorted size.
     */
    private void bindAdapter(List<GroupMemberBean> list) {
        List<GroupMemberBean> newData = new ArrayList<>();
        if (list != null) {
            setHeadTitleText("聊天室信息(" + list.size() + ")");

            // 按群主、管理员、普通成员的顺序排列
            for (int i = 0; i < memberIdList.size(); i++) {
                String id = memberIdList.get(i);
                for (int j = 0; j < list.size(); j++) {
                    if (id.equals(list.get(j).getId())) {
                        newData.add(list.get(j));
                        break;
                    }
                }
            }
            mDatas = newData;
            // The member request asks for 23 per page, so exactly 23 sorted entries means the page
            // may be full, and the view-more link is shown.
            if (mDatas.size() == 23) {
                tv_view_more_group_member.setVisibility(View.VISIBLE);
            }
            mDatas = newData;
            // A new adapter replaces the old one on every reload.
            mAdapter = new RoomMemberAdapter(mDatas, RoomDetailsActivity.this);
            nsgv_gridview.setAdapter(mAdapter);
            mAdapter.setUserGroupStatus(userIsStatus);
            nsgv_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // A position equal to the list size is the cell after the last member and
                    // opens the delete screen for a result; any lower position opens that member's
                    // profile.
                    if (position == mDatas.size()) {
                        bundle.putString("roomId", roomId);
                        startActivityForResult(RoomDeleteMemberActivity.class, bundle, IN_DEL_MEMBER);
                    } else {
                        bundle.putString("userId", mDatas.get(position).getId());
                        startActivity(UserInfoActivity.class, bundle);
                    }
                }
            });

        }
    }


    /**
     * Shows the room name, and either the notice text or the hint when the notice is empty.
     */
    private void groupInfoHandle(RoomInfoEntity.DataBean data) {

        tv_room_name.setText(data.getName());
        if (TextUtils.isEmpty(data.getNotice())) {
            tv_room_notice_hint.setVisibility(View.VISIBLE);
            tv_room_notice_context.setVisibility(View.GONE);
        } else {
            tv_room_notice_context.setVisibility(View.VISIBLE);
            tv_room_notice_hint.setVisibility(View.GONE);
            tv_room_notice_context.setText(data.getNotice());
        }

    }

    /**
     * 获取聊天室信息
     */
    private void getRoomInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("id", roomId);
        // Request id 1; the reply is handled in onResponse case 1.
        BaseRequest.get("http://api.chatservice.example/im/room/info.json", 1, map, new BaseStringCallback(RoomDetailsActivity.this));


    }

    /**
     * 获取当前用户在聊天室中的身份
     */
    private void getRoomMemberGenre() {
        Map<String, String> map = new HashMap<>();
        map.put("roomId", roomId);

        // Uses the logged-in user's id from the application object, which must already hold user
        // info.
        map.put("memberId", ImApplication.getInstance().userInfo.getData().getId());
        BaseRequest.get("http://api.chatservice.example/im/room/member/genre.json", 2, map, new BaseStringCallback(RoomDetailsActivity.this));
    }

    /**
     * 获取聊天室成员
     */
    private void getRoomMember() {

        Map<String, String> map = new HashMap<>();
        map.put("roomId", roomId);
        // Page 1 with 23 per page; the size check in bindAdapter relies on this 23.
        map.put("sPageNoTR", pageIndex + "");
        map.put("sPageSizeTR", 23 + "");

        BaseRequest.get("http://api.chatservice.example/im/room/member/all.json", 3, map, new BaseStringCallback(RoomDetailsActivity.this));


    }
}
