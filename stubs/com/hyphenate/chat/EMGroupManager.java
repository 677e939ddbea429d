/**
 * Stand-in for the chat SDK's group manager (no server can be had here): groups live in memory and change through
 * these calls, made as the current user. Each user an event concerns has the group listeners told (at once when that
 * user is the current one, else at that user's next login). Rights are the app backend's business and are not checked.
 */
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {

    private final Map<String, EMGroup> groups = new LinkedHashMap<>();
    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile ServerCallback serverCallback;

    /** The chat service's callback to the app's backend (set by the backend): a user joined a group here. */
    public interface ServerCallback {
        void onJoined(String groupId, String user);
    }

    EMGroupManager() {
    }

    /** What the listeners of one user are told. */
    private abstract class Note implements Runnable {
        abstract void tell(EMGroupChangeListener listener);

        @Override
        public void run() {
            for (EMGroupChangeListener listener : listeners) {
                tell(listener);
            }
        }
    }

    private static String me() throws HyphenateException {
        String me = EMClient.getInstance().getCurrentUser();
        if (me == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        return me;
    }

    synchronized EMGroup find(String groupId) {
        return groups.get(groupId);
    }

    private EMGroup group(String groupId) throws HyphenateException {
        me();
        EMGroup group = find(groupId);
        if (group == null) {
            throw new HyphenateException(EMError.INVALID_ID, "no such group: " + groupId);
        }
        return group;
    }

    /** A new group owned by the current user; the members are invited (see addUsersToGroup). */
    public EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason, EMGroupOptions option)
            throws HyphenateException {
        // desc and option are ignored here, while the SDK's createGroup stores the description and
        // applies the options.
        EMGroup group = new EMGroup(EMClient.newId(), groupName, me());
        synchronized (this) {
            groups.put(group.getGroupId(), group);
        }
        addUsersToGroup(group.getGroupId(), allMembers, reason);
        return group;
    }

    /**
     * With automatic acceptance on (options), each user is put in at once and told onAutoAcceptInvitationFromGroup;
     * else each is told onInvitationReceived and joins on acceptInvitation.
     */
    private void addUsersToGroup(final String groupId, String[] newmembers, final String reason) throws HyphenateException {
        final EMGroup group = group(groupId);
        final String me = me();
        final boolean auto = EMClient.getInstance().getOptions().isAutoAcceptGroupInvitation();
        for (String user : newmembers) {
            synchronized (group) {
                if (group.has(user)) {
                    continue;
                }
                if (auto) {
                    group.members.add(user);
                }
            }
            EMClient.getInstance().tell(user, new Note() {
                @Override
                void tell(EMGroupChangeListener listener) {
                    if (auto) {
                        listener.onAutoAcceptInvitationFromGroup(groupId, me, reason);
                    } else {
                        listener.onInvitationReceived(groupId, group.getGroupName(), me, reason);
                    }
                }
            });
        }
    }

    /** A group the current user is in, or null. */
    public EMGroup getGroup(String groupId) {
        EMGroup group = find(groupId);
        return group != null && group.has(EMClient.getInstance().getCurrentUser()) ? group : null;
    }

    /** The groups the current user is in. */
    public synchronized List<EMGroup> getAllGroups() {
        List<EMGroup> mine = new ArrayList<>();
        for (EMGroup group : groups.values()) {
            if (group.has(EMClient.getInstance().getCurrentUser())) {
                mine.add(group);
            }
        }
        return mine;
    }

    /** Everything is already in memory. */
    public void loadAllGroups() {
    }

    /** The owner and the admins are told of the request. */
    public void applyJoinToGroup(final String groupId, final String reason) throws HyphenateException {
        final EMGroup group = group(groupId);
        final String me = me();
        List<String> deciders = group.getAdminList();
        deciders.add(group.getOwner());
        for (String user : deciders) {
            EMClient.getInstance().tell(user, new Note() {
                @Override
                void tell(EMGroupChangeListener listener) {
                    listener.onRequestToJoinReceived(groupId, group.getGroupName(), me, reason);
                }
            });
        }
    }

    public void acceptApplication(String username, final String groupId) throws HyphenateException {
        final EMGroup group = group(groupId);
        final String me = me();
        synchronized (group) {
            if (!group.has(username)) {
                group.members.add(username);
            }
        }
        joined(groupId, username);
        EMClient.getInstance().tell(username, new Note() {
            @Override
            void tell(EMGroupChangeListener listener) {
                listener.onRequestToJoinAccepted(groupId, group.getGroupName(), me);
            }
        });
    }

    public void declineApplication(String username, final String groupId, final String reason) throws HyphenateException {
        final EMGroup group = group(groupId);
        final String me = me();
        EMClient.getInstance().tell(username, new Note() {
            @Override
            void tell(EMGroupChangeListener listener) {
                listener.onRequestToJoinDeclined(groupId, group.getGroupName(), me, reason);
            }
        });
    }

    public EMGroup acceptInvitation(final String groupId, String inviter) throws HyphenateException {
        EMGroup group = group(groupId);
        final String me = me();
        synchronized (group) {
            if (!group.has(me)) {
                group.members.add(me);
            }
        }
        joined(groupId, me);
        EMClient.getInstance().tell(inviter, new Note() {
            @Override
            void tell(EMGroupChangeListener listener) {
                listener.onInvitationAccepted(groupId, me, "");
            }
        });
        return group;
    }

    public void declineInvitation(final String groupId, String inviter, final String reason) throws HyphenateException {
        group(groupId);
        final String me = me();
        EMClient.getInstance().tell(inviter, new Note() {
            @Override
            void tell(EMGroupChangeListener listener) {
                listener.onInvitationDeclined(groupId, me, reason);
            }
        });
    }

    /** The chat service's server API, which the app's backend calls after a kick (serverSetGroup has dropped them): each user is told. */
    public void serverUsersRemoved(final String groupId, List<String> users) {
        final String groupName = find(groupId).getGroupName();
        for (String username : users) {
            EMClient.getInstance().tell(username, new Note() {
                @Override
                void tell(EMGroupChangeListener listener) {
                    listener.onUserRemoved(groupId, groupName);
                }
            });
        }
    }

    public EMGroup addGroupAdmin(final String groupId, final String admin) throws HyphenateException {
        EMGroup group = group(groupId);
        synchronized (group) {
            group.members.remove(admin);
            if (!group.admins.contains(admin)) {
                group.admins.add(admin);
            }
        }
        EMClient.getInstance().tell(admin, new Note() {
            @Override
            void tell(EMGroupChangeListener listener) {
                listener.onAdminAdded(groupId, admin);
            }
        });
        return group;
    }

    public EMGroup removeGroupAdmin(final String groupId, final String admin) throws HyphenateException {
        EMGroup group = group(groupId);
        synchronized (group) {
            if (group.admins.remove(admin)) {
                group.members.add(admin);
            }
        }
        EMClient.getInstance().tell(admin, new Note() {
            @Override
            void tell(EMGroupChangeListener listener) {
                listener.onAdminRemoved(groupId, admin);
            }
        });
        return group;
    }

    /** Mutes members for duration ms. */
    public EMGroup muteGroupMembers(final String groupId, List<String> muteMembers, final long duration)
            throws HyphenateException {
        EMGroup group = group(groupId);
        List<String> mutes = group.mutes;
        synchronized (mutes) {
            for (String user : muteMembers) {
                if (!mutes.contains(user)) {
                    mutes.add(user);
                }
            }
        }
        final List<String> muted = new ArrayList<>(muteMembers);
        for (String user : muted) {
            EMClient.getInstance().tell(user, new Note() {
                @Override
                void tell(EMGroupChangeListener listener) {
                    // The mute never lapses here; duration only sets the end time told to
                    // listeners, while the SDK's service lifts it when that time passes.
                    listener.onMuteListAdded(groupId, muted, System.currentTimeMillis() + duration);
                }
            });
        }
        return group;
    }

    public EMGroup unMuteGroupMembers(final String groupId, List<String> members) throws HyphenateException {
        EMGroup group = group(groupId);
        List<String> mutes = group.mutes;
        synchronized (mutes) {
            mutes.removeAll(members);
        }
        final List<String> unmuted = new ArrayList<>(members);
        for (String user : unmuted) {
            EMClient.getInstance().tell(user, new Note() {
                @Override
                void tell(EMGroupChangeListener listener) {
                    listener.onMuteListRemoved(groupId, unmuted);
                }
            });
        }
        return group;
    }

    /**
     * The chat service's server API, which the app's backend calls (it keeps group membership and makes the groups,
     * under its own ids): the group gets this name, owner, admins and members, being made when new; a null owner
     * removes it. Mute lists stay the client's.
     */
    public synchronized void serverSetGroup(String groupId, String name, String owner, List<String> admins,
                                            List<String> members) {
        EMGroup group = groups.get(groupId);
        if (owner == null) {
            groups.remove(groupId);
            return;
        }
        if (group == null) {
            group = new EMGroup(groupId, name, owner);
            groups.put(groupId, group);
        }
        synchronized (group) {
            group.groupName = name;
            group.owner = owner;
            group.admins.clear();
            group.admins.addAll(admins);
            group.members.clear();
            group.members.addAll(members);
        }
    }

    public void setServerCallback(ServerCallback callback) {
        serverCallback = callback;
    }

    private void joined(String groupId, String user) {
        if (serverCallback != null) {
            serverCallback.onJoined(groupId, user);
        }
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        listeners.add(listener);
    }

}
