/*
 * A PushTagCallback that requests push tags by posting to the "wd/pb/push/get_pushtag" gateway API
 * through HttpManager with encryption key id "3.0.1". The context given to the constructor is used
 * only to build the URL.
 */
package com.fenvolin.lib.push;

import android.content.Context;

import com.fenvolin.android.kdnetworkadapter.HttpManager;
import com.fenvolin.android.kdnetworkadapter.RequestInfo;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.weishop.network.Callback;
import com.qualator.framework.annotation.Export;

import org.json.JSONObject;

/**
 * 通过服务端接口获取推送TAG
 */
@Export
public class WDObtainPushTagDelegate implements PushTagCallback {

    private static Logger logger = LoggerFactory.create("push");
    private Context context;

    public WDObtainPushTagDelegate(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void requestPushTag(PushTagRequest pushTagRequest) {
        // buildApiUrl reads the test flag from PushSdk and the KD_APIV metadata, so the context
        // must be able to look up its own package.
        RequestInfo.Builder builder = new RequestInfo.Builder().url(PushUtils.buildApiUrl(context, "wd/pb/push/get_pushtag")).addEncryption("kid", "3.0.1");
        RequestInfo requestInfo = builder.build();
        HttpManager.getInstance().asyncPost(requestInfo, new Callback.DefaultCommonCallback<JSONObject>() {
        });
    }
}
