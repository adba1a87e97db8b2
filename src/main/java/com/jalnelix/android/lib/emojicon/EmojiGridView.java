/*
 * Shows one page of emojis as a seven-column grid and reports taps on them. The owner fills the
 * grid with setEmojis and receives taps through setOnEmojiClickedListener. Both forward to the
 * inner adapter, which every constructor creates and attaches through initView. The adapter copies
 * the chosen emojis into its own list and binds each one into an EmojiTextView cell. On a click it
 * maps the tapped cell back to its list position and passes that emoji to the listener.
 */
package com.jalnelix.android.lib.emojicon;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.emojicon.emoji.Emoji;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmojiGridView extends RecyclerView {

    private GridAdapter adapter;
    private GridLayoutManager layoutManager;

    public void setEmojis(int type, Emoji[] emojis, boolean useSystemDefault) {
        adapter.setEmojis(type, emojis, useSystemDefault);
    }

    public void setOnEmojiClickedListener(EmojiView.OnEmojiClickListener listener) {
        adapter.setOnEmojiClickListener(listener);
    }

    public EmojiGridView(Context context) {
        super(context);
        initView();
    }

    public EmojiGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EmojiGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Shared by all three constructors. The adapter must exist before setEmojis or
     * setOnEmojiClickedListener runs, because both dereference it.
     */
    private void initView() {
        adapter = new GridAdapter();
        setAdapter(adapter);
        // Seven columns, filled left to right: item 9 lands in row 1, column 2, both counted from
        // zero.
        layoutManager = new GridLayoutManager(getContext(), 7);
        setLayoutManager(layoutManager);
    }

    class GridAdapter extends RecyclerView.Adapter<GridAdapter.EmojiViewHolder> implements View.OnClickListener {
        /**
         * Backing list for the grid. Its indexes are the adapter positions, and each setEmojis
         * clears and refills it rather than replacing it.
         */
        private List<Emoji> emojiList = new ArrayList<>();
        private int selectedType;
        private Emoji[] emojis;
        private boolean useSystemDefault;
        private EmojiView.OnEmojiClickListener listener;

        public void setEmojis(int type, Emoji[] emojis, boolean useSystemDefault) {
            this.selectedType = type;
            // type 0 shows the given emojis, type 1 the recently used ones
            if (this.selectedType == 0) {
                this.emojis = emojis;
            } else if (this.selectedType == 1) {
                EmojiRecentManager recentManager = EmojiRecentManager.getInstance(getContext());
                // When no manager comes back, emojis keeps whatever the previous call set.
                if (recentManager != null) {
                    Emoji[] items = new Emoji[recentManager.size()];
                    recentManager.toArray(items);
                    this.emojis = items;
                }
            } else {
                // Any other type, for example 3, asks Emoji for that type's array.
                this.emojis = Emoji.getEmojis(type);
            }
            this.useSystemDefault = useSystemDefault;
            // A null array leaves the grid empty instead of reaching addAll.
            if (this.emojis == null) {
                emojiList.clear();
            } else {
                emojiList.clear();
                Collections.addAll(emojiList, this.emojis);
            }
            // The whole list may have changed, so every cell is rebound.
            notifyDataSetChanged();
        }

        public void setOnEmojiClickListener(EmojiView.OnEmojiClickListener listener) {
            this.listener = listener;
        }

        @Override
        public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createEmojiViewHolder(parent, viewType);
        }

        public EmojiViewHolder createEmojiViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.emoji_item, parent, false);
            return new EmojiViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(EmojiViewHolder holder, int position) {
            bindEmoji(holder, position);
        }

        public void bindEmoji(EmojiViewHolder holder, int position) {
            Emoji icon = emojiList.get(position);
            holder.emojiText.setText(icon.getEmoji());
            holder.emojiText.setUseSystemDefault(useSystemDefault);
            // One adapter-level listener serves every cell; the cell is told apart by its position
            // at click time.
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return emojiList.size();
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = getChildAdapterPosition(v);
                // NO_POSITION comes back for a cell whose adapter position is not known, for
                // example while it is being removed or right after a data reset; such clicks are
                // dropped.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                listener.onEmojiClick(emojiList.get(position));
            }
        }

        class EmojiViewHolder extends RecyclerView.ViewHolder {

            EmojiTextView emojiText;

            public EmojiViewHolder(View itemView) {
                super(itemView);
                emojiText = (EmojiTextView) itemView.findViewById(R.id.emoji_icon);
            }
        }
    }
}
