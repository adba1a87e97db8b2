/*
 * Declares two remote calls whose results come back only through the callback argument, since both
 * return void. Each @RpcMethod tags its method with a scope, a call name and a version string.
 */
package com.jalnelix.sword.common.util.vap.commonserver;

import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.commonserver.model.ModifyQuantityProxyReqDTO;
import com.jalnelix.vap.android.ResponseCallback;
import com.jalnelix.vap.android.RpcMethod;

public interface CommonServerService {
    @RpcMethod(scope = "commonserver", name = "item.getItemInfo", version = "1.0")
    void getItemInfo(GetItemInfoReq reqModel, VapCallback<GetItemInfoResp> callback);

    /**
     * The Void type argument means this call reports success or failure with no result payload.
     */
    @RpcMethod(scope = "cart", name = "ModifyCart", version = "1.0")
    void modifyCart(ModifyQuantityProxyReqDTO requestModel, ResponseCallback<Void> responseCallback);
}
