/*
 * Stand-in for blankj AndroidUtilCode's PhoneUtils: the SIM's IMSI from the TelephonyManager,
 * null when there is none or READ_PHONE_STATE is not granted.
 */
package com.blankj.utilcode.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class PhoneUtils {
    private PhoneUtils() {
    }

    public static String getIMSI() {
        try {
            TelephonyManager tm = (TelephonyManager) Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
