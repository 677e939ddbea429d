/*
 * Shows and edits one group chat's settings screen. It takes a group id from the launch bundle,
 * then doBusiness fires a config load (reply id 1) and a role lookup for the current user (id 2);
 * once the role arrives, the first page of members is fetched (id 3). Every HTTP reply comes back
 * through the single onResponse switch keyed by request id, which fills the shared fields gde,
 * userIsStatus and mDatas that the click handlers later read. The role decides which rows show and
 * whether leaving is allowed, switches post setting changes, and child screens report back through
 * onActivityResult to refresh name, notice, members or role. Deleting a group goes through a popup
 * that requests an SMS code behind a 60-second countdown.
 */
package com.dravavex.im.ui.activity.contacts.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.GetUserInfoUitls;
import com.dravavex.im.ui.activity.contacts.UserInfoActivity;
import com.dravavex.im.ui.activity.msg.NewGroupActivity;
import com.dravavex.im.ui.adapter.contacts.GroupMemberAdapter;
import com.dravavex.im.ui.model.GroupDetailsEntity;
import com.dravavex.im.ui.model.GroupInfoBean;
import com.dravavex.im.ui.model.GroupMember;
import com.dravavex.im.utils.ButtontimeUtil;
import com.dravavex.im.utils.ChoiceSexAndImgUtils;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.dravavex.im.widget.NoScrollGridView;
import com.dravavex.im.widget.UISwitchButton;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 群聊信息
 */
public class GroupDetailsActivity extends BaseActivity {
    NoScrollGridView nsgv_gridview;
    LinearLayout ll_group_mian_the_ui;
    RelativeLayout rl_group_gag, rl_group_name_ui, rl_group_organization;
    RelativeLayout rl_set_group_admin, rl_qr_ui, rl_group_notice_ui, rl_group_is_open, rl_group_attorn,
            rl_member_card_is_open, rl_group_member_rank;
    RelativeLayout rl_Group_shared_file, rl_clear_msg, rl_find_msg;
    private TextView tv_group_name, tv_group_notice_context, tv_group_notice_hint, tv_group_out_hint, tv_is_in_set_name;
    private ImageView iv_group_qr;
    UISwitchButton usb_group_is_open, usb_msg_is_disturb, usb_msg_is_top;

    private TextView tv_view_more_group_member;
    private TextView tv_out_group;

    /**
     * Only keeps its empty default when no bundle is passed; a bundle without the key makes
     * getString return null here instead.
     */
    String groupId = "";
    /**
     * Role code from the id 2 reply; until it arrives, every equals check against "10" fails, so
     * owner-only branches in widgetClick stay closed.
     */
    String userIsStatus = "";

    GroupMemberAdapter mAdapter;
    /**
     * Members of the last fetched page; null until the first id 3 reply, and also counted by the
     * leave check in widgetClick.
     */
    List<GroupMemberBean> mDatas;
    /**
     * Set by initGroupOutPopu; outGroup dismisses it only if it was ever built.
     */
    PopupWindow promptPopu;

    /**
     * Assigned only when the delete popup is built, and the countdown handler writes to it, so
     * countdown messages assume the popup exists.
     */
    private TextView tv_getcode;
    /**
     * Seconds left in the SMS countdown, reset to 60 by handler message 2.
     */
    private int coun;

