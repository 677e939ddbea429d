/*
 * Shows a group's members in a grid, fetched from the server by group id, with the group owner
 * moved to the front. doBusiness starts the load behind a progress dialog, onResponse parses the
 * reply into mDatas, and bindAdapter builds a fresh adapter each time. A tap opens a member's
 * profile; the two positions after the last member start the add and delete screens for a result.
 * A RESULT_OK from either of those screens reloads the list.
 */
package com.dravavex.im.ui.activity.contacts.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.contacts.UserInfoActivity;
import com.dravavex.im.ui.activity.msg.NewGroupActivity;
import com.dravavex.im.ui.adapter.contacts.GroupMemberAdapter;
import com.dravavex.im.ui.model.GroupMember;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class GroupMemberListActivity extends BaseActivity {

	GridView nsgv_gridview;
	/**
	 * Request codes for the add and delete screens; onActivityResult matches them to know a reload
	 * is needed.
	 */
	private static final int IN_ADD_MEMBER = 3;
	private static final int IN_DEL_MEMBER = 4;

	GroupMemberAdapter mAdapter;
	private int pageIndex = 1;
	String groupId;
	List<GroupMemberBean> mDatas;
	String status;
	/**
	 * Passed on unchanged to the add screen, together with the current member count.
	 */
	int groupMaxUserCount;

	@Override
	public void initParms(Bundle parms) {
		if(parms != null){
			groupId = parms.getString("groupId");
			status = parms.getString("status");
			groupMaxUserCount = parms.getInt("groupMaxUserCount");
		}
	}

	@Override
	public int bindLayout() {
		return R.layout.activity_group_member_list;
	}

	@Override
	public void initView(View view) {
		nsgv_gridview = $(R.id.nsgv_gridview);
	}

	@Override
	public void doBusiness(Context mContext) {
		setHeadTitleText("群成员");
		showDialog("正在加载...");
		getGroupMember();
	}

	@Override
	public void setListener() {

	}

	@Override
	public void widgetClick(View v) {

	}

	@Override
	public void onError(Call call, Exception e, int id) {
		LogUtils.e("群成员 错误 id="+id+"--e="+e.toString());
		// Only closes the dialog; the grid keeps whatever it showed before.
		dismissDialog();
	}

	@Override
	public void onResponse(String response, int id) {
		LogUtils.e("群成员 id="+id+"--response="+response);
		dismissDialog();
		// Request id 1 is the one getGroupMember sends, so only member-list replies reach the
		// parsing below.
		switch(id){
			case 1:
				// A reply that fails to parse or carries no data leaves mDatas and the grid as
				// they were.
				try {
					GroupMember gme = new Gson().fromJson(response, GroupMember.class);
					if(gme.isSuccess()){
						mDatas = gme.getData().getContent();
						bindAdapter();
					}
				}catch(Exception e){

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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancel, keeps the current list without a new request.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case IN_ADD_MEMBER:
				getGroupMember();// 重新获取
				break;
			case IN_DEL_MEMBER:
				getGroupMember();//重新获取
				break;

			}
		}
	}

	private void bindAdapter() {
		if(mDatas != null) {
			// The owner comes from the group cached in the local chat SDK; if that group is not
			// found locally, the list keeps the server order.
			EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(groupId);
			if (emGroup != null) {
				String owner = emGroup.getOwner();
				for(int i=0;i<mDatas.size();i++){
					if(mDatas.get(i).getId().equals(owner)){
						// Inserting a second reference at the front shifts the original to i+1,
						// which is then removed: for [A,B,C] with owner C at i=2 this gives
						// [C,A,B,C], then [C,A,B].
						mDatas.add(0,mDatas.get(i));
						mDatas.remove(i+1);
						break;
					}
				}
			}
			mAdapter = new GroupMemberAdapter(mDatas, this);
			mAdapter.setUserGroupStatus(status);
			nsgv_gridview.setAdapter(mAdapter);
			nsgv_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					Bundle bundle = new Bundle();
					// Positions past the last member are action cells: with 5 members, 0 to 4 open
					// a profile, 5 opens the add screen and 6 the delete screen.
					if (i == mDatas.size()) {
						bundle.putString("groupId", groupId);
						bundle.putString("who", "add_user");
						bundle.putInt("groupUserCount", mDatas.size());
						bundle.putInt("groupMaxUserCount", groupMaxUserCount);
						bundle.putString("status", status);
						startActivityForResult(NewGroupActivity.class, bundle, IN_ADD_MEMBER);
					} else if (i == mDatas.size() + 1) {
						bundle.putString("groupId", groupId);
						startActivityForResult(GroupDeleteMemberActivity.class, bundle, IN_DEL_MEMBER);
					} else {
						bundle.putString("userId", mDatas.get(i).getId());
						startActivity(UserInfoActivity.class, bundle);
					}
				}
			});
		}
	}

	private void getGroupMember() {
		Map<String,String> map = new HashMap<>();
		map.put("groupId",groupId);
		map.put("orgId","");
		// Asks for a single page of up to 5000 members; request id 1 is what onResponse switches
		// on.
		map.put("sPageNoTR",""+pageIndex);
		map.put("sPageSizeTR","5000");
		BaseRequest.get("https://api.im-platform.example/im/group/member/all.json", 1,map, new BaseStringCallback(GroupMemberListActivity.this));
	}
}
