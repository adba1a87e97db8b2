/*
 * Fills the content rectangle with one color, with corners whose radius is a fraction of the
 * content height. The color defaults to fully transparent, so nothing shows until setColor is
 * called, and setColor keeps the given alpha.
 */
package com.jalnelix.android.lib.keyboard.view.base.components.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.jalnelix.android.lib.keyboard.view.base.components.PopupButton;

/**
 * 绘制一个填充纯色的圆角矩形，无边框，无渐变阴影
 */
public class RoundRectFillDrawable extends PopupButton.PopupDrawable
{
	private Paint fillPaint;
	private float radius;
	
	public RoundRectFillDrawable() {
		fillPaint = new Paint();
		fillPaint.setColor(Color.argb(0, 0, 0, 0));
		radius = 0;
	}
	
	public void setColor(int color) {
		fillPaint.setColor(color);
	}
	
	public void setRadius(float ratio) {
		radius = Math.max(0, ratio);
		fillPaint.setAntiAlias(radius != 0);
	}
	
	@Override
	public void draw(View host, Canvas canvas, Rect contentRect)
	{
		// Unlike the bordered drawable, the radius is not capped: ratio 0.5 on a 40-pixel-tall
		// rect gives 20.
		float radius = this.radius * (float) contentRect.height();
		canvas.drawRoundRect(toRectF(contentRect), radius, radius, fillPaint);
	}
}
