package com.jalnelix.android.lib.keyboard.view.base.tools;

import android.view.View;

import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;
import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.android.lib.keyboard.util.RefreshDispatcher;

/**
 * Binds views that implement WindowStateListener to the UiScale and SkinUtil registries so they
 * receive scale and skin notifications with the current portrait flag.
 */
public class AttachStateBinder {
    public interface WindowStateListener {
        void onScaleChanged(boolean portrait);
        void onSkinChanged(boolean portrait);
    }

    private static abstract class AttachStateListener extends RefreshDispatcher.Refreshable implements View.OnAttachStateChangeListener {
        protected View view;
        protected boolean refreshed;
        protected boolean cachedPortrait;

        public AttachStateListener(View view) {
            this.view = view;
            this.refreshed = false;
            // The initial cached flag comes from UiScale.isPortrait; attach-time comparisons use
            // the same call, so the cache stays consistent with it.
            this.cachedPortrait = UiScale.isPortrait(this.view.getContext());
        }

        @Override
        public void onViewAttachedToWindow(View view) {
            // Catch up with an orientation change that happened while the view was detached
            if (cachedPortrait != UiScale.isPortrait(this.view.getContext())) {
                // Toggling rather than reassigning works because the value is boolean and was just
                // found to differ.
                cachedPortrait = !cachedPortrait;
                // Before the first refresh no notification is sent, since refresh itself delivers
                // the current state.
                if (refreshed) {
                    onStateChanged();
                }
            }
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
        }

        @Override
        protected void refresh() {
            // The first refresh marks the listener live; after that, attach-time catch-ups may
            // notify the view.
            this.refreshed = true;
            onStateChanged();
        }

        protected abstract void onStateChanged();
    }

    public static void bind(View view) {
        if (view instanceof WindowStateListener) {
            // Two separate listeners are registered, one per registry, each holding its own cached
            // flag.
            UiScale.notifier.bindToView(view, new AttachStateListener(view) {
                @Override
                protected void onStateChanged() {
                    if (view instanceof WindowStateListener) {
                        ((WindowStateListener) view).onScaleChanged(cachedPortrait);
                    }
                }
            });
            SkinUtil.notifier.bindToView(view, new AttachStateListener(view) {
                @Override
                protected void onStateChanged() {
                    if (view instanceof WindowStateListener) {
                        ((WindowStateListener) view).onSkinChanged(cachedPortrait);
                    }
                }
            });
        }
    }
}
