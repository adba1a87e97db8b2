/*
 * Draws a one-pixel-dip base line along the bottom edge with a triangular notch that rises to the
 * top of the view, then fills that triangle with the background colour. Eight points are set from
 * the measured size and flattened into coords, which drawLines reads as four segments. The (x, y)
 * pairs at indices 2, 6 and 10 of coords also form the filled triangle. notchMode decides whether
 * the notch is centred in the left half or the right half of the width.
 */
package com.jalnelix.sword.keyboard.business.collection.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class BrokenLineView extends View {
    /**
     * Holds four segments as point pairs: 0–1 and 6–7 are the flat base, and 2–3 and 4–5 are the
     * two sides of the notch.
     */
    private List<Point> points = new ArrayList<>();
    /**
     * Holds 16 floats, one x and one y for each of the eight points.
     */
    private float coords[];
    private Paint linePaint;
    private Paint fillPaint;
    /**
     * In mode 0 the notch is centred at a quarter of the width; in mode 1 it is centred at three
     * quarters.
     */
    private int notchMode;
    /**
     * Width of the notch in dp, converted to pixels with dipToPx each time it is used.
     */
    private int notchWidth;
    private int viewHeight;

    public BrokenLineView(Context context) {
        super(context);
        initState();
    }

    public BrokenLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public BrokenLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState();
    }

    private void initState() {
        linePaint = new Paint();
        fillPaint = new Paint();
        notchMode = 0;
        notchWidth = 14;
        for (int i = 0; i < 8; ++i) {
            Point point = new Point();
            points.add(point);
        }
        coords = new float[16];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        linePaint.setColor(getResources().getColor(R.color.ime_base_line_color));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(AndroidUtils.dipToPx(getContext(), 1.0f));
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        viewHeight = h;
        // The points are filled on a draw where the last point still has x 0, and are reused after
        // that; a measured width of 0 leaves them unset until a later draw.
        if (points.get(points.size() - 1).x == 0) {
            // For example, with w = 400 px and a 14 dp notch of 28 px, notchX = 100 - 14 = 86,
            // giving segments (0,h)-(86,h), (86,h)-(100,0), (100,0)-(114,h) and (114,h)-(400,h).
            points.get(0).set(0, h);
            points.get(1).set(computeNotchX(w), h);
            points.get(2).set(computeNotchX(w), h);
            points.get(3).set(computeNotchX(w) + AndroidUtils.dipToPx(getContext(), notchWidth) / 2, 0);
            points.get(4).set(computeNotchX(w) + AndroidUtils.dipToPx(getContext(), notchWidth) / 2, 0);
            points.get(5).set(computeNotchX(w) + AndroidUtils.dipToPx(getContext(), notchWidth), h);
            points.get(6).set(computeNotchX(w) + AndroidUtils.dipToPx(getContext(), notchWidth), h);
            points.get(7).set(w, h);
        }

        for (int i = 0; i < points.size(); ++i) {
            coords[i * 2] = points.get(i).x;
            coords[i * 2 + 1] = points.get(i).y;
        }

        // drawLines takes each group of four floats as one segment, so 16 floats draw four
        // separate segments.
        canvas.drawLines(coords, linePaint);

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        // Indices 2, 6 and 10 are points 1, 3 and 5: the notch's left base, its apex and its right
        // base.
        path.moveTo(coords[2], coords[3]);
        path.lineTo(coords[6], coords[7]);
        path.lineTo(coords[10], coords[11]);
        path.close();

        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getResources().getColor(R.color.ime_base_bg));

        canvas.drawPath(path, fillPaint);
    }

    private int computeNotchX(final int width) {
        // Subtracting half the notch width centres the notch on width / 4.
        int notchX = width / 4 - AndroidUtils.dipToPx(getContext(), notchWidth) / 2;
        switch (notchMode) {
            case 1:
                notchX += width / 2;
                break;
            default:
                break;
        }
        return notchX;
    }
}
