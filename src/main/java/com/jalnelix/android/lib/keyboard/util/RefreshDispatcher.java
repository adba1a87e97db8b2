/*
 * Components join through register, either directly or through bindToView while a view is
 * attached. They are refreshed at once if they have not yet seen the current generation. advance
 * raises the counter and refreshes each listed component whose stored generation is behind, so a
 * component registered twice still refreshes only once per advance.
 */
package com.jalnelix.android.lib.keyboard.util;

import android.support.v4.view.ViewCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a generation counter; registered components are refreshed once
 * whenever it advances.
 */
public class RefreshDispatcher {

    private List<Refreshable> listeners;
    private int generation;

    public RefreshDispatcher() {
        generation = 0;
        listeners = new ArrayList<>();
    }

    public abstract static class Refreshable {

        protected abstract void refresh();

        /**
         * Starts at -1, below the dispatcher's starting value of 0, so a new component refreshes
         * on its first register.
         */
        private int generation = -1;

    }

    /**
     * Add to the host view, for the duration it is attached.
     */
    public void bindToView(View view, final Refreshable refreshable) {
        // The attached flag ignores repeated callbacks, so register and unregister run once per
        // attach cycle. A Refreshable that is also an attach listener gets its attach callback
        // before its first refresh, and its detach callback after it has left the list.
        final View.OnAttachStateChangeListener listener = new View.OnAttachStateChangeListener() {

            private boolean attached = false;

            @Override
            public void onViewAttachedToWindow(View v) {
                if (!attached) {
                    attached = true;
                    if (refreshable instanceof View.OnAttachStateChangeListener) {
                        ((View.OnAttachStateChangeListener) refreshable).onViewAttachedToWindow(v);
                    }
                    register(refreshable);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (attached) {
                    attached = false;
                    unregister(refreshable);
                    if (refreshable instanceof View.OnAttachStateChangeListener) {
                        ((View.OnAttachStateChangeListener) refreshable).onViewDetachedFromWindow(v);
                    }
                }
            }
        };
        // Handles a view that is already attached, since the listener alone would wait for the
        // next attach.
        if (ViewCompat.isAttachedToWindow(view)) {
            listener.onViewAttachedToWindow(view);
        }
        view.addOnAttachStateChangeListener(listener);
    }

    public void register(Refreshable refreshable) {
        if (refreshable != null) {
            if (refreshable.generation < generation) {
                refreshable.refresh();
                refreshable.generation = generation;
            }
            listeners.add(refreshable);
        }
    }

    /**
     * Removes every registration of the given component.
     */
    public void unregister(Refreshable refreshable) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i) == refreshable) {
                listeners.remove(i);
            }
        }
    }

    public void advance() {
        generation++;
        // Iterates over a copy, so a refresh may register or unregister components without
        // breaking the loop.
        List<Refreshable> listeners = new ArrayList<>();
        listeners.addAll(this.listeners);
        for (Refreshable refreshable : listeners) {
            if (refreshable.generation < generation) {
                refreshable.refresh();
                refreshable.generation = generation;
            }
        }
    }

}
