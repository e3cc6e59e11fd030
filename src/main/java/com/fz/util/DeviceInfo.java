/*
 * Reads the network type, the device IMEI and the per-slot IMEI and MEID through TelephonyManager.
 * The SecurityException thrown without the phone-state permission is caught, so callers get a
 * fallback value instead of a crash.
 */
package com.fz.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Device identifiers from the TelephonyManager; each is null (or 0) when the platform withholds
 * it.
 */
public class DeviceInfo {

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static int getNetworkType(Context context) {
		try {
			// Without permission the call throws, and NETWORK_TYPE_UNKNOWN is returned in its
			// place.
			return telephony(context).getNetworkType();
		} catch (SecurityException e) {
			return TelephonyManager.NETWORK_TYPE_UNKNOWN;
		}
	}

	public static String getDeviceImei(Context context) {
		try {
			return telephony(context).getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/** Keys imei1, imei2 (the two slots) and meid. */
	public static Map<String, String> getImeiMap(Context context) {
		// Both slots share one try, so a refusal on slot 0 leaves imei1 and imei2 both absent;
		// meid is tried on its own.
		TelephonyManager tm = telephony(context);
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("imei1", tm.getImei(0));
			map.put("imei2", tm.getImei(1));
		} catch (SecurityException e) {
			// 无权读取
		}
		try {
			map.put("meid", tm.getMeid());
		} catch (SecurityException e) {
			// 无权读取
		}
		return map;
	}
}
