/**
 * Stand-in for the chat SDK's contact manager (no server can be had here): contacts and black lists per user in
 * memory. A request, answer or removal is told to the other user's contact listener (at once when that user is the
 * current one, else at that user's next login).
 */
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {

    private final Map<String, List<String>> contacts = new HashMap<>();
    private final Map<String, List<String>> blackLists = new HashMap<>();
    private EMContactListener listener;

    EMContactManager() {
    }

    /** What the contact listener of one user is told. */
    private abstract class Note implements Runnable {
        abstract void tell(EMContactListener listener);

        @Override
        public void run() {
            if (listener != null) {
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

    private synchronized List<String> listOf(Map<String, List<String>> lists, String user) {
        List<String> list = lists.get(user);
        if (list == null) {
            list = new ArrayList<>();
            lists.put(user, list);
        }
        return list;
    }

    synchronized List<String> blackList(String user) {
        return new ArrayList<>(listOf(blackLists, user));
    }

    public synchronized List<String> getAllContactsFromServer() throws HyphenateException {
        return new ArrayList<>(listOf(contacts, me()));
    }

    /** Sends a friend request; the other user's listener gets onContactInvited. */
    public void addContact(String toAddUsername, final String reason) throws HyphenateException {
        final String me = me();
        EMClient.getInstance().tell(toAddUsername, new Note() {
            @Override
            void tell(EMContactListener listener) {
                listener.onContactInvited(me, reason);
            }
        });
    }

    /** Both become contacts: both are told onContactAdded, the requester also onFriendRequestAccepted. */
    public void acceptInvitation(final String username) throws HyphenateException {
        final String me = me();
        synchronized (this) {
            if (!listOf(contacts, me).contains(username)) {
                listOf(contacts, me).add(username);
                listOf(contacts, username).add(me);
            }
        }
        EMClient.getInstance().tell(me, new Note() {
            @Override
            void tell(EMContactListener listener) {
                listener.onContactAdded(username);
            }
        });
        EMClient.getInstance().tell(username, new Note() {
            @Override
            void tell(EMContactListener listener) {
                listener.onContactAdded(me);
                listener.onFriendRequestAccepted(me);
            }
        });
    }

    public void declineInvitation(String username) throws HyphenateException {
        final String me = me();
        EMClient.getInstance().tell(username, new Note() {
            @Override
            void tell(EMContactListener listener) {
                listener.onFriendRequestDeclined(me);
            }
        });
    }

    /** The current user's black list (empty when nobody is logged in). */
    public List<String> getBlackListUsernames() {
        String me = EMClient.getInstance().getCurrentUser();
        return me == null ? new ArrayList<String>() : blackList(me);
    }

    /** Messages from a user on the black list are refused. */
    public synchronized void addUserToBlackList(String username, boolean both) throws HyphenateException {
        List<String> list = listOf(blackLists, me());
        if (!list.contains(username)) {
            list.add(username);
        }
    }

    public synchronized void removeUserFromBlackList(String username) throws HyphenateException {
        listOf(blackLists, me()).remove(username);
    }

    public void setContactListener(EMContactListener contactListener) {
        listener = contactListener;
    }
}
