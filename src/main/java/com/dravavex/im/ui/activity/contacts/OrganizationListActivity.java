/*
 * Shows a fixed list of twelve generated labels, "1级" to "12级", below a search header, and opens
 * OrganizationUserListActivity for the tapped label. doBusiness fills mDatas and binds the
 * adapter, and the click listener set in setListener reads mDatas with the header offset. The
 * search header only shows a toast, and the network callbacks are left empty.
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
import com.dravavex.im.ui.adapter.contacts.OrganizationListAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 组织架构列表；
 */
public class OrganizationListActivity extends BaseActivity {


    private ListView lv_zuzhi_list;
    private List<String> mDatas;
    OrganizationListAdapter mAdapter;

    @Override
    public void initParms(Bundle parms) {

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
        setHeadTitleText("组织架构");
        mDatas = new ArrayList<>();
        // Labels are built from i + 1, giving "1级" through "12级".
        for (int i = 0; i < 12; i++) {
            mDatas.add((i + 1) + "级");
        }
        mAdapter = new OrganizationListAdapter(mDatas, this);
        lv_zuzhi_list.setAdapter(mAdapter);
    }

    @Override
    public void setListener() {
        lv_zuzhi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the search header added in initView.
                if (position==0){
                    showToast("点击的搜索框");

                }else{
                    Bundle bundle=new Bundle();
                    // One is subtracted for the header: tapping list position 3 passes mDatas[2],
                    // "3级", as the next screen's title.
                    bundle.putString("title", mDatas.get(position-1));
                    startActivity(OrganizationUserListActivity.class,bundle);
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
