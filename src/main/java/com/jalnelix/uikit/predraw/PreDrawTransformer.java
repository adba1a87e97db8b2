/*
 * Feeds a view's on-screen bounds to a RectTransform before each draw pass of the view's tree.
 * attach() registers an instance as the view's attach-state listener. On attach it adds itself as
 * a pre-draw listener of the view tree, and on detach it removes itself; each time, it tells
 * transforms that also implement AttachListener about the change. On every pre-draw it takes a
 * Rect from a static pool, fills it through ViewBounds, passes it to the transform and puts
 * whatever Rect comes back into the pool.
 */
package com.jalnelix.uikit.predraw;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.jalnelix.uikit.util.ViewBounds;

import java.util.LinkedList;
import java.util.Queue;

public class PreDrawTransformer implements View.OnAttachStateChangeListener,
        ViewTreeObserver.OnPreDrawListener
{
    /**
     * A null view or transform is ignored. Instances made here always use skipParent true, so
     * their rects hold screen bounds rather than parent-relative ones.
     */
    public static void attach(View view, RectTransform transform)
    {
        if(view != null && transform != null){
            view.addOnAttachStateChangeListener(new PreDrawTransformer(true, view, transform));
        }
    }

    private static boolean shouldDraw = true;

    /**
     * Prevents double registration: each callback acts only when this flag actually changes state.
     */
    private boolean attached = false;

    private boolean skipParent;

    private View view;

    private RectTransform transform;

    private PreDrawTransformer(boolean skipParent, View view, RectTransform transform){
        this.skipParent = skipParent;
        this.view = view;
        this.transform = transform;
        // A view that is already in a window gets no callback for that past attach, so
        // registration runs here. The view argument is null, which the callback does not read.
        if(android.support.v4.view.ViewCompat.isAttachedToWindow(this.view)){
            onViewAttachedToWindow(null);
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        if(!attached){
            attached = true;
            view.getViewTreeObserver().addOnPreDrawListener(this);
            if(transform instanceof AttachListener){
                ((AttachListener)transform).onAttachChanged(attached);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if(attached){
            attached = false;
            view.getViewTreeObserver().removeOnPreDrawListener(this);
            if(transform instanceof AttachListener){
                ((AttachListener)transform).onAttachChanged(attached);
            }
        }
    }

    @Override
    public boolean onPreDraw() {
        // Reset before every frame; returning true lets the frame draw, while false would cancel
        // it.
        shouldDraw = true;
        // hand the current bounds to the transform, then return the rect it gives back to the pool
        Rect scratch = RectPool.obtainRect(skipParent, view);
        scratch = transform.transform(scratch);
        // The pool receives the Rect the transform returned, which may be a new one it created; a
        // null return is skipped by recycle.
        RectPool.recycle(scratch);
        return shouldDraw;
    }

    public static interface RectTransform{
        public Rect transform(Rect rect);
    }

    public static interface AttachListener extends RectTransform{

        public void onAttachChanged(boolean attach);

    }

    private static class RectPool{
        private static Queue<Rect> rectPool = new LinkedList<>();

        /**
         * Holds the parent's screen bounds during one obtainRect call; being static, it is shared
         * by every call.
         */
        private static Rect scratch = new Rect();

        // Screen bounds of the view, or bounds relative to its parent when the parent is not skipped
        protected static Rect obtainRect(boolean skipParent, View view){
            View parent = null;
            if(!skipParent){
                ViewParent p = view.getParent();
                if(p instanceof View){
                    parent = (View)p;
                }
            }
            Rect wrapper = null;
            if(parent == null){
                if(rectPool.size() > 0){
                    wrapper = rectPool.remove();
                }else{
                    wrapper = new Rect();
                }
                ViewBounds.getScreenBounds(view, wrapper);
            }else{
                ViewBounds.getScreenBounds(parent, scratch);
                if(rectPool.size() > 0){
                    wrapper = rectPool.remove();
                }else{
                    wrapper = new Rect();
                }
                ViewBounds.getScreenBounds(view, wrapper);
                // Shifts by the parent's top-left corner: a view at (150,300)-(250,400) with its
                // parent at (100,200) gives (50,100)-(150,200).
                wrapper.set(wrapper.left-scratch.left, wrapper.top-scratch.top,
                        wrapper.right-scratch.left, wrapper.bottom-scratch.top);
            }

            return wrapper;
        }

        protected static void recycle(Rect rect){
            if(rect != null){
                rectPool.add(rect);
            }
        }
    }

}
