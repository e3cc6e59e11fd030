package com.fz.alarmer.service;

import java.util.Timer;
import java.util.TimerTask;

/**
 * All state is static, so one schedule is shared across the whole process.
 */
public class ConnectionScheduler {
    public interface ConnectionCallback
    {
        void onHeartbeat();
        void close();
        void connect();
    }
    private static Timer heartbeatTimer;
    private static Timer closeTimer;
    private static Timer reconnectTimer;
    private static boolean connectPending;
    private static boolean reconnectEnabled = true;

    /**
     * Cancels the pending heartbeat and close before arming a new cycle. Calling startHeartbeat
     * directly instead would leave an older timer running.
     */
    public static void restart(ConnectionCallback callback) {
        if (heartbeatTimer != null)
            heartbeatTimer.cancel();
        if (closeTimer != null)
            closeTimer.cancel();
        startHeartbeat(callback);
    }

    /**
     * Single-shot cycle: after 5 minutes (300000 ms) one heartbeat is sent, and the connection is
     * closed 5 s later unless restart cancels the close first.
     */
    public static void startHeartbeat(final ConnectionCallback callback) {
        reconnectEnabled = true;
        heartbeatTimer = new Timer();
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                callback.onHeartbeat();
                closeTimer = new Timer();
                closeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        callback.close();
                    }
                }, 5000); // 5秒
            }
        }, 5 * 60 * 1000); // 5分钟
    }

    /**
     * At most one reconnect waits at a time, and connect runs 5 s after scheduling.
     */
    public static void scheduleReconnect(final ConnectionCallback callback) {
        if (connectPending)
            return;
        if (reconnectEnabled) {
            connectPending = true;
            if (reconnectTimer != null)
                reconnectTimer.cancel();
            reconnectTimer = new Timer();
            reconnectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    callback.connect();
                    connectPending = false;
                }
            }, 5 * 1000);
        }
    }

    /**
     * Cancels the heartbeat and close timers. Reconnects stay allowed, so a connection that fails
     * after a stop is still retried.
     */
    public static void stop() {
        if (heartbeatTimer != null)
            heartbeatTimer.cancel();
        if (closeTimer != null)
            closeTimer.cancel();
    }
}
