/*
 * Wraps a Baidu LocationClient in a started service and fans each fix out to several consumers.
 * These are one-shot requests queued as ReqLocCmd objects, a single server upload when the service
 * was started with reportLoc "1", and EventBus subscribers that get every fix. onStartCommand
 * creates the client lazily, reads the intent extras and restarts locating. Requests arrive
 * through the intent or through an EventBus subscriber on a background thread, and both paths
 * share pendingRequests with onLocation. lastLocation keeps a static copy of the latest fix.
 */
package com.fz.alarmer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fz.alarmer.ChatUI.enity.MessageInfo;
import com.fz.alarmer.ChatUI.enity.ReqLocCmd;
import com.fz.alarmer.Main.ApiUrls;
import com.fz.alarmer.Main.LocationCallback;
import com.fz.alarmer.Main.LocationReceiver;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.Model.MessageEvent;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.ToastHelper;
import com.fz.util.CommonUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BdLocationService extends Service implements LocationCallback{

    /**
     * Created by the first onStartCommand or the first ReqLocCmd event, whichever comes first, and
     * null until then.
     */
    public LocationClient locationClient = null;

    /**
     * One receiver, registered once with the client and pointed at this service through
     * setListener in startLocating.
     */
    private LocationReceiver locationListener = new LocationReceiver();

    /**
     * onLocation removes only entries whose scan span is 0. Other entries stay in the list.
     */
    List<ReqLocCmd> pendingRequests=new ArrayList<>();

    /**
     * A "1" makes onLocation upload the next fix once and then reset this field to null. Every
     * start intent overwrites it.
     */
    String reportLoc=null;
    String sendShareLocMsg = null;

    /**
     * scanSpan is in milliseconds: 0 asks for a single fix, 60000 for one per minute.
     * highAccuracy switches both the mode and GPS. Coordinates come back in bd09ll.
     */
    private void startLocating(int scanSpan, boolean highAccuracy)
    {
        // Address lookup is requested because postLocationMessage and uploadLocation read
        // getAddress().address from each fix.
        LocationClientOption locationOpt = new LocationClientOption();
        locationOpt.setIsNeedAddress(true);
        locationOpt.setLocationMode(highAccuracy?LocationClientOption.LocationMode.Hight_Accuracy: LocationClientOption.LocationMode.Battery_Saving);
        locationOpt.setCoorType("bd09ll");
        locationOpt.setScanSpan(scanSpan);
        locationOpt.setOpenGps(highAccuracy);
        locationOpt.setLocationNotify(true);
        locationOpt.setIgnoreKillProcess(false);
        locationOpt.SetIgnoreCacheException(false);
        locationOpt.setWifiCacheTimeOut(5*60*1000);
        locationOpt.setEnableSimulateGps(false);
        locationClient.setLocOption(locationOpt);

        //定位监听
        locationListener.setListener(this);

        // Stopping before starting makes the newly set option take effect even if the client was
        // already running.
        locationClient.stop();
        locationClient.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        EventBus.getDefault().register(this);
    }
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Created here rather than in onCreate, which only registers with EventBus.
        if (locationClient == null) {
            locationClient = new LocationClient(this.getApplicationContext());
            locationClient.registerLocationListener(locationListener);
        }

        if(intent!=null) {
            ReqLocCmd reqLocCmd = (ReqLocCmd) intent.getSerializableExtra("reqLocCmd");
            // A valid command from the intent takes the same path as one posted on EventBus.
            if(CommonUtils.isValid(reqLocCmd)) {
                MessageEventBus(reqLocCmd);
            }

            reportLoc = intent.getStringExtra("reportLoc");
            sendShareLocMsg = intent.getStringExtra("sendShareLocMsg");
            // Every branch below, and the null-intent case, starts locating in battery-saving mode
            // without GPS. The scan span is 60000 (one fix a minute) when the user's shareFamily
            // is "1", otherwise 0 (a single fix). The extras only decide, through reportLoc,
            // whether onLocation uploads.
            if("1".equals(reportLoc)){
                Userinfo userinfo= Userinfo.getInstance(getApplicationContext());
                int scanSpan = 0;
                if(userinfo!=null&&"1".equals(userinfo.getShareFamily())) {
                    scanSpan = 60000;
                }

                startLocating(scanSpan,false);
            }
            else if("1".equals(sendShareLocMsg)){
                Userinfo userinfo= Userinfo.getInstance(getApplicationContext());
                int scanSpan = 0;
                if(userinfo!=null&&"1".equals(userinfo.getShareFamily())) {
                    scanSpan = 60000;
                }

                startLocating(scanSpan,false);
            }
            else if("1".equals(sendShareLocMsg)){
                Userinfo userinfo= Userinfo.getInstance(getApplicationContext());
                int scanSpan = 0;
                if(userinfo!=null&&"1".equals(userinfo.getShareFamily())) {
                    scanSpan = 60000;
                }

                startLocating(scanSpan,false);
            }
            else{
                Userinfo userinfo= Userinfo.getInstance(getApplicationContext());
                int scanSpan = 0;
                if(userinfo!=null&&"1".equals(userinfo.getShareFamily())) {
                    scanSpan = 60000;
                }

                startLocating(scanSpan,false);
            }
        }
        else{
            Userinfo userinfo= Userinfo.getInstance(getApplicationContext());
            int scanSpan = 0;
            if(userinfo!=null&&"1".equals(userinfo.getShareFamily())) {
                scanSpan = 60000;
            }

            startLocating(scanSpan,false);
        }

        // The default return lets the system restart the service with a null intent, which takes
        // the outer else branch.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on an EventBus background thread. Only when no client exists yet do the command's scan
     * span and GPS flag configure it. Otherwise requestLocation asks the running client for
     * another fix with its current options.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void MessageEventBus(ReqLocCmd reqLocCmd){
        pendingRequests.add(reqLocCmd);

        if (locationClient == null) {
            locationClient = new LocationClient(this.getApplicationContext());
            locationClient.registerLocationListener(locationListener);
            startLocating(reqLocCmd.getScanSpan(), reqLocCmd.isOpenGps());

        } else {
            locationClient.requestLocation();
        }
    }

    public static BDLocation lastLocation=null;
    @Override
    public void onLocation(int resultCode, BDLocation location) {
        // Static, so other code can read the latest fix without binding to the service.
        BdLocationService.lastLocation = location;

        // Answered requests are collected and removed after the loop, because removing inside a
        // for-each over an ArrayList throws ConcurrentModificationException.
        List<ReqLocCmd> needRemoveRequests = new ArrayList<>();
        for (ReqLocCmd reqLocCmd : pendingRequests) {
            // Scan span 0 marks a one-shot request, which is answered with this fix and dropped.
            if(reqLocCmd.getScanSpan() == 0) {
                postLocationMessage(location, reqLocCmd);
                needRemoveRequests.add(reqLocCmd);
            }
        }
        pendingRequests.removeAll(needRemoveRequests);

        if("1".equals(reportLoc)){
            //上传位置
            uploadLocation(location);

            reportLoc = null;
        }

        // Every fix is posted twice: once as the raw BDLocation and once wrapped in a MessageEvent
        // named EvenName_UpdateLocation.
        EventBus.getDefault().post(location);
        EventBus.getDefault().post(new MessageEvent("EvenName_UpdateLocation", null, location));
    }

    private void postLocationMessage(BDLocation bdLocation, ReqLocCmd reqLocCmd)
    {
        // Builds a string map of owner id, latitude, longitude, radius, address text and speed.
        // Gson turns it into a JSON object, for example {"lat":"39.9","lng":"116.4",...}, which
        // becomes the content of a location-type message.
        Map<String, String> value=new HashMap<>();
        value.put("id",Userinfo.getInstance(getApplicationContext()).getOwnerId());
        value.put("lat",String.valueOf(bdLocation.getLatitude()));
        value.put("lng",String.valueOf(bdLocation.getLongitude()));
        value.put("radius",String.valueOf(bdLocation.getRadius()));
        value.put("address",bdLocation.getAddress().address);
        value.put("speed",String.valueOf(bdLocation.getSpeed()));

        MessageInfo msgInfo = new MessageInfo();
        msgInfo.setMsgType(MessageInfo.MsgTypeLocation);
        msgInfo.setType(2);
        msgInfo.setContent(new Gson().toJson(value));

        //将位置消息post出去
        EventBus.getDefault().post(msgInfo);
    }

    /**
     * POSTs the same fields to saveFzMobileLocation.action. A nonzero response code shows the
     * server message as a toast; network errors go to CommonUtils.showVolleyError.
     */
    private void uploadLocation(BDLocation bdLocation)
    {
        Map<String, String> value=new HashMap<>();
        value.put("id",Userinfo.getInstance(this.getApplicationContext()).getOwnerId());
        value.put("lat",String.valueOf(bdLocation.getLatitude()));
        value.put("lng",String.valueOf(bdLocation.getLongitude()));
        value.put("radius",String.valueOf(bdLocation.getRadius()));
        value.put("address",bdLocation.getAddress().address);
        value.put("speed",String.valueOf(bdLocation.getSpeed()));

        // Sends the map as the POST parameters of the request and parses the reply into
        // ResponseModel.
        GsonRequest<ResponseModel> saveFzMobileLocationRequest = new GsonRequest<ResponseModel>(Request.Method.POST,
                ApiUrls.buildApiUrl("saveFzMobileLocation.action"),
                ResponseModel.class,value,new Response.Listener<ResponseModel>() {
            @Override
            public void onResponse(ResponseModel response) {
                // Code 0 counts as success and shows nothing.
                if(response.getCode() != 0){
                    ToastHelper.showToast(BdLocationService.this.getApplicationContext(), response.getMessage());
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonUtils.showVolleyError(BdLocationService.this.getApplicationContext(),error);
                    }
                });

        // Queued for asynchronous sending, so onLocation returns before the upload finishes.
        GsonRequest.addToRequestQueue(saveFzMobileLocationRequest);
    }
}
