/*
 * Hosts the four main pages in a ViewPager under a bottom row of text tabs, and keeps the tab
 * colours and the current page in step both ways. A tab click moves the pager, and a page change
 * from a click or a swipe recolours the tabs. BaseActivity runs initView before setListener, so
 * the first tab is coloured directly rather than through the page listener. When the activity
 * starts, it stores the device's last known coordinates for later nearby-people queries.
 */
package com.dravavex.im;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.easeui.utils.EaseCommonUtils;
import com.dravavex.im.ui.fragment.MessageFragment;
import com.dravavex.im.ui.fragment.contacts.ContactsFragment;
import com.dravavex.im.ui.fragment.me.MeFragment;
import com.dravavex.im.ui.fragment.room.RoomChatFragment;
import com.dravavex.im.utils.SharePreferenceUtil;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 主界面：消息、通讯录、聊天室、我的 四个页面，底部标签切换
 */
public class MainActivity extends BaseActivity {

    private ViewPager mViewPager;
    /**
     * Tabs are indexed in the same order as fragments. Click handling and colouring both go by
     * index, so tabs[i] must belong to fragments[i].
     */
    private TextView[] tabs;
    private Fragment[] fragments;

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_main_tabs;
    }

    @Override
    public void initView(View view) {
        mViewPager = $(R.id.vp_main);
        tabs = new TextView[]{$(R.id.tv_tab_msg), $(R.id.tv_tab_contacts), $(R.id.tv_tab_room), $(R.id.tv_tab_me)};
        // 顺序与底部标签一致，MeFragment 以下标 3 判断自己是否在前台
        fragments = new Fragment[]{new MessageFragment(), new ContactsFragment(), new RoomChatFragment(), new MeFragment()};
        // 四个页面都保留，页面里注册的广播只在 onDestroy 注销
        mViewPager.setOffscreenPageLimit(fragments.length - 1);
        // The adapter returns the fragments already built above by position instead of creating
        // new ones.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        // Colours the first tab by hand because the page-change listener is not attached until
        // setListener runs.
        selectTab(0);
    }

    @Override
    public void doBusiness(Context mContext) {
        saveLocation();
    }

    /** 附近的人按这里保存的经纬度查询：取系统最近一次定位 */
    private void saveLocation() {
        Location location = EaseCommonUtils.getLastKnownLocation(this);
        // With no last known fix nothing is written, so coordinates saved earlier stay in place.
        if (location != null) {
            SharePreferenceUtil.setLatitude(String.valueOf(location.getLatitude()));
            SharePreferenceUtil.setLongitude(String.valueOf(location.getLongitude()));
        }
    }

    @Override
    public void setListener() {
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                // Switches pages without animation. The page listener then recolours the tabs.
                mViewPager.setCurrentItem(i, false);
            }
        }
    }

    private void selectTab(int index) {
        for (int i = 0; i < tabs.length; i++) {
            // Only the tab at index turns blue and the rest turn grey. For example, index 2
            // highlights the room tab, and an index outside 0..3 leaves every tab grey.
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.user_text_blue : R.color.user_text_69));
        }
    }

    /**
     * Exposes the pager so other code can read or change the current page.
     */
    public ViewPager getMainViewPager() {
        return mViewPager;
    }

    /**
     * These empty callbacks exist only because BaseActivity's network interface requires them.
     * This screen sends no requests itself.
     */
    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(String response, int id) {

    }

    @Override
    public void inProgress(float progress, long total, int id) {

    }

    @Override
    public void onBefore(Request request, int id) {

    }

    @Override
    public void onAfter(int id) {

    }
}
