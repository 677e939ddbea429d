/*
 * Screen that sends a friend request with an editable greeting to the user id passed in the start
 * bundle. The header gets a confirm label, and clicking it runs emAddFriend. That method checks
 * the blacklist and the server contact list, then calls the SDK's addContact on a worker thread.
 * addFriend instead posts a buddy request to the app server. Its JSON reply arrives in onResponse
 * or onError, and the screen finishes only when the server reports success.
 */
package com.dravavex.im.ui.activity.contacts;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.base.ImApplication;
import com.dravavex.im.easeui.widget.EaseAlertDialog;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.NetStatusUtil;
import com.dravavex.im.widget.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

//添加好友
public class AddFriendsActivity extends BaseActivity {


    /**
     * Greeting sent as the request reason, prefilled in doBusiness.
     */
    private ClearEditText ed_yzsq;

    /**
     * Target user id from the start bundle. It stays null if no bundle was passed.
     */
    String toUserId;
    @Override
    public void initParms(Bundle parms) {
        if(parms!=null){
            toUserId=parms.getString("userId");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_add_friends;
    }

    @Override
    public void initView(View view) {

        ll_head_right_ui= $(R.id.ll_right_ui);
        ed_yzsq= $(R.id.ed_yzsq);

        // The right header slot is shown and a white confirm label is added to it. Clicks land on
        // the container, which setListener routes to widgetClick.
        ll_head_right_ui.setVisibility(View.VISIBLE);
        TextView tv=new TextView(this);
        tv.setText("确定");
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setTextSize(14);
        ll_head_right_ui.addView(tv);

    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("添加好友");

        // The default greeting is a fixed prefix plus the signed-in user's nickname. The cursor is
        // placed at the end, so typing appends to it.
        String content="我是"+ImApplication.getInstance().userInfo.getData().getNickname();
        ed_yzsq.setText(content);
        ed_yzsq.setSelection(content.length());

    }

    @Override
    public void setListener() {
        ll_head_right_ui.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.ll_right_ui:
                emAddFriend();
                break;
        }
    }

    /****************************************************************************************************/

    @Override
    public void onError(Call call, Exception e, int id) {
        // Handles replies to the request posted in addFriend through BaseStringCallback. A failure
        // only shows a toast and logs the error.
        showToast("添加失败");
        LogUtils.e("添加好友  错误="+e.toString());
    }

    @Override
    public void onResponse(String response, int id) {

        try {
            LogUtils.e("添加好友 ="+response);
            JSONObject jsonObject=new JSONObject(response);

            // Only success true finishes the screen. false keeps it open with a toast. Unparseable
            // JSON is only printed, with no message to the user.
            boolean res = jsonObject.getBoolean("success");
            if(res){
                showToast("等待对方接受请求");
                this.finish();
            }else{
                showToast("添加失败");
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

    /**************************************环信添加好友************************************************************************/
    private void emAddFriend() {
        // Checks run in order: the local blacklist first, then, on the worker thread, the contact
        // list fetched from the server. If that fetch throws, the friend check is skipped and the
        // request is still sent.
        LogUtils.e("接收方id ="+toUserId);
        LogUtils.e("接收方 发送方id ="+ ImApplication.getInstance().userInfo.getData().getId());
        // A target on the local blacklist gets a dialog. No thread is started and no request is
        // sent.
        if(EMClient.getInstance().contactManager().getBlackListUsernames().contains(toUserId)){
            //提示已在黑名单中，请先在黑名单中解除
            new EaseAlertDialog(AddFriendsActivity.this, R.string.user_already_in_contactlist).show();

            return;
        }
        // The contact fetch and addContact block, so they run on a new thread. Dialogs, toasts and
        // finish are posted back with runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    //若已经是好友
                    if(EMClient.getInstance().contactManager().getAllContactsFromServer().contains(toUserId)){
                        runOnUiThread(new Runnable() {
                            public void run() {
                                //提示已在好友列表中，无需添加
                                new EaseAlertDialog(AddFriendsActivity.this, R.string.This_user_is_already_your_friend).show();
                            }
                        });
                        // Returning here ends the worker thread without sending, and the screen
                        // stays open behind the dialog.
                        return;
                    }
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                try {
                    //发送好友申请
                    String s=ed_yzsq.getText().toString().trim();
                    // A blank greeting falls back to a string resource, so an empty field is not
                    // sent as the reason.
                    if(TextUtils.isEmpty(s)){
                        s=getResources().getString(R.string.Add_a_friend);
                    }
                    EMClient.getInstance().contactManager().addContact(toUserId, s);
                    // This code runs off the UI thread, so the toast and finish are posted back to
                    // it.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            String s1 = getResources().getString(R.string.send_successful);
                            showToast(s1   );
                            AddFriendsActivity.this.finish();
                        }
                    });
                } catch (final Exception e) {
                    // Any exception from addContact shows a failure toast, and the activity stays
                    // open.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            String s2 = getResources().getString(R.string.Request_add_buddy_failure);

                            showToast(s2  );
                        }
                    });
                }
            }
        }).start();
    }

//******************************服务器添加************************************************************************************
    /**
     * 邀请好友
     */

    private void addFriend() {

        // When offline, only a toast is shown and nothing is posted.
        if(!NetStatusUtil.getStatus()){
            showToast("无网络连接,请检查网络");
        }else{


            String s=ed_yzsq.getText().toString().trim();
            if(TextUtils.isEmpty(s)){
                // A blank memo gets a fixed default greeting here, not the string resource used in
                // emAddFriend.
                s="加个好友呗!";
            }
            Map<String,String> params=new HashMap<>();
            params.put("buddyId",toUserId);
            params.put("memo",s );
            // Request id 1 is passed back to onResponse and onError, which do not check it on this
            // screen.
            BaseRequest.post("https://api.im-service.example/im/buddy/join.json", 1, params,null,new BaseStringCallback(this));
        }
    }
}
