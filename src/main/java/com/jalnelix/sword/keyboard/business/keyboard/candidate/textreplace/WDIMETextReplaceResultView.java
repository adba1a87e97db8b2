/*
 * Popup listing stored useful-word texts that match a keyword, with the keyword as a header and a
 * back control. The constructor queries the store first, then builds the header, back button and a
 * vertical RecyclerView from the results. Tapping a row outputs its text through KeyboardOutput,
 * closes the popup through the input service and records an analytics click. An empty keyword or
 * no matches closes it at once.
 */
package com.jalnelix.sword.keyboard.business.keyboard.candidate.textreplace;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.imedb.DatabaseHolder;
import com.jalnelix.sword.common.util.imedb.UsefulWordRealmStore;
import com.jalnelix.sword.keyboard.PopupService;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.util.KeyboardOutput;
import com.jalnelix.wrapper.PositionHelper;

import java.util.ArrayList;
import java.util.List;

public class WDIMETextReplaceResultView extends PopupService.PopupView {
    /**
     * Filled once by loadResults and copied into the adapter during setup, so later changes here
     * do not reach the list.
     */
    private  List<String> results = new ArrayList<>();
    private RecyclerView recyclerView;
    private ResultAdapter adapter;

    /**
     * Set only for a non-empty keyword and shown as the header text; otherwise it stays null.
     */
    private String content;

    public WDIMETextReplaceResultView(Context context, String content) {
        super(context);
        // Results must load before initViews, which reads content and copies results into the
        // adapter. A close() on empty input does not stop construction, so the views are still
        // built.
        loadResults(content);
        initViews();
    }


    private void loadResults(String content){
        // An empty keyword dismisses the popup and loads nothing.
        if (TextUtils.isEmpty(content)) {
            close();
            return;
        }
        this.content = content;

        //去除'
        String key = content.replaceAll("'", "");

        // Apostrophes are stripped only for the query; the header keeps the raw keyword. For
        // example, ni'hao is looked up as nihao.
        List<String> temp = DatabaseHolder.getInstanceOf(UsefulWordRealmStore.class).findTextsByKeyword(key);

        // A null or empty result also closes, leaving results empty.
        if(temp == null || temp.size() <= 0){
            close();
        }else{
            results.addAll(temp);
        }
    }

    /**
     * Shared by the empty-input path, the back button and row taps. When the service instance is
     * null it does nothing.
     */
    private void close(){
        WDIMEService imeService = WDIMEService.getInstance();
        if (imeService != null) {
            imeService.dismissSelf(true);
        }
    }

    private void initViews() {
        // Inflated without a parent, so the match-parent params are set by hand before adding.
        View resultView = LayoutInflater.from(getContext()).inflate(R.layout.view_text_replace_result, null);
        ViewGroup.LayoutParams viewLp = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
        resultView.setLayoutParams(viewLp);
        addView(resultView);

        TextView textView = resultView.findViewById(R.id.tv_text_content);
        textView.setText(content);

        View backView = resultView.findViewById(R.id.tv_text_replace_result_list_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        recyclerView = resultView.findViewById(R.id.rv_text_replace_result_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ResultAdapter();
        // setItems copies the list, so the adapter keeps its own snapshot.
        adapter.setItems(results);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public float computeStep(float progress, float target) {
        return 1f;
    }

    @Override
    public void applyValue(View reference, float value) {
        // The reference view's alpha follows the animation value directly.
        reference.setAlpha(value);
    }

    private class ResultAdapter extends RecyclerView.Adapter{
        private List<String> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createItemHolder only ever creates ResultViewHolder.
            bindItem((ResultViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        /**
         * Clearing first means repeated calls replace rather than append; the whole list is then
         * refreshed.
         */
        public void setItems(List<String> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public ResultViewHolder createItemHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater;
            inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.view_text_replace_result_item, parent, false);
            return new ResultViewHolder(itemView);
        }

        public void bindItem(ResultViewHolder holder, int position) {
            holder.setLabel(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView label;
            /**
             * Starts at NO_POSITION; onClick asks it for the clicked view's position.
             */
            private PositionHelper positionTracker = new PositionHelper(RecyclerView.NO_POSITION);

            ResultViewHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.tv_text_replace_result_list_item);
                itemView.setOnClickListener(this);
            }

            void setLabel(String text) {
                label.setText(text);
            }

            @Override
            public void onClick(View v) {
                // The row's text is output first, then the popup closes and the click is recorded.
                int position = positionTracker.getPosition(v);
                KeyboardOutput.outputWordText(v.getContext(), items.get(position));
                close();
                AnalyticsManager.trackClick("send_text_replace_in_more");
            }
        }
    }
}
