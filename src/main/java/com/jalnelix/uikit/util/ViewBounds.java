/*
 * Computes a view's rectangle in screen coordinates from getLocationOnScreen and the view's size.
 * Once enableScaleAware() has been called, the size is also multiplied by the scale factors of the
 * view and of each of its ancestors.
 */
package com.jalnelix.uikit.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import java.util.LinkedList;
import java.util.Queue;

public class ViewBounds
{
    private static boolean scaleAware = false;

    public static void enableScaleAware(){
        scaleAware = true;
    }

    /**
     * Reused by every call, so calls are meant to come from one thread at a time.
     */
    private static int[] screenLocation = new int[2];

    private static Queue<Rect> rectPool = new LinkedList<>();

    public static Rect getScreenBounds(View view){
        return getScreenBounds(view, new Rect());
    }

    public static Rect getScreenBounds(View view, Rect rect){
        view.getLocationOnScreen(screenLocation);
        float width = view.getWidth(), height = view.getHeight();
        if(scaleAware){
            // apply the scale of the view and of every ancestor
            do{
                width *= view.getScaleX();
                height *= view.getScaleY();
                ViewParent parent = view.getParent();
                if(parent instanceof View){
                    view = ((View)parent);
                }else{
                    view = null;
                }
            }while(view != null);
        }
        // Size is truncated to int after scaling: width 100 with scaleX 0.5 on the view and 3 on
        // its parent gives 150.
        rect.set(screenLocation[0], screenLocation[1], (int)width+screenLocation[0], (int)height+screenLocation[1]);
        return rect;
    }

}
