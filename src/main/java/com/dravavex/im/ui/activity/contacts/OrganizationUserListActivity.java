/*
 * Shows fourteen generated labels, "1级" to "14级", under a search header, with the screen titled by
 * the "title" string from the start bundle. initParms reads that title before doBusiness uses it.
 * Rows open UserInfoActivity, the header only shows a toast, and the network callbacks are left
 * empty.
 */
package com.dravavex.im.ui.activity.contacts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.ui.adapter.contacts.OrganizationUserListAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class OrganizationUserListActivity extends BaseActivity {

    private String title;
    private ListView lv_zuzhi_list;

    private List<String> mDatas;
    OrganizationUserListAdapter mAdapter;

    @Override
    public void initParms(Bundle parms) {
        // With no bundle, title stays null and is passed to setHeadTitleText as it is.
        if (parms !=null){
            title = parms.getString("title");
        }


    }

    @Override
    public int bindLayout() {
        return R.layout.activity_organization_list;
    }

    @Override
    public void initView(View view) {
        lv_zuzhi_list= $(R.id.lv_zuzhi_list);
        //添加搜索框
        LayoutInflater mInflater = LayoutInflater.from(this);
        View header = mInflater.inflate(
                R.layout.search_frame_ui, null);
        lv_zuzhi_list.addHeaderView(header);
        // 为ListView注册一个Context Menu
        registerForContextMenu(lv_zuzhi_list);

    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText(title);
        mDatas = new ArrayList<>();
        // Fourteen labels are built from i + 1, so the last one is "14级".
        for (int i = 0; i < 14; i++) {
            mDatas.add((i + 1) + "级");
        }
        mAdapter = new OrganizationUserListAdapter(mDatas, this);
        lv_zuzhi_list.setAdapter(mAdapter);
    }

    @Override
    public void setListener() {
        lv_zuzhi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position==0){
                    showToast("点击的搜索框");

                }else{
                    // Started without a bundle, so no userId is handed to the next screen.
                    startActivity(UserInfoActivity.class);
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


}
