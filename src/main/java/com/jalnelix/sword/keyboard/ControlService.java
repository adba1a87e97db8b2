/*
 * Switches the input and candidates areas between views kept by integer key, creating each view on
 * first request and reusing it afterwards. showInputView and showCandidatesView only queue a
 * request. processQueue drains the queue only while the window is attached and no switch is
 * running, so requests made while hidden or from inside a lifecycle callback wait. ViewLifecycle
 * views are told when they are created, shown, hidden and destroyed. A configuration change drops
 * TransientView views, and onDestroy drops all of them.
 */
package com.jalnelix.sword.keyboard;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 输入法视图管理服务
 * 负责切换输入法视图以及生命周期通知
 */

public abstract class ControlService extends EditService {
    /**
     * True from onWindowShown until onWindowHidden or onDestroy; requests only queue while it is
     * false.
     */
    private boolean attached = false;
    /**
     * Guards against re-entry: a show request made from a lifecycle callback during a switch is
     * queued and picked up by the running loop.
     */
    private boolean switching = false;
    /**
     * Key of the view each area now shows, or null after hide, destroy or a configuration change,
     * so the next request shows a view again even for the same key.
     */
    private Integer currentCandidatesKey;
    private Integer currentInputKey;

    /**
     * Requests in order: true for candidates, false for input, paired with the key.
     */
    private ArrayList<Pair<Boolean, Integer>> pendingActions = new ArrayList<>();
    /**
     * Cached views by key; an entry stays until destroy, or a configuration change for
     * TransientView views.
     */
    private HashMap<Integer, View> candidatesViews = new HashMap<>();
    private HashMap<Integer, View> inputViews = new HashMap<>();

    public View findInputView(int type) {
        return inputViews.get(type);
    }

    protected void showCandidatesView(int key) {
        pendingActions.add(new Pair<>(true, key));
        processQueue();
    }

    protected void showInputView(int key) {
        pendingActions.add(new Pair<>(false, key));
        processQueue();
    }

