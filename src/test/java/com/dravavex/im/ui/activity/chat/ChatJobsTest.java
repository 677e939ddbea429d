package com.dravavex.im.ui.activity.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravavex.im.AppTestSupport;
import com.dravavex.im.CallReceiver;
import com.dravavex.im.R;
import com.dravavex.im.easeui.ui.EaseShowBigImageActivity;
import com.dravavex.im.ui.activity.ForwardDetailActivity;
import com.dravavex.im.ui.activity.contacts.OthersCardActivity;
import com.dravavex.im.ui.activity.msg.NewGroupActivity;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.dravavex.im.easeui.model.EaseAtMessageHelper;
import com.dravavex.im.ui.ImMessageManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.dravavex.im.AppTestSupport.QUIET;
import static com.dravavex.im.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen's jobs, driven through ChatActivity as its callers open it. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Every account here shares this password, and fromPeer uses it to switch the client between
     * the peer and me.
     */
    private static final String PWD = "abc123";
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Set by peerAndMe and read by fromPeer, group and befriend, so these fields hold nothing
     * useful until that call.
     */
    private String me;
    private String mePhone;

    /** Registers a peer and logs a new user in; returns the peer's id. */
    private String peerAndMe() {
        // The peer is registered first but only me is logged in, so the screen under test acts as
        // 甲.
        String peer = AppTestSupport.register(AppTestSupport.newPhone(), PWD, "乙");
        mePhone = AppTestSupport.newPhone();
        me = AppTestSupport.register(mePhone, PWD, "甲");
        AppTestSupport.login(mePhone, PWD);
        return peer;
    }

    /**
     * The tests use chatType 1 for a one-to-one chat, 2 for a group and 3 for a chat room, and
     * open waits on settle before returning the screen.
     */
    private static ChatActivity open(String id, int chatType) {
        Intent intent = new Intent(app(), ChatActivity.class)
                .putExtra("userId", id).putExtra("chatType", chatType);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        settle();
        return chat;
    }

    private static void click(Activity activity, String text) {
        // Fails the test when no view under the window shows the given text, so a renamed label
        // surfaces here first.
        assertTrue("no view with " + text, AppTestSupport.click(activity.getWindow().getDecorView(), text));
        settle();
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        settle();
    }

    /** Row i of the message list, as the list builds it. */
    private static View row(Activity chat, int i) {
        ListView list = (ListView) chat.findViewById(R.id.message_list);
        // Builds the row from the adapter instead of reading the ListView's children, so index i
        // maps straight to the i-th item of the adapter's data.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View view) {
        StringBuilder out = new StringBuilder();
        // Only visible TextViews add text, one line each, in depth-first order, which keeps
        // assertions to what the screen actually shows.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        // The instanceof test in the loop condition stops the loop before any cast when the view
        // is not a group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static String rows(Activity chat) {
        StringBuilder out = new StringBuilder();
        ListView list = (ListView) chat.findViewById(R.id.message_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(text(row(chat, i)));
        }
        return out.toString();
    }

    /** Answers the screen the chat started for a result. */
    private static void answer(Activity chat, Intent result) {
        // Takes the most recent startActivityForResult intent, so this must follow the click that
        // opened the picker, and each click is answered once.
        Intent asked = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(asked, Activity.RESULT_OK, result);
        settle();
    }

    private static File file(String name) throws Exception {
        // Writes three bytes into the app's cache directory; the content does not matter, only
        // that a real file exists at the path.
        File file = new File(app().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        return file;
    }

    /** The peer sends me a text from its own device; the chat client tells my listeners. */
    private void fromPeer(String peer, String text, boolean burn) {
        // The message is built as a send addressed to me, and it becomes an arrival for me only
        // because fromPeer sends it while the client is logged in as the peer.
        EMMessage message = EMMessage.createTxtSendMessage(text, me);
        if (burn) {
            // fire_flag is the attribute the burn-after-reading test reads on both sent and
            // received messages.
            message.setAttribute("fire_flag", true);
        }
        fromPeer(peer, message);
    }

    private void fromPeer(String peer, EMMessage message) {
        // The order is login as peer, send, then login as me, because the later assertions read
        // conversations while me is logged in.
        EMClient.getInstance().login(peer, PWD, QUIET);
        EMClient.getInstance().chatManager().sendMessage(message);
        EMClient.getInstance().login(me, PWD, QUIET);
        settle();
    }

    private static EMConversation conversation(String id) {
        return EMClient.getInstance().chatManager().getConversation(id);
    }

    /** Kind and direction of each message stored in the conversation. */
    private static String kinds(String id) {
        List<String> kinds = new ArrayList<>();
        for (EMMessage m : conversation(id).getAllMessages()) {
            // Each entry is type/direction, with +big inserted when em_is_big_expression is set,
            // for example TXT+big/SEND for the emoji-menu message.
            kinds.add(m.getType() + (m.getBooleanAttribute("em_is_big_expression", false) ? "+big/" : "/") + m.direct());
        }
        return kinds.toString();
    }

    @Test
    public void oneToOneChatSendsEveryKindAndShowsArrivals() throws Exception {
        String peer = peerAndMe();
        // The steps below send one kind each through the screen's own controls, in the order the
        // final kinds list expects.
        ChatActivity chat = open(peer, 1);
        send(chat, "你好");

        // Opens the face panel, then taps position 1 of the first emoji grid, which the kinds list
        // shows stored as a big-expression text.
        chat.findViewById(R.id.btn_face).performClick();
        ((GridView) ((ViewGroup) chat.findViewById(R.id.emojicon_menu)).getChildAt(0)).performItemClick(null, 1, 1);

        click(chat, "相册");
        // The album pick answers with a file URI, and the screen stores it as an image message.
        answer(chat, new Intent().setData(Uri.fromFile(file("p.jpg"))));

        chat.findViewById(R.id.btn_set_mode_voice).performClick();
        long down = SystemClock.uptimeMillis();
        View speak = chat.findViewById(R.id.btn_press_to_speak);
        // The press is held 3000 ms between ACTION_DOWN and ACTION_UP, and the row later shows it
        // as [语音] 3".
        speak.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        speak.dispatchTouchEvent(MotionEvent.obtain(down, down + 3000, MotionEvent.ACTION_UP, 1, 1, 0));

        String video = file("v.mp4").getAbsolutePath();
        // The shadow retriever knows only what is registered here for the path: a 64x64 size, a
        // 2000 ms duration and a frame at 1000000 microseconds (one second).
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(video, 1000000, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        click(chat, "视频");
        // The dur extra of 2 seconds is what the row renders as 00:02.
        answer(chat, new Intent().putExtra("path", video).putExtra("dur", 2));

        click(chat, "文件");
        answer(chat, new Intent().setData(Uri.fromFile(file("报告.pdf"))));

        // Before 位置 is tapped, the test grants fine location, enables GPS and sets a last known
        // fix at 31.5, 121.25.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) chat.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.5);
        here.setLongitude(121.25);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        click(chat, "位置");

        fromPeer(peer, "在吗", false);

        // The seven sent kinds come in the order of the steps above, then the peer's text is the
        // only RECEIVE.
        assertEquals("[TXT/SEND, TXT+big/SEND, IMAGE/SEND, VOICE/SEND, VIDEO/SEND, FILE/SEND, LOCATION/SEND, TXT/RECEIVE]",
                kinds(peer));
        String shown = rows(chat);
        assertTrue(shown, shown.contains("你好") && shown.contains("[语音] 3\"") && shown.contains("[视频] 00:02")
                && shown.contains("[文件] 报告.pdf") && shown.contains("[位置] ") && shown.contains("在吗"));
    }

    @Test
    public void groupChatMentionsAPickedMemberAndCarriesTheSendersRank() throws Exception {
        String peer = peerAndMe();
        String gid = group(peer);
        // chatType 2 opens the group created just above, where the peer is a member.
        ChatActivity chat = open(gid, 2);
        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        // Typing @ with the cursor after it makes the screen start PickAtUserActivity for a
        // result, which the next line reads.
        input.setText("@");
        input.setSelection(1);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The picker is built from the chat's own request, and position 1 is the member whose id
        // the at-list below is expected to hold, the peer.
        PickAtUserActivity picker = Robolectric.buildActivity(PickAtUserActivity.class, pick).setup().get();
        ((ListView) picker.findViewById(R.id.lv_at_user_list)).performItemClick(null, 1, 1);
        // The picker's own result code and intent are handed back to the chat, as the system would
        // on finish.
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        chat.findViewById(R.id.btn_send).performClick();
        settle();

        EMMessage sent = conversation(gid).getLastMessage();
        assertEquals(EMMessage.ChatType.GroupChat, sent.getChatType());
        assertEquals(new JSONArray().put(peer).toString(), sent.getJSONArrayAttribute("em_at_list").toString());
        // orgname carries the sender's rank in the group, and the creator's rank is 群主.
        assertEquals("群主", sent.getStringAttribute("orgname", null));

        // A group the user is not in: no member role, so no details button.
        String otherPhone = AppTestSupport.newPhone();
        AppTestSupport.register(otherPhone, PWD, "丁");
        // The group is created by another account, so me has no member role in it.
        String strange = AppTestSupport.call(otherPhone, "/im/group/create.json", "name", "别人的群").getString("data");
        assertEquals(View.GONE, open(strange, 2).findViewById(R.id.right_layout).getVisibility());
    }

    /** A group of mine that the peer has joined. */
    private String group(String peer) throws Exception {
        String gid = AppTestSupport.call(mePhone, "/im/group/create.json", "name", "周末群").getString("data");
        AppTestSupport.call(mePhone, "/im/group/member/join.json", "groupId", gid, "memberIds", peer);
        return gid;
    }

    /**
     * Builds a text aimed at a group or room id, with the chat type set explicitly to match the
     * target.
     */
    private static EMMessage to(String id, EMMessage.ChatType type) {
        EMMessage message = EMMessage.createTxtSendMessage("欢迎新朋友", id);
        message.setChatType(type);
        return message;
    }

    @Test
    public void avatarLongPressInAGroupMentionsThatMember() throws Exception {
        String peer = peerAndMe();
        String gid = group(peer);
        ChatActivity chat = open(gid, 2);
        fromPeer(peer, to(gid, EMMessage.ChatType.GroupChat));
        // Long-pressing the sender's avatar is expected to put an @mention of that member into the
        // input, which the next send carries.
        row(chat, 0).findViewById(R.id.iv_userhead).performLongClick();
        chat.findViewById(R.id.btn_send).performClick();
        // Checked from the peer's side: the last group message must count as mentioning the
        // logged-in user.
        EMClient.getInstance().login(peer, PWD, QUIET);
        assertTrue(EaseAtMessageHelper.get().isAtMeMsg(conversation(gid).getLastMessage()));
    }

    @Test
    public void cardSentInAGroupOrRoomReachesTheOtherMembers() throws Exception {
        String friendPhone = AppTestSupport.newPhone();
        String friend = AppTestSupport.register(friendPhone, PWD, "丙");
        AppTestSupport.call(friendPhone, "/im/user/set/openable.json", "openable", "1");
        String peer = peerAndMe();
        befriend(friendPhone, friend);
        // A group and a chat room, matched by index to open(chats[i], i + 2), so chatType 2 and
        // then 3.
        String[] chats = {group(peer), AppTestSupport.backend().createRoom(peer, "闲聊室", 1, "", "")};
        for (int i = 0; i < 2; i++) {
            click(open(chats[i], i + 2), "名片");
            pickFirstContact();
            // Confirms the send dialog that picking a contact raised.
            ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        }
        EMClient.getInstance().login(peer, PWD, QUIET);
        for (String id : chats) {
            // From the peer's side, each chat's last message carries the friend's id in its userId
            // attribute.
            assertEquals(friend, conversation(id).getLastMessage().getStringAttribute("userId", null));
        }
    }

    @Test
    public void roomRowsShowTheNicknameOfAMemberNeverLookedUp() {
        String peer = peerAndMe();
        String room = AppTestSupport.backend().createRoom(peer, "闲聊室", 1, "", "");
        ChatActivity chat = open(room, 3);
        fromPeer(peer, to(room, EMMessage.ChatType.ChatRoom));
        // Reads the list's first laid-out child rather than an adapter row, so the text is what
        // the screen showed for a sender it had not looked up before: nickname line, then message.
        String shown = text(((ListView) chat.findViewById(R.id.message_list)).getChildAt(0));
        assertTrue(shown, shown.endsWith("\n乙\n欢迎新朋友\n"));
    }

    @Test
    public void chatRoomJoinsSendsAndOffersNoMenu() {
        String peer = peerAndMe();
        String room = AppTestSupport.backend().createRoom(peer, "闲聊室", 1, "", "");
        ChatActivity chat = open(room, 3);
        send(chat, "大家好");
        assertEquals(EMMessage.ChatType.ChatRoom, conversation(room).getLastMessage().getChatType());
        // Opening a room with chatType 3 is expected to join me to it, as its member list shows.
        assertTrue(EMClient.getInstance().chatroomManager().getChatRoom(room).getMemberList().contains(me));
        row(chat, 0).findViewById(R.id.bubble).performLongClick();
        // A null latest popup means the long-press on a room message raised no menu.
        assertEquals(null, shadowOf(app()).getLatestPopupWindow());
        assertTrue(rows(chat).contains("大家好"));
    }

    /** The call screen the app started last, shown (the test closes it as the system would). */
    private static <T extends CallActivity> ActivityController<T> callScreen(Class<T> type) {
        // Call screens are started with startActivity, not for a result, and the test builds the
        // activity itself from the started intent.
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup();
    }

    @Test
    public void callsArriveThroughTheReceiverAndStartFromTheCallRow() {
        String peer = peerAndMe();
        Application app = app();
        // ImHelper registers CallReceiver once per process, on the first test's application: so here too.
        String action = EMClient.getInstance().callManager().getIncomingCallBroadcastAction();
        // Registers only when no receiver in this application already matches the action, so one
        // CallReceiver handles it.
        if (!shadowOf(app()).hasReceiverForIntent(new Intent(action))) {
            app.registerReceiver(new CallReceiver(), new IntentFilter(action));
        }
        // The client broadcasts the incoming-call action, and the receiver is expected to start
        // VoiceCallActivity for type voice.
        EMClient.getInstance().callManager().incomingCall(app, peer, "voice");
        settle();
        ActivityController<VoiceCallActivity> voice = callScreen(VoiceCallActivity.class);
        voice.get().findViewById(R.id.btn_call_answer).performClick();
        assertEquals("通话中", ((TextView) voice.get().findViewById(R.id.tv_call_state)).getText().toString());
        voice.get().findViewById(R.id.btn_call_hangup).performClick();
        settle();
        assertTrue(voice.get().isFinishing());
        // Destroyed before the next call so only one call screen is alive at a time.
        voice.destroy();

        EMClient.getInstance().callManager().incomingCall(app, peer, "video");
        settle();
        ActivityController<VideoCallActivity> video = callScreen(VideoCallActivity.class);
        video.get().findViewById(R.id.btn_call_reject).performClick();
        settle();
        video.destroy();

        ChatActivity chat = open(peer, 1);
        // Each call leaves a record row: the answered voice call with duration 00:00, then the
        // rejected video call.
        assertTrue(rows(chat), rows(chat).contains("[语音通话] 通话时长 00:00\n[视频通话] 已拒绝"));
        // Tapping the video record at row 1 starts a new outgoing video call to the peer.
        row(chat, 1).findViewById(R.id.bubble).performClick();
        video = callScreen(VideoCallActivity.class);
        assertEquals("等待对方接听...", ((TextView) video.get().findViewById(R.id.tv_call_state)).getText().toString());
        video.get().findViewById(R.id.btn_call_hangup).performClick();
        settle();
        video.destroy();
        EMMessage record = conversation(peer).getLastMessage();
        // Hanging up before the peer answers stores 已取消, and is_video_call marks the record as a
        // video call.
        assertEquals("已取消", ((EMTextMessageBody) record.getBody()).getMessage());
        assertTrue(record.getBooleanAttribute("is_video_call", false));
    }

    @Test
    public void imMessageManagerCreatesAndSendsWhatEachCallNames() throws Exception {
        String peer = peerAndMe();
        String gid = AppTestSupport.call(mePhone, "/im/group/create.json", "name", "工作群").getString("data");
        AppTestSupport.call(mePhone, "/im/group/member/join.json", "groupId", gid, "memberIds", peer);
        String path = file("m.jpg").getAbsolutePath();
        ImMessageManager single = new ImMessageManager(peer);
        // Each send*Message call here only builds a message; the loop below sends them, in the
        // array order the kinds list checks.
        EMMessage[] made = {single.sendTextMessage("早"), single.sendBigExpressionMessage("微笑", "ee_1"),
                single.sendVoiceMessage(path, 2), single.sendImageMessage(path), single.sendLocationMessage(1, 2, "某地"),
                single.sendVideoMessage(path, path, 3), single.sendFileMessage(path)};
        for (EMMessage m : made) {
            single.sendMessage(m);
        }
        assertEquals("[TXT/SEND, TXT+big/SEND, VOICE/SEND, IMAGE/SEND, LOCATION/SEND, VIDEO/SEND, FILE/SEND]", kinds(peer));
        // Deleting one of the seven messages by its id leaves six in the conversation.
        single.deleteSingleMessage(made[0].getMsgId());
        assertEquals(6, conversation(peer).getAllMsgCount());

        // The second constructor argument, 2, addresses the group, as chatType does for open.
        ImMessageManager group = new ImMessageManager(gid, 2);
        EaseAtMessageHelper.get().addAtUser(peer);
        String text = "@" + EaseAtMessageHelper.getAtName(peer) + " 开会";
        // A single-chat manager returns null for an @message.
        assertEquals(null, single.sendAtMessage(text));
        EMMessage at = group.sendTextMessage(text);
        group.sendMessage(at);
        assertEquals(EMMessage.ChatType.GroupChat, conversation(gid).getLastMessage().getChatType());
        // The at-list holds only the peer, the one user added through addAtUser.
        assertEquals(new JSONArray().put(peer).toString(), at.getJSONArrayAttribute("em_at_list").toString());
        EMMessage cmd = group.sendCMDMessage("REVOKE_FLAG");
        group.sendMessage(cmd);
        assertEquals(EMMessage.Status.SUCCESS, cmd.status());
        assertEquals(gid, cmd.getTo());
        // EaseAtMessageHelper is reached through get(), so its pending mention list is cleared
        // here to keep it out of later tests.
        EaseAtMessageHelper.get().cleanToAtUserList();
    }

    /** Long-presses row i and picks an item of the menu that pops up. */
    private static void menu(Activity chat, int i, String item) {
        // The long-press opens the message menu as a popup, and the item is found by its visible
        // text inside that popup.
        row(chat, i).findViewById(R.id.bubble).performLongClick();
        assertTrue("no view with " + item, AppTestSupport.click(shadowOf(app()).getLatestPopupWindow().getContentView(), item));
        settle();
    }

    private static List<String> texts(String id) {
        List<String> out = new ArrayList<>();
        for (EMMessage m : conversation(id).getAllMessages()) {
            // Casts every body to a text body, so this is only used on conversations that hold
            // text messages alone.
            out.add(((EMTextMessageBody) m.getBody()).getMessage());
        }
        return out;
    }

    private void befriend(String phone, String id) {
        // Each side sends a join to the other through the backend.
        AppTestSupport.call(mePhone, "/im/buddy/join.json", "buddyId", id);
        AppTestSupport.call(phone, "/im/buddy/join.json", "buddyId", me);
    }

    /** Opens the contact picker the chat started and taps its first contact. */
    private static NewGroupActivity pickFirstContact() {
        // The chat starts NewGroupActivity with startActivity, and the picker is built from that
        // intent; position 1 is the row the tests treat as the first contact.
        NewGroupActivity picker = Robolectric.buildActivity(NewGroupActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        settle();
        ((ListView) picker.findViewById(R.id.blacklist)).performItemClick(null, 1, 1);
        settle();
        return picker;
    }

    @Test
    public void messageMenuCopiesCollectsDeletesAndRecalls() throws Exception {
        String peer = peerAndMe();
        ChatActivity chat = open(peer, 1);
        send(chat, "第一条");
        send(chat, "第二条");
        send(chat, "第三条");
        menu(chat, 0, "复制");
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the row's text on the system clipboard.
        assertEquals("第一条", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu(chat, 0, "收藏");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        String listed = AppTestSupport.call(mePhone, "/im/favorite/find.json").toString();
        // The favorite is checked on the backend listing: content is the text and genre is 30.
        assertTrue(listed, listed.contains("\"content\":\"第一条\"") && listed.contains("\"genre\":\"30\""));
        menu(chat, 1, "删除");
        // After 删除 removes row 1 (第二条), row 1 is 第三条, so the recall acts on the third message and
        // leaves the notice in its place.
        menu(chat, 1, "撤销");
        assertEquals("[第一条, 甲撤回了一条消息]", texts(peer).toString());
        assertTrue(rows(chat).contains("甲撤回了一条消息"));

        // A received message cannot be recalled.
        fromPeer(peer, "收到", false);
        // Row 2 is the peer's message, after 第一条 and the recall notice.
        row(chat, 2).findViewById(R.id.bubble).performLongClick();
        String items = text(shadowOf(app()).getLatestPopupWindow().getContentView());
        // The menu for a received row still offers 转发 but not 撤销.
        assertTrue(items, items.contains("转发") && !items.contains("撤销"));
    }

    @Test
    public void forwardGoesThroughTheContactPickerAndItsDialog() throws Exception {
        String friendPhone = AppTestSupport.newPhone();
        String friend = AppTestSupport.register(friendPhone, PWD, "丙");
        String peer = peerAndMe();
        befriend(friendPhone, friend);
        ChatActivity chat = open(peer, 1);
        send(chat, "转给你看");
        menu(chat, 0, "转发");
        NewGroupActivity picker = pickFirstContact();
        // ll_right_ui confirms the picked contact and raises the dialog with the note field.
        picker.findViewById(R.id.ll_right_ui).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.submit_text)).setText("看看这个");
        dialog.findViewById(R.id.submit).performClick();
        settle();
        // The friend's conversation holds the forwarded text, then the note as a second message.
        assertEquals("[转给你看, 看看这个]", texts(friend).toString());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aForwardNoteThatMentionsAGroupMemberReachesTheFriend() throws Exception {
        String friendPhone = AppTestSupport.newPhone();
        String friend = AppTestSupport.register(friendPhone, PWD, "丙");
        String peer = peerAndMe();
        befriend(friendPhone, friend);
        String gid = group(peer);
        ChatActivity chat = open(gid, 2);
        fromPeer(peer, to(gid, EMMessage.ChatType.GroupChat));
        row(chat, 0).findViewById(R.id.iv_userhead).performLongClick();
        // The mention left in the input by the avatar long-press is copied into the note before
        // the forward starts.
        String note = ((EditText) chat.findViewById(R.id.et_sendmessage)).getText() + "说得对";
        menu(chat, 0, "转发");
        pickFirstContact().findViewById(R.id.ll_right_ui).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.submit_text)).setText(note);
        dialog.findViewById(R.id.submit).performClick();
        settle();
        assertEquals("[欢迎新朋友, " + note + "]", texts(friend).toString());
        EaseAtMessageHelper.get().cleanToAtUserList();
    }

    @Test
    public void businessCardIsSentToTheChatAndOpensTheCard() throws Exception {
        String friendPhone = AppTestSupport.newPhone();
        String friend = AppTestSupport.register(friendPhone, PWD, "丙");
        AppTestSupport.call(friendPhone, "/im/user/set/openable.json", "openable", "1");
        // The backend name is 王丙 while the registered nickname is 丙; the chat row shows 丙 and the
        // card screen shows 王丙.
        AppTestSupport.call(friendPhone, "/im/user/set/name.json", "name", "王丙");
        String peer = peerAndMe();
        befriend(friendPhone, friend);
        ChatActivity chat = open(peer, 1);
        click(chat, "名片");
        pickFirstContact();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        settle();
        EMMessage card = conversation(peer).getLastMessage();
        // mingpian marks the message as a card.
        assertTrue(card.getBooleanAttribute("mingpian", false));
        assertEquals(friend, card.getStringAttribute("userId", null));
        View row = row(chat, 0);
        assertTrue(text(row).startsWith("丙\n"));
        ((ViewGroup) row).getChildAt(0).performClick();
        // Tapping the row's first child, the card, starts OthersCardActivity for the friend's id.
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(OthersCardActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(friend, open.getStringExtra("userId"));
        OthersCardActivity shown = Robolectric.buildActivity(OthersCardActivity.class, open).setup().get();
        settle();
        // Advances the main looper by one second, so work the card screen posted with a delay has
        // run before its text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppTestSupport.screenText(shown), AppTestSupport.screenText(shown).contains("王丙"));
    }

    @Test
    public void burnAfterReadingIsMarkedHiddenUntilOpenedAndThenRemoved() {
        String peer = peerAndMe();
        ChatActivity chat = open(peer, 1);
        // With burn mode on, the next send carries fire_flag and its row offers no menu on
        // long-press.
        click(chat, "阅后即焚");
        send(chat, "悄悄话");
        assertTrue(conversation(peer).getLastMessage().getBooleanAttribute("fire_flag", false));
        row(chat, 0).findViewById(R.id.bubble).performLongClick();
        assertEquals(null, shadowOf(app()).getLatestPopupWindow());

        fromPeer(peer, "看完就删", true);
        // An unopened burn message shows only a placeholder until its bubble is tapped.
        assertEquals("[阅后即焚] 点击查看\n", text(row(chat, 1).findViewById(R.id.bubble)));
        row(chat, 1).findViewById(R.id.bubble).performClick();
        assertEquals("看完就删\n", text(row(chat, 1).findViewById(R.id.bubble)));
        // Three seconds after opening, the received burn message is gone from the conversation,
        // while my own sent one stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("[悄悄话]", texts(peer).toString());
    }

    @Test
    public void strangerBarBlocksAndUnblocksThroughTheBackend() {
        String peer = peerAndMe();
        ChatActivity chat = open(peer, 1);
        // The stranger bar msg_tab_01 is visible for a peer who is not a contact.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.msg_tab_01).getVisibility());
        chat.findViewById(R.id.ll_shield_person).performClick();
        // Blocking goes through a confirm dialog, and the result shows in three places: the
        // client's blacklist, the button text and the backend's blacklist.
        AppTestSupport.clickInDialog("屏蔽此人");
        assertTrue(EMClient.getInstance().contactManager().getBlackListUsernames().contains(peer));
        assertEquals("取消屏蔽", ((TextView) chat.findViewById(R.id.shield_text)).getText().toString());
        assertTrue(AppTestSupport.call(mePhone, "/im/blacklist/find.json").toString().contains(peer));

        // A second tap unblocks without a dialog, and reverses the block on the client and on the
        // button.
        chat.findViewById(R.id.ll_shield_person).performClick();
        settle();
        assertTrue(!EMClient.getInstance().contactManager().getBlackListUsernames().contains(peer));
        assertEquals("屏蔽此人", ((TextView) chat.findViewById(R.id.shield_text)).getText().toString());
    }

    @Test
    public void temporaryChatWithSomeoneNotStoredYetShowsTheBarAndBlocks() {
        String peer = peerAndMe();
        // No chatType extra is set here, and isTemporary carries its own name as its value.
        Intent intent = new Intent(app(), ChatActivity.class).putExtra("userId", peer).putExtra("isTemporary", "isTemporary");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.msg_tab_01).getVisibility());
        chat.findViewById(R.id.ll_shield_person).performClick();
        AppTestSupport.clickInDialog("屏蔽此人");
        assertTrue(EMClient.getInstance().contactManager().getBlackListUsernames().contains(peer));
    }

    @Test
    public void bubblesAndForwardPreviewsOpenTheDetailScreens() throws Exception {
        String peer = peerAndMe();
        // Both messages are sent through the client before the screen opens, so rows 0 and 1 are
        // the image and the location.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createImageSendMessage(file("b.jpg").getAbsolutePath(), false, peer));
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createLocationSendMessage(31.5, 121.25, "外滩", peer));
        ChatActivity chat = open(peer, 1);
        row(chat, 0).findViewById(R.id.bubble).performClick();
        Intent big = shadowOf(app()).getNextStartedActivity();
        EaseShowBigImageActivity viewer = Robolectric.buildActivity(EaseShowBigImageActivity.class, big).setup().get();
        // The big-image viewer has one page, for the single image in the conversation.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());

        row(chat, 1).findViewById(R.id.bubble).performClick();
        Intent where = shadowOf(app()).getNextStartedActivity();
        ForwardDetailActivity map = Robolectric.buildActivity(ForwardDetailActivity.class, where).setup().get();
        assertEquals("外滩", ((TextView) map.findViewById(R.id.info_address)).getText().toString());
        // The first overlay on the map is expected to be a marker at the sent position, checked by
        // its longitude, 121.25.
        MarkerOptions marker = (MarkerOptions) ((MapView) map.findViewById(R.id.map_view)).getMap().getOverlays().get(0);
        assertEquals(121.25, marker.getPosition().longitude, 0.0001);

        EMMessage[] previews = {EMMessage.createTxtSendMessage("原文", peer),
                EMMessage.createImageSendMessage(file("c.jpg").getAbsolutePath(), false, peer),
                EMMessage.createVideoSendMessage(file("d.mp4").getAbsolutePath(), file("e.jpg").getAbsolutePath(), 5, peer)};
        // The view expected visible for each preview, in order: text, image, video; every other
        // type view must be gone.
        int[] shown = {R.id.txt_type, R.id.img_type, R.id.void_type};
        for (int i = 0; i < previews.length; i++) {
            Bundle bundle = new Bundle();
            // The message itself is handed to the detail screen as the parcelable extra msg.
            bundle.putParcelable("msg", previews[i]);
            ForwardDetailActivity detail = Robolectric.buildActivity(ForwardDetailActivity.class,
                    new Intent(app(), ForwardDetailActivity.class).putExtras(bundle)).setup().get();
            for (int id : new int[]{R.id.txt_type, R.id.loc_type, R.id.img_type, R.id.void_type}) {
                assertEquals(id == shown[i] ? View.VISIBLE : View.GONE, detail.findViewById(id).getVisibility());
            }
            if (i == 0) {
                assertEquals("原文", ((TextView) detail.findViewById(R.id.content)).getText().toString());
            }
        }
    }
}
