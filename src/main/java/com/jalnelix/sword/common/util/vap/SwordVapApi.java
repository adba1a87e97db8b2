/*
 * Declares the app's remote calls, with one asynchronous method per endpoint. @RpcMethod binds
 * each method to a scope, a remote name and a version. Each method takes an optional request
 * object plus a callback that receives the typed result. Apart from requireSecurityKey, every
 * method reports through VapCallback: its onResult hands any result to onSuccess, and its onError
 * fills in a missing status or description before calling onFailure. All methods return void, so
 * data reaches callers only through the callback.
 */
package com.jalnelix.sword.common.util.vap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.sword.common.util.vap.request.AddFilesRequest;
import com.jalnelix.sword.common.util.vap.request.AddFolderRequest;
import com.jalnelix.sword.common.util.vap.request.AlterPriceRequest;
import com.jalnelix.sword.common.util.vap.request.AnalysisAddressRequest;
import com.jalnelix.sword.common.util.vap.request.BaseQuery;
import com.jalnelix.sword.common.util.vap.request.CommonReplyRequest;
import com.jalnelix.sword.common.util.vap.request.DelFileRequest;
import com.jalnelix.sword.common.util.vap.request.DelFilesRequest;
import com.jalnelix.sword.common.util.vap.request.DeleteNewsRequest;
import com.jalnelix.sword.common.util.vap.request.GetPluginRequest;
import com.jalnelix.sword.common.util.vap.request.GetSupplyUnreadRequest;
import com.jalnelix.sword.common.util.vap.request.ListFileRequest;
import com.jalnelix.sword.common.util.vap.request.ListItemInCategoryRequest;
import com.jalnelix.sword.common.util.vap.request.ListMsgRequest;
import com.jalnelix.sword.common.util.vap.request.MovePicRequest;
import com.jalnelix.sword.common.util.vap.request.NewAddressRequest;
import com.jalnelix.sword.common.util.vap.request.NewsRequest;
import com.jalnelix.sword.common.util.vap.request.OrderSearchRequest;
import com.jalnelix.sword.common.util.vap.request.QueryActivityRequest;
import com.jalnelix.sword.common.util.vap.request.QueryOrderDeliveryInfoRequest;
import com.jalnelix.sword.common.util.vap.request.QuerySellerOrderListRequest;
import com.jalnelix.sword.common.util.vap.request.RenameFolderRequest;
import com.jalnelix.sword.common.util.vap.request.ReplyContentSearchRequest;
import com.jalnelix.sword.common.util.vap.request.RetailItemRequest;
import com.jalnelix.sword.common.util.vap.request.SearchItemRequest;
import com.jalnelix.sword.common.util.vap.request.ShopDiariesRequest;
import com.jalnelix.sword.common.util.vap.request.TrackRequest;
import com.jalnelix.sword.common.util.vap.request.UserDeletePluginRequest;
import com.jalnelix.sword.common.util.vap.request.UserPluginsRequest;
import com.jalnelix.sword.common.util.vap.request.WeipayRequest;
import com.jalnelix.sword.common.util.vap.response.AnalysisAddressResponse;
import com.jalnelix.sword.common.util.vap.response.CommonReplyResponse;
import com.jalnelix.sword.common.util.vap.response.DeleteNewsResponse;
import com.jalnelix.sword.common.util.vap.response.GetBoughtActivityResp;
import com.jalnelix.sword.common.util.vap.response.GetPluginResponse;
import com.jalnelix.sword.common.util.vap.response.GetShopInfoResponse;
import com.jalnelix.sword.common.util.vap.response.HomeIndexResponse;
import com.jalnelix.sword.common.util.vap.response.ListFileResponse;
import com.jalnelix.sword.common.util.vap.response.ListSearchKeyResponse;
import com.jalnelix.sword.common.util.vap.response.MsgUnreadResponse;
import com.jalnelix.sword.common.util.vap.response.NewAddressResponse;
import com.jalnelix.sword.common.util.vap.response.NewsResponse;
import com.jalnelix.sword.common.util.vap.response.QueryOrderDeliveryInfoResponse;
import com.jalnelix.sword.common.util.vap.response.RetailItemResponse;
import com.jalnelix.sword.common.util.vap.response.TrackResponse;
import com.jalnelix.sword.common.util.vap.response.UserDeletePluginResponse;
import com.jalnelix.sword.common.util.vap.response.UserPluginsResponse;
import com.jalnelix.sword.common.util.vap.response.WeipayResponse;
import com.jalnelix.vap.android.ResponseCallback;
import com.jalnelix.vap.android.RpcMethod;
import com.jalnelix.vap.android.RpcService;

