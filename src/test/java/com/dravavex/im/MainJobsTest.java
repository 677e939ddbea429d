/*
 * Drives the app under Robolectric from its login screen. Each test registers fresh users, links
 * them through backend form calls, and signs the chat client in as another user to send messages
 * or invitations. It then opens the main screen and checks the message lists, local database
 * records, stored conversation rows or posted notifications. The helpers find a message list by
 * its tab, a row by its title and the chat intent that a tap starts. settle() follows every step
 * that may start HTTP calls or post callbacks.
 */
package com.dravavex.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.activity.contacts.ChatSingleDetailsActivity;
import com.dravavex.im.ui.activity.contacts.UserInfoActivity;
import com.dravavex.im.ui.fragment.MessageFragment;
import com.dravavex.im.ui.fragment.contacts.ContactsFragment;
import com.dravavex.im.ui.fragment.me.MeFragment;
import com.dravavex.im.ui.fragment.room.RoomChatFragment;
import com.dravavex.im.ui.model.notice.InviteMessageEntity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.chat.EMMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLDecoder;
import java.util.List;

import static com.dravavex.im.AppTestSupport.QUIET;
import static com.dravavex.im.AppTestSupport.call;
import static com.dravavex.im.AppTestSupport.clickInDialog;
import static com.dravavex.im.AppTestSupport.login;
import static com.dravavex.im.AppTestSupport.newPhone;
import static com.dravavex.im.AppTestSupport.next;
import static com.dravavex.im.AppTestSupport.open;
import static com.dravavex.im.AppTestSupport.register;
import static com.dravavex.im.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its conversation lists, the chat client's listeners that ImHelper sets and the new-message notifications. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    /**
     * Id of the friend made by chatsWithFriendAndGroup or textInBackground, used to check the
     * intents that taps start.
     */
    private String friend;
    /**
     * Group id taken from the "data" field of the create call's answer.
     */
    private String group;

    /** Logs in through the login screen and opens the main screen it starts. */
    private static MainActivity openMain(String phone) throws Exception {
        // login returns the login screen's controller, and next builds the activity that screen
        // started last, which is expected to be MainActivity.
        return next(login(phone, "abc123").get());
    }

    /** A friend "老友" and a group "同好群" that both send the new user a message; opens the user's main screen. */
    private MainActivity chatsWithFriendAndGroup() throws Exception {
        // Fresh phone numbers keep these users apart from the users that earlier tests registered.
        String friendPhone = newPhone(), myPhone = newPhone();
        friend = register(friendPhone, "abc123", "老友");
        String me = register(myPhone, "abc123", "本人");
        // Each side sends a buddy join call naming the other before any message is exchanged.
        call(friendPhone, "/im/buddy/join.json", "buddyId", me, "memo", "");
        call(myPhone, "/im/buddy/join.json", "buddyId", friend, "memo", "");
        group = call(friendPhone, "/im/group/create.json", "name", "同好群").optString("data");
        // The friend creates the group and adds the new user, so the user is already a member when
        // the group message is sent.
        call(friendPhone, "/im/group/member/join.json", "groupId", group, "memberIds", me);
        // The chat client is signed in as the friend, so both messages go out from that account;
        // openMain then logs the new user in through the login screen.
        EMClient.getInstance().login(friend, "abc123", QUIET);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("你好呀", me));
        EMMessage toGroup = EMMessage.createTxtSendMessage("大家好", group);
        toGroup.setChatType(EMMessage.ChatType.GroupChat);
        EMClient.getInstance().chatManager().sendMessage(toGroup);
        return openMain(myPhone);
    }

    /** Shows one of the message page's lists (0 all, 1 friends, 2 groups) by its tab; returns the list. */
    private static ListView messageList(int index) {
        MessageFragment messages = MessageFragment.getMessageFragment();
        int[] tabs = {R.id.tv_msg_whole, R.id.tv_msg_single, R.id.tv_msg_group};
        // Clicking the tab switches the message page's inner pager to that list.
        messages.getView().findViewById(tabs[index]).performClick();
        settle();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which is
        // how the list fragment at index is found.
        Fragment list = messages.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_message + ":" + index);
        return (ListView) list.getView().findViewById(R.id.listView);
    }

    /** The row of a list whose title is the given one, or null. */
    private static View row(ListView list, String title) {
        // Only rows currently laid out as children are searched, so a title scrolled off screen
        // also yields null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tv_msg_tlite)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row and returns the chat screen's intent it starts. */
    private static Intent tap(MainActivity main, ListView list, View row) {
        // performItemClick needs the row's position and id, both taken from the list itself.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // getNextStartedActivity takes the most recent recorded start, so each tap is checked
        // against the intent it started itself.
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        return chat;
    }

    @Test
    public void tabsShowEachScreen() throws Exception {
        String phone = newPhone();
        register(phone, "abc123", "主页");
        MainActivity main = openMain(phone);
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main);
        int[] tabs = {R.id.tv_tab_msg, R.id.tv_tab_contacts, R.id.tv_tab_room, R.id.tv_tab_me};
        Class<?>[] screens = {MessageFragment.class, ContactsFragment.class, RoomChatFragment.class, MeFragment.class};
        // A message pager with no conversations is laid out at zero height.
        assertEquals(0, main.findViewById(R.id.vp_message).getLayoutParams().height);  // no conversations yet
        // Going from the last tab down to the first, each click targets a different page from the
        // click before it.
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            settle();
            assertEquals(i, pager.getCurrentItem());
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_main + ":" + i);
            assertEquals(screens[i], shown.getClass());
            assertTrue(shown.getUserVisibleHint());
            // The selected tab's label must turn user_text_blue.
            assertEquals(main.getResources().getColor(R.color.user_text_blue), ((TextView) main.findViewById(tabs[i])).getCurrentTextColor());
        }
    }

    @Test
    public void conversationsShowInTheirListsAndOpenTheChat() throws Exception {
        MainActivity main = chatsWithFriendAndGroup();
        ListView all = messageList(0);
        // The all list holds both the friend's and the group's conversation.
        assertTrue(row(all, "老友") != null && row(all, "同好群") != null);
        ListView friends = messageList(1);
        View chat = row(friends, "老友");
        assertEquals("你好呀", text(chat, R.id.tv_msg_content));
        // One unread message shows a count of "1", and the friends list leaves out the group
        // conversation.
        assertEquals("1", text(chat, R.id.tv_msg_count));
        assertNull(row(friends, "同好群"));
        // A single-chat tap passes the friend's id as "userId".
        assertEquals(friend, tap(main, friends, chat).getStringExtra("userId"));
        ListView groups = messageList(2);
        View groupChat = row(groups, "同好群");
        // Group rows prefix the text with the sender's nickname and a colon, and the tap opens the
        // chat with chatType 2.
        assertEquals("老友:大家好", text(groupChat, R.id.tv_msg_content));
        Intent open = tap(main, groups, groupChat);
        assertEquals(group, open.getStringExtra("userId"));
        assertEquals(2, open.getIntExtra("chatType", 0));
        // Showing the lists stores the friend's nickname and the group's name in the local
        // database.
        assertEquals("老友", DBUtils.queryUser(friend).getNickname());
        assertEquals("同好群", DBUtils.queryUser(group).getName());
    }

    @Test
    public void pinSearchAndDeleteAConversation() throws Exception {
        MainActivity main = chatsWithFriendAndGroup();
        ListView all = messageList(0);
        // Pinning is done with the row's own button, which then shows the cancel-pin label, and
        // the pinned row moves to position 0.
        row(all, "老友").findViewById(R.id.tv_is_top).performClick();
        settle();
        assertEquals("取消\n置顶", text(row(all, "老友"), R.id.tv_is_top));
        assertEquals(0, all.getPositionForView(row(all, "老友")));

        EditText search = (EditText) main.findViewById(R.id.ed_search);
        search.setText("老");
        // Only a key-down of Enter is sent, and that alone must fill lv_search.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        ListView found = (ListView) main.findViewById(R.id.lv_search);
        // "老" matches only 老友, so there is one result, and tapping it opens the friend's chat.
        assertEquals(1, found.getAdapter().getCount());
        assertEquals(friend, tap(main, found, found.getChildAt(0)).getStringExtra("userId"));

        // Deleting removes the row and the chat client's conversation, while the group row stays.
        row(all, "老友").findViewById(R.id.tv_delete).performClick();
        settle();
        assertNull(row(all, "老友"));
        assertTrue(row(all, "同好群") != null);
        assertNull(EMClient.getInstance().chatManager().getConversation(friend));
    }

    @Test
    public void deletingTheFriendOnItsInfoScreenRemovesItsConversation() throws Exception {
        chatsWithFriendAndGroup();
        ListView all = messageList(0);
        // The info screen is opened on its own; the main screen's all list, fetched earlier, must
        // still drop the friend's row.
        open(UserInfoActivity.class, "userId", friend).findViewById(R.id.tv_delete_friends).performClick();
        clickInDialog("删除好友");
        assertNull(row(all, "老友"));
        assertNull(EMClient.getInstance().chatManager().getConversation(friend));
        assertTrue(row(all, "同好群") != null);
    }

    @Test
    public void eachListUploadsTheGroupRowWithTheNameOfASenderNeverLookedUp() throws Exception {
        String myPhone = newPhone();
        String me = register(myPhone, "abc123", "本人");
        // The new user owns the group, and the main screen opens before the group has any other
        // member.
        group = call(myPhone, "/im/group/create.json", "name", "新群").optString("data");
        openMain(myPhone);
        // One pass per message tab: 0 all, 1 friends, 2 groups, each one shown before its message
        // arrives.
        for (int tab = 0; tab < 3; tab++) {
            messageList(tab);
            // A member registered in this pass has never been shown in the app before its message
            // arrives.
            String member = register(newPhone(), "abc123", "成员" + tab);
            call(myPhone, "/im/group/member/join.json", "groupId", group, "memberIds", member);
            EMClient.getInstance().login(member, "abc123", QUIET);
            EMMessage toGroup = EMMessage.createTxtSendMessage("第" + tab + "条", group);
            toGroup.setChatType(EMMessage.ChatType.GroupChat);
            EMClient.getInstance().chatManager().sendMessage(toGroup);
            // The chat client signs back in as the user before settling.
            EMClient.getInstance().login(me, "abc123", QUIET);
            settle();
            // Reads the user's stored conversation rows back from the backend with genre 20 and
            // takes the first row.
            JSONObject row = call(myPhone, "/im/conversation/find.json", "sPageNoTR", "1", "sPageSizeTR", "100", "genre", "20")
                    .getJSONArray("data").getJSONObject(0);
            // The stored text is URL-encoded and must include the member's nickname, e.g. 成员1:第1条
            // in the second pass.
            assertEquals("成员" + tab + ":第" + tab + "条", URLDecoder.decode(row.getString("msgContent"), "UTF-8"));
        }
    }

    @Test
    public void aTemporaryChatOpensAsOneAlsoOnceRead() throws Exception {
        String otherPhone = newPhone(), myPhone = newPhone();
        String other = register(otherPhone, "abc123", "路人");
        String me = register(myPhone, "abc123", "本人");
        EMClient.getInstance().login(other, "abc123", QUIET);
        EMMessage hello = EMMessage.createTxtSendMessage("你好", me);
        // The attribute is set on the message, and the chat intent must pass it on as the
        // isTemporary extra.
        hello.setAttribute("isTemporary", "isTemporary");
        EMClient.getInstance().chatManager().sendMessage(hello);
        MainActivity main = openMain(myPhone);
        ListView all = messageList(0);
        assertEquals("isTemporary", tap(main, all, row(all, "路人")).getStringExtra("isTemporary"));
        // Once all messages are read, showing the friends list and then the all list again must
        // still pass the attribute on.
        EMClient.getInstance().chatManager().getConversation(other).markAllMessagesAsRead();
        messageList(1);
        all = messageList(0);
        assertEquals("isTemporary", tap(main, all, row(all, "路人")).getStringExtra("isTemporary"));
    }

    @Test
    public void invitationsFromTheChatClientAreStored() throws Exception {
        String friendPhone = newPhone(), myPhone = newPhone();
        String inviter = register(friendPhone, "abc123", "邀请人");
        String me = register(myPhone, "abc123", "受邀人");
        EMClient.getInstance().login(inviter, "abc123", QUIET);
        // A friend request, and a group with the new user as a member, are made while the chat
        // client is signed in as the inviter.
        EMClient.getInstance().contactManager().addContact(me, "加个好友吧");
        String groupId = EMClient.getInstance().groupManager()
                .createGroup("读书会", "", new String[]{me}, "一起读书", new EMGroupOptions()).getGroupId();
        // The invitations are checked only after the new user logs in through the login screen.
        login(myPhone, "abc123");
        settle();
        InviteMessageEntity contact = DBUtils.queryInviteMessage(inviter);
        assertEquals("BEINVITEED", contact.getStatus());
        assertEquals("加个好友吧", contact.getReason());
        // The inviter's nickname is stored in the user table as well.
        assertEquals("邀请人", DBUtils.queryUser(inviter).getNickname());
        InviteMessageEntity groupInvite = DBUtils.queryInviteMessage(groupId);
        assertEquals("GROUPINVITATION", groupInvite.getStatus());
        // The group invitation keeps the group's name and the id of the user who invited.
        assertEquals("读书会", groupInvite.getGroupName());
        assertEquals(inviter, groupInvite.getGroupInviter());
    }

    /** 老友 sends a text while no screen of the app is in front (after 本人 turned on 免打扰 for 老友 when asked); returns the notifications. */
    private List<Notification> textInBackground(boolean mute) throws Exception {
        String friendPhone = newPhone(), myPhone = newPhone();
        friend = register(friendPhone, "abc123", "老友");
        String me = register(myPhone, "abc123", "本人");
        call(friendPhone, "/im/buddy/join.json", "buddyId", me, "memo", "");
        call(myPhone, "/im/buddy/join.json", "buddyId", friend, "memo", "");
        // MainActivity is built from the intent the login screen started, then paused and stopped
        // so that no screen is in front.
        Robolectric.buildActivity(MainActivity.class, shadowOf(login(myPhone, "abc123").get()).getNextStartedActivity())
                .setup().pause().stop();
        settle();
        if (mute) {
            // Muting goes through the disturb switch on the friend's chat details screen, which is
            // then paused and stopped as well.
            Intent details = new Intent(RuntimeEnvironment.getApplication(), ChatSingleDetailsActivity.class).putExtra("userId", friend);
            ActivityController<ChatSingleDetailsActivity> screen = Robolectric.buildActivity(ChatSingleDetailsActivity.class, details).setup();
            settle();
            ((CompoundButton) screen.get().findViewById(R.id.sb_is_open_disturb)).setChecked(true);
            settle();
            screen.pause().stop();
        }
        // The chat client signs in as the friend to send, then back in as the user before
        // settling.
        EMClient.getInstance().login(friend, "abc123", QUIET);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("在吗", me));
        EMClient.getInstance().login(me, "abc123", QUIET);
        settle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification posted so far, read through the Robolectric shadow of
        // NotificationManager.
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void aTextInTheBackgroundIsNotifiedAndItsTapOpensTheChat() throws Exception {
        List<Notification> posted = textInBackground(false);
        // Exactly one notification is posted, and its text is the sender's nickname, a colon and a
        // space, then the message.
        assertEquals(1, posted.size());
        assertEquals("老友: 在吗", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The saved intent behind the notification's PendingIntent must open ChatActivity for the
        // friend.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(friend, tap.getStringExtra("userId"));
    }

    @Test
    public void aTextFromAMutedFriendIsNotNotified() throws Exception {
        // With the friend muted, no notification is posted.
        assertTrue(textInBackground(true).isEmpty());
    }
}
