/*
 * Lists a group's administrators, adds new ones through a member chooser and removes them through
 * a swipe menu. Two request ids share onResponse: id 1 loads the admin list and id 2 handles a
 * removal reply. A removal calls deleteGroupAdmin, which posts to the server. On success, the same
 * member is removed as admin from the Hyphenate chat group on a worker thread and the list is
 * reloaded. A RESULT_OK return from the chooser also reloads the list.
 */
package com.dravavex.im.ui.activity.contacts.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.contacts.ChoiceGroupMemberActivity;
import com.dravavex.im.ui.activity.contacts.UserInfoActivity;
import com.dravavex.im.ui.activity.msg.interfaces.OnRemoveListener;
import com.dravavex.im.ui.adapter.contacts.GroupAdminListAdapter;
import com.dravavex.im.ui.model.GroupMemberEntity;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.widget.SlideMenuListView;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class GroupSetAdminActivity extends BaseActivity {

    SlideMenuListView smlv_listView;
    GroupAdminListAdapter mAdapter;
    String groupId;
    /**
     * Replaced on each successful load. The remove and item click handlers read it by row
     * position.
     */
    List<GroupMemberBean> mDatas;
    /**
     * Holds the member id of a removal. Each removal's callback sets it to that removal's member
     * just before its id 2 response is read, so a later removal can't change whom a reply names.
     */
    String groupUserId;

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            groupId = parms.getString("groupId");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_group_set_admin;
    }

    @Override
    public void initView(View view) {
        ll_head_right_ui = $(R.id.ll_right_ui);
        smlv_listView = $(R.id.smlv_listView);
        TextView textView = new TextView(this);
        textView.setText("添加");
        textView.setTextSize(14);
        textView.setTextColor(getResources().getColor(R.color.white));
        // Clicks on this text reach widgetClick under the ll_right_ui id, through the listener set
        // in setListener.
        ll_head_right_ui.addView(textView);
        ll_head_right_ui.setVisibility(View.VISIBLE);

    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("设置管理员");
        getGroupAdmin();
    }

    @Override
    public void setListener() {
        ll_head_right_ui.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.ll_right_ui:
                //添加管理员
                Bundle bundle = new Bundle();
                bundle.putString("groupId",groupId);
                startActivityForResult(ChoiceGroupMemberActivity.class,bundle,1);

                break;
            default:
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
    LogUtils.e("群组管理员  id="+id+"----e="+e.toString());
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("群组管理员 ="+response);
        // The id is the one passed to BaseRequest: 1 comes from getGroupAdmin and 2 from
        // deleteGroupAdmin.
        switch (id){
            case 1:
                try{
                    GroupMemberEntity gme = new Gson().fromJson(response,GroupMemberEntity.class);
                    if(gme.isSuccess()){
                        // A null data object leaves the previous list and adapter in place.
                        if(gme.getData()!=null){
                            mDatas = gme.getData();
                            mAdapter = new GroupAdminListAdapter(GroupSetAdminActivity.this,mDatas);
                            // New listeners are built on each load, so they read the mDatas just
                            // assigned.
                            mAdapter.setRemoveListener(new OnRemoveListener() {
                                @Override
                                public void onRemoveItem(int position) {
                                    // Picks the member by row position in the current list and
                                    // sends its id for removal. The chat group is changed only
                                    // after the server reports success in case 2.
                                    groupUserId = mDatas.get(position).getId();
                                    //调取删除管理员接口
                                    deleteGroupAdmin(groupUserId);
                                    smlv_listView.slideBack(false);
                                }
                            });
                            smlv_listView.setAdapter(mAdapter);
                            smlv_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("userId", mDatas.get(position).getId());
                                    startActivity(UserInfoActivity.class, bundle);
                                }
                            });
                        }
                    }
                }catch (Exception e){
                    LogUtils.e("解析错误 ="+e.toString());
                }
                break;
            case 2:
                try{
                 JSONObject jsonObject = new JSONObject(response);
                 if(jsonObject.getBoolean("success")){
                    // Copies the id into a final local, so the worker thread uses the value set
                    // for this reply even if another removal changes the field meanwhile.
                    final String memberId = groupUserId;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Runs on a worker thread because this SDK call blocks and throws
                                // HyphenateException. A failure is only printed, and the
                                // server-side removal already done stays in place.
                                EMClient.getInstance().groupManager().removeGroupAdmin(groupId, memberId);
                            } catch (HyphenateException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                     // The reload starts without waiting for the worker thread, so the list
                     // reflects the server's state rather than the chat SDK's.
                     getGroupAdmin();
                 }
                }catch (Exception e){
                    LogUtils.e("解析错误 ="+e.toString());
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
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK reloads, so cancelling the chooser sends no request.
        if (resultCode == Activity.RESULT_OK&&requestCode==1) {
            getGroupAdmin();
        }
    }

    private void getGroupAdmin() {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        BaseRequest.get("https://api.im-host.example/im/group/member/adm.json", 1, map, new BaseStringCallback(this));
    }

    private void deleteGroupAdmin(final String adminId) {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        map.put("memberId", adminId);
        // Uses request id 2 so that onResponse routes the reply to the removal branch.
        BaseRequest.post("https://api.im-host.example/im/group/member/remove/admin.json", 2, map, null, new BaseStringCallback(this) {
            @Override
            public void onResponse(String response, int id) {
                // Writing the field before delegating is what lets case 2 read this call's member.
                // Swapping these two lines would make it read a value left by an earlier tap.
                groupUserId = adminId;
                super.onResponse(response, id);
            }
        });
    }
}
