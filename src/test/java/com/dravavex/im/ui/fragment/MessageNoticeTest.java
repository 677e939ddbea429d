/*
 * Robolectric tests for the message tab's notice list and its add menu. Each test registers two
 * fresh users on the test backend and logs one in. It then builds MainActivity from the intent
 * that the login screen starts, and calls settle() before reading the list. The first test seeds
 * local invite rows and a server friend request, then checks the unread badge of each row and the
 * screens that taps open. The second test checks that a friend request arriving while the tab is
 * open updates the first badge.
 */
package com.dravavex.im.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravavex.im.MainActivity;
import com.dravavex.im.R;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.ui.activity.contacts.PeopleNearbyActivity;
import com.dravavex.im.ui.activity.msg.NewGroupActivity;
import com.dravavex.im.ui.activity.msg.NoticeStationActivity;
import com.dravavex.im.ui.activity.msg.QueryFriendActivity;
import com.dravavex.im.ui.model.notice.InviteMessageEntity;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.dravavex.im.AppTestSupport.QUIET;
import static com.dravavex.im.AppTestSupport.call;
import static com.dravavex.im.AppTestSupport.click;
import static com.dravavex.im.AppTestSupport.login;
import static com.dravavex.im.AppTestSupport.newPhone;
import static com.dravavex.im.AppTestSupport.register;
import static com.dravavex.im.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageNoticeTest {

    /**
     * Returns the badge text of a notice row, or "" when the badge is hidden, so a hidden badge
     * and an empty expected count compare equal.
     */
    private static String count(ListView notices, int row) {
        TextView count = notices.getChildAt(row).findViewById(R.id.tv_notice_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void noticeListAndAddMenu() {
        String me = newPhone(), other = newPhone();
        String myId = register(me, "abc123", "甲");
        String otherId = register(other, "abc123", "乙");
        call(other, "/im/buddy/join.json", "buddyId", myId, "memo", "你好");
        Intent next = shadowOf(login(me, "abc123").get()).getNextStartedActivity();
        // Both invites are written to the local database after login but before MainActivity is
        // built, so they are present when the notice list first loads; together they give the two
        // local "1" badges.
        DBUtils.insertInviteMessage(new InviteMessageEntity(null, otherId, otherId, 1000L, "你好", "BEINVITEED", null, null, null));
        DBUtils.insertInviteMessage(new InviteMessageEntity(null, "g1" + otherId, otherId, 1000L, "想进群", "BEAPPLYED", "g1", "群", null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();

        // 好友申请 and 群通知 (local), 临时会话, 聊天室, 站内 (the friend request), 系统 (the registration)
        ListView notices = main.findViewById(R.id.lv_notice);
        String[] counts = {"1", "1", "", "", "1", "1"};
        for (int i = 0; i < counts.length; i++) {
            assertEquals(counts[i], count(notices, i));
        }
        // Row 4 is the in-station row, whose count came from the friend request that was joined on
        // the server above.
        notices.performItemClick(notices.getChildAt(4), 4, 4);
        assertEquals(NoticeStationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        String[] items = {"添加朋友", "附近的人", "发起群聊"};
        Class<?>[] screens = {QueryFriendActivity.class, PeopleNearbyActivity.class, NewGroupActivity.class};
        for (int i = 0; i < items.length; i++) {
            // The menu is opened again for each item, and the item is found by its text in the
            // latest dialog's decor view.
            main.findViewById(R.id.ll_right_ui).performClick();
            assertTrue("no view with " + items[i], click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), items[i]));
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Each add screen is started with a bare intent that carries no extras.
            assertNull(started.getExtras());
        }
    }

    @Test
    public void aFriendRequestWhileTheMessageTabIsOpenIsCountedAtOnce() throws Exception {
        String me = newPhone(), other = newPhone();
        String myId = register(me, "abc123", "甲");
        String otherId = register(other, "abc123", "乙");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login(me, "abc123").get()).getNextStartedActivity()).setup().get();
        settle();
        ListView notices = main.findViewById(R.id.lv_notice);
        // The first row starts with no badge, so the later "1" can only come from the request sent
        // during the test.
        assertEquals("", count(notices, 0));
        // The request is sent through the IM SDK as the other user, and the test then logs back in
        // as the owner of the open tab; no tab switch or rebuild happens before the badge is read.
        EMClient.getInstance().login(otherId, "abc123", QUIET);
        EMClient.getInstance().contactManager().addContact(myId, "你好");
        EMClient.getInstance().login(myId, "abc123", QUIET);
        settle();
        assertEquals("1", count(notices, 0));
    }
}
