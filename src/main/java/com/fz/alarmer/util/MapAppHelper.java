/*
 * Starts driving routes in the Baidu or Amap app through their URI schemes, each pinned to its
 * package. It also converts a Baidu point into Amap's coordinates, so one stored location can feed
 * either app. isAppInstalled lets a caller pick an app before starting it.
 */
package com.fz.alarmer.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.Utils;
import com.fz.util.DialogUtil;

/**
 * Navigation in the map apps of the device.
 */
public class MapAppHelper {
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	public static boolean isAppInstalled(String packageName) {
		return DialogUtil.isAppInstalled(Utils.getApp(), packageName);
	}

	/** A driving route in Baidu's map app, between two points in its own (bd09ll) coordinates. */
	public static void openBaiduMap(Context context, String fromLat, String fromLng, String destLat, String destLng) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin=" + fromLat + ","
				+ fromLng + "&destination=" + destLat + "," + destLng + "&coord_type=bd09ll&mode=driving"));
		// With the package set, startActivity throws ActivityNotFoundException when that app is
		// absent, so check isAppInstalled first.
		intent.setPackage("com.baidu.BaiduMap");
		context.startActivity(intent);
	}

	/** A driving route in Amap, between two points in its own (gcj02) coordinates. */
	public static void openGaodeMap(Context context, String fromLat, String fromLng, String destLat, String destLng) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amapuri://route/plan/?slat=" + fromLat + "&slon="
				+ fromLng + "&dlat=" + destLat + "&dlon=" + destLng + "&dev=0&t=0"));
		intent.setPackage("com.autonavi.minimap");
		context.startActivity(intent);
	}

	/** A bd09ll point in gcj02, as {longitude, latitude}. */
	public static double[] baiduToGaode(double lat, double lng) {
		double x = lng - 0.0065;
		double y = lat - 0.006;
		// Removes the fixed shift, then corrects the point's radius and angle with small periodic
		// terms before turning it back into x and y.
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new double[]{z * Math.cos(theta), z * Math.sin(theta)};
	}
}
