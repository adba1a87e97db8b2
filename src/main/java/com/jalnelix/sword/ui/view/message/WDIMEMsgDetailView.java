/*
 * Runs a sliding panel that shows either a pager of picture pages under a draggable title or a
 * single link card. bindMessages and bindLink pick which group is visible, fill it, then
 * showContent drives a spring toward 1. onUpdate turns the spring's progress into vertical scroll
 * and alpha, and hideLink drives the spring back to 0, after which the panel goes invisible. The
 * title is dragged by a ViewDragHelper between expandedTop and collapsedTop. computeScroll
 * advances both the spring and the helper's animation on every frame.
 */
package com.jalnelix.sword.ui.view.message;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ViewDragHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.WDIMEService;
import com.jalnelix.sword.ui.view.ResizeDraweeView;
import com.jalnelix.ui.view.spring.ScrollSpring;

import java.util.ArrayList;
import java.util.List;

public class WDIMEMsgDetailView extends RelativeLayout implements ScrollSpring.SpringListener {

    /**
     * Its end value is set to 1 to show the panel and 0 to hide it; onUpdate reacts to its
     * progress.
     */
    private ScrollSpring slider;
    ViewPager pager;
    List<WDIMEMsgDetailUnit> units;

    RelativeLayout linkLayout;
    TextView linkDesc;
    ResizeDraweeView linkPic;
    TextView linkTitle;
    TextView title;
    TextView cardHint;

    boolean expanded = false;
    ViewDragHelper dragHelper;
    /**
     * Last top of the dragged title, recorded in onViewPositionChanged and read when the drag is
     * released.
     */
    int dragTop;
    /**
     * Top of the collapsed title, set in initViews; expandedTop starts at 0 and no method here
     * changes it.
     */
    int collapsedTop = 0;
    int expandedTop = 0;

    public WDIMEMsgDetailView(Context context) {
        this(context, null);
    }

