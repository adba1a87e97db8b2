/*
 * Hosts a WDIMEWeiPayView pinned to the bottom of a translucent-status activity. The view sits
 * inside SwipeBackLayout, which slides it up on create and down on close, then finishes the
 * activity once it is fully hidden. The activity forwards resume, pause and destroy to the pay
 * view. A tap on the root outside the pay view, the Back key, and the static closeView used by
 * child views all go through the same animated hide.
 */
package com.jalnelix.sword.keyboard.business.wechatcollection;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.fenvolin.compat.UrlBaseActivity;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.view.TouchLayout;
import com.jalnelix.sword.keyboard.view.frame.layout.WDIMELayout;
import com.jalnelix.uikit.predraw.ProgressTracker;

/**
 * 微信收款页面
 */
public class WDIMEWeiPayActivity extends UrlBaseActivity {
    /**
     * 微信收款页面对应的视觉控件
     */
    private WDIMELayout payView;
    /**
     * 带有拖动效果的根布局
     */
    private SwipeBackLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Translucent status is requested only from KitKat on, and before super.onCreate builds
        // the window content.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
            Window window = getWindow();
            if(window != null)
                window.addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);

        swipeLayout = new SwipeBackLayout(this);
        swipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView(swipeLayout, true);
            }
        });

        payView = new WDIMEWeiPayView(this);
        // The pay view consumes its own taps, so only taps outside it reach swipeLayout's click
        // listener, which closes the screen.
        payView.setClickable(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The pay view sits at the bottom like a keyboard.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        payView.setLayoutParams(params);
        swipeLayout.addView(payView);

        View viewOfKeyboardEdge = new View(this);
        viewOfKeyboardEdge.setBackgroundColor(getResources().getColor(R.color.ime_base_gray13));

        // A line one pixel high is drawn as the keyboard's top edge.
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        // RelativeLayout.ABOVE needs an id, so the pay view's hash code is used as one to place
        // the edge line right above it.
        payView.setId(payView.hashCode());
        bottomParams.addRule(RelativeLayout.ABOVE, payView.getId());
        swipeLayout.addView(viewOfKeyboardEdge, bottomParams);

        setContentView(swipeLayout);
        // The view is created before show sets the target to 1, which starts the slide-in.
        payView.create();
        swipeLayout.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        payView.resume();
    }

    @Override
    protected void onPause() {
        payView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        payView.destroy();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit transition with the ime_base_null animation.
        overridePendingTransition(R.anim.ime_base_null, R.anim.ime_base_null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back slides the panel out instead of finishing at once.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            closeView(swipeLayout, true);
            return true;
        } else{
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Nothing happens unless the view belongs to this activity. With animation, the layout slides
     * out and finishes once closed; without it, the activity finishes at once.
     */
    public static void closeView(View view, boolean useAnimate){
        Context context = view.getContext();
        if(context instanceof WDIMEWeiPayActivity){
            if(useAnimate)
                ((WDIMEWeiPayActivity)context).swipeLayout.hide();
            else
                ((WDIMEWeiPayActivity)context).finish();
        }
    }


    /**
     * 带有拖动效果的布局
     */
    private class SwipeBackLayout extends TouchLayout implements ProgressTracker.ProgressUpdater{
        /**
         * 拖动辅助类
         */
        private ProgressTracker dragHelper = new ProgressTracker(this, this){
            @Override
            protected long mapElapsed(long elapsed) {
                // Elapsed times strictly between 25 and 500 are cut to 25 before the base mapping;
                // 100 becomes 25, while 10 and 600 pass through unchanged.
                if(elapsed > 25 && elapsed < 500)
                    elapsed = 25L;
                return super.mapElapsed(elapsed);
            }
        };

        public SwipeBackLayout(Context context) {
            super(context);
        }

        public void show(){
            dragHelper.setTarget(1F);
        }

        public void hide(){
            // finishIfClosed is checked right away, because the progress may already be at 0 and
            // then no later frame would finish the activity.
            dragHelper.setTarget(0F);
            finishIfClosed();
        }

        private void finishIfClosed(){
            // The activity finishes only when the progress has reached a target of 0, not while it
            // is still sliding or when the target is 1.
            if(dragHelper.getProgress() == dragHelper.getTarget() && dragHelper.getProgress() == 0){
                finish();
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // The scroll offset depends on the child's height, so it is reapplied after every
            // layout.
            dragHelper.applyProgress();
        }

        @Override
        public void computeScroll() {
            super.computeScroll();
            // Each scroll frame advances the progress and finishes the activity once the hide is
            // complete.
            dragHelper.step();
            finishIfClosed();
        }

        @Override
        public float computeStep(float progress, float target) {
            // The step is constant, so the progress moves linearly and the easing comes only from
            // applyValue.
            return 0.004F;
        }

        @Override
        public void applyValue(View view, float progress) {
            View target = getChildAt(0);
            if(target == null)
                target = view;
            // Cosine easing keeps the ends fixed: 0 stays 0, 1 stays 1 and 0.5 stays 0.5, with
            // slower motion near both ends.
            progress = (float) (Math.cos((progress + 1F) * Math.PI) / 2.0) + 0.5F;
            // At eased progress 0 the content is scrolled down by the pay view's full height,
            // which puts it off screen; at 1 the offset is 0.
            view.scrollTo(0, (int)((progress - 1F) * target.getHeight()));
        }

    }
}
