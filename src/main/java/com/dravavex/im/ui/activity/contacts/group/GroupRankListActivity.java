/*
 * Lists a group's organizations as rank entries and opens GroupModifyRankActivity for the tapped
 * one. getGroupOrgAll fetches the list with request id 1 and onResponse binds it. A RESULT_OK
 * return from the edit screen fetches the list again so changes show.
 */
package com.dravavex.im.ui.activity.contacts.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.adapter.contacts.GroupRankListAdapter;
import com.dravavex.im.ui.model.GroupOrgEntity;
import com.dravavex.im.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class GroupRankListActivity extends BaseActivity {
    private String groupId;
    private ListView lv_zuzhi_list;
    /**
     * Replaced on each successful load. Item clicks index it directly, since this list has no
     * header view.
     */
    private List<GroupOrgEntity.DataBean> mDatas;
    GroupRankListAdapter mAdapter;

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
        // Reuses the organization list layout but adds no search header, unlike the member list
        // screen.
        lv_zuzhi_list = $(R.id.lv_zuzhi_list);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("设置成员头衔");
        getGroupOrgAll();
    }

    @Override
    public void setListener() {
        lv_zuzhi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Passes the organization's name as the next screen's title, together with its id
                // and color.
                bundle.putString("title", mDatas.get(position).getName());
                bundle.putString("groupId", groupId);
                bundle.putString("orgId", mDatas.get(position).getId());
                bundle.putString("color",mDatas.get(position).getColor());

                startActivityForResult(GroupModifyRankActivity.class, bundle, 1);
            }
        });
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("设置成员头衔  错误 =" + e.toString());
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("设置成员头衔   =" + response);
        try {
            GroupOrgEntity gre = new Gson().fromJson(response, GroupOrgEntity.class);
            // Parse errors, including a null parsed object, are caught and ignored, so the
            // previous list stays shown.
            if (gre.isSuccess()) {
                mDatas = gre.getData();
                if (mDatas != null) {
                    mAdapter = new GroupRankListAdapter(mDatas, this);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK triggers a reload, so backing out of the edit screen
        // sends no request.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            getGroupOrgAll();
        }
    }

    public void getGroupOrgAll() {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        BaseRequest.get("https://api.im-host.example/im/group/org/all.json", 1, map, new BaseStringCallback(this));
    }
}