    public WDIMEMsgDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        initViews();
        // Views are inflated first, then the spring is built with this view as both its target and
        // its listener.
        slider = new ScrollSpring(this, this);
        slider.init();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_fx_msg_detail, this);
        pager = (ViewPager) findViewById(R.id.vp_ime_msg_detail);
        linkLayout = (RelativeLayout) findViewById(R.id.llayout_ime_msg_link);
        linkDesc = (TextView) findViewById(R.id.txt_ime_msg_link_des);
        linkTitle = (TextView) findViewById(R.id.txt_ime_msg_link_title);
        linkPic = (ResizeDraweeView) findViewById(R.id.rdv_ime_msg_link_pic);
        title = (TextView) findViewById(R.id.txt_ime_msg_title);
        cardHint = (TextView)findViewById(R.id.txt_ime_msg_card);

        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams)title.getLayoutParams();
        params2.height = WDIMEService.getInstance().getInputViewHeight();
        // The title is as tall as the input view, and it starts collapsed at 157/212 of that
        // height: 424 px gives a top margin of 314.
        collapsedTop = (WDIMEService.getInstance().getInputViewHeight() * 157) / 212;
        params2.topMargin = collapsedTop;


        // The title's parent hosts the helper, as the helper moves only its direct children.
        dragHelper = ViewDragHelper.create((ViewGroup) title.getParent(), 1.f, new ViewDragHelper.Callback() {

            // Only TextView children of the title's parent can be grabbed.
            @Override
            public boolean tryCaptureView(View view, int i) {
                return view instanceof TextView;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                // The drag range is the travel between the two resting tops.
                return collapsedTop - expandedTop;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // A move that would pass either bound snaps to that bound, otherwise the proposed
                // top is kept; other views are pinned at 0.
                if(child instanceof TextView) {
                    if (top + dy <= expandedTop) {
                        return expandedTop;
                    } else if (top + dy > collapsedTop) {
                        return collapsedTop;
                    }
                    return top;
                } else {
                    return 0;
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
                // A downward fling collapses and an upward one expands. With no vertical speed,
                // the title collapses only below 70% of collapsedTop: with 314, a top of 250
                // collapses and 200 expands.
                if(yvel > 0) {
                    collapse();
                } else if(yvel < 0) {
                    expand();
                } else {
                    if(dragTop > collapsedTop * 0.7) {
                        collapse();
                    } else {
                        expand();
                    }
                }
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
                // Keeps dragTop current so a release without speed can be judged against the
                // threshold.
                if(changedView instanceof TextView)
                    dragTop = top;
            }
        });
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!expanded) {
                    expand();
                } else {
                    collapse();
                }
            }
        });

        linkLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLink();
            }
        });
    }


    /**
     * Single-line titles are never expanded, so the flag and colours change only when there is
     * more text to show; computeScroll drives the slide.
     */
    public void expand() {
        if(title.getLineCount() > 1) {
            dragHelper.smoothSlideViewTo(title, 0, expandedTop);
            ViewCompat.postInvalidateOnAnimation(WDIMEMsgDetailView.this);
            title.setBackgroundColor(Color.argb(221, 255, 255, 255));
            title.setTextColor(Color.argb(255, 55, 60, 67));
            expanded = true;
        }
    }

    /**
     * Unlike expand, this always runs and restores the more transparent colours.
     */
    public void collapse() {
        dragHelper.smoothSlideViewTo(title, 0, collapsedTop);
        ViewCompat.postInvalidateOnAnimation(this);
        title.setBackgroundColor(Color.argb(170, 255, 255, 255));
        title.setTextColor(Color.argb(187, 55, 60, 67));
        expanded = false;
    }

    /**
     * Sends the spring toward 0; the panel then scrolls out and is hidden in onUpdate. Taps on
     * pages and on the link card both land here.
     */
    protected void hideLink() {
        slider.setEndValue(0f);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        slider.computeScroll();
        // Another frame is requested while the helper is still settling the title.
        if(dragHelper.continueSettling(true)){
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper decides whether a touch becomes a title drag and takes it from the children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // The event counts as handled while a view is captured; otherwise normal handling applies.
        return dragHelper.getCapturedView() != null || super.onTouchEvent(event);
    }


    @Override
    public float getStep(float total, float visible) {
        // A fixed step, ignoring the total and visible sizes passed in.
        return 0.004F;
    }

    @Override
    public void onUpdate(View view, float progress) {
        // Once the spring rests at 0, the panel is made invisible and onHidden is called.
        if(slider.getCurrentValue() == slider.getEndValue() && slider.getCurrentValue() == 0) {
            if(getVisibility() != View.INVISIBLE)
                setVisibility(INVISIBLE);
            onHidden();
        }

        // Fully transparent only at progress 0 and opaque otherwise.
        setAlpha(progress == 0 ? 0 : 1);
        // 余弦缓动：progress 从 0 到 1 时 phase 从 0 平滑过渡到 1
        float phase = (float) (Math.cos((progress + 1) * Math.PI) / 2.0) + 0.5f;
        // Progress 0 scrolls the content a full height away and progress 1 leaves it at 0; height
        // 600 and progress 0.5 give phase 0.5 and a scroll of 300.
        scrollTo(0, (int) ((1 - phase) * getHeight()));
    }

    /**
     * Empty hook, called from onUpdate after the panel is hidden.
     */
    public void onHidden() {

    }

    private void showContent() {
        // The view is made visible before the spring rises so the slide-in can be drawn.
        if(getVisibility() != View.VISIBLE)
            setVisibility(View.VISIBLE);
        slider.setEndValue(1f);
    }

    /**
     * Builds one page per picture URL and shows the message group. An empty list still yields one
     * blank page and a fixed fallback title when none is given. A non-empty list with an empty
     * title keeps the previous title text.
     */
    public void bindMessages(List<String> messages, String _title) {
        updateVisibility(messages.size());

        units = new ArrayList<>();
        final int count = messages.size();

        if(count == 0) {
            WDIMEMsgDetailUnit unit = new WDIMEMsgDetailUnit(getContext());
            unit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideLink();
                }
            });
            units.add(unit);

            if(!TextUtils.isEmpty(_title)) {
                title.setText(_title);
            } else {
                title.setText("数据错误");
            }
        } else {
            for (int i = 0; i < count; i++) {
                final WDIMEMsgDetailUnit unit = new WDIMEMsgDetailUnit(getContext());
                unit.setContent(messages.get(i));
                unit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideLink();
                    }
                });
                units.add(unit);
            }

            if (!TextUtils.isEmpty(_title)) {
                title.setText(_title);
            }
        }

        pager.setAdapter(new PagerItemAdapter<>(units));

        // The hint is visible only for two or more messages, so the counter starts as 1/count
        // then, e.g. 1/3.
        if(cardHint.getVisibility() == View.VISIBLE) {
            cardHint.setText("1/" + count);
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Writes the 1-based position over the same total.
                cardHint.setText((position + 1) + "/" + count);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        showContent();
    }

    /**
     * Shows the link card instead of the pages; empty arguments leave the card's old text or
     * image, and link is loaded as the image URI.
     */
    public void bindLink(String desc, String link, String liksTitle) {
        showLinkOnly();
        if(!TextUtils.isEmpty(desc)) {
            linkDesc.setText(desc);
        }
        if(!TextUtils.isEmpty(liksTitle)) {
            linkTitle.setText(liksTitle);
        }
        if(!TextUtils.isEmpty(link)) {
            linkPic.setImageURI(link);
        }
        showContent();
    }

    private void updateVisibility(int count) {

        // The page counter appears only for two or more messages; the title and pager are shown
        // and the link card is removed.
        if(count > 1) {
            if(cardHint.getVisibility() != VISIBLE)
                cardHint.setVisibility(VISIBLE);
        } else {
            if(cardHint.getVisibility() != GONE)
                cardHint.setVisibility(GONE);
        }

        if(title.getVisibility() != VISIBLE)
            title.setVisibility(VISIBLE);

        if(pager.getVisibility() != VISIBLE)
            pager.setVisibility(VISIBLE);

        if(linkLayout.getVisibility() != GONE)
            linkLayout.setVisibility(GONE);
    }

    private void showLinkOnly() {
        // Opposite of updateVisibility: only the link card remains.
        if(title.getVisibility() != GONE)
            title.setVisibility(GONE);
        if(cardHint.getVisibility() != GONE)
            cardHint.setVisibility(GONE);
        if(pager.getVisibility() != GONE)
            pager.setVisibility(GONE);
        if(linkLayout.getVisibility() != VISIBLE)
            linkLayout.setVisibility(VISIBLE);

    }


    /**
     * Each page is the view itself, kept in the list. destroyItem only detaches it, so the same
     * instance is reattached when its page returns.
     */
    private class PagerItemAdapter<T extends View> extends PagerAdapter {

        List<T> items;

        public PagerItemAdapter(List<T> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // An identity check is enough because instantiateItem returns the view as the page
            // key.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(items.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            T view = items.get(position);
            container.addView(view);
            return view;
        }
    }

}
