/*
 * Replacement server, alarms: the server of an alarm type, the organisation of an area, the
 * alarms themselves, and the police console's side of each alarm chat (operatorSend,
 * operatorClose), which stands in for the console that the police use.
 */
package com.fz.stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static com.fz.stubs.StubServer.GSON;
import static com.fz.stubs.StubServer.blank;
import static com.fz.stubs.StubServer.fail;
import static com.fz.stubs.StubServer.ok;

public final class Alarms {
    public static final String CLOSING_TEXT = "本报警已办结，不接受新消息，如需要，请重新报警。";
    /** Alarms by id. */
    public static final Map<String, Map<String, Object>> ALARMS = new ConcurrentHashMap<>();
    /** Every message of each alarm chat, both ways, by alarm id. */
    public static final Map<String, List<Map<String, Object>>> CHATS = new ConcurrentHashMap<>();
    static final Map<String, Map<String, Object>> ORGS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    private Alarms() {
    }

    static void register(Map<String, StubServer.Action> actions) {
        actions.put("queryActiveServer.action", Alarms::queryActiveServer);
        actions.put("getCurrentOrgInfo.action", Alarms::getCurrentOrgInfo);
        actions.put("addFzAlarm.action", Alarms::addFzAlarm);
        actions.put("queryAlarmTransByOwnerId.action", Alarms::queryAlarmTransByOwnerId);
        actions.put("operatorSend.action", p -> operatorSend(p.get("chatId"), p.get("text")));
        actions.put("operatorClose.action", Alarms::operatorClose);
    }

    /** This server answers every alarm type: its own API and socket, with files on 37809. */
    static Map<String, Object> queryActiveServer(Map<String, String> p) {
        if (blank(p.get("alarmId"))) {
            return fail(1, "缺少报警类型");
        }
        Map<String, Object> server = new LinkedHashMap<>();
        server.put("serverScheme", "https");
        server.put("serverHost", "www.alarm-service.example");
        server.put("serverPort", "36809");
        server.put("resourcePort", String.valueOf(StubServer.FILES_PORT));
        return ok(server);
    }

    /** The open alarm of this type and user, or null. */
    static Map<String, Object> openAlarm(String ownerId, String typeId) {
        for (Map<String, Object> alarm : ALARMS.values()) {
            if (alarm.get("ownerId").equals(ownerId) && alarm.get("typeId").equals(typeId)
                    && "open".equals(alarm.get("state"))) {
                return alarm;
            }
        }
        return null;
    }

    /** The organisation that takes this kind of alarm in the area. */
    static Map<String, Object> orgFor(Map<String, String> p) {
        String typeId = String.valueOf(p.get("typeId"));
        String kind = "120".equals(typeId) || "1".equals(p.get("hospital")) ? "急救中心"
                : "119".equals(typeId) ? "消防救援大队"
                : "122".equals(typeId) || "gssg".equals(typeId) ? "交警大队" : "公安分局";
        String area = !blank(p.get("district")) ? p.get("district") : !blank(p.get("city")) ? p.get("city")
                : !blank(p.get("province")) ? p.get("province") : "本地";
        String id = "ORG" + Integer.toHexString((area + kind).hashCode());
        return ORGS.computeIfAbsent(id, k -> {
            Map<String, Object> org = new LinkedHashMap<>();
            org.put("id", id);
            org.put("name", area + kind);
            org.put("province", p.get("province"));
            org.put("city", p.get("city"));
            org.put("district", p.get("district"));
            return org;
        });
    }

    /** The user's open alarm of the type (so the caller goes back to it), else the organisation. */
    static Map<String, Object> getCurrentOrgInfo(Map<String, String> p) {
        if (Accounts.user(p.get("ownerId")) == null) {
            return fail(1, "用户不存在");
        }
        if (blank(p.get("typeId"))) {
            return fail(1, "缺少报警类型");
        }
        Map<String, Object> open = openAlarm(p.get("ownerId"), p.get("typeId"));
        return ok(open != null ? open : orgFor(p));
    }

