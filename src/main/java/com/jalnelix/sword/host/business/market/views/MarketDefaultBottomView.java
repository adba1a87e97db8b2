/*
 * Draws a horizontal separator at the vertical middle: a line, a dot, the label 默认服务, a second dot
 * and a second line. Each constructor calls initPaints, which sets up the paints and measures the
 * label width once. onMeasure and onDraw both place their parts around that textWidth, so the
 * offsets in onDraw and the width in onMeasure have to be changed together.
 */
package com.jalnelix.sword.host.business.market.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.sword.R;

public class MarketDefaultBottomView extends View {


    private int measuredHeight;
    private int textWidth;

    private Paint textPaint;
    private float density;
    private Paint linePaint;
    private Paint dotPaint;


    public MarketDefaultBottomView(Context context) {
        super(context);
        initPaints();
    }

    public MarketDefaultBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MarketDefaultBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }


    private void initPaints() {
        density = getResources().getDisplayMetrics().density;

        linePaint = new Paint();
        linePaint.setAntiAlias(true);    //抗锯齿
        linePaint.setColor(Color.parseColor("#EAEBED"));
        linePaint.setStrokeWidth(1 * density);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);    //抗锯齿
        dotPaint.setColor(Color.parseColor("#EAEBED"));
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setStrokeWidth(2 * density);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#CBCDD3"));
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_13));

        Rect rect = new Rect();
        textPaint.getTextBounds("默认服务", 0, "默认服务".length(), rect);
        // The width is in pixels at the font_13 size and is measured only here.
        textWidth = rect.width();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //获得MeasureSpec中传过来的宽度的模式
        int widthMode=MeasureSpec.getMode(widthMeasureSpec);
        // The width is 264 dp plus the text. At density 2 with text 100 px wide, that gives 528 +
        // 100 = 628 px. The height spec is passed through unchanged.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec((int) (264 * density + textWidth), widthMode), heightMeasureSpec);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The left line runs from 0 to 118 dp and the left dot sits at 119 dp. The text starts at
        // 131 dp plus 1 px. The right dot sits 143 dp past the text width, and the right line runs
        // from 145 to 263 dp past it, ending inside the measured width. The text baseline is 8 px,
        // not dp, below the middle.
        measuredHeight = getMeasuredHeight();

        // line
        canvas.drawLine(0, measuredHeight / 2, 118 * density, measuredHeight / 2, linePaint);

        // dot
        canvas.drawCircle(119 * density, measuredHeight / 2, 2 * density, dotPaint);

        // text
        canvas.drawText("默认服务", 131 * density + 1, measuredHeight / 2 + 8, textPaint);

        // dot
        canvas.drawCircle(143 * density + textWidth, measuredHeight / 2, 2 * density, dotPaint);

        // line
        canvas.drawLine(145 * density + textWidth, measuredHeight / 2, textWidth + 263 * density, measuredHeight / 2, linePaint);

    }
}
