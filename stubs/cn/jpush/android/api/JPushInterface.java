/** Stand-in for the push service's client: no push server can be reached here, so it only takes the calls. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /**
     * Does nothing; the real client starts its push service here.
     */
    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }
}
