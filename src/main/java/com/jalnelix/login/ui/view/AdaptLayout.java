/*
 * Layout that calls its one listener whenever its height grows after the first measure; each set
 * replaces the previous listener.
 */
package com.jalnelix.login.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of the sign-in page; tells its listener when the soft keyboard has gone, seen as the
 * layout growing back in height.
 */
public class AdaptLayout extends LinearLayout {
    private OnKeyBoardHiddenListener listener;

    public AdaptLayout(Context context) {
        super(context);
    }

    public AdaptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyBoardHiddenListener(OnKeyBoardHiddenListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An oldh of 0 means the first layout, so that case is ignored. Any growth after that, for
        // example from 1200 to 1800 pixels, is taken as the keyboard closing, whatever caused it.
        if (oldh != 0 && h > oldh && listener != null) {
            listener.onKeyboardHidden();
        }
    }

    public interface OnKeyBoardHiddenListener {
        void onKeyboardHidden();
    }
}
