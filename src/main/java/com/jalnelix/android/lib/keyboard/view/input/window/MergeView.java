/*
 * Combines a symbol view and an emoji view as two pages of a ViewPager under a skinned tab
 * indicator, with two divider lines. The tabs list fixes the page order and titles, and the
 * adapter reuses the same views instead of creating new ones. The symbol view's picks and deletes
 * leave through dispatchAction, and both sub-views close the window through setContainer(null).
 * Attach changes are forwarded to the sub-views that listen for them. computeRects splits the area
 * into a tab band and a page area, in the order the four children are added.
 */
package com.jalnelix.android.lib.keyboard.view.input.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;
import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.android.lib.keyboard.util.RefreshDispatcher.Refreshable;
import com.jalnelix.android.lib.keyboard.view.base.AutoLayout;
import com.jalnelix.android.lib.keyboard.view.base.BackgroundDrawable;
import com.jalnelix.android.lib.keyboard.view.base.tools.ValueParser;
import com.jalnelix.android.lib.keyboard.view.input.base.BaseButtonGroup;
import com.jalnelix.android.lib.keyboard.view.input.base.BaseWindowGroup;
import com.jalnelix.android.lib.keyboard.view.input.windows.EmojiView;
import com.jalnelix.android.lib.symbol.SymbolView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 合并界面。
 */
public class MergeView extends BaseWindowGroup implements BaseWindowGroup.AttachPopupHandler.AttachListener {

    /**
     * Ordered title and view pairs that back the pager; the views are created once in the
     * constructor and reused whenever a page is instantiated.
     */
    private List<Pair<String, View>> tabs;

