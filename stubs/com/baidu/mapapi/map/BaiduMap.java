/** Stand-in for the map SDK's map (no tiles are drawn): it keeps its overlays and its status. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private MapStatus mapStatus;

    BaiduMap(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
    }

    /**
     * Returns nothing, unlike the SDK's addOverlay, which returns the Overlay.
     */
    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
    }

    /** There is no animation here: the status changes at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /** The overlays added so far (stand-in only: lets a test read the markers). */
    public List<OverlayOptions> getOverlays() {
        return overlays;
    }
}
