/*
 * Lets the user choose which members of a group have their cards made public. It loads the group's
 * members and sorts them by the pinyin initial of their nickname into a lettered ListView with a
 * select-all header row. The current selection is mirrored in a horizontal strip, and the strip's
 * size sets the confirm button's count and enabled state. Members whose openable is 1 start
 * selected. Confirm posts every selected id to make cards public, while deselecting an
 * already-open member (from the list, the strip, search results or select-all) posts a cancel
 * request at once. arrayData and horDatas are shared by all handlers and must stay in step, the
 * userIds field carries ids from each handler to the request method that sends them, and
 * onResponse routes replies by request id: 1 load, 3 open, 4 cancel.
 */
package com.dravavex.im.ui.activity.contacts.group;

import android.content.Context;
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
import com.dravavex.im.ui.adapter.contacts.GroupMemberCardIsOpenAdapter;
import com.dravavex.im.ui.adapter.msg.NewGroupGalleryAdapter;
import com.dravavex.im.ui.model.GroupMember;
import com.dravavex.im.utils.ButtontimeUtil;
import com.dravavex.im.utils.DpAndPxToUtils;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.NetStatusUtil;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.dravavex.im.utils.ui.SpaceItemDecoration;
import com.dravavex.im.widget.sidebar.PinyinComparator;
import com.dravavex.im.widget.sidebar.View.SideBar;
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
 * 名片是否公开
 */
