/*
 * Supplies ViewPager pages of search history, one page per (type, keywords) pair, each showing an
 * empty placeholder or up to two clickable keyword rows. Page views are inflated once per position
 * and kept in viewCache. A view's tag records the dataVersion it was last bound at, so
 * instantiateItem rebinds only stale views. notifyDataSetChanged bumps that version, and
 * getItemPosition answers POSITION_NONE, so the pager re-instantiates every page and each is
 * rebound from the current pages list. A click on a keyword reaches the registered
 * HistoryClickListener with the page type and that keyword.
 */
package com.jalnelix.sword.keyboard.business.search;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.sword.R;

import java.util.HashMap;
import java.util.List;

/**
 * 搜索历史页面适配器
 */
public class SearchHistoryPagerAdapter extends PagerAdapter {
    /**
     * Each entry pairs a page type (0 and 1 have titles) with that page's history keywords. The
     * list is held by reference, so edits made through getPages show up after
     * notifyDataSetChanged.
     */
    private List<Pair<Integer, List<String>>> pages;
    /**
     * Views are keyed by position and never evicted, so the same page view is reused each time the
     * pager re-instantiates that position.
     */
    private HashMap<Integer, View> viewCache = new HashMap<>();
    /**
     * Bumped on every notifyDataSetChanged; a cached view whose tag differs from it is rebound.
     */
    private int dataVersion = 0;
    private HistoryClickListener listener;

    public SearchHistoryPagerAdapter(List<Pair<Integer, List<String>>> pages) {
        this.pages = pages;
    }

    public List<Pair<Integer, List<String>>> getPages() {
        return pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = viewCache.get(position);
        if (itemView == null) {
            itemView = inflatePageView(container.getContext());
            viewCache.put(position, itemView);
        }

        // A freshly inflated view has a null tag, so it is bound on first use. Example: after two
        // notifyDataSetChanged calls dataVersion is 2, so a view tagged 1 is rebound and retagged
        // 2.
        if (!Integer.valueOf(dataVersion).equals(itemView.getTag())) {
            itemView.setTag(dataVersion);
            bindPage(itemView, position < 0 || position > pages.size() - 1 ? null : pages.get(position));
        }
        // The cached view is added again on each instantiation; destroyItem detaches it, which
        // lets the same view be added again later.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Reporting every page as gone makes the pager destroy and re-instantiate all pages after a
     * data change, and the version check then rebinds them.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        // Incremented before the super call, so pages re-instantiated in response already see the
        // new version.
        dataVersion++;
        super.notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Out-of-range positions and page types other than 0 and 1 get a null title.
        if (position >= 0 && position < pages.size()) {
            int type = pages.get(position).first;
            switch (type) {
                case 0:
                    return "商品";

                case 1:
                    return "订单";

                default:
                    break;
            }
        }
        return null;
    }

    private View inflatePageView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.view_search_input_item, null, false);
    }

    private void bindPage(View historyView, final Pair<Integer, List<String>> pageDesc) {
        View historyEmptyView = historyView.findViewById(R.id.ime_search_history_empty);
        View historyListView = historyView.findViewById(R.id.ime_search_history_list);
        View historyItem1View = historyView.findViewById(R.id.ime_search_history_item1);
        View historyItem2View = historyView.findViewById(R.id.ime_search_history_item2);
        TextView historyItem1TextView = (TextView) historyView.findViewById(R.id.ime_search_history_hint1);
        TextView historyItem2TextView = (TextView) historyView.findViewById(R.id.ime_search_history_hint2);

        // Visibility follows the keyword count: 0 shows only the placeholder, 1 shows the first
        // row, and 2 shows both rows. Slots without a keyword lose their click listener, and
        // INVISIBLE rather than GONE keeps the rows' layout space.
        switch (pageDesc.second.size()) {
            case 0: {
                setVisibilityIfChanged(historyEmptyView, View.VISIBLE);
                setVisibilityIfChanged(historyListView, View.INVISIBLE);
                bindClickListener(historyItem1TextView, -1, null);
                bindClickListener(historyItem2TextView, -1, null);
                break;
            }

            case 1: {
                setVisibilityIfChanged(historyEmptyView, View.INVISIBLE);
                setVisibilityIfChanged(historyListView, View.VISIBLE);
                setVisibilityIfChanged(historyItem1View, View.VISIBLE);
                setVisibilityIfChanged(historyItem2View, View.INVISIBLE);
                historyItem1TextView.setText(pageDesc.second.get(0));
                bindClickListener(historyItem1TextView, pageDesc.first, pageDesc.second.get(0));
                bindClickListener(historyItem2TextView, -1, null);
                break;
            }

            case 2: {
                setVisibilityIfChanged(historyEmptyView, View.INVISIBLE);
                setVisibilityIfChanged(historyListView, View.VISIBLE);
                setVisibilityIfChanged(historyItem1View, View.VISIBLE);
                setVisibilityIfChanged(historyItem2View, View.VISIBLE);
                historyItem1TextView.setText(pageDesc.second.get(0));
                bindClickListener(historyItem1TextView, pageDesc.first, pageDesc.second.get(0));
                historyItem2TextView.setText(pageDesc.second.get(1));
                bindClickListener(historyItem2TextView, pageDesc.first, pageDesc.second.get(1));
                break;
            }
        }
    }

    /**
     * Compares before setting, so rebinding a page with the same shape leaves its views untouched.
     */
    private void setVisibilityIfChanged(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * The listener field is read at click time, so a listener set after binding still receives
     * clicks.
     */
    private void bindClickListener(View view, final int pageType, final String keyword) {
        // An empty or null keyword removes the listener, so hidden slots are not clickable.
        view.setOnClickListener(TextUtils.isEmpty(keyword) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHistoryClick(pageType, keyword);
                }
            }
        });
    }

    /**
     * Replaces the callback for all pages, including those already bound.
     */
    public void setClickListener(HistoryClickListener listener) {
        this.listener = listener;
    }

    public interface HistoryClickListener {
        /**
         * 历史搜索列表项点击事件
         *
         * @param type    搜索类型
         * @param keyword 选择的关键字
         */
        void onHistoryClick(int type, String keyword);
    }
}
