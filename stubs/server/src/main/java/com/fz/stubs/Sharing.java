/*
 * Replacement server, location sharing: companions (伴行), real-time location grants with their
 * expiry, the fixes users report as seen by those they share with, and friends' marked places
 * (a small table shipped with the server: 13966660002 marked 家 with the password 1234).
 */
package com.fz.stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static com.fz.stubs.StubServer.blank;
import static com.fz.stubs.StubServer.fail;
import static com.fz.stubs.StubServer.ok;

public final class Sharing {
    /** Companion settings: the owner shares the location with recvMobile. */
    public static final List<Map<String, Object>> FAMILY = new CopyOnWriteArrayList<>();
    /** Real-time grants: the owner lets recvMobile see the location until expireTime. */
    public static final List<Map<String, Object>> GRANTS = new CopyOnWriteArrayList<>();
    static final List<Map<String, Object>> SPOTS = new CopyOnWriteArrayList<>();
    /** Marked places that users added: relatedId, spotId. */
    public static final List<Map<String, Object>> SPOT_RELATIONS = new CopyOnWriteArrayList<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    static {
        Map<String, Object> home = new LinkedHashMap<>();
        home.put("id", "S1");
        home.put("name", "家");
        home.put("ownerMobile", "13966660002");
        home.put("address", "杭州市西湖区文三路100号");
        home.put("password", "1234");
        SPOTS.add(home);
    }

    private Sharing() {
    }

