/*
 * Details screen for a one-to-one chat with the user id from the start bundle. doBusiness uses the
 * local user table to choose friend or non-friend server endpoints. It also shows the name and
 * avatar and requests the stored settings. onResponse copies the do-not-disturb and pin flags from
 * that reply onto the two switches. Toggling a switch re-reads the local table, updates a
 * comma-separated preference list for do-not-disturb, and posts the new value to the matching
 * endpoint. Each request carries a numeric id, so onResponse can tell a settings reply from an
 * acknowledgement.
 */
package com.dravavex.im.ui.activity.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.GetUserInfoUitls;
import com.dravavex.im.ui.activity.msg.NewGroupActivity;
import com.dravavex.im.ui.model.BaseUserEntity;
import com.dravavex.im.utils.ChoiceSexAndImgUtils;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;
import com.dravavex.im.widget.UISwitchButton;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class ChatSingleDetailsActivity extends BaseActivity {


    ImageView iv_avatar;
    TextView tv_user_name;
    UISwitchButton sb_is_top;
    UISwitchButton sb_is_open_disturb;

    ImageView iv_add_group;
    private RelativeLayout rl_findcontent;
    private RelativeLayout rl_delete_jl;

    ///////////////////////////////////
    private EMConversation conversation;
    /**
     * Peer id. It stays null when no bundle was passed.
     */
    private String toUserId;
    /**
     * The start bundle is kept whole so the avatar, new group and message search screens receive
     * the same userId.
     */
    private Bundle bundle;

    @Override
    public void initParms(Bundle parms) {

        if (parms != null) {
            bundle = parms;
            toUserId = parms.getString("userId");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_chat_details;
    }

    @Override
    public void initView(View view) {
        rl_delete_jl = $(R.id.rl_delete_jl);
        rl_findcontent = $(R.id.rl_findcontent);
        iv_add_group = $(R.id.iv_add_group);
        iv_avatar = $(R.id.iv_avatar);
        tv_user_name = $(R.id.tv_user_name);

        sb_is_top = $(R.id.sb_is_top);
        sb_is_open_disturb = $(R.id.sb_is_open_disturb);
    }


    @Override
    public void doBusiness(Context mContext) {

        setHeadTitleText("聊天详情");

        // A local record decides the endpoints: a friend gets getBuddyInfo, while a non-friend or
        // a user missing from the table gets getInfo. With a record, the name and avatar come from
        // it. Without one, GetUserInfoUitls fills them in.
        BaseUserEntity baseUserEntity = DBUtils.queryUser(toUserId);
        if (baseUserEntity != null) {
            //此联系人是好友
            if (baseUserEntity.isBuddy()) {
                getBuddyInfo();
            } else {
                getInfo();
            }
            tv_user_name.setText(baseUserEntity.getNickname());

            ImageViewInitDataUtil.setImg(this, baseUserEntity.getAvatar(), iv_avatar);
        } else {
            getInfo();
            GetUserInfoUitls.getUser(toUserId, tv_user_name, iv_avatar);
        }


    }

    @Override
    public void setListener() {
        rl_delete_jl.setOnClickListener(this);
        rl_findcontent.setOnClickListener(this);
        iv_add_group.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);

        sb_is_open_disturb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Friend status is queried again on each toggle, not cached, so the endpoint
                // follows the table as it is at click time.
                BaseUserEntity baseUserEntity = DBUtils.queryUser(toUserId);
                if (baseUserEntity != null && baseUserEntity.isBuddy()) {
                    //此联系人是好友
                    msgIsDisturb(isChecked);
                } else {
                    msgTmpIsDisturb(isChecked);
                }
            }
        });
        sb_is_top.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BaseUserEntity baseUserEntity = DBUtils.queryUser(toUserId);
                if (baseUserEntity != null && baseUserEntity.isBuddy()) {
                    //此联系人是好友
                    msgBuddyIsTop(isChecked);
                } else {
                    msgIsTop(isChecked);
                }

            }
        });


    }

    @Override
    public void widgetClick(View v) {

        switch (v.getId()) {
            case R.id.iv_avatar:
                startActivity((UserInfoActivity.class), bundle);
                break;
            case R.id.iv_add_group:
                startActivity(NewGroupActivity.class, bundle);
                break;
            case R.id.rl_findcontent:
                this.startActivity((SingleChatMsgFindActivity.class), bundle);
                break;
            case R.id.rl_delete_jl:
                ChoiceSexAndImgUtils.deleteJl(this);
                break;
        }
    }


    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("单聊界面  错误 id=" + id + "------" + e.toString());
    }

    @Override
    public void onResponse(String response, int id) {

        LogUtils.e("单聊界面  成功 id=" + id + "------" + response);

        // A malformed reply or a missing field is caught and ignored, which leaves the switches as
        // they were.
        try {
            JSONObject jsonObject = new JSONObject(response);

            // Only the info replies carry settings: id 3 for a friend, 9 for a non-friend.
            // Acknowledgements for ids 1, 2, 7 and 8 are only logged. hinder and top are strings,
            // and "1" means on.
            if (id == 3 || id == 9) {
                if (jsonObject.getBoolean("success")) {
                    JSONObject info = jsonObject.getJSONObject("data");

                    sb_is_open_disturb.setChecked(info.getString("hinder").equals("1"));
                    sb_is_top.setChecked(info.getString("top").equals("1"));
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

    public void clearMessages() {
        // Only sets RESULT_OK with an empty Intent for the screen that started this one.
        setResult(RESULT_OK, new Intent());
    }

/**********************************************************************************************************/

    /**
     * 会话免打扰(好友)
     * （hinder:0 取消免打扰 1：开启免打扰）
     */
    private void msgIsDisturb(boolean isChecked) {

        if (isChecked) {
            // The preference holds ids, each followed by a comma. Enabling appends "id,".
            // Disabling removes "id," only where it starts the string or follows a comma. For
            // example, "ab,b," with id "b" becomes "ab,", and the "b," inside "ab," is left alone.
            SharePreferenceUtil.setIsDaRao(SharePreferenceUtil.getIsDaRao() + toUserId + ",");
        } else {
            SharePreferenceUtil.setIsDaRao(SharePreferenceUtil.getIsDaRao().replaceAll("(?<=^|,)" + toUserId + ",", ""));
        }

        Map<String, String> params = new HashMap<>();
        params.put("buddyId", toUserId);
        String hinder = "0";
        if (isChecked) {
            hinder = "1";
        }
        params.put("hinder", hinder);
        // Request id 2 has no handling in onResponse beyond the log.
        BaseRequest.post("https://api.im-service.example/im/buddy/set/hinder.json", 2, params, null, new BaseStringCallback(this));
    }

    /**
     * 会话免打扰（非好友）
     * （hinder:0 取消免打扰 1：开启免打扰）
     */
    private void msgTmpIsDisturb(boolean isChecked) {

        if (isChecked) {
            // Same preference update as msgIsDisturb. Only the endpoint and request id 7 differ.
            SharePreferenceUtil.setIsDaRao(SharePreferenceUtil.getIsDaRao() + toUserId + ",");
        } else {
            SharePreferenceUtil.setIsDaRao(SharePreferenceUtil.getIsDaRao().replaceAll("(?<=^|,)" + toUserId + ",", ""));
        }

        Map<String, String> params = new HashMap<>();
        params.put("buddyId", toUserId);
        String hinder = "0";
        if (isChecked) {
            hinder = "1";
        }
        params.put("hinder", hinder);
        BaseRequest.post("https://api.im-service.example/im/buddy/tmp/set/hinder.json", 7, params, null, new BaseStringCallback(this));
    }

    /**
     * 置顶(好友)
     * (top:0 取消置顶 1：置顶)
     */
    private void msgBuddyIsTop(boolean isChecked) {
        Map<String, String> params = new HashMap<>();
        params.put("buddyId", toUserId);
        String top = "0";
        if (isChecked) {
            top = "1";
        }
        params.put("top", top);
        // The friend pin uses request id 1. msgIsTop is the non-friend variant with id 8.
        BaseRequest.post("https://api.im-service.example/im/buddy/set/top.json", 1, params, null, new BaseStringCallback(this));
    }

    /**
     * 置顶(非好友)
     * (top:0 取消置顶 1：置顶)
     */
    private void msgIsTop(boolean isChecked) {
        Map<String, String> params = new HashMap<>();
        params.put("buddyId", toUserId);
        String top = "0";
        if (isChecked) {
            top = "1";
        }
        params.put("top", top);
        BaseRequest.post("https://api.im-service.example/im/buddy/tmp/set/top.json", 8, params, null, new BaseStringCallback(this));
    }

    /**
     * 好友详情
     */
    private void getBuddyInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("buddyId", toUserId);
        // Id 3 marks this as the friend settings reply in onResponse.
        BaseRequest.post("https://api.im-service.example/im/buddy/info.json", 3, params, null, new BaseStringCallback(this));
    }

    /**
     * 非好友详情
     */
    private void getInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("buddyId", toUserId);
        // Id 9 is the non-friend counterpart of id 3, and its reply is read the same way.
        BaseRequest.post("https://api.im-service.example/im/buddy/tmp/info.json", 9, params, null, new BaseStringCallback(this));
    }
}