    /**
     * Tab order fixes the pager order: symbols at page 0, emoji at page 1. Each sub-view's
     * closeWindow closes this window.
     */
    public MergeView(Context context) {
        super(context);
        //创建符号和表情的二级界面。
        tabs = new ArrayList<Pair<String, View>>(Arrays.asList(new Pair<String, View>("符号", new SymbolView(getContext()) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // Installed on every attach: a pick sends "list" with the symbol, delete sends the
                // same "release" and "backspace" pair as a backspace tap, and return passes null
                // to setContainer.
                setOnSymbolPickedListener(new OnSymbolPickedListener() {
                    @Override
                    public void onSymbolPicked(String str) {
                        dispatchAction("list", str);
                    }

                    @Override
                    public void onDelete() {
                        dispatchAction("release", "backspace");
                    }

                    @Override
                    public void onReturn() {
                        MergeView.this.setContainer(null);
                    }
                });
            }
        }), new Pair<String, View>("表情", new EmojiView(getContext()) {
            @Override
            public void closeWindow() {
                // Closing the emoji view passes null to setContainer, as the symbol view's return
                // does.
                MergeView.this.setContainer(null);
            }
        })));
        // Children are added as indicator, pager, divider1 and divider2, matching the order of the
        // four rects from computeRects.
        MyIndicator indicator = new MyIndicator(getContext());
        addView(indicator);
        final ViewPager pager = new ViewPager(getContext());
        addView(pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return (arg0 == arg1);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same view instance is added back each time its page is created and is
                // returned as the page key, so isViewFromObject compares by identity and the
                // sub-view keeps its state between page swaps. An out-of-range position adds
                // nothing and returns null.
                Object item = null;
                if (position >= 0 && position < tabs.size()) {
                    View view = tabs.get(position).second;
                    container.addView(view);
                    item = view;
                }
                return item;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view; it stays in tabs for later reuse.
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles come from the first element of each pair.
                if (position >= 0 && position < tabs.size())
                    return tabs.get(position).first;
                else
                    return null;
            }
        });
        //初始化头部区域。
        indicator.bindViewPager(pager);

        //创建两根分割线
        for (int i = 0; i < 2; i++) {
            addView(new DividerView(getContext(), i + 1));
        }
    }

    @Override
    public void onAttachChanged(boolean attached) {
        //转发给各个子界面。
        for (Pair<String, View> tabEntry : tabs) {
            View contentView = tabEntry.second;
            if (contentView instanceof BaseWindowGroup.AttachPopupHandler.AttachListener) {
                ((BaseWindowGroup.AttachPopupHandler.AttachListener) contentView).onAttachChanged(attached);
            }
        }
    }


    @Override
    public void onScaleChanged(boolean portrait) {
    }

    @Override
    public void onSkinChanged(boolean portrait) {
        setBackgroundDrawable(BackgroundDrawable.create(SkinUtil.lookup(portrait ? "MERGE" : "_MERGE", "background"), 0.0F));
    }

    @Override
    protected void onOrientationChanged(boolean portrait) {
    }


    @Override
    protected List<Rect> computeRects(boolean portrait, int keyAreaWidth, int keyAreaHeight) {
        List<Rect> rectList = AutoLayout.RectPool.obtainRectList();
        //简单按照横纵布局。
        int bandHeight;
        if (portrait) {
            // Portrait at width 1080: bandHeight 106, so the tabs take 0-106 and the pages run
            // from 106 to the bottom. The dividers sit at rows 0 and 106, the second overlapping
            // the first pixel row of the page area. Landscape at width 1920 gives 105, and no
            // divisibility trimming is done in either case.
            bandHeight = (int) (keyAreaWidth * 0.0982);
            // 标签栏和内容区域。
            for (int index = 0; index < 2; index++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = keyAreaWidth;
                if (index == 0) {
                    rect.top = 0;
                    rect.bottom = bandHeight;
                } else {
                    rect.top = bandHeight;
                    rect.bottom = keyAreaHeight;
                }
                rectList.add(rect);
            }
            // 两个边界装饰条。
            for (int index = 0; index < 2; index++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = keyAreaWidth;
                if (index == 0)
                    rect.top = 0;
                else
                    rect.top = bandHeight;
                rect.bottom = rect.top + 1;
                rectList.add(rect);
            }
        } else {
            bandHeight = (int) (keyAreaWidth * 0.0547);
            for (int index = 0; index < 2; index++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = keyAreaWidth;
                if (index == 0) {
                    rect.top = 0;
                    rect.bottom = bandHeight;
                } else {
                    rect.top = bandHeight;
                    rect.bottom = keyAreaHeight;
                }
                rectList.add(rect);
            }
            // 两个边界装饰条。
            for (int index = 0; index < 2; index++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = keyAreaWidth;
                if (index == 0)
                    rect.top = 0;
                else
                    rect.top = bandHeight;
                rect.bottom = rect.top + 1;
                rectList.add(rect);
            }
        }
        return rectList;
    }

    private static class MyIndicator extends ViewPagerIndicator {

        public MyIndicator(Context context) {
            super(context);
            // Re-reads the skin whenever the skin notifier refreshes, and again on each attach.
            SkinUtil.notifier.bindToView(this, new Refreshable() {
                @Override
                protected void refresh() {
                    initView();
                }
            });
        }

        private void initView() {
            // Orientation is read from the context on each call rather than fixed at creation, so
            // one indicator serves both orientations.
            boolean portrait = UiScale.isPortrait(getContext());
            String uri = portrait ? "MERGE.LIST.TABS" : "_MERGE.LIST.TABS";
            int flags = portrait ? 269025281 : 537460737;

            setBackgroundDrawer(BaseButtonGroup.SkinButtonFactory.createBackgroundPainter(SkinUtil.lookup(uri, "background"), flags));
            setClickListener(BaseButtonGroup.SkinButtonFactory.createSoundEffect(SkinUtil.lookup(uri, "sound")));
            setExtraClickListener(BaseButtonGroup.SkinButtonFactory.createVibration());

            // Defaults are transparent text, size 14 scaled and null typefaces for both states.
            // Only a "content" entry with scheme "system" and host "conciseContent" overrides
            // them; any other value keeps the defaults.
            int normalTextColor = Color.argb(0, 0, 0, 0);
            int selectedTextColor = Color.argb(0, 0, 0, 0);
            float normalTextSize = scaleToScreen(getContext(), 14.0F);
            float selectedTextSize = scaleToScreen(getContext(), 14.0F);
            Typeface normalTypeface = null;
            Typeface selectedTypeface = null;
            String content = SkinUtil.lookup(uri, "content");
            if (content != null) {
                Uri u = Uri.parse(content);
                if ("system".equals(u.getScheme()) && "conciseContent".equals(u.getHost())) {
                    normalTextColor = ValueParser.parseColor(u.getQueryParameter("color"), Color.argb(0, 0, 0, 0));
                    float[] values = ValueParser.parseFloatPair(u.getQueryParameter("fitMode"), null);
                    // Only the first fitMode value is used, as a multiplier: a first value of 1.5
                    // multiplies the scaled 14 by 1.5, and a missing fitMode leaves the factor at
                    // 1.
                    normalTextSize *= (values == null ? 1.0F : values[0]);
                    normalTypeface = ValueParser.parseTypeface(u.getQueryParameter("font"), null);
                }
            }
            // The selected state reads "content-select" under the same rules.
            content = SkinUtil.lookup(uri, "content-select");
            if (content != null) {
                Uri u = Uri.parse(content);
                if ("system".equals(u.getScheme()) && "conciseContent".equals(u.getHost())) {
                    selectedTextColor = ValueParser.parseColor(u.getQueryParameter("color"), Color.argb(0, 0, 0, 0));
                    float[] values = ValueParser.parseFloatPair(u.getQueryParameter("fitMode"), null);
                    selectedTextSize *= (values == null ? 1.0F : values[0]);
                    selectedTypeface = ValueParser.parseTypeface(u.getQueryParameter("font"), null);
                }
            }
            setTextColors(normalTextColor, selectedTextColor);
            setTextSizes(normalTextSize, selectedTextSize);
            setTypefaces(normalTypeface, selectedTypeface);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            initView();
        }
    }

    private static class DividerView extends View {

        private int index;

        public DividerView(Context context, int index) {
            super(context);
            // Index 1 or 2 selects the "divider1" or "divider2" skin entry, and a missing entry
            // gives a transparent divider.
            this.index = index;
            SkinUtil.notifier.bindToView(this, new Refreshable() {
                @Override
                protected void refresh() {
                    applyDividerColor();
                }
            });
        }

        private void applyDividerColor() {
            boolean portrait = UiScale.isPortrait(getContext());
            String uri = SkinUtil.lookup(portrait ? "MERGE" : "_MERGE", "divider" + index);
            setBackgroundColor(ValueParser.parseColor(uri == null ? null : Uri.parse(uri).getQueryParameter("color"), Color.argb(0, 0, 0, 0)));
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Also applied on attach, so the color is set before any skin refresh arrives.
            applyDividerColor();
        }
    }
}
