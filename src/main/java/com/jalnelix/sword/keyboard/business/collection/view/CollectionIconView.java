/*
 * Shows an icon tile: an ImageView above a TextView label, held in a frame 1.351 × iconSize tall
 * that is centred in the view, with an optional badge painted over the icon's top-right corner.
 * Every size comes from setIconSizes; until it is called, iconSize is 0 and the tile measures to
 * its padding only. setIconBadge takes null to hide the badge, "" to draw a plain dot, or any
 * other text to draw a rounded label.
 */
package com.jalnelix.sword.keyboard.business.collection.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.sword.R;

public class CollectionIconView extends ViewGroup {
    private ImageView iconView;
    private TextView labelView;
    private int iconSize;
    private int horizontalPadding;
    private int verticalPadding;
    private BadgeDrawer badge;

    public CollectionIconView(Context context) {
        super(context);
        initViews();
    }

    public CollectionIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CollectionIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Lets onDraw-related drawing run for this ViewGroup, which would otherwise skip drawing
        // itself.
        setWillNotDraw(false);
        iconView = new ImageView(getContext());
        iconView.setBackgroundResource(R.drawable.ime_collection_item_selector);
        addView(iconView);
        labelView = new TextView(getContext());
        labelView.setTextColor(Color.parseColor("#89909A"));
        labelView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(labelView);
        badge = new BadgeDrawer();
    }

    public void setIconSizes(int iconSize, int horizontalPadding, int verticalPadding) {
        this.iconSize = iconSize;
        this.horizontalPadding = horizontalPadding;
        this.verticalPadding = verticalPadding;
        // For example, iconSize 100 gives 26 px of padding on each side, which leaves 48 px for
        // the image, and a 19.3 px label.
        int iconPadding = (int) (0.2632f * iconSize);
        iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.193f * iconSize);
        requestLayout();
    }

    public void setIconImage(int resource) {
        // Any negative resource id clears the image.
        if (resource < 0) {
            iconView.setImageBitmap(null);
        } else {
            iconView.setImageResource(resource);
        }
    }

    public void setIconText(CharSequence text) {
        labelView.setText(text);
    }

    public void setIconBadge(String text) {
        badge.setBadgeText(text);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentWidth = 0;
        int contentHeight = 0;
        // The icon takes the top iconSize pixels of this height and the label takes the rest; for
        // example, iconSize 100 gives a height of 135, with 35 px for the label.
        int height = (int) (1.351f * iconSize);

        // process width
        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.UNSPECIFIED: {
                // With no constraint the width is the icon plus the horizontal padding on both
                // sides; AT_MOST caps that value, and EXACTLY uses the given size as it is.
                contentWidth = iconSize + horizontalPadding * 2;
                break;
            }
            case MeasureSpec.AT_MOST: {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                contentWidth = Math.min(iconSize + horizontalPadding * 2, width);
                break;
            }
            case MeasureSpec.EXACTLY: {
                contentWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
            }
        }

        // process height
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.UNSPECIFIED: {
                contentHeight = height + verticalPadding * 2;
                break;
            }
            case MeasureSpec.AT_MOST: {
                int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
                contentHeight = Math.min(height + verticalPadding * 2, maxHeight);
                break;
            }
            case MeasureSpec.EXACTLY: {
                contentHeight = MeasureSpec.getSize(heightMeasureSpec);
                break;
            }
        }

        // measure children
        iconView.measure(
                MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY));
        // The label spans the full content width, so its centred text lines up under the icon.
        labelView.measure(
                MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height - iconSize, MeasureSpec.EXACTLY));
        setMeasuredDimension(contentWidth, contentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int iconFrameHeight = (int) (1.351f * iconSize);
        // The l and t parameters are reused to hold offsets that centre the frame; for example,
        // measured 120 × 155 with iconSize 100 gives l = 10 and t = 10, the icon at 10..110 and
        // the label from y 110 to 145.
        l = (getMeasuredWidth() - iconSize) / 2;
        t = (getMeasuredHeight() - iconFrameHeight) / 2;
        iconView.layout(l, t, l + iconSize, t + iconSize);
        labelView.layout(0, t + iconSize, getMeasuredWidth(), t + iconFrameHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The badge is drawn after super.draw so it sits above the children; the origin moves to a
        // point iconSize / 20 inside the icon's top-right corner, and the badge is centred there.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.translate(iconView.getRight() - (iconSize / 20), iconView.getTop() + (iconSize / 20));
        // This is integer division before the float conversion, so iconSize 102 gives a badge size
        // of 25.0.
        float badgeSize = iconSize / 4;
        badge.drawBadge(canvas, badgeSize);
        canvas.restore();
    }

    private static class BadgeDrawer {
        private Paint paint;
        private Paint textPaint;
        private String text;
        private RectF tempRect = new RectF();

        public BadgeDrawer() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.parseColor("#FE5A4C"));
            textPaint = new Paint();
            textPaint.setColor(Color.parseColor("#FFFFFF"));
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        public void setBadgeText(String text) {
            this.text = text;
        }


        /**
         * Draws centred on the canvas origin; with null text nothing is drawn.
         */
        public void drawBadge(Canvas canvas, float size) {
            if (text == null) {
                return;
            }
            // Empty text draws a dot of radius size / 4, for example 6.25 px when size is 25.
            if (text.equals("")) {
                float s = size / 2.f;
                canvas.drawCircle(0, 0, s / 2, paint);
            } else {
                float padding = size / 4;
                // The text is three fifths of the badge size, for example 15 px when size is 25.
                textPaint.setTextSize(size - (size / 5) * 2);

                float textWidth = textPaint.measureText(text);
                // Text narrower than 80% of size gets a square box of width size; wider text gets
                // size / 4 of padding on each side, so "9+" can widen the badge.
                float rectWidth = textWidth < size * 0.8f ? size : (textWidth + padding * 2);
                tempRect.set(-rectWidth / 2, -size / 2, rectWidth / 2, size / 2);
                // The large corner radii round both ends of the box fully.
                canvas.drawRoundRect(tempRect,
                        999,
                        999,
                        paint);
                // Setting the baseline to -(top + bottom) / 2 centres the font's glyph box
                // vertically on the origin.
                canvas.drawText(text, 0, -((textPaint.getFontMetrics().top + textPaint.getFontMetrics().bottom) / 2), textPaint);
            }
        }
    }
}
