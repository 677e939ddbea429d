/*
 * Lists the user's blocked contacts sorted by pinyin initial, with a letter side bar, a letter bar
 * pinned to the top and a separate search panel. The list is reloaded from the server in every
 * onResume. onResponse fills arrayData, gives each entry a sort letter with filledData and sorts
 * it. Only after that does it attach the adapter and the scroll, click and side bar listeners, so
 * those handlers never run before arrayData exists. Row 0 of sortListView is the search header, so
 * list positions are one more than arrayData indexes. Tapping an entry in either list opens
 * UserInfoActivity with the entry's id.
 */
package com.dravavex.im.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.contacts.UserInfoActivity;
import com.dravavex.im.ui.model.MeContactsEntity;
import com.dravavex.im.utils.LogUtils;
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

public class BlackListActivity extends BaseActivity implements SideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {


    private SidebarAdapter adapter;
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    //汉字转换成拼音的类
    private CharacterParser characterParser;
    //根据拼音来排列ListView里面的数据类
    private PinyinComparator pinyinComparator;
    private LinearLayout titleLayout;
    private TextView title;
    /**
     * Starts at -1, which no row past the header matches, so the first scroll past the header
     * always resets and relabels the pinned bar.
     */
    private int lastFirstVisibleItem = -1;
    LinearLayout ll_no_data_ui;
    LinearLayout ll_search_ui;
    ListView lv_search;
    EditText ed_search;
    TextView tv_no_data_text;
    TextView tv_qx;
    private SidebarAdapter searchAdapter;//过滤数据用到的
    /**
     * Blocked contacts from the last successful load, sorted in place; it stays null until the
     * first answer arrives.
     */
    List<GroupMemberBean> arrayData;
    List<GroupMemberBean> searchData;


    @Override
    public void initParms(Bundle parms) {


    }


    @Override
    public int bindLayout() {
        return R.layout.activity_blacklist;
    }

    @Override
    public void initView(View view) {
        sortListView = $(R.id.blacklist);
        sideBar = $(R.id.sidrbar);
        dialog = $(R.id.dialog);
        titleLayout = $(R.id.title_layout);
        title = $(R.id.title_layout_catalog);
        ll_no_data_ui = $(R.id.ll_no_data_ui);
        ll_search_ui = $(R.id.ll_search_ui);
        lv_search = $(R.id.lv_search);
        ed_search = $(R.id.ed_search);
        tv_no_data_text = $(R.id.tv_no_data_text);
        tv_qx = $(R.id.tv_qx);


        sideBar.setTextView(dialog);
        initHeaderView();
    }

    // 初始化添加listview的头部
    private void initHeaderView() {
        // The search frame becomes header row 0, which shifts every data row down by one;
        // onItemClick, onScroll and onTouchingLetterChanged all correct for this offset.
        View headerView = LayoutInflater.from(this).inflate(R.layout.search_frame_ui, null);
        sortListView.addHeaderView(headerView);
        registerForContextMenu(sortListView);
    }


    @Override
    public void doBusiness(Context mContext) {

        tv_head_title.setText(getString(R.string.blacklist));


        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in doBusiness refreshes the list each time the screen returns
        // to the front, for example after coming back from UserInfoActivity.
        getMeBlackList();
    }

    @Override
    public void setListener() {
        tv_qx.setOnClickListener(this);
        ll_search_ui.setOnClickListener(this);
        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 根据输入框输入值的改变来过滤搜索
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qx: //取消搜索内容
                hideSearchUi();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the search header and opens the search panel. Other rows map to arrayData
        // at position - 1, so row 3 opens the entry at index 2.
        if (position == 0) {
            ll_search_ui.setVisibility(View.VISIBLE);
            ed_search.setFocusable(true);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("userId",arrayData.get(position - 1).getId());
            startActivity(UserInfoActivity.class,bundle);

        }

    }

