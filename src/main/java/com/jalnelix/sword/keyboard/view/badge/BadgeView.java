/*
 * Draws the badge as a Drawable added to the bound target's overlay, so it paints over the target
 * without changing its layout. Each setter stores its value, converting dp to pixels when asked.
 * refresh then sizes the drawable to the target and invalidates it so the badge is redrawn.
 * Binding another view moves the drawable from the old overlay to the new one.
 */
package com.jalnelix.sword.keyboard.view.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

public class BadgeView extends View implements BadgeController {
    private View target;
    private float padding;
    private float offsetX;
    private float offsetY;
    private int number;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable badge = new Drawable() {
        @Override
        public void draw(Canvas canvas) {
            if (number == 0 || target == null) {
                return;
            }
            String text = number > 0 ? String.valueOf(number) : "";
            // The radius is the padding plus half the text size for a count, or the padding alone
            // for a dot: text size 20 px and padding 4 px give a count a radius of 14.
            float radius = padding + (number > 0 ? paint.getTextSize() / 2 : 0);
            // The centre sits one radius in from offsetX at the right edge and one radius below
            // offsetY at the top, so the circle touches those offsets.
            float cx = target.getWidth() - offsetX - radius;
            float cy = offsetY + radius;
            paint.setColor(Color.RED);
            canvas.drawCircle(cx, cy, radius, paint);
            if (number > 0) {
                paint.setColor(Color.WHITE);
                // Shifting the baseline by half of ascent plus descent centres the digits
                // vertically on cy.
                canvas.drawText(text, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    };

    public BadgeView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        // Count text is 10 dp high and centred on the x it is drawn at.
        paint.setTextSize(dp(10));
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    public BadgeController bindTarget(View target) {
        if (this.target != null) {
            this.target.getOverlay().remove(badge);
        }
        this.target = target;
        if (target != null) {
            target.getOverlay().add(badge);
            refresh();
        }
        return this;
    }

    @Override
    public BadgeController setBadgePadding(float padding, boolean isDpValue) {
        this.padding = isDpValue ? dp(padding) : padding;
        refresh();
        return this;
    }

    @Override
    public BadgeController setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? dp(offsetX) : offsetX;
        this.offsetY = isDpValue ? dp(offsetY) : offsetY;
        refresh();
        return this;
    }

    @Override
    public BadgeController setBadgeNumber(int number) {
        this.number = number;
        refresh();
        return this;
    }

    @Override
    public void hide() {
        setBadgeNumber(0);
    }

    private void refresh() {
        if (target != null) {
            // The bounds follow the target's current size, so they are 0 by 0 until the target is
            // laid out.
            badge.setBounds(0, 0, target.getWidth(), target.getHeight());
            target.invalidate();
        }
    }
}
