/*
 * Draws a horizontal end marker at the vertical middle: a line, a dot, the label 更多服务，敬请期待, a
 * second dot and a second line. Each constructor calls initPaints, which sets up the paints and
 * measures the label once at the font_11 size. onMeasure and onDraw both place their parts around
 * that textWidth, so the segment offsets in onDraw and the width in onMeasure have to be changed
 * together.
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

public class MarketEndView extends View {

    private int measuredHeight;
    private Paint textPaint;
    private int textWidth;
    private float density;
    private Paint linePaint;
    private Paint dotPaint;


    public MarketEndView(Context context) {
        super(context);
        initPaints();
    }

    public MarketEndView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MarketEndView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_11));

        Rect rect = new Rect();
        textPaint.getTextBounds("更多服务，敬请期待", 0, "更多服务，敬请期待".length(), rect);
        // The width is in pixels and is measured only here, so later changes to the text size
        // would not update it.
        textWidth = rect.width();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first, and its result is then replaced by the computed width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //获得MeasureSpec中传过来的宽度的模式
        int widthMode=MeasureSpec.getMode(widthMeasureSpec);
        // Width is 116 dp plus the text, e.g. at density 3 with text 200 px: 348 + 200 = 548 px;
        // the last line ends 2 dp past it.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec((int) (116 * density + textWidth), widthMode), heightMeasureSpec);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The left line runs from 0 to 44 dp and the left dot sits at 45 dp. The text starts at 58
        // dp plus 1 px. The right dot sits 72 dp past the text width, and the right line runs from
        // 74 to 118 dp past it. For example, at density 2 with text 150 px wide, the right line
        // ends at 150 + 236 = 386 px. The text baseline is 8 px below the middle.
        measuredHeight = getMeasuredHeight();

        // line
        canvas.drawLine(0, measuredHeight / 2, 44 * density, measuredHeight / 2, linePaint);

        // dot
        canvas.drawCircle(45 * density, measuredHeight / 2, 2 * density, dotPaint);

        // text
        canvas.drawText("更多服务，敬请期待", 58 * density + 1, measuredHeight / 2 + 8, textPaint);

        // dot
        canvas.drawCircle(72 * density + textWidth, measuredHeight / 2, 2 * density, dotPaint);

        // line
        canvas.drawLine(74 * density + textWidth, measuredHeight / 2, textWidth + 118 * density, measuredHeight / 2, linePaint);

    }

}