    @Override
    public void onTouchingLetterChanged(String s) {
        if (adapter != null) {
            //该字母首次出现的位置
            int position = adapter.getPositionForSection(s.charAt(0));
            // A result of -1 means no entry has that letter, and the touch is ignored.
            if (position != -1) {
                sortListView.setSelection(position + 1);//加上搜索框头部
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (firstVisibleItem == 0) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            // The top visible row is arrayData entry firstVisibleItem - 1 and the row below it is
            // entry firstVisibleItem; both are turned into letter codes.
            int section = getSectionForPosition(firstVisibleItem - 1);
            int nextSection = getSectionForPosition(firstVisibleItem);
            // nextSecPosition is the first index holding the second row's letter. When it equals
            // firstVisibleItem, the second row starts a new letter group and the pinned bar is
            // pushed up.
            int nextSecPosition = getPositionForSection(nextSection);

            // When the top row changes, the bar is put back at margin 0 and relabeled with the
            // letter of the first entry in the top row's group.
            if (firstVisibleItem != lastFirstVisibleItem) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                        .getLayoutParams();
                params.topMargin = 0;
                titleLayout.setLayoutParams(params);
                title.setText(arrayData.get(getPositionForSection(section)).getSortLetters());
            }
            if (nextSecPosition == firstVisibleItem) {
                View childView = view.getChildAt(0);
                if (childView != null) {
                    int titleHeight = titleLayout.getHeight();
                    int bottom = childView.getBottom();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                            .getLayoutParams();
                    // The bar slides up by however far the top row's bottom edge sits above the
                    // bar's height. With a 40 px bar and a bottom edge at 25 px, the top margin
                    // becomes -15, so the next group appears to push the bar out.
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

    @Override
    public void onBackPressed() {

        // Back closes the search panel first and leaves the screen only when the panel is hidden.
        if (ll_search_ui.getVisibility() == View.VISIBLE) {
            hideSearchUi();
        } else {
            super.onBackPressed();
        }


    }

    private void hideSearchUi() {
        ed_search.setText("");
        tv_no_data_text.setVisibility(View.GONE);
        if (searchAdapter != null) {
            searchData.clear();//清空原有数据
            searchAdapter.notifyDataSetChanged();
        }
        ll_search_ui.setVisibility(View.GONE);

    }

    /**
     * 为ListView填充数据
     */
    private void filledData(List<GroupMemberBean> data) {
        // Each entry gets the first character of its nickname's pinyin, upper-cased: pinyin "li"
        // gives "L", and anything outside A to Z, such as a digit, gives "#". Names are read from
        // data and letters are written to arrayData at the same index, so onResponse passes
        // arrayData itself.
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
        }


    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the char code of the entry's sort letter, for example 66 for "B", so it can be
        // compared with the int section that getPositionForSection takes.
        return arrayData.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Linear scan that returns the first index whose upper-cased sort letter equals the code,
        // or -1 when none does; onScroll uses that index as the start of the letter's group.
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
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        // A new list is made on each call, so matches never carry over between keystrokes; for
        // empty text it stays empty and the no-match text is hidden.
        searchData = new ArrayList<GroupMemberBean>();
        if (TextUtils.isEmpty(filterStr)) {
            tv_no_data_text.setVisibility(View.GONE);
        } else {
            searchData.clear();
            for (GroupMemberBean sortModel : arrayData) {
                String name = sortModel.getNickname();
                // Matching is a plain case-sensitive substring test on the nickname: "an" finds
                // "Dan" but not "AN".
                if (name.contains(filterStr)) {
                    searchData.add(sortModel);
                }
            }
            if (searchData.size() == 0) {
                tv_no_data_text.setVisibility(View.VISIBLE);

            } else {
                tv_no_data_text.setVisibility(View.GONE);
            }
        }
        // A new adapter, with section titles hidden, and a new click listener are set on every
        // call. Clicks index searchData directly because the search list has no header row.
        searchAdapter = new SidebarAdapter(this, searchData);
        searchAdapter.setShowTitle(false);
        lv_search.setAdapter(searchAdapter);
        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("userId",searchData.get(position).getId());
                startActivity(UserInfoActivity.class,bundle);
            }
        });
    }


    /////////////////////////////////// get required data/////////////////////////////////////////////////
    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("我的黑名单 界面  错误id=" + id + "----" + e.toString());
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("我的黑名单 界面  成功 id=" + id + "----" + response);
        switch (id) {
            case 1: {
                try {
                    // Only id 1 from getMeBlackList is handled; any parse or later error is caught
                    // and dropped, which leaves the previous list on screen.
                    MeContactsEntity entity = new Gson().fromJson(response, MeContactsEntity.class);
                    if (entity.isSuccess()) {
                        arrayData = entity.getData();
                        filledData(arrayData);
                        // 根据a-z进行排序
                        Collections.sort(arrayData, pinyinComparator);
                        // The adapter and listeners are attached after sorting, so every handler
                        // that reads arrayData sees the sorted list with its sort letters set.
                        adapter = new SidebarAdapter(this, arrayData);
                        sortListView.setAdapter(adapter);
                        sideBar.setOnTouchingLetterChangedListener(this);
                        sortListView.setOnScrollListener(this);
                        sortListView.setOnItemClickListener(this);
                        // Both an empty list and a failed answer show the no-data view; nothing
                        // here hides it again once it is shown.
                        if(arrayData.size()==0){
                            ll_no_data_ui.setVisibility(View.VISIBLE);

                        }
                    } else {
                        ll_no_data_ui.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }

                break;
            }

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


    private void getMeBlackList() {
        Map<String, String> map = new HashMap<>();
        map.put("nickname", "");
        BaseRequest.post("http://api.imapp.example/im/blacklist/find.json", 1, map, null, new BaseStringCallback(BlackListActivity.this));
    }


}
