/*
 * Robolectric tests for the me tab. meTab registers a user, logs in, builds MainActivity from the
 * started intent and switches to the me tab. It returns the controller so a test can drive pause
 * and resume. One test checks that the nickname follows the server, that each row opens its
 * screen, and that binding shows a prompt. The other checks sharing through the WeChat and Weibo
 * SDK classes, reading their static SENT and SHARED lists.
 */
package com.dravavex.im.ui.fragment.me;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravavex.im.AppTestSupport;
import com.dravavex.im.MainActivity;
import com.dravavex.im.R;
import com.dravavex.im.share.WBshareTestActivity;
import com.dravavex.im.ui.activity.me.MemberBindingActivity;
import com.dravavex.im.ui.activity.me.MyCollectionActivity;
import com.dravavex.im.ui.activity.me.QRcodeActivity;
import com.dravavex.im.ui.activity.me.SetingActivity;
import com.dravavex.im.ui.activity.me.userinfo.MeInfoActivity;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.dravavex.im.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    /** Logs in and opens the main screen on the me tab. */
    private static ActivityController<MainActivity> meTab(String phone, String nickname) {
        AppTestSupport.register(phone, "abc123", nickname);
        Intent main = shadowOf(AppTestSupport.login(phone, "abc123").get()).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        settle();
        controller.get().findViewById(R.id.tv_tab_me).performClick();
        settle();
        return controller;
    }

    /**
     * Reads the nickname shown at the top of the me tab.
     */
    private static String nickname(Activity main) {
        return ((TextView) main.findViewById(R.id.tv_my_nick_name)).getText().toString();
    }

    @Test
    public void showsTheServersUserAndOpensItsScreens() throws Exception {
        String phone = AppTestSupport.newPhone();
        ActivityController<MainActivity> controller = meTab(phone, "小明");
        MainActivity main = controller.get();
        assertEquals("小明", nickname(main));
        AppTestSupport.call(phone, "/im/user/set/nickname.json", "nickname", "大明");
        // The nickname is changed on the server first, so only a fresh server fetch can show 大明.
        controller.pause().resume(); // back on the me tab, it asks the server for the user again
        settle();
        assertEquals("https", AppTestSupport.schemeOf("/im/user/info.json"));
        // Leaving the tab and coming back makes it redisplay the user it fetched.
        main.findViewById(R.id.tv_tab_msg).performClick();
        main.findViewById(R.id.tv_tab_me).performClick();
        assertEquals("大明", nickname(main));

        int[] rows = {R.id.rl_avatar, R.id.rl_qrcode, R.id.rl_my_colle, R.id.rl_seting, R.id.rl_memberbinding};
        Class<?>[] screens = {MeInfoActivity.class, QRcodeActivity.class, MyCollectionActivity.class, SetingActivity.class,
                MemberBindingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // peek leaves the started intent queued rather than consuming it.
            assertEquals(screens[i].getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
        }
        Activity binding = AppTestSupport.next(main);
        // Tapping bind shows a popup window whose prompt text reports success.
        binding.findViewById(R.id.tv_binding).performClick();
        PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("绑定成功", ((TextView) prompt.getContentView().findViewById(R.id.tv_prompt_content)).getText().toString());
    }

    @Test
    public void sharesTheAppToWeChatAndWeibo() {
        MainActivity main = meTab(AppTestSupport.newPhone(), "小刚").get();
        main.findViewById(R.id.rl_invitation_wx).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The invite menu hides the Weibo option, so only WeChat sharing is offered there.
        assertEquals(View.GONE, menu.getContentView().findViewById(R.id.share_sina_weibo).getVisibility());
        menu.getContentView().findViewById(R.id.share_we_chat).performClick();
        // Choosing WeChat dismisses the menu.
        assertFalse(menu.isShowing());
        // The newest entry of SENT is the request just sent; the test expects a session share of a
        // web page link.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("http://www.imapp.example", ((WXWebpageObject) req.message.mediaObject).webpageUrl);

        WBshareTestActivity weibo = Robolectric.buildActivity(WBshareTestActivity.class).setup().get();
        // The size is taken before the tap, so entries left in SHARED by earlier work don't affect
        // the check.
        int shared = WbShareHandler.SHARED.size();
        weibo.findViewById(R.id.tv_onclick).performClick();
        assertEquals(shared + 1, WbShareHandler.SHARED.size());
    }
}
