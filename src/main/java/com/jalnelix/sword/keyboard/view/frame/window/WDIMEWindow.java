/*
 * A TransitionWindow that adds only the three view constructors, so subclasses get the
 * progress-animated show and hide without any other change.
 */
package com.jalnelix.sword.keyboard.view.frame.window;

import android.content.Context;
import android.util.AttributeSet;

public abstract class WDIMEWindow<Bundle> extends TransitionWindow<Bundle> {
    public WDIMEWindow(Context context) {
        super(context);
    }

    public WDIMEWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WDIMEWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
