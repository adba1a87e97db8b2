/*
 * Pushes one int or boolean value to every AnimatedStateView tagged with a given propagator inside
 * a view tree. Each propagator takes a distinct tag key from the shared static counter. bind
 * stores the propagator under that key on a view and applies the current value at once. setValue
 * walks breadth-first from the root when the value changes and applies the new value to each view
 * still tagged with that same propagator.
 */
package com.jalnelix.android.lib.keyboard.view.base.tools;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView;
import com.jalnelix.uikit.util.TagUtil;

import java.util.LinkedList;
import java.util.Queue;

public class TaggedViewPropagator {
    /**
     * Incremented before use in each constructor, so the first tag is "1" and no two propagators
     * in a process share a key.
     */
    private static int idCounter = 0;

    public static abstract class IntPropagator {
        /**
         * Public, so assigning it directly skips propagation; setValue is what updates bound
         * views.
         */
        public int value;

        private String tag;
        private View root;
        /**
         * Work queue reused across setValue calls; each walk drains it completely before
         * returning.
         */
        private Queue<View> pending;

        public IntPropagator(View root, int defaultValue) {
            this.value = defaultValue;
            this.tag = String.valueOf(++TaggedViewPropagator.idCounter);

            this.root = root;
            this.pending = new LinkedList<>();
        }

        /**
         * Returns the same view so the call can wrap a view at creation time.
         */
        public AnimatedStateView bind(AnimatedStateView view) {
            TagUtil.setTag(view, tag, this);
            applyValue(view, this.value);
            return view;
        }

        public void setValue(int value) {
            // An unchanged value returns at once, so neither the walk nor applyValue runs.
            if (this.value != value) {
                this.value = value;

                // With a null root the value is stored, but bound views keep their old state until
                // they are bound again.
                if (root != null) {
                    // Walk the view tree breadth-first and update every view bound to this propagator
                    pending.add(root);
                    while (pending.size() > 0) {
                        View view = pending.remove();
                        if (view instanceof ViewGroup) {
                            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                                View child = ((ViewGroup) view).getChildAt(i);
                                if (child != null) {
                                    pending.add(child);
                                }
                            }
                        }
                        // The identity check makes the update reach only views whose tag under
                        // this key is this propagator. Bound views outside the root's subtree are
                        // not reached.
                        if (view instanceof AnimatedStateView && TagUtil.getTag(view, tag) == this) {
                            applyValue((AnimatedStateView) view, this.value);
                        }
                    }
                }
            }
        }

        /**
         * Called once at bind time and again on every change the walk finds; subclasses map the
         * int onto the view.
         */
        protected abstract void applyValue(AnimatedStateView view, int value);
    }

    /**
     * Boolean form of IntPropagator, with the same tagging and tree walk.
     */
    public static abstract class BooleanPropagator {
        public boolean value;

        private String tag;
        private View root;
        private Queue<View> pending;

        public BooleanPropagator(View root, boolean defaultValue) {
            this.value = defaultValue;
            this.tag = String.valueOf(++TaggedViewPropagator.idCounter);

            this.root = root;
            this.pending = new LinkedList<>();
        }

        public AnimatedStateView bind(AnimatedStateView view) {
            TagUtil.setTag(view, tag, this);
            applyValue(view, this.value);
            return view;
        }

        public void setValue(boolean value) {
            if (this.value != value) {
                this.value = value;

                if (root != null) {
                    // Walk the view tree breadth-first and update every view bound to this propagator
                    pending.add(root);
                    while (pending.size() > 0) {
                        View view = pending.remove();
                        if (view instanceof ViewGroup) {
                            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                                View child = ((ViewGroup) view).getChildAt(i);
                                if (child != null) {
                                    pending.add(child);
                                }
                            }
                        }
                        if (view instanceof AnimatedStateView && TagUtil.getTag(view, tag) == this) {
                            applyValue((AnimatedStateView) view, this.value);
                        }
                    }
                }
            }
        }

        /**
         * Called at bind time and for each bound view found after a change.
         */
        protected abstract void applyValue(AnimatedStateView view, boolean value);
    }
}
