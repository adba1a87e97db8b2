/*
 * refreshBadges sends two independent gateway requests, and each reply flips its own stored flag
 * through setBadge. Every flag change or reply reaches all registered listeners, which then read
 * the flags back with getBadges or hasBadge. The message reply is also cached in a static field
 * for the unread count and newest message, and clearBadges wipes both the cache and the flags.
 * Listeners and cache are static, so they outlive any one Context passed in.
 */
package com.jalnelix.sword.common.util.badge;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.GetSupplyUnreadRequest;
import com.jalnelix.sword.common.util.vap.response.MsgUnreadResponse;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapCore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps which tool ids carry a badge (7 messages, 11 supply messages) in the "ime_badges"
 * preferences, sets them from the gateway's unread counters and tells the listeners of each
 * change. A badge stays until its panel removes it.
 */
public class BadgeManager {
    private static final String PREFS = "ime_badges";
    /**
     * Registration goes by equals, so the same callback added twice is called once; a callback
     * keeps being called until it is removed.
     */
    private static final ArrayList<BadgeCallback> callbacks = new ArrayList<>();
    private static MsgUnreadResponse unread;

    public interface BadgeCallback {
        void onBadgeChanged();
    }

    public static void addBadgeListener(Context context, BadgeCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void removeBadgeListener(Context context, BadgeCallback callback) {
        callbacks.remove(callback);
    }

    public static List<Integer> getBadges(Context context) {
        List<Integer> badges = new ArrayList<>();
        // Only keys stored as true count, each key being a tool id in decimal; getAll returns them
        // in no set order.
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue())) {
                badges.add(Integer.valueOf(entry.getKey()));
            }
        }
        return badges;
    }

    public static boolean hasBadge(Context context, Integer id) {
        return prefs(context).getBoolean(String.valueOf(id), false);
    }

    public static void removeBadge(Context context, Integer id) {
        // Listeners are told only when a flag was actually present.
        if (hasBadge(context, id)) {
            prefs(context).edit().remove(String.valueOf(id)).apply();
            notifyChanged();
        }
    }

    public static void clearBadges(Context context) {
        // Dropping the cached reply makes hasUnread false and getUnreadCount 0 until the next
        // refresh.
        unread = null;
        prefs(context).edit().clear().apply();
        notifyChanged();
    }

    public static boolean hasUnread() {
        return unread != null && unread.unreadNum > 0;
    }

    public static int getUnreadCount() {
        return unread == null ? 0 : unread.unreadNum;
    }

    public static MsgUnreadResponse.NewMessage getNewMessage() {
        return unread == null ? null : unread.message;
    }

    /**
     * Asks the gateway for the unread counters of the signed-in seller; does nothing when signed
     * out.
     */
    public static void refreshBadges(final Context context) {
        if (!WDIMELoginManager.isLoggedIn()) {
            return;
        }
        SwordVapApi api = VapCore.getInstance().createService(SwordVapApi.class);
        api.getUnreadMsgCount(new VapCallback<MsgUnreadResponse>() {
            @Override
            public void onSuccess(MsgUnreadResponse response) {
                unread = response;
                // hasUnread reads the response just stored, so unreadNum 3 sets badge 7 and 0
                // removes it.
                setBadge(context, 7, hasUnread());
            }

            // A failed request leaves that badge and the cached reply as they were.
            @Override
            public void onFailure(Status status, VapError vapError) {
            }
        });
        api.getSupplyUnreadCount(new GetSupplyUnreadRequest(), new VapCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                Integer count = response == null ? null : response.getInteger("unreadNum");
                // A null reply, or one without unreadNum, clears badge 11 rather than leaving it.
                setBadge(context, 11, count != null && count > 0);
            }

            @Override
            public void onFailure(Status status, VapError vapError) {
            }
        });
    }

    private static void setBadge(Context context, int id, boolean badge) {
        // Writes only when the flag changes, but listeners are called after every reply either
        // way.
        if (badge != hasBadge(context, id)) {
            if (badge) {
                prefs(context).edit().putBoolean(String.valueOf(id), true).apply();
            } else {
                prefs(context).edit().remove(String.valueOf(id)).apply();
            }
        }
        notifyChanged();
    }

    private static void notifyChanged() {
        // Iterates a copy so a listener may add or remove listeners from inside onBadgeChanged.
        for (BadgeCallback callback : new ArrayList<>(callbacks)) {
            callback.onBadgeChanged();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
