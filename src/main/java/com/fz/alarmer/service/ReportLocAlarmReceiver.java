/*
 * Handles the periodic location-report broadcast. Each broadcast starts a fresh Baidu location
 * request, then decides whether the schedule continues. It continues while family sharing is on,
 * or while the location-share expiry lies ahead or passed less than a minute ago. Otherwise
 * ReportLocAlarmScheduler cancels it.
 */
package com.fz.alarmer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.util.ReportLocAlarmScheduler;

/**
 * Broadcast receiver
 */
public class ReportLocAlarmReceiver extends BroadcastReceiver {
    /**
     * 定位客户端
     */
    public LocationClient locationClient = null;
    /**
     * 定位监听函数
     */
    private LocationUploader locationListener = null;

    /**
     * Creates a new client and listener for each broadcast. LocationUploader receives the fix and
     * stops the client.
     */
    private void startLocating(Context context) {
        this.locationClient = new LocationClient(context);
        this.locationListener = new LocationUploader();
        locationListener.setContext(context);
        locationListener.client = this.locationClient;
        this.locationClient.registerLocationListener(this.locationListener);
        LocationClientOption option = new LocationClientOption();

        option.setIsNeedAddress(true);              // 可选，设置是否需要地址信息，默认不需要
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//可选，默认高精度，设置定位模式
        option.setCoorType("bd09ll");               //bd09ll百度经纬度坐标 gcj02 可选，默认国测局坐标系
        option.setScanSpan(0);                      // 可选，设置发起定位请求的间隔，int类型，单位ms
        option.setOpenGps(false);                    // 可选，设置是否使用gps，默认false
        option.setLocationNotify(true);             // 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setIgnoreKillProcess(false);         // 可选，定位SDK内部是一个service，并放到了独立进程。
        // 设置是否在stop的时候杀死这个进程
        option.SetIgnoreCacheException(false);      // 可选，设置是否收集Crash信息，默认收集，即参数为false
        option.setWifiCacheTimeOut(5 * 60 * 1000);  // 可选，设置wifi缓存超时时间，单位ms
        option.setEnableSimulateGps(false);         // 可选，设置是否需要过滤GPS仿真结果，默认需要，即参数为false
        this.locationClient.setLocOption(option);   // mLocClient为定位服务的实例，参数需在config之后
        this.locationClient.start();                // 调用该函数开始定位
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions are ignored. The location request starts before the sharing check, so even
        // the broadcast that cancels the schedule still requests one last location.
        if ("android.alarm.fzat.reportLoc.action".equals(action)) {
            this.startLocating(context);
            boolean doKeepAlarm = false;
            Userinfo userinfo = Userinfo.getInstance(context);
            if (userinfo != null) {
                if ("1".equals(userinfo.getShareFamily())) {
                    doKeepAlarm = true;
                }
                // The difference is negative while the expiry lies ahead, so the test passes then
                // and for 60 s after it. For example, 30 s past expiry gives 30000 < 60000 and
                // keeps reporting, while 90 s past gives 90000 and cancels.
                if (!doKeepAlarm && userinfo.getLocShareExpiredDate() != null
                        && System.currentTimeMillis() - userinfo.getLocShareExpiredDate().getTime() < 60000) {
                    doKeepAlarm = true;
                }
            }
            if (!doKeepAlarm) {
                ReportLocAlarmScheduler.cancelReportLocAlarm(context);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ReportLocAlarmScheduler.startReportLocAlarm(context);
            }
        }
    }
}
