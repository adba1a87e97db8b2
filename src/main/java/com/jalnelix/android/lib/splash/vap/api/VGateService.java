/*
 * Declares a remote service with one method that fetches the splash configuration through the
 * "getSimpleThemeData" call in the "vgate" scope, version 1.0. The request carries a theme code,
 * set through a chaining setter, and the result comes back through the callback.
 */
package com.jalnelix.android.lib.splash.vap.api;

import com.jalnelix.android.lib.splash.vap.api.model.SplashConfigResult;
import com.jalnelix.vap.android.BaseRequest;
import com.jalnelix.vap.android.ResponseCallback;
import com.jalnelix.vap.android.RpcMethod;

import java.io.Serializable;

public interface VGateService {

    class SplashConfigRequest extends BaseRequest implements Serializable {
        String themeCode;

        public String getThemeCode() {
            return themeCode;
        }

        public SplashConfigRequest setThemeCode(String themeCode) {
            this.themeCode = themeCode;
            return this;
        }
    }

    @RpcMethod(scope = "vgate", name = "getSimpleThemeData", version = "1.0")
    void fetchSplashConfig(SplashConfigRequest request, ResponseCallback<SplashConfigResult> callback);


}
