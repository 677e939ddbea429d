/*
 * Drives the message tab: three conversation lists in a ViewPager, a notice list with unread
 * counts, a keyword search over conversations, and a "+" action menu. onAttach publishes the
 * instance through a static field, and initViews builds the tabs, notice rows and pages.
 * setListener wires the clicks, and doBusiness registers a Hyphenate message listener and a local
 * broadcast receiver, both removed in onDestroy. Network results come back through onResponse,
 * keyed by request id: 1 is the conversation search and 10 plus an index is a server-side notice
 * count. Resumes and incoming messages refresh only the list being shown.
 */
package com.dravavex.im.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.dravavex.im.Constants;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseFragment;
import com.dravavex.im.easeui.EaseConstant;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.activity.contacts.PeopleNearbyActivity;
import com.dravavex.im.ui.activity.msg.NewGroupActivity;
import com.dravavex.im.ui.activity.msg.NoticeChatRoomActivity;
import com.dravavex.im.ui.activity.msg.NoticeFriendRequestActivity;
import com.dravavex.im.ui.activity.msg.NoticeStationActivity;
import com.dravavex.im.ui.activity.msg.NoticeSystemActivity;
import com.dravavex.im.ui.activity.msg.NoticeTemporaryChatActivity;
import com.dravavex.im.ui.activity.msg.QueryFriendActivity;
import com.dravavex.im.ui.activity.msg.interfaces.OnSetDataListener;
import com.dravavex.im.ui.adapter.msg.ChatListSearchAdapter;
import com.dravavex.im.ui.adapter.msg.notice.NoticeAdapter;
import com.dravavex.im.ui.fragment.msg.BaseChatListFragment;
import com.dravavex.im.ui.fragment.msg.GroupChatListFragment;
import com.dravavex.im.ui.fragment.msg.SingleChatListFragment;
import com.dravavex.im.ui.fragment.msg.WholeChatListFragment;
import com.dravavex.im.ui.model.ConversationListEntity;
import com.dravavex.im.ui.model.notice.InviteMessageEntity;
import com.dravavex.im.ui.model.notice.NoticeEntity;
import com.dravavex.im.ui.model.notice.NoticeListEntity;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.widget.ActionSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 消息页：会话搜索、通知列表、右上角"+"菜单，以及 全部、好友、群聊 三个会话列表
 */
public class MessageFragment extends BaseFragment implements OnSetDataListener {

    /**
     * Set in onAttach and not cleared in this class, so getMessageFragment returns the most
     * recently attached instance, or null before any attach.
     */
    private static MessageFragment messageFragment;

    /** 当前显示的列表：0 全部、1 好友、2 群聊 */
    public int clickIndex = 0;

    private ViewPager vp_message;
    private TextView[] tabs;
    /**
     * Indexed by the same 0, 1, 2 as clickIndex, the pager pages and tabs, so all three arrays
     * must keep the same order.
     */
    private BaseChatListFragment[] fragments;
    private EditText ed_search;
    private TextView tv_qx, tv_no_data_text;
    private LinearLayout ll_search_ui;
    private ListView lv_search;
    /**
     * Filled only by search responses and emptied by hideSearchUi. The search list's click handler
     * indexes into it, so it must stay in step with what lv_search shows.
     */
    private List<ConversationListEntity.DataBean> searchData = new ArrayList<>();
    /** 通知的种类(genre)、名称和打开的页面，下标一一对应；好友申请和群通知都存在本地，同一页面按 genre 区分 */
    private static final String[] NOTICE_GENRES = {"10", "20", "30", "40", "45", "50"};
    /**
     * Same length and order as NOTICE_GENRES. For example, index 3 pairs genre "40" with the
     * chat-room notice name and NoticeChatRoomActivity.
     */
    private static final String[] NOTICE_NAMES = {"好友申请", "群通知", "临时会话通知", "聊天室通知", "站内通知", "系统通知"};
    /**
     * Both genres "10" and "20" open the same screen; the genre passed in the bundle tells it
     * which notices to show.
     */
    private static final Class<?>[] NOTICE_SCREENS = {NoticeFriendRequestActivity.class, NoticeFriendRequestActivity.class,
            NoticeTemporaryChatActivity.class, NoticeChatRoomActivity.class, NoticeStationActivity.class, NoticeSystemActivity.class};
    /**
     * One entry per genre in NOTICE_GENRES order. getNoticeCounts and onResponse write counts by
     * index, so this list must not be reordered.
     */
    private List<NoticeListEntity> notices = new ArrayList<>();
    private NoticeAdapter noticeAdapter;
    private ListView lv_notice;

