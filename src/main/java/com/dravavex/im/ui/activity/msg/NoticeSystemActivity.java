/*
 * Loads the system notices page by page into a list that can be searched and opened in a web page.
 * pageIndex drives paging: pull-down sets it to 1, pull-up increments it, and getNoticeList posts
 * it as request id 2. onResponse then either replaces mDatas with page 1 or appends a later page,
 * and undoes the increment when that page is empty or fails. Searching filters the entries already
 * held in mDatas by title. Opening an unread entry posts a read request, and removing one through
 * the adapter posts read and then remove.
 */
package com.dravavex.im.ui.activity.msg;

import android.content.Context;
import android.os.Bundle;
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

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.me.WebViewActivity;
import com.dravavex.im.ui.activity.msg.interfaces.OnRemoveListener;
import com.dravavex.im.ui.adapter.msg.notice.NoticeSystemAdapter;
import com.dravavex.im.ui.model.notice.NoticeEntity;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.widget.SlideMenuNoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 描述: 消息通知（系统通知）
 */
public class NoticeSystemActivity extends BaseActivity {
    RelativeLayout rl_search;
    SlideMenuNoScrollListView menuListView;
    PullToRefreshScrollView pull_to_ScrollView;
    LinearLayout ll_search_ui;
    TextView tv_qx;
    ListView lv_search;
    private EditText ed_search;
    /**
     * Each adapter is recreated over its list: mAdapter when page 1 arrives, mSearchAdapter on
     * every search.
     */
    NoticeSystemAdapter mAdapter;
    NoticeSystemAdapter mSearchAdapter;
    /**
     * Page number, starting at 1, sent as sPageNoTR. It is bumped before the request and undone on
     * an empty or failed later page; for example, pulling up from 2 asks for page 3 and drops back
     * to 2 if page 3 has no entries.
     */
    private int pageIndex = 1;
    private LinearLayout ll_no_data_ui;
    private TextView tv_no_data_text;

    @Override
    public void initParms(Bundle parms) {

    }

    /**
     * Set to the list object from the page-1 response and grown in place by later pages. It is
     * null before the first successful page-1 response; it backs the main adapter and is what
     * search scans.
     */
    List<NoticeEntity.ContentBean> mDatas;
    /**
     * Replaced on every search; its elements are the same objects held in mDatas.
     */
    List<NoticeEntity.ContentBean> mSearchDatas;

    @Override
    public int bindLayout() {
        return R.layout.activity_notice_system;
    }

    @Override
    public void initView(View view) {
        rl_search = $(R.id.rl_search);
        menuListView = $(R.id.menuListView);
        pull_to_ScrollView = $(R.id.pull_to_ScrollView);
        ll_search_ui = $(R.id.ll_search_ui);
        ll_no_data_ui = $(R.id.ll_no_data_ui);
        tv_qx = $(R.id.tv_qx);
        lv_search = $(R.id.lv_search);
        ed_search = $(R.id.ed_search);
        tv_no_data_text = $(R.id.tv_no_data_text);
    }

    @Override
    public void doBusiness(final Context mContext) {
        setHeadTitleText("系统通知");
        // pageIndex is 1 on this first call, so the result replaces rather than appends.
        getNoticeList();

    }

