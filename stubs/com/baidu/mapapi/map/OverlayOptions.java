/** Stand-in for the map SDK's overlay description (base of markers). */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
