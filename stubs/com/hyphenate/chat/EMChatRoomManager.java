/** Stand-in for the chat SDK's chat room manager (no server can be had here): joining and leaving rooms in memory. */
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMChatRoomManager {

    private final Map<String, EMChatRoom> rooms = new HashMap<>();

    EMChatRoomManager() {
    }

    /** Adds the current user to the room (known from now on if it was not) and hands it back. */
    public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
        String me = EMClient.getInstance().getCurrentUser();
        if (me == null) {
            callback.onError(EMError.USER_NOT_LOGIN, "not logged in");
            return;
        }
        EMChatRoom room;
        synchronized (this) {
            room = rooms.get(roomId);
            if (room == null) {
                room = new EMChatRoom(roomId);
                rooms.put(roomId, room);
            }
        }
        synchronized (room) {
            if (!room.admins.contains(me) && !room.members.contains(me)) {
                room.members.add(me);
            }
        }
        callback.onSuccess(room);
    }

    public void leaveChatRoom(String roomId) {
        EMChatRoom room = getChatRoom(roomId);
        if (room != null) {
            synchronized (room) {
                room.admins.remove(EMClient.getInstance().getCurrentUser());
                room.members.remove(EMClient.getInstance().getCurrentUser());
            }
        }
    }

    /** A room known here, or null. */
    public synchronized EMChatRoom getChatRoom(String roomId) {
        return rooms.get(roomId);
    }

    public EMChatRoom fetchChatRoomFromServer(String roomId) throws HyphenateException {
        EMChatRoom room = getChatRoom(roomId);
        if (room == null) {
            throw new HyphenateException(EMError.INVALID_ID, "no such chat room: " + roomId);
        }
        return room;
    }
}
