/*
 * Shows a row of selectable goods tabs and reports which tab key the user picks. It starts with
 * four built-in tabs, and setTabs can replace them. A boolean array parallel to the tab list marks
 * exactly one selected tab. A tap on an unselected tab sends that tab's key to the
 * OnTabSelectListener, then moves the selection there. Every selection change redraws all tabs
 * through notifyDataSetChanged.
 */
package com.jalnelix.sword.keyboard.business.goods;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.vap.response.ListSearchKeyResponse;

import java.util.ArrayList;
import java.util.List;

public class GoodsTabAdapter extends RecyclerView.Adapter<GoodsTabAdapter.TabViewHolder> {
    /**
     * Starts with the four default tabs from addDefaultTabs; setTabs replaces the contents, and
     * this list object itself is never swapped.
     */
    private List<ListSearchKeyResponse.SearchKeyResponse> tabs = new ArrayList<>();
    /**
     * Parallel to tabs: bind reads selected[position], so the array must be at least as long as
     * the list; selectTab keeps exactly one entry true.
     */
    private boolean[] selected;
    /**
     * Set once in the constructor; a null listener makes tab clicks do nothing.
     */
    private OnTabSelectListener listener;

    public GoodsTabAdapter(OnTabSelectListener listener) {
        addDefaultTabs();

        this.listener = listener;

        // The defaults always give four tabs here, so the first tab starts selected.
        int size = tabs.size();
        if (size > 0) {
            selected = new boolean[size];
            selected[0] = true;
        }
    }

    private void addDefaultTabs() {
        // Display order differs from key order: the tabs show with keys 0, 3, 1, 2.
        tabs.add(new ListSearchKeyResponse.SearchKeyResponse("全部", 0));
        tabs.add(new ListSearchKeyResponse.SearchKeyResponse("常用", 3));
        tabs.add(new ListSearchKeyResponse.SearchKeyResponse("限时折扣", 1));
        tabs.add(new ListSearchKeyResponse.SearchKeyResponse("最新上架", 2));
    }

    /**
     * Replaces the tabs only if the key sequence differs; when every key matches in order, only
     * the selection resets to the first tab. Nothing happens if both the current and new lists are empty.
     */
    public void setTabs(List<ListSearchKeyResponse.SearchKeyResponse> tabs) {
        int size = this.tabs.size();
        if (size > 0 || tabs.size() > 0) {
            // Same length: keys are compared pairwise with !=, and the first mismatch replaces the
            // list. For example, current keys [0,3,1,2] against new [0,3,2,1] differ at index 2.
            if (size == tabs.size()) {
                for (int i = 0; i < size; i ++) {
                    if (this.tabs.get(i).key != tabs.get(i).key) {
                        this.tabs.clear();
                        this.tabs.addAll(tabs);

                        // The selection array is rebuilt to the new length so that bind never
                        // indexes past its end.
                        int k = tabs.size();
                        if (k > 0) {
                            selected = new boolean[k];
                            selected[0] = true;
                        }

                        selectTab(0);
                        return;
                    }
                }
                // All keys matched, so the old entries stay in place even if their desc text
                // differs; only the selection moves back to the first tab.
                selectTab(0);
            } else {
                this.tabs.clear();
                this.tabs.addAll(tabs);

                int k = tabs.size();
                if (k > 0) {
                    selected = new boolean[k];
                    selected[0] = true;
                }

                selectTab(0);
            }
        }
    }

    @Override
    public int getItemCount() {
        return (tabs != null) ? tabs.size() : 0;
    }

    public TabViewHolder newTabViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root layout parameters from the XML are not
        // applied to the item view.
        return new TabViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_goods_item_tab, null));
    }

    public void bindTabHolder(TabViewHolder item, int position) {
        if (tabs != null) {
            item.bind(tabs.get(position), position);
        }
    }

    protected class TabViewHolder extends RecyclerView.ViewHolder {
        private TextView label;
        private ListSearchKeyResponse.SearchKeyResponse tab;

        public TabViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.txt_goods_item_tab);

            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tab stays null until bind runs, so a click on a holder that was never bound
                    // is ignored.
                    if (listener != null && tab != null) {
                        // getAdapterPosition returns -1 while the holder has no current position;
                        // the range check drops that case and any index past the selection array.
                        int pos = getAdapterPosition();
                        // Tapping the tab that is already selected neither notifies the listener
                        // nor redraws anything.
                        if (pos >= 0 && pos < selected.length && !selected[pos]) {
                            // The listener hears the new key before the selection changes and the
                            // list redraws.
                            listener.onTabSelected(tab.key);
                            selectTab(pos);
                        }
                    }
                }
            });
        }

        public void bind(ListSearchKeyResponse.SearchKeyResponse tab, int position) {
            this.tab = tab;
            label.setText(tab.desc);
            label.setSelected(selected[position]);
        }
    }

    /**
     * Clears every other entry, so this produces a single selection for any index in range. An
     * index outside the array leaves nothing selected.
     */
    private void selectTab(int tab) {
        for (int i = 0; i < selected.length; i ++) {
            if (i == tab) {
                selected[i] = true;
            } else {
                selected[i] = false;
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {
        bindTabHolder(holder, position);
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newTabViewHolder(parent, viewType);
    }

    public interface OnTabSelectListener {
        void onTabSelected(int key);
    }
}
