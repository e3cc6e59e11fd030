/*
 * Replacement server, legal advice: the questions users ask, newest first, and the lawyers' side
 * (operatorReply.action, a stand-in for their console) that answers one.
 */
package com.fz.stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static com.fz.stubs.StubServer.blank;
import static com.fz.stubs.StubServer.fail;
import static com.fz.stubs.StubServer.ok;

public final class Law {
    /** Every question, oldest first. */
    public static final List<Map<String, Object>> QUESTIONS = new CopyOnWriteArrayList<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    private Law() {
    }

    static void register(Map<String, StubServer.Action> actions) {
        actions.put("saveFzLawQuestion.action", Law::saveFzLawQuestion);
        actions.put("findFzLawQuestions.action", Law::findFzLawQuestions);
        actions.put("operatorReply.action", Law::operatorReply);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static Map<String, Object> saveFzLawQuestion(Map<String, String> p) {
        if (Accounts.user(p.get("askerId")) == null) {
            return fail(1, "用户不存在");
        }
        if (blank(p.get("name")) || blank(p.get("sex")) || blank(p.get("mobileNo")) || blank(p.get("questionInfo"))) {
            return fail(1, "姓名、性别、手机号码、咨询内容必填");
        }
        Map<String, Object> question = new LinkedHashMap<>();
        question.put("id", "L" + NEXT.getAndIncrement());
        for (String key : new String[]{"askerId", "name", "sex", "mobileNo", "questionInfo"}) {
            question.put(key, p.get(key));
        }
        question.put("createDate", now());
        QUESTIONS.add(question);
        return ok(question.get("id"));
    }

    static Map<String, Object> findFzLawQuestions(Map<String, String> p) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> q : QUESTIONS) {
            if (q.get("askerId").equals(p.get("askerId"))) {
                mine.add(q);
            }
        }
        Collections.reverse(mine);
        return ok(Sharing.page(mine, p));
    }

    static Map<String, Object> operatorReply(Map<String, String> p) {
        for (Map<String, Object> q : QUESTIONS) {
            if (q.get("id").equals(p.get("id"))) {
                if (blank(p.get("replyInfo"))) {
                    return fail(1, "回复为空");
                }
                q.put("replyInfo", p.get("replyInfo"));
                q.put("replyDate", now());
                return ok(null);
            }
        }
        return fail(1, "问题不存在");
    }
}
