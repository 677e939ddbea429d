/*
 * Shows a group's members in sections fetched from the server, lets the user mark members to mute,
 * and unmutes members as they are unmarked. doBusiness sends request 1, and its reply builds the
 * expandable list and a horizontal strip (horDatas) of the members whose isBanned flag is set.
 * Clicks on a section header, a member, a strip item or a search result keep each member's flag,
 * its section's all flag and horDatas in step, and then setW resizes the strip and updates the
 * confirm button. Confirm opens a duration picker, and its result makes groupBanned post request
 * 4; on success addMute mutes the same ids through the Hyphenate SDK and closes the screen.
 * Unmarking a banned member posts request 5 through delBanned, and on success delMute unmutes
 * through the SDK, with muteMembers carrying the ids from each request to its SDK call.
 */
package com.dravavex.im.ui.activity.contacts.group;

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
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.adapter.contacts.GroupBannedAdapter;
import com.dravavex.im.ui.adapter.contacts.GroupBannedSearchAdapter;
import com.dravavex.im.ui.adapter.msg.NewGroupGalleryAdapter;
import com.dravavex.im.ui.model.GroupBannedEntity;
import com.dravavex.im.utils.DpAndPxToUtils;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.dravavex.im.utils.ui.SpaceItemDecoration;
import com.dravavex.im.widget.sidebar.PinyinComparator;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * Introduce: 群组禁言页面
 */

public class GroupBannedActivity extends BaseActivity {

    TextView tv_qx;
    RelativeLayout rl_search_but;
    LinearLayout ll_sousuo_ui, ll_search_ui;
    ExpandableListView elv_member_list;
    EditText ed_search;
    TextView tv_no_data_text;
    private PinyinComparator pinyinComparator;

    /**
     * Horizontal strip that shows horDatas; setW sizes its width to the number of marked members.
     */
    private RecyclerView id_recyclerview_horizontal;
    private NewGroupGalleryAdapter horizontalAdapter;
    private GroupBannedSearchAdapter searchAdapter;
    /**
     * tvDetermine is the confirm label built in initView; isClickDetermine rewrites it with the
     * marked count.
     */
    private TextView tv_search_text, tvDetermine;

    private final int IN_GROUP = 101;
    private String groupId;
    /**
     * Comma-joined member ids sent as memberIds in the mute and remove requests.
     */
    private String userIds = "";
    /**
     * Mute length in milliseconds as a string, set by groupBanned and parsed to a long by addMute
     * on its worker thread.
     */
    private String duration;

    GroupBannedAdapter mAdapter;                    //联系人适配器
    ListView lv_search;                            //全局搜索结果
    /**
     * Sections from the reply to request 1; stays null until that reply is parsed.
     */
    List<GroupBannedEntity.DataBean> mDatas;        //网络联系人实体
    List<GroupMemberBean> searchData = new ArrayList<>();    //搜索初始化数据
    /**
     * Marked members, the same objects held in mDatas, so a flag changed through either list shows
     * in both.
     */
    private List<GroupMemberBean> horDatas;

    /**
     * Holds the ids for the next SDK mute or unmute call. It is filled before the server request
     * and read once the server replies. An unmute reply is read with the ids of its own request in
     * here, and the ids held before come back after it.
     */
    private List<String> muteMembers = new ArrayList<>();

