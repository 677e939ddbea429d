/*
 * Shows the members of one organization inside a group, lets the user search them and opens a
 * member's profile. initParms reads groupId, orgId, title and orgCode from the launch bundle.
 * doBusiness sets the title and calls getGroupOrgUser, and onResponse parses the reply into mDatas
 * and binds it to the list. A search frame added as the list header opens an overlay panel, where
 * pressing Enter filters mDatas by nickname into mSearchDatas and shows them with a second
 * adapter. Request code 1 is used both for the add-member screen and for the reload, so a
 * successful return from that screen fetches the list again.
 */
package com.dravavex.im.ui.activity.contacts.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.contacts.ChoiceGroupMemberActivity;
import com.dravavex.im.ui.activity.contacts.UserInfoActivity;
import com.dravavex.im.ui.adapter.contacts.GroupOrgUserListAdapter;
import com.dravavex.im.ui.model.GroupMember;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class GroupOrgUserListActivity extends BaseActivity {
    private String groupId;
    private ListView lv_zuzhi_list;
    private String orgId;
    private String orgCode;
    /**
     * Holds the full member list from the last successful response. List row positions are one
     * higher than its indexes because of the header view.
     */
    private List<GroupMemberBean> mDatas;
    GroupOrgUserListAdapter mAdapter;
    GroupOrgUserListAdapter mSearchAdapter;
    private String title;
    LinearLayout ll_search_ui;
    private LinearLayout ll_no_data_ui;
    TextView tv_qx;
    ListView lv_search;
    private EditText ed_search;
    private TextView tv_no_data_text;
    /**
     * Rebuilt on each search. The search list has no header, so its row positions index this list
     * directly.
     */
    private List<GroupMemberBean> mSearchDatas;

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            groupId = parms.getString("groupId");
            orgId = parms.getString("orgId");
            title = parms.getString("title");
            orgCode = parms.getString("orgCode");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_organization_list;
    }

    @Override
    public void initView(View view) {
        lv_zuzhi_list = $(R.id.lv_zuzhi_list);
        // Inflated with a null parent and added only as the list header. It takes row position 0,
        // which the item click handler treats as the search entry.
        View headerView = LayoutInflater.from(this).inflate(R.layout.search_frame_ui, null);
        lv_zuzhi_list.addHeaderView(headerView);
        ll_head_right_ui = $(R.id.ll_right_ui);
        registerForContextMenu(lv_zuzhi_list);
        // The add button appears only when orgCode is non-empty and is neither LV1 nor LV3. A null
        // orgCode also hides it, because isEmpty is checked before equals.
        if(!TextUtils.isEmpty(orgCode)&&!orgCode.equals("LV1")&&!orgCode.equals("LV3")){
            initRightUi();
        }
        ll_search_ui = $(R.id.ll_search_ui);
        ll_no_data_ui = $(R.id.ll_no_data_ui);
        tv_qx = $(R.id.tv_qx);
        lv_search = $(R.id.lv_search);
        ed_search = $(R.id.ed_search);
        tv_no_data_text = $(R.id.tv_no_data_text);
    }

    private void initRightUi() {
        TextView tv = new TextView(this);
        tv.setText("添加");
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setTextSize(14);
        ll_head_right_ui.addView(tv);
        ll_head_right_ui.setVisibility(View.VISIBLE);
        // Clicks reach widgetClick through the activity's listener, where the ll_right_ui id opens
        // the member chooser.
        ll_head_right_ui.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText(title);
        getGroupOrgUser();
    }

    @Override
    public void setListener() {
    tv_qx.setOnClickListener(this);
    ll_search_ui.setOnClickListener(this);
    lv_zuzhi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header: it clears the previous search text and hides old results
            // before showing the search panel. Other rows map back by one, so position 3 opens
            // mDatas.get(2).
            if(position==0){
                lv_search.setVisibility(View.GONE);
                ed_search.setText("");
                ll_search_ui.setVisibility(View.VISIBLE);
            }else{
                Bundle bundle = new Bundle();
                bundle.putString("userId", mDatas.get(position-1).getId());
                startActivity(UserInfoActivity.class, bundle);
            }

        }
    });

    ed_search.setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of Enter runs a search, so the matching key-up does not search a
            // second time. Other keys return false and still reach the EditText.
            if((keyCode == KeyEvent.KEYCODE_ENTER)&&(event.getAction() ==KeyEvent.ACTION_DOWN)){
                String keyStr = ed_search.getText().toString().trim();
                // Blank or whitespace-only input shows a prompt and consumes the key.
                if(TextUtils.isEmpty(keyStr)){
                    showToast("请输入关键字");
                    return  true;
                }else{
                    mSearchDatas = new ArrayList<>();
                    for (int i=0;mDatas!=null&&i<mDatas.size();i++){
                        // Matching is a case-sensitive substring test of the nickname against the
                        // trimmed keyword, so "an" matches "Dan" but not "AN".
                        if(mDatas.get(i).getNickname().contains(keyStr)){
                            mSearchDatas.add(mDatas.get(i));
                        }
                    }
                    if(mSearchDatas!=null&&mSearchDatas.size()>0){
                        lv_search.setVisibility(View.VISIBLE);
                        tv_no_data_text.setVisibility(View.GONE);
                        mSearchAdapter = new GroupOrgUserListAdapter(mSearchDatas, GroupOrgUserListActivity.this,title);
                        lv_search.setAdapter(mSearchAdapter);
                        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Hides the keyboard and the search panel before opening the
                                // profile, so the plain list is showing on return.
                                hideInput();

                                ll_search_ui.setVisibility(View.GONE);
                                Bundle bundle = new Bundle();
                                bundle.putString("userId", mSearchDatas.get(position).getId());
                                startActivity(UserInfoActivity.class, bundle);
                            }
                        });
                    }else{
                        lv_search.setVisibility(View.GONE);
                        tv_no_data_text.setVisibility(View.VISIBLE);
                    }

                    return true;
                }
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
              // Cancel closes the search panel and keyboard without clearing the results. The next
              // header tap clears them.
              ll_search_ui.setVisibility(View.GONE);
                break;
            case R.id.ll_right_ui:
                Bundle bundle = new Bundle();
                bundle.putString("groupId", groupId);
                startActivityForResult(ChoiceGroupMemberActivity.class, bundle, 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("群组织 分组 数据=" + response);
        try {
            // Parse errors and a null data object throw inside the try and are ignored, leaving
            // the previous list and adapter in place.
            GroupMember gme = new Gson().fromJson(response, GroupMember.class);
            if(gme.isSuccess()){
                mDatas = gme.getData().getContent();
                if(mDatas!=null){
                        mAdapter = new GroupOrgUserListAdapter(mDatas, this,title);
                        lv_zuzhi_list.setAdapter(mAdapter);

                }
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

    @Override
    public void onBackPressed() {
        // Back first closes an open search panel and leaves the screen only when the panel is
        // hidden.
        if(ll_search_ui.getVisibility()==View.VISIBLE){
            ll_search_ui.setVisibility(View.GONE);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only when the member chooser, started with request code 1, reports RESULT_OK.
        // A cancelled choice leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            getGroupOrgUser();
        }
    }

    public void getGroupOrgUser() {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        map.put("orgId", orgId);
        // Requests page 1 with a page size of 5000, so one call returns up to 5000 members and no
        // further pages are fetched.
        map.put("sPageNoTR", "1");
        map.put("sPageSizeTR", "5000");
        // The reply comes back through BaseStringCallback with request id 1 and is handled in
        // onResponse, which does not check the id.
        BaseRequest.get("https://api.im-host.example/im/group/member/all.json", 1, map, new BaseStringCallback(this));
    }
}
