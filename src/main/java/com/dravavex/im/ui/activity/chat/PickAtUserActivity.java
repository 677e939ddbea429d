/*
 * Builds the list of people a group member can mention and returns the chosen username to the
 * caller. doBusiness reads the group from the local group manager and puts a first entry: the
 * owner, or the mention-everyone value when the current user is the owner. It then adds admins and
 * members, drops the current user and derives a parallel list of display names for the list view.
 * The click listener maps the tapped position back into usernames, so both lists must keep the
 * same order.
 */
package com.dravavex.im.ui.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.easeui.EaseConstant;
import com.dravavex.im.easeui.model.EaseAtMessageHelper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 群聊里输入 @ 时选择要 @ 的成员。启动参数 groupId；列出群主、管理员和成员(不含自己)，
 * 群主还可选 "所有人"。点一项返回 RESULT_OK，extras "username" 为所选成员的用户名("all" 为所有人)。
 */
public class PickAtUserActivity extends BaseActivity {

    private String groupId;
    private ListView lv_at_user_list;
    private final List<String> usernames = new ArrayList<>();

    @Override
    public void initParms(Bundle parms) {
        // Without a parameter bundle, groupId stays null.
        groupId = parms != null ? parms.getString("groupId") : null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_pick_at_user;
    }

    @Override
    public void initView(View view) {
        setHeadTitleText("选择提醒的人");
        lv_at_user_list = $(R.id.lv_at_user_list);
    }

    @Override
    public void doBusiness(Context mContext) {
        EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
        String me = EMClient.getInstance().getCurrentUser();
        // When the group isn't known locally, the list stays empty and nothing can be picked.
        if (group != null) {
            if (me != null && me.equals(group.getOwner())) {
                usernames.add(EaseConstant.MESSAGE_ATTR_VALUE_AT_MSG_ALL);
            } else {
                usernames.add(group.getOwner());
            }
            usernames.addAll(group.getAdminList());
            usernames.addAll(group.getMembers());
            // List.remove(Object) drops only the first entry equal to the current user. Example:
            // owner u0, admins [u2], members [u1, u3] and me u1 give [u0, u2, u1, u3], then [u0,
            // u2, u3].
            usernames.remove(me);
        }
        // names[i] is the text shown for usernames[i]; the click handler relies on that match.
        List<String> names = new ArrayList<>();
        for (String username : usernames) {
            names.add(EaseAtMessageHelper.getAtName(username));
        }
        lv_at_user_list.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void setListener() {
        lv_at_user_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(Activity.RESULT_OK, new Intent().putExtra("username", usernames.get(position)));
                finish();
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
