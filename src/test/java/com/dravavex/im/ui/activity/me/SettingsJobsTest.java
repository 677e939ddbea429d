/*
 * Exercises the settings screens for a logged-in user: the location switch, cache clearing,
 * logout, password and phone changes, feedback with images, and the about page. Each test follows
 * taps through AppTestSupport.next. It checks the outcome against the backend's stored data, the
 * scheme the backend saw for a request, or a fresh login with the changed details.
 */
package com.dravavex.im.ui.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.dravavex.im.AppTestSupport;
import com.dravavex.im.MainActivity;
import com.dravavex.im.R;
import com.dravavex.im.ui.activity.login.LoginActivity;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.dravavex.im.AppTestSupport.settle;
import static com.dravavex.im.ui.activity.me.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void locationCacheAndLogout() throws Exception {
        String phone = Screens.user("小白");
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        // Writes 5000 bytes into the cache directory so that clearing has a file to remove and a
        // size to reset.
        new FileOutputStream(junk).write(new byte[5000]);
        SetingActivity set = Robolectric.buildActivity(SetingActivity.class).setup().get();
        set.findViewById(R.id.sb_is_open_addr).performClick();
        settle();
        // Turning the switch off is stored as coordinate "0".
        assertEquals("0", AppTestSupport.call(phone, "/im/user/info.json").getJSONObject("data").getString("coordinate"));
        set.findViewById(R.id.clear_cache).performClick();
        assertFalse(junk.exists());
        assertEquals("(0B)", text(set, R.id.tv_cache_size));
        set.findViewById(R.id.tv_logout_app).performClick();
        // Logging out needs a confirmation in the dialog; afterwards the chat client no longer
        // reports an earlier login.
        AppTestSupport.clickInDialog("退出登录");
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        assertTrue(set.isFinishing());
        assertFalse(EMClient.getInstance().isLoggedInBefore());
    }

    @Test
    public void newPasswordAndPhoneLogIn() throws Exception {
        String phone = Screens.user("小黑");
        SetingActivity set = Robolectric.buildActivity(SetingActivity.class).setup().get();
        set.findViewById(R.id.modify_password).performClick();
        Activity password = AppTestSupport.next(set);
        type(password, R.id.old_password, "abc123");
        type(password, R.id.new_password, "xyz789");
        type(password, R.id.again_password, "xyz789");
        password.findViewById(R.id.submit).performClick();
        settle();
        // The password screen finishes only after the server accepts the change.
        assertTrue(password.isFinishing());
        assertEquals("https", AppTestSupport.schemeOf("/im/user/set/passwd.json"));

        set.findViewById(R.id.modify_phone).performClick();
        Activity number = AppTestSupport.next(set);
        String newPhone = AppTestSupport.newPhone();
        type(number, R.id.old_phone_number, phone);
        type(number, R.id.new_phone_number, newPhone);
        AppTestSupport.pastDoubleTapGuard();
        number.findViewById(R.id.get_code).performClick();
        settle();
        // The SMS code is issued for the new number, not the old one.
        type(number, R.id.verification_code, AppTestSupport.backend().lastSmsCode(newPhone));
        number.findViewById(R.id.confim).performClick();
        settle();
        assertTrue(number.isFinishing());

        // The login uses both the changed number and the changed password, so it shows that both
        // updates reached the server.
        Activity login = AppTestSupport.login(newPhone, "xyz789").get();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackWithImages() throws Exception {
        // The user is registered here instead of through Screens.user because the returned id is
        // needed to look up the feedback images.
        String phone = AppTestSupport.newPhone();
        String id = AppTestSupport.register(phone, "abc123", "小灰");
        AppTestSupport.login(phone, "abc123");
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        GridView grid = (GridView) feedback.findViewById(R.id.upload_image_gridview);
        File photo = new File(Environment.getExternalStorageDirectory(), "FeedBackActivitylogo.jpg");
        new FileOutputStream(photo).write(new byte[]{1, 2, 3});
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        new FileOutputStream(picked).write(new byte[]{4, 5});
        for (String item : new String[]{"拍照", "从相册选择"}) {
            // Lays out the grid so its last cell, the add button, can be clicked; the loop does
            // this twice, once per choice.
            shadowOf(grid).populateItems();
            grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
            AppTestSupport.clickInDialog(item);
            // Each choice's started activity is answered with RESULT_OK and the picked file's URI,
            // so each pass adds one image and the backend receives two.
            shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picked)));
        }
        type(feedback, R.id.content, "很好用");
        type(feedback, R.id.feedback_name, "小灰");
        type(feedback, R.id.feedback_contact_information, phone);
        AppTestSupport.pastDoubleTapGuard();
        feedback.findViewById(R.id.submit).performClick();
        settle();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, AppTestSupport.backend().lastFeedbackImages(id).size());
    }

    @Test
    public void aboutWithVersionCheckAndPages() throws Exception {
        AppTestSupport.loggedInUser("小棕");
        SetingActivity set = Robolectric.buildActivity(SetingActivity.class).setup().get();
        set.findViewById(R.id.about_me).performClick();
        Activity about = AppTestSupport.next(set);
        assertEquals("版本 1.0", text(about, R.id.now_version));
        // The version check saves the download path, which must be an https URL ending in the 1.0
        // package name.
        assertTrue(SharePreferenceUtil.getApppath().endsWith("/zxupl/apk/im-1.0.apk"));
        assertTrue(SharePreferenceUtil.getApppath().startsWith("https://"));
        assertEquals("https", AppTestSupport.schemeOf("/im/apk/latest.json"));
        String pages = "";
        for (int id : new int[]{R.id.explain_and_help, R.id.tv_xuke, R.id.about_me}) {
            about.findViewById(id).performClick();
            WebView web = (WebView) AppTestSupport.next(about).findViewById(R.id.webview);
            // Cutting everything up to the last slash leaves only the page's file name.
            pages += shadowOf(web).getLastLoadedUrl().replaceAll(".*/", "") + " ";
        }
        assertEquals("helptext.html license.html aboutus.html ", pages);
    }
}
