/*
 * Abstract base for the useful-word search window, a WDIMEWindow whose show argument is a String.
 * Subclasses use the two helpers to put the error and empty overlays up or down through
 * BaseWindow, each at a priority the caller gives. The window registers itself as a retry listener
 * for the error view, so every subclass must implement onRetry.
 */
package com.jalnelix.sword.keyboard.business.usefulword.search;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.view.WDIMEmptyView;
import com.jalnelix.sword.keyboard.view.WDIMErrorView;
import com.jalnelix.sword.keyboard.view.frame.window.BaseWindow;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;

public abstract class UsefulWordSearchLayout extends WDIMEWindow<String> implements WDIMErrorView.RetryListener{

    public UsefulWordSearchLayout(Context context) {
        super(context);
        // A clickable view consumes the touches it receives, so taps on the window's background do
        // not fall through to views beneath it.
        setClickable(true);
    }

    public UsefulWordSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public UsefulWordSearchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    protected void showErrorView(boolean show, int priority){
        if(show){
            // This window is passed as the error view's argument; as a RetryListener, it gives
            // that view a target to call back.
            BaseWindow.showWindow(this,WDIMErrorView.class,priority, this);
        } else{
            BaseWindow.dismissWindow(this, WDIMErrorView.class, priority);
        }
    }

    protected void showEmptyView(boolean show, int priority){
        if(show){
            // The empty overlay's argument pairs a drawable resource with a fixed message string.
            BaseWindow.showWindow(this, WDIMEmptyView.class, priority, new Pair<>(R.drawable.ime_useful_word_search_empty,"空空如也，换个词试试"));
        } else{
            BaseWindow.dismissWindow(this, WDIMEmptyView.class, priority);
        }
    }
}
