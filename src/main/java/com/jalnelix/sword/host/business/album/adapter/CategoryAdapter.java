/*
 * Shows album categories in a grid followed by one trailing add tile. A view mode switches between
 * normal browsing and an editing state, in which each category shows a delete button and the add
 * tile is hidden. The list is replaced with setItems, which refreshes the view, or with
 * setItemsSilently, which leaves change notification to the caller. The position equal to the list
 * size is the add tile and every lower position is a category. Clicks, long clicks, deletes and
 * add taps are all forwarded to one listener. CategoryDiffCallback compares two category lists by
 * id and by the fields the cards display.
 */
package com.jalnelix.sword.host.business.album.adapter;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.vap.response.ListFileResponse;
import com.jalnelix.sword.common.view.WDIMEImageView;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {
    /**
     * The list passed to setItems is kept by reference, not copied, so removeItem and setItemTitle
     * also change the caller's list, and removeItem needs that list to be mutable.
     */
    private List<ListFileResponse.FileItem> items = new ArrayList<>();
    private OnCategoryListener listener;
    /**
     * 0 is normal mode; any other value shows delete buttons on categories and hides the add tile.
     */
    private int viewMode = 0;

    public void setItems(List<ListFileResponse.FileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Swaps the list without any notify call, so the caller must dispatch the matching change
     * events itself, for instance from a DiffUtil result.
     */
    public void setItemsSilently(List<ListFileResponse.FileItem> items) {
        this.items = items;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        notifyDataSetChanged();
    }

    /**
     * Removing the last remaining category triggers a full refresh because getItemCount then drops
     * from 2 to 0, taking the add tile with it, which a single notifyItemRemoved would not
     * describe. For longer lists, out-of-range positions are ignored and only the removed row is
     * animated, with the add tile moving up by one.
     */
    public void removeItem(int position) {
        if (items != null) {
            if (items.size() == 1) {
                items.remove(position);
                notifyDataSetChanged();
            } else if (position < items.size() && position >= 0) {
                items.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    /**
     * Changes the item in place, so the caller's list sees the new title too; the position is not
     * range-checked here.
     */
    public void setItemTitle(int position, String newTitle) {
        if (items != null) {
            items.get(position).title = newTitle;
            notifyItemChanged(position);
        }
    }

    /**
     * Position items.size() is the add tile, so this only rebinds that tile, for example to
     * re-evaluate its selected state after the number of categories changes.
     */
    public void refreshAddItem() {
        notifyItemChanged(items.size());
    }

    public void setListener(OnCategoryListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // getItemViewType returns 1 for the add tile; 0 and any unknown type get a category card.
        switch (viewType) {
            case 0: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .view_album_category_common_item, parent, false);
                viewHolder = new CategoryItemViewHolder(itemView);
                break;
            }

            case 1: {
                View addItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .view_album_category_add_item, parent, false);
                viewHolder = new CategoryAddViewHolder(addItemView);
                break;
            }
            default: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .view_album_category_common_item, parent, false);
                viewHolder = new CategoryItemViewHolder(itemView);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items == null) {
            return;
        }
        if (holder instanceof CategoryItemViewHolder) {
            // Category positions outside the list are skipped. The add tile needs only the current
            // count.
            if (position >= 0 && position < items.size()) {
                ((CategoryItemViewHolder) holder).bind(items.get(position));
            }
        } else if (holder instanceof CategoryAddViewHolder) {
            ((CategoryAddViewHolder) holder).bind(items.size());
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing at all, not even the add tile. Otherwise one extra slot
        // follows the categories, so 3 categories give 4 items, with the add tile at position 3.
        return items.size() == 0 ? 0 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list, or a position equal to the list size, yields the add-tile type 1.
        return (items == null || position == items.size()) ? 1 : 0;
    }

    public interface OnCategoryListener {
        void onItemClick(ListFileResponse.FileItem item);

        void onItemLongClick(int position, ListFileResponse.FileItem item);

        void onItemDelete(int position, ListFileResponse.FileItem item);

        void onAddClick();
    }

    /**
     * The item field holds the last bound category so the click handlers report what the row
     * currently shows. The listener is read at click time, so it must be set before the user can
     * tap a row.
     */
    private class CategoryItemViewHolder extends RecyclerView.ViewHolder {
        FrameLayout deleteButton;
        WDIMEImageView cover;
        TextView titleView;
        TextView countView;
        ListFileResponse.FileItem item;

        public CategoryItemViewHolder(View itemView) {
            super(itemView);
            deleteButton = (FrameLayout) itemView.findViewById(R.id.img_album_category_delete);
            cover = (WDIMEImageView) itemView.findViewById(R.id.wimg_album_category_pic);
            titleView = (TextView) itemView.findViewById(R.id.txt_album_category_title);
            countView = (TextView) itemView.findViewById(R.id.txt_album_category_picnum);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION while layout changes
                    // are pending. Returning false reports the long press as not consumed.
                    listener.onItemLongClick(getAdapterPosition(), item);
                    return false;
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemDelete(getAdapterPosition(), item);
                }
            });
        }

        public void bind(ListFileResponse.FileItem item) {
            this.item = item;
            // The delete button is visible in every non-zero view mode.
            if (viewMode == 0) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }

            if (item != null) {
                if (!TextUtils.isEmpty(item.backgroundPic)) {
                    cover.loadImage(item.backgroundPic);
                } else {
                    cover.loadImage("");
                }
                if (!TextUtils.isEmpty(item.title)) {
                    titleView.setText(item.title);
                }
                // Counts above 999 are shown as "999+", the same as in the move list.
                countView.setText(String.format("%s张", item.picNum > 999 ? "999+" : item.picNum));
            }
        }
    }

    private class CategoryAddViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView icon;
        TextView label;

        public CategoryAddViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.llayout_album_category_add);
            icon = (ImageView) itemView.findViewById(R.id.img_album_cateogy_add);
            label = (TextView) itemView.findViewById(R.id.txt_album_cateogy_add);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddClick();
                }
            });
        }

        /**
         * In normal mode the tile is marked selected while there are at most 9 categories and
         * unselected from 10 up; for example, 9 gives selected and 10 gives not selected. Any
         * selected-state styling of the three views follows this flag.
         */
        public void bind(int itemCount) {
            if (viewMode == 0) {
                container.setVisibility(View.VISIBLE);
                if (itemCount > 9) {
                    container.setSelected(false);
                    icon.setSelected(false);
                    label.setSelected(false);
                } else {
                    container.setSelected(true);
                    icon.setSelected(true);
                    label.setSelected(true);
                }
            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null list counts as empty for the sizes. Items match when their ids are equal. Matched
     * items count as unchanged only if picture count, title and background picture are all equal,
     * and other fields are ignored. TextUtils.equals treats two null strings as equal.
     */
    public static class CategoryDiffCallback extends DiffUtil.Callback {
        private List<ListFileResponse.FileItem> oldList;
        private List<ListFileResponse.FileItem> newList;

        public CategoryDiffCallback(List<ListFileResponse.FileItem> oldList, List<ListFileResponse
                .FileItem> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }


        @Override
        public int getOldListSize() {
            return oldList == null ? 0 : oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList == null ? 0 : newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).id == newList.get(newItemPosition).id;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            ListFileResponse.FileItem oldItem = oldList.get(oldItemPosition);
            ListFileResponse.FileItem newItem = newList.get(newItemPosition);
            if (oldItem.picNum != newItem.picNum) {
                return false;
            } else if (!TextUtils.equals(oldItem.title, newItem.title)) {
                return false;
            } else if (!TextUtils.equals(oldItem.backgroundPic, newItem.backgroundPic)) {
                return false;
            }
            return true;
        }
    }
}
