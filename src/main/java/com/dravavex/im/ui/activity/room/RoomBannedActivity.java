/*
 * Lets the user pick chat-room members to mute or unmute. doBusiness fills memberIdList from the
 * chat SDK's copy of the room, then requests grouped contacts with request id 1. onResponse drops
 * contacts who are not in that list, shows the groups in the expandable list and seeds horDatas
 * with members already flagged banned. Group clicks, child clicks, the search list and the
 * horizontal strip all change the same member objects and horDatas, and then call setW to resize
 * the strip and update the confirm counter. Most unselect paths send an unmute request (id 5) and,
 * on success, repeat it in the SDK; confirm sends a mute request (id 4), repeats it in the SDK and
 * finishes.
 */
package com.dravavex.im.ui.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.adapter.contacts.GroupBannedSearchAdapter;
import com.dravavex.im.ui.adapter.msg.NewGroupGalleryAdapter;
import com.dravavex.im.ui.adapter.room.RoomBannedAdapter;
import com.dravavex.im.ui.model.GroupBannedEntity;
import com.dravavex.im.utils.DpAndPxToUtils;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.dravavex.im.utils.ui.SpaceItemDecoration;
import com.dravavex.im.widget.sidebar.PinyinComparator;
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
 * 描述：聊天室 禁言
 */
public class RoomBannedActivity extends BaseActivity {


    /**
     * Strip of the currently selected members, backed by horDatas and laid out by setW.
     */
    RecyclerView id_recyclerview_horizontal; //横向RecyclerView
    ExpandableListView elv_member_list;
    RelativeLayout rl_search_but;
    LinearLayout ll_search_ui;
    EditText ed_search;
    TextView tv_qx, tv_no_data_text, tv_search_text;
    ListView lv_search;
    private LinearLayout ll_sousuo_ui;
    private String roomId;
    private TextView tvDetermine;
    private NewGroupGalleryAdapter horizontalAdapter;
    /**
     * Holds the very member objects taken from mDatas (and from searchData, which shares them), so
     * a banned flag set through either list is seen by both.
     */
    private List<GroupMemberBean> horDatas;   //横向listview数据
    RoomBannedAdapter mAdapter;
    private GroupBannedSearchAdapter searchAdapter;
    private PinyinComparator pinyinComparator;
    /**
     * Groups from the id-1 response, filtered to room members; it stays null until that response
     * parses, and the click handlers and search read it without a check.
     */
    List<GroupBannedEntity.DataBean> mDatas;
    /**
     * Set by groupBanned just before the mute request and parsed by addMute on a worker thread
     * once the server answers.
     */
    private String duration;
    /**
     * Comma-joined member ids sent as memberIds, rebuilt from scratch by each path that uses it.
     */
    private String userIds = "";
    private EMChatRoom mEMChatRoom;
    List<GroupMemberBean> searchData = new ArrayList<>();
    /**
     * Owner, admins and members of the room; filled in doBusiness before getMeContacts, so it is
     * complete when the id-1 response is filtered.
     */
    private List<String> memberIdList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Ids handed to the SDK by addMute or delMute; every mute or unmute path clears and refills it
     * just before its request, so it holds the ids of the latest action when a response arrives.
     */
    private List<String> muteMembers = new ArrayList<>();

