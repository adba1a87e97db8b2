/*
 * Builds the strip above the IME input area, which shows either a row of tab icons or, while Rime
 * is composing, a horizontal list of candidates. Clicking a tab swaps the service's input view
 * between the keyboard and panels that are created on first use. Clicking the tab that is already
 * selected refreshes its panel or, for the keyboard, opens the keyboard-switch popup. Candidates
 * arrive through updateCandidates, a pre-draw check appends more once the list cannot scroll
 * right, and tapping a candidate passes its position back to Rime. selectedTabId and
 * noMoreCandidates are shared by these paths, and lifecycle broadcasts clear the composition on
 * hide.
 */
package com.jalnelix.sword.ui.view.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ime.Rime;
import com.jalnelix.sword.R;
import com.jalnelix.sword.WDIMEService;
import com.jalnelix.sword.ui.view.album.WDIMEAlbumView;
import com.jalnelix.sword.ui.view.badge.BadgeBuilder;
import com.jalnelix.sword.ui.view.badge.BadgeDrawable;
import com.jalnelix.sword.ui.view.goods.WDIMEGoodsView;
import com.jalnelix.sword.ui.view.keyboard.candidate.FullCandidatePanel;
import com.jalnelix.sword.ui.view.main.WDIMEMainContainerView;
import com.jalnelix.sword.ui.view.usefulword.WDIMEUsefulWordContainerView;
import com.jalnelix.sword.util.Analytics;
import com.jalnelix.sword.util.NetworkUtil;
import com.jalnelix.sword.util.WDIMEWindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 候选区
 */
public class WDIMECandidateView extends LinearLayout implements View.OnClickListener, WDIMEWindowManager.ViewLifecycleListener {
    // region Private variables

    // Candidate area
    private RelativeLayout candidateAreaWrap;
    /**
     * Horizontal list bound to candidateAdapter; its adapter positions are the indexes handed to
     * Rime.select_candidate.
     */
    private RecyclerView candidateArea;
    private CandidateAdapter candidateAdapter;
    /**
     * Kept as a field so setCandidates can scroll back to the first candidate after replacing the
     * list.
     */
    private LinearLayoutManager candidateLayoutManager;

    // toolbar
    private View toolbar;
    /**
     * Tab icons; resetTabIcons sets the five tab images to their normal drawable before the chosen
     * one is highlighted, while candidateFullButton opens the full candidate panel instead.
     */
    private ImageView closeTab, qualatorTab, keyboardTab, goodsTab, usefulWordTab, albumTab, candidateFullButton;
    /**
     * Created only when NetworkUtil.shouldShowBadge allows it, so it may stay null; selecting the
     * qualator tab dismisses it and records that it was shown.
     */
    private BadgeDrawable badge;

    // input view
    private WDIMEMainContainerView mainContainerView;
    /**
     * Each panel is created the first time its tab is selected and then reused, so a panel keeps
     * its state across tab switches.
     */
    private WDIMEGoodsView goodsView;
    private WDIMEUsefulWordContainerView usefulWordView;
    private WDIMEAlbumView albumView;

    /**
     * Id of the last tab clicked, or -1 before any click; the next click is compared with it to
     * tell a new selection from a repeat.
     */
    private int selectedTabId = -1;
    /**
     * Starts true so nothing loads before the first list arrives; it is set false whenever the
     * adapter list is cleared or replaced, and true again when Rime returns no further batch.
     */
    private boolean noMoreCandidates = true;
    private PreeditController preedit;

    /**
     * Built in initViews with this view as its listener, registered on each attach and
     * unregistered in onDestroyed.
     */
    private WDIMEWindowManager.ViewLifecycleBroadcastReceiver lifecycleReceiver;
    // endregion


    // region Public methods
    public WDIMECandidateView(Context context) {
        this(context, null);
    }

