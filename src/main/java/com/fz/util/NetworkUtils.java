/*
 * Reports connectivity by reading the per-type network info for mobile and Wi-Fi, and treats
 * CONNECTED or CONNECTING on either one as available.
 */
package com.fz.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	// 是否有网络
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {

			// A type the device lacks returns null, which leaves its state null and counts as
			// down. Any exception, a null manager included, is printed and the method returns
			// false.
			NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State mobileState = null;
			if (mobile!= null ) {
				mobileState = mobile.getState();
			}

			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifiState = null;
			if (wifi != null) {
				wifiState = wifi.getState();
			}

			if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING|| wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

}
