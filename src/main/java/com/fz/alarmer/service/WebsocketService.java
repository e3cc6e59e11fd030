package com.fz.alarmer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.fz.alarmer.ChatUI.enity.CancelMsgInfo;
import com.fz.alarmer.ChatUI.enity.ChatRoom;
import com.fz.alarmer.ChatUI.enity.MessageInfo;
import com.fz.alarmer.ChatUI.enity.ReqLocCmd;
import com.fz.alarmer.ChatUI.enity.SendMsgInfo;
import com.fz.alarmer.ChatUI.ui.activity.ChatActivity;
import com.fz.alarmer.Model.FileInfo;
import com.fz.alarmer.Model.FzSocketChatting;
import com.fz.alarmer.Model.MessageEvent;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.base.constant.FzConstants;
import com.fz.alarmer.util.BitmapEncoder;
import com.fz.db.ChatInfoDao;
import com.fz.db.ChatRoomDao;
import com.fz.util.ArithUtils;
import com.fz.util.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

public class WebsocketService extends Service {

    private static WebSocketClient webSocketClient;
    private Disposable disposable;
    public static String serverUrl;
    public static String serverPath;

    public static List<MessageInfo> pendingFileMessages = new ArrayList<>();
    public static List<MessageInfo> pendingTextMessages = new ArrayList<MessageInfo>();

    Gson gson = new GsonBuilder().create();

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void MessageEventBus(SendMsgInfo msg) throws IOException {
        sendMessage(msg.getMsg());
    }


