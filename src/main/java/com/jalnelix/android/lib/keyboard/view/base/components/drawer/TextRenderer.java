package com.jalnelix.android.lib.keyboard.view.base.components.drawer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView.StateAnimation;
import com.jalnelix.android.lib.keyboard.view.base.tools.ImageCache;

/**
 * Draws the cached bitmap for the image uri, centered and scaled by the scales of restTransform.
 */
public class TextRenderer extends StateAnimation {
  private String imageUri;
  private RectF stretchRect;
  /** 绘制区域 */
  private RectF imageRect;
  /** 画笔 */
  private Paint imagePaint;

  public TextRenderer(String imageUri) {
    this.imageUri = imageUri;
    stretchRect = null;
    imageRect = new RectF();
    imagePaint = new Paint();
  }

  public void setStretchRect(RectF rect) {
    this.stretchRect = rect;
  }

  @Override
  protected void drawTarget(View view, Canvas canvas) {
    // An empty or null uri draws nothing and skips saving the canvas.
    if (TextUtils.isEmpty(imageUri)) {
      return;
    }
    boolean restore = restTransform.applyTo(canvas, view.getWidth(), view.getHeight(), true, false, true);
    imagePaint.setAlpha(restTransform.getAlphaByte());
    ImageCache.CachedBitmap cachedBitmap = ImageCache.get(imageUri);

    // Scales are clamped to [0, 1] so the image rect never grows past the view; a 0.5 scale on a
    // 200px wide view gives a 100px rect starting at 50.
    float widthScale = Math.max(0, Math.min(1, restTransform.scaleX));
    float heightScale = Math.max(0, Math.min(1, restTransform.scaleY));
    float width = view.getWidth() * widthScale;
    float height = view.getHeight() * heightScale;

    imageRect.left = (view.getWidth() - width) / 2;
    imageRect.top = (view.getHeight() - height) / 2;
    imageRect.right = imageRect.left + width;
    imageRect.bottom = imageRect.top + height;

    cachedBitmap.draw(canvas, imageRect, stretchRect, imagePaint);
    if (restore) {
      canvas.restore();
    }
  }
}
