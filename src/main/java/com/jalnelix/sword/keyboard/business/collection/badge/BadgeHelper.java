/*
 * Decides which badge a collection icon shows and records when a "New" badge has been seen.
 * showNewBadge reads a per-item flag from the "ime_badge_new_config" preferences, and falls back
 * to a default taken from the installed version name when nothing is stored. showUnreadBadge shows
 * the unread count from BadgeManager, capped at "9+". The booleans returned by the two show
 * methods tell the caller which badge is drawn, and that is what the shown-flags of markBadgeSeen,
 * clearBadge and showUnreadBadge describe.
 */
package com.jalnelix.sword.keyboard.business.collection.badge;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.badge.BadgeManager;
import com.jalnelix.sword.keyboard.business.collection.view.CollectionIconView;

public class BadgeHelper {
    public static void markBadgeSeen(CollectionIconView icon, Integer item, Boolean enabled, Boolean newBadgeShown) {
        // Only an item showing the "New" badge is marked read, and the persisted false keeps
        // its "New" badge from coming back.
        if (newBadgeShown) {
            BadgeStore.markBadgeRead(icon.getContext(), item);
            icon.setIconBadge(null);
        }
    }

    /**
     * Only removes the drawn badge and stores nothing, so a later showUnreadBadge call draws the
     * count again while unread messages remain.
     */
    public static void clearBadge(CollectionIconView icon, Integer item, Boolean enabled, Boolean unreadBadgeShown) {
        if (unreadBadgeShown)
            icon.setIconBadge(null);
    }

    /**
     * Returns true after drawing "New" when the stored flag is true, or when no flag is stored and
     * the version default is true.
     */
    public static boolean showNewBadge(CollectionIconView icon, Integer item, Boolean enabled) {
        if (BadgeStore.isBadgeNew(icon.getContext(), item)) {
            icon.setIconBadge("New");
            return true;
        }
        return false;
    }

    public static boolean showUnreadBadge(CollectionIconView icon, Integer item, Boolean enabled, Boolean newBadgeShown) {
        // The unread count is shown only for item 7, and only when the item is enabled and not
        // already showing the "New" badge.
        if (enabled && !newBadgeShown) {
            // Comparing the Integer with an int literal unboxes it, so this is a value comparison.
            boolean hasMessage = (item == 7) && BadgeManager.hasUnread();
            if (hasMessage) {
                int unread = BadgeManager.getUnreadCount();
                // A count of zero or less draws nothing and returns false, and leaves any badge
                // already drawn in place.
                if (unread > 0) {
                    // Counts above 9 are capped: 12 shows "9+", while 3 shows "3".
                    if (unread > 9) {
                        icon.setIconBadge("9+");
                    } else {
                        icon.setIconBadge(unread + "");
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private static class BadgeStore {
        /**
         * For example, item 7 gives the key "new_badge_7", and item -3 gives "new_badge_-3".
         */
        private static String badgeKey(Integer item) {
            return "new_badge_" + item;
        }

        // Default "new" state: true only when the installed version starts with the item's version prefix
        private static boolean isBadgeAvailable(Context context, Integer item) {
            String version = AndroidUtils.getVersionName(context);
            // With no version name, no item defaults to new.
            if (TextUtils.isEmpty(version)) {
                return false;
            }
            if (item == 8) {
                return version.startsWith("1.8.0");
            } else if (item == 7) {
                return version.startsWith("1.9.5");
            } else if (item == -3) {
                return version.startsWith("2.1.2");
            } else if (item == -2) {
                return version.startsWith("2.1.2");
            } else if (item == 2) {
                return version.startsWith("2.2.0");
            }else if (item == 13){
                return version.startsWith("2.5.0");
            }else if (item == 14){
                return version.startsWith("2.5.0");
            }
            return false;
        }

        public static boolean isBadgeNew(Context context, Integer item) {
            // A null context makes the badge count as not new, and markBadgeRead then writes
            // nothing.
            if (context != null) {
                SharedPreferences preferences = context.getSharedPreferences("ime_badge_new_config", Context.MODE_PRIVATE);
                // Once a value is stored it wins over the version default, which is recomputed on
                // every call; only false is ever written, so a read badge stays hidden even in a
                // matching version.
                return preferences.getBoolean(badgeKey(item), isBadgeAvailable(context, item));
            }
            return false;
        }

        public static void markBadgeRead(Context context, Integer item) {
            if (context != null) {
                SharedPreferences preferences = context.getSharedPreferences("ime_badge_new_config", Context.MODE_PRIVATE);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the next isBadgeNew call already sees false.
                preferences.edit().putBoolean(badgeKey(item), false).apply();
            }
        }
    }
}