import java.util.List;

/**
 * The service name is a fixed string, independent of the Java package, so moving this interface
 * leaves the name unchanged.
 */
@RpcService("com.jalnelix.sword")
public interface SwordVapApi {

    /**
     * addReplyContent and addReplyCategory take the same CommonReplyRequest but expect different
     * results: one ContentResponse for content, and a whole CommonReplyResponse for a category.
     * The remove, update and reorder reply calls below reuse this request type, so changing its
     * fields affects all of them.
     */
    @RpcMethod(scope = "keyboard", name = "addReplyContentApi", version = "1.0")
    void addReplyContent(CommonReplyRequest request, VapCallback<CommonReplyResponse.ContentResponse> callback);

    @RpcMethod(scope = "keyboard", name = "addReplyCategoryApi", version = "1.0")
    void addReplyCategory(CommonReplyRequest request, VapCallback<CommonReplyResponse> callback);

    /**
     * The result is typed as Long[], an array of boxed values, so a caller unboxing its elements
     * must be ready for null entries.
     */
    @RpcMethod(scope = "keyboard", name = "batchAddFileApi", version = "1.0")
    void batchAddFiles(AddFilesRequest request, VapCallback<Long[]> callback);


    /**
     * VapCallback.onResult passes the result to onSuccess without checking it. A null Boolean here
     * would therefore reach onSuccess, and auto-unboxing it there would throw a
     * NullPointerException.
     */
    @RpcMethod(scope = "keyboard", name = "batchDelFileApi", version = "1.0")
    void batchDeleteFiles(DelFilesRequest request, VapCallback<Boolean> callback);

    @RpcMethod(scope = "keyboard", name = "changePrice", version = "1.0")
    void changePrice(AlterPriceRequest request, VapCallback<Integer> callback);

    /**
     * This call goes to the buy scope rather than keyboard. The endpoint is selected by scope,
     * name and version together, so all three must match the server exactly.
     */
    @RpcMethod(scope = "buy", name = "NewAddress", version = "1.0")
    void createAddress(NewAddressRequest request, VapCallback<NewAddressResponse> callback);

    /**
     * This call uses version 2.0, while the related file calls delFileApi, renameFolderApi and
     * movePicApi stay at 1.0. Versions are set per method, so raising one leaves the others
     * unchanged.
     */
    @RpcMethod(scope = "keyboard", name = "addFolderApi", version = "2.0")
    void addFolder(AddFolderRequest request, VapCallback<Integer> callback);

    @RpcMethod(scope = "trademanage", name = "analysisAddress", version = "1.0")
    void analysisAddress(AnalysisAddressRequest request, VapCallback<AnalysisAddressResponse> callback);

    /**
     * The result arrives as a raw fastjson JSONObject rather than a typed response. Callers read
     * its fields by key, and no compile-time check covers those key names. The same holds for
     * every other JSONObject or JSONArray callback in this interface.
     */
    @RpcMethod(scope = "vmpcoupon", name = "seller.getFullMergeValidCouponList", version = "1.0")
    void getFullMergeValidCouponList(BaseQuery request, VapCallback<JSONObject> callback);

    @RpcMethod(scope = "bjtrade", name = "CreateWeiPayInfo", version = "1.0")
    void createWeipayInfo(WeipayRequest request, VapCallback<WeipayResponse> callback);

    /**
     * removeReplyCategory, removeReplyContent, updateReplyContent and updateReplyCategory all
     * deliver Void. Since a Void value can only be null, onSuccess always receives null and serves
     * only as a completion signal.
     */
    @RpcMethod(scope = "keyboard", name = "removeReplyCategoryApi", version = "1.0")
    void removeReplyCategory(CommonReplyRequest request, VapCallback<Void> callback);

    @RpcMethod(scope = "keyboard", name = "removeReplyContentApi", version = "1.0")
    void removeReplyContent(CommonReplyRequest request, VapCallback<Void> callback);

    @RpcMethod(scope = "keyboard", name = "updateReplyContentApi", version = "1.0")
    void updateReplyContent(CommonReplyRequest request, VapCallback<Void> callback);

    /**
     * Unlike the Void-returning update and remove calls, the two reorder calls deliver a list: of
     * categories here, and of ContentResponse entries for updateReplyContentOrder.
     */
    @RpcMethod(scope = "keyboard", name = "updateReplyCategoryOrderApi", version = "1.0")
    void updateReplyCategoryOrder(CommonReplyRequest request, VapCallback<List<CommonReplyResponse>> callback);