    static Map<String, Object> addFzAlarm(Map<String, String> p) {
        String ownerId = p.get("ownerId");
        if (Accounts.user(ownerId) == null) {
            return fail(1, "用户不存在");
        }
        if (blank(p.get("typeId"))) {
            return fail(1, "缺少报警类型");
        }
        if (openAlarm(ownerId, p.get("typeId")) != null) {
            return fail(1002, "您已有一个未办结的同类报警，请在“我的报警”中查看");
        }
        Map<String, Object> org = !blank(p.get("orgId")) && ORGS.containsKey(p.get("orgId"))
                ? ORGS.get(p.get("orgId")) : orgFor(p);
        long n = NEXT.getAndIncrement();
        Map<String, Object> alarm = new LinkedHashMap<>();
        alarm.put("id", "A" + n);
        alarm.put("no", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", n));
        alarm.put("ownerId", ownerId);
        alarm.put("typeId", p.get("typeId"));
        alarm.put("orgId", org.get("id"));
        alarm.put("orgName", org.get("name"));
        alarm.put("alarmCategory", blank(p.get("alarmCategory")) ? "正常" : p.get("alarmCategory"));
        alarm.put("alarmMod", p.get("alarmMod"));
        alarm.put("test", "测试".equals(p.get("alarmCategory")) ? 1 : 0);
        for (String key : new String[]{"province", "city", "district", "address", "lng", "lat", "radius", "locType"}) {
            alarm.put(key, p.get(key));
        }
        alarm.put("state", "open");
        ALARMS.put((String) alarm.get("id"), alarm);
        CHATS.put((String) alarm.get("id"), new java.util.concurrent.CopyOnWriteArrayList<>());
        Map<String, Object> update = new LinkedHashMap<>();
        update.put("msgType", "updateAlarm");
        update.put("text", GSON.toJson(alarm));
        ChatSocket.push(ownerId, update);
        operatorSend((String) alarm.get("id"), "您的报警已受理，接警序号：" + alarm.get("no") + "，请保持联系。");
        return ok(alarm);
    }

    static Map<String, Object> queryAlarmTransByOwnerId(Map<String, String> p) {
        if (Accounts.user(p.get("ownerId")) == null) {
            return fail(1, "用户不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> alarm : ALARMS.values()) {
            if (alarm.get("ownerId").equals(p.get("ownerId"))) {
                list.add(Map.of("alarm", GSON.toJson(alarm)));
            }
        }
        return ok(list);
    }

    /** The police write into the alarm's chat; the user gets it now or when next connected. */
    static Map<String, Object> operatorSend(String chatId, String text) {
        Map<String, Object> alarm = chatId == null ? null : ALARMS.get(chatId);
        if (alarm == null) {
            return fail(1, "报警不存在");
        }
        if (blank(text)) {
            return fail(1, "消息为空");
        }
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("msgType", "text");
        msg.put("chattingId", "M" + NEXT.getAndIncrement());
        msg.put("chatId", chatId);
        msg.put("text", text);
        msg.put("from", alarm.get("orgId"));
        msg.put("to", alarm.get("ownerId"));
        CHATS.get(chatId).add(msg);
        ChatSocket.deliver((String) alarm.get("ownerId"), msg);
        return ok(msg.get("chattingId"));
    }

    static Map<String, Object> operatorClose(Map<String, String> p) {
        Map<String, Object> alarm = ALARMS.get(String.valueOf(p.get("chatId")));
        if (alarm == null) {
            return fail(1, "报警不存在");
        }
        alarm.put("state", "closed");
        return operatorSend((String) alarm.get("id"), CLOSING_TEXT);
    }

    /** A message the user sent in an alarm chat. */
    static boolean userSaid(String userId, Map<String, Object> msg) {
        Map<String, Object> alarm = ALARMS.get(String.valueOf(msg.get("chatId")));
        if (alarm == null || !alarm.get("ownerId").equals(userId)) {
            return false;
        }
        CHATS.get(alarm.get("id")).add(msg);
        return true;
    }
}
