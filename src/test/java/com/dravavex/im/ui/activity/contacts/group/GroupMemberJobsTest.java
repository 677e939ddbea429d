/*
 * Robolectric tests of the owner's member-management screens, reusing GroupJobsTest's password,
 * group builder, result passing and guarded tap. Most tests begin with ownerLoggedIn(), which
 * fills the shared fields with a fresh owner phone, the ids of Amy and Bob, and the new group's
 * id, then logs the owner in. Each test works a screen and then checks the outcome in the SDK's
 * local group through chatGroup(), in the backend, or on a freshly opened screen. Where the SDK
 * applies changes asynchronously, until() polls instead of asserting at once.
 */
package com.dravavex.im.ui.activity.contacts.group;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.dravavex.im.R;
import com.dravavex.im.ui.activity.contacts.ChoiceGroupMemberActivity;
import com.dravavex.im.ui.activity.msg.NewGroupActivity;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.dravavex.im.AppTestSupport.call;
import static com.dravavex.im.AppTestSupport.login;
import static com.dravavex.im.AppTestSupport.newPhone;
import static com.dravavex.im.AppTestSupport.next;
import static com.dravavex.im.AppTestSupport.open;
import static com.dravavex.im.AppTestSupport.register;
import static com.dravavex.im.AppTestSupport.screenText;
import static com.dravavex.im.AppTestSupport.settle;
import static com.dravavex.im.AppTestSupport.until;
import static com.dravavex.im.ui.activity.contacts.group.GroupJobsTest.PWD;
import static com.dravavex.im.ui.activity.contacts.group.GroupJobsTest.group;
import static com.dravavex.im.ui.activity.contacts.group.GroupJobsTest.result;
import static com.dravavex.im.ui.activity.contacts.group.GroupJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The owner of a group with members Amy and Bob manages them. */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberJobsTest {

    /**
     * owner holds a phone number used to log in, while amy and bob hold the user ids that register
     * returns and that go out as member ids; all four stay unset until ownerLoggedIn() runs.
     */
    private String owner, amy, bob, gid;

    private void ownerLoggedIn() throws Exception {
        owner = newPhone();
        // Members are registered before the group is made, because group() needs their ids.
        amy = register(newPhone(), PWD, "Amy");
        bob = register(newPhone(), PWD, "Bob");
        gid = group(owner, amy, bob);
        // Login comes last so the app session belongs to the owner when a screen opens.
        login(owner, PWD);
    }

    private EMGroup chatGroup() {
        // The SDK's local copy of the group is read, so its checks show what the app itself
        // applied.
        return EMClient.getInstance().groupManager().getGroup(gid);
    }

    @Test
    public void listAndDeleteMembers() throws Exception {
        ownerLoggedIn();
        GroupMemberListActivity members = open(GroupMemberListActivity.class, "groupId", gid, "status", "10");
        GridView grid = members.findViewById(R.id.nsgv_gridview);
        // The grid holds five cells for three members; item 0 is the owner, and position 4 opens
        // the delete screen.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("Owner", ((GroupMemberBean) grid.getAdapter().getItem(0)).getNickname());
        grid.performItemClick(null, 4, 0);
        GroupDeleteMemberActivity delete = next(members);
        ((ListView) delete.findViewById(R.id.blacklist)).performItemClick(null, 1, 0);
        tap(delete.findViewById(R.id.ll_right_ui));
        settle();
        // The grid shrinks to four cells only after the delete screen's result is passed back.
        result(delete, members);
        assertEquals(4, ((GridView) members.findViewById(R.id.nsgv_gridview)).getAdapter().getCount());
        assertFalse(chatGroup().getMembers().contains(amy));
    }

    @Test
    public void addFriendFromFullMemberListOf24() throws Exception {
        // This owner is a local variable that hides the field, but gid below is stored in the
        // field so chatGroup() reads this group.
        String owner = newPhone(), friendPhone = newPhone(), friend = register(friendPhone, PWD, "Fay");
        // 23 members plus the owner make the 24 in the test's name.
        String[] members = new String[23];
        for (int i = 0; i < members.length; i++) {
            members[i] = register(newPhone(), PWD, "M" + i);
        }
        gid = group(owner, members);
        login(owner, PWD);
        call(owner, "/im/buddy/join.json", "buddyId", friend);
        // The friendship is made from both sides; getCurrentUser gives the owner's id only because
        // login ran first.
        call(friendPhone, "/im/buddy/join.json", "buddyId", EMClient.getInstance().getCurrentUser());
        GroupDetailsActivity details = open(GroupDetailsActivity.class, "groupId", gid);
        details.findViewById(R.id.tv_view_more_group_member).performClick();
        GroupMemberListActivity list = next(details);
        ((GridView) list.findViewById(R.id.nsgv_gridview)).performItemClick(null, 24, 0);
        NewGroupActivity picker = next(list);
        ((ListView) picker.findViewById(R.id.blacklist)).performItemClick(null, 1, 0);
        tap(picker.findViewById(R.id.ll_right_ui));
        settle();
        assertTrue(chatGroup().getMembers().contains(friend));
        // The added friend becomes a member both in the SDK group and on the backend, where its
        // genre is "30".
        assertEquals("30", call(owner, "/im/group/member/genre.json", "groupId", gid, "memberId", friend).getString("data"));
    }

    @Test
    public void transferOwner() throws Exception {
        ownerLoggedIn();
        GroupAttornActivity attorn = open(GroupAttornActivity.class, "groupId", gid);
        ((ListView) attorn.findViewById(R.id.blacklist)).performItemClick(null, 2, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_submit).performClick();
        settle();
        assertTrue(attorn.isFinishing());
        assertEquals(bob, chatGroup().getOwner());
    }

    @Test
    public void setAndRemoveAdmin() throws Exception {
        ownerLoggedIn();
        GroupSetAdminActivity admins = open(GroupSetAdminActivity.class, "groupId", gid);
        admins.findViewById(R.id.ll_right_ui).performClick();
        ChoiceGroupMemberActivity choice = next(admins);
        ((ListView) choice.findViewById(R.id.blacklist)).performItemClick(null, 1, 0);
        settle();
        result(choice, admins);
        ListView list = admins.findViewById(R.id.smlv_listView);
        assertEquals(1, list.getAdapter().getCount());
        // The SDK's admin list changes asynchronously, so it is polled.
        until(() -> chatGroup().getAdminList().contains(amy));
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_delete).performClick();
        settle();
        assertEquals(0, list.getAdapter().getCount());
        until(() -> chatGroup().getAdminList().isEmpty());
    }

    @Test
    public void removeTwoAdminsBeforeTheFirstReply() throws Exception {
        ownerLoggedIn();
        // Both admins are set on the backend and in the SDK, so the screen opens with two rows
        // that both sides agree on.
        call(owner, "/im/group/member/set/admin.json", "groupId", gid, "memberIds", amy + "," + bob);
        EMClient.getInstance().groupManager().addGroupAdmin(gid, amy);
        EMClient.getInstance().groupManager().addGroupAdmin(gid, bob);
        GroupSetAdminActivity admins = open(GroupSetAdminActivity.class, "groupId", gid);
        ListView list = admins.findViewById(R.id.smlv_listView);
        // Both delete buttons are clicked before settle(), so the second removal is sent before
        // the first reply is handled; each row view comes fresh from the adapter.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_delete).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_delete).performClick();
        settle();
        assertEquals(0, list.getAdapter().getCount());
        until(() -> chatGroup().getAdminList().isEmpty());
    }

    @Test
    public void muteMemberForFiveMinutes() throws Exception {
        ownerLoggedIn();
        GroupBannedActivity banned = open(GroupBannedActivity.class, "groupId", gid);
        ExpandableListView sections = banned.findViewById(R.id.elv_member_list);
        // Child 1 of section 2 is turned into the flat list position that performItemClick needs;
        // that child is Bob.
        sections.performItemClick(null, sections.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 1)), 0);
        tap(banned.findViewById(R.id.ll_right_ui));
        GroupBannedChatActivity time = next(banned);
        time.findViewById(R.id.ll_five_minute).performClick();
        time.findViewById(R.id.ll_right_ui).performClick();
        // The chosen duration comes back as a result, and the screen then finishes asynchronously.
        result(time, banned);
        until(banned::isFinishing);
        assertTrue(chatGroup().getMuteList().contains(bob));
        // A fresh screen shows the one muted member in its confirm button's count.
        assertTrue(screenText(open(GroupBannedActivity.class, "groupId", gid)).contains("确定（1）"));
    }

    @Test
    public void unmuteTwoMembersBeforeTheFirstReply() throws Exception {
        ownerLoggedIn();
        // The duration is 300000 ms, that is 300 s or five minutes, set on the backend and in the
        // SDK alike.
        call(owner, "/im/group/banned/member/append.json", "groupId", gid, "memberIds", amy + "," + bob, "duration", "300000");
        EMClient.getInstance().groupManager().muteGroupMembers(gid, Arrays.asList(amy, bob), 300000);
        GroupBannedActivity banned = open(GroupBannedActivity.class, "groupId", gid);
        ExpandableListView sections = banned.findViewById(R.id.elv_member_list);
        // Children 0 and 1 of section 2 are clicked without settling in between, so both unmutes
        // go out before any reply.
        for (int child = 0; child < 2; child++) {
            sections.performItemClick(null, sections.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, child)), 0);
        }
        settle();
        until(() -> chatGroup().getMuteList().isEmpty());
    }

    /** The four member pickers' searches after the member list failed to load (the server knows no such group). */
    @Test
    public void searchAfterMembersFailedToLoadFindsNobody() throws Exception {
        ownerLoggedIn();
        for (Class<? extends Activity> screen : Arrays.asList(GroupDeleteMemberActivity.class, GroupMemberCardIsOpenActivity.class,
                GroupBannedActivity.class, GroupOrgUserListActivity.class)) {
            // The same extras go to all four screens; "orgId" and "title" are only there for
            // GroupOrgUserListActivity.
            Activity picker = open(screen, "groupId", "0", "orgId", "", "title", "群员");
            EditText search = picker.findViewById(R.id.ed_search);
            search.setText("Amy");
            // The search runs on an Enter key press, and with nothing loaded it must show the
            // no-data text instead of failing.
            search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertEquals(View.VISIBLE, picker.findViewById(R.id.tv_no_data_text).getVisibility());
        }
    }

    @Test
    public void openMemberCards() throws Exception {
        ownerLoggedIn();
        GroupMemberCardIsOpenActivity cards = open(GroupMemberCardIsOpenActivity.class, "groupId", gid);
        ((ListView) cards.findViewById(R.id.blacklist)).performItemClick(null, 1, 0);
        tap(cards.findViewById(R.id.ll_right_ui));
        settle();
        assertTrue(cards.isFinishing());
        assertTrue(screenText(open(GroupMemberCardIsOpenActivity.class, "groupId", gid)).contains("确定（1）"));
    }

    @Test
    public void orgsListTheirMembersAndTakeAdmins() throws Exception {
        ownerLoggedIn();
        GroupOrgListActivity orgs = open(GroupOrgListActivity.class, "groupId", gid);
        // The org list shows the owner, admin and member roles in that order, so row 1 opens the
        // admin list.
        assertTrue(screenText(orgs).contains("群主\n管理员\n群员"));
        ((ListView) orgs.findViewById(R.id.lv_zuzhi_list)).performItemClick(null, 1, 0);
        GroupOrgUserListActivity admins = next(orgs);
        AdapterView<?> list = admins.findViewById(R.id.lv_zuzhi_list);
        // The admin list starts with one entry; after Bob is picked at row 2 of the chooser, he is
        // appended at index 1.
        assertEquals(1, list.getAdapter().getCount());
        admins.findViewById(R.id.ll_right_ui).performClick();
        ChoiceGroupMemberActivity choice = next(admins);
        ((ListView) choice.findViewById(R.id.blacklist)).performItemClick(null, 2, 0);
        settle();
        result(choice, admins);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(bob, ((GroupMemberBean) list.getAdapter().getItem(1)).getId());
    }

    @Test
    public void renameRankWithColor() throws Exception {
        ownerLoggedIn();
        GroupRankListActivity ranks = open(GroupRankListActivity.class, "groupId", gid);
        ((ListView) ranks.findViewById(R.id.lv_zuzhi_list)).performItemClick(null, 2, 0);
        GroupModifyRankActivity modify = next(ranks);
        ((EditText) modify.findViewById(R.id.et_rank_name)).setText("骨干");
        ((GridView) modify.findViewById(R.id.gv_text_color_list)).performItemClick(null, 3, 0);
        tap(modify.findViewById(R.id.ll_right_ui));
        settle();
        // The rank list picks up the change only after the modify screen's result is passed back.
        result(modify, ranks);
        assertTrue(screenText(ranks).contains("LV3\n骨干"));
    }
}
