/*
 * Two-page collection panel: a ViewPager of CollectionPageView grids with an indicator and a fold
 * view, plus a rate-limited message banner. setIcons splits the (action id, flag) list by sign,
 * with negative ids on the second page and the rest on the first. It pushes the halves into the
 * private pager adapter, rebuilds the pages and scrolls to the page holding the first flagged
 * icon. Icon taps travel from each page through the pager adapter to the listener set here, while
 * banner taps return through onMessageClick to the registered MessageClickListener. lastBannerTime
 * ties onViewShown, onMessageClick and onDisplayChanged together to limit how often the banner
 * appears.
 */
package com.jalnelix.sword.keyboard.business.collection;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.ConstraintLayoutUtil;
import com.jalnelix.sword.common.util.badge.BadgeManager;
import com.jalnelix.sword.common.util.vap.response.MsgUnreadResponse;
import com.jalnelix.sword.common.view.fold.FoldView;
import com.jalnelix.sword.keyboard.business.collection.view.ViewPagerIndicator;
import com.jalnelix.sword.keyboard.business.collection.view.WDIMEBannerView;
import com.jalnelix.sword.keyboard.view.frame.layout.WDIMELayout;
import com.jalnelix.sword.keyboard.view.frame.window.BaseWindow;

import java.util.ArrayList;
import java.util.List;

public class CollectionView extends WDIMELayout implements MessageClickListener{

    private ViewPager viewPager;
    private ViewPagerIndicator indicator;
    private FoldView foldView;
    private MessageClickListener messageClickListener;
    private CollectionPagerAdapter adapter;
    /**
     * Long.MIN_VALUE means no banner has been shown; adding the 3-hour interval to it still stays
     * far below any real time, so the next check passes.
     */
    private long lastBannerTime = Long.MIN_VALUE;

    public CollectionView(@NonNull Context context) {
        super(context);
        initViews();
        setupPager();
    }

    @Override
    public void adjustLayout(boolean portrait) {
        super.adjustLayout(portrait);

        // portrait comes from the caller, while isLandscape() is read from the layout; when it is
        // true, the bias is divided by an extra factor.
        boolean isLandscape = isLandscape();
        float scaleContainerBias;
        if(portrait) {
            float containerBias = 0.1754f;
            // For example, with a width scale of 1.0 the bias stays 0.1754 when isLandscape() is
            // false, and becomes 0.1754 / 1.3187703, about 0.133, when it is true.
            scaleContainerBias = containerBias / (UiScale.getWidthScale() * (isLandscape ? 1.3187703f : 1.0f));
        } else {
            float containerBias = 0.2089f;
            scaleContainerBias = containerBias / (UiScale.getHeightScale() * (isLandscape ? 1.2945205f : 1.0f));
        }
        ConstraintLayout constraint = findViewById(R.id.constraint_container);
        // The bias is applied to the guideline that places the top of the container.
        ConstraintLayoutUtil.setVerticalBias(constraint, R.id.ime_collection_top_gl, scaleContainerBias);
    }

    private void initViews() {
        setBackgroundColor(Color.parseColor("#FCFCFD"));
        inflate(getContext(), R.layout.view_collection, this);
        foldView = findViewById(R.id.ime_collection_fold);
        indicator = findViewById(R.id.ime_collection_indicator);
        viewPager = findViewById(R.id.ime_collection_viewpager);
    }

    private void setupPager(){
        adapter = new CollectionPagerAdapter();
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        new FoldView.Linkage.Config.Builder(foldView, indicator, viewPager).setFoldable(false).setLinkIndicator(true).setAutoExpand(false);
    }

    @Override
    protected void onDisplayChanged(boolean show) {
        super.onDisplayChanged(show);
        // Resetting here lets the banner show on the next onViewShown after a display change,
        // skipping the 3-hour wait.
        lastBannerTime = Long.MIN_VALUE;
    }

    @Override
    public void onViewShown() {
        super.onViewShown();
        //有未读消息时最多每3小时显示一次banner
        long now = AnimationUtils.currentAnimationTimeMillis();
        // Shows at most once per 3 hours (10,800,000 ms) and only while there are unread messages.
        // For example, a banner at t=1,000,000 blocks later ones until now passes 11,800,000.
        if(lastBannerTime + (3 * 3600 * 1000) < now && BadgeManager.hasUnread()) {
            lastBannerTime = now;
            MsgUnreadResponse.NewMessage newMessage = BadgeManager.getNewMessage();
            // When there are unread messages but no message text, content is null and
            // showMessageBanner closes any open banner instead.
            String content = newMessage != null ? newMessage.content : null;
            showMessageBanner(content);
        }
    }

    @Override
    public void onMessageClick() {
        // A tap restarts the 3-hour wait, so the banner does not return right after it was used.
        lastBannerTime = AnimationUtils.currentAnimationTimeMillis();
        messageClickListener.onMessageClick();
    }

