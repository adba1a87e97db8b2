/*
 * Custom-drawn switch: a pill-shaped track coloured by the on flag, with a white knob at one end;
 * clicks arrive through the view's own click listener.
 */
package com.jalnelix.sword.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：点一下切换开/关并通知 {@link SlideListener}；setState 只改显示，不通知。
 */
public class SlideSwitch extends View implements View.OnClickListener {

    private static final int COLOR_ON = Color.parseColor("#FE5A4C");
    private static final int COLOR_OFF = Color.parseColor("#D8D8D8");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean on;
    private SlideListener listener;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own click listener, so a call to setOnClickListener from outside would
        // replace it and stop the toggling.
        setOnClickListener(this);
    }

    public void setState(boolean on) {
        this.on = on;
        invalidate();
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        setState(!on);
        if (listener != null) {
            // setState has already flipped the on flag, so this tests the new state; a click from
            // off calls onSwitchOn.
            if (on) {
                listener.onSwitchOn();
            } else {
                listener.onSwitchOff();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 50 by 30 dp; resolveSize keeps an exact size given by the parent and caps
        // the default at an at-most bound.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Using half the height as the corner radius gives fully round ends. Example: a 100 by 60
        // px view without padding has radius 30, and when on, the knob centre sits at x 70. The
        // knob's radius is 30 minus 2 dp, so a rim of track shows around it.
        float radius = h / 2;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        paint.setColor(on ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float cx = on ? rect.right - radius : rect.left + radius;
        canvas.drawCircle(cx, rect.centerY(), radius - 2 * getResources().getDisplayMetrics().density, paint);
    }

    public interface SlideListener {
        void onSwitchOn();

        void onSwitchOff();
    }
}
