/*
 * Lets the user look someone up by phone number and open that person's profile. Enter validates
 * the typed number, then sends a first search request (id 1). If that reply is unsuccessful or has
 * no rows, onResponse sends a second request (id 2), and only an empty or unsuccessful second
 * reply shows the no-data text. A reply with rows replaces mDatas and builds a new adapter, and
 * tapping a row passes that row's id to UserInfoActivity. Typing a non-empty entry under 11
 * characters clears shown results, and Back closes the search overlay before leaving the screen.
 */
package com.dravavex.im.ui.activity.msg;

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

import com.google.gson.Gson;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.contacts.UserInfoActivity;
import com.dravavex.im.ui.adapter.msg.QueryFriendAdapter;
import com.dravavex.im.ui.model.QueryFriendEntity;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.RegexUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 用于查询和搜索好友界面
 *
 */

public class QueryFriendActivity extends BaseActivity{
    LinearLayout ll_search_ui;
    /**
     * Assigned only just before bindAdapter, so whenever mDatas is non-null, mAdapter exists and
     * shows it; the clear-and-notify steps rely on that.
     */
    List<QueryFriendEntity.DataBean> mDatas;
    QueryFriendAdapter mAdapter;
    RelativeLayout rl_search;//搜索框的条
    TextView tv_qx,tv_no_data_text;//取消
    ListView lv_search;//搜索后的ListView
    EditText ed_search;

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_query_friend;
    }

    @Override
    public void initView(View view) {
        ll_search_ui = $(R.id.ll_search_ui);
        rl_search = $(R.id.rl_search);
        tv_qx= $(R.id.tv_qx);
        tv_no_data_text = $(R.id.tv_no_data_text);
        lv_search = $(R.id.lv_search);
        ed_search = $(R.id.ed_search);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("添加好友");
    }

    @Override
    public void setListener() {
        rl_search.setOnClickListener(this);
        tv_qx.setOnClickListener(this);
        ed_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checks run in order: empty input gets one toast, a value RegexUtils.etPhoneRegex
                // rejects gets another, and only a passing value starts queryUser.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String tel = ed_search.getText().toString().trim();
                    if (TextUtils.isEmpty(tel)){
                        showToast("请输入要查询的手机号");
                    }else if(!RegexUtils.etPhoneRegex(tel)){
                        showToast("请输入正确的手机号");
                    }else {
                        queryUser();
                    }
                    // The Enter key-down is consumed whatever the outcome; other keys fall through
                    // to the EditText.
                    return true;
                }
                return false;
            }
        });
        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Only a non-empty entry shorter than 11 characters clears the results. For
                // example, deleting one character from an 11-character entry empties the list,
                // while clearing the field entirely keeps it.
                if (!TextUtils.isEmpty(str) && str.length() < 11){
                    if (mDatas != null){
                        mDatas.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // The no-data text is hidden on any edit, so an old message disappears as soon as
                // the user types.
                tv_no_data_text.setVisibility(View.GONE);
            }
        });
        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Positions index mDatas, which is also the list the current adapter was built
                // from.
                bundle.putString("userId",mDatas.get(position).getId());
                startActivity(UserInfoActivity.class,bundle);

            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.tv_qx:
                ll_search_ui.setVisibility(View.GONE);
                break;
            case R.id.rl_search:
                // Nothing is cleared here or on cancel: focus goes to the field, and the overlay
                // returns with its earlier text and results.
                ed_search.requestFocus();
                ll_search_ui.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Failures of either request are only logged; they neither start the second query nor show
        // the no-data text.
        LogUtils.e("查询非好友 错误=" + e.toString());
    }

    @Override
    public void onResponse(String response, int id) {
        switch (id){
            // Reply to the first request: rows are shown at once, while an unsuccessful reply or
            // an empty list hands over to queryFriend with the same field.
            case 1:
                try{
                    LogUtils.e("查询非好友=" + response);
                    QueryFriendEntity qfe = new Gson().fromJson(response,QueryFriendEntity.class);
                    if (qfe.isSuccess()){
                        if (qfe.getData() != null && qfe.getData().size() >0){
                            tv_no_data_text.setVisibility(View.GONE);
                            mDatas = qfe.getData();
                            bindAdapter();
                        }else {
                            //查询好友
                            queryFriend();
                        }
                    }else {
                        //查询好友
                        queryFriend();
                    }
                }catch (Exception e){

                }
                break;
            // Reply to the second request, the last step of a search: an empty list clears
            // previous rows before the no-data text appears.
            case 2:
                try{
                    LogUtils.e("查询好友=" + response);
                    QueryFriendEntity qfe = new Gson().fromJson(response,QueryFriendEntity.class);
                    if (qfe.isSuccess()){
                        if (qfe.getData() != null && qfe.getData().size() >0){
                            tv_no_data_text.setVisibility(View.GONE);
                            mDatas = qfe.getData();
                            bindAdapter();
                        }else {
                            //查询无
                            if (mDatas != null){
                                mDatas.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                            tv_no_data_text.setVisibility(View.VISIBLE);
                        }
                    }else {
                        //查询无
                        tv_no_data_text.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){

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
    @Override
    public void onBackPressed() {
        if (ll_search_ui.getVisibility() == View.VISIBLE){
            ll_search_ui.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
        }
    }
    /**
     * 查询手机号 未成功查询自动查询朋友
     */
    private void queryUser() {
        Map<String,String> map = new HashMap<>();
        // Sends the untrimmed field text as read at send time.
        map.put("key",ed_search.getText().toString());
        BaseRequest.post("https://api.chatservice.example/im/buddy/search.json",1,map,null,new BaseStringCallback(this));
    }

    /**
     * 查询好友
     */
    private void queryFriend(){
        Map<String,String> map = new HashMap<>();
        map.put("key",ed_search.getText().toString());
        // Reads the field again when this request is sent, so text edited after the first request
        // is what gets queried.
        BaseRequest.post("https://api.chatservice.example/im/buddy/find.json",2,map,null,new BaseStringCallback(this));

    }

    /**
     * 绑定adapter
     */
    private void bindAdapter(){
        // A new adapter per result set wraps mDatas itself, so later clear() calls on mDatas empty
        // what this adapter shows.
        mAdapter = new QueryFriendAdapter(this,mDatas);
        lv_search.setAdapter(mAdapter);
    }
}
