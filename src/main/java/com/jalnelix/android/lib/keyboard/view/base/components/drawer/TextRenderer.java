package com.jalnelix.android.lib.keyboard.view.base.components.drawer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView.StateAnimation;
import com.jalnelix.android.lib.keyboard.view.base.tools.ImageCache;

/**
 * Draws the cached bitmap for the text, centered and scaled by the scales of restTransform.
 */
public class TextRenderer extends StateAnimation {
  private String text;
  private RectF clipBounds;
  /** 绘制区域 */
  private RectF textRect;
  /** 画笔 */
  private Paint textPaint;

  public TextRenderer(String text) {
    this.text = text;
    clipBounds = null;
    textRect = new RectF();
    textPaint = new Paint();
  }

  public void setClipBounds(RectF rect) {
    this.clipBounds = rect;
  }

  @Override
  protected void drawTarget(View view, Canvas canvas) {
    // Empty or null text draws nothing and skips saving the canvas.
    if (TextUtils.isEmpty(text)) {
      return;
    }
    boolean restore = restTransform.applyTo(canvas, view.getWidth(), view.getHeight(), true, false, true);
    textPaint.setAlpha(restTransform.getAlphaByte());
    ImageCache.CachedBitmap cachedBitmap = ImageCache.get(text);

    // Scales are clamped to [0, 1] so the text rect never grows past the view; a 0.5 scale on a
    // 200px wide view gives a 100px rect starting at 50.
    float widthScale = Math.max(0, Math.min(1, restTransform.scaleX));
    float heightScale = Math.max(0, Math.min(1, restTransform.scaleY));
    float width = view.getWidth() * widthScale;
    float height = view.getHeight() * heightScale;

    textRect.left = (view.getWidth() - width) / 2;
    textRect.top = (view.getHeight() - height) / 2;
    textRect.right = textRect.left + width;
    textRect.bottom = textRect.top + height;

    cachedBitmap.draw(canvas, textRect, clipBounds, textPaint);
    if (restore) {
      canvas.restore();
    }
  }
}
