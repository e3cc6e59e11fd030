/*
 * Runs a background Android service that keeps one WebSocket connection and pushes queued chat
 * messages through it. Texts go out one at a time and wait for a server reply, while files are
 * uploaded chunk by chunk as the server asks for byte ranges. Messages arrive from the event bus,
 * go into static queues, and are drained by sendNextText and sendNextUpload when the socket opens,
 * a reply arrives or a new message is added. Network broadcasts, the "reconnect" start command and
 * 10-second watchdog threads all go through handler message 1002, which runs reconnect on the
 * handler's thread; the new client's onOpen then restarts both queues.
 */
package com.fz.alarmer.fzat;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.fz.alarmer.ChatUI.enity.MessageInfo;
import com.fz.alarmer.Model.FileInfo;
import com.fz.alarmer.Model.FzSocketChatting;
import com.fz.alarmer.Model.MessageEvent;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.fzat.model.CancelUploadMsgInfo;
import com.fz.alarmer.fzat.model.UploadMsgInfo;
import com.fz.alarmer.service.ConnectionScheduler;
import com.fz.alarmer.util.BitmapEncoder;
import com.fz.db.ChatInfoDao;
import com.fz.util.ArithUtils;
import com.fz.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

public class UploadWebSocketService extends Service {

    /**
     * Static client that reconnect replaces; it is null before the first connect and while
     * reconnect is rebuilding it.
     */
    private static WebSocketClient webSocketClient;
    /**
     * Partial wake lock taken once in onCreate and released in onDestroy, so the CPU keeps running
     * for the socket while the screen is off.
     */
    private PowerManager.WakeLock wakeLock = null;
    private ConnectivityManager connectivityManager = null;

    /**
     * Latest mobile and wifi state, refreshed before each connect or queue decision; sendRaw reads
     * these cached values without refreshing them.
     */
    private NetworkInfo gprs = null;
    private NetworkInfo wifi = null;

    /**
     * Tokens of pending upload watchdogs. Every upload command from the server clears the list, so
     * a watchdog that wakes up and finds its token gone does nothing.
     */
    private List<String> uploadTokens = new CopyOnWriteArrayList<>();

    /**
     * These are static, so queued messages are shared by every instance of the service in the
     * process. The event bus, socket, watchdog and main threads all change these queues and maps.
     */
    private static List<MessageInfo> queueTask = new CopyOnWriteArrayList<>();
    private static List<MessageInfo> queueTextTask = new CopyOnWriteArrayList<>();
    private static boolean isPauseUpload = false;
    /**
     * True from startUpload until that upload completes, is given up or the connection is rebuilt;
     * sendNextUpload starts no new upload while it is set.
     */
    private boolean isSending = false;

    /**
     * Bytes per binary frame; starts at 10240, may double during an upload and is reset by
     * reconnect.
     */
    private long chunkSize = 1024 * 10;
    private static String serverUrl = "wss://www.fzat.net:36809/fzat/ws.action";
    private Userinfo user;
    /**
     * Maps each fileId to the message being uploaded, so progress replies from the server can be
     * matched back to it.
     */
    private Map<String, MessageInfo> taskMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Last file whose upload was started; onClose uses it to fail that file when the server closes
     * with a too-big code.
     */
    private MessageInfo currentMessageInfo = null;

    /**
     * Set when an upload starts and on each progress reply; sendNextUpload treats an upload with
     * no progress for 10 seconds as stale.
     */
    private long lastUploadTime = 0;

    /**
     * Number of startUpload calls per fileId; entries are removed only when the count passes 10.
     */
    private Map<String, Integer> attemptCounts = Collections.synchronizedMap(new HashMap<>());

