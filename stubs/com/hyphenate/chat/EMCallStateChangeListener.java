/** Stand-in for the chat SDK's call state listener (no server can be had here). */
package com.hyphenate.chat;

public interface EMCallStateChangeListener {

    enum CallState { CONNECTING, CONNECTED, ACCEPTED, DISCONNECTED }

    enum CallError { ERROR_NONE, REJECTED }

    void onCallStateChanged(CallState callState, CallError error);
}
