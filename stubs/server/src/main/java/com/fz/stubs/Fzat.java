/*
 * Replacement server, the life assistant (fzat): the tree of service categories and their
 * service types, the registered services (listed, filtered, searched and paged; new ones are
 * listed at once) and the area table (province, city, district) the register form picks from.
 * Ids go out as strings.
 */
package com.fz.stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static com.fz.stubs.StubServer.GSON;
import static com.fz.stubs.StubServer.blank;
import static com.fz.stubs.StubServer.fail;
import static com.fz.stubs.StubServer.ok;

public final class Fzat {
    /** Categories (parentId "-1") and service types, in order. */
    static final List<Map<String, Object>> TYPES = new ArrayList<>();
    /** Areas: {areacode, areaname, parentId}; the root's parentId is "100000". */
    static final List<Map<String, Object>> AREAS = new ArrayList<>();
    /** Every service, newest first. */
    public static final List<Map<String, Object>> SERVICES = new CopyOnWriteArrayList<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    static {
        type("1", "-1", "家政服务");
        type("101", "1", "保洁");
        type("102", "1", "搬家");
        type("2", "-1", "维修服务");
        type("201", "2", "家电维修");
        type("202", "2", "水电维修");
        type("3", "-1", "餐饮美食");
        type("301", "3", "餐馆");
        area("340000", "100000", "安徽省");
        area("340100", "340000", "合肥市");
        area("340102", "340100", "瑶海区");
        area("340104", "340100", "蜀山区");
        area("340200", "340000", "芜湖市");
        area("340202", "340200", "镜湖区");
        area("320000", "100000", "江苏省");
        area("320100", "320000", "南京市");
        area("320102", "320100", "玄武区");
        Map<String, String> seed = new LinkedHashMap<>();
        seed.put("title", "安心保洁");
        seed.put("typeSid", "1");
        seed.put("serviceType", "101");
        seed.put("serviceDesc", "日常保洁、开荒保洁");
        seed.put("provinceId", "340000");
        seed.put("cityId", "340100");
        seed.put("districtId", "340104");
        seed.put("serviceAreas", "蜀山区全境");
        seed.put("linkerName", "王师傅");
        seed.put("linkerPhone", "13966661001");
        seed.put("spotService", "1");
        seed.put("serviceDetailInfo", "工具自带，按小时计费。");
        seed.put("iconUrl", "fzat/icon-1.png");
        seed.put("servicePics", "[\"fzat/pic-1.png\",\"fzat/pic-2.png\"]");
        Map<String, Object> service = service(seed);
        service.put("tags", "[\"上门\",\"老店\"]");
        service.put("level", 3);
        service.put("companyApproved", 1);
        SERVICES.add(service);
        seed.put("title", "快修家电");
        seed.put("typeSid", "2");
        seed.put("serviceType", "201");
        seed.put("serviceDesc", "空调、冰箱、洗衣机维修");
        seed.put("linkerName", "李师傅");
        seed.put("linkerPhone", "13966661002");
        seed.put("servicePics", "[]");
        SERVICES.add(0, service(seed));
    }

    private Fzat() {
    }

    static void register(Map<String, StubServer.Action> actions) {
        actions.put("queryFzAtTypes.action", p -> ok(children("-1", true)));
        actions.put("findTypes.action", p -> ok(children(p.get("parentId"), false)));
        actions.put("findServiceTypes.action", p -> ok(children(p.get("parentId"), false)));
        actions.put("findLists.action", Fzat::findLists);
        actions.put("saveServiceList.action", Fzat::saveServiceList);
        actions.put("findBaseAreaInfos.action", Fzat::findBaseAreaInfos);
    }

    private static void type(String sid, String parentId, String name) {
        Map<String, Object> type = new LinkedHashMap<>();
        type.put("sid", sid);
        type.put("parentId", parentId);
        type.put("name", name);
        TYPES.add(type);
    }

