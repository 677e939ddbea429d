/** Stand-in for the map SDK's initializer: there is no map engine to start here. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /**
     * Does nothing; the real SDK loads its map engine here.
     */
    public static void initialize(Context context) {
    }
}
