/*
 * Robolectric tests for the contacts tab: the friend list sorted by pinyin initial, the letter
 * side bar, remarks, empty nicknames, and the header shortcuts and search. contactsTabWith builds
 * each scenario and stores the activity, the list and the owner's phone in fields for the test
 * body. Position 0 of the list is the header that holds the shortcuts and search, so friend rows
 * start at position 1. Tests that change a friend on the server switch to the message tab and back
 * to make the list reload.
 */
package com.dravavex.im.ui.fragment.contacts;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravavex.im.MainActivity;
import com.dravavex.im.R;
import com.dravavex.im.ui.activity.contacts.MobileContactActivity;
import com.dravavex.im.ui.activity.contacts.OrganizationListActivity;
import com.dravavex.im.ui.activity.contacts.SearchContactsActivity;
import com.dravavex.im.ui.activity.contacts.UserInfoActivity;
import com.dravavex.im.ui.activity.contacts.group.MeGroupListActivity;
import com.dravavex.im.ui.activity.msg.NoticeFriendRequestActivity;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dravavex.im.AppTestSupport.call;
import static com.dravavex.im.AppTestSupport.login;
import static com.dravavex.im.AppTestSupport.newPhone;
import static com.dravavex.im.AppTestSupport.register;
import static com.dravavex.im.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    /**
     * Set by contactsTabWith; every test calls it first.
     */
    private MainActivity main;
    private ListView list;
    /**
     * The logged-in user's phone, used later as the caller for server calls made on their behalf.
     */
    private String me;

    /** Logs in a user with these friends (registered in this order) and opens the contacts tab. */
    private void contactsTabWith(String... friends) {
        me = newPhone();
        String meId = register(me, "abc123", "我");
        for (String name : friends) {
            String phone = newPhone();
            // Each friendship is joined from both sides, so the buddy shows up in the owner's
            // contacts.
            call(me, "/im/buddy/join.json", "buddyId", register(phone, "abc123", name));
            call(phone, "/im/buddy/join.json", "buddyId", meId);
        }
        Intent next = shadowOf(login(me, "abc123").get()).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.findViewById(R.id.tv_tab_contacts).performClick();
        settle();
        list = (ListView) main.findViewById(R.id.lv_maillist);
    }

    private GroupMemberBean row(int position) {
        return (GroupMemberBean) list.getItemAtPosition(position);
    }

    private void touchLetter(int index) {
        View bar = main.findViewById(R.id.sidrbar);
        // Treats the bar as 28 equal slots and touches the middle of slot index; with a bar 560
        // high, index 3 gives y = 3.5 * 560 / 28 = 70. Slot 0 is the up arrow and slots 1 to 26
        // are A to Z.
        float y = (index + 0.5f) * bar.getHeight() / 28;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        // Touch handling posts work to the main looper, so it is drained before the list position
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void friendsSortedByPinyinWithHashLastAndLetterBarJumps() {
        contactsTabWith("张三", "123", "Alice", "李四", "Bob", "刘六", "陈晨", "王五");
        StringBuilder order = new StringBuilder();
        // Starts at 1 to skip the header row.
        for (int i = 1; i < list.getCount(); i++) {
            order.append(row(i).getNickname()).append(row(i).getSortLetters()).append(' ');
            // A fresh row view is built so the catalog heading can be checked; "| " marks a row
            // that opens a new letter group.
            View catalog = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_sidebar_catalog);
            order.append(catalog.getVisibility() == View.VISIBLE ? "| " : "");
        }
        // 刘六 has no mark because it shares L with 李四, and "123" falls back to # and sorts after Z.
        assertEquals("AliceA | BobB | 陈晨C | 李四L | 刘六L 王五W | 张三Z | 123# | ", order.toString());

        // Slot 3 is C, and 陈晨 sits at position 3 after Alice and Bob.
        touchLetter(3);  // C
        assertEquals(3, list.getFirstVisiblePosition());
        assertEquals("C", ((TextView) main.findViewById(R.id.dialog)).getText().toString());
        touchLetter(0);  // ↑ back to the top
        assertEquals(0, list.getFirstVisiblePosition());
        // A letter with no friends leaves the list where it is.
        touchLetter(8);  // H: nobody, the list stays
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void remarkIsListedAndSortedInPlaceOfTheNickname() {
        contactsTabWith("李四", "张三");
        // Row 2 is 张三 (Z after 李四's L); with remark Amy it moves to row 1 under A.
        call(me, "/im/buddy/set/remark.json", "buddyId", row(2).getId(), "remark", "Amy");
        main.findViewById(R.id.tv_tab_msg).performClick();
        main.findViewById(R.id.tv_tab_contacts).performClick();
        settle();
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("Amy", ((TextView) first.findViewById(R.id.tv_sidebar_name)).getText().toString());
        assertEquals("A", row(1).getSortLetters());
    }

    @Test
    public void refreshWithAnEmptyNicknameListsItUnderHash() {
        contactsTabWith("李四", "王五");
        // Row 2 is 王五, and its login name is its phone, so the call clears that user's own
        // nickname.
        call(row(2).getLoginName(), "/im/user/set/nickname.json", "nickname", "");
        main.findViewById(R.id.tv_tab_msg).performClick();
        main.findViewById(R.id.tv_tab_contacts).performClick();
        settle();
        assertEquals("李四L", row(1).getNickname() + row(1).getSortLetters());
        assertEquals("#", row(2).getSortLetters());
    }

    @Test
    public void headerShortcutsSearchAndTapOpenTheirScreens() {
        contactsTabWith("李四", "王五");
        Class<?>[] screens = {NoticeFriendRequestActivity.class, MeGroupListActivity.class,
                OrganizationListActivity.class, MobileContactActivity.class};
        int[] items = {R.id.icv_friends_apply_item, R.id.civ_me_group_item, R.id.civ_organization_item,
                R.id.civ_mobile_directory_item};
        for (int i = 0; i < items.length; i++) {
            // The shortcuts live inside the list header, so they are looked up through the list.
            list.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        list.performItemClick(null, 0, 0);  // the header row outside its shortcuts
        assertNull(shadowOf(main).getNextStartedActivity());
        // Row 2 opens the user screen with that friend's id as userId.
        list.performItemClick(null, 2, 0);
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(row(2).getId(), info.getStringExtra("userId"));

        list.findViewById(R.id.rl_search).performClick();
        SearchContactsActivity search = Robolectric.buildActivity(SearchContactsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EditText key = (EditText) search.findViewById(R.id.ed_search);
        ListView found = (ListView) search.findViewById(R.id.lv_search);
        key.setText("李");
        // The search runs on the enter key, not on typing.
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, found.getCount());
        found.performItemClick(null, 0, 0);
        // The single hit for 李 is 李四, which is row 1 of the contacts list.
        assertEquals(row(1).getId(), shadowOf(search).getNextStartedActivity().getStringExtra("userId"));
        key.setText("赵");
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_data_text).getVisibility());
    }
}
