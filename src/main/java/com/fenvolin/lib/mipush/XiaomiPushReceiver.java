/*
 * Receives Xiaomi SDK callbacks and forwards them to PushStatusManager under the XIAOMI push type.
 * Pass-through messages are reported as arrived, with the SDK's isNotified flag. Shown
 * notifications are reported as notification arrived. Clicks are reported both as clicked and as
 * arrived. Command results store the registration token, subscribe the app topic and report failed
 * topic changes. getAppTopic is also used by MiPushChannel.getTags to hide that topic.
 */
package com.fenvolin.lib.mipush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushStatusManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaomiPushReceiver extends PushMessageReceiver {

    private static Logger logger = LoggerFactory.create("mipush");

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        logger.debug("[XM]onReceivePassThroughMessage-" + miPushMessage.getContent());
        PushStatusManager.onMessageArrived(context, PushConstants.PushType.XIAOMI, miPushMessage.getContent(), miPushMessage.isNotified());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        logger.debug("[XM]onNotificationMessageClicked-" + miPushMessage.getContent() + "-" + miPushMessage.isNotified());
        PushStatusManager.onNotificationClicked(context, PushConstants.PushType.XIAOMI, miPushMessage.getContent());
        // Reports the click first and then the arrival, so a clicked notification also reaches the
        // arrival path with its isNotified value.
        PushStatusManager.onMessageArrived(context, PushConstants.PushType.XIAOMI, miPushMessage.getContent(), miPushMessage.isNotified());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        logger.debug("[XM]onNotificationMessageArrived-" + miPushMessage.getContent() + "-" + miPushMessage.isNotified());
        PushStatusManager.onNotificationArrived(context, PushConstants.PushType.XIAOMI, miPushMessage.getContent());
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage miPushMessage) {
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        // Only logs the result. Token handling happens in onCommandResult, which receives the same
        // "register" command with its arguments.
        logger.debug("[XM]onReceiveRegisterResult-" + miPushCommandMessage.getCommand() + "-" + miPushCommandMessage.getResultCode());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage commandMessage) {
        String command = commandMessage.getCommand();
        List<String> arguments = commandMessage.getCommandArguments();
        // Only the first command argument is used, and a command with no arguments is ignored
        // completely, including its logging.
        if (arguments != null && arguments.size() > 0){
            String arg = arguments.get(0);
            if ("register".equals(command)) {
                // An empty token is neither stored nor followed by a topic subscription, but it is
                // still logged below.
                if (!TextUtils.isEmpty(arg)){
                    PushStatusManager.onReceiveToken(context, PushConstants.PushType.XIAOMI, arg);
                    // Subscribes the app topic after every non-empty token. The outcome returns to
                    // this method as a "subscribe-topic" command.
                    MiPushClient.subscribe(context, getAppTopic(context), null);
                }
                logger.debug("receive new token：" + arg);
            }else if("subscribe-topic".equals(command)) {
                // Result code 0 means success. Any other code reports the topic in arg as a failed
                // subscription.
                if (commandMessage.getResultCode() == 0L) {
                    logger.debug("mi-set tag success：[" + arg + "]");
                } else {
                    PushStatusManager.onSubscribeTagFailed(context, PushConstants.PushType.XIAOMI, arg);
                    logger.debug("mi-set tag fail：[" + arg + "]");
                }

            }else if("unsubscibe-topic".equals(command)){
                if (commandMessage.getResultCode() == 0L) {
                    logger.debug("mi-delete tag success：[" + arg + "]");
                } else {
                    PushStatusManager.onUnsubscribeTagFailed(context, PushConstants.PushType.XIAOMI, arg);
                    logger.debug("mi-delete tag fail：[" + arg + "]");
                }
            }
        }
    }


    /**
     * 获取小米推送的应用Topic，未配置时使用包名
     */
    public static String getAppTopic(Context context) {
        // Reads XIAOMI_TOPIC from application metadata. A missing key, empty value or failed
        // lookup falls back to the package name, e.g. "com.example.shop" becomes the topic itself.
        String topic = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                topic = appInfo.metaData.getString("XIAOMI_TOPIC");
            }
        } catch (PackageManager.NameNotFoundException e) {
            logger.error("Obtain XIAOMI_TOPIC error", e);
        }
        return TextUtils.isEmpty(topic) ? context.getPackageName() : topic;
    }
}
