/*
 * Frame layout with a folded flag that drives its own visibility and, when linked, the visibility
 * of an indicator view. The nested Builder applies each setting to the FoldView at once and has no
 * build step. Its constructor hooks the ViewPager, so selecting any page can unfold the view.
 */
package com.jalnelix.sword.common.view.fold;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 可折叠的区域：折叠时隐藏自己（连带的指示器也一起隐藏），展开时显示。
 * 通过 {@link Linkage.Config.Builder} 与翻页的 ViewPager 和它的指示器联动。
 */
public class FoldView extends FrameLayout {

    private boolean folded;
    private boolean foldable = true;
    private boolean autoExpand = true;
    private View linkedIndicator;

    public FoldView(Context context) {
        super(context);
    }

    public FoldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 不可折叠时 setFolded(true) 不起作用
     */
    public void setFolded(boolean folded) {
        if (folded && !foldable) {
            return;
        }
        this.folded = folded;
        setVisibility(folded ? GONE : VISIBLE);
        // The indicator follows the fold only while it is linked; after setLinkIndicator(false) it
        // keeps whatever visibility it last had.
        if (linkedIndicator != null) {
            linkedIndicator.setVisibility(folded ? GONE : VISIBLE);
        }
    }

    public boolean isFolded() {
        return folded;
    }

    public static class Linkage {
        public static class Config {
            /**
             * 设置即生效：翻页时按 autoExpand 展开，linkIndicator 时指示器随折叠显隐
             */
            public static class Builder {
                private final FoldView foldView;
                private final View indicator;

                public Builder(final FoldView foldView, View indicator, ViewPager pager) {
                    this.foldView = foldView;
                    this.indicator = indicator;
                    // Each Builder adds another listener to the pager; because autoExpand and
                    // folded are read at call time, later setter calls still take effect.
                    pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            if (foldView.autoExpand && foldView.folded) {
                                foldView.setFolded(false);
                            }
                        }
                    });
                }

                public Builder setFoldable(boolean foldable) {
                    foldView.foldable = foldable;
                    // Turning folding off also unfolds a view that is folded now, so it cannot
                    // stay stuck hidden.
                    if (!foldable) {
                        foldView.setFolded(false);
                    }
                    return this;
                }

                public Builder setLinkIndicator(boolean link) {
                    // Linking does not sync the indicator now; the indicator takes the view's
                    // state at the next setFolded call.
                    foldView.linkedIndicator = link ? indicator : null;
                    return this;
                }

                public Builder setAutoExpand(boolean autoExpand) {
                    foldView.autoExpand = autoExpand;
                    return this;
                }
            }
        }
    }
}
