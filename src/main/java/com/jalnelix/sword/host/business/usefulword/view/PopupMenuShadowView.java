/*
 * Wraps a layout in a LinearLayout that paints a soft shadow behind it. PopupMenu uses it below
 * API 22 in place of window elevation. The 5 dp margin around the child and the 5 dp inset of the
 * shadow are equal, so the shadow sits just under the child's edges.
 */
package com.jalnelix.sword.host.business.usefulword.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.android.lib.keyboard.view.base.tools.ShadowRenderer;
import com.jalnelix.sword.common.util.AndroidUtils;

/**
 * 带底图阴影效果的PopupMenu
 */
public class PopupMenuShadowView extends LinearLayout {

    private int layoutId;

    public PopupMenuShadowView(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
        initLayout();
    }

    /**
     * The constructors without a layout id never call initLayout, so the view stays empty.
     */
    public PopupMenuShadowView(Context context) {
        super(context);
    }

    public PopupMenuShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupMenuShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initLayout() {
        // A LinearLayout skips onDraw unless this flag is cleared, and onDraw is what paints the
        // shadow.
        setWillNotDraw(false);
        View v = LayoutInflater.from(getContext()).inflate(layoutId, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AndroidUtils.dipToPx(getContext(),5),AndroidUtils.dipToPx(getContext(),5),
                AndroidUtils.dipToPx(getContext(),5),AndroidUtils.dipToPx(getContext(),5));
        addView(v, layoutParams);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A ViewGroup runs onDraw before its children draw, so the shadow ends up beneath the
        // content.
        super.onDraw(canvas);

        // All shadow sizes are in dp, scaled by density. For example, at density 2 the width
        // becomes 14 px and the inset becomes 10 px.
        float factor = getContext().getResources().getDisplayMetrics().density;
        ShadowRenderer.ShadowEntry shadowEntry = ShadowRenderer.ShadowEntry.obtain();
        shadowEntry.color = Color.argb(50, 228, 228, 228);
        shadowEntry.width = (int) (7 * factor);
        shadowEntry.height = (int) (7 * factor);
        shadowEntry.left = (int) (3 * factor);
        shadowEntry.top = (int) (2 * factor);
        shadowEntry.right = (int) (3 * factor);
        shadowEntry.bottom = (int) (5 * factor);
        shadowEntry.radius = 3 * factor;
        shadowEntry.blurPower = 0.25;

        int delta = (int)(factor * 5);
        ShadowRenderer.draw(canvas, shadowEntry, delta, delta, getWidth() - delta * 2,
                getHeight() - delta * 2);
        // The entry comes from obtain(), so it is recycled once drawing is done.
        shadowEntry.recycle();
    }
}
