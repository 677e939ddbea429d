/*
 * Searches one group's local chat history for a keyword, lists the matches and opens the group
 * chat from a tapped result. A keyboard Send, Done or Enter action starts searchMessages. It
 * queries the local message database on a worker thread and hands the result to onSearchResulted
 * on the UI thread. messageList and mAdapter are created on the first result and reused
 * afterwards, and emptying the search box clears the shown list. No network request is made, so
 * the HTTP callbacks do nothing.
 */
package com.dravavex.im.ui.activity.contacts.group;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.easeui.EaseConstant;
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.adapter.contacts.GroupFindMessageAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 查找群聊天内容
 */

public class GroupMsgFindActivity extends BaseActivity {

    EditText et_find_msg_key;
    ListView lv_find_msg_list;
    /**
     * The conversation id, used both for the local lookup and as the chat target when a result is
     * opened.
     */
    String groupId;
    GroupFindMessageAdapter mAdapter;
    /**
     * Null until the first search finishes; afterwards the same list object backs the adapter.
     */
    private List<EMMessage> messageList;

    @Override
    public void initParms(Bundle parms) {
        if(parms != null){
            groupId  = parms.getString("groupId");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_group_msg_find;
    }

    @Override
    public void initView(View view) {
        et_find_msg_key = $(R.id.et_find_msg_key);
        lv_find_msg_list = $(R.id.lv_find_msg_list);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("查找聊天内容");
    }

    @Override
    public void setListener() {
        et_find_msg_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searches on Send, Done or an Enter key-down.
                // Returning false keeps the default handling of the action.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // The trimmed text only decides whether to search; searchMessages reads the
                    // field again and searches with the untrimmed text.
                    String name = et_find_msg_key.getText().toString().trim();

                    if (TextUtils.isEmpty(name)) {
                        showToast("请输入关键字");
                    } else {
                        searchMessages();
                    }
                }
                return false;
            }
        });

        et_find_msg_key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box empties the shown results; before any search, messageList and
                // mAdapter are both still null, so nothing happens.
                if (s.length() == 0) {
                    if (messageList != null) {
                        messageList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(String response, int id) {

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
    private void searchMessages() {
        // The database query runs off the UI thread, and its result is posted back through
        // onSearchResulted.
        new Thread(new Runnable() {
            @Override
            public void run() {

                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(groupId);
                // Returns at most 100 matches with timestamps up to now, searching towards older
                // messages. A group with no local conversation yet has no matches.
                List<EMMessage> resultList = conversation == null ? new ArrayList<EMMessage>() : conversation.searchMsgFromDB(et_find_msg_key.getText().toString(),System.currentTimeMillis(),100,null, EMConversation.EMSearchDirection.UP);
                onSearchResulted(resultList);
            }
        }).start();
    }

    private void onSearchResulted(final List<EMMessage> resultList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first result list is taken over as messageList; later results are copied
                // into it, so the adapter keeps pointing at the list it was built with.
                if (messageList == null) {
                    messageList = resultList;
                } else {
                    messageList.clear();
                    messageList.addAll(resultList);
                }
                // The adapter and its click listener are set up once; later searches only refresh
                // the view.
                if (mAdapter == null) {
                    mAdapter = new GroupFindMessageAdapter(GroupMsgFindActivity.this, messageList);
                    lv_find_msg_list.setAdapter(mAdapter);
                    lv_find_msg_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Bundle bundle = new Bundle();
                            // ChatActivity gets the group id under "userId" and the tapped
                            // message's id under "msgIndex".
                            bundle.putString("userId", groupId);
                            bundle.putString("msgIndex", messageList.get(position).getMsgId());
                            // 群聊
                            bundle.putInt("chatType", EaseConstant.CHATTYPE_GROUP);
                            startActivity(ChatActivity.class, bundle);

                        }
                    });
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
