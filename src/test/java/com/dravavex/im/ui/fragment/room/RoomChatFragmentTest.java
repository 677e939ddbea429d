/*
 * Robolectric tests for the chat-room tab: area and trade filters, pull to refresh, paging, and
 * how tapping a room depends on whether it is open and on the user's membership. Rooms are created
 * straight on the test backend. Every room name ends with the test's phone, so names stay unique
 * across tests that share one backend. roomTab reaches the tab's fragment through the tag that
 * FragmentPagerAdapter gives page 2 of the main pager. The helpers read room names from the list
 * adapter, tap rooms by name and return the intent each tap starts.
 */
package com.dravavex.im.ui.fragment.room;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravavex.im.MainActivity;
import com.dravavex.im.R;
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.model.RoomInfoBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.hyphenate.chat.EMClient;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.dravavex.im.AppTestSupport.backend;
import static com.dravavex.im.AppTestSupport.call;
import static com.dravavex.im.AppTestSupport.login;
import static com.dravavex.im.AppTestSupport.newPhone;
import static com.dravavex.im.AppTestSupport.register;
import static com.dravavex.im.AppTestSupport.screenText;
import static com.dravavex.im.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoomChatFragmentTest {

    /** Logs in, opens the main screen and its chat-room tab; returns the tab's view. */
    private static View roomTab(String phone) {
        Intent next = shadowOf(login(phone, "abc123").get()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.findViewById(R.id.tv_tab_room).performClick();
        settle();
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_main + ":2").getView();
    }

    /**
     * Returns the names of the rooms the list adapter holds, in list order.
     */
    private static List<String> rooms(View tab) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = ((ListView) tab.findViewById(R.id.lv_room_list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((RoomInfoBean) adapter.getItem(i)).getName());
        }
        return names;
    }

    /** Clicks a room in the list; returns the screen it starts. */
    private static Intent click(View tab, String name) {
        ListView list = tab.findViewById(R.id.lv_room_list);
        list.performItemClick(null, rooms(tab).indexOf(name), 0);
        settle();
        // The started intent is read from the activity that owns the list, which is MainActivity.
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    private static void pick(View tab, int list, int position) {
        ((RecyclerView) tab.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    @Test
    public void filtersByAreaAndTradeRefreshesOnPullAndJoinsAnOpenRoom() throws Exception {
        String phone = newPhone();
        String me = register(phone, "abc123", "游客");
        String owner = register(newPhone(), "abc123", "房主");
        JSONArray areas = call(phone, "/im/room/area/find.json").getJSONArray("data");
        JSONArray trades = call(phone, "/im/room/trade/find.json").getJSONArray("data");
        // The room matches area 2 and trade 1 of the server lists; the decoys each differ in only
        // one of the two.
        String area = areas.getJSONObject(2).getString("id"), trade = trades.getJSONObject(1).getString("id");
        String open = backend().createRoom(owner, "茶话" + phone, 1, area, trade);
        backend().createRoom(owner, "别区" + phone, 1, areas.getJSONObject(3).getString("id"), trade);
        backend().createRoom(owner, "别业" + phone, 1, area, trades.getJSONObject(2).getString("id"));
        View tab = roomTab(phone);
        // Before any filter is chosen, a room outside the later filter is still listed.
        assertTrue(rooms(tab).contains("别区" + phone));

        // The positions picked are one past the data indexes used above (area 2 at position 3,
        // trade 1 at position 2), so the test relies on the filter lists holding one extra item
        // ahead of the server data.
        pick(tab, R.id.rv_city_horizontal, 3);
        pick(tab, R.id.rv_type_horizontal, 2);
        assertTrue(rooms(tab).contains("茶话" + phone));
        assertTrue(!rooms(tab).contains("别区" + phone) && !rooms(tab).contains("别业" + phone));

        // This room is created after the list loaded, so it can only appear through the pull
        // refresh below.
        backend().createRoom(owner, "新开" + phone, 1, area, trade);
        ((PullToRefreshScrollView) tab.findViewById(R.id.pull_to_ScrollView)).setRefreshing();
        settle();
        assertTrue(rooms(tab).contains("新开" + phone));

        Intent chat = click(tab, "茶话" + phone);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // A tap on an open room joins it at once, which the server's membership value and the
        // SDK's member list both confirm.
        assertEquals(3, chat.getIntExtra("chatType", 0));
        assertEquals("30", call(phone, "/im/room/info.json", "id", open).getJSONObject("data").getString("membership"));
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        settle();
        assertTrue(screenText(screen).contains("茶话" + phone));
        assertTrue(EMClient.getInstance().chatroomManager().getChatRoom(open).getMemberList().contains(me));
    }

    private static View row(View tab, String name) {
        ListView list = tab.findViewById(R.id.lv_room_list);
        return list.getAdapter().getView(rooms(tab).indexOf(name), null, list);
    }

    /**
     * Refreshes the list first, so the status reflects the server's latest state for the named
     * room.
     */
    private static String status(View tab, String name) {
        ((PullToRefreshScrollView) tab.findViewById(R.id.pull_to_ScrollView)).setRefreshing();
        settle();
        return ((TextView) row(tab, name).findViewById(R.id.tv_room_status)).getText().toString();
    }

    private static String screen(Intent intent) {
        // Strips everything up to the last dot, leaving the bare class name.
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** A closed room asks to apply until the request is passed; its owner goes straight to the chat. */
    @Test
    public void closedRoomsAskToApplyUntilPassed() throws Exception {
        String phone = newPhone(), ownerPhone = newPhone();
        String me = register(phone, "abc123", "访客");
        // The fourth argument is 0 for the rooms this test treats as closed and 1 for the one it
        // treats as open; no area or trade is set.
        String closed = backend().createRoom(register(ownerPhone, "abc123", "室主"), "密室" + phone, 0, "", "");
        backend().createRoom(me, "自家" + phone, 0, "", "");
        backend().createRoom(me, "公厅" + phone, 1, "", "");
        View tab = roomTab(phone);
        assertEquals("私有", ((TextView) row(tab, "密室" + phone).findViewById(R.id.tv_is_open)).getText().toString());
        Intent apply = click(tab, "密室" + phone);
        assertEquals("RoomApplyActivity", screen(apply));
        assertEquals(closed, apply.getStringExtra("roomId"));

        // Applying alone doesn't grant entry; the room still opens the apply screen while it
        // waits.
        call(phone, "/im/room/apply/join.json", "roomId", closed, "descr", "请进");
        assertEquals("(等待审核)", status(tab, "密室" + phone));
        assertEquals("RoomApplyActivity", screen(click(tab, "密室" + phone)));

        // The owner takes the bid from the first notification of genre 40 and passes it.
        String bid = call(ownerPhone, "/im/notification/find.json", "genre", "40").getJSONObject("data")
                .getJSONArray("content").getJSONObject(0).getString("bid");
        call(ownerPhone, "/im/room/apply/join/pass.json", "bid", bid);
        assertEquals("(审核通过)", status(tab, "密室" + phone));
        Intent chat = click(tab, "密室" + phone);
        assertEquals("ChatActivity", screen(chat));
        // Once passed, the room opens the chat with the room id passed as userId.
        assertEquals(closed, chat.getStringExtra("userId"));

        View own = row(tab, "自家" + phone);
        // A room owned by the user shows the manager icon and skips the apply step.
        assertEquals(View.VISIBLE, own.findViewById(R.id.iv_manager_status).getVisibility());
        assertEquals("ChatActivity", screen(click(tab, "自家" + phone)));
        ListView list = tab.findViewById(R.id.lv_room_list);
        // The own row's view is reused as convertView for 公厅, which the user also owns but which
        // is open; the icon must come back GONE, so the adapter sets it on each bind rather than
        // keeping the recycled state.
        View reused = list.getAdapter().getView(rooms(tab).indexOf("公厅" + phone), own, list);
        assertEquals(View.GONE, reused.findViewById(R.id.iv_manager_status).getVisibility());
    }

    /** Coming back to the tab after a pull up lists the rooms again from the first page, not the pulled page once more. */
    @Test
    public void comingBackAfterAPullUpListsFromTheFirstPage() throws Exception {
        String phone = newPhone();
        String owner = register(phone, "abc123", "常客");
        View tab = roomTab(phone);
        PullToRefreshScrollView pull = tab.findViewById(R.id.pull_to_ScrollView);
        // Pulling from the end loads the next page, which leaves the list past its first page
        // before the tab is left.
        pull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pull.setRefreshing();
        settle();

        backend().createRoom(owner, "后开" + phone, 1, "", "");
        MainActivity main = (MainActivity) tab.getContext();
        main.findViewById(R.id.tv_tab_msg).performClick();
        main.findViewById(R.id.tv_tab_room).performClick();
        settle();
        assertTrue(rooms(tab).contains("后开" + phone));
    }
}
