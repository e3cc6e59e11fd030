/*
 * Replacement server, report forms: the latest form of a user's alarm type, and saving one.
 */
package com.fz.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static com.fz.stubs.StubServer.blank;
import static com.fz.stubs.StubServer.fail;
import static com.fz.stubs.StubServer.ok;

public final class Forms {
    /** Every saved form, oldest first. */
    public static final List<Map<String, Object>> FORMS = new CopyOnWriteArrayList<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    private Forms() {
    }

    static void register(Map<String, StubServer.Action> actions) {
        actions.put("queryLastestMobileForm.action", Forms::queryLastestMobileForm);
        actions.put("saveMobileForm.action", Forms::saveMobileForm);
    }

    static Map<String, Object> latest(String ownerId, String typeId) {
        Map<String, Object> latest = null;
        for (Map<String, Object> form : FORMS) {
            if (form.get("ownerId").equals(ownerId) && form.get("typeId").equals(typeId)) {
                latest = form;
            }
        }
        return latest;
    }

    static Map<String, Object> queryLastestMobileForm(Map<String, String> p) {
        if (Accounts.user(p.get("ownerId")) == null) {
            return fail(1, "用户不存在");
        }
        return ok(latest(p.get("ownerId"), String.valueOf(p.get("typeId"))));
    }

    static Map<String, Object> saveMobileForm(Map<String, String> p) {
        Map<String, Object> alarm = Alarms.ALARMS.get(String.valueOf(p.get("alarmId")));
        if (Accounts.user(p.get("ownerId")) == null || alarm == null || !alarm.get("ownerId").equals(p.get("ownerId"))) {
            return fail(1, "报警不存在");
        }
        if (blank(p.get("str2")) || blank(p.get("noteInfo"))) {
            return fail(1, "举报对象和举报内容不能为空");
        }
        if ("实名".equals(p.get("str1")) && (blank(p.get("name")) || p.getOrDefault("idCardNo", "").length() != 18
                || p.getOrDefault("phone", "").length() != 11)) {
            return fail(1, "实名举报需要姓名、18位身份证号码和11位手机号码");
        }
        Map<String, Object> form = null;
        for (Map<String, Object> f : FORMS) {
            if (f.get("id").equals(p.get("id")) && f.get("ownerId").equals(p.get("ownerId"))) {
                form = f;
            }
        }
        if (form == null) {
            form = new LinkedHashMap<>();
            form.put("id", "F" + NEXT.getAndIncrement());
            FORMS.add(form);
        }
        for (String key : new String[]{"ownerId", "typeId", "alarmId", "str1", "str2", "noteInfo", "name",
                "idCardNo", "phone", "address", "files"}) {
            form.put(key, p.get(key));
        }
        form.put("fileInfos", new ArrayList<>(Uploads.infos(p.get("files"))));
        return ok(form.get("id"));
    }
}
