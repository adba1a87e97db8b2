/*
 * Shows a horizontal strip of tab icons and reports which one was tapped. setTabData fills the
 * strip with drawable resource ids, and setSelectedPosition marks one tab. Each bind sets a cell's
 * selected state by comparing its position with that stored index, so a state-list background can
 * show the current tab. A tap gives feedback and then calls the OnTabListener with the tab's
 * position and icon id. The tap itself does not change the highlight; that happens only through
 * setSelectedPosition.
 */
package com.jalnelix.android.lib.emojicon;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class EmojiTabView extends RecyclerView {

    private TabAdapter adapter;
    private LinearLayoutManager layoutManager;
    private OnTabListener listener;
    /**
     * Index of the highlighted tab. It is not checked against the icon count, so an out-of-range
     * value highlights no tab.
     */
    private int selectedPosition = 0;

    public EmojiTabView(Context context) {
        super(context);
        initView();
    }

    public EmojiTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EmojiTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setOnTabListener(OnTabListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Rebinds every cell so the old tab loses its highlight and the new one gains it.
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        adapter = new TabAdapter();
        setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
    }

    public void setTabData(List<Integer> icons) {
        adapter.setTabIcons(icons);
    }

    class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> implements View.OnClickListener {
        private List<Integer> tabIcons = new ArrayList<>();

        public void setTabIcons(List<Integer> icons) {
            // Null or empty input is ignored, leaving the current icons in place.
            if (icons == null || icons.size() == 0) {
                return;
            }
            tabIcons.clear();
            tabIcons.addAll(icons);
            notifyDataSetChanged();
        }

        @Override
        public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTabViewHolder(parent, viewType);
        }

        public TabViewHolder createTabViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.emoji_item_tab_view, parent, false);
            return new TabViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(TabViewHolder holder, int position) {
            bindTab(holder, position);
        }

        public void bindTab(TabViewHolder holder, int position) {
            Integer icon = tabIcons.get(position);
            // The icon goes in as the background, so a selector drawable can react to the selected
            // state set just below.
            holder.icon.setBackgroundResource(icon);
            if (position == selectedPosition) {
                holder.icon.setSelected(true);
            } else {
                holder.icon.setSelected(false);
            }
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return tabIcons.size();
        }

        @Override
        public void onClick(View v) {
            // Sound and haptic feedback play on every tap, even when no listener is set.
            v.playSoundEffect(SoundEffectConstants.CLICK);
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            if (listener != null) {
                int position = getChildAdapterPosition(v);
                // Skips a tap on a cell whose adapter position is not known yet, for example right
                // after the data was reset.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                listener.onTabSelected(position, tabIcons.get(position));
            }
        }

        class TabViewHolder extends RecyclerView.ViewHolder {

            ImageView icon;

            public TabViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.emoji_tab_img);
            }
        }
    }

    public interface OnTabListener {

        void onTabSelected(int position, int tabIcon);
    }
}
