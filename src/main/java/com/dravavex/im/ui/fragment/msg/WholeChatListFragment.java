package com.dravavex.im.ui.fragment.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.dravavex.im.MainActivity;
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
import com.dravavex.im.ui.adapter.msg.WholeMessageAdapter;
import com.dravavex.im.ui.fragment.MessageFragment;
import com.dravavex.im.ui.model.AddConversationEntity;
import com.dravavex.im.ui.model.BaseUserEntity;
import com.dravavex.im.ui.model.ConversationListEntity;
import com.dravavex.im.ui.model.UserInfoEntity;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.ui.GetListViewHeightUtils;
import com.dravavex.im.widget.SlideMenuNoScrollListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 全部
 */
public class WholeChatListFragment extends BaseChatListFragment {
    private SlideMenuNoScrollListView mListView;
    private OnSetDataListener mOnSetDataListener;
    private List<ConversationListEntity.DataBean> mDatas;
    MainActivity mainActivity;

    public void setmOnSetDataListener(OnSetDataListener mOnSetDataListener) {
        this.mOnSetDataListener = mOnSetDataListener;
    }

    private static final String ARG_POSITION = "position";
    private int mPosition;
    WholeMessageAdapter messageAdapter;
    MessageFragment messageFragment;
    private int viewHeight = 0;
    List<EMConversation> emData;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mView != null) {
            refreshMsg();
            messageFragment.setViewpagerHeight(viewHeight);
            if (mOnSetDataListener != null)
                mOnSetDataListener.onSetdataType(0);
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

    private DeleteConversationReceiver mDeleteConversationReceiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDeleteConversationReceiver != null)
            mainActivity.unregisterReceiver(mDeleteConversationReceiver);
    }

    @Override
    public void doBusiness(Context mContext) {
        mainActivity = (MainActivity) getActivity();
        messageFragment = MessageFragment.getMessageFragment();

        mPosition = getArguments().getInt(ARG_POSITION);
        emData = loadConversationList();
        for (int i = 0; i < emData.size(); i++) {
            if (emData.get(i).getType() == EMConversation.EMConversationType.Chat) {
                GetUserInfoUitls.getUser(emData.get(i).conversationId());
            } else {
                LogUtils.e("---------groupId---------" + "你走了吗?" + emData.get(i).conversationId());
                GetUserInfoUitls.getUserGroup(emData.get(i).conversationId());
            }
        }
        initRefreshReceiver();
        if (mOnSetDataListener != null)
            mOnSetDataListener.onSetdataType(0);

        addConversationList();
    }

    private void getViewHeight() {
        viewHeight = GetListViewHeightUtils.getTotalHeightofListView(mListView);
        int index = messageFragment.clickIndex;
        if (index == 0) {
            messageFragment.setViewpagerHeight(viewHeight);
        }
    }

    @Override
    protected void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConversationListEntity.DataBean conversation = mDatas.get(position);
                conversation.setUnreadMsgCount(0);
                String username = conversation.getDestId();
                Bundle bundle = new Bundle();
                if (conversation.getGenre().equals("20")) {
                    bundle.putInt("chatType", EaseConstant.CHATTYPE_GROUP);
                } else if (conversation.getGenre().equals("30")) {
                    for (int i = 0; i < emData.size(); i++) {
                        if (username.equals(emData.get(i).conversationId()) &&
                                "isTemporary".equals(emData.get(i).getLastMessage().getStringAttribute("isTemporary", ""))) {
                            bundle.putString("isTemporary", "isTemporary");
                        }
                    }
                }
                bundle.putString("userId", username);
                startActivity(ChatActivity.class, bundle);
                messageAdapter.notifyDataSetChanged();
            }
        });
    }

    /*=====================网络请求======================================*/
    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("全部    添加会话列表" + " id=" + id + "----错误=" + e.toString());
        switch (id) {
            case 1://添加会话列表
                getConversationList();
                break;
        }
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("全部    添加会话列表" + " id=" + id + "----成功=" + response);
        switch (id) {
            case 1://添加会话列表
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        getConversationList();
                    } else {
                        getConversationList();
                    }
                } catch (Exception e) {
                }
                break;
            case 2://获取会话数据
                try {
                    ConversationListEntity cle = new Gson().fromJson(response, ConversationListEntity.class);
                    if (cle.isSuccess() && cle.getData() != null) {
                        mDatas = cle.getData();
                        for (int i = 0; i < mDatas.size(); i++) {
                            String destId = mDatas.get(i).getDestId();
                            for (int j = 0; j < emData.size(); j++) {
                                if (destId.equals(emData.get(j).conversationId())) {
                                    int unreadCount = emData.get(j).getUnreadMsgCount();
                                    mDatas.get(i).setUnreadMsgCount(unreadCount);
                                }
                            }
                        }
                        if (messageAdapter != null) {
                            messageAdapter.setmDatas(mDatas);
                        } else {
                            messageAdapter = new WholeMessageAdapter(mContext, mDatas);
                            mListView.setAdapter(messageAdapter);
                        }
                        getViewHeight();
                        messageAdapter.setRemoveListener(new WholeMessageAdapter.OnRemoveListener() {
                            @Override
                            public void onRemoveItem(int position) {
                                LogUtils.e("----侧滑删除---");
                                delUserId = mDatas.get(position).getDestId();
                                deleteConversation(mDatas.get(position).getId());
                                mListView.slideBack(false);
                            }
                        });
                        messageAdapter.setIsTopListener(new WholeMessageAdapter.OnIsTopListener() {
                            @Override
                            public void onTopItem(int position) {
                                LogUtils.e("----侧滑 置顶---");
                                boolean is = true;
                                if (mDatas.get(position).getTop() == 1) {
                                    is = false;
                                }
                                topConversation(is, mDatas.get(position).getDestId(), mDatas.get(position).getGenre());
                                mListView.slideBack(false);
                            }
                        });
                    }
                } catch (Exception e) {
                }
                break;
            case 3://删除
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        EMClient.getInstance().chatManager().deleteConversation(delUserId, false);
                        getConversationList();
                    }
                } catch (Exception e) {
                }
                break;
            case 4://置顶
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
    public void onBefore(okhttp3.Request request, int id) {

    }

    @Override
    public void onAfter(int id) {

    }
