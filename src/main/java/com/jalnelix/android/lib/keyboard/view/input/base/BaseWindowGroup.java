/*
 * Button group that shows itself as the content of a full-size PopupWindow over its container when
 * updateContainer runs with a container, and hides that popup when the container is null.
 * AttachPopupHandler owns the popup, defers dismissal through its message queue, and forwards
 * attach and detach of the group to an AttachListener. findRootView walks up from any view to the
 * nearest such group and returns the root view of that group's container.
 */
package com.jalnelix.android.lib.keyboard.view.input.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.PopupWindow;

import com.jalnelix.android.lib.keyboard.view.base.TouchLayout;
import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView;

public abstract class BaseWindowGroup extends BaseButtonGroup implements ViewParentProvider {

    private AttachPopupHandler popupHelper = new AttachPopupHandler(this);

    public BaseWindowGroup(Context context) {
        super(context);
    }

    @Override
    protected void updateContainer() {
        // A null container dismisses the popup, non-null shows it over that group.
        popupHelper.updatePopup(container);
    }

    @Override
    public final ViewParent getViewParent() {
        return container;
    }

    /**
     * Returns null for a null view, when no enclosing BaseWindowGroup exists, or when that group's
     * container is not a View attached to a window.
     */
    public static View findRootView(final View view) {
        if (view == null) {
            return null;
        }
        BaseWindowGroup group = null;
        if (view instanceof BaseWindowGroup) {
            group = (BaseWindowGroup) view;
        } else {
            ViewParent vp = view.getParent();
            while (vp != null) {
                if (vp instanceof BaseWindowGroup) {
                    group = (BaseWindowGroup) vp;
                    break;
                }
                vp = vp.getParent();
            }
        }
        if (group != null) {
            final ViewParent parentView = group.getViewParent();
            if (parentView instanceof View && ViewCompat.isAttachedToWindow((View) parentView)) {
                return ((View) parentView).getRootView();
            }
        }
        return null;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the group, so
     * dismissal runs on that thread.
     */
    public static class AttachPopupHandler extends Handler
            implements View.OnAttachStateChangeListener {
        private PopupWindow popupWindow;
        private View anchor;
        private boolean attached = false;

        private AttachPopupHandler(View view) {
            anchor = view;
            popupWindow = new PopupWindow(anchor, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            anchor.addOnAttachStateChangeListener(this);
        }

        public void updatePopup(ViewGroup group) {
            // Showing cancels any pending dismissal first, so a hide followed by a show before the
            // message runs leaves the popup up without closing it.
            final boolean attached = group != null;
            if (attached) {
                removeMessages(0);
            }
            if (popupWindow.isShowing() != attached) {
                if (attached) {
                    // as high as the keyboard's window it covers (a MATCH_PARENT height may be
                    // the screen's)
                    popupWindow.setHeight(group.getRootView().getHeight());
                    popupWindow.showAtLocation(group, Gravity.START|Gravity.TOP,
                            0, 0);
                } else {
                    // Posted rather than done at once. Repeated hides may queue several messages,
                    // and the first one handled removes the rest.
                    sendEmptyMessage(0);
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            popupWindow.dismiss();
            removeMessages(0);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            // The flag keeps onAttachChanged from firing twice for the same state.
            if (!attached) {
                attached = true;
                if (anchor instanceof AttachListener) {
                    ((AttachListener) anchor).onAttachChanged(true);
                }
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (attached) {
                // Before detach is reported, touch state is refreshed and running animations in
                // the group are cancelled.
                TouchLayout.refreshTouch(anchor);
                AnimatedStateView.cancelAnimationsInTree(anchor);
                if (anchor instanceof AttachListener) {
                    ((AttachListener) anchor).onAttachChanged(false);
                }
                attached = false;
            }
        }

        public interface AttachListener {

            void onAttachChanged(boolean attached);

        }

    }

}
