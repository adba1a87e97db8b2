/*
 * Manages windows kept as children of a ViewGroup in priority order. showWindow calls show on
 * every child of the given class and priority. If none is found, it builds one by reflection
 * through a Context constructor and inserts it before the first child with a higher priority.
 * dismissWindow calls dismiss on the matching children and leaves them in the group. A child that
 * is not a BaseWindow counts as priority 0.
 */
package com.jalnelix.sword.keyboard.view.frame.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.sword.common.view.TouchLayout;

/**
 * A window that is kept in its parent ordered by priority and is
 * shown and dismissed with a parameter.
 */
public abstract class BaseWindow<Show, Dismiss> extends TouchLayout {
    /**
     * Set only by showWindow on windows it creates; windows added any other way stay at 0.
     */
    private int priority = 0;

    public BaseWindow(Context context) {
        super(context);
    }

    public BaseWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static <W extends BaseWindow<? super S, ?>, S> void showWindow(ViewGroup group, Class<W> windowClass, int priority, S param) {
        try {
        boolean created = false;
        int addIdx = -1;
        for (int childIndex = 0; childIndex < group.getChildCount(); ++childIndex) {
            View child = group.getChildAt(childIndex);
            int childPriority = 0;
            if (child instanceof BaseWindow) {
                childPriority = ((BaseWindow) child).priority;
            }

            // Every matching child is shown, not just the first.
            if ((childPriority == priority) && windowClass.isInstance(child)) {
                    ((BaseWindow)child).show(param);
                    created = true;
            }
            // The insertion point is the first child with a strictly higher priority, so a new
            // window goes after existing equal ones. With priorities [0, 0, 5], a new 0 lands at
            // index 2, while a new 9 keeps -1 and is appended.
            if ((childPriority > priority) && (addIdx == -1)) {
                addIdx = childIndex;
            }
        }
            if (!created) {
                // getConstructor finds only a public constructor taking a single Context.
                BaseWindow create = windowClass.getConstructor(Context.class).newInstance(group.getContext());
                create.priority = priority;
                // Without layout params the window fills its parent.
                if (create.getLayoutParams() == null) {
                    create.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                group.addView(create, addIdx);
                create.show(param);
            }
        } catch (Exception e) {
            // Errors from reflection or show are only printed, so a window class without a
            // Context constructor shows nothing.
            e.printStackTrace();
    }
    }

    public static <W extends BaseWindow<?, ? super D>, D> void dismissWindow(ViewGroup group, Class<W> windowClass, int priority, D param) {
        try {
        // An exception thrown by one dismiss is swallowed and ends the loop, so later children are
        // not visited.
        for (int childIndex = 0; childIndex < group.getChildCount(); ++childIndex) {
            View child = group.getChildAt(childIndex);
            int childPriority = 0;
            if (child instanceof BaseWindow) {
                childPriority = ((BaseWindow) child).priority;
            }
            if ((childPriority == priority) && windowClass.isInstance(child)) {
                    ((BaseWindow)child).dismiss(param);
            }
        }
        } catch (Exception e) {
            // ignore
        }
    }

    // Overloads that pass a null parameter
    public static void showWindow(ViewGroup group, Class<? extends BaseWindow> windowClass, int priority) {
        // The raw Class cast lets the generic overload accept any window class with a null
        // parameter.
        showWindow(group, (Class) windowClass, priority, null);
    }

    public static void dismissWindow(ViewGroup group, Class<? extends BaseWindow> windowClass, int priority) {
        dismissWindow(group, (Class) windowClass, priority, null);
    }

    public abstract void show(Show param);

    public abstract void dismiss(Dismiss param);
}
