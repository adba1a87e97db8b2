/*
 * An empty-state overlay with two inflated children, one shown for the unfiltered list and one for
 * a filtered tab. setMode picks which of them, if either, is visible, and the overlay starts in
 * mode 0 with both hidden. WDIMEGoodsView sets mode 0 when a load starts, and mode 1 or 2 after a
 * successful load, depending on which tab is checked.
 */
package com.jalnelix.sword.ui.view.goods;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnelix.sword.R;

/*
    空页面
 */
public class WDIMEGoodsEmptyView extends RelativeLayout {
    private View allView;
    private View filterView;

    public WDIMEGoodsEmptyView(Context context) {
        super(context);
        initViews();
    }

    public WDIMEGoodsEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WDIMEGoodsEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_goods_empty, this);
        allView = findViewById(R.id.view_goods_empty_all);
        filterView = findViewById(R.id.view_goods_empty_filter);
        setMode(0);
    }

    /**
     * Mode 0 hides both children, mode 1 shows only allView and mode 2 shows only filterView; any
     * other value leaves them as they are. Hidden children are INVISIBLE, not GONE, so they keep
     * their layout space, and setVisibility is called only when the value would change.
     */
    public void setMode(int mode) {
        switch (mode) {
            case 0:
                if (allView.getVisibility() != INVISIBLE) {
                    allView.setVisibility(INVISIBLE);
                }
                if (filterView.getVisibility() != INVISIBLE) {
                    filterView.setVisibility(INVISIBLE);
                }
                break;
            case 1:
                if (allView.getVisibility() != VISIBLE) {
                    allView.setVisibility(VISIBLE);
                }
                if (filterView.getVisibility() != INVISIBLE) {
                    filterView.setVisibility(INVISIBLE);
                }
                break;
            case 2:
                if (allView.getVisibility() != INVISIBLE) {
                    allView.setVisibility(INVISIBLE);
                }
                if (filterView.getVisibility() != VISIBLE) {
                    filterView.setVisibility(VISIBLE);
                }
                break;
            default:
                break;
        }
    }
}
