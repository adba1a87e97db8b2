/*
 * A ScrollView that does not scroll itself to bring a child rectangle, such as a newly focused
 * view, into view, because the delta it computes for that is zero; touch scrolling still works.
 */
package com.jalnelix.sword.keyboard.business.fastorders.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NoAutoScrollScrollView extends ScrollView {

    public NoAutoScrollScrollView(Context context) {
        super(context);
    }

    public NoAutoScrollScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoAutoScrollScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }
}
