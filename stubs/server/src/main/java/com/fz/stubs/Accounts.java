/*
 * Replacement server, accounts: SMS codes, registration by mobile number, the user's details.
 */
package com.fz.stubs;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;

import static com.fz.stubs.StubServer.blank;
import static com.fz.stubs.StubServer.fail;
import static com.fz.stubs.StubServer.ok;

public final class Accounts {
    /** Users by id; each user is the map of the fields the app's Userinfo reads. */
    public static final Map<String, Map<String, Object>> USERS = new ConcurrentHashMap<>();
    /** The last code sent to each mobile number. */
    public static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(10001);

    private Accounts() {
    }

    static void register(Map<String, StubServer.Action> actions) {
        actions.put("sendSmsVerifyNo.action", Accounts::sendSmsVerifyNo);
        actions.put("regMobileInfo.action", Accounts::regMobileInfo);
        actions.put("updateMobileInfo.action", Accounts::updateMobileInfo);
        actions.put("updateUrgentInfo.action", Accounts::updateUrgentInfo);
    }

    static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    /** The user with this id, or null. */
    static Map<String, Object> user(String id) {
        return id == null ? null : USERS.get(id);
    }

    /** Makes a code for the number; as no SMS can be sent here, the code is the answer's data. */
    static Map<String, Object> sendSmsVerifyNo(Map<String, String> p) {
        String mobile = p.get("mobileNo");
        if (!isMobile(mobile)) {
            return fail(1, "手机号码不正确");
        }
        int code = ThreadLocalRandom.current().nextInt(100000, 1000000);
        CODES.put(mobile, String.valueOf(code));
        return ok(code);
    }

    /** Checks the code, then finds the user of the number or creates one. */
    static Map<String, Object> regMobileInfo(Map<String, String> p) {
        String mobile = p.get("mobileNo");
        if (!isMobile(mobile)) {
            return fail(1, "手机号码不正确");
        }
        String code = CODES.get(mobile);
        if (code == null || !code.equals(p.get("verifyCode"))) {
            return fail(2, "验证码错误");
        }
        CODES.remove(mobile);
        Map<String, Object> user = null;
        for (Map<String, Object> u : USERS.values()) {
            if (mobile.equals(u.get("mobileNo"))) {
                user = u;
            }
        }
        if (user == null) {
            user = new LinkedHashMap<>();
            String id = String.valueOf(NEXT_ID.getAndIncrement());
            user.put("id", id);
            user.put("mobileNo", mobile);
            user.put("urgent", "0");
            USERS.put(id, user);
        }
        for (String key : new String[]{"imei", "imsi", "mobileModel", "osVersion"}) {
            if (!blank(p.get(key))) {
                user.put(key, p.get(key));
            }
        }
        return ok(user);
    }

    /** Where the user heard of the app. */
    static Map<String, Object> updateMobileInfo(Map<String, String> p) {
        Map<String, Object> user = user(p.get("ownerId"));
        if (user == null) {
            return fail(1, "用户不存在");
        }
        if (blank(p.get("sourceType"))) {
            return fail(1, "请选择了解途径");
        }
        user.put("sourceType", p.get("sourceType"));
        user.put("sourceValue", p.get("sourceValue"));
        return ok(null);
    }

    /** The user's details for an urgent alarm, with one or two emergency contacts. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> updateUrgentInfo(Map<String, String> p) {
        Map<String, Object> user = user(p.get("ownerId"));
        if (user == null) {
            return fail(1, "用户不存在");
        }
        if (blank(p.get("name")) || blank(p.get("sex")) || blank(p.get("address"))
                || p.getOrDefault("idCard", "").trim().length() != 18) {
            return fail(1, "姓名、性别、地址和18位身份证号码必填");
        }
        java.util.List<Map<String, Object>> contacts;
        try {
            contacts = StubServer.GSON.fromJson(p.get("mobileUrgents"), java.util.List.class);
        } catch (RuntimeException e) {
            contacts = null;
        }
        if (contacts == null || contacts.isEmpty()) {
            return fail(1, "至少需要一个紧急联系人");
        }
        for (Map<String, Object> contact : contacts) {
            if (blank((String) contact.get("mobileName")) || blank((String) contact.get("mobileNo"))) {
                return fail(1, "紧急联系人信息不完整");
            }
        }
        for (String key : new String[]{"urgent", "urgentInfo", "idCard", "address", "sex", "orgName", "name"}) {
            user.put(key, p.get(key));
        }
        user.put("mobileUrgents", contacts);
        return ok(null);
    }
}
