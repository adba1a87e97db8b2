/*
 * Stacks the candidates view above the input view in one vertical LinearLayout and hands that
 * layout to the superclass as its only input view, so the two are shown as one view. Both setters
 * are redirected into the group, and each touch-down on it reports onKeyboardTouch(true) before
 * normal dispatch.
 */
package com.jalnelix.sword.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

/**
 * Merges input and candidate view
 */
public abstract class MergeService extends BusinessService {

    private MergeGroup mergeGroup;

    @Override
    public void onCreate() {
        super.onCreate();
        mergeGroup = new MergeGroup(this) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    onKeyboardTouch(true);
                }
                return super.dispatchTouchEvent(ev);
            }
        };
        // super is needed here because this class's setInputView only fills the group.
        super.setInputView(mergeGroup);
    }

    @Override
    public void setCandidatesView(View view) {
        mergeGroup.setCandidatesView(view);
    }

    @Override
    public void setInputView(View view) {
        mergeGroup.setInputView(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The group is detached from its old parent and set again, since a view cannot be added
        // while it still has a parent.
        ViewParent parent = mergeGroup.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mergeGroup);
        }
        super.setInputView(mergeGroup);
    }

    private static class MergeGroup extends LinearLayout {

        private View candidatesView;
        private View inputView;

        public MergeGroup(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        public void setCandidatesView(View view) {
            if (candidatesView != null) {
                removeView(candidatesView);
            }
            candidatesView = view;
            // Index 0 keeps candidates above the input view whatever the call order.
            addView(candidatesView, 0);
        }

        public void setInputView(View view) {
            if (inputView != null) {
                removeView(inputView);
            }
            inputView = view;
            addView(inputView);
        }
    }
}
