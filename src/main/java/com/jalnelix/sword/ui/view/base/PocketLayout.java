/*
 * Hosts CoinLayout children and tracks each one with a state that only moves forward, from 0 to 1
 * when added and from 1 to 2 when removed. A child can therefore be added once and removed once. A
 * coin reaches these operations by asking its current parent, which must be a PocketLayout.
 */
package com.jalnelix.sword.ui.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

/**
 * 管理CoinLayout子控件的添加与移除
 */
public class PocketLayout extends BaseLayout {

    public PocketLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void init() {
        super.init();

    }

    public static abstract class CoinLayout extends RelativeLayout {
        // 0表示控件初始化，未添加
        // 1表示处于正常显示状态
        // 2表示已被移除
        private int state = 0;

        public CoinLayout(Context context) {
            super(context);
        }

        /**
         * Works only when this coin already sits inside a PocketLayout, so an attached coin adds
         * its sibling; otherwise returns false and the child is untouched.
         */
        public boolean requestAdd(CoinLayout child) {
            ViewParent parent = getParent();
            return parent instanceof PocketLayout &&
                    ((PocketLayout) parent).addCoin(child);
        }

        public boolean requestRemove() {
            ViewParent parent = getParent();
            return parent instanceof PocketLayout &&
                    ((PocketLayout) parent).removeCoin(this);
        }
    }

    public boolean addCoin(CoinLayout child) {
        if(child.state != 0) {
            return false;
        }
        child.state = 1;
        // Each coin fills the container and addView appends it last, so the newest coin draws over
        // the earlier ones.
        child.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(child);
        return true;
    }

    private boolean removeCoin(CoinLayout child) {
        if(child.state != 1) {
            return false;
        }
        child.state = 2;
        removeView(child);
        return true;
    }
}
