/*
 * Defines the callbacks for the push lifecycle: a token received or changed, a failure to report
 * tokens or having no token at all, a message that fails to parse, and a message that arrives, is
 * shown or is ignored. Each callback gets the Context, and most also get the channel type.
 * LoggingPushCallback implements all of them by logging.
 */
package com.fenvolin.lib.push;

import android.content.Context;

import com.qualator.framework.annotation.Export;

import java.util.List;

@Export
public interface PushCallback {

    void onReceivePushToken(Context context, PushConstants.PushType pushType, String token, boolean isUpdate);

    void onReportPushTokenError(Context context, List<PushFailure> errorTokens, String message);

    void onReportNoTokenError(Context context);

    void onParsePushMessageError(Context context, PushConstants.PushType pushType, String message, String error);

    void onPushMessageArrived(Context context, PushConstants.PushType pushType, String message, boolean isShowNotification);

    void onPushMessageShown(Context context, PushConstants.PushType pushType, String message);

    void onPushMessageIgnored(Context context, PushConstants.PushType pushType, String message);

}
