/*
 * Lets the user pick contacts and groups from a pinyin-sorted, letter-indexed contact list, then
 * acts on the pick according to the launch extras: it creates a new group, invites the pick into
 * an existing group, forwards a stored chat message to it, or sends one contact's card to a chat.
 * The contact list comes from a server request, and onResponse (switched on request ids 1 to 4)
 * fills arrayData. Picked items are mirrored into horDatas, which backs the horizontal avatar
 * strip, while memberCount holds the head count shown on the confirm button. Each selection change
 * ends by notifying the adapters and calling setW, which resizes the strip and re-enables or
 * disables confirm. Group creation is a chain: request 2 returns the new id, then requests 3 and 4
 * add the picked people and pull the picked groups.
 */
package com.dravavex.im.ui.activity.msg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.easeui.EaseConstant;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.GetUserInfoUitls;
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.activity.chat.IForward;
import com.dravavex.im.ui.activity.contacts.group.MeGroupListActivity;
import com.dravavex.im.ui.adapter.msg.NewGroupGalleryAdapter;
import com.dravavex.im.ui.model.BaseUserEntity;
import com.dravavex.im.ui.model.MeContactsEntity;
import com.dravavex.im.utils.DpAndPxToUtils;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.PopuUtils;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.dravavex.im.utils.ui.SpaceItemDecoration;
import com.dravavex.im.widget.ForwardDialog;
import com.dravavex.im.widget.SendIDCardDialog;
import com.dravavex.im.widget.sidebar.PinyinComparator;
import com.dravavex.im.widget.sidebar.View.SideBar;
import com.dravavex.im.widget.sidebar.adapter.SidebarAdapter;
import com.dravavex.im.widget.sidebar.bean.CharacterParser;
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
 * Serves as its own sidebar, list-click and scroll listener, and passes itself to
 * BaseStringCallback so that network results arrive in onResponse and onError.
 */
