/*
 * Lists the organisation units of one group and opens a unit's member list on tap. doBusiness
 * requests all units for the group id from the launch bundle. onResponse parses the reply and
 * builds the adapter from it, and the click listener reads the tapped unit's fields from the same
 * mDatas.
 */
package com.dravavex.im.ui.activity.contacts.group;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.adapter.contacts.GroupOrgListAdapter;
import com.dravavex.im.ui.model.GroupOrgEntity;
import com.dravavex.im.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 群组织架构
 */

public class GroupOrgListActivity extends BaseActivity {
    private ListView lv_zuzhi_list;
    private String groupId;
    /**
     * Null until a successful reply; taps can only reach it once the adapter has been built from
     * it.
     */
    private List<GroupOrgEntity.DataBean> mDatas;
    GroupOrgListAdapter mAdapter;

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            groupId = parms.getString("groupId");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_organization_list;
    }

    @Override
    public void initView(View view) {
        lv_zuzhi_list = $(R.id.lv_zuzhi_list);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("群组织架构");
        getGroupOrgAll();
    }

    @Override
    public void setListener() {
        lv_zuzhi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Name, id and code all come from the tapped row and are sent together with the
                // group id from the launch bundle.
                bundle.putString("title",mDatas.get(position).getName());
                bundle.putString("groupId",groupId);
                bundle.putString("orgId",mDatas.get(position).getId());
                bundle.putString("orgCode",mDatas.get(position).getCode());
                startActivity(GroupOrgUserListActivity.class,bundle);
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
        LogUtils.e("群组织架构 ="+response);
        try {
            GroupOrgEntity gre = new Gson().fromJson(response,GroupOrgEntity.class);
            // A failed flag, null data or a parse error leaves the list empty; onError shows
            // nothing either.
            if(gre.isSuccess()){
                mDatas = gre.getData();
                if(mDatas != null){
                    mAdapter = new GroupOrgListAdapter(mDatas,this);
                    lv_zuzhi_list.setAdapter(mAdapter);
                }
            }
        }catch (Exception e){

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

    public void getGroupOrgAll() {
        Map<String, String> map = new HashMap<>();

        map.put("groupId", groupId);

        // Request id 1 is passed back to onResponse, which handles every reply the same way
        // whatever the id.
        BaseRequest.get("https://api.im-platform.example/im/group/org/all.json", 1, map, new BaseStringCallback(GroupOrgListActivity.this));
    }
}
