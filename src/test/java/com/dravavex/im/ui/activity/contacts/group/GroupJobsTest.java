/*
 * Robolectric tests that drive the app's group screens against a backend through the
 * AppTestSupport helpers, checking the screens, the Hyphenate SDK's local group, the local
 * database and the backend's answers. Each test builds its group on the backend with group()
 * before logging in and opening a screen, because the screens load what the backend already holds.
 * result() passes a finished screen's result back to the screen that started it. holdAnswers()
 * swaps the app's shared OkHttp client so that one path's answers arrive late. tap() waits out the
 * double-tap guard when the same button is pressed twice in a row.
 */
package com.dravavex.im.ui.activity.contacts.group;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.dravavex.im.MainActivity;
import com.dravavex.im.R;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.okhttp.netrequest.OkHttpUtils;
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.model.ShareFilEntity;
import com.dravavex.im.ui.model.notice.InviteMessageEntity;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;

import static com.dravavex.im.AppTestSupport.backend;
import static com.dravavex.im.AppTestSupport.clickInDialog;
import static com.dravavex.im.AppTestSupport.call;
import static com.dravavex.im.AppTestSupport.login;
import static com.dravavex.im.AppTestSupport.newPhone;
import static com.dravavex.im.AppTestSupport.next;
import static com.dravavex.im.AppTestSupport.open;
import static com.dravavex.im.AppTestSupport.pastDoubleTapGuard;
import static com.dravavex.im.AppTestSupport.register;
import static com.dravavex.im.AppTestSupport.schemeOf;
import static com.dravavex.im.AppTestSupport.screenText;
import static com.dravavex.im.AppTestSupport.settle;
import static com.dravavex.im.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    /**
     * One password for every account, reused by GroupMemberJobsTest through a static import.
     */
    static final String PWD = "abc123";
    /**
     * JUnit builds a new instance for each test method, so each test gets its own owner number and
     * its own group.
     */
    private final String owner = newPhone();

    /** The group "测试群" made on the backend by a new owner "Owner" with these members; returns its id. */
    static String group(String ownerPhone, String... memberIds) throws Exception {
        register(ownerPhone, PWD, "Owner");
        // The new group's id is read from the "data" field of the create answer and used as the
        // key for every later lookup.
        String gid = call(ownerPhone, "/im/group/create.json", "name", "测试群", "maxUsers", "500").getString("data");
        // The member ids go out as one comma-joined string, so two ids "a" and "b" are sent as
        // "a,b".
        call(ownerPhone, "/im/group/member/join.json", "groupId", gid, "memberIds", String.join(",", memberIds));
        return gid;
    }

    /** Hands the result the screen finished with to the screen that started it. */
    static void result(Activity from, Activity to) {
        // Precondition: `to` must have started `from` for a result, because this takes that
        // pending request's intent and pairs it with `from`'s result code and intent; settle()
        // then lets the effects of onActivityResult run before the caller asserts.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(),
                shadowOf(from).getResultIntent());
        settle();
    }

    /** Holds the backend's answers to the app at this path until the returned gate opens, as a slow network would. */
    private static CountDownLatch holdAnswers(final String path) {
        final CountDownLatch gate = new CountDownLatch(1);
        // The new client is built from the current one, so interceptors already on it stay in
        // place and this one is added after them.
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // The request is sent before the wait, so the backend acts at once and only the
                // app's view of the answer is delayed.
                okhttp3.Response response = chain.proceed(chain.request());
                try {
                    // Only an exact match on the encoded path is held; the query string plays no
                    // part. Once the gate is open, later answers on that path pass through at
                    // once, because await on a zero count returns immediately.
                    if (chain.request().url().encodedPath().equals(path)) {
                        // If nobody opens the gate, the wait ends after 10 seconds and the answer
                        // is delivered anyway.
                        gate.await(10, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    // An interrupt turns into an IOException, so the app sees a failed call rather
                    // than a delayed one.
                    throw new IOException(e);
                }
                return response;
            }
        }).build());
        return gate;
    }

    /** Waits out the app's guard against double taps (ButtontimeUtil), then clicks. */
    static void tap(View view) {
        pastDoubleTapGuard();
        view.performClick();
    }

    @Test
    public void myGroupsFromContactsTab() throws Exception {
        // The group is created on the backend first, so the contacts tab's group list has it to
        // show after login.
        String gid = group(owner);
        MainActivity main = next(login(owner, PWD).get());
        main.findViewById(R.id.tv_tab_contacts).performClick();
        settle();
        main.findViewById(R.id.civ_me_group_item).performClick();
        MeGroupListActivity groups = next(main);
        assertTrue(screenText(groups).contains("测试群"));
        ((ListView) groups.findViewById(R.id.smlv_listView)).performItemClick(null, 1, 0);
        Intent chat = shadowOf(groups).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(gid, chat.getStringExtra("userId"));
        // The chat must open for the group's id, with chatType 2 as the extra the list passes.
        assertEquals(2, chat.getIntExtra("chatType", 0));
    }

    @Test
    public void detailsShowGroupAndKeepSwitches() throws Exception {
        // The group holds the owner and Mia, which is where the count 2 in the title comes from.
        String gid = group(owner, register(newPhone(), PWD, "Mia"));
        login(owner, PWD);
        GroupDetailsActivity details = open(GroupDetailsActivity.class, "groupId", gid);
        String text = screenText(details);
        assertTrue(text, text.contains("群聊信息(2)") && text.contains("测试群") && text.contains("Owner") && text.contains("Mia"));
        details.findViewById(R.id.tv_out_group).performClick();
        // The owner pressing the leave button first gets this hint as a toast.
        assertEquals(details.getString(R.string.group__out_hint), ShadowToast.getTextOfLatestToast());
        ((CompoundButton) details.findViewById(R.id.usb_msg_is_top)).setChecked(true);
        ((CompoundButton) details.findViewById(R.id.usb_msg_is_disturb)).setChecked(true);
        ((CompoundButton) details.findViewById(R.id.usb_group_is_open)).setChecked(false);
        settle();
        // Opening a fresh instance checks that the three switch states were kept, not just drawn
        // on the old screen.
        details = open(GroupDetailsActivity.class, "groupId", gid);
        assertTrue(((CompoundButton) details.findViewById(R.id.usb_msg_is_top)).isChecked());
        assertTrue(((CompoundButton) details.findViewById(R.id.usb_msg_is_disturb)).isChecked());
        assertFalse(((CompoundButton) details.findViewById(R.id.usb_group_is_open)).isChecked());
        // The stored list gets an entry that only contains the group id alongside the exact id,
        // e.g. gid "42" gives "942,42,"; turning the switch off must remove only the exact entry
        // and leave "942,".
        SharePreferenceUtil.setIsDaRao("9" + gid + "," + gid + ",");
        ((CompoundButton) details.findViewById(R.id.usb_msg_is_disturb)).setChecked(false);
        assertEquals("9" + gid + ",", SharePreferenceUtil.getIsDaRao());
    }

    @Test
    public void detailsShowMembersWhenGroupInfoAnswersLast() throws Exception {
        String gid = group(owner, register(newPhone(), PWD, "Mia"));
        login(owner, PWD);
        // Holding back the group info answer forces the order in which the member list arrives
        // first and the info arrives last.
        CountDownLatch info = holdAnswers("/im/group/conf/info.json");
        // The screen is built directly so the test can keep pumping the main looper while the info
        // answer is held.
        GroupDetailsActivity details = Robolectric.buildActivity(GroupDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupDetailsActivity.class).putExtra("groupId", gid)).setup().get();
        GridView members = details.findViewById(R.id.nsgv_gridview);
        // The loop polls for up to 300 rounds of 10 ms, about 3 seconds, until the member grid
        // gets an adapter.
        for (int i = 0; i < 300 && members.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        details.findViewById(R.id.rl_group_notice_ui).performClick();  // the notice isn't known yet: nothing opens
        // Opening the gate releases the info answer, and settle() lets the screen apply it on top
        // of the members already shown.
        info.countDown();
        settle();
        String text = screenText(details);
        assertTrue(text, text.contains("群聊信息(2)") && text.contains("Mia"));
    }

    @Test
    public void memberLeavesGroup() throws Exception {
        String member = newPhone();
        // The leaving account is a plain member, not the owner, so confirming the dialog leaves
        // the group directly.
        String gid = group(owner, register(member, PWD, "Mia"));
        login(member, PWD);
        GroupDetailsActivity details = open(GroupDetailsActivity.class, "groupId", gid);
        details.findViewById(R.id.tv_out_group).performClick();
        clickInDialog("删除并退出");
        assertTrue(details.isFinishing());
        // After leaving, the group is gone from the SDK's local store, and the backend's group
        // list for the member no longer names it.
        assertNull(EMClient.getInstance().groupManager().getGroup(gid));
        assertFalse(call(member, "/im/group/find.json").getJSONObject("data").toString().contains(gid));
    }

    @Test
    public void ownerDismissesGroupWithSmsCode() throws Exception {
        // The owner has no other members, and removing the group goes through an SMS code popup.
        String gid = group(owner);
        login(owner, PWD);
        GroupDetailsActivity details = open(GroupDetailsActivity.class, "groupId", gid);
        details.findViewById(R.id.tv_out_group).performClick();
        clickInDialog("删除并退出");
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // tap() is used because the leave button was just pressed, and the double-tap guard could
        // swallow this press.
        tap(popup.findViewById(R.id.tv_getcode));
        settle();
        // The code the backend last sent to the owner is read directly from the test backend.
        String code = backend().lastSmsCode(owner);
        ((EditText) popup.findViewById(R.id.et_sms_code)).setText(code.equals("000000") ? "111111" : "000000");
        popup.findViewById(R.id.tv_submit).performClick();
        settle();
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        // A rejected code leaves the screen open, so the same popup can take the right code next.
        assertFalse(details.isFinishing());
        ((EditText) popup.findViewById(R.id.et_sms_code)).setText(code);
        popup.findViewById(R.id.tv_submit).performClick();
        settle();
        assertTrue(details.isFinishing());
        assertNull(EMClient.getInstance().groupManager().getGroup(gid));
        // The call that removes the group must have gone over https.
        assertEquals("https", schemeOf("/im/group/del.json"));
    }

    @Test
    public void ownerToldOfAcceptedInvitation() throws Exception {
        String member = newPhone();
        // The register result is not kept; the member's id is never needed, only the phone number
        // used to log in.
        register(member, PWD, "Ann");
        String gid = group(owner);
        String ownerId = call(owner, "/im/user/info.json").getJSONObject("data").getString("id");
        login(member, PWD);
        // The member accepts as the SDK user for that login, and the owner is named as the inviter
        // by the id read from the backend.
        EMClient.getInstance().groupManager().acceptInvitation(gid, ownerId);
        login(owner, PWD);
        // This notice is keyed by the group id alone, while join requests in the tests below are
        // keyed by group id plus user id.
        InviteMessageEntity accepted = DBUtils.queryInviteMessage(gid);
        assertEquals("GROUPINVITATION_ACCEPTED", accepted.getStatus());
        assertEquals("测试群", accepted.getGroupName());
    }

    /** Logs in and opens the message tab's group notices, whose rows show this text, then the newest one: the group's info. */
    private static GroupInfoActivity groupNotice(String phone, String rows) throws Exception {
        // Logging in here switches the SDK and app session to this account before the notices are
        // read.
        MainActivity main = next(login(phone, PWD).get());
        ListView notices = main.findViewById(R.id.lv_notice);
        // The group notices entry is the list row at position 1.
        notices.performItemClick(notices.getChildAt(1), 1, 1);
        Activity list = next(main);
        // The screen text is also the failure message, so a mismatch shows what the list actually
        // held.
        assertTrue(screenText(list), screenText(list).contains(rows));
        ((ListView) list.findViewById(R.id.menuListView)).performItemClick(null, 0, 0);
        return next(list);
    }

    @Test
    public void removedMemberAsksToJoinAndOwnerAgrees() throws Exception {
        String other = newPhone();
        String otherId = register(other, PWD, "Ann");
        String gid = group(owner, otherId);
        // The kick is done on the backend so that the removed member gets a kick notice to apply
        // from.
        call(owner, "/im/group/member/kick.json", "groupId", gid, "memberIds", otherId);
        GroupInfoActivity info = groupNotice(other, "你被踢出群组:测试群\n删除");
        assertTrue(screenText(info).contains("测试群\nOwner"));
        info.findViewById(R.id.tv_apply_group).performClick();
        GroupApplyActivity apply = next(info);
        apply.findViewById(R.id.ll_right_ui).performClick();
        // An empty reason is rejected with a toast and nothing is sent.
        assertEquals("请输入申请理由", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.ed_yzsq)).setText("我是Ann");
        apply.findViewById(R.id.ll_right_ui).performClick();
        // Sending the request finishes the screen asynchronously, so the test polls with until().
        until(apply::isFinishing);

        GroupInfoActivity request = groupNotice(owner, "Ann\n我是Ann\n同意\n拒绝\n删除");
        // The "in group" label is hidden because the applicant is not a member.
        assertEquals(View.GONE, request.findViewById(R.id.tv_in_group).getVisibility());
        request.findViewById(R.id.tv_agree).performClick();
        until(() -> request.findViewById(R.id.tv_agree).getVisibility() == View.GONE);
        // Agreeing updates the stored request keyed by group id plus applicant id, and the backend
        // then answers "30" for the applicant's genre, the same value a newly added member gets in
        // GroupMemberJobsTest.
        assertEquals("AGREED", DBUtils.queryInviteMessage(gid + otherId).getStatus());
        assertEquals("30", call(owner, "/im/group/member/genre.json", "groupId", gid, "memberId", otherId).getString("data"));
    }

    @Test
    public void ownerRefusesRequestToJoin() throws Exception {
        String otherId = register(newPhone(), PWD, "Ben");
        String gid = group(owner);
        // The request is written straight into the local database, so no applicant has to log in
        // and apply first.
        DBUtils.insertInviteMessage(new InviteMessageEntity(null, gid + otherId, otherId, 1000L, "我是Ben", "BEAPPLYED", gid, "测试群", null));
        GroupInfoActivity request = groupNotice(owner, "我是Ben\n同意\n拒绝");
        request.findViewById(R.id.tv_refuse).performClick();
        // The refuse button hides once the reply is handled, and only then is the stored status
        // checked.
        until(() -> request.findViewById(R.id.tv_refuse).getVisibility() == View.GONE);
        assertEquals("REFUSED", DBUtils.queryInviteMessage(gid + otherId).getStatus());
        assertEquals("", call(owner, "/im/group/member/genre.json", "groupId", gid, "memberId", otherId).getString("data"));
    }

    @Test
    public void qrCodeShownAndSaved() throws Exception {
        String gid = group(owner);
        login(owner, PWD);
        GroupDetailsActivity details = open(GroupDetailsActivity.class, "groupId", gid);
        details.findViewById(R.id.rl_qr_ui).performClick();
        GroupQRActivity qr = next(details);
        assertTrue(screenText(qr).contains("测试群"));
        // The QR image loads through Glide off the calling thread, so the test waits until a Glide
        // drawable is set before saving.
        until(() -> ((ImageView) qr.findViewById(R.id.iv_qr_max_img)).getDrawable() instanceof GlideDrawable);
        qr.findViewById(R.id.ll_right_ui).performClick();
        clickInDialog("保存图片");
        // The saved toast is polled rather than asserted at once, since saving ends later than the
        // click.
        until(() -> "图片已保存至惠众通享文件夹".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void renameAndSetNotice() throws Exception {
        String gid = group(owner);
        login(owner, PWD);
        GroupDetailsActivity details = open(GroupDetailsActivity.class, "groupId", gid);
        details.findViewById(R.id.rl_group_name_ui).performClick();
        ModifyGroupNameActivity rename = next(details);
        EditText name = rename.findViewById(R.id.et_group_name);
        name.setText("");
        // Both presses land on the same button in quick succession, so tap() keeps the double-tap
        // guard from swallowing the second.
        tap(rename.findViewById(R.id.ll_right_ui));
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("新名字");
        tap(rename.findViewById(R.id.ll_right_ui));
        settle();
        // The new name reaches the details screen only through the returned result, which is why
        // result() runs before the text check.
        result(rename, details);
        assertEquals("新名字", ((TextView) details.findViewById(R.id.tv_group_name)).getText().toString());
        // The rename also reaches the SDK's local group, not just the screen.
        assertEquals("新名字", EMClient.getInstance().groupManager().getGroup(gid).getGroupName());

        details.findViewById(R.id.rl_group_notice_ui).performClick();
        GroupSetNoticeActivity notice = next(details);
        ((EditText) notice.findViewById(R.id.et_group_notice)).setText("明天开会");
        notice.findViewById(R.id.ll_right_ui).performClick();
        settle();
        result(notice, details);
        assertEquals("明天开会", ((TextView) details.findViewById(R.id.tv_group_notice_context)).getText().toString());
        // A fresh details screen shows both values, so they were stored on the backend and not
        // only on the old screen.
        String text = screenText(open(GroupDetailsActivity.class, "groupId", gid));
        assertTrue(text.contains("新名字") && text.contains("明天开会"));
    }

    @Test
    public void sharedFileUploadDownloadDelete() throws Exception {
        String gid = group(owner);
        login(owner, PWD);
        // The extra status "10" is passed to the file screen along with the group id.
        GroupSharedFileActivity files = open(GroupSharedFileActivity.class, "groupId", gid, "status", "10");
        files.findViewById(R.id.ll_right_ui).performClick();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "议程.txt");
        Files.write(file.toPath(), "第一项".getBytes("UTF-8"));
        // The file picker is answered by hand with a file Uri for a text file written to the cache
        // directory.
        shadowOf(files).receiveResult(shadowOf(files).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        settle();
        ListView list = files.findViewById(R.id.smlv_listView);
        // After the upload the list has two rows, and the new file is at position 1.
        assertEquals(2, list.getAdapter().getCount());
        // getView builds a fresh row for item 1, and its buttons act on that item.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("议程.txt", ((TextView) row.findViewById(R.id.tv_file_name)).getText().toString());
        row.findViewById(R.id.tv_download_file).performClick();
        settle();
        File saved = new File(new File(Environment.getExternalStorageDirectory(), files.getString(R.string.app_name)),
                ((ShareFilEntity.DataBean) list.getAdapter().getItem(1)).getFileUrl().replaceAll(".*/", ""));
        assertEquals("第一项", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        row.findViewById(R.id.tv_delete).performClick();
        settle();
        // A fresh screen is opened to read the list as the backend now holds it, one row after the
        // delete.
        files = open(GroupSharedFileActivity.class, "groupId", gid, "status", "10");
        assertEquals(1, ((ListView) files.findViewById(R.id.smlv_listView)).getAdapter().getCount());
    }

    @Test
    public void findChatContentInGroup() throws Exception {
        String gid = group(owner);
        login(owner, PWD);
        GroupMsgFindActivity find = open(GroupMsgFindActivity.class, "groupId", gid);
        EditText key = find.findViewById(R.id.et_find_msg_key);
        key.setText("聚餐");
        // The search runs on the keyboard's done action; with no messages yet it yields an empty
        // adapter, not a missing one.
        key.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ListView list = find.findViewById(R.id.lv_find_msg_list);
        until(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        for (String text : new String[]{"周五聚餐", "周六加班"}) {
            // Two group messages are sent through the SDK, and only "周五聚餐" contains the search key
            // "聚餐", so one match is expected.
            EMMessage message = EMMessage.createTxtSendMessage(text, gid);
            message.setChatType(EMMessage.ChatType.GroupChat);
            EMClient.getInstance().chatManager().sendMessage(message);
        }
        key.onEditorAction(EditorInfo.IME_ACTION_DONE);
        until(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent chat = shadowOf(find).getNextStartedActivity();
        assertEquals(gid, chat.getStringExtra("userId"));
        // Clicking the match opens the chat at that message, passing its message id as "msgIndex".
        assertEquals(((EMMessage) list.getAdapter().getItem(0)).getMsgId(), chat.getStringExtra("msgIndex"));
    }
}
