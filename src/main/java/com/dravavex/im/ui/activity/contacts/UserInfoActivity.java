/*
 * Shows another user's profile, loaded from the server by the id passed under "userId", and offers
 * the actions that fit how that user relates to the current one. doBusiness sends a detail request
 * and onResponse routes each reply by its request id. A successful detail reply fills toUserInfo,
 * caches it in the local database and drives initUIData, which shows or hides buttons for the
 * blacklisted, buddy, stranger and self cases. Clicks arrive in widgetClick, which opens other
 * screens, shows the avatar popup or starts the remove and blacklist flows; those requests come
 * back through the same onResponse switch. The activity is also registered as the Ntalker
 * customer-service listener and opens that chat window for complaints.
 */
package com.dravavex.im.ui.activity.contacts;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.uiapi.Ntalker;
import cn.xiaoneng.uiapi.OnUnreadmsgListener;
import cn.xiaoneng.uiapi.XNErrorListener;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.exceptions.HyphenateException;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.GetUserInfoUitls;
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.model.UserInfoEntity;
import com.dravavex.im.utils.ChoiceSexAndImgUtils;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 别人的用户详情
 */
public class UserInfoActivity extends BaseActivity implements OnUnreadmsgListener,XNErrorListener {

    /**
     * View fields are bound in initView, and their visibility is set later in initUIData once user
     * data has arrived.
     */
    private TextView tv_bz, tv_nickname, tv_city, tv_sign, tv_addfriends, tv_send_msg, tv_send_temporay_msg, tv_delete_friends, tv_blackList;
    private ImageView iv_avatar,iv_sex_icon;
    private RelativeLayout rl_szbe, rl_grmp, rl_region, rl_gxqm, rl_Complaint;

    //照片弹窗
    private  View prompt_box;
    /**
     * Kept as a field so the click listeners built in initShowImgPopu can dismiss it; a new window
     * replaces it on each avatar tap.
     */
    private  PopupWindow promptBoxPopupWindow;

    /**
     * Id of the profile being viewed, read from the "userId" extra; it stays null if no parameters
     * are passed. Every request and every launched screen reuses it.
     */
    private String toUserId;
    /**
     * Null until a GET_INFO reply reports success, so code that reads it before then must check
     * for null, as initShowImgPopu does.
     */
    private UserInfoEntity.DataBean toUserInfo;

    /**
     * Request ids given to BaseRequest come back as the id argument of onResponse and onError, so
     * they must stay distinct for the switch there to pick the right branch.
     */
    private final int GET_INFO = 1;
    private final int DEL_BUDDY = 2;
    private final int ADD_BLACKLIST = 3;
    private final int RELIEVE_BLACKLIST = 4;

