package com.dravavex.im.ui.fragment.contacts;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dravavex.im.AppTestSupport;
import com.dravavex.im.MainActivity;
import com.dravavex.im.R;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    @Test
    public void explore() {
        String me = AppTestSupport.newPhone();
        String meId = AppTestSupport.register(me, "abc123", "我");
        for (String name : new String[]{"张三", "123", "Alice", "李四"}) {
            String p = AppTestSupport.newPhone();
            String id = AppTestSupport.register(p, "abc123", name);
            AppTestSupport.call(me, "/im/buddy/join.json", "buddyId", id);
            AppTestSupport.call(p, "/im/buddy/join.json", "buddyId", meId);
        }
        long t = System.currentTimeMillis();
        Intent next = shadowOf(AppTestSupport.login(me, "abc123").get()).getNextStartedActivity();
        System.out.println("LOGIN1 took " + (System.currentTimeMillis() - t));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("LOGIN took " + (System.currentTimeMillis() - t));
        main.findViewById(R.id.tv_tab_contacts).performClick();
        AppTestSupport.settle();
        ListView list = (ListView) main.findViewById(R.id.lv_maillist);
        System.out.println("count=" + list.getCount() + " h=" + list.getHeight());
        for (int i = 1; i < list.getCount(); i++) {
            GroupMemberBean b = (GroupMemberBean) list.getItemAtPosition(i);
            System.out.println(b.getNickname() + " " + b.getSortLetters());
        }
        android.view.View bar = main.findViewById(R.id.sidrbar);
        System.out.println("bar h=" + bar.getHeight());
        float y = (27 + 0.5f) * bar.getHeight() / 28f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("first=" + list.getFirstVisiblePosition() + " dialog=" + ((TextView) main.findViewById(R.id.dialog)).getText());
        y = (26 + 0.5f) * bar.getHeight() / 28f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("first=" + list.getFirstVisiblePosition() + " dialog=" + ((TextView) main.findViewById(R.id.dialog)).getText());
    }
}