    @Override
    public void initParms(Bundle params) {
        if (params != null) {
            // With no bundle roomId stays null and is sent as null in every request.
            roomId = params.getString("roomId");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_group_banned;
    }

    @Override
    public void initView(View view) {
        rl_search_but = $(R.id.rl_search_but);
        elv_member_list = $(R.id.elv_member_list);
        id_recyclerview_horizontal = $(R.id.id_recyclerview_horizontal);
        ll_head_right_ui = $(R.id.ll_right_ui);
        // The confirm button is built in code and added to the header's right area; it stays
        // disabled until isClickDetermine sees at least one selected member.
        tvDetermine = new TextView(this);
        tvDetermine.setText("确定(0)");
        tvDetermine.setTextColor(getResources().getColor(R.color.background));
        tvDetermine.setTextSize(14);
        ll_head_right_ui.addView(tvDetermine);
        ll_head_right_ui.setVisibility(View.VISIBLE);
        ll_head_right_ui.setEnabled(false);
        ll_search_ui = $(R.id.ll_search_ui);
        tv_qx = $(R.id.tv_qx);
        tv_no_data_text = $(R.id.tv_no_data_text);
        lv_search = $(R.id.lv_search);
        ed_search = $(R.id.ed_search);
        tv_search_text = $(R.id.tv_search_text);
        ll_sousuo_ui = $(R.id.ll_sousuo_ui);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("选择成员");
        // Reads the room from the SDK's local data; the owner goes first, then admins, then
        // ordinary members, and only these ids survive the filter in onResponse.
        mEMChatRoom = EMClient.getInstance().chatroomManager().getChatRoom(roomId);
        memberIdList.add(mEMChatRoom.getOwner());
        memberIdList.addAll(mEMChatRoom.getAdminList());
        memberIdList.addAll(mEMChatRoom.getMemberList());
        getMeContacts();
    }

    @Override
    public void setListener() {
        rl_search_but.setOnClickListener(this);
        ll_head_right_ui.setOnClickListener(this);
        ll_search_ui.setOnClickListener(this);
        tv_qx.setOnClickListener(this);
        //搜索框的键盘搜索键点击回调
        ed_search.setOnKeyListener(new View.OnKeyListener() {//输入完后按键盘上的搜索键
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN keeps one Enter press from searching twice;
                // returning true consumes the key either way.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String tel = ed_search.getText().toString().trim();
                    if (TextUtils.isEmpty(tel)) {
                        showToast("请输入关键字");
                    } else {
                        findKeyToUser(tel);
                    }
                    return true;
                }
                return false;
            }
        });

