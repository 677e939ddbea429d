/** Stand-in for the chat SDK's group (no server can be had here): owner, admins, members and mute list in memory. */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {

    private final String groupId;
    String groupName;
    String owner;
    final List<String> admins = new ArrayList<>();
    /** Members besides the owner and the admins. */
    final List<String> members = new ArrayList<>();
    final List<String> mutes = new ArrayList<>();

    EMGroup(String groupId, String groupName, String owner) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.owner = owner;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOwner() {
        return owner;
    }

    /** Members besides the owner and the admins. */
    public synchronized List<String> getMembers() {
        return new ArrayList<>(members);
    }

    public synchronized List<String> getAdminList() {
        return new ArrayList<>(admins);
    }

    public synchronized List<String> getMuteList() {
        return new ArrayList<>(mutes);
    }

    synchronized boolean has(String user) {
        return owner.equals(user) || admins.contains(user) || members.contains(user);
    }

    synchronized List<String> everyone() {
        List<String> all = new ArrayList<>();
        all.add(owner);
        all.addAll(admins);
        all.addAll(members);
        return all;
    }
}
