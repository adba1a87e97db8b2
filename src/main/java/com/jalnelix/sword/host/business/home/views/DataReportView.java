/*
 * A compound view that inflates its layout and shows report items, each a name and a value, in a
 * three-column vertical grid. setData hides the whole view for a null or empty list; otherwise it
 * shows the view, copies the items into the view's own list and refreshes the grid. The inner
 * adapter and holder read that shared list directly. Nested scrolling is off on the grid, so it
 * does not take part in its parent's scrolling.
 */
package com.jalnelix.sword.host.business.home.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.vap.response.HomeIndexResponse.HomeDataReportItem;

import java.util.ArrayList;
import java.util.List;

public class DataReportView extends FrameLayout implements View.OnClickListener{

    private ReportAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * The inner adapter reads this list for its count and its bindings, and only setData writes to
     * it.
     */
    private List<HomeDataReportItem> items = new ArrayList<>();

    public DataReportView(Context context) {
        super(context);
        initView();
    }

    public DataReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DataReportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Inflating with this view as the root attaches the layout's children here, which is what
        // lets findViewById below find the grid.
        inflate(getContext(), R.layout.view_home_data_report, this);
        adapter = new ReportAdapter();
        recyclerView = (RecyclerView) findViewById(R.id.view_data_report_rec);
        // With three spans, for example, seven items fill rows of 3, 3 and 1.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    public void setData(List<HomeDataReportItem> items){
        // A null or empty list only hides the view and returns; the previous items stay in the
        // list, and the adapter is not notified.
        if(items == null || items.size() == 0){
            setVisibility(View.GONE);
            return;
        }
        // Both this view and the grid are made visible, because an earlier empty call may have
        // hidden this view.
        setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        this.items.clear();
        this.items.addAll(items);
        // The grid is notified only after the copy, so it rebinds against the new items.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }

    private class ReportAdapter extends RecyclerView.Adapter{

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createItemHolder only ever makes an ItemViewHolder.
            bindItemHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_assistant_item_data_report, parent, false);
            return new ItemViewHolder(view);
        }

        public void bindItemHolder(ItemViewHolder holder, int position){
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder{

        private TextView titleView;
        private TextView contentView;

        ItemViewHolder(View itemView){
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.home_assistant_item_date_report_title);
            contentView = (TextView) itemView.findViewById(R.id.home_assistant_item_date_report_content);
        }

        void bind(HomeDataReportItem item){
            // The item's name goes to the title view and its value to the content view, and the
            // item is not kept after binding.
            titleView.setText(item.name);
            contentView.setText(item.value);
        }
    }
}
