/*
 * Gives each root view one shared full-screen overlay: a FrameLayout used as the content of a
 * non-touchable, unclipped PopupWindow. Adding a child shows the popup sized to the screen and
 * offset by the root view's screen position, and global layouts of the attached root move it
 * again. When a layout pass finds no children, a delayed message closes it. Windows live in a
 * static weak map keyed by root view, so callers reach them only through getInstance, and
 * dismissAll dismisses each one still mapped.
 */
package com.jalnelix.android.lib.keyboard.view.base.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.jalnelix.uikit.util.ViewBounds;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 允许子组件在所有界面之上实现单一窗口的组件。
 */
public class FullScreenWindow extends FrameLayout
{
    /**
     * Weak keys let an entry go once its root view is no longer referenced elsewhere.
     * updatePosition and addView scan this map to find the view that belongs to a window.
     */
    private static WeakHashMap<View, FullScreenWindow> windowsByView = new WeakHashMap<View, FullScreenWindow>();

    public static FullScreenWindow getInstance(View mainView)
    {
        // Keying by the root view lets every view in one hierarchy share the same window.
        mainView = mainView.getRootView();
        FullScreenWindow window = windowsByView.get(mainView);

        // 初始化到view的监听器。
        if (window == null) {
            // The listener is not stored here; the root view keeps it through its attach-state
            // listener list.
            new AttachListener(mainView);
            // Built on the application context rather than the view's own context.
            window = new FullScreenWindow(mainView.getContext().getApplicationContext());
            windowsByView.put(mainView, window);
        }

        return window;
    }

    public static void dismissAll()
    {
        Set<View> views = windowsByView.keySet();
        FullScreenWindow window;

        for (View view : views) {
            if (view != null) {
                window = windowsByView.get(view);
                
                if (window != null) {
                    window.dismiss();
                }
            }
        }
    }

    /**
     * 监听根View的attach状态，并在attach期间监听其布局变化。
     */
    private static class AttachListener
        implements View.OnAttachStateChangeListener, ViewTreeObserver.OnGlobalLayoutListener
    {
        private View anchorView;
        /**
         * Guards against adding or removing the layout listener twice when attach callbacks repeat
         * or the constructor has already attached it.
         */
        private boolean attached = false;

        public AttachListener(View anchorView)
        {
            this.anchorView = anchorView;
            if (ViewCompat.isAttachedToWindow(anchorView)) {
                onViewAttachedToWindow(anchorView);
            }

            anchorView.addOnAttachStateChangeListener(this);
        }

        @Override
        public void onViewAttachedToWindow(View v)
        {
            if (!attached) {
                attached = true;
                anchorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v)
        {
            if (attached) {
                attached = false;
                anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }

        @Override
        public void onGlobalLayout()
        {
            FullScreenWindow window = windowsByView.get(anchorView);
            if (window != null) {
                window.updatePosition();
            }
        }
    }
    /**
     * A scratch rectangle shared by all windows, filled by ViewBounds just before each read.
     */
    private static Rect tmpRect = new Rect();


    /////////////////////////////////////////////////////////////////////////////
    // 对象本体。

    private PopupWindow popup;
    private DismissHandler dismissHandler;

    private FullScreenWindow(Context context)
    {
        super(context);

        popup = new PopupWindow(this);
        popup.setClippingEnabled(false);
        popup.setTouchable(false);

        dismissHandler = new DismissHandler(this);
    }

    private void updatePosition()
    {
        // 隐藏状态下没必要更新。
        if (!popup.isShowing()) {
            return;
        }

        Set<View> views = windowsByView.keySet();
        for (View view : views) {
            if (windowsByView.get(view) == this) {
                ViewBounds.getScreenBounds(view, tmpRect);

                int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
                // The popup is 10% taller than the display: a 1920 px display gives 2112.
                int screenHeight = (int) ((float) view.getResources().getDisplayMetrics().heightPixels * 1.1f);

                // The offsets are the negated screen position of the root view, so a root at (0,
                // 1200) gives (0, -1200).
                int offsetX = -tmpRect.left;
                int offsetY = -tmpRect.top;

                popup.update(offsetX, offsetY, screenWidth, screenHeight);
                break;
            }
        }
    }

    private void dismiss()
    {
        // Removes the children before dismissing, so the window is empty the next time addView
        // shows it.
        while (getChildCount() > 0) {
            removeViewAt(0);
        }

        popup.dismiss();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        // Closing before super means a configuration change never keeps the old size; the next
        // addView shows the window again with fresh display metrics.
        dismiss();

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        // 新的子组件显示之前，取消延迟关闭。
        dismissHandler.cancelDismiss();

        // 添加对应的布局。
        if (!popup.isShowing()) {
            // Only the first add after the popup is hidden shows it, and later adds reuse the
            // showing popup. The root view found by scanning the map becomes the parent passed to
            // showAtLocation.
            Set<View> views = windowsByView.keySet();
            for (View view : views) {
                if (windowsByView.get(view) == this) {
                    ViewBounds.getScreenBounds(view, tmpRect);

                    int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
                    int screenHeight = (int) ((float) view.getResources().getDisplayMetrics().heightPixels * 1.1f);

                    int offsetX = -tmpRect.left;
                    int offsetY = -tmpRect.top;

                    popup.setWidth(screenWidth);
                    popup.setHeight(screenHeight);
                    popup.showAtLocation(view, Gravity.START | Gravity.TOP, offsetX, offsetY);
                    break;
                }
            }
        }

        super.addView(child, index, params);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // 没有子组件时延迟关闭窗口。
        if (getChildCount() == 0) {
            // Runs on every layout while the window is empty, so several delayed messages can be
            // queued; cancelDismiss removes them all.
            dismissHandler.scheduleDismiss();
        }
    }

    /**
     * 用来延迟关闭空闲全屏窗口的句柄。
     */
    private static class DismissHandler extends Handler
    {
        /**
         * Weak, so a queued message does not keep a discarded window alive.
         */
        private WeakReference<FullScreenWindow> windowRef;

        private DismissHandler(FullScreenWindow window)
        {
            windowRef = new WeakReference<FullScreenWindow>(window);
        }

        public void scheduleDismiss()
        {
            // 5555毫秒后关闭。
            sendEmptyMessageDelayed(0, 5555);
        }

        public void cancelDismiss()
        {
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (windowRef != null) {
                FullScreenWindow window = windowRef.get();
                if (window != null) {
                    // 关闭空闲窗口。
                    window.popup.dismiss();
                }
            }
        }
    }
}
