package com.dravavex.im.ui.activity.msg;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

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

    /** Makes friends of the first user and each of the others; returns their ids. */
    private static String[] friends(String me, String... others) {
        String[] ids = new String[others.length + 1];
        ids[0] = register(me, "abc123", "甲" + me);
        for (int i = 0; i < others.length; i++) {
            ids[i + 1] = register(others[i], "abc123", "乙" + others[i]);
            call(me, "/im/buddy/join.json", "buddyId", ids[i + 1]);
            call(others[i], "/im/buddy/join.json", "buddyId", ids[0]);
        }
        return ids;
    }

    @Test
    public void createGroupWithTwoFriendsOpensItsChat() {
        String a = newPhone(), b = newPhone(), c = newPhone();
        String[] ids = friends(a, b, c);
        login(a, "abc123");
        NewGroupActivity picker = Robolectric.buildActivity(NewGroupActivity.class).setup().get();
        settle();
        ListView list = picker.findViewById(R.id.blacklist);
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 2, 0);
        picker.findViewById(R.id.ll_right_ui).performClick();
        settle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_submit).performClick();
        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        String groupId = chat.getStringExtra("userId");
        EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
        assertEquals(ids[0], group.getOwner());
        assertTrue(group.getMembers().contains(ids[1]) && group.getMembers().contains(ids[2]));
    }

    @Test
    public void inviteFriendAndPullAnotherGroupIn() throws Exception {
        String a = newPhone(), b = newPhone(), c = newPhone();
        String[] ids = friends(a, b);
        String cId = register(c, "abc123", "丙" + c);
        String pulled = call(a, "/im/group/create.json", "name", "老群").getString("data");
        call(a, "/im/group/member/join.json", "groupId", pulled, "memberIds", cId);
        String gid = call(a, "/im/group/create.json", "name", "新群").getString("data");
        login(a, "abc123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewGroupActivity.class).putExtra("groupId", gid)
                .putExtra("groupUserCount", 1).putExtra("groupMaxUserCount", 500).putExtra("status", "10");
        NewGroupActivity picker = Robolectric.buildActivity(NewGroupActivity.class, intent).setup().get();
        settle();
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
        assertTrue(members.contains(ids[1]) && members.contains(cId));
    }

    @Test
    public void pickerRules() {
        String a = newPhone(), b = newPhone();
        String[] ids = friends(a, b);
        login(a, "abc123");
        NewGroupActivity picker = Robolectric.buildActivity(NewGroupActivity.class).setup().get();
        settle();
        ((ListView) picker.findViewById(R.id.blacklist)).performItemClick(null, 1, 0);
        picker.findViewById(R.id.ll_right_ui).performClick();
        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ids[1], chat.getStringExtra("userId"));

        Intent full = new Intent(RuntimeEnvironment.getApplication(), NewGroupActivity.class).putExtra("groupId", "1")
                .putExtra("groupUserCount", 500).putExtra("groupMaxUserCount", 500).putExtra("status", "20");
        picker = Robolectric.buildActivity(NewGroupActivity.class, full).setup().get();
        settle();
        ((ListView) picker.findViewById(R.id.blacklist)).performItemClick(null, 1, 0);
        picker.findViewById(R.id.ll_right_ui).performClick();
        assertEquals("邀请后人数将超过群聊人数上限", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }
}