    public WDIMECandidateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WDIMECandidateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All child views and the receiver exist once the constructor returns, which
        // onAttachedToWindow needs in order to register the receiver.
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        WDIMEWindowManager.registerReceiver2(lifecycleReceiver);
    }

    /**
     * 获得预编辑区的实际内容
     */
    public String getRealPreeditString() {
        return preedit == null ? null : preedit.getPreeditString();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 追加下一批候选字，没有更多时做标记
     */
    public void loadMoreCandidates() {
        // The adapter's current size is the first argument and 20 the second, so with 20
        // candidates already shown the call is get_candidate_list(20, 20).
        List<Rime.RimeCandidate> candidateList = Rime.get_candidate_list(candidateAdapter.getItemCount(), 20);

        if (candidateList != null && candidateList.size() != 0) {
            candidateAdapter.appendCandidates(candidateList);
        } else {
            // A null or empty batch stops the pre-draw check from asking again until the list is
            // cleared or replaced.
            noMoreCandidates = true;
        }
    }

    public void selectKeyboardTab() {
        // The flag is true only when the keyboard tab was already the selected one; recording the
        // keyboard tab afterwards makes a later tap on it count as a repeat.
        setTabKeyboardSelected(selectedTabId == R.id.tab_keyboard);
        selectedTabId = R.id.tab_keyboard;
    }
    // endregion

    // region Private methods

    private void initViews() {
        // Inflates the layout into this view, so every findViewById below must find its id in
        // keyboard_candidate, or the casts and listener calls throw.
        inflate(getContext(), R.layout.keyboard_candidate, this);
        setBackgroundColor(Color.WHITE);

        // find toolbar views
        closeTab = (ImageView) findViewById(R.id.tab_close);
        qualatorTab = (ImageView) findViewById(R.id.tab_qualator);
        keyboardTab = (ImageView) findViewById(R.id.tab_keyboard);
        goodsTab = (ImageView) findViewById(R.id.tab_goods);
        usefulWordTab = (ImageView) findViewById(R.id.tab_usefulword);
        albumTab = (ImageView) findViewById(R.id.tab_album);
        toolbar = findViewById(R.id.toolbar);

        // find candidate area views
        candidateAreaWrap = (RelativeLayout) findViewById(R.id.candidate_area_wrap);
        candidateArea = (RecyclerView) findViewById(R.id.rec_candidate_area);
        candidateFullButton = (ImageView) findViewById(R.id.candidate_full);
        candidateFullButton.setOnClickListener(this);
        candidateLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        candidateAdapter = new CandidateAdapter();
        candidateArea.setLayoutManager(candidateLayoutManager);
        candidateArea.setAdapter(candidateAdapter);

        // setup listeners
        qualatorTab.setOnClickListener(this);
        keyboardTab.setOnClickListener(this);
        goodsTab.setOnClickListener(this);
        usefulWordTab.setOnClickListener(this);
        albumTab.setOnClickListener(this);
        closeTab.setOnClickListener(this);

        // Must exist before any updateCandidates or resetCandidates call, since both use it
        // without a null check.
        preedit = new PreeditController(getContext());

        // badge
        if (NetworkUtil.shouldShowBadge(getContext())) {
            badge = new BadgeBuilder(getContext())
                    .setTarget((View) qualatorTab.getParent())
                    .setPosition(0.0F, 0.0F, true)
                    .create(Color.WHITE);
        }

        lifecycleReceiver = new WDIMEWindowManager.ViewLifecycleBroadcastReceiver(this);

        // 滚动到末尾时加载更多候选字
        candidateArea.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            private boolean attached = false;

            private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // A positive direction asks whether the list can still scroll right; when it
                    // cannot and more may exist, the next batch is appended, and further frames
                    // keep filling the strip while it stays short.
                    if (!noMoreCandidates && !ViewCompat.canScrollHorizontally(candidateArea, candidateArea.getWidth())) {
                        loadMoreCandidates();
                    }
                    // Returning true lets the current frame draw.
                    return true;
                }
            };

            @Override
            public void onViewAttachedToWindow(View v) {
                if (!attached) {
                    attached = true;
                    candidateArea.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (attached) {
                    attached = false;
                    candidateArea.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                }
            }
        });
    }

    private void selectTab(View view) {
        int viewId = view.getId();
        // selectedTabId is updated before the switch, so a repeated keyboard tap that only opens
        // the popup still leaves the keyboard tab recorded as selected.
        boolean performAction = selectedTabId != viewId;
        selectedTabId = viewId;

        switch (viewId) {
            case R.id.tab_qualator:
                setTabQualatorSelected(performAction);
                break;
            case R.id.tab_keyboard:
                // The switch popup can open only when the keyboard is already the visible input
                // view; otherwise the keyboard is simply shown.
                if (WDIMEService.getInstance().getKeyboardView() == WDIMEService.getInstance().getInputView()) {
                    // Passes true on a repeated tap; a handled repeat returns without resetting
                    // icons or swapping views.
                    if (handleKeyboardCheck(!performAction)) {
                        return;
                    }
                }
                setTabKeyboardSelected(performAction);
                break;
            case R.id.tab_goods:
                setTabGoodsSelected(performAction);
                break;
            case R.id.tab_usefulword:
                setTabUsefulWordSelected(performAction);
                break;
            case R.id.tab_album:
                setTabAlbumSelected(performAction);
                break;
        }
    }

    /**
     * 重复点击键盘标签时，高亮图标并弹出键盘切换窗口
     * @return 若已处理，返回true
     */
    private boolean handleKeyboardCheck(boolean reselected) {

        boolean ret;
        if (reselected) {
            // Highlights the keyboard icon while the popup is open; onDismiss below sets all icons
            // back to normal.
            keyboardTab.setImageResource(R.drawable.tab_keyboard_highlight);

            KeyboardSwitchPopup.show(WDIMEService.getInstance().getInputView(), new KeyboardSwitchPopup.Callback() {
                @Override
                public void onPrimarySelected() {
                    // The popup callbacks switch the keyboard view between its primary and
                    // secondary layouts.
                    WDIMEService.getInstance().getKeyboardView().showPrimaryKeyboard();
                }

                @Override
                public void onSecondarySelected() {
                    WDIMEService.getInstance().getKeyboardView().showSecondaryKeyboard();
                }

                @Override
                public void onDismiss() {
                    resetTabIcons();
                }
            });
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

    public void resetTabIcons() {
        qualatorTab.setImageResource(R.drawable.tab_qualator_normal);
        keyboardTab.setImageResource(R.drawable.tab_keyboard_normal);
        goodsTab.setImageResource(R.drawable.tab_goods_normal);
        usefulWordTab.setImageResource(R.drawable.tab_usefulword_normal);
        albumTab.setImageResource(R.drawable.tab_album_normal);
    }

    private void setTabQualatorSelected(boolean performAction) {
        // A repeated tap refreshes the panel only if it implements Refreshable; a panel that is
        // still null fails the instanceof test, so nothing happens.
        if (!performAction) {
            if (mainContainerView instanceof Refreshable) {
                mainContainerView.refresh();
            }

            return;
        }

        if (mainContainerView == null) {
            mainContainerView = new WDIMEMainContainerView(getContext());
        }

        resetTabIcons();
        qualatorTab.setImageResource(R.drawable.tab_qualator_highlight);

        // The panel takes the service's current input view height, so switching tabs keeps the IME
        // area at one size.
        int inputViewHeight = WDIMEService.getInstance().getInputViewHeight();
        mainContainerView.setMinimumHeight(inputViewHeight);
        WDIMEService.getInstance().setInputView(mainContainerView);

        // Layout params are null until the panel has been added to a parent, so the explicit
        // height applies only from a later selection on, and the minimum height covers the first
        // one.
        ViewGroup.LayoutParams layoutParams = mainContainerView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = inputViewHeight;
            mainContainerView.setLayoutParams(layoutParams);
        }

        // While badge is non-null, every new qualator selection dismisses it and marks it shown.
        if (badge != null) {
            badge.dismiss();
            NetworkUtil.markBadgeShown(getContext());
        }

        Analytics.trackEvent("qualator_button");
    }

    private void setTabKeyboardSelected(boolean performAction) {
        resetTabIcons();
        // Puts the keyboard view back as the input view, whichever panel was showing.
        WDIMEService.getInstance().setInputView(WDIMEService.getInstance().getKeyboardView());

        Analytics.trackEvent("keyboard_button");
    }

    private void setTabGoodsSelected(boolean performAction) {
        if (!performAction) {
            if (goodsView instanceof Refreshable) {
                goodsView.refresh();
            }

            return;
        }

        if (goodsView == null) {
            goodsView = new WDIMEGoodsView(getContext());
        }

        resetTabIcons();
        goodsTab.setImageResource(R.drawable.tab_goods_highlight);

        int inputViewHeight = WDIMEService.getInstance().getInputViewHeight();
        goodsView.setMinimumHeight(inputViewHeight);
        WDIMEService.getInstance().setInputView(goodsView);

        // Same sizing order as the qualator panel: minimum height first, then an explicit height
        // once the panel has layout params.
        ViewGroup.LayoutParams layoutParams = goodsView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = inputViewHeight;
            goodsView.setLayoutParams(layoutParams);
        }

        Analytics.trackEvent("goodslist_button");
    }

    private void setTabUsefulWordSelected(boolean performAction) {
        if (!performAction) {
            if (usefulWordView instanceof Refreshable) {
                usefulWordView.refresh();
            }

            return;
        }

        if (usefulWordView == null) {
            usefulWordView = new WDIMEUsefulWordContainerView(getContext());
        }

        resetTabIcons();
        usefulWordTab.setImageResource(R.drawable.tab_usefulword_highlight);

        int inputViewHeight = WDIMEService.getInstance().getInputViewHeight();
        usefulWordView.setMinimumHeight(inputViewHeight);
        WDIMEService.getInstance().setInputView(usefulWordView);

        // Sized the same way as the other panels; a panel not yet added to a parent has no layout
        // params to change.
        ViewGroup.LayoutParams layoutParams = usefulWordView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = inputViewHeight;
            usefulWordView.setLayoutParams(layoutParams);
        }

        Analytics.trackEvent("useful_word_button");
    }


    private void setTabAlbumSelected(boolean performAction) {
        if (!performAction) {
            if (albumView instanceof Refreshable) {
                albumView.refresh();
            }

            return;
        }

        if (albumView == null) {
            albumView = new WDIMEAlbumView(getContext());
        }

        resetTabIcons();
        albumTab.setImageResource(R.drawable.tab_album_highlight);

        int inputViewHeight = WDIMEService.getInstance().getInputViewHeight();
        albumView.setMinimumHeight(inputViewHeight);
        WDIMEService.getInstance().setInputView(albumView);

        // As with the other panels, the explicit height is forced only after the first time the
        // album view was attached.
        ViewGroup.LayoutParams layoutParams = albumView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = inputViewHeight;
            albumView.setLayoutParams(layoutParams);
        }
    }

    public void resetCandidates(boolean showToolbar) {
        // Clearing the adapter also sets noMoreCandidates to false; with showToolbar false, the
        // visibility of the candidate area and toolbar is left as it was.
        candidateAdapter.clearCandidates();
        // An empty preedit with a null list gives the controller nothing to show.
        preedit.update("", null);
        if (showToolbar) {
            candidateAreaWrap.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    public void updateCandidates(String preedit, List<Rime.RimeCandidate> candidateList) {
        this.preedit.update(preedit, candidateList);

        // Visibility follows Rime's composing state rather than the list: the candidate row
        // replaces the toolbar only while composing.
        if (!Rime.isComposing()) {
            candidateAreaWrap.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);

        } else {
            candidateAreaWrap.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.GONE);

            // The preedit controller is attached to this view on every update that arrives while
            // composing.
            this.preedit.attach(this);
        }
        // A null list empties the row; a non-null list replaces it and scrolls back to the first
        // candidate.
        if (candidateList == null) {
            candidateAdapter.clearCandidates();
        } else {
            candidateAdapter.setCandidates(candidateList);
        }
    }
    // endregion


    // region OnClickListener
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.candidate_full:
                expandCandidates();
                break;
            case R.id.tab_close:
                WDIMEService.getInstance().requestHideSelf(0);
                Analytics.trackEvent("dismiss_keyboard_button");
                break;
            case R.id.tab_album:
            case R.id.tab_goods:
            case R.id.tab_keyboard:
            case R.id.tab_usefulword:
            case R.id.tab_qualator:
                selectTab(v);
                break;
            default:
                break;
        }
    }

    private void expandCandidates() {
        FullCandidatePanel.show(WDIMEService.getInstance().getInputView(), WDIMEService.getInstance().handleBackKey());
    }
    // endregion

    // region CandidateViewHolder
    class CandidateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView candidateText;

        CandidateViewHolder(View itemView) {
            super(itemView);

            candidateText = (TextView) itemView.findViewById(R.id.tv_single_candidate);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The holder's adapter position is used as the Rime candidate index, so the adapter
            // list must hold candidates in Rime's order, starting at its first.
            if (Rime.select_candidate(getAdapterPosition())) {

                // Read before updateContext, whose refresh can change the state that decides the
                // commit below.
                boolean composing = Rime.hasPendingCommit();

                Rime.updateContext();

                // Reloads the first 20 candidates for the new context; setCandidates replaces the
                // row and scrolls it to the start.
                List<Rime.RimeCandidate> candidateList = Rime.get_candidate_list(0, 20);
                updateCandidates(Rime.getPreeditText(), candidateList);

                // Text is committed only when a commit was pending before the refresh, Rime now
                // has commit text, and composition has ended.
                if (composing && Rime.getCommitText() != null && !Rime.isComposing()) {
                    WDIMEService.getInstance().commitText(Rime.getCommitText());
                }

                // Runs after every successful selection, whether or not text was committed.
                WDIMEService.getInstance().getKeyboardView().getT9KeyboardView().resetInput();
            }
        }
    }
    // endregion

    // region CandidateAdapter
    class CandidateAdapter extends RecyclerView.Adapter<CandidateViewHolder> {

        /**
         * Only appendCandidates grows this list, clearCandidates and setCandidates empty or
         * replace it, and getItemCount reports its size.
         */
        List<Rime.RimeCandidate> candidates = new ArrayList<>();

        @Override
        public void onBindViewHolder(CandidateViewHolder holder, int position) {
            bindCandidateHolder(holder, position);
        }

        @Override
        public CandidateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCandidateHolder(parent, viewType);
        }

        public void clearCandidates() {
            // Reset so the pre-draw check may load more once a new list arrives.
            noMoreCandidates = false;
            candidates.clear();
            notifyDataSetChanged();
        }

        public void setCandidates(List<Rime.RimeCandidate> candidates) {
            noMoreCandidates = false;
            this.candidates.clear();
            this.candidates.addAll(candidates);
            notifyDataSetChanged();
            // Without this the new list would keep the old scroll offset.
            candidateLayoutManager.scrollToPosition(0);
        }

        public void appendCandidates(List<Rime.RimeCandidate> moreCandidates) {
            // A null batch is ignored and leaves noMoreCandidates unchanged.
            if (moreCandidates != null) {
                candidates.addAll(moreCandidates);
                notifyDataSetChanged();
            }
        }

        public CandidateViewHolder createCandidateHolder(ViewGroup parent, int viewType) {
            View parentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_single_candidate, parent, false);
            return new CandidateViewHolder(parentView);
        }

        public void bindCandidateHolder(CandidateViewHolder holder, int position) {
            // Each item shows only the candidate's text field.
            holder.candidateText.setText(candidates.get(position).text);
        }

        @Override
        public int getItemCount() {
            return candidates.size();
        }
    }
    // endregion

    // region ViewLifecycleListener
    @Override
    public void onShown() {

    }

    @Override
    public void onHidden() {
        // Drops any unfinished composition and puts the toolbar back, so the next show starts with
        // no candidates.
        Rime.clearComposition();
        resetCandidates(true);
    }

    @Override
    public void onDestroyed() {
        // Removes the receiver that onAttachedToWindow registered.
        WDIMEWindowManager.unregisterReceiver2(lifecycleReceiver);
    }
    // endregion

    /**
     * 重复点击对应标签时刷新
     */
    public interface Refreshable {
        /**
         * Each tab handler checks its panel with instanceof before calling this, so a panel that
         * does not implement it does nothing on a repeated tap.
         */
        void refresh();
    }
}
