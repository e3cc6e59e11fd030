/*
 * Stand-in for the Baidu map SDK.
 */
package com.baidu.mapapi.map;

public final class MapStatusUpdateFactory {
    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status, null);
    }

    public static MapStatusUpdate newLatLng(com.baidu.mapapi.model.LatLng target) {
        return new MapStatusUpdate(null, target);
    }
}
