/*
 * A symbol picker: a horizontal strip of tabs chooses one page of strings, which is shown in a
 * four-column grid, and a tapped symbol is reported through OnSymbolPickedListener. Tabs and pages
 * are loaded once in initViews. The list `symbols` is a working copy of the selected page, and
 * both adapters read it together with selectedTab, so selectTab must refill it and then notify
 * both adapters. The lock button switches modes: while unlocked, a pick also ends the picker
 * through onReturn; once locked, picks keep it open and the button acts as delete.
 */
package com.jalnelix.android.lib.symbol;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SymbolView extends FrameLayout implements View.OnClickListener {
    private RecyclerView tabContainer;
    private RecyclerView symbolContainer;
    private TextView lockView, prevView, nextView, returnView;

    private LinearLayoutManager tabLayoutManager;
    private GridLayoutManager symbolLayoutManager;

    private TabAdapter tabAdapter;
    private SymbolAdapter symbolAdapter;

    /**
     * Tab labels, one page of strings per tab, and the current page's contents. Tab position i is
     * used as an index into symbolPages, so symbolPages needs at least as many entries as tabs.
     */
    private List<String> tabs = new ArrayList<>();
    private List<List<String>> symbolPages = new ArrayList<>();
    private List<String> symbols = new ArrayList<>();

    /**
     * Index into both tabs and symbolPages. TabAdapter compares positions against it to set the
     * selected state.
     */
    private int selectedTab = 0;

    /**
     * Starts false and is set only in onClick. It is read by commitSymbol and by the lock button's
     * second-press branch.
     */
    private boolean locked = false;

    private OnSymbolPickedListener listener;

    public SymbolView(Context context) {
        super(context);
        initViews();
    }

    public void setOnSymbolPickedListener(OnSymbolPickedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Callbacks after detaching are dropped. A view that is attached again must be given its
        // listener again.
        this.listener = null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.symbol_lock) {
            // First press only locks; once locked, later presses report onDelete instead.
            // Nothing here unlocks again.
            if (!locked) {
                locked = true;
                // The fourth argument is the bottom drawable, so the icon under the lock label
                // changes to the delete icon.
                lockView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(getContext(), R.drawable.symbol_delete));
            } else if (listener != null) {
                listener.onDelete();
            }
        } else if (id == R.id.symbol_pre) {
            scrollPage(symbolContainer, false);
        } else if (id == R.id.symbol_next) {
            scrollPage(symbolContainer, true);
        } else if (id == R.id.symbol_return) {
            if (listener != null) {
                listener.onReturn();
            }
        }
    }

    /**
     * Scrolls about one container height forward or back. It first finds the visible child with
     * the smallest adapter position and its top relative to the top padding. If that row is partly
     * scrolled off, the offset becomes the distance to its bottom edge. Example with height 400
     * and rows of 100: with the row aligned, the offset is 0 and next scrolls 400. With its top at
     * -30, the offset is -30+100=70, so next scrolls 470 and prev scrolls -400+70=-330.
     */
    private static void scrollPage(RecyclerView container, boolean next) {
        int first = -1;
        int offset = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child == null) {
                continue;
            }
            int pos = container.getChildAdapterPosition(child);
            if (pos != -1 && (first == -1 || first > pos)) {
                first = pos;
                offset = child.getTop() - container.getPaddingTop();
                if (offset != 0) {
                    offset += child.getHeight();
                }
            }
        }
        // When no child has an adapter position, for example with an empty page, nothing scrolls.
        if (first != -1) {
            int dy = next ? container.getHeight() + offset : -container.getHeight() + offset;
            container.smoothScrollBy(0, dy);
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.symbol_view, this);
        tabContainer = (RecyclerView) findViewById(R.id.symbol_tab_container);
        symbolContainer = (RecyclerView) findViewById(R.id.symbol_container);
        lockView = (TextView) findViewById(R.id.symbol_lock);
        prevView = (TextView) findViewById(R.id.symbol_pre);
        nextView = (TextView) findViewById(R.id.symbol_next);
        returnView = (TextView) findViewById(R.id.symbol_return);

        // The unlocked icon matches the initial value false of locked.
        lockView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(getContext(), R.drawable.symbol_unlock));
        lockView.setOnClickListener(this);
        prevView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        returnView.setOnClickListener(this);

        tabLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // Four columns. SymbolItemView makes each row a quarter of this view's measured height, so
        // roughly four rows, or 16 symbols, fill one screen.
        symbolLayoutManager = new GridLayoutManager(getContext(), 4);
        tabContainer.setLayoutManager(tabLayoutManager);
        symbolContainer.setLayoutManager(symbolLayoutManager);

        tabAdapter = new TabAdapter();
        symbolAdapter = new SymbolAdapter();
        tabContainer.setAdapter(tabAdapter);
        symbolContainer.setAdapter(symbolAdapter);

        tabs.addAll(SymbolData.loadTabs(getContext()));
        symbolPages.addAll(SymbolData.loadSymbolPages(getContext()));
        // Shows page 0 first. This throws if SymbolData returns no pages.
        symbols.addAll(symbolPages.get(selectedTab));
    }

    /**
     * Throws IndexOutOfBoundsException if i is not a valid index into symbolPages. Both adapters
     * are fully rebound so that the tab highlight and the grid change together. The grid's scroll
     * position is not reset here.
     */
    public void selectTab(int i) {
        selectedTab = i;
        symbols.clear();
        symbols.addAll(symbolPages.get(selectedTab));
        tabAdapter.notifyDataSetChanged();
        symbolAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing without a listener. In locked mode onReturn is skipped, so several symbols can
     * be picked in a row.
     */
    public void commitSymbol(String str) {
        if (listener != null) {
            listener.onSymbolPicked(str);
            if (!locked) {
                listener.onReturn();
            }
        }
    }

    /**
     * Callbacks for a picked symbol, a delete press in locked mode, and the return button or an
     * unlocked pick.
     */
    public interface OnSymbolPickedListener {
        void onSymbolPicked(String str);

        void onDelete();

        void onReturn();
    }

    class TabAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTab((TabViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTabHolder(parent, viewType);
        }

        public TabViewHolder createTabHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_symbol_tab, parent, false);
            return new TabViewHolder(view);
        }

        /**
         * The selected state is set both ways on every bind because recycled holders may carry the
         * old tab's highlight.
         */
        public void bindTab(TabViewHolder holder, int position) {
            holder.label.setText(tabs.get(position));
            if (position == selectedTab) {
                holder.label.setSelected(true);
            } else {
                holder.label.setSelected(false);
            }
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }

        class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView label;

            TabViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.tv_tab);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                // NO_POSITION occurs while an adapter update is still pending, and such clicks are
                // ignored.
                if (position != RecyclerView.NO_POSITION) {
                    selectTab(position);
                }
            }
        }
    }

    class SymbolAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((SymbolViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public SymbolViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // Each cell is wrapped in a SymbolItemView so that its height comes from the
            // RecyclerView rather than from the item layout.
            return new SymbolViewHolder(new SymbolItemView(parent.getContext()));
        }

        public void bindItem(SymbolViewHolder holder, int position) {
            holder.label.setText(symbols.get(position));
        }

        @Override
        public int getItemCount() {
            return symbols.size();
        }

        class SymbolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView label;

            SymbolViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.tv_symbol);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // The symbol is read from the current page at click time. After a tab switch
                    // this is the new page's entry.
                    commitSymbol(symbols.get(position));
                }
            }
        }
    }

    /**
     * A single-child container that sizes the inflated item_symbol layout to the full column width
     * and a fixed row height.
     */
    private static class SymbolItemView extends ViewGroup {
        public SymbolItemView(Context context) {
            super(context);
            LayoutInflater.from(getContext()).inflate(R.layout.item_symbol, this, true);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            // Stays 0 when no RecyclerView ancestor is found, for example before the item is
            // attached. Integer division applies, so a height of 402 gives rows of 100.
            int heightSize = 0;
            ViewParent parent = getParent();
            // each item takes a quarter of the enclosing RecyclerView's height
            while (parent instanceof ViewGroup) {
                if (parent instanceof RecyclerView) {
                    heightSize = ((RecyclerView) parent).getMeasuredHeight() / 4;
                    break;
                }
                parent = parent.getParent();
            }
            // Assumes the inflated layout yields exactly one child. It is given the exact cell
            // width and height.
            View child = getChildAt(0);
            child.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
            setMeasuredDimension(widthSize, heightSize);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            View child = getChildAt(0);
            // The child fills the whole cell, using sizes relative to this view's own bounds.
            child.layout(0, 0, r - l, b - t);
        }
    }
}
