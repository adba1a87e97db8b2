/*
 * Draws a string centered both ways in the content rectangle. The text size is proportional to the
 * content height, and the CENTER paint alignment handles the horizontal centering.
 */
package com.jalnelix.android.lib.keyboard.view.base.components.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.lib.keyboard.view.base.components.PopupButton;

/**
 * 根据指定的文字绘制一幅水平居中、垂直居中的默认字符。
 */
public class TextDrawable extends PopupButton.PopupDrawable
{
	private String text;
	private float textScale;
	private Paint textPaint;
	
	public TextDrawable(String text) {
		this.text = text;
		textScale = 1f;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	public void setTextScale(float scale) {
		textScale = Math.max(0, scale);
	}

	public void setTextColor(int textColor)
	{
		textPaint.setColor(textColor);
	}
	
	public void setTypeface(Typeface typeface) {
		textPaint.setTypeface(typeface);
	}

	@Override
	public void draw(View host, Canvas canvas, Rect contentRect)
	{
		if (!TextUtils.isEmpty(text)) {
			// Text size scales with height: a 100 px tall rect at scale 1 gives about 64 px text.
			textPaint.setTextSize(0.6397f * textScale * contentRect.height());

			// Places the baseline so the font's top-to-bottom box is centered: top -30 and bottom
			// 8 put the baseline 11 px below centerY.
			canvas.drawText(
				text,
				contentRect.centerX(),
				contentRect.centerY() - (textPaint.getFontMetrics().top + textPaint.getFontMetrics().bottom) / 2,
				textPaint
			);
		}
	}
}
