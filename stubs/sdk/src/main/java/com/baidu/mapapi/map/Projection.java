/*
 * Stand-in for the Baidu map SDK: points of the map on the screen. As no map is drawn, a point
 * is placed by its offset from the map's centre at the map's zoom (Web Mercator pixels).
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final BaiduMap map;
    private final int width;
    private final int height;

    Projection(BaiduMap map, int width, int height) {
        this.map = map;
        this.width = width;
        this.height = height;
    }

    private static double[] pixels(LatLng p, double scale) {
        double x = (p.longitude + 180) / 360 * scale;
        double sin = Math.sin(Math.toRadians(p.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
        return new double[]{x, y};
    }

    public Point toScreenLocation(LatLng point) {
        MapStatus status = map.getMapStatus();
        if (status == null || status.target == null) {
            return new Point(width / 2, height / 2);
        }
        double scale = 256 * Math.pow(2, status.zoom);
        double[] at = pixels(point, scale);
        double[] centre = pixels(status.target, scale);
        return new Point((int) Math.round(width / 2.0 + at[0] - centre[0]),
                (int) Math.round(height / 2.0 + at[1] - centre[1]));
    }
}
