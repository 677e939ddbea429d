/*
 * Lists invitation messages stored in the local database, either friend requests or, when the
 * "genre" extra is "20", group notices, told apart by whether an entry has a group id. Entries are
 * loaded once in doBusiness, filtered to the chosen kind, sorted by DateUtils.listSort and shown.
 * A swipe deletes an entry from the database and from the list. Pull-to-refresh starts no request
 * and only stops its spinner after two seconds. Search matches the sender's nickname from the
 * local user table, or the group name. A tap opens group info or a user profile.
 */
package com.dravavex.im.ui.activity.msg;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.ui.activity.contacts.UserInfoActivity;
import com.dravavex.im.ui.activity.contacts.group.GroupInfoActivity;
import com.dravavex.im.ui.activity.msg.interfaces.OnRemoveListener;
import com.dravavex.im.ui.adapter.msg.notice.NoticeFriendRequestAdapter;
import com.dravavex.im.ui.model.BaseUserEntity;
import com.dravavex.im.ui.model.notice.InviteMessageEntity;
import com.dravavex.im.utils.DateUtils;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.widget.SlideMenuNoScrollListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class NoticeFriendRequestActivity extends BaseActivity {
    LinearLayout ll_search_ui;
    RelativeLayout rl_search;
    TextView tv_qx;
    SlideMenuNoScrollListView menuListView;
    PullToRefreshScrollView pull_to_ScrollView;
    ListView lv_search;
    private EditText ed_search;
    NoticeFriendRequestAdapter mAdapter;
    /**
     * Filtered database entries. The adapter wraps this same list, so a removal shows after
     * notifyDataSetChanged.
     */
    List<InviteMessageEntity> msgList;
    NoticeFriendRequestAdapter mSearchAdapter;
    /**
     * Matches from the latest search. Each Enter recreates the list, and opening the panel clears
     * it.
     */
    List<InviteMessageEntity> mSearchDatas;
    LinearLayout ll_no_data_ui;
    private TextView tv_no_data_text;
    /** 群通知(genre 20)：列出带群 id 的通知，点开群组详情 */
    private boolean isGroup;

    @Override
    public void initParms(Bundle parms) {
        // A null bundle, or any genre other than "20", falls back to friend requests.
        isGroup = parms != null && "20".equals(parms.getString("genre"));
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_notice_friend_request;
    }

    @Override
    public void initView(View view) {
        rl_search = $(R.id.rl_search);
        menuListView = $(R.id.menuListView);
        pull_to_ScrollView = $(R.id.pull_to_ScrollView);
        ll_search_ui = $(R.id.ll_search_ui);
        tv_qx = $(R.id.tv_qx);
        lv_search = $(R.id.lv_search);
        ed_search = $(R.id.ed_search);
        tv_no_data_text = $(R.id.tv_no_data_text);
        ll_no_data_ui = $(R.id.ll_no_data_ui);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText(isGroup ? "群通知" : "好友申请");
        // The only load from the database in this activity, so the list does not reflect messages
        // stored after the screen opens.
        msgList = DBUtils.loadAllInviteMessage();//得到数据库保存数据
        for (int i = 0; i < msgList.size(); i++) {//遍历
            LogUtils.e("好友申请getTitle=" + msgList.get(i).getTitle());
            LogUtils.e("好友申请getReason=" + msgList.get(i).getReason());
            // Drops entries that have a group id (group notices: those without). i-- is needed because the next element shifts
            // into slot i: removing index 2 moves old index 3 to 2, which must be checked next.
            if (TextUtils.isEmpty(msgList.get(i).getGroupId()) == isGroup) {
                msgList.remove(i);
                i--;
            }
        }
        // Sorting runs after filtering, so only the kept entries are ordered.
        DateUtils.listSort(msgList);
        mAdapter = new NoticeFriendRequestAdapter(this, msgList);
        menuListView.setAdapter(mAdapter);
        // The empty view is only ever shown here and never hidden, since the list is built once.
        if (msgList.size() == 0) {
            ll_no_data_ui.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListener() {
        rl_search.setOnClickListener(this);
        tv_qx.setOnClickListener(this);
        ll_search_ui.setOnClickListener(this);
        pull_to_ScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pull_to_ScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // No data is fetched. The spinner stops after 2000 ms on the Handler created on
                // this thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pull_to_ScrollView.onRefreshComplete();
                    }
                }, 2000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pull_to_ScrollView.onRefreshComplete();
                    }
                }, 2000);
            }
        });


        // This relies on mAdapter having been created in doBusiness, because it is dereferenced
        // here.
        mAdapter.setRemoveListener(new OnRemoveListener() {
            @Override
            public void onRemoveItem(int position) {
                // The database delete uses the entry looked up by position, so it must run before
                // that position is removed from the list.
                DBUtils.deleteInviteMessage(msgList.get(position));
                msgList.remove(position);
                mAdapter.notifyDataSetChanged();
                menuListView.slideBack(false);
            }
        });
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Group mode passes the group id, "isWhoIn" set to "notice", and the whole entry,
                // then returns so the profile screen is not opened.
                if (isGroup) {
                    bundle.putString("groupId", msgList.get(position).getGroupId());
                    bundle.putString("isWhoIn", "notice");
                    bundle.putSerializable("msgEntity", msgList.get(position));
                    startActivity(GroupInfoActivity.class, bundle);
                    return;
                }
                bundle.putString("userId", msgList.get(position).getFrom());
                startActivity(UserInfoActivity.class, bundle);
            }
        });
        ed_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Recreated even for an empty keyword, so a blank search leaves an empty
                    // result list behind.
                    mSearchDatas = new ArrayList<>();
                    String key = ed_search.getText().toString().trim();
                    if (TextUtils.isEmpty(key)) {
                        showToast("请输入您要查找的内容");
                    } else {
                        for (int i = 0; i < msgList.size(); i++) {//遍历
                            // The nickname is looked up by sender id in the local user table. A
                            // sender missing from it cannot match by nickname.
                            BaseUserEntity userEntity = DBUtils.queryUser(msgList.get(i).getFrom());
                            if (userEntity != null) {
                                if (userEntity.getNickname().contains(key)) {
                                    mSearchDatas.add(msgList.get(i));
                                }
                            }
                            if (!TextUtils.isEmpty(msgList.get(i).getGroupName())) {
                                if (msgList.get(i).getGroupName().contains(key)) {
                                    // An entry whose nickname and group name both match is added
                                    // once. For example, the key "a" with nickname "ann" and group
                                    // "alpha" adds that entry only on the nickname check.
                                    if (!mSearchDatas.contains(msgList.get(i))) {
                                        mSearchDatas.add(msgList.get(i));
                                    }
                                }
                            }
                        }
                        if (mSearchDatas != null && mSearchDatas.size() > 0) {
                            lv_search.setVisibility(View.VISIBLE);
                            tv_no_data_text.setVisibility(View.GONE);
                            mSearchAdapter = new NoticeFriendRequestAdapter(NoticeFriendRequestActivity.this, mSearchDatas);
                            lv_search.setAdapter(mSearchAdapter);
                            lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Bundle bundle = new Bundle();
                                    // A search tap opens the sender's profile in both modes.
                                    // Unlike the main list, it has no group branch.
                                    bundle.putString("userId", mSearchDatas.get(position).getFrom());
                                    startActivity(UserInfoActivity.class, bundle);
                                }
                            });
                        } else {
                            lv_search.setVisibility(View.GONE);
                            tv_no_data_text.setVisibility(View.VISIBLE);
                        }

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
            case R.id.tv_qx:
                // Closes the panel and keyboard. The last results stay in lv_search.
                hideInput();
                ll_search_ui.setVisibility(View.GONE);

                break;
            case R.id.rl_search:
                // Opening search clears the previous results and keyword before the panel is
                // shown.
                if (mSearchDatas != null) {
                    mSearchDatas.clear();
                }
                if (mSearchAdapter != null) {
                    mSearchAdapter.notifyDataSetChanged();
                }
                ed_search.setText("");
                ll_search_ui.setVisibility(View.VISIBLE);


                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Only stops the spinner, and no response data is used.
        pull_to_ScrollView.onRefreshComplete();
    }

    @Override
    public void onResponse(String response, int id) {
        pull_to_ScrollView.onRefreshComplete();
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
        // Back closes the search panel first and leaves the screen only when the panel is hidden.
        if (ll_search_ui.getVisibility() == View.VISIBLE) {
            ll_search_ui.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
