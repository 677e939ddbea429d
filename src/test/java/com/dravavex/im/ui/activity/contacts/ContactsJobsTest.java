package com.dravavex.im.ui.activity.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.activity.me.BlackListActivity;
import com.dravavex.im.ui.activity.msg.NoticeFriendRequestActivity;
import com.dravavex.im.ui.activity.msg.QueryFriendActivity;
import com.dravavex.im.ui.model.notice.InviteMessageEntity;
import com.dravavex.im.utils.ButtontimeUtil;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static com.dravavex.im.AppTestSupport.call;
import static com.dravavex.im.AppTestSupport.login;
import static com.dravavex.im.AppTestSupport.newPhone;
import static com.dravavex.im.AppTestSupport.register;
import static com.dravavex.im.AppTestSupport.screenText;
import static com.dravavex.im.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    private final String a = newPhone();
    private final String b = newPhone();
    private String aId;
    private String bId;

    /** Users 甲 (logged in) and 乙; friends on the backend when asked. */
    private void users(boolean friends) {
        aId = register(a, "abc123", "甲");
        bId = register(b, "abc123", "乙");
        if (friends) {
            call(a, "/im/buddy/join.json", "buddyId", bId);
            call(b, "/im/buddy/join.json", "buddyId", aId);
        }
        login(a, "abc123");
    }

    static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the screen the activity started last, with its intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        T activity = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        settle();
        return activity;
    }

    static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static boolean click(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(click(dialog.getWindow().getDecorView(), text));
        settle();
    }

    static void enter(View view) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            settle();
        }
        assertTrue(done.call());
    }

    static String friendsOf(String phone) throws Exception {
        return call(phone, "/im/buddy/find.json", "key", "").getJSONArray("data").toString();
    }

    @Test
    public void xexplore() throws Exception {
        users(false);
        // query
        QueryFriendActivity query = open(QueryFriendActivity.class);
        query.findViewById(R.id.rl_search).performClick();
        EditText key = (EditText) query.findViewById(R.id.ed_search);
        key.setText(b);
        enter(key);
        ListView found = (ListView) query.findViewById(R.id.lv_search);
        System.out.println("found=" + found.getCount() + "\n" + screenText(query));
        found.performItemClick(found.getChildAt(0), 0, 0);
        UserInfoActivity info = next(query);
        System.out.println("INFO:\n" + screenText(info));
        info.findViewById(R.id.tv_addfriends).performClick();
        AddFriendsActivity add = next(info);
        System.out.println("ADD:\n" + screenText(add));
        add.findViewById(R.id.ll_right_ui).performClick();
        until(add::isFinishing);
        System.out.println("toast=" + ShadowToast.getTextOfLatestToast());

        login(b, "abc123");
        for (InviteMessageEntity m : DBUtils.loadAllInviteMessage()) {
            System.out.println("invite " + m.getFrom() + " " + m.getStatus() + " " + m.getReason());
        }
        NoticeFriendRequestActivity notices = open(NoticeFriendRequestActivity.class);
        System.out.println("NOTICES:\n" + screenText(notices));
        ListView rows = (ListView) notices.findViewById(R.id.menuListView);
        while (ButtontimeUtil.isFastDoubleClick()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        rows.getChildAt(0).findViewById(R.id.tv_accept_but).performClick();
        until(() -> "AGREED".equals(DBUtils.loadAllInviteMessage().get(0).getStatus()));
        settle();
        System.out.println("NOTICES2:\n" + screenText(notices));
        login(a, "abc123");
        settle();
        System.out.println("friends of a " + friendsOf(a));
    }

    public void explore2() throws Exception {
        users(true);
        call(b, "/im/user/set/openable.json", "openable", "1");
        call(b, "/im/user/set/name.json", "name", "王乙");
        call(b, "/im/user/set/inc.json", "inc", "乙公司");
        UserInfoActivity info = open(UserInfoActivity.class, "userId", bId);
        System.out.println("INFO:\n" + screenText(info));
        info.findViewById(R.id.rl_grmp).performClick();
        OthersCardActivity card = next(info);
        System.out.println("CARD:\n" + screenText(card));
        info.findViewById(R.id.rl_szbe).performClick();
        Intent forResult = shadowOf(info).getNextStartedActivityForResult().intent;
        SetRemarksActivity remarks = Robolectric.buildActivity(SetRemarksActivity.class, forResult).setup().get();
        ((EditText) remarks.findViewById(R.id.ed_bz)).setText("老乙");
        remarks.findViewById(R.id.ll_right_ui).performClick();
        settle();
        System.out.println("remark finishing=" + remarks.isFinishing() + " code=" + shadowOf(remarks).getResultCode());
        shadowOf(info).receiveResult(forResult, shadowOf(remarks).getResultCode(), shadowOf(remarks).getResultIntent());
        System.out.println("INFO2:\n" + screenText(info));
        System.out.println("detail " + call(a, "/im/user/detail.json", "id", bId));
        info.findViewById(R.id.tv_send_msg).performClick();
        System.out.println("send -> " + shadowOf(info).getNextStartedActivity());
        info.findViewById(R.id.rl_Complaint).performClick();
        System.out.println("cs -> " + shadowOf(info).getNextStartedActivity());
        // chat details
        ChatSingleDetailsActivity details = open(ChatSingleDetailsActivity.class, "userId", bId);
        System.out.println("DETAILS:\n" + screenText(details));
        ((CompoundButton) details.findViewById(R.id.sb_is_top)).setChecked(true);
        ((CompoundButton) details.findViewById(R.id.sb_is_open_disturb)).setChecked(true);
        settle();
        System.out.println("conf " + call(a, "/im/buddy/info.json", "buddyId", bId) + " darao=" + SharePreferenceUtil.getIsDaRao());
        details = open(ChatSingleDetailsActivity.class, "userId", bId);
        System.out.println("top=" + ((CompoundButton) details.findViewById(R.id.sb_is_top)).isChecked());
        // find content
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("明天见", bId));
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("好的", bId));
        details.findViewById(R.id.rl_findcontent).performClick();
        SingleChatMsgFindActivity find = next(details);
        EditText k = (EditText) find.findViewById(R.id.et_find_msg_key);
        k.setText("明天");
        k.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ListView fl = (ListView) find.findViewById(R.id.lv_find_msg_list);
        until(() -> fl.getAdapter() != null);
        System.out.println("FIND:\n" + screenText(find) + " n=" + fl.getCount());
        fl.performItemClick(null, 0, 0);
        System.out.println("find -> " + shadowOf(find).getNextStartedActivity().getExtras());
        // blacklist
        info = open(UserInfoActivity.class, "userId", bId);
        info.findViewById(R.id.tv_blackList).performClick();
        clickInDialog("加入黑名单");
        System.out.println("black EM=" + EMClient.getInstance().contactManager().getBlackListUsernames() + " fin=" + info.isFinishing());
        System.out.println("INFO3:\n" + screenText(info));
        BlackListActivity black = open(BlackListActivity.class);
        System.out.println("BLACK:\n" + screenText(black));
        ListView bl = (ListView) black.findViewById(R.id.blacklist);
        bl.performItemClick(null, 1, 0);
        info = next(black);
        System.out.println("INFO4:\n" + screenText(info));
        info.findViewById(R.id.tv_blackList).performClick();
        clickInDialog("解除黑名单");
        System.out.println("black EM=" + EMClient.getInstance().contactManager().getBlackListUsernames() + " fin=" + info.isFinishing());
        System.out.println("friends of a " + friendsOf(a));
    }

    /** The phone's address book as the contacts provider answers it: rows of {name, number}. */
    public static class PhoneBook extends ContentProvider {
        static String[][] rows = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            boolean phones = uri.getPath().startsWith("/data/phones");
            MatrixCursor cursor = new MatrixCursor(phones ? new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER} : new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME});
            for (int i = 0; i < rows.length; i++) {
                if (!phones || selection.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + i)) {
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
    public void explore3() throws Exception {
        users(false);
        PhoneBook.rows = new String[][]{{"乙同学", b.substring(0, 3) + " " + b.substring(3, 7) + "-" + b.substring(7)},
                {"王医生", "13800001111"}, {"Pizza", "12345"}};
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        MobileContactActivity mobile = open(MobileContactActivity.class);
        ListView ml = (ListView) mobile.findViewById(R.id.blacklist);
        until(() -> ml.getAdapter() != null && ml.getCount() > 1);
        System.out.println("MOBILE:\n" + screenText(mobile));
        ml.performItemClick(null, 2, 0);
        System.out.println("mobile tap -> " + shadowOf(mobile).getNextStartedActivity());
        ml.performItemClick(null, 1, 0);
        System.out.println("mobile tap -> " + shadowOf(mobile).getNextStartedActivity());
        System.out.println(click(mobile.getWindow().getDecorView(), "添加"));
        System.out.println("add -> " + shadowOf(mobile).getNextStartedActivity());

        OrganizationListActivity org = open(OrganizationListActivity.class);
        System.out.println("ORG:\n" + screenText(org));
        ListView ol = (ListView) org.findViewById(R.id.lv_zuzhi_list);
        ol.performItemClick(null, 3, 0);
        OrganizationUserListActivity users = next(org);
        System.out.println("ORGU:\n" + screenText(users));
        ListView ul = (ListView) users.findViewById(R.id.lv_zuzhi_list);
        ul.performItemClick(null, 2, 0);
        System.out.println("orgu -> " + shadowOf(users).getNextStartedActivity());

        FriendRequestActivity req = open(FriendRequestActivity.class);
        System.out.println("REQ:\n" + screenText(req));
        ListView rl = (ListView) req.findViewById(R.id.lv_friend_request);
        System.out.println("n=" + rl.getCount());
        rl.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        settle();
        System.out.println("n=" + rl.getCount());
        req.findViewById(R.id.rl_search).performClick();
        enter(req.findViewById(R.id.ed_search));
        System.out.println("REQ2:\n" + screenText(req) + " n=" + ((ListView) req.findViewById(R.id.lv_search)).getCount());
        req.findViewById(R.id.tv_qx).performClick();
        settle();
        req.findViewById(R.id.rl_search).performClick();
        enter(req.findViewById(R.id.ed_search));
        System.out.println(" n=" + ((ListView) req.findViewById(R.id.lv_search)).getCount());

        String c = newPhone();
        String cId = register(c, "abc123", "丙");
        call(c, "/im/coordinate/nearby.json", "lon", "116.40", "lat", "39.90");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.91);
        here.setLongitude(116.40);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
        com.dravavex.im.MainActivity main = Robolectric.buildActivity(com.dravavex.im.MainActivity.class).setup().get();
        System.out.println("lat=" + SharePreferenceUtil.getLatitude());
        PeopleNearbyActivity near = open(PeopleNearbyActivity.class);
        System.out.println("NEAR:\n" + screenText(near));
        ListView nl = (ListView) near.findViewById(R.id.lv_fjdr);
        nl.performItemClick(null, 0, 0);
        System.out.println("near -> " + shadowOf(near).getNextStartedActivity().getExtras());
        near.findViewById(R.id.ll_right_ui).performClick();
        clickInDialog("清除位置信息并退出");
        System.out.println("near fin=" + near.isFinishing() + " c sees " + call(c, "/im/coordinate/nearby.json", "lon", "116.40", "lat", "39.90"));
    }
}