    /**
     * Parsed group config from the id 1 reply; null until then, and several click branches return
     * early while it is null.
     */
    private GroupDetailsEntity gde;

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            groupId = parms.getString("groupId");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_group_details;
    }

    /**
     * Views are only looked up here; listeners are attached in setListener.
     */
    @Override
    public void initView(View view) {
        nsgv_gridview = $(R.id.nsgv_gridview);
        ll_group_mian_the_ui = $(R.id.ll_group_mian_the_ui);
        rl_group_gag = $(R.id.rl_group_gag);
        rl_group_name_ui = $(R.id.rl_group_name_ui);
        rl_group_organization = $(R.id.rl_group_organization);
        tv_group_out_hint = $(R.id.tv_group_out_hint);
        tv_is_in_set_name = $(R.id.tv_is_in_set_name);
        tv_out_group = $(R.id.tv_out_group);
        rl_group_is_open = $(R.id.rl_group_is_open);

        tv_view_more_group_member = $(R.id.tv_view_more_group_member);

        tv_group_name = $(R.id.tv_group_name);
        iv_group_qr = $(R.id.iv_group_qr);

        rl_set_group_admin = $(R.id.rl_set_group_admin);
        rl_group_notice_ui = $(R.id.rl_group_notice_ui);
        tv_group_notice_context = $(R.id.tv_group_notice_context);
        tv_group_notice_hint = $(R.id.tv_group_notice_hint);

        rl_Group_shared_file = $(R.id.rl_Group_shared_file);

        rl_qr_ui = $(R.id.rl_qr_ui);
        rl_group_attorn = $(R.id.rl_group_attorn);
        rl_member_card_is_open = $(R.id.rl_member_card_is_open);
        rl_group_member_rank = $(R.id.rl_group_member_rank);


        usb_group_is_open = $(R.id.usb_group_is_open);
        usb_msg_is_disturb = $(R.id.usb_msg_is_disturb);
        usb_msg_is_top = $(R.id.usb_msg_is_top);


        rl_clear_msg = $(R.id.rl_clear_msg);
        rl_find_msg = $(R.id.rl_find_msg);


    }

    /**
     * The three requests go out together and their replies can arrive in any order; the member
     * load is chained from the role reply rather than started here, so the adapter always gets a
     * role.
     */
    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("群聊信息");
        GetUserInfoUitls.getUserGroup(groupId);
        getGroupInfo();
        getGroupMemberGenre();
    }

    /**
     * Rows share widgetClick, except rl_group_name_ui, which isGroupUserStatus wires only for role
     * "10", so other roles cannot open renaming. Each switch change posts its new value at once.
     */
    @Override
    public void setListener() {
        tv_view_more_group_member.setOnClickListener(this);
        rl_set_group_admin.setOnClickListener(this);
        rl_qr_ui.setOnClickListener(this);
        tv_out_group.setOnClickListener(this);
        rl_group_notice_ui.setOnClickListener(this);
        rl_group_organization.setOnClickListener(this);
        rl_group_gag.setOnClickListener(this);
        rl_group_attorn.setOnClickListener(this);
        rl_member_card_is_open.setOnClickListener(this);
        rl_group_member_rank.setOnClickListener(this);
        rl_clear_msg.setOnClickListener(this);
        rl_Group_shared_file.setOnClickListener(this);
        rl_find_msg.setOnClickListener(this);

        usb_group_is_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setGroupIsOpen(isChecked);
            }


        });
        usb_msg_is_disturb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setGroupMsgIsDisturb(isChecked);
            }


        });
        usb_msg_is_top.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setGroupMsgIsTop(isChecked);
            }
        });
    }

    /**
     * Each branch starts from a bundle holding groupId and adds role, notice or config values for
     * the screen it opens.
     */
    @Override
    public void widgetClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        switch (v.getId()) {
            case R.id.tv_view_more_group_member://群成员列表
                if (gde == null) {
                    break;
                }
                bundle.putString("status", userIsStatus);
                // The server sends the member limit as a string, parsed to an int here.
                bundle.putInt("groupMaxUserCount", Integer.valueOf(gde.getData().getMaxUsers()));
                startActivity(GroupMemberListActivity.class, bundle);
                break;
            case R.id.rl_group_name_ui://群聊名称
                bundle.putString("oldName", tv_group_name.getText().toString());
                startActivityForResult(ModifyGroupNameActivity.class, bundle, IN_SET_NAME);
                break;
            case R.id.rl_qr_ui://群聊二维码
                if (gde != null) {
                    bundle.putSerializable("info", gde);
                    startActivity(GroupQRActivity.class, bundle);
                }
                break;
            case R.id.rl_group_notice_ui://群公告
                if (gde == null) {
                    break;
                }
                String notice = tv_group_notice_context.getText().toString();
                // With no notice yet, only role "10" may open the editor; any other role gets a
                // toast and nothing opens. Once a notice exists, every role can open it, and the
                // role and notice time are passed along.
                if (TextUtils.isEmpty(notice) && !userIsStatus.equals("10")) {
                    showToast("只有群主才能设置");
                    return;
                }
                bundle.putString("notice", notice);
                bundle.putString("status", userIsStatus);
                bundle.putLong("time", gde.getData().getNoticeAt());
                startActivityForResult(GroupSetNoticeActivity.class, bundle, IN_SET_NOTICE);
                break;
            case R.id.rl_Group_shared_file://群文件
                bundle.putString("status", userIsStatus);
                startActivity(GroupSharedFileActivity.class, bundle);
                break;
            case R.id.rl_group_organization://隶属机构
                startActivity(GroupOrgListActivity.class, bundle);
                break;
            case R.id.rl_group_gag://群成员禁言
                startActivity(GroupBannedActivity.class, bundle);
                break;
            case R.id.rl_find_msg://聊天记录
                startActivity(GroupMsgFindActivity.class, bundle);
                break;
            case R.id.rl_clear_msg://清空聊天记录
                ChoiceSexAndImgUtils.deleteMsgGroup(this);
                break;
            case R.id.tv_out_group://删除并退出
                // Role "10" may leave only when the loaded list holds exactly one member; with,
                // say, 5 members the hint toast shows instead. Every other role goes straight to
                // the outGroup helper.
                if (userIsStatus.equals("10")) {
                    if (mDatas != null && mDatas.size() == 1) {
                        ChoiceSexAndImgUtils.outGroup(this, userIsStatus);
                    } else {
                        showToast(getResources().getString(R.string.group__out_hint));
                    }
                } else {
                    ChoiceSexAndImgUtils.outGroup(this, userIsStatus);
                }
                break;
            case R.id.rl_group_member_rank://成员等级排名
                startActivity(GroupRankListActivity.class, bundle);
                break;
            case R.id.rl_set_group_admin://设置副群主
                startActivity(GroupSetAdminActivity.class, bundle);
                break;
            case R.id.rl_member_card_is_open://成员名片
                startActivity(GroupMemberCardIsOpenActivity.class, bundle);
                break;
            case R.id.rl_group_attorn://群主转让
                startActivityForResult(GroupAttornActivity.class, bundle, IN_ATTORN);
                break;
        }
    }

    /**
     * Request codes for child screens started for a result, matched in onActivityResult; they are
     * separate from the HTTP ids in onResponse even though the numbers overlap.
     */
    private static final int IN_SET_NAME = 1;
    private static final int IN_SET_NOTICE = 2;
    private static final int IN_ADD_MEMBER = 3;
    private static final int IN_DEL_MEMBER = 4;
    private static final int IN_ATTORN = 5;

    /**
     * Network failures are only logged; no retry or message follows.
     */
    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("群聊详情 " + "错误 id=" + id + "--e=" + e.toString());
    }

    /**
     * Dispatches on the id each request was sent with. Only ids 1, 2, 3, 7 and 8 are acted on; the
     * setting posts (4, 5, 6) and the SMS-code post (9) are only logged. Parse errors are
     * swallowed, leaving state as it was.
     */
    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("群聊详情 " + "id=" + id + "--response=" + response);
        switch (id) {
            case 1:
                try {
                    // gde is assigned before the success check, so an unsuccessful reply still
                    // replaces an earlier config.
                    gde = new Gson().fromJson(response, GroupDetailsEntity.class);
                    if (gde.isSuccess()) {
                        groupInfoHandle(gde.getData());
                    }
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    // The role comes as the plain data string; visibility is updated before
                    // members are requested so bindAdapter can hand the adapter a known role.
                    userIsStatus = new JSONObject(response).getString("data");
                    isGroupUserStatus();
                    getGroupMember();
                } catch (Exception e) {
                }
                break;
            case 3://获取群成员，渲染布局
                try {
                    GroupMember gme = new Gson().fromJson(response, GroupMember.class);
                    if (gme.isSuccess()) {
                        bindAdapter(gme.getData().getContent());
                    }
                } catch (Exception e) {
                }
                break;
            case 7://退群成功
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Leaving and deleting both end in outGroup; only deleting shows the server
                    // message on failure.
                    if (jsonObject.getBoolean("success")) {
                        outGroup();
                    }
                } catch (Exception e) {
                }
                break;
            case 8://删除并退群
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        outGroup();
                    } else {
                        showToast(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Fixed at 1 here, so getGroupMember always fetches the first page.
     */
    private int pageIndex = 1;

    @Override
    public void inProgress(float progress, long total, int id) {

    }

    @Override
    public void onBefore(Request request, int id) {

    }

    @Override
    public void onAfter(int id) {

    }

    /**
     * Only RESULT_OK replies are handled; a cancelled child screen changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IN_SET_NAME:
                    tv_group_name.setText(data.getStringExtra("newName"));
                    break;
                case IN_SET_NOTICE:
                    if (data != null) {
                        String notice = data.getStringExtra("notice");
                        // Same hint-or-text swap as groupInfoHandle, so clearing the notice brings
                        // the hint back.
                        if (TextUtils.isEmpty(notice)) {
                            tv_group_notice_hint.setVisibility(View.VISIBLE);
                            tv_group_notice_context.setVisibility(View.GONE);
                        } else {
                            tv_group_notice_context.setVisibility(View.VISIBLE);
                            tv_group_notice_hint.setVisibility(View.GONE);
                        }
                        tv_group_notice_context.setText(notice);
                    }
                    break;
                case IN_ADD_MEMBER://添加群聊成员
                    // Adding or removing members refetches the first page, which rebuilds the
                    // adapter.
                    getGroupMember();
                    break;
                case IN_DEL_MEMBER://删除群聊成员
                    getGroupMember();
                    break;
                case IN_ATTORN://转让群主成功
                    // After a transfer the role is fetched again; its reply reruns
                    // isGroupUserStatus and reloads members, so the rows match the new role.
                    getGroupMemberGenre();
                    break;
            }
        }
    }

    /**
     * Three tiers: "10" shows the rename hint, the main settings block, the leave hint,
     * rl_group_gag and the searchable row; "20" keeps only rl_group_gag; any other value, empty
     * included, hides those four rows.
     */
    private void isGroupUserStatus() {
        if (userIsStatus.equals("10")) {//群主
            rl_group_name_ui.setOnClickListener(this);
            tv_is_in_set_name.setVisibility(View.VISIBLE);
            ll_group_mian_the_ui.setVisibility(View.VISIBLE);
            tv_group_out_hint.setVisibility(View.VISIBLE);
            rl_group_gag.setVisibility(View.VISIBLE);
            rl_group_is_open.setVisibility(View.VISIBLE);
        } else if (userIsStatus.equals("20")) {//管理员
            ll_group_mian_the_ui.setVisibility(View.GONE);
            tv_group_out_hint.setVisibility(View.GONE);
            rl_group_gag.setVisibility(View.VISIBLE);
            rl_group_is_open.setVisibility(View.GONE);
        } else {//普通成员
            ll_group_mian_the_ui.setVisibility(View.GONE);
            tv_group_out_hint.setVisibility(View.GONE);
            rl_group_gag.setVisibility(View.GONE);
            rl_group_is_open.setVisibility(View.GONE);
        }

    }

    /**
     * Null lists are ignored; otherwise a new adapter replaces the old one on every call instead
     * of updating it.
     */
    private void bindAdapter(List<GroupMemberBean> list) {
        if (list != null) {
            if (gde != null) {
                setHeadTitleText("群聊信息(" + gde.getData().getCount() + ")");
            }

            mDatas = list;
            mAdapter = new GroupMemberAdapter(mDatas, this);
            nsgv_gridview.setAdapter(mAdapter);
            // 23 matches sPageSizeTR in getGroupMember: a full page means more members may exist,
            // so the link to the full list shows; 22 or fewer hides it.
            if (mDatas.size() == 23) {
                tv_view_more_group_member.setVisibility(View.VISIBLE);
            } else {
                tv_view_more_group_member.setVisibility(View.GONE);
            }
            // userIsStatus is already filled here, because the first member load is chained from
            // the role reply.
            mAdapter.setUserGroupStatus(userIsStatus);
            nsgv_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // The two positions at and just past the member count are the add and remove
                    // actions. With 5 members, position 5 opens the add screen, 6 the remove
                    // screen, and 0 to 4 open that member's profile.
                    if (position == mDatas.size()) {
                        if (gde == null) {
                            return;
                        }
                        bundle.putString("groupId", groupId);
                        bundle.putInt("groupUserCount", gde.getData().getCount());
                        bundle.putInt("groupMaxUserCount", Integer.valueOf(gde.getData().getMaxUsers()));
                        bundle.putString("status", userIsStatus);
                        startActivityForResult(NewGroupActivity.class, bundle, IN_ADD_MEMBER);
                    } else if (position == mDatas.size() + 1) {
                        bundle.putString("groupId", groupId);
                        startActivityForResult(GroupDeleteMemberActivity.class, bundle, IN_DEL_MEMBER);
                    } else {
                        bundle.putString("userId", mDatas.get(position).getId());
                        startActivity(UserInfoActivity.class, bundle);
                    }
                }
            });
        }

    }

    /**
     * Fills title count, name, QR image and notice from the config; the server's QR path is
     * appended to a fixed asset host prefix before Glide loads it.
     */
    private void groupInfoHandle(GroupInfoBean data) {
        setHeadTitleText("群聊信息(" + data.getCount() + ")");
        tv_group_name.setText(data.getName());
        Glide.with(this)
                .load("http://assets.chatapp.example/zxupl" + data.getQrUrl())
                .into(iv_group_qr);
        if (TextUtils.isEmpty(data.getNotice())) {
            tv_group_notice_hint.setVisibility(View.VISIBLE);
            tv_group_notice_context.setVisibility(View.GONE);
        } else {
            tv_group_notice_context.setVisibility(View.VISIBLE);
            tv_group_notice_hint.setVisibility(View.GONE);
            tv_group_notice_context.setText(data.getNotice());
        }

        // Each flag maps 1 to on and any other value to off.
        usb_group_is_open.setChecked(data.getOpenable() == 1);
        usb_msg_is_disturb.setChecked(data.getHinder() == 1);
        usb_msg_is_top.setChecked(data.getTop() == 1);
    }


    /**
     * Marks the result OK with no data but, unlike outGroup, keeps the screen open.
     */
    public void delMsg() {
        setResult(RESULT_OK, null);
    }

    /**
     * Returns RESULT_OK with an empty Intent, closes the delete popup if one was shown, then
     * finishes.
     */
    private void outGroup() {
        setResult(RESULT_OK, new Intent());
        if (promptPopu != null) {
            promptPopu.dismiss();
        }
        finish();
    }

    /**
     * Builds a full-screen, focusable popup over the given activity's decor view with a code
     * field, a submit button and a get-code button. Submit trims the input and calls deleteGroup
     * (id 8) only when something is left; get-code is debounced by ButtontimeUtil and then asks
     * the handler to start the countdown.
     */
    public void initGroupOutPopu(final GroupDetailsActivity act) {
        View prompt_box = act.getLayoutInflater().inflate(
                R.layout.popu_group_out, null);
        TextView tv_submit = (TextView) prompt_box
                .findViewById(R.id.tv_submit);
        tv_getcode = (TextView) prompt_box
                .findViewById(R.id.tv_getcode);
        final EditText et_sms_code = (EditText) prompt_box.findViewById(R.id.et_sms_code);
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(et_sms_code.getText().toString().trim())) {
                    deleteGroup(et_sms_code.getText().toString().trim());
                } else {
                    showToast("请输入验证码");
                }
            }
        });
        tv_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ButtontimeUtil.isFastDoubleClick()) {
                    return;
                } else {
                    mSendCoedHandler.sendEmptyMessage(2);
                }
            }
        });
        promptPopu = new PopupWindow(prompt_box, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        promptPopu.setFocusable(true);
        promptPopu.setAnimationStyle(R.style.ActionSheetDialogStyle);
        ColorDrawable dw = new ColorDrawable(0x32000000);
        promptPopu.setBackgroundDrawable(dw);
        promptPopu.setOutsideTouchable(true);

        promptPopu.showAtLocation(act.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Runs the SMS countdown on the main thread. Message 2 sets coun to 60, posts an immediate
     * tick and requests the code; each message 1 tick decrements and reposts itself after 1000 ms.
     * From 60, the first tick shows "59s" and the sixtieth "0s"; the next sees 0, restores the
     * retry label and re-enables clicks, about 60 seconds in all.
     */
    private Handler mSendCoedHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (coun <= 0) {
                        tv_getcode.setText("重新获取");
                        tv_getcode.setClickable(true);
                        // Drops any tick still queued so the countdown stops here.
                        removeMessages(1);
                    } else {
                        coun--;
                        tv_getcode.setText(coun + "s");
                        sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                case 2:
                    coun = 60;
                    sendEmptyMessage(1);
                    getSMSCode();
                    break;
            }
        }
    };


    /**
     * Config load; the reply is handled as id 1.
     */
    private void getGroupInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        BaseRequest.get("https://api.chatapp.example/im/group/conf/info.json", 1, map, new BaseStringCallback(this));
    }

    /**
     * Looks up the current user's role, taking the user id from SharePreferenceUtil; the reply is
     * handled as id 2.
     */
    private void getGroupMemberGenre() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        map.put("memberId", SharePreferenceUtil.getUid());
        BaseRequest.get("https://api.chatapp.example/im/group/member/genre.json", 2, map, new BaseStringCallback(this));
    }

    /**
     * 获取群成员
     */
    private void getGroupMember() {
        // The page size of 23 must stay in step with the full-page check in bindAdapter; orgId is
        // sent empty.
        Map<String, String> map = new HashMap();
        map.put("groupId", groupId);
        map.put("orgId", "");
        map.put("sPageNoTR", "" + pageIndex);
        map.put("sPageSizeTR", "23");
        BaseRequest.get("https://api.chatapp.example/im/group/member/all.json", 3, map, new BaseStringCallback(this));
    }

    /**
     * 是否允许群聊被搜索
     */
    private void setGroupIsOpen(boolean isOpen) {
        // Sends 1 or 0; the id 4 reply is only logged, so the switch stays where the user put it
        // whatever the server answers.
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", groupId);
        map.put("openable", isOpen ? "1" : "0");
        BaseRequest.post("https://api.chatapp.example/im/group/set/openable.json", 4, map, null, new BaseStringCallback(this));
    }

    /**
     * 忽略群消息接口
     */
    private void setGroupMsgIsDisturb(boolean isOpen) {
        //本地记录免打扰的群
        if (isOpen) {
            // The local list is a run of "id," entries; switching on appends one, so switching on
            // twice stores the id twice.
            SharePreferenceUtil.setIsDaRao(SharePreferenceUtil.getIsDaRao() + groupId + ",");
        } else {
            // Switching off removes every whole entry: the lookbehind needs a start or comma
            // before the id, so with list "12,312," and id 12 only the leading "12," goes, leaving
            // "312,".
            SharePreferenceUtil.setIsDaRao(SharePreferenceUtil.getIsDaRao().replaceAll("(?<=^|,)" + groupId + ",", ""));
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        map.put("hinder", isOpen ? "1" : "0");
        // The local list is updated before the post, whatever its id 5 reply says.
        BaseRequest.post("https://api.chatapp.example/im/group/conf/set/hinder.json", 5, map, null, new BaseStringCallback(this));
    }

    /**
     * 设置群聊消息为顶置消息
     */
    private void setGroupMsgIsTop(boolean isOpen) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        map.put("top", isOpen ? "1" : "0");
        // The id 6 reply is only logged.
        BaseRequest.post("https://api.chatapp.example/im/group/conf/set/top.json", 6, map, null, new BaseStringCallback(this));
    }

    /**
     * 普通成员退群
     */
    public void userOutGroup() {
        // Public so code outside this class can call it; a successful id 7 reply closes the screen
        // through outGroup.
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        BaseRequest.post("https://api.chatapp.example/im/group/member/leave.json", 7, map, null, new BaseStringCallback(this));
    }

    /**
     * 删除并退群
     */
    public void deleteGroup(String code) {
        // Posts the group id with the code typed in the popup; the id 8 reply closes the screen on
        // success or shows the server message.
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        map.put("smscode", code);
        BaseRequest.post("https://api.chatapp.example/im/group/del.json", 8, map, null, new BaseStringCallback(this));
    }

    /**
     * 获取删除群验证码
     */
    private void getSMSCode() {
        // Called from handler message 2 just after the countdown starts; its id 9 reply is only
        // logged, so the countdown runs whether or not a code was sent.
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        BaseRequest.post("https://api.chatapp.example/im/sms/captcha/group/del.json", 9, map, null, new BaseStringCallback(this));
    }
}
