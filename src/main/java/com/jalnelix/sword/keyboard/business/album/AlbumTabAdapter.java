/*
 * Supplies the horizontal row of album tabs, one per FileItem in the response's data list. A
 * single selectedIndex, shared by every holder, decides which tab container is drawn as selected.
 * A click on an unselected tab moves that index, rebinds every row so the old tab is drawn
 * deselected, and passes the tapped item to the listener. setResponse swaps in a new list and
 * moves the selection back to the first tab.
 */
package com.jalnelix.sword.keyboard.business.album;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.vap.response.ListFileResponse;

public class AlbumTabAdapter extends RecyclerView.Adapter {

    class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout container;
        TextView titleView;
        /**
         * Item last bound to this row; onClick passes it to the listener without looking it up
         * again.
         */
        ListFileResponse.FileItem item;

        public TabViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.flayout_album_common_tab);
            titleView = (TextView) itemView.findViewById(R.id.txt_album_tab_title);
            container.setOnClickListener(this);
        }

        public void bind(ListFileResponse.FileItem item) {
            this.item = item;
            // A null or empty title leaves titleView's text unchanged.
            if (!TextUtils.isEmpty(item.title)) {
                titleView.setText(item.title);
            }

            // Selection is worked out from the adapter position on every bind, so after
            // notifyDataSetChanged each visible row recomputes its own state.
            if (selectedIndex == getAdapterPosition()) {
                container.setSelected(true);
            } else {
                container.setSelected(false);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Tapping the tab that is already selected does nothing, so the listener never fires
            // twice in a row for the same position.
            if (selectedIndex != position) {
                selectedIndex = position;
                AlbumTabAdapter.this.notifyDataSetChanged();
                listener.onTabSelected(item);
            }
        }
    }


    public interface OnTabSelectedListener {

        void onTabSelected(ListFileResponse.FileItem item);
    }


    private ListFileResponse response;
    private OnTabSelectedListener listener;
    /**
     * Position in response.data. It is 1 until setResponse is first called, which sets it to 0.
     */
    private int selectedIndex = 1;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TabViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTabHolder(parent, viewType);
    }

    public void setResponse(ListFileResponse response) {
        this.response = response;
        this.selectedIndex = 0;
        notifyDataSetChanged();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public TabViewHolder createTabHolder(ViewGroup parent, int viewType) {
        return new TabViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_album_tab_common_item, parent, false));
    }

    public void bindHolder(TabViewHolder holder, int position) {
        // Without a response or a data list, the holder is left unbound.
        if (response != null && response.data != null) {
            holder.bind(response.data.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A response whose data is null has no tabs.
        return response != null && response.data != null ? response.data.size() : 0;
    }
}
