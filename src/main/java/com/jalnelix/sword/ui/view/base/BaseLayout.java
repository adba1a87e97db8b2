/*
 * A RelativeLayout base that calls an init hook from its constructors and relays window attach and
 * detach to onWindowAttached and onWindowDetached, all empty here for subclasses to override.
 */
package com.jalnelix.sword.ui.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 基础布局，提供初始化、绑定窗口、解绑窗口的回调
 */
public class BaseLayout extends RelativeLayout{
    public BaseLayout(Context context) {
        super(context);
        // init runs inside the superclass constructor, so field initializers of a subclass have
        // not run yet when an override of init executes.
        init();
    }

    public BaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 在构造函数中调用
     */
    protected void init() {

    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onWindowAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onWindowDetached();
    }

    protected void onWindowAttached(){

    }

    protected void onWindowDetached(){

    }
}
