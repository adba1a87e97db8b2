/*
 * A pass-through activity that always finishes in onCreate after handing off. It either launches
 * another app through AndroidUtils, or routes a URL starting with "kdweidian" through Nav when the
 * target package is installed, or else opens the market page for that package. An intent without a
 * usable URL just closes it.
 */
package com.jalnelix.sword.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenvolin.compat.UrlBaseActivity;
import com.fenvolin.nav.Nav;

public class WDIMEJumpActivity extends UrlBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
            return;
        }
        // This flag is checked first and wins over any real_jump_url in the same intent.
        if (Boolean.valueOf(getIntent().getBooleanExtra("jump_to_qualator_app", false))) {
            AndroidUtils.launchQualatorSeller(this);
            finish();
            return;
        }
        String realJumpUrl = getIntent().getStringExtra("real_jump_url");
        // Only URLs beginning with "kdweidian" are forwarded; any other value, including a missing
        // extra, is dropped without a message.
        if (TextUtils.isEmpty(realJumpUrl) || !realJumpUrl.startsWith("kdweidian")) {
            finish();
            return;
        }
        if (AndroidUtils.isPackageInstalled(this, "com.fenvolin.weishop")) {
            launchUrl(this, realJumpUrl);
            finish();
        } else {          
            Toast.makeText(this, "检测到您未安装微店卖家版，请前往应用市场安装", Toast.LENGTH_SHORT).show();
            try {
                Uri uri = Uri.parse(String.format("market://details?id=%s", "com.fenvolin.weishop"));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, "您没有安装应用市场", Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    /**
     * Returns false if no Nav was built or routing failed; onCreate ignores the result and
     * finishes either way.
     */
    private boolean launchUrl(Context context, String url) {
        Nav nav = buildNav(context, url, null, null, null, null, null);
        return nav != null && nav.toUri(url);
    }

    /**
     * Applies only the options that are non-null. launchUrl passes null for all of them, so only
     * the new-task flag for a non-Activity context and the transition take effect. A null context
     * gives null.
     */
    public Nav buildNav(Context context, String url, String referrer, Integer enterAnim, Integer exitAnim, Bundle bundle, Integer requestCode) {
        if (context == null) {
            return null;
        }
        Nav nav = Nav.from(context);
        if (!(context instanceof Activity)) {
            nav.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (enterAnim != null) {
            nav.withFlags(enterAnim.intValue());
        }
        if (exitAnim != null) {
            nav.withFlags(exitAnim.intValue());
        }
        if (bundle != null) {
            nav.withExtras(bundle);
        }
        if (requestCode != null) {
            nav.forResult(requestCode.intValue());
        }
        if (referrer != null) {
            nav.withReferrer(referrer);
        }
        // Static call on Nav rather than on this nav instance.
        Nav.setTransition(JumpNavigator.defaultAnimations[0], JumpNavigator.defaultAnimations[1]);
        return nav;
    }
}
