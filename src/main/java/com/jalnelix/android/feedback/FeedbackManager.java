/*
 * Holds process-wide settings and the remote service handle for the feedback screen, all reached
 * through one lazily created instance. Callers set colors, URL, description and texts on that
 * instance, and WDFeedbackActivity, launched by open, reads them back to build its header and
 * list. The FeedbackService proxy comes from VapCore on first use by loadUnreadCount or
 * getVapService and is then reused. Several getters fall back to bundled resources when a value
 * was never set, so the screen has content without any setup.
 */
package com.jalnelix.android.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalnelix.android.feedback.vap.FeedbackService;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCore;

public class FeedbackManager {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile FeedbackManager instance;

    /**
     * Null until ensureService runs for the first time; after that the same proxy is reused.
     */
    private FeedbackService vapService;

    /**
     * These are color resource ids, not color values, and they are used by getProgressColors
     * whenever no array has been set.
     */
    private static final int[] defaultProgressColors = new int[]{
            R.color.wdfeedback_swipe_refresh_layout_progress_1,
            R.color.wdfeedback_swipe_refresh_layout_progress_2,
            R.color.wdfeedback_swipe_refresh_layout_progress_3,
            R.color.wdfeedback_swipe_refresh_layout_progress_4,
            R.color.wdfeedback_swipe_refresh_layout_progress_5,
            R.color.wdfeedback_swipe_refresh_layout_progress_6
    };


    /**
     * Null means the defaults are used; any array set here goes to setColorSchemeResources, so it
     * must hold color resource ids.
     */
    private int[] progressColors;

    /**
     * Written both by setCustomUrl and by each open call, so the most recent of those calls
     * decides the value.
     */
    private String customUrl = null;
    private boolean enabled = true;
    private String firstItemText = null;

    /**
     * -1 marks it as unset, and the activity then falls back to resolveLogoRes.
     */
    private int logoRes = -1;
    /**
     * -1 makes getDescription use the bundled header description.
     */
    private int descRes = -1;
    private String customDesc = null;

    /**
     * The unlocked check avoids taking the lock once the instance exists, and the second check
     * inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static FeedbackManager getInstance() {
        if (instance == null) {
            synchronized (FeedbackManager.class) {
                if (instance == null) {
                    instance = new FeedbackManager();
                }
            }
        }
        return instance;
    }

    private FeedbackManager() {
    }

    /**
     * Reports through callback, turning both a failed query and a null count into -1 so callers
     * always get a plain int; a null callback is accepted and the result is dropped.
     */
    public void loadUnreadCount(final ResultCallback callback) {
        ensureService();
        vapService.queryUnreadCount(
                new com.qualator.network.vap.core.ResultCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer integer) {
                        if (callback != null) {
                            if (integer == null) {
                                callback.onResult(-1);
                            } else {
                                callback.onResult(integer);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Status status) {
                        if (callback != null) {
                            callback.onResult(-1);
                        }
                    }
                });
    }

    public FeedbackService getVapService() {
        ensureService();
        return this.vapService;
    }

    /**
     * Asks the VapCore singleton for the proxy only when none is cached yet.
     */
    private void ensureService() {
        if (vapService == null) {
            vapService = VapCore.getInstance().createService(FeedbackService.class);
        }
    }

    /**
     * Stores customUrl before launching, and a null value clears an earlier one; a null context
     * makes the call do nothing.
     */
    public void open(Context context, String customUrl) {
        if (context == null) {
            return;
        }

        this.customUrl = customUrl;

        Intent intent = new Intent(context, WDFeedbackActivity.class);
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Uses the host app's manifest icon; 0 means none was declared, so the bundled default logo is
     * returned instead, as it is for a null context.
     */
    public int resolveLogoRes(Context context) {
        if (context == null) {
            return R.drawable.wdfeedback_logo_default;
        }
        int res = context.getApplicationInfo().icon;
        return res > 0 ? res : R.drawable.wdfeedback_logo_default;
    }

    /**
     * Same rule as resolveLogoRes but with the manifest label: a labelRes of 0 or a null context
     * gives the bundled header title.
     */
    public int resolveTitleRes(Context context) {
        if (context == null) {
            return R.string.wdfeedback_header_title;
        }
        int res = context.getApplicationInfo().labelRes;
        return res > 0 ? res : R.string.wdfeedback_header_title;
    }


    public void setProgressColors(int[] progressColors) {
        this.progressColors = progressColors;
    }

    public int[] getProgressColors() {
        return this.progressColors == null ? defaultProgressColors : this.progressColors;
    }

    /**
     * True only when the URL is non-null and non-empty.
     */
    public boolean hasCustomUrl() {
        return !TextUtils.isEmpty(customUrl);
    }

    public void setCustomUrl(String customUrl) {
        this.customUrl = customUrl;
    }

    public String getCustomUrl() {
        return customUrl;
    }

    public int getLogoRes() {
        return logoRes;
    }

    /**
     * Order of choice is customDesc if it is non-empty, then descRes if it is not -1, then the
     * bundled description; context must be non-null whenever customDesc is empty.
     */
    public String getDescription(Context context) {
        return !TextUtils.isEmpty(customDesc) ? customDesc : context.getString(
                descRes == -1 ? R.string.wdfeedback_header_desc : descRes);
    }

    public void setDescRes(int descRes) {
        this.descRes = descRes;
    }

    /**
     * An unset or empty text falls back to the bundled first-item tip, which needs a non-null
     * context.
     */
    public String getFirstItemText(Context context) {
        return TextUtils.isEmpty(this.firstItemText) ?
                context.getString(R.string.wdfeedback_tip_first_item) : this.firstItemText;
    }

    /**
     * Receives the unread count from loadUnreadCount, or -1 on failure.
     */
    public interface ResultCallback {
        void onResult(int result);
    }

}
