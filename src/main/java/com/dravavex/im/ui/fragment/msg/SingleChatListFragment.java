package com.dravavex.im.ui.fragment.msg;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.dravavex.im.R;
import com.dravavex.im.easeui.utils.EaseCommonUtils;
import com.dravavex.im.easeui.utils.EaseSmileUtils;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.GetUserInfoUitls;
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.activity.msg.interfaces.OnSetDataListener;
import com.dravavex.im.ui.adapter.msg.SingleChatMessageAdapter;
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

/**
 * 与好友的会话列表
 */
public class SingleChatListFragment extends BaseChatListFragment {
    private static final String ARG_POSITION = "position";

    private List<EMConversation> emDatas;
    private List<ConversationListEntity.DataBean> mDatas;

    private boolean isVisible;

    private SlideMenuNoScrollListView mListView;

    private int mPosition;

    private int viewHeight = 0;

    private int sPageNoTR = 1;
    MessageFragment messageFragment;

    private String delUserId;

    SingleChatMessageAdapter singleChatMessageAdapter;

    private OnSetDataListener mOnSetDataListener;

    public void setmOnSetDataListener(OnSetDataListener mOnSetDataListener) {
        this.mOnSetDataListener = mOnSetDataListener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser && mView != null) {
            refreshMsg();
            messageFragment.setViewpagerHeight(viewHeight);
            if (mOnSetDataListener != null) {
                mOnSetDataListener.onSetdataType(1);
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
        //获取列表
        getConversationList();

    }

    private void getViewHeight() {
        viewHeight = GetListViewHeightUtils.getTotalHeightofListView(mListView);
        if (messageFragment.clickIndex == 1) {
            messageFragment.setViewpagerHeight(viewHeight);
        }
    }

    @Override
    protected void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                ConversationListEntity.DataBean conversation = mDatas.get(position);
                String username = conversation.getDestId();
                conversation.setUnreadMsgCount(0);
                // start chat acitivity
                Bundle bundle = new Bundle();
                bundle.putString("userId", username);
                startActivity(ChatActivity.class, bundle);
                singleChatMessageAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        if (id == 1) {
            getConversationList();
        }
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("添加会话列表   id=" + id + "----成功=" + response);

        try {
            switch (id) {
                case 1:
                    //添加数据
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    //重新获取会话列表
                    if (success) {
                        getConversationList();
                    } else {
                        getConversationList();
                    }

                    break;
                case 2:
                    //会话列表
                    ConversationListEntity cle = new Gson().fromJson(response, ConversationListEntity.class);
                    if (cle.isSuccess()) {
                        if (cle.getData() != null) {
                            mDatas = cle.getData();

                            for (int i = 0; i < mDatas.size(); i++) {
                                String destId = mDatas.get(i).getDestId();
                                for (int j = 0; j < emDatas.size(); j++) {
                                    if (destId.equals(emDatas.get(j).conversationId())) {
                                        int unreadCount = emDatas.get(j).getUnreadMsgCount();
                                        mDatas.get(i).setUnreadMsgCount(unreadCount);

                                    }
                                }
                            }

                            singleChatMessageAdapter = new SingleChatMessageAdapter(mContext, mDatas);
                            mListView.setAdapter(singleChatMessageAdapter);
                            getViewHeight();
                            singleChatMessageAdapter.setRemoveListener(new SingleChatMessageAdapter.OnRemoveListener() {
                                @Override
                                public void onRemoveItem(int position) {
                                    LogUtils.e("----侧滑删除---");
                                    //这里请求网络
                                    delUserId = mDatas.get(position).getDestId();
                                    deleteConversation(mDatas.get(position).getId());
                                    // 滑动复原
                                    mListView.slideBack(false);
                                }
                            });

                            singleChatMessageAdapter.setIsTopListener(new SingleChatMessageAdapter.OnIsTopListener() {
                                @Override
                                public void onTopItem(int position) {
                                    //置顶
                                    LogUtils.e("----侧滑 置顶---");
                                    boolean top;
                                    if (mDatas.get(position).getTop() == 1) {
                                        top = false;
                                    } else {
                                        top = true;
                                    }
                                    topConversation(top, mDatas.get(position).getDestId(), mDatas.get(position).getGenre());

                                    mListView.slideBack(false);
                                }
                            });

                        }
                    }
                    break;
                case 3:

                    //删除
                    JSONObject jsonObject3 = new JSONObject(response);
                    boolean success3 = jsonObject3.getBoolean("success");
                    //重新获取会话列表
                    if (success3) {
                        getConversationList();
                        //删除本地数据
                        EMClient.getInstance().chatManager().deleteConversation(delUserId, false);
                    }
                    break;
                case 4:
                    //置顶 ，取消置顶
                    JSONObject jsonObject4 = new JSONObject(response);
                    boolean success4 = jsonObject4.getBoolean("success");
                    //重新获取会话列表
                    if (success4) {
                        getConversationList();
                    }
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

    public void refreshMsg() {
        emDatas = loadConversationList();
        if (isVisible) {
            addConversationList();
        }

    }

    /**
     * 发送添加会话列表的内容
     */
    private void addConversationList() {
        String arry = "[";
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < emDatas.size(); i++) {
            if (emDatas.get(i).getUnreadMsgCount() == 0) {
                //删掉
                emDatas.remove(i);
                i--;
            }
        }

        for (int i = 0; i < emDatas.size(); i++) {
            if (emDatas.get(i).getType() == EMConversation.EMConversationType.GroupChat
                    || emDatas.get(i).getType() == EMConversation.EMConversationType.Chat) {
                //添加到会话列表
                final AddConversationEntity ac = new AddConversationEntity();
                ac.setChatAt(emDatas.get(i).getLastMessage().getMsgTime());
                ac.setDestId(emDatas.get(i).conversationId());
                ac.setMsgId(emDatas.get(i).getLastMessage().getMsgId());
                //根据conversationId查询数据库存取的genre
                BaseUserEntity user = DBUtils.queryUser(emDatas.get(i).conversationId());
                if (emDatas.get(i).getType() == EMConversation.EMConversationType.Chat) {
                    //应该区分临时会话和正常会话
                    String isTem = emDatas.get(i).getLastMessage().getStringAttribute("isTemporary", "");
                    //用来更新数据的
                    GetUserInfoUitls.getUser(emDatas.get(i).conversationId());
                    if (user == null) {
                        ac.setGenre("30");
                    } else if (isTem.equals("isTemporary")) {
                        ac.setGenre("30");
                    } else {
                        if (user.getIsBuddy()) {
                            ac.setGenre("10");
                        } else {
                            ac.setGenre("30");
                        }
                    }
                } else if (emDatas.get(i).getType() == EMConversation.EMConversationType.GroupChat) {
                    GetUserInfoUitls.getUserGroup(emDatas.get(i).conversationId());
                    ac.setGenre("20");
                }

                String messageDigest = EaseSmileUtils.getSmiledText(mContext, EaseCommonUtils.getMessageDigest(emDatas.get(i).getLastMessage(), mContext)).toString();

                //拼装消息内容
                if (emDatas.get(i).getType() == EMConversation.EMConversationType.GroupChat) {//群聊
                    BaseUserEntity msgUser = DBUtils.queryUser(emDatas.get(i).getLastMessage().getFrom());

                    if (msgUser == null) {
                        final String finalMessageDigest = messageDigest;
                        GetUserInfoUitls.getUser(emDatas.get(i).getLastMessage().getFrom(), new GetUserInfoUitls.OnGetInfoSuccess() {
                            @Override
                            public void onSuccess(UserInfoEntity.DataBean data) {

                                try {
                                    String s = URLEncoder.encode(data.getNickname() + ":" + finalMessageDigest, "UTF-8");

                                    LogUtils.e("---单个数据---" + s);
                                    ac.setMsgContent(s);
                                } catch (Exception e) {
                                    ac.setMsgContent(data.getNickname() + ":" + finalMessageDigest);
                                }
                                //上面那次上传时还没有内容，取到昵称后再上传这一条
                                Map<String, String> one = new HashMap<>();
                                one.put("content", "[" + ac.toString() + "]");
                                BaseRequest.post("http://api.messenger.example/im/conversation/appends.json", 1, one, null, new BaseStringCallback(SingleChatListFragment.this));

                            }
                        });
                    } else {
                        try {
                            String s = URLEncoder.encode(msgUser.getNickname() + ":" + messageDigest, "UTF-8");
                            LogUtils.e("---单个数据---" + s);
                            //设置消息内容
                            ac.setMsgContent(s);
                        } catch (Exception e) {
                            ac.setMsgContent(msgUser.getNickname() + ":" + messageDigest);
                        }
                    }

                } else {
                    try {
                        String s = URLEncoder.encode(messageDigest, "UTF-8");
                        LogUtils.e("---单个数据---" + s);
                        //设置消息内容
                        ac.setMsgContent(s);
                    } catch (Exception e) {
                        ac.setMsgContent(messageDigest);
                    }
                }

                LogUtils.e(" 单个数据" + ac.toString());
                if (i == emDatas.size() - 1) {
                    arry += ac.toString() + "]";
                } else {
                    arry += ac.toString() + ",";
                }
            }

        }

        LogUtils.e(" 数组数据" + arry.toString());
        //网络请求


        if (emDatas != null && emDatas.size() > 0) {
            map.put("content", arry.toString());
            BaseRequest.post("http://api.messenger.example/im/conversation/appends.json", 1, map, null, new BaseStringCallback(this));
        } else {
            getConversationList();
        }
    }

    /**
     * 获取会话列表
     */
    private void getConversationList() {
        Map<String, String> map = new HashMap<>();
        //分页页码
        map.put("sPageNoTR", String.valueOf(sPageNoTR));
        //分页尺寸
        map.put("sPageSizeTR", "100");
        map.put("genre", "10");

        BaseRequest.post("http://api.messenger.example/im/conversation/find.json", 2, map, null, new BaseStringCallback(this));
    }

    private void deleteConversation(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);

        BaseRequest.post("http://api.messenger.example/im/conversation/del.json", 3, map, null, new BaseStringCallback(this));
    }

    private void topConversation(boolean is, String id, String genre) {
        Map<String, String> map = new HashMap<>();
        map.put("top", is ? "1" : "0");
        //不同类型，不同接口
        if (genre.equals("10")) {//联系人
            map.put("buddyId", id);
            BaseRequest.post("http://api.messenger.example/im/buddy/set/top.json", 4, map, null, new BaseStringCallback(this));
        } else if (genre.equals("20")) {//群
            map.put("groupId", id);
            BaseRequest.post("http://api.messenger.example/im/group/conf/set/top.json", 4, map, null, new BaseStringCallback(this));
        } else if (genre.equals("30")) {//临时
            map.put("buddyId", id);
            BaseRequest.post("http://api.messenger.example/im/buddy/tmp/set/top.json", 4, map, null, new BaseStringCallback(this));
        }

    }
}
