/*
 * Keeps two pieces of state: whether onInit has run, which destroy resets so a later create runs
 * it again, and which user's data is on screen. resume always creates first, so a panel shown
 * without an explicit create still gets onInit before any other hook. When the parent leaves the
 * height open, the panel fixes it at 220 dp times getHeightRatio. Scale and orientation changes
 * both lead to adjustLayout, which by default only asks for a new layout.
 */
package com.jalnelix.sword.keyboard.view.frame.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.android.lib.keyboard.util.RefreshDispatcher;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.view.TouchLayout;
import com.jalnelix.sword.keyboard.ControlService;

/**
 * Base of the keyboard's tool panels. The keyboard (through ControlService and the layout
 * stacks) or a hosting activity (create/resume/pause/destroy) drives it; panels override the
 * hooks: onInit once, onLoginChanged on the first showing and whenever the signed-in user has
 * changed since (after onClearData when another user was shown before), onShow on each showing,
 * onDestroy at the end.
 */
public class WDIMELayout extends TouchLayout implements ControlService.ViewLifecycle {
    public static final int BACKGROUND_COLOR = 0xFFF4F5F7;
    /**
     * Height of a panel at ratio 1 (the keyboard area), in dp.
     */
    private static final int PANEL_HEIGHT_DP = 220;

    private boolean created = false;
    /**
     * Null until the first resume, then the id last shown, with "" when signed out, so signing in
     * or out also counts as a change.
     */
    private String shownUserId;

    public WDIMELayout(Context context) {
        super(context);
        // Registering with the scale notifier makes a scale change run adjustLayout with the
        // current orientation.
        UiScale.notifier.bindToView(this, new RefreshDispatcher.Refreshable() {
            @Override
            protected void refresh() {
                adjustLayout(UiScale.isPortrait(getContext()));
            }
        });
    }

    public void create() {
        if (!created) {
            created = true;
            onInit();
        }
    }

    public void resume() {
        create();
        String userId = getUserId();
        // The first resume runs only onLoginChanged. Later, a different id runs onClearData and
        // then onLoginChanged, while the same user returning runs neither.
        if (shownUserId == null || !shownUserId.equals(userId)) {
            if (shownUserId != null) {
                onClearData();
            }
            shownUserId = userId;
            onLoginChanged(WDIMELoginManager.isLoggedIn());
        }
        onShow();
    }

    public void pause() {
    }

    public void destroy() {
        // A destroy without an earlier create does nothing, and a second destroy is ignored.
        if (created) {
            created = false;
            onDestroy();
        }
    }

    @Override
    public void onViewCreated() {
        create();
    }

    @Override
    public void onViewShown() {
        resume();
    }

    @Override
    public void onViewHidden() {
        pause();
    }

    @Override
    public void onViewDestroyed() {
        destroy();
    }

    protected void onInit() {
    }

    protected void onLoginChanged(boolean login) {
    }

    protected void onClearData() {
    }

    public void onShow() {
    }

    public void onDestroy() {
    }

    /**
     * The signed-in user's id, or "" when signed out.
     */
    protected String getUserId() {
        String userId = WDIMELoginManager.isLoggedIn() ? WDIMELoginManager.getUserId() : null;
        return userId == null ? "" : userId;
    }

    protected boolean isLandscape() {
        return !UiScale.isPortrait(getContext());
    }

    /**
     * Called with true for portrait when the keyboard's scale or orientation changes; the layout
     * measures itself again at the new height.
     */
    public void adjustLayout(boolean portrait) {
        requestLayout();
    }

    /**
     * Panel height as a share of the keyboard area's height.
     */
    protected float getHeightRatio() {
        return 1f;
    }

    protected void onDisplayChanged(boolean show) {
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Becoming visible or hidden in the window is passed to onDisplayChanged for panels to
        // override.
        onDisplayChanged(visibility == View.VISIBLE);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayout(UiScale.isPortrait(getContext()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only a height the parent doesn't fix is replaced; an EXACTLY height is kept. At density
        // 2 and ratio 0.5 the panel measures 220 × 2 × 0.5 = 220 px.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = (int) (PANEL_HEIGHT_DP * getResources().getDisplayMetrics().density * getHeightRatio());
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
