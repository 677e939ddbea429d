/*
 * Singleton with two separate jobs. While composing, addAtUser collects mentioned usernames,
 * getAtMessageUsernames keeps those whose "@name" is still in the text, and cleanToAtUserList
 * resets the list after sending. For incoming messages, isAtMeMsg reads the MESSAGE_ATTR_AT_MSG
 * attribute, and parseMessages records each group that mentions the current user. That set is
 * loaded lazily from SharedPreferences and written back there. EaseUI must already be initialised,
 * because the preferences come from its context.
 */
package com.dravavex.im.easeui.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravavex.im.easeui.EaseConstant;
import com.dravavex.im.easeui.EaseUI;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.ui.model.BaseUserEntity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 群聊 @ 消息：记录输入框里 @ 过的成员(toAtUserList)，生成消息的 em_at_list 扩展，
 * 并保存有人 @ 我的群(存 SharedPreferences，进入群聊后显示 @ 提示)。
 */
public class EaseAtMessageHelper {

    private static final String PREFS_NAME = "im_at_message";
    private static final String KEY_AT_ME_GROUPS = "at_me_groups";
    private static EaseAtMessageHelper instance;

    /**
     * Usernames in the order they were first mentioned, without duplicates. It is shared by
     * whichever chat screen is composing.
     */
    private final List<String> toAtUserList = new ArrayList<>();
    /**
     * Null until first read. After that the in-memory set is the working copy and the preferences
     * are only its saved mirror.
     */
    private Set<String> atMeGroupList;

    public static synchronized EaseAtMessageHelper get() {
        if (instance == null) {
            instance = new EaseAtMessageHelper();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return EaseUI.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private Set<String> atMeGroups() {
        if (atMeGroupList == null) {
            // Copied into a new HashSet because the set returned by getStringSet must not be
            // modified in place.
            atMeGroupList = new HashSet<>(prefs().getStringSet(KEY_AT_ME_GROUPS, new HashSet<String>()));
        }
        return atMeGroupList;
    }

    /**
     * @ 时显示的名字：@全体成员为 "所有人"，否则为本地用户的昵称，没有时用用户名。
     */
    public static String getAtName(String username) {
        if (EaseConstant.MESSAGE_ATTR_VALUE_AT_MSG_ALL.equals(username)) {
            return "所有人";
        }
        // Queries the local user table on every call, so each name shown or matched costs one
        // lookup.
        BaseUserEntity user = DBUtils.queryUser(username);
        // Falls back to the username when the user is unknown or the nickname is empty. For
        // example, u1 with nickname Tom gives "Tom", and an unknown u2 gives "u2".
        return user != null && !TextUtils.isEmpty(user.getNickname()) ? user.getNickname() : username;
    }

    /** 记下输入框里 @ 的成员 */
    public synchronized void addAtUser(String username) {
        if (!toAtUserList.contains(username)) {
            toAtUserList.add(username);
        }
    }

    /** 消息发出后清空 */
    public synchronized void cleanToAtUserList() {
        toAtUserList.clear();
    }

    /** 文字里是否含有记下的某个成员的 "@名字" */
    public synchronized boolean containsAtUsername(String content) {
        return !getAtMessageUsernames(content).isEmpty();
    }

    /** 文字里是否 @ 了所有人 */
    public boolean containsAtAll(String content) {
        // Matches "@所有人", the name that getAtName gives for the all-members value. Null text
        // counts as no match.
        return content != null && content.contains("@" + getAtName(EaseConstant.MESSAGE_ATTR_VALUE_AT_MSG_ALL));
    }

    /** 文字里 @ 到的成员用户名 */
    public synchronized List<String> getAtMessageUsernames(String content) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(content)) {
            return list;
        }
        for (String username : toAtUserList) {
            // Matching is by display name. For example, with [u1 (Tom), u2 (Ann)] and the text "hi
            // @Tom" the result is [u1]. Deleting "@Ann" from the text drops u2 from the result,
            // even though u2 stays in toAtUserList until the list is cleaned.
            if (content.contains("@" + getAtName(username))) {
                list.add(username);
            }
        }
        return list;
    }

    public JSONArray atListToJsonArray(List<String> atList) {
        JSONArray array = new JSONArray();
        for (String username : atList) {
            array.put(username);
        }
        return array;
    }

    /** 别人发的消息是否 @ 了我(或 @ 了所有人) */
    public boolean isAtMeMsg(EMMessage message) {
        String me = EMClient.getInstance().getCurrentUser();
        String atList = message.getStringAttribute(EaseConstant.MESSAGE_ATTR_AT_MSG, null);
        // Messages sent by the current user never count. Without a logged-in user or an @
        // attribute the answer is also false.
        if (me == null || atList == null || me.equals(message.getFrom())) {
            return false;
        }
        // The all-members value is compared ignoring case. Any other value is parsed as a JSON
        // array of usernames.
        if (EaseConstant.MESSAGE_ATTR_VALUE_AT_MSG_ALL.equalsIgnoreCase(atList)) {
            return true;
        }
        try {
            JSONArray array = new JSONArray(atList);
            for (int i = 0; i < array.length(); i++) {
                if (me.equals(array.getString(i))) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /** 收到新消息时调用：记下 @ 了我的群 */
    public synchronized void parseMessages(List<EMMessage> messages) {
        boolean changed = false;
        for (EMMessage message : messages) {
            if (message.getChatType() == EMMessage.ChatType.GroupChat && isAtMeMsg(message)) {
                // For group messages getTo() is the group id. add() returns true only for a group
                // not yet recorded, so two mentions in the same new group save once.
                changed |= atMeGroups().add(message.getTo());
            }
        }
        if (changed) {
            save();
        }
    }

    public synchronized Set<String> getAtMeGroups() {
        // Returns a copy, so callers can change the stored set only through removeAtMeGroup.
        return new HashSet<>(atMeGroups());
    }

    public synchronized boolean hasAtMeMsg(String groupId) {
        return atMeGroups().contains(groupId);
    }

    public synchronized void removeAtMeGroup(String groupId) {
        if (atMeGroups().remove(groupId)) {
            save();
        }
    }

    private void save() {
        // Reads atMeGroupList directly, so the set must already be loaded; both callers call
        // atMeGroups() first. A fresh copy is stored, and apply() writes it to disk
        // asynchronously.
        prefs().edit().putStringSet(KEY_AT_ME_GROUPS, new HashSet<>(atMeGroupList)).apply();
    }
}
