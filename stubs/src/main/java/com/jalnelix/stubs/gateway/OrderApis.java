/*
 * Stand-in for the shop's API gateway: the keyboard's fast-order, collection and sharing APIs on
 * the data file's goods, orders, cart, weipays, supplyMessages and events.
 */
package com.jalnelix.stubs.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.stubs.gateway.GatewayServer.Call;
import com.jalnelix.stubs.gateway.GatewayServer.Fail;

import java.util.Locale;

final class OrderApis {

    static void registerAll(GatewayServer server) {
        server.register("commonserver", "item.getItemInfo", call -> {
            JSONObject item = call.find("goods", "itemId", call.request.getString("itemId"));
            JSONObject info = new JSONObject();
            info.put("seckillOrDiscount", "0");
            info.put("itemPrice", cents(item.getString("price")));
            info.put("itemOrignalPrice", cents(item.getString("originPrice")));
            info.put("itemStock", item.getString("stock"));
            info.put("itemMainPic", item.getString("imgHead"));
            JSONArray skus = item.containsKey("sku") ? item.getJSONArray("sku") : new JSONArray();
            info.put("sku", skus);
            long low = skus.isEmpty() ? Long.parseLong(info.getString("itemPrice")) : Long.MAX_VALUE;
            long high = skus.isEmpty() ? low : 0;
            for (Object sku : skus) {
                low = Math.min(low, ((JSONObject) sku).getLongValue("price"));
                high = Math.max(high, ((JSONObject) sku).getLongValue("price"));
            }
            info.put("itemLowPrice", String.valueOf(low));
            info.put("itemHighPrice", String.valueOf(high));
            info.put("itemOriginalLowPrice", info.get("itemOrignalPrice"));
            info.put("itemOriginalHighPrice", info.get("itemOrignalPrice"));
            return info;
        });
        server.register("cart", "ModifyCart", call -> {
            JSONObject item = call.find("goods", "itemId", call.request.getString("id"));
            int count = call.request.getIntValue("count");
            if (count > item.getIntValue("stock")) {
                throw new Fail(1, "only " + item.getIntValue("stock") + " in stock");
            }
            call.list("cart").removeIf(o -> item.getString("itemId").equals(((JSONObject) o).getString("itemId")));
            JSONObject entry = new JSONObject();
            entry.put("itemId", item.getString("itemId"));
            entry.put("count", count);
            call.list("cart").add(entry);
            return null;
        });
        server.register("keyboard", "changePrice", OrderApis::changePrice);
        server.register("bjtrade", "CreateWeiPayInfo", call -> {
            if (!call.data.getJSONObject("shop").getBooleanValue("certified")) {
                throw new Fail(110003, "Certify your identity before collecting payments");
            }
            JSONObject pay = new JSONObject(call.request);
            pay.put("id", call.nextId("weipays", "id"));
            call.list("weipays").add(pay);
            JSONObject shop = call.data.getJSONObject("shop");
            JSONObject result = new JSONObject();
            result.put("url", shop.getString("shopUrl") + "/pay/" + pay.get("id"));
            result.put("short_url", result.get("url"));
            result.put("shop_name", shop.getString("shopName"));
            result.put("shop_logo", shop.getString("shopLogo"));
            return result;
        });
        server.register("fxweb", "retailItem.act", call -> {
            JSONObject message = call.find("supplyMessages", "itemID", call.request.get("itemId"));
            JSONObject item = new JSONObject();
            item.put("itemId", String.valueOf(call.nextId("goods", "itemId")));
            item.put("itemName", message.getString("itemTitle"));
            item.put("price", String.format(Locale.ROOT, "%.2f", message.getDoubleValue("itemPrice")));
            item.put("originPrice", item.get("price"));
            item.put("stock", 0);
            item.put("soldNum", 0);
            item.put("imgHead", message.getJSONArray("imgs").getString(0));
            call.list("goods").add(item);
            JSONObject result = new JSONObject();
            result.put("vid", item.get("itemId"));
            return result;
        });
        server.register("keyboard", "trackApi", call -> {
            call.list("events").add(call.request);
            JSONObject result = new JSONObject();
            result.put("data", true);
            return result;
        });
    }

    /**
     * An unpaid order of the listed items at the changed total; answers its id.
     */
    private static Object changePrice(Call call) throws Fail {
        JSONObject order = new JSONObject();
        long orderId = call.nextId("orders", "orderId");
        String firstItem = null;
        for (Object o : call.request.getJSONArray("itemDOList")) {
            String itemId = ((JSONObject) o).getString("itemId");
            call.find("goods", "itemId", itemId);
            firstItem = firstItem == null ? itemId : firstItem;
        }
        if (firstItem == null) {
            throw new Fail(1, "no item can change its price");
        }
        order.put("orderId", String.valueOf(orderId));
        order.put("status", "unpay");
        order.put("statusDesc", "Awaiting payment");
        order.put("totalPrice", String.format(Locale.ROOT, "%.2f", call.request.getDoubleValue("changePrice")));
        order.put("itemId", firstItem);
        order.put("items", call.request.getJSONArray("itemDOList"));
        call.list("orders").add(order);
        return orderId;
    }

    private static String cents(String yuan) {
        return String.valueOf(Math.round(Double.parseDouble(yuan) * 100));
    }
}
