/*
 * Reads telephony and contact data from Android system services: the SIM serial, a device
 * identifier, the line number, the serving cell and a picked contact's name and number. getImei
 * tries several sources in turn and may still return null. generatePseudoImei builds a
 * 15-character digit string from the lengths of build properties.
 */
package com.fz.util;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.blankj.utilcode.util.Utils;
import com.fz.alarmer.Model.GsmLocation;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneInfo {

    /*
    READ_PHONE_STATE 权限
    */

    public static String getSimSerial(Application application){
        TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
        //获取sim卡序列号
        return tm.getSimSerialNumber();
    }

    /**
     * Below Android M the identifier is read only when the network type is EHRPD or HSPAP. From M
     * on, the DeviceInfo map is tried in the order imei1, imei2, meid.
     */
    public static String getImei(Context context) {

        String imei = null;

        int api = android.os.Build.VERSION.SDK_INT;

        if (api < Build.VERSION_CODES.M) {
            int networkType = DeviceInfo.getNetworkType(context);
            if (networkType == TelephonyManager.NETWORK_TYPE_EHRPD) {
                imei = DeviceInfo.getDeviceImei(context);
            } else if (networkType == TelephonyManager.NETWORK_TYPE_HSPAP) {
                imei = DeviceInfo.getDeviceImei(context);
            }
        } else if (api >= Build.VERSION_CODES.M) {
            Map<String, String> imeiMap = DeviceInfo.getImeiMap(context);
            imei = imeiMap.get("imei1");
            if (CommonUtils.isEmpty(imei))
                imei = imeiMap.get("imei2");
            if (CommonUtils.isEmpty(imei))
                imei = imeiMap.get("meid");
        }

        // Last resort on Lollipop and later: call TelephonyManager's getImei by reflection through
        // the application-wide context from Utils. If that throws, the trace is printed and the
        // earlier value, possibly null, is returned.
        if (CommonUtils.isEmpty(imei)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    TelephonyManager tm = (TelephonyManager) (Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE));
                    Method method = tm.getClass().getDeclaredMethod("getImei");
                    method.setAccessible(true);
                    imei = (String) method.invoke(tm);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return imei;
    }

    /*
       电话号码  READ_PHONE_NUMBERS READ_SMS   或   READ_PHONE_STATE
    */
    public static String getPhoneNumber(Context context) {
        TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return tMgr.getLine1Number();
    }

    /*
    权限 ACCESS_COARSE_LOCATION
     */
    public static GsmLocation getGsmLocation(Context context){

        // Starts empty, so a missing cell location still yields an object rather than null.
        GsmLocation gsmLocation = new GsmLocation();

        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        CellLocation cellLocation = tm.getCellLocation();
        if(cellLocation == null)
            return gsmLocation;

        // For CDMA the base station id is stored as cid and the network id as lac, and the system
        // id fills both mcc and mnc.
        if(cellLocation instanceof CdmaCellLocation){
            final CdmaCellLocation cdma = (CdmaCellLocation)cellLocation;
            int systemId = cdma.getSystemId();
            gsmLocation.setCid(cdma.getBaseStationId());
            gsmLocation.setLac(cdma.getNetworkId());
            gsmLocation.setMcc(systemId);
            gsmLocation.setMnc(systemId);
        }else{
            final GsmCellLocation gsm = (GsmCellLocation)tm.getCellLocation();
            gsmLocation.setCid(gsm.getCid());
            gsmLocation.setLac(gsm.getLac());

            String operator =  tm.getNetworkOperator();
            // The operator string is MCC (first 3 chars) then MNC (the 2 or 3 after). For example,
            // "31026" gives mcc 310 and mnc 26.
            if (operator != null && operator.length() >= 5) {
                // A non-numeric operator string makes Integer.valueOf throw NumberFormatException,
                // which is not caught here. Strings shorter than five characters leave mcc and mnc
                // unset.
                gsmLocation.setMcc(Integer.valueOf(operator.substring(0, 3)));
                gsmLocation.setMnc(Integer.valueOf(operator.substring(3)));
            }
        }

        return gsmLocation;
    }

    /*
    返回联系人的姓名和号码
    */
    public static String[] getContactInfo(Context context, Uri contactUri){
        // The URI must resolve to rows that expose both the display name and the phone number
        // column; only the first row is read.
        Cursor cursor = context.getContentResolver().query(contactUri,
                null, null, null, null);

        // A null cursor, or one with no rows, gives null instead of an array.
        if(cursor == null || !cursor.moveToFirst())
            return null;

        String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        String contactPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

        contactPhone = PhoneInfo.normalizePhone(contactPhone);

        cursor.close();

        return new String[] { contactName, contactPhone };
    }

    /**
     * Deletes every "+86" and every non-digit character, so "+86 138-0013-8000" becomes
     * "13800138000". A null phone makes the matcher throw NullPointerException.
     */
    public static String normalizePhone(String phone) {
        Pattern p = Pattern.compile("(\\+86)|[^0-9]");
        Matcher m = p.matcher(phone);
        phone = m.replaceAll("");
        return phone;
    }

    /* 生成虚拟imei */
    public static String generatePseudoImei() {
        // Starting with the string "35" turns each following + into concatenation, so the thirteen
        // length digits are appended one by one rather than summed, giving 15 characters. A BOARD
        // of length 7 contributes the digit 7, and the same build always yields the same string.
        return "35" + (Build.BOARD.length() % 10) +
                (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) +
                (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) +
                (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) +
                (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);
    }
}
