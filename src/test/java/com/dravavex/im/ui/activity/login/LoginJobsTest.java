/*
 * Drives the login, registration, forgotten-password and reset screens under Robolectric against a
 * local backend, then checks what the screens show and what the server stored. Each test registers
 * a fresh phone number through AppTestSupport. It then types into fields and taps views, calling
 * settle() before each assertion so that network callbacks and queued main-looper work have run. A
 * screen reached by a tap is built from the intent the previous activity started, so each step
 * follows the app's real navigation. Helpers at the end wait for the captcha image, find views by
 * their text and read the newest popup window.
 */
package com.dravavex.im.ui.activity.login;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavex.im.AppTestSupport;
import com.dravavex.im.MainActivity;
import com.dravavex.im.R;
import com.dravavex.im.backend.BackendServer;
import com.dravavex.im.base.ImApplication;
import com.dravavex.im.okhttp.netrequest.OkHttpUtils;
import com.dravavex.im.ui.activity.me.WebViewActivity;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.hyphenate.chat.EMClient;

import java.time.Duration;

import okhttp3.Dispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dravavex.im.AppTestSupport.backend;
import static com.dravavex.im.AppTestSupport.login;
import static com.dravavex.im.AppTestSupport.newPhone;
import static com.dravavex.im.AppTestSupport.pastDoubleTapGuard;
import static com.dravavex.im.AppTestSupport.register;
import static com.dravavex.im.AppTestSupport.schemeOf;
import static com.dravavex.im.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * A successful login is checked four ways: MainActivity is the next activity started, the
     * app-wide user info carries the registered nickname, the stored uid and the chat client's
     * current user both equal the id that register returned, and the login screen finishes.
     */
    @Test
    public void logInLoadsUserAndChatThenOpensMain() {
        String phone = newPhone();
        String id = register(phone, "abc123", "登录者");
        LoginActivity screen = login(phone, "abc123").get();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录者", ImApplication.getInstance().userInfo.getData().getNickname());
        assertEquals(id, SharePreferenceUtil.getUid());
        assertEquals(id, EMClient.getInstance().getCurrentUser());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginRules() {
        backend();
        String phone = newPhone();
        register(phone, "abc123", "规则");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = screen.findViewById(R.id.tv_login_but);
        // A number whose first digit is changed to 2 leaves the button disabled even though the
        // password is valid.
        type(screen, R.id.et_tel, "2" + phone.substring(1));
        type(screen, R.id.et_psw, "abc123");
        assertFalse(button.isEnabled());
        type(screen, R.id.et_tel, phone);
        // Five characters are too short, so the button stays disabled with the right number; the
        // six characters typed next enable it.
        type(screen, R.id.et_psw, "abc12");
        assertFalse(button.isEnabled());
        type(screen, R.id.et_psw, "abcdef");
        assertTrue(button.isEnabled());
        // "abcdef" enables the button but is refused on tap, because it holds letters only and the
        // toast asks for at least two of digits, letters and symbols.
        button.performClick();
        settle();
        assertEquals("密码必须包含数字、字母、符号两种以上", ShadowToast.getTextOfLatestToast());
        // "abc124" has an accepted form but is not the registered "abc123", so the server refuses
        // it and no screen is started.
        type(screen, R.id.et_psw, "abc124");
        button.performClick();
        settle();
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void registerCreatesAccount() {
        BackendServer server = backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register_but).performClick();
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // The captcha image loads asynchronously, and server.lastCaptcha() only returns this
        // screen's captcha once that request has reached the backend.
        awaitCaptcha(screen);
        String phone = newPhone();
        type(screen, R.id.et_tel, phone);
        // The backend records each captcha and SMS code it issues, so the test reads the values
        // from it instead of solving them.
        type(screen, R.id.et_pic_code, server.lastCaptcha());
        settle();
        pastDoubleTapGuard();
        screen.findViewById(R.id.tv_getcode).performClick();
        settle();
        type(screen, R.id.et_code, server.lastSmsCode(phone));
        type(screen, R.id.et_user_name, "新注册");
        screen.findViewById(R.id.tv_sex_choice).performClick();
        // The sex choice opens a dialog, and click finds the option by its text inside the
        // dialog's decor view.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "女");
        type(screen, R.id.et_psw, "abc123");
        type(screen, R.id.et_psw_2, "abc123");
        screen.findViewById(R.id.ll_register_xieyi).performClick();
        // Each agreement link opens WebViewActivity; the title and the file at the end of the
        // loaded URL are checked for both pages.
        for (int page : new int[]{R.id.tv_protocol, R.id.tv_policy}) {
            screen.findViewById(page).performClick();
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                    shadowOf(screen).getNextStartedActivity()).setup().get();
            String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
            assertEquals(page == R.id.tv_protocol ? "使用协议" : "隐私政策", ((TextView) web.findViewById(R.id.tv_head_title)).getText().toString());
            assertTrue(url, url.endsWith(page == R.id.tv_protocol ? "/protocol.html" : "/policy.html"));
        }
        assertTrue(screen.findViewById(R.id.tv_register_but).isEnabled());
        // offline, the tap says so and lets the screen go again
        ConnectivityManager manager = (ConnectivityManager) screen.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network infos are saved here and restored after the offline tap, so the real
        // registration request can go through afterwards.
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // With both network infos set to null, the connectivity manager reports no network.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        pastDoubleTapGuard();
        screen.findViewById(R.id.tv_register_but).performClick();
        assertEquals("无法连接网络,请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        pastDoubleTapGuard();
        screen.findViewById(R.id.tv_register_but).performClick();
        settle();
        // The success message appears in the prompt popup, not in a toast, so it is read from the
        // newest window.
        assertTrue(popupText().contains("注册成功"));
        // schemeOf returns the scheme the backend saw for a path; each of the three registration
        // calls must have used https.
        for (String path : new String[]{"/captcha/validate.json", "/im/sms/captcha/reg.json", "/im/user/register.json"}) {
            assertEquals(path, "https", schemeOf(path));
        }
        // The new account logs in with the password set on the screen, and its nickname reaches
        // the app's user info.
        assertEquals(MainActivity.class.getName(), shadowOf(login(phone, "abc123").get())
                .getNextStartedActivity().getComponent().getClassName());
        assertEquals("新注册", ImApplication.getInstance().userInfo.getData().getNickname());
    }

    /** The server sends no code (a registered number to register, an unknown one to reset): the screen says why and can ask again. */
    @Test
    public void screensSayWhenNoSmsCodeIsSent() {
        String phone = newPhone();
        register(phone, "abc123", "已注册");
        // The number was just registered, so the register screen gets no code for it; a fresh
        // number is unknown to the reset screen.
        noSmsCode(Robolectric.buildActivity(RegisterActivity.class).setup().get(), phone, "该手机号已注册");
        noSmsCode(Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get(), newPhone(), "该手机号未注册");
    }

    /**
     * Asks for an SMS code with a correct captcha and expects a toast instead of a code, then
     * checks that the button offers to resend.
     */
    private static void noSmsCode(Activity screen, String phone, String message) {
        awaitCaptcha(screen);
        type(screen, R.id.et_tel, phone);
        type(screen, R.id.et_pic_code, backend().lastCaptcha());
        settle();
        pastDoubleTapGuard();
        screen.findViewById(R.id.tv_getcode).performClick();
        settle();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // Advancing the main looper two seconds runs the delayed main-thread work before the
        // button label is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("重新发送", ((TextView) screen.findViewById(R.id.tv_getcode)).getText().toString());
    }

    /** Signed in, but the server refuses the user's info (the session ended meanwhile): the wait ends with its message. */
    @Test
    public void refusedUserInfoEndsTheLoginWait() throws Exception {
        String phone = newPhone();
        register(phone, "abc123", "被拒");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(screen, R.id.et_tel, phone);
        type(screen, R.id.et_psw, "abc123");
        screen.findViewById(R.id.tv_login_but).performClick();
        // Sleeping until OkHttp's dispatcher has no running or queued call lets the login request
        // finish on the server before settle() runs the screen's follow-up work. Signing out in
        // that gap makes the later user-info request fail.
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0) {
            Thread.sleep(10);
        }
        AppTestSupport.call(phone, "/signout.json");
        settle();
        // The refusal shows its message, the waiting dialog closes and no screen is started.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void forgotAndResetPasswordThenLogInWithIt() {
        BackendServer server = backend();
        String phone = newPhone();
        register(phone, "abc123", "忘记");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_back_psw).performClick();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        awaitCaptcha(forgot);
        type(forgot, R.id.et_tel, phone);
        type(forgot, R.id.et_pic_code, server.lastCaptcha());
        settle();
        forgot.findViewById(R.id.tv_getcode).performClick();
        settle();
        type(forgot, R.id.et_code, server.lastSmsCode(phone));
        // The confirm button becomes enabled once the number, captcha and SMS code are filled in.
        assertTrue(forgot.findViewById(R.id.tv_queding_but).isEnabled());
        forgot.findViewById(R.id.tv_queding_but).performClick();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                shadowOf(forgot).getNextStartedActivity()).setup().get();
        type(reset, R.id.et_psw, "new456");
        type(reset, R.id.et_psw_2, "new456");
        assertTrue(reset.findViewById(R.id.tv_queding_but).isEnabled());
        pastDoubleTapGuard();
        reset.findViewById(R.id.tv_queding_but).performClick();
        settle();
        // The popup's button labelled "去登录" is what starts LoginActivity, which is checked further
        // down.
        click(popupView(), "去登录");
        // The captcha image request is included here, so even the image load must use https.
        for (String path : new String[]{"/captcha/build", "/captcha/validate.json", "/im/sms/captcha/repwd.json",
                "/im/user/reset/passwd.json"}) {
            assertEquals(path, "https", schemeOf(path));
        }
        assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        // The old password no longer logs in, since the login screen starts nothing, while the new
        // password opens MainActivity.
        assertNull(shadowOf(login(phone, "abc123").get()).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), shadowOf(login(phone, "new456").get())
                .getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * setText fires the field's TextWatchers just as typing would, which is how the screens
     * re-check their buttons.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Waits for the captcha image the screen loads on its own thread. */
    private static void awaitCaptcha(Activity screen) {
        ImageView image = (ImageView) screen.findViewById(R.id.iv_pic_code_img);
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            settle();
        }
    }

    /** Clicks the view under root whose text is the given one. */
    private static void click(View root, String text) {
        // The assertion names the missing text, so a renamed option fails with a readable message.
        assertTrue("no view with " + text, AppTestSupport.click(root, text));
    }

    /** The last window added on screen (the prompt popup). */
    private static View popupView() {
        // Returns the root view registered last with WindowManagerGlobal, so it relies on the
        // popup being the newest window.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        return windows.getRootView(names[names.length - 1]);
    }

    /**
     * Reads the prompt's message view from that newest window.
     */
    private static String popupText() {
        View popup = popupView();
        return ((TextView) popup.findViewById(R.id.tv_prompt_content)).getText().toString();
    }
}