    @Override
    public void initParms(Bundle parms) {
        // Without a bundle groupId stays null and is passed unchanged to every request.
        if (parms != null) {
            groupId = parms.getString("groupId");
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
        //确定
        ll_head_right_ui = $(R.id.ll_right_ui);
        // The confirm button is created in code and added to the header's right area, which starts
        // disabled with a count of 0.
        tvDetermine = new TextView(this);
        tvDetermine.setText("确定(0)");
        tvDetermine.setTextColor(getResources().getColor(R.color.background));
        tvDetermine.setTextSize(14);
        ll_head_right_ui.addView(tvDetermine);
        ll_head_right_ui.setVisibility(View.VISIBLE);
        ll_head_right_ui.setEnabled(false);

        //全局搜索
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
        setHeadTitleText("选择群成员");
        // The list adapter, strip and horDatas exist only after the reply to this request arrives.
        getMeContacts();//群禁言 获取联系人
    }

    @Override
    public void setListener() {
        rl_search_but.setOnClickListener(this);
        ll_head_right_ui.setOnClickListener(this);
        ll_search_ui.setOnClickListener(this);
        tv_qx.setOnClickListener(this);
        ed_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down Enter event searches; returning true consumes it whether or
                // not a keyword was typed.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    String keyword = ed_search.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        showToast("请输入关键字");
                    } else {
                        findKeyToUser(keyword);
                    }
                    return true;
                }
                return false;
            }
        });

        elv_member_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                // A fully marked section is cleared as a whole, and its members that were banned
                // are unmuted in one request.
                if (mDatas.get(groupPosition).isAll()) {
                    mDatas.get(groupPosition).setAll(false);
                    userIds = "";
                    muteMembers.clear();
                    for (int i = 0; i < mDatas.get(groupPosition).getMembers().size(); i++) {
                        String userid = mDatas.get(groupPosition).getMembers().get(i).getId();
                        if (mDatas.get(groupPosition).getMembers().get(i).isBanned()) {
                            // Example: members a (banned), b (not), c (banned) give userIds "a,c"
                            // and muteMembers [a, c].
                            if (i == mDatas.get(groupPosition).getMembers().size() - 1) {
                                userIds = userIds + userid;
                            } else {
                                userIds = userIds + userid + ",";
                            }
                            muteMembers.add(userid);
                        }
                        mDatas.get(groupPosition).getMembers().get(i).setBanned(false);
                        // Each cleared member is removed from the strip by id, at its first match
                        // only.
                        for (int j = 0; j < horDatas.size(); j++) {
                            if (horDatas.get(j).getId().equals(userid)) {
                                horDatas.remove(j);
                                break;
                            }
                        }
                    }
                    // delBanned sends nothing when userIds is empty, for example when no member of
                    // the section was banned.
                    delBanned(userIds);
                } else {
                    mDatas.get(groupPosition).setAll(true);
                    for (int i = 0; i < mDatas.get(groupPosition).getMembers().size(); i++) {
                        mDatas.get(groupPosition).getMembers().get(i).setBanned(true);
                        // The contains check keeps each member in the strip once when a section is
                        // marked again.
                        if (!horDatas.contains(mDatas.get(groupPosition).getMembers().get(i))) {
                            horDatas.add(mDatas.get(groupPosition).getMembers().get(i));
                        }
                    }
                }
                setW();
                mAdapter.notifyDataSetChanged();
                // Returning true marks the header click as handled, so the section neither
                // collapses nor expands and stays as onResponse opened it.
                return true;
            }
        });

        elv_member_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Marking a member changes only local state; nothing is sent until the duration is
                // picked.
                if (!mDatas.get(groupPosition).getMembers().get(childPosition).isBanned()) {
                    mDatas.get(groupPosition).getMembers().get(childPosition).setBanned(true);
                    horDatas.add(mDatas.get(groupPosition).getMembers().get(childPosition));
                    // The section's all flag becomes true only if every member of the section is
                    // now marked.
                    boolean is = true;
                    for (int i = 0; i < mDatas.get(groupPosition).getMembers().size(); i++) {
                        if (!mDatas.get(groupPosition).getMembers().get(i).isBanned()) {
                            is = false;
                            break;
                        }
                    }
                    mDatas.get(groupPosition).setAll(is);
                } else {
                    // A banned member that is unmarked is unmuted at once with a request for just
                    // its own id.
                    userIds = "";
                    muteMembers.clear();
                    if (mDatas.get(groupPosition).getMembers().get(childPosition).isBanned()) {
                        muteMembers.add(mDatas.get(groupPosition).getMembers().get(childPosition).getId());
                        userIds = mDatas.get(groupPosition).getMembers().get(childPosition).getId();
                    }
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
            case R.id.ll_right_ui:
                // Request code 1 is the one onActivityResult checks before reading the picked
                // duration.
                startActivityForResult(GroupBannedChatActivity.class, new Bundle(), 1);
                break;

        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Failures are only logged, so local flags cleared before a remove request stay cleared.
        LogUtils.e("群禁言 获取联系人  错误 id= " + id + "----=" + e.toString());
    }

    @Override
    public void onResponse(String response, int id) {
        // The cases match the ids passed by getMeContacts (1), groupBanned (4) and delBanned (5).
        switch (id) {
            case 1://群禁言 获取联系人
                try {
                    LogUtils.e("群禁言  获取联系人 =" + response);
                    Gson gson = new Gson();
                    // A parse failure is caught below and logged, and the list is then never
                    // filled.
                    GroupBannedEntity bannedEntity = gson.fromJson(response, GroupBannedEntity.class);
                    if (bannedEntity.isSuccess()) {
                        if (bannedEntity.getData() != null) {
                            mDatas = bannedEntity.getData();
                            mAdapter = new GroupBannedAdapter(this, mDatas);

                            // This loop only clears the all flag of a section that has an unbanned
                            // member; every other section keeps the flag as parsed.
                            for (int i = 0; i < mDatas.size(); i++) {
                                for (int j = 0; j < mDatas.get(i).getMembers().size(); j++) {
                                    if (!mDatas.get(i).getMembers().get(j).isBanned()) {
                                        mDatas.get(i).setAll(false);
                                        break;
                                    }
                                }
                            }

                            elv_member_list.setGroupIndicator(null);//分组的指示器
                            elv_member_list.setAdapter(mAdapter);
                            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                                elv_member_list.expandGroup(i); //默认展开分组项
                            }

                            // The strip is built after mDatas is set because bindHorListview reads
                            // it.
                            bindHorListview();  //绑定水平RecyclerView数据
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e("解析错误" + e.toString());
                }
                break;
            case 4://禁言
                try {
                    LogUtils.e("群组 禁言 =" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing success key throws inside getBoolean, so the exception is logged
                    // and the SDK call is skipped.
                    if (jsonObject.getBoolean("success")) {
                        addMute();
                    }
                } catch (Exception e) {
                    LogUtils.e("解析错误" + e.toString());
                }
                break;
            case 5://解除禁言
                try {
                    LogUtils.e("群组 禁言 =" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        // When this reply comes through delBanned's callback, muteMembers refers
                        // to that request's own ids while delMute captures it.
                        delMute();
                    }
                } catch (Exception e) {
                    LogUtils.e("解析错误" + e.toString());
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
        // Back closes an open search panel first and leaves the screen only when no panel is
        // showing.
        if (ll_search_ui.getVisibility() == View.VISIBLE) {
            hideSearchUi();
        } else {
            super.onBackPressed();
        }
    }

    //选择禁言时长后的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            // Without an index extra the value is -1, which matches no case in groupBanned and
            // leaves duration empty.
            int index = data.getIntExtra("index", -1);
            groupBanned(index);//群禁言
        }
    }

    private void bindHorListview() {
        //绑定水平RecyclerView数据
        horDatas = new ArrayList<GroupMemberBean>();
        for (int i = 0; i < mDatas.size(); i++) {
            for (int j = 0; j < mDatas.get(i).getMembers().size(); j++) {
                if (mDatas.get(i).getMembers().get(j).isBanned()) {
                    horDatas.add(mDatas.get(i).getMembers().get(j));
                }
            }
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(GroupBannedActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        id_recyclerview_horizontal.setLayoutManager(linearLayoutManager);
        // The decoration is added each time this method runs, which is once per reply to request
        // 1.
        id_recyclerview_horizontal.addItemDecoration(new SpaceItemDecoration(5));
        LogUtils.e("宽度 =" + id_recyclerview_horizontal.getWidth());
        horizontalAdapter = new NewGroupGalleryAdapter(GroupBannedActivity.this, horDatas);
        id_recyclerview_horizontal.setAdapter(horizontalAdapter);
        // 设置item点击监听器
        horizontalAdapter.setOnItemClickLitener(new NewGroupGalleryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                for (int i = 0; i < mDatas.size(); i++) {
                    for (int j = 0; j < mDatas.get(i).getMembers().size(); j++) {
                        String id = mDatas.get(i).getMembers().get(j).getId();
                        // Every section is scanned; the inner break ends only the current section.
                        if (horDatas.get(position).getId().equals(id)) {
                            mDatas.get(i).setAll(false);

                            muteMembers.clear();
                            muteMembers.add(horDatas.get(position).getId());
                            // muteMembers is set just before, so delBanned snapshots this id, and
                            // a remove request is sent only if the member is still banned.
                            if (horDatas.get(position).isBanned()) {
                                delBanned(horDatas.get(position).getId());
                            }
                            mDatas.get(i).getMembers().get(j).setBanned(false);
                            break;
                        }
                    }
                }
                // The strip item is removed after the scan because the scan reads
                // horDatas.get(position).
                horDatas.remove(position);
                mAdapter.notifyDataSetChanged();
                setW();
            }
        });
        setW();
    }

    private void setW() {
        horizontalAdapter.notifyDataSetChanged();

        // The strip gets one item width per member plus gaps, up to a fixed maximum once the
        // members would crowd out the search area.
        int itemW = DpAndPxToUtils.dip2px(30, this);
        int sousuoW = DpAndPxToUtils.dip2px(110, this);//搜索X固定点宽度
        int shuipingW = DpAndPxToUtils.dip2px(260, this);
        int jianjuW = DpAndPxToUtils.dip2px(2, this) * horDatas.size();

        int PW = SharePreferenceUtil.getWidth();
        LogUtils.e(" itemW=" + itemW);
        LogUtils.e("sousuoW =" + sousuoW);
        LogUtils.e("shuipingW =" + shuipingW);
        LogUtils.e("PW =" + PW);
        LogUtils.e("itemW*horDatas.size() =" + horDatas.size() * itemW);
        LogUtils.e("PW-jianjuW-sousuoW =" + (PW - sousuoW));

        // Example if dip2px returned its argument and PW were 720: 3 members give 90, under 610,
        // so the width is 90 + 6 = 96; 21 members give 630, over 610, so the width is fixed at
        // 260.
        if (horDatas.size() * itemW > PW - sousuoW) {
            ViewGroup.LayoutParams lp = id_recyclerview_horizontal.getLayoutParams();
            lp.width = shuipingW;
            id_recyclerview_horizontal.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = id_recyclerview_horizontal.getLayoutParams();
            int kuandu = 0;
            // With no members the gap term is zero, so the width becomes 0.
            if (horDatas.size() == 0) {
                kuandu = 0;
            } else {
                kuandu = jianjuW;
            }
            lp.width = horDatas.size() * itemW + kuandu;
            id_recyclerview_horizontal.setLayoutParams(lp);
        }
        int tiaozhuan = 0;
        if (horDatas.size() == 0) {
            tiaozhuan = 0;
        } else {
            // Scrolls to the last item so the newest mark is in view, or to 0 when the strip is
            // empty.
            tiaozhuan = horDatas.size() - 1;
        }
        id_recyclerview_horizontal.scrollToPosition(tiaozhuan);

        isClickDetermine(horDatas.size());//确定是否可以点击
    }

    /**
     * Besides the count and enabled state, swaps the search placeholder for the strip's search
     * text once any member is marked.
     */
    private void isClickDetermine(int size) {
        tvDetermine.setText("确定（" + size + "）");
        if (size == 0) {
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

    private void findKeyToUser(String key) {
        searchData = new ArrayList<GroupMemberBean>();
        // Matching uses String.contains on the nickname, so it is a case-sensitive substring
        // match; before the members arrive mDatas is null and the result is empty.
        for (int i = 0; mDatas != null && i < mDatas.size(); i++) {
            for (int j = 0; j < mDatas.get(i).getMembers().size(); j++) {
                if (mDatas.get(i).getMembers().get(j).getNickname().contains(key)) {
                    searchData.add(mDatas.get(i).getMembers().get(j));
                }
            }
        }

        // A new adapter and a new result list are created for each search.
        searchAdapter = new GroupBannedSearchAdapter(searchData, GroupBannedActivity.this);
        lv_search.setAdapter(searchAdapter);
        if (searchData.size() == 0) {
            tv_no_data_text.setVisibility(View.VISIBLE);
        } else {
            tv_no_data_text.setVisibility(View.GONE);
        }

        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unmarking from the search results changes local state only; this path sends no
                // remove request.
                if (searchData.get(position).isBanned()) {
                    if (horDatas.contains(searchData.get(position))) {
                        horDatas.remove(searchData.get(position));
                    }
                    // The labeled loop stops at the first member with the same id.
                    searchLoop:
                    for (int i = 0; i < mDatas.size(); i++) {
                        for (int j = 0; j < mDatas.get(i).getMembers().size(); j++) {
                            if (mDatas.get(i).getMembers().get(j).getId().equals(searchData.get(position).getId())) {
                                mDatas.get(i).getMembers().get(j).setBanned(false);
                                mDatas.get(i).setAll(false);
                                break searchLoop;
                            }
                        }
                    }
                    searchData.get(position).setBanned(false);
                } else {
                    searchData.get(position).setBanned(true);
                    horDatas.add(searchData.get(position));

                    // stops at the first member that is not banned
                    bannedLoop:
                    for (int i = 0; i < mDatas.size(); i++) {
                        for (int j = 0; j < mDatas.get(i).getMembers().size(); j++) {
                            if (mDatas.get(i).getMembers().get(j).getId().equals(searchData.get(position).getId())) {
                                mDatas.get(i).getMembers().get(j).setBanned(true);
                            }
                            boolean is = true;
                            if (!mDatas.get(i).getMembers().get(j).isBanned()) {
                                is = false;
                                mDatas.get(i).setAll(is);
                                break bannedLoop;
                            }
                            mDatas.get(i).setAll(is);
                        }
                    }
                }
                searchAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetChanged();
                setW();
                // The panel closes after every pick, so each search marks or unmarks one member.
                hideSearchUi();
            }
        });
    }

    private void hideSearchUi() {
        ed_search.setText("");
        tv_no_data_text.setVisibility(View.GONE);
        // searchData is cleared only once an adapter shows it, then the adapter is told the list
        // is empty.
        if (searchAdapter != null) {
            searchData.clear();
            searchAdapter.notifyDataSetChanged();
        }
        ll_search_ui.setVisibility(View.GONE);
    }

    //群禁言 获取联系人
    private void getMeContacts() {
        // Request id 1 routes the reply to the member-parsing case of onResponse.
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        map.put("orgId", "");
        BaseRequest.get("https://api.chat.example/im/group/member/org.json", 1, map, new BaseStringCallback(this));
    }

    //======================群禁言==================//
    private void groupBanned(int index) {
        muteMembers.clear();
        userIds = "";
        // Example: strip members a, b, c give userIds "a,b,c" and muteMembers [a, b, c].
        for (int i = 0; i < horDatas.size(); i++) {
            if (i == horDatas.size() - 1) {
                userIds = userIds + horDatas.get(i).getId();
            } else {
                userIds = userIds + horDatas.get(i).getId() + ",";
            }
            muteMembers.add(horDatas.get(i).getId());
        }

        duration = "";
        // 1 is five minutes, 2 thirty minutes and 3 one hour; any other index leaves duration
        // empty.
        switch (index) {
            case 1://5分钟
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

        Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        map.put("memberIds", userIds);//被禁言的id, 多个逗号隔开
        map.put("duration", duration);//禁言时长（毫秒）
        // Request id 4 routes the reply to addMute, which reuses muteMembers and duration as set
        // here.
        BaseRequest.post("https://api.chat.example/im/group/banned/member/append.json", 4, map, null, new BaseStringCallback(this));
    }

    private void delBanned(String userId) {
        // An empty id string sends no request.
        if (!TextUtils.isEmpty(userId)) {
            // Copies the ids held now, so later clicks that clear or refill muteMembers do not
            // change the ids this reply unmutes.
            final List<String> members = new ArrayList<>(muteMembers);
            Map<String, String> map = new HashMap<String, String>();
            map.put("groupId", groupId);
            map.put("memberIds", userId);
            BaseRequest.post("https://api.chat.example/im/group/banned/member/remove.json", 5, map, null, new BaseStringCallback(this) {
                @Override
                public void onResponse(String response, int id) {
                    // muteMembers points at this request's snapshot only while super.onResponse
                    // runs and is then restored to the list it held before.
                    List<String> pending = muteMembers;
                    muteMembers = members;
                    super.onResponse(response, id);
                    muteMembers = pending;
                }
            });
        }
    }

    //用户账号被禁言
    private void addMute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The blocking SDK call runs off the UI thread and reads muteMembers and
                    // duration when the thread runs; the screen closes only after it succeeds.
                    EMClient.getInstance().groupManager().muteGroupMembers(groupId, muteMembers, Long.valueOf(duration));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("禁言成功");
                            finish();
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

    //账号禁言被解除
    private void delMute() {
        // The list held now is captured, so the ids unmuted are those set for this reply even if
        // muteMembers is reassigned later.
        final List<String> members = muteMembers;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().groupManager().unMuteGroupMembers(groupId, members);
                    // members is cleared only after a successful SDK unmute.
                    members.clear();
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
                        }
                    });
                }
            }
        }).start();
    }
}
