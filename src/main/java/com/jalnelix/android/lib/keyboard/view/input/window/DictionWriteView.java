/*
 * Shows association candidates in a four-column list above a bottom row of return, down, up and
 * backspace buttons, plus two one-pixel dividers. The candidates live in values, which is shared
 * by reference with each DictionList. refreshList empties it and dispatches a "refresh" action,
 * and addValues appends batches until a null batch sets skipRefresh. Before every frame the list
 * updates the up and down propagators from its edges and, while skipRefresh is false, asks for
 * more items near its end. onOrientationChanged rebuilds the children in the same order as the
 * rects computeRects returns, and taps leave through dispatchAction as "value", "backspace" or
 * "refresh" actions.
 */
package com.jalnelix.android.lib.keyboard.view.input.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.jalnelix.android.lib.candidate.Candidate;
import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;
import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.android.lib.keyboard.view.base.AutoLayout;
import com.jalnelix.android.lib.keyboard.view.base.BackgroundDrawable;
import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView;
import com.jalnelix.android.lib.keyboard.view.base.components.BackspaceButton;
import com.jalnelix.android.lib.keyboard.view.base.components.SimpleButton;
import com.jalnelix.android.lib.keyboard.view.base.components.VerticalButtons;
import com.jalnelix.android.lib.keyboard.view.base.tools.TaggedViewPropagator;
import com.jalnelix.android.lib.keyboard.view.base.tools.ValueParser;
import com.jalnelix.android.lib.keyboard.view.input.base.BaseButtonGroup;
import com.jalnelix.android.lib.keyboard.view.input.base.BaseWindowGroup;
import com.jalnelix.refresh.RefreshCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 联想输入
 */
public class DictionWriteView extends BaseWindowGroup {

    /**
     * Drives the disabled state of the up-scroll button; the pre-draw listener sets it true when
     * the list is at its top edge.
     */
    private TaggedViewPropagator.BooleanPropagator upScroll = new TaggedViewPropagator.BooleanPropagator(this, false) {
        @Override
        protected void applyValue(AnimatedStateView view, boolean value) {
            view.setPressedState(value);
        }
    };

    /**
     * Counterpart of upScroll for the down button: the pre-draw listener sets it from whether the
     * list is at its bottom edge, and applyValue pushes it into each bound view's pressed state.
     */
    private TaggedViewPropagator.BooleanPropagator downScroll = new TaggedViewPropagator.BooleanPropagator(this, false) {
        @Override
        protected void applyValue(AnimatedStateView view, boolean value) {
            view.setPressedState(value);
        }
    };

    /**
     * Gates the pre-draw "refresh" request at the list's end. It starts true, refreshList clears
     * it and addValues(null) sets it again, so end-of-list requests only fire between a
     * refreshList call and the next null batch.
     */
    private boolean skipRefresh = true;

    /**
     * One list shared by reference with every DictionList through setList; getValue hands out this
     * same live list, so callers see later appends and clears.
     */
    private List<Candidate> values = new ArrayList<>();

    public DictionWriteView(Context context) {
        super(context);
    }

    public List<Candidate> getValue(){
        return values;
    }

