/*
 * Shows one supply message in a window that slides up from the bottom, either as a pager of image
 * pages with a page counter and a title panel, or as a link card with a description, title and
 * picture. onInit builds the views and installs the slide-in animation, and onShow picks the mode
 * from the item's additionType. The title panel moves between a collapsed position near the bottom
 * and an expanded one at the top, by drag or by tap. A ViewDragHelper created after the first
 * layout drives that movement, fed by computeScroll, onInterceptTouchEvent and onTouchEvent.
 * Tapping a page or the link card calls hide(Boolean.TRUE).
 */
package com.jalnelix.sword.keyboard.business.supply;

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
import com.jalnelix.sword.common.util.vap.response.ListMsgResponse;
import com.jalnelix.sword.common.view.WDIMEImageView;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker.ProgressUpdater;

import java.util.ArrayList;
import java.util.List;

/**
 * 进货消息详情界面
 */
public class WDIMESupplyMessageDetailView extends WDIMEWindow<ListMsgResponse.MsgItem> {

    ViewPager viewPager;
    RelativeLayout linkLayout;
    TextView linkDesc;
    TextView linkTitle;
    WDIMEImageView linkPic;
    TextView titleView;
    TextView cardView;
    /**
     * Pages of the current image list, rebuilt on each showImageList call and handed to the
     * pager's adapter as is.
     */
    List<WDIMESupplyMessageDetailUnit> units;
    /**
     * Null until the posted layout step runs, so every method that uses it checks for null first.
     */
    ViewDragHelper dragHelper;
    /**
     * Last top of a dragged TextView, recorded by onViewPositionChanged; onViewReleased compares
     * it with collapsedTop when the release has no vertical speed.
     */
    int dragTop;

    /**
     * Set by expand and collapse and read by the title's click listener; it stays false when
     * expand skips a one-line title.
     */
    boolean expanded = false;

    /**
     * Title tops for the two states: collapsedTop is set once the view has a height, and
     * expandedTop stays 0, so expanding slides the title to the top of its parent.
     */
    int collapsedTop = 0;
    int expandedTop = 0;

    public WDIMESupplyMessageDetailView(Context context) {
        super(context);
    }

