/*
 * Shows the user's temporary-chat notices (genre 30) in a paged pull-to-refresh list. It also
 * offers a local search overlay, slide-menu delete and a jump into a temporary chat. Every network
 * call goes through BaseRequest.post with this activity as the callback, and the numeric request
 * id picks the branch in onResponse: 2 is a list page, 1 a delete, 3 a set-read. pageIndex is
 * shared by the refresh listeners, onResume, onResponse and onError; it is moved before a request
 * and stepped back when a later page is empty or fails. Replies to deletes and set-reads reload
 * from page 1, so the list is refetched even after a row was removed locally.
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
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.activity.msg.interfaces.OnRemoveListener;
import com.dravavex.im.ui.adapter.msg.notice.NoticeTemporaryChatAdapter;
import com.dravavex.im.ui.model.notice.NoticeEntity;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.dravavex.im.widget.SlideMenuNoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 临时会话通知
 *
 */

public class NoticeTemporaryChatActivity extends BaseActivity{

    RelativeLayout rl_search;
    SlideMenuNoScrollListView menuListView;
    PullToRefreshScrollView pull_to_ScrollView;
    LinearLayout ll_search_ui,ll_no_data_ui;
    ListView lv_search;
    TextView tv_qx;
    /**
     * mAdapter always shows mDatas in menuListView; mSearchAdapter is rebuilt on each search over
     * mSearchDatas in lv_search, so the two lists never share an adapter.
     */
    NoticeTemporaryChatAdapter mAdapter,mSearchAdapter;
    /**
     * Holds every row loaded so far: a page-1 reply replaces the list object, and later pages are
     * appended to it; it may be null until the first page-1 reply arrives.
     */
    List<NoticeEntity.ContentBean> mDatas;
    /**
     * Filtered subset for the search overlay; positions in lv_search index this list, not mDatas.
     */
    List<NoticeEntity.ContentBean> mSearchDatas;
    /**
     * Page number sent as sPageNoTR; it starts at 1 and is set back to 1 by onResume, by pull-down
     * and by every delete or set-read reply.
     */
    private int pageIndex = 1;
    private EditText ed_search;
    private TextView tv_no_data_text;


    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_main_notice_temporary_chat;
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
    public void doBusiness(Context mContext) {
        setHeadTitleText("临时会话通知");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including coming back from a chat, and reloads the
        // list from page 1.
        pageIndex = 1;
        getNoticeList();
    }

