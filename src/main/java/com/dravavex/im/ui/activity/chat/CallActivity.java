/*
 * Runs one voice or video call through the Hyphenate call manager; a concrete subclass only says
 * which kind. doBusiness registers this activity as the call state listener and then either dials
 * or waits for the user to answer. The buttons drive answer, reject and hang-up, and
 * onCallStateChanged updates the screen until DISCONNECTED stores a call record and closes it. The
 * ended flag and ImHelper's calling flags are shared with onDestroy, which hangs up a call still
 * in progress, removes the listener and clears the flag.
 */
package com.dravavex.im.ui.activity.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravavex.im.ImHelper;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.easeui.EaseConstant;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.ui.model.BaseUserEntity;
import com.dravavex.im.utils.LogUtils;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.DateUtils;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 语音/视频通话界面的共同部分。启动参数：username 对方用户名，isComingCall 是否来电。
 * 去电时发起呼叫；来电时可接听或拒绝；通话中可挂断。通话结束后在会话里存一条通话记录
 * (文字消息，带 is_voice_call 或 is_video_call 扩展)，然后关闭界面。
 */
public abstract class CallActivity extends BaseActivity implements EMCallStateChangeListener {

    protected String username;
    protected boolean isComingCall;
    private TextView tv_call_name;
    private TextView tv_call_state;
    private Button btn_call_answer;
    private Button btn_call_reject;
    private Button btn_call_hangup;
    /** 接通时间，0 表示未接通 */
    private long acceptedTime;
    /**
     * Set once the call is known to be over, so onDestroy does not try to end it again.
     */
    private boolean ended;

