/*
 * Builds a VIEW intent from a url and the builder's settings, passes it through the shared
 * interceptors, then resolves it. Resolution looks inside this app first and then, unless
 * noFallback was called, anywhere on the device. toUri starts the result, using the request code
 * and transition when the context is an Activity. intentForUri only resolves and skips the
 * interceptors. Each Nav serves one navigation, while interceptors and the transition are static
 * and apply to all.
 */
package com.fenvolin.nav;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's router: a url (vdsword://kd/&lt;path&gt;, http(s) links) is turned into a VIEW intent and
 * resolved through the manifest's intent filters, the app's own screens first.
 */
public class Nav {

    /** Sees each intent before it is started; false stops the navigation. */
    public interface Interceptor {
        boolean intercept(Intent intent);
    }

    /**
     * Static and never cleared: an interceptor added once sees every later toUri call, in the
     * order it was added.
     */
    private static final List<Interceptor> interceptors = new ArrayList<>();
    /**
     * A value of 0 for both means no override; both are set together through setTransition.
     */
    private static int enterAnim;
    private static int exitAnim;

    private final Context context;
    private int flags;
    private Bundle extras;
    private String category;
    private String referrer;
    /**
     * -1 means startActivity. Any value of 0 or more uses startActivityForResult, but only when
     * the context is an Activity.
     */
    private int requestCode = -1;
    private boolean fallback = true;

    private Nav(Context context) {
        this.context = context;
    }

    public static Nav from(Context context) {
        return new Nav(context);
    }

    public static void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    public static void setTransition(int enter, int exit) {
        enterAnim = enter;
        exitAnim = exit;
    }

    public Nav withFlags(int flags) {
        // Flags accumulate, so withFlags(A).withFlags(B) sets A | B.
        this.flags |= flags;
        return this;
    }

    public Nav withExtras(Bundle extras) {
        if (this.extras == null) {
            this.extras = new Bundle();
        }
        // Bundles merge, and a later key replaces an earlier one of the same name.
        this.extras.putAll(extras);
        return this;
    }

    /** An intent category the target's filter must hold. */
    public Nav withCategory(String category) {
        this.category = category;
        return this;
    }

    public Nav withReferrer(String referrer) {
        this.referrer = referrer;
        return this;
    }

    public Nav forResult(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** Only the app's own screens: no other app is asked to handle the url. */
    public Nav noFallback() {
        this.fallback = false;
        return this;
    }

    private Intent buildIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // CATEGORY_DEFAULT is needed because resolve matches with MATCH_DEFAULT_ONLY.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (category != null) {
            intent.addCategory(category);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (referrer != null) {
            intent.putExtra("referrer", referrer);
        }
        intent.addFlags(flags);
        return intent;
    }

    private Intent resolve(Intent intent) {
        PackageManager pm = context.getPackageManager();
        // Limiting the query to this package first makes the app's own filters win over other
        // apps'. On a match the class is set, which makes the intent explicit.
        intent.setPackage(context.getPackageName());
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null && info.activityInfo != null) {
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            return intent;
        }
        // The package is cleared so the fallback query looks across all apps.
        intent.setPackage(null);
        if (fallback && pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            return intent;
        }
        return null;
    }

    /** The intent that would open the url, or null when nothing handles it. */
    public Intent intentForUri(String url) {
        if (url == null) {
            return null;
        }
        return resolve(buildIntent(url));
    }

    /** Opens the url; false when nothing handles it or an interceptor stops it. */
    public boolean toUri(String url) {
        if (url == null) {
            return false;
        }
        Intent intent = buildIntent(url);
        // Interceptors see the intent before resolution, with no package or class set. Any change
        // they make carries into resolve.
        for (Interceptor interceptor : interceptors) {
            if (!interceptor.intercept(intent)) {
                return false;
            }
        }
        intent = resolve(intent);
        if (intent == null) {
            return false;
        }
        try {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (requestCode >= 0) {
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivity(intent);
                }
                if (enterAnim != 0 || exitAnim != 0) {
                    activity.overridePendingTransition(enterAnim, exitAnim);
                }
            } else {
                // A context that is not an Activity has no task of its own, so NEW_TASK is
                // required. The request code and transition are not used here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
