/*
 * Maps a supported component to a single View and keeps a private HashMap subclass in that view's
 * tag, so many key-value pairs share one tag slot. Views are used as they are. Windows, activities
 * and dialogs resolve to their window's decor view. Fragments resolve through their dialog or host
 * activity. putTag creates the map on first use and refuses a view whose tag already holds some
 * other object. The getters fall back to a default whenever the view, map or value is missing.
 */
package com.jalnelix.ui.util.tag;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import java.util.HashMap;

/**
 * 为安卓组件添加Tag，提供：{@link #putTag(Object, String, Object)},{@link #getTag(Object, String)}等方法.
 * 支持的组件类型：{@link View}, {@link Activity}, {@link Window}, {@link Dialog}, {@link Fragment},
 * {@link android.support.v4.app.Fragment}
 */
public class TagUtil {

    /**
     * 为{@link #resolveView(Object) View}添加一个Map类型的Tag，并设置一个Key(String)-Value(Object)对
     *
     * @param obj   要添加Tag的组件
     * @param key   Key
     * @param value Value
     * @return 是否成功
     */
    public static boolean putTag(Object obj, String key, Object value) {
        View view = resolveView(obj);
        if (view != null) {
            Object tagObj = view.getTag();
            // Map here is the nested class, not java.util.Map, so a plain HashMap set as the tag
            // by other code counts as a foreign tag.
            if (tagObj instanceof Map) {
                //noinspection unchecked
                ((Map) tagObj).put(key, value);
                return true;
            } else if (tagObj == null) {
                view.setTag(new Map(key, value));
                return true;
            }
        }
        // Returns false when obj is null or unsupported, has no window, or its view carries a
        // foreign tag.
        return false;
    }

    /**
     * 获取以{@code key}添加进入{@link #resolveView(Object) View}中的Tag，相当于{@link #getTagOrDefault(Object, String, Object)}
     * 的入参{@code dft} 设置为{@code null}
     *
     * @param obj 要获取Tag的组件
     * @param key Key
     * @return Tag，如果对应的key无效，将默认返回{@code null}
     */
    public static Object getTag(Object obj, String key) {
        return getTagOrDefault(obj, key, null);
    }

    /**
     * 获取以{@code key}添加进入{@link #resolveView(Object) View}中的Tag
     *
     * @param obj 要获取Tag的组件
     * @param key Key
     * @param dft Tag的默认值
     * @return Tag，如果对应的key无效，将返回{@code dft}
     */
    public static Object getTagOrDefault(Object obj, String key, Object dft) {
        View view = resolveView(obj);
        if (view != null) {
            Object tagObj = view.getTag();
            if (tagObj instanceof Map) {
                Object ret = ((Map) tagObj).get(key);
                // A key stored with a null value reads as missing. For example, putTag(v, "k",
                // null) followed by getTagOrDefault(v, "k", "x") returns "x".
                if (ret != null) {
                    return ret;
                }
            }
        }
        return dft;
    }

    /**
     * 将{@code obj}转化为其对应的唯一{@link View}
     *
     * @param obj 要尝试转换为View的组件
     * @return 可能为{@code null}
     */
    private static View resolveView(Object obj) {
        // A null obj fails every instanceof check and yields null. View is tested first, so a view
        // is always used directly.
        if (obj instanceof View) {
            return ((View) obj);
        } else if (obj instanceof Window) {
            return viewFromWindow(((Window) obj));
        } else if (obj instanceof Activity) {
            return viewFromActivity(((Activity) obj));
        } else if (obj instanceof Dialog) {
            return viewFromDialog(((Dialog) obj));
        } else if (obj instanceof Fragment) {
            return viewFromFragment(((Fragment) obj));
        } else if (obj instanceof android.support.v4.app.Fragment) {
            return viewFromSupportFragment(((android.support.v4.app.Fragment) obj));
        }
        return null;
    }

    private static View viewFromWindow(Window window) {
        return window.getDecorView();
    }

    private static View viewFromActivity(Activity activity) {
        Window window = activity.getWindow();
        return window == null ? null : viewFromWindow(window);
    }

    private static View viewFromDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        return window == null ? null : viewFromWindow(window);
    }

    private static View viewFromFragment(Fragment fragment) {
        View ret = null;
        // A DialogFragment tags its dialog's window, not the activity's, and resolves to null
        // while getDialog returns null.
        if (fragment instanceof DialogFragment) {
            Dialog dialog = ((DialogFragment) fragment).getDialog();
            if (dialog != null) {
                ret = viewFromDialog(dialog);
            }
        } else {
            // A plain fragment shares its host activity's decor view, so its tags and the
            // activity's tags live in the same map. A detached fragment has no activity and yields
            // null.
            Activity activity = fragment.getActivity();
            if (activity != null) {
                ret = viewFromActivity(activity);
            }
        }
        return ret;
    }

    private static View viewFromSupportFragment(android.support.v4.app.Fragment fragment) {
        View ret = null;
        if (fragment instanceof android.support.v4.app.DialogFragment) {
            Dialog dialog = ((android.support.v4.app.DialogFragment) fragment).getDialog();
            if (dialog != null) {
                ret = viewFromDialog(dialog);
            }
        } else {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                ret = viewFromActivity(activity);
            }
        }
        return ret;
    }

    /**
     * Private, so only TagUtil creates these maps; the constructor seeds the first pair that
     * putTag stores.
     */
    private static class Map extends HashMap<String, Object> {

        private Map(String key, Object value) {
            this.put(key, value);
        }
    }
}
