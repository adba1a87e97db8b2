/*
 * Draws a strikethrough: a horizontal line over the text view's text, in the text's color and with
 * a stroke width taken from a dimension resource. Every constructor calls initPaint, so the line
 * is styled before the first draw. The color is read only once, at construction, so later text
 * color changes do not reach the line.
 */
package com.jalnelix.sword.keyboard.business.goods.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.jalnelix.sword.R;

public class DeleteTextView extends AppCompatTextView {

    private Paint paint;
    private int textColor;

    public DeleteTextView(Context context) {
        super(context);
        initPaint();
    }

    public DeleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DeleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = getPaint();
        textColor = getCurrentTextColor();
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        // The dimension is converted to whole pixels, so the line is never thinner than one pixel
        // when the resource is positive.
        paint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.space_1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line is drawn after super.onDraw, so it sits on top of the text. Its y is half the
        // height plus 5 px (a 40 px view gives y = 25), and it runs from x 0 to 5 px past the
        // right edge.
        super.onDraw(canvas);
        canvas.drawLine(
                0, getHeight() / 2 + 5,
                getWidth() + 5, getHeight() / 2 + 5, paint);
    }
}
