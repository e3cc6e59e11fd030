/*
 * Keeps PowerTurnReceiver registered for screen and call broadcasts inside a foreground service,
 * and sends the urgent alarm when started with the alarm operation. An alarm request is first
 * resolved to the active server for the device's region, WebsocketService is pointed at that
 * server, and then reportUrgentAlarm posts the alarm. A successful post stores a chat room and an
 * opening message locally, schedules repeating location reports for that chat and vibrates. Static
 * flags allow one post in flight and space alarms at least 60 s apart unless the previous attempt
 * failed; failed posts are retried immediately up to a fixed count.
 */
package com.fz.alarmer.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.fz.PrefsHelper;
import com.fz.alarmer.ChatUI.enity.ChatRoom;
import com.fz.alarmer.ChatUI.enity.MessageInfo;
import com.fz.alarmer.Main.ServerUrls;
import com.fz.alarmer.Model.FzServer;
import com.fz.alarmer.Model.GsmLocation;
import com.fz.alarmer.Model.MessageEvent;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.ToastHelper;
import com.fz.db.ChatInfoDao;
import com.fz.db.ChatRoomDao;
import com.fz.util.CommonUtils;
import com.fz.util.ExceptionReporter;
import com.fz.util.PhoneInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 监听screen on/off操作
 */