        elv_member_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A group whose all-flag is set is fully unselected and unmuted at once. Otherwise
                // every member is marked and appended to horDatas if not already there, and muting
                // waits for the confirm button.
                if (mDatas.get(groupPosition).isAll()) {
                    mDatas.get(groupPosition).setAll(false);
                    userIds = "";
                    muteMembers.clear();
                    for (int j = 0; j < mDatas.get(groupPosition).getMembers().size(); j++) {
                        mDatas.get(groupPosition).getMembers().get(j).setBanned(false);
                        String userid = mDatas.get(groupPosition).getMembers().get(j).getId();
                        // The last id gets no trailing comma, so members a, b and c give "a,b,c".
                        if (j == mDatas.get(groupPosition).getMembers().size() - 1) {
                            userIds = userIds + userid;
                        } else {
                            userIds = userIds + userid + ",";
                        }
                        muteMembers.add(userid);
                        // Matches by id and removes only the first hit.
                        for (int i = 0; i < horDatas.size(); i++) {
                            if (horDatas.get(i).getId().equals(userid)) {
                                horDatas.remove(i);
                                break;
                            }
                        }
                    }
                    // One request unmutes the whole group; delMute later uses the muteMembers
                    // built above.
                    delBanned(userIds);
                } else {
                    mDatas.get(groupPosition).setAll(true);
                    for (int i = 0; i < mDatas.get(groupPosition).getMembers().size(); i++) {
                        mDatas.get(groupPosition).getMembers().get(i).setBanned(true);
                        if (!horDatas.contains(mDatas.get(groupPosition).getMembers().get(i))) {
                            horDatas.add(mDatas.get(groupPosition).getMembers().get(i));
                        }
                    }
                }
                setW();
                mAdapter.notifyDataSetChanged();
                // Returning true consumes the click, so the list never collapses or expands the
                // group and all groups stay open.
                return true;
            }
        });
        elv_member_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                boolean is = false;
                // Selecting a member only marks it; the group's all-flag is then recomputed and is
                // true only when every member is banned. For example, with three members, two
                // already marked, clicking the third makes it true.
                if (!mDatas.get(groupPosition).getMembers().get(childPosition).isBanned()) {//没选中被禁
                    mDatas.get(groupPosition).getMembers().get(childPosition).setBanned(true);
                    horDatas.add(mDatas.get(groupPosition).getMembers().get(childPosition));
                    for (int i = 0; i < mDatas.get(groupPosition).getMembers().size(); i++) {
                        if (!mDatas.get(groupPosition).getMembers().get(i).isBanned()) {
                            is = false;
                            break;
                        } else {
                            is = true;
                        }
                    }
                    mDatas.get(groupPosition).setAll(is);
                } else {
                    // Unselecting a banned member unmutes that single id straight away.
                    userIds = "";
                    muteMembers.clear();
                    muteMembers.add(mDatas.get(groupPosition).getMembers().get(childPosition).getId());
                    userIds = mDatas.get(groupPosition).getMembers().get(childPosition).getId();
                    mDatas.get(groupPosition).setAll(false);
                    mDatas.get(groupPosition).getMembers().get(childPosition).setBanned(false);
                    if (horDatas.contains(mDatas.get(groupPosition).getMembers().get(childPosition))) {
                        horDatas.remove(mDatas.get(groupPosition).getMembers().get(childPosition));
                    }
                    delBanned(userIds);
                }
                mAdapter.notifyDataSetChanged();
                setW();
                // Returning false leaves the list's default child-click handling in place.
                return false;
            }
        });

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qx:
                hideSearchUi();
                break;
            case R.id.rl_search_but:
                ll_search_ui.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_right_ui: {
                // Confirm mutes everyone in horDatas using duration index 4.
                groupBanned(4);
            }
            break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("聊天室禁言 获取联系人  错误 id= " + id + "----=" + e.toString());
    }

    @Override
    public void onResponse(String response, int id) {
        switch (id) {
            case 1: {//获取联系人
                try {
                    LogUtils.e("聊天室禁言  获取联系人 =" + response);
                    GroupBannedEntity bannedEntity = new Gson().fromJson(response, GroupBannedEntity.class);
                    // Parsing errors and a missing data list only log, leaving the list empty.
                    if (bannedEntity.isSuccess() && bannedEntity.getData() != null) {


                        for (int groupIndex = 0; groupIndex < bannedEntity.getData().size(); groupIndex++) {
                            GroupBannedEntity.DataBean dataBean = bannedEntity.getData().get(groupIndex);
                            // When a non-member is removed at index i the next entry shifts into
                            // slot i, so i is decremented to check it; members a, x, b with x
                            // absent from the room become a, b.
                            for (int i = 0; i < dataBean.getMembers().size(); i++) {
                                String userId = dataBean.getMembers().get(i).getId();
                                boolean isRoomMember = false;
                                for (int j = 0; j < memberIdList.size(); j++) {
                                    String emId = memberIdList.get(j);
                                    if (emId.equals(userId)) {
                                        isRoomMember = true;
                                        break;
                                    }
                                    isRoomMember = false;
                                }
                                if (!isRoomMember) {
                                    dataBean.getMembers().remove(i);
                                    i--;
                                }
                            }

                        }
                        mDatas = bannedEntity.getData();
                        mAdapter = new RoomBannedAdapter(this, mDatas);
                        // A group with any unbanned member gets all-flag false; groups whose
                        // members are all banned keep the value from the server.
                        for (int i = 0; i < mDatas.size(); i++) {
                            for (int j = 0; j < mDatas.get(i).getMembers().size(); j++) {
                                if (!mDatas.get(i).getMembers().get(j).isBanned()) {
                                    mDatas.get(i).setAll(false);
                                    break;
                                }
                            }
                        }
                        elv_member_list.setGroupIndicator(null);
                        elv_member_list.setAdapter(mAdapter);
                        // The group indicator is hidden and group clicks are consumed, so each
                        // group is expanded here once.
                        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                            elv_member_list.expandGroup(i);
                        }
                        // Must run after mDatas is set, since it scans mDatas for already-banned
                        // members.
                        bindHorListview();
                    }
                } catch (Exception e) {
                    LogUtils.e("解析错误" + e.toString());
                }
            }
            break;

            // Only after the server confirms does addMute repeat the mute in the SDK.
            case 4: {//群组禁言
                try {
                    LogUtils.e("聊天室 禁言 =" + response);

                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        addMute();
                    }
                } catch (Exception e) {
                    LogUtils.e("解析错误" + e.toString());
                }
            }
            break;


            // Only after the server confirms does delMute repeat the unmute in the SDK.
            case 5: {//解禁
                try {
                    LogUtils.e("聊天室 解除 禁言 =" + response);

                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        delMute();
                    }
                } catch (Exception e) {
                    LogUtils.e("解析错误" + e.toString());
                }
            }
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
    public void onBackPressed() {
        // Back first closes the search overlay and only then leaves the screen.
        if (ll_search_ui.getVisibility() == View.VISIBLE) {
            hideSearchUi();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result for request 1 carries a duration index for groupBanned; the -1 default matches no
        // duration case.
        if (resultCode == RESULT_OK && requestCode == 1) {
            int index = data.getIntExtra("index", -1);
            groupBanned(index);
        }
    }

    private final int IN_GROUP = 0x65;

    /**
     * Seeds horDatas with members the server already flags banned, sets up the horizontal strip
     * and its click handler, then sizes it. Each call adds another item decoration, and setW needs
     * horizontalAdapter, so this runs once per contacts response, before any setW call.
     */
    private void bindHorListview() {
        horDatas = new ArrayList<>();
        for (int j = 0; j < mDatas.size(); j++) {
            for (int i = 0; i < mDatas.get(j).getMembers().size(); i++) {
                if (mDatas.get(j).getMembers().get(i).isBanned()) {
                    horDatas.add(mDatas.get(j).getMembers().get(i));
                }
            }
        }


        // 创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 设置布局管理器
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        id_recyclerview_horizontal.setLayoutManager(layoutManager);
        // 设置间距
        id_recyclerview_horizontal.addItemDecoration(new SpaceItemDecoration(5));
        // 设置Adapter
        LogUtils.e("宽度 =" + id_recyclerview_horizontal.getWidth());
        horizontalAdapter = new NewGroupGalleryAdapter(this, horDatas);
        id_recyclerview_horizontal.setAdapter(horizontalAdapter);
        horizontalAdapter.setOnItemClickLitener(new NewGroupGalleryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clears the clicked member in whichever group holds its id, clears that group's
                // all-flag and unmutes that one id; the break leaves only the inner loop, so later
                // groups are still scanned.
                for (int i = 0; i < mDatas.size(); i++) {
                    for (int j = 0; j < mDatas.get(i).getMembers().size(); j++) {
                        String id = mDatas.get(i).getMembers().get(j).getId();
                        if (horDatas.get(position).getId().equals(id)) {
                            mDatas.get(i).getMembers().get(j).setBanned(false);
                            mDatas.get(i).setAll(false);
                            muteMembers.clear();
                            muteMembers.add(horDatas.get(position).getId());
                            delBanned(horDatas.get(position).getId());
                            break;
                        }
                    }
                }
                // Removed after the scan because the scan reads horDatas.get(position).
                horDatas.remove(position);
                mAdapter.notifyDataSetChanged();


                setW();
            }
        });
        setW();
    }

    /**
     * Widths are in pixels: each item is 30dp, the strip's cap is 260dp, and 2dp of spacing is
     * allowed per item. If the items would need more than the stored width minus 110dp, the strip
     * is fixed at the cap; otherwise it fits its items exactly. At density 1 with a stored width
     * of 360: 8 items need 240, which does not exceed 250, so the width is 240+16=256; 9 items
     * need 270, so the width is 260.
     */
    private void setW() {
        horizontalAdapter.notifyDataSetChanged();
        int itemW = DpAndPxToUtils.dip2px(30, this);
        int sousuoW = DpAndPxToUtils.dip2px(110, this);
        int shuipingW = DpAndPxToUtils.dip2px(260, this);
        int jianjuW = DpAndPxToUtils.dip2px(2, this) * horDatas.size();
        int PW = SharePreferenceUtil.getWidth();


        LogUtils.e(" itemW=" + itemW);
        LogUtils.e("sousuoW =" + sousuoW);
        LogUtils.e("shuipingW =" + shuipingW);

        LogUtils.e("PW =" + PW);
        LogUtils.e("itemW*horDatas.size() =" + itemW * horDatas.size());
        LogUtils.e("PW-jianjuW-sousuoW =" + (PW - sousuoW));
        if ((itemW * horDatas.size()) > PW - sousuoW) {
            ViewGroup.LayoutParams lp = id_recyclerview_horizontal.getLayoutParams();
            lp.width = shuipingW;
            id_recyclerview_horizontal.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = id_recyclerview_horizontal.getLayoutParams();
            lp.width = itemW * horDatas.size() + (horDatas.size() == 0 ? 0 : jianjuW);
            id_recyclerview_horizontal.setLayoutParams(lp);
        }
        // Keeps the newest selection in view; an empty list scrolls to 0.
        id_recyclerview_horizontal.scrollToPosition(horDatas.size() != 0 ? (horDatas.size() - 1) : 0);
        // The count shown on the confirm button always equals horDatas.size().
        isClickDetermine(horDatas.size());
    }

    /**
     * 确定/取消   文字颜色和点击事件的改变
     *
     * @param i
     */
    private void isClickDetermine(int i) {
        // At zero the button is disabled and greyed and the search placeholder returns; otherwise
        // the button is enabled and white and the placeholder gives way to tv_search_text.
        tvDetermine.setText("确定（" + i + "）");
        if (i == 0) {
            ll_head_right_ui.setEnabled(false);
            tvDetermine.setTextColor(getResources().getColor(R.color.user_text_69));
            ll_sousuo_ui.setVisibility(View.VISIBLE);
            tv_search_text.setVisibility(View.GONE);
        } else {
            ll_head_right_ui.setEnabled(true);
            tvDetermine.setTextColor(getResources().getColor(R.color.white));
            ll_sousuo_ui.setVisibility(View.GONE);
            tv_search_text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 描述：搜索
     */
    private void findKeyToUser(String sousuo) {
        // Case-sensitive substring match on nickname across all groups; the results are the same
        // objects as in mDatas, so toggling one here changes the main list too.
        searchData = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            for (int j = 0; j < mDatas.get(i).getMembers().size(); j++) {

                if (mDatas.get(i).getMembers().get(j).getNickname().contains(sousuo)) {
                    searchData.add(mDatas.get(i).getMembers().get(j));
                }
            }
        }
        searchAdapter = new GroupBannedSearchAdapter(searchData, this);
        lv_search.setAdapter(searchAdapter);
        if (searchData.size() == 0) {
            tv_no_data_text.setVisibility(View.VISIBLE);
        } else {
            tv_no_data_text.setVisibility(View.GONE);
        }
        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unselecting here removes the member from horDatas and clears its flag and its
                // group's all-flag; unlike the list and strip clicks, this path sends no unmute
                // request.
                if (searchData.get(position).isBanned()) {
                    if (horDatas.contains(searchData.get(position))) {
                        horDatas.remove(searchData.get(position));
                    }
                    outer:
                    for (int i = 0; i < mDatas.size(); i++) {
                        for (int j = 0; j < mDatas.get(i).getMembers().size(); j++) {
                            if (mDatas.get(i).getMembers().get(j).getId().equals(searchData.get(position).getId())) {
                                mDatas.get(i).getMembers().get(j).setBanned(false);
                                mDatas.get(i).setAll(false);
                                break outer;
                            }

                        }
                    }
                    searchData.get(position).setBanned(false);
                } else {
                    boolean is = false;
                    searchData.get(position).setBanned(true);
                    horDatas.add(searchData.get(position));
                    // The searched member is already marked through the shared object. The scan
                    // then sets each fully banned group's all-flag to true, sets the flag of the
                    // group holding the first unbanned member to false and stops there, so groups
                    // after that point keep their flag.
                    outer:
                    for (int i = 0; i < mDatas.size(); i++) {
                        for (int j = 0; j < mDatas.get(i).getMembers().size(); j++) {
                            if (mDatas.get(i).getMembers().get(j).getId().equals(searchData.get(position).getId())) {
                                mDatas.get(i).getMembers().get(j).setBanned(true);
                            }
                            if (!mDatas.get(i).getMembers().get(j).isBanned()) {
                                is = false;
                                mDatas.get(i).setAll(is);
                                break outer;
                            } else {
                                is = true;
                            }
                            mDatas.get(i).setAll(is);
                        }

                    }


                }
                searchAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetChanged();
                setW();
                // Each pick closes the overlay, so only one result is toggled per search.
                hideSearchUi();
            }
        });
    }

    /**
     * 描述：隐藏搜索界面
     */
    private void hideSearchUi() {
        // Clearing searchData in place keeps the adapter, which holds that list, in step with it.
        ed_search.setText("");
        tv_no_data_text.setVisibility(View.GONE);
        if (searchAdapter != null) {
            searchData.clear();
            searchAdapter.notifyDataSetChanged();
        }
        ll_search_ui.setVisibility(View.GONE);
    }

    // 获取聊天室成员
    private void getMeContacts() {
        // The answer comes back to onResponse as request id 1.
        Map<String, String> map = new HashMap<>();
        map.put("roomId", roomId);
        BaseRequest.get("http://api.imservice.example/im/room/member/membership.json", 1, map, new BaseStringCallback(this));
    }

    // 禁言所选成员
    private void groupBanned(int i) {
        // Rebuilds the mute list from horDatas: selections x and y give userIds "x,y" and
        // muteMembers [x, y].
        muteMembers.clear();
        userIds = "";
        for (int j = 0; j < horDatas.size(); j++) {
            if (j == horDatas.size() - 1) {
                userIds = userIds + horDatas.get(j).getId();
            } else {
                userIds = userIds + horDatas.get(j).getId() + ",";
            }
            muteMembers.add(horDatas.get(j).getId());
        }
        duration = "";
        // Indexes 2 and 3 are labelled 30 minutes and 1 hour; an index matching no case leaves
        // duration empty.
        switch (i) {
            case 1:
                duration = "300000";
                break;
            case 2://30分钟
                duration = "1800000";
                break;
            case 3://1小时
                duration = "3600000";
                break;
            case 4:
                duration = "1094004736";
                break;
        }
        Map<String, String> map = new HashMap<>();
        map.put("roomId", roomId);
        map.put("memberIds", userIds);
        map.put("duration", duration);
        // The answer comes back to onResponse as request id 4.
        BaseRequest.post("http://api.imservice.example/im/room/banned/member/append.json", 4, map, null, new BaseStringCallback(this));
    }


    // 解除禁言
    private void delBanned(String uId) {
        // uId is either a single id or a comma-joined list from a group click; the answer comes
        // back as request id 5.
        Map<String, String> map = new HashMap<>();
        map.put("roomId", roomId);
        map.put("memberIds", uId);
        BaseRequest.post("http://api.imservice.example/im/room/banned/member/remove.json", 5, map, null, new BaseStringCallback(this));
    }

    /**
     * The SDK mute runs on a new thread and UI work returns via runOnUiThread; success closes the
     * screen, failure only shows a toast.
     */
    private void addMute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses the muteMembers and duration from the last groupBanned call, with
                    // duration parsed as a long.
                    EMClient.getInstance().chatroomManager().muteChatRoomMembers(roomId, muteMembers, Long.valueOf(duration));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("禁言成功");
                            RoomBannedActivity.this.finish();
                        }
                    });
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    LogUtils.e("禁言失败 =" + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("禁言失败");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Unmutes muteMembers in the SDK on a new thread and clears the list only on success; the
     * screen stays open so more changes can follow.
     */
    private void delMute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().chatroomManager().unMuteChatRoomMember(roomId, muteMembers);
                    muteMembers.clear();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("解除成功");
                        }
                    });
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    LogUtils.e("解除禁言失败 =" + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("解除失败");
                        }
                    });
                }
            }
        }).start();
    }

}
