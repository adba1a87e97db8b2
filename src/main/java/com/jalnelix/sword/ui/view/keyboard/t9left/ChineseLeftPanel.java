/*
 * Shows a vertical, scrolling list of candidate strings for the nine-key Chinese keyboard, one
 * button per string. setItems copies the caller's strings into the panel's own list, stores a flag
 * and refreshes the adapter. A tap looks up the string at the holder's current adapter position
 * and passes it, with the stored flag, to the registered ItemPickListener.
 */
package com.jalnelix.sword.ui.view.keyboard.t9left;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalnelix.sword.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格中文备选面板
 */
public class ChineseLeftPanel extends LinearLayout implements LeftPanel {

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private ItemPickListener listener;

    /**
     * Owned by the panel and changed only by setItems, which clears and refills it, so binding and
     * click handling always read the latest contents.
     */
    private List<String> items;

    private RecyclerView.Adapter adapter;

    /**
     * Holds the value from the most recent setItems call and is echoed back to the listener with
     * every pick.
     */
    private boolean flag;

    public ChineseLeftPanel(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_keyboard_t9_left_chinese_panel, this);
        recyclerView = (RecyclerView)findViewById(R.id.t9_chinese_rv);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        items = new ArrayList<>();
        adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Inflated with a null parent, so the item is not attached here; RecyclerView adds
                // it to the list itself.
                View view = View.inflate(parent.getContext(), R.layout.view_keyboard_t9_left_panel_item, null);
                return new ChineseItemHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ChineseItemHolder itemHolder = (ChineseItemHolder)holder;
                itemHolder.button.setText(items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            class ChineseItemHolder extends RecyclerView.ViewHolder {

                private Button button;

                public ChineseItemHolder(View itemView) {
                    super(itemView);
                    button = (Button)itemView.findViewById(R.id.t9_item);
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time, not bind time, and NO_POSITION
                            // (for example while an update is pending) is skipped, so a tap never
                            // indexes the list out of step.
                            int position = getAdapterPosition();
                            if(listener != null && position != RecyclerView.NO_POSITION) {
                                String item = items.get(position);
                                listener.onItemPicked(flag, item);
                            }
                        }
                    });
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setItems(boolean flag, List<String> items) {
        this.flag = flag;
        // Copying instead of keeping the caller's list means later edits to that list are not
        // shown until the next setItems; an empty list simply shows no buttons.
        this.items.clear();
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    public void setOnItemPickedListener(ItemPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