/*=====================网络请求======================================*/

    /**
     * 刷新消息
     */
    public void refreshMsg() {
        emData = loadConversationList();
        for (int i = 0; i < emData.size(); i++) {
            if (emData.get(i).getType() == EMConversation.EMConversationType.Chat) {
                GetUserInfoUitls.getUser(emData.get(i).conversationId());
            } else {
                LogUtils.e("---------groupId---------" + "你走了吗?" + emData.get(i).conversationId());
                GetUserInfoUitls.getUserGroup(emData.get(i).conversationId());
            }
        }
        if (messageAdapter != null) {
            addConversationList();
        }
    }

    private void addConversationList() {
        String arry = "[";
        Map<String, String> map = new HashMap<>();
        List<EMConversation> emData = new ArrayList<>(this.emData);//只上传有未读的，点击时仍要用到全部会话
        for (int i = 0; i < emData.size(); i++) {
            if (emData.get(i).getUnreadMsgCount() == 0) {
                emData.remove(i);
                i--;
            }
        }
        for (int i = 0; i < emData.size(); i++) {
            if (emData.get(i).getType() == EMConversation.EMConversationType.GroupChat || emData.get(i).getType() == EMConversation.EMConversationType.Chat) {
                AddConversationEntity ac = new AddConversationEntity();
                ac.setChatAt(emData.get(i).getLastMessage().getMsgTime());
                ac.setDestId(emData.get(i).conversationId());
                ac.setMsgId(emData.get(i).getLastMessage().getMsgId());
                BaseUserEntity user = DBUtils.queryUser(emData.get(i).conversationId());
                if (emData.get(i).getType() == EMConversation.EMConversationType.Chat) {
                    String isTem = emData.get(i).getLastMessage().getStringAttribute("isTemporary", "");
                    GetUserInfoUitls.getUser(emData.get(i).conversationId());
                    if(user == null){
                        ac.setGenre("30");
                    }else if(isTem.equals("isTemporary")){
                        ac.setGenre("30");
                    }else if(user.getIsBuddy()){
                        ac.setGenre("10");
                    }else{
                        ac.setGenre("30");
                    }
                } else if (emData.get(i).getType() == EMConversation.EMConversationType.GroupChat) {
                    GetUserInfoUitls.getUserGroup(emData.get(i).conversationId());
                    ac.setGenre("20");
                }
                String s = EaseSmileUtils.getSmiledText(mContext, EaseCommonUtils.getMessageDigest(emData.get(i).getLastMessage(), mContext)).toString();
                if (emData.get(i).getType() == EMConversation.EMConversationType.GroupChat) {
                    BaseUserEntity msgUser = DBUtils.queryUser(emData.get(i).getLastMessage().getFrom());
                    if (msgUser == null) {
                        GetUserInfoUitls.getUser(emData.get(i).getLastMessage().getFrom(), new GetUserInfoUitls.OnGetInfoSuccess() {
                            @Override
                            public void onSuccess(UserInfoEntity.DataBean data) {
                                String utfS = null;
                                try {
                                    utfS = URLEncoder.encode(data.getNickname() + ":" + s, "UTF-8");
                                    LogUtils.e("---单个数据---" + utfS);
                                    ac.setMsgContent(utfS);
                                } catch (Exception e) {
                                    ac.setMsgContent(data.getNickname() + ":" + s);
                                }
                                //上面那次上传时还没有内容，取到昵称后再上传这一条
                                Map<String, String> one = new HashMap<>();
                                one.put("content", "[" + ac.toString() + "]");
                                BaseRequest.post("http://api.chat-backend.example/im/conversation/appends.json", 1, one, null, new BaseStringCallback(WholeChatListFragment.this));
                            }
                        });
                    } else {
                        String utfS = null;
                        try {
                            utfS = URLEncoder.encode(msgUser.getNickname() + ":" + s, "UTF-8");
                            LogUtils.e("---单个数据---" + utfS);
                            ac.setMsgContent(utfS);
                        } catch (Exception e) {
                            ac.setMsgContent(msgUser.getNickname() + ":" + s);
                        }
                    }
                } else {
                    String utfS = null;
                    try {
                        utfS = URLEncoder.encode(s, "UTF-8");
                        LogUtils.e("---单个数据---" + utfS);
                        ac.setMsgContent(utfS);
                    } catch (Exception e) {
                        ac.setMsgContent(s);
                    }
                }
                LogUtils.e(" 单个数据" + ac.toString());
                if (i == emData.size() - 1) {
                    arry += ac.toString() + "]";
                } else {
                    arry += ac.toString() + ",";
                }
            }
        }
        LogUtils.e(" 数组数据" + arry.toString());
        if (emData != null && emData.size() > 0) {
            map.put("content", arry.toString());
            BaseRequest.post("http://api.chat-backend.example/im/conversation/appends.json", 1, map, null, new BaseStringCallback(WholeChatListFragment.this));
        } else {
            getConversationList();
        }
    }

    private int sPageNoTR = 1;

    /**
     * 获取会话记录
     */
    private void getConversationList() {
        Map<String, String> map = new HashMap<>();
        map.put("sPageNoTR", String.valueOf(sPageNoTR));
        map.put("sPageSizeTR", "100");
        map.put("genre", "");
        BaseRequest.post("http://api.chat-backend.example/im/conversation/find.json", 2, map, null, new BaseStringCallback(WholeChatListFragment.this));
    }

    /**
     * 删除会话
     */
    private void deleteConversation(String id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        BaseRequest.post("http://api.chat-backend.example/im/conversation/del.json", 3, map, null, new BaseStringCallback(WholeChatListFragment.this));
    }

    private String delUserId;

    /**
     * 会话置顶
     */
    private void topConversation(boolean is, String id, String genre) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("top", is ? "1" : "0");
        if (genre.equals("10")) {
            map.put("buddyId", id);
            BaseRequest.post("http://api.chat-backend.example/im/buddy/set/top.json", 4, map, null, new BaseStringCallback(WholeChatListFragment.this));
        } else if (genre.equals("20")) {
            map.put("groupId", id);
            BaseRequest.post("http://api.chat-backend.example/im/group/conf/set/top.json", 4, map, null, new BaseStringCallback(WholeChatListFragment.this));
        } else if (genre.equals("30")) {
            map.put("buddyId", id);
            BaseRequest.post("http://api.chat-backend.example/im/buddy/tmp/set/top.json", 4, map, null, new BaseStringCallback(WholeChatListFragment.this));
        }
    }

    public void initRefreshReceiver() {
        mDeleteConversationReceiver = new DeleteConversationReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.setPriority(1000);
        myIntentFilter.addAction("delete_conversation"); //添加动作，需要与广播发送者的intent的action一致
        mainActivity.registerReceiver(mDeleteConversationReceiver, myIntentFilter, "com.dravavex.im.permission.DELETE_CONVERSATION", null);
    }

    public class DeleteConversationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("delete_conversation")) {
                for (int i = 0; i < mDatas.size(); i++) {
                    if (mDatas.get(i).getDestId().equals(intent.getStringExtra("userId"))) {
                        delUserId = mDatas.get(i).getDestId();
                        deleteConversation(mDatas.get(i).getId());
                        break;
                    }
                }
            }
        }
    }
}
