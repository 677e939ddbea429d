/*
 * Covers the chat room screens under Robolectric against the backend reached through
 * AppTestSupport: details, member list, deleting and muting members, setting the notice, searching
 * rooms and applying to join. details() creates a room with an owner and one member and opens
 * RoomDetailsActivity from the chat's right_layout click. It also fills room, ownerPhone and
 * memberId, which later steps of the same test read, so it must run first. Screens started by a
 * click are built by hand from the captured Intent, and results go back with receiveResult.
 * failing() replaces the OkHttp client for the rest of a test, so that one path throws.
 */
package com.dravavex.im.ui.activity.room;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.okhttp.netrequest.OkHttpUtils;
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.activity.msg.NoticeChatRoomActivity;
import com.dravavex.im.ui.model.RoomInfoBean;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dravavex.im.AppTestSupport.backend;
import static com.dravavex.im.AppTestSupport.call;
import static com.dravavex.im.AppTestSupport.login;
import static com.dravavex.im.AppTestSupport.newPhone;
import static com.dravavex.im.AppTestSupport.register;
import static com.dravavex.im.AppTestSupport.schemeOf;
import static com.dravavex.im.AppTestSupport.screenText;
import static com.dravavex.im.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoomJobsTest {

    /**
     * Set by details(); they stay null in tests that do not call it.
     */
    private String room;
    private String ownerPhone;
    private String memberId;

    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    private static Intent next(Activity from) {
        // getNextStartedActivity() takes the Intent off Robolectric's queue, while
        // peekNextStartedActivity() leaves it there.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Logs in and opens the room's chat, which joins it in the chat client. */
    private ChatActivity chat(String phone) {
        login(phone, "abc123");
        // chatType 3 with the room id as "userId" opens the room's chat.
        return open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("chatType", 3).putExtra("userId", room), ChatActivity.class);
    }

    /**
     * An open room by a new owner, which a member joins (on the backend and in its chat); then the owner or the
     * member opens the room's details from its chat.
     */
    private RoomDetailsActivity details(boolean asOwner) throws Exception {
        ownerPhone = newPhone();
        String memberPhone = newPhone();
        // The room is created with 1, the open room that the details() comment describes, and
        // owned by the owner's new id.
        room = backend().createRoom(register(ownerPhone, "abc123", "房主"), "议事厅", 1, "", "");
        memberId = register(memberPhone, "abc123", "甲员");
        call(memberPhone, "/im/room/member/join.json", "roomId", room, "memberIds", memberId);
        // The member opens the chat first. When asOwner is set, the owner logs in and opens it
        // last, so the details screen belongs to that session.
        ChatActivity chat = chat(memberPhone);
        if (asOwner) {
            chat = chat(ownerPhone);
        }
        chat.findViewById(R.id.right_layout).performClick();
        return open(next(chat), RoomDetailsActivity.class);
    }

    /** From now on the app's requests to this path fail, as over a dropped connection. */
    private static void failing(final String path) {
        // The wrapped client sends every other path on. Only an exact match of the encoded path
        // throws, and the client is not restored.
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().equals(path)) {
                throw new IOException("connection dropped");
            }
            return chain.proceed(chain.request());
        }).build());
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_head_title)).getText().toString();
    }

    private static AdapterView<?> grid(Activity screen) {
        return screen.findViewById(R.id.nsgv_gridview);
    }

    private static String nickname(AdapterView<?> grid, int position) {
        return ((GroupMemberBean) grid.getAdapter().getItem(position)).getNickname();
    }

    @Test
    public void detailsShowTheRoomAndItsMembers() throws Exception {
        RoomDetailsActivity details = details(true);
        // The count 2 is the owner plus the one member.
        assertEquals("聊天室信息(2)", title(details));
        assertTrue(screenText(details).contains("议事厅"));
        // The owner sees three cells: owner, member and a delete cell after them.
        assertEquals(3, grid(details).getAdapter().getCount());
        assertEquals("房主", nickname(grid(details), 0));
        // The delete cell is drawn into the member's recycled cell and must show an empty
        // nickname, not the member's old one.
        View memberCell = grid(details).getAdapter().getView(1, null, grid(details));
        TextView deleteName = grid(details).getAdapter().getView(2, memberCell, grid(details)).findViewById(R.id.tv_nickname);
        assertEquals("", deleteName.getText().toString());

        RoomMemberListActivity list = open(new Intent(details, RoomMemberListActivity.class)
                .putExtra("roomId", room).putExtra("status", "10"), RoomMemberListActivity.class);
        assertEquals("聊天室信息(2)", title(list));
        assertEquals("甲员", nickname(grid(list), 1));
    }

    @Test
    public void ownerDeletesAMember() throws Exception {
        RoomDetailsActivity details = details(true);
        // Position 2 is the delete cell, which opens the delete screen for a result.
        grid(details).performItemClick(null, 2, 0);
        Intent intent = next(details);
        RoomDeleteMemberActivity delete = open(intent, RoomDeleteMemberActivity.class);
        ListView list = delete.findViewById(R.id.blacklist);
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 0);
        delete.findViewById(R.id.ll_right_ui).performClick();
        settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
        // The OK result is passed back by hand, and the details screen reloads to a count of 1.
        shadowOf(details).receiveResult(intent, Activity.RESULT_OK, new Intent());
        settle();
        assertEquals("聊天室信息(1)", title(details));
        // Removal is checked on the backend's member list and in the chat client's room.
        assertEquals(1, call(ownerPhone, "/im/room/member/all.json", "roomId", room).getJSONObject("data").getJSONArray("content").length());
        assertFalse(EMClient.getInstance().chatroomManager().getChatRoom(room).getMemberList().contains(memberId));
    }

    @Test
    public void ownerMutesAMember() throws Exception {
        RoomDetailsActivity details = details(true);
        details.findViewById(R.id.rl_room_gag).performClick();
        RoomBannedActivity banned = open(next(details), RoomBannedActivity.class);
        ExpandableListView sections = banned.findViewById(R.id.elv_member_list);
        // Child 0 of group 2 is the member. getFlatListPosition turns the packed position into the
        // flat position that performItemClick expects.
        assertEquals(memberId, ((GroupMemberBean) sections.getExpandableListAdapter().getChild(2, 0)).getId());
        sections.performItemClick(null, sections.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
        banned.findViewById(R.id.ll_right_ui).performClick();
        // Settled twice; the test needs both passes before the toast and finish are seen.
        settle();
        settle();
        assertEquals("禁言成功", ShadowToast.getTextOfLatestToast());
        assertTrue(banned.isFinishing());
        // The mute list holds exactly the member's id.
        assertEquals("[" + memberId + "]", EMClient.getInstance().chatroomManager().getChatRoom(room).getMuteList().toString());

        banned = open(new Intent(details, RoomBannedActivity.class).putExtra("roomId", room), RoomBannedActivity.class);
        sections = banned.findViewById(R.id.elv_member_list);
        // On a fresh screen, clicking the muted member unmutes them with no confirm click, and
        // again two settles come before the toast.
        sections.performItemClick(null, sections.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
        settle();
        settle();
        assertEquals("解除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", EMClient.getInstance().chatroomManager().getChatRoom(room).getMuteList().toString());
    }

    /** Without the room's info (its request failed) the notice row opens nothing, and the screen stays. */
    @Test
    public void noticeRowWaitsForTheRoomInfo() throws Exception {
        RoomDetailsActivity details = details(true);
        // From here on the room info request fails, so the screen opened next has no room info.
        failing("/im/room/info.json");
        details = open(new Intent(details, RoomDetailsActivity.class).putExtra("roomId", room), RoomDetailsActivity.class);
        // assertSame on the peeked Intent shows that the click started no new activity.
        Intent before = shadowOf(details).peekNextStartedActivity();
        details.findViewById(R.id.rl_room_notice_ui).performClick();
        assertSame(before, shadowOf(details).peekNextStartedActivity());
    }

    @Test
    public void ownerSetsTheNotice() throws Exception {
        RoomDetailsActivity details = details(true);
        details.findViewById(R.id.rl_room_notice_ui).performClick();
        Intent intent = next(details);
        RoomSetNoticeActivity notice = open(intent, RoomSetNoticeActivity.class);
        ((EditText) notice.findViewById(R.id.et_room_notice)).setText("周五开会");
        notice.findViewById(R.id.ll_right_ui).performClick();
        settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The notice screen's own result code and Intent are handed back, and the details screen
        // shows the new text at once.
        shadowOf(details).receiveResult(intent, shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());
        assertEquals("周五开会", ((TextView) details.findViewById(R.id.tv_room_notice_context)).getText().toString());
        // A fresh details screen loads the notice from the server, which shows it was saved there.
        RoomDetailsActivity again = open(new Intent(details, RoomDetailsActivity.class).putExtra("roomId", room), RoomDetailsActivity.class);
        assertTrue(screenText(again).contains("周五开会"));
    }

    @Test
    public void searchARoomAndAskToJoinIt() throws Exception {
        String ownerPhone = newPhone(), phone = newPhone();
        String owner = register(ownerPhone, "abc123", "室主");
        register(phone, "abc123", "申请人");
        // The phone number is part of the room name, so the search key matches only this test's
        // room.
        String closed = backend().createRoom(owner, "书房" + phone, 0, "", "");
        login(phone, "abc123");
        SearchRoomActivity search = open(new Intent(RuntimeEnvironment.getApplication(), SearchRoomActivity.class), SearchRoomActivity.class);
        EditText key = search.findViewById(R.id.ed_search);
        key.setText("书房" + phone);
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        ListView found = search.findViewById(R.id.lv_search);
        assertEquals(1, found.getCount());
        assertEquals(closed, ((RoomInfoBean) found.getItemAtPosition(0)).getId());

        RoomApplyActivity apply = open(new Intent(search, RoomApplyActivity.class).putExtra("roomId", closed), RoomApplyActivity.class);
        ((EditText) apply.findViewById(R.id.ed_yzsq)).setText("想来读书");
        apply.findViewById(R.id.ll_right_ui).performClick();
        settle();
        assertEquals("申请成功,等待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(apply.isFinishing());
        assertEquals("https", schemeOf("/im/room/apply/join.json"));

        login(ownerPhone, "abc123");
        NoticeChatRoomActivity notices = open(new Intent(RuntimeEnvironment.getApplication(), NoticeChatRoomActivity.class),
                NoticeChatRoomActivity.class);
        // screenText joins the visible texts with newlines, so the whole request row is matched as
        // one block.
        assertTrue(screenText(notices).contains("申请人\n申请加入聊天室\n想来读书\n同意\n拒绝"));
    }

    private static List<String> search(SearchRoomActivity search, String key) {
        EditText field = search.findViewById(R.id.ed_search);
        field.setText(key);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        ListView found = search.findViewById(R.id.lv_search);
        List<String> names = new ArrayList<>();
        // A hidden result list yields no names, whatever its adapter still holds.
        for (int i = 0; found.getVisibility() == View.VISIBLE && i < found.getCount(); i++) {
            names.add(((RoomInfoBean) found.getItemAtPosition(i)).getName());
        }
        return names;
    }

    /** A search lists the user's own rooms for the keyword, and only that keyword's rooms, even when one call fails. */
    @Test
    public void searchListsTheKeywordsRoomsOnly() throws Exception {
        String phone = newPhone();
        String owner = register(newPhone(), "abc123", "室主");
        String me = register(phone, "abc123", "搜客");
        // Two rooms by the same owner; the searcher joins only the first.
        String mine = backend().createRoom(owner, "琴房" + phone, 1, "", "");
        backend().createRoom(owner, "画室" + phone, 1, "", "");
        call(phone, "/im/room/member/join.json", "roomId", mine, "memberIds", me);
        login(phone, "abc123");
        SearchRoomActivity search = open(new Intent(RuntimeEnvironment.getApplication(), SearchRoomActivity.class), SearchRoomActivity.class);
        // The first search lists only the room that matches its key.
        assertEquals(Arrays.asList("琴房" + phone), search(search, "琴房" + phone));

        // room/find.json now fails, and the search for the other room must still list that room.
        failing("/im/room/find.json");
        assertEquals(Arrays.asList("画室" + phone), search(search, "画室" + phone));
    }

    /** Only the owner and admins manage: a member gets no mute entry, no delete cell and no notice editing. */
    @Test
    public void membersCannotManage() throws Exception {
        RoomDetailsActivity details = details(false);
        // A member sees no mute entry and only two cells (owner and member) with no delete cell. A
        // notice click shows the toast and starts nothing.
        assertEquals(View.GONE, details.findViewById(R.id.rl_room_gag).getVisibility());
        assertEquals(2, grid(details).getAdapter().getCount());
        Intent before = shadowOf(details).peekNextStartedActivity();
        details.findViewById(R.id.rl_room_notice_ui).performClick();
        assertEquals("只有超级管理员才能设置", ShadowToast.getTextOfLatestToast());
        assertSame(before, shadowOf(details).peekNextStartedActivity());
    }
}
