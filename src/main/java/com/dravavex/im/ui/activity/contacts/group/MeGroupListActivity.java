/*
 * Shows the user's groups in a paged, pull-to-refresh list with a local name search, and either
 * opens a group chat or, when a title extra was passed in, returns the chosen group to the caller.
 * getGroupList posts the current pageIndex, and onResponse either replaces mDatas on page 1 or
 * appends to it on later pages. So pageIndex is shared state: the refresh listeners set it before
 * each request and the response handler reads it afterwards. The search box is a header row of the
 * main list; tapping it opens a separate search panel whose Enter key filters mDatas into
 * mSearchDatas.
 */
package com.dravavex.im.ui.activity.contacts.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.easeui.EaseConstant;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.GetUserInfoUitls;
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.adapter.contacts.MeGroupListAdapter;
import com.dravavex.im.ui.model.GroupListEntity;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.widget.NoScrollListview;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 功能：我的群组列表
 */
public class MeGroupListActivity extends BaseActivity {
    PullToRefreshScrollView pull_to_ScrollView;
    LinearLayout ll_no_data_ui;
    TextView tv_qx;

    ListView lv_search;
    LinearLayout ll_search_ui;
    private TextView tv_no_data_text;
    private EditText ed_search;

    private NoScrollListview smlv_listView;
    /**
     * Groups loaded so far across all pages, replaced on page 1 and appended to on later pages;
     * both the main adapter and the search filter read this list.
     */
    private List<GroupMemberBean> mDatas;
    /**
     * Results of the last search, a subset of mDatas built anew on each Enter press and cleared
     * when the search panel is reopened.
     */
    private List<GroupMemberBean> mSearchDatas;

    MeGroupListAdapter mAdapter, mSearchAdapter;

    /**
     * Non-empty only when the caller supplies one, which switches item taps from opening a chat to
     * returning the group as a result.
     */
    private String title = "";//标题

