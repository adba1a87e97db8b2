/*
 * Stand-in for the shop's API gateway, the keyboard panels' part: address analysis, bought
 * activities, coupons and activity lists, shop diaries and supply messages, each working on the
 * data file's lists (addresses, boughtActivity, coupons, activities, diaries, supplyMessages).
 */
package com.jalnelix.stubs.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.stubs.gateway.GatewayServer.Call;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PanelApis {
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern REGION = Pattern.compile("([^\\s,，;；:：]+?(?:省|自治区))?([^\\s,，;；:：]+?(?:市|自治州|地区|盟))([^\\s,，;；:：]+?(?:区|县|旗|市))?([^,，;；:：\\n]*)");

    static void registerAll(GatewayServer server) {
        server.register("trademanage", "analysisAddress", PanelApis::analyseAddress);
        server.register("promotion", "seller.boughtActivity", call -> call.data.getJSONObject("boughtActivity"));
        server.register("vmpcoupon", "seller.getFullMergeValidCouponList", call -> activityPage(call, "coupons", null, "couponExtendList"));
        server.register("promotion", "seckill.seckillActivityList", call -> activityPage(call, "activities", "seckill", "list"));
        server.register("promotion", "seller.bargainActivityList", call -> activityPage(call, "activities", "bargain", "list"));
        server.register("promotion", "seller.activityList", call -> activityPage(call, "activities", "groupon", "list"));
        server.register("ares", "shop.getShopDiary", call -> {
            int limit = Math.max(1, call.request.getIntValue("limit"));
            int page = Math.max(1, call.request.getIntValue("page"));
            return SellerApis.page(call.list("diaries"), (page - 1) * limit, limit, "data").getJSONArray("data");
        });
        server.register("fxmsg", "inputMsg.list", call -> {
            // pageNum counts from 0; pageTotal is the number of messages on the page (a full page: more may follow)
            int size = Math.max(1, call.request.getIntValue("pageSize"));
            JSONArray all = call.list("supplyMessages");
            JSONObject result = SellerApis.page(all, Math.max(0, call.request.getIntValue("pageNum")) * size, size, "list");
            result.put("pageTotal", result.getJSONArray("list").size());
            result.put("total", all.size());
            return result;
        });
        server.register("fxmsg", "inputMsg.unreadNum", call -> {
            int unread = 0;
            for (Object o : call.list("supplyMessages")) {
                if (!((JSONObject) o).getBooleanValue("hasRead")) {
                    unread++;
                }
            }
            JSONObject result = new JSONObject();
            result.put("unreadNum", unread);
            return result;
        });
    }

    /**
     * A page of the list's entries of the given type, as {key: [...], count, hasNext}: page_num
     * (from 0) and page_size for the coupons' query, pageNum (from 1) and pageSize for the activities'.
     */
    private static JSONObject activityPage(Call call, String listKey, String type, String key) {
        List<Object> found = new ArrayList<>();
        for (Object o : call.list(listKey)) {
            if (type == null || type.equals(((JSONObject) o).getString("type"))) {
                found.add(o);
            }
        }
        JSONObject request = call.request;
        int size = Math.max(1, request.containsKey("page_size") ? request.getIntValue("page_size")
                : request.containsKey("pageSize") ? request.getIntValue("pageSize") : 10);
        int from = request.containsKey("page_num") ? request.getIntValue("page_num") : request.getIntValue("pageNum") - 1;
        JSONObject page = SellerApis.page(found, Math.max(0, from) * size, size, key);
        page.put("count", found.size());
        page.put("hasNext", !page.getBooleanValue("end"));
        return page;
    }

    /**
     * Splits a pasted address into phone (a mobile number), region (the province, city and area
     * named by 省/自治区, 市/州/地区/盟 and 区/县/旗/市), street (the text after the region up to the next
     * comma, colon or line break) and name (the shortest other part, parts being split at commas,
     * colons, line breaks and the phone); with no region the street is the other parts. Each part
     * not found gets its message (nameMsg, phoneNumMsg, areaMsg, detailAddMsg). No town is read
     * (buyer_town 0).
     */
    private static JSONObject analyseAddress(Call call) {
        String text = call.request.getString("address");
        JSONObject result = new JSONObject();
        if (text == null) {
            return result;
        }
        Matcher phone = PHONE.matcher(text);
        if (phone.find()) {
            result.put("buyer_phone", phone.group());
            text = text.substring(0, phone.start()) + "\n" + text.substring(phone.end());
        } else {
            result.put("phoneNumMsg", "未识别到手机号码");
        }
        String street = null;
        Matcher region = REGION.matcher(text);
        if (region.find()) {
            result.put("buyer_province_val", region.group(1));
            result.put("buyer_city_val", region.group(2));
            result.put("buyer_area_val", region.group(3));
            result.put("buyer_town", "0");
            street = region.group(4).trim();
            text = text.substring(0, region.start()) + "\n" + text.substring(region.end());
        } else {
            result.put("areaMsg", "未识别到省市区");
        }
        List<String> parts = new ArrayList<>();
        for (String part : text.split("[,，;；:：\\n]+")) {
            if (!part.trim().isEmpty()) {
                parts.add(part.trim());
            }
        }
        String name = null;
        for (String part : parts) {
            if (name == null || part.length() < name.length()) {
                name = part;
            }
        }
        if (name != null) {
            parts.remove(name);
            result.put("buyer_name", name);
        } else {
            result.put("nameMsg", "未识别到收货人姓名");
        }
        street = street != null ? street : String.join(" ", parts);
        if (street.isEmpty()) {
            result.put("detailAddMsg", "未识别到详细地址");
        } else {
            result.put("buyer_street", street);
        }
        return result;
    }
}
