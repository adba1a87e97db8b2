/*
 * Stand-in for the shop's API gateway: the feedback conversation (scope "feedback"), kept in the
 * data's "feedbacks" list. A seller's message gets the service side's automatic answer.
 */
package com.jalnelix.stubs.gateway;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.stubs.gateway.GatewayServer.Fail;

import java.util.ArrayList;
import java.util.List;

final class MiscApis {
    static final int PAGE_SIZE = 20;

    static void registerAll(GatewayServer server) {
        feedback(server);
    }

    private static void feedback(GatewayServer server) {
        server.register("feedback", "feedback.query", call -> {
            List<Object> all = call.list("feedbacks");
            int page = call.request.getIntValue("pageNumber");
            // newest page first: page 0 holds the last PAGE_SIZE messages, oldest first
            int to = Math.max(0, all.size() - page * PAGE_SIZE);
            int from = Math.max(0, to - PAGE_SIZE);
            JSONObject result = new JSONObject();
            result.put("items", new ArrayList<>(all.subList(from, to)));
            result.put("nextPage", from > 0);
            result.put("serverTime", String.valueOf(System.currentTimeMillis()));
            for (Object item : all) {
                ((JSONObject) item).put("read", true);
            }
            return result;
        });
        server.register("feedback", "feedback.create", call -> {
            String content = call.request.getString("content");
            if (content == null || content.trim().isEmpty()) {
                throw new Fail(1, "empty feedback");
            }
            long id = call.nextId("feedbacks", "feedbackId");
            JSONObject item = new JSONObject();
            item.put("feedbackId", id);
            item.put("replyId", call.request.getLongValue("replyId") == 0 ? id : call.request.getLongValue("replyId"));
            item.put("roleType", 0);
            item.put("content", content);
            item.put("createTime", System.currentTimeMillis());
            item.put("read", true);
            call.list("feedbacks").add(item);

            JSONObject answer = new JSONObject();
            answer.put("feedbackId", id + 1);
            answer.put("replyId", item.get("replyId"));
            answer.put("roleType", 1);
            answer.put("content", "已收到您的反馈，我们会尽快处理。");
            answer.put("createTime", System.currentTimeMillis());
            answer.put("read", false);
            call.list("feedbacks").add(answer);

            JSONObject result = new JSONObject();
            result.put("result", true);
            result.put("feedbackDO", item);
            return result;
        });
        server.register("feedback", "feedback.unreadCount", call -> {
            int unread = 0;
            for (Object item : call.list("feedbacks")) {
                if (!((JSONObject) item).getBooleanValue("read")) {
                    unread++;
                }
            }
            return unread;
        });
    }
}
