/*
 * Search panel that shows the typed keyword in a highlighted hint above three tabs for goods,
 * orders and useful words. Tapping a tab hides the tab chooser and the other two result views,
 * then shows the chosen one and passes it the stored keyword. setKeyword should therefore be
 * called before any tab is tapped, or a null keyword is passed on. Every attach to a window resets
 * the panel to the chooser with all three result views gone, and every click also asks the service
 * singleton to update its search state.
 */
package com.jalnelix.sword.ui.view.search;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.WDIMEService;
import com.jalnelix.sword.ui.view.goods.WDIMEGoodsSearchView;
import com.jalnelix.sword.ui.view.keyboard.candidate.CandidateTabView;
import com.jalnelix.sword.ui.view.order.WDIMEOrderSearchView;
import com.jalnelix.sword.ui.view.usefulword.WDIMEUsefulWordSearchView;
import com.jalnelix.sword.util.SpanUtil;

/**
 * 搜索
 *
 */
public class WDIMESearchView extends LinearLayout implements View.OnClickListener, CandidateTabView.TabListener {

    private TextView hintView;

    private View goodsTab;
    private View orderTab;
    private View usefulWordTab;

    private View searchWrap;

    private WDIMEGoodsSearchView goodsSearchView;
    private WDIMEOrderSearchView orderSearchView;
    private WDIMEUsefulWordSearchView usefulWordSearchView;

    private String keyword;

    public WDIMESearchView(Context context) {
        super(context);
        initViews();
    }

    public void setKeyword(String word) {
        keyword = word;

        if (hintView != null) {
            String key = "#" + word + "#";
            // The key goes after the three-character prefix, so the highlight runs from 3 to 3 +
            // key.length(); for word "ab" the key "#ab#" has length 4 and covers characters 3 to
            // 7.
            SpannableStringBuilder builder = SpanUtil.highlight("请选择" + key + "要搜索的内容", "#FE5A4C", 3, 3 + key.length());
            hintView.setText(builder);
        }
    }

    /**
     * Runs on every attach, so a result view opened earlier does not stay visible when the panel
     * is attached again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        searchWrap.setVisibility(View.VISIBLE);
        goodsSearchView.setVisibility(View.GONE);
        orderSearchView.setVisibility(View.GONE);
        usefulWordSearchView.setVisibility(View.GONE);
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_search, this);
        setBackgroundColor(Color.parseColor("#FCFCFD"));

        hintView = (TextView) findViewById(R.id.ime_search_hint);

        goodsTab = findViewById(R.id.ime_search_goods);
        orderTab = findViewById(R.id.ime_search_order);
        usefulWordTab = findViewById(R.id.ime_search_usefulword);

        goodsTab.setOnClickListener(this);
        orderTab.setOnClickListener(this);
        usefulWordTab.setOnClickListener(this);

        searchWrap = findViewById(R.id.ime_search_wrap);

        goodsSearchView = (WDIMEGoodsSearchView) findViewById(R.id.ime_goods_search_view);
        orderSearchView = (WDIMEOrderSearchView) findViewById(R.id.ime_order_search_view);
        usefulWordSearchView = (WDIMEUsefulWordSearchView) findViewById(R.id.ime_useful_word_search_view);
    }

    /**
     * Tab change callback from CandidateTabView.TabListener; it only delegates to restoreInput on
     * the service singleton.
     */
    @Override
    public void onChanged() {
        WDIMEService.getInstance().restoreInput();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ime_search_goods:
                showGoodsSearch();
                break;

            case R.id.ime_search_order:
                showOrderSearch();
                break;

            case R.id.ime_search_usefulword:
                showUsefulWordSearch();
                break;
        }

        // Runs after the switch for every click, whichever tab was tapped.
        WDIMEService.getInstance().updateSearchState();
    }

    /**
     * Each show method hides the chooser and both other result views before revealing its own, so
     * only the chosen result view stays visible among the three.
     */
    private void showGoodsSearch() {
        searchWrap.setVisibility(View.GONE);

        orderSearchView.setVisibility(View.GONE);
        usefulWordSearchView.setVisibility(View.GONE);
        goodsSearchView.setVisibility(View.VISIBLE);
        goodsSearchView.showSearchResult(keyword);
    }

    private void showOrderSearch() {
        searchWrap.setVisibility(View.GONE);

        goodsSearchView.setVisibility(View.GONE);
        usefulWordSearchView.setVisibility(View.GONE);
        orderSearchView.setVisibility(View.VISIBLE);
        orderSearchView.showSearchResult(keyword);
    }

    private void showUsefulWordSearch() {
        searchWrap.setVisibility(View.GONE);

        orderSearchView.setVisibility(View.GONE);
        goodsSearchView.setVisibility(View.GONE);
        usefulWordSearchView.setVisibility(View.VISIBLE);
        usefulWordSearchView.showSearchResult(keyword);
    }

}