    public WDIMESupplyMessageDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMESupplyMessageDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the layout into this view and wires the listeners; the size-dependent work is
     * posted so it runs once the view has been laid out and getHeight is non-zero.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_supply_msg_detail, this);
        viewPager = (ViewPager) findViewById(R.id.vp_ime_msg_detail);
        linkLayout = (RelativeLayout) findViewById(R.id.llayout_ime_msg_link);
        linkDesc = (TextView) findViewById(R.id.txt_ime_msg_link_des);
        linkTitle = (TextView) findViewById(R.id.txt_ime_msg_link_title);
        linkPic = (WDIMEImageView) findViewById(R.id.rdv_ime_msg_link_pic);
        titleView = (TextView) findViewById(R.id.txt_ime_msg_title);
        cardView = (TextView) findViewById(R.id.txt_ime_msg_card);

        post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleView.getLayoutParams();
                if (params != null) {
                    // The title takes this view's full height and is pushed down by collapsedTop;
                    // with a height of 424, collapsedTop is 424 * 157 / 212 = 314, so only the top
                    // 110 pixels of the title fall inside a parent of the same height.
                    params.height = getHeight();
                    collapsedTop = getHeight() * 157 / 212;
                    params.topMargin = collapsedTop;
                    titleView.setLayoutParams(params);
                }

                // The title's parent hosts the helper, as the helper moves only its direct children.
                dragHelper = ViewDragHelper.create((ViewGroup) titleView.getParent(), 1.0f, new ViewDragHelper.Callback() {
                    @Override
                    public boolean tryCaptureView(View child, int pointerId) {
                        // Capture depends only on type, so any TextView child of the title's
                        // parent can be dragged.
                        return child instanceof TextView;
                    }

                    @Override
                    public int getViewVerticalDragRange(View child) {
                        // A vertical range lets a drag that starts on the clickable title be intercepted.
                        return collapsedTop - expandedTop;
                    }

                    @Override
                    public int clampViewPositionVertical(View child, int top, int dy) {
                        int value;
                        if (child instanceof TextView) {
                            // Keeps a TextView between expandedTop and collapsedTop; with 0 and
                            // 314, top 400 with dy 10 returns 314, and top 150 with dy 10 returns
                            // 150.
                            if (top + dy <= expandedTop) {
                                value = expandedTop;
                            } else if (top + dy > collapsedTop) {
                                value = collapsedTop;
                            } else {
                                value = top;
                            }
                        } else {
                            value = 0;
                        }
                        return value;
                    }

                    @Override
                    public void onViewReleased(View releasedChild, float xvel, float yvel) {
                        super.onViewReleased(releasedChild, xvel, yvel);
                        // A downward fling collapses and an upward one expands; with no vertical
                        // speed the last position decides against 70% of collapsedTop, so with 314
                        // the cut is 219.8, and a title released at 250 collapses while one at 200
                        // expands.
                        if (yvel > 0) {
                            collapse();
                        } else if (yvel < 0) {
                            expand();
                        } else if (dragTop > collapsedTop * 0.7) {
                            collapse();
                        } else {
                            expand();
                        }
                    }

                    @Override
                    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                        super.onViewPositionChanged(changedView, left, top, dx, dy);
                        if (changedView instanceof TextView) {
                            dragTop = top;
                        }
                    }
                });
            }
        });

        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on tap; a one-line title never expands, so every tap on it leaves it
                // collapsed.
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
                hide(Boolean.TRUE);
            }
        });
    }

    /**
     * Slides the title to expandedTop and gives it a more opaque background (alpha 221 instead of
     * 170) and fully opaque text; does nothing before the helper exists or when the title fits on
     * one line.
     */
    public void expand() {
        if (dragHelper == null) {
            return;
        }
        int lineCount = titleView.getLineCount();
        if (lineCount > 1) {
            dragHelper.smoothSlideViewTo(titleView, 0, expandedTop);
            // Starts the frame loop in which computeScroll keeps advancing the slide.
            ViewCompat.postInvalidateOnAnimation(this);
            titleView.setBackgroundColor(Color.argb(221, 255, 255, 255));
            titleView.setTextColor(Color.argb(255, 55, 60, 67));
            expanded = true;
        }
    }

    /**
     * Unlike expand, it slides back whatever the line count, and restores the lighter background
     * and text.
     */
    public void collapse() {
        if (dragHelper == null) {
            return;
        }
        dragHelper.smoothSlideViewTo(titleView, 0, collapsedTop);
        ViewCompat.postInvalidateOnAnimation(this);
        titleView.setBackgroundColor(Color.argb(170, 255, 255, 255));
        titleView.setTextColor(Color.argb(187, 55, 60, 67));
        expanded = false;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Moves a slide started by smoothSlideViewTo one step per frame and asks for another frame
        // while the helper is still settling.
        if (dragHelper != null && dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Lets the helper take over a gesture from children such as the clickable title once it
        // sees a drag; otherwise normal dispatch continues.
        if (dragHelper != null && dragHelper.shouldInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragHelper != null) {
            // Every event reaches the helper, and the stream is consumed while a view is captured
            // so the drag keeps receiving its moves.
            dragHelper.processTouchEvent(event);
            if (dragHelper.getCapturedView() != null) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onInit() {
        initViews();

        ProgressUpdater scrollYUpdater = new ProgressUpdater() {
            @Override
            public float computeStep(float progress, float target) {
                // Fixed step per update, independent of the progress.
                return 0.004f;
            }

            @Override
            public void applyValue(View view, float progress) {
                // 按余弦曲线从底部滑入
                float offY = (float) (Math.cos((progress + 1) * Math.PI) / 2.0) + 0.5f - 1f;
                view.scrollTo(0, (int) (offY * view.getHeight()));
            }
        };
        setAnimation(scrollYUpdater);
    }

    @Override
    protected void onShow(ListMsgResponse.MsgItem data) {
        // Type 1 shows the image pager and type 2 the link card; any other value changes nothing,
        // so the earlier content stays.
        if (data.additionType == 1) {
            showImageList(data.imgs, data.text);
        } else if (data.additionType == 2) {
            showLink(data.text, data.itemImg, data.itemTitle);
        }
    }

    @Override
    protected void onHidden() {

    }

    public void showImageList(List<String> images, String text) {
        // Runs before the counter text is set, because it decides whether the counter is visible:
        // only more than one image shows it.
        showPagerMode(images.size());
        units = new ArrayList<>();
        final int count = images.size();
        // With no images, a single empty page keeps the pager from being empty, and a missing text
        // shows an error title.
        if (count == 0) {
            WDIMESupplyMessageDetailUnit unit = new WDIMESupplyMessageDetailUnit(getContext());
            unit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide(Boolean.TRUE);
                }
            });
            units.add(unit);
            if (!TextUtils.isEmpty(text)) {
                titleView.setText(text);
            } else {
                titleView.setText("数据错误");
            }
        } else {
            for (int i = 0; i < count; i++) {
                WDIMESupplyMessageDetailUnit unit = new WDIMESupplyMessageDetailUnit(getContext());
                unit.setContent(images.get(i));
                unit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hide(Boolean.TRUE);
                    }
                });
                units.add(unit);
            }
            // With images, an empty text leaves the previous title text.
            if (!TextUtils.isEmpty(text)) {
                titleView.setText(text);
            }
        }

        viewPager.setAdapter(new UnitPagerAdapter<>(units));
        // The counter starts on the first page, for example 1/3 for three images.
        if (cardView.getVisibility() == View.VISIBLE) {
            cardView.setText("1/" + count);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based, so the second of three pages shows 2/3.
                cardView.setText((position + 1) + "/" + count);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Switches to link mode and fills only fields whose value is non-empty; an empty value leaves
     * what an earlier item put there.
     */
    public void showLink(String text, String icon, String title) {
        showLinkMode();
        if (!TextUtils.isEmpty(text)) {
            linkDesc.setText(text);
        }
        if (!TextUtils.isEmpty(title)) {
            linkTitle.setText(title);
        }
        if (!TextUtils.isEmpty(icon)) {
            linkPic.setImageURI(icon);
        }
    }

    /**
     * Shows the title and pager, hides the link card, and shows the counter only for more than one
     * page; each visibility is read before it is set, so views already in the wanted state are
     * left alone.
     */
    private void showPagerMode(int pageCount) {
        if (pageCount > 1) {
            if (cardView.getVisibility() != View.VISIBLE) {
                cardView.setVisibility(View.VISIBLE);
            }
        } else {
            if (cardView.getVisibility() != View.GONE) {
                cardView.setVisibility(View.GONE);
            }
        }
        if (titleView.getVisibility() != View.VISIBLE) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (viewPager.getVisibility() != View.VISIBLE) {
            viewPager.setVisibility(View.VISIBLE);
        }
        if (linkLayout.getVisibility() != View.GONE) {
            linkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The reverse of showPagerMode: hides the title, counter and pager and shows the link card
     * alone.
     */
    private void showLinkMode() {
        if (titleView.getVisibility() != View.GONE) {
            titleView.setVisibility(View.GONE);
        }
        if (cardView.getVisibility() != View.GONE) {
            cardView.setVisibility(View.GONE);
        }
        if (viewPager.getVisibility() != View.GONE) {
            viewPager.setVisibility(View.GONE);
        }
        if (linkLayout.getVisibility() != View.VISIBLE) {
            linkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The pages are the supplied views themselves: instantiateItem adds the view at a position and
     * returns it as its key, isViewFromObject compares by identity, and destroyItem removes it
     * again. The list is held by reference, so it must not change while the adapter is in use.
     */
    private class UnitPagerAdapter<T extends View> extends PagerAdapter {

        List<T> views;

        public UnitPagerAdapter(List<T> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