    @Override
    public void initParms(Bundle parms) {
        if (parms != null){
            toUserId = parms.getString("userId");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_user_info;
    }

    @Override
    public void initView(View view) {
        tv_bz = $(R.id.tv_bz);
        tv_nickname = $(R.id.tv_nickname);
        iv_sex_icon = $(R.id.iv_sex_icon);
        tv_city = $(R.id.tv_city);
        tv_sign = $(R.id.tv_sign);
        rl_szbe = $(R.id.rl_szbe);
        rl_grmp = $(R.id.rl_grmp);
        iv_avatar = $(R.id.iv_avatar);
        tv_addfriends = $(R.id.tv_addfriends);
        tv_send_msg = $(R.id.tv_send_msg);
        tv_delete_friends = $(R.id.tv_delete_friends);
        tv_send_temporay_msg = $(R.id.tv_send_temporay_msg);
        tv_blackList = $(R.id.tv_blackList);
        rl_region = $(R.id.rl_region);
        rl_gxqm = $(R.id.rl_gxqm);
        rl_Complaint = $(R.id.rl_Complaint);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("用户信息");

        // The screen starts empty; all profile fields are filled only when this request's reply
        // reaches onResponse.
        getToUserInfo();
    }

    @Override
    public void setListener() {
        // The activity itself is the click listener for every target, and each click is handled by
        // view id in widgetClick.
        rl_szbe.setOnClickListener(this);
        rl_grmp.setOnClickListener(this);
        tv_addfriends.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
        tv_delete_friends.setOnClickListener(this);
        tv_blackList.setOnClickListener(this);
        rl_region.setOnClickListener(this);
        tv_send_msg.setOnClickListener(this);
        tv_send_temporay_msg.setOnClickListener(this);
        rl_Complaint.setOnClickListener(this);

        //设置小能客服监听
        setNtalkerListener();
    }

    @Override
    public void widgetClick(View v) {
        // A fresh bundle on each click, filled only by the cases that launch another screen.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_avatar://查看大图
                initShowImgPopu();
                break;
            case R.id.rl_szbe://设置备注
                bundle.putString("bzname", tv_bz.getText().toString());
                bundle.putString("userId", toUserId);
                // Passes the current remark as "bzname"; request code 100 is matched in
                // onActivityResult, which shows the edited remark.
                startActivityForResult(SetRemarksActivity.class, bundle, 100);

                break;
            case R.id.rl_grmp://个人名片
                bundle.putString("userId",toUserId);
                startActivity(OthersCardActivity.class,bundle);
                break;
            case R.id.rl_Complaint://投诉 & 建议
                openXiaoNengChat();
                break;
            case R.id.tv_addfriends://加为好友
                bundle.putString("userId", toUserId);
                startActivity(AddFriendsActivity.class, bundle);
                break;
            case R.id.tv_send_msg://发送消息
                bundle.putString("userId", toUserId);
                startActivity(ChatActivity.class, bundle);
                break;
            case R.id.tv_delete_friends://删除好友
                // Hands this activity to the helper; the server call that removes the buddy is
                // made by deleteBuddy below.
                ChoiceSexAndImgUtils.deleteBuddy(this);

                break;
            case R.id.tv_blackList://解除黑名单 or 加入黑名单
                // The branch depends on the button label, which initUIData sets to "解除黑名单" only
                // for a blacklisted user, so the label and this string must match exactly.
                if (tv_blackList.getText().toString().equals("解除黑名单")) {
                    // 解除
                    ChoiceSexAndImgUtils.relieveBlackList(this);
                } else {
                    // 加入
                    ChoiceSexAndImgUtils.addBlackList(this);
                }
                break;
            case R.id.tv_send_temporay_msg://发起临时会话
                        // Opens the same chat screen as a normal message; only which button is
                        // visible differs, strangers versus buddies.
                        bundle.putString("userId", toUserId);
                        startActivity(ChatActivity.class, bundle);

                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Failures are only logged, so the screen keeps whatever it last showed.
        LogUtils.e("别人的用户信息 界面 错误 id=" + id + "----=" + e.toString());
    }

    @Override
    public void onResponse(String response, int id) {
        switch (id) {
            case GET_INFO://别人的用户信息
                try {
                    LogUtils.e("别人的用户信息 =" + response);
                    // Any parse failure or null field is swallowed by the empty catch, leaving the
                    // profile blank with no message.
                    UserInfoEntity entity = new Gson().fromJson(response, UserInfoEntity.class);
                    if (entity.isSuccess()) {
                        toUserInfo = entity.getData();
                        // The user is written to the local database before the UI is filled.
                        DBUtils.insertUser(toUserInfo);
                        initUIData();

                    }
                } catch (Exception e) {

                }
                break;
            case DEL_BUDDY://删除好友
                try {
                    LogUtils.e("删除好友 =" + response);
                    // getBoolean throws when "success" is missing, and the catch below turns that
                    // into no action.
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("success")) {
                        showToast("删除成功");
                        //发送广播通知删除会话
                        Intent del = new Intent("delete_conversation");
                        del.putExtra("userId", toUserId);
                        sendBroadcast(del);
                        GetUserInfoUitls.getUser(toUserId);
                        Intent mIntent = new Intent("refresh_contacts_data");
                        sendBroadcast(mIntent);
                        // Wrapped on its own so an exception while clearing local chat history,
                        // for example when no conversation exists, still lets finish run.
                        try{
                            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toUserId);
                            conversation.clearAllMessages();
                        }catch (Exception e){

                        }

                        // Closes the profile once the user is no longer a buddy.
                        finish();
                    }
                } catch (Exception e) {
                }
                break;
            case ADD_BLACKLIST://加入黑名单
                try {
                    LogUtils.e("加入黑名单 =" + response);
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("success")) {

                    }
                } catch (Exception e) {
                }
                break;
            case RELIEVE_BLACKLIST://解除黑名单
                try {
                    LogUtils.e("解除黑名单 =" + response);
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("success")) {
                        // On success the profile closes; on failure nothing happens and the button
                        // keeps its label.
                        GetUserInfoUitls.getUser(toUserId);
                        finish();
                    }
                } catch (Exception e) {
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

        // Only a RESULT_OK from request 100 updates the remark; a cancelled edit leaves the old
        // text.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case 100:
                    tv_bz.setText(data.getStringExtra("newbzname"));
                    tv_bz.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }
    private void initShowImgPopu() {
        // 用户信息尚未加载时不显示大图
        if (toUserInfo == null) {
            return;
        }
        // The popup layout is inflated anew for each tap, so listeners are attached to fresh views
        // each time.
        prompt_box = getLayoutInflater().inflate(R.layout.popu_show_img_tou, null);
        ImageView iv = prompt_box.findViewById(R.id.iv_max_tou_img);
        // The full avatar URL is the server base address plus the relative avatar path; the small
        // avatar's drawable serves as placeholder and error image so the popup is never blank.
        Glide.with(getApplication())
                .load("http://api.imserver.example"+toUserInfo.getAvatar())
                .placeholder(iv_avatar.getDrawable()).error(iv_avatar.getDrawable())
                .into(iv);
        // Tapping the backdrop or the image both dismiss the popup.
        prompt_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptBoxPopupWindow.dismiss();
            }
        });
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptBoxPopupWindow.dismiss();
            }
        });
        // Full-screen and focusable; the transparent background drawable set below lets outside
        // touches dismiss it on older Android versions.
        promptBoxPopupWindow = new PopupWindow(prompt_box,  ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);
        promptBoxPopupWindow.setFocusable(true);
        promptBoxPopupWindow.setAnimationStyle(R.style.ActionSheetDialogStyle);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        promptBoxPopupWindow.setBackgroundDrawable(dw);
        promptBoxPopupWindow.setOutsideTouchable(true);
        promptBoxPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
    private void initUIData() {
        // With no remark the row is hidden and its text cleared, so a later remark edit starts
        // from empty.
        if (TextUtils.isEmpty(toUserInfo.getRemark())) {
            tv_bz.setText("");
            tv_bz.setVisibility(View.GONE);
        } else {
            tv_bz.setVisibility(View.VISIBLE);
            tv_bz.setText(toUserInfo.getRemark());
        }
        tv_nickname.setText(toUserInfo.getRawNickname());
        // Only "1" gives the male icon; any other value, such as "0" or "2", shows the female
        // icon.
        if (toUserInfo.getSex().equals("1")){
            iv_sex_icon.setImageResource(R.mipmap.icon_man);
        }else{
            iv_sex_icon.setImageResource(R.mipmap.icon_woman);
        }
        // An empty area id falls back to showing "中国".
        tv_city.setText(TextUtils.isEmpty(toUserInfo.getAreaId())?"中国":toUserInfo.getAreaId());
        tv_sign.setText(toUserInfo.getSignature());
        ImageViewInitDataUtil.setImg(this,toUserInfo.getAvatar(),iv_avatar);

        // The card row starts hidden and is shown again only for a buddy whose openable flag is 1.
        rl_grmp.setVisibility(View.GONE);
        // Blacklist is checked before buddy status, so a user flagged as both gets the blacklist
        // layout: only the release button stays visible.
        if (toUserInfo.isBlacklist()) {//在黑名单
            tv_send_msg.setVisibility(View.GONE);
            tv_delete_friends.setVisibility(View.GONE);
            tv_blackList.setVisibility(View.VISIBLE);
            tv_blackList.setText("解除黑名单");
            rl_szbe.setVisibility(View.GONE);
            tv_addfriends.setVisibility(View.GONE);
            tv_send_temporay_msg.setVisibility(View.GONE);
        } else if (toUserInfo.isBuddy()) {//在好友列表
            tv_addfriends.setVisibility(View.GONE);
            tv_send_temporay_msg.setVisibility(View.GONE);
            tv_send_msg.setVisibility(View.VISIBLE);
            tv_delete_friends.setVisibility(View.VISIBLE);
            tv_blackList.setVisibility(View.VISIBLE);
            rl_szbe.setVisibility(View.VISIBLE);

            if (toUserInfo.isBlacklist()) {
                tv_blackList.setText("解除黑名单");
            }else{
                tv_blackList.setText("加入黑名单");
            }

            // For example, openable 1 shows the card row and 0 or any other value keeps it hidden.
            if(toUserInfo.getOpenable() == 1){
                rl_grmp.setVisibility(View.VISIBLE);
            }else{
                rl_grmp.setVisibility(View.GONE);
            }
        } else {
            // A stranger sees only add-friend and temporary-chat actions.
            tv_send_msg.setVisibility(View.GONE);
            tv_delete_friends.setVisibility(View.GONE);
            tv_blackList.setVisibility(View.GONE);
            rl_szbe.setVisibility(View.GONE);
            tv_addfriends.setVisibility(View.VISIBLE);
            tv_send_temporay_msg.setVisibility(View.VISIBLE);
        }

        //如果id等于自己，隐藏所有
        if (toUserId.equals(SharePreferenceUtil.getUid())) {
            tv_send_msg.setVisibility(View.GONE);
            tv_delete_friends.setVisibility(View.GONE);
            tv_blackList.setVisibility(View.GONE);
            rl_szbe.setVisibility(View.GONE);
            tv_addfriends.setVisibility(View.GONE);
            tv_send_temporay_msg.setVisibility(View.GONE);
        }
    }

    /**
     * 别人的用户信息
     */
    private void getToUserInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("id", toUserId);
        // GET with the user id under "id"; the reply is handled in onResponse under GET_INFO.
        BaseRequest.get("http://api.imserver.example/im/user/detail.json", GET_INFO, map, new BaseStringCallback(this));
    }

    /**
     * 删除好友
     */
    public void deleteBuddy() {
        Map<String, String> map = new HashMap<>();
        map.put("buddyId", toUserId);
        // POST with the id under "buddyId"; the reply is handled under DEL_BUDDY, where success
        // clears local chat and closes the screen.
        BaseRequest.post("http://api.imserver.example/im/buddy/kick.json", DEL_BUDDY, map, null, new BaseStringCallback(this));
    }

    /**
     * 加入黑名单
     */
    public void addBlacklist() {
        try {
            // Blocks the user in the IM SDK first; if that throws, neither server request is sent
            // and a failure toast is shown.
            EMClient.getInstance().contactManager().addUserToBlackList(toUserId, false);
            // Sends the buddy removal before the blacklist request, so two replies arrive
            // separately: DEL_BUDDY and ADD_BLACKLIST.
            deleteBuddy();
            Map<String, String> map = new HashMap<>();
            map.put("buddyIds", toUserId);
            BaseRequest.post("http://api.imserver.example/im/blacklist/pull.json", ADD_BLACKLIST, map, null, new BaseStringCallback(this));
        } catch (HyphenateException e) {
            e.printStackTrace();
            showToast("加入黑名单失败");
        }
    }

    /**
     * 解除黑名单
     */
    public void relieveBlacklist() {

        try {
            // Unblocks in the IM SDK first; an SDK exception skips the server call and shows a
            // failure toast.
            EMClient.getInstance().contactManager().removeUserFromBlackList(toUserId);
            Map<String, String> map = new HashMap<>();
            map.put("buddyId", toUserId);
            BaseRequest.post("http://api.imserver.example/im/blacklist/kick.json", RELIEVE_BLACKLIST, map, null, new BaseStringCallback(this));
        } catch (HyphenateException e) {
            e.printStackTrace();
            showToast("解除黑名单失败");
        }

    }

    /**
     * 打开小能
     */
    private void openXiaoNengChat(){
        //聊天页面渠道组参数
        ChatParamsBody chatparams = new ChatParamsBody();
        // Opens the customer-service chat with default channel parameters; the returned int is 0
        // when the window opened and an error code otherwise.
        int startChatResult = Ntalker.getBaseInstance().startChat(
                this,
                "YOUR_XIAONENG_SETTING_ID",
                "",
                chatparams,
                cn.xiaoneng.activity.ChatActivity.class);

        if (startChatResult == 0) {
            LogUtils.e("startChat", "打开聊窗成功");
        } else {
            LogUtils.e("startChat", "打开聊窗失败，错误码:" + startChatResult);
        }
    }

    /**
     * 设置小能监听
     */
    private void setNtalkerListener(){
        // Registers this activity with the customer-service SDK for unread-message and error
        // callbacks each time setListener runs.
        Ntalker.getExtendInstance().message().setOnUnreadmsgListener(this);
        Ntalker.getBaseInstance().setOnErrorListener(this);
    }

    //作用：小能客服监听类未读信息监听
    @Override
    public void onUnReadMsg(String settingid, String username, String msgcontent, int unReadCount) {

    }

    //作用：小能客服监听类错误监听接口
    @Override
    public void onErrorCode(int errorcode) {
        // SDK error codes are only logged; the screen does not react to them.
        LogUtils.e("小能客服错误监听  错误码 =" + errorcode);
    }
}
