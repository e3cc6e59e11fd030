/*
 * Handles repeating alarm broadcasts that send a chat's location automatically, and stops them
 * when they are no longer needed. A broadcast with the report action and a chat id starts a
 * one-shot Baidu location request that AutoLocationListener handles for that chat. Each broadcast
 * then looks up the chat room. If the room is missing or in state 40, the alarm is cancelled at
 * once. If more than 60 minutes have passed since the stored start time, it is cancelled 10
 * seconds later on a separate thread. Cancelling also posts a closing text message to the chat
 * through EventBus.
 */
package com.fz.alarmer.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fz.PrefsHelper;
import com.fz.alarmer.ChatUI.enity.ChatRoom;
import com.fz.alarmer.ChatUI.enity.MessageInfo;
import com.fz.alarmer.ChatUI.enity.SendMsgInfo;
import com.fz.alarmer.Model.GsmLocation;
import com.fz.db.ChatRoomDao;
import com.fz.util.PhoneInfo;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class MyAlarm4UrgentLocReceiver extends BroadcastReceiver {

    /**
     * Replaced on every broadcast, because each onReceive builds a new client.
     */
    public LocationClient locationClient = null;
    private AutoLocationListener urgentListener=null;

    private void cancelUrgentAlarm(Context context, final String chatId,final String orgId){
        // AlarmManager cancels alarms whose intent matches by filterEquals, which compares
        // component and action and ignores extras. Request code 0 and this action therefore cancel
        // the scheduled alarm whatever chat id it carried.
        Intent intent=new Intent(context, MyAlarm4UrgentLocReceiver.class);
        intent.setAction("android.alarm.fzat.reportUrgentLoc.action");
        intent.putExtra("chatId", chatId);
        intent.putExtra("orgId", orgId);
        PendingIntent sender= PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);

        sendCloseNotice(chatId,orgId,context);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String chatId = intent.getStringExtra("chatId");
        final String orgId = intent.getStringExtra("orgId");
        if("android.alarm.fzat.reportUrgentLoc.action".equals(intent.getAction())&&chatId!=null) {
            startLocating(context,chatId, orgId);
        }

        // The lookup runs for every broadcast, including ones that did not start locating.
        ChatRoom chatRoom=new ChatRoomDao(context).queryByChatId(chatId);
        if(chatRoom==null||chatRoom.getState()==40){
            cancelUrgentAlarm(context,chatId,orgId);
        }
        else {
            final long sendStartTime=new PrefsHelper(context).getLong("keySendLocStartTime",0L);
            // Elapsed time in whole minutes. For example, 3,720,000 ms since the start gives 62,
            // which cancels the alarm. If keySendLocStartTime was never stored, the default 0
            // makes the value huge, so the alarm is cancelled too.
            long elapse=(new Date().getTime()-sendStartTime)/1000/60;
            if(elapse>60) {
                // The cancel runs 10 s after this broadcast on a thread that onReceive does not
                // wait for.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            Thread.sleep(10*1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        cancelUrgentAlarm(context,chatId,orgId);
                    }
                }).start();
            }
        }
    }

    private void sendCloseNotice(String chatId, String orgId,Context context) {
        MessageInfo msgInfo=new MessageInfo();
        msgInfo.setMsgType(MessageInfo.MsgTypeText);
        msgInfo.setChatId(chatId);
        msgInfo.setOrgId(orgId);
        msgInfo.setContent("关闭了自动发送位置");

        // Cell id, area code and network code are attached only when PhoneInfo returns a GSM
        // location.
        GsmLocation gsmLocation=PhoneInfo.getGsmLocation(context);
        if(gsmLocation!=null) {
            msgInfo.setCid(gsmLocation.getCid());
            msgInfo.setLac(gsmLocation.getLac());
            msgInfo.setMnc(gsmLocation.getMnc());
        }

        SendMsgInfo sendMsgInfo=new SendMsgInfo();
        sendMsgInfo.setMsg(msgInfo);
        // The message is wrapped in SendMsgInfo and posted on EventBus rather than sent from here.
        EventBus.getDefault().post(sendMsgInfo);
    }

    private void startLocating(Context context, String chatId, String orgId)
    {
        // Each broadcast creates a new client and listener. It asks for a single fix (scan span 0)
        // in battery-saving mode without GPS, delivered to AutoLocationListener for this chat,
        // which then stops the client.
        locationClient = new LocationClient(context);

        // The listener is given the client so it can stop it after the single fix (scan span 0,
        // battery-saving mode, no GPS) arrives for this chat.
        urgentListener=new AutoLocationListener();
        urgentListener.init(context,chatId, orgId);
        urgentListener.client = locationClient;
        locationClient.registerLocationListener(urgentListener);


        LocationClientOption locationOpt = new LocationClientOption();
        locationOpt.setIsNeedAddress(true);
        locationOpt.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        locationOpt.setCoorType("bd09ll");
        locationOpt.setScanSpan(0);
        locationOpt.setOpenGps(false);
        locationOpt.setLocationNotify(true);
        locationOpt.setIgnoreKillProcess(false);
        locationOpt.SetIgnoreCacheException(false);
        locationOpt.setWifiCacheTimeOut(5*60*1000);
        locationOpt.setEnableSimulateGps(false);
        locationClient.setLocOption(locationOpt);

        locationClient.start();
    }
}
