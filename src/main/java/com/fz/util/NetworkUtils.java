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

			NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State gprsState = null;
			if (gprs!= null ) {
				gprsState = gprs.getState();
			}

			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifiState = null;
			if (wifi != null) {
				wifiState = wifi.getState();
			}

			if (gprsState == NetworkInfo.State.CONNECTED || gprsState == NetworkInfo.State.CONNECTING|| wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

}
