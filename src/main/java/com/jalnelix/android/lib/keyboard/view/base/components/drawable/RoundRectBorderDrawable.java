/*
 * Draws a filled, outlined rounded rectangle over a soft shadow. Each draw sizes the shared shadow
 * entry from the current radius, paints the shadow through ShadowRenderer, and then paints the
 * fill and a one-pixel stroke on top. Fill and stroke colors are forced opaque, while the shadow
 * color keeps its alpha and stays invisible until setShadowColor is called.
 */
package com.jalnelix.android.lib.keyboard.view.base.components.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.jalnelix.android.lib.keyboard.view.base.components.PopupButton;
import com.jalnelix.android.lib.keyboard.view.base.tools.ShadowRenderer;

/**
 * 绘制一个填充纯色的圆角矩形，带边框，带渐变阴影
 */
public class RoundRectBorderDrawable extends PopupButton.PopupDrawable
{
    private Paint fillPaint;
    private float radius;
	private Paint strokePaint;
    private ShadowRenderer.ShadowEntry shapeConfig;

    public RoundRectBorderDrawable() {
        fillPaint = new Paint();
		fillPaint.setColor(Color.rgb(0, 0, 0));
		radius = 0;
		strokePaint = new Paint();
		strokePaint.setColor(Color.rgb(0, 0, 0));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(1f);

        // 底部阴影
		shapeConfig = new ShadowRenderer.ShadowEntry();
        // Fully transparent until setShadowColor supplies a shadow color.
        shapeConfig.color = Color.argb(0,0,0,0);
        shapeConfig.left = 4;
        shapeConfig.top = 4;
        shapeConfig.right = 4;
        shapeConfig.bottom = 18;
        shapeConfig.blurPower = 4.0;
    }
    public void setFillColor(int color) {
        fillPaint.setColor(toOpaqueColor(color));
    }

    /**
     * The ratio is a fraction of the content height, not pixels. Negative values become 0, and
     * anti-aliasing is switched on only when the corners are rounded.
     */
    public void setRadius(float ratio) {
        radius = Math.max(0, ratio);
        fillPaint.setAntiAlias(radius != 0);
        strokePaint.setAntiAlias(radius != 0);
    }

	public void setStrokeColor(int color) {
		strokePaint.setColor(toOpaqueColor(color));
	}

	public void setShadowColor(int shadowColor){
        shapeConfig.color = shadowColor;
    }

	@Override
	public void draw(View host, Canvas canvas, Rect contentRect)
	{

        // Radius is ratio times height, capped at half the longer side: ratio 0.5 on a 100x40 rect
        // gives 20, while ratio 2 gives 80, which is capped to 50.
        float r = Math.min(radius * (float) contentRect.height(), Math.max(contentRect.width(), contentRect.height()) / 2);
        shapeConfig.radius = r;
        // The shadow entry is the corner diameter plus one, so r 20 gives 41 by 41.
        shapeConfig.width = (int) (r * 2 + 1);
        shapeConfig.height = (int) (r * 2 + 1);
        ShadowRenderer.draw(canvas, shapeConfig, contentRect.left, contentRect.top, contentRect.width(), contentRect.height());
        canvas.drawRoundRect(toRectF(contentRect), r, r, fillPaint);
		canvas.drawRoundRect(toRectF(contentRect), r, r, strokePaint);
	}

    /**
     * Drops the alpha channel: 0x80FF0000 becomes 0xFFFF0000.
     */
    private static int toOpaqueColor(int color) {
        return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
    }
}
