/*
 * Lays out the candidate bar's tab row from R.layout.view_candidate_tab and hands its six slots to
 * a TabAdapter: the qualator button, four tab containers and the close button. The adapter fills
 * and refreshes those slots. Construction inflates the layout, finds the slots, builds a white
 * ripple for the qualator button and for each tab, and plays all five at once.
 * setOnCandidateTabAdapter must run before refreshTabs can do anything, because refreshTabs skips
 * all work while no adapter is set.
 */
package com.jalnelix.sword.ui.view.keyboard.candidate;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalnelix.sword.R;
import com.jalnelix.sword.ui.view.ripple.RippleBuilder;
import com.jalnelix.sword.ui.view.ripple.RippleEffect;

/**
 * 候选栏的TAB的布局，主要包括了最左侧的微店按钮、右侧的关闭按钮，以及中间的四个卡片位置
 */
public class CandidateTabView extends LinearLayout {

    /**
     * 将CandidateTabView中的View与数据进行绑定的适配器,具体TAB
     * 与数据的绑定交给具体的适配器实现
     */
    public interface TabAdapter {

        /**
         * Called once per tab when an adapter is set, with that tab's container and its index from
         * 0 to 3.
         */
        void bindTab(FrameLayout tabView, int position);

        void attachQualator(FrameLayout qualatorView);

        void attachClose(FrameLayout closeView);

        /**
         * Called by refreshTabs with the same container and index that bindTab received for that
         * tab, so an adapter can key its data on the index.
         */
        void refreshTab(FrameLayout tabView, int position);

        void refreshQualator(FrameLayout qualatorView);

        void refreshClose(FrameLayout closeView);
    }

    public interface TabListener {

        void onChanged();
    }

    // 左侧微店的按钮
    private FrameLayout qualatorButton;

    // 中间四个TAB的容器
    private FrameLayout tab1;
    private FrameLayout tab2;
    private FrameLayout tab3;
    private FrameLayout tab4;

    // 右侧关闭键盘的按钮
    private FrameLayout closeButton;

    /**
     * Stays null until setOnCandidateTabAdapter is called, which is why refreshTabs checks it
     * before use.
     */
    @Nullable
    private TabAdapter adapter;

    /**
     * The ripples are kept in fields so the public play and reset methods can run them again after
     * construction.
     */
    private RippleEffect qualatorRipple;

    private RippleEffect tab1Ripple;
    private RippleEffect tab2Ripple;
    private RippleEffect tab3Ripple;
    private RippleEffect tab4Ripple;

    /**
     * 由具体的适配器完成TAB按钮，关闭按钮的的样式渲染，是否更新等
     * @param adapter tab适配器
     */
    public void setOnCandidateTabAdapter(@NonNull TabAdapter adapter) {
        // @NonNull is only an annotation, so a null is still rejected here, before any slot is
        // bound or the field changes.
        if (adapter == null) {
            throw new IllegalArgumentException("adapter == null");
        }
        this.adapter = adapter;
        // Every tab is bound before the qualator and close buttons are attached. The indices 0 to 3
        // follow the left-to-right order of tab1 to tab4, and refreshTabs uses the same index for
        // each tab.
        this.adapter.bindTab(tab1, 0);
        this.adapter.bindTab(tab2, 1);
        this.adapter.bindTab(tab3, 2);
        this.adapter.bindTab(tab4, 3);
        this.adapter.attachQualator(qualatorButton);
        this.adapter.attachClose(closeButton);
    }

    /**
     * 刷新候选TAB的方法
     */
    public void refreshTabs() {
        if (adapter != null) {
            // Refresh runs in a different order from binding: qualator first, then close, then
            // tabs 0 to 3.
            adapter.refreshQualator(qualatorButton);
            adapter.refreshClose(closeButton);
            adapter.refreshTab(tab1, 0);
            adapter.refreshTab(tab2, 1);
            adapter.refreshTab(tab3, 2);
            adapter.refreshTab(tab4, 3);
        }
    }

    /**
     * Each constructor calls initViews, so the slots and ripples exist before any adapter can be
     * set.
     */
    public CandidateTabView(Context context) {
        super(context);
        initViews();
    }

    public CandidateTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CandidateTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating into this view attaches the layout's children to it, so the lookups below
        // search that tree. Each id must name a FrameLayout there, or its cast throws
        // ClassCastException.
        inflate(getContext(), R.layout.view_candidate_tab, this);

        tab1 = (FrameLayout) findViewById(R.id.ime_candidate_tab1);
        tab2 = (FrameLayout) findViewById(R.id.ime_candidate_tab2);
        tab3 = (FrameLayout) findViewById(R.id.ime_candidate_tab3);
        tab4 = (FrameLayout) findViewById(R.id.ime_candidate_tab4);
        qualatorButton = (FrameLayout) findViewById(R.id.ime_candidate_qualator);
        closeButton = (FrameLayout) findViewById(R.id.ime_candidate_close);

        // The qualator ripple uses 0.0f as its second style value, while each tab uses 8.0f. Apart
        // from that, every ripple here is built the same way and plays in white.
        qualatorRipple = new RippleBuilder(getContext())
                .target(qualatorButton)
                .setStyle(4.0f, 0.0f, true)
                .build(Color.WHITE);

        tab1Ripple = new RippleBuilder(getContext())
                .target(tab1)
                .setStyle(4.0f, 8.0f, true)
                .build(Color.WHITE);

        tab2Ripple = new RippleBuilder(getContext())
                .target(tab2)
                .setStyle(4.0f, 8.0f, true)
                .build(Color.WHITE);

        tab3Ripple = new RippleBuilder(getContext())
                .target(tab3)
                .setStyle(4.0f, 8.0f, true)
                .build(Color.WHITE);

        tab4Ripple = new RippleBuilder(getContext())
                .target(tab4)
                .setStyle(4.0f, 8.0f, true)
                .build(Color.WHITE);

        // The ripples play once as soon as the view is built, before it has an adapter.
        playQualatorRipple();
        playTab1Ripple();
        playTab2Ripple();
        playTab3Ripple();
        playTab4Ripple();
    }

    /**
     * Public so callers can replay one slot's ripple on its own. The null check matters only if
     * the ripple was never built.
     */
    public void playQualatorRipple() {
        if (qualatorRipple != null) {
            qualatorRipple.play();
        }
    }

    public void playTab1Ripple() {
        if (tab1Ripple != null) {
            tab1Ripple.play();
        }
    }

    public void playTab2Ripple() {
        if (tab2Ripple != null) {
            tab2Ripple.play();
        }
    }

    public void playTab3Ripple() {
        if (tab3Ripple != null) {
            tab3Ripple.play();
        }
    }

    public void playTab4Ripple() {
        if (tab4Ripple != null) {
            tab4Ripple.play();
        }
    }

    /**
     * Only the qualator ripple can be reset here, and it is reset with the same white it was built
     * with.
     */
    public void resetQualatorRipple() {
        if (qualatorRipple != null) {
            qualatorRipple.reset(Color.WHITE);
        }
    }

}
