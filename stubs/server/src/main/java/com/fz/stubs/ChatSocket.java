/*
 * Replacement server, the chat websocket (/fznetalarmapi/ws.action?userId=): acknowledges what
 * the user sends, answers heartbeats, hands on messages (kept until the user acknowledges them),
 * relays p2pCmd frames between users and takes chunked uploads (see Uploads). The life
 * assistant's upload socket (/fzat/ws.action) is served by it as well.
 */
package com.fz.stubs;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jetty.websocket.api.Callback;
import org.eclipse.jetty.websocket.api.Session;

import static com.fz.stubs.StubServer.GSON;

public final class ChatSocket implements Session.Listener.AutoDemanding {
    /** Open sessions by user. */
    static final Map<String, Set<Session>> SESSIONS = new ConcurrentHashMap<>();
    /** Messages handed on and not yet acknowledged, by user, then by chattingId. */
    public static final Map<String, Map<String, Map<String, Object>>> OUTBOX = new ConcurrentHashMap<>();

    private final String userId;
    private Session session;
    private Uploads upload;

    ChatSocket(String userId) {
        this.userId = userId;
    }

    private static Map<String, Map<String, Object>> outbox(String userId) {
        return OUTBOX.computeIfAbsent(userId, k -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** Sends to every open session of the user; true when one got it. */
    static boolean push(String userId, Map<String, Object> frame) {
        boolean sent = false;
        for (Session s : SESSIONS.getOrDefault(userId, Set.of())) {
            if (s.isOpen()) {
                s.sendText(GSON.toJson(frame), Callback.NOOP);
                sent = true;
            }
        }
        return sent;
    }

    /** Keeps the message until the user acknowledges it, and sends it now if they are connected. */
    static void deliver(String userId, Map<String, Object> msg) {
        outbox(userId).put((String) msg.get("chattingId"), msg);
        push(userId, msg);
    }

    @Override
    public void onWebSocketOpen(Session s) {
        session = s;
        SESSIONS.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet()).add(s);
        StubServer.LOG.add("WS-OPEN userId=" + userId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onWebSocketText(String text) {
        StubServer.LOG.add("WS-TEXT " + userId + " " + text);
        Map<String, Object> frame = GSON.fromJson(text, Map.class);
        String type = String.valueOf(frame.get("msgType"));
        switch (type) {
            case "heartCheck":
                reply(Map.of("msgType", "heartCheck"));
                break;
            case "getNoSendMsg":
                synchronized (outbox(userId)) {
                    for (Map<String, Object> msg : outbox(userId).values()) {
                        reply(msg);
                    }
                }
                break;
            case "response":
                outbox(userId).remove(String.valueOf(frame.get("text")));
                break;
            case "percentUpload":
                upload = Uploads.announced(userId, frame);
                uploadStep();
                break;
            case "p2pCmd":
                Map<String, Object> relayed = new LinkedHashMap<>(frame);
                relayed.put("from", userId);
                relayed.put("chattingId", "P" + System.nanoTime());
                deliver(String.valueOf(frame.get("to")), relayed);
                ack(frame);
                break;
            default:
                if (Alarms.userSaid(userId, frame)) {
                    ack(frame);
                }
        }
    }

    @Override
    public void onWebSocketBinary(java.nio.ByteBuffer payload, Callback callback) {
        StubServer.LOG.add("WS-BINARY " + userId + " " + payload.remaining() + " bytes");
        if (upload != null) {
            upload.received(payload);
            uploadStep();
        }
        callback.succeed();
    }

    /** Asks for the next range, or stores the finished file, then reports it complete and describes it. */
    private void uploadStep() {
        if (!upload.complete()) {
            reply(upload.command());
            return;
        }
        try {
            Map<String, Object> fileInfo = upload.store();
            reply(upload.command());
            Object chatId = upload.announce.get("chatId");
            if (chatId != null) {
                Map<String, Object> msg = new LinkedHashMap<>();
                msg.put("chatId", chatId);
                msg.put("msgType", "file");
                msg.put("text", upload.fileName);
                msg.put("webUrl", fileInfo.get("webUrl"));
                Alarms.userSaid(userId, msg);
            }
            reply(Map.of("msgType", "respAttachment", "text", GSON.toJson(fileInfo)));
        } catch (java.io.IOException e) {
            Map<String, Object> failed = upload.command();
            failed.put("state", Uploads.FAILED);
            reply(failed);
        }
        upload = null;
    }

    private void ack(Map<String, Object> frame) {
        if (frame.get("msgId") != null) {
            reply(Map.of("msgType", "response", "id", frame.get("msgId")));
        }
    }

    private void reply(Map<String, Object> frame) {
        session.sendText(GSON.toJson(frame), Callback.NOOP);
    }

    @Override
    public void onWebSocketClose(int statusCode, String reason, Callback callback) {
        SESSIONS.getOrDefault(userId, Set.of()).remove(session);
        StubServer.LOG.add("WS-CLOSE userId=" + userId + " " + statusCode);
        callback.succeed();
    }
}
