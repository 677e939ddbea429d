package com.dravavex.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravavex.im.backend.BackendServer;
import com.dravavex.im.backend.LocalBackend;
import com.dravavex.im.okhttp.netrequest.OkHttpUtils;
import com.dravavex.im.ui.activity.login.LoginActivity;
import com.dravavex.im.utils.ButtontimeUtil;
import com.hyphenate.EMCallBack;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the start and the tests: the backend stand-in with the app's client pointed at it, waiting for
 * the app's HTTP calls, a registered user, logging in through the login screen, and what a screen shows.
 */
public final class AppTestSupport {

    /** A chat-client callback for calls whose answer a test does not wait for. */
    public static final EMCallBack QUIET = new EMCallBack() {
        public void onSuccess() {
        }

        public void onError(int code, String error) {
        }

        public void onProgress(int progress, String status) {
        }
    };

    /**
     * Seeded from the clock so separate runs start from different numbers.
     */
    private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);

    /**
     * Copy-on-write because OkHttp worker threads add to it while the test thread reads it.
     */
    private static final List<HttpUrl> REQUESTED = new CopyOnWriteArrayList<>();

    /** Notes each address the app asks for, before the stand-in's interceptor takes the request over. */
    private static final Interceptor RECORDER = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            // Noted before proceeding, so requests that fail are recorded too.
            REQUESTED.add(chain.request().url());
            return chain.proceed(chain.request());
        }
    };

    private AppTestSupport() {
    }

    /** Starts the stand-in once and points the current application's client at it. */
    public static BackendServer backend() {
        BackendServer server = LocalBackend.start();
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        // Every helper calls backend(), so the recorder is added only when this client lacks it.
        if (!client.interceptors().contains(RECORDER)) {
            OkHttpClient.Builder builder = client.newBuilder();
            // First position, so it sees the request as the app built it, before the other
            // interceptors.
            builder.interceptors().add(0, RECORDER);
            OkHttpUtils.initClient(builder.build());
        }
        return server;
    }

    /** The scheme of the app's latest request to this path, as the app asked for it; null when it made none. */
    public static String schemeOf(String path) {
        for (int i = REQUESTED.size() - 1; i >= 0; i--) {
            // Compares encodedPath, so paths with escaped characters must be passed escaped.
            if (REQUESTED.get(i).encodedPath().equals(path)) {
                return REQUESTED.get(i).scheme();
            }
        }
        return null;
    }

    /** Runs the main looper until every HTTP call of the app has answered and its callbacks have run. */
    public static void settle() {
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // Wall time, so the 15 s cap holds while tests move the shadow clock.
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        // Needs five quiet rounds in a row because a callback run on the looper may start a new
        // call; after 15 s it returns without failing.
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0) {
                quiet++;
            } else {
                quiet = 0;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Runs the callbacks posted by the last call to finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A phone number no test has used yet. */
    public static String newPhone() {
        // For example, counter 12345678 gives 13912345678; reaching 10^8 wraps to 13900000000.
        return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000L);
    }

    /** Registers a user on the backend stand-in the way the register screen does, and returns its id. */
    public static String register(String phone, String password, String nickname) {
        BackendServer server = backend();
        // A separate client, so setup requests are neither recorded nor counted by settle.
        OkHttpClient client = new OkHttpClient();
        String base = "http://127.0.0.1:" + server.port();
        // One session per phone: the captcha, SMS code and register steps must share it, in this
        // order.
        String cookie = "SESSION=setup" + phone;
        try {
            client.newCall(new Request.Builder().url(base + "/captcha/build").header("Cookie", cookie).build()).execute().close();
            String captcha = server.lastCaptcha();
            client.newCall(new Request.Builder().url(base + "/im/sms/captcha/reg.json").header("Cookie", cookie)
                    .post(new FormBody.Builder().add("mobile", phone).add("captcha", captcha).build()).build()).execute().close();
            String answer = client.newCall(new Request.Builder().url(base + "/im/user/register.json").header("Cookie", cookie)
                    .post(new FormBody.Builder().add("captcha", captcha).add("loginName", phone).add("nickname", nickname)
                            .add("passwd", password).add("repasswd", password).add("sex", "1")
                            .add("smscode", server.lastSmsCode(phone)).build()).build()).execute().body().string();
            // Any failure, including an answer without data, becomes IllegalStateException.
            return new org.json.JSONObject(answer).getString("data");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in through the launcher's login screen; returns the login screen's controller. */
    public static ActivityController<LoginActivity> login(String phone, String password) {
        backend();
        // setup() runs the screen through resume before the fields are filled in.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = login.get();
        ((EditText) activity.findViewById(R.id.et_tel)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_psw)).setText(password);
        activity.findViewById(R.id.tv_login_but).performClick();
        settle();
        return login;
    }

    /** Registers a new user and logs it in; returns its id. */
    public static String loggedInUser(String nickname) {
        String phone = newPhone();
        String id = register(phone, "abc123", nickname);
        login(phone, "abc123");
        return id;
    }

    /** Signs in on the backend stand-in as this user (password abc123) and posts a form; returns the answer. */
    public static org.json.JSONObject call(String phone, String path, String... keysAndValues) {
        // Signs in afresh on every call; only users registered with abc123 work.
        OkHttpClient client = new OkHttpClient();
        String base = "http://127.0.0.1:" + backend().port();
        try {
            okhttp3.Response signin = client.newCall(new Request.Builder().url(base + "/signin.json").post(new FormBody.Builder()
                    .add("username", phone).add("password", "abc123").build()).build()).execute();
            // Only the name=value part before the first ';' goes back as the cookie.
            String cookie = signin.header("Set-Cookie");
            signin.close();
            FormBody.Builder form = new FormBody.Builder();
            // keysAndValues must pair up; an odd count fails inside the try as
            // IllegalStateException.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                form.add(keysAndValues[i], keysAndValues[i + 1]);
            }
            return new org.json.JSONObject(client.newCall(new Request.Builder().url(base + path)
                    .header("Cookie", cookie.split(";")[0]).post(form.build()).build()).execute().body().string());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens a screen with these extras (key, value, key, value...) and settles. */
    public static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the screen the given one started last, with the intent it started it with. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        // Removes the intent from the shadow's record, so each started screen is opened once; with
        // none started, this fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        T activity = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        settle();
        return activity;
    }

    /** Settles until the app's own worker threads have done their part. */
    public static void until(Callable<Boolean> done) throws Exception {
        // At most 300 rounds, then the assert fails rather than the test hanging.
        for (int i = 0; i < 300 && !done.call(); i++) {
            settle();
        }
        assertTrue(done.call());
    }

    /** Waits out the app's guard against double taps (ButtontimeUtil) before a guarded click. */
    public static void pastDoubleTapGuard() {
        // Moves only the shadow clock; no real time passes.
        while (ButtontimeUtil.isFastDoubleClick()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
    }

    /** Clicks the first view under root that shows this text; false when none does. */
    public static boolean click(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            // A matching view with no click listener gives false, and the search goes on to its
            // siblings.
            return root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (click(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the item of the latest dialog that shows this text. */
    public static void clickInDialog(String text) {
        if (!click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) {
            throw new AssertionError("no " + text + " in the dialog");
        }
        settle();
    }

    /** The texts of the visible views of a screen, one a line. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field lists its hint in brackets instead.
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "[" + ((EditText) view).getHint() + "]";
            }
            if (text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
