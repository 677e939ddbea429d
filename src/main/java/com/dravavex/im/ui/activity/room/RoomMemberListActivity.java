/*
 * Shows all members of a chat room in a grid, sorted with the owner first, then admins, then
 * ordinary members. The room id and the user's status arrive in the launch bundle. doBusiness
 * reads the room from the chat SDK to build memberIdList, shows a loading dialog and requests up
 * to 5000 members in a single page. The reply reaches bindAdapter through onResponse, which
 * reorders the list and attaches a new adapter, and a successful return from the delete screen
 * sends the same request again.
 */
package com.dravavex.im.ui.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.contacts.UserInfoActivity;
import com.dravavex.im.ui.adapter.room.RoomMemberAdapter;
import com.dravavex.im.ui.model.GroupMember;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 聊天室成员界面
 */

public class RoomMemberListActivity extends BaseActivity {

    /**
     * Both come from the launching bundle and stay null when none is passed; status is handed to
     * the adapter without being checked here.
     */
    String roomId;
    String status;

    private EMChatRoom mEMChatRoom;

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            roomId = parms.getString("roomId");
            status = parms.getString("status");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_group_member_list;
    }

    @Override
    public void initView(View view) {
        nsgv_gridview = $(R.id.nsgv_gridview);


    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("聊天室成员");
        // The owner, admins and members of the locally known room set the display order; the room
        // must be known to the chat SDK because its getters are called directly.
        mEMChatRoom = EMClient.getInstance().chatroomManager().getChatRoom(roomId);

        memberIdList.add(mEMChatRoom.getOwner());
        memberIdList.addAll(mEMChatRoom.getAdminList());
        memberIdList.addAll(mEMChatRoom.getMemberList());

        // The dialog is dismissed in onResponse or onError, whichever arrives.
        showDialog("正在加载...");
        getGroupMember();
    }

    @Override
    public void setListener() {

    }

    @Override
    public void widgetClick(View v) {

    }

    GridView nsgv_gridview;

    List<GroupMemberBean> mDatas;
    RoomMemberAdapter mAdapter;
    private int pageIndex = 1;//聊天室成员

    /**
     * Request code for RoomDeleteMemberActivity, the same value the room details screen uses.
     */
    private static final int IN_DEL_MEMBER = 4;
    private List<String> memberIdList = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("群成员 错误 id=" + id + "--e=" + e.toString());
        dismissDialog();
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("群成员 id=" + id + "--response=" + response);
        // Dismissed before parsing so that a parse failure caught by the empty catch cannot leave
        // the dialog open.
        dismissDialog();
        switch (id) {

            // Request id 1 is the only one this screen sends.
            case 1://获取聊天室成员
                try {
                    Gson gson = new Gson();
                    GroupMember gme = gson.fromJson(response, GroupMember.class);

                    if (gme.isSuccess()) {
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
                case IN_DEL_MEMBER:     //删除成员
                    getGroupMember();
                    break;
            }
        }

    }

    /**
     * Same reordering as the details screen: for each id in memberIdList the first server bean
     * with that id is kept, and beans with other ids are dropped. Example: ids [a, b] and a server
     * list [b, z, a] give [a, b], while the title shows 3, the size of the server list.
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

            if (mDatas != null) {
                mAdapter = new RoomMemberAdapter(mDatas, RoomMemberListActivity.this);
                mAdapter.setUserGroupStatus(status);
                nsgv_gridview.setAdapter(mAdapter);
                nsgv_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle = new Bundle();
                        // The position just past the last member opens the delete screen for a
                        // result; any other position opens that member's profile.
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
    }


    /**
     * 获取聊天室成员
     */
    private void getGroupMember() {
        Map<String, String> map = new HashMap<>();
        map.put("roomId", roomId);
        map.put("sPageNoTR", pageIndex + "");
        // One large page of 5000 is requested instead of paging, so pageIndex stays 1.
        map.put("sPageSizeTR", 5000 + "");

        BaseRequest.get("http://api.chatservice.example/im/room/member/all.json", 1, map, new BaseStringCallback(RoomMemberListActivity.this));
    }
}
