package com.dravavex.im.ui.activity.msg;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dravavex.im.R;
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.activity.contacts.group.MeGroupListActivity;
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

    private final String me = newPhone();

    /** Registers me and the others, makes friends of me and each of them and logs me in; returns the ids. */
    private String[] friends(int others) {
        String[] ids = new String[others + 1];
        ids[0] = register(me, "abc123", "Me");
        for (int i = 1; i <= others; i++) {
            String phone = newPhone();
            ids[i] = register(phone, "abc123", "Friend" + i);
            call(me, "/im/buddy/join.json", "buddyId", ids[i]);
            call(phone, "/im/buddy/join.json", "buddyId", ids[0]);
        }
        login(me, "abc123");
        return ids;
    }

    private static NewGroupActivity picker(Intent intent) {
        NewGroupActivity picker = Robolectric.buildActivity(NewGroupActivity.class, intent).setup().get();
        settle();
        return picker;
    }

    private static Intent invite(String groupId, int count, int max) {
        return new Intent(RuntimeEnvironment.getApplication(), NewGroupActivity.class).putExtra("groupId", groupId)
                .putExtra("groupUserCount", count).putExtra("groupMaxUserCount", max).putExtra("status", "20");
    }

    @Test
    public void createGroupWithTwoFriendsOpensItsChat() {
        String[] ids = friends(2);
        NewGroupActivity picker = picker(null);
        ListView list = picker.findViewById(R.id.blacklist);
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 2, 0);
        picker.findViewById(R.id.ll_right_ui).performClick();
        settle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_submit).performClick();
        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        EMGroup group = EMClient.getInstance().groupManager().getGroup(chat.getStringExtra("userId"));
        assertEquals(ids[0], group.getOwner());
        assertTrue(group.getMembers().contains(ids[1]) && group.getMembers().contains(ids[2]));
    }

    @Test
    public void letterBarBringsTheLettersFirstFriendToTheTop() {
        friends(8);
        NewGroupActivity picker = picker(null);
        View bar = picker.findViewById(R.id.sidrbar);
        float y = 6.5f * bar.getHeight() / 28;  // F, below ↑ A B C D E
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        settle();
        assertEquals(1, ((ListView) picker.findViewById(R.id.blacklist)).getFirstVisiblePosition());  // under the header
    }

    @Test
    public void inviteFriendAndPullAnotherGroupIn() throws Exception {
        String[] ids = friends(1);
        String other = register(newPhone(), "abc123", "Other");
        String pulled = call(me, "/im/group/create.json", "name", "老群").getString("data");
        call(me, "/im/group/member/join.json", "groupId", pulled, "memberIds", other);
        String gid = call(me, "/im/group/create.json", "name", "新群").getString("data");
        NewGroupActivity picker = picker(invite(gid, 1, 500));
        ((ListView) picker.findViewById(R.id.blacklist)).performItemClick(null, 1, 0);
        picker.findViewById(R.id.tv_in_group_list).performClick();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        MeGroupListActivity groups = Robolectric.buildActivity(MeGroupListActivity.class, pick).setup().get();
        settle();
        ((ListView) groups.findViewById(R.id.smlv_listView)).performItemClick(null, 1, 0);
        shadowOf(picker).receiveResult(pick, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        picker.findViewById(R.id.ll_right_ui).performClick();
        settle();
        assertTrue(picker.isFinishing());
        assertEquals(-1, shadowOf(picker).getResultCode());
        List<String> members = EMClient.getInstance().groupManager().getGroup(gid).getMembers();
        assertTrue(members.contains(ids[1]) && members.contains(other));
    }

    @Test
    public void onePersonOpensChatAndFullGroupTakesNoOne() {
        String[] ids = friends(1);
        NewGroupActivity picker = picker(null);
        ((ListView) picker.findViewById(R.id.blacklist)).performItemClick(null, 1, 0);
        picker.findViewById(R.id.ll_right_ui).performClick();
        assertEquals(ids[1], shadowOf(picker).getNextStartedActivity().getStringExtra("userId"));

        picker = picker(invite("1", 500, 500));
        ((ListView) picker.findViewById(R.id.blacklist)).performItemClick(null, 1, 0);
        picker.findViewById(R.id.ll_right_ui).performClick();
        assertEquals("邀请后人数将超过群聊人数上限", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }
}