    private void processQueue() {
        if (!attached || switching) return;

        switching = true;

        while (pendingActions.size() > 0) {
            Pair<Boolean, Integer> pair = pendingActions.remove(0);
            boolean isCandidates = pair.first;
            int key = pair.second;

            if (isCandidates) {
                // A request for the key already shown is dropped, so the same key queued twice
                // switches once.
                if (currentCandidatesKey != null && currentCandidatesKey == key)
                {
                    continue;
                }

                View current = currentCandidatesKey != null ? candidatesViews.get(currentCandidatesKey) : null;

                if (current instanceof ViewLifecycle) {
                    ((ViewLifecycle) current).onViewHidden();
                }

                currentCandidatesKey = key;
                View next = candidatesViews.get(currentCandidatesKey);

                // A new view gets onViewCreated before it is set; a cached one is first detached
                // from its old parent, since a view can have only one parent.
                if (next == null) {
                    next = createCandidatesView(currentCandidatesKey);
                    candidatesViews.put(currentCandidatesKey, next);

                    if (next instanceof ViewLifecycle) {
                        ((ViewLifecycle) next).onViewCreated();
                    }
                } else {
                    ViewParent parent = next.getParent();

                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(next);
                    }
                }

                // The old view hears onViewHidden before the key changes, and the new one hears
                // onViewShown after it is handed to the window; the input branch below follows the
                // same steps.
                setCandidatesView(next);

                if (next instanceof ViewLifecycle) {
                    ((ViewLifecycle) next).onViewShown();
                }
            } else {
                if (currentInputKey != null && currentInputKey == key) {
                    continue;
                }

                View current = currentInputKey != null ? inputViews.get(currentInputKey) : null;

                if (current instanceof ViewLifecycle) {
                    ((ViewLifecycle) current).onViewHidden();
                }

                currentInputKey = key;
                View next = inputViews.get(currentInputKey);

                if (next == null) {
                    next = createInputView(currentInputKey);
                    inputViews.put(currentInputKey, next);

                    if (next instanceof ViewLifecycle) {
                        ((ViewLifecycle) next).onViewCreated();
                    }
                } else {
                    ViewParent parent = next.getParent();

                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(next);
                    }
                }

                setInputView(next);

                if (next instanceof ViewLifecycle) {
                    ((ViewLifecycle) next).onViewShown();
                }
            }
        }

        switching = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Blocks processQueue for the whole change, so a request made meanwhile waits for the run
        // at the end.
        switching = true;

        View candidates = currentCandidatesKey != null ? candidatesViews.get(currentCandidatesKey) : null;

        if (candidates instanceof ViewLifecycle) {
            ((ViewLifecycle) candidates).onViewHidden();
        }

        // Clearing the key makes the next request show a view even if it is the same key.
        currentCandidatesKey = null;

        View input = currentInputKey != null ? inputViews.get(currentInputKey) : null;

        if (input instanceof ViewLifecycle) {
            ((ViewLifecycle) input).onViewHidden();
        }

        currentInputKey = null;

        super.onConfigurationChanged(newConfig);

        ArrayList<Integer> keys = new ArrayList<>();
        keys.addAll(candidatesViews.keySet());

        // Loops over a copy of the keys because entries are removed from the map inside the loop.
        for (Integer key : keys) {
            candidates = candidatesViews.get(key);

            // Only TransientView views are destroyed and rebuilt on the next request; the rest
            // stay cached and are reattached.
            if (candidates instanceof TransientView) {
                if (candidates instanceof ViewLifecycle) {
                    ((ViewLifecycle) candidates).onViewDestroyed();
                }
                candidatesViews.remove(key);
            }
        }

        keys.clear();
        keys.addAll(inputViews.keySet());

        for (Integer key : keys) {
            input = inputViews.get(key);

            if (input instanceof TransientView) {
                if (input instanceof ViewLifecycle) {
                    ((ViewLifecycle) input).onViewDestroyed();
                }
                inputViews.remove(key);
            }
        }

        switching = false;

        // If attached, queued requests now run and onStateChanged queues the subclass's defaults;
        // e.g. BusinessService asks for keys 0 and 0, which switch because the current keys are
        // null.
        processQueue();
        onStateChanged();
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        // Set after the superclass call and before the queue runs, so requests made while hidden
        // apply now, followed by the default state.
        attached = true;
        processQueue();
        onStateChanged();
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        // Hides the current views and forgets their keys but keeps the cache and any queued
        // requests for the next show.
        attached = false;
        switching = true;

        View candidates = currentCandidatesKey != null ? candidatesViews.get(currentCandidatesKey) : null;

        if (candidates instanceof ViewLifecycle) {
            ((ViewLifecycle) candidates).onViewHidden();
        }

        currentCandidatesKey = null;

        View input = currentInputKey != null ? inputViews.get(currentInputKey) : null;

        if (input instanceof ViewLifecycle) {
            ((ViewLifecycle) input).onViewHidden();
        }

        currentInputKey = null;

        switching = false;
    }

    @Override
    public void onDestroy() {
        // The superclass runs first. Then each current view is told it is hidden, and every cached
        // view is removed and told it is destroyed; the queue is left as it is.
        super.onDestroy();
        attached = false;
        switching = true;

        View candidates = currentCandidatesKey != null ? candidatesViews.get(currentCandidatesKey) : null;

        if (candidates instanceof ViewLifecycle) {
            ((ViewLifecycle) candidates).onViewHidden();
        }

        currentCandidatesKey = null;

        View input = currentInputKey != null ? inputViews.get(currentInputKey) : null;

        if (input instanceof ViewLifecycle) {
            ((ViewLifecycle) input).onViewHidden();
        }

        currentInputKey = null;

        ArrayList<Integer> keys = new ArrayList<>();
        keys.addAll(candidatesViews.keySet());

        for (Integer key : keys) {
            candidates = candidatesViews.remove(key);

            if (candidates instanceof ViewLifecycle) {
                ((ViewLifecycle) candidates).onViewDestroyed();
            }
        }

        keys.clear();
        keys.addAll(inputViews.keySet());

        for (Integer key : keys) {
            input = inputViews.remove(key);

            if (input instanceof ViewLifecycle) {
                ((ViewLifecycle) input).onViewDestroyed();
            }
        }

        switching = false;
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        // Never fullscreen, whatever the screen size.
        return false;
    }

    @Override
    public void onComputeInsets(InputMethodService.Insets outInsets) {
        super.onComputeInsets(outInsets);

        if (!isFullscreenMode()) {
            // Outside fullscreen the app's content area ends at the top of everything visible,
            // candidates area included.
            outInsets.contentTopInsets = outInsets.visibleTopInsets;
        }
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
        // The candidates area is shown on each input view start and hidden when input finishes.
        setCandidatesViewShown(true);
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        setCandidatesViewShown(false);
    }

    protected abstract View createInputView(int type);

    protected abstract View createCandidatesView(int type);

    public interface ViewLifecycle {
        void onViewCreated();

        void onViewShown();

        void onViewHidden();

        void onViewDestroyed();
    }

    /**
     * Marker only: views implementing it are dropped after a configuration change and rebuilt on
     * the next request.
     */
    public interface TransientView {

    }

    /**
     * Called after each window show and configuration change, so the subclass can queue its
     * default views.
     */
    public abstract void onStateChanged();
}
