/*
 * Abstract base for feedback panels; it only passes the context to WDIMELayout and adds no
 * members.
 */
package com.jalnelix.sword.keyboard.business.feedback;

import android.content.Context;

import com.jalnelix.sword.keyboard.view.frame.layout.WDIMELayout;

public abstract class FeedbackLayout extends WDIMELayout {
    public FeedbackLayout(Context context) {
        super(context);
    }
}
