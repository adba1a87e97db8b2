/*
 * Shows a grid of cloud album images behind a fixed add tile at position 0, so adapter position p
 * shows items[p - 1]. Mode 2001 is browsing, where tapping an image hands it to the listener, and
 * mode 2002 is selection, where tapping toggles a checkbox and records the image id in
 * selectedIds. Each item's status decides whether a progress overlay with a label covers the
 * image. Images arrive through setItems, addItems or prependItems, and status or path can be
 * changed per item afterwards. Every change except setItemPath and clear triggers a full refresh.
 */
package com.jalnelix.sword.host.business.album.adapter;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.view.WDIMEImageView;
import com.jalnelix.sword.host.business.album.LocalImageManager.ImageItem;
import com.jalnelix.wrapper.PositionHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CloudAlbumAdapter extends RecyclerView.Adapter {
    /**
     * A LinkedList lets prependItems add at the head cheaply, but each indexed get walks the list.
     */
    private LinkedList<ImageItem> items = new LinkedList<>();
    /**
     * Ids of checked images in the order they were checked, returned by reference from
     * getSelectedIds. The list is cleared by setMode(2001), setItems and clear.
     */
    private List<Long> selectedIds = new ArrayList<>();
    /**
     * Adapter positions of checked images, counting the add tile, kept alongside selectedIds by
     * updateSelection.
     */
    private Set<Integer> selectedPositions = new HashSet<>();
    private PositionHelper positionHelper = new PositionHelper(-1);
    //default mode
    private int mode = 2001;
    private OnCloudAlbumListener listener;

    public interface OnCloudAlbumListener {
        void onAddClick();

        void onImageClick(WDIMEImageView cover, int position);

        void onSelectionChanged();
    }

    public CloudAlbumAdapter(OnCloudAlbumListener listener) {
        this.listener = listener;
    }

    public List<Long> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Appends at the end and keeps the current selection.
     */
    public void addItems(List<ImageItem> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Adding from the last element backwards keeps the batch in its given order at the head; for
     * example, prepending [a, b] to [c] gives [a, b, c].
     */
    public void prependItems(List<ImageItem> items) {
        for (int i = items.size() - 1; i >= 0; i--) {
            this.items.addFirst(items.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * Returning to mode 2001 forgets the checked ids; switching to 2002 keeps any that are there.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 2001) {
            selectedIds.clear();
        }
        notifyDataSetChanged();
    }

    public void setItems(List<ImageItem> items) {
        this.items.clear();
        selectedIds.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * No notify call is made, so the view must be refreshed or given new items before the next
     * layout.
     */
    public void clear() {
        items.clear();
        selectedIds.clear();
    }

    /**
     * position indexes items directly, so it is one lower than the adapter position of the same
     * image.
     */
    public void setItemStatus(int position, int status) {
        if (position < items.size()) {
            items.get(position).status = status;
            notifyDataSetChanged();
        }
    }

    /**
     * Both ends are inclusive and not range-checked; for example, (2, 4, s) updates items 2, 3 and
     * 4.
     */
    public void setItemStatusRange(int positionStart, int positionEnd, int status) {
        for (int i = positionStart; i <= positionEnd; i++) {
            items.get(i).status = status;
        }
        notifyDataSetChanged();
    }

    public ImageItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Only image.path changes and no refresh is sent; bind displays image.url, not the path.
     */
    public void setItemPath(int position, String newPath) {
        if (position < items.size()) {
            items.get(position).image.path = newPath;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1000: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .view_item_cloud_album_image, parent, false);
                viewHolder = new CloudImageViewHolder(itemView);
                break;
            }
            case 1001: {
                View addView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .view_item_cloud_album_add, parent, false);
                viewHolder = new CloudAddViewHolder(addView);
                break;
            }
            default: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .view_item_cloud_album_image, parent, false);
                viewHolder = new CloudImageViewHolder(itemView);
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the add tile, which has nothing to bind. Image rows are shifted by one, so
        // adapter position 1 shows items[0].
        if (holder instanceof CloudImageViewHolder) {
            ((CloudImageViewHolder) holder).bind(items.get(position - 1), position - 1);
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the add tile, so an empty album still shows it.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 1001 marks the add tile and 1000 an image; onCreateViewHolder also creates an image
        // holder for any unknown type.
        return position == 0 ? 1001 : 1000;
    }

    private class CloudImageViewHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {
        private WDIMEImageView imageView;
        private LinearLayout uploadingLayout;
        private TextView uploadingText;
        private CheckBox checkBox;
        private String imagePath;

        public CloudImageViewHolder(View itemView) {
            super(itemView);
            imageView = (WDIMEImageView) itemView.findViewById(R.id.iv_cloud_album);
            imageView.setAspectRatio(1.0f);
            checkBox = (CheckBox) itemView.findViewById(R.id.ime_cb_cloud_album_item);
            // The checkbox does not take taps itself, so they reach the row's click listener,
            // which toggles it.
            checkBox.setClickable(false);
            imageView.setPlaceHolderImg(new ColorDrawable(itemView.getContext().getResources()
                    .getColor(R.color.ime_base_gray12)));
            uploadingLayout = (LinearLayout) itemView.findViewById(R.id
                    .layout_cloud_album_uploading);
            uploadingText = (TextView) itemView.findViewById(R.id.ime_uploading_indicator_txt);
            itemView.setOnClickListener(this);
        }

        public void bind(ImageItem item, int position) {
            imageView.loadImage(item.image.url);
            // imagePath keeps the bound url; in browse mode a row whose url is empty ignores taps.
            imagePath = item.image.url;
            //checkbox is shown only in select mode
            if (mode == 2001) {
                checkBox.setVisibility(View.GONE);
            } else if (mode == 2002) {
                //select mode
                checkBox.setVisibility(View.VISIBLE);
                // The checked state is rebuilt from selectedIds on every bind because holders are
                // reused for different images.
                if (selectedIds.contains(item.image.id)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }
            // Statuses -1 and 1 hide the overlay; 2, 3 and 4 show it with the compressing, waiting
            // and uploading labels respectively. Any other value leaves the overlay as the
            // previous binding set it.
            switch (item.status) {
                case -1:
                    uploadingLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    uploadingLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    uploadingLayout.setVisibility(View.VISIBLE);
                    uploadingText.setText("压缩中...");
                    break;
                case 3:
                    uploadingLayout.setVisibility(View.VISIBLE);
                    uploadingText.setText("等待中...");
                    break;
                case 4:
                    uploadingLayout.setVisibility(View.VISIBLE);
                    uploadingText.setText("上传中...");
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            if (mode == 2001) {
                if (!TextUtils.isEmpty(imagePath)) {
                    // In browse mode the listener gets the cover view and the position
                    // positionHelper reports for this row.
                    listener.onImageClick(imageView, positionHelper.getPosition(v));
                }
            } else if (mode == 2002) {
                //select mode
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
                // A result of -1 is skipped. Otherwise the value is treated as an adapter
                // position, hence the minus one when indexing items.
                int position = positionHelper.getPosition(v);
                if (position != -1) {
                    updateSelection(items.get(position - 1).image.id, position, checkBox.isChecked());
                    listener.onSelectionChanged();
                }
            }
        }
    }

    /**
     * itemId is declared as Long, so selectedIds.remove resolves to remove(Object) and drops the
     * first matching id rather than treating it as an index. position is boxed to Integer for the
     * Set.
     */
    private void updateSelection(Long itemId, int position, boolean selected) {
        if (selected) {
            selectedIds.add(itemId);
            selectedPositions.add(position);
        } else {
            selectedPositions.remove(position);
            selectedIds.remove(itemId);
        }
    }

    /**
     * The add tile has no data to bind; it only forwards taps to the listener.
     */
    private class CloudAddViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CloudAddViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onAddClick();
        }
    }
}
