/*
 * Slides a detail panel in and out by moving a ScrollSpring between position 0 (hidden) and 1
 * (shown) and turning each position into a vertical scroll offset. Every constructor runs
 * initViews before the spring is built, so subclasses create their children first. show with an id
 * makes the panel visible, animates to 1 and calls loadOrder. Each position the spring reports
 * reaches onPositionChanged, which sets alpha and scroll and, once the spring rests at 0, makes
 * the view invisible and calls onHidden.
 */
package com.jalnelix.sword.ui.view.order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnelix.ui.view.spring.ScrollSpring;

public abstract class OrderDetailView extends RelativeLayout implements ScrollSpring.SpringListener{
    private ScrollSpring spring;

    public OrderDetailView(Context context) {
        super(context);
        init();
    }

    public OrderDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrderDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        initViews();
        spring = new ScrollSpring(this, this);
        spring.init();
    }

    protected abstract void onHidden();

    protected abstract void initViews();

    protected abstract void loadOrder(String orderID);

    //oid为null为隐藏
    public void show(String oid) {
        if (oid == null) {
            // A null id jumps straight to 0 with no animation, unlike hide, which animates there.
            spring.setPosition(0);
        } else {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
            spring.animateTo(1);
            loadOrder(oid);
        }
    }

    protected void hide() {
        spring.animateTo(0);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Forwarded so the spring gets a call on every scroll computation of this view.
        spring.computeScroll();
    }

    @Override
    public float getStep(float finalPosition, float position) {
        return 0.004F;
    }

    @Override
    public void onPositionChanged(View view, float position) {
        // Only when the spring has settled at 0, not while passing through it.
        if (spring.getPosition() == spring.getTarget() && spring.getPosition() == 0) {
            if (getVisibility() != INVISIBLE) {
                setVisibility(INVISIBLE);
            }
            onHidden();
        }
        // Fully transparent only at exactly 0, so the panel stays opaque for the whole slide.
        setAlpha(position == 0 ? 0 : 1);
        // An eased offset from position p: at p=0, cos(pi)=-1 gives -0.5+0.5=0, so 1-0 scrolls a
        // full height away; at p=1, cos(2pi)=1 gives 1 and offset 0; at p=0.5, cos(1.5pi)=0 gives
        // half the height.
        scrollTo(0, (int)((1 - ((float) (Math.cos((position + 1) * Math.PI) / 2) + 0.5F)) * getHeight()));
    }
}
