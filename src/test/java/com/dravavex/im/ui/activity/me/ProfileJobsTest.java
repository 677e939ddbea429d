/*
 * Edits the user's profile through the me screens and compares what each screen shows with what
 * the backend's user info stored. Screens helpers register and log in a user, turn picker wheels,
 * and step through edit screens, passing their results back. One test swaps the shared OkHttp
 * client for one whose interceptor fails the area list, then puts the original back to check that
 * the list is fetched again. Refused values are checked by their toast and by the edit screen
 * staying open.
 */
package com.dravavex.im.ui.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dravavex.im.AppTestSupport;
import com.dravavex.im.R;
import com.dravavex.im.base.ImApplication;
import com.dravavex.im.okhttp.netrequest.OkHttpUtils;
import com.dravavex.im.ui.activity.me.userinfo.MeCardActivity;
import com.dravavex.im.ui.activity.me.userinfo.MeInfoActivity;
import com.dravavex.im.ui.activity.me.userinfo.ModifyCompanyActivity;
import com.dravavex.im.ui.activity.me.userinfo.ModifyPositionActivity;
import com.dravavex.im.ui.activity.me.userinfo.ModifyRealNameActivity;
import com.dravavex.im.ui.activity.me.userinfo.MyheadActivity;

import java.io.IOException;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.dravavex.im.AppTestSupport.settle;
import static com.dravavex.im.ui.activity.me.Screens.edit;
import static com.dravavex.im.ui.activity.me.Screens.text;
import static com.dravavex.im.ui.activity.me.Screens.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    private static JSONObject saved(String phone) throws Exception {
        // Reads the user's stored record straight from the backend, apart from what any screen
        // shows.
        return AppTestSupport.call(phone, "/im/user/info.json").getJSONObject("data");
    }

    @Test
    public void personalInfoIsSaved() throws Exception {
        String phone = user("小红");
        MeInfoActivity info = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
        settle();
        info.findViewById(R.id.rl_avatar_ui).performClick();
        assertTrue(AppTestSupport.next(info) instanceof MyheadActivity);
        info.findViewById(R.id.rl_sex_ui).performClick();
        // Picks the sex from the dialog that the row opens, by its label.
        AppTestSupport.clickInDialog("女");
        // edit returns the edit screen, which finishes once its value is accepted.
        assertTrue(edit(info, R.id.rl_nickname_ui, R.id.et_nickname, "小蓝").isFinishing());
        assertTrue(edit(info, R.id.rl_sign_ui, R.id.et_sign, "天天向上").isFinishing());
        // a later visit picks the area from the list the first one kept
        MeInfoActivity again = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
        again.findViewById(R.id.rl_addr_ui).performClick();
        // Wheel positions 1 and 2 pick the province and city that show as "天津 南开区".
        Screens.pick(1, 2);
        assertEquals("小蓝 女 天津 南开区 天天向上", text(again, R.id.tv_nickname) + " " + text(again, R.id.tv_sex) + " "
                + text(again, R.id.tv_addr_city) + " " + text(again, R.id.tv_sign));
        JSONObject me = saved(phone);
        // The server keeps the chosen sex as "0" and stores the area names in areaId.
        assertEquals("小蓝 0 天津 南开区 天天向上", me.getString("nickname") + " " + me.getString("sex") + " "
                + me.getString("areaId") + " " + me.getString("signature"));
    }

    @Test
    public void cardAndQrCode() throws Exception {
        String phone = user("小绿");
        MeInfoActivity info = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
        info.findViewById(R.id.rl_me_card_ui).performClick();
        MeCardActivity card = AppTestSupport.next(info);
        card.findViewById(R.id.rl_me_age_ui).performClick();
        // The age picker has a single wheel, set to 30.
        Screens.pick(30);
        // Turning on the switch is stored as openable 1.
        card.findViewById(R.id.sb_is_open).performClick();
        settle();
        // All three card fields share the et_nickname field id on their edit screens.
        edit(card, R.id.rl_real_name_ui, R.id.et_nickname, "张三");
        edit(card, R.id.rl_me_inc_ui, R.id.et_nickname, "科技公司");
        edit(card, R.id.rl_me_pos_ui, R.id.et_nickname, "经理");
        assertEquals("30 张三 科技公司 经理", text(card, R.id.tv_me_age) + " " + text(card, R.id.tv_real_name) + " "
                + text(card, R.id.tv_me_inc) + " " + text(card, R.id.tv_me_pos));
        JSONObject me = saved(phone);
        assertEquals("30 1 张三 科技公司 经理", me.getString("age") + " " + me.getInt("openable") + " " + me.getString("name")
                + " " + me.getString("inc") + " " + me.getString("position"));

        QRcodeActivity qr = Robolectric.buildActivity(QRcodeActivity.class).setup().get();
        settle();
        assertEquals("小绿", text(qr, R.id.tv_nickname));
        // After the QR screen loads, the server holds a non-empty qrUrl, and the app's user info
        // carries the same value.
        assertFalse(saved(phone).getString("qrUrl").isEmpty());
        assertEquals(saved(phone).getString("qrUrl"), ImApplication.getInstance().userInfo.getData().getQrUrl());
    }

    /** The area list fails to download on the first visit; the next visit fetches it again and the area row picks. */
    @Test
    public void areaListIsFetchedAgainAfterAFailedDownload() {
        user("小黄");
        // The original client is kept so it can be put back after the failing visit.
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        OkHttpUtils.initClient(client.newBuilder().addInterceptor(chain -> {
            // Only the area list path throws, so the rest of the first visit's requests still
            // succeed.
            if (chain.request().url().encodedPath().equals("/sys/area/all.json")) {
                throw new IOException("network lost");
            }
            return chain.proceed(chain.request());
        }).build());
        Robolectric.buildActivity(MeInfoActivity.class).setup();
        settle();
        // With the original client restored, the second visit must download the area list again
        // for the pick to work.
        OkHttpUtils.initClient(client);
        MeInfoActivity again = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
        settle();
        again.findViewById(R.id.rl_addr_ui).performClick();
        Screens.pick(1, 2);
        assertEquals("天津 南开区", text(again, R.id.tv_addr_city));
    }

    /** Real name takes 2-4 Chinese characters, company and position 2-20; a refused value stays on the screen, unsaved. */
    @Test
    public void profileRulesRefuseBadValues() throws Exception {
        String phone = user("小青");
        refused(ModifyRealNameActivity.class, "realname", "Tom", "请输入2-4个中文");
        refused(ModifyRealNameActivity.class, "realname", "张", "请输入2-4个中文");
        refused(ModifyCompanyActivity.class, "company", "ABC公司", "请输入2-20个中文");
        refused(ModifyPositionActivity.class, "position", "经理1", "请输入2-20个中文");
        refused(ModifyPositionActivity.class, "position", " ", "职位不能为空");
        JSONObject me = saved(phone);
        // None of the refused values reached the server, so all three fields are still empty.
        assertEquals("||", me.getString("name") + "|" + me.getString("inc") + "|" + me.getString("position"));
    }

    private static void refused(Class<? extends Activity> screen, String key, String value, String toast) {
        // Starts the edit screen with an empty current value in the extra under the given key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, "");
        Activity edit = Robolectric.buildActivity(screen, intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_nickname)).setText(value);
        edit.findViewById(R.id.tv_confim_but).performClick();
        settle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }
}
