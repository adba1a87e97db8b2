/*
 * Search input screen shown in the drag layer, made of an EditText, a pager with one
 * search-history page per type, and an indicator above it. Keyboard callbacks from EditService are
 * replayed into the EditText through the SearchInputLayout helpers. Enter or a history tap goes to
 * submitSearch, which records the query, dismisses the layer and adds a WDIMESearchOutputView for
 * the same type and text. With allTabs the pager holds a type 0 page and a type 1 page, otherwise
 * only pageType's page. computeStep and applyValue drive the entry animation, sliding the content
 * up while the card grows and the clip opens.
 */
package com.jalnelix.sword.keyboard.business.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.log.Logger;
import com.jalnelix.sword.keyboard.EditService;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.business.search.view.ClipLayout;
import com.jalnelix.sword.keyboard.business.search.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WDIMESearchInputView extends SearchInputLayout implements EditService.InputCallback {

    private ViewPagerIndicator indicator;
    private ViewPager pager;
    private EditText searchEdit;

    private View clearButton;
    //是否同时搜商品和订单
    private boolean allTabs;
    //allTabs为false时，当前页面类型
    private int pageType;

    //搜索历史store
    private HistoryStore historyStore;
    //卡片阴影
    private CardShadow cardShadow;

    public WDIMESearchInputView(Context context, boolean allTabs, Integer pageType, String searchContent) {
        super(context);
        this.allTabs = allTabs;
        this.pageType = pageType == null ? 0 : pageType;
        // Keeps at most the two newest queries per type.
        historyStore = new HistoryStore("IME_SEARCH", 2);
        cardShadow = new CardShadow();

        // initViews must run first because the other two steps use the views it finds.
        // setupListeners runs before setupPager so that the initial setText reaches the
        // TextWatcher and sets the clear button's visibility.
        initViews();
        setupListeners();
        setupPager(allTabs, pageType == null ? 0 : pageType, searchContent == null ? "" : searchContent);
    }

    private void initViews() {
        setClickable(true);
        setWillNotDraw(false);
        setBackgroundColor(Color.parseColor("#E8EAEE"));

        inflate(getContext(), R.layout.view_search_input, this);
        indicator = (ViewPagerIndicator) findViewById(R.id.ime_search_indicator);
        pager = (ViewPager) findViewById(R.id.ime_search_vp);

        searchEdit = (EditText) findViewById(R.id.ime_search_edit);
        clearButton = findViewById(R.id.ime_search_clear);
    }

    private void setupListeners() {
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearInput();

                if (!allTabs && pageType == 1) {
                    AnalyticsManager.trackClick("order_search_clear");
                }
            }
        });
        findViewById(R.id.ime_search_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSearch();
                if (!allTabs) {
                    if (pageType == 1) {
                        AnalyticsManager.trackClick("order_search_cancel");
                    }
                } else {
                    AnalyticsManager.trackClick("search_cancel");
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is hidden when the text is empty.
                setClearHidden(s == null || TextUtils.isEmpty(s.toString()));
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Logger.debug("UTManager", "onPageSelected "+position);
                if (allTabs) {
                    if (position == 0) {
                        AnalyticsManager.trackClick("search_goods_tab");
                    } else if (position == 1) {
                        AnalyticsManager.trackClick("search_order_tab");
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupPager(boolean allTabs, int pageType, String searchContent) {
        SearchHistoryPagerAdapter pagerAdapter;
        if (allTabs) {
            // Each page is a (type, history) pair. With allTabs the page index equals the type,
            // which is why setCurrentItem(pageType) below selects that type's page.
            pagerAdapter = new SearchHistoryPagerAdapter(new ArrayList<>(Arrays.asList(new Pair<>(0, historyStore.loadHistory(0)), new Pair<>(1, historyStore.loadHistory(1)))));
        } else {
            pagerAdapter = new SearchHistoryPagerAdapter(new ArrayList<>(Arrays.asList(new Pair<>(pageType, historyStore.loadHistory(pageType)))));
        }
        pagerAdapter.setClickListener(new SearchHistoryPagerAdapter.HistoryClickListener() {
            @Override
            public void onHistoryClick(int pageType, String text) {
                submitSearch(pageType, text);

                if (!allTabs) {
                    if (pageType == 1) {
                        AnalyticsManager.trackClick("order_search_research");
                    }
                } else {
                    if (pageType == 1) {
                        AnalyticsManager.trackClick("search_order_record_select");
                    } else if (pageType == 0) {
                        AnalyticsManager.trackClick("search_goods_record_select");
                    }
                }
            }
        });
        pager.setAdapter(pagerAdapter);
        // The pager already has its adapter here, which the indicator requires.
        indicator.setViewPager(pager);

        if (allTabs) {
            pager.setCurrentItem(pageType);

            if (pageType == 0) {
                AnalyticsManager.trackClick("search_goods_tab");
            } else if (pageType == 1) {
                AnalyticsManager.trackClick("search_order_tab");
            }
        }
        searchEdit.setText(searchContent);
        // Places the cursor after the prefilled text.
        searchEdit.setSelection(searchContent.length());
        searchEdit.requestFocus();
    }

    /**
     * 清空输入框
     */
    private void clearInput() {
        searchEdit.setText("");
    }

    /**
     * 取消搜索
     */
    private void cancelSearch() {
        WDIMEService.getInstance().dismissDragLayer(true);
    }

    /**
     * 设置清空按钮显示or隐藏
     *
     * @param hidden hidden为true，隐藏，反之
     */
    private void setClearHidden(boolean hidden) {
        setVisibilityIfChanged(clearButton, hidden ? INVISIBLE : VISIBLE);
    }

    private void submitSearch(int pageType, String content) {
        // History is saved first, so the next input view built for this type lists this query at
        // the top.
        historyStore.saveHistory(pageType, content);

        WDIMEService.getInstance().dismissDragLayer(true);
        // The submitted type and the allTabs flag pass on to the output view, which chooses its
        // content by that type.
        WDIMEService.getInstance().addToDragLayer(new WDIMESearchOutputView(getContext().getApplicationContext(), allTabs, pageType, content));
    }

    @Override
    public void onCommitText(String text) {
        commitText(searchEdit, text);
    }

    @Override
    public void onComposeText(String text) {
        setComposing(searchEdit, text);
    }

    @Override
    public void onDelete() {
        sendBackspace(searchEdit);
    }

    @Override
    public void onEnter() {
        // pageType stays -1 when the pager has no page at the current position, and Enter then
        // does nothing.
        int pageType = -1;
        int position = pager.getCurrentItem();
        List<Pair<Integer, List<String>>> pages = ((SearchHistoryPagerAdapter) pager.getAdapter()).getPages();
        if (position >= 0 && position < pages.size()) {
            Pair<Integer, List<String>> page = pages.get(position);
            pageType = page.first;
        }
        if (pageType < 0)
            return;

        String content = getTextValue(searchEdit);
        // Only empty text is skipped; text made of spaces is submitted as it is.
        if (!TextUtils.isEmpty(content))
            submitSearch(pageType, content);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shadow spans from the card's left, the indicator's top, the card's right and the
        // edge's bottom.
        cardShadow.drawShadow(canvas, findViewById(R.id.ime_search_card), findViewById(R.id.ime_search_indicator), findViewById(R.id.ime_search_card), findViewById(R.id.ime_search_edge));
    }

    @Override
    public float computeStep(float progress, float target) {
        float airResistance = 1;
        // Maps progress p in [0,1] to 2*sqrt(1-p), floored at 0.01, per 300 units. p=0 gives
        // 2/300; p=1 gives the floor. Progress above 1 would take sqrt of a negative number and
        // give NaN.
        double velocityCompensation = airResistance * (1 - Math.sqrt(1 - progress));
        velocityCompensation = 2 * (1 - velocityCompensation);
        velocityCompensation = velocityCompensation < 0.01 ? 0.01 : velocityCompensation;

        // Example: p = 0.75 gives 1 - sqrt(0.25) = 0.5, then 2 * (1 - 0.5) = 1, so the step is
        // 1/300. Steps shrink as progress nears 1, which slows the animation toward its end.
        return (float) (velocityCompensation / 300);
    }

    @Override
    public void applyValue(View view, float progress) {
        View card = findViewById(R.id.ime_search_card);
        ClipLayout clipLayout = (ClipLayout) findViewById(R.id.ime_search_clip);
        View edge = findViewById(R.id.ime_search_edge);

        int contentHeight = view.getHeight();
        int clipHeight = clipLayout.getHeight();
        // Both heights are 0 before layout, and returning here avoids dividing by a zero clip
        // height.
        if (contentHeight == 0 || clipHeight == 0)
            return;

        // At progress 1 the content sits in place; at 0 it is pushed down by its full height.
        view.setTranslationY(-contentHeight * (progress - 1));
        // Redraws this view so onDraw recomputes the shadow from the moved views.
        invalidate();

        // realScale is 1 minus the content's offset measured in clip heights, clamped to [0,1].
        // Example: contentHeight 600, clipHeight 200, progress 0.9 give an offset of 60 and
        // realScale 0.7, so the card scale is 0.3*0.91 + 0.7 = 0.973, the bottom clip inset is 60
        // and the edge is raised by 60. At progress 2/3 or below the offset reaches 200, the card
        // stays at 0.91 and the clip is inset by its whole height.
        float realScale = 1 + contentHeight * (progress - 1) / clipHeight;
        if (realScale < 0)
            realScale = 0;
        else if (realScale > 1)
            realScale = 1;

        card.setScaleX((1 - realScale) * 0.91f + realScale);
        card.setScaleY((1 - realScale) * 0.91f + realScale);
        //invalidate阴影
        card.invalidate();

        clipLayout.setClipInsets(0, 0, 0, clipHeight * (1 - realScale));

        edge.setTranslationY(-clipHeight * (1 - realScale));
        //invalidate edge
        edge.invalidate();
    }

}
