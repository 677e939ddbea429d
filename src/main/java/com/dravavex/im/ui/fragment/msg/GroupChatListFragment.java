package com.dravavex.im.ui.fragment.msg;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.dravavex.im.R;
import com.dravavex.im.easeui.EaseConstant;
import com.dravavex.im.easeui.utils.EaseCommonUtils;
import com.dravavex.im.easeui.utils.EaseSmileUtils;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.GetUserInfoUitls;
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.activity.msg.interfaces.OnSetDataListener;
import com.dravavex.im.ui.adapter.msg.GroupChatMessageAdapter;
import com.dravavex.im.ui.fragment.MessageFragment;
import com.dravavex.im.ui.model.AddConversationEntity;
import com.dravavex.im.ui.model.BaseUserEntity;
import com.dravavex.im.ui.model.ConversationListEntity;
import com.dravavex.im.ui.model.UserInfoEntity;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.ui.GetListViewHeightUtils;
import com.dravavex.im.widget.SlideMenuNoScrollListView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class GroupChatListFragment extends BaseChatListFragment {

    /**
     * Request ids: 1 uploads local conversations, 2 fetches the list, 3 deletes, 4 sets pin state.
     */
    private SlideMenuNoScrollListView mListView;
    GroupChatMessageAdapter mAdapter;
    private List<EMConversation> emDatas;
    private static final String ARG_POSITION = "position";
    private int mPosition;
    private int viewHeight = 0;
    private OnSetDataListener mOnSetDataListener;
    MessageFragment messageFragment;
    private List<ConversationListEntity.DataBean> mDatas;
    private int sPageNoTR = 1;

    public void setmOnSetDataListener(OnSetDataListener mOnSetDataListener) {
        this.mOnSetDataListener = mOnSetDataListener;
    }

    private String delUserId;
    private boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser && mView != null) {
            // Re-reads local conversations and, since the page is now visible, uploads the unread
            // ones before the list is fetched again.
            refreshMsg();
            // The outer pager is sized to this list's full height, measured after the last adapter
            // change.
            messageFragment.setViewpagerHeight(viewHeight);
            if (mOnSetDataListener != null) {
                mOnSetDataListener.onSetdataType(2);
            }
        }
    }

    @Override
    protected int bindLayoutID() {
        return R.layout.fragment_message_list;
    }

    @Override
    protected void initViews() {
        mListView = (SlideMenuNoScrollListView) mView.findViewById(R.id.listView);
    }

    @Override
    public void doBusiness(Context mContext) {
        messageFragment = MessageFragment.getMessageFragment();
        mPosition = getArguments().getInt(ARG_POSITION);
        emDatas = loadConversationList();
        getConversationList();
    }

    private void getViewHeight() {
        viewHeight = GetListViewHeightUtils.getTotalHeightofListView(mListView);
        // The height is pushed to the message page only when its tab index 2 is selected;
        // otherwise it is kept for setUserVisibleHint.
        if (messageFragment.clickIndex == 2) {
            messageFragment.setViewpagerHeight(viewHeight);
        }
    }

    @Override
    protected void setListener() {

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConversationListEntity.DataBean conversation = mDatas.get(position);
                String username = conversation.getDestId();
                // Clears the badge locally before opening the chat; the list is redrawn after
                // starting the activity.
                conversation.setUnreadMsgCount(0);
                Bundle bundle = new Bundle();
                bundle.putInt("chatType", EaseConstant.CHATTYPE_GROUP);
                bundle.putString("userId", username);
                startActivity(ChatActivity.class, bundle);
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onError(Call call, Exception e, int id) {
        // If the upload fails, the list is still fetched so the page is not left empty.
        if (id == 1) {
            getConversationList();
        }
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("添加会话列表   id=" + id + "----成功=" + response);
        switch (id) {
            case 1:

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Both outcomes refetch; the upload result only affects what the server
                    // already has.
                    if (jsonObject.getBoolean("success")) {
                        getConversationList();
                    } else {
                        getConversationList();
                    }
                } catch (Exception e) {

                }

                break;
            case 2:

                try {
                    ConversationListEntity cle = new Gson().fromJson(response, ConversationListEntity.class);
                    if (cle.isSuccess()) {
                        if (cle.getData() != null) {
                            mDatas = cle.getData();

                            // copy unread counts from the local conversations
                            for (int i = 0; i < mDatas.size(); i++) {
                                String destId = mDatas.get(i).getDestId();
                                for (int j = 0; j < emDatas.size(); j++) {

                                    if (destId.equals(emDatas.get(j).conversationId())) {
                                        int unreadCount = emDatas.get(j).getUnreadMsgCount();
                                        mDatas.get(i).setUnreadMsgCount(unreadCount);
                                    }
                                }
                            }

                            // A new adapter is built on every reply. The listeners below read
                            // mDatas when they fire, so they always index the latest list.
                            mAdapter = new GroupChatMessageAdapter(mContext, mDatas);
                            mListView.setAdapter(mAdapter);

                            getViewHeight();

                            mAdapter.setRemoveListener(new GroupChatMessageAdapter.OnRemoveListener() {
                                @Override
                                public void onRemoveItem(int position) {
                                    LogUtils.e("----侧滑删除---");
                                    delUserId = mDatas.get(position).getDestId();
                                    deleteConversation(mDatas.get(position).getId());
                                    mListView.slideBack(false);
                                }
                            });
                            mAdapter.setIsTopListener(new GroupChatMessageAdapter.OnIsTopListener() {
                                @Override
                                public void onTopItem(int position) {
                                    LogUtils.e("----侧滑 置顶---");
                                    // Toggles the pin: a row with top == 1 is unpinned, any other
                                    // value pins it.
                                    topConversation(mDatas.get(position).getTop() == 1 ? false : true, mDatas.get(position).getDestId(), mDatas.get(position).getGenre());
                                    mListView.slideBack(false);
                                }
                            });
                        }
                    }
                } catch (Exception e) {

                }

                break;
            case 3:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        getConversationList();
                        // The local conversation is removed only after the server confirms.
                        // delUserId is the destId captured by the remove listener, and false keeps
                        // the stored messages.
                        EMClient.getInstance().chatManager().deleteConversation(delUserId, false);
                    }
                } catch (Exception e) {

                }

                break;
            case 4:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        getConversationList();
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

    public void refreshMsg() {
        // Local conversations are reloaded every time; the upload happens only while this page is
        // visible.
        emDatas = loadConversationList();

        if (isVisible) {
            addConversationList();
        }
    }

    private void addConversationList() {
        String arry = "[";
        Map<String, String> map = new HashMap<>();


        // only conversations with unread messages are uploaded
        for (int i = 0; i < emDatas.size(); i++) {

            if (emDatas.get(i).getUnreadMsgCount() == 0) {
                emDatas.remove(i);
                i--;
            }
        }

        for (int i = 0; i < emDatas.size(); i++) {

            // Only one-to-one and group conversations are uploaded; all other types are skipped.
            if (emDatas.get(i).getType() == EMConversation.EMConversationType.GroupChat ||
                    emDatas.get(i).getType() == EMConversation.EMConversationType.Chat) {

            } else {
                continue;
            }

            AddConversationEntity ac = new AddConversationEntity();
            ac.setChatAt(emDatas.get(i).getLastMessage().getMsgTime());
            ac.setDestId(emDatas.get(i).conversationId());

            ac.setMsgId(emDatas.get(i).getLastMessage().getMsgId());

            BaseUserEntity user = DBUtils.queryUser(emDatas.get(i).conversationId());

            // Genre "10" needs a cached user marked as buddy and no isTemporary attribute. A
            // missing user or a temporary message gives "30". Groups are always "20".
            if (emDatas.get(i).getType() == EMConversation.EMConversationType.Chat) {
                String isTem = emDatas.get(i).getLastMessage().getStringAttribute("isTemporary", "");
                GetUserInfoUitls.getUser(emDatas.get(i).conversationId());
                if (user == null) {
                    ac.setGenre("30");
                } else {
                    if (isTem.equals("isTemporary")) {
                        ac.setGenre("30");
                    } else {
                        if (user.getIsBuddy()) {
                            ac.setGenre("10");
                        } else {
                            ac.setGenre("30");
                        }
                    }
                }
            } else if (emDatas.get(i).getType() == EMConversation.EMConversationType.GroupChat) {

                GetUserInfoUitls.getUserGroup(emDatas.get(i).conversationId());
                ac.setGenre("20");
            }


            // Builds the plain-text digest of the last message, which is URL-encoded as UTF-8
            // before upload. If encoding throws, the raw text is sent.
            String s = EaseSmileUtils.getSmiledText(mContext, EaseCommonUtils.getMessageDigest(emDatas.get(i).getLastMessage(), mContext)).toString();
            if (emDatas.get(i).getType() == EMConversation.EMConversationType.GroupChat) {
                // Group digests are prefixed with the sender's nickname, as "nick:text". An
                // uncached sender is fetched asynchronously, so its row goes up in the batch
                // without content and is re-sent alone once the nickname arrives.
                BaseUserEntity msgUser = DBUtils.queryUser(emDatas.get(i).getLastMessage().getFrom());
                if (msgUser == null) {
                    GetUserInfoUitls.getUser(emDatas.get(i).getLastMessage().getFrom(), new GetUserInfoUitls.OnGetInfoSuccess() {
                        @Override
                        public void onSuccess(UserInfoEntity.DataBean data) {
                            try {
                                String utfS = java.net.URLEncoder.encode(data.getNickname() + ":" + s, "UTF-8");
                                LogUtils.e("---单个数据---" + utfS);
                                ac.setMsgContent(utfS);
                            } catch (Exception e) {
                                ac.setMsgContent(data.getNickname() + ":" + s);
                            }
                            //上面那次上传时还没有内容，取到昵称后再上传这一条
                            Map<String, String> one = new HashMap<>();
                            one.put("content", "[" + ac.toString() + "]");
                            BaseRequest.post("http://api.imapp.example/im/conversation/appends.json", 1, one, null, new BaseStringCallback(GroupChatListFragment.this));
                        }
                    });

                } else {

                    try {
                        String utfS = java.net.URLEncoder.encode(msgUser.getNickname() + ":" + s, "UTF-8");
                        LogUtils.e("---单个数据---" + utfS);
                        ac.setMsgContent(utfS);
                    } catch (Exception e) {
                        ac.setMsgContent(msgUser.getNickname() + ":" + s);
                    }
                }
            } else {
                try {
                    String utfS = java.net.URLEncoder.encode(s, "UTF-8");
                    LogUtils.e("---单个数据---" + utfS);
                    ac.setMsgContent(utfS);
                } catch (Exception e) {
                    ac.setMsgContent(s);
                }
            }


            LogUtils.e(" 单个数据" + ac.toString());

            // Builds a JSON array by joining each entry's toString. Example: two entries a and b
            // give "[a,b]".
            if (i == emDatas.size() - 1) {
                arry = arry + ac.toString() + "]";
            } else {
                arry = arry + ac.toString() + ",";
            }
        }

        LogUtils.e(" 数组数据" + arry.toString());
        // With nothing unread to upload, the list is fetched directly so the page still refreshes.
        if (emDatas != null && emDatas.size() > 0) {
            map.put("content", arry.toString());
            BaseRequest.post("http://api.imapp.example/im/conversation/appends.json", 1, map, null, new BaseStringCallback(this));
        } else {
            getConversationList();
        }
    }

    private void getConversationList() {
        Map<String, String> map = new HashMap<>();
        map.put("sPageNoTR", String.valueOf(sPageNoTR));
        // Fetches up to 100 group conversations (genre "20"); sPageNoTR stays 1, so only the first
        // page is requested.
        map.put("sPageSizeTR", "100");
        map.put("genre", "20");
        BaseRequest.post("http://api.imapp.example/im/conversation/find.json", 2, map, null, new BaseStringCallback(this));
    }

    private void deleteConversation(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        BaseRequest.post("http://api.imapp.example/im/conversation/del.json", 3, map, null, new BaseStringCallback(this));
    }

    // genre: "10" friend, "20" group, "30" temporary chat
    private void topConversation(boolean is, String id, String genre) {
        Map<String, String> map = new HashMap<>();
        map.put("top", is ? "1" : "0");
        // The genre picks the endpoint and the id key. Any other genre sends no request.
        if (genre.equals("10")) {
            map.put("buddyId", id);
            BaseRequest.post("http://api.imapp.example/im/buddy/set/top.json", 4, map, null, new BaseStringCallback(this));
        } else if (genre.equals("20")) {
            map.put("groupId", id);
            BaseRequest.post("http://api.imapp.example/im/group/conf/set/top.json", 4, map, null, new BaseStringCallback(this));
        } else if (genre.equals("30")) {
            map.put("buddyId", id);
            BaseRequest.post("http://api.imapp.example/im/buddy/tmp/set/top.json", 4, map, null, new BaseStringCallback(this));
        }
    }
}
