/*
 * Holds the conversation's messages in one list and binds each row, choosing its side from
 * roleType and hiding the time when none was formatted. Whole loads go through setItems or
 * setItem. An older page is put in front with addItems and a sent message added at the end with
 * addItem, each with the matching notify call.
 */
package com.jalnelix.android.feedback.view;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.feedback.R;
import com.jalnelix.android.feedback.vap.model.FeedbackItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation, oldest first: the service side's messages on the left, the seller's on the right.
 */
public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.Holder> {
    private List<FeedbackItem> items = new ArrayList<>();

    public void setItems(List<FeedbackItem> items) {
        // The list is kept by reference, so later addItems and addItem calls also change the
        // caller's list.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItem(FeedbackItem item) {
        items = new ArrayList<>();
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * An older page goes above what is shown.
     */
    public void addItems(List<FeedbackItem> olderItems) {
        // Example: with 3 rows shown and 2 older items, the new items take positions 0 and 1, and
        // the old rows move to positions 2 to 4.
        items.addAll(0, olderItems);
        notifyItemRangeInserted(0, olderItems.size());
    }

    public void addItem(FeedbackItem item) {
        items.add(item);
        // Notified after adding, so the new last position is size - 1.
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdfeedback_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        FeedbackItem item = items.get(position);
        ((LinearLayout) holder.itemView).setGravity(item.roleType == 1 ? Gravity.START : Gravity.END);
        holder.content.setText(item.content);
        holder.time.setText(item.timeText);
        holder.time.setVisibility(item.timeText == null ? View.GONE : View.VISIBLE);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView content;
        final TextView time;

        Holder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.wdfeedback_item_content);
            time = (TextView) itemView.findViewById(R.id.wdfeedback_item_time);
        }
    }
}
