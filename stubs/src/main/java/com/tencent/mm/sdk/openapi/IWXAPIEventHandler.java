/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPIEventHandler), which is not
 * served: what the app's WeChat entry is handed by IWXAPI.handleIntent.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * The SDK's onReq is absent here.
 */
public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