    static void register(Map<String, StubServer.Action> actions) {
        actions.put("saveShareFamilySetting.action", Sharing::saveShareFamilySetting);
        actions.put("findShareFamilySettings.action", Sharing::findShareFamilySettings);
        actions.put("findShareFamilySettings4Me.action", Sharing::findShareFamilySettings4Me);
        actions.put("saveShareRealtimeSetting.action", Sharing::saveShareRealtimeSetting);
        actions.put("queryShareRealtimeLog.action", Sharing::queryShareRealtimeLog);
        actions.put("findShareRealtimeSettings4Me.action", Sharing::queryShareRealtimeLog);
        actions.put("deleteRealTimeLocation.action", Sharing::deleteRealTimeLocation);
        actions.put("findFzMobileLocationLogs.action", Sharing::findFzMobileLocationLogs);
        actions.put("getFzMobileLocationById.action", Sharing::getFzMobileLocationById);
        actions.put("findShareSpotSettings.action", Sharing::findShareSpotSettings);
        actions.put("saveShareSpotRelated.action", Sharing::saveShareSpotRelated);
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /** The user's latest fix, or null. */
    static Map<String, Object> lastFix(String userId) {
        List<Map<String, Object>> fixes = Locations.FIXES.get(userId);
        return fixes == null || fixes.isEmpty() ? null : fixes.get(fixes.size() - 1);
    }

    /** Page pageNo (from 1) of pageSize rows. */
    static List<Map<String, Object>> page(List<Map<String, Object>> rows, Map<String, String> p) {
        int size = Integer.parseInt(p.getOrDefault("pageSize", "20"));
        int from = Math.min(rows.size(), (Integer.parseInt(p.getOrDefault("pageNo", "1")) - 1) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    static Map<String, Object> saveShareFamilySetting(Map<String, String> p) {
        Map<String, Object> owner = Accounts.user(p.get("ownerId"));
        if (owner == null) {
            return fail(1, "用户不存在");
        }
        if (!Accounts.isMobile(p.get("recvMobile"))) {
            return fail(1, "手机号码不正确");
        }
        FAMILY.removeIf(f -> f.get("ownerId").equals(p.get("ownerId")) && f.get("recvMobile").equals(p.get("recvMobile")));
        Map<String, Object> setting = new LinkedHashMap<>();
        setting.put("ownerId", p.get("ownerId"));
        setting.put("ownerMobile", owner.get("mobileNo"));
        setting.put("recvMobile", p.get("recvMobile"));
        setting.put("recvName", p.get("recvName"));
        FAMILY.add(setting);
        owner.put("shareFamily", "1");
        return ok(null);
    }

    static Map<String, Object> findShareFamilySettings(Map<String, String> p) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> f : FAMILY) {
            if (f.get("ownerId").equals(p.get("ownerId"))) {
                mine.add(f);
            }
        }
        return ok(mine);
    }

    /** Those who share with the user, each with where they were last. */
    static Map<String, Object> findShareFamilySettings4Me(Map<String, String> p) {
        Map<String, Object> me = Accounts.user(p.get("ownerId"));
        if (me == null) {
            return fail(1, "用户不存在");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> f : FAMILY) {
            if (f.get("recvMobile").equals(me.get("mobileNo"))) {
                Map<String, Object> fix = lastFix((String) f.get("ownerId"));
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("ownerId", f.get("ownerId"));
                row.put("ownerMobile", f.get("ownerMobile"));
                row.put("updateDate", fix == null ? "" : fix.get("updateTime"));
                row.put("ownerAddress", fix == null ? null : fix.get("address"));
                rows.add(row);
            }
        }
        return ok(page(rows, p));
    }

    static Map<String, Object> saveShareRealtimeSetting(Map<String, String> p) {
        Map<String, Object> owner = Accounts.user(p.get("ownerId"));
        if (owner == null) {
            return fail(1, "用户不存在");
        }
        if (!Accounts.isMobile(p.get("recvMobile"))) {
            return fail(1, "手机号码不正确");
        }
        int days;
        try {
            days = Integer.parseInt(p.get("authDuration").trim());
        } catch (RuntimeException e) {
            days = 0;
        }
        if (days < 1) {
            return fail(1, "授权天数至少1天");
        }
        Date now = new Date();
        Map<String, Object> grant = new LinkedHashMap<>();
        grant.put("id", "G" + NEXT.getAndIncrement());
        grant.put("ownerId", p.get("ownerId"));
        grant.put("recvMobile", p.get("recvMobile"));
        grant.put("recvName", p.get("recvName"));
        grant.put("createDate", format(now));
        grant.put("expireTime", format(new Date(now.getTime() + days * 24L * 3600 * 1000)));
        GRANTS.add(grant);
        return ok(Map.of("expireTime", grant.get("expireTime")));
    }

    /** The grants the user gave (type 1), and the unexpired ones given to the user (type 2). */
    static Map<String, Object> queryShareRealtimeLog(Map<String, String> p) {
        Map<String, Object> me = Accounts.user(p.get("ownerId"));
        if (me == null) {
            return fail(1, "用户不存在");
        }
        String now = format(new Date());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> g : GRANTS) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", g.get("id"));
            if (g.get("ownerId").equals(p.get("ownerId"))) {
                row.put("type", "1");
                row.put("recvMobile", g.get("recvMobile"));
                row.put("ownerName", g.get("recvName"));
                row.put("updateDate", g.get("createDate"));
            } else if (g.get("recvMobile").equals(me.get("mobileNo")) && now.compareTo((String) g.get("expireTime")) < 0) {
                Map<String, Object> owner = Accounts.user((String) g.get("ownerId"));
                Map<String, Object> fix = lastFix((String) g.get("ownerId"));
                row.put("type", "2");
                row.put("recvMobile", owner.get("mobileNo"));
                row.put("ownerName", owner.get("name"));
                row.put("updateDate", fix == null ? g.get("createDate") : fix.get("updateTime"));
                if (fix != null) {
                    row.put("lat", Double.valueOf((String) fix.get("lat")));
                    row.put("lng", Double.valueOf((String) fix.get("lng")));
                    row.put("address", fix.get("address"));
                }
            } else {
                continue;
            }
            rows.add(0, row); // newest grant first where update times tie
        }
        rows.sort(Comparator.comparing((Map<String, Object> r) -> (String) r.get("updateDate")).reversed());
        return ok(page(rows, p));
    }

    static Map<String, Object> deleteRealTimeLocation(Map<String, String> p) {
        return GRANTS.removeIf(g -> g.get("id").equals(p.get("id"))) ? ok(null) : fail(1, "记录不存在");
    }

    /** The user's last fixes, oldest first. */
    static Map<String, Object> findFzMobileLocationLogs(Map<String, String> p) {
        List<Map<String, Object>> fixes = Locations.FIXES.getOrDefault(p.get("ownerId"), List.of());
        int size = Integer.parseInt(p.getOrDefault("pageSize", "120"));
        return ok(new ArrayList<>(fixes.subList(Math.max(0, fixes.size() - size), fixes.size())));
    }

    static Map<String, Object> getFzMobileLocationById(Map<String, String> p) {
        Map<String, Object> fix = lastFix(p.get("id"));
        return fix == null ? fail(1, "暂无位置信息") : ok(fix);
    }

    static Map<String, Object> findShareSpotSettings(Map<String, String> p) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> spot : SPOTS) {
            if (spot.get("ownerMobile").equals(p.get("mobileNo")) && spot.get("password").equals(p.get("password"))) {
                Map<String, Object> row = new LinkedHashMap<>(spot);
                row.remove("password");
                found.add(row);
            }
        }
        return ok(page(found, p));
    }

    static Map<String, Object> saveShareSpotRelated(Map<String, String> p) {
        if (Accounts.user(p.get("relatedId")) == null) {
            return fail(1, "用户不存在");
        }
        for (Map<String, Object> spot : SPOTS) {
            if (spot.get("id").equals(p.get("spotId")) && spot.get("password").equals(p.get("password"))) {
                SPOT_RELATIONS.add(Map.of("relatedId", p.get("relatedId"), "spotId", p.get("spotId")));
                return ok(null);
            }
        }
        return fail(1, "密码错误");
    }
}