    @Override
    public void setListener() {
        rl_search.setOnClickListener(this);
        tv_qx.setOnClickListener(this);
        // widgetClick has no case for ll_search_ui; the listener only makes the overlay clickable
        // so touches on it do not fall through to the list below.
        ll_search_ui.setOnClickListener(this);
        // BOTH turns on pull-down and pull-up, each handled by a callback below.
        pull_to_ScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pull_to_ScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Restarting at page 1 makes the response replace the whole list.
                pageIndex = 1;
                getNoticeList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Incremented first so the posted request asks for the following page.
                pageIndex++;
                getNoticeList();
            }
        });
        // Enter starts a title search over the loaded entries. The ACTION_DOWN test stops a single
        // press from firing twice. Returning true consumes Enter; other keys return false so text
        // input still works.
        ed_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //回车事件监听
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String keyStr = ed_search.getText().toString().trim();
                    if (TextUtils.isEmpty(keyStr)) {
                        showToast("请输入关键字");
                        return true;
                    }
                    // A new list per search, so the adapter created below never points at an older
                    // result.
                    mSearchDatas = new ArrayList<>();
                    //将检索结果包含关键字的条目添加进搜索集合
                    for (int i = 0; mDatas != null && i < mDatas.size(); i++) {
                        // Matching is case-sensitive substring search; an empty trimmed keyword
                        // never gets here.
                        if (mDatas.get(i).getTitle().contains(keyStr)) {
                            mSearchDatas.add(mDatas.get(i));
                        }
                    }
                    //判断集合
                    if (mSearchDatas != null && mSearchDatas.size() > 0) {
                        lv_search.setVisibility(View.VISIBLE);
                        tv_no_data_text.setVisibility(View.GONE);
                        mSearchAdapter = new NoticeSystemAdapter(NoticeSystemActivity.this, mSearchDatas);
                        lv_search.setAdapter(mSearchAdapter);
                        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                hideInput();
                                ll_search_ui.setVisibility(View.GONE);
                                //标记已读
                                if (mSearchDatas.get(position).getReadable().equals("0")) {
                                    // This sends the read request but leaves the entry's local
                                    // readable value at "0", unlike a tap in the main list.
                                    setReadNotice(mSearchDatas.get(position).getId());
                                }
                                // The detail is shown by WebViewActivity using a URL that carries
                                // the entry id.
                                Bundle bun = new Bundle();
                                bun.putString("title","系统通知");
                                String noticeUrl = "http://api.notice-host.example/im/notification/info?id=" + mSearchDatas.get(position).getId();
                                bun.putString("noticeUrl", noticeUrl);
                                startActivity(WebViewActivity.class,bun);
                            }
                        });
                    } else {
                        lv_search.setVisibility(View.GONE);
                        tv_no_data_text.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
                return false;
            }
        });

        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //标记已读
                if (mDatas.get(position).getReadable().equals("0")) {
                    // The flag is set locally and the list redrawn before the request, so the read
                    // state shows at once, and the "0" check stops a repeat tap from re-sending.
                    mDatas.get(position).setReadable("1");
                    mAdapter.notifyDataSetChanged();
                    setReadNotice(mDatas.get(position).getId());
                }
                Bundle bun = new Bundle();
                bun.putString("title","系统通知");
                String noticeUrl = "http://api.notice-host.example/im/notification/info?id=" + mDatas.get(position).getId();
                bun.putString("noticeUrl", noticeUrl);
                startActivity(WebViewActivity.class,bun);
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qx:
                hideInput();
                ll_search_ui.setVisibility(View.GONE);
                break;
            case R.id.rl_search:
                // Old results are cleared and the input emptied before the overlay is shown, so
                // each search begins fresh.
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
        // The pull indicator is stopped for any failing request, not only the list request.
        pull_to_ScrollView.onRefreshComplete();
        // Page 1 is never decremented, which keeps pageIndex at 1 or more; for example, a failed
        // pull-up from 1 to 2 goes back to 1.
        if (id == 2 && pageIndex > 1) {//上拉失败，下次仍加载这一页
            pageIndex--;
        }
        LogUtils.e("系统通知  错误=id " + id + "------" + e.toString());
    }

    @Override
    public void onResponse(String response, int id) {
        // The switch parses only id 2; read (3) and remove (1) replies are just logged.
        pull_to_ScrollView.onRefreshComplete();
        LogUtils.e("系统通知  成功 id=" + id + "-----" + response);
        switch (id) {
            case 2:   //查询通知(查询)
                try {
                    // Malformed JSON or a null field in the chain is swallowed by the catch, so
                    // the list and pageIndex stay unchanged.
                    NoticeEntity noticeEntity = new Gson().fromJson(response, NoticeEntity.class);
                    if (noticeEntity.isSuccess()) {
                        if (pageIndex == 1) {
                            // Page 1 makes the server's list become mDatas directly, discarding
                            // earlier pages.
                            mDatas = noticeEntity.getData().getContent();
                            if (mDatas != null && mDatas.size() > 0) {
                                ll_no_data_ui.setVisibility(View.GONE);
                                mAdapter = new NoticeSystemAdapter(NoticeSystemActivity.this, mDatas);
                                menuListView.setAdapter(mAdapter);
                                mAdapter.setRemoveListener(new OnRemoveListener() {
                                    @Override
                                    public void onRemoveItem(int position) {
                                        // The id must be taken before remove, since removing first
                                        // would shift the next entry into this position.
                                        deleteNotice(mDatas.get(position).getId());
                                        mDatas.remove(position);
                                        mAdapter.notifyDataSetChanged();
                                        menuListView.slideBack(false);
                                    }
                                });
                            } else {
                                // mDatas is now null or empty here, so searching afterwards finds
                                // no match.
                                menuListView.setAdapter(null);//之前的条目一并清掉
                                ll_no_data_ui.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A later page is appended to mDatas; if it is empty there is nothing
                            // more, so pageIndex goes back one and the next pull-up retries that
                            // page.
                            if (noticeEntity.getData().getContent().size() > 0) {
                                mDatas.addAll(noticeEntity.getData().getContent());
                                mAdapter.notifyDataSetChanged();
                            } else {
                                pageIndex--;
                            }
                        }
                    } else {//ui处理
                        // An unsuccessful page 1 shows the no-data view but keeps the old adapter;
                        // later pages just roll back the counter.
                        if (pageIndex == 1) {
                            ll_no_data_ui.setVisibility(View.VISIBLE);
                        } else {
                            pageIndex--;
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

    @Override
    public void onBackPressed() {
        // Back hides an open search overlay first and exits only when no overlay is showing.
        if (ll_search_ui.getVisibility() == View.VISIBLE) {
            ll_search_ui.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 获取通知
     */
    private void getNoticeList() {
        Map<String, String> map = new HashMap<>();
        map.put("genre", "50");//45--站内通知  50--系统通知
        // The page number is sent as a string, with a fixed page size of 100 entries.
        map.put("sPageNoTR", "" + pageIndex);
        map.put("sPageSizeTR", "100");
        // Id 2 is what onResponse and onError use to recognise this list request; this activity
        // receives the callback.
        BaseRequest.post("http://api.notice-host.example/im/notification/find.json", 2, map, null, new BaseStringCallback(this));
    }

    /**
     * 标记已读(消息已读)
     */
    private void setReadNotice(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("notificationId", id);
        // Posted as id 3; onResponse has no case for it, so the reply is only logged.
        BaseRequest.post("http://api.notice-host.example/im/notification/set/read.json", 3, map, null, new BaseStringCallback(this));
    }

    /**
     * 删除消息
     */
    private void deleteNotice(String id) {
        // The read request goes out before the remove request (id 1); neither reply is handled
        // beyond logging.
        setReadNotice(id);
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        BaseRequest.post("http://api.notice-host.example/im/notification/remove.json", 1, map, null, new BaseStringCallback(this));
    }
}
