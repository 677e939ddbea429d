/**
 * Stand-in for the chat SDK's call manager, which drives the device's audio and video (no server or device can be
 * had here): it keeps one call's state and tells its listeners on the calling thread. No peer is reachable, so an
 * outgoing call rings until it is answered here or ended.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMCallManager {

    private static final String INCOMING_CALL_ACTION = "im.chat.action.INCOMING_CALL";

    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private String peer;

    EMCallManager() {
    }

    public String getIncomingCallBroadcastAction() {
        return INCOMING_CALL_ACTION;
    }

    public void makeVoiceCall(String username) throws HyphenateException {
        call(username);
    }

    /**
     * This runs the same as makeVoiceCall in this stub. No camera or video stream is set up,
     * unlike the SDK, which starts a video call.
     */
    public void makeVideoCall(String username) throws HyphenateException {
        call(username);
    }

    private void call(String username) throws HyphenateException {
        if (EMClient.getInstance().getCurrentUser() == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        if (peer != null) {
            throw new HyphenateException(EMError.CALL_BUSY, "a call is going on");
        }
        peer = username;
        tell(EMCallStateChangeListener.CallState.CONNECTING, EMCallStateChangeListener.CallError.ERROR_NONE);
        tell(EMCallStateChangeListener.CallState.CONNECTED, EMCallStateChangeListener.CallError.ERROR_NONE);
    }

    /**
     * Stand-in only, for the device side: a peer calls the current user. The call rings here (until answered,
     * rejected or ended) and the incoming-call broadcast goes out with "from" and "type" ("voice" or "video").
     */
    public void incomingCall(Context context, String from, String type) {
        peer = from;
        context.sendBroadcast(new Intent(INCOMING_CALL_ACTION).putExtra("from", from).putExtra("type", type));
    }

    public void answerCall() throws HyphenateException {
        activeCall();
        tell(EMCallStateChangeListener.CallState.ACCEPTED, EMCallStateChangeListener.CallError.ERROR_NONE);
    }

    public void rejectCall() throws HyphenateException {
        activeCall();
        peer = null;
        tell(EMCallStateChangeListener.CallState.DISCONNECTED, EMCallStateChangeListener.CallError.REJECTED);
    }

    public void endCall() throws HyphenateException {
        activeCall();
        peer = null;
        tell(EMCallStateChangeListener.CallState.DISCONNECTED, EMCallStateChangeListener.CallError.ERROR_NONE);
    }

    private void activeCall() throws HyphenateException {
        if (peer == null) {
            throw new HyphenateException(EMError.NO_ACTIVE_CALL, "no call is going on");
        }
    }

    private void tell(EMCallStateChangeListener.CallState state, EMCallStateChangeListener.CallError error) {
        for (EMCallStateChangeListener listener : listeners) {
            listener.onCallStateChanged(state, error);
        }
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }
}
