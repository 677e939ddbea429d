/** Stand-in for the chat SDK's log helper (no server can be had here): writes to logcat. */
package com.hyphenate.util;

import android.util.Log;

public class EMLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
