/*
 * Runs a two-step room search from the keyword field. Pressing Enter sends a find request tagged
 * 1, and whatever that request yields (its rooms, or nothing on failure) is kept in mDatas before
 * a search request tagged 2 is sent with the same parameters. The search response is appended to
 * the kept rooms, and the combined list is shown with a fresh RoomListAdapter, or the empty-state
 * text appears if nothing came back. Both requests share keyStr, addrId and typeId, and the
 * callbacks route on the request id. Tapping a room opens either ChatActivity or
 * RoomApplyActivity, depending on its membership and status.
 */
package com.dravavex.im.ui.activity.room;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.easeui.EaseConstant;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.adapter.room.RoomListAdapter;
import com.dravavex.im.ui.model.RoomInfoBean;
import com.dravavex.im.ui.model.RoomSearchListEntity;
import com.dravavex.im.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 搜索界面
 */
public class SearchRoomActivity extends BaseActivity {
    private LinearLayout ll_search_ui;
    private TextView tv_qx;
    private EditText ed_search;

    private ListView lv_search;

    private TextView tv_no_data_text;
    /**
     * typeId and addrId are optional filters handed in through the start bundle; either stays null
     * when absent and is then left out of every request.
     */
    private String typeId;
    private String addrId;


    /**
     * Rooms currently listed: set from the find response, then extended in place by the search
     * response. The adapter and the item click handler share this list and index into it by
     * position.
     */
    private List<RoomInfoBean> mDatas;

    private RoomListAdapter mAdapter;

