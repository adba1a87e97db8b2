/*
 * A popup view that lets the user resize the keyboard by dragging vertically. The constructor
 * inflates the layout, binds the finish and default buttons, and connects a DragGestureDetector to
 * this view as both its target and its callback. It then applies the scale already in use for the
 * current orientation. Drag moves pass through a TouchDeltaAccumulator into applyScale, which
 * clamps the scale, stores it in currentScale and resizes the container, and the clamp result
 * picks the top icon. On release, on cancel or on the default button, commitHeight saves
 * currentScale to KeyboardLayoutConfig for the orientation.
 */
package com.jalnelix.sword.keyboard.business.keyboard.adjust;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.badge.KeyboardLayoutConfig;
import com.jalnelix.sword.keyboard.PopupService;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.uikit.predraw.DragGestureDetector;

/**
 * 调整键盘高度
 */
public class WDIMEKeyboardAdjustHeightView extends PopupService.PopupView implements DragGestureDetector.DragCallback {

  private ImageView topImage;
  /**
   * Last clamped scale set by applyScale; onMove subtracts drag deltas from it and commitHeight
   * saves it.
   */
  private float currentScale;
  private ViewGroup container;
  private DragGestureDetector gestureHelper;
  private TouchDeltaAccumulator dragAccumulator;
  /**
   * Read once when the view is built, after the superclass constructor has set the context.
   * applyScale and onMove use this stored value, while commitHeight asks for the orientation
   * again.
   */
  private boolean portrait = UiScale.isPortrait(getContext());

  public WDIMEKeyboardAdjustHeightView(Context context) {
    super(context);
    initViews();
    bindClickListeners();
    gestureHelper = new DragGestureDetector(this, this, true, true);
    // With a threshold of 1, deltas are held back until their running sum reaches at least 1 in
    // either direction.
    dragAccumulator = new TouchDeltaAccumulator(1);
    // This needs the container found by initViews, so it must come after it.
    applyScale(portrait ? UiScale.getWidthScale() : UiScale.getHeightScale());
  }

  private void showNormalIcon() {
    topImage.setImageResource(R.drawable.ime_keyboard_adjust_height_normal);
  }

  private void showMaxIcon() {
    topImage.setImageResource(R.drawable.ime_keyboard_adjust_height_max);
  }

  private void showMinIcon() {
    topImage.setImageResource(R.drawable.ime_keyboard_adjust_height_min);
  }

