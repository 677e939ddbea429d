/**
 * Stand-in for the chat SDK's chat room manager (no server can be had here): joining, leaving and muting in memory.
 * Rooms are made by the app's backend through the chat service's server API ({@link #serverSetRoom}).
 */
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatRoomManager {

    private final Map<String, EMChatRoom> rooms = new HashMap<>();

    EMChatRoomManager() {
    }

    /** Adds the current user to the room (the owner stays its owner) and hands it back. */
    public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
        String me = EMClient.getInstance().getCurrentUser();
        if (me == null) {
            callback.onError(EMError.USER_NOT_LOGIN, "not logged in");
            return;
        }
        EMChatRoom room = getChatRoom(roomId);
        if (room == null) {
            callback.onError(EMError.INVALID_ID, "no such chat room: " + roomId);
            return;
        }
        synchronized (room) {
            if (!me.equals(room.owner) && !room.admins.contains(me) && !room.members.contains(me)) {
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

    /** Mutes these members of the room for duration ms (the room's mute list keeps them). */
    public EMChatRoom muteChatRoomMembers(String chatRoomId, List<String> muteMembers, long duration)
            throws HyphenateException {
        // duration is ignored in this stub, so members stay muted until unMuteChatRoomMember. In
        // the SDK, a mute ends after duration ms.
        EMChatRoom room = room(chatRoomId);
        synchronized (room.mutes) {
            for (String user : muteMembers) {
                if (!room.mutes.contains(user)) {
                    room.mutes.add(user);
                }
            }
        }
        return room;
    }

    public EMChatRoom unMuteChatRoomMember(String chatRoomId, List<String> members) throws HyphenateException {
        EMChatRoom room = room(chatRoomId);
        synchronized (room.mutes) {
            room.mutes.removeAll(members);
        }
        return room;
    }

    private EMChatRoom room(String roomId) throws HyphenateException {
        EMChatRoom room = getChatRoom(roomId);
        if (room == null) {
            throw new HyphenateException(EMError.INVALID_ID, "no such chat room: " + roomId);
        }
        return room;
    }

    /**
     * The chat service's server API, which the app's backend calls (it keeps the rooms, under its own ids): makes
     * the room with this name and owner.
     */
    public synchronized void serverSetRoom(String roomId, String name, String owner) {
        rooms.put(roomId, new EMChatRoom(name, owner));
    }

    /** The chat service's server API: these users are put out of the room (the backend removed them). */
    public void serverRemoveMembers(String roomId, List<String> users) {
        EMChatRoom room = getChatRoom(roomId);
        if (room != null) {
            synchronized (room) {
                room.admins.removeAll(users);
                room.members.removeAll(users);
            }
        }
    }

    /** A room known here, or null. */
    public synchronized EMChatRoom getChatRoom(String roomId) {
        return rooms.get(roomId);
    }
}