public class GroupMemberCardIsOpenActivity extends BaseActivity implements SideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private GroupMemberCardIsOpenAdapter adapter;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    /**
     * All loaded members. It stays null until the first successful load response, and each
     * arrayData index i is shown at list position i+1 because of the header row.
     */
    List<GroupMemberBean> arrayData;
    private RecyclerView id_recyclerview_horizontal;
    private NewGroupGalleryAdapter horizontalAdapter;
    /**
     * Currently selected members in the order they were picked, backing the horizontal strip. They
     * are the same objects held in arrayData and are matched by id when removed.
     */
    private List<GroupMemberBean> horDatas;
    TextView tv_search_text, tv_no_data_text;
    final private int IN_GROUP = 101;
    /**
     * Comma-separated member ids for the next clearCardOpen or openMemberCards request. Every
     * caller overwrites it just before sending.
     */
    private String userIds = "";
    LinearLayout ll_search_ui, ll_sousuo_ui;
    private LinearLayout titleLayout;
    private TextView title;
    private String groupId = "";
    private TextView tvDetermine;
    RelativeLayout rl_search_but;
    EditText ed_search;
    ListView lv_search;
    TextView tv_qx;
    /**
     * Toggle state of the header row. Only tapping the header flips it, while setW also repaints
     * the header icon from the actual selection.
     */
    boolean is_all = false;
    ImageView tv_is_all;
    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            groupId =parms.getString("groupId");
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
        tv_search_text = $(R.id.tv_search_text);
        ll_sousuo_ui = $(R.id.ll_sousuo_ui);
        id_recyclerview_horizontal = $(R.id.id_recyclerview_horizontal);
        ll_head_right_ui = $(R.id.ll_right_ui);
        //TextView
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
        sideBar.setTextView(dialog);
        // The inflated header becomes list position 0, so every data row sits one position above
        // its arrayData index. onItemClick, onScroll and onTouchingLetterChanged all compensate
        // for this offset.
        View headerView = LayoutInflater.from(this).inflate(R.layout.item_delete_group_member_head, null);
        tv_is_all = headerView.findViewById(R.id.tv_is_all);
        sortListView.addHeaderView(headerView);
        registerForContextMenu(sortListView);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("名片是否公开");
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        getGroupMember();// 获取群成员列表
    }

    @Override
    public void setListener() {
        sideBar.setOnTouchingLetterChangedListener(this);
        sortListView.setOnItemClickListener(this);
        rl_search_but.setOnClickListener(this);
        ll_head_right_ui.setOnClickListener(this);
        ll_search_ui.setOnClickListener(this);
        tv_qx.setOnClickListener(this);
        // Only an Enter key-down runs the search. Returning true consumes that event, and an empty
        // keyword only shows a toast.
        ed_search.setOnKeyListener(new View.OnKeyListener() {//输入框中的回车
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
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

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qx://取消
                hideSearchUi();
                break;
            case R.id.rl_search_but://搜索框
                ll_search_ui.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_right_ui://点击确定
                // The open request is sent only when isFastDoubleClick returns false.
                if (!ButtontimeUtil.isFastDoubleClick()) {
                    openMemberCards();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("获取群成员  错误 id= " + id + "----=" + e.toString());
    }

    @Override
    public void onResponse(String response, int id) {
        // Any exception while parsing or handling a response, including a missing field, is caught
        // and only logged.
        try {
            switch (id) {
                case 1://获取群成员
                    LogUtils.e("获取群成员 =" + response);
                    GroupMember gme = new Gson().fromJson(response, GroupMember.class);
                    if (gme.isSuccess()) {
                        // A non-empty list is stored, then filledData gives it sort letters and
                        // initial selections. bindHorListview must run first, because filledData
                        // adds to the horDatas list that bindHorListview creates.
                        if (gme.getData().getContent() != null && gme.getData().getContent().size() > 0) {
                            arrayData = gme.getData().getContent();
                            bindHorListview();
                            filledData(arrayData);
                            // Sorting happens after filledData, so horDatas keeps the server order
                            // while the main list shows the sorted order.
                            Collections.sort(arrayData, pinyinComparator);
                            adapter = new GroupMemberCardIsOpenAdapter(this, arrayData);
                            sortListView.setAdapter(adapter);
                        } else {
                            arrayData = new ArrayList<>();
                            bindHorListview();
                            adapter = new GroupMemberCardIsOpenAdapter(this, arrayData);
                            sortListView.setAdapter(adapter);
                        }
                        adapter.setShow(true);
                        // The scroll listener is attached only once arrayData is set, since
                        // onScroll indexes into it.
                        sortListView.setOnScrollListener(this);
                    }

                    break;
                case 3://打开成员名片
                    LogUtils.e("群组 打开成员名片 =" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // A successful open closes the screen. Any other reply leaves the screen open
                    // with no message.
                    if (jsonObject.getBoolean("success")) {
                        showToast("打开成功");
                        finish();
                    }
                    break;

                case 4://取消名片公开
                    LogUtils.e("群组 取消成员名片公开 =" + response);
                    JSONObject jsonObject1 = new JSONObject(response);
                    // A cancel result only shows a toast. The screen stays open, and the local
                    // openable values are not changed.
                    if (jsonObject1.getBoolean("success")) {
                        showToast("取消名片公开成功");
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            LogUtils.e("解析错误" + e.toString());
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

    // 为ListView填充数据
    private void filledData(List<GroupMemberBean> data) {
        for (int i = 0; i < data.size(); i++) {
            LogUtils.e("汉字转换成拼音=" + data.get(i).getNickname());
            String pinyin = characterParser.getSelling(data.get(i).getNickname());
            LogUtils.e("拼音=" + pinyin);
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                arrayData.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                arrayData.get(i).setSortLetters("#");
            }
            if (arrayData.get(i).getOpenable() == 1) {
                arrayData.get(i).setSelected(true);
                horDatas.add(arrayData.get(i));
                horizontalAdapter.notifyDataSetChanged();
            }
        }
        // Resizes the strip and updates the confirm count only when something was preselected,
        // because bindHorListview already applied the empty state.
        if (horDatas.size() > 0) {
            setW();
        }

    }

    @Override
    public void onTouchingLetterChanged(String s) {
        if (adapter != null) {
            // 该字母首次出现的位置
            int position = adapter.getPositionForSection(s.charAt(0));
            // The adapter returns a data index, so one is added to skip the header row. A result
            // of -1 means no member has that letter, and the list does not move.
            if (position != -1) {
                sortListView.setSelection(position + 1);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the select-all header. Turning it off collects the ids of members whose
        // openable is 1, each followed by a comma (for example a,b,), clears every selection, and
        // posts one cancel request if any ids were found. Turning it on selects everyone but adds
        // to horDatas only members not already selected, so no one appears twice, and nothing is
        // sent until confirm.
        if (position == 0) {//全选
            if (is_all) {
                is_all = false;
                userIds = "";
                for (int i = 0; i < arrayData.size(); i++) {
                    arrayData.get(i).setSelected(false);
                    if (arrayData.get(i).getOpenable() == 1) {
                        userIds += arrayData.get(i).getId() + ",";
                    }                }
                horDatas.clear();
                horizontalAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                setW();
                tv_is_all.setImageResource(R.mipmap.icon_chose_gray);
                if (!TextUtils.isEmpty(userIds)) {
                    clearCardOpen();
                }
            } else {
                    is_all = true;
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
        }else {
            // Rows sit one past their arrayData index. Deselecting a member whose card is already
            // open cancels it on the server at once, while deselecting a member picked only
            // locally just drops it from horDatas.
            if (arrayData.get(position-1).isSelected()) {
                arrayData.get(position-1).setSelected(false);
                if ( arrayData.get(position-1).getOpenable()==1) {
                    userIds = arrayData.get(position - 1).getId();
                    clearCardOpen();
                }
                // Removes the first strip entry with the same id, then stops.
                for (int i = 0; i < horDatas.size(); i++) {
                    if (arrayData.get(position - 1).getId().equals(horDatas.get(i).getId())) {
                        horDatas.remove(i);
                        break;
                    }
                }
                horizontalAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                setW();
            } else {
                // Selecting changes only local state; the open request waits for the confirm
                // button.
                arrayData.get(position-1).setSelected(true);
                horDatas.add(arrayData.get(position-1));
                horizontalAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                setW();
            }
        }
    }

    private int lastFirstVisibleItem = -1;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // List position 0 is the header row, so no floating letter is shown while it is at the
        // top.
        if (firstVisibleItem == 0) {
            // 如果当前显示的是第一个item，那么我就不显示顶部的title
            titleLayout.setVisibility(View.GONE);
        } else {
            // 否则就显示title，但是还得更新title的内容
            titleLayout.setVisibility(View.VISIBLE);
            // 列表有一个头部，所以数据位置要减一
            int section = getSectionForPosition(firstVisibleItem - 1);
            // nextSection is the letter of the data row just below the top row (list position
            // firstVisibleItem + 1), and nextSecPosition is where that letter first appears. When
            // the two are equal, that second visible row starts a new letter group.
            int nextSection = getSectionForPosition(firstVisibleItem);
            int nextSecPosition = getPositionForSection(nextSection);
            // 首个可见item变化时，重置title位置并更新title内容
            if (firstVisibleItem != lastFirstVisibleItem) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                        .getLayoutParams();
                params.topMargin = 0;
                titleLayout.setLayoutParams(params);
                // The title shows the sort letter of the first member in the top row's group,
                // found by a linear search.
                title.setText(arrayData.get(getPositionForSection(section)).getSortLetters());
            }
            if (nextSecPosition == firstVisibleItem) {
                // 下一个分组即将到顶时，用负的topMargin把title顶上去，实现交替效果
                View childView = view.getChildAt(0);
                if (childView != null) {
                    int titleHeight = titleLayout.getHeight();
                    int bottom = childView.getBottom();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                            .getLayoutParams();
                    // Example: with a 40 px title and the top row's bottom at 25 px, topMargin
                    // becomes -15, so the title is pushed up 15 px. Once the bottom reaches the
                    // title height, the margin returns to 0.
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

    /**
     * Takes an arrayData index, not a list position, and returns the character code of that
     * member's sort letter, for example 65 for A. This matches the int section that
     * getPositionForSection expects.
     */
    public int getSectionForPosition(int position) {
        return arrayData.get(position).getSortLetters().charAt(0);
    }

    /**
     * Scans linearly for the first arrayData index whose uppercased sort letter equals the given
     * character code, and returns -1 when no member has it.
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


    //绑定底部横向的ListView数据
    private void bindHorListview() {
        // Replaces horDatas with a new empty list and builds a new adapter over it, so any earlier
        // selection is dropped. It runs on each member-load response.
        horDatas = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        id_recyclerview_horizontal.setLayoutManager(linearLayoutManager);
        //设置item之间的左右间距
        id_recyclerview_horizontal.addItemDecoration(new SpaceItemDecoration(5));
        LogUtils.e("宽度 =" + id_recyclerview_horizontal.getWidth());
        horizontalAdapter = new NewGroupGalleryAdapter(this, horDatas);
        id_recyclerview_horizontal.setAdapter(horizontalAdapter);
        horizontalAdapter.setOnItemClickLitener(new NewGroupGalleryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a strip item unselects the matching member in the main list by id. If
                // that member's card is already open it is cancelled on the server, and then the
                // item leaves the strip and sizes and counts are refreshed.
                for (int i = 0; i < arrayData.size(); i++) {
                    if (arrayData.get(i).getId().equals(horDatas.get(position).getId())) {
                        arrayData.get(i).setSelected(false);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                if ( horDatas.get(position).getOpenable()==1) {
                    userIds=horDatas.get(position).getId();
                    clearCardOpen();
                }
                horDatas.remove(position);
                horizontalAdapter.notifyDataSetChanged();
                setW();
            }
        });
        // With horDatas empty, this sets the strip width to 0 and disables confirm.
        setW();

    }

    //设置recyclerView的宽度，进行滚动、固定
    private void setW() {
        // Widths are converted from dp: 30 per item, 110 kept for the search area, 260 as the
        // scrolling cap, and 2 per item for spacing. Example at 1 px per dp with a stored width of
        // 360: 8 items need 240, which is within 360-110=250, so the width becomes 240+16=256. 9
        // items need 270, so the strip is fixed at 260 and scrolls.
        int itemW = DpAndPxToUtils.dip2px(30, this);//Item宽度
        int sousuoW = DpAndPxToUtils.dip2px(110, this);//搜索宽度
        int shuipingW = DpAndPxToUtils.dip2px(260, this);//recyclerView宽度
        int jianjuW = horDatas.size() * DpAndPxToUtils.dip2px(2, this);
        int PW = SharePreferenceUtil.getWidth();

        LogUtils.e(" itemW=" + itemW);
        LogUtils.e("sousuoW =" + sousuoW);
        LogUtils.e("shuipingW =" + shuipingW);
        LogUtils.e("PW =" + PW);
        LogUtils.e("itemW*horDatas.size() =" + (horDatas.size() * itemW));
        LogUtils.e("PW-jianjuW-sousuoW =" + (PW - sousuoW));
        // The overflow test counts item widths only, without the spacing.
        if (horDatas.size() * itemW > (PW - sousuoW)) {
            ViewGroup.LayoutParams lp = id_recyclerview_horizontal.getLayoutParams();
            lp.width = shuipingW;
            id_recyclerview_horizontal.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = id_recyclerview_horizontal.getLayoutParams();
            lp.width = horDatas.size() * itemW + (horDatas.size() == 0 ? 0 : jianjuW);
            id_recyclerview_horizontal.setLayoutParams(lp);
        }
        // Scrolls to the newest selection so it stays visible.
        id_recyclerview_horizontal.scrollToPosition(horDatas.size() != 0 ? horDatas.size() - 1 : 0);
        isClickDetermine(horDatas.size());
        // The select-all icon ends blue only if every member is selected, and turns grey at the
        // first unselected one. With no members, the icon is left as it was.
        if (arrayData != null) {
            for (int j = 0; j < arrayData.size(); j++) {
                if (!arrayData.get(j).isSelected()) {
                    tv_is_all.setImageResource(R.mipmap.icon_chose_gray);
                    return;
                } else {
                    tv_is_all.setImageResource(R.mipmap.icon_chose_blue);
                }
            }
        }

    }

    //判断下一步按钮 是否可以点击
    private void isClickDetermine(int size) {
        // Shows the selection count on the confirm label. With zero, the button is disabled and
        // greyed, ll_sousuo_ui is shown and tv_search_text is hidden; otherwise the reverse
        // applies.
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

    /**
     * Search matches. They are the same member objects as in arrayData, so their selected flags
     * are shared.
     */
    List<GroupMemberBean> searchData = new ArrayList<>();
    private GroupMemberCardIsOpenAdapter searchAdapter;

    //查找相关联系人
    private void findKeyToUser(String key) {
        // Matching is a case-sensitive substring test on the nickname, and each search builds a
        // new result list and adapter.
        searchData = new ArrayList<>();
        for (int i = 0; arrayData != null && i < arrayData.size(); i++) {
            if (arrayData.get(i).getNickname().contains(key)) {
                searchData.add(arrayData.get(i));
            }
        }
        searchAdapter = new GroupMemberCardIsOpenAdapter(this, searchData);
        searchAdapter.setShow(true);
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
                // The selected check runs before the arrayData loop below flips the flag. Because
                // searchData holds the same objects, that flip also updates the search entry.
                // Deselecting an already-open card cancels it on the server, as in the main list.
                if (searchData.get(position).isSelected()) {
                    if ( searchData.get(position).getOpenable()==1) {
                        userIds=searchData.get(position).getId();
                        clearCardOpen();
                    }
                    for (int i = 0; i < horDatas.size(); i++) {
                        if (searchData.get(position).getId().equals(horDatas.get(i).getId())) {
                            horDatas.remove(i);
                            break;
                        }
                    }
                } else {
                    horDatas.add(searchData.get(position));
                }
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
                horizontalAdapter.notifyDataSetChanged();
                setW();
                // Each pick closes the search panel and empties its results.
                hideSearchUi();
            }
        });
    }

    //隐藏搜索页面
    private void hideSearchUi() {
        ed_search.setText("");
        tv_no_data_text.setVisibility(View.GONE);
        if (searchAdapter != null) {
            // Clearing searchData empties only the result list; the members stay in arrayData and
            // horDatas.
            searchData.clear();
            searchAdapter.notifyDataSetChanged();
        }
        ll_search_ui.setVisibility(View.GONE);
    }

    //获取群成员
    private void getGroupMember() {
        // Asks for page 1 with a page size of 5000 in a single request. The reply comes back to
        // onResponse under id 1.
        Map<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        map.put("orgId", "");
        map.put("sPageNoTR", "1");
        map.put("sPageSizeTR", "5000");
        BaseRequest.get("http://api.im.example/im/group/member/all.json", 1, map, new BaseStringCallback(this));
    }

    //打开成员名片
    private void openMemberCards() {
        // Joins all selected ids with commas and no trailing comma, so ids a, b, c become a,b,c.
        // Members already open are included. With no network, only a toast is shown and nothing is
        // sent.
        if (!NetStatusUtil.getStatus()) {
            showToast("无网络连接,请检查网络");
        } else {
            //给服务器发送数据
            userIds="";
            for (int i = 0; i <  horDatas.size(); i++) {
                if (i == horDatas.size() - 1) {
                    userIds += horDatas.get(i).getId();
                } else {
                    userIds += horDatas.get(i).getId() + ",";
                }
            }
            Map<String, String> map = new HashMap<>();
            map.put("groupId", groupId);
            map.put("memberIds", userIds);
            BaseRequest.post("http://api.im.example/im/group/member/set/openable.json", 3, map, null, new BaseStringCallback(this));
        }

    }

    //取消成员名片公开
    private void clearCardOpen() {
        // Sends whatever userIds the caller has just set, under request id 4. With no network only
        // a toast is shown, and the deselection the caller already made is kept.
        if (!NetStatusUtil.getStatus()) {
            showToast("无网络连接,请检查网络");
        } else {
            //给服务器发送数据
            Map<String, String> map = new HashMap<>();
            map.put("groupId", groupId);
            map.put("memberIds", userIds);
            BaseRequest.post("http://api.im.example/im/group/member/set/openable/no.json", 4, map, null, new BaseStringCallback(this));
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes the search panel first if it is open, and leaves the screen only when the
        // panel is hidden.
        if (ll_search_ui.getVisibility() == View.VISIBLE) {
            hideSearchUi();
        } else {
            super.onBackPressed();
        }
    }
}
