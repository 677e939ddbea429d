/** Stand-in for the map SDK's coordinate converter. */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

    public enum CoordType {
        COMMON
    }

    private LatLng source;

    public CoordinateConverter coord(LatLng latLng) {
        source = latLng;
        return this;
    }

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    /** No map datum is drawn here, so the coordinates are kept as they are. */
    public LatLng convert() {
        return source;
    }
}
