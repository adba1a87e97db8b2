/*
 * Stores key-value pairs on a view through its single tag slot by placing a private HashMap
 * subclass there. Callers may pass a View, Window, Activity, Dialog or either kind of Fragment,
 * and findView resolves each to a concrete view, usually a window's decor view. Because the map
 * type is private, an instanceof check tells a map set here apart from any other tag.
 */
package com.jalnelix.uikit.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import java.util.HashMap;

public class TagUtil
{
    /**
     * Returns false when no view is found, or when the tag already holds an object not made here;
     * that tag is then left untouched. Otherwise the value is stored, replacing any earlier value
     * under the same key.
     */
    public static boolean setTag(Object target, String key, Object value){
        View view = findView(target);
        if(view != null){
            Object tag = view.getTag();
            if(tag instanceof Map){
                ((Map)tag).put(key, value);
                return true;
            }else if(tag == null){
                view.setTag(new Map(key, value));
                return true;
            }
        }
        return false;
    }

    public static Object getTag(Object target, String key){
        return getTag(target, key, null);
    }

    /**
     * A stored null reads the same as a missing key, so both yield defValue: after setTag(view,
     * "k", null), getTag(view, "k", 5) returns 5.
     */
    public static Object getTag(Object target, String key, Object defValue){
        Object object = null;
        View view = findView(target);
        if(view != null){
            Object tag = view.getTag();
            if(tag instanceof Map){
                Object value = ((Map)tag).get(key);
                if(value != null){
                    object = value;
                }
            }
        }
        return object == null ? defValue : object;
    }

    /**
     * Any other type, including null, resolves to null, which makes setTag return false and getTag
     * return the default.
     */
    private static View findView(Object target){
        return target instanceof View ? ((View)target) :
                   target instanceof Window ? findView((Window)target) :
                       target instanceof Activity ? findView((Activity)target) :
                           target instanceof Dialog ? findView((Dialog)target) :
                               target instanceof Fragment ? findView((Fragment)target) :
                                   target instanceof android.support.v4.app.Fragment ?
                                       findView((android.support.v4.app.Fragment)target) : null;
    }

    private static View findView(Window window){
        return window.getDecorView();
    }

    private static View findView(Activity activity){
        Window window = activity.getWindow();
        return window == null ? null : findView(window);
    }

    private static View findView(Dialog dialog){
        Window window = dialog.getWindow();
        return window == null ? null : findView(window);
    }

    private static View findView(Fragment fragment){
        View view = null;
        // A dialog fragment resolves only to its dialog's window and never falls back to the
        // activity. A plain fragment resolves to its host activity's decor view, so all such
        // fragments of one activity share a single map.
        if(fragment instanceof DialogFragment) {
            Dialog dialog = ((DialogFragment) fragment).getDialog();
            view = dialog == null ? null : findView(dialog);
        }else{
            Activity activity = fragment.getActivity();
            view = activity == null ? null : findView(activity);
        }
        return view;
    }

    private static View findView(android.support.v4.app.Fragment fragment){
        View view = null;
        if(fragment instanceof android.support.v4.app.DialogFragment) {
            Dialog dialog = ((android.support.v4.app.DialogFragment) fragment).getDialog();
            view = dialog == null ? null : findView(dialog);
        }else{
            FragmentActivity activity = fragment.getActivity();
            view = activity == null ? null : findView(activity);
        }
        return view;
    }

    private static class Map extends HashMap<String, Object>{
        private Map(String key, Object value){
            put(key, value);
        }
    }
}
