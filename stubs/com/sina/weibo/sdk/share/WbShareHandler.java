/** Stand-in for the Weibo SDK's share handler: no Weibo app is on the device, so a share is taken and reported as done. */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
    }

    /** Reads the result the share brings back: here it is always a success. */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
        callback.onWbShareSuccess();
    }
}
