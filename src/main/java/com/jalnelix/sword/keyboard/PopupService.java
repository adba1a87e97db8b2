/*
 * Keeps up to three popup windows over the input method, keyed "self", "other" and "whole", each
 * created on first use and then reused. Views offered while the keyboard window is shown go into
 * the matching container, which opens its PopupWindow on the first child and closes it when the
 * last child leaves. Containers track their views by weak reference, and they call show() or
 * hide() on views that implement PopupTransition. Hiding the window or changing configuration
 * dismisses every container without animation, and the back key is offered to each container
 * before the superclass. PopupView runs the animated show and hide with a ProgressTracker that is
 * stepped on every pre-draw.
 */
package com.jalnelix.sword.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jalnelix.sword.common.view.TouchLayout;
import com.jalnelix.uikit.predraw.ProgressTracker;
import com.jalnelix.uikit.util.ViewBounds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PopupService extends RimeService {

	/**
	 * Filled lazily by getOrCreatePopup and never cleared, so each tag keeps one container for the
	 * life of the service.
	 */
	private Map<String, PopupContainer> popups;

	@Override
	public void onCreate() {
		super.onCreate();

		this.windowShown = false;
		this.popups = new HashMap<String, PopupContainer>();
	}

	/**
	 * Set by onWindowShown and cleared by onWindowHidden; while it is false the add*View methods
	 * drop the view rather than queue it.
	 */
	private boolean windowShown;

	// self

	public void addSelfView(View view) {
		if (this.windowShown) {
			getOrCreatePopup("self", 0)
					.trackView(view);
		}
	}

	/**
	 * Calling a dismiss method before any add still creates the container and its PopupWindow.
	 */
	public void dismissSelf(boolean animate) {
		getOrCreatePopup("self", 0).dismiss(
				animate);
	}

	// other

	public void addOtherView(View view) {
		if (this.windowShown) {
			getOrCreatePopup("other", 1)
					.trackView(view);
		}
	}

	public void dismissOther(boolean animate) {
		getOrCreatePopup("other", 1)
				.dismiss(animate);
	}

	// whole

	public void addWholeView(View view) {
		if (this.windowShown) {
			getOrCreatePopup("whole",
					2).trackView(view);
		}
	}

	public void dismissWhole(boolean animate) {
		getOrCreatePopup("whole", 2)
				.dismiss(animate);
	}

	/**
	 * A touch on the keyboard hides the tips shown above it.
	 */
	public void onKeyboardTouch(boolean touched) {
		// Only true dismisses the "other" popup; false does nothing.
		if (touched) {
			dismissOther(true);
		}
	}

	// internal

	private PopupContainer getOrCreatePopup(String tag, int mode) {
		// The mode matters only when the container is first built; a later call with the same tag
		// gets the existing container, whatever mode it passes.
		PopupContainer container = this.popups.get(tag);
		if (container == null) {
			container = new PopupContainer(PopupService.this, mode);
			this.popups.put(tag, container);
		}
		return container;
	}

	// event

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Every container is closed without animation before the superclass handles the change; a
		// container takes new display metrics only the next time it opens.
		for (String k : popups.keySet()) {
			PopupContainer container = popups.get(k);
			if (container != null) {
				container.dismiss(false);
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onWindowShown() {
		super.onWindowShown();

		this.windowShown = true;
	}

	@Override
	public void onWindowHidden() {

		// The flag is cleared before the dismissals, so add*View calls that arrive afterwards are
		// ignored.
		this.windowShown = false;
		for (String k : popups.keySet()) {
			PopupContainer container = popups.get(k);
			if (container != null) {
				container.dismiss(false);
			}
		}
		super.onWindowHidden();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first container that consumes the key stops the loop; HashMap iteration order is
		// unspecified, so when several containers hold views, which one takes back first is not
		// fixed.
		for (String k : popups.keySet()) {
			PopupContainer container = popups.get(k);
			if (container != null && container.onKeyDown(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// internal

	private class PopupContainer extends TouchLayout {

		private PopupWindow window;

		/**
		 * 0, 1 or 2, matching the cases in setWindowShown that choose size and placement.
		 */
		private int mode;

		public PopupContainer(Context context, int mode) {
			super(context);
			this.mode = mode;

			// init popup window

			this.window = new PopupWindow();
			this.window.setContentView(this);

			// Weak references to the views counted as shown; back handling checks only whether
			// this list is empty.
			this.trackedObjects = new ArrayList<>();

			// A click on the container itself, one that no child consumes, animates all children
			// out.
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss(true);
				}
			});
		}

		// tracking objects

		private ArrayList<WeakReference<Object>> trackedObjects;

		public void trackView(View view) {
			this.addView(view);

			// Walks backward because untrackObject can remove children and shift the lower
			// indices; after the loop only the newest view is tracked, and earlier ones hide or
			// are removed.
			for (int i = getChildCount() - 1; i >= 0; i -= 1) {
				View ch = getChildAt(i);
				if (ch != null) {
					if (ch == view) {
						trackObject(ch);
					} else {
						untrackObject(ch);
					}
				}
			}
		}

		/**
		 * With animate false, tracking is cleared and all children are removed with the window
		 * dismissed, and no hide animation runs. With animate true, each child goes through
		 * untrackObject.
		 */
		public void dismiss(boolean animate) {
			// removeViewAt does not pass through the overridden removeView, so the window is
			// closed explicitly here.
			if (animate == false) {
				this.trackedObjects.clear();
				while (getChildCount() > 0) {
					removeViewAt(0);
				}
				setWindowShown(false);
			} else {
				// On the animated path the window closes later, when the last child leaves through
				// removeView, either directly or through ViewRemover.
				for (int i = getChildCount() - 1; i >= 0; i -= 1) {
					View ch = getChildAt(i);
					if (ch != null) {
						untrackObject(ch);
					}
				}
			}
		}

		private void trackObject(Object obj) {
			boolean autoAdd = true;

			// Prunes null and cleared references while it looks for obj, so each object is listed
			// once; show() still runs when obj was already tracked.
			for (int i = this.trackedObjects.size() - 1; i >= 0; i--) {
				WeakReference<Object> ref = this.trackedObjects.get(i);
				if (ref == null) {
					this.trackedObjects.remove(i);
					continue;
				}
				Object o = ref.get();
				if (o == null) {
					this.trackedObjects.remove(i);
					continue;
				}
				if (obj == o) {
					autoAdd = false;
				}
			}
			if (autoAdd) {
				this.trackedObjects.add(new WeakReference<Object>(obj));
			}
			if (obj instanceof PopupTransition) {
				((PopupTransition) obj).show();
			}
		}

		private void untrackObject(Object obj) {
			for (int i = this.trackedObjects.size() - 1; i >= 0; i--) {
				WeakReference<Object> ref = this.trackedObjects.get(i);
				if (ref == null) {
					this.trackedObjects.remove(i);
					continue;
				}
				Object o = ref.get();
				if (o == null) {
					this.trackedObjects.remove(i);
					continue;
				}
				if (obj == o) {
					this.trackedObjects.remove(i);
				}
			}
			// Transition views hide and remove themselves once the animation ends; plain views are
			// removed at once, which can close the window.
			if (obj instanceof PopupTransition) {
				((PopupTransition) obj).hide();
			} else if (obj instanceof View) {
				removeView((View) obj);
			}
		}

		// window handling

		private void setWindowShown(boolean shown) {
			if (shown) {
				// The service's dialog decor view is the anchor for showAtLocation.
				View decor = PopupService.this.getWindow().getWindow().getDecorView();
				if (decor != null) {
					switch (this.mode) {
					case 0:
						// "self": covers the keyboard window
						this.window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
						this.window
								.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
						this.window.showAtLocation(decor, Gravity.TOP
								| Gravity.START, 0, 0);
						break;
					case 1:
						// "other": screen-sized, placed one screen height above the keyboard
						this.window.setClippingEnabled(false);
						this.window.setWidth(getResources().getDisplayMetrics().widthPixels);
						this.window.setHeight(getResources().getDisplayMetrics().heightPixels);
						this.window.showAtLocation(decor, Gravity.START | Gravity.TOP,
								0, (0 - getResources().getDisplayMetrics().heightPixels));
						break;
					case 2:
						// "whole": screen-sized, anchored to the bottom of the content view
						View view = decor.findViewById(android.R.id.content);
						if (view != null) {

							Rect decorRect = ViewBounds.getScreenBounds(decor);
							Rect contentRect = ViewBounds.getScreenBounds(view);

							this.window.setClippingEnabled(false);
							this.window.setWidth(getResources().getDisplayMetrics().widthPixels);
							this.window.setHeight(getResources().getDisplayMetrics().heightPixels);
							// With bottom gravity the offsets align the popup's bottom with the
							// content view's bottom; for example, decor bottom 1920 and content
							// bottom 1800 give y = 120.
							this.window.showAtLocation(decor,
									Gravity.START | Gravity.BOTTOM, contentRect.left
											- decorRect.left, decorRect.bottom - contentRect.bottom);
						}
						break;
					}
				}
			} else {
				this.window.dismiss();
			}
		}

		// layout events

		@Override
		public void addView(View child) {

			// The window is opened before the child is attached, so it is showing by the time the
			// child is laid out.
			setWindowShown(true);

			super.addView(child);
		}

		@Override
		public void removeView(View view) {
			super.removeView(view);

			if (getChildCount() == 0) {
				setWindowShown(false);
			}
		}

		@Override
		protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
			// Children added without their own params get full width, content height and a
			// bottom-aligned rule.
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			return layout;
		}

		// key

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean ret;
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// Back is consumed only when some view is tracked; an empty container lets the key
				// pass on.
				if (this.trackedObjects.size() == 0) {
					ret = false;
				} else {
					ret = true;

					dismiss(true);
				}
			}
				break;
			default:
				ret = false;
				break;
			}
			return ret;
		}
	}

	// view

	public static abstract class PopupView extends TouchLayout implements
			PopupTransition, ProgressTracker.ProgressUpdater {

		private ProgressTracker animator;
		/**
		 * Set by hide() and never reset; while it is true, each pre-draw checks whether the view
		 * can be removed.
		 */
		private boolean hiding;

		public PopupView(Context context) {
			super(context);

			init();
		}

		public PopupView(Context context, AttributeSet attrs) {
			super(context, attrs);

			init();
		}

		public PopupView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);

			init();
		}

		private void init() {

			this.hiding = false;

			this.animator = new ProgressTracker(this, this) {
				@Override
				protected long mapElapsed(long elapsed) {
					// Frame gaps longer than 25 ms and shorter than 500 ms count as 25 ms, so a
					// 120 ms stall advances the animation by only 25 ms; gaps of 500 ms or more
					// pass through unchanged.
					if (elapsed > 25 && elapsed < 500) {
						elapsed = 25;
					}
					return super.mapElapsed(elapsed);
				}
			};

			// The pre-draw listener is registered only while the view is attached, and the
			// attached flag stops it from being added twice.
			addOnAttachStateChangeListener(new OnAttachStateChangeListener() {

				private boolean attached = false;
				private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						animator.step();
						if (hiding) {
							removeWhenHidden();
						}
						return true;
					}
				};

				@Override
				public void onViewAttachedToWindow(View arg0) {
					if (attached == false) {
						attached = true;
						getViewTreeObserver().addOnPreDrawListener(
								preDrawListener);
					}
				}

				@Override
				public void onViewDetachedFromWindow(View arg0) {
					if (attached == true) {
						attached = false;
						getViewTreeObserver().removeOnPreDrawListener(
								preDrawListener);
					}
				}
			});
		}

		// events

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);

			// Re-applies the current animation progress after every layout pass.
			this.animator.applyProgress();
		}

		// interfaces

		@Override
		public void show() {
			this.animator.setTarget(1);
		}

		@Override
		public void hide() {
			this.hiding = true;
			this.animator.setTarget(0);

			// Checks right away in case progress is already 0; otherwise each pre-draw repeats the
			// check until the animation settles.
			removeWhenHidden();
		}

		private void removeWhenHidden() {
			// Removal happens only once the animation has settled at target 0.
			if (this.animator.getProgress() == this.animator.getTarget()) {
				if (this.animator.getProgress() == 0) {
					ViewRemover.remove(this);
				}
			}
		}
	}

	public interface PopupTransition {

		public void show();

		public void hide();

		public static class ViewRemover {

			/**
			 * Posting to the main looper defers removal until after the pre-draw or hide call that
			 * asked for it, and runs it on the UI thread.
			 */
			private static Handler handler = new Handler(Looper.getMainLooper());

			public static void remove(View view) {
				// Held weakly: if the view has been collected before the post runs, nothing
				// happens.
				final WeakReference<View> ref = new WeakReference<View>(view);
				ViewRemover.handler.post(new Runnable() {
					@Override
					public void run() {
						View v = ref.get();
						if (v != null) {
							ViewParent p = v.getParent();
							if (p instanceof ViewGroup) {
								((ViewGroup) p).removeView(v);
							}
						}
					}
				});
			}
		}
	}
}
