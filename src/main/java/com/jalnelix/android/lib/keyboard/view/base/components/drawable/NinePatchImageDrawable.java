/*
 * Draws the cached image for imageKey into the content rectangle and passes the optional stretch
 * area to ImageCache, so the image is drawn as a nine-patch when that area is set and stretched
 * whole when it is null.
 */
package com.jalnelix.android.lib.keyboard.view.base.components.drawable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.lib.keyboard.view.base.components.PopupButton;
import com.jalnelix.android.lib.keyboard.view.base.tools.ImageCache;

/**
 * 绘制一幅图片，支持ninepatch。
 * 当不使用ninepatch的时候，图片会被拉伸到内容区域大小。
 */
public class NinePatchImageDrawable extends PopupButton.PopupDrawable
{
	private String imageKey;
	/**
	 * Holds fractions of the image size, 0 to 1 on each edge, not pixels; ImageCache converts them
	 * to a pixel rectangle.
	 */
	private RectF stretchArea;
	
	public NinePatchImageDrawable(String imageKey)
	{
		this.imageKey = imageKey;
		stretchArea = null;
	}
	
	/** 指定一个可拉伸区域来实现ninepatch。 */
	public void setStretchArea(RectF relativeRect)
	{
		stretchArea = relativeRect;
	}
	
	@Override
	public void draw(View host, Canvas canvas, Rect contentRect)
	{
		if (!TextUtils.isEmpty(imageKey)) {
			ImageCache.CachedBitmap image = ImageCache.get(imageKey);
			image.draw(canvas, toRectF(contentRect), stretchArea);
		}
	}
}
