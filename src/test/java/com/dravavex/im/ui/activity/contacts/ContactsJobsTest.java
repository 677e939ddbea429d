/*
 * Robolectric tests that drive the contacts screens against a backend through the AppTestSupport
 * helpers. Each test registers users, logs one in, opens activities, taps views and then checks
 * the screen text, toasts, dialogs, started intents and the JSON that call() returns from the
 * server. The fields a, b, aId and bId are shared by the helpers, and users() must run before any
 * screen that needs a logged-in 甲. PhoneBook.rows is static, so a test sets it before registering
 * the provider and before opening the screen that reads it.
 */
package com.dravavex.im.ui.activity.contacts;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravavex.im.MainActivity;
import com.dravavex.im.R;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.okhttp.netrequest.OkHttpUtils;
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.activity.me.BlackListActivity;
import com.dravavex.im.ui.activity.msg.NoticeFriendRequestActivity;
import com.dravavex.im.ui.activity.msg.QueryFriendActivity;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static com.dravavex.im.AppTestSupport.backend;
import static com.dravavex.im.AppTestSupport.call;
import static com.dravavex.im.AppTestSupport.click;
import static com.dravavex.im.AppTestSupport.clickInDialog;
import static com.dravavex.im.AppTestSupport.login;
import static com.dravavex.im.AppTestSupport.newPhone;
import static com.dravavex.im.AppTestSupport.next;
import static com.dravavex.im.AppTestSupport.open;
import static com.dravavex.im.AppTestSupport.pastDoubleTapGuard;
import static com.dravavex.im.AppTestSupport.register;
import static com.dravavex.im.AppTestSupport.screenText;
import static com.dravavex.im.AppTestSupport.settle;
import static com.dravavex.im.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner gives every test in-process activities and shadows, so intents, dialogs
 * and toasts can be read back without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets two fresh numbers from
     * newPhone and registrations never meet across tests.
     */
    private final String a = newPhone();
    private final String b = newPhone();
    /**
     * aId and bId stay null until users() runs, and several tests below never call it.
     */
    private String aId;
    private String bId;

    /** Registers 甲 and 乙 (friends on the backend when asked) and logs 甲 in. */
    private void users(boolean friends) {
        // Both users share the password "abc123", which every later login() call repeats.
        aId = register(a, "abc123", "甲");
        bId = register(b, "abc123", "乙");
        if (friends) {
            // The join request goes out from each side, once as 甲 naming 乙 and once as 乙 naming 甲,
            // before anyone logs in on the screen side.
            call(a, "/im/buddy/join.json", "buddyId", bId);
            call(b, "/im/buddy/join.json", "buddyId", aId);
        }
        // Logging in comes last so that the session left behind is 甲's, whichever branch ran.
        login(a, "abc123");
    }

    /**
     * Pulls the next intent from the shadow's start queue, which consumes it, so two calls in a
     * row check two successive starts. If no start is queued, the null intent fails the test at
     * getComponent.
     */
    static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Sends only the ENTER key-down event, which is enough for key listeners here. settle() then
     * lets the work the key posted run before the caller asserts.
     */
    static void enter(View view) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    /**
     * Only VISIBLE counts, so both INVISIBLE and GONE give false.
     */
    static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * An empty key asks for the whole buddy list of that phone's user, and the data array comes
     * back as JSON text, so a user with no friends compares equal to "[]".
     */
    private String friendsOf(String phone) throws Exception {
        return call(phone, "/im/buddy/find.json", "key", "").getJSONArray("data").toString();
    }

    @Test
    public void addFriendByPhoneThenAcceptMakesFriends() throws Exception {
        users(false);
        QueryFriendActivity query = open(QueryFriendActivity.class);
        // The search row is tapped before any text is typed, which is the order the screen is used
        // in.
        query.findViewById(R.id.rl_search).performClick();
        ((EditText) query.findViewById(R.id.ed_search)).setText(b);
        enter(query.findViewById(R.id.ed_search));
        ((ListView) query.findViewById(R.id.lv_search)).performItemClick(null, 0, 0);
        UserInfoActivity info = next(query);
        assertEquals("乙", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());
        // For a stranger the temporary-message action must show and the delete-friend action must
        // not.
        assertTrue(visible(info, R.id.tv_send_temporay_msg) && !visible(info, R.id.tv_delete_friends));
        info.findViewById(R.id.tv_addfriends).performClick();
        AddFriendsActivity add = next(info);
        // The request message comes prefilled as "我是" followed by the sender's own nickname.
        assertEquals("我是甲", ((TextView) add.findViewById(R.id.ed_yzsq)).getText().toString());
        add.findViewById(R.id.ll_right_ui).performClick();
        // Sending the request finishes the add screen, and the test waits for that before
        // switching users.
        until(add::isFinishing);

        // From here on the session belongs to 乙, who sees the pending request.
        login(b, "abc123");
        NoticeFriendRequestActivity requests = open(NoticeFriendRequestActivity.class);
        // The request row reads the sender's nickname, the message, then the accept and reject
        // buttons, in that order.
        assertTrue(screenText(requests).contains("甲\n我是甲\n同意\n拒绝"));
        pastDoubleTapGuard();
        ((ListView) requests.findViewById(R.id.menuListView)).getChildAt(0).findViewById(R.id.tv_accept_but).performClick();
        // Acceptance is confirmed through the first locally stored invite message reaching status
        // AGREED, polled because the accept runs asynchronously.
        until(() -> "AGREED".equals(DBUtils.loadAllInviteMessage().get(0).getStatus()));
        login(a, "abc123");
        // The check runs as 甲 again, so it proves the friendship is visible from the requesting
        // side.
        assertTrue(friendsOf(a).contains("\"id\":\"" + bId + "\""));
    }

    @Test
    public void queryFriendRejectsBadPhonesAndTellsNoResult() throws Exception {
        users(false);
        QueryFriendActivity query = open(QueryFriendActivity.class);
        EditText key = (EditText) query.findViewById(R.id.ed_search);
        enter(key);
        assertEquals("请输入要查询的手机号", ShadowToast.getTextOfLatestToast());
        key.setText("1234567");
        enter(key);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        key.setText(newPhone());
        enter(key);
        assertTrue(visible(query, R.id.tv_no_data_text));
    }

    @Test
    public void addFriendRefusedWhenBlackListedOrAlreadyFriend() throws Exception {
        users(false);
        // The blacklist here is the chat SDK's local one, set without touching the backend.
        EMClient.getInstance().contactManager().addUserToBlackList(bId, false);
        AddFriendsActivity add = open(AddFriendsActivity.class, "userId", bId);
        add.findViewById(R.id.ll_right_ui).performClick();
        // While 乙 is blacklisted, the send action answers with the dialog built from the string
        // user_already_in_contactlist.
        assertEquals(add.getString(R.string.user_already_in_contactlist),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        EMClient.getInstance().contactManager().removeUserFromBlackList(bId);
        // Once 乙 is unblocked and accepted, the second send gets the already-friend message
        // instead, polled because it can arrive later.
        EMClient.getInstance().contactManager().acceptInvitation(bId);
        add.findViewById(R.id.ll_right_ui).performClick();
        until(() -> add.getString(R.string.This_user_is_already_your_friend).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Neither refusal closes the add screen.
        assertFalse(add.isFinishing());
    }

    @Test
    public void friendInfoRemarkCardChatAndCustomerService() throws Exception {
        users(true);
        // 乙's profile is made openable and given a company before 甲 opens it.
        call(b, "/im/user/set/openable.json", "openable", "1");
        call(b, "/im/user/set/inc.json", "inc", "乙公司");
        UserInfoActivity info = open(UserInfoActivity.class, "userId", bId);
        info.findViewById(R.id.rl_szbe).performClick();
        // The remark screen is started for a result, so the test builds it from that same intent
        // and later hands its result back by hand through receiveResult.
        Intent forResult = shadowOf(info).getNextStartedActivityForResult().intent;
        SetRemarksActivity remarks = Robolectric.buildActivity(SetRemarksActivity.class, forResult).setup().get();
        ((EditText) remarks.findViewById(R.id.ed_bz)).setText("老乙");
        remarks.findViewById(R.id.ll_right_ui).performClick();
        settle();
        shadowOf(info).receiveResult(forResult, shadowOf(remarks).getResultCode(), shadowOf(remarks).getResultIntent());
        // The new remark must show on the info screen and also be saved on the server as 甲's
        // remark for 乙.
        assertEquals("老乙", ((TextView) info.findViewById(R.id.tv_bz)).getText().toString());
        assertEquals("老乙", call(a, "/im/user/detail.json", "id", bId).getJSONObject("data").getString("remark"));

        info.findViewById(R.id.rl_grmp).performClick();
        assertTrue(screenText(next(info)).contains("乙\n"));
        info.findViewById(R.id.tv_send_msg).performClick();
        // The send-message action opens the app's chat screen with 乙's id as the userId extra.
        assertEquals(bId, started(info, ChatActivity.class).getStringExtra("userId"));
        info.findViewById(R.id.rl_Complaint).performClick();
        // The complaint row opens a different ChatActivity, so the full class name keeps it apart
        // from the app's ChatActivity imported above.
        started(info, cn.xiaoneng.activity.ChatActivity.class);
    }

    @Test
    public void othersCardWithoutUserStopsAskingWhenClosed() {
        users(false);
        // An empty userId gives the card screen no user to load.
        ActivityController<OthersCardActivity> card = Robolectric.buildActivity(OthersCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OthersCardActivity.class).putExtra("userId", "")).setup();
        settle();
        card.pause().stop().destroy();
        // After the full teardown no message with what 1 may stay queued on the screen's handler;
        // the test reads the field directly because it is in the same package.
        assertFalse(card.get().mHandler.hasMessages(1));
    }

    @Test
    public void deleteFriendFromInfo() throws Exception {
        users(true);
        UserInfoActivity info = open(UserInfoActivity.class, "userId", bId);
        info.findViewById(R.id.tv_delete_friends).performClick();
        // The dialog button with this label confirms the deletion, after which the info screen
        // finishes.
        clickInDialog("删除好友");
        assertTrue(info.isFinishing());
        // The deletion is checked from 乙's side, whose list must be empty.
        assertEquals("[]", friendsOf(b));
    }

    @Test
    public void blackListOnAndOff() throws Exception {
        users(true);
        UserInfoActivity info = open(UserInfoActivity.class, "userId", bId);
        info.findViewById(R.id.tv_blackList).performClick();
        clickInDialog("加入黑名单");
        assertTrue(EMClient.getInstance().contactManager().getBlackListUsernames().contains(bId));
        BlackListActivity black = open(BlackListActivity.class);
        ((ListView) black.findViewById(R.id.blacklist)).performItemClick(null, 1, 0);
        info = next(black);
        assertEquals("解除黑名单", ((TextView) info.findViewById(R.id.tv_blackList)).getText().toString());
        // While 乙 is blacklisted the info screen offers unblocking and hides the send-message
        // action.
        assertFalse(visible(info, R.id.tv_send_msg));
        info.findViewById(R.id.tv_blackList).performClick();
        clickInDialog("解除黑名单");
        assertTrue(EMClient.getInstance().contactManager().getBlackListUsernames().isEmpty());
        // Unblocking must clear both the SDK's local blacklist and the server's isBlacklist flag,
        // and leave the blacklist screen showing its no-data view.
        assertFalse(call(a, "/im/user/detail.json", "id", bId).getJSONObject("data").getBoolean("isBlacklist"));
        assertTrue(visible(open(BlackListActivity.class), R.id.ll_no_data_ui));
    }

    @Test
    public void chatDetailsPinMuteAndFindContent() throws Exception {
        users(true);
        open(UserInfoActivity.class, "userId", bId);  // keeps 乙 as a friend on this phone, as the chat does
        ChatSingleDetailsActivity details = open(ChatSingleDetailsActivity.class, "userId", bId);
        assertEquals("乙", ((TextView) details.findViewById(R.id.tv_user_name)).getText().toString());
        ((CompoundButton) details.findViewById(R.id.sb_is_top)).setChecked(true);
        ((CompoundButton) details.findViewById(R.id.sb_is_open_disturb)).setChecked(true);
        // Checking the two switches fires their listeners, and settle() lets the server calls they
        // start finish.
        settle();
        JSONObject conf = call(a, "/im/buddy/info.json", "buddyId", bId).getJSONObject("data");
        assertEquals(1, conf.getInt("top"));
        assertEquals(1, conf.getInt("hinder"));
        // The mute list is stored as ids each followed by a comma, so muting only 乙 leaves bId +
        // ",".
        assertEquals(bId + ",", SharePreferenceUtil.getIsDaRao());
        // A fresh details screen must read the pinned state back and show the switch on.
        details = open(ChatSingleDetailsActivity.class, "userId", bId);
        assertTrue(((CompoundButton) details.findViewById(R.id.sb_is_top)).isChecked());
        details.findViewById(R.id.iv_avatar).performClick();
        assertEquals(bId, started(details, UserInfoActivity.class).getStringExtra("userId"));

        EMMessage said = EMMessage.createTxtSendMessage("明天见", bId);
        EMClient.getInstance().chatManager().sendMessage(said);
        // Two messages are sent, and only the first contains 明天, so the search below should find
        // exactly one.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("好的", bId));
        details.findViewById(R.id.rl_findcontent).performClick();
        SingleChatMsgFindActivity find = next(details);
        ListView found = search(find, "明天");
        assertEquals(1, found.getCount());
        found.performItemClick(null, 0, 0);
        // Tapping the match opens the chat with the matching message's id in msgIndex.
        assertEquals(said.getMsgId(), started(find, ChatActivity.class).getStringExtra("msgIndex"));
    }

    /** Searches the chat's messages for this word on the message search screen; returns its list once shown. */
    private static ListView search(SingleChatMsgFindActivity find, String word) throws Exception {
        EditText key = (EditText) find.findViewById(R.id.et_find_msg_key);
        key.setText(word);
        key.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ListView found = (ListView) find.findViewById(R.id.lv_find_msg_list);
        until(() -> found.getAdapter() != null);
        return found;
    }

    @Test
    public void chatDetailsUnmuteKeepsOtherIdsAndFindBeforeAnyChatShowsNone() throws Exception {
        users(false);
        // The seed holds one entry, 9 followed by bId, which contains bId without being it.
        SharePreferenceUtil.setIsDaRao("9" + bId + ",");
        ChatSingleDetailsActivity details = open(ChatSingleDetailsActivity.class, "userId", bId);
        CompoundButton disturb = (CompoundButton) details.findViewById(R.id.sb_is_open_disturb);
        disturb.setChecked(true);
        disturb.setChecked(false);
        // Muting and then unmuting 乙 must leave the stored list equal to the seed, so removing bId
        // may not cut into the longer entry.
        assertEquals("9" + bId + ",", SharePreferenceUtil.getIsDaRao());
        details.findViewById(R.id.rl_findcontent).performClick();
        // With no chat with 乙 yet, the message search finds nothing and the list has an adapter
        // with zero rows.
        assertEquals(0, search(next(details), "明天").getCount());
    }

    /** The phone's address book as the contacts provider answers the app's two queries: rows of {name, number}. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Static and shared across tests; each test that registers the provider assigns it first.
         * A row's index serves as its contact id.
         */
        static String[][] rows = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Requests whose path starts with /data/phones get number rows and all others get name
            // rows. For rows {{"王医生","13800001111"}}, the name query yields (0, 王医生) and the
            // number query with selection contact_id=0 yields (0, 13800001111).
            boolean phones = uri.getPath().startsWith("/data/phones");
            MatrixCursor cursor = new MatrixCursor(phones ? new String[]{Phone.CONTACT_ID, Phone.NUMBER}
                    : new String[]{Contacts._ID, Contacts.DISPLAY_NAME});
            for (int i = 0; i < rows.length; i++) {
                // Name queries list every row, while number queries return only the row whose
                // index matches the contact_id selection, and only when the selection text matches
                // exactly.
                if (!phones || selection.equals(Phone.CONTACT_ID + "=" + i)) {
                    cursor.addRow(new Object[]{i, rows[i][phones ? 1 : 0]});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void phoneContactsMatchedWithServerUsers() throws Exception {
        users(false);
        // 乙's number is written with a space and a dash, as in "xxx xxxx-xxxx", so the screen must
        // strip formatting to match the server user. "Pizza" has a five-digit number and does not
        // show.
        PhoneBook.rows = new String[][]{{"乙同学", b.substring(0, 3) + " " + b.substring(3, 7) + "-" + b.substring(7)},
                {"王医生", "13800001111"}, {"Pizza", "12345"}};
        // The provider is registered under the contacts authority, so the screen's queries on
        // Contacts and Phone URIs reach PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, Contacts.CONTENT_URI.getAuthority());
        MobileContactActivity mobile = open(MobileContactActivity.class);
        ListView list = (ListView) mobile.findViewById(R.id.blacklist);
        until(() -> list.getAdapter() != null && list.getCount() > 1);
        // 乙 is listed under Y by the server nickname, not the address-book name 乙同学, with an add
        // button, while 王医生 is listed under W by its address-book name.
        assertEquals("返回\n手机通讯录\n搜索\nW\n王医生\nY\n乙\n添加\n", screenText(mobile));
        list.performItemClick(null, 2, 0);
        assertEquals(bId, started(mobile, UserInfoActivity.class).getStringExtra("userId"));
        // The add button on 乙's row opens the add-friend screen for 乙.
        assertTrue(click(list, "添加"));
        assertEquals(bId, started(mobile, AddFriendsActivity.class).getStringExtra("userId"));
    }

    @Test
    public void phoneContactsUnreadableOrUnansweredCloseTheLoading() throws Exception {
        users(false);
        open(MobileContactActivity.class);  // no contacts provider answers: no cursor
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // With no provider the query yields no cursor, yet the loading dialog still closes and a
        // failure toast shows.
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());

        PhoneBook.rows = new String[][]{{"王医生", "13800001111"}};
        Robolectric.setupContentProvider(PhoneBook.class, Contacts.CONTENT_URI.getAuthority());
        // Every HTTP request now fails with an IOException, so the contacts can be read but the
        // server match cannot.
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            throw new IOException("offline");
        }).build());
        // Clearing the toasts keeps the next assert from passing on the first run's toast.
        ShadowToast.reset();
        open(MobileContactActivity.class);
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneContactsListUnnamedUserAndSearchTapOnPhoneOnlyRowOpensNothing() throws Exception {
        users(false);
        call(b, "/im/user/set/nickname.json", "nickname", "");
        PhoneBook.rows = new String[][]{{"乙", b}, {"王医生", "13800001111"}};
        Robolectric.setupContentProvider(PhoneBook.class, Contacts.CONTENT_URI.getAuthority());
        MobileContactActivity mobile = open(MobileContactActivity.class);
        ListView list = (ListView) mobile.findViewById(R.id.blacklist);
        until(() -> list.getAdapter() != null && list.getCount() > 1);
        // With an empty nickname, 乙's row falls under # and shows no name line.
        assertEquals("返回\n手机通讯录\n搜索\nW\n王医生\n#\n添加\n", screenText(mobile));  // 乙 took no nickname

        // Earlier starts are cleared so the null check below only sees what the search tap starts.
        shadowOf(mobile).clearNextStartedActivities();
        ((EditText) mobile.findViewById(R.id.ed_search)).setText("王");
        ((ListView) mobile.findViewById(R.id.lv_search)).performItemClick(null, 0, 0);
        // 王医生 exists only in the address book, so tapping that search result starts no screen.
        assertNull(shadowOf(mobile).getNextStartedActivity());
    }

    @Test
    public void organizationLists() throws Exception {
        // No one logs in here, and the organization screens show fixed counts.
        OrganizationListActivity orgs = open(OrganizationListActivity.class);
        ListView list = (ListView) orgs.findViewById(R.id.lv_zuzhi_list);
        assertEquals(13, list.getCount());
        list.performItemClick(null, 3, 0);
        OrganizationUserListActivity users = next(orgs);
        // Row 3 opens a member list whose title reads 3级.
        assertTrue(screenText(users).startsWith("返回\n3级\n"));
        ListView members = (ListView) users.findViewById(R.id.lv_zuzhi_list);
        assertEquals(15, members.getCount());
        members.performItemClick(null, 2, 0);
        started(users, UserInfoActivity.class);
    }

    @Test
    public void peopleNearbyThenClearOwnLocation() throws Exception {
        String c = newPhone();
        String cId = register(c, "abc123", "丙");
        // 丙 reports a position at longitude 116.40, latitude 39.90 through the nearby call.
        call(c, "/im/coordinate/nearby.json", "lon", "116.40", "lat", "39.90");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // 0.01 degree of latitude north of 丙 is about 1.1 km, inside the 2km bucket shown below.
        here.setLatitude(39.91);
        here.setLongitude(116.40);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        users(false);
        // The GPS fix is simulated before 甲 logs in and the main screen is built, so a location is
        // already there when one is read.
        Robolectric.buildActivity(MainActivity.class).setup();

        PeopleNearbyActivity nearby = open(PeopleNearbyActivity.class);
        assertTrue(screenText(nearby).contains("丙\n2km以内\n"));
        ((ListView) nearby.findViewById(R.id.lv_fjdr)).performItemClick(null, 0, 0);
        assertEquals(cId, started(nearby, UserInfoActivity.class).getStringExtra("userId"));
        // 丙's nearby query now includes 甲, so 甲's coordinate reached the server.
        assertTrue(call(c, "/im/coordinate/nearby.json", "lon", "116.40", "lat", "39.90").toString().contains(aId));
        nearby.findViewById(R.id.ll_right_ui).performClick();
        clickInDialog("清除位置信息并退出");
        assertTrue(nearby.isFinishing());
        // Clearing through the menu closes the screen and removes 甲 from 丙's nearby results.
        assertFalse(call(c, "/im/coordinate/nearby.json", "lon", "116.40", "lat", "39.90").toString().contains(aId));
    }

    @Test
    public void peopleNearbyRefusedCoordinateClosesTheLoading() {
        backend();  // nobody logged in: the server refuses the coordinate
        open(PeopleNearbyActivity.class);
        // The refusal must still close the loading dialog and show the login toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendRequestScreen() throws Exception {
        FriendRequestActivity requests = open(FriendRequestActivity.class);
        ListView list = (ListView) requests.findViewById(R.id.lv_friend_request);
        // The request screen starts with 11 rows, and the delete button on the first row removes
        // one.
        assertEquals(11, list.getCount());
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        settle();
        assertEquals(10, list.getCount());
        list.performItemClick(null, 0, 0);
        started(requests, UserInfoActivity.class);

        ListView results = (ListView) requests.findViewById(R.id.lv_search);
        // ENTER on the empty search field gives 3 results. Cancel hides the search area and
        // empties the results, and a second ENTER then gives 4.
        enter(requests.findViewById(R.id.ed_search));
        assertEquals(3, results.getCount());
        requests.findViewById(R.id.tv_qx).performClick();
        assertFalse(visible(requests, R.id.ll_search_ui));
        assertEquals(0, results.getCount());
        enter(requests.findViewById(R.id.ed_search));
        assertEquals(4, results.getCount());
    }
}
