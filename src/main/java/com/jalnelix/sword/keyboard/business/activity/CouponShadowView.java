/*
 * Card container that paints a soft shadow around a child card and then a white rounded shape
 * whose height follows a bottom view. Both are drawn in onDraw, which a ViewGroup runs before its
 * children, so the inflated layout appears on top. ShadowDrawer turns the card's screen bounds
 * into this view's canvas coordinates before handing them to ShadowRenderer.
 */
package com.jalnelix.sword.keyboard.business.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.keyboard.view.base.tools.ShadowRenderer;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.uikit.util.ViewBounds;

public class CouponShadowView extends FrameLayout {
    public CouponShadowView(Context context) {
        this(context, null);
    }

    public CouponShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private ShadowDrawer shadowDrawer;
    View bottomView;

    private void init() {
        // A ViewGroup skips onDraw by default; clearing this flag lets the shadow and the shape
        // paint.
        setWillNotDraw(false);
        inflate(getContext(), R.layout.view_coupon_item_shadow, this);
        bottomView = findViewById(R.id.view_coupon_item_bottom);
        shadowDrawer = new ShadowDrawer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shadow is drawn first so the white shape covers its inner part.
        shadowDrawer.drawShadow(canvas, findViewById(R.id.view_goods_item_card));
        Path path = new Path();
        int left = AndroidUtils.dipToPx(getContext(), 4.f);
        int top = AndroidUtils.dipToPx(getContext(), 10.f);
        int right = getWidth() - AndroidUtils.dipToPx(getContext(), 4.f);
        // The bottom view's measured height is scaled by 111.5/50.5; for example, 101 px becomes
        // 223 px, plus the 10 dp top inset.
        int bottom = AndroidUtils.dipToPx(getContext(), 10.f) + (int)(bottomView.getMeasuredHeight()/50.5 *111.5);
        int radius = (int)(3.f * getResources().getDisplayMetrics().density);

        path.moveTo(left, top + radius);
        path.quadTo(left, top,  left + radius, top);
        path.lineTo(right - radius, top);
        path.quadTo(right, top, right, top + radius);
        path.lineTo(right, bottom - radius);
        path.quadTo(right - radius, bottom - radius, right - radius, bottom);
        path.lineTo(left + radius, bottom);
        path.quadTo(left + radius, bottom - radius, left, bottom - radius);
        path.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPath(path, paint);
    }

    protected class ShadowDrawer {
        private Rect bounds;
        private ShadowRenderer.ShadowEntry params;

        public ShadowDrawer() {
            // Shadow extents are fixed in dp and converted with the density once, at construction;
            // at density 3 the width is 21 px and the left extent 15 px.
            float density = CouponShadowView.this.getContext().getResources().getDisplayMetrics().density;
            this.bounds = new Rect();
            this.params = new ShadowRenderer.ShadowEntry();
            this.params.color = Color.argb(50, 208, 212, 221);
            this.params.width = (int) (7.0f * density);
            this.params.height = (int) (7.0f * density);
            this.params.left = (int) (5.0f * density);
            this.params.top = (int) (2.0f * density);
            this.params.right = (int) (5.0f * density);
            this.params.bottom = (int) (8.0f * density);
            this.params.radius = 3.0f * density;
            this.params.blurPower = 1.0;
        }

        public void drawShadow(Canvas c, View view) {

            // Subtracting this view's screen position from the card's gives card bounds in canvas
            // coordinates; for example, view at (100,400) and card at (120,430)-(620,700) give x
            // 20, y 30, width 500, height 270.
            ViewBounds.getScreenBounds(CouponShadowView.this, this.bounds);
            float x = -this.bounds.left;
            float y = -this.bounds.top;
            float maxX = -this.bounds.left;
            float maxY = -this.bounds.top;

            ViewBounds.getScreenBounds(view, this.bounds);
            x = x + this.bounds.left;
            ViewBounds.getScreenBounds(view, this.bounds);
            y = y + this.bounds.top;
            ViewBounds.getScreenBounds(view, this.bounds);
            maxX = maxX + this.bounds.right;
            ViewBounds.getScreenBounds(view, this.bounds);
            maxY = maxY + this.bounds.bottom;

            ShadowRenderer.draw(c, this.params, x, y, maxX - x, maxY - y);
        }
    }

}
