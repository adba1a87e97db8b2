/*
 * Stand-in for the shop's API gateway: the seller APIs the app calls, one family a method, each
 * doing its work on the data file's lists (shop, goods, orders, addresses, messages, replies,
 * album files, plugins, config, ut events). Other parts register theirs the same way.
 */
package com.jalnelix.stubs.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.jalnelix.stubs.gateway.GatewayServer.Call;
import com.jalnelix.stubs.gateway.GatewayServer.Fail;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SellerApis {

    static void registerAll(GatewayServer server) {
        shop(server);
        goods(server);
        orders(server);
        addresses(server);
        messages(server);
        replies(server);
        album(server);
        plugins(server);
        config(server);
        MiscApis.registerAll(server);
    }

    /**
     * Items [from, from + size) of the list with the paging flags: {key: [...], end, size}.
     */
    static JSONObject page(List<Object> all, int from, int size, String key) {
        JSONObject page = new JSONObject();
        from = Math.max(0, from);
        int to = size <= 0 ? all.size() : Math.min(all.size(), from + size);
        page.put(key, new JSONArray(from >= to ? new ArrayList<>() : new ArrayList<>(all.subList(from, to))));
        page.put("end", to >= all.size());
        page.put("size", all.size());
        return page;
    }

    static boolean contains(String text, String keyword) {
        return keyword == null || keyword.isEmpty()
                || (text != null && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT)));
    }

    private static void shop(GatewayServer server) {
        server.register("keyboard", "index", call -> {
            int unpaid = 0, unshipped = 0, onSale = 0;
            double sales = 0;
            for (Object o : call.list("orders")) {
                JSONObject order = (JSONObject) o;
                if ("unpay".equals(order.getString("status"))) {
                    unpaid++;
                } else {
                    sales += order.getDoubleValue("totalPrice");
                }
                if ("unship".equals(order.getString("status"))) {
                    unshipped++;
                }
            }
            for (Object o : call.list("goods")) {
                if (((JSONObject) o).getIntValue("stock") > 0) {
                    onSale++;
                }
            }
            JSONArray stats = new JSONArray();
            stats.add(stat("Paid sales", String.format(Locale.ROOT, "%.2f", sales), 1, "vdsword://kd/setting/data_report"));
            stats.add(stat("To pay", String.valueOf(unpaid), 2, "vdsword://kd/setting/order"));
            stats.add(stat("To ship", String.valueOf(unshipped), 2, "vdsword://kd/setting/order"));
            stats.add(stat("Goods on sale", String.valueOf(onSale), 3, "vdsword://kd/setting/shop"));
            JSONObject result = new JSONObject();
            result.put("banners", call.list("banners"));
            result.put("stats", stats);
            return result;
        });
        GatewayServer.Api shopInfo = call -> {
            JSONArray categories = new JSONArray();
            for (Object o : call.list("categories")) {
                JSONObject category = (JSONObject) ((JSONObject) o).clone();
                int count = 0;
                for (Object g : call.list("goods")) {
                    if (((JSONObject) g).getIntValue("categoryId") == category.getIntValue("categoryId")) {
                        count++;
                    }
                }
                category.put("itemNum", count);
                categories.add(category);
            }
            JSONObject result = new JSONObject();
            result.put("user", call.data.getJSONObject("shop"));
            result.put("sellerCategory", categories);
            return result;
        };
        server.register("keyboard", "shopInfoApi", shopInfo);
    }

    private static JSONObject stat(String name, String value, int type, String refUrl) {
        JSONObject stat = new JSONObject();
        stat.put("name", name);
        stat.put("value", value);
        stat.put("type", type);
        stat.put("refUrl", refUrl);
        return stat;
    }

    private static void goods(GatewayServer server) {
        server.register("keyboard", "searchItemApi", call -> {
            JSONObject request = call.request;
            int searchKey = request.getIntValue("searchKey");
            List<Object> found = new ArrayList<>();
            for (Object o : call.list("goods")) {
                JSONObject item = (JSONObject) o;
                boolean promotion = item.getDoubleValue("price") < item.getDoubleValue("originPrice");
                if (contains(item.getString("itemName"), request.getString("keyword")) && (searchKey != 1 || promotion)) {
                    found.add(item);
                }
            }
            if (searchKey == 2) {
                found.sort(Comparator.comparing(o -> ((JSONObject) o).getString("itemId")).reversed());
            } else if (request.getIntValue("sortKey") == 1) {
                found.sort(Comparator.comparingDouble(o -> -((JSONObject) o).getDoubleValue("price")));
            }
            int page = Math.max(1, request.getIntValue("page"));
            int size = request.containsKey("pageSize") ? request.getIntValue("pageSize") : 20;
            return page(found, (page - 1) * size, size, "data");
        });
        server.register("keyboard", "listItemCategoryApi", call -> {
            List<Object> found = new ArrayList<>();
            int categoryId = call.request.getIntValue("categoryId");
            for (Object o : call.list("goods")) {
                JSONObject item = (JSONObject) o;
                if ((categoryId == 0 || item.getIntValue("categoryId") == categoryId)
                        && contains(item.getString("itemName"), call.request.getString("keyword"))) {
                    found.add(o);
                }
            }
            int size = call.request.getIntValue("pageSize");
            return page(found, Math.max(0, call.request.getIntValue("page") - 1) * size, size, "items");
        });
        server.register("keyboard", "listSearchKeyApi", call -> page(call.list("searchKeys"), 0, 0, "data"));
    }

    private static void orders(GatewayServer server) {
        GatewayServer.Api list = call -> {
            String type = call.request.getString("orderType");
            String keyword = call.request.getString("keyword");
            List<Object> found = new ArrayList<>();
            for (Object o : call.list("orders")) {
                JSONObject order = (JSONObject) o;
                if ((type == null || type.isEmpty() || type.equals(order.getString("status")))
                        && (contains(order.getString("buyerName"), keyword) || contains(order.getString("orderId"), keyword))) {
                    found.add(order);
                }
            }
            int size = call.request.containsKey("pageSize") ? call.request.getIntValue("pageSize") : 10;
            JSONObject page = page(found, call.request.getIntValue("pageNum") * size, size, "orderList");
            page.put("hasNext", !page.getBooleanValue("end"));
            return page;
        };
        server.register("trademanage", "querySellerOrderList", list);
        server.register("trademanage", "sellerOrderSearch", list);
        server.register("trademanage", "queryOrderDeliveryInfo", call -> {
            JSONObject order = call.find("orders", "orderId", call.request.getString("orderID"));
            JSONObject address = call.find("addresses", "buyerAddressId", order.get("addressId"));
            JSONObject delivery = order.getJSONObject("delivery");
            JSONObject result = new JSONObject();
            result.put("orderId", order.getLongValue("orderId"));
            result.put("buyerName", address.getString("buyer_name"));
            result.put("buyerPhone", address.getString("buyer_phone"));
            result.put("address", String.join(" ", address.getString("buyer_province_val"), address.getString("buyer_city_val"),
                    address.getString("buyer_area_val"), address.getString("buyer_street")));
            JSONArray packages = new JSONArray();
            if (delivery != null) {
                JSONObject pack = (JSONObject) delivery.clone();
                pack.put("firstItemName", call.find("goods", "itemId", order.get("itemId")).getString("itemName"));
                pack.put("totalItemQuantity", 1);
                packages.add(pack);
                result.put("tip", "Order " + order.getString("orderId") + " has shipped with " + delivery.getString("expressCompany")
                        + ", tracking number " + delivery.getString("expressNo"));
            }
            result.put("packageList", packages);
            return result;
        });
    }

    private static void addresses(GatewayServer server) {
        server.register("buy", "NewAddress", call -> {
            JSONObject address = (JSONObject) call.request.clone();
            long id = call.nextId("addresses", "buyerAddressId");
            address.put("buyerAddressId", id);
            call.list("addresses").add(address);
            JSONObject result = new JSONObject();
            result.put("buyerAddressId", id);
            return result;
        });
    }

    private static void messages(GatewayServer server) {
        server.register("keyboard", "msg.list", call -> {
            List<Object> all = new ArrayList<>(call.list("messages"));
            all.sort(Comparator.comparingLong(o -> -((JSONObject) o).getLongValue("receiveTime")));
            int size = call.request.containsKey("pageSize") ? call.request.getIntValue("pageSize") : 20;
            return page(all, Math.max(0, call.request.getIntValue("page") - 1) * size, size, "data");
        });
        server.register("keyboard", "msg.delete", call -> {
            call.list("messages").remove(call.find("messages", "id", call.request.get("messageId")));
            return new JSONObject();
        });
        server.register("keyboard", "msg.unreadNum", call -> {
            JSONObject result = new JSONObject();
            int unread = 0;
            for (Object o : call.list("messages")) {
                JSONObject message = (JSONObject) o;
                if (!message.getBooleanValue("hasRead")) {
                    unread++;
                    if (result.getJSONObject("message") == null
                            || message.getLongValue("receiveTime") > result.getJSONObject("message").getLongValue("receiveTime")) {
                        result.put("message", message);
                    }
                }
            }
            result.put("unreadNum", unread);
            return result;
        });
        server.register("fxmsg", "inputMsg.resetUnreadNum", call -> {
            for (Object o : call.list("messages")) {
                ((JSONObject) o).put("hasRead", true);
            }
            return null;
        });
    }

    /**
     * The reply categories {categoryId, categoryName, categoryOrder, contents: [{contentId,
     * contentOrder, text, keywords}]}; requests name them category_id, category_name, content_id,
     * content, fromOrder, toOrder, keywords. replySyncs keeps, per client (the deviceId of the
     * call's context), the replies as its last full download had them; the update count is the
     * number of categories and contents added, changed or removed since (all, for a client that
     * never downloaded).
     */
    private static void replies(GatewayServer server) {
        server.register("keyboard", "getRepliesApi", call -> {
            syncs(call).put(call.context.getString("deviceId"), JSON.toJSONString(call.list("replies")));
            return call.list("replies");
        });
        server.register("keyboard", "replyUpdateCountApi", call -> {
            String synced = syncs(call).getString(call.context.getString("deviceId"));
            Map<String, String> before = replyItems(synced == null ? new JSONArray() : JSON.parseArray(synced));
            int count = 0;
            for (Map.Entry<String, String> item : replyItems(call.list("replies")).entrySet()) {
                if (!item.getValue().equals(before.remove(item.getKey()))) {
                    count++;
                }
            }
            JSONObject result = new JSONObject();
            result.put("update_count", count + before.size());
            return result;
        });
        server.register("keyboard", "addReplyCategoryApi", call -> {
            JSONObject category = new JSONObject();
            category.put("categoryId", call.nextId("replies", "categoryId"));
            category.put("categoryName", call.request.getString("category_name"));
            category.put("categoryOrder", call.list("replies").size() + 1);
            category.put("contents", new JSONArray());
            call.list("replies").add(category);
            return category;
        });
        server.register("keyboard", "updateReplyCategoryApi", call -> {
            category(call).put("categoryName", call.request.getString("category_name"));
            return null;
        });
        server.register("keyboard", "removeReplyCategoryApi", call -> {
            JSONObject category = category(call);
            call.list("replies").remove(category);
            for (Object o : call.list("replies")) {
                JSONObject other = (JSONObject) o;
                if (other.getIntValue("categoryOrder") > category.getIntValue("categoryOrder")) {
                    other.put("categoryOrder", other.getIntValue("categoryOrder") - 1);
                }
            }
            return null;
        });
        server.register("keyboard", "updateReplyCategoryOrderApi", call ->
                move(call.list("replies"), "categoryOrder", category(call), call.request));
        server.register("keyboard", "addReplyContentApi", call -> {
            JSONArray contents = category(call).getJSONArray("contents");
            long id = 0;
            for (Object o : call.list("replies")) {
                for (Object c : ((JSONObject) o).getJSONArray("contents")) {
                    id = Math.max(id, ((JSONObject) c).getLongValue("contentId"));
                }
            }
            JSONObject content = new JSONObject();
            content.put("contentId", id + 1);
            content.put("contentOrder", contents.size() + 1);
            content.put("text", call.request.getString("content"));
            content.put("keywords", call.request.getJSONArray("keywords"));
            contents.add(content);
            return content;
        });
        server.register("keyboard", "updateReplyContentApi", call -> {
            JSONObject content = findContent(call);
            content.put("text", call.request.getString("content"));
            content.put("keywords", call.request.getJSONArray("keywords"));
            return null;
        });
        server.register("keyboard", "removeReplyContentApi", call -> {
            JSONObject content = findContent(call);
            for (Object o : call.list("replies")) {
                ((JSONObject) o).getJSONArray("contents").remove(content);
            }
            return null;
        });
        server.register("keyboard", "updateReplyContentOrderApi", call -> {
            JSONArray contents = category(call).getJSONArray("contents");
            return move(contents, "contentOrder", findContent(call), call.request);
        });
        server.register("keyboard", "replyContentSearchApi", call -> {
            JSONArray found = new JSONArray();
            for (Object o : call.list("replies")) {
                for (Object c : ((JSONObject) o).getJSONArray("contents")) {
                    if (contains(((JSONObject) c).getString("text"), call.request.getString("keyword"))) {
                        found.add(c);
                    }
                }
            }
            return found;
        });
    }

    /**
     * Each category (without its contents) and each content of the replies as JSON, by
     * "category id" and "content id".
     */
    private static Map<String, String> replyItems(JSONArray replies) {
        Map<String, String> items = new HashMap<>();
        for (Object o : replies) {
            JSONObject category = (JSONObject) ((JSONObject) o).clone();
            for (Object c : (JSONArray) category.remove("contents")) {
                items.put("content " + ((JSONObject) c).get("contentId"), category.get("categoryId") + JSON.toJSONString(c, SerializerFeature.MapSortField));
            }
            items.put("category " + category.get("categoryId"), JSON.toJSONString(category, SerializerFeature.MapSortField));
        }
        return items;
    }

    private static JSONObject syncs(Call call) {
        if (call.data.getJSONObject("replySyncs") == null) {
            call.data.put("replySyncs", new JSONObject());
        }
        return call.data.getJSONObject("replySyncs");
    }

    private static JSONObject category(Call call) throws Fail {
        return call.find("replies", "categoryId", call.request.getLongValue("category_id"));
    }

    /**
     * Moves the row from order fromOrder to toOrder; the rows between shift by one. Returns the list.
     */
    private static JSONArray move(JSONArray rows, String orderKey, JSONObject row, JSONObject request) throws Fail {
        int from = request.getIntValue("fromOrder");
        int to = request.getIntValue("toOrder");
        if (row.getIntValue(orderKey) != from) {
            throw new Fail(400, "order " + from + " is not the row's order " + row.getIntValue(orderKey));
        }
        for (Object o : rows) {
            JSONObject other = (JSONObject) o;
            int order = other.getIntValue(orderKey);
            if (from < to && order > from && order <= to) {
                other.put(orderKey, order - 1);
            } else if (from > to && order >= to && order < from) {
                other.put(orderKey, order + 1);
            }
        }
        row.put(orderKey, to);
        return rows;
    }

    private static JSONObject findContent(Call call) throws Fail {
        for (Object o : call.list("replies")) {
            for (Object c : ((JSONObject) o).getJSONArray("contents")) {
                if (((JSONObject) c).getLongValue("contentId") == call.request.getLongValue("content_id")) {
                    return (JSONObject) c;
                }
            }
        }
        throw new Fail(404, "content " + call.request.get("content_id") + " not found");
    }

    private static void album(GatewayServer server) {
        server.register("keyboard", "listFileApi", call -> {
            long parentId = call.request.getLongValue("parentId");
            List<Object> found = new ArrayList<>();
            for (Object o : call.list("files")) {
                JSONObject file = (JSONObject) o;
                if (file.getLongValue("parentId") == parentId) {
                    if (file.getBooleanValue("isFolder")) {
                        // a folder is listed with the number of pictures in it
                        file = (JSONObject) file.clone();
                        int pictures = 0;
                        for (Object p : call.list("files")) {
                            pictures += ((JSONObject) p).getLongValue("parentId") == file.getLongValue("id") ? 1 : 0;
                        }
                        file.put("picNum", pictures);
                    }
                    found.add(file);
                }
            }
            int size = call.request.containsKey("pageSize") ? call.request.getIntValue("pageSize") : 20;
            return page(found, Math.max(0, call.request.getIntValue("page") - 1) * size, size, "data");
        });
        server.register("keyboard", "addFolderApi", call -> {
            JSONObject folder = new JSONObject();
            long id = call.nextId("files", "id");
            folder.put("id", id);
            folder.put("parentId", call.request.getLongValue("parentId"));
            folder.put("title", call.request.getString("title"));
            folder.put("isFolder", true);
            folder.put("gmtCreate", System.currentTimeMillis());
            call.list("files").add(folder);
            return id;
        });
        server.register("keyboard", "renameFolderApi", call -> {
            call.find("files", "id", call.request.get("id")).put("title", call.request.getString("renameTitle"));
            return 1;
        });
        server.register("keyboard", "delFileApi", call -> call.list("files").remove(call.find("files", "id", call.request.get("id"))));
    }

    private static void plugins(GatewayServer server) {
        server.register("keyboard", "getPlugins", call -> plugins(call, false));
        server.register("keyboard", "getUserPlugins", call -> plugins(call, true));
        server.register("keyboard", "getPluginById", call -> call.find("plugins", "pid", call.request.get("pluginId")));
        server.register("keyboard", "userAddPlugin", call -> enable(call, true));
        server.register("keyboard", "userRemovePlugin", call -> enable(call, false));
    }

    private static JSONObject plugins(Call call, boolean enabledOnly) {
        JSONArray plugins = new JSONArray();
        for (Object o : call.list("plugins")) {
            if (!enabledOnly || ((JSONObject) o).getBooleanValue("enable")) {
                plugins.add(o);
            }
        }
        JSONObject result = new JSONObject();
        result.put("plugins", plugins);
        result.put("newPluginsNum", 0);
        return result;
    }

    private static JSONObject enable(Call call, boolean enable) throws Fail {
        call.find("plugins", "pid", call.request.get("pluginId")).put("enable", enable);
        return new JSONObject();
    }

    private static void config(GatewayServer server) {
        server.register("appconf", "getConfig", call -> {
            JSONObject config = (JSONObject) call.data.getJSONObject("config").clone();
            config.put("client_key_cache_version", String.valueOf(call.data.get("configVersion")));
            return config;
        });
        server.register("vdash", "vdash.utCollector", call -> {
            call.list("events").add(call.request);
            return true;
        });
        server.register("vgate", "getSimpleThemeData", call -> {
            JSONObject result = new JSONObject();
            result.put("data", call.list("splash"));
            return result;
        });
        server.register("vpush", "pushTokenUpload", call -> {
            call.data.put("pushTypes", call.request.getJSONArray("pushTypes"));
            return new JSONObject();
        });
        server.register("commonserver", "push.gettag", call -> {
            JSONObject result = new JSONObject();
            result.put("pushTag", "seller_" + call.data.getJSONObject("shop").getString("sellerId"));
            return result;
        });
    }
}
