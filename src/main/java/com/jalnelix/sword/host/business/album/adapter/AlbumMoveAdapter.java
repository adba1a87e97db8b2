/*
 * Lists only the folder entries of a file listing so the user can pick a folder to move images
 * into, greying out the folder they are already in. updateFolders filters the given list into the
 * adapter's own list, records the current folder id and refreshes the whole view. Binding and
 * clicks both read that list and id. A click on any other folder passes its id to the listener
 * given at construction.
 */
package com.jalnelix.sword.host.business.album.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.vap.response.ListFileResponse;
import com.jalnelix.sword.common.view.WDIMEImageView;
import com.jalnelix.wrapper.PositionHelper;

import java.util.ArrayList;
import java.util.List;

public class AlbumMoveAdapter extends RecyclerView.Adapter {
    /**
     * Owned by the adapter: updateFolders clears and refills this list instead of keeping the
     * caller's list, so later changes to the caller's list are not shown until the next update.
     */
    private List<ListFileResponse.FileItem> folders = new ArrayList<>();
    private PositionHelper positionHelper = new PositionHelper(-1);
    /**
     * Id of the folder the images are in now, compared in both bind and onClick; it stays 0 until
     * updateFolders sets it.
     */
    private long currentFolderId;
    /**
     * May be null; onClick checks it before calling.
     */
    private OnFolderSelectListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AlbumMoveViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMoveViewHolder(parent, viewType);
    }

    public interface OnFolderSelectListener {
        void onFolderSelected(long folderId);
    }

    public AlbumMoveAdapter(OnFolderSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Non-folder entries are dropped, so adapter positions index the filtered list and not the
     * input. For example, input [folder A, file, folder B] gives position 0 = A and position 1 =
     * B.
     */
    public void updateFolders(List<ListFileResponse.FileItem> folders, long id) {
        this.folders.clear();
        ListFileResponse.FileItem item;
        for (int i = 0; i < folders.size(); i++) {
            item = folders.get(i);
            if (item.isFolder) {
                this.folders.add(item);
            }
        }
        currentFolderId = id;
        // A full refresh is used because both the list and the greyed-out folder may have changed.
        notifyDataSetChanged();
    }

    public AlbumMoveViewHolder createMoveViewHolder(ViewGroup parent, int viewType) {
        AlbumMoveViewHolder viewHolder;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .view_album_move_item, parent, false);
        viewHolder = new AlbumMoveViewHolder(itemView);
        return viewHolder;
    }

    public void bindViewHolder(AlbumMoveViewHolder holder, int position) {
        holder.bind(folders.get(position));
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public class AlbumMoveViewHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {
        private WDIMEImageView coverImage;
        private TextView titleView;
        private TextView countView;
        private View grayCover;

        public AlbumMoveViewHolder(View itemView) {
            super(itemView);
            coverImage = (WDIMEImageView) itemView.findViewById(R.id.ime_album_move_item_image);
            titleView = (TextView) itemView.findViewById(R.id.ime_album_move_item_title);
            countView = (TextView) itemView.findViewById(R.id.ime_album_move_item_count);
            grayCover = itemView.findViewById(R.id.ime_album_move_item_gray_cover);
            itemView.setOnClickListener(this);
        }

        public void bind(ListFileResponse.FileItem item) {
            if (!TextUtils.isEmpty(item.backgroundPic)) {
                coverImage.loadImage(item.backgroundPic);
            } else {
                coverImage.loadImage("");
            }
            titleView.setText(item.title);
            // Counts above 999 are capped in the label, so 1500 shows as "999+张" while 42 shows as
            // "42张".
            countView.setText(String.format("%s张", item.picNum > 999 ? "999+" : item.picNum));
            // Greys out the folder the images are in now; clicking it does not notify the
            // listener.
            if (item.id == currentFolderId) {
                grayCover.setVisibility(View.VISIBLE);
            } else {
                grayCover.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The position looked up from the clicked view is used directly as an index into
            // folders, so it must be a valid adapter position when the click arrives.
            int position = positionHelper.getPosition(v);
            long id = folders.get(position).id;
            if (id != currentFolderId && listener != null) {
                listener.onFolderSelected(id);
            }
        }
    }
}
