/** Stand-in for the chat SDK's video body (no server can be had here): the video, its thumbnail and duration in seconds. */
package com.hyphenate.chat;

import java.io.File;

public class EMVideoMessageBody extends EMFileMessageBody {

    private final String localThumb;
    private final int duration;

    public EMVideoMessageBody(String videoPath, String thumbPath, int duration) {
        super(new File(videoPath));
        this.localThumb = thumbPath;
        this.duration = duration;
    }

    public String getLocalThumb() {
        return localThumb;
    }

    public String getThumbnailUrl() {
        return localThumb;
    }

    public int getDuration() {
        return duration;
    }
}
