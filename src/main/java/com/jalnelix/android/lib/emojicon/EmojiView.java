/*
 * Hosts an emoji panel: a ViewPager of emoji grids, one per EmojiPage, kept in step with a tab
 * strip, plus return and delete buttons. setPages builds both the tab icons and the pager adapter
 * from the same list, so tab i and page i refer to the same EmojiPage. Swiping fires
 * onPageSelected, which highlights the tab. Tapping a tab moves the pager, which in turn reports
 * the new page. A tap in any grid reaches handleEmojiClick, which records the emoji as recent
 * before forwarding it. Internal listeners are attached only while the view is in a window.
 */
package com.jalnelix.android.lib.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.jalnelix.android.lib.emojicon.emoji.Emoji;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiView extends FrameLayout implements ViewPager.OnPageChangeListener,
        View.OnClickListener, EmojiTabView.OnTabListener {

    private ViewPager viewPager;
    private EmojiTabView tabView;
    private ImageButton returnButton;
    private ImageButton deleteButton;
    private OnEmojiClickListener onEmojiClickListener;
    private List<EmojiPage> pages;
    private OnReturnClickListener onReturnClickListener;
    private OnDeleteClickListener onDeleteClickListener;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.emoji_tab_return) {
            if (onReturnClickListener != null) {
                onReturnClickListener.onReturnClick(v);
            }
        } else if (id == R.id.emoji_tab_delete && onDeleteClickListener != null) {
            onDeleteClickListener.onDeleteClick(v);
        }
    }

    public interface OnReturnClickListener {

        void onReturnClick(View v);
    }

    public interface OnDeleteClickListener {

        void onDeleteClick(View v);
    }

    public void setOnReturnClickedListener(OnReturnClickListener returnClickedListener) {
        this.onReturnClickListener = returnClickedListener;
    }

    public void setOnDeleteClickedListener(OnDeleteClickListener deleteClickedListener) {
        this.onDeleteClickListener = deleteClickedListener;
    }

    public void setOnEmojiClickedListener(OnEmojiClickListener listener) {
        this.onEmojiClickListener = listener;
    }

    public EmojiView(Context context) {
        this(context, null);
    }

    public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The children are looked up here, but their listeners are wired only on attach.
        LayoutInflater.from(context).inflate(R.layout.emoji_view, this);
        tabView = (EmojiTabView) findViewById(R.id.emoji_tab_rv);
        returnButton = (ImageButton) findViewById(R.id.emoji_tab_return);
        deleteButton = (ImageButton) findViewById(R.id.emoji_tab_delete);
        viewPager = (ViewPager) findViewById(R.id.emoji_viewpager);
    }

    @Override
    protected void onAttachedToWindow() {
        viewPager.addOnPageChangeListener(this);
        tabView.setOnTabListener(this);
        returnButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        viewPager.removeOnPageChangeListener(this);
        tabView.setOnTabListener(null);
        returnButton.setOnClickListener(null);
        deleteButton.setOnClickListener(null);
        // The client's listeners are dropped too, so after a re-attach they must be set again.
        onReturnClickListener = null;
        onDeleteClickListener = null;
        onEmojiClickListener = null;
        super.onDetachedFromWindow();
    }

    /**
     * Eight pages of types 1 to 8 with no emoji arrays, so each grid fetches its content by type;
     * the first one shows the recent list.
     */
    public List<EmojiPage> getDefaultPage() {
        return Arrays.asList(
                new EmojiPage(1, null, false,
                        R.drawable.ic_emoji_recent_selector),
                new EmojiPage(2, null, false,
                        R.drawable.ic_emoji_hot_selector),
                new EmojiPage(3, null, false,
                        R.drawable.ic_emoji_smile_selector),
                new EmojiPage(4, null, false,
                        R.drawable.ic_emoji_flower_selector),
                new EmojiPage(5, null, false,
                        R.drawable.ic_emoji_bell_selector),
                new EmojiPage(6, null, false,
                        R.drawable.ic_emoji_car_selector),
                new EmojiPage(7, null, false,
                        R.drawable.ic_emoji_country_selector),
                new EmojiPage(8, null, false,
                        R.drawable.ic_emoji_symbol_selector)
        );
    }

    public void setPages(List<EmojiPage> pages) {
        // Null or empty input is ignored and the previous pages stay.
        if (pages == null || pages.size() == 0) {
            return;
        }

        this.pages = pages;

        List<Integer> tabData = new ArrayList<>();
        boolean recentEnabled = false;
        for (EmojiPage page : pages) {
            // page type 1 holds the recently used emojis
            if (page.getType() == 1) {
                recentEnabled = true;
            }
            tabData.add(page.getIconRes());
        }

        tabView.setTabData(tabData);

        EmojiPagerAdapter adapter = new EmojiPagerAdapter(pages);
        viewPager.setAdapter(adapter);
        // With a recent page present, the pager opens on index 1 rather than 0. For the default
        // pages, that is the page after the recent one.
        viewPager.setCurrentItem(recentEnabled ? 1 : 0, true);
        // Called directly for two reasons: the page listener exists only once attached, and
        // setting the item already shown may not report a selection.
        onPageSelected(recentEnabled ? 1 : 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Keeps the strip scrolling toward the page under the finger while swiping.
        tabView.smoothScrollToPosition(position);
    }

    @Override
    public void onPageSelected(int position) {
        tabView.setSelectedPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(int position, int tabIcon) {
        // Once the pager reports the new page, onPageSelected updates the tab highlight.
        viewPager.setCurrentItem(position, true);
    }

    public void handleEmojiClick(Emoji emoji) {
        recordRecent(emoji);
        if (onEmojiClickListener != null) {
            onEmojiClickListener.onEmojiClick(emoji);
        }
    }

    private void recordRecent(Emoji emoji) {
        // The emoji is recorded before the client is told of the click.
        EmojiRecentManager.getInstance(getContext()).push(emoji);
    }

    private class EmojiPagerAdapter extends PagerAdapter implements OnEmojiClickListener {

        private final List<EmojiPage> pages;

        public EmojiPagerAdapter(List<EmojiPage> pages) {
            this.pages = pages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final EmojiPage page = pages.get(position);
            // A fresh grid is built on each instantiation, so the recent page reads the recent
            // list again every time it is rebuilt.
            final EmojiGridView gridView = new EmojiGridView(container.getContext());
            gridView.setOnEmojiClickedListener(this);
            gridView.setBackgroundColor(Color.parseColor("#FCFCFD"));
            gridView.setEmojis(page.getType(), page.getEmojis(), page.isUseSystemDefault());
            container.addView(gridView);
            return gridView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((EmojiGridView) object).setOnEmojiClickedListener(null);
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The grid itself is the key returned by instantiateItem, so comparing identities is
            // enough.
            return view == object;
        }

        @Override
        public void onEmojiClick(Emoji emoji) {
            handleEmojiClick(emoji);
        }
    }

    public interface OnEmojiClickListener {

        void onEmojiClick(Emoji emoji);
    }
}
