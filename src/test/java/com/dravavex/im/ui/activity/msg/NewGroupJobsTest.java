/*
 * Drives NewGroupActivity, the contact picker, under Robolectric against the backend that the
 * AppTestSupport helpers reach. Each test registers users, makes them buddies and logs in. It then
 * builds the picker with no Intent to create a group, or with an invite() Intent to add people to
 * an existing one. Next it clicks list rows and the confirm view, and checks the chat client's
 * group, the started activity, the result code, the toast or the popup count. settle() follows
 * setup and each click that goes to the network, so assertions read finished work.
 */
package com.dravavex.im.ui.activity.msg;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.activity.contacts.group.MeGroupListActivity;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.dravavex.im.AppTestSupport.call;
import static com.dravavex.im.AppTestSupport.login;
import static com.dravavex.im.AppTestSupport.newPhone;
import static com.dravavex.im.AppTestSupport.register;
import static com.dravavex.im.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewGroupJobsTest {

    /**
     * JUnit builds a new instance for each test method, so every test registers under a phone
     * number of its own.
     */
    private final String me = newPhone();

    /** Registers me and the others, makes friends of me and each of them and logs me in; returns the ids. */
    private String[] friends(int others) {
        // Slot 0 holds my id and slots 1 to others hold the friends, so ids[i] is friend i.
        String[] ids = new String[others + 1];
        ids[0] = register(me, "abc123", "Me");
        for (int i = 1; i <= others; i++) {
            String phone = newPhone();
            ids[i] = register(phone, "abc123", "Friend" + i);
            // The buddy join is called from both sides before the picker is opened, and the tests
            // then find each friend as a picker row.
            call(me, "/im/buddy/join.json", "buddyId", ids[i]);
            call(phone, "/im/buddy/join.json", "buddyId", ids[0]);
        }
        // Logging in last leaves me as the session user when the picker loads its friend list.
        login(me, "abc123");
        return ids;
    }

    private static NewGroupActivity picker(Intent intent) {
        // setup() runs create, start and resume, and settle() lets the list load finish before the
        // caller reads rows.
        NewGroupActivity picker = Robolectric.buildActivity(NewGroupActivity.class, intent).setup().get();
        settle();
        return picker;
    }

    private static Intent invite(String groupId, int count, int max) {
        // The group id, current count, maximum and status "20" put the picker in invite mode; the
        // full-group test passes 500 and 500 to reach the limit toast.
        return new Intent(RuntimeEnvironment.getApplication(), NewGroupActivity.class).putExtra("groupId", groupId)
                .putExtra("groupUserCount", count).putExtra("groupMaxUserCount", max).putExtra("status", "20");
    }

    /** The head count the confirm button shows. */
    private static String confirm(NewGroupActivity picker) {
        // The label is read from the first child of ll_right_ui, which is a TextView holding the
        // count in parentheses.
        return ((TextView) ((ViewGroup) picker.findViewById(R.id.ll_right_ui)).getChildAt(0)).getText().toString();
    }

    /** Picks the group the user chose on the group list the picker opens. */
    private static void pickGroup(NewGroupActivity picker) {
        picker.findViewById(R.id.tv_in_group_list).performClick();
        // The group list is started for a result, and Robolectric does not launch it, so the test
        // builds it from the captured Intent.
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        MeGroupListActivity groups = Robolectric.buildActivity(MeGroupListActivity.class, pick).setup().get();
        settle();
        ((ListView) groups.findViewById(R.id.smlv_listView)).performItemClick(null, 1, 0);
        // The group list's own result code and Intent are handed back, as if the user had returned
        // from it.
        shadowOf(picker).receiveResult(pick, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
    }

    /**
     * Counts the view roots whose names start with "PopupWindow", so a test can compare the count
     * before and after a click.
     */
    private static int popupsShown() {
        int shown = 0;
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            shown += name.startsWith("PopupWindow") ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void createGroupWithTwoFriendsOpensItsChat() {
        String[] ids = friends(2);
        NewGroupActivity picker = picker(null);
        ListView list = picker.findViewById(R.id.blacklist);
        // Position 0 is a header row (see the letter bar test), so positions 1 and 2 are the two
        // friends.
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 2, 0);
        picker.findViewById(R.id.ll_right_ui).performClick();
        settle();
        // The confirm click opens a popup, and its submit view is what creates the group and opens
        // the chat.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_submit).performClick();
        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with the new group's id in its "userId" extra, so the id is looked up
        // in the chat client.
        EMGroup group = EMClient.getInstance().groupManager().getGroup(chat.getStringExtra("userId"));
        assertEquals(ids[0], group.getOwner());
        assertTrue(group.getMembers().contains(ids[1]) && group.getMembers().contains(ids[2]));
    }

    @Test
    public void letterBarBringsTheLettersFirstFriendToTheTop() {
        friends(8);
        NewGroupActivity picker = picker(null);
        View bar = picker.findViewById(R.id.sidrbar);
        // The bar is split into 28 equal slots and 6.5 lands in the middle of slot 6, counted from
        // 0. For example, with a height of 560 each slot is 20 px, and y = 130 falls inside 120 to
        // 140.
        float y = 6.5f * bar.getHeight() / 28;  // F, below ↑ A B C D E
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        settle();
        assertEquals(1, ((ListView) picker.findViewById(R.id.blacklist)).getFirstVisiblePosition());  // under the header
    }

    @Test
    public void inviteFriendAndPullAnotherGroupIn() throws Exception {
        String[] ids = friends(1);
        String other = register(newPhone(), "abc123", "Other");
        // Builds a second group whose only other member is Other, so picking that group should
        // bring Other in.
        String pulled = call(me, "/im/group/create.json", "name", "老群").getString("data");
        call(me, "/im/group/member/join.json", "groupId", pulled, "memberIds", other);
        String gid = call(me, "/im/group/create.json", "name", "新群").getString("data");
        // In invite mode one member is already counted against a limit of 500, so the two
        // additions fit.
        NewGroupActivity picker = picker(invite(gid, 1, 500));
        ((ListView) picker.findViewById(R.id.blacklist)).performItemClick(null, 1, 0);
        pickGroup(picker);
        picker.findViewById(R.id.ll_right_ui).performClick();
        settle();
        assertTrue(picker.isFinishing());
        // -1 is Activity.RESULT_OK.
        assertEquals(-1, shadowOf(picker).getResultCode());
        List<String> members = EMClient.getInstance().groupManager().getGroup(gid).getMembers();
        // Both the friend picked by row and the member of the picked group end up in the group.
        assertTrue(members.contains(ids[1]) && members.contains(other));
    }

    @Test
    public void createGroupWithFriendsAndAGroupShowsOnePopup() throws Exception {
        friends(2);
        String other = register(newPhone(), "abc123", "Other");
        String pulled = call(me, "/im/group/create.json", "name", "老群").getString("data");
        call(me, "/im/group/member/join.json", "groupId", pulled, "memberIds", other);
        NewGroupActivity picker = picker(null);
        ListView list = picker.findViewById(R.id.blacklist);
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 2, 0);
        pickGroup(picker);
        // Popups from earlier steps may still be attached, so the count is taken first and exactly
        // one more is expected.
        int before = popupsShown();
        picker.findViewById(R.id.ll_right_ui).performClick();
        settle();
        assertEquals(before + 1, popupsShown());
    }

    @Test
    public void theContactNamedOnOpeningIsPickedAndCounted() {
        String[] ids = friends(2);
        // The "userId" extra picks that contact when the picker opens, so the count is already 1
        // and the confirm view is enabled.
        NewGroupActivity picker = picker(new Intent(RuntimeEnvironment.getApplication(), NewGroupActivity.class).putExtra("userId", ids[2]));
        assertEquals("确定（1）", confirm(picker));
        assertTrue(picker.findViewById(R.id.ll_right_ui).isEnabled());
    }

    @Test
    public void aSearchPickBesideTheLastContactLeavesSelectAllOff() {
        friends(3);
        NewGroupActivity picker = picker(null);
        ListView list = picker.findViewById(R.id.blacklist);
        // Position 3 is the last of the three friends, after the header.
        list.performItemClick(null, 3, 0);
        EditText search = picker.findViewById(R.id.ed_search);
        // Searches by the nickname at row 1 and picks the first search hit, which brings the count
        // to 2. Select all then takes it to 3, so it had not been switched on.
        search.setText(((GroupMemberBean) list.getItemAtPosition(1)).getNickname());
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ((ListView) picker.findViewById(R.id.lv_search)).performItemClick(null, 0, 0);
        assertEquals("确定（2）", confirm(picker));
        picker.findViewById(R.id.rl_is_all_ui).performClick();
        assertEquals("确定（3）", confirm(picker));
    }

    @Test
    public void aRefusedInviteGoesOutAgainWithThePeopleStillPicked() throws Exception {
        friends(2);
        // A maximum of 3 users. The invite says 1 is in, so two more look allowed from the
        // picker's side.
        String gid = call(me, "/im/group/create.json", "name", "小群", "maxUsers", "3").getString("data");
        NewGroupActivity picker = picker(invite(gid, 1, 3));
        // Someone joins after the picker opened, so the server refuses two more and takes one.
        call(me, "/im/group/member/join.json", "groupId", gid, "memberIds", register(newPhone(), "abc123", "Late"));
        ListView list = picker.findViewById(R.id.blacklist);
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 2, 0);
        picker.findViewById(R.id.ll_right_ui).performClick();
        settle();
        // Both picks go out and are refused, and the test expects this toast text.
        assertEquals("添加失败", ShadowToast.getTextOfLatestToast());
        // A second click on row 2 unpicks it, so the retry sends only row 1, which fits in the one
        // free place.
        list.performItemClick(null, 2, 0);
        picker.findViewById(R.id.ll_right_ui).performClick();
        settle();
        assertTrue(picker.isFinishing());
        String kept = ((GroupMemberBean) list.getItemAtPosition(1)).getId();
        assertTrue(EMClient.getInstance().groupManager().getGroup(gid).getMembers().contains(kept));
    }

    @Test
    public void onePersonOpensChatAndFullGroupTakesNoOne() {
        String[] ids = friends(1);
        NewGroupActivity picker = picker(null);
        ((ListView) picker.findViewById(R.id.blacklist)).performItemClick(null, 1, 0);
        picker.findViewById(R.id.ll_right_ui).performClick();
        // With a single person picked when creating, the picker opens that person's chat instead
        // of making a group.
        assertEquals(ids[1], shadowOf(picker).getNextStartedActivity().getStringExtra("userId"));

        // 500 of 500 already in, so even one pick would pass the limit. The picker shows the toast
        // and does not finish.
        picker = picker(invite("1", 500, 500));
        ((ListView) picker.findViewById(R.id.blacklist)).performItemClick(null, 1, 0);
        picker.findViewById(R.id.ll_right_ui).performClick();
        assertEquals("邀请后人数将超过群聊人数上限", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }
}
