/*
 * Checks the favourites screen from end to end. Five favourites of different kinds are stored
 * through the backend, and the list screen then shows them, each row opening a detail screen for
 * its kind. Voice playback is driven through Robolectric's ShadowMediaPlayer, first with
 * registered media info and then with an exception. The video is checked through its full-screen
 * button, and the file through a download followed by an open. Deleting the first row is then
 * checked both in the list and on the server.
 */
package com.dravavex.im.ui.activity.me;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dravavex.im.AppTestSupport;
import com.dravavex.im.R;
import com.shuyu.gsyvideoplayer.video.ListGSYVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import static com.dravavex.im.AppTestSupport.settle;
import static com.dravavex.im.ui.activity.me.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectionJobsTest {

    @Test
    public void collectionShowsEachKindAndDeletes() throws Exception {
        String phone = Screens.user("小紫");
        // a file the backend serves (the user's QR code picture), collected as a file and as an image
        String stored = AppTestSupport.call(phone, "/im/user/set/qrcode.json").getString("path");
        // Each row holds key, value pairs for append.json; the file and img entries reuse the
        // stored path, so their downloads fetch a file that exists.
        String[][] favorites = {{"type", "file", "content", "码.png", "file", stored},
                {"type", "video", "file", "/v/a.mp4", "thumb", "/v/a.jpg", "fileDuration", "12"},
                {"type", "audio", "file", "/a/b.amr", "fileDuration", "5"},
                {"type", "img", "file", stored},
                {"type", "txt", "content", "收藏的话"}};
        for (String[] favorite : favorites) {
            AppTestSupport.call(phone, "/im/favorite/append.json", favorite);
        }
        MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        settle();
        ListView list = (ListView) collection.findViewById(R.id.SlideListView);
        assertEquals(5, list.getAdapter().getCount());

        // The list is newest first: the text saved last is at position 0, and the file saved first
        // is at position 4.
        assertEquals("收藏的话", text(open(collection, list, 0), R.id.txt_type));
        assertEquals(View.VISIBLE, open(collection, list, 1).findViewById(R.id.img_type).getVisibility());

        Activity voice = open(collection, list, 2);
        assertEquals("00:05", text(voice, R.id.voice_time));
        // the voice takes 3 s to load: the tap does not hold the screen for them, and it plays once loaded
        DataSource audio = DataSource.toDataSource("http://assets.sample-im.example/upl/a/b.amr");
        // MediaInfo(5000, 3000) gives the clip a 5 s duration and a 3 s preparation delay.
        ShadowMediaPlayer.addMediaInfo(audio, new ShadowMediaPlayer.MediaInfo(5000, 3000));
        long tapped = SystemClock.uptimeMillis();
        voice.findViewById(R.id.voice_type).performClick();
        // An unchanged uptime shows that the click returned without waiting out the preparation
        // delay.
        assertEquals(tapped, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(((ImageView) voice.findViewById(R.id.voice_icon)).getDrawable() instanceof AnimationDrawable);
        // Six more seconds covers the whole 5 s clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // played through; now the voice cannot be had, and the tap says so
        ShadowMediaPlayer.addException(audio, new IOException("offline"));
        voice.findViewById(R.id.voice_type).performClick();
        assertEquals("语音播放失败", ShadowToast.getTextOfLatestToast());

        Activity video = open(collection, list, 3);
        assertEquals("00:12", text(video, R.id.video_time));
        ListGSYVideoPlayer player = (ListGSYVideoPlayer) video.findViewById(R.id.detail_player);
        // Going full screen creates a full-window player; the back press closes it instead of
        // leaving the screen.
        player.getFullscreenButton().performClick();
        assertNotNull(player.getFullWindowPlayer());
        video.onBackPressed();
        assertNull(player.getFullWindowPlayer());

        Activity file = open(collection, list, 4);
        // The first tap downloads the file into a folder named after the app on external storage,
        // and the second opens it with its MIME type.
        file.findViewById(R.id.loc_file_type).performClick();
        settle();
        File saved = new File(new File(Environment.getExternalStorageDirectory(), file.getString(R.string.app_name)), "码.png");
        assertTrue(saved.length() > 0);
        file.findViewById(R.id.loc_file_type).performClick();
        assertEquals("image/png", shadowOf(file).getNextStartedActivity().getType());

        // Deletes the text favourite in row 0 through the row's own delete view.
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        settle();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("https", AppTestSupport.schemeOf("/im/favorite/find.json"));
        assertEquals("https", AppTestSupport.schemeOf("/im/favorite/del.json"));
        // A find with empty content returns every favourite, so the server must now hold four.
        assertEquals(4, AppTestSupport.call(phone, "/im/favorite/find.json", "content", "")
                .getJSONObject("data").getJSONArray("content").length());
    }

    /**
     * Clicks the laid-out row at the position and returns the activity started by that click.
     */
    private static Activity open(Activity collection, ListView list, int position) throws Exception {
        list.performItemClick(list.getChildAt(position), position, position);
        return AppTestSupport.next(collection);
    }
}
