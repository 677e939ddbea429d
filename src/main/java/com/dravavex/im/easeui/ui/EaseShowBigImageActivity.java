/*
 * Full-screen pager for browsing the image messages of a chat. onCreate takes the "messages" array
 * from the intent and keeps only IMAGE messages. It maps the "position" extra to an index in that
 * filtered list. The adapter then builds one PictureSlideFragment per kept message, and the pager
 * opens at the mapped index.
 */
package com.dravavex.im.easeui.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.hyphenate.chat.EMMessage;
import com.dravavex.im.R;
import com.dravavex.im.easeui.EaseConstant;

import java.util.ArrayList;

public class EaseShowBigImageActivity extends EaseBaseActivity {
    private static final String TAG = "ShowBigImage";
    ViewPager viewpager;

    private ArrayList<EMMessage> messages;
    private int position;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ease_activity_show_big_image);
        super.onCreate(savedInstanceState);

        this.messages = new ArrayList<>();

        // Throws if the intent has no extras or no "messages" array.
        Parcelable[] parcelable = this.getIntent().getExtras().getParcelableArray("messages");
        for (int i = 0; i < parcelable.length; i++) {
            EMMessage message = (EMMessage) parcelable[i];
            // Only image messages are kept, so indexes shift. For example, with [text, image,
            // image] and position 2, the second image is kept as entry 1, and position becomes 1.
            if ((message.getType() == EMMessage.Type.IMAGE)) {
                messages.add(message);
                int index = this.getIntent().getExtras().getInt("position");
                if (index == i) {
                    // If the requested index points at a non-image message, position stays 0 and
                    // the pager opens on the first image.
                    position = messages.size()-1;
                }
            }

        }
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        PictureSlidePagerAdapter adapter = new PictureSlidePagerAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(position);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly rather than relying on the default back handling.
        finish();
    }

    private class PictureSlidePagerAdapter extends FragmentPagerAdapter {

        public PictureSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * For a received message flagged with fire_flag and of VIDEO type, this sets the
         * burn-video attribute before the fragment is built.
         */
        @Override
        public Fragment getItem(int position) {

            // 收到的阅后即焚视频标记为阅后即焚视频
            if (messages.get(position).getBooleanAttribute(EaseConstant.MESSAGE_ATTR_IS_BURN_CALL, false)
                    && messages.get(position).getType() == EMMessage.Type.VIDEO) {
                if (messages.get(position).direct() == EMMessage.Direct.RECEIVE) {
                    messages.get(position).setAttribute(EaseConstant.MESSAGE_ATTR_IS_BURN_VIDEO_CALL, true);
                }
            }


            return PictureSlideFragment.newInstance(messages.get(position));


        }

        @Override
        public int getCount() {
            // The page count equals the number of kept image messages.
            return messages.size();
        }

    }
}