    /**
     * One-based page number sent with each request; pull-down resets it to 1 and pull-up advances
     * it.
     */
    private int pageIndex = 1;

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            title = parms.getString("title");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_me_group_list;
    }

    @SuppressLint("InflateParams")
    @Override
    public void initView(final View view) {
        pull_to_ScrollView = $(R.id.pull_to_ScrollView);
        smlv_listView = $(R.id.smlv_listView);
        ll_no_data_ui = $(R.id.ll_no_data_ui);
        tv_qx = $(R.id.tv_qx);
        lv_search = $(R.id.lv_search);
        tv_no_data_text = $(R.id.tv_no_data_text);
        ed_search = $(R.id.ed_search);
        ll_search_ui = $(R.id.ll_search_ui);

        //搜索框
        View header = LayoutInflater.from(this).inflate(R.layout.search_frame_ui, null);
        // Added as a header, so it takes position 0 of the list and every group row sits one
        // position after its index in mDatas.
        smlv_listView.addHeaderView(header);
        registerForContextMenu(smlv_listView);
    }

    @Override
    public void doBusiness(Context mContext) {
        if (TextUtils.isEmpty(title)) {
            setHeadTitleText("我的群组");
        } else {
            setHeadTitleText(title);
        }

        getGroupList();
    }

    @Override
    public void setListener() {
        tv_qx.setOnClickListener(this);
        ll_search_ui.setOnClickListener(this);

        // BOTH enables pull-down to reload from page 1 and pull-up to fetch the next page.
        pull_to_ScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pull_to_ScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                pageIndex = 1;
                getGroupList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                pageIndex++;
                getGroupList();
            }
        });

        ed_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String keyStr = ed_search.getText().toString().trim();
                    if (TextUtils.isEmpty(keyStr)) {
                        showToast("请输入关键字");
                        return true;
                    }

                    // A fresh list on each search so earlier results never linger; the match is a
                    // case-sensitive substring test, so the keyword "dev" finds "Android dev" but
                    // not "Dev team".
                    mSearchDatas = new ArrayList<>();

                    for (int i = 0; i < mDatas.size(); i++) {
                        if (mDatas.get(i).getName().contains(keyStr)) {
                            mSearchDatas.add(mDatas.get(i));
                        }
                    }

                    // Shows either the result list or the no-result text, never both.
                    if (mSearchDatas != null && mSearchDatas.size() > 0) {
                        lv_search.setVisibility(View.VISIBLE);
                        tv_no_data_text.setVisibility(View.GONE);

                        mSearchAdapter = new MeGroupListAdapter(MeGroupListActivity.this, mSearchDatas);
                        lv_search.setAdapter(mSearchAdapter);

                        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                hideInput();
                                if (!TextUtils.isEmpty(title)) {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    // Search rows have no header, so position indexes mSearchDatas
                                    // directly.
                                    bundle.putSerializable("group", (Serializable) mSearchDatas.get(position));
                                    intent.putExtras(bundle);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("userId", mSearchDatas.get(position).getId());
                                    bundle.putInt("chatType", EaseConstant.CHATTYPE_GROUP);
                                    startActivity(ChatActivity.class, bundle);
                                }
                            }
                        });
                    } else {
                        lv_search.setVisibility(View.GONE);
                        tv_no_data_text.setVisibility(View.VISIBLE);
                    }
                    // Returning true marks the Enter press as handled; other keys fall through
                    // with false.
                    return true;
                }

                return false;
            }
        });


        smlv_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the search header, so tapping it clears old results and the
                // keyword and shows the search panel instead of picking a group.
                if (position == 0) {
                    if (mSearchDatas != null) {
                        mSearchDatas.clear();
                    }
                    ed_search.setText("");
                    ll_search_ui.setVisibility(View.VISIBLE);
                } else {
                    if (!TextUtils.isEmpty(title)) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // Subtracts one for the header row, so tapping position 3 returns
                        // mDatas.get(2).
                        bundle.putSerializable("group", (Serializable) mDatas.get(position - 1));
                        intent.putExtras(bundle);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", mDatas.get(position - 1).getId());
                        bundle.putInt("chatType", EaseConstant.CHATTYPE_GROUP);
                        startActivity(ChatActivity.class, bundle);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qx:
                // Cancel hides the keyboard and closes the search panel.
                hideInput();
                ll_search_ui.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e(" 获取我的群组列表 错误 = " + e.toString());
        // Ends the refresh animation on failure too, so the list does not stay in its loading
        // state.
        pull_to_ScrollView.onRefreshComplete();
    }

    @Override
    public void onResponse(String response, int id) {
        pull_to_ScrollView.onRefreshComplete();
        // Id 1 is the one getGroupList passes to BaseRequest.post.
        switch (id) {
            case 1:
                LogUtils.e(" 获取我的群组列表 = " + response);
                try {
                    GroupListEntity gle = new Gson().fromJson(response, GroupListEntity.class);
                    if (gle.isSuccess()) {
                        // Page 1 replaces the whole list and builds a new adapter; later pages
                        // append and only notify the existing adapter.
                        if (pageIndex == 1) {
                            if (gle.getData().getContent() != null && gle.getData().getContent().size() > 0) {
                                mDatas = gle.getData().getContent();
                                bindAdapter();
                            } else {
                                ll_no_data_ui.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (gle.getData().getContent() != null && gle.getData().getContent().size() > 0) {
                                mDatas.addAll(gle.getData().getContent());
                                mAdapter.notifyDataSetChanged();

                                //存储群组头像 姓名
                                for (int i = 0; i < gle.getData().getContent().size(); i++) {
                                    // Same per-group call that bindAdapter makes for page 1, run
                                    // here only for the newly appended groups.
                                    GetUserInfoUitls.getUserGroup(gle.getData().getContent().get(i).getId());
                                }
                            } else {
                                // An empty later page means there is no more data, so the counter
                                // steps back; for example, at page 3 with nothing returned,
                                // pageIndex goes back to 2 and the next pull-up asks for page 3
                                // again.
                                pageIndex--;
                            }
                        }
                    } else {
                        // A failed page-1 reply shows the empty state; a failed later page leaves
                        // the current list as it is.
                        if (pageIndex == 1) {
                            ll_no_data_ui.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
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

    private void bindAdapter() {
        // The adapter wraps mDatas itself, so later appends to that same list show up through
        // notifyDataSetChanged.
        mAdapter = new MeGroupListAdapter(this, mDatas);
        smlv_listView.setAdapter(mAdapter);

        // Calls GetUserInfoUitls.getUserGroup with the id of each group loaded on page 1.
        for (int i = 0; i < mDatas.size(); i++) {
            GetUserInfoUitls.getUserGroup(mDatas.get(i).getId());
        }
    }

    /**
     * 获取群组
     */
    private void getGroupList() {
        Map<String, String> params = new HashMap<>();
        // An empty keyword asks for all groups, because searching is done locally over mDatas.
        params.put("name", "");// 查询关键字
        params.put("sPageNoTR", "" + pageIndex);//页号,从1开始
        // With 100 per page, page 2 covers groups 101 to 200.
        params.put("sPageSizeTR", "100"); //页大小
        // Request id 1 routes the reply to case 1 in onResponse through the BaseStringCallback
        // built on this activity.
        BaseRequest.post("https://api.im-service.example/im/group/find.json", 1, params, null, new BaseStringCallback(this));
    }
}