    @Override
    public void onCreate() {
        super.onCreate();

        connectivityManager = (ConnectivityManager) this.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        mobileNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        wifiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        EventBus.getDefault().register(this);

        //实例化IntentFilter对象
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        //注册广播接收
        registerReceiver(networkReceiver, filter);

        acquireWakeLock();
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        if (disposable != null) {
            disposable.dispose();
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);

        }
        if (wakeLock != null) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String operation = intent.getStringExtra("operation");
            if ("websocketState".equalsIgnoreCase(operation)) {
                int state = 0;
                if (webSocketClient != null && webSocketClient.isOpen())
                    state = 1;
                EventBus.getDefault().postSticky(new MessageEvent("EvenNameDisplaySocketState", null, state));
            }
            if ("toggle".equalsIgnoreCase(operation)) {
                if (webSocketClient == null || webSocketClient.isClosed()) {
                    connectSocket();
                }
            }
            if ("reconnect".equalsIgnoreCase(operation)) {
                connectSocket();
            }
            if ("callAutoAlarm".equalsIgnoreCase(operation)) {
                String otherPhoneNumber = intent.getStringExtra("otherPhoneNumber");
                Userinfo user = Userinfo.getInstance(getApplicationContext());
                if (user != null) {
                    AlarmSender alarmSender = new AlarmSender(getApplicationContext(), user);
                    alarmSender.locate(otherPhoneNumber);
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private ConnectionScheduler.ConnectionCallback connectionCallback = new ConnectionScheduler.ConnectionCallback() {
        @Override
        public void onHeartbeat() {
            if (userInfo == null) {
                userInfo = Userinfo.getInstance(getApplicationContext());
            }
            MessageInfo heartbeatMsg = new MessageInfo();
            heartbeatMsg.setMsgType(MessageInfo.MsgTypeHeartCheck);
            heartbeatMsg.setFrom(userInfo.getOwnerId());
            sendSocketMessage(JSON.toJSONString(heartbeatMsg));
        }

        @Override
        public void close() {
            try {
                webSocketClient.closeBlocking();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void connect() {
            connectSocket();
        }
    };

    private boolean sendFileMessage(MessageInfo msg) throws IOException {
        if (msg == null || CommonUtils.isEmpty(msg.getFilepath())) {
            return false;
        }

        isUploading = true;
        lastUploadTime = new Date().getTime();
        File file = new File(msg.getFilepath());
        if (!file.exists()) {
            fileMessagesById.remove(msg.getFrom() + msg.getFilepath());
            pendingFileMessages.remove(msg);

            msg.setSendState(4);
            ChatInfoDao chatInfoDao = new ChatInfoDao(getApplicationContext());
            chatInfoDao.updateSendState(msg);

//            通知更新某一条消息
            EventBus.getDefault().post(msg);

            isUploading = false;
            CommonUtils.showToast(getApplicationContext(), file.getName() + "不存在");
            return true;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("fileName", file.getName());
        map.put("fileSize", file.length());
        map.put("fileInfo", "");
        Map<String, Object> fileMap = msg.getFileMap();
        if (fileMap != null && !fileMap.isEmpty())
            map.putAll(fileMap);
        if (MessageInfo.MsgTypeVideo.equals(msg.getMsgType())) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(msg.getFilepath());
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                int rotationInt = Integer.parseInt(rotation);
                if (rotationInt == 90) {
                    map.put("videoWidth", CommonUtils.toInteger(height).intValue());
                    map.put("videoHeight", CommonUtils.toInteger(width).intValue());
                } else {
                    map.put("videoWidth", CommonUtils.toInteger(width).intValue());
                    map.put("videoHeight", CommonUtils.toInteger(height).intValue());
                }
                map.put("timeLength", Math.round(ArithUtils.divide2(CommonUtils.toInteger
                        (duration).doubleValue(), 1000d).floatValue()));
                Bitmap bitmap = CommonUtils.loadThumbnail(msg.getIconUrl(), 200);
                if (bitmap != null) {
                    map.put("base64", BitmapEncoder.encodeToBase64(bitmap));
                }
            } catch (Exception ex) {
                Log.e("TAG", "MediaMetadataRetriever exception " + ex);
            } finally {
                retriever.release();
            }
        } else if (MessageInfo.MsgTypeVoice.equals(msg.getMsgType())) {
            map.put("timeLength", msg.getVoiceTime());
        }
        map.put("chatId", msg.getChatId());
        map.put("fileId", msg.getFrom() + msg.getFilepath());
        map.put("locType", msg.getLocType());
        map.put("lac", msg.getLac());
        map.put("lat", msg.getLat());
        map.put("lng", msg.getLng());
        map.put("cid", msg.getCid());
        map.put("mnc", msg.getMnc());
        map.put("radius", (int) msg.getRadius());

        fileMessagesById.put((String) map.get("fileId"), msg);

        Integer attempts = fileRetryCounts.get(map.get("fileId"));
        if (attempts == null) attempts = 0;
        attempts++;

//        如果重试超过10次
        if (attempts > 10) {
            fileMessagesById.remove(map.get("fileId"));
            fileRetryCounts.remove(map.get("fileId"));
            pendingFileMessages.remove(msg);

            msg.setSendState(4);
            ChatInfoDao chatInfoDao = new ChatInfoDao(getApplicationContext());
            chatInfoDao.updateSendState(msg);

//            通知更新某一条消息
            EventBus.getDefault().post(msg);

            isUploading = false;
            return false;
        }
        fileRetryCounts.put((String) map.get("fileId"), attempts);

        MessageInfo uploadRequest = new MessageInfo();
        uploadRequest.setMsgType(MessageInfo.MsgTypePercentUpload);
        uploadRequest.setText(JSON.toJSONString(map));
        Userinfo userInfo = Userinfo.getInstance(getApplicationContext());
        uploadRequest.setFrom(userInfo.getOwnerId());
        uploadRequest.setChatId(msg.getChatId());
//        记录当前上传的文件消息，连接异常关闭时标记为发送失败
        currentFileMessage = msg;

        sendSocketMessage(JSON.toJSONString(uploadRequest));

        final String uploadId = UUID.randomUUID().toString();
        uploadIds.add(uploadId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000 * 10);
                    if (uploadIds.contains(uploadId)) {
                        uploadIds.clear();
                        messageHandler.sendEmptyMessage(1002);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return true;
    }

    private void sendPendingFiles() throws IOException {
        connectivityManager = (ConnectivityManager) this.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        mobileNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        wifiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if ((mobileNetworkInfo == null || !mobileNetworkInfo.isConnected()) && !wifiNetworkInfo
                .isConnected()) {
            CommonUtils.showToast(getApplicationContext(), "网络不给力啊!");
            return;
        }

        if (pendingFileMessages.size() > 0) {
            if (isUploading && new Date().getTime() - lastUploadTime > 10 * 1000) {
                isUploading = false;
            }
            if (isUploading) {
                return;
            }

            MessageInfo fileMsg = pendingFileMessages.get(0);
            boolean sendSuccess = sendFileMessage(fileMsg);
            if (!sendSuccess) {
                pendingFileMessages.remove(fileMsg);
                //            通知更新某一条消息
                fileMsg.setSendState(4);
                ChatInfoDao chatInfoDao = new ChatInfoDao(getApplicationContext());
                chatInfoDao.updateSendState(fileMsg);
                EventBus.getDefault().post(fileMsg);

                sendPendingFiles();
            }
        }
    }

    private Long lastSendTime = null;
    Map<String, MessageInfo> sentTextMessages = new HashMap<>();

    private void sendPendingTexts() {
        connectivityManager = (ConnectivityManager) this.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        mobileNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        wifiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if ((mobileNetworkInfo == null || !mobileNetworkInfo.isConnected()) && !wifiNetworkInfo
                .isConnected()) {
            CommonUtils.showToast(getApplicationContext(), "网络不给力啊!");
            return;
        }

        ChatInfoDao chatInfoDao = new ChatInfoDao(getApplicationContext());
        if (pendingTextMessages.size() > 0) {
            final MessageInfo msg = pendingTextMessages.get(0);
            try {
                boolean connected = webSocketClient != null && !webSocketClient.isClosed();
                boolean connecting = webSocketClient != null && !webSocketClient.isOpen() && !webSocketClient.isClosed();
                if (connecting) return;

                if (webSocketClient == null || !connected) {
                    connectSocket();
                    return;
                } else {
                    long now = System.currentTimeMillis();
                    if (lastSendTime != null && now - lastSendTime > 1000 * 10) {
                        if (!sentTextMessages.isEmpty()) {
                            pendingTextMessages.addAll(0, sentTextMessages.values());
                            sentTextMessages.clear();
                            lastSendTime = null;
                            connectSocket();
                            return;
                        }
                    }
                    if (msg.getMsgId() == null) {
                        msg.setMsgId(UUID.randomUUID().toString());
                    }
                    msg.setText(msg.getContent());
                    final String msgId = msg.getMsgId();
                    sentTextMessages.put(msg.getMsgId(), msg);
                    lastSendTime = now;
                    webSocketClient.send(JSON.toJSONString(msg));

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000 * 10);
                                if (sentTextMessages.containsKey(msgId)) {
                                    pendingTextMessages.addAll(sentTextMessages.values());
                                    sentTextMessages.clear();
                                    lastSendTime = null;
                                    messageHandler.sendEmptyMessage(1002);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                sentTextMessages.clear();
                lastSendTime = null;
                msg.setSendState(4);
                chatInfoDao.updateSendState(msg);
//            通知更新某一条消息
                EventBus.getDefault().post(msg);
            }

            pendingTextMessages.remove(0);
        }
    }

    /**
     * 请求所有未发送的消息
     */
    private void requestNoSendMessages() {

        try {
            MessageInfo request = new MessageInfo();
            request.setMsgType(MessageInfo.MsgTypeGetNoSendMsg);
            webSocketClient.send(JSON.toJSONString(request));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新未读消息数
     */
    private void updateBadgeCount() {
        ChatInfoDao chatInfoDao = new ChatInfoDao(this.getApplicationContext());
        int newCount = chatInfoDao.countUnread();
        if (!ShortcutBadger.applyCount(this.getApplicationContext(), newCount)) {
            sendBadgeCount(newCount);
        }
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void MessageEventBus(CancelMsgInfo msg) {
        MessageInfo messageInfo = msg.getMsg();
        if (MessageInfo.MsgTypeVoice.equals(messageInfo.getMsgType()) || MessageInfo.MsgTypeImage.equals(messageInfo.getMsgType())
                || MessageInfo.MsgTypeVideo.equals(messageInfo.getMsgType()) || MessageInfo.MsgTypeFile.equals(messageInfo.getMsgType())) {
            boolean contains = containsMessageId(pendingFileMessages, messageInfo);
            if (contains) {
                pendingFileMessages.remove(messageInfo);

                fileMessagesById.remove(messageInfo.getFrom() + messageInfo.getFilepath());
                if (pendingFileMessages.isEmpty() && fileMessagesById.isEmpty()) {
                    isUploading = false;
                }
            }
        } else {
            boolean contains = containsMessageId(pendingTextMessages, messageInfo);
            if (contains) {
                pendingTextMessages.remove(messageInfo);
            }
        }
    }

    private boolean containsMessageId(List<MessageInfo> list, MessageInfo messageInfo) {
        boolean contains = false;
        for (MessageInfo item : list) {
            if (item.getMsgId() != null && messageInfo.getMsgId() != null && item.getMsgId().equals(messageInfo.getMsgId())) {
                contains = true;
            }
        }
        return contains;
    }

    private void notifyNewMessage(MessageInfo messageInfo) {
        ChatRoomDao chatRoomDao = new ChatRoomDao(getApplicationContext());
        ChatRoom chatRoom = chatRoomDao.queryByChatId(messageInfo.getChatId());
        if (chatRoom == null) return;
        if ("紧急".equals(chatRoom.getAlarmMod())) {
            return;
        }

        Userinfo userinfo = Userinfo.getInstance(getApplicationContext());

        if (userinfo.isVoiceTip()) {
            try {
                AssetManager assetManager = getAssets();
                AssetFileDescriptor afd = assetManager.openFd("msg.mp3");
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                player.setLooping(false);
                player.prepare();
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (userinfo.isVibratorTip()) {
            /*震动*/
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(new long[]{100, 1000}, -1);
        }
    }

    private void sendMessage(MessageInfo msg) throws IOException {

        if (MessageInfo.MsgTypeVoice.equals(msg.getMsgType())
                || MessageInfo.MsgTypeImage.equals(msg.getMsgType())
                || MessageInfo.MsgTypeVideo.equals(msg.getMsgType())
                || MessageInfo.MsgTypeFile.equals(msg.getMsgType())) {
            boolean contains = containsMessageId(pendingFileMessages, msg);
            if (contains) {
                sendPendingFiles();
                return;
            }
            pendingFileMessages.add(msg);
        } else {
            boolean contains = containsMessageId(pendingTextMessages, msg);
            if (contains) {

                sendPendingTexts();
                return;
            }
            pendingTextMessages.add(msg);
        }

        if (webSocketClient == null || !webSocketClient.isOpen()) {
            connectSocket();
        } else {
            if (MessageInfo.MsgTypeVoice.equals(msg.getMsgType()) || MessageInfo.MsgTypeImage.equals(msg.getMsgType()) || MessageInfo.MsgTypeVideo.equals(msg.getMsgType()) || MessageInfo.MsgTypeFile.equals(msg.getMsgType())) {
                sendPendingFiles();
            } else {
                sendPendingTexts();
            }
        }
    }

    /**
     * 现场处置完成
     *
     * @param messageInfo
     */
    private void closeChatRoom(MessageInfo messageInfo) {
        String text = messageInfo.getText();
        if (text.contains("本报警已办结，不接受新消息，如需要，请重新报警。")) {
            try {
                ChatRoomDao chatRoomDao = new ChatRoomDao(this.getApplicationContext());
                ChatRoom chatRoom = chatRoomDao.queryByChatId(messageInfo.getChatId());
                chatRoom.setState(40);
                chatRoomDao.update(chatRoom);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private MessageInfo currentFileMessage = null;
    long lastUploadTime = 0;
    //    判断是否有文件正在上传
    boolean isUploading = false;
    List<String> uploadIds = new ArrayList<>();

    private Map<String, MessageInfo> fileMessagesById = new HashMap<>();
    private Map<String, Integer> fileRetryCounts = new HashMap<>();
    long chunkSize = 10 * 1024;

    private void handleUploadProgress(String msg) {
        Map map = JSON.parseObject(msg);

//        处理发送进度
        final MessageInfo messageInfo = fileMessagesById.get(map.get("fileId"));
        if (messageInfo == null) {
            return;
        }
        try {
            if (CommonUtils.getInt(map, "state") != FzConstants.NORMAL_TCP_CODE) {
                lastUploadTime = new Date().getTime();
                Float percent = CommonUtils.getFloat(map, "completePercent");
                long indexStart = CommonUtils.getLong(map, "indexStart");
                long indexEnd = CommonUtils.getLong(map, "indexEnd");
                long blobSize = CommonUtils.getLong(map, "blobSize");
                messageInfo.setProgress((int) (percent * 100));
//            通知正在发送
                EventBus.getDefault().post(new MessageEvent("EvenName_UpdateProgress", null, messageInfo));
                if (messageInfo != null && percent != 1) {
                    long chunkLength = chunkSize;
                    if (chunkLength + indexStart > blobSize) {
                        chunkLength = blobSize - indexStart;
                    }
                    byte[] chunk = CommonUtils.readFileChunk(messageInfo.getFilepath(), indexStart, chunkLength);
                    if (chunkSize * 2 < indexEnd - indexStart) {
                        long now = new Date().getTime();
                        webSocketClient.send(chunk);
                        long passed = new Date().getTime() - now;
                        if (passed < 1000 && chunkSize * 2 < indexEnd - indexStart)
                            chunkSize *= 2;
                    } else {
                        webSocketClient.send(chunk);
                    }
                }
                // 发送成功收到回执
                if (percent != null && percent == 1) {
//            通知正在发送
                    messageInfo.setSentDate(new Date());
                    messageInfo.setSendState(5);
                    fileMessagesById.remove(messageInfo.getFrom() + messageInfo.getFilepath());
                    fileRetryCounts.remove(messageInfo.getFrom() + messageInfo.getFilepath());
                    pendingFileMessages.remove(messageInfo);

                    if (messageInfo.getFileMap() == null || messageInfo.getFileMap().isEmpty()) {
                        ChatInfoDao chatInfoDao = new ChatInfoDao(getApplicationContext());
                        chatInfoDao.updateSendState(messageInfo);
//            通知更新某一条消息
                        EventBus.getDefault().post(messageInfo.getMsgId());
                    }

                    isUploading = false;

                    sendPendingFiles();
                }
            } else {
//                发生错误，消息发送失败
//            通知正在发送
                messageInfo.setSentDate(new Date());
                messageInfo.setSendState(4);
                ChatInfoDao chatInfoDao = new ChatInfoDao(getApplicationContext());
                chatInfoDao.updateSendState(messageInfo);
//            通知更新某一条消息
                fileMessagesById.remove(messageInfo.getFrom() + messageInfo.getFilepath());
                pendingFileMessages.remove(messageInfo);

                EventBus.getDefault().post(messageInfo);
                isUploading = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void handleSocketMessage(String message) throws IOException {
        FzSocketChatting entity = JSON.parseObject(message, FzSocketChatting.class);
        if (entity.getMsgType() == null) {
            entity.setMsgType(MessageInfo.MsgTypeText);
        }

        if (MessageInfo.MsgTypeHeartCheck.equals(entity.getMsgType())) {
//            response of heart check
            ConnectionScheduler.restart(connectionCallback);
        } else if (MessageInfo.MsgTypeResponse.equals(entity.getMsgType())) {
            String id = entity.getId();
            MessageInfo messageInfo = sentTextMessages.get(id);
            if (messageInfo != null) {
                sentTextMessages.remove(id);
//            更新某一条消息
                EventBus.getDefault().post(id);
                ChatInfoDao chatInfoDao = new ChatInfoDao(getApplicationContext());
                messageInfo.setSendState(5);
                chatInfoDao.updateSendState(messageInfo);
                lastSendTime = null;
                sendPendingTexts();
            }
        } else if (MessageInfo.MsgTypeUploadCommand.equalsIgnoreCase(entity.getMsgType())) {
            uploadIds.clear();
            handleUploadProgress(message);
        } else if (MessageInfo.MsgTypeRespAttachMent.equalsIgnoreCase(entity.getMsgType())) {
            //发送通告，更新消息状态
            String text = entity.getText();
            FileInfo fileInfo = JSON.parseObject(text, FileInfo.class);
            if (fileInfo != null) EventBus.getDefault().post(fileInfo);
        } else if ("updateAlarm".equalsIgnoreCase(entity.getMsgType())) {
            MessageEvent messageEvent = new MessageEvent("EvenNameUpdateAlarm", null, entity.getText());
            EventBus.getDefault().post(messageEvent);
        } else if ("p2pCmd".equalsIgnoreCase(entity.getMsgType())) {
            String text = entity.getText();
            if ("locReq".equals(text)) {
                if (BdLocationService.lastLocation != null) {
                    MessageInfo resp = new MessageInfo();
                    resp.setMsgType(entity.getMsgType());
                    resp.setContent("locResp");
                    resp.setTo(entity.getFrom());
                    resp.setLat(BdLocationService.lastLocation.getLatitude());
                    resp.setLng(BdLocationService.lastLocation.getLongitude());
                    resp.setRadius(BdLocationService.lastLocation.getRadius());
                    if (BdLocationService.lastLocation.getLocType() == BDLocation.TypeGpsLocation) {
                        resp.setLocType("卫星定位");
                    } else {
                        resp.setLocType("网络定位");
                    }
                    sendMessage(resp);
                } else {
                    MessageInfo resp = new MessageInfo();
                    resp.setMsgType(entity.getMsgType());
                    resp.setContent("locResp");
                    resp.setTo(entity.getFrom());
                    sendMessage(resp);

                    final Intent intent = new Intent(this, BdLocationService.class);
                    ReqLocCmd reqLocCmd = new ReqLocCmd();
                    reqLocCmd.setOpenGps(false);
                    reqLocCmd.setScanSpan(0);
                    this.startService(intent);
                }
            } else if ("locResp".equals(text)) {
//                通知更新某一条消息
                MessageInfo messageInfo = new MessageInfo(entity);
                EventBus.getDefault().post(messageInfo);
            }
        } else {
//            处理手机端发送的消息
            MessageInfo messageInfo = new MessageInfo(entity);

            if (!ChatActivity.isForeground) {
                messageInfo.setReadState(0);
            } else {
                messageInfo.setReadState(1);
            }

            if (MessageInfo.MsgTypeText.equals(messageInfo.getMsgType())
                    && messageInfo.getContent() != null
                    && messageInfo.getContent().startsWith("{\"")
                    && messageInfo.getContent().contains("\"lng\":\"")
                    && messageInfo.getContent().contains("\"lat\":\"")
            ) {
                messageInfo.setMsgType(MessageInfo.MsgTypeLocation);
            }
            //保存消息记录
            ChatInfoDao chatInfoDao = new ChatInfoDao(this.getApplicationContext());
            messageInfo.setSentDate(new Date());
            int insertResult = chatInfoDao.insert(messageInfo);

            if (insertResult == 1) {
//            通知更新某一条消息
                EventBus.getDefault().post(messageInfo);

                if (!ChatActivity.isForeground) {
                    ChatInfoDao.incrementNewCount(getApplicationContext(), messageInfo.getChatId());

                    notifyNewMessage(messageInfo);

                    //显示标记
                    updateBadgeCount();
                }

                closeChatRoom(messageInfo);
            }
//            发送回执

            sendAck(entity);
        }
    }

    /**
     * 发送回执
     */
    private void sendAck(FzSocketChatting resp) {
        try {
            MessageInfo ack = new MessageInfo();
            ack.setMsgType(MessageInfo.MsgTypeResponse);
            ack.setText(resp.getChattingId());
            webSocketClient.send(JSON.toJSONString(ack));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    Userinfo userInfo;

    ConnectivityManager connectivityManager = null;
    NetworkInfo mobileNetworkInfo = null, wifiNetworkInfo = null;

    private void connectSocket() {
        if (serverUrl == null) {
            return;
        }
        isUploading = false;
        chunkSize = 10 * 1024;

        connectivityManager = (ConnectivityManager) this.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        mobileNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        wifiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if ((mobileNetworkInfo == null || !mobileNetworkInfo.isConnected()) && !wifiNetworkInfo
                .isConnected()) {
            return;
        }

        if (webSocketClient != null) {
            try {
                if (webSocketClient.isOpen())
                    webSocketClient.closeBlocking();
                ConnectionScheduler.stop();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            webSocketClient = null;
        }

        userInfo = Userinfo.getInstance(getApplicationContext());
        if (userInfo == null) {
            return;
        }

        try {
            String url = serverUrl + "?userId=" + userInfo.getOwnerId();
            URI uri = new URI(url);
            webSocketClient = new WebSocketClient(uri) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {

                    Log.d("WebsocketService", "onOpen " + handshakedata.getHttpStatusMessage());

                    //                未收到的消息
                    requestNoSendMessages();
//                启动心跳
                    ConnectionScheduler.restart(connectionCallback);

                    //                继续发送之前等待发送的消息
                    sendPendingTexts();
                    isUploading = false;
                    try {
                        sendPendingFiles();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    MessageEvent messageEvent = new MessageEvent("EvenNameDisplaySocketState", null, 1);
                    EventBus.getDefault().post(messageEvent);
                }

                @Override
                public void onMessage(String message) {
                    try {
                        handleSocketMessage(message);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    isUploading = false;
                    if (currentFileMessage != null && code == CloseFrame.TOOBIG) {
                        ChatInfoDao chatInfoDao = new ChatInfoDao(getApplicationContext());
                        currentFileMessage.setSendState(4);
                        chatInfoDao.updateSendState(currentFileMessage);
                        if (pendingFileMessages.contains(currentFileMessage)) {
//                            通知更新某一条消息
                            fileMessagesById.remove(currentFileMessage.getFrom() + currentFileMessage.getFilepath());
                            pendingFileMessages.remove(currentFileMessage);
                            EventBus.getDefault().post(currentFileMessage);
                        } else if (pendingTextMessages.contains(currentFileMessage)) {
                            pendingTextMessages.remove(currentFileMessage.getMsgId());
                            pendingTextMessages.remove(currentFileMessage);
                            EventBus.getDefault().post(currentFileMessage);
                        }
                        currentFileMessage = null;
                        messageHandler.sendEmptyMessage(1001);
                    }
                    Log.e("WebsocketService", "WebSocket connection closed");
                    if (!isStopped) {
                        ConnectionScheduler.scheduleReconnect(connectionCallback);
                    }

                    MessageEvent messageEvent = new MessageEvent("EvenNameDisplaySocketState", null, 0);
                    EventBus.getDefault().post(messageEvent);
                }

                @Override
                public void onError(Exception ex) {
                    isUploading = false;
                    if (!isStopped) {
                        ConnectionScheduler.scheduleReconnect(connectionCallback);
                    }
                    Log.e("WebsocketService", "WebSocket connection error", ex);
                }
            };

            webSocketClient.setConnectionLostTimeout(6);
            webSocketClient.connect();
        } catch (Exception e) {
            if (!isStopped) {
                ConnectionScheduler.scheduleReconnect(connectionCallback);
            }
            e.printStackTrace();
        }
    }

    private long lastHeartbeatTime = 0;
    int heartbeatInterval = 1000 * 60 * 5;
    private Handler heartbeatHandler = new Handler();

    private Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (!WebsocketService.isStopped) {
                long now = System.currentTimeMillis();
                if (now - lastHeartbeatTime >= heartbeatInterval) {
                    MessageInfo heartbeatMsg = new MessageInfo();
                    heartbeatMsg.setMsgType(MessageInfo.MsgTypeHeartCheck);
                    heartbeatMsg.setFrom(userInfo.getOwnerId());
                    sendSocketMessage(JSON.toJSONString(heartbeatMsg));
                    lastHeartbeatTime = System.currentTimeMillis();
                }

                heartbeatHandler.postDelayed(this, heartbeatInterval);
            }
        }
    };

    private void sendBadgeCount(final int count) {
        heartbeatHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WebsocketService.this, BadgeIntentService.class);
                intent.putExtra("operation", "setMsgCount");
                intent.putExtra("badgeCount", count);
                WebsocketService.this.startService(intent);
            }
        }, 500);
    }

    public static boolean isStopped = false;

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) WebsocketService
                    .this.getSystemService(Context.CONNECTIVITY_SERVICE);
            mobileNetworkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            wifiNetworkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) || wifiNetworkInfo
                    .isConnected()) {
                messageHandler.sendEmptyMessage(1002);
            } else {
                Log.i("WebsocketService", "unconnect");
            }
        }
    };

    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    CommonUtils.showToast(getApplicationContext(), "文件大小超过限制");
                    break;
                case 1002:
                    connectSocket();
                    break;
                case 1003:
                    CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    PowerManager.WakeLock wakeLock = null;

    public void acquireWakeLock() {
        if (this.wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fz:com.fz.alarmer.service.WebSocketService");
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    private void sendSocketMessage(String msg) {
        if ((mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) || wifiNetworkInfo.isConnected()) {
            if (webSocketClient != null && webSocketClient.isOpen()) {
                try {
                    webSocketClient.send(msg);
                } catch (WebsocketNotConnectedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
