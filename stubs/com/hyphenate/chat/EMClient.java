/**
 * Stand-in for the chat SDK's client (no server can be had here): a local in-memory client for one process. Any
 * non-empty user name and password log in; callbacks are told on the calling thread. What happens to a user who is
 * not the current one (a message, an invitation, ...) is kept and told to the listeners when that user logs in.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.util.PathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMClient {

    private static final EMClient instance = new EMClient();
    private static long lastId;

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatRoomManager chatroomManager = new EMChatRoomManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final EMCallManager callManager = new EMCallManager();
    private final Map<String, List<Runnable>> pending = new HashMap<>();
    private EMOptions options = new EMOptions();
    private volatile String currentUser;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return instance;
    }

    /** A new id for a message, group or room, rising and unique in this process. */
    static synchronized String newId() {
        lastId = Math.max(lastId + 1, System.currentTimeMillis());
        return String.valueOf(lastId);
    }

    public void init(Context context, EMOptions options) {
        this.options = options;
        PathUtil.getInstance().initDirs(context);
    }

    public EMOptions getOptions() {
        return options;
    }

    /** Logs always go to logcat here. */
    public void setDebugMode(boolean debugMode) {
    }

    public void login(String username, String password, EMCallBack callback) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            callback.onError(EMError.INVALID_USER_NAME_OR_PASSWORD, "user name or password is empty");
            return;
        }
        currentUser = username;
        callback.onSuccess();
        List<Runnable> notes;
        synchronized (pending) {
            notes = pending.remove(username);
        }
        if (notes != null) {
            for (Runnable note : notes) {
                note.run();
            }
        }
    }

    /**
     * unbindToken is ignored in this stub. The SDK also unbinds the device's push token when it is
     * true.
     */
    public void logout(boolean unbindToken, EMCallBack callback) {
        currentUser = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The logged-in user name, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    public boolean isConnected() {
        return currentUser != null;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    /** Runs the note now when the user is the current one, else when that user logs in. */
    void tell(String user, Runnable note) {
        if (user.equals(currentUser)) {
            note.run();
            return;
        }
        synchronized (pending) {
            List<Runnable> notes = pending.get(user);
            if (notes == null) {
                notes = new ArrayList<>();
                pending.put(user, notes);
            }
            notes.add(note);
        }
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatroomManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }
}
