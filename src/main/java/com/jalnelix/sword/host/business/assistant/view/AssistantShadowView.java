/*
 * Hosts the common assistant item layout and paints a soft, light grey shadow behind its children
 * each time it draws. All three constructors lead into the three-argument one, so the layout is
 * inflated once per instance. onDraw converts the shadow sizes from dp to pixels using the screen
 * density.
 */
package com.jalnelix.sword.host.business.assistant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalnelix.android.lib.keyboard.view.base.tools.ShadowRenderer;
import com.jalnelix.sword.R;

public class AssistantShadowView extends LinearLayout {

    public AssistantShadowView(Context context) {
        this(context, null);
    }

    public AssistantShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssistantShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        // A LinearLayout skips onDraw by default, so clearing this flag is what lets the shadow
        // override below run at all.
        setWillNotDraw(false);
        inflate(getContext(), R.layout.view_wdassistant_item_common, this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getContext().getResources().getDisplayMetrics().density;
        // the shadow is drawn inset by 5dp on every side
        int dp5 = (int) (5*density);
        ShadowRenderer.ShadowEntry shadowEntry = ShadowRenderer.ShadowEntry.obtain();
        shadowEntry.color = Color.argb(28, 230, 230, 230);
        // Each dp value is cast to int, which truncates it: at density 3.0, 7dp becomes 21px, and
        // the 3dp radius stays a float of 9.0px.
        shadowEntry.width = (int)(7*density);
        shadowEntry.height = (int)(7*density);
        shadowEntry.left = (int)(5*density);
        shadowEntry.top = (int)(2*density);
        shadowEntry.right = (int)(5*density);
        shadowEntry.bottom = (int)(10*density);
        shadowEntry.radius = 3*density;
        shadowEntry.blurPower = 0.5d;
        // At density 2, a 300x100px view gets origin (10,10) and size 280x80; the entry is then
        // recycled, so it must not be used after this call.
        ShadowRenderer.draw(canvas, shadowEntry, dp5, dp5, getWidth() - dp5 * 2, getHeight() - dp5 * 2);
        shadowEntry.recycle();

    }
}
