package com.dravavex.im.ui.activity.login;

import android.app.Activity;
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
import com.dravavex.im.ui.activity.me.WebViewActivity;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.hyphenate.chat.EMClient;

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
import static com.dravavex.im.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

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
        type(screen, R.id.et_tel, "2" + phone.substring(1));
        type(screen, R.id.et_psw, "abc123");
        assertFalse(button.isEnabled());
        type(screen, R.id.et_tel, phone);
        type(screen, R.id.et_psw, "abc12");
        assertFalse(button.isEnabled());
        type(screen, R.id.et_psw, "abcdef");
        assertTrue(button.isEnabled());
        button.performClick();
        settle();
        assertEquals("密码必须包含数字、字母、符号两种以上", ShadowToast.getTextOfLatestToast());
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
        awaitCaptcha(screen);
        String phone = newPhone();
        type(screen, R.id.et_tel, phone);
        type(screen, R.id.et_pic_code, server.lastCaptcha());
        settle();
        pastDoubleTapGuard();
        screen.findViewById(R.id.tv_getcode).performClick();
        settle();
        type(screen, R.id.et_code, server.lastSmsCode(phone));
        type(screen, R.id.et_user_name, "新注册");
        screen.findViewById(R.id.tv_sex_choice).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "女");
        type(screen, R.id.et_psw, "abc123");
        type(screen, R.id.et_psw_2, "abc123");
        screen.findViewById(R.id.ll_register_xieyi).performClick();
        for (int page : new int[]{R.id.tv_protocol, R.id.tv_policy}) {
            screen.findViewById(page).performClick();
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                    shadowOf(screen).getNextStartedActivity()).setup().get();
            String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
            assertEquals(page == R.id.tv_protocol ? "使用协议" : "隐私政策", ((TextView) web.findViewById(R.id.tv_head_title)).getText().toString());
            assertTrue(url, url.endsWith(page == R.id.tv_protocol ? "/protocol.html" : "/policy.html"));
        }
        assertTrue(screen.findViewById(R.id.tv_register_but).isEnabled());
        pastDoubleTapGuard();
        screen.findViewById(R.id.tv_register_but).performClick();
        settle();
        assertTrue(popupText().contains("注册成功"));
        assertEquals(MainActivity.class.getName(), shadowOf(login(phone, "abc123").get())
                .getNextStartedActivity().getComponent().getClassName());
        assertEquals("新注册", ImApplication.getInstance().userInfo.getData().getNickname());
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
        click(popupView(), "去登录");
        assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(login(phone, "abc123").get()).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), shadowOf(login(phone, "new456").get())
                .getNextStartedActivity().getComponent().getClassName());
    }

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
        assertTrue("no view with " + text, AppTestSupport.click(root, text));
    }

    /** The last window added on screen (the prompt popup). */
    private static View popupView() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        return windows.getRootView(names[names.length - 1]);
    }

    private static String popupText() {
        View popup = popupView();
        return ((TextView) popup.findViewById(R.id.tv_prompt_content)).getText().toString();
    }
}
