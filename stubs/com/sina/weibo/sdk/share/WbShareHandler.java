/** Stand-in for the Weibo SDK's share handler: no Weibo app is on the device, so a share is kept in {@link #SHARED} and reported as done. */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.util.ArrayList;
import java.util.List;

public class WbShareHandler {

    /** The messages shared so far. */
    public static final List<WeiboMultiMessage> SHARED = new ArrayList<>();

    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        SHARED.add(message);
    }

    /** Reads the result the share brings back: here it is always a success. */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
        callback.onWbShareSuccess();
    }
}