    /**
     * 刷新列表
     */
    public void refreshList(){
        // Clearing in place keeps the instance the lists already hold; it is handed to each
        // DictionList again so they take the now-empty contents before the new "refresh" request
        // goes out.
        values.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof DictionList) {
                ((DictionList) view).setList(values);
            }
        }
        // Re-enables the end-of-list requests before asking for the first batch.
        skipRefresh = false;
        dispatchAction("refresh", "refresh");
    }

    /**
     * 添加联想内容
     */
    public void addValues(List<? extends Candidate> values) {
        // A null batch is the only input that sets skipRefresh back to true and stops the pre-draw
        // listener's end-of-list requests; nothing is appended in that case.
        if (values == null) {
            skipRefresh = true;
        } else {
            // The shared list gets the whole batch, while each DictionList is given only this new
            // batch through updateItems rather than the full list.
            this.values.addAll(values);
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof DictionList) {
                    ((DictionList) view).updateItems(values, false);
                }
            }
        }
    }

    @Override
    public void onScaleChanged(boolean portrait) {

    }

    @Override
    public void onSkinChanged(boolean portrait) {
        // Portrait reads the "DICTION_WRITE" skin section and landscape reads "_DICTION_WRITE"; the
        // same prefix rule applies to every skin key in this class.
        setBackgroundDrawable(BackgroundDrawable.create(SkinUtil.lookup(portrait ? "DICTION_WRITE" : "_DICTION_WRITE", "background"), 0.0F));
    }

    @Override
    protected void onOrientationChanged(boolean portrait) {
        //随着屏幕方向改变重新刷新试图
        removeAllViews();
        // Both orientations add the same ten children in the order of the ten rects from
        // computeRects: list, then return button, spacer, down button (dir false), spacer, up
        // button (dir true), spacer, backspace, then divider1 along the top and divider2 above the
        // bottom row. Adding or moving a child needs the same change in computeRects.
        if (portrait) {
            addView(new DictionList(portrait));
            addView(createReturnButton(portrait));
            addView(new View(getContext()));
            addView(createScrollButton(portrait, false));
            addView(new View(getContext()));
            addView(createScrollButton(portrait, true));
            addView(new View(getContext()));
            addView(createBackspaceButton(portrait));
            addView(createDivider(portrait, 1));
            addView(createDivider(portrait, 2));
        } else {
            addView(new DictionList(portrait));
            addView(createReturnButton(portrait));
            addView(new View(getContext()));
            addView(createScrollButton(portrait, false));
            addView(new View(getContext()));
            addView(createScrollButton(portrait, true));
            addView(new View(getContext()));
            addView(createBackspaceButton(portrait));
            addView(createDivider(portrait, 1));
            addView(createDivider(portrait, 2));
        }
    }

    private View createDivider(final boolean portrait, final int index) {
        return new AnimatedStateView(getContext()) {
            @Override
            protected void refreshSkin() {
                // The color comes from the "color" query parameter of the skin entry; with no
                // entry the divider gets the fully transparent fallback.
                String uri = SkinUtil.lookup(portrait ? "DICTION_WRITE" : "_DICTION_WRITE", "divider" + index);
                setBackgroundColor(ValueParser.parseColor(uri == null ? null : Uri.parse(uri).getQueryParameter("color"), Color.argb(0, 0, 0, 0)));
            }
        };
    }

    /**
     * 创建返回按钮。
     */
    private View createReturnButton(final boolean portrait) {
        return new SimpleButton(getContext()) {
            @Override
            protected void refreshSkin() {
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, portrait ? "DICTION_WRITE.BUTTON.RETURN" : "_DICTION_WRITE.BUTTON.RETURN",
                        portrait ? 269418498 : 537853954, 0);
            }

            @Override
            protected boolean onTap() {
                // Passes null to setContainer and always reports the tap as handled.
                DictionWriteView.this.setContainer((ViewGroup)null);
                return true;
            }

            @Override
            public View getDecorView() {
                return BaseWindowGroup.findRootView(this);
            }
        };
    }

    /**
     * 创建上下按钮。
     */
    private View createScrollButton(final boolean portrait, final boolean dir) {
        // dir true binds to upScroll and dir false to downScroll, so the propagator set from the
        // top edge drives the up button.
        return (dir ? upScroll : downScroll).bind(new SimpleButton(getContext()) {
            @Override
            protected void refreshSkin() {
                if (dir) {
                    BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, portrait ? "DICTION_WRITE.BUTTON.UP_ENABLE" : "_DICTION_WRITE.BUTTON.UP_ENABLE",
                            portrait ? 269418500 : 537853956, 0);
                    // State index 1 holds the disabled style, used when the propagator puts the
                    // button into its disabled state at an edge.
                    BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, portrait ? "DICTION_WRITE.BUTTON.UP_DISABLE" : "_DICTION_WRITE.BUTTON.UP_DISABLE",
                            portrait ? 269418500 : 537853956, 1);
                } else {
                    BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, portrait ? "DICTION_WRITE.BUTTON.DOWN_ENABLE" : "_DICTION_WRITE.BUTTON.DOWN_ENABLE",
                            portrait ? 269418499 : 537853955, 0);
                    BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, portrait ? "DICTION_WRITE.BUTTON.DOWN_DISABLE" : "_DICTION_WRITE.BUTTON.DOWN_DISABLE",
                            portrait ? 269418499 : 537853955, 1);
                }
            }

            @Override
            protected boolean onTap() {
                // Asks every DictionList child to scroll; the tap counts as handled only if at
                // least one moved, so a tap at an edge or while the list is still scrolling
                // reports false.
                boolean handled = false;
                for (int i = 0; i < DictionWriteView.this.getChildCount(); i++) {
                    View view = DictionWriteView.this.getChildAt(i);
                    if (view instanceof DictionList) {
                        if (((DictionList) view).tryScroll(dir))
                            handled = true;
                    }
                }
                return handled;
            }

            @Override
            public void setListener(int state, AnimatedStateView.StateListener listener) {
                // Any state with the disabled bit 1 set gets no listener.
                super.setListener(state, (state & 1) != 0 ? null : listener);
            }

            @Override
            public void setAltListener(int state, AnimatedStateView.StateListener listener) {
                // Same disabled-bit rule as setListener, applied to the alt listener.
                super.setAltListener(state, (state & 1) != 0 ? null : listener);
            }

            @Override
            public void setExtraListener(int state, AnimatedStateView.StateListener listener) {
                // Same disabled-bit rule as setListener, applied to the extra listener.
                super.setExtraListener(state, (state & 1) != 0 ? null : listener);
            }

            @Override
            public View getDecorView() {
                return BaseWindowGroup.findRootView(this);
            }
        });
    }

    /**
     * 创建回退按键
     */
    private View createBackspaceButton(final boolean portrait) {
        return new BackspaceButton(getContext()) {
            @Override
            protected boolean onTap() {
                // A tap sends "release", a held repeat sends "press" and a swipe sends "swipe",
                // each with "backspace" as the value.
                return DictionWriteView.this.dispatchAction("release", "backspace");
            }

            @Override
            protected boolean onRepeat() {
                // The press action's result decides whether the repeat goes on.
                return DictionWriteView.this.dispatchAction("press", "backspace");
            }

            @Override
            protected void onSwipeClear() {
                DictionWriteView.this.dispatchAction("swipe", "backspace");
            }

            @Override
            protected void refreshSkin() {
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, portrait ? "DICTION_WRITE.BUTTON.BACKSPACE" : "_DICTION_WRITE.BUTTON.BACKSPACE",
                        portrait ? 269418501 : 537853957, 0);
            }

            @Override
            public View getDecorView() {
                return BaseWindowGroup.findRootView(this);
            }
        };
    }

    /**
     * Height of one list row. For example, in portrait with a 1080px screen:
     * elements 129 plus touch 667 gives 796, and the band is 106. 796-106=690 is divisible by 5, so
     * the result is 138.
     */
    private static int computeRowHeight(Context context) {
        // Sizes come from the display width and the context's orientation, not from the parent
        // height, so every row has the same height on a given screen. Landscape at 1920px:
        // elements 130, touch 560, area 690, band 105; 585 already divides by 5, giving 117.
        boolean portrait = UiScale.isPortrait(context);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int elementsHeight = (int) (screenWidth * (portrait ? 0.12F : 0.068F));
        int touchHeight = (int) (screenWidth * (portrait ? 0.618F : 0.292F));
        int areaHeight = touchHeight + elementsHeight;
        int bandHeight = (int) (screenWidth * (portrait ? 0.0982 : 0.0547));
        // 适配PORT(0.0982)和LAND(0.0547)。
        while ((areaHeight - bandHeight) % 5 != 0) {
            // 使差值能被5整除。
            bandHeight--;
        }
        // 行高 = (区域高度 - 底栏高度) / 行数。
        return (areaHeight - bandHeight) / 5;
    }

    @Override
    protected List<Rect> computeRects(boolean portrait, int keyAreaWidth, int keyAreaHeight) {
        List<Rect> rectList = AutoLayout.RectPool.obtainRectList();
        int bandHeight;
        int borderHeight;
        int keyWidth;
        if (portrait) {
            // Portrait trace for a 1080x796 key area: bandHeight 106 and keyWidth 160.
            // 1080-160=920 already divides by 4 and 796-106=690 divides by 5, so neither loop
            // runs.
            bandHeight = (int) (keyAreaWidth * 0.0982);
            //横向宽度
            keyWidth = (int) (keyAreaWidth * 0.1482);
            borderHeight = 2;
            // Shrinks the key width until the remaining width divides by 4.
            while ((keyAreaWidth - keyWidth) % 4 != 0)
                keyWidth--;
            // Trims bandHeight so that keyAreaHeight minus the bottom band divides by 5.
            while ((keyAreaHeight - bandHeight) % 5 != 0)
                bandHeight--;
        } else {
            bandHeight = (int) (keyAreaWidth * 0.0547);
            keyWidth = (int) (keyAreaWidth * 0.173);
            borderHeight = 2;
            while ((keyAreaWidth - keyWidth) % 4 != 0)
                keyWidth--;
            while ((keyAreaHeight - bandHeight) % 5 != 0)
                bandHeight--;
        }
        // 列表区域。
        for (int index = 0; index < 1; index++) {
            Rect rect = AutoLayout.RectPool.obtainRect();
            rect.left = 0;
            rect.right = keyAreaWidth;
            rect.top = 0;
            rect.bottom = keyAreaHeight - bandHeight;
            rectList.add(rect);
        }
        // 底部一排七个区域（按键与间隔）。
        for (int index = 0; index < 7; index++) {
            // Trace at width 1080: keys are 160 wide and gaps (1080-640)/3=146. That gives return
            // 0-160, gap 160-306, down 306-466, gap 466-612, up 612-772, gap 772-920 (148, taking
            // the leftover 2) and backspace 920-1080.
            Rect rect = AutoLayout.RectPool.obtainRect();
            if (index == 0) {
                rect.left = 0;
            } else {
                rect.left = rectList.get(rectList.size() - 1).right;
            }
            // 第六个区域延伸到最后一个按键之前，吸收除法的余数。
            if (index % 2 == 0)
                rect.right = rect.left + keyWidth;
            else if (index != 5)
                rect.right = rect.left + (keyAreaWidth - keyWidth * 4) / 3;
            else
                rect.right = keyAreaWidth - keyWidth;
            // The bottom row starts borderHeight above the list's bottom, e.g. 796-106-2=688, so
            // it overlaps the list rect by 2px.
            rect.top = keyAreaHeight - bandHeight - borderHeight;
            rect.bottom = keyAreaHeight;
            rectList.add(rect);
        }
        // 两个边界装饰条。
        for (int index = 0; index < 2; index++) {
            Rect rect = AutoLayout.RectPool.obtainRect();
            rect.left = 0;
            rect.right = keyAreaWidth;
            // Divider1 is the window's first pixel row; divider2 sits one pixel above the bottom
            // row, e.g. from 687 to 688.
            if (index == 0)
                rect.top = 0;
            else
                rect.top = keyAreaHeight - bandHeight - borderHeight - 1;
            rect.bottom = rect.top + 1;
            rectList.add(rect);
        }
        return rectList;
    }

    private class DictionList extends VerticalButtons {

        private boolean portrait;

        /**
         * Pulling is turned off in both directions, and the list receives the outer shared values
         * list, so the outer view and the list see the same items.
         */
        public DictionList(boolean portrait) {
            super(DictionWriteView.this.getContext());
            this.portrait = portrait;
            setPullEnabled(false,false);
            initDiffer();
            setList(values);
            addOnAttachStateChangeListener(new OnAttachStateChangeListener() {

                // Keeps add and remove paired, so the pre-draw listener is registered at most once
                // per attachment even if a callback repeats.
                private boolean attached = false;

                private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // Runs before every frame: both scroll propagators are refreshed from the
                        // current edges, and returning true lets the frame draw.
                        upScroll.setValue(RefreshCompat.ScrollableChecker.isAtEdge(true, getNestedChild()));
                        downScroll.setValue(RefreshCompat.ScrollableChecker.isAtEdge(false, getNestedChild()));
                        if (!skipRefresh) {
                            // While skipRefresh is false, every frame in which this end check
                            // holds issues another "refresh" request.
                            if (RefreshCompat.EndReachChecker.isAtEnd(20, getNestedChild())) {
                                //执行拉取新数据。
                                DictionWriteView.this.dispatchAction("refresh", "refresh");
                            }
                        }
                        return true;
                    }
                };

                @Override
                public void onViewAttachedToWindow(View v) {
                    if (!attached) {
                        attached = true;
                        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (attached) {
                        attached = false;
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                    }
                }
            });
        }

        @Override
        protected int getSpanCount() {
            // Four columns; getSpanForItem never returns more than this.
            return 4;
        }

        @Override
        protected void onButtonBound(AnimatedStateView view) {
            String uri = portrait ? "DICTION_WRITE.LIST.VALUES" : "_DICTION_WRITE.LIST.VALUES";
            int flags = portrait ? 269418497 : 537853953;
            // A null view means the list itself is being styled, so it gets the vertical
            // background; a bound item view gets the dividers. Both use the same skin section and
            // flags.
            if (view == null)
                BaseButtonGroup.SkinButtonFactory.applyVerticalBackground(this, uri, flags);
            else
                BaseButtonGroup.SkinButtonFactory.applyDividers(view, uri, flags);
        }

        @Override
        protected int getItemHeight(int parentHeight) {
            // parentHeight is ignored; the height comes from computeRowHeight.
            return computeRowHeight(getContext());
        }

        @Override
        protected int getSpanForItem(Object item) {
            //计算item的长度，依据字符串长度占用临近的区域
            if (!(item instanceof Candidate)) {
              return 0;
            } else {
                String content = ((Candidate) item).getContent();
                if (content == null) {
                    return 0;
                } else {
                    // Every 3 characters add one column: length 2 gives 1, length 6 gives 3 and
                    // length 12 gives 5, which is capped to the 4-column width. Null content and
                    // non-Candidate items get 0.
                    int i = content.length() / 3 + 1;
                    return i > 4 ? 4 : i;
                }
            }
        }

        @Override
        protected boolean onItemClick(int index) {
            // The tapped index is dispatched as a string; the dispatch result says whether the
            // click was handled.
            return DictionWriteView.this.dispatchAction("value", String.valueOf(index));
        }

        @Override
        protected int computeVisibleRect(Rect rect) {
            // Trims 2px from the bottom, the same amount by which the bottom button row reaches up
            // into the list rect in computeRects.
            super.computeVisibleRect(rect);
            rect.bottom -= 2;
            return 3;
        }

        @Override
        public View getDecorView() {
            return BaseWindowGroup.findRootView(this);
        }

        public boolean tryScroll(boolean dir) {
            // The cast requires the nested child to be a RecyclerView.
            RecyclerView nested = (RecyclerView) getNestedChild();
            // Scrolls only when the list is idle and not already at the requested edge.
            // Up moves by a negative dy, and the distance is capped at one view height.
            if (nested.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !RefreshCompat.ScrollableChecker.isAtEdge(dir, nested)) {
                // Example: with height 690 and a computed offset of 1000 the move is min(690,
                // 1001)=690, so an up tap scrolls by -690.
                nested.smoothScrollBy(0, (dir ? -1 : 1) * Math.min(nested.getHeight(), VerticalButtons.ScrollOffsets.computeScrollOffset(dir, this) + 1));
                return true;
            } else {
                return false;
            }
        }
    }

}
