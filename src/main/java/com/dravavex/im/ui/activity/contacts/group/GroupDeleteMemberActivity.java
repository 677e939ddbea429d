/*
 * Shows a group's members in a letter-sorted list and lets the user pick members to remove from
 * the group, then sends the removal request. The member list arrives from a GET request (callback
 * id 1); each member gets a sort letter from the pinyin of its nickname, and the list is sorted
 * and bound to the main list under a "select all" header row. Picks from the main list, the search
 * results and the horizontal chip row all update both `arrayData` (each member's selected flag)
 * and `horDatas` (the chosen members, one entry per member). `setW` then resizes the chip row and
 * refreshes the confirm button. The confirm button posts the chosen ids (callback id 3), and on
 * success the screen finishes with RESULT_OK.
 */
package com.dravavex.im.ui.activity.contacts.group;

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
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.adapter.msg.NewGroupGalleryAdapter;
import com.dravavex.im.ui.model.GroupAttornEntity;
import com.dravavex.im.utils.ButtontimeUtil;
import com.dravavex.im.utils.DpAndPxToUtils;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.NetStatusUtil;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.dravavex.im.utils.ui.SpaceItemDecoration;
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

public class GroupDeleteMemberActivity extends BaseActivity implements SideBar.OnTouchingLetterChangedListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private final int IN_GROUP = 101;
    private SideBar sideBar;
    private TextView dialog;
    private SidebarAdapter adapter;
    private SidebarAdapter searchAdapter;
    private ListView sortListView;
    private List<GroupMemberBean> horDatas;
    /**
     * Sorted members from the server, or an empty list when the server returns none; stays null
     * until the member request succeeds. Its index is one less than the list position, because the
     * header row takes position 0.
     */
    List<GroupMemberBean> arrayData;
    private LinearLayout titleLayout;
    private TextView title;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private RecyclerView id_recyclerview_horizontal;
    private TextView tvDetermine;
    EditText ed_search;
    ListView lv_search;
    LinearLayout ll_search_ui;
    RelativeLayout rl_search_but;
    TextView tv_qx;
    LinearLayout ll_sousuo_ui;
    private TextView tv_search_text;
    ImageView tv_is_all;
    TextView tv_no_data_text;
    /**
     * Comma-joined ids of the members picked for removal, rebuilt on each confirm click.
     */
    private String userIds = "";
    private NewGroupGalleryAdapter horizontalAdapter;
    private String groupId = "";
    /**
     * Tracks whether the header row last chose select-all, so the next header tap knows whether to
     * select or clear every member.
     */
    boolean is_all = false;
    /**
     * Holds the previous first visible position, so `onScroll` resets the floating title's margin
     * and text only when the top row changes.
     */
    private int lastFirstVisibleItem = -1;
    /**
     * Search matches; they are the same member objects as in `arrayData`, so their selected flags
     * match the main list.
     */
    List<GroupMemberBean> searchData = new ArrayList<>();

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            // With no bundle, `groupId` stays the empty string and the member request is sent with
            // it.
            groupId = parms.getString("groupId");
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
        // Confirm button area in the page header; it starts disabled and `isClickDetermine`
        // enables it once at least one member is picked.
        ll_head_right_ui = $(R.id.ll_right_ui);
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
        ll_sousuo_ui = $(R.id.ll_sousuo_ui);
        tv_search_text = $(R.id.tv_search_text);
        sideBar.setTextView(dialog);
        //添加head
        LayoutInflater factory = LayoutInflater.from(this);
        View headerView = factory.inflate(R.layout.item_delete_group_member_head, null);
        tv_is_all = (ImageView) headerView.findViewById(R.id.tv_is_all);
        // The header row sits at list position 0, so every list position that maps to a member
        // must be reduced by one before indexing `arrayData`.
        sortListView.addHeaderView(headerView);
        registerForContextMenu(sortListView);
    }


    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("删除成员");
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // The member request is asynchronous; `bindHorListview` runs right after and calls `setW`
        // while `arrayData` may still be null, which is why `setW` checks for null.
        getGroupMember();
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
        ed_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean dispose = false;
                // Only the key-down half of Enter runs the search; returning true consumes the
                // event so the edit field does not also handle Enter.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String keyword = ed_search.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        showToast("请输入关键字");
                    } else {
                        findKeyToUser(keyword);
                    }
                    dispose = true;
                }
                return dispose;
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
                // The double-click guard stops a second removal request from being posted while
                // the first may still be pending.
                if (!ButtontimeUtil.isFastDoubleClick()) {
                    delMember();
                }
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("获取群成员  错误 id= " + id + "----=" + e.toString());
    }

    @Override
    public void onResponse(String response, int id) {
        switch (id) {
            case 1://获取成员
                try {
                    LogUtils.e("获取群成员 =" + response);
                    GroupAttornEntity attornEntity = new Gson().fromJson(response, GroupAttornEntity.class);
                    // When the response parses but reports failure, no adapter is set and the
                    // scroll listener is not attached, so the floating title never shows.
                    if (attornEntity.isSuccess()) {
                        if (attornEntity.getData().getContent() != null && attornEntity.getData().getContent().size() > 0) {
                            arrayData = attornEntity.getData().getContent();
                            filledData(arrayData);
                            // 根据a-z进行排序源数据
                            Collections.sort(arrayData, pinyinComparator);
                            adapter = new SidebarAdapter(this, arrayData);
                            sortListView.setAdapter(adapter);
                        } else {
                            // An empty result still gets an adapter, so later code that calls
                            // `adapter.notifyDataSetChanged()` has an adapter to call.
                            arrayData = new ArrayList<>();
                            adapter = new SidebarAdapter(this, arrayData);
                            sortListView.setAdapter(adapter);
                        }
                        adapter.setShow(true);
                        // The scroll listener is attached only after `arrayData` is filled,
                        // because `onScroll` indexes into it.
                        sortListView.setOnScrollListener(this);
                    }

                } catch (Exception e) {
                    LogUtils.e("解析错误" + e.toString());
                }
                break;
            case 3://删除成员
                try {
                    LogUtils.e("群组 删除成员 =" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    // On a false `success` nothing is shown and the screen stays open; a parse
                    // error is only logged.
                    if (success) {
                        showToast("删除成功");
                        // RESULT_OK tells the launching screen that members were removed, so it
                        // can reload.
                        setResult(RESULT_OK, new Intent());
                        finish();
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
        // Position 0 is the header row, so there is no member section to show above it.
        if (firstVisibleItem == 0) { // 当listview第一个item显示在屏幕上时 隐藏悬浮头部
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            // `section` is the sort letter's character code for the member at the top of the list
            // (position minus the header), for example 'B' gives 66; `nextSection` reads the
            // member one index further on.
            int section = getSectionForPosition(firstVisibleItem - 1);
            int nextSection = getSectionForPosition(firstVisibleItem);
            int nextSecPosition = getPositionForSection(nextSection);
            // The title's text and margin are reset only when the top row changes, to avoid layout
            // calls on every scroll frame.
            if (firstVisibleItem != lastFirstVisibleItem) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                params.topMargin = 0;
                titleLayout.setLayoutParams(params);
                title.setText(arrayData.get(getPositionForSection(section)).getSortLetters());
            }
            // When the top row is where a new letter section begins, the floating title is pushed
            // upward so the next section's heading can slide in under it.
            if (nextSecPosition == firstVisibleItem) {
                View childView = view.getChildAt(0);
                if (childView != null) {
                    int titleHeight = titleLayout.getHeight();
                    int bottom = childView.getBottom();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                            .getLayoutParams();
                    if (bottom < titleHeight) {
                        // A negative margin moves the title up by the overlap. For example, a 48
                        // px title with the top child's bottom at 20 px gives a margin of -28.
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the "select all" header row; it toggles every member at once.
        if (position == 0) {
            if (is_all) { //变全不选
                is_all = false;
                for (int i = 0; i < arrayData.size(); i++) {
                    arrayData.get(i).setSelected(false);
                }
                horDatas.clear();
                horizontalAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                setW();
                tv_is_all.setImageResource(R.mipmap.icon_chose_gray);
            } else {  //变全选
                is_all = true;
                // Only members that were not already selected are added to `horDatas`, so
                // select-all after some single picks leaves no duplicate chips.
                for (int i = 0; i < arrayData.size(); i++) {
                    if (!arrayData.get(i).isSelected()) {
                        horDatas.add(arrayData.get(i));
                    }
                    arrayData.get(i).setSelected(true);
                }
                horizontalAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                setW();
                tv_is_all.setImageResource(R.mipmap.icon_chose_blue);
            }
        } else {
            // Position minus one maps the list row to its member in `arrayData`.
            if (arrayData.get(position - 1).isSelected()) { //删除
                arrayData.get(position - 1).setSelected(false);
                // `horDatas` is searched by id rather than by object, and only the first match is
                // removed.
                for (int i = 0; i < horDatas.size(); i++) {
                    if (arrayData.get(position - 1).getId().equals(horDatas.get(i).getId())) {
                        horDatas.remove(i);
                        break;
                    }
                }
                horizontalAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                setW();
            } else { //添加
                arrayData.get(position - 1).setSelected(true);
                horDatas.add(arrayData.get(position - 1));
                horizontalAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                setW();
            }
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        if (adapter != null) {
            // The sidebar letter's char is looked up in the adapter; -1 means no member has that
            // letter, and the list does not move.
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                // One is added to skip the header row at position 0.
                sortListView.setSelection(position + 1);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes the search panel first; a second back leaves the screen.
        if (ll_search_ui.getVisibility() == View.VISIBLE) {
            hideSearchUi();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 为数据填充排序首字母
     *
     * @param data
     */
    private void filledData(List<GroupMemberBean> data) {
        for (int i = 0; i < data.size(); i++) {

            // Pinyin conversion runs on every member's nickname before sorting, and each member
            // gets exactly one sort letter.
            LogUtils.e("汉字转换成拼音=" + data.get(i).getNickname());
            String pinyin = characterParser.getSelling(data.get(i).getNickname());
            LogUtils.e("拼音=" + pinyin);
            // Only the first character of the pinyin is kept, so "zhang" gives "Z". Any non-letter
            // first character, such as a digit, falls into the "#" section.
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是字母
            if (sortString.matches("[A-Z]")) {
                // Writes into `arrayData`, which is the same list passed in as `data` at the only
                // call site.
                arrayData.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                arrayData.get(i).setSortLetters("#");
            }
        }
    }

    /**
     * Returns the char code of the member's sort letter as the section number, for example 'C'
     * gives 67.
     */
    public int getSectionForPosition(int position) {
        return arrayData.get(position).getSortLetters().charAt(0);
    }

    /**
     * Linear scan that returns the first index in `arrayData` whose sort letter has the given
     * code, or -1 if no member has it. It relies on the list being sorted so that index is the
     * start of the section.
     */
    public int getPositionForSection(int section) {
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
     * 初始化RecyclerView
     */
    private void bindHorListview() {
        // `horDatas` is created here, after the member request is sent; it backs the chip row and
        // holds the members chosen for removal.
        horDatas = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        id_recyclerview_horizontal.setLayoutManager(linearLayoutManager);
        id_recyclerview_horizontal.addItemDecoration(new SpaceItemDecoration(5));

        LogUtils.e("宽度 =" + id_recyclerview_horizontal.getWidth());

        horizontalAdapter = new NewGroupGalleryAdapter(this, horDatas);
        id_recyclerview_horizontal.setAdapter(horizontalAdapter);
        horizontalAdapter.setOnItemClickLitener(new NewGroupGalleryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a chip clears the matching member's selected flag by id before the chip
                // itself is removed, so both lists stay in step.
                for (int i = 0; i < arrayData.size(); i++) {
                    if (arrayData.get(i).getId().equals(horDatas.get(position).getId())) {
                        arrayData.get(i).setSelected(false);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                horDatas.remove(position);
                horizontalAdapter.notifyDataSetChanged();
                setW();
            }
        });
        // This first call runs with an empty `horDatas`, which sets the row width to 0, shows the
        // search hint and disables the confirm button.
        setW();
    }

    /**
     * 重置水平下方listView  和 是否显示搜索
     */
    private void setW() {
        int itemW = DpAndPxToUtils.dip2px(30, this); //item的宽度
        int sousuoW = DpAndPxToUtils.dip2px(110, this); //搜索宽度
        int shuipingW = DpAndPxToUtils.dip2px(260, this); //水平列表最大宽度
        int jianjuW = DpAndPxToUtils.dip2px(2, this) * horDatas.size(); //间距宽度
        int PW = SharePreferenceUtil.getWidth();
        LogUtils.e(" itemW=" + itemW);
        LogUtils.e("sousuoW =" + sousuoW);
        LogUtils.e("shuipingW =" + shuipingW);
        LogUtils.e("PW =" + PW);
        LogUtils.e("itemW*horDatas.size() =" + itemW * horDatas.size());
        LogUtils.e("PW-jianjuW-sousuoW =" + (PW - sousuoW));

        // The chip row grows with the number of picks until they no longer fit beside the search
        // area, then it is held at the fixed maximum width and scrolls. For example, with a 60 px
        // item, 220 px search area and 1080 px screen width, 14 picks (840 px) still grow the row,
        // while 15 (900 px) pass 860 px and switch to the fixed width.
        if (horDatas.size() * itemW > PW - sousuoW) {
            isClickDetermine(horDatas.size());
            ViewGroup.LayoutParams lp = id_recyclerview_horizontal.getLayoutParams();
            lp.width = shuipingW;
            id_recyclerview_horizontal.setLayoutParams(lp);

        } else {
            isClickDetermine(horDatas.size());
            ViewGroup.LayoutParams lp = id_recyclerview_horizontal.getLayoutParams();
            // Spacing is added only when there are chips. For example, 3 chips of 60 px with 4 px
            // spacing each give 180 + 12 = 192 px.
            lp.width = itemW * horDatas.size() + (horDatas.size() == 0 ? 0 : jianjuW);
            id_recyclerview_horizontal.setLayoutParams(lp);
        }
        // Scrolls to the newest chip so the latest pick stays visible; when the row is empty it
        // scrolls to 0.
        id_recyclerview_horizontal.scrollToPosition(horDatas.size() == 0 ? 0 : horDatas.size() - 1);

        //判断是否全选图片 更换
        if (arrayData != null) {
            // The icon turns gray at the first unselected member and the method returns; it stays
            // blue only if every member is selected. An empty member list leaves the icon
            // unchanged.
            for (int i = 0; i < arrayData.size(); i++) {
                if (!arrayData.get(i).isSelected()) {
                    tv_is_all.setImageResource(R.mipmap.icon_chose_gray);
                    return;
                } else {
                    tv_is_all.setImageResource(R.mipmap.icon_chose_blue);
                }
            }
        }
    }

    /**
     * 重置确定按钮
     *
     * @param size
     */
    private void isClickDetermine(int size) {
        // The button label shows how many members are picked, replacing the initial "确定(0)" text.
        tvDetermine.setText("删除（" + size + "）");
        // With no picks, the confirm button is disabled and the search prompt is shown; with any
        // picks, the prompt is replaced by the compact search text.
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

    /**
     * 本地搜索
     *
     * @param key
     */
    private void findKeyToUser(String key) {
        // A new list is created on each search, and the search adapter is rebuilt from it.
        searchData = new ArrayList<>();
        for (int i = 0; arrayData != null && i < arrayData.size(); i++) {
            // A plain substring match on the nickname, so it is case-sensitive and does not match
            // on pinyin.
            if (arrayData.get(i).getNickname().contains(key)) {
                searchData.add(arrayData.get(i));
            }
        }
        searchAdapter = new SidebarAdapter(this, searchData);
        searchAdapter.setShow(true);
        // Search results are shown without the letter section titles.
        searchAdapter.setShowTitle(false);
        lv_search.setAdapter(searchAdapter);
        if (searchData.size() == 0) {
            tv_no_data_text.setVisibility(View.VISIBLE);
        } else {
            tv_no_data_text.setVisibility(View.GONE);
        }
        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The search item's selected flag decides add or remove; it is the same object as
                // in `arrayData`, so the flag is flipped in the loop below.
                if (searchData.get(position).isSelected()) {
                    //移除当前
                    for (int i = 0; i < horDatas.size(); i++) {
                        if (searchData.get(position).getId().equals(horDatas.get(i).getId())) {
                            horDatas.remove(i);
                            break;
                        }
                    }
                    horizontalAdapter.notifyDataSetChanged();
                    setW();
                } else {
                    horDatas.add(searchData.get(position));
                    horizontalAdapter.notifyDataSetChanged();
                    setW();
                }

                // Toggles the shared member's flag after `horDatas` has been updated, then
                // refreshes the main list and closes the search panel.
                for (int i = 0; i < arrayData.size(); i++) {
                    if (arrayData.get(i).getId().equals(searchData.get(position).getId())) {
                        if (arrayData.get(i).isSelected()) {
                            arrayData.get(i).setSelected(false);
                        } else {
                            arrayData.get(i).setSelected(true);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                hideSearchUi();
            }
        });

    }

    /**
     * 隐藏搜索内容
     */
    private void hideSearchUi() {
        ed_search.setText("");
        tv_no_data_text.setVisibility(View.GONE);
        // `searchAdapter` stays null until the first search, so clearing is skipped before then.
        if (searchAdapter != null) {
            searchData.clear();
            searchAdapter.notifyDataSetChanged();
        }
        ll_search_ui.setVisibility(View.GONE);
    }

    private void getGroupMember() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        map.put("orgId", "");
        map.put("sPageNoTR", "1");
        // Requests page 1 with a page size of 5000, so a single request loads the whole member
        // list.
        map.put("sPageSizeTR", "5000");
        BaseRequest.get("https://api.im-service.example/im/group/member/find.json", 1, map, new BaseStringCallback(this));
    }

    private void delMember() {
        // With no network, only a toast is shown and no request is sent.
        if (!NetStatusUtil.getStatus()) {
            showToast("无网络连接,请检查网络");
        } else {
            userIds = "";
            for (int i = 0; i < horDatas.size(); i++) {
                // Ids are joined with commas and no trailing separator; for example, ids 7, 9 and
                // 12 give "7,9,12".
                if (i == horDatas.size() - 1) {
                    userIds += horDatas.get(i).getId();
                } else {
                    userIds += horDatas.get(i).getId() + ",";
                }
            }

            Map<String, String> map = new HashMap<String, String>();
            map.put("groupId", groupId);
            map.put("memberIds", userIds);
            // The response comes back to `onResponse` with id 3, which closes the screen on
            // success.
            BaseRequest.post("https://api.im-service.example/im/group/member/kick.json", 3, map, null, new BaseStringCallback(this));
        }
    }
}
