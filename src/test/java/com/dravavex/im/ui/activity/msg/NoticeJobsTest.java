/*
 * Exercises the notice screens under Robolectric against the backend the AppTestSupport helpers
 * reach: chat room requests, friend requests, station, system and temporary chat notices. Tests
 * seed notices through backend calls or DBUtils, log in and open a screen. They then tap row
 * buttons, search, refresh or page, and check both the rows shown and the state on the server or
 * in the local database. Rows are read as laid-out children of menuListView. A lost network is
 * simulated by swapping OkHttpUtils' client for one that throws; the saved client must be put back
 * with initClient, or every later request keeps failing.
 */
package com.dravavex.im.ui.activity.msg;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.okhttp.netrequest.OkHttpUtils;
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.activity.me.WebViewActivity;
import com.dravavex.im.ui.adapter.msg.notice.NoticeChatRoomAdapter;
import com.dravavex.im.ui.model.BaseUserEntity;
import com.dravavex.im.ui.model.notice.InviteMessageEntity;
import com.dravavex.im.ui.model.notice.NoticeEntity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.hyphenate.chat.EMClient;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import static com.dravavex.im.AppTestSupport.backend;
import static com.dravavex.im.AppTestSupport.call;
import static com.dravavex.im.AppTestSupport.login;
import static com.dravavex.im.AppTestSupport.newPhone;
import static com.dravavex.im.AppTestSupport.register;
import static com.dravavex.im.AppTestSupport.schemeOf;
import static com.dravavex.im.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        settle();
        return activity;
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.menuListView);
    }

    private static View row(Activity screen, int index) {
        // getChildAt takes a child index among the laid-out views, which matches the adapter
        // position only while the list is scrolled to its top.
        return list(screen).getChildAt(index);
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden view reads as "", so "nothing shown" and "empty text" look alike; answer()
        // loops on that empty value.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** A tap after a pause (the buttons ignore taps less than 500 ms apart). */
    private static void tap(View row, int id) {
        // Moves the Robolectric clock 600 ms ahead, past the 500 ms the buttons require between
        // taps.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        row.findViewById(id).performClick();
        settle();
    }

    /** Accept and refuse answer on a thread of their own: settles until the row shows the answer. */
    private static String answer(Activity screen, int index) {
        // Gives up after 100 settles, and then returns "", so a reply that never arrives fails the
        // caller's assertion instead of hanging.
        for (int i = 0; i < 100 && text(row(screen, index), R.id.tv_status_text).isEmpty(); i++) {
            settle();
        }
        return text(row(screen, index), R.id.tv_status_text);
    }

    private static void search(Activity screen, String key) {
        ((EditText) screen.findViewById(R.id.ed_search)).setText(key);
        // The search runs on the Enter key, not on the text change, so both steps are needed.
        screen.findViewById(R.id.ed_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Pulls the list from its start (refresh) or its end (next page) and settles. */
    private static void pull(Activity screen, PullToRefreshBase.Mode mode) {
        PullToRefreshScrollView pull = screen.findViewById(R.id.pull_to_ScrollView);
        // The mode chooses which end the refresh comes from, and setRefreshing() fires the
        // listener as a user pull would.
        pull.setMode(mode);
        pull.setRefreshing();
        settle();
    }

    /** Has every app request fail as on a lost network until the returned client is put back. */
    private static OkHttpClient offline() {
        // The current client is kept so the caller can put it back.
        OkHttpClient online = OkHttpUtils.getInstance().getOkHttpClient();
        // newBuilder() keeps the existing settings and adds an interceptor that throws IOException
        // on every request, so each call fails as a network error.
        OkHttpUtils.initClient(online.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                throw new IOException("offline");
            }
        }).build());
        return online;
    }

    /** Pulls for the next page once while the network is down, then again with it back. */
    private static void nextPageAfterFailure(Activity screen) {
        OkHttpClient online = offline();
        pull(screen, PullToRefreshBase.Mode.PULL_FROM_END);
        // The client is put back between the two pulls, so only the first one fails and the second
        // reaches the server.
        OkHttpUtils.initClient(online);
        pull(screen, PullToRefreshBase.Mode.PULL_FROM_END);
    }

    /** Opens a notice screen while the network is down and searches its (unloaded) list. */
    private static void searchUnloaded(Class<? extends Activity> screen) {
        OkHttpClient online = offline();
        // Opened offline, the screen's first load fails and its list stays empty. The search that
        // follows must then show the no-data text.
        Activity failed = open(screen);
        OkHttpUtils.initClient(online);
        search(failed, "乙");
        assertEquals(View.VISIBLE, failed.findViewById(R.id.tv_no_data_text).getVisibility());
    }

    /** Cancels the search overlay and taps the search bar again: the result list hears its results are gone. */
    private static void searchAgain(Activity screen) {
        // Cancel closes the overlay and rl_search opens it again. The result list is checked
        // before settle(), while it is still empty.
        screen.findViewById(R.id.tv_qx).performClick();
        screen.findViewById(R.id.rl_search).performClick();
        assertEquals(0, ((ListView) screen.findViewById(R.id.lv_search)).getCount());
        settle();
    }

    private static JSONArray notices(String phone, String genre) throws Exception {
        // A page size of 200 returns every notice of the genre in one call. The tests use genre
        // "40" for room notices, "50" for system ones and "30" for temporary chats.
        return call(phone, "/im/notification/find.json", "genre", genre, "sPageSizeTR", "200")
                .getJSONObject("data").getJSONArray("content");
    }

    @Test
    public void chatRoomNotices() throws Exception {
        String owner = newPhone(), a = newPhone(), b = newPhone();
        String ownerId = register(owner, "abc123", "房主");
        String aId = register(a, "abc123", "乙" + a);
        String bId = register(b, "abc123", "丙" + b);
        // register returns the user id, which becomes the owner of the room.
        String room = backend().createRoom(ownerId, "读书会", 0, "", "");
        call(a, "/im/room/apply/join.json", "roomId", room, "descr", "想加入");
        call(b, "/im/room/apply/join.json", "roomId", room, "descr", "我也想");
        login(owner, "abc123");
        // Checks the search on a list that never loaded, then opens the screen again with the
        // network back.
        searchUnloaded(NoticeChatRoomActivity.class);
        NoticeChatRoomActivity screen = open(NoticeChatRoomActivity.class);
        // Confirms that the notice list request went out over https.
        assertEquals("https", schemeOf("/im/notification/find.json"));
        screen.findViewById(R.id.rl_search).performClick();
        search(screen, "乙" + a);
        assertEquals(1, ((ListView) screen.findViewById(R.id.lv_search)).getAdapter().getCount());
        search(screen, "无此人");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no_data_text).getVisibility());
        screen.findViewById(R.id.tv_qx).performClick();

        // newest first: row 0 is 丙's request, row 1 乙's; both answered before either reply is back
        assertEquals("我也想", text(row(screen, 0), R.id.tv_request_content));
        // The first answer needs no pause. The second goes through tap() so the 500 ms guard does
        // not drop it.
        row(screen, 1).findViewById(R.id.tv_accept_but).performClick();
        tap(row(screen, 0), R.id.tv_refuse_but);
        assertEquals("已拒绝", text(row(screen, 0), R.id.tv_flag));
        assertEquals("已同意", text(row(screen, 1), R.id.tv_flag));
        // The server's member list must hold the accepted applicant and not the refused one.
        String members = call(owner, "/im/room/member/all.json", "roomId", room).toString();
        assertTrue(members.contains("\"id\":\"" + aId + "\""));
        assertFalse(members.contains("\"id\":\"" + bId + "\""));

        // Deleting the refused row leaves one row on screen and one notice on the server.
        tap(row(screen, 0), R.id.tv_delete);
        assertEquals(1, list(screen).getAdapter().getCount());
        assertEquals(1, notices(owner, "40").length());
        // removed elsewhere: a refresh that comes back empty leaves no row to tap
        call(owner, "/im/notification/remove.json", "id", notices(owner, "40").getJSONObject(0).getString("id"));
        // The refresh starts from page 1 and finds nothing, so the last row goes away.
        pull(screen, PullToRefreshBase.Mode.PULL_FROM_START);
        assertEquals(0, list(screen).getCount());

        // Logs in as the accepted applicant, and opening the screen alone should mark the answer
        // notice read ("readable" "1").
        login(a, "abc123");
        NoticeChatRoomActivity mine = open(NoticeChatRoomActivity.class);
        assertEquals("已同意你进入聊天室，点击进入", text(row(mine, 0), R.id.tv_request_room_content));
        assertEquals("1", notices(a, "40").getJSONObject(0).getString("readable"));
    }

    @Test
    public void friendRequests() throws Exception {
        String me = newPhone();
        register(me, "abc123", "甲");
        String aId = register(newPhone(), "abc123", "乙");
        String bId = register(newPhone(), "abc123", "丙");
        login(me, "abc123");
        // Local invite messages with times 1000 and 2000. The later one, from 丙, sorts first.
        DBUtils.insertInviteMessage(new InviteMessageEntity(null, aId, aId, 1000L, "加个好友", "BEINVITEED", null, null, null));
        DBUtils.insertInviteMessage(new InviteMessageEntity(null, bId, bId, 2000L, "我是丙", "BEINVITEED", null, null, null));
        NoticeFriendRequestActivity screen = open(NoticeFriendRequestActivity.class);

        // newest first: row 0 is 丙's request, row 1 乙's
        assertEquals("我是丙", text(row(screen, 0), R.id.tv_request_content));
        // Accepting answers on another thread, so answer() settles until the status text shows.
        tap(row(screen, 1), R.id.tv_accept_but);
        assertEquals("已同意", answer(screen, 1));
        // The answer is checked in both places: the local invite status and the contact list on
        // the chat server.
        assertEquals("AGREED", DBUtils.queryInviteMessage(aId).getStatus());
        assertTrue(EMClient.getInstance().contactManager().getAllContactsFromServer().contains(aId));
        // A user record with this nickname is stored before searching, and the search is expected
        // to find one row.
        BaseUserEntity user = new BaseUserEntity();
        user.setId(aId);
        user.setNickname("乙");
        DBUtils.insertUser(user);
        screen.findViewById(R.id.rl_search).performClick();
        search(screen, "乙");
        assertEquals(1, ((ListView) screen.findViewById(R.id.lv_search)).getCount());
        searchAgain(screen);

        // Row 0 is still 丙's request, because accepting 乙's did not reorder the rows.
        tap(row(screen, 0), R.id.tv_refuse_but);
        assertEquals("已拒绝", answer(screen, 0));
        assertEquals("REFUSED", DBUtils.queryInviteMessage(bId).getStatus());

        tap(row(screen, 0), R.id.tv_delete);
        assertEquals(1, list(screen).getAdapter().getCount());
        // Deleting also removes the local invite message, so the query returns null.
        assertNull(DBUtils.queryInviteMessage(bId));
    }

    @Test
    public void stationAndSystemNotices() throws Exception {
        String me = newPhone(), a = newPhone();
        String myId = register(me, "abc123", "甲");
        register(a, "abc123", "乙");
        // A buddy request with a memo becomes the single station notice checked below.
        call(a, "/im/buddy/join.json", "buddyId", myId, "memo", "你好");
        // Setting the same password 100 times gives 100 system notices, which with the
        // registration notice makes 101.
        for (int i = 0; i < 100; i++) {
            call(me, "/im/user/set/passwd.json", "oldpasswd", "abc123", "passwd", "abc123", "newpasswd", "abc123");
        }
        login(me, "abc123");
        NoticeStationActivity station = open(NoticeStationActivity.class);
        assertEquals(1, list(station).getAdapter().getCount());
        assertEquals("乙请求添加你为好友：你好", text(row(station, 0), R.id.tv_msg_content));
        station.findViewById(R.id.rl_search).performClick();
        search(station, "好友");
        assertEquals(1, ((ListView) station.findViewById(R.id.lv_search)).getCount());
        searchAgain(station);

        // 101 system notices: registration and 100 password changes; a page holds 100, a pull from the end adds the rest
        NoticeSystemActivity screen = open(NoticeSystemActivity.class);
        // Only the first page of 100 loads on opening.
        assertEquals(100, list(screen).getAdapter().getCount());
        nextPageAfterFailure(screen);
        assertEquals(101, list(screen).getAdapter().getCount());
        // The oldest notice, the registration, comes last at index 100 once page 2 is appended.
        assertEquals("注册成功", text(row(screen, 100), R.id.tv_name));

        // Index 0 is the newest system notice, the one row 0 shows.
        String id = notices(me, "50").getJSONObject(0).getString("id");
        list(screen).performItemClick(row(screen, 0), 0, 0);
        settle();
        Intent web = shadowOf(screen).getNextStartedActivity();
        // The WebView screen is built from the captured Intent, and the URL it loads must end with
        // that notice's id.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/im/notification/info?id=" + id));
        // Opening the notice marks it read on the server and hides its unread badge.
        assertEquals("1", notices(me, "50").getJSONObject(0).getString("readable"));
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.tv_msg_count).getVisibility());

        // Deleting drops one row locally and one notice on the server, leaving 100 in each place.
        tap(row(screen, 0), R.id.tv_delete);
        assertEquals(100, list(screen).getAdapter().getCount());
        assertEquals(100, notices(me, "50").length());
    }

    @Test
    public void systemNoticesRemovedElsewhere() throws Exception {
        String me = newPhone();
        register(me, "abc123", "甲");
        login(me, "abc123");
        NoticeSystemActivity screen = open(NoticeSystemActivity.class);
        assertEquals(1, list(screen).getCount());
        // Removed on the server only; the refresh has to notice this and show the empty view.
        call(me, "/im/notification/remove.json", "id", notices(me, "50").getJSONObject(0).getString("id"));
        pull(screen, PullToRefreshBase.Mode.PULL_FROM_START);
        assertEquals(0, list(screen).getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_no_data_ui).getVisibility());
    }

    @Test
    public void temporaryChatNotices() throws Exception {
        String me = newPhone();
        register(me, "abc123", "甲");
        String aId = register(newPhone(), "abc123", "乙");
        // Appending a conversation of genre "30" creates a temporary chat notice for me.
        call(me, "/im/conversation/appends.json", "content",
                "[{\"destId\":\"" + aId + "\",\"genre\":\"30\",\"msgId\":\"m1\",\"msgContent\":\"你好\"}]");
        login(me, "abc123");
        searchUnloaded(NoticeTemporaryChatActivity.class);
        NoticeTemporaryChatActivity screen = open(NoticeTemporaryChatActivity.class);
        assertEquals("乙", text(row(screen, 0), R.id.tv_name));
        // The new notice is unread, so its badge shows.
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.tv_msg_count).getVisibility());

        list(screen).performItemClick(row(screen, 0), 0, 0);
        settle();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(aId, chat.getStringExtra("userId"));
        // The "isTemporary" extra carries its own name as its value.
        assertEquals("isTemporary", chat.getStringExtra("isTemporary"));
        assertEquals("1", notices(me, "30").getJSONObject(0).getString("readable"));
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.tv_msg_count).getVisibility());

        tap(row(screen, 0), R.id.tv_delete);
        assertEquals(0, list(screen).getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_no_data_ui).getVisibility());
        assertEquals(0, notices(me, "30").length());

        // a new notice after the empty list: the rows come back and the empty view goes
        String bId = register(newPhone(), "abc123", "丙");
        // A second notice arrives after the list went empty, so the refresh must bring rows back
        // and hide the empty view.
        call(me, "/im/conversation/appends.json", "content",
                "[{\"destId\":\"" + bId + "\",\"genre\":\"30\",\"msgId\":\"m2\",\"msgContent\":\"在吗\"}]");
        pull(screen, PullToRefreshBase.Mode.PULL_FROM_START);
        assertEquals("丙", text(row(screen, 0), R.id.tv_name));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_no_data_ui).getVisibility());
    }

    /** 101 room applications and 101 temporary chats, a page holds 100: a failed pull is asked again, reloads ask for page 1. */
    @Test
    public void pagedNoticeReloads() throws Exception {
        String me = newPhone();
        String myId = register(me, "abc123", "房主");
        String room = backend().createRoom(myId, "读书会", 0, "", "");
        StringBuilder chats = new StringBuilder();
        // Each visitor applies to the room and adds one entry to a JSON array that is opened with
        // "[" at i = 0, joined with "," after that, and closed at the append call.
        for (int i = 0; i < 101; i++) {
            String phone = newPhone();
            String id = register(phone, "abc123", "访客" + i);
            call(phone, "/im/room/apply/join.json", "roomId", room, "descr", "想加入");
            chats.append(i == 0 ? "[" : ",").append("{\"destId\":\"").append(id).append("\",\"genre\":\"30\",\"msgId\":\"m")
                    .append(i).append("\",\"msgContent\":\"你好\"}");
        }
        call(me, "/im/conversation/appends.json", "content", chats.append("]").toString());
        login(me, "abc123");

        NoticeChatRoomActivity rooms = open(NoticeChatRoomActivity.class);
        assertEquals(100, list(rooms).getCount());
        nextPageAfterFailure(rooms);
        assertEquals(101, list(rooms).getCount());
        // refusing one reloads page 1, with no page appended twice
        tap(row(rooms, 0), R.id.tv_refuse_but);
        assertEquals(100, list(rooms).getCount());

        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<NoticeTemporaryChatActivity> controller =
                Robolectric.buildActivity(NoticeTemporaryChatActivity.class).setup();
        NoticeTemporaryChatActivity chatsScreen = controller.get();
        settle();
        assertEquals(100, list(chatsScreen).getCount());
        nextPageAfterFailure(chatsScreen);
        assertEquals(101, list(chatsScreen).getCount());
        // opening an unread notice marks it read, and the reload shows page 1 once
        list(chatsScreen).performItemClick(row(chatsScreen, 0), 0, 0);
        settle();
        assertEquals(100, list(chatsScreen).getCount());
        // back from a chat after a pull to page 2
        pull(chatsScreen, PullToRefreshBase.Mode.PULL_FROM_END);
        // Pause and resume stand in for coming back from the chat, and the reload again shows only
        // page 1.
        controller.pause().resume();
        settle();
        assertEquals(100, list(chatsScreen).getCount());
    }

    /** A row of another kind of notice shows its own texts, not those the recycled row showed before. */
    @Test
    public void chatRoomRowOfAnotherType() {
        List<NoticeEntity.ContentBean> beans = new ArrayList<>();
        // a room's answer to an application, then a notice of another type in the row it leaves
        for (String[] v : new String[][]{{"20", "30", "读书会", "已同意你进入聊天室"},
                {"10", "", "观影团", "聊天室公告已更新"}}) {
            NoticeEntity.ContentBean bean = new NoticeEntity.ContentBean();
            bean.setType(v[0]);
            bean.setStatus(v[1]);
            bean.setDestName(v[2]);
            bean.setContent(v[3]);
            beans.add(bean);
        }
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        NoticeChatRoomAdapter adapter = new NoticeChatRoomAdapter(parent.getContext(), beans);
        // The row built for position 0 is passed as convertView for position 1, so the second
        // notice is drawn into a recycled row.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        assertEquals("观影团", text(row, R.id.tv_name));
        assertEquals("聊天室公告已更新", text(row, R.id.tv_request_room_content));
    }
}
