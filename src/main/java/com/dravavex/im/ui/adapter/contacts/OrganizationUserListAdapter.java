/*
 * Reuses FriendRequestResultAdapter's row display for a list of strings. It only reorders the
 * constructor arguments to (context, datas).
 */
package com.dravavex.im.ui.adapter.contacts;

import android.content.Context;

import java.util.List;

/**
 * 组织架构下的成员列表：默认头像和每行的名称(行的显示与好友申请的搜索结果相同)。
 */
public class OrganizationUserListAdapter extends FriendRequestResultAdapter {

    public OrganizationUserListAdapter(List<String> datas, Context context) {
        super(context, datas);
    }
}