    private static void area(String code, String parentId, String name) {
        Map<String, Object> area = new LinkedHashMap<>();
        area.put("areacode", code);
        area.put("parentId", parentId);
        area.put("areaname", name);
        AREAS.add(area);
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String key, String value) {
        for (Map<String, Object> row : rows) {
            if (row.get(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** The types under parentId; with tree, each carries its own childrens. */
    static List<Map<String, Object>> children(String parentId, boolean tree) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> type : TYPES) {
            if (type.get("parentId").equals(parentId)) {
                Map<String, Object> copy = new LinkedHashMap<>(type);
                if (tree) {
                    copy.put("childrens", children((String) type.get("sid"), false));
                }
                result.add(copy);
            }
        }
        return result;
    }

    private static String name(List<Map<String, Object>> rows, String key, String value, String nameKey) {
        Map<String, Object> row = value == null ? null : find(rows, key, value);
        return row == null ? null : (String) row.get(nameKey);
    }

    private static Integer number(String s) {
        return blank(s) ? null : Integer.valueOf(s);
    }

    /** A service from the form's parameters, with the names of its type and areas. */
    private static Map<String, Object> service(Map<String, String> p) {
        Map<String, Object> s = new LinkedHashMap<>();
        long id = NEXT.getAndIncrement();
        s.put("id", id);
        s.put("sid", "S" + id);
        for (String key : new String[]{"title", "typeSid", "serviceType", "serviceDesc", "serviceAreas", "linkerName",
                "linkerPhone", "serviceDetailInfo", "idCardImgUrl1", "idCardImgUrl2", "iconUrl", "servicePics", "ownerId"}) {
            s.put(key, p.get(key));
        }
        s.put("typeName", name(TYPES, "sid", p.get("typeSid"), "name"));
        s.put("serviceTypeName", name(TYPES, "sid", p.get("serviceType"), "name"));
        for (String level : new String[]{"province", "city", "district"}) {
            s.put(level + "Id", number(p.get(level + "Id")));
            s.put(level + "Name", name(AREAS, "areacode", p.get(level + "Id"), "areaname"));
        }
        s.put("spotService", number(p.get("spotService")));
        s.put("state", 1);
        s.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return s;
    }

    static Map<String, Object> saveServiceList(Map<String, String> p) {
        if (Accounts.user(p.get("ownerId")) == null) {
            return fail(1, "用户不存在");
        }
        if (blank(p.get("title")) || blank(p.get("linkerName")) || blank(p.get("linkerPhone"))) {
            return fail(1, "名称、联系人、联系电话必填");
        }
        Map<String, Object> serviceType = p.get("serviceType") == null ? null : find(TYPES, "sid", p.get("serviceType"));
        if (serviceType == null || !serviceType.get("parentId").equals(p.get("typeSid"))) {
            return fail(1, "服务类型不属于所选类别");
        }
        List<String> files = new ArrayList<>();
        for (String key : new String[]{"idCardImgUrl1", "idCardImgUrl2", "iconUrl"}) {
            if (!blank(p.get(key))) {
                files.add(p.get(key));
            }
        }
        String[] pics = blank(p.get("servicePics")) ? new String[0] : GSON.fromJson(p.get("servicePics"), String[].class);
        files.addAll(java.util.Arrays.asList(pics));
        for (String file : files) {
            if (!Uploads.FILES.containsKey(file)) {
                return fail(1, "附件不存在：" + file);
            }
        }
        Map<String, Object> service = service(p);
        SERVICES.add(0, service);
        return ok(service.get("sid"));
    }

    static Map<String, Object> findLists(Map<String, String> p) {
        String key = p.get("searchValue");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> s : SERVICES) {
            if ((p.get("typeId") == null || p.get("typeId").equals(s.get("typeSid")))
                    && (p.get("typeSubId") == null || p.get("typeSubId").equals(s.get("serviceType")))
                    && (blank(key) || String.valueOf(s.get("title")).contains(key)
                    || String.valueOf(s.get("serviceDesc")).contains(key) || String.valueOf(s.get("serviceAreas")).contains(key))) {
                rows.add(s);
            }
        }
        return ok(Sharing.page(rows, p));
    }

    static Map<String, Object> findBaseAreaInfos(Map<String, String> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> area : AREAS) {
            if (area.get("parentId").equals(p.get("parentId"))) {
                rows.add(area);
            }
        }
        return ok(rows);
    }
}
