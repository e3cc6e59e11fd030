/*
 * Turns call and screen broadcasts into emergency triggers. Dialling a listed urgent number asks
 * WebsocketService to send an automatic alarm. Rapid screen toggling while no call is active first
 * arms with a vibration, then fires an urgent alarm through PowerTurnService. Call state lives in
 * the static phoneIdle flag, which the call broadcasts clear and only phoneListener sets back. The
 * toggle history is static too, so every receiver instance in the process shares it, and each
 * screen broadcast also starts or finishes the single-pixel activity.
 */
package com.fz.alarmer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fz.ApplicationTool;
import com.fz.alarmer.Main.ScreenManager;
import com.fz.alarmer.Model.Userinfo;
import com.fz.util.CommonUtils;
import com.fz.util.DialogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PowerTurnReceiver extends BroadcastReceiver {
    private ScreenManager screenManager;


    /**
     * Registered from onReceive on each call broadcast. Ringing or answering clears screenTimes,
     * which drops toggles from before the call; while phoneIdle is false no new ones are recorded.
     */
    PhoneStateListener phoneListener = new PhoneStateListener() {
        public void onCallStateChanged	(int state, String phoneNumber){
            super.onCallStateChanged(state, phoneNumber);
            switch (state){
                case TelephonyManager.CALL_STATE_IDLE://挂断
                    System.out.println("挂断");
                    phoneIdle =true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://接听
                    System.out.println("接听");
                    screenTimes.clear();
                    phoneIdle =false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING://响铃:来电号码
                    screenTimes.clear();
                    System.out.println("响铃:来电号码"  + phoneNumber);
                    phoneIdle =false;
                    break;
            }
        }
    };
    static List<Long> screenTimes = new ArrayList<>();
    static List<Long> expiredTimes = new ArrayList<>();
    /**
     * Cleared by every outgoing-call or phone-state broadcast and restored only when phoneListener
     * reports CALL_STATE_IDLE; screen events are counted only while it is true.
     */
    static boolean phoneIdle = true;
    private static long lastDialAlarmTime = 0 ;
    /**
     * Time the vibration warning was given, or 0 when not armed; a counted screen event within 3 s
     * of it fires the alarm.
     */
    private static long lastUrgentTime = 0 ;

    public PowerTurnReceiver() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int pos = msg.what;
            }
        };

        ScreenReceiverUtil.ScreenListener screenListener = new ScreenReceiverUtil.ScreenListener() {
            @Override
            public void onScreenOn() {
                screenManager.finishSinglePixelActivity();
            }
            @Override
            public void onScreenOff() {
                screenManager.startSinglePixelActivity();
            }

            @Override
            public void onUserPresent() {

            }
        };

    }
    /**
     * Kept from the latest broadcast for handleOutgoingNumber, which takes no context parameter.
     */
    private Context appContext;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        appContext = context;
        screenManager = ScreenManager.getInstance(context);
        if (action.equalsIgnoreCase("android.intent.action.NEW_OUTGOING_CALL")) {// 拨打电话
            String phoneNumber = getResultData();
            this.phoneIdle = false;
            if (!CommonUtils.isEmpty(phoneNumber)) {
                handleOutgoingNumber(phoneNumber);
            }

            // Without this registration nothing would set phoneIdle back to true, and all later
            // screen events would be ignored.
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equalsIgnoreCase(action)) {// 电话状态变化
            this.phoneIdle = false;
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            screenManager.startSinglePixelActivity();
            if (phoneIdle) {
                handleScreenEvent(context, action);
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            screenManager.finishSinglePixelActivity();
            if (phoneIdle) {
                handleScreenEvent(context, action);
            }
        }
    }

    /**
     * lastDialAlarmTime moves only when an alarm is actually sent, so redialling 15 s later sends
     * nothing while redialling 25 s later sends again.
     */
    private void handleOutgoingNumber(String phoneNumber) {
        if (!CommonUtils.isEmpty(phoneNumber)) {
            if (this.isUrgentNumber(phoneNumber)) {
                long now = System.currentTimeMillis();
                // 间隔超过20秒才能发
                if (now - lastDialAlarmTime > 20 * 1000) {
                    lastDialAlarmTime = now;
                    startAutoAlarm(appContext, phoneNumber);
                }
            }
        }
    }

    /**
     * An exact match with any non-empty list entry always counts. Otherwise 12-digit numbers
     * starting with 01 and 11-digit numbers not starting with 0 can only match exactly, and other
     * numbers starting with 0 may match by suffix. Example with listed 123: 0999123 matches
     * because 7 − 3 = 4 ≤ 4; 0086999123 fails that limit (7) but passes the 0086 rule (7 ≤ 8).
     */
    private boolean isUrgentNumber(String phoneNumber){
            boolean ret = false;
            String urgentNumbers = ApplicationTool.getInstance().getUrgentNumbers();
            String[] numbers=urgentNumbers.split(",");
            for(String number:numbers) {
                if (CommonUtils.isEmpty(number)) {
                    continue;
                }
                if (phoneNumber.equals(number)) {
                    ret = true;
                    break;
                }
                // These continues skip only the suffix rules for the current entry; a later entry
                // can still match exactly.
                if (phoneNumber.startsWith("01") && phoneNumber.length() == 12) { // 如为手机号码
                    continue;
                }
                if (!phoneNumber.startsWith("0") && phoneNumber.length() == 11) {
                    continue;
                }
                if (phoneNumber.startsWith("0")
                        && (phoneNumber.length() - number.length() <= 4
                        && phoneNumber.endsWith(number))) {
                    ret = true;
                    break;
                } else if (phoneNumber.startsWith("0086")
                        && (phoneNumber.length() - number.length() <= 8
                        && phoneNumber.endsWith(number))) {
                    ret = true;
                    break;
                }
            }
        return ret;
    }


    private void startAutoAlarm(final Context context, final String otherPhoneNumber){
        if(DialogUtil.isAppInstalled(context, "com.fz.policeman")){
        }else {
            Intent intent = new Intent(context, WebsocketService.class);
            intent.putExtra("operation", "callAutoAlarm");
            intent.putExtra("otherPhoneNumber", otherPhoneNumber);
            context.startService(intent);

        }
    }


    /**
     * screenTimes keeps only events from the last 3 s plus this one. Arming needs at least five of
     * them ending on a screen-on, and the urgent setting "1". For example, off, on, off, on, off,
     * on within 3 s arms on the sixth event, since the fifth is a screen-off. Any counted event
     * within 3 s of arming then starts PowerTurnService with the alarm operation.
     */
    private void handleScreenEvent(Context context,String action){
        Userinfo userinfo = Userinfo.getInstance(context);
        if(userinfo == null || !userinfo.hasFillInfo()){
            return;
        }
        long now = new Date().getTime();


        if (screenTimes == null) {
            screenTimes = new ArrayList<Long>();
        }
        if (expiredTimes == null) {
            expiredTimes = new ArrayList<Long>();
        }
        int count = screenTimes.size();
        for (int i = 0; i < count; i++) {
            Long stamp = screenTimes.get(i);
            if (now - stamp > 3 * 1000) {
                expiredTimes.add(stamp);
            }
        }
        screenTimes.removeAll(expiredTimes);
        screenTimes.add(now);
        // 震动提示后3秒内再次亮灭屏，则发出紧急报警
        if(now - lastUrgentTime < 3 * 1000){
            now = new Date().getTime();
            lastUrgentTime = 0;
            screenTimes.clear();
            Intent intent = new Intent(context,PowerTurnService.class );
            intent.putExtra("opertiaon","alarm" );
            context.startService(intent);
        }
        if (screenTimes.size() >= 5) {
            if( Intent.ACTION_SCREEN_ON.equals(action)) {
                Userinfo userCurrent = Userinfo.getInstance(context);
                if (userCurrent != null && "1".equals(userCurrent.getUrgent()) && userCurrent.hasFillInfo()) {
                    screenTimes.clear();
                    lastUrgentTime = now;
                    // 开始震动
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    Log.e("PowerTurnReceiver",
                            "PowerTurnReceiverPowerTurnReceiverPowerTurnReceiverPowerTurnReceiver");
                    // The pattern alternates a 100 ms pause with 1000 ms of vibration three times;
                    // repeat index -1 plays it once.
                    vibrator.vibrate(new long[]{100, 1000, 100, 1000, 100, 1000}, -1);
                }
            }
        }
    }

}
