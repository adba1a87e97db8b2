/*
 * Hosts the navigation, candidate and association views in one FrameLayout and lets a subclass
 * decide how each reacts. setBarType hands this container to the one view chosen by type and null
 * to the others. While attached, a global layout listener pushes isHigher() to children
 * implementing HigherListener on every layout pass. dispatchToBarChild walks up from any view to
 * find which of the three bar views it sits in and calls the matching abstract handler.
 */
package com.jalnelix.android.lib.keyboard.view.candidates;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.keyboard.view.base.TouchLayout;
import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView;
import com.jalnelix.android.lib.keyboard.view.candidates.view.AssociationView;
import com.jalnelix.android.lib.keyboard.view.candidates.view.CandidateView;
import com.jalnelix.android.lib.keyboard.view.candidates.view.NavigationView;

/**
 * 各种功能栏
 * 标签、候选词等的容器
 */

public abstract class BarView extends FrameLayout{
    private NavigationView navigationView;
    private CandidateView candidateView;
    private AssociationView associationView;

    public BarView(Context context) {
        super(context);
        navigationView = new NavigationView(context);
        candidateView = new CandidateView(context);
        associationView = new AssociationView(context);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            // Guards against adding or removing the layout listener twice for one attach/detach
            // cycle.
            private boolean attached = false;

            @Override
            public void onViewAttachedToWindow(View v) {
                if(!attached) {
                    attached = true;
                    getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if(attached) {
                    attached = false;
                    getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                }
            }

            private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Computed once per layout pass and sent only to direct children, not deeper
                    // descendants.
                    boolean higher = isHigher();
                    for(int i=0;i<getChildCount();i++){
                        View child = getChildAt(i);
                        if(child instanceof HigherListener){
                            ((HigherListener) child).setHigher(higher);
                        }
                    }
                }
            };
        });
    }

    protected abstract boolean isHigher();

    protected abstract boolean onNavigation(String action, String data);

    protected abstract boolean onCandidate(String action, String data);

    protected abstract boolean onAssociation(String action, String data);

    /**
     * Any type other than 1, 2 or 3 gives all three views a null container.
     */
    public void setBarType(int type){
        TouchLayout.refreshTouch(this);
        AnimatedStateView.cancelAnimationsInTree(this);
        boolean showNavigation = false, showCandidate = false, showAssociation = false;
        // 1: 导航栏, 2: 候选词, 3: 联想词
        switch (type){
            case 1:
                showNavigation = true;
                break;
            case 2:
                showCandidate = true;
                break;
            case 3:
                showAssociation = true;
                break;
        }
        navigationView.setContainer(showNavigation?this:null);
        candidateView.setContainer(showCandidate?this:null);
        associationView.setContainer(showAssociation?this:null);
    }

    public NavigationView getNavigationView() {
        return navigationView;
    }

    public CandidateView getCandidateView() {
        return candidateView;
    }

    public AssociationView getAssociationView() {
        return associationView;
    }

    /**
     * Climbs parent by parent; the nearest BarView that owns the climbing view as one of its three
     * bar views handles the action. A BarView child that is none of them does not stop the climb.
     * Returns false once a parent is not a View or is null.
     */
    public static boolean dispatchToBarChild(View child, String action, String data) {
        while (child!=null){
            ViewParent parent = child.getParent();
            if(parent instanceof BarView){
                if(child == ((BarView) parent).navigationView){
                    return ((BarView) parent).onNavigation(action, data);
                }else if(child == ((BarView) parent).candidateView){
                    return ((BarView) parent).onCandidate(action, data);
                }else if(child == ((BarView) parent).associationView){
                    return ((BarView) parent).onAssociation(action, data);
                }
            }
            child = parent instanceof View?(View) parent:null;
        }
        return false;
    }

    public interface HigherListener{
        void setHigher(boolean higher);
    }

}
