/*
 * Searches the local message store of one single chat for a keyword and lists the hits. The chat
 * partner's id arrives as "userId". A send, done or Enter key-down action runs the query on a new
 * thread through the EMClient chat manager, and onSearchResulted hands the list back to the UI
 * thread. There, messageList and the adapter are created on the first search and reused
 * afterwards. Emptying the text box clears the shown results, and tapping a hit opens ChatActivity
 * for that message.
 */
package com.dravavex.im.ui.activity.contacts;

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
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.adapter.contacts.GroupFindMessageAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class SingleChatMsgFindActivity extends BaseActivity {
    /**
     * Conversation id used both for the database lookup and for the ChatActivity launch.
     */
    String toUserId;
    EditText et_find_msg_key;
    ListView lv_find_msg_list;
    GroupFindMessageAdapter mAdapter;
    /**
     * Written only on the UI thread. After the first search it is the list returned by the SDK,
     * refilled in place by later searches.
     */
    private List<EMMessage> messageList;

    @Override
    public void initParms(Bundle parms) {
        if (parms!=null){
            toUserId = parms.getString("userId");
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
                // An IME send or done action, or a hardware Enter key-down, starts a search. The
                // event is null-checked because editor actions can arrive without one.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String name = et_find_msg_key.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        showToast("请输入关键字");
                    }else{
                        searchMessages();
                    }


                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // for it still runs.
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
                // Only a fully emptied box clears the results, and shorter text keeps the last
                // hits until the next search. messageList and mAdapter are assigned in the same
                // UI-thread block, so the null check covers both.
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
        // The database search runs off the main thread, and its results reach views only through
        // onSearchResulted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                EMConversation conversation = EMClient.getInstance().chatManager()
                        .getConversation(toUserId);
                // The keyword is read again untrimmed, unlike the emptiness check. It returns at
                // most 100 matches, searching back from now toward older messages. A chat with no
                // local conversation yet has no matches.
                List<EMMessage> resultList = conversation == null ? new ArrayList<EMMessage>() : conversation.searchMsgFromDB(et_find_msg_key.getText().toString(), System.currentTimeMillis(), 100
                        , null, EMConversation.EMSearchDirection.UP);
                onSearchResulted(resultList);
            }
        }).start();
    }

    private void onSearchResulted(final List<EMMessage> resultList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first result list is adopted as is. Later results are copied into it, so the
                // list handed to the adapter is refilled in place before notifyDataSetChanged.
                if (messageList == null ) {
                    messageList = resultList;
                } else {
                    messageList.clear();
                    messageList.addAll(resultList);
                }
                if (mAdapter == null) {
                    // The adapter and click listener are set up once. The listener reads
                    // messageList at click time, so it always indexes the latest hits.
                    mAdapter = new GroupFindMessageAdapter(SingleChatMsgFindActivity.this, messageList);
                    lv_find_msg_list.setAdapter(mAdapter);
                    lv_find_msg_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Bundle bundle = new Bundle();
                            bundle.putString("userId",toUserId);
                            // The hit's message id goes under the key "msgIndex", together with
                            // the same partner id.
                            bundle.putString("msgIndex",messageList.get(position).getMsgId());
                            startActivity(ChatActivity.class,bundle);
                        }
                    });
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

}