    @RpcMethod(scope = "keyboard", name = "updateReplyCategoryApi", version = "1.0")
    void updateReplyCategory(CommonReplyRequest request, VapCallback<Void> callback);

    @RpcMethod(scope = "keyboard", name = "updateReplyContentOrderApi", version = "1.0")
    void updateReplyContentOrder(CommonReplyRequest request, VapCallback<List<CommonReplyResponse.ContentResponse>> callback);

    @RpcMethod(scope = "keyboard", name = "msg.delete", version = "1.0")
    void deleteNews(DeleteNewsRequest request, VapCallback<DeleteNewsResponse> callback);

    @RpcMethod(scope = "keyboard", name = "delFileApi", version = "1.0")
    void deleteFile(DelFileRequest request, VapCallback<Boolean> callback);

    @RpcMethod(scope = "keyboard", name = "renameFolderApi", version = "1.0")
    void renameFolder(RenameFolderRequest request, VapCallback<Integer> callback);

    /**
     * This call takes no request object, and the callback is its sole argument. The same holds for
     * listSearchKeys, getReplyUpdateCount, getReplies, getShopInfo, getHomeIndex,
     * getUnreadMsgCount and resetUnreadNum.
     */
    @RpcMethod(scope = "promotion", name = "seller.boughtActivity", version = "1.0")
    void listBoughtActivities(VapCallback<GetBoughtActivityResp> callback);

    @RpcMethod(scope = "keyboard", name = "getPluginById", version = "1.0")
    void getPluginById(GetPluginRequest request, VapCallback<GetPluginResponse> callback);

    @RpcMethod(scope = "keyboard", name = "getPlugins", version = "2.0")
    void getPlugins(UserPluginsRequest request, VapCallback<UserPluginsResponse> callback);

    @RpcMethod(scope = "trademanage", name = "queryOrderDeliveryInfo", version = "1.0")
    void queryOrderDeliveryInfo(QueryOrderDeliveryInfoRequest request, VapCallback<QueryOrderDeliveryInfoResponse> callback);

    @RpcMethod(scope = "trademanage", name = "querySellerOrderList", version = "1.1")
    void querySellerOrderList(QuerySellerOrderListRequest request, VapCallback<JSONObject> callback);

    /**
     * listFiles and listFilesAsJson map to the same remote name and version. They differ only in
     * how the result is typed: as ListFileResponse, or as an untyped JSONObject for fields the
     * typed class does not model.
     */
    @RpcMethod(scope = "keyboard", name = "listFileApi", version = "2.0")
    void listFiles(ListFileRequest request, VapCallback<ListFileResponse> callback);

    @RpcMethod(scope = "keyboard", name = "listFileApi", version = "2.0")
    void listFilesAsJson(ListFileRequest request, VapCallback<JSONObject> callback);

    @RpcMethod(scope = "keyboard", name = "listItemCategoryApi", version = "2.0")
    void listItemsInCategory(ListItemInCategoryRequest request, VapCallback<JSONObject> callback);

    @RpcMethod(scope = "fxmsg", name = "inputMsg.list", version = "1.1")
    void listMessages(ListMsgRequest request, VapCallback<JSONObject> callback);

    @RpcMethod(scope = "keyboard", name = "listSearchKeyApi", version = "1.0")
    void listSearchKeys(VapCallback<ListSearchKeyResponse> callback);

    @RpcMethod(scope = "keyboard", name = "msg.list", version = "2.0")
    void listNews(NewsRequest request, VapCallback<NewsResponse> callback);

    /**
     * listSeckillActivities, queryActivities and listBargainActivities all take
     * QueryActivityRequest and return JSONObject, each under a different promotion remote name. A
     * change to that request class reaches all three calls.
     */
    @RpcMethod(scope = "promotion", name = "seckill.seckillActivityList", version = "1.0")
    void listSeckillActivities(QueryActivityRequest request, VapCallback<JSONObject> callback);

    @RpcMethod(scope = "keyboard", name = "movePicApi", version = "1.0")
    void movePicture(MovePicRequest request, VapCallback<Boolean> callback);

    @RpcMethod(scope = "keyboard", name = "replyUpdateCountApi", version = "1.0")
    void getReplyUpdateCount(VapCallback<JSONObject> callback);

    @RpcMethod(scope = "keyboard", name = "getRepliesApi", version = "1.0")
    void getReplies(VapCallback<List<CommonReplyResponse>> callback);

