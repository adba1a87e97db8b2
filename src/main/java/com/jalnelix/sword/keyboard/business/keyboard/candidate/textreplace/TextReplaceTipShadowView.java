/*
 * Card container for the text-replace tip: it inflates the tip layout into itself and paints a
 * soft rounded shadow underneath that content, inset from its edges.
 */
package com.jalnelix.sword.keyboard.business.keyboard.candidate.textreplace;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalnelix.android.lib.keyboard.view.base.tools.ShadowRenderer;
import com.jalnelix.sword.R;

public class TextReplaceTipShadowView extends LinearLayout {

    public TextReplaceTipShadowView(Context context) {
        this(context, null);
    }

    public TextReplaceTipShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextReplaceTipShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // ViewGroups skip onDraw by default; clearing that flag lets the shadow below be painted.
        setWillNotDraw(false);
        inflate(getContext(), R.layout.view_useful_word_tip, this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw runs before the children are dispatched, so the shadow lands beneath the inflated
        // tip content.
        super.onDraw(canvas);
        float density = getContext().getResources().getDisplayMetrics().density ;

        // Entries come from a pool and are returned with recycle after drawing, so one is taken
        // per frame.
        ShadowRenderer.ShadowEntry entry = ShadowRenderer.ShadowEntry.obtain();
        entry.color = Color.argb(127, 220, 220, 220);
        // Sizes are dp values scaled by density; at density 2 the 7dp shadow size becomes 14px.
        entry.width = (int)(7 * density);
        entry.height = (int)(7 * density);
        entry.left = (int)(6 * density);
        entry.top = (int)(5 * density);
        entry.right = (int)(6 * density);
        entry.bottom = (int)(10 * density);
        entry.radius = 3 * density;
        entry.blurPower = 2;
        int padding = (int)(6 * density);

        // The shadow is drawn inside a 6dp inset on every side. A 300px-wide view at density 2
        // gets a shadow 276px wide starting at x 12.
        ShadowRenderer.draw(canvas, entry, padding, padding, getWidth() - padding * 2, getHeight() - padding * 2);
        entry.recycle();
    }

}
