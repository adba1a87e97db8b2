/*
 * Lays out a navigation strip made of a logo button, a horizontal row of list buttons, a finish
 * button and four skin-coloured divider views, and rebuilds those children whenever the
 * orientation changes. setData copies the toolbar items into one shared list. Item 0 belongs to
 * the logo button and the row shows the rest, so the logo and the row share one index space, both
 * for the checked state and for the "list" action they dispatch. Two boolean propagators push the
 * checked state and a title-based hovered state to the logo button. computeRects returns one
 * rectangle per child, in the same order that onOrientationChanged adds the children.
 */
package com.jalnelix.android.lib.keyboard.view.candidates.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;
import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.android.lib.keyboard.view.base.AutoLayout;
import com.jalnelix.android.lib.keyboard.view.base.BackgroundDrawable;
import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView;
import com.jalnelix.android.lib.keyboard.view.base.components.HorizontalButtons;
import com.jalnelix.android.lib.keyboard.view.base.components.SimpleButton;
import com.jalnelix.android.lib.keyboard.view.base.tools.TaggedViewPropagator;
import com.jalnelix.android.lib.keyboard.view.base.tools.ValueParser;
import com.jalnelix.android.lib.keyboard.view.candidates.base.BaseButtonGroup;
import com.jalnelix.android.lib.toolbar.ToolbarItem;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends BaseButtonGroup {
    /**
     * Bound only to the logo button. setChecked makes it true exactly when position 0 is checked,
     * and applyValue turns that into setChecked2.
     */
    private TaggedViewPropagator.BooleanPropagator logoStyler = new TaggedViewPropagator.BooleanPropagator(this, false) {
        @Override
        protected void applyValue(AnimatedStateView button, boolean value) {
            button.setChecked2(value);
        }
    };
    /**
     * Also bound only to the logo button. setData makes it true when the list is non-empty and its
     * first item has a title, and applyValue turns that into the hovered state.
     */
    private TaggedViewPropagator.BooleanPropagator listStyler = new TaggedViewPropagator.BooleanPropagator(this, false) {
        @Override
        protected void applyValue(AnimatedStateView button, boolean value) {
            button.setHoveredState(value);
        }
    };
    /**
     * Backing list that every ListButtonRow receives. Each row shows it without its first element.
     */
    private List<ToolbarItem> items = new ArrayList<>();

    public NavigationView(Context context) {
        super(context);
    }

    /**
     * Position 0 checks the logo button. Every row gets the same position and shifts it down by
     * one itself, so position 3 checks the row's item 2 and position 0 hands the row -1.
     */
    public void setChecked(int position) {
        logoStyler.setValue(position == 0);
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child instanceof ListButtonRow)
                ((ListButtonRow)child).setChecked(position);
        }
    }

    public List<ToolbarItem> getData() {
        return items;
    }

    /**
     * A null list leaves items untouched and passes null to each row. Otherwise the contents are
     * copied into items before the logo state is recomputed and the rows refreshed, so the rows
     * are given the shared list rather than the caller's.
     */
    public void setData(List<? extends ToolbarItem> list) {
        if (list == null) {
            for (int i = 0; i < getChildCount(); ++i) {
                View child = getChildAt(i);
                if (child instanceof ListButtonRow)
                    ((ListButtonRow)child).setList(null);
            }
        } else {
            items.clear();
            items.addAll(list);
            listStyler.setValue(items.size() > 0 && items.get(0).getTitle() != null);
            for (int i = 0; i < getChildCount(); ++i) {
                View child = getChildAt(i);
                if (child instanceof ListButtonRow)
                    ((ListButtonRow)child).setList(items);
            }
        }
    }

    @Override
    public void onScaleChanged(boolean portrait) {
        // Ratios scale with the current UI width and height factors.
        setRatios(0.12f * UiScale.getWidthScale(), 0.068f * UiScale.getHeightScale());
    }

    @Override
    public void onSkinChanged(boolean portrait) {
        // A skin key with a leading underscore selects the landscape skin; the same prefix rule is
        // used for every key in this class.
        setBackgroundDrawable(BackgroundDrawable.create(SkinUtil.lookup(portrait ? "NAVIGATION" : "_NAVIGATION", "background"), 0.0f));
        // Called after the new background is installed, because onHigherChanged only adjusts a
        // background that is a BackgroundDrawable.
        onHigherChanged(portrait);
    }

    @Override
    protected void onHigherChanged(boolean portrait) {
        Drawable background = getBackground();
        if (background instanceof BackgroundDrawable) {
            // Extend fraction depends on both the higher flag and the orientation, giving four
            // fixed values.
            float f = !higher ? portrait ? 5.15f : 4.2941175f : portrait ? 6.791667f : 5.558823f;
            ((BackgroundDrawable) background).setExtendFraction(f);
        }
    }

    @Override
    protected void onOrientationChanged(boolean portrait) {
        // Children are added in a fixed order: logo, row, finish, then dividers 1 to 4.
        // computeRects emits its rectangles in this same order. Both orientations use this order
        // and differ only in the portrait flag passed to each factory.
        removeAllViews();
        if (portrait) {
            addView(createLogoButton(portrait));
            addView(new ListButtonRow(portrait));
            addView(createFinishButton(portrait));
            addView(createDivider(portrait, 1));
            addView(createDivider(portrait, 2));
            addView(createDivider(portrait, 3));
            addView(createDivider(portrait, 4));
        } else {
            addView(createLogoButton(portrait));
            addView(new ListButtonRow(portrait));
            addView(createFinishButton(portrait));
            addView(createDivider(portrait, 1));
            addView(createDivider(portrait, 2));
            addView(createDivider(portrait, 3));
            addView(createDivider(portrait, 4));
        }
    }

    /**
     * The divider colour comes from the "color" query parameter of the skin value, parsed as a URI
     * and keyed divider1 to divider4 by index. When the key is absent, null is parsed with fully
     * transparent as the fallback.
     */
    private View createDivider(final boolean portrait, final int index) {
        return new AnimatedStateView(getContext()) {
            @Override
            protected void refreshSkin() {
                String color = SkinUtil.lookup(portrait ? "NAVIGATION" : "_NAVIGATION",
                        "divider" + index);
                setBackgroundColor(ValueParser.parseColor(color == null ? null : Uri.parse(color).getQueryParameter("color"), Color.argb(0, 0, 0, 0)));
            }
        };
    }

    private View createLogoButton(final boolean portrait) {
        // The button is bound to both propagators so that setChecked and setData reach it. A tap
        // dispatches list action 0, the index the row leaves for the logo.
        return listStyler.bind(logoStyler.bind(new SimpleButton(getContext()) {
            @Override
            protected boolean onTap() {
                return dispatchAction("list", "0");
            }

            @Override
            protected void refreshSkin() {
                SkinStyles.applyButtonStyle(this, portrait ? "NAVIGATION.BUTTON.LOGO" : "_NAVIGATION.BUTTON.LOGO", portrait ? 268500994 : 536936450);
            }
        }));
    }

    private View createFinishButton(final boolean portrait) {
        // A tap dispatches the release action with "finish". The style key and flags follow the
        // same orientation prefix rule as the logo button.
        return new SimpleButton(getContext()) {
            @Override
            protected boolean onTap() {
                return dispatchAction("release", "finish");
            }

            @Override
            protected void refreshSkin() {
                SkinStyles.applyButtonStyle(this, portrait ? "NAVIGATION.BUTTON.FINISH" : "_NAVIGATION.BUTTON.FINISH", portrait ? 268500995 : 536936451);
            }
        };
    }

    @Override
    protected List<Rect> computeRects(boolean portrait, int width, int height) {
        // Emits seven rectangles: three full-height cells for the logo, row and finish; two
        // full-width one-pixel lines at the top and bottom; and two two-pixel vertical lines
        // centred on the cell borders. For example, with portrait width 1080 and height 200,
        // logoWidth is 184 and the row spans 184 to 896. dividerHeight is 144, so the vertical
        // lines run from 28 to 172, and the first one spans 183 to 185.
        List<Rect> list = AutoLayout.RectPool.obtainRectList();
        if (portrait) {
            int logoWidth = (int)(width * 0.1704);
            int dividerHeight = (int)(height * 0.7209);
            for (int i = 0; i < 3; ++i) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (i == 0) {
                    rect.left = 0;
                    rect.right = logoWidth;
                } else if (i == 1) {
                    rect.left = logoWidth;
                    rect.right = width - logoWidth;
                } else {
                    rect.left = width - logoWidth;
                    rect.right = width;
                }
                rect.top = 0;
                rect.bottom = rect.top + height;
                list.add(rect);
            }
            for (int i = 0; i < 2; ++i) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = width;
                if (i == 0)
                    rect.top = 0;
                else
                    rect.top = height - 1;
                rect.bottom = rect.top + 1;
                list.add(rect);
            }
            for (int i = 0; i < 2; ++i) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (i == 0) {
                    rect.left = logoWidth - 1;
                    rect.right = logoWidth + 1;
                } else {
                    rect.left = width - logoWidth - 1;
                    rect.right = width - logoWidth + 1;
                }
                rect.top = (height - dividerHeight) / 2;
                rect.bottom = (height + dividerHeight) / 2;
                list.add(rect);
            }
        } else {
            // Same layout as portrait, with a slightly narrower logo cell.
            int logoWidth = (int)(width * 0.1679);
            int dividerHeight = (int)(height * 0.7209);
            for (int i = 0; i < 3; ++i) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (i == 0) {
                    rect.left = 0;
                    rect.right = logoWidth;
                } else if (i == 1) {
                    rect.left = logoWidth;
                    rect.right = width - logoWidth;
                } else {
                    rect.left = width - logoWidth;
                    rect.right = width;
                }
                rect.top = 0;
                rect.bottom = rect.top + height;
                list.add(rect);
            }
            for (int i = 0; i < 2; ++i) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = width;
                if (i == 0)
                    rect.top = 0;
                else
                    rect.top = height - 1;
                rect.bottom = rect.top + 1;
                list.add(rect);
            }
            for (int i = 0; i < 2; ++i) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (i == 0) {
                    rect.left = logoWidth - 1;
                    rect.right = logoWidth + 1;
                } else {
                    rect.left = width - logoWidth - 1;
                    rect.right = width - logoWidth + 1;
                }
                rect.top = (height - dividerHeight) / 2;
                rect.bottom = (height + dividerHeight) / 2;
                list.add(rect);
            }
        }
        return list;
    }

    /**
     * Horizontal button row that shows the items minus the first element. It translates its own
     * zero-based positions into list positions by adding one when dispatching and subtracting one
     * when checking.
     */
    private class ListButtonRow extends HorizontalButtons {
        private boolean portrait;

        public ListButtonRow(boolean portrait) {
            super(NavigationView.this.getContext());
            this.portrait = portrait;
            setPullEnabled(false, false);
            // Side padding is a fraction of the display width, not of this view. On a display 1080
            // pixels wide, portrait gives (int)28.998, which is 28 pixels.
            int padding = (int)((portrait ? 0.02685f : 0.011f) * getResources().getDisplayMetrics().widthPixels);
            setPadding(padding, 0, padding, 0);
            // Shows the shared list as soon as the row is built, so a rebuilt row is populated
            // without waiting for setData.
            setList(items);
        }

        @Override
        protected void onButtonBound(AnimatedStateView button) {
            String id = portrait ? "NAVIGATION.LIST.TOOLS" : "_NAVIGATION.LIST.TOOLS";
            int flags = portrait ? 268500993 : 536936449;
            // For a null button the skin id is applied as this row's background; otherwise it is
            // applied as the button's divider style, using the same id and flags.
            if (button == null)
                SkinStyles.applyBackground(this, id, flags);
            else
                SkinStyles.applyDividerStyle(button, id, flags);
        }

        @Override
        protected int measureItemWidth(int width, int viewHeight, Object item) {
            // Splits the inner width evenly across at most four items. For example, width 1000
            // with padding 20 on each side and six items gives 960 / 4 = 240. An empty adapter
            // returns 0, which also avoids dividing by zero.
            width -= getPaddingLeft() + getPaddingRight();
            int count = ((RecyclerView)getNestedChild()).getAdapter().getItemCount();
            if (count > 4)
                count = 4;
            return count <= 0 ? 0 : width / count;
        }

        @Override
        protected boolean onItemClick(int position) {
            // Row positions are one less than list positions, so the position is shifted back up
            // by one; negative positions pass through unchanged.
            return dispatchAction("list", String.valueOf(position >= 0 ? position + 1 : position));
        }

        @Override
        public void setChecked(int position) {
            // Position 0, the logo, becomes -1 here, and negative positions pass through
            // unchanged.
            super.setChecked(position >= 0 ? position - 1 : position);
        }

        @Override
        public void setList(List list) {
            // Layout is invalidated before the contents change. The first element is put back
            // after super.setList, so the caller's list, including the shared items, ends up with
            // the same contents but must support remove and add.
            invalidateLayout();
            // The first item belongs to the logo button, so the row shows the list without it.
            Object removed = list != null && list.size() > 0 ? list.remove(0) : null;
            super.setList(list);
            if (removed != null)
                list.add(0, removed);
        }
    }
}