    /**
     * Returns null until some instance has been attached.
     */
    public static MessageFragment getMessageFragment() {
        return messageFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        messageFragment = this;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes only once the layout exists, because the hint can arrive before initViews has
        // built the pages.
        if (isVisibleToUser && mView != null) {
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the visible list and recounts all notices, so returning from a chat
        // or notice screen shows current numbers.
        refresh();
        getNoticeCounts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes exactly what doBusiness registered, so the message listener and the receiver
        // stop holding on to this fragment.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(noticeReceiver);
    }

    @Override
    protected int bindLayoutID() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initViews() {
        ((TextView) mView.findViewById(R.id.tv_head_title)).setText("消息");
        mView.findViewById(R.id.ll_back_ui).setVisibility(View.GONE);
        vp_message = (ViewPager) mView.findViewById(R.id.vp_message);
        // Tab order must match the fragments array and the ViewPager pages, because a tab click
        // sets the page to the tab's index.
        tabs = new TextView[]{(TextView) mView.findViewById(R.id.tv_msg_whole),
                (TextView) mView.findViewById(R.id.tv_msg_single), (TextView) mView.findViewById(R.id.tv_msg_group)};
        ed_search = (EditText) mView.findViewById(R.id.ed_search);
        tv_qx = (TextView) mView.findViewById(R.id.tv_qx);
        tv_no_data_text = (TextView) mView.findViewById(R.id.tv_no_data_text);
        ll_search_ui = (LinearLayout) mView.findViewById(R.id.ll_search_ui);
        lv_search = (ListView) mView.findViewById(R.id.lv_search);
        // The "+" is a TextView added at runtime into ll_right_ui. Clicks are handled on that
        // container, not on the text itself.
        TextView tv_add = new TextView(mContext);
        tv_add.setText("+");
        tv_add.setTextSize(24f);
        tv_add.setTextColor(getResources().getColor(R.color.white));
        ((LinearLayout) mView.findViewById(R.id.ll_right_ui)).addView(tv_add);
        mView.findViewById(R.id.ll_right_ui).setVisibility(View.VISIBLE);
        // Builds one notice row per genre. Their counts are filled in later by getNoticeCounts and
        // onResponse.
        for (int i = 0; i < NOTICE_GENRES.length; i++) {
            NoticeListEntity notice = new NoticeListEntity();
            notice.setGenre(NOTICE_GENRES[i]);
            notice.setName(NOTICE_NAMES[i]);
            notices.add(notice);
        }
        noticeAdapter = new NoticeAdapter(mContext, notices);
        lv_notice = (ListView) mView.findViewById(R.id.lv_notice);
        lv_notice.setAdapter(noticeAdapter);

        // Each child gets its index as "position" and this fragment as its OnSetDataListener,
        // through which it reports onSetdataType when shown.
        fragments = new BaseChatListFragment[]{new WholeChatListFragment(), new SingleChatListFragment(), new GroupChatListFragment()};
        for (int i = 0; i < fragments.length; i++) {
            Bundle args = new Bundle();
            args.putInt("position", i);
            fragments[i].setArguments(args);
            fragments[i].setmOnSetDataListener(this);
        }
        // With three pages, a limit of 2 keeps all of them alive, so switching tabs doesn't
        // rebuild them and refresh can reach each page's view.
        vp_message.setOffscreenPageLimit(fragments.length - 1);
        vp_message.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        // Highlights the first tab straight away, since the pager reports nothing until the page
        // changes.
        onSetdataType(0);
    }

    @Override
    protected void setListener() {
        // Tab clicks go to onClick, which only moves the pager; highlighting happens in
        // onPageSelected.
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        tv_qx.setOnClickListener(this);
        mView.findViewById(R.id.ll_right_ui).setOnClickListener(this);
        lv_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The genre is passed along so that NoticeFriendRequestActivity can tell friend
                // requests ("10") from group notices ("20").
                bundle.putString("genre", NOTICE_GENRES[position]);
                startActivity(NOTICE_SCREENS[position], bundle);
            }
        });
        vp_message.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires for both swipes and tab clicks, keeping clickIndex and the tab colours in
                // step with the visible page.
                onSetdataType(position);
            }
        });
        ed_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Enter key-down is acted on and consumed. The key-up and every other key
                // fall through to the EditText.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String key = ed_search.getText().toString().trim();
                    if (TextUtils.isEmpty(key)) {
                        showToast("请输入关键字");
                    } else {
                        // The keyword is not sent to the server; onResponse reads the box again
                        // and filters locally.
                        searchConversation();
                    }
                    return true;
                }
                return false;
            }
        });
        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The conversation is read before hideSearchUi empties searchData below, so this
                // order must be kept.
                ConversationListEntity.DataBean conversation = searchData.get(position);
                Bundle bundle = new Bundle();
                // Genre "20" opens a group chat and "30" marks a temporary chat. Any other genre
                // opens a plain chat with only the userId.
                if ("20".equals(conversation.getGenre())) {
                    bundle.putInt("chatType", EaseConstant.CHATTYPE_GROUP);
                } else if ("30".equals(conversation.getGenre())) {
                    bundle.putString("isTemporary", "isTemporary");
                }
                bundle.putString("userId", conversation.getDestId());
                hideSearchUi();
                startActivity(ChatActivity.class, bundle);
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        // Registered here and removed in onDestroy; without the removal, a detached fragment would
        // keep receiving messages.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        // Both contact and group change broadcasts trigger the same full recount of notices.
        IntentFilter filter = new IntentFilter(Constants.ACTION_CONTACT_CHANAGED);
        filter.addAction(Constants.ACTION_GROUP_CHANAGED);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(noticeReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Cancel closes the search overlay and clears its results and keyword.
        if (v.getId() == R.id.tv_qx) {
            hideSearchUi();
            return;
        }
        if (v.getId() == R.id.ll_right_ui) {
            showAddMenu();
            return;
        }
        // Moves the pager to the tapped tab's index. Tapping the tab already shown changes
        // nothing, since its highlight is already set.
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                vp_message.setCurrentItem(i);
            }
        }
    }

    /**
     * 列表显示出来时由列表回调，记下当前页并高亮它的标签
     */
    @Override
    public void onSetdataType(int type) {
        // clickIndex decides which page refresh() reloads, so it must change together with the
        // visible page.
        clickIndex = type;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == type ? R.color.user_text_blue : R.color.user_text_69));
        }
    }

    /**
     * 列表不滚动，页面高度跟着当前列表的高度走
     */
    public void setViewpagerHeight(int height) {
        // A child list sets this, so the pager is exactly as tall as its current list's content.
        ViewGroup.LayoutParams params = vp_message.getLayoutParams();
        params.height = height;
        vp_message.setLayoutParams(params);
    }

    /**
     * 刷新当前显示的会话列表
     */
    public void refresh() {
        // Skipped until initViews has built the pages and the current page has a view. The other
        // pages are not reloaded here.
        if (fragments != null && fragments[clickIndex].getView() != null) {
            fragments[clickIndex].refreshMsg();
        }
    }

    /** ImHelper 收到好友申请、群通知时发的本地广播：刷新通知列表的未读数 */
    private BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Recounts both the local counts and the four server-side categories.
            getNoticeCounts();
        }
    };

    private EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // The list is touched only on the UI thread, and the refresh is skipped once the
            // fragment is no longer attached to an activity.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }

        // Only newly received messages trigger a refresh. Command messages, read and delivery
        // receipts, recalls and changes are ignored.
        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    /**
     * 搜索会话：取全部会话，按名称筛选
     */
    private void searchConversation() {
        // Requests page 1 of at most 100 conversations for every genre. Keyword matching happens
        // afterwards in onResponse, so only conversations within that page can be found.
        Map<String, String> map = new HashMap<>();
        map.put("sPageNoTR", "1");
        map.put("sPageSizeTR", "100");
        map.put("genre", "");
        // Request id 1 routes the reply to the search branch of onResponse and the failure to the
        // search toast in onError.
        BaseRequest.post("http://api.imapp.example/im/conversation/find.json", 1, map, null, new BaseStringCallback(this));
    }

    /**
     * 右上角"+"：添加朋友、附近的人、发起群聊(不带群 id 即为新建群)
     */
    private void showAddMenu() {
        // Items map through screens[which - 1], so the first sheet item, add friend, must arrive
        // as which == 1.
        final Class<?>[] screens = {QueryFriendActivity.class, PeopleNearbyActivity.class, NewGroupActivity.class};
        ActionSheetDialog.OnSheetItemClickListener listener = new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                startActivity(screens[which - 1]);
            }
        };
        new ActionSheetDialog(mContext).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("添加朋友", 0, null, listener)
                .addSheetItem("附近的人", 0, null, listener)
                .addSheetItem("发起群聊", 0, null, listener).show();
    }

    /**
     * 通知列表的未读数：好友申请和群通知存在本地数据库(待处理的条数)，其余各类取服务器上未读的通知(请求 id 为 10 + 下标)
     */
    private void getNoticeCounts() {
        // Counts local invites by status. For example, statuses BEINVITEED, BEAPPLYED and
        // GROUPINVITATION give 1 friend request and 2 group notices. Any other status is not
        // counted.
        int invites = 0, groupInvites = 0;
        for (InviteMessageEntity invite : DBUtils.loadAllInviteMessage()) {
            if ("BEINVITEED".equals(invite.getStatus())) {
                invites++;
            } else if ("BEAPPLYED".equals(invite.getStatus()) || "GROUPINVITATION".equals(invite.getStatus())) {
                groupInvites++;
            }
        }
        notices.get(0).setCount(invites);
        notices.get(1).setCount(groupInvites);
        // The two local counts show immediately; the remaining four arrive asynchronously through
        // onResponse.
        noticeAdapter.notifyDataSetChanged();
        for (int i = 2; i < NOTICE_GENRES.length; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("genre", NOTICE_GENRES[i]);
            map.put("sPageNoTR", "1");
            map.put("sPageSizeTR", "100");
            // The request id is 10 + i. For example, genre "30" at index 2 uses id 12, and
            // onResponse writes its count back to notices.get(2).
            BaseRequest.post("http://api.imapp.example/im/notification/find.json", 10 + i, map, null, new BaseStringCallback(this));
        }
    }

    private void hideSearchUi() {
        // Clearing the text and the results, and detaching the adapter, leaves the next search
        // starting from an empty state.
        ed_search.setText("");
        searchData.clear();
        lv_search.setAdapter(null);
        tv_no_data_text.setVisibility(View.GONE);
        ll_search_ui.setVisibility(View.GONE);
        tv_qx.setVisibility(View.GONE);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("消息页  错误 id=" + id + "-----" + e.toString());
        // Only search failures are shown to the user. A failed notice count is just logged and its
        // previous count stays.
        if (id == 1) {
            showToast("搜索失败");
        }
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("消息页  成功 id=" + id + "-----" + response);
        try {
            // Ids from 10 up are notice counts: id 15 maps to index 5, the system notices,
            // counting those whose readable is "0".
            if (id >= 10) {
                NoticeEntity noticeEntity = new Gson().fromJson(response, NoticeEntity.class);
                int unread = 0;
                // Counts unread notices only within the first page of up to 100 returned.
                for (NoticeEntity.ContentBean notice : noticeEntity.getData().getContent()) {
                    if ("0".equals(notice.getReadable())) {
                        unread++;
                    }
                }
                notices.get(id - 10).setCount(unread);
                noticeAdapter.notifyDataSetChanged();
                return;
            }
            ConversationListEntity cle = new Gson().fromJson(response, ConversationListEntity.class);
            // A reply that reports failure shows the server's message and leaves the current
            // search results untouched.
            if (!cle.isSuccess()) {
                showToast(cle.getMessage());
                return;
            }
            // The keyword is read again when the reply arrives, so text changed after pressing
            // Enter decides the filter. An empty box matches every conversation that has a name.
            String key = ed_search.getText().toString().trim();
            searchData.clear();
            if (cle.getData() != null) {
                for (ConversationListEntity.DataBean data : cle.getData()) {
                    // A case-sensitive substring match on destName. Conversations with a null name
                    // are skipped.
                    if (data.getDestName() != null && data.getDestName().contains(key)) {
                        // The unread count comes from the local Hyphenate conversation when one
                        // exists; otherwise the server's value is kept.
                        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(data.getDestId());
                        if (conversation != null) {
                            data.setUnreadMsgCount(conversation.getUnreadMsgCount());
                        }
                        searchData.add(data);
                    }
                }
            }
            // A new adapter is built for each search over the same searchData list that the click
            // handler reads.
            lv_search.setAdapter(new ChatListSearchAdapter(mContext, searchData));
            tv_no_data_text.setVisibility(searchData.size() == 0 ? View.VISIBLE : View.GONE);
            ll_search_ui.setVisibility(View.VISIBLE);
            tv_qx.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            LogUtils.e("搜索会话  解析错误=" + e.toString());
        }
    }

    /**
     * Upload progress and the before and after hooks of the request callback are not used by this
     * screen.
     */
    @Override
    public void inProgress(float progress, long total, int id) {

    }

    @Override
    public void onBefore(Request request, int id) {

    }

    @Override
    public void onAfter(int id) {

    }
}
