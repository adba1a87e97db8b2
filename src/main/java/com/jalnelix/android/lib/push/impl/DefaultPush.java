/*
 * Sets up default push handling. init checks that icon resources were set, stores the click
 * callback and starts PushRegistry with the Getui, Xinge and Mi channels. Each arriving message is
 * reported, then unwrapped from an optional "info" object. It is then either forwarded to
 * DefaultPushActivity, when the vendor already showed it, or posted as a local notification whose
 * tap opens that activity. A shown event is reported when either path succeeds, and the activity
 * later reads the stored callback through getCallback.
 */
package com.jalnelix.android.lib.push.impl;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.fenvolin.lib.gtpush.GetuiPushChannel;
import com.fenvolin.lib.mipush.MiPushChannel;
import com.fenvolin.lib.push.IPushChannel;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.xgpush.XgPushChannel;
import com.jalnelix.android.lib.push.PushEventForwarder;
import com.jalnelix.android.lib.push.PushRegistry;
import com.jalnelix.android.lib.push.PushUtReporter;
import com.jalnelix.android.lib.ut.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultPush {
    /**
     * -1 means unset. setIconResources must be called with real resource ids before init, which
     * throws otherwise.
     */
    private static int largeIconRes = -1;
    private static int smallIconRes = -1;
    private static int colorRes = -1;

    public static void setIconResources(int largeIcon, int smallIcon, int color) {
        largeIconRes = largeIcon;
        smallIconRes = smallIcon;
        colorRes = color;
    }

    /**
     * Set by init and read by DefaultPushActivity when a notification opens it. It stays null
     * until init runs.
     */
    private static PushCallback callback;

    public interface PushCallback {
        void onPushMessage(Activity context, PushData pushData, PushConstants.PushType pushType);
    }

    public static PushCallback getCallback() {
        return callback;
    }

    /**
     * 初始化推送
     *
     * @param context  上下文
     * @param callback 点击通知回调
     */
    public static void init(final Context context, PushCallback callback) {
        // This check runs outside the try, so the exception reaches the caller.
        if (largeIconRes == -1 || smallIconRes == -1 || colorRes == -1) {
            throw new IllegalArgumentException("please set largeIcon，smallIcon，argb");
        }
        DefaultPush.callback = callback;
        try {
            List<IPushChannel> pushChannels = new ArrayList<>();
            pushChannels.add(new GetuiPushChannel());
            pushChannels.add(new XgPushChannel());
            pushChannels.add(new MiPushChannel());
            // The forwarder subclass keeps the base arrival report and then handles the message.
            // Its exceptions are printed so that a bad message does not reach the SDK. Clicks get
            // only the base click report.
            PushRegistry.init(context, new PushEventForwarder() {
                @Override
                public void onMessageArrived(PushConstants.PushType pushType, String content, boolean isNotified) {
                    super.onMessageArrived(pushType, content, isNotified);
                    try {
                        DefaultPush.handlePushMessage(context, pushType, content, isNotified);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNotificationClicked(PushConstants.PushType pushType, String content) {
                    super.onNotificationClicked(pushType, content);
                }
            }, pushChannels);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handlePushMessage(Context context, PushConstants.PushType pushType, String content, boolean isNotified)
            throws JSONException {
        // Content must be a JSON object. A nested "info" object, when present, replaces it as the
        // payload.
        JSONObject object = new JSONObject(content);
        if (object.has("info")) {
            object = object.getJSONObject("info");
        }
        if (object == null) {
            return;
        }
        // When the vendor has already shown the message as a notification, it goes
        // straight to DefaultPushActivity instead of being shown again.
        if (isNotified) {
            // NEW_TASK is needed because this context need not be an activity. The activity reads
            // the pushContent and pushType extras.
            Intent forwardIntent =
                    new Intent(context, DefaultPushActivity.class);
            forwardIntent.putExtra("pushContent", object.toString());
            forwardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            forwardIntent.putExtra("pushType", pushType.name());
            context.startActivity(forwardIntent);
        } else {
            // Here isNotified is reused to mean that a local notification was actually posted.
            isNotified = showPushNotification(context, object.toString(), pushType);
        }
        // Reports event 4003 when the vendor showed the message or the local post succeeded.
        if (isNotified) {
            PushUtReporter.reportPushShown(pushType, object.toString());
        }
    }

    public static class PushData implements Serializable {
        public String title;
        public String description;
        public String p;
        public int sound;
        public int viberate;
        public String wt;
        public String pushId;
    }

    /**
     * Sound and viberate values above 0 add the default sound and vibration, so sound 1 with
     * viberate 0 gives just DEFAULT_SOUND. The description serves as both ticker and body text.
     */
    public static boolean showPushNotification(Context context, String pushMsg, PushConstants.PushType pushType) {
        PushData pushData = JsonUtil.parse(pushMsg, PushData.class);
        // Epoch seconds plus a fraction below one are cast to int, which drops the fraction: 1000
        // seconds plus 0.7 gives id 1000. Messages within the same second therefore share an id,
        // and the later one replaces the earlier.
        int notificationId = Math.abs((int) (System.currentTimeMillis() / 1000 + Math.random()));
        int defaults = 0;
        if (pushData.sound > 0) {
            defaults = defaults | Notification.DEFAULT_SOUND;
        }
        if (pushData.viberate > 0) {
            defaults = defaults | Notification.DEFAULT_VIBRATE;
        }
        // Carries the same extras as the direct path, so the activity handles both cases alike.
        Intent defaultPushIntent = new Intent(context, DefaultPushActivity.class);
        defaultPushIntent.putExtra("pushContent", pushMsg);
        defaultPushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        defaultPushIntent.putExtra("pushType", pushType.name());

        return postNotification(context, notificationId,
                defaultPushIntent, pushData.description, pushData.title,
                pushData.description, defaults);
    }

    public static boolean postNotification(Context context, int notificationId, Intent startIntent,
                                           String tickerContent, String contentTitle, String contentContent,
                                           int defaults) {
        boolean ret = false;
        // Negative ids are refused and reported as not posted.
        if (notificationId < 0) {
            return ret;
        }
        Notification notification =
                buildNotification(context, notificationId, startIntent, tickerContent, contentTitle, contentContent,
                        defaults);

        if (notification != null) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // Cancelling first and then notifying with the same id replaces any notification
            // already using that id.
            notificationManager.cancel(notificationId);
            notificationManager.notify(notificationId, notification);
            ret = true;
        }
        return ret;
    }

    public static Notification buildNotification(Context context, int notificationId, Intent startIntent,
                                                 String tickerContent, String contentTitle, String contentContent,
                                                 int defaults) {
        // The notification id doubles as the request code, so differing ids get separate pending
        // intents. FLAG_UPDATE_CURRENT overwrites the extras of a matching intent.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, notificationId, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        // Icons and color come from setIconResources, with the color id resolved to a color value.
        // Auto-cancel removes the notification once it is tapped.
        notificationBuilder.setTicker(tickerContent)
                .setContentTitle(contentTitle)
                .setContentText(contentContent)
                .setSmallIcon(smallIconRes)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconRes))
                .setColor(ContextCompat.getColor(context, colorRes))
                .setWhen(System.currentTimeMillis())
                .setDefaults(defaults)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        return notificationBuilder.build();
    }

    /**
     * Returns true only when a running process is named exactly packageName. No match, or any
     * exception such as a null process list, gives false.
     */
    public static boolean isAppAlive(Context context, String packageName) {
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            for (int i = 0; i < procInfos.size(); i++) {
                if (procInfos.get(i).processName.equals(packageName)) {
                    Log.d("TAG", String.format("the %s is running, isAppAlive return true", packageName));
                    return true;
                }
            }
        } catch (Exception e) {
            e.getMessage();
            Log.d("TAG", String.format("the %s is not running, isAppAlive return false", packageName));
            return false;
        }
        return false;
    }
}