    /**
     * A null bundle leaves both filters null, and Bundle.getString also returns null for a missing
     * key, so neither case sends a filter.
     */
    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            addrId = parms.getString("addrId");
            typeId = parms.getString("typeId");

        }
    }

    @Override
    public int bindLayout() {
        return R.layout.search_act_ui;
    }

    @Override
    public void initView(View view) {
        ll_search_ui = $(R.id.ll_search_ui);
        tv_qx = $(R.id.tv_qx);
        ed_search = $(R.id.ed_search);
        tv_no_data_text = $(R.id.tv_no_data_text);
        lv_search = $(R.id.lv_search);


    }

    @Override
    public void doBusiness(Context mContext) {
        ll_search_ui.setVisibility(View.VISIBLE);
    }

    @Override
    public void setListener() {
        tv_qx.setOnClickListener(this);
        ed_search.setOnKeyListener(new View.OnKeyListener() {
            // Only the key-down half of Enter is acted on. The trimmed text is stored in keyStr;
            // an empty entry just shows a prompt, and otherwise findRoom starts the request chain.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //设置编辑框的输入监听
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 处理事件
                    keyStr = ed_search.getText().toString().trim();
                    if (TextUtils.isEmpty(keyStr)) {
                        showToast("请输入关键字");

                    } else {
                        findRoom();
                    }
                    // Returning true marks the Enter press as handled; every other key, and the
                    // Enter release, falls through with false.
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
                hideInput();
                finish();
                break;
        }

    }

    /**
     * A failed find still goes on to the search with no earlier rooms, so the user sees search
     * results alone. A failure of any other request hides the list and shows the empty text.
     */
    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("首页搜索界面   错误=" + e.toString());
        if (id == 1) {
            mDatas = null;
            searchRoom();
        } else {
            lv_search.setVisibility(View.GONE);

            tv_no_data_text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Responses are routed by the request id set in findRoom and searchRoom. A response that
     * cannot be parsed is only logged and leaves the screen as it was.
     */
    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("首页搜索界面   id=" + id + "-------" + response);
        Gson gson;
        switch (id) {
            case 1:
                try {
                    gson = new Gson();
                    RoomSearchListEntity rle = gson.fromJson(response, RoomSearchListEntity.class);
                    // The search follows whether or not the find reports success; only the
                    // starting contents of mDatas differ. This makes each new keyword restart from
                    // the find results rather than from the previous list.
                    if (rle.isSuccess()) {
                        mDatas = rle.getData();
                        searchRoom();

                    } else {
                        mDatas = null;
                        searchRoom();
                    }

                } catch (Exception e) {
                    LogUtils.e("id =" + id + "----" + e.toString());
                }
                break;
            case 2:
                try {
                    gson = new Gson();
                    RoomSearchListEntity rle = gson.fromJson(response, RoomSearchListEntity.class);
                    if (rle.isSuccess()) {
                        // A list is shown when either the search returned rooms or the find left
                        // some in mDatas. Example: find gives 2 rooms and search gives 3, so
                        // mDatas becomes those 2 followed by the 3 and 5 rows appear; no
                        // de-duplication is done.
                        if (rle.getData() != null && rle.getData().size() > 0 || mDatas != null && mDatas.size() > 0) {
                            if (mDatas == null) {
                                mDatas = rle.getData();
                            } else if (rle.getData() != null) {
                                mDatas.addAll(rle.getData());
                            }
                            //关键字匹配
                            lv_search.setVisibility(View.VISIBLE);
                            tv_no_data_text.setVisibility(View.GONE);
                            // Each search result gets a new adapter and a new click listener
                            // instead of updating the old adapter.
                            mAdapter = new RoomListAdapter(this, mDatas);
                            lv_search.setAdapter(mAdapter);
                            lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Bundle bundle = new Bundle();
                                    // Routing rule: membership "00" with an empty status or status
                                    // "30" opens ChatActivity as a chat room, with the room id
                                    // passed as userId. "00" with any other status opens
                                    // RoomApplyActivity with roomId, and any other membership
                                    // opens the chat directly.
                                    if (mDatas.get(position).getMembership().equals("00")) {
                                        String status = mDatas.get(position).getStatus();
                                        if (TextUtils.isEmpty(status)) {
                                            bundle.putInt("chatType", EaseConstant.CHATTYPE_CHATROOM);
                                            bundle.putString("userId", mDatas.get(position).getId());
                                            startActivity(ChatActivity.class, bundle);
                                        } else if (status.equals("30")) {
                                            bundle.putInt("chatType", EaseConstant.CHATTYPE_CHATROOM);
                                            bundle.putString("userId", mDatas.get(position).getId());
                                            startActivity(ChatActivity.class, bundle);
                                        } else {
                                            bundle.putString("roomId", mDatas.get(position).getId());
                                            startActivity(RoomApplyActivity.class, bundle);
                                        }
                                    } else {
                                        bundle.putInt("chatType", EaseConstant.CHATTYPE_CHATROOM);
                                        bundle.putString("userId", mDatas.get(position).getId());
                                        startActivity(ChatActivity.class, bundle);
                                    }
                                }
                            });
                        } else {
                            lv_search.setVisibility(View.GONE);

                            tv_no_data_text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A search that reports failure shows the empty state even if the find
                        // produced rooms.
                        lv_search.setVisibility(View.GONE);

                        tv_no_data_text.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    LogUtils.e("id =" + id + "----" + e.toString());
                }
                break;
            default:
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


    private String keyStr;

    /**
     * Builds the filter map, adding name, areaId and tradeId only when each is non-empty. It posts
     * the map to the find endpoint with id 1, so onResponse and onError treat it as the first
     * step.
     */
    private void findRoom() {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(keyStr)) {
            map.put("name", keyStr);
        }

        if (!TextUtils.isEmpty(addrId)) {
            map.put("areaId", addrId);
        }
        if (!TextUtils.isEmpty(typeId)) {
            map.put("tradeId", typeId);
        }

        BaseRequest.post("http://api.imchat.example/im/room/find.json", 1, map, null, new BaseStringCallback(this));
    }


    /**
     * Sends the same parameters as findRoom, but to the search endpoint with id 2. It is called
     * only from the id 1 callbacks, after mDatas has been set for the merge.
     */
    private void searchRoom() {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(keyStr)) {
            map.put("name", keyStr);
        }
        if (!TextUtils.isEmpty(addrId)) {
            map.put("areaId", addrId);
        }
        if (!TextUtils.isEmpty(typeId)) {
            map.put("tradeId", typeId);
        }

        BaseRequest.post("http://api.imchat.example/im/room/search.json", 2, map, null, new BaseStringCallback(this));
    }

}
