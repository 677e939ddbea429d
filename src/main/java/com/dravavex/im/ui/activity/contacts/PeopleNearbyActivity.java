/*
 * Shows nearby users in a pull-to-refresh list, paging through a server endpoint with 100 users
 * per page. Startup first posts the coordinate flag "0" as request id 2, and the first page
 * (request id 1) loads only when that reply reports success. Both replies arrive in onResponse,
 * which branches on the id. The pageIndex field is shared between the refresh listeners and the
 * reply handler: pull-down resets it to 1 and replaces the list, while pull-up advances it and
 * appends. Posting "1" through clear() instead makes a successful reply close the screen.
 */
package com.dravavex.im.ui.activity.contacts;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.GetUserInfoUitls;
import com.dravavex.im.ui.adapter.contacts.PeopleNearbyAdapter;
import com.dravavex.im.ui.model.NearbyUserEntity;
import com.dravavex.im.utils.ChoiceSexAndImgUtils;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.dravavex.im.widget.NoScrollListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 附近的人
 */
public class PeopleNearbyActivity extends BaseActivity {

    private LinearLayout ll_right_ui;
    /**
     * Backs the adapter. It is replaced on each first-page reply and appended to on later pages,
     * so the adapter built for page 1 also shows the appended rows.
     */
    private List<NearbyUserEntity.DataBean> mDatas;
    /**
     * Page number sent as sPageNoTR, starting at 1. A pull-up that returns an empty page steps it
     * back, so the next pull-up asks for the same page again.
     */
    private int pageIndex = 1;
    private LinearLayout ll_no_data_ui;
    PullToRefreshScrollView pull_to_ScrollView;
    private NoScrollListview lv_fjdr;
    private PeopleNearbyAdapter mAdapter;

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_people_nearby;
    }

    @Override
    public void initView(View view) {
        lv_fjdr = $(R.id.lv_fjdr);
        ll_right_ui = $(R.id.ll_right_ui);
        ll_no_data_ui = $(R.id.ll_no_data_ui);
        pull_to_ScrollView = $(R.id.pull_to_ScrollView);

        // The title bar's right area gets a text label at runtime, and the click listener is set
        // on the whole container in setListener.
        TextView textView = new TextView(this);
        textView.setText("清除位置");
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSize(14);
        ll_right_ui.addView(textView);
        ll_right_ui.setVisibility(View.VISIBLE);
    }

    @Override

    public void doBusiness(Context mContext) {
        setHeadTitleText("附近的人");

        // The list is not requested here. The success branch for request id 2 calls getNearbyData
        // because isClear is false for "0".
        setCoordinate("0");

        // The dialog is dismissed by the nearby-list reply, by a failed id 2 reply, or by any
        // error.
        showDialog("正在加载...");
    }

    @Override
    public void setListener() {
        ll_right_ui.setOnClickListener(this);
        lv_fjdr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Position indexes mDatas directly, the same list the adapter shows, with the
                // current user already removed.
                bundle.putString("userId", mDatas.get(position).getUserId());
                startActivity(UserInfoActivity.class, bundle);
            }
        });

        // BOTH turns on pull-down (reload page 1) and pull-up (next page).
        pull_to_ScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pull_to_ScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // 下拉刷新
                pageIndex = 1;
                getNearbyData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // 上拉加载更多,操作
                pageIndex++;
                getNearbyData();

            }

        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {

            case R.id.ll_right_ui:
                ChoiceSexAndImgUtils.closeLocation(this);
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("附近的人接口 错误 =" + e.toString());
        dismissDialog();
        // Only the nearby-list request ends the pull gesture. An error on a later page keeps the
        // rows already shown, and the no-data view appears only for page 1.
        if (id == 1) {
            pull_to_ScrollView.onRefreshComplete();
            if (pageIndex == 1){
                ll_no_data_ui.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResponse(String response, int id) {
        // The pull indicator is ended for every reply before parsing, so it stops even when
        // parsing throws.
        pull_to_ScrollView.onRefreshComplete();
        // Any exception from Gson or JSONObject falls into the empty catch below, leaving the list
        // and no-data view as they were.
        try {
            switch (id) {
                case 1: //附近的人接口
                    dismissDialog();

                    LogUtils.e("附近的人接口=" + response);
                    NearbyUserEntity userEntity = new Gson().fromJson(response, NearbyUserEntity.class);
                    if (userEntity.isSuccess()) {
                        if (pageIndex == 1) {
                            mDatas = userEntity.getData().getContent();
                            if (mDatas != null && mDatas.size() > 0) {
                                ll_no_data_ui.setVisibility(View.GONE);
                                // Every entry is first passed to GetUserInfoUitls.getUser, then
                                // entries whose userId equals the stored own uid are removed. The
                                // i-- after remove makes the loop re-check the item that slid into
                                // slot i: for [A, me, B], me is removed at i=1, i drops to 0, and
                                // the loop moves on to check B at 1.
                                for (int i = 0; i < mDatas.size(); i++) {
                                    GetUserInfoUitls.getUser(mDatas.get(i).getUserId());
                                    if (mDatas.get(i).getUserId().equals(SharePreferenceUtil.getUid())) {
                                        mDatas.remove(i);
                                        i--;
                                    }
                                }
                                // A new adapter is built for each first page, so pull-down fully
                                // replaces the rows.
                                mAdapter = new PeopleNearbyAdapter(mDatas, this);
                                lv_fjdr.setAdapter(mAdapter);
                            } else {
                                ll_no_data_ui.setVisibility(View.VISIBLE);
                            }
                        }else{
                            if (userEntity.getData().getContent() != null && userEntity.getData().getContent().size() > 0) {

                                // Same own-user filter as the first page, applied to the reply's
                                // list before it is appended.
                                for (int i = 0; i < userEntity.getData().getContent().size(); i++) {
                                    GetUserInfoUitls.getUser(userEntity.getData().getContent().get(i).getUserId());
                                    if (userEntity.getData().getContent().get(i).getUserId().equals(SharePreferenceUtil.getUid())) {
                                        userEntity.getData().getContent().remove(i);
                                        i--;
                                    }
                                }
                                mDatas.addAll(userEntity.getData().getContent());
                                mAdapter.notifyDataSetChanged();
                            }else {
                                // An empty later page undoes the pull-up increment: if page 3
                                // comes back empty, pageIndex returns to 2.
                                pageIndex--;
                            }

                        }

                    } else {
                        if (pageIndex == 1) {
                            ll_no_data_ui.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 2: //打开 或关闭
                    LogUtils.e("打开 或关闭=" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        // isClear was set by setCoordinate before the post. A true value ("1")
                        // closes the screen, and false ("0") goes on to load the first page.
                        if (isClear) {
                            finish();
                        }else{
                            getNearbyData();
                        }
                    } else {
                        dismissDialog();
                        showToast(jsonObject.getString("message"));
                    }
                    break;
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

    private void getNearbyData() {
        Map<String, String> map = new HashMap<>();
        // Longitude and latitude are read from SharePreferenceUtil at call time, together with the
        // current pageIndex.
        map.put("lon", SharePreferenceUtil.getLongitude());
        map.put("lat", SharePreferenceUtil.getLatitude());
        map.put("sPageNoTR", pageIndex + "");
        map.put("sPageSizeTR", 100 + "");
        BaseRequest.get("http://api.im-app.example/im/coordinate/nearby.json", 1, map
                , new BaseStringCallback(this));
    }

    private void setCoordinate(String coordinate) {
        // Any value other than "1" counts as not clearing.
        if (coordinate.equals("1")){
            isClear = true;
        }else{
            isClear = false;
        }
        Map<String, String> map = new HashMap<>();
        map.put("coordClear", coordinate);
        // The same value is sent under both parameter names.
        map.put("coordinate", coordinate);
        BaseRequest.post("http://api.im-app.example/im/user/set/coord/clear.json", 2, map,
                null, new BaseStringCallback(this));
    }
    /**
     * Read by the id 2 branch of onResponse to choose between finishing and loading the list.
     */
    private boolean isClear;

    /**
     * Posts "1", and a successful reply then finishes the activity.
     */
    public void clear(){
        setCoordinate("1");
    }
}
