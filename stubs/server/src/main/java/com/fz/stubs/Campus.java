/*
 * Replacement server, campus safety: the schools and their registered staff, a small table
 * shipped with the server.
 */
package com.fz.stubs;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.fz.stubs.StubServer.ok;

public final class Campus {
    /** Staff by mobile number, each with their school. */
    static final Map<String, Map<String, Object>> STAFF = new LinkedHashMap<>();

    static {
        Map<String, Object> school = new LinkedHashMap<>();
        school.put("id", "X1");
        school.put("name", "文三路小学");
        school.put("address", "杭州市西湖区文三路1号");
        school.put("province_name", "浙江省");
        school.put("city_name", "杭州市");
        school.put("district_name", "西湖区");
        school.put("police_station", "文新派出所");
        school.put("telphone", "0571-88880000");
        Map<String, Object> teacher = new LinkedHashMap<>();
        teacher.put("id", "P1");
        teacher.put("name", "王老师");
        teacher.put("mobile_no", "13966660001");
        teacher.put("zhiwu", "安全主任");
        teacher.put("xiaoyuan_sid", "X1");
        teacher.put("fzXiaoyuan", school);
        STAFF.put("13966660001", teacher);
    }

    private Campus() {
    }

    static void register(Map<String, StubServer.Action> actions) {
        actions.put("findFzXiaoyuanPerson.action", p -> ok(STAFF.get(p.get("mobileNo"))));
    }
}
