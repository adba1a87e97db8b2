/*
 * Draws a cached image centered in the content rectangle, at a height set by scale and a width
 * that keeps the image's aspect ratio. One Rect is reused for the target bounds on every draw.
 */
package com.jalnelix.android.lib.keyboard.view.base.components.drawable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.lib.keyboard.view.base.components.PopupButton;
import com.jalnelix.android.lib.keyboard.view.base.tools.ImageCache;

/**
 * 绘制一幅等比缩放的图片，图片支持透明区域。
 */
public class ScaledImageDrawable extends PopupButton.PopupDrawable
{
	private String imageKey;
	private float scale;
	private Rect bounds;
	
	public ScaledImageDrawable(String imageKey)
	{
		this.imageKey = imageKey;
		scale = 1f;
		bounds = new Rect();
	}
	
	/** 按请求的高度比例和原始宽高比绘制图像。1.0为内容区域高度。 */
	public void setScale(float scale) {
		this.scale = Math.max(0, scale);
	}
	
	@Override
	public void draw(View host, Canvas canvas, Rect contentRect)
	{
		if (!TextUtils.isEmpty(imageKey)) {
			ImageCache.CachedBitmap image = ImageCache.get(imageKey);

			int newHeight = (int) (contentRect.height() * scale);
			// Uses integer math, and the image height is at least 1 because ImageCache substitutes
			// a 1x1 bitmap for a failed load. For example, a 64x32 image with content height 100
			// and scale 0.8 gives 80 tall and 160 wide, which can extend past the content width.
			int newWidth = image.getWidth() * newHeight / image.getHeight();
			
			bounds.left = contentRect.centerX() - newWidth / 2;
			bounds.top = contentRect.centerY() - newHeight / 2;
			bounds.right = bounds.left + newWidth;
			bounds.bottom = bounds.top + newHeight;
				
			image.draw(canvas, toRectF(bounds));
		}
	}
}
