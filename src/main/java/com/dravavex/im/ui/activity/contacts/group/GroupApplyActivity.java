/*
 * Collects an application reason from the text field and, when the header's right-side area is
 * tapped, asks the Hyphenate chat SDK to apply for membership of the group whose id came in the
 * launch bundle. The SDK call runs on a new thread. Its outcome is posted back to the UI thread,
 * which shows a toast and closes the screen on success, or shows a toast and stays open on
 * failure. applyGroup makes no HTTP request, so the okhttp callback overrides only log or do
 * nothing.
 */
package com.dravavex.im.ui.activity.contacts.group;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.widget.ClearEditText;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 群聊申请
 */

public class GroupApplyActivity extends BaseActivity {
    /**
     * Input for the application reason; applyGroup reads and trims it.
     */
    private ClearEditText ed_yzsq;
    /**
     * Read from the bundle key "groupId"; it stays null when no bundle is passed, and is then sent
     * to the SDK unchanged.
     */
    String groupId;

    @Override
    public void initParms(Bundle parms) {
        if (parms != null)
            groupId = parms.getString("groupId");
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_room_apply;
    }

    @Override
    public void initView(View view) {
        // Inherited header container bound here; setListener registers the click on it, so that
        // call relies on this assignment.
        ll_head_right_ui = $(R.id.ll_right_ui);
        ed_yzsq = $(R.id.ed_yzsq);
        ll_head_right_ui.setVisibility(View.VISIBLE);
        // The "确定" label is only display text added to the container; the tap is handled by the
        // container's id, ll_right_ui, in widgetClick.
        TextView tv = new TextView(this);
        tv.setText("确定");
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setTextSize(14);
        ll_head_right_ui.addView(tv);

    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("验证申请");


    }

    @Override
    public void setListener() {
        ll_head_right_ui.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.ll_right_ui:
                applyGroup();
                break;

            default:
                break;
        }
    }

    /**
     * Callbacks of the base activity's HTTP interface; they only log here.
     */
    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("聊天室申请  错误=" + e.toString());
    }


    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("群聊申请  成功=" + response);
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

    private void applyGroup() {
        // Trimming makes whitespace-only input count as empty, e.g. "   " becomes "" and triggers
        // the prompt toast instead of an application.
        final String descr =ed_yzsq.getText().toString().trim();
        if(TextUtils.isEmpty(descr)){
            //此时可以弹出提示说，申请理由不能为空
            showToast("请输入申请理由");
        }else{
            //加群申请
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogUtils.e("申请理由 ="+descr);
                        // applyJoinToGroup reports failure by throwing HyphenateException, and it
                        // is called off the main thread so the UI is not blocked while it waits
                        // for the server.
                        EMClient.getInstance().groupManager().applyJoinToGroup(groupId, descr);
                        // Toasts and finish touch the UI, so they are handed back to the main
                        // thread from the worker thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showToast("申请成功!请等待管理员同意");
                                finish();
                            }
                        });
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                        // On failure the screen stays open with the typed reason, so the user can
                        // tap again to retry.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showToast("申请失败");
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
