/*
 * Draws a rounded rectangle with a shadow band. A full-size rectangle in the shadow color goes
 * down first, then the fill rectangle, shortened at one edge so the shadow shows there. Radius and
 * shadow offset are fractions of the view height, scaled by the orientation's UiScale factor, and
 * both colors take restTransform's alpha.
 */
package com.jalnelix.android.lib.keyboard.view.base.components.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView.StateAnimation;

public class ShadowRectDrawer extends StateAnimation {

  private int fillColor;
  private float radius;
  private float radiusRatio;
  private float shadowOffset;
  private float shadowRatio;
  private int shadowColor;
  private Paint fillPaint;
  private Paint shadowPaint;
  private RectF rect;

  public ShadowRectDrawer() {
    fillColor = Color.argb(0, 0, 0, 0);
    radius = 0;
    radiusRatio = 1;
    shadowOffset = 0;
    shadowRatio = 1;
    shadowColor = Color.argb(0, 0, 0, 0);
    fillPaint = new Paint();
    shadowPaint = new Paint();
    rect = new RectF();
  }

  public void setFillColor(int color) {
    fillColor = color;
  }

  public void setRadius(float radius, float ratio) {
    this.radius = Math.max(0, radius);
    this.radiusRatio = Math.max(0, Math.min(1, ratio));
    fillPaint.setAntiAlias(this.radius != 0);
    shadowPaint.setAntiAlias(this.radius != 0);
  }

  public void setShadow(float offset, float ratio, int color) {
    // The offset is clamped to [-1, 1], and its sign picks the edge: a positive offset exposes the
    // shadow at the bottom, a negative one at the top.
    shadowOffset = Math.max(-1, Math.min(1, offset));
    shadowRatio = Math.max(0, Math.min(1, ratio));
    shadowColor = color;
  }

  @Override
  protected void drawTarget(View view, Canvas canvas) {
    boolean restore = restTransform.applyTo(canvas, view.getWidth(), view.getHeight(), true, true, true);
    fillPaint.setColor(restTransform.applyAlpha(fillColor));
    shadowPaint.setColor(restTransform.applyAlpha(shadowColor));
    boolean portrait = UiScale.isPortrait(view.getContext());
    float rad = radius * view.getHeight() * (portrait ? UiScale.getWidthFactor(radiusRatio) : UiScale.getHeightFactor(radiusRatio));
    float shadow = shadowOffset * view.getHeight() * (portrait ? UiScale.getWidthFactor(shadowRatio) : UiScale.getHeightFactor(shadowRatio));
    rect.set(0, 0, view.getWidth(), view.getHeight());
    // The shadow is painted first so the fill covers it everywhere except the trimmed band.
    canvas.drawRoundRect(rect, rad, rad, shadowPaint);
    // For example, offset 0.05 on a 100px view with a factor of 1 gives shadow 5, so the fill
    // spans 0 to 95 with a 5px band below. Offset -0.05 makes the fill span 5 to 100 instead.
    rect.set(0, shadow < 0 ? -shadow : 0, view.getWidth(), view.getHeight() - (shadow > 0 ? shadow : 0));
    canvas.drawRoundRect(rect, rad, rad, fillPaint);
    if (restore) {
      canvas.restore();
    }
  }
}
