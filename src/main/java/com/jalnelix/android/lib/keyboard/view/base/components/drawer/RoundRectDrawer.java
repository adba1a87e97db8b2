/*
 * Fills the whole view with a single-color rounded rectangle as a state animation, after applying
 * restTransform's canvas transform and alpha. The corner radius is a fraction of the view height,
 * scaled by the UiScale factor for the current orientation.
 */
package com.jalnelix.android.lib.keyboard.view.base.components.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView.StateAnimation;

public class RoundRectDrawer extends StateAnimation {

  private int color;
  private float cornerRatio;
  private float cornerScale;
  private Paint fillPaint;
  private RectF rect;

  public RoundRectDrawer() {
    color = Color.argb(0, 0, 0, 0);
    cornerRatio = 0;
    cornerScale = 1;
    fillPaint = new Paint();
    rect = new RectF();
  }

  public void setColor(int color) {
    this.color = color;
  }

  public void setCorner(float radius, float ratio) {
    // Corner radius is only floored at zero, while the radius scale is kept in [0, 1].
    cornerRatio = Math.max(0, radius);
    cornerScale = Math.max(0, Math.min(1, ratio));
    fillPaint.setAntiAlias(cornerRatio != 0);
  }

  @Override
  protected void drawTarget(View view, Canvas canvas) {
    boolean restore = restTransform.applyTo(canvas, view.getWidth(), view.getHeight(), true, true, true);
    fillPaint.setColor(restTransform.applyAlpha(color));
    boolean portrait = UiScale.isPortrait(view.getContext());
    // For example, cornerRatio 0.5 on an 80px-tall view with a factor of 1 gives a 40px radius,
    // which turns the short sides into full semicircles when the view is at least as wide as it is
    // tall.
    float rad = cornerRatio * view.getHeight() * (portrait ? UiScale.getWidthFactor(cornerScale) : UiScale.getHeightFactor(cornerScale));
    rect.set(0, 0, view.getWidth(), view.getHeight());
    canvas.drawRoundRect(rect, rad, rad, fillPaint);
    if (restore) {
      canvas.restore();
    }
  }
}
