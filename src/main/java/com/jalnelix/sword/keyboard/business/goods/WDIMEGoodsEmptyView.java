/*
 * Overlay shown when a goods list has nothing to display; it fades in and picks one of two
 * messages from its Integer state. State 1 shows the all-goods panel, and 2 shows the filter
 * panel.
 */
package com.jalnelix.sword.keyboard.business.goods;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

public class WDIMEGoodsEmptyView extends WDIMEWindow<Integer>
{
    private View filterView;

    private View allView;

    public WDIMEGoodsEmptyView(Context context)
    {
        super(context);
    }

    public WDIMEGoodsEmptyView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WDIMEGoodsEmptyView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInit()
    {
        inflate(getContext(), R.layout.view_goods_empty, this);

        allView = findViewById(R.id.view_goods_empty_all);

        filterView = findViewById(R.id.view_goods_empty_filter);

        setAnimation(new ProgressTracker.ProgressUpdater()
        {
            @Override
            public float computeStep(float progress, float target)
            {
                // A fixed step of 1/60 per update, larger than the detail view's 0.004, so this
                // fade finishes sooner at the same update rate.
                return 1 / 60f;
            }

            @Override
            public void applyValue(View view, float value)
            {
                // Alpha follows progress directly, from 0 (transparent) to 1 (opaque).
                view.setAlpha(value);
            }
        });
    }

    @Override
    protected void onShow(Integer state)
    {
        if (state != null)
        {
            // The hidden panel is set to INVISIBLE rather than GONE, so both panels keep their
            // space in the layout. A null state, or any value other than 1 or 2, leaves the panels
            // as they were.
            switch (state)
            {
                case 1:
                    if (allView.getVisibility() != VISIBLE)
                    {
                        allView.setVisibility(VISIBLE);
                    }
                    if (filterView.getVisibility() != INVISIBLE)
                    {
                        filterView.setVisibility(INVISIBLE);
                    }
                    break;
                case 2:
                    if (allView.getVisibility() != INVISIBLE)
                    {
                        allView.setVisibility(INVISIBLE);
                    }
                    if (filterView.getVisibility() != VISIBLE)
                    {
                        filterView.setVisibility(VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Nothing is released on hide; the last state stays until the next onShow.
     */
    @Override
    protected void onHidden()
    {
    }
}