  private void bindClickListeners() {
    findViewById(R.id.ime_finish).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // This listener closes the popup through the service and does not call commitHeight
        // itself.
        WDIMEService.getInstance().dismissAdjustHeightView(true);
      }
    });
    findViewById(R.id.ime_default).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Default resets to scale 1 and saves it at once; in landscape 1 is also the minimum, so
        // it counts as clamped.
        applyScale(1);
        commitHeight();
      }
    });
  }

  /**
   * Clamps the scale to the allowed range and resizes the container.
   *
   * @return -1 if clamped to the minimum, 1 if clamped to the maximum, 0 otherwise
   */
  private int applyScale(float scale) {
    int value;
    // Portrait allows 0.88 to 1.5 and landscape allows 1.0 to 1.16. A value equal to a
    // bound still counts as clamped, so it returns -1 or 1.
    float min = portrait ? 0.88f : 1.0f;
    float max = portrait ? 1.5f : 1.16f;
    // stdValue is the height-to-screen-width ratio at scale 1. onMove repeats the same two
    // constants, so they must change together.
    float stdValue = portrait ? 0.738f : 0.36f;
    if (scale <= min) {
      value = -1;
      scale = min;
    } else if (scale >= max) {
      value = 1;
      scale = max;
    } else {
      value = 0;
    }
    currentScale = scale;
    // Height is based on screen width. For example, in portrait at scale 1 on a screen 1080 px
    // wide: 0.738 * 1 * 1080 = 797 px.
    int height = (int) (stdValue * currentScale * getResources().getDisplayMetrics().widthPixels);
    ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
    // With no layout params yet, full-width RelativeLayout params are created; otherwise only the
    // height changes and requestLayout applies it.
    if (layoutParams == null) {
      layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
      container.setLayoutParams(layoutParams);
    } else {
      layoutParams.height = height;
      container.requestLayout();
    }
    return value;
  }

  private void commitHeight() {
    // The scale is saved only when it differs exactly from the value UiScale currently reports for
    // this orientation.
    if (UiScale.isPortrait(getContext())) {
      if (currentScale != UiScale.getWidthScale()) {
        KeyboardLayoutConfig.setPortraitLayout(currentScale);
      }
    } else {
      if (currentScale != UiScale.getHeightScale()) {
        KeyboardLayoutConfig.setLandscapeLayout(currentScale);
      }
    }
  }

  private void initViews() {
    setClickable(true);
    // Clipping is turned off here, on the container and on the parent once attached, so children
    // can draw outside their bounds.
    setClipChildren(false);
    inflate(getContext(), R.layout.view_keyboard_adjust_height, this);
    container = (ViewGroup) findViewById(R.id.constraint_container);
    container.setClipChildren(false);
    container.setClickable(true);
    topImage = (ImageView) findViewById(R.id.top_img);
    showNormalIcon();
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (getParent() instanceof ViewGroup) {
      ((ViewGroup) getParent()).setClipChildren(false);
    }
  }

  @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    // Each touch override asks the detector first; a null answer leaves the default ViewGroup
    // handling in charge.
    Boolean result = gestureHelper.interceptTouchEvent(ev);
    return result != null ? result : super.dispatchTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    Boolean result = gestureHelper.handleDragMove(event);
    return result != null ? result : super.onTouchEvent(event);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    Boolean result = gestureHelper.shouldConsumeTouch(ev);
    return result != null ? result : super.onInterceptTouchEvent(ev);
  }

  @Override
  public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    gestureHelper.cancelTap(disallowIntercept);
    super.requestDisallowInterceptTouchEvent(disallowIntercept);
  }

  @Override
  public boolean shouldStartDrag(float x, float y) {
    // A new drag clears leftover deltas. onMove(0, 0) then sets the icon for the current clamp
    // state before any movement, and the drag is always accepted.
    dragAccumulator.reset();
    onMove(0, 0);
    return true;
  }

  @Override
  public float computeStep(float progress, float target) {
    // The step is fixed at 1/180 whatever the progress and target, so going from 0 to 1 takes 180
    // steps.
    return 1f / 180f;
  }

  @Override
  public boolean onMove(float stepX, float stepY) {
    stepY = dragAccumulator.accumulate(stepY);
    float stdValue = portrait ? 0.738f : 0.36f;
    // Drag distance is turned into scale by dividing by the height at scale 1. In portrait on a
    // screen 1080 px wide that height is 0.738 * 1080 = 797 px, so a stepY of -80 raises the scale
    // by about 0.1. A positive stepY lowers it.
    int value = applyScale(currentScale - (stepY / (stdValue * getResources().getDisplayMetrics().widthPixels)));
    // The icon shows min, max or normal, matching the clamp result returned by applyScale.
    switch (value) {
      case -1:
        showMinIcon();
        break;
      case 0:
        showNormalIcon();
        break;
      case 1:
        showMaxIcon();
        break;
    }
    return true;
  }

  @Override
  public void onRelease(float x, float y) {
    // Saves the height reached, then resets the icon from min or max back to normal.
    commitHeight();
    showNormalIcon();
  }

  @Override
  public void onCancel() {
    // A cancelled drag is treated like a release, so the current height is still saved.
    onRelease(0, 0);
  }

  @Override
  public void applyValue(View view, float value) {
    // Sets the same alpha on every child of the container; the container and this view keep their
    // own alpha.
    for (int i = container.getChildCount() - 1; i >= 0; i--) {
      View child = container.getChildAt(i);
      child.setAlpha(value);
    }
  }

  /**
   * Collects drag deltas and releases them only once their sum reaches the threshold.
   */
  private static class TouchDeltaAccumulator {
    private float offset = 0f;
    private float threshold;

    public TouchDeltaAccumulator(float threshold) {
      this.threshold = threshold;
    }

    public void reset() {
      offset = 0f;
    }

    public float accumulate(float dy) {
      offset += dy;
      // With threshold 1, deltas of 0.4 and 0.3 each return 0 and leave 0.7 stored. A further 0.5
      // makes 1.2, which is returned whole, and the store resets. A sum of -1.2 is released the
      // same way.
      if (Math.abs(offset) >= threshold) {
        dy = offset;
        offset = 0f;
      } else {
        dy = 0f;
      }
      return dy;
    }
  }
}
