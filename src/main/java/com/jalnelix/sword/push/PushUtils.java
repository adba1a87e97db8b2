/*
 * Registers the push channels and turns each incoming message into either an immediate
 * PushActivity launch or a status-bar notification. registerPush hands PushManager the channel
 * list and a listener whose onMessage calls handlePush. handlePush unwraps an optional "info"
 * object and picks the path from isForeground. showNotification parses the JSON into PushData and
 * calls postNotification, which gets its notification from buildNotification; the PendingIntent
 * there relaunches PushActivity with the same two extras. A "shown" statistic is reported when
 * either path succeeds.
 */
package com.jalnelix.sword.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushChannel;
import com.fenvolin.lib.xgpush.XGPushChannel;
import com.jalnelix.android.lib.push.PushManager;
import com.jalnelix.android.lib.ut.util.JsonUtils;
import com.jalnelix.sword.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtils {

    /**
     * 各push通道初始化
     */
    public static void registerPush(final Context context) {
        try {
            // Channels are added in this order: the GT channel, the XG channel and AppPushChannel.
            List<PushChannel> pushHandlers = new ArrayList<PushChannel>();
            pushHandlers.add(new com.fenvolin.lib.gtpush.GTPushChannel());   //个推推送
            pushHandlers.add(new XGPushChannel());      //信鸽推送
            pushHandlers.add(new AppPushChannel());

            PushManager.init(context, new com.jalnelix.android.lib.push.PushListener() {
                @Override
                public void onMessage(PushConstants.PushType pushType, String s, boolean isForeground) {
                    super.onMessage(pushType, s, isForeground);
                    // A malformed payload throws inside handlePush and is logged here instead of
                    // reaching PushManager.
                    try {
                        handlePush(context, pushType, s, isForeground);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStatus(PushConstants.PushType pushType, String s) {
                    super.onStatus(pushType, s);
                }
            }, pushHandlers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handlePush(Context context, PushConstants.PushType pushType, String s, boolean isForeground) throws JSONException {
        // s must be a JSON object string or JSONException is thrown; with an "info" key only that
        // nested object is forwarded, otherwise the whole object is.
        JSONObject obj = new JSONObject(s);
        if (obj.has("info")) {
            obj = obj.getJSONObject("info");
        }
        if (obj != null) {
            boolean res = false;
            if (isForeground) {
                Intent intent = new Intent(context, PushActivity.class);
                intent.putExtra("pushContent", obj.toString());
                // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity; a
                // started activity counts as shown with no further check.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("pushType", pushType.name());
                context.startActivity(intent);
                res = true;
            } else {
                res = showNotification(context, obj.toString(), pushType);
            }
            if (res) {
                com.jalnelix.android.lib.push.PushStatistics.reportShown(pushType, obj.toString());
            }
        }
    }

    /**
     * 在通知栏展示推送内容
     *
     * @param context
     * @param content
     * @return
     */
    public static boolean showNotification(Context context, String content, PushConstants.PushType pushType) {
        PushData data = JsonUtils.fromJson(content, PushData.class);
        // Seconds since the epoch plus a random fraction below 1 truncate back to the whole
        // second, e.g. 1700000000.42 becomes 1700000000, so two messages in the same second share
        // an id and the later replaces the earlier; Math.abs keeps the id non-negative for
        // postNotification.
        int notificationId = Math.abs((int) ((System.currentTimeMillis() / 1000) + Math.random()));
        int defaults = 0;

        // Any positive sound or viberate value ORs in the matching default flag; zero or negative
        // leaves it off.
        if (data.sound > 0) {
            defaults |= Notification.DEFAULT_SOUND;
        }

        if (data.viberate > 0) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        Intent it = new Intent(context, PushActivity.class);
        it.putExtra("pushContent", content);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("pushType", pushType.name());

        // description serves as both the ticker text and the content text.
        return postNotification(context, notificationId, it, data.description, data.title, data.description, defaults);
    }

    /**
     * 通知栏通知
     *
     * @param context
     * @param notificationId
     * @param notificationIntent
     * @param tickText
     * @param contentTitle
     * @param contextText
     * @param defaults
     * @return
     */
    public static boolean postNotification(Context context, int notificationId, Intent notificationIntent,
                                           String tickText, String contentTitle, String contextText, int defaults) {
        boolean ret = false;
        // A negative id posts nothing and returns false.
        if (notificationId >= 0) {
            Notification notification = buildNotification(context, notificationId, notificationIntent, tickText
                    , contentTitle, contextText, defaults);
            if (notification != null) {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                // Cancelling first removes any notification already posted under this id before
                // the new one is shown.
                notificationManager.cancel(notificationId);
                notificationManager.notify(notificationId, notification);
                ret = true;
            }
        }
        return ret;
    }

    public static Notification buildNotification(Context context, int notificationId, Intent notificationIntent,
                                                 String tickText, String contentTitle, String contextText, int defaults) {
        // The notification id is also the request code, so each id gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces the extras when an id repeats.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, notificationIntent
                , PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Auto-cancel removes the notification once tapped; one drawable is used for both the
        // small and the large icon.
        builder.setTicker(tickText).setContentTitle(contentTitle).setContentText(contextText).setSmallIcon(R.drawable.keyboard_logo)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.keyboard_logo))
                .setColor(context.getResources().getColor(R.color.ime_base_red1)).setWhen(System.currentTimeMillis())
                .setDefaults(defaults).setContentIntent(pendingIntent).setAutoCancel(true);
        return builder.build();
    }

    /**
     * 推送内容bean
     */
    public static class PushData implements Serializable {
        public String title;
        public String description;
        public String pushId;
        public String p;
        public int sound;
        public int viberate;
        public String wt;
    }
}
