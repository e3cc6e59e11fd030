/*
 * Replacement server, locations: the fixes that users report, kept per user.
 */
package com.fz.stubs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.fz.stubs.StubServer.blank;
import static com.fz.stubs.StubServer.fail;
import static com.fz.stubs.StubServer.ok;

public final class Locations {
    /** Each user's reported fixes, oldest first. */
    public static final Map<String, List<Map<String, Object>>> FIXES = new ConcurrentHashMap<>();

    private Locations() {
    }

    static void register(Map<String, StubServer.Action> actions) {
        actions.put("saveFzMobileLocation.action", Locations::saveFzMobileLocation);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static Map<String, Object> saveFzMobileLocation(Map<String, String> p) {
        String id = p.get("id");
        if (Accounts.user(id) == null) {
            return fail(1, "用户不存在");
        }
        if (blank(p.get("lat")) || blank(p.get("lng"))) {
            return fail(1, "位置为空");
        }
        Map<String, Object> fix = new LinkedHashMap<>();
        fix.put("id", id);
        for (String key : new String[]{"lat", "lng", "radius", "address", "speed"}) {
            fix.put(key, p.get(key));
        }
        fix.put("updateTime", now());
        FIXES.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>()).add(fix);
        return ok(null);
    }
}
