/*
 * Implements every PushCallback event by writing it to the "push" logger. Token and message events
 * go to debug level, and token report and parse failures go to error level. No event has any other
 * effect.
 */
package com.fenvolin.lib.push;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.List;

public class LoggingPushCallback implements PushCallback {

    private static final Logger logger = LoggerFactory.create("push");
    @Override
    public void onReceivePushToken(Context context, PushConstants.PushType pushType, String token, boolean isUpdate) {
        // getPushName is called on pushType, so a null type throws here and in most methods below.
        // onPushMessageArrived instead appends the enum value directly.
        logger.debug("[onReceivePushToken]-pushType:" + pushType.getPushName() + ",token:" + token + ",isChanged:" + isUpdate);
    }

    @Override
    public void onReportPushTokenError(Context context, List<PushFailure> errorTokens, String message) {
        // Only the message is logged, not the errorTokens list.
        logger.error("[onReportPushTokenError]-" + message);
    }

    @Override
    public void onReportNoTokenError(Context context) {
        logger.error("[onReportNoTokenError]-There is no any token");
    }

    @Override
    public void onParsePushMessageError(Context context, PushConstants.PushType pushType, String message, String error) {
        logger.error("[onParsePushMessageError]-parse push message error, pushType:" + pushType.getPushName() + "pushData:" + message + ",errorMsg:" + error);
    }

    @Override
    public void onPushMessageArrived(Context context, PushConstants.PushType pushType, String message, boolean isShowNotification) {
        logger.debug("[onPushMessageArrived]-pushType:" + pushType + ",pushData:" + message + ",isNotified:" + isShowNotification);
    }

    @Override
    public void onPushMessageShown(Context context, PushConstants.PushType pushType, String message) {
        logger.debug("[onPushMessageShown]-pushType:" + pushType.getPushName() + ",pushData:" + message);
    }

    @Override
    public void onPushMessageIgnored(Context context, PushConstants.PushType pushType, String message) {
        logger.debug("[onPushMessageIgnored]-pushType:" + pushType.getPushName() + ",pushData:" + message);
    }
}
