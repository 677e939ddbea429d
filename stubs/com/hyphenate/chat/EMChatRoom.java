/**
 * Stand-in for the chat SDK's chat room (no server can be had here): its joined members and mute list in memory.
 * Rooms are the app backend's: it makes each one here with its name and owner (see EMChatRoomManager#serverSetRoom).
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMChatRoom {

    private final String name;
    final String owner;
    final List<String> admins = new ArrayList<>();
    /** Members besides the owner and the admins. */
    final List<String> members = new ArrayList<>();
    final List<String> mutes = new ArrayList<>();

    EMChatRoom(String name, String owner) {
        this.name = name;
        this.owner = owner;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public synchronized List<String> getAdminList() {
        return new ArrayList<>(admins);
    }

    public synchronized List<String> getMemberList() {
        return new ArrayList<>(members);
    }

    public List<String> getMuteList() {
        synchronized (mutes) {
            return new ArrayList<>(mutes);
        }
    }

    synchronized List<String> everyone() {
        List<String> all = new ArrayList<>(admins);
        all.add(0, owner);
        all.addAll(members);
        return all;
    }
}
