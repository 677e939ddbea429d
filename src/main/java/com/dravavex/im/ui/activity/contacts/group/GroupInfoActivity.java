/*
 * Shows a group's name, member count, avatar and owner nickname, which come from three HTTP
 * requests, and then chooses which action buttons to reveal. The choice depends on whether the
 * current user is already in the group and on how the screen was opened. Parameters arrive in
 * initParms and views are bound in initView. doBusiness sends the requests, and every response
 * comes back to onResponse, told apart by request id 1, 2 or 3. The agree and refuse buttons
 * answer a pending group application or invitation through the chat SDK on a background thread,
 * then save the new status on the notice record.
 */
package com.dravavex.im.ui.activity.contacts.group;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.easeui.EaseConstant;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.model.GroupDetailsEntity;
import com.dravavex.im.ui.model.GroupInfoBean;
import com.dravavex.im.ui.model.UserInfoEntity;
import com.dravavex.im.ui.model.notice.InviteMessageEntity;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class GroupInfoActivity extends BaseActivity {
    String groupId;
    ImageView iv_group_avatar;
    TextView tv_group_name,tv_group_admin,tv_in_group,tv_apply_group,tv_friend_count, tv_refuse, tv_agree;
    /**
     * The value "qr" selects the simpler branch in isStatus, which looks only at membership. Any
     * other value also checks the status of msgEntity.
     */
    String isWhoIn ="";
    /**
     * This is the "data" string from the membership response. An empty value is treated as "not in
     * the group yet".
     */
    private String userIsStatus;
    /**
     * This is the notice that led here. Its status decides which buttons appear and which SDK call
     * answerRequest makes.
     */
    InviteMessageEntity msgEntity;
    @Override
    public void initParms(Bundle parms) {
        // When no bundle is passed, groupId stays null and isWhoIn keeps its empty default.
        if(parms!=null){
            groupId = parms.getString("groupId");
            isWhoIn = parms.getString("isWhoIn");
            msgEntity = (InviteMessageEntity) parms.getSerializable("msgEntity");
        }
    }
    @Override
    public int bindLayout() {
        return R.layout.activity_group_info;
    }

    @Override
    public void initView(View view) {
        tv_group_name =$(R.id.tv_group_name);
        tv_group_admin =$(R.id.tv_group_admin);
        tv_in_group =$(R.id.tv_in_group);
        tv_apply_group =$(R.id.tv_apply_group);
        iv_group_avatar =$(R.id.iv_group_avatar);
        tv_friend_count =$(R.id.tv_friend_count);
        tv_refuse =$(R.id.tv_refuse);
        tv_agree =$(R.id.tv_agree);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("群组详情");
        getGroupInfo();
        getGroupMemberGenre();
        getGroupOwenr();
    }

    @Override
    public void setListener() {
        tv_apply_group.setOnClickListener(this);
        tv_in_group.setOnClickListener(this);
        tv_refuse.setOnClickListener(this);
        tv_agree.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        // One bundle is shared by all branches, and only the branch that is taken fills it.
        Bundle bundle = new Bundle();
        switch (v.getId()){
            case R.id.tv_agree:
                answerRequest(true);
                break;
            case R.id.tv_refuse:
                answerRequest(false);
                break;
            case R.id.tv_in_group:
                // The chat screen takes the group id under the key "userId", with the group chat
                // type, so one chat activity serves both groups and single users.
                bundle.putString("userId",groupId);
                bundle.putInt("chatType", EaseConstant.CHATTYPE_GROUP);
                startActivity(ChatActivity.class,bundle);
                break;
            case R.id.tv_apply_group:
                bundle.putString("groupId",groupId);
                startActivity(GroupApplyActivity.class,bundle);
                break;
        }
    }


    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("群详情 id="+id+"--response="+response);
        // Each id matches the second argument of a BaseRequest.get call: 1 is group info, 2 is
        // membership and 3 is owner. Parse failures are swallowed, so a bad response leaves the
        // views unchanged.
        switch (id){
            case 1:
                    try {
                        GroupDetailsEntity gde = new Gson().fromJson(response, GroupDetailsEntity.class);
                        if (gde.isSuccess()){
                            bindData(gde.getData());
                        }
                    }catch (Exception e){}
                    break;
            case 2:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when "data" is missing. The catch then skips isStatus, and
                    // every button keeps its layout visibility.
                    userIsStatus = jsonObject.getString("data");
                    LogUtils.e("群详情 --userIsStatus="+userIsStatus);
                    isStatus();
                }catch (Exception e){}
                break;
            case 3:
                try {
                    UserInfoEntity ie = new Gson().fromJson(response, UserInfoEntity.class);
                    if (ie.isSuccess()){
                        tv_group_admin.setText(ie.getData().getNickname());
                        // Caches the owner's profile locally after showing the nickname.
                        DBUtils.insertUser(ie.getData());
                    }
                }catch (Exception e){}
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
    private void bindData(GroupInfoBean infoBean){
        tv_group_name.setText(infoBean.getName());
        // Appending "" turns the count into text, so setText cannot read a number as a string
        // resource id.
        tv_friend_count.setText(infoBean.getBuddyCount()+"");
        ImageViewInitDataUtil.setImg(this,infoBean.getAvatar(),iv_group_avatar);
    }
    private void isStatus(){
        // When opened with "qr", a member sees the enter-chat button and a non-member sees the
        // apply button.
        if (isWhoIn.equals("qr")){
            if (TextUtils.isEmpty(userIsStatus)){
                tv_apply_group.setVisibility(View.VISIBLE);
            }else {
                tv_in_group.setVisibility(View.VISIBLE);
            }
        }else {
            if (TextUtils.isEmpty(userIsStatus)){
                tv_apply_group.setVisibility(View.VISIBLE);
            }else if (msgEntity.getStatus().equals("BEAPPLYED")) {
                tv_agree.setVisibility(View.VISIBLE);
                tv_refuse.setVisibility(View.VISIBLE);
            }else if (msgEntity.getStatus().equals("PULL_GROUP")){
                tv_agree.setVisibility(View.VISIBLE);
                tv_refuse.setVisibility(View.VISIBLE);
            }else if (msgEntity.getStatus().equals("GROUPINVITATION")){
                tv_agree.setVisibility(View.VISIBLE);
                tv_refuse.setVisibility(View.VISIBLE);
            }else {
                tv_in_group.setVisibility(View.VISIBLE);
            }
        }
    }
    private void answerRequest(final boolean isAgree){
        // Like the notice list's buttons: the SDK call blocks, so it runs off the main thread, and the notice keeps
        // the answer.
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (isAgree){
                        if (msgEntity.getStatus().equals("BEAPPLYED")){
                            EMClient.getInstance().groupManager().acceptApplication(msgEntity.getFrom(), groupId);
                        }else if (msgEntity.getStatus().equals("PULL_GROUP")){
                        }else if (msgEntity.getStatus().equals("GROUPINVITATION")){
                            EMClient.getInstance().groupManager().acceptInvitation(groupId, msgEntity.getGroupInviter());
                        }
                    }else {
                        if (msgEntity.getStatus().equals("BEAPPLYED")){
                            EMClient.getInstance().groupManager().declineApplication(msgEntity.getFrom(), groupId, "");
                        }else if (msgEntity.getStatus().equals("PULL_GROUP")){
                        }else if (msgEntity.getStatus().equals("GROUPINVITATION")){
                            EMClient.getInstance().groupManager().declineInvitation(groupId, msgEntity.getGroupInviter(), "");
                        }
                    }
                    // Reached only when no HyphenateException was thrown. On failure the notice
                    // keeps its old status and both buttons stay visible, so the user can try
                    // again.
                    msgEntity.setStatus(isAgree ? "AGREED" : "REFUSED");
                    DBUtils.insertInviteMessage(msgEntity);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showToast(getString(isAgree ? R.string.Has_agreed_to : R.string.Has_refused_to));
                            // Hiding both buttons stops a second answer to the same notice.
                            tv_agree.setVisibility(View.GONE);
                            tv_refuse.setVisibility(View.GONE);
                        }
                    });
                } catch (final HyphenateException e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The failure toast appends the SDK's message to the agree or refuse
                            // prefix.
                            showToast((isAgree ? getString(R.string.Agree_with_failure) : "拒绝失败") + e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }
    private void getGroupInfo() {
        Map<String,String> map = new HashMap<>();
        map.put("id", groupId);
        // Id 1 sends the response to the group-info case. The callback wraps this activity, so
        // results arrive in onResponse.
        BaseRequest.get("http://api.im.example/im/group/info.json", 1, map, new BaseStringCallback(this));
    }
    //判断用户是否进入了群
    private void getGroupMemberGenre() {
        Map<String,String> map = new HashMap<>();
        map.put("groupId", groupId);
        // The current user's uid comes from shared preferences and is paired with the group id for
        // the membership lookup.
        map.put("memberId", SharePreferenceUtil.getUid());
        BaseRequest.get("http://api.im.example/im/group/member/genre.json", 2, map, new BaseStringCallback(this));
    }
    private void getGroupOwenr() {
        Map<String,String> map = new HashMap<>();
        map.put("groupId", groupId);
        // Id 3 sends the response to the owner case, which fills tv_group_admin and caches the
        // profile.
        BaseRequest.get("http://api.im.example/im/group/member/owner.json", 3, map, new BaseStringCallback(this));
    }

}