public class NewGroupActivity extends BaseActivity implements SideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SidebarAdapter adapter;
    private RecyclerView id_recyclerview_horizontal;
    private LinearLayout titleLayout;
    private TextView title;
    private TextView tvDetermine, tv_search_text;
    private NewGroupGalleryAdapter horizontalAdapter;
    /**
     * Id of an existing group. When it is set and msgId and tochatid are empty, confirm invites
     * the pick into it, and a successful add or pull answers with RESULT_OK and closes.
     */
    private String groupId;
    private CharacterParser characterParser;
    /**
     * Current pick, mixing contacts (non-empty loginName) and groups (empty loginName). The strip
     * adapter is built over this list once and afterwards only notified, so the same list instance
     * must be kept.
     */
    private List<GroupMemberBean> horDatas;
    private PinyinComparator pinyinComparator;
    /**
     * Search overlay views: ll_search_ui is the overlay shown by the search button and hidden by
     * hideSearchUi.
     */
    LinearLayout ll_search_ui, ll_sousuo_ui;
    EditText ed_search;
    TextView tv_qx, tv_no_data_text;
    ListView lv_search;
    RelativeLayout rl_search_but;
    TextView tv_in_group_list;
    ImageView iv_is_all;
    RelativeLayout rl_is_all_ui;
    /**
     * toUserId is preselected when contacts load, msgId selects forward mode, tochatid selects
     * card mode, and groupToUserStatus only chooses which over-limit hint is shown.
     */
    private String groupToUserStatus, toUserId, msgId, tochatid;
    /**
     * Capacity and current size of the existing group, used only in the invite limit check.
     */
    private int groupMaxUserCount, groupUserCount;
    /**
     * Request code for the group picker; onActivityResult handles no other code.
     */
    private final int IN_GROUP = 101;
    boolean isAll = false;//是否是全选状态
    /**
     * Comma list of contact ids last built by addUser; response 4 reads it to know whether
     * response 3 will show the popup instead.
     */
    private String userIds = "";
    private int lastFirstVisibleItem = -1;
    private SidebarAdapter searchAdapter;//模糊查询适配器
    List<GroupMemberBean> searchData = new ArrayList<>();//模糊查询返回的数据
    /**
     * Stays null until contacts response 1 succeeds; most handlers index into it, and list
     * positions are one ahead of its indices because of the header row.
     */
    List<GroupMemberBean> arrayData;//获取的联系人列表
    private int count;
    /**
     * Head count for the confirm button and the limit checks: each picked contact adds 1 and each
     * picked group adds its getCount().
     */
    private int memberCount = 0;
    /**
     * Id of a group created here by response 2, kept apart from groupId, which is an existing
     * group passed in.
     */
    private String group_id;
    /**
     * Chat type passed on to IForward when a card is sent.
     */
    private int chatType;

    @Override
    public void initParms(Bundle parms) {
        // Missing string extras come back null and missing int extras come back 0, so without
        // extras the activity runs in create-group mode with a limit of 0.
        if (parms != null) {
            groupId = parms.getString("groupId");
            groupMaxUserCount = parms.getInt("groupMaxUserCount");
            groupUserCount = parms.getInt("groupUserCount");
            groupToUserStatus = parms.getString("status");
            toUserId = parms.getString("userId");
            msgId = parms.getString("msgid");
            tochatid = parms.getString("tochatid");
            chatType = parms.getInt("chatType");
        }
    }


    @Override
    public int bindLayout() {
        return R.layout.activity_new_group;
    }

    @Override
    public void initView(View view) {
        sortListView = $(R.id.blacklist);
        sideBar = $(R.id.sidrbar);
        dialog = $(R.id.dialog);
        titleLayout = $(R.id.title_layout);
        rl_search_but = $(R.id.rl_search_but);
        title = $(R.id.title_layout_catalog);
        id_recyclerview_horizontal = $(R.id.id_recyclerview_horizontal);
        ll_head_right_ui = $(R.id.ll_right_ui);
        // The confirm button is built in code and placed in the header's right area. It starts
        // disabled, and isClickDetermine enables it once memberCount reaches 1.
        tvDetermine = new TextView(this);
        tvDetermine.setText("确定(0)");
        tvDetermine.setTextColor(getResources().getColor(R.color.background));
        tvDetermine.setTextSize(14f);
        ll_head_right_ui.addView(tvDetermine);
        ll_head_right_ui.setVisibility(View.VISIBLE);
        ll_head_right_ui.setEnabled(false);
        ll_search_ui = $(R.id.ll_search_ui);
        tv_qx = $(R.id.tv_qx);
        tv_no_data_text = $(R.id.tv_no_data_text);
        lv_search = $(R.id.lv_search);
        ed_search = $(R.id.ed_search);
        ll_sousuo_ui = $(R.id.ll_sousuo_ui);
        tv_search_text = $(R.id.tv_search_text);
        sideBar.setTextView(dialog);
        // The inflated header holds the group-picker entry and the select-all row. As a list
        // header it takes position 0, which is why list positions map to arrayData with a -1
        // offset.
        View headerView = LayoutInflater.from(this).inflate(R.layout.item_choice_group, null);
        tv_in_group_list = (TextView) headerView.findViewById(R.id.tv_in_group_list);
        rl_is_all_ui = (RelativeLayout) headerView.findViewById(R.id.rl_is_all_ui);
        iv_is_all = (ImageView) headerView.findViewById(R.id.iv_is_all);
        sortListView.addHeaderView(headerView);
        // Card mode has no multi-pick, so the group picker, select-all and confirm button are
        // hidden.
        if (!TextUtils.isEmpty(tochatid)) {//名片
            tv_in_group_list.setVisibility(View.GONE);
            rl_is_all_ui.setVisibility(View.GONE);
            ll_head_right_ui.setVisibility(View.GONE);
        } else {
            tv_in_group_list.setVisibility(View.VISIBLE);
        }
        registerForContextMenu(sortListView);
    }

    @Override
    public void doBusiness(Context mContext) {

        setHeadTitleText("选择联系人");
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // horDatas must exist before the contacts request and the strip are set up, because
        // filledData adds the preselected contact to it and bindHorListview builds the strip
        // adapter on it.
        horDatas = new ArrayList<>();
        //联系人信息
        getMeContacts();
        //头像滚动条信息
        bindHorListview();
    }

    @Override
    public void setListener() {
        sideBar.setOnTouchingLetterChangedListener(this);
        sortListView.setOnItemClickListener(this);
        rl_search_but.setOnClickListener(this);
        ll_head_right_ui.setOnClickListener(this);
        ll_search_ui.setOnClickListener(this);
        tv_qx.setOnClickListener(this);
        tv_in_group_list.setOnClickListener(this);
        rl_is_all_ui.setOnClickListener(this);
        // Enter runs the search only on key-down, so a single press is not handled twice on
        // key-up. An empty query shows a hint and the key is still consumed.
        ed_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String tel = ed_search.getText().toString().trim();
                    if (TextUtils.isEmpty(tel)) {
                        showToast("请输入关键字");
                        return true;
                    }
                    findKeyToUser(tel);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qx://隐藏搜索框
                hideSearchUi();
                break;
            case R.id.rl_search_but://头像上方搜索点击
                ll_search_ui.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_right_ui://右上角确定点击
                // Mode is chosen from the three extras. groupId alone means invite, msgId alone
                // means forward, all three empty means create. Any other mix with at least one of
                // them set falls into the first branch and matches neither inner case, so nothing
                // happens.
                if (!TextUtils.isEmpty(groupId) || !TextUtils.isEmpty(msgId) || !TextUtils.isEmpty(tochatid)) {
                    if (!TextUtils.isEmpty(groupId) && TextUtils.isEmpty(msgId) && TextUtils.isEmpty(tochatid)) {//邀请进群
                        // Example: groupUserCount 480, groupMaxUserCount 500 and 25 picked people
                        // give 505 > 500, so only a hint is shown and no request is sent.
                        if (memberCount + groupUserCount > groupMaxUserCount) {
                            if (groupToUserStatus.equals("10")) {
                                showToast(getResources().getString(R.string.new_group_max_user_hint));
                            } else {
                                showToast(getResources().getString(R.string.pull_group_max_user_hint));
                            }
                            return;
                        }
                        addMember(groupId);
                    } else if (TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(msgId) && TextUtils.isEmpty(tochatid)) {//转发
                        // Forward mode: the pick is split into people and groups, and the message
                        // preview dialog is shown before anything is sent.
                        count = 0;
                        if (horDatas.size() > 0) {
                            if (horDatas.get(0) == null) {
                                showToast("选择联系人无效");
                                return;
                            }
                            GroupMemberBean bean = horDatas.get(0);
                            ArrayList<String> strings = new ArrayList<>();
                            ArrayList<String> groupStrings = new ArrayList<>();
                            strings.clear();
                            // Entries with an empty loginName are treated as groups and the rest
                            // as people. Entries with an empty id are left out of both lists.
                            for (GroupMemberBean groupMemberBean : horDatas) {
                                if (TextUtils.isEmpty(groupMemberBean.getLoginName())) {//群
                                    if (!TextUtils.isEmpty(groupMemberBean.getId()))
                                        groupStrings.add(groupMemberBean.getId());
                                } else {//人
                                    if (!TextUtils.isEmpty(groupMemberBean.getId()))
                                        strings.add(groupMemberBean.getId());
                                }
                            }
                            // The message to forward is looked up by id in the chat SDK's local
                            // store.
                            EMMessage forward_msg = EMClient.getInstance().chatManager().getMessage(msgId);
                            EMMessage.Type type = forward_msg.getType();
                            // On confirm, the message is forwarded to people with chat type 0 and
                            // to groups with the group chat type. If the user typed a note, it
                            // goes as a separate text to the same targets, and then the activity
                            // closes.
                            ForwardDialog forwardDialog = new ForwardDialog(this, R.style.dialog, forward_msg, new ForwardDialog.OnCloseListener() {
                                @Override
                                public void onClick(String submitString, boolean confirm) {
                                    if (confirm) {
                                        if (bean != null) {
                                            if (strings.size() > 0) {
                                                new IForward(msgId, strings, 0).forwardMessage();
                                                if (!TextUtils.isEmpty(submitString)) {
                                                    new IForward("", strings, 0).sendText(submitString);
                                                }
                                            }
                                            if (groupStrings.size() > 0) {
                                                new IForward(msgId, groupStrings, EaseConstant.CHATTYPE_GROUP).forwardMessage();
                                                if (!TextUtils.isEmpty(submitString)) {
                                                    new IForward("", groupStrings, EaseConstant.CHATTYPE_GROUP).sendText(submitString);
                                                }
                                            }
                                            finish();
                                        }
                                    }
                                }
                            });
                            // One recipient shows its own avatar and nickname in the dialog, while
                            // several recipients pass the whole pick.
                            if (horDatas.size() == 1) {
                                forwardDialog.setHead(horDatas.get(0).getAvatar(), horDatas.get(0).getNickname());
                            } else {
                                forwardDialog.setHead(horDatas);
                            }
                            // The preview depends on the message type. Image and video need a
                            // thumbnail URL and file needs a name before the dialog is shown, and
                            // types with no case here show no dialog at all.
                            switch (type) {
                                case TXT:
                                    if (forward_msg.getBooleanAttribute("em_is_big_expression", false)) {
                                        forwardDialog.setContent(((EMTextMessageBody) forward_msg.getBody()).getMessage()).show();
                                    } else {
                                        forwardDialog.setContent(((EMTextMessageBody) forward_msg.getBody()).getMessage()).show();
                                    }
                                    break;
                                case LOCATION:
                                    forwardDialog.setFileName(((EMLocationMessageBody) forward_msg.getBody()).getAddress()).show();
                                    break;
                                case IMAGE:
                                    String filePath = ((EMImageMessageBody) forward_msg.getBody()).getThumbnailUrl();
                                    if (filePath != null) {
                                        forwardDialog.setThumbImg(filePath).show();
                                    }
                                    break;
                                case VIDEO:
                                    String videoFilePath = ((EMVideoMessageBody) forward_msg.getBody()).getThumbnailUrl();
                                    if (videoFilePath != null) {
                                        forwardDialog.setThumbImg(videoFilePath).show();
                                    }
                                    break;
                                case FILE:
                                    String fileName = ((EMNormalFileMessageBody) forward_msg.getBody()).getFileName();
                                    if (fileName != null) {
                                        forwardDialog.setFileName(fileName).show();
                                    }
                                    break;

                            }
                        }
                    }
                } else {//创建群聊点击
                    // Create mode. A single pick is handled first: a lone group gets the size
                    // hint, while a lone contact opens a one-to-one chat instead of creating a
                    // group.
                    count = 0;//选中的联系人人数
                    if (horDatas.size() == 1) {
                        if (TextUtils.isEmpty(horDatas.get(0).getLoginName())) {
                            showToast("创建群组需3人以上");
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("userId", horDatas.get(0).getId());
                            startActivity(ChatActivity.class, bundle);
                        }
                        return;
                    }
                    // Only contacts are counted here, so picked groups do not help reach the
                    // minimum.
                    for (int i = 0; i < horDatas.size(); i++) {
                        if (!TextUtils.isEmpty(horDatas.get(i).getLoginName())) {
                            count++;
                        }
                    }
                    LogUtils.e("总人数 = " + memberCount);

                    // At least two picked contacts are required. The 500 cap matches the maxUsers
                    // sent by newGroup; for example, 2 contacts plus a group of 499 give
                    // memberCount 501, which is refused.
                    if (count > 1) {
                        if (memberCount > 500) {
                            showToast(getResources().getString(R.string.new_group_max_user_hint));
                            return;
                        }
                        newGroup();
                    } else {
                        showToast("创建群组需3人以上");
                    }
                }
                break;
            // Opens the group picker, whose choice comes back in onActivityResult under IN_GROUP.
            case R.id.tv_in_group_list:
                Bundle group = new Bundle();
                group.putString("title", "选择群组");
                startActivityForResult(MeGroupListActivity.class, group, IN_GROUP);
                break;
            // Turning select-all off subtracts one per contact. Turning it on recounts as all
            // contacts plus the getCount() of every entry already picked, computed before setIsAll
            // adds the contacts; for example, 40 contacts and one picked group of 12 give 52.
            case R.id.rl_is_all_ui://是否全选点击监听
                if (isAll) {
                    isAll = false;
                    memberCount -= arrayData.size();
                    setIsAll(isAll);
                } else {
                    isAll = true;
                    int groupMemberCount = 0;
                    for (int i = 0; i < horDatas.size(); i++) {
                        groupMemberCount += horDatas.get(i).getCount();
                    }
                    memberCount = arrayData.size() + groupMemberCount;
                    setIsAll(isAll);
                }
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("获取联系人  错误 id= " + id + "----=" + e.toString());

    }

    @Override
    public void onResponse(String response, int id) {
        switch (id) {
            case 1:
                //联系人
                try {
                    LogUtils.e("获取联系人 =" + response);
                    // A response without success leaves arrayData null and no adapter set.
                    MeContactsEntity mce = new Gson().fromJson(response, MeContactsEntity.class);
                    if (mce.isSuccess()) {
                        if (mce.getData() != null && mce.getData().size() > 0) {
                            arrayData = mce.getData();
                            // Sort letters must be filled before sorting. Sorting groups
                            // same-letter contacts together, which getPositionForSection and the
                            // floating letter bar rely on to find the start of a letter block.
                            filledData(arrayData);
                            Collections.sort(arrayData, pinyinComparator);
                            adapter = new SidebarAdapter(this, arrayData);
                            sortListView.setAdapter(adapter);
                        } else {
                            // An empty result still gets an empty list and adapter, so later
                            // handlers find a non-null arrayData.
                            arrayData = new ArrayList<>();
                            adapter = new SidebarAdapter(this, arrayData);
                            sortListView.setAdapter(adapter);
                        }
                        // Card mode passes false to setShow; every other mode passes true.
                        if (tochatid != null) {
                            adapter.setShow(false);
                        } else {
                            adapter.setShow(true);
                        }
                        // The scroll listener is attached only now, because onScroll reads
                        // arrayData.
                        sortListView.setOnScrollListener(this);
                    }
                } catch (Exception e) {
                    LogUtils.e("解析错误" + e.toString());
                }
                break;
            case 2:
                //创建群聊
                try {
                    LogUtils.e("新建群组 =" + response);

                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("success")) {

                        // data holds the new group's id, which is kept in group_id for responses 3
                        // and 4 and for startChatUI.
                        group_id = obj.getString("data");
                        // Both follow-up requests are sent at once, and each sends only if the
                        // pick contains items of its kind.
                        addUser(group_id);
                        addGroup(group_id);
                    } else {
                        showToast("创建群组失败,请重试!");
                    }
                } catch (Exception e) {
                    LogUtils.e("解析错误" + e.toString());
                }
                break;
            case 3:
                try {
                    LogUtils.e("群组 添加成员 =" + response);
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("success")) {
                        // A non-empty groupId means invite mode, which returns RESULT_OK to the
                        // caller. Otherwise the new group's info is fetched and the creation popup
                        // is shown.
                        if (!TextUtils.isEmpty(groupId)) {
                            setResult(RESULT_OK, new Intent());
                            finish();
                        } else {
                            GetUserInfoUitls.getUserGroup(group_id);
                            PopuUtils.initNewGroupPopu(NewGroupActivity.this, "确定", getResources().getString(R.string.new_group_hint));
                        }
                    } else {
                        showToast("添加失败");
                    }
                } catch (Exception e) {
                    LogUtils.e("解析错误" + e.toString());
                }
                break;
            case 4:
                //拉群
                try {
                    LogUtils.e("群组 拉群 =" + response);
                    LogUtils.e("群组 添加成员 =" + response);
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("success")) {
                        // Same invite-mode exit as response 3.
                        if (!TextUtils.isEmpty(groupId)) {
                            setResult(RESULT_OK, new Intent());
                            finish();
                        } else if (TextUtils.isEmpty(userIds)) {// 同时加了人时，弹窗由加人的回应弹出
                            GetUserInfoUitls.getUserGroup(group_id);
                            PopuUtils.initNewGroupPopu(NewGroupActivity.this, "确定", getResources().getString(R.string.new_group_hint));
                        }
                    } else {
                        showToast("添加失败");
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
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position 0 is the header row, so no floating letter bar is shown over it.
        if (firstVisibleItem == 0) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            // section comes from the contact in the top row (arrayData index firstVisibleItem-1),
            // and nextSection from the row below it (index firstVisibleItem). For example,
            // firstVisibleItem 5 reads arrayData[4] and arrayData[5].
            int section = getSectionForPosition(firstVisibleItem - 1);
            int nextSection = getSectionForPosition(firstVisibleItem);
            int nextSecPosition = getPositionForSection(+nextSection);// 获取排序的字母的首次出现位置
            if (firstVisibleItem != lastFirstVisibleItem) {

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                        .getLayoutParams();
                params.topMargin = 0;
                titleLayout.setLayoutParams(params);
                // The bar shows the sort letter of the first contact in the top row's letter
                // block.
                title.setText(arrayData.get(getPositionForSection(section)).getSortLetters());
            }

            // When the second visible row starts a new letter block, the bar is pushed up by the
            // top row's bottom edge. For example, a bar height of 60 and a child bottom of 20 give
            // topMargin -40, and once the bottom is at least 60 the margin goes back to 0.
            if (nextSecPosition == firstVisibleItem) {
                View childView = view.getChildAt(0);
                if (childView != null) {
                    int titleHeight = titleLayout.getHeight();
                    int bottom = childView.getBottom();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                            .getLayoutParams();
                    if (bottom < titleHeight) {
                        float pushedDistance = bottom - titleHeight;
                        params.topMargin = (int) pushedDistance;
                        titleLayout.setLayoutParams(params);
                    } else {
                        if (params.topMargin != 0) {
                            params.topMargin = 0;
                            titleLayout.setLayoutParams(params);
                        }
                    }
                }
            }
            lastFirstVisibleItem = firstVisibleItem - 1;
        }
    }

    // ///////////////////右侧sidebar滑动监听///////////////////////
    @Override
    public void onTouchingLetterChanged(String s) {
        // The adapter is null until contacts load. The letter's char is used as the section, and
        // -1 means no contact has that letter, so the list does not move.
        if (adapter != null) {
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                // The +1 skips the header row.
                sortListView.setSelection(position + 1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the search overlay first and leaves the activity only when the overlay is
        // hidden.
        if (ll_search_ui.getVisibility() == View.VISIBLE) {
            hideSearchUi();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 全选点击监听
     *
     * @param is
     */
    private void setIsAll(boolean is) {
        // Does not change memberCount, which the caller sets first. On, it marks every contact and
        // appends those not yet picked; the contains check keeps duplicates out. Off, it removes
        // every contact but leaves picked groups in place.
        if (is) {
            for (int i = 0; i < arrayData.size(); i++) {
                arrayData.get(i).setSelected(true);
                if (!horDatas.contains(arrayData.get(i))) {
                    horDatas.add(arrayData.get(i));
                }
            }
            iv_is_all.setImageResource(R.mipmap.icon_chose_blue);
        } else {
            for (int i = 0; i < arrayData.size(); i++) {
                arrayData.get(i).setSelected(false);
                horDatas.remove(arrayData.get(i));
            }
            iv_is_all.setImageResource(R.mipmap.icon_chose_gray);
        }
        // Both lists are refreshed, and setW resizes the strip and refreshes the confirm button.
        adapter.notifyDataSetChanged();
        horizontalAdapter.notifyDataSetChanged();
        setW();
    }

    // //////////////////为ListView填充数据///////////////////
    private void filledData(List<GroupMemberBean> data) {
        // Called with arrayData itself, so data and arrayData indices refer to the same beans.
        boolean is = true;
        for (int i = 0; i < data.size(); i++) {
            LogUtils.e("汉字转换成拼音=" + data.get(i).getNickname());
            // The first character of the converted nickname, upper-cased, becomes the sort letter.
            // For example, a result starting with "zhang" gives "Z", and one starting with "3"
            // falls to "#".
            String pinyin = characterParser.getSelling(data.get(i).getNickname());
            LogUtils.e("拼音=" + pinyin);
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                arrayData.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                arrayData.get(i).setSortLetters("#");
            }
            // The contact passed in as userId is preselected and counted, and only its first match is taken.
            // setW is skipped while the strip adapter does not exist yet.
            if (is && !TextUtils.isEmpty(toUserId) && data.get(i).getId().equals(toUserId)) {
                arrayData.get(i).setSelected(true);
                horDatas.add(arrayData.get(i));
                memberCount += 1;
                if (horizontalAdapter != null) {
                    setW();
                }
                is = false;
            }
        }
    }

    /**
     * 获取指定位置联系人的首字母
     *
     * @return
     */
    public int getSectionForPosition(int position) {
        // Returns the char code of the sort letter, for example 65 for "A" and 35 for "#". It is
        // compared as a char in getPositionForSection.
        return arrayData.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据sidebar中字母的ascill值，获取第一个字母出现的位置
     *
     * @param section
     * @return
     */
    public int getPositionForSection(int section) {
        // Linear scan that returns the first index whose upper-cased sort letter equals section,
        // or -1. It finds the start of a block only because arrayData is sorted.
        for (int i = 0; i < arrayData.size(); i++) {
            String sortStr = arrayData.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 底部头像滚动条处理
     */
    private void bindHorListview() {
        // The strip scrolls horizontally and shows the current pick as avatars.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // 设置布局管理器
        id_recyclerview_horizontal.setLayoutManager(linearLayoutManager);
        // 设置分隔线
        id_recyclerview_horizontal.addItemDecoration(new SpaceItemDecoration(5));
        LogUtils.e("宽度 =" + id_recyclerview_horizontal.getWidth());
        horizontalAdapter = new NewGroupGalleryAdapter(NewGroupActivity.this, horDatas);
        id_recyclerview_horizontal.setAdapter(horizontalAdapter);
        // Tapping an avatar removes that item from the pick. A contact with a matching id in the
        // list is unticked and select-all is cleared.
        horizontalAdapter.setOnItemClickLitener(new NewGroupGalleryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                for (int i = 0; i < arrayData.size(); i++) {
                    if (arrayData.get(i).getId().equals(horDatas.get(position).getId())) {
                        arrayData.get(i).setSelected(false);
                        adapter.notifyDataSetChanged();
                        iv_is_all.setImageResource(R.mipmap.icon_chose_gray);
                        isAll = false;
                        break;
                    }
                }
                // A group with getCount() 8 lowers memberCount by 8, and an entry whose count is 0
                // lowers it by 1.
                if (horDatas.get(position).getCount() != 0) {
                    memberCount -= horDatas.get(position).getCount();
                } else {
                    memberCount -= 1;
                }
                horDatas.remove(position);
                horizontalAdapter.notifyDataSetChanged();
                setW();
            }
        });
        // The first call runs with an empty pick, which sets the strip width to 0 and disables
        // confirm.
        setW();
    }

    /**
     * 根据已选数量调整头像滚动条宽度
     *
     */
    private void setW() {
        // Sizes are converted from dp to px. With density 2, an item is 60px and 220px is kept
        // free.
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
        // Example with a stored width of 1080 and density 2: up to 14 avatars fit (14×60 = 840 ≤
        // 860). At 15 (900 > 860) the strip is fixed at 260dp (520px) and scrolls.
        if (itemW * horDatas.size() > PW - sousuoW) {
            ViewGroup.LayoutParams lp = id_recyclerview_horizontal.getLayoutParams();

            lp.width = shuipingW;
            id_recyclerview_horizontal.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = id_recyclerview_horizontal.getLayoutParams();
            // When the strip fits, its width is n items plus 2dp each. For example, 3 avatars give
            // 3×60 + 3×4 = 192px.
            lp.width = itemW * horDatas.size() + (horDatas.size() == 0 ? 0 : jianjuW);
            id_recyclerview_horizontal.setLayoutParams(lp);
        }

        // Scrolls to the last avatar so the newest pick stays in view.
        id_recyclerview_horizontal.scrollToPosition((horDatas.size() == 0 ? 0 : horDatas.size() - 1));
        // The confirm button follows memberCount, not the number of avatars, so one picked group
        // of 8 shows 8.
        isClickDetermine(memberCount);
    }

    /**
     * 判断是否可以点击确定
     *
     * @param size 人数
     */
    private void isClickDetermine(int size) {
        // Below 1, confirm is disabled and greyed, and ll_sousuo_ui is shown in place of
        // tv_search_text. From 1 upward, the reverse applies.
        tvDetermine.setText("确定（" + size + "）");
        if (size < 1) {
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
     * 联系人列表点击监听
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, and every other position maps to arrayData index position-1.
        if (position == 0) {//屏蔽头部点击
            return;
        }
        // Card mode: a contact whose openable is 0 only gets a hint. Otherwise a send dialog opens
        // for the chat tochatid.
        if (tochatid != null) {//头像点击 发送名片
            GroupMemberBean owner = arrayData.get(position - 1);
            int openable = owner.getOpenable();
            if (openable == 0) {
                showToast("\"" + owner.getNickname() + "\"的名片未公开");
            } else {
                final String userId = owner.getId();
                // Concatenating with "" turns a null avatar or nickname into the text "null"
                // rather than passing null on.
                final String userPic = owner.getAvatar() + "";
                final String userName = owner.getNickname() + "";
                if (owner != null) {
                    final SendIDCardDialog sendIDCardDialog = new SendIDCardDialog(this, R.style.dialog, userName, new SendIDCardDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                // IForward is given an empty message id and no target list; the
                                // card is sent to tochatid with this screen's chatType.
                                IForward iforward = new IForward("", null, chatType);
                                iforward.sendCardTextMessage(userId, userPic, userName, tochatid);
                                finish();
                            }
                        }
                    });
                    try {
                        // The recipient is looked up in the local database. A non-empty loginName
                        // shows the nickname, otherwise the name. If the lookup finds nothing or
                        // throws, the raw tochatid is shown with an empty avatar.
                        BaseUserEntity receiver = DBUtils.queryUser(tochatid);
                        DBUtils.loadAllUser();
                        if (receiver != null) {
                            if (!TextUtils.isEmpty(receiver.getLoginName())) {
                                sendIDCardDialog.setSendTo(receiver.getAvatar(), receiver.getNickname()).show();
                            } else {
                                sendIDCardDialog.setSendTo(receiver.getAvatar(), receiver.getName()).show();
                            }
                        } else {
                            sendIDCardDialog.setSendTo("", tochatid).show();
                        }

                    } catch (Exception e) {
                        sendIDCardDialog.setSendTo("", tochatid).show();
                    }
                }

            }
        } else {        //选人监听
            // Picking: after adding, isAll becomes true only if every contact is now in the pick,
            // because the loop stops at the first one missing. For example, with 3 contacts,
            // picking the third turns the select-all icon blue.
            if (!arrayData.get(position - 1).isSelected()) {//点击成员选中的情况
                arrayData.get(position - 1).setSelected(true);
                horDatas.add(arrayData.get(position - 1));
                for (int i = 0; i < arrayData.size(); i++) {
                    if (!horDatas.contains(arrayData.get(i))) {
                        isAll = false;
                        break;
                    } else {
                        isAll = true;
                    }
                }
                if (isAll) {
                    iv_is_all.setImageResource(R.mipmap.icon_chose_blue);
                }
                memberCount += 1;
                horizontalAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                setW();
            } else {                                      //点击成员非选中的情况
                // Unpicking always clears the select-all state and takes 1 off memberCount.
                arrayData.get(position - 1).setSelected(false);
                iv_is_all.setImageResource(R.mipmap.icon_chose_gray);
                isAll = false;
                horDatas.remove(arrayData.get(position - 1));
                memberCount -= 1;
                horizontalAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                setW();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IN_GROUP:
                    if (data != null) {
                        // The picked group comes back as a serializable extra under "group".
                        GroupMemberBean gmb = (GroupMemberBean) data.getExtras().getSerializable("group");
                        boolean is = false;
                        // is ends up true only when the loop finishes without an id match. For
                        // example, with a pick of [A, B], B is refused and C is accepted. An empty
                        // pick never enters the loop, which is why it is set true separately.
                        for (int i = 0; i < horDatas.size(); i++) {
                            if (horDatas.get(i).getId().equals(gmb.getId())) {
                                is = false;
                                break;
                            } else {
                                is = true;
                            }
                        }
                        if (horDatas.size() == 0) {
                            is = true;
                        }
                        if (is) {
                            // The group adds its getCount() members to the head count.
                            memberCount += gmb.getCount();
                            horDatas.add(gmb);
                            horizontalAdapter.notifyDataSetChanged();
                            setW();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 根设置的key搜索用户
     *
     * @param key 搜索的关键字
     */
    private void findKeyToUser(String key) {
        // Case-sensitive substring match on nicknames. Each search builds a new list and adapter
        // that reuse the same bean objects as arrayData.
        searchData = new ArrayList<>();
        for (int i = 0; i < arrayData.size(); i++) {
            if (arrayData.get(i).getNickname().contains(key)) {
                searchData.add(arrayData.get(i));
            }
        }
        searchAdapter = new SidebarAdapter(this, searchData);
        searchAdapter.setShow(true);
        searchAdapter.setShowTitle(false);
        lv_search.setAdapter(searchAdapter);
        if (searchData.size() == 0) {
            tv_no_data_text.setVisibility(View.VISIBLE);
        } else {
            tv_no_data_text.setVisibility(View.GONE);
        }
        // A tap toggles the pick from the bean's selected flag before it is flipped. The id loop
        // then flips the flag on the shared bean, so the flag changes once.
        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (searchData.get(position).isSelected()) {
                    horDatas.remove(searchData.get(position));
                    memberCount -= 1;
                } else {
                    horDatas.add(searchData.get(position));
                    memberCount += 1;
                }
                for (int i = 0; i < arrayData.size(); i++) {
                    if (arrayData.get(i).getId().equals(searchData.get(position).getId())) {
                        if (arrayData.get(i).isSelected()) {
                            arrayData.get(i).setSelected(false);
                        } else {
                            arrayData.get(i).setSelected(true);
                        }
                        break;
                    }
                }
                // select-all is recomputed the same way as in onItemClick, and the overlay closes
                // after each pick.
                for (int i = 0; i < arrayData.size(); i++) {
                    if (!horDatas.contains(arrayData.get(i))) {
                        isAll = false;
                        break;
                    } else {
                        isAll = true;
                    }
                }
                if (isAll) {
                    iv_is_all.setImageResource(R.mipmap.icon_chose_blue);
                } else {
                    iv_is_all.setImageResource(R.mipmap.icon_chose_gray);
                }
                adapter.notifyDataSetChanged();
                horizontalAdapter.notifyDataSetChanged();
                setW();
                hideSearchUi();
            }
        });
    }

    /**
     * 隐藏搜索框，并清除搜索返回的数据
     */
    private void hideSearchUi() {
        // Clears the query and empties the list behind the search adapter, so old results are gone
        // the next time the overlay opens. The adapter is null before the first search.
        ed_search.setText("");
        tv_no_data_text.setVisibility(View.GONE);
        if (searchAdapter != null) {
            searchData.clear();
            searchAdapter.notifyDataSetChanged();
        }
        ll_search_ui.setVisibility(View.GONE);
    }

    /**
     * 跳转到群聊天界面
     */
    public void startChatUI() {
        // Opens the group chat for the group created here, using group_id, and closes the picker.
        Bundle bundle = new Bundle();
        bundle.putInt("chatType", EaseConstant.CHATTYPE_GROUP);
        bundle.putString("userId", group_id);
        startActivity(ChatActivity.class, bundle);
        finish();
    }

    /**
     * 第一个请求 获取联系人
     */
    private void getMeContacts() {
        // An empty key is sent, and id 1 routes the reply to the contacts branch of onResponse.
        Map<String, String> params = new HashMap<>();
        params.put("key", "");
        BaseRequest.post("https://api.chat-service.example/im/buddy/find.json", 1, params, null, new BaseStringCallback(this));
    }

            /*
            第二个请求 创建群组
             */

    private void newGroup() {
        // Creates a group with a fixed name and description. maxUsers "500" matches the cap
        // checked before this call, and the reply comes back as id 2.
        Map<String, String> params = new HashMap<>();
        params.put("name", "群聊");
        params.put("descr", "什么也没有");
        params.put("maxUsers", "500");
        params.put("openable", "1");
        params.put("joinConfirm", "1");
        params.put("inviteConfirm", "1");
        params.put("allowInvites", "1");
        BaseRequest.post("https://api.chat-service.example/im/group/create.json", 2, params, null, new BaseStringCallback(this));
    }

    /**
     * 群组 添加成员
     */

    private void addUser(String groupId) {
        // Builds a comma list of contact ids only. For example, [g1, u1, u2] gives "u1,u2".
        // Nothing is sent when the pick has no contacts, and the reply comes back as id 3.
        userIds = "";
        for (int i = 0; i < horDatas.size(); i++) {
            if (!TextUtils.isEmpty(horDatas.get(i).getLoginName())) {
                if (i == horDatas.size() - 1) {
                    userIds = userIds + horDatas.get(i).getId();
                } else {
                    userIds = userIds + horDatas.get(i).getId() + ",";
                }
            }
        }
        if (!TextUtils.isEmpty(userIds)) {
            Map<String, String> params = new HashMap<>();
            params.put("groupId", groupId);
            params.put("memberIds", userIds);
            BaseRequest.post("https://api.chat-service.example/im/group/member/join.json", 3, params, null, new BaseStringCallback(this));
        }
    }

    /**
     * 添加成员总方法
     *
     * @param groupId 群id
     */
    private void addMember(String groupId) {
        // Invite mode sends both requests, and each goes out only if the pick holds items of its
        // kind.
        addUser(groupId);
        addGroup(groupId);
    }

    /**
     * 群组 拉群
     */
    private void addGroup(String groupId) {
        // Builds a comma list of group ids, meaning entries with an empty loginName. For example,
        // [u1, g1, g2] gives "g1,g2". A pull request with a fixed description is sent only if the
        // list is non-empty, and the reply comes back as id 4.
        String groupIds = "";
        for (int i = 0; i < horDatas.size(); i++) {
            LogUtils.e("horDatas.getgetLoginName" + horDatas.get(i).getLoginName());
            if (TextUtils.isEmpty(horDatas.get(i).getLoginName())) {
                if (i == horDatas.size() - 1) {
                    groupIds = groupIds + horDatas.get(i).getId();
                } else {
                    groupIds = groupIds + horDatas.get(i).getId() + ",";
                }
            }
        }
        if (!TextUtils.isEmpty(groupIds)) {
            Map<String, String> params = new HashMap<>();
            params.put("groupId", groupId);
            params.put("groupIds", groupIds);
            params.put("descr", "有人申请拉群");
            BaseRequest.post("https://api.chat-service.example/im/group/apply/pull.json", 4, params, null, new BaseStringCallback(this));

        }

    }
}
