/*
 * Shows the fast-orders panel as a full-screen translucent activity that slides the panel up from
 * the bottom and slides it down again before finishing. onCreate builds a DismissLayout root
 * holding the orders view pinned to the bottom and a one-pixel border line above it, calls
 * create() on the orders view, then open() to start the slide-in. The activity's resume, pause and
 * destroy callbacks are forwarded to the orders view. The back key and taps on the container
 * outside the orders view go through dismiss, which starts the slide-out; the activity finishes
 * once the tracker's progress and target both reach 0.
 */
package com.jalnelix.sword.keyboard.business.fastorders;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.fenvolin.compat.UrlBaseActivity;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.view.TouchLayout;
import com.jalnelix.sword.keyboard.view.frame.layout.WDIMELayout;
import com.jalnelix.uikit.predraw.ProgressTracker;

/**
 * 闪电订单页面
 */
public class WDIMEFastOrdersActivity extends UrlBaseActivity {

    private DismissLayout container;
    private WDIMELayout   ordersView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent-status flag is added before super.onCreate, and only on KITKAT or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        super.onCreate(savedInstanceState);
        container = new DismissLayout(this);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss(container, true);
            }
        });
        //闪电订单列表页面
        ordersView = new WDIMEFastOrdersView(this);
        // Being clickable, the orders view consumes its own taps, so only taps outside it reach
        // the container's dismiss listener.
        ordersView.setClickable(true);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        ordersView.setLayoutParams(lp);
        container.addView(ordersView);
        //view的边框
        View view = new View(this);
        view.setBackgroundColor(getResources().getColor(R.color.ime_base_gray13));
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        // The view needs an id before the ABOVE rule can refer to it, so one is derived from its
        // hash code; this keeps the border line directly on top of the panel.
        ordersView.setId(ordersView.hashCode());
        param.addRule(RelativeLayout.ABOVE, ordersView.getId());
        container.addView(view, param);

        setContentView(container);
        // create runs after setContentView; open then sets the tracker target to 1 so the panel
        // slides in.
        ordersView.create();
        container.open();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ordersView.resume();
    }

    @Override
    protected void onPause() {
        ordersView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ordersView.destroy();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Null animations replace the system transition, because the layout animates the panel
        // itself.
        overridePendingTransition(R.anim.ime_base_null, R.anim.ime_base_null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is consumed (returns true) and starts the slide-out instead of finishing at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            dismiss(container, true);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 关闭全屏遮罩Activity
     */
    public static void dismiss(View v, boolean hasRollDownAnim) {
        // Does nothing unless the view's context is this activity; true starts the slide-out,
        // false finishes immediately.
        Context ctx = v.getContext();
        if (ctx instanceof WDIMEFastOrdersActivity) {
            if (hasRollDownAnim) {
                ((WDIMEFastOrdersActivity) ctx).container.close();
            } else {
                ((WDIMEFastOrdersActivity) ctx).finish();
            }
        }
    }

    /**
     * 带滑入/滑出动画的容器, 收起后关闭页面
     */
    private class DismissLayout extends TouchLayout implements ProgressTracker.ProgressUpdater {

        private ProgressTracker dragHelper = new ProgressTracker(this, this) {
            @Override
            protected long mapElapsed(long elapsed) {
                // Elapsed times strictly between 25 and 500 are mapped to 25, so a 200 ms gap
                // counts as 25 ms; values of 25 or less and 500 or more pass through unchanged.
                return super.mapElapsed(elapsed > 25L && elapsed < 500L ? 25L : elapsed);
            }
        };

        public DismissLayout(Context context) {
            super(context);
        }

        public void open() {
            dragHelper.setTarget(1.0f);
        }

        public void close() {
            dragHelper.setTarget(0.0f);
            // Checks straight away, so a panel already at progress 0 finishes without waiting for
            // a frame.
            finishIfHidden();
        }

        private void finishIfHidden() {
            if (dragHelper.getProgress() == dragHelper.getTarget() && dragHelper.getProgress() == 0) {
                finish();
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Progress is reapplied after each layout so the offset follows the panel's current
            // height.
            dragHelper.applyProgress();
        }

        @Override
        public void computeScroll() {
            super.computeScroll();
            // Each scroll computation advances the tracker one step, then finishes the activity if
            // the panel is fully hidden.
            dragHelper.step();
            finishIfHidden();
        }

        @Override
        public float computeStep(float src, float dest) {
            // A fixed step of 0.004, whatever the source and destination.
            return 0.004f;
        }

        @Override
        public void applyValue(View view, float value) {
            // The offset uses the first child's height (the orders panel) so it travels exactly
            // its own height; the container itself is the fallback.
            View target = getChildAt(0);
            if (target == null) {
                target = view;
            }
            // Cosine easing maps 0 to 0, 0.5 to 0.5 and 1 to 1; the scroll is height × (eased −
            // 1), so a 600 px panel is at −600 (fully below) at 0, −300 at 0.5 and 0 at 1.
            float reversed = (float) (Math.cos((value + 1) * Math.PI) / 2.0f) + 0.5f;
            float yOffset = target.getHeight();
            view.scrollTo(0, (int) (yOffset * (reversed - 1)));
        }
    }
}