    /**
     * Keyed by msgId; the watchdog threads read it too, which is why it is a synchronized map.
     */
    private Map<String, MessageInfo> msgMap = Collections.synchronizedMap(new HashMap<>());


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                CommonUtils.showToast(getApplicationContext(), "文件大小超过限制");
            } else if (msg.what == 1002) {
                //重连
                reconnect();
            } else if (msg.what == 1003) {
                CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
            }
            super.handleMessage(msg);
        }

    };


    @Override
    public void onCreate() {
        super.onCreate();

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        EventBus.getDefault().register(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);

        //获取Wake Lock对象
        acquireWakeLock();

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterReceiver(networkReceiver);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // "reconnect" drops the current connection (and any upload in flight) for a fresh one.
        if (intent != null && "reconnect".equals(intent.getStringExtra("operation"))) {
            handler.sendEmptyMessage(1002);
        }
        // START_STICKY makes the system recreate the service after killing it, and then the intent
        // may be null, which the check above allows for.
        return START_STICKY;
    }

    /**
     * Any connectivity broadcast while mobile or wifi is connected triggers a full reconnect, even
     * when the socket is already open.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        //当网络发生变化，系统发出一个Broadcast广播
        public void onReceive(Context context, Intent intent) {
            // 获取当前Wifi打开和网络连接的状态
            ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            gprs = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            wifi = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // 有网络连接时重连
            if ((gprs != null && gprs.isConnected()) || wifi.isConnected()) {
                handler.sendEmptyMessage(1002);
            } else {
                Log.i("UploadWebSocketService", "unconnect");
            }

        }
    };


    /**
     * Tears down the old client, stops ConnectionScheduler and opens a new client for the current
     * user; connect returns at once, so queued work resumes in onOpen. isSending and chunkSize are
     * reset because the upload state tied to the old connection is gone.
     */
    private void reconnect() {
        if (serverUrl == null) return;
        isSending = false;
        chunkSize = 1024 * 10;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if ((gprs == null || !gprs.isConnected()) && !wifi.isConnected()) {
            return;
        }

        if (webSocketClient != null) {
            try {
                if (webSocketClient.isOpen()) {
                    // closeBlocking waits for the close handshake, so the old client's onClose
                    // runs before the new client is built.
                    webSocketClient.closeBlocking();
                }
                ConnectionScheduler.stop();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            webSocketClient = null;
        }

        user = Userinfo.getInstance(getApplicationContext());
        if (user == null) {
            return;
        }
        try {
            // An owner id of 42 gives serverUrl followed by "?userId=42".
            String url = serverUrl + "?userId=" + user.getOwnerId();
            URI uri = new URI(url);
            webSocketClient = new WebSocketClient(uri) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    Log.d("UploadWebSocketService", "onOpen " + handshake.getHttpStatusMessage());
                    // Texts are drained first; isSending is then cleared so the head of the file
                    // queue is requested again from the start, even if it was mid-upload.
                    sendNextText();
                    isSending = false;
                    try {
                        sendNextUpload();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // State 1 tells listeners the socket is up; onClose posts 0.
                    EventBus.getDefault().post(new MessageEvent("EvenNameDisplaySocketState", null, 1));
                }

                @Override
                public void onMessage(String message) {
                    handleServerMessage(message);
                }

                @Override
                public void onError(Exception ex) {
                    isSending = false;
                    Log.e("UploadWebSocketService", "WebSocket connection error", ex);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    isSending = false;
                    // On a too-big close the current item gets send state 4, the same state
                    // sendNextUpload sets when it gives up on a file, and leaves its queue.
                    if (currentMessageInfo != null && code == CloseFrame.TOOBIG) {
                        ChatInfoDao chatInfoDao = new ChatInfoDao(getApplicationContext());
                        currentMessageInfo.setSendState(4);
                        chatInfoDao.updateSendState(currentMessageInfo);
                        if (queueTask.contains(currentMessageInfo)) {
                            taskMap.remove(currentMessageInfo.getMsgId());
                            queueTask.remove(currentMessageInfo);
                            EventBus.getDefault().post(currentMessageInfo);
                        } else if (queueTextTask.contains(currentMessageInfo)) {
                            queueTextTask.remove(currentMessageInfo.getMsgId());
                            queueTextTask.remove(currentMessageInfo);
                            EventBus.getDefault().post(currentMessageInfo);
                        }
                        currentMessageInfo = null;
                        handler.sendEmptyMessage(1001);
                    }
                    Log.e("UploadWebSocketService", "WebSocket connection closed");
                    EventBus.getDefault().post(new MessageEvent("EvenNameDisplaySocketState", null, 0));
                }
            };
            // The library checks the connection with its ping and pong timer at this interval.
            webSocketClient.setConnectionLostTimeout(6000);
            webSocketClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts the head of the file queue when no upload is running. If startUpload returns false,
     * the head is dropped, marked 4, posted and the method recurses, so the recursion ends when
     * the queue is empty or an upload starts. Example: lastUploadTime was 11 seconds ago, 11000 >
     * 10000, so the stuck flag is cleared and the head is requested again.
     */
    private void sendNextUpload() throws IOException {
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if ((gprs == null || !gprs.isConnected()) && !wifi.isConnected()) {
            CommonUtils.showToast(getApplicationContext(), "网络不给力啊!");
            return;
        }
        if (queueTask.size() > 0) {
            if (isSending && new Date().getTime() - lastUploadTime > 1000 * 10) {
                isSending = false;
            }
            if (!isSending) { //如果没有正在发送
                MessageInfo head = queueTask.get(0);
                // Returns true also when the file is missing, after removing it from the queue;
                // the next file then waits for the next trigger.
                boolean dealing = startUpload(head);
                if (!dealing) { //处理失败
                    queueTask.remove(0);
                    head.setSendState(4);
                    ChatInfoDao chatInfoDao = new ChatInfoDao(getApplicationContext());
                    chatInfoDao.updateSendState(head);
                    EventBus.getDefault().post(head);
                    sendNextUpload();
                }
            }
        }
    }


    /**
     * Sends the head text, records it in msgMap and arms a 10-second watchdog. A matching server
     * response removes it from msgMap and calls this again, so texts go out one per reply. The
     * early returns leave the head in the queue so it is retried after reconnecting.
     */
    private void sendNextText() {
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if ((gprs == null || !gprs.isConnected()) && !wifi.isConnected()) {
            CommonUtils.showToast(getApplicationContext(), "网络不给力啊!");
            return;
        }
        if (queueTextTask.size() > 0) {
            MessageInfo messageInfo = queueTextTask.get(0);
            boolean closed = false;
            try {
                if (webSocketClient == null) {
                    reconnect();
                    return;
                }
                closed = webSocketClient.isClosed();
                if (webSocketClient.isClosing()) {
                    return;
                }
                if (closed) {
                    reconnect();
                    return;
                }
                long currentTime = System.currentTimeMillis();
                // A text unanswered for over 10 seconds puts every pending text back at the front
                // of the queue and forces a fresh connection.
                if (lastSendTime != null && ((currentTime - lastSendTime) > 10000) && !msgMap.isEmpty()) {
                    queueTextTask.addAll(0, msgMap.values());
                    msgMap.clear();
                    lastSendTime = null;
                    reconnect();
                    return;
                }
                if (messageInfo.getMsgId() == null) {
                    // A msgId is needed so the server's response can be matched in msgMap.
                    messageInfo.setMsgId(UUID.randomUUID().toString());
                }
                messageInfo.setText(messageInfo.getContent());
                final String msgId = messageInfo.getMsgId();
                // msgMap holds texts sent but not yet answered. Entries leave it when the server
                // answers them, or through clear().
                msgMap.put(messageInfo.getMsgId(), messageInfo);
                lastSendTime = currentTime;
                webSocketClient.send(JSON.toJSONString(messageInfo));
                // After 10 seconds, if this text is still unanswered, every pending text goes back
                // to the end of the queue and the handler reconnects on its own thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000 * 10);
                            if (msgMap.containsKey(msgId)) {
                                queueTextTask.addAll(msgMap.values());
                                msgMap.clear();
                                lastSendTime = null;
                                handler.sendEmptyMessage(1002);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
                msgMap.clear();
                lastSendTime = null;
            }
            // The head leaves the queue once it has been sent or the send threw; from then on
            // msgMap and the watchdog decide whether it is sent again.
            queueTextTask.remove(0);

        }
    }

    private Long lastSendTime = null;

    /**
     * Drops the message quietly when offline or the socket is not open; the cached network fields
     * are used as they stand.
     */
    private void sendRaw(String message) {
        if ((gprs == null || !gprs.isConnected()) && !wifi.isConnected()) {
            return;
        }
        if (webSocketClient == null || !webSocketClient.isOpen()) {
            return;
        }
        try {
            webSocketClient.send(message);
        } catch (WebsocketNotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the server an upload request describing the file and waits for it to ask for byte
     * ranges. Returns false only for a null message, an empty path, or more than 10 attempts for
     * the same fileId; the 11th call for one fileId gives attempts 11 > 10 and returns false.
     */
    private boolean startUpload(MessageInfo messageInfo) throws IOException {
        if (messageInfo != null && !CommonUtils.isEmpty(messageInfo.getFilepath())) {
            isSending = true;
            lastUploadTime = new Date().getTime();

            File file = new File(messageInfo.getFilepath());
            if (!file.exists()) {
                taskMap.remove(messageInfo.getMsgId());
                queueTask.remove(messageInfo);
                isSending = false;
                CommonUtils.showToast(getApplicationContext(), file.getName() + "不存在");
                return true;
            }

            Map<String, Object> data = new HashMap<>();
            data.put("fileName", file.getName());
            data.put("fileSize", file.length());
            data.put("fileInfo", "");
            Map<String, Object> extMap = messageInfo.getFileMap();
            if (extMap != null && !extMap.isEmpty()) {
                data.putAll(extMap);
            }
            // Duration comes in milliseconds and is rounded to seconds, so "65400" becomes 65. A
            // missing rotation makes parseInt throw; the catch then skips the rest of the video
            // fields, but the upload still goes ahead.
            if (MessageInfo.MsgTypeVideo.equals(messageInfo.getMsgType())) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mediaMetadataRetriever.setDataSource(messageInfo.getFilepath());
                    String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String rotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    int rotationInt = Integer.parseInt(rotation);
                    //当视频中有旋转的情况时，需要将宽高进行调换
                    if (rotationInt == 90) {
                        data.put("videoWidth", CommonUtils.parseDouble(height).intValue());
                        data.put("videoHeight", CommonUtils.parseDouble(width).intValue());
                    } else {
                        data.put("videoWidth", CommonUtils.parseDouble(width).intValue());
                        data.put("videoHeight", CommonUtils.parseDouble(height).intValue());
                    }
                    data.put("timeLength", Math.round(ArithUtils.divide2(CommonUtils.parseDouble(time), Double.valueOf(1000.0d)).floatValue()));
                    // A 200-pixel thumbnail from the icon URL rides along as base64.
                    Bitmap bmp = CommonUtils.loadThumbnail(messageInfo.getIconUrl(), 200);
                    if (bmp != null) {
                        data.put("base64", BitmapEncoder.encodeToBase64(bmp));
                    }
                } catch (Exception ex) {
                    Log.e("TAG", "MediaMetadataRetriever exception " + ex);
                } finally {
                    mediaMetadataRetriever.release();
                }
            } else if (MessageInfo.MsgTypeVoice.equals(messageInfo.getMsgType())) {
                data.put("timeLength", messageInfo.getVoiceTime());
            }
            // fileId is the sender id followed by the file path. It keys both taskMap and
            // attemptCounts, and progress replies are looked up by it.
            data.put("fileId", messageInfo.getFrom() + messageInfo.getFilepath());
            // From sender "u1" and path "/sdcard/a.jpg" the key is "u1/sdcard/a.jpg".
            taskMap.put(String.valueOf(data.get("fileId")), messageInfo);
            Integer attempts = attemptCounts.get(data.get("fileId"));
            if (attempts == null) {
                attempts = 0;
            }
            attempts++;
            if (attempts > 10) {
                taskMap.remove(data.get("fileId"));
                attemptCounts.remove(data.get("fileId"));
                queueTask.remove(messageInfo);
                isSending = false;
                return false;
            }
            attemptCounts.put((String) data.get("fileId"), attempts);

            // The request travels as a percent-upload message whose text holds the file data as
            // JSON; the server answers with upload commands carrying the same fileId.
            MessageInfo percentMessageInfo = new MessageInfo();
            percentMessageInfo.setMsgType(MessageInfo.MsgTypePercentUpload);
            percentMessageInfo.setText(JSON.toJSONString(data));
            percentMessageInfo.setFrom(Userinfo.getInstance(getApplicationContext()).getOwnerId());
            percentMessageInfo.setChatId(messageInfo.getChatId());
            currentMessageInfo = messageInfo;
            sendRaw(JSON.toJSONString(percentMessageInfo));
            // The token lets one server reply disarm this watchdog; a watchdog that still finds
            // its token clears all tokens, so only one reconnect is posted.
            final String token = UUID.randomUUID().toString();
            uploadTokens.add(token);
            // reconnect when the server does not answer within 10 seconds
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000 * 10);
                        if (uploadTokens.contains(token)) {
                            uploadTokens.clear();
                            handler.sendEmptyMessage(1002);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            return true;
        } else {
            return false;
        }
    }


    /**
     * Runs on a background thread; every incoming message goes through addMessageInfo.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void MessageEventBus(UploadMsgInfo messageInfo) throws IOException {
        MessageInfo msg = messageInfo.getMsg();
        addMessageInfo(msg);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void MessageEventBus(CancelUploadMsgInfo messageInfo) {
        MessageInfo msg = messageInfo.getMsg();
        if (MessageInfo.MsgTypeVoice.equals(msg.getMsgType()) || MessageInfo.MsgTypeImage.equals(msg.getMsgType())
                || MessageInfo.MsgTypeVideo.equals(msg.getMsgType()) || MessageInfo.MsgTypeFile.equals(msg.getMsgType())) {
            if (containsMessage(queueTask, msg)) {
                queueTask.remove(msg);
                taskMap.remove(msg.getFrom() + msg.getFilepath());
                if (queueTask.isEmpty() && taskMap.isEmpty()) {
                    isSending = false;
                }
            }

        } else if (containsMessage(queueTextTask, msg)) {
            queueTextTask.remove(msg);
        }
    }

    /**
     * Matches by msgId only; a message or entry without a msgId never matches, so such a message
     * is always added again.
     */
    private boolean containsMessage(List<MessageInfo> messageList, MessageInfo msg) {
        boolean found = false;
        for (MessageInfo messageInfo : messageList) {
            if (messageInfo.getMsgId() == null || msg.getMsgId() == null) {
                continue;
            }
            if (messageInfo.getMsgId().equals(msg.getMsgId())) {
                found = true;
            }
        }
        return found;
    }

    /**
     * Voice, image, video and file messages go to the upload queue and everything else to the text
     * queue. A message already queued under the same msgId is not added again but nudges its
     * sender. Otherwise the socket is reconnected when closed, or the matching queue is drained.
     */
    private void addMessageInfo(MessageInfo messageInfo) throws IOException {
        if (MessageInfo.MsgTypeVoice.equals(messageInfo.getMsgType()) || MessageInfo.MsgTypeImage.equals(messageInfo.getMsgType())
                || MessageInfo.MsgTypeVideo.equals(messageInfo.getMsgType()) || MessageInfo.MsgTypeFile.equals(messageInfo.getMsgType())) {
            if (containsMessage(queueTask, messageInfo)) {
                sendNextUpload();
                return;
            } else {
                queueTask.add(messageInfo);
            }
        } else if (containsMessage(queueTextTask, messageInfo)) {
            sendNextText();
            return;
        } else {
            queueTextTask.add(messageInfo);
        }
        if (webSocketClient == null || !webSocketClient.isOpen()) {
            reconnect();
        } else {
            if (!MessageInfo.MsgTypeVoice.equals(messageInfo.getMsgType()) && !MessageInfo.MsgTypeImage.equals(messageInfo.getMsgType())
                    && !MessageInfo.MsgTypeVideo.equals(messageInfo.getMsgType()) && !MessageInfo.MsgTypeFile.equals(messageInfo.getMsgType())) {
                sendNextText();
            } else {
                sendNextUpload();
            }
        }
    }

    /**
     * A message without a type is treated as text; heartbeats and plain text are ignored here.
     */
    private void handleServerMessage(String message) {
        FzSocketChatting fzSocketChatting = JSON.parseObject(message, FzSocketChatting.class);
        if (fzSocketChatting.getMsgType() == null) {
            fzSocketChatting.setMsgType(MessageInfo.MsgTypeText);
        }
        if (MessageInfo.MsgTypeHeartCheck.equals(fzSocketChatting.getMsgType())) {

        } else if (MessageInfo.MsgTypeResponse.equals(fzSocketChatting.getMsgType())) { //发送应答
            // The answered text is no longer pending, and the next queued text goes out.
            if (msgMap.remove(fzSocketChatting.getId()) != null) {
                sendNextText();
            }
        } else if (MessageInfo.MsgTypeUploadCommand.equalsIgnoreCase(fzSocketChatting.getMsgType())) { //传输命令
            // An upload command shows the server answered, so clearing the tokens disarms all
            // pending upload watchdogs.
            uploadTokens.clear();
            handleUploadProgress(message);
        } else if (MessageInfo.MsgTypeRespAttachMent.equalsIgnoreCase(fzSocketChatting.getMsgType())) { //传输应答
            // The attachment response's text is parsed as FileInfo and posted for listeners.
            FileInfo fileInfo = JSON.parseObject(fzSocketChatting.getText(), FileInfo.class);
            if (fileInfo != null) {
                EventBus.getDefault().post(fileInfo);
            }
        }
    }

    /**
     * The null check means the lock is created and acquired only once per service instance.
     */
    public void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fz:com.fz.alarmer.service.WebSocketService");
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }


    /**
     * The server names the range it wants next (indexStart to indexEnd), the total blobSize and
     * completePercent; one chunk from indexStart is read and sent back. Example: blobSize 25000,
     * indexStart 20480 and chunkSize 10240 give 30720 > 25000, so 4520 bytes are read.
     */
    private void handleUploadProgress(String message) {
        Map<String, Object> uploadMsg = JSON.parseObject(message);
        MessageInfo messageInfo = taskMap.get(uploadMsg.get("fileId"));
        if (messageInfo == null) return;
        try {
            CommonUtils.getInt(uploadMsg, "state");
            lastUploadTime = new Date().getTime();
            float completePercent = CommonUtils.getFloat(uploadMsg, "completePercent");
            long indexStart = CommonUtils.getLong(uploadMsg, "indexStart");

            long indexEnd = CommonUtils.getLong(uploadMsg, "indexEnd");
            long blobSize = CommonUtils.getLong(uploadMsg, "blobSize");
            // completePercent 0.5 gives progress 50.
            messageInfo.setProgress((int) (completePercent * 100));

            EventBus.getDefault().post(new MessageEvent("EvenName_UpdateFzatProgress", null, messageInfo));

            if (completePercent != 1.0f) {
                byte[] readBytes;
                if ((indexStart + chunkSize) > blobSize) {
                    readBytes = CommonUtils.readFileChunk(messageInfo.getFilepath(), indexStart, blobSize - indexStart);
                } else {
                    readBytes = CommonUtils.readFileChunk(messageInfo.getFilepath(), indexStart, chunkSize);
                }
                // Growth applies only while the requested range exceeds twice the chunk. Example:
                // chunkSize 10240 and a range of 100000 give 20480 < 100000; if the send took
                // under a second, the next chunk is 20480 bytes.
                if (chunkSize * 2 < indexEnd - indexStart) {
                    long currentTime = new Date().getTime();
                    webSocketClient.send(readBytes);
                    // double the chunk size while sending stays fast
                    if (new Date().getTime() - currentTime < 1000 && chunkSize * 2 < indexEnd - indexStart) {
                        chunkSize *= 2;
                    }
                } else {
                    webSocketClient.send(readBytes);
                }
            }
            // Marks the file sent with state 5, drops it from the queues and starts the next file.
            if (completePercent == 1.0f) { //发送完成，接收新任务
                messageInfo.setSentDate(new Date());
                messageInfo.setSendState(5);
                taskMap.remove(uploadMsg.get("fileId"));
                queueTask.remove(messageInfo);
                isSending = false;
                sendNextUpload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