    public void setIcons(List<Pair<Integer, Boolean>> icons) {
        // The page is chosen from the caller's list before the -20000 entry is appended, so that
        // entry never decides it.
        int pageToShow = findSelectedPage(icons);
        adapter.setPageData(splitIcons(icons));
        // Together with POSITION_NONE in the adapter, this rebuilds both pages with the new lists.
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(pageToShow, true);
        foldView.setFolded(false);
    }

    /**
     * Keeps order and sends negative ids to page two and all others to page one. For example,
     * (3,false),(-1,true),(5,false) gives [3,5] and [-1]. A null list returns null.
     */
    private Pair<List<Pair<Integer, Boolean>>, List<Pair<Integer, Boolean>>> splitIcons(List<Pair<Integer, Boolean>> icons) {
        if(icons == null) return null;
        List<Pair<Integer, Boolean>> page1 = new ArrayList<>();
        List<Pair<Integer, Boolean>> page2 = new ArrayList<>();
        for(Pair<Integer, Boolean> pair: icons){
            if(pair.first < 0){
                page2.add(pair);
            } else {
                page1.add(pair);
            }
        }
        return Pair.create(page1, page2);
    }

    /**
     * Returns the page of the first pair whose flag is TRUE: 1 for a negative id, 0 otherwise, and
     * 0 when none is flagged; null pairs are skipped. In the split example, (-1,true) selects page
     * 1.
     */
    private int findSelectedPage(List<Pair<Integer, Boolean>> icons) {
        for(int i = 0; i < icons.size(); i++){
            Pair<Integer, Boolean> pair = icons.get(i);
            if(pair != null && Boolean.TRUE.equals(pair.second)){
                return pair.first < 0 ? 1 : 0;
            }
        }
        return 0;
    }

    public void setOnIconClickListener(IconClickListener listener){
        // Stored on the pager adapter, which every page relays to, so it also reaches pages
        // created later.
        adapter.setIconClickListener(listener);
    }

    public void setMessageClickListener(MessageClickListener listener){
        this.messageClickListener = listener;
    }

    /**
     * Non-null text opens the banner window with this view as its click listener; null dismisses
     * any banner.
     */
    private void showMessageBanner(String content) {
        if (content != null) {
            BaseWindow.showWindow(this, WDIMEBannerView.class, 1, Pair.create(content, (MessageClickListener)this));
        } else {
            BaseWindow.dismissWindow(this, WDIMEBannerView.class, 1, true);
        }
    }

    /**
     * Pager adapter with a fixed two pages. It holds the two icon lists, builds a fresh
     * CollectionPageView in each instantiateItem call, and acts as the listener of every page,
     * relaying taps to iconClickListener.
     */
    private static class CollectionPagerAdapter extends PagerAdapter implements IconClickListener{

        private List<Pair<Integer, Boolean>> pageOneIcons = new ArrayList<>();
        private List<Pair<Integer, Boolean>> pageTwoIcons = new ArrayList<>();
        private IconClickListener iconClickListener;

        public void setPageData(Pair<List<Pair<Integer, Boolean>>, List<Pair<Integer, Boolean>>> pageData){
            pageOneIcons.clear();
            pageTwoIcons.clear();
            pageOneIcons.addAll(pageData.first);
            pageTwoIcons.addAll(pageData.second);
            // Every update appends the -20000 entry after the negative ids on page two; because
            // both lists are cleared first, it appears only once.
            pageTwoIcons.add(Pair.create(-20000, true));//皮肤设置
        }

        public void setIconClickListener(IconClickListener listener){
            this.iconClickListener = listener;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            CollectionPageView view = new CollectionPageView(container.getContext());
            // Each page gets its list when it is created, so later changes reach it only when the
            // page is rebuilt.
            view.setPageIcons(position, getIconsForPage(position));
            view.setOnIconClickListener(this);
            container.addView(view);
            return view;
        }

        private List<Pair<Integer, Boolean>> getIconsForPage(int position) {
            if(position == 0){
                return pageOneIcons;
            } else if (position == 1){
                return pageTwoIcons;
            } else {
                // Positions past 1 get an empty list; getCount returns 2, so the pager never asks
                // for them.
                return new ArrayList<>();
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, which is
            // how new icon lists reach the pages.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            ((CollectionPageView)object).setOnIconClickListener(null);
            // The listener was cleared just before, so a removed page no longer relays taps.
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void onIconClick(int action) {
            // Taps that arrive before a listener is set are dropped.
            if(iconClickListener != null){
                iconClickListener.onIconClick(action);
            }
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Positions other than 0 and 1 have no title and return null.
            String result = null;
            switch (position){
                case 0:
                    result = "云铺助手";
                    break;
                case 1:
                    result = "键盘设置";
                    break;
                default:
                    break;
            }
            return result;
        }
    }
}
