/*
 * Starts the push SDK and connects it to the backend. init builds a config whose callbacks fetch
 * push tags and upload channel tokens through the PushApi service, hands received messages to the
 * given forwarder, starts the given channels and registers the login/logout receiver. Each token
 * upload stores its per-channel list in PushTypeCache, which reportPushTokens resends after login.
 * stop shuts the SDK down on logout.
 */
package com.jalnelix.android.lib.push;

import android.content.Context;

import com.fenvolin.lib.push.IPushChannel;
import com.fenvolin.lib.push.PushConfig;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushFailure;
import com.fenvolin.lib.push.PushSdk;
import com.fenvolin.lib.push.PushStatusManager;
import com.fenvolin.lib.push.PushTagCallback;
import com.fenvolin.lib.push.PushTagRequest;
import com.fenvolin.lib.push.TokenReportCallback;
import com.fenvolin.lib.push.TokenReportInfo;
import com.jalnelix.android.lib.push.vap.api.PushApi;
import com.jalnelix.android.lib.push.vap.api.model.PushTagResult;
import com.jalnelix.android.lib.push.vap.api.model.PushTokenRequest;
import com.jalnelix.android.lib.push.vap.api.model.PushTokenResult;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.ResultCallback;
import com.qualator.network.vap.core.VapCore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushRegistry {

    public static void init(final Context context, PushEventForwarder forwarder, List<IPushChannel> channels) {
        PushConfig.Builder configBuilder = new PushConfig.Builder();

        // 获取推送标签
        configBuilder.setPushTagCallback(new PushTagCallback() {
            @Override
            public void requestPushTag(final PushTagRequest request) {
                // The SDK waits on request.onResult. On failure the status text is passed in place
                // of a tag, so the request is answered either way.
                VapCore.getInstance().createService(PushApi.class).getPushTags(new ResultCallback<PushTagResult>() {
                    @Override
                    public void onSuccess(PushTagResult tagResult) {
                        request.onResult(tagResult.getPushTag());
                    }

                    @Override
                    public void onFailure(Status status) {
                        request.onResult(status.toString());
                    }
                });
            }
        });

        // 上报Token
        configBuilder.setTokenReportCallback(new TokenReportCallback() {
            @Override
            public void onReport(List<PushFailure> tokens, final TokenReportInfo tokenReportInfo, Map<String, String> tagMap) {
                // Builds one backend entry per channel token, holding the token, the numeric
                // channel code from mapPushType and the channel's enabled state.
                PushTokenRequest request = new PushTokenRequest();
                List<PushTokenRequest.PushType> pushTypes = new ArrayList<>();
                for (PushFailure channelToken : tokens) {
                    PushTokenRequest.PushType pushType = new PushTokenRequest.PushType();
                    pushType.setToken(channelToken.token);
                    pushType.setPushType(mapPushType(channelToken.pushType));
                    // The enabled check becomes "1" or "0" and is parsed back to the int 1 or 0
                    // for the push status.
                    String enabled = PushStatusManager.isPushEnabled(context, channelToken.pushType) ? "1" : "0";
                    pushType.setPushStatus(Integer.parseInt(enabled));
                    pushTypes.add(pushType);
                }
                request.setPushTypes(pushTypes);
                // The upload outcome goes back to the SDK through tokenReportInfo, as success or
                // as the failure status text.
                VapCore.getInstance().createService(PushApi.class).uploadPushToken(request, new ResultCallback<PushTokenResult>() {
                    @Override
                    public void onSuccess(PushTokenResult tokenResult) {
                        tokenReportInfo.success();
                    }

                    @Override
                    public void onFailure(Status status) {
                        tokenReportInfo.fail(status.toString());
                    }
                });
                // The list is cached as soon as the upload starts, whatever its outcome, so a
                // later login resend uses the most recent channel tokens.
                PushTypeCache.setPushTypes(pushTypes);
            }
        });


        configBuilder.setMessageListener(forwarder);
        PushConfig config = configBuilder.build();
        PushSdk.getInstance(context).start(channels, config);
        LoginBroadCastReceiver.registerReceivers(context);
    }

    public static void stop(Context context) {
        PushSdk.getInstance(context).stop();
    }

    /**
     * Resends the list cached by the last SDK report, with no callback, so the result is not
     * observed. Before any report the cache holds null.
     */
    public static void reportPushTokens() {
        PushTokenRequest tokenRequest = new PushTokenRequest();
        tokenRequest.setPushTypes(PushTypeCache.getPushTypes());
        VapCore.getInstance().createService(PushApi.class).uploadPushToken(tokenRequest, null);
    }

    /**
     * Maps SDK channel types to backend codes: XIAOMI 0, GETUI 1, XINGE 3, HW 4, MZ 5. Any other
     * type falls back to 1, the same as GETUI.
     */
    private static int mapPushType(PushConstants.PushType pushType) {
        int type;
        if (pushType == PushConstants.PushType.XIAOMI) {
            type = 0;
        } else if (pushType == PushConstants.PushType.GETUI) {
            type = 1;
        } else if (pushType == PushConstants.PushType.XINGE) {
            type = 3;
        } else if (pushType == PushConstants.PushType.HW) {
            type = 4;
        } else if (pushType == PushConstants.PushType.MZ) {
            type = 5;
        } else {
            type = 1;
        }
        return type;
    }
}
