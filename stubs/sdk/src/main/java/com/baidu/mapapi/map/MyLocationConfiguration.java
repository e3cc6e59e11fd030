/*
 * Stand-in for the Baidu map SDK: how the map shows the user's own position.
 */
package com.baidu.mapapi.map;

public final class MyLocationConfiguration {
    public enum LocationMode { NORMAL, FOLLOWING, COMPASS }

    final LocationMode mode;
    final boolean showDirection;
    final BitmapDescriptor marker;

    public MyLocationConfiguration(LocationMode mode, boolean showDirection, BitmapDescriptor marker) {
        this.mode = mode;
        this.showDirection = showDirection;
        this.marker = marker;
    }
}
