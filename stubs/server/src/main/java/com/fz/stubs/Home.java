/*
 * Replacement server, the home pages: the alarm types in their groups (with colours, and the form
 * that a report type opens), the notices and the home-page ads, newest first. operatorNotice.action
 * (title, targetUrl, type notice|ad, mainPicUrl) stands in for the console that publishes them.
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

import static com.fz.stubs.StubServer.blank;
import static com.fz.stubs.StubServer.fail;
import static com.fz.stubs.StubServer.ok;

public final class Home {
    /** The alarm types, group by group in the order the home pages rely on (举报中心 third). */
    static final List<Map<String, Object>> TYPES = new ArrayList<>();
    /** Notices and ads, newest first. */
    public static final List<Map<String, Object>> NOTICES = new CopyOnWriteArrayList<>();
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final String PAGES = "http://www.alarm-share.example:37809/";

    static {
        String[][] groups = {
                {"g1", "报警求助", "#C62828", "110:公安报警", "119:应急救援", "120:医疗救助", "122:交通事故", "gssg:高速事故",
                        "fzbj:反诈报警"},
                {"g2", "便民服务", "#2E7D32", "12345:市民热线", "315:315维权", "trip:旅游投诉", "fangxun:防汛抢险", "hbjb:环保保护"},
                {"g3", "举报中心", "#1565C0", "hdjb:黄赌举报", "hejb:黑恶举报", "sdjb:涉毒举报", "fkjb:反恐举报", "wzjb:交通违法",
                        "dgjb:打拐举报", "cxjb:传销举报", "fzjb:其他犯罪", "zjsjjb:制假售假举报", "spaqjb:食品安全举报", "wjjb:纪委监委举报"}};
        for (String[] group : groups) {
            for (int i = 3; i < group.length; i++) {
                String[] type = group[i].split(":");
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("id", type[0]);
                t.put("name", type[1]);
                t.put("group_id", group[0]);
                t.put("group_name", group[1]);
                t.put("col_val", "#FFFFFF");
                t.put("col_press", group[2]);
                t.put("g_col_val", "#FFFFFF");
                t.put("g_col_press", group[2]);
                if ("g3".equals(group[0])) {
                    // a report type opens the report form
                    t.put("form_id", "F1");
                    t.put("form_count", 1);
                    t.put("class_name", "ReportActivity");
                }
                TYPES.add(t);
            }
        }
        publish("ad", "使用帮助", PAGES + "help.html", "ads/ad-1.png");
        publish("ad", "联系客服", PAGES + "kefu.html", "ads/ad-2.png");
        publish("notice", "防范电信网络诈骗", PAGES + "notices/notice-1.html", null);
    }

    private Home() {
    }

    static void register(Map<String, StubServer.Action> actions) {
        actions.put("getAlarmGroupType.action", p -> ok(TYPES));
        actions.put("findFzNoticeAds.action", Home::findNoticeAds);
        actions.put("findNoticeAds.action", Home::findNoticeAds);
        actions.put("operatorNotice.action", Home::operatorNotice);
    }

    private static Map<String, Object> publish(String type, String title, String targetUrl, String mainPicUrl) {
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("id", "N" + NEXT.getAndIncrement());
        notice.put("type", type);
        notice.put("title", title);
        notice.put("targetUrl", targetUrl);
        notice.put("mainPicUrl", mainPicUrl);
        notice.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        NOTICES.add(0, notice);
        return notice;
    }

    /** The notices or ads of the type; paged when pageNo is given, all of them otherwise. */
    static Map<String, Object> findNoticeAds(Map<String, String> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> notice : NOTICES) {
            if (notice.get("type").equals(p.get("type"))) {
                rows.add(notice);
            }
        }
        return ok(p.get("pageNo") == null ? rows : Sharing.page(rows, p));
    }

    static Map<String, Object> operatorNotice(Map<String, String> p) {
        if (blank(p.get("title")) || !("notice".equals(p.get("type")) || "ad".equals(p.get("type")))) {
            return fail(1, "标题和类型必填");
        }
        return ok(publish(p.get("type"), p.get("title"), p.get("targetUrl"), p.get("mainPicUrl")).get("id"));
    }
}
