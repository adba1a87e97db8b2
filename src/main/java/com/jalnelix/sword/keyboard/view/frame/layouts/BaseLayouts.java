/*
 * Keeps a stack of child views whose top entry is the active one, and sends lifecycle callbacks
 * through it. showView and hideView append requests to a FIFO queue that processQueue drains in
 * order. The dispatching flag makes any show or hide call made from inside a callback join the
 * queue and run after the current request finishes, rather than running nested. The layout's own
 * lifecycle gates the work: onViewCreated and onViewDestroyed set whether views can be added at
 * all. onViewShown and onViewHidden set whether the top view receives shown and hidden callbacks.
 */
package com.jalnelix.sword.keyboard.view.frame.layouts;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.sword.common.view.TouchLayout;
import com.jalnelix.sword.keyboard.ControlService;

import java.util.ArrayList;

/**
 * Simple implementation of a layout within the board, handling the
 * attach/detach interface.  Acts as a stack of views.
 */
public class BaseLayouts extends TouchLayout implements ControlService.TransientView, ControlService.ViewLifecycle {
    /**
     * Set by onViewCreated and cleared by onViewDestroyed; a show request processed while this is
     * false is dropped, not kept for later.
     */
    private boolean attached = false;
    /**
     * True between onViewShown and onViewHidden; only then do stacked views get
     * onViewShown/onViewHidden.
     */
    private boolean activated = false;
    /**
     * Reentrancy guard: while true, processQueue returns at once and the outer loop picks up newly
     * queued requests.
     */
    private boolean dispatching = false;
    /**
     * Requests in arrival order; first is true for show, false for hide.
     */
    private ArrayList<Pair<Boolean, View>> pending = new ArrayList<Pair<Boolean, View>>();
    /**
     * Stack order: the last element is the top, active view.
     */
    private ArrayList<View> visibleViews = new ArrayList<View>();

    public BaseLayouts(Context context) {
        super(context);
    }

    public BaseLayouts(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseLayouts(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showView(View view) {
        if (view != null) {
            view.setClickable(true);
        }
        pending.add(new Pair<Boolean, View>(true, view));
        processQueue();
    }

    public void hideView(View view) {
        pending.add(new Pair<Boolean, View>(false, view));
        processQueue();
    }

    /**
     * Drains the queue one request at a time, so requests queued by callbacks run after the
     * request that triggered them.
     */
    private void processQueue() {
        if (!dispatching) {
            dispatching = true;
            while (pending.size() > 0) {
                Pair<Boolean, View> pair = pending.remove(0);
                boolean showing = pair.first;
                View view = pair.second;
                if (showing) {
                    // A view already in the stack is not added twice, and a show while detached is
                    // discarded.
                    if (attached && !visibleViews.contains(view)) {
                        // Snapshot of activated taken before any callback runs, so the shown call
                        // below matches the hidden call made to the previous top.
                        final boolean lifecycle = activated;
                        View active = null;
                        // The old top is hidden before the new view is created, so at most one
                        // view is shown at a time.
                        if (lifecycle) {
                            if (visibleViews.size() > 0) {
                                active = visibleViews.get(visibleViews.size() - 1);
                            }
                            if (active instanceof ControlService.ViewLifecycle) {
                                ((ControlService.ViewLifecycle) active).onViewHidden();
                            }
                        }
                        if (view instanceof ControlService.ViewLifecycle) {
                            ((ControlService.ViewLifecycle) view).onViewCreated();
                        }
                        // The order is created, then added to the stack and the view tree, then
                        // shown.
                        visibleViews.add(view);
                        addView(view);
                        if (lifecycle && view instanceof ControlService.ViewLifecycle) {
                            ((ControlService.ViewLifecycle) view).onViewShown();
                        }
                    }
                } else {
                    if (visibleViews.contains(view)) {
                        // Only removing the top view while activated counts as hidden. For
                        // example, with stack [A, B] hiding B calls B.onViewHidden,
                        // B.onViewDestroyed, then A.onViewShown. Hiding A instead calls only
                        // A.onViewDestroyed.
                        final boolean hidden = activated && visibleViews.indexOf(view) == visibleViews.size() - 1;
                        if (hidden && view instanceof ControlService.ViewLifecycle) {
                            ((ControlService.ViewLifecycle) view).onViewHidden();
                        }
                        visibleViews.remove(view);
                        removeView(view);
                        if (view instanceof ControlService.ViewLifecycle) {
                            ((ControlService.ViewLifecycle) view).onViewDestroyed();
                        }
                        // The view now exposed on top is shown, so the top stays shown while
                        // activated.
                        if (hidden) {
                            View active = null;
                            if (visibleViews.size() > 0) {
                                active = visibleViews.get(visibleViews.size() - 1);
                            }
                            if (active instanceof ControlService.ViewLifecycle) {
                                ((ControlService.ViewLifecycle) active).onViewShown();
                            }
                        }
                    }
                }
            }
            dispatching = false;
        }
    }

    @Override
    public void onViewCreated() {
        attached = true;
    }

    @Override
    public void onViewShown() {
        activated = true;
        // Guarded so a show or hide issued by the child's callback is queued and then handled by
        // the processQueue call at the end.
        dispatching = true;
        View active = null;
        if (visibleViews.size() > 0) {
            active = visibleViews.get(visibleViews.size() - 1);
        }
        if (active instanceof ControlService.ViewLifecycle) {
            ((ControlService.ViewLifecycle) active).onViewShown();
        }
        dispatching = false;
        processQueue();
    }

    @Override
    public void onViewHidden() {
        activated = false;
        dispatching = true;
        View active = null;
        if (visibleViews.size() > 0) {
            active = visibleViews.get(visibleViews.size() - 1);
        }
        if (active instanceof ControlService.ViewLifecycle) {
            ((ControlService.ViewLifecycle) active).onViewHidden();
        }
        dispatching = false;
        processQueue();
    }

    @Override
    public void onViewDestroyed() {
        attached = false;
        dispatching = true;
        // Pops from the top down, so views are destroyed in the reverse order of being shown.
        while (visibleViews.size() > 0) {
            View view = visibleViews.remove(visibleViews.size() - 1);
            if (view instanceof ControlService.ViewLifecycle) {
                ((ControlService.ViewLifecycle) view).onViewDestroyed();
            }
        }
        dispatching = false;
        processQueue();
    }
}
