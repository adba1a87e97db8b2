/*
 * Draws the cached image for imageKey stretched to fill the content rectangle, ignoring aspect
 * ratio. A null or empty key draws nothing, and the image is fetched from ImageCache on every
 * draw.
 */
package com.jalnelix.android.lib.keyboard.view.base.components.drawable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.lib.keyboard.view.base.components.PopupButton;
import com.jalnelix.android.lib.keyboard.view.base.tools.ImageCache;

/**
 * 绘制一幅图片，拉伸到内容区域大小，图片支持透明区域。
 */
public class ImageDrawable extends PopupButton.PopupDrawable
{
	private String imageKey;
	
	public ImageDrawable(String imageKey) {
		this.imageKey = imageKey;
	}
	
	@Override
	public void draw(View host, Canvas canvas, Rect contentRect)
	{
		if (!TextUtils.isEmpty(imageKey)) {
			ImageCache.get(imageKey).draw(canvas, toRectF(contentRect));
		}
	}
}