    /** true 视频通话，false 语音通话 */
    protected abstract boolean isVideo();

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            username = parms.getString("username");
            isComingCall = parms.getBoolean("isComingCall", false);
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_chat_call;
    }

    @Override
    public void initView(View view) {
        tv_call_name = $(R.id.tv_call_name);
        tv_call_state = $(R.id.tv_call_state);
        btn_call_answer = $(R.id.btn_call_answer);
        btn_call_reject = $(R.id.btn_call_reject);
        btn_call_hangup = $(R.id.btn_call_hangup);
        setHeadTitleText(isVideo() ? "视频通话" : "语音通话");
    }

    @Override
    public void setListener() {
        btn_call_answer.setOnClickListener(this);
        btn_call_reject.setOnClickListener(this);
        btn_call_hangup.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        // 从通知栏打开而没有通话时直接关闭
        if (username == null) {
            finish();
            return;
        }
        BaseUserEntity user = DBUtils.queryUser(username);
        // Shows the nickname from the local user table when one is stored, otherwise the raw
        // username.
        tv_call_name.setText(user != null && user.getNickname() != null ? user.getNickname() : username);
        // Marks a call of this kind as in progress on ImHelper before dialing; onDestroy clears
        // the same flag.
        setCalling(true);
        // The listener is added before dialing, so even a failed dial leaves it registered for
        // onDestroy to remove.
        EMClient.getInstance().callManager().addCallStateChangeListener(this);
        // Incoming calls start with answer and reject buttons, outgoing ones with hang-up only.
        showButtons(isComingCall);
        if (isComingCall) {
            tv_call_state.setText(isVideo() ? "邀请你进行视频通话" : "邀请你进行语音通话");
        } else {
            tv_call_state.setText("正在呼叫...");
            try {
                if (isVideo()) {
                    EMClient.getInstance().callManager().makeVideoCall(username);
                } else {
                    EMClient.getInstance().callManager().makeVoiceCall(username);
                }
            } catch (HyphenateException e) {
                // Dialing failed, so there is no call for onDestroy to end.
                ended = true;
                showToast("呼叫失败：" + e.getMessage());
                finish();
            }
        }
    }

    /**
     * ringing true shows answer and reject and hides hang-up; false does the opposite.
     */
    private void showButtons(boolean ringing) {
        btn_call_answer.setVisibility(ringing ? View.VISIBLE : View.GONE);
        btn_call_reject.setVisibility(ringing ? View.VISIBLE : View.GONE);
        btn_call_hangup.setVisibility(ringing ? View.GONE : View.VISIBLE);
    }

    private void setCalling(boolean calling) {
        ImHelper helper = ImHelper.getInstance(getApplicationContext());
        if (isVideo()) {
            helper.isVideoCalling = calling;
        } else {
            helper.isVoiceCalling = calling;
        }
    }

    @Override
    public void widgetClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.btn_call_answer) {
                // This only requests the answer; the buttons switch when the ACCEPTED state
                // arrives.
                EMClient.getInstance().callManager().answerCall();
            } else if (id == R.id.btn_call_reject) {
                EMClient.getInstance().callManager().rejectCall();
            } else if (id == R.id.btn_call_hangup) {
                EMClient.getInstance().callManager().endCall();
            }
        } catch (HyphenateException e) {
            // After a failed call action the screen closes without onDestroy calling endCall
            // again.
            ended = true;
            showToast(e.getMessage());
            finish();
        }
    }

    @Override
    public void onCallStateChanged(final CallState callState, final CallError error) {
        // Views are changed below, so the switch runs on the UI thread, whatever thread delivers
        // the state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (callState) {
                    case CONNECTING:
                        tv_call_state.setText("正在连接...");
                        break;
                    case CONNECTED:
                        // An incoming call keeps its invitation text while connecting.
                        if (!isComingCall) {
                            tv_call_state.setText("等待对方接听...");
                        }
                        break;
                    case ACCEPTED:
                        // A non-zero acceptedTime is how DISCONNECTED tells a completed call from
                        // a rejected, missed or cancelled one.
                        acceptedTime = System.currentTimeMillis();
                        tv_call_state.setText("通话中");
                        showButtons(false);
                        break;
                    case DISCONNECTED:
                        String text;
                        if (acceptedTime > 0) {
                            // The duration is in whole seconds: an accept 125,400 ms before the
                            // disconnect gives 125, which DateUtils.toTime formats.
                            text = "通话时长 " + DateUtils.toTime((int) ((System.currentTimeMillis() - acceptedTime) / 1000));
                        } else if (error == CallError.REJECTED) {
                            text = isComingCall ? "已拒绝" : "对方已拒绝";
                        } else {
                            text = isComingCall ? "未接听" : "已取消";
                        }
                        // Set before finish so that onDestroy sees the call as already over.
                        ended = true;
                        tv_call_state.setText(text);
                        saveCallRecord(text);
                        finish();
                        break;
                }
            }
        });
    }

    /** 在与对方的会话里存一条通话记录 */
    private void saveCallRecord(String text) {
        EMMessage message;
        if (isComingCall) {
            // An incoming record is built as a received message from the peer and an outgoing one
            // as a sent message to them, so it sits on the right side of that conversation.
            message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            message.setFrom(username);
            message.addBody(new EMTextMessageBody(text));
        } else {
            message = EMMessage.createTxtSendMessage(text, username);
        }
        // The boolean attribute marks the text as a call record, voice or video depending on the
        // subclass.
        message.setAttribute(isVideo() ? EaseConstant.MESSAGE_ATTR_IS_VIDEO_CALL : EaseConstant.MESSAGE_ATTR_IS_VOICE_CALL, true);
        // Marked successful because it is stored locally with saveMessage rather than sent.
        message.setStatus(EMMessage.Status.SUCCESS);
        EMClient.getInstance().chatManager().saveMessage(message);
    }

    @Override
    protected void onDestroy() {
        if (username != null) {
            // 界面关闭时挂断还在进行的通话
            if (!ended) {
                try {
                    EMClient.getInstance().callManager().endCall();
                } catch (HyphenateException e) {
                    LogUtils.e("CallActivity", e.toString());
                }
            }
            // Done whenever a username is set, since doBusiness then always added the listener and
            // set the calling flag.
            EMClient.getInstance().callManager().removeCallStateChangeListener(this);
            setCalling(false);
        }
        super.onDestroy();
    }

    /**
     * The request callbacks stay empty; this screen issues no request.
     */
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
