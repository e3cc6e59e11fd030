/*
 * Stand-in for the Baidu map SDK (a renderer: the map is a plain view that keeps what the app
 * sets on it; places come from the platform's Geocoder).
 */
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {
    private SDKInitializer() {
    }

    /**
     * Empty here; the real SDK sets up its map engine in this call.
     */
    public static void initialize(Context context) {
    }
}