    @Override
    public void setListener() {
        rl_search.setOnClickListener(this);
        tv_qx.setOnClickListener(this);
        ll_search_ui.setOnClickListener(this);
        // BOTH enables pull-down (reload page 1) and pull-up (next page) on the same scroll view.
        pull_to_ScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pull_to_ScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {//下拉
                // Reset before the request so that onResponse takes the replace branch rather than
                // appending.
                pageIndex = 1;
                getNoticeList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {//上拉
                // The page is advanced before the request; if that page comes back empty or
                // fails, onResponse or onError steps pageIndex back, so the next pull-up asks for
                // the same page again.
                pageIndex++;
                getNoticeList();
            }
        });
        ed_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Trimmed before the empty check, so an entry of only spaces gets the toast.
                    String keyStr = ed_search.getText().toString().trim();
                    if (TextUtils.isEmpty(keyStr)){
                        showToast("请输入关键字");
                    }else {
                        mSearchDatas = new ArrayList<>();
                        // Filters only rows already loaded in mDatas, using a case-sensitive
                        // substring match on destName; no request is sent, and before the first
                        // load the result is empty.
                        for (int i = 0;mDatas != null && i<mDatas.size();i++){
                            if (mDatas.get(i).getDestName().contains(keyStr)){
                                mSearchDatas.add(mDatas.get(i));
                            }
                        }
                        // An empty result hides the list and shows tv_no_data_text, so the
                        // previous search's rows are not left visible.
                        if (mSearchDatas == null || mSearchDatas.size() <= 0){
                            lv_search.setVisibility(View.GONE);
                            tv_no_data_text.setVisibility(View.VISIBLE);
                        }else {
                            lv_search.setVisibility(View.VISIBLE);
                            tv_no_data_text.setVisibility(View.GONE);
                            //搜索出来的adapter
                            mSearchAdapter = new NoticeTemporaryChatAdapter(NoticeTemporaryChatActivity.this,mSearchDatas);
                            lv_search.setAdapter(mSearchAdapter);
                            // The listener is set again on each search and reads mSearchDatas,
                            // which by then holds this search's list.
                            lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Only rows whose readable value is "0" trigger a set-read
                                    // call; its reply (id 3) reloads the main list from page 1.
                                    if (mSearchDatas.get(position).getReadable().equals("0")){
                                        setReadNotice(mSearchDatas.get(position).getId());
                                    }
                                    String receivId=mSearchDatas.get(position).getReceiver();
                                    String sendId=mSearchDatas.get(position).getSender();
                                    String destId=mSearchDatas.get(position).getDestId();
                                    String userId= SharePreferenceUtil.getUid();
                                    Bundle bundle=new Bundle();
                                    // Chooses the other party of the chat. For example, receiver
                                    // "u1", sender "u2" and current uid "u2" give userId "u1";
                                    // with sender "u3" instead, it gives "u3"; when receiver and
                                    // sender are equal, destId is used.
                                    if (receivId.equals(sendId)){
                                        bundle.putString("userId", destId);
                                    }else {
                                        if (sendId.equals(userId)){
                                            bundle.putString("userId", receivId);
                                        }else {
                                            bundle.putString("userId", sendId);
                                        }
                                    }

                                    bundle.putString("isTemporary", "isTemporary");
                                    startActivity(ChatActivity.class,bundle);
                                }
                            });
                        }
                    }
                    // Consumes the Enter key-down so the event goes no further; key-up and other
                    // keys return false and are left to the EditText.
                    return true;
                }
                return false;
            }
        });
        // Same read-marking and partner choice as in the search list, but here positions index
        // mDatas.
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDatas.get(position).getReadable().equals("0")){
                    setReadNotice(mDatas.get(position).getId());
                }
                String receivId = mDatas.get(position).getReceiver();
                String sendId= mDatas.get(position).getSender();
                String destId= mDatas.get(position).getDestId();
                String userId= SharePreferenceUtil.getUid();
                Bundle bundle=new Bundle();
                if (receivId.equals(sendId)){
                    bundle.putString("userId", destId);
                }else {
                    if (sendId.equals(userId)){
                        bundle.putString("userId", receivId);
                    }else {
                        bundle.putString("userId", sendId);
                    }
                }

                bundle.putString("isTemporary","isTemporary");
                startActivity(ChatActivity.class,bundle);
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qx:
                // Hides the soft keyboard before closing the overlay; the last results stay in
                // mSearchDatas until the overlay is opened again.
                hideInput();
                ll_search_ui.setVisibility(View.GONE);
                break;
            case R.id.rl_search:
                // Opening the overlay always starts empty: old results are cleared and the adapter
                // refreshed before the field is reset.
                if (mSearchDatas != null){
                    mSearchDatas.clear();
                }
                if (mSearchAdapter != null){
                    mSearchAdapter.notifyDataSetChanged();
                }
                ed_search.setText("");
                ll_search_ui.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Every failure ends the refresh animation, but only a list request (id 2) on a later page
     * changes state; a failed delete or set-read starts no reload.
     */
    @Override
    public void onError(Call call, Exception e, int id) {
        pull_to_ScrollView.onRefreshComplete();
        if (id == 2 && pageIndex > 1) {
            pageIndex--;
        }
        LogUtils.e("临时会话通知  错误=id "+ id +"------"+e.toString());
    }

    @Override
    public void onResponse(String response, int id) {
        // Runs for every reply, including delete and set-read replies, so any pending pull
        // animation stops.
        pull_to_ScrollView.onRefreshComplete();
        LogUtils.e("临时会话通知  成功=id" + id + "------" + response);
        try {
            switch (id) {
                case 2:
                    NoticeEntity noticeEntity = new Gson().fromJson(response,NoticeEntity.class);
                    if(noticeEntity.isSuccess()) {
                        // Page 1 replaces mDatas with the reply's list object and builds a new
                        // adapter, which drops rows from earlier pages.
                        if (pageIndex ==1){
                            mDatas = noticeEntity.getData().getContent();
                            if (mDatas != null && mDatas.size() >0){
                                ll_no_data_ui.setVisibility(View.GONE);
                                mAdapter = new NoticeTemporaryChatAdapter(this, mDatas);
                                menuListView.setAdapter(mAdapter);
                                mAdapter.setRemoveListener(new OnRemoveListener() {
                                    @Override
                                    public void onRemoveItem(int position) {
                                        // The position comes from the adapter, which shows mDatas,
                                        // so it indexes the same list. The row is dropped at once.
                                        deleteNotice(mDatas.get(position).getId());
                                        mDatas.remove(position);
                                        mAdapter.notifyDataSetChanged();
                                        menuListView.slideBack(false);
                                    }
                                });
                            }else {
                                // Rows from an earlier load go too (a delete's set-read reload may come back before it).
                                menuListView.setAdapter(null);
                                ll_no_data_ui.setVisibility(View.VISIBLE);
                            }
                        }else {
                            // A later page is appended to the same list the adapter holds, so
                            // notifyDataSetChanged is enough. For example, if pageIndex 2 returns
                            // 100 rows, mDatas grows from 100 to 200; if it returns none,
                            // pageIndex goes back to 1.
                            if (noticeEntity.getData().getContent().size() > 0){
                                mDatas.addAll(noticeEntity.getData().getContent());
                                mAdapter.notifyDataSetChanged();
                            }else {
                                pageIndex--;
                            }
                        }
                    }else {
                        // A failed later page leaves the rows already loaded in place and undoes the
                        // increment; only page 1 switches to the empty state.
                        if (pageIndex == 1){
                            ll_no_data_ui.setVisibility(View.VISIBLE);
                        }else {
                            pageIndex--;
                        }
                    }
                    break;

                default:
                    // 删除或设为已读之后从第一页重新加载列表
                    pageIndex = 1;
                    getNoticeList();
                    break;
            }
        } catch (Exception e) {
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
        if (ll_search_ui.getVisibility() == View.VISIBLE){
            ll_search_ui.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
        }
    }
    /**
     * 获取通知列表
     */
    private void getNoticeList() {
        Map<String, String> map = new HashMap<>();
        //genre 30 临时会话通知
        map.put("genre", "30");
        //pageIndex
        map.put("sPageNoTR", ""+pageIndex);
        //pageSize
        map.put("sPageSizeTR", "100");
        // Request id 2 routes the reply to the list branch of onResponse and to the page step-back
        // in onError; the page size is fixed at 100 rows.
        BaseRequest.post("https://api.chatservice.example/im/notification/find.json", 2, map, null, new BaseStringCallback(this));
    }
    /**
     * 设为已读
     *
     * @param id
     */
    private void setReadNotice(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("notificationId", id);
        // Id 3 lands in onResponse's default branch, so a successful set-read reloads the list
        // from page 1.
        BaseRequest.post("https://api.chatservice.example/im/notification/set/read.json", 3, map, null, new BaseStringCallback(this));
    }

    /**
     * 删除
     *
     * @param id
     */
    private void deleteNotice(String id) {
        // Marks the notice read first, then sends the remove with id 1; both replies go to the
        // default branch, and the caller has already dropped the row from mDatas.
        setReadNotice(id);
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        BaseRequest.post("https://api.chatservice.example/im/notification/remove.json", 1, map, null, new BaseStringCallback(this));
    }

}
