/*
 * Edits the name and colour of the group entry identified by orgId and saves both to the server.
 * The name, colour and id arrive in the launch bundle. doBusiness fills the name field and builds
 * a grid of ten colour tiles with ids 0 to 9, marking the one that matches the current colour.
 * Picking a tile updates color, recolours the name text and moves the selection mark. The header's
 * 完成 label posts id, name and colour; on success the screen returns RESULT_OK and closes,
 * otherwise it shows the server's message.
 */
package com.dravavex.im.ui.activity.contacts.group;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.adapter.contacts.GroupRankColorAdapter;
import com.dravavex.im.ui.model.RankColorEntity;
import com.dravavex.im.utils.ButtontimeUtil;
import com.dravavex.im.utils.NetStatusUtil;
import com.dravavex.im.widget.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑分组
 */

public class GroupModifyRankActivity extends BaseActivity {
	String groupId;
	String orgId = "";
	String oldName = "";
	/**
	 * Holds a tile id "0" to "9"; setColor maps it to a text colour, and it is sent as-is in the
	 * save request.
	 */
	String color = "";
	ClearEditText et_rank_name;
	GridView gv_text_color_list;
	GroupRankColorAdapter mAdapter;
	private String name;
	private List<RankColorEntity> mDatas = new ArrayList<>();

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			groupId = parms.getString("groupId");
			oldName = parms.getString("title");
			orgId = parms.getString("orgId");
			color = parms.getString("color");
		}
	}

	@Override
	public int bindLayout() {
		return R.layout.activity_modify_group_rank;
	}

	@Override
	public void initView(View view) {
		et_rank_name = $(R.id.et_rank_name);
		// The header's right-hand container comes from the base class; a plain text label is added
		// to it as the save button, and its taps reach widgetClick under this id.
		ll_head_right_ui = $(R.id.ll_right_ui);
		gv_text_color_list = $(R.id.gv_text_color_list);

		TextView tv = new TextView(this);
		tv.setText("完成");
		tv.setTextSize(14);
		tv.setTextColor(getResources().getColor(R.color.white));
		ll_head_right_ui.addView(tv);
		ll_head_right_ui.setVisibility(View.VISIBLE);
	}

	@Override
	public void doBusiness(Context mContext) {
		setHeadTitleText("编辑头衔");
		et_rank_name.setText(oldName);
		// Places the cursor after the existing text.
		et_rank_name.setSelection(oldName.length());
		// Runs before the blank replacement below, so an empty colour leaves the field in its
		// default text colour.
		setColor();
		// A single space matches none of the tile ids, so no tile starts selected, and the space
		// is what gets sent if the user saves without picking one.
		if (TextUtils.isEmpty(color)) {
			color = " ";
		}
		// Each tile's id doubles as the colour code; the flag marks the tile that holds the
		// current colour.
		mDatas.add(new RankColorEntity(R.drawable.im_org_bg_1, "0", color.equals("0")));
		mDatas.add(new RankColorEntity(R.drawable.im_org_bg_2, "1", color.equals("1")));
		mDatas.add(new RankColorEntity(R.drawable.im_org_bg_3, "2", color.equals("2")));
		mDatas.add(new RankColorEntity(R.drawable.im_org_bg_4, "3", color.equals("3")));
		mDatas.add(new RankColorEntity(R.drawable.im_org_bg_5, "4", color.equals("4")));
		mDatas.add(new RankColorEntity(R.drawable.im_org_bg_6, "5", color.equals("5")));
		mDatas.add(new RankColorEntity(R.drawable.im_org_bg_7, "6", color.equals("6")));
		mDatas.add(new RankColorEntity(R.drawable.im_org_bg_8, "7", color.equals("7")));
		mDatas.add(new RankColorEntity(R.drawable.im_org_bg_9, "8", color.equals("8")));
		mDatas.add(new RankColorEntity(R.drawable.im_org_bg_10, "9", color.equals("9")));
		mAdapter = new GroupRankColorAdapter(mDatas, this);
		gv_text_color_list.setAdapter(mAdapter);
	}

	@Override
	public void setListener() {
		ll_head_right_ui.setOnClickListener(this);
		gv_text_color_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				color = mDatas.get(position).getId();
				setColor();
				// Clears every flag before setting the tapped one, so exactly one tile is marked
				// after any tap.
				for (int i = 0; i < mDatas.size(); i++) {
					mDatas.get(i).setShow(false);
				}
				mDatas.get(position).setShow(true);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
			case R.id.ll_right_ui:
				// Skips the save when ButtontimeUtil reports a fast repeated tap.
				if (!ButtontimeUtil.isFastDoubleClick()) {
					modifyGroupRankName();
				}
				break;
		}
	}

	@Override
	public void onError(Call call, Exception e, int id) {

	}

	@Override
	public void onResponse(String response, int id) {
		try {
			JSONObject object = new JSONObject(response);
			// RESULT_OK tells the launching screen the change was saved; a failed reply keeps this
			// screen open with the server message.
			if (object.getBoolean("success")) {
				setResult(RESULT_OK, null);
				finish();
			} else {
				showToast(object.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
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

	private void setColor() {
		// An empty colour, or any value outside "0" to "9" such as the single space, leaves the
		// current text colour unchanged.
		if (!TextUtils.isEmpty(color)) {
			switch (color) {
				case "0":
					et_rank_name.setTextColor(getResources().getColor(R.color.rank_red));
					break;
				case "1":
					et_rank_name.setTextColor(getResources().getColor(R.color.rank_chengse));
					break;
				case "2":
					et_rank_name.setTextColor(getResources().getColor(R.color.rank_huangse));
					break;
				case "3":
					et_rank_name.setTextColor(getResources().getColor(R.color.rank_sihuang));
					break;
				case "4":
					et_rank_name.setTextColor(getResources().getColor(R.color.rank_lvse));
					break;
				case "5":
					et_rank_name.setTextColor(getResources().getColor(R.color.rank_fense));
					break;
				case "6":
					et_rank_name.setTextColor(getResources().getColor(R.color.rank_zise));
					break;
				case "7":
					et_rank_name.setTextColor(getResources().getColor(R.color.rank_shenzise));
					break;
				case "8":
					et_rank_name.setTextColor(getResources().getColor(R.color.rank_lanse));
					break;
				case "9":
					et_rank_name.setTextColor(getResources().getColor(R.color.rank_qingse));
					break;
			}
		}
	}

	private void modifyGroupRankName() {
		// Checks connectivity first, so no request goes out while offline.
		if (!NetStatusUtil.getStatus()) {
			showToast("无网络连接,请检查网络");
		} else {
			name = et_rank_name.getText().toString();
			// The name is sent exactly as typed; only an empty field is rejected here.
			if (TextUtils.isEmpty(name)) {
				showToast("名称不能为空");
			} else {
				Map<String, String> map = new HashMap<>();
				map.put("id", orgId);
				map.put("name", name);
				map.put("color", color);
				BaseRequest.post("https://api.im-platform.example/im/group/org/set/info.json", 1, map, null, new BaseStringCallback(GroupModifyRankActivity.this));
			}
		}
	}
}
