/*
 * Shows chat-room notifications fetched from the server in pages of 100, where pull-down reloads
 * page 1 and pull-up appends the next page. Every request is posted through BaseRequest with a
 * numeric id, and onResponse and onError switch on that id: 1 delete, 2 list, 3 mark read, 4 pass,
 * 5 refuse, 6 set flag, 7 add member. Agreeing or refusing is a chain of calls: the pass or refuse
 * request goes first, its reply sets flag 30 or 40 and reloads the list, and a pass also adds the
 * applicant to the room. Search filters only the pages already loaded, by title. Tapping a row
 * whose status is 20 or 30 opens the chat room.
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
import com.dravavex.im.easeui.EaseConstant;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.activity.msg.interfaces.OnRemoveListener;
import com.dravavex.im.ui.adapter.msg.notice.NoticeChatRoomAdapter;
import com.dravavex.im.ui.model.notice.NoticeEntity;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.widget.SlideMenuNoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class NoticeChatRoomActivity extends BaseActivity {
    LinearLayout ll_search_ui;
    RelativeLayout rl_search;
    TextView tv_qx;
    SlideMenuNoScrollListView menuListView;
    PullToRefreshScrollView pull_to_ScrollView;
    ListView lv_search;
    private EditText ed_search;
    NoticeChatRoomAdapter mAdapter;
    /**
     * Loaded notifications behind menuListView. A page-1 reply replaces the list and later pages
     * append to it, and it stays null until a page-1 reply arrives. Adapter positions index
     * straight into this list because the adapter is built on it.
     */
    List<NoticeEntity.ContentBean> mDatas;
    NoticeChatRoomAdapter mSearchAdapter;
    /**
     * Matches from the latest search. Each Enter rebuilds the list, and opening the search panel
     * clears it.
     */
    List<NoticeEntity.ContentBean> mSearchDatas;
    LinearLayout ll_no_data_ui;
    /**
     * Holds the id of the notification most recently agreed to or refused, which setNoticeFlag
     * reads when the pass or refuse reply arrives. Each of those replies first restores it (and,
     * for a pass, roomId and userId) to what its own tap set, so a second tap before then does not
     * change which notification gets flagged.
     */
    private String notictId = "";
    /**
     * 1-based page number sent as sPageNoTR. Pull-down and every reloading reply reset it to 1,
     * which makes the next list reply replace the list instead of appending.
     */
    private int pageIndex = 1;
    private TextView tv_no_data_text;
    /**
     * Set on an agree tap from the notification's sender and destId, then read by addRoomUser once
     * the pass reply arrives.
     */
    private String userId,roomId;

    @Override
    public void initParms(Bundle parms) {

    }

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
        tv_qx = $(R.id.tv_qx);
        lv_search = $(R.id.lv_search);
        ed_search = $(R.id.ed_search);
        tv_no_data_text = $(R.id.tv_no_data_text);
        ll_no_data_ui = $(R.id.ll_no_data_ui);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("聊天室通知");
        // The first load runs with pageIndex still at 1, so its reply builds the adapter.
        getNoticeList();
    }

    @Override
    public void setListener() {
        rl_search.setOnClickListener(this);
        tv_qx.setOnClickListener(this);
        ll_search_ui.setOnClickListener(this);
        // BOTH turns on pull-down and pull-up, which map to the two callbacks below.
        pull_to_ScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pull_to_ScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Reset so that the reply replaces mDatas instead of appending a duplicate first
                // page.
                pageIndex = 1;
                getNoticeList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Incremented before the request. If the page comes back empty or fails, onResponse
                // or onError steps it back.
                pageIndex++;
                getNoticeList();
            }
        });


        ed_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter runs a search, and returning true consumes it. Its
                // key-up and every other key return false and pass through.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String keyStr = ed_search.getText().toString().trim();
                    if (TextUtils.isEmpty(keyStr)) {
                        showToast("请输入关键字");
                    } else {
                        mSearchDatas = new ArrayList<>();
                        // A plain, case-sensitive substring match on the title, run over the
                        // loaded pages only. For example, the keyword "abc" matches the title
                        // "xabcx". If nothing has loaded yet, mDatas is null and the search finds
                        // nothing.
                        for (int i = 0; mDatas != null && i < mDatas.size(); i++) {
                            if (mDatas.get(i).getTitle().contains(keyStr)) {
                                mSearchDatas.add(mDatas.get(i));
                            }
                        }
                        if (mSearchDatas != null && mSearchDatas.size() > 0) {
                            lv_search.setVisibility(View.VISIBLE);
                            tv_no_data_text.setVisibility(View.GONE);
                            // Each search builds a new adapter and click listener, and the
                            // listener reads mSearchDatas at click time.
                            mSearchAdapter = new NoticeChatRoomAdapter(NoticeChatRoomActivity.this, mSearchDatas);
                            lv_search.setAdapter(mSearchAdapter);
                            lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Only status "20" or "30" opens the chat. The room's destId
                                    // is passed under the "userId" key with the chat-room chat
                                    // type, and a tap on any other status does nothing.
                                    if (mSearchDatas.get(position).getStatus().equals("30") ||
                                            mSearchDatas.get(position).getStatus().equals("20")){
                                        Bundle bundle = new Bundle();
                                        bundle.putString("userId", mSearchDatas.get(position).getDestId());
                                        bundle.putInt("chatType", EaseConstant.CHATTYPE_CHATROOM);
                                        startActivity(ChatActivity.class, bundle);
                                    }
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
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same rule as the search list. The position indexes mDatas directly because
                // mAdapter wraps that same list.
                if (mDatas.get(position).getStatus().equals("30") ||
                        mDatas.get(position).getStatus().equals("20")){
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", mDatas.get(position).getDestId());
                    bundle.putInt("chatType", EaseConstant.CHATTYPE_CHATROOM);
                    startActivity(ChatActivity.class, bundle);
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qx:
                // Hides the keyboard and the panel but keeps the last results in place.
                hideInput();
                ll_search_ui.setVisibility(View.GONE);

                break;
            case R.id.rl_search:
                // Opening search empties the previous results and the keyword before showing the
                // panel.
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
        // Every request id lands here, so the spinner stops whichever request failed. A failed later
        // page undoes the pull-up's increment, so the next pull-up asks for that page again.
        pull_to_ScrollView.onRefreshComplete();
        if (id == 2 && pageIndex > 1) {
            pageIndex--;
        }
        LogUtils.e("聊天室通知  错误 id=" + id + "-----" + e.toString());
    }

    @Override
    public void onResponse(String response, int id) {
        pull_to_ScrollView.onRefreshComplete();
        LogUtils.e("聊天室通知  成功 id=" + id + "-----" + response);
        try {
            switch (id) {

                case 2:
                    // A malformed body throws into the catch at the end, which only logs it.
                    final NoticeEntity noticeEntity = new Gson().fromJson(response, NoticeEntity.class);
                    if (noticeEntity.isSuccess()) {
                        if (pageIndex == 1) {
                            mDatas = noticeEntity.getData().getContent();
                            if (mDatas != null && mDatas.size() > 0) {
                                ll_no_data_ui.setVisibility(View.GONE);
                                // Mark-read requests go out for qualifying rows before the adapter
                                // is built. Their replies (id 3) are ignored.
                                setYidu();
                                mAdapter = new NoticeChatRoomAdapter(this, mDatas);
                                menuListView.setAdapter(mAdapter);
                                mAdapter.setRemoveListener(new OnRemoveListener() {
                                    @Override
                                    public void onRemoveItem(int position) {
                                        // The delete request takes the id before the row is
                                        // removed by position. Its reply (id 1) falls to the
                                        // default case and reloads page 1, while the local removal
                                        // updates the screen at once.
                                        deleteNotice(mDatas.get(position).getId());
                                        mDatas.remove(position);
                                        mAdapter.notifyDataSetChanged();
                                        menuListView.slideBack(false);
                                    }
                                });
                                mAdapter.setButListener(new NoticeChatRoomAdapter.OnButLisrener() {
                                    @Override
                                    public void onAgree(int index) {
                                        // The fields must be set before passApply, because
                                        // passApply copies notictId, roomId and userId at call
                                        // time for its reply to restore.
                                        notictId = mDatas.get(index).getId();
                                        roomId = mDatas.get(index).getDestId();
                                        userId = mDatas.get(index).getSender();
                                        passApply(mDatas.get(index).getBid());
                                        // Marking read is a separate request, id 3, whose reply
                                        // changes nothing on screen.
                                        setReadNotice(mDatas.get(index).getId());
                                    }

                                    @Override
                                    public void onRefuse(int index) {
                                        // Refusing needs only the notification id, since no member
                                        // is added afterwards.
                                        notictId = mDatas.get(index).getId();
                                        refuseApply(mDatas.get(index).getBid());
                                        setReadNotice(mDatas.get(index).getId());

                                    }
                                });

                            } else {
                                // Rows from an earlier load go too.
                                menuListView.setAdapter(null);
                                ll_no_data_ui.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // For a later page, the rows are appended and the existing adapter is
                            // refreshed. For example, if page 2 returns 100 rows, the list grows
                            // from 100 to 200. An empty page steps pageIndex back so that the next
                            // pull-up asks for the same page.
                            if (noticeEntity.getData().getContent().size() > 0) {
                                mDatas.addAll(noticeEntity.getData().getContent());
                                // Scans the whole list, earlier pages included, because setYidu
                                // always starts at index 0.
                                setYidu();
                                mAdapter.notifyDataSetChanged();
                            } else {
                                pageIndex--;
                            }
                        }
                    } else {
                        // A failure on page 1 shows the empty view; on later pages the loaded list
                        // is kept and the increment undone.
                        if (pageIndex == 1) {
                            ll_no_data_ui.setVisibility(View.VISIBLE);
                        } else {
                            pageIndex--;
                        }

                    }
                    break;

                // The pass reply body is not parsed. Flag 30 is stored for notictId, the list
                // reloads from page 1, and the applicant is added to the room.
                case 4:
                    LogUtils.e("-------------");
                    setNoticeFlag("30");
                    pageIndex = 1;
                    getNoticeList();
                    addRoomUser();
                    break;
                case 5:
                    // The refuse reply stores flag 40 for the restored notictId, then reloads from
                    // page 1.
                    setNoticeFlag("40");
                    pageIndex = 1;
                    getNoticeList();
                    break;
                // The add-member (7) and mark-read (3) replies need no screen change, and listing
                // them here keeps them out of the reloading default.
                case 7:
                    break;
                case 3:
                    break;
                // Replies to delete (1) and set-flag (6) reload the list from page 1.
                default:
                    pageIndex = 1;
                    getNoticeList();
                    break;
            }
        } catch (Exception e) {
            LogUtils.e("-------------" + e.toString());
        }
    }

    /**
     * Sends a mark-read request for each row whose type is "20", status is "30" or "40", and
     * readable is "0". For example, a type 20, status 40, readable 0 row is sent, while status 10
     * is not. The local readable field is not changed.
     */
    private void setYidu() {
        for (int i = 0; i < mDatas.size(); i++){
            if (mDatas.get(i).getType().equals("20") &&
                    (mDatas.get(i).getStatus().equals("30") || mDatas.get(i).getStatus().equals("40")) &&
                    mDatas.get(i).getReadable().equals("0")){
                setReadNotice(mDatas.get(i).getId());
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


    @Override
    public void onBackPressed() {
        // Back closes the search panel first and leaves the screen only when the panel is hidden.
        if (ll_search_ui.getVisibility() == View.VISIBLE) {
            ll_search_ui.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    //删除
    private void deleteNotice(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        // The reply comes back as id 1, which reloads the list.
        BaseRequest.post("https://api.chat-app.example/im/notification/remove.json", 1, map, null, new BaseStringCallback(this));
    }

    //列表
    private void getNoticeList() {
        Map<String, String> map = new HashMap<>();
        map.put("genre", "40");
        // Genre "40" and page size "100" are fixed, and only the page number varies with
        // pageIndex.
        map.put("sPageNoTR", "" + pageIndex);
        map.put("sPageSizeTR", "100");
        BaseRequest.post("https://api.chat-app.example/im/notification/find.json", 2, map, null, new BaseStringCallback(this));
    }

    //消息设置已读
    private void setReadNotice(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("notificationId", id);
        BaseRequest.post("https://api.chat-app.example/im/notification/set/read.json", 3, map, null, new BaseStringCallback(this));
    }

    //同意聊天室申请
    private void passApply(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("bid", id);
        final String noticeId = notictId, room = roomId, user = userId;
        BaseRequest.post("https://api.chat-app.example/im/room/apply/join/pass.json", 4, map, null, new BaseStringCallback(this) {
            @Override
            public void onResponse(String response, int id) {
                notictId = noticeId;
                roomId = room;
                userId = user;
                super.onResponse(response, id);
            }
        });
    }

    //拒绝聊天室申请
    private void refuseApply(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("bid", id);
        final String noticeId = notictId;
        BaseRequest.post("https://api.chat-app.example/im/room/apply/join/refuse.json", 5, map, null, new BaseStringCallback(this) {
            @Override
            public void onResponse(String response, int id) {
                notictId = noticeId;
                super.onResponse(response, id);
            }
        });
    }

    //设置消息状态
    private void setNoticeFlag(String flag) {
        Map<String, String> map = new HashMap<>();
        // notictId is read when this runs from the pass or refuse reply, after that reply has
        // restored it.
        map.put("id", notictId);
        map.put("flag", flag);  //同意=30  拒绝=40
        BaseRequest.post("https://api.chat-app.example/im/notification/set/flag.json", 6, map, null, new BaseStringCallback(this));
    }

    //拉人进聊天室
    private void addRoomUser() {
        Map<String, String> map = new HashMap<>();
        map.put("roomId", roomId);
        // A single applicant id is sent as memberIds, together with the room taken from the agreed
        // notification.
        map.put("memberIds", userId);
        BaseRequest.post("https://api.chat-app.example/im/room/member/join.json", 7, map, null, new BaseStringCallback(this));
    }

}
