/*
 * Declares the RPC contract that fetches a captcha image from the commonserver scope; the result
 * arrives asynchronously through the callback.
 */
package com.jalnelix.login.api;

import com.jalnelix.login.model.request.CaptchaImgParam;
import com.jalnelix.login.model.response.CaptchaImgResponse;
import com.jalnelix.vap.android.ResponseCallback;
import com.jalnelix.vap.android.RpcMethod;

public interface CaptchaImgApi {
    @RpcMethod(scope = "commonserver", name = "login.getCaptchaImg", version = "1.0")
    void getCaptchaImg(CaptchaImgParam param, ResponseCallback<CaptchaImgResponse> callback);
}