    @RpcMethod(scope = "keyboard", name = "searchItemApi", version = "1.0")
    void searchItems(SearchItemRequest request, VapCallback<JSONObject> callback);

    @RpcMethod(scope = "keyboard", name = "replyContentSearchApi", version = "1.0")
    void searchReplyContents(ReplyContentSearchRequest request, VapCallback<JSONArray> callback);

    @RpcMethod(scope = "trademanage", name = "sellerOrderSearch", version = "1.1")
    void searchOrders(OrderSearchRequest request, VapCallback<JSONObject> callback);

    @RpcMethod(scope = "promotion", name = "seller.activityList", version = "1.0")
    void queryActivities(QueryActivityRequest request, VapCallback<JSONObject> callback);

    @RpcMethod(scope = "fxweb", name = "retailItem.act", version = "1.0")
    void getRetailItem(RetailItemRequest request, VapCallback<RetailItemResponse> callback);

    /**
     * getShopInfo and getShopInfoV2 call the same remote name at versions 1.0 and 2.0, and both
     * deliver GetShopInfoResponse. That class must therefore deserialize both payloads.
     */
    @RpcMethod(scope = "keyboard", name = "shopInfoApi", version = "1.0")
    void getShopInfo(VapCallback<GetShopInfoResponse> vapCallback);

    @RpcMethod(scope = "keyboard", name = "shopInfoApi", version = "2.0")
    void getShopInfoV2(VapCallback<GetShopInfoResponse> vapCallback);

    @RpcMethod(scope = "ares", name = "shop.getShopDiary", version = "1.0")
    void getShopDiaries(ShopDiariesRequest request, VapCallback<JSONArray> callback);

    @RpcMethod(scope = "keyboard", name = "trackApi", version = "1.0")
    void trackItem(TrackRequest request, VapCallback<TrackResponse> callback);

    /**
     * addUserPlugin reuses UserDeletePluginRequest and UserDeletePluginResponse, the same types
     * removeUserPlugin takes. Only the remote names userAddPlugin and userRemovePlugin tell the
     * two calls apart.
     */
    @RpcMethod(scope = "keyboard", name = "userAddPlugin", version = "1.0")
    void addUserPlugin(UserDeletePluginRequest request, VapCallback<UserDeletePluginResponse> callback);

    /**
     * getUserPlugins and getPlugins share UserPluginsRequest and UserPluginsResponse and are both
     * at version 2.0. They differ only in the remote name.
     */
    @RpcMethod(scope = "keyboard", name = "getUserPlugins", version = "2.0")
    void getUserPlugins(UserPluginsRequest request, VapCallback<UserPluginsResponse> callback);

    @RpcMethod(scope = "keyboard", name = "userRemovePlugin", version = "1.0")
    void removeUserPlugin(UserDeletePluginRequest request, VapCallback<UserDeletePluginResponse> callback);

    /**
     * This is the one method that takes a ResponseCallback directly instead of a VapCallback. The
     * status normalization and the onSuccess/onFailure routing that VapCallback provides therefore
     * do not apply here, and a null status or empty description reaches the caller unchanged.
     */
    @RpcMethod(scope = "keyboard", name = "requireSecurityKeyApi", version = "1.0")
    void requireSecurityKey(ResponseCallback<String> callback);

    @RpcMethod(scope = "promotion", name = "seller.bargainActivityList", version = "1.0")
    void listBargainActivities(QueryActivityRequest request, VapCallback<JSONObject> callback);

    @RpcMethod(scope = "keyboard", name = "index", version = "2.0")
    void getHomeIndex(VapCallback<HomeIndexResponse> callback);

    /**
     * Unread counts come from two scopes. fxmsg inputMsg.unreadNum at 1.1 yields a JSONObject,
     * while keyboard msg.unreadNum at 2.0 yields a typed MsgUnreadResponse.
     */
    @RpcMethod(scope = "fxmsg", name = "inputMsg.unreadNum", version = "1.1")
    void getSupplyUnreadCount(GetSupplyUnreadRequest request, VapCallback<JSONObject> callback);

    @RpcMethod(scope = "keyboard", name = "msg.unreadNum", version = "2.0")
    void getUnreadMsgCount(VapCallback<MsgUnreadResponse> callback);

    /**
     * resetUnreadNum targets the fxmsg scope, like getSupplyUnreadCount, rather than keyboard
     * msg.unreadNum. Its Void result means onSuccess receives null when the reset completes.
     */
    @RpcMethod(scope = "fxmsg", name = "inputMsg.resetUnreadNum", version = "1.1")
    void resetUnreadNum(VapCallback<Void> callback);
}
