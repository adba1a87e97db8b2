/*
 * Shows a tip animation in a full-screen overlay over a view when one of its states is entered,
 * and removes it later. onStateEnter creates a TipPopupView, adds it to the FullScreenWindow for
 * the view's root, and anchors it at the view's screen center with a width chosen by mode. The
 * popup plays the animation loaded from animationUri, timed from its first drawn frame, until the
 * loader reports it done. A static list of live popups lets onStateExit dismiss the ones owned by
 * this listener. Actual removal from the overlay is posted to the popup's message queue.
 */
package com.jalnelix.android.lib.keyboard.view.base.components.tip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;

import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView;
import com.jalnelix.android.lib.keyboard.view.base.tools.AnimationLoader;
import com.jalnelix.android.lib.keyboard.view.base.tools.FullScreenWindow;
import com.jalnelix.uikit.util.ViewBounds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PressTipListener implements AnimatedStateView.StateListener {
	private String animationUri;

	/**
	 * When false, only cancel exits close the tip, and a normal exit lets it play to the end.
	 */
	private boolean sticky = false;
	/**
	 * Picks the tip width in setAnchor: 1 to 3 are fractions of screen width scaled by UiScale, 4
	 * is the full screen width, and any other value gives width 0.
	 */
	private int mode = 1;

	public PressTipListener(String animationUri) {
		this.animationUri = animationUri;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public void onStateEnter(View component, boolean unhandled) {
		// Skips an empty uri, unhandled entries and components that are not AnimatedStateView. The
		// result of showAt is ignored, so a detached view simply gets no tip.
		if (!TextUtils.isEmpty(this.animationUri) && !unhandled
				&& component instanceof AnimatedStateView) {
			TipPopupView.showAt((AnimatedStateView) component, this);
		}
	}

	@Override
	public void onStateExit(View component, boolean isCancel) {
		if (!TextUtils.isEmpty(this.animationUri) && (sticky || isCancel)) {
			TipPopupView.dismissFor(this);
		}
	}

	private static abstract class TipPopupView extends View {
		/**
		 * Shared by all listeners; a popup is added on show and removed in dismiss.
		 */
		private static List<TipPopupView> views = new ArrayList<TipPopupView>();
		/**
		 * Scratch rect reused by every showAt call.
		 */
		private static Rect tmpLoc = new Rect();

		public static boolean showAt(AnimatedStateView component,
				PressTipListener owner) {
			boolean shown = false;
			View decor = component.getDecorView();
			if (decor != null) {
				// Built on the application context; onDismissed routes back to dismiss, so the
				// popup leaves the list when its animation ends or it is detached.
				TipPopupView view = new TipPopupView(component.getContext()
						.getApplicationContext()) {
					@Override
					protected void onDismissed() {
						dismiss(this);
					}
				};
				FullScreenWindow.getInstance(decor).addView(view);
				ViewBounds.getScreenBounds(component, tmpLoc);
				view.setAnchor(tmpLoc.centerX(), tmpLoc.centerY(), owner);
				views.add(view);
				shown = true;
			}
			return shown;
		}

		public static void dismissFor(PressTipListener owner) {
			// Walks backwards because dismiss removes entries from views during the loop.
			for (int i = views.size() - 1; i >= 0; i--) {
				TipPopupView view = views.get(i);
				if (view != null && view.owner == owner) {
					dismiss(view);
				}
			}
		}

		/**
		 * Clearing owner makes any later frame draw nothing and end. Removal from the parent is
		 * posted because dismiss can run inside onDraw or onDetachedFromWindow.
		 */
		protected static void dismiss(TipPopupView view) {
			views.remove(view);
			view.owner = null;
			new RemoveViewTask(view);
		}

		/**
		 * Posts itself on the view when constructed and holds the view weakly. Does nothing if the
		 * view was collected or no longer has a ViewGroup parent.
		 */
		private static class RemoveViewTask implements Runnable {
			private WeakReference<View> v;

			public RemoveViewTask(View view) {
				if (view != null) {
					this.v = new WeakReference<View>(view);
					view.post(this);
				}
			}

			@Override
			public void run() {
				if (this.v != null) {
					View view = this.v.get();
					if (view != null) {
						ViewParent parent = view.getParent();
						if (parent instanceof ViewGroup) {
							((ViewGroup) parent).removeView(view);
						}
					}
				}
			}
		}

		private float anchorX;
		private float anchorY;
		private float screenWidth;
		private float tipWidth;
		/**
		 * startTime is 0 before the first frame, then the animation start, and -1 once dismissed,
		 * which keeps onDismissed from running twice.
		 */
		private long startTime;
		private PressTipListener owner;

		private TipPopupView(Context context) {
			super(context);
		}

		public TipPopupView setAnchor(float x, float y, PressTipListener owner) {
			// Startime 0 makes the next onDraw start the clock. In mode 2, portrait, with width
			// scale 1 on a 1080px screen, the width is 0.618 × 1080 ≈ 667px.
			this.startTime = 0l;
			this.anchorX = x;
			this.anchorY = y;
			this.screenWidth = getResources().getDisplayMetrics().widthPixels;
			this.tipWidth = 0;

			// 按模式计算提示宽度
			switch (owner.mode) {
			case 1:
				if (UiScale.isPortrait(getContext())) {
					this.tipWidth = 0.12f * UiScale.getWidthScale();
				} else {
					this.tipWidth = 0.068f * UiScale.getHeightScale();
				}
				this.tipWidth *= this.screenWidth;
				break;
			case 2:
				if (UiScale.isPortrait(getContext())) {
					this.tipWidth = 0.618f * UiScale.getWidthScale();
				} else {
					this.tipWidth = 0.292f * UiScale.getHeightScale();
				}
				this.tipWidth *= this.screenWidth;
				break;
			case 3:
				if (UiScale.isPortrait(getContext())) {
					this.tipWidth = 0.815f * UiScale.getWidthScale();
				} else {
					this.tipWidth = 0.378f * UiScale.getHeightScale();
				}
				this.tipWidth *= this.screenWidth;
				break;
			case 4:
				this.tipWidth = this.screenWidth;
				break;
			}

			this.owner = owner;
			return this;
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			// Only the first detach or end calls onDismissed; startTime -1 marks the popup as
			// finished.
			if (this.startTime >= 0l) {
				onDismissed();
				startTime = -1l;
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// The clock starts at the first drawn frame, not at show time; a non-positive time
			// reading ends the tip at once.
			if (this.startTime == 0l) {
				this.startTime = AnimationUtils.currentAnimationTimeMillis();
				if (this.startTime <= 0l) {
					onDismissed();
					startTime = -1l;
				}
			}
			if (this.startTime > 0l) {
				boolean invalidate = false;

				// Once dismiss has cleared owner, nothing is drawn and the else branch finishes
				// the popup.
				if (owner != null) {
					// Passes the anchor, widths and milliseconds since the first frame; a false
					// return means the animation has finished.
					invalidate = AnimationLoader.get(owner.animationUri).draw(
							canvas, anchorX, anchorY, screenWidth, tipWidth,
							AnimationUtils.currentAnimationTimeMillis() - startTime);
				}

				if (invalidate) {
					postInvalidate();
				} else {
					onDismissed();
					startTime = -1l;
				}
			}
		}

		protected abstract void onDismissed();
	}

}