public class PowerTurnService extends Service {
    /**
     * Created and registered in onStartCommand, and unregistered in onDestroy.
     */
    PowerTurnReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On O and later the service enters the foreground as soon as it is created, with id 1;
        // onStartCommand then posts notification id 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, new Notification());
        }
    }

    @Override
    public void onDestroy() {
        // The receiver was registered on this service's context, so it is dropped here. The
        // restart below creates a new instance, which registers its own receiver in
        // onStartCommand.
        this.unregisterReceiver(receiver);
        this.receiver = null;
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(100);
        }
        // 服务销毁的时候重启服务
        startService(new Intent(getApplicationContext(), PowerTurnService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Screen on/off broadcasts reach only receivers registered at runtime. The null check
        // stops repeated start commands from registering a second receiver.
        if (this.receiver == null) {
            this.receiver = new PowerTurnReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.setPriority(Integer.MAX_VALUE);
            registerReceiver(this.receiver, filter);
        }
        // Id 100 is the notification cancelled in onDestroy, and CancelNoticeService is started
        // right after it is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(2131492883); // 设置图标
            builder.setContentTitle("KeepAppAlive"); // 设置标题
            builder.setContentText("DaemonService is runing..."); // 设置内容
            Notification notification = builder.build(); // 获取Notification
            startForeground(100, notification);
            startService(new Intent(this, CancelNoticeService.class));
        } else {
            startForeground(100, new Notification());
        }
        // Only an explicit start can carry the alarm operation; a sticky restart has no intent.
        if(intent != null) {
            String operation = intent.getStringExtra("opertiaon");
            if ("alarm".equals(operation)) {
                // 如果已经登录且有设置过个人信息才自动发送
                Userinfo userCurrent = Userinfo.getInstance(getApplicationContext());
                if (userCurrent != null && "1".equals(userCurrent.getUrgent()) && userCurrent.hasFillInfo()) {
                    // Each alarm request gives reportUrgentAlarm a fresh retry budget.
                    retryCount = 0;
                    // a fix for the alarm, also uploaded to the user's location record
                    startService(new Intent(this, BdLocationService.class).putExtra("reportLoc", "1"));
                    Log.e("PowerTurnService", "sendUrgentAlarm");
                    // 请求当前激活可用的服务器
                    BDLocation lastLocation = BdLocationService.lastLocation;
                    HashMap parameter = new HashMap();
                    parameter.put("alarmId", "110");
                    if (lastLocation != null) {
                        parameter.put("province", lastLocation.getProvince());
                        parameter.put("city", lastLocation.getCity());
                        parameter.put("district", lastLocation.getDistrict());
                    }
                    // Step one asks for the active server of the current region. Step two,
                    // reportUrgentAlarm, posts the alarm to the server returned. A failed lookup
                    // is not retried; the user is told.
                    GsonRequest request = new GsonRequest(Request.Method.POST,
                            "https://service.example:36809/server//queryActiveServer.action", ResponseModel.class,
                            parameter, new Response.Listener<ResponseModel>() {
                        @Override
                        public void onResponse(ResponseModel response) {
                            // A non-zero code or empty data ends the request here, without posting
                            // the alarm or showing anything.
                            if (response.getCode() == 0 && !CommonUtils.isEmpty(response.getData())) {
                                // The generic data object is serialised back to JSON and parsed as
                                // FzServer.
                                FzServer server = JSON.parseObject(JSON.toJSONString(response.getData()),
                                        FzServer.class);
                                ServerUrls serverUrls = new ServerUrls(server);
                                // the chat of the alarm, and the locations sent after it, go to this server
                                WebsocketService.serverUrl = serverUrls.getUrl("websocket");
                                startService(new Intent(PowerTurnService.this, WebsocketService.class)
                                        .putExtra("operation", "reconnect"));
                                reportUrgentAlarm(getApplicationContext(), serverUrls);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CommonUtils.showVolleyError(getApplicationContext(), error);
                        }
                    });
                    GsonRequest.addToRequestQueue(request);
                }
            }
        }
        // Asks the system to recreate the service if it is killed; that restart passes a null
        // intent, which is handled above.
        return START_STICKY;
    }

    /**
     * sending blocks a second post while one is pending, and lastSendTime with minIntervalMs keeps
     * alarms 60 s apart. All three are static, so they hold across service instances in the
     * process.
     */
    static boolean sending = false;
    static long lastSendTime = 0;
    static int minIntervalMs  = 60000;


    /**
     * Counts attempts since the last reset. It is reset when an alarm request starts and after a
     * successful post that returned data.
     */
    private static int maxRetries = 5;
    private int retryCount = 0;

    /**
     * 报警受理函数
     * @param context
     */
    private void reportUrgentAlarm(final Context context,final ServerUrls serverUrls) {
        // Returns at once while a post is pending or within 60 s of lastSendTime. The failure
        // paths below set lastSendTime to 0, so their retry passes this check.
        if(sending){
            return;
        }
        long now = new Date().getTime();
        if(now - lastSendTime < minIntervalMs){
            return;
        }
        EventBus.getDefault().post(new MessageEvent("EvenNameSendUrgentAlarm", "信息已发出，报警成功后振动！", null));
        lastSendTime = new Date().getTime();
        sending = true;
        // Attempt k leaves retryCount at k, and its failure retries only while k ≤ 5. One request
        // therefore makes at most six attempts, each started right after the previous failure with
        // no delay.
        retryCount++;
        try {
            // Captured so the request and the message saved on success carry the same coordinates.
            final BDLocation lastLocation = BdLocationService.lastLocation;
            Userinfo currentUser = Userinfo.getInstance(context);
            HashMap parameter = new HashMap();
            parameter.put("typeId", "110");
            parameter.put("ownerId", currentUser.getOwnerId());

            // Cell identity goes alongside the coordinates when both exist, and alone when there
            // is no cached location.
            GsmLocation gsmLocation = PhoneInfo.getGsmLocation(this.getApplication());

            if (lastLocation != null) {
                parameter.put("lng", lastLocation.getLongitude());
                parameter.put("lat", lastLocation.getLatitude());
                parameter.put("radius", lastLocation.getRadius());
                if (gsmLocation != null) {
                    parameter.put("cid", gsmLocation.getCid());
                    parameter.put("lac", gsmLocation.getLac());
                    parameter.put("mnc", gsmLocation.getMnc());
                }
                   /*  报警地址信息  start */
                parameter.put("city", lastLocation.getCity());
                parameter.put("province", lastLocation.getProvince());
                parameter.put("district", lastLocation.getDistrict());
                parameter.put("address", lastLocation.getAddress().address);
            /* 报警地址信息 end */
            } else if (gsmLocation != null) {
                parameter.put("cid", gsmLocation.getCid());
                parameter.put("lac", gsmLocation.getLac());
                parameter.put("mnc", gsmLocation.getMnc());
            }
            parameter.put("alarmMod",  "紧急");
            // The test-mode preference changes only alarmCategory; the alarm is posted the same
            // way.
            PrefsHelper helper = new PrefsHelper(context);
            boolean testMode = helper.getBoolean("keyAlarmTestMode", false);
            parameter.put("alarmCategory", testMode?"测试":"正常");
            GsonRequest request = new GsonRequest(Request.Method.POST,
                    serverUrls.getUrl("addFzAlarm.action"), ResponseModel.class,
                    parameter, new Response.Listener<ResponseModel>() {
                @Override
                public void onResponse(ResponseModel response) {
                    // The returned id becomes the chat id. A room is created only when none is
                    // stored for that id. Then an outgoing message is saved with the send time,
                    // the same location as the request, sendState 5 and type 2.
                    if (response.getCode() == 0) {
                        try {
                            Map data = (Map) response.getData();
                            if (data != null) {
                                ChatRoomDao chatRoomDao = new ChatRoomDao(PowerTurnService.this.getApplicationContext());
                                String chatId = CommonUtils.getString(data, "id");
                                ChatRoom chatRoom = chatRoomDao.queryByChatId(chatId);
                                if(chatRoom == null){
                                    chatRoom = new ChatRoom();
                                    // 添加一个新的告警聊天室
                                    chatRoom.setChatId(chatId);
                                    chatRoom.setOrgId(CommonUtils.getString(data, "orgId"));
                                    chatRoom.setOrgName(CommonUtils.getString(data,"orgName"));
                                    chatRoom.setTitle((chatRoom.getOrgName() == null?"":chatRoom.getOrgName()) + "110");
                                    chatRoom.setAlarmType("110");
                                    chatRoom.setLastDate(new Date());
                                    chatRoom.setAlarmMod("紧急");
                                    chatRoom.setLastMsg("序号：" + CommonUtils.getString(data,"no"));
                                    chatRoomDao.insert(chatRoom);
                                }
                                MessageInfo messageInfo = new MessageInfo();
                                messageInfo.setChatId(chatId);
                                messageInfo.setSendState(5);
                                messageInfo.setSentDate(new Date(lastSendTime));
                                messageInfo.setMsgType(MessageInfo.MsgTypeText);
                                messageInfo.setContent("发出紧急报警");
                                if(lastLocation != null) {
                                    messageInfo.setLng(lastLocation.getLongitude());
                                    messageInfo.setLat(lastLocation.getLatitude());
                                    messageInfo.setRadius(lastLocation.getRadius());
                                }
                                if(gsmLocation != null) {
                                    messageInfo.setCid(gsmLocation.getCid());
                                    messageInfo.setLac(gsmLocation.getLac());
                                    messageInfo.setMnc(gsmLocation.getMnc());
                                }
                                messageInfo.setType(2);
                                messageInfo.setOrgId(chatRoom.getOrgId());
                                ChatInfoDao infoDao = new ChatInfoDao(PowerTurnService.this.getApplicationContext());
                                infoDao.insert(messageInfo);
                                // 定时位置报告
                                scheduleLocationReport(chatId, messageInfo.getOrgId());
                                // retryCount is reset only when data came back, but the vibration
                                // below follows any code 0.
                                retryCount = 0;
                            }
                        } catch (Exception ex) {
                            ExceptionReporter.report(ex);
                        }
                        // 成功了就发一次长震动
                        Vibrator vibrator = (Vibrator) PowerTurnService.this.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(new long[]{100, 1000, 100, 1000, 100, 1000}, -1);
                    }  else if(response.getCode() == 1001){
                        CommonUtils.showMessage(getApplicationContext(), "No-Data");
                    } else {
                        ToastHelper.showToast(PowerTurnService.this.getApplicationContext(), response.getMessage());
                    }
                    // After any server reply the interval restarts from the reply time, so the
                    // next alarm can go out 60 s later at the earliest.
                    sending = false;
                    lastSendTime = new Date().getTime();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonUtils.logVolleyError(context, error);
                    sending = false;
                    // Zero clears the interval so the immediate retry is not rejected by the 60 s
                    // check.
                    lastSendTime = 0;
                    if(retryCount <= maxRetries) {
                        reportUrgentAlarm(getApplicationContext(),serverUrls);
                    }
                }
            });
            GsonRequest.addToRequestQueue(request);
        } catch (Exception ex){
            // Any exception while building or queueing the request is handled like a failed post,
            // including the retry.
            ex.printStackTrace();
            sending = false;
            lastSendTime = 0;
            if(retryCount <= maxRetries) {
                reportUrgentAlarm(getApplicationContext(),serverUrls);
            }
        }
    }

    /**
     * Arms a repeating RTC_WAKEUP alarm that broadcasts this chat and org to
     * MyAlarm4UrgentLocReceiver, first after 3 s and then every 60 s. Request code 0 with
     * FLAG_CANCEL_CURRENT cancels an earlier PendingIntent for the same action, so only the newest
     * chatId and orgId are delivered.
     */
    private void scheduleLocationReport(String chatId, String orgId){
        Context context = getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context,MyAlarm4UrgentLocReceiver.class);
        intent.setAction("android.alarm.fzat.reportUrgentLoc.action");
        intent.putExtra("chatId", chatId);
        intent.putExtra("orgId", orgId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        long triggerAt = new Date().getTime() + 3 * 1000;
        PrefsHelper prefsHelper = new PrefsHelper(context);
        prefsHelper.putLong("keySendLocStartTime", new Date().getTime());
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, 60000, pendingIntent); // 3秒后开始，每60秒一次
    }
}
