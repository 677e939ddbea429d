/*
 * Shows a list of friend requests and a search overlay, both filled locally with blank string
 * entries rather than from a request. Tapping a row in either list opens UserInfoActivity, and
 * FriendRequestAdapter's remove callback deletes that row from the request list. rl_search opens
 * the overlay and tv_qx closes it, also emptying the search data. Pressing Enter in the search box
 * shows the result list and refills it with four entries if it had been emptied. The overridden
 * network callbacks have empty bodies, as no request is sent here.
 */
package com.dravavex.im.ui.activity.contacts;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.ui.adapter.contacts.FriendRequestAdapter;
import com.dravavex.im.ui.adapter.contacts.FriendRequestResultAdapter;
import com.dravavex.im.widget.SlideMenuNoScrollListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 好友申请
 */
public class FriendRequestActivity extends BaseActivity {


    private SlideMenuNoScrollListView lv_friend_request;

    private ListView lv_search;
    private EditText ed_search;
    private TextView tv_qx;
    private LinearLayout ll_search_ui;
    private String keywords="";
    private FriendRequestAdapter mAdapter;
    private FriendRequestResultAdapter mAdapters;
    private TextView tv_no_data_text;
    /**
     * Backs the request list; the adapter's remove callback deletes from it by position.
     */
    private List<String> Data;
    /**
     * Backs the search result list; it is emptied when the overlay is cancelled.
     */
    private List<String> Datas;

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_friend_request;
    }

    private RelativeLayout rl_search;
    @Override
    public void initView(View view) {

        lv_friend_request = $(R.id.lv_friend_request);
        lv_search = $(R.id.lv_search);
        ll_search_ui = $(R.id.ll_search_ui);
        tv_qx = $(R.id.tv_qx);
        tv_no_data_text = $(R.id.tv_no_data_text);
        ed_search = $(R.id.ed_search);
        rl_search = $(R.id.rl_search);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("好友申请");
        // The request list starts with eleven blank entries and the search list with three.
        Data = new ArrayList<>();
        Data.add("");
        Data.add("");
        Data.add("");
        Data.add("");
        Data.add("");
        Data.add("");
        Data.add("");
        Data.add("");
        Data.add("");
        Data.add("");
        Data.add("");
        Datas = new ArrayList<>();
        Datas.add("");
        Datas.add("");
        Datas.add("");
        //好友申请列表
        mAdapter = new FriendRequestAdapter(this, Data);
        lv_friend_request.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        //搜索列表
        mAdapters = new FriendRequestResultAdapter(this, Datas);
        lv_search.setAdapter(mAdapters);
        mAdapters.notifyDataSetChanged();
        //好友申请列表点击事件
        lv_friend_request.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row opens the same user page; neither position nor id is passed along.
                startActivity(UserInfoActivity.class);
            }
        });
        //删除item
        mAdapter.setmRemoveListener(new FriendRequestAdapter.OnRemoveListener() {
            @Override
            public void onRemoveItem(int position) {
                // Removes the entry from Data and hands the list back to the adapter before
                // notifying, so the adapter's rows match Data.
                Data.remove(position);
                mAdapter.setList(Data);
                mAdapter.notifyDataSetChanged();
            }
        });
        //搜索列表点击事件
        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(UserInfoActivity.class);

            }
        });

    }

    @Override
    public void setListener() {
        ll_search_ui.setOnClickListener(this);
        tv_qx.setOnClickListener(this);
        rl_search.setOnClickListener(this);
        // 设置按钮监听
        ed_search.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter key-down is consumed. It shows the result list, refills Datas with
                // four entries if cancel had emptied it, and sets the adapter again.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    lv_search.setVisibility(View.VISIBLE);
                    if (Datas != null&&Datas.size()<1) {
                        Datas.add("");
                        Datas.add("");
                        Datas.add("");
                        Datas.add("");
                    }
                    mAdapters.setList(Datas);
                    lv_search.setAdapter(mAdapters);
                    return true;
                } else {
                    return false;
                }
            }
        });
        //输入框监听
        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                if (!TextUtils.isEmpty(keywords)&&!keywords.equals(keyword)){
                    tv_no_data_text.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {

            case R.id.tv_qx:
                ll_search_ui.setVisibility(View.GONE);
                // Clearing Datas and notifying empties the result list. The next Enter press
                // refills it because its size is then below one.
                Datas.clear();
                ed_search.setText("");
                mAdapters.notifyDataSetChanged();
                hideInput();
                break;
            case R.id.rl_search:
                // Only opens the overlay; the result list keeps whatever Datas holds.
                ll_search_ui.setVisibility(View.VISIBLE);
                break;
                default:
        }
    }

    /**
     * No request is sent from this activity, so the network callbacks do nothing.
     */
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


}
