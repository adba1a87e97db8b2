/*
 * Runs the Xiaomi push channel. register first decides whether the device should use Xiaomi push.
 * If so, it marks the channel enabled in PushStatusManager, registers with MiPushClient using the
 * app ID and key from manifest metadata, and routes SDK log output into the library logger.
 * addTags and deleteTags become topic subscribe and unsubscribe calls, guarded by the same device
 * check, and their results arrive later in XiaomiPushReceiver.onCommandResult. getTags returns the
 * subscribed topics minus the app topic that XiaomiPushReceiver subscribes after each token.
 */
package com.fenvolin.lib.mipush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.push.IPushChannel;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushStatusManager;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Properties;

/**
 * 小米推送渠道
 */
public class MiPushChannel implements IPushChannel {

    /**
     * Uses the same "mipush" logger name as XiaomiPushReceiver, and the SDK log bridge in register
     * writes to this instance too.
     */
    private com.fenvolin.lib.log.Logger logger = LoggerFactory.create("mipush");

    @Override
    public void register(Context context) {
        //如果无法使用小米通道，则无处理
        if (!isXiaomiRom(context)) {
            logger.debug("The phone has not xiaomi rom can not open xiaomi channel");
            return;
        }
        
        // 保持使用小米渠道状态
        PushStatusManager.setChannelEnabled(context, PushConstants.PushType.XIAOMI, true);
        logger.debug("should use xiaomi push channel");
        // 调用小米推送初始化
        MiPushClient.registerPush(context, getAppId(context), getAppKey(context));
        // 修改小米相关日志记录
        Logger.setLogger(context, new LoggerInterface() {
            @Override
            public void setTag(String tag) {}

            @Override
            public void log(String content, Throwable t) {
                logger.error(content, t);
            }

            @Override
            public void log(String content) {
                logger.debug(content);
            }
        });

    }

    @Override
    public void addTags(Context context, List<String> tags) {
        // A null or empty list, or a device that fails isXiaomiRom, returns before any SDK call.
        // Otherwise each tag is subscribed separately with a null category.
        if (tags == null || tags.size() == 0 || !isXiaomiRom(context))
            return;
        for (int i = 0; i < tags.size(); i++) {
            MiPushClient.subscribe(context, tags.get(i), null);
        }
    }

    @Override
    public void deleteTags(Context context, List<String> tags) {
        // Has the same guards as addTags, and each tag is unsubscribed separately. Failures come
        // back as "unsubscibe-topic" results in XiaomiPushReceiver.
        if (tags == null || tags.size() == 0 || !isXiaomiRom(context))
            return;
        for (int i = 0; i < tags.size(); i++) {
            MiPushClient.unsubscribe(context, tags.get(i), null);
        }
    }

    @Override
    public List<String> getTags(Context context) {
        // Whatever MiPushClient returns, including null, is what the caller gets, apart from the
        // single removal below.
        List<String> topics = MiPushClient.getAllTopic(context);
        String currentTopic = XiaomiPushReceiver.getAppTopic(context);
        if (topics != null && topics.size() > 0 && !TextUtils.isEmpty(currentTopic)) {
            // Removes the app topic from the result, so callers see only the tags they set; the
            // app topic is the XIAOMI_TOPIC value or the package name.
            topics.remove(currentTopic);
        }
        return topics;
    }

    @Override
    public PushConstants.PushType getPushType() {
        return PushConstants.PushType.XIAOMI;
    }

    @Override
    public NotifyType getNotifyType() {
        return NotifyType.TYPE_NOTIFICATION;
    }

    /**
     * 判断现在是否小米手机，使用手机自行的推送通道
     */
    private boolean isXiaomiRom(Context context) {
        List<PushConstants.PushType> pushTypes = PushStatusManager.getPushTypes(context);
        // Returns true whenever PushStatusManager reports exactly one push type, whatever the ROM.
        // Otherwise it needs both a MIUI build.prop marker and MiPushClient.shouldUseMIUIPush. The
        // file read in isMiuiRom happens only when the first test fails.
        return ( (pushTypes != null && pushTypes.size() == 1) || (isMiuiRom() && MiPushClient.shouldUseMIUIPush(context)) );

    }

    /**
     * 获取小米服务配置
     */
    private String getAppKey(Context context) {
        // Keeps "0" if the lookup throws or finds no value. Every "XM_" is removed from the value, e.g.
        // "XM_12345" becomes "12345".
        String appKey = "0";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                appKey = appInfo.metaData.getString("XM_APP_KEY", appKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            logger.error("Obtain XM_APP_KEY error", e);
        }
        // Stripping "XM_" lets the manifest hold the key with that prefix, which keeps the
        // metadata value a string that getString can read.
        String key = appKey.replaceAll("XM_", "");
        logger.debug("[XM]-appKey-" + key);
        return key;
    }

    /**
     * 获取小米服务配置
     */
    private String getAppId(Context context) {
        // Follows the same steps as getAppKey but reads XM_APP_ID: the default is "0", and "XM_"
        // is removed wherever it appears, e.g. "XM_2882" becomes "2882".
        String appId = "0";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                appId = appInfo.metaData.getString("XM_APP_ID", appId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            logger.error("Obtain XM_APP_ID error", e);
        }
        String id = appId.replaceAll("XM_", "");
        logger.debug("[XM]-appID-" + id);
        return String.valueOf(id);
    }

    /**
     * 判断是否是MIUI系统
     */
    private boolean isMiuiRom() {
        // Starts as true, so any failure to read build.prop (the exception is swallowed) counts as
        // MIUI. The result is false only when the file loads and ro.miui.ui.version.name is
        // missing or empty.
        boolean isMiui = true;
        try {
            final Properties properties = new Properties();
            properties.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
            String name = properties.getProperty("ro.miui.ui.version.name", "");
            if (TextUtils.isEmpty(name)) {
                isMiui = false;
            }
        } catch (Exception e) {
        }

        return isMiui;
    }
}
