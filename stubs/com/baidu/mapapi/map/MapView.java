/** Stand-in for the map SDK's map view: a plain view holding its map, with the lifecycle calls. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(new MapStatus.Builder().build());
    }

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        map = new BaiduMap(options.mapStatus != null ? options.mapStatus : new MapStatus.Builder().build());
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Empty; the SDK's MapView releases its map here.
     */
    public void onDestroy() {
    }
}
