/*
 * Feeds a RecyclerView of album tiles. Position 0 is always an add button, and each later position
 * shows items[position - 1]. getItemViewType packs three flags into the view type: 4 for the add
 * button, 2 for the first column, 1 for the last column. onCreateViewHolder turns those flags into
 * the tile's content and its left and right padding. Clicks go to the single ItemListener, which
 * may be null. AlbumView sizes each tile from its height, so a tile is about as wide as it is
 * tall.
 */
package com.jalnelix.sword.keyboard.business.album;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.vap.response.ListFileResponse;
import com.jalnelix.sword.keyboard.business.album.view.AlbumImageView;

import java.util.ArrayList;
import java.util.List;

public class WDIMEAlbumAdapter extends RecyclerView.Adapter {
    public interface ItemListener {

        /**
         * 点击了添加图片按钮
         */
        void onAddClick();

        /**
         * 点击了图片
         */
        void onImageClick(String url, String localPath);

        /**
         * 长按了图片
         * @param url       图片的远程地址
         * @param localPath 图片的本地路径
         */
        void onImageLongClick(String url, String localPath);
    }

    private List<ListFileResponse.FileItem> items = new ArrayList<>();
    private ItemListener listener;

    /**
     * Returns the backing list itself, so changes made by the caller show up in the adapter. No
     * notify call is made here.
     */
    public List<ListFileResponse.FileItem> getItems() {
        return items;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Sets the list's top and bottom padding to 3dp minus the half step that each tile already
        // adds, so the outer gap matches the 3dp gap between two tiles. Example at density 1.5:
        // 3dp is 4 px and the half step is 2 px, so the list gets 2 px and the edge totals 4 px.
        float scale = recyclerView.getContext().getResources().getDisplayMetrics().density;
        int padding = (int) (3 * scale) - (int)((3 * scale) / 2);
        recyclerView.setPadding(recyclerView.getPaddingLeft(), padding, recyclerView.getPaddingRight(), padding);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AlbumView root = new AlbumView(parent.getContext());
        // The largest view type is 7, so dividing by 4 gives exactly 1 for types 4 to 7, which are
        // the ones carrying the add-button flag.
        if (viewType / 4 == 1) {
            AlbumView.inflate(parent.getContext(), R.layout.view_album_add, root);
            root.findViewById(R.id.view_album_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
        } else {
            AlbumImageView imgView = new AlbumImageView(parent.getContext());
            root.addView(imgView);
            imgView.setOnMultipleClickListener(new AlbumImageView.MultipleClickListener() {
                @Override
                public void onItemClick(String url, String localPath) {
                    if (listener != null) {
                        listener.onImageClick(url, localPath);
                    }
                }

                @Override
                public void onItemLongClick(String url, String localPath) {
                    if (listener != null) {
                        listener.onImageLongClick(url, localPath);
                    }
                }
            });
        }

        float scale = parent.getContext().getResources().getDisplayMetrics().density;
        // Each side gets a half step. The exceptions are the outer left of the first column (flag
        // 2) and the outer right of the last column (flag 1), which get the full 3dp so the edges
        // match the gaps between tiles.
        root.setPadding((viewType % 4) / 2 == 1 ? (int) (3 * scale) : (int)((3 * scale) / 2),
                        (int)((3 * scale) / 2),
                        (viewType % 2) / 1 == 1 ? (int) (3 * scale) : (int)((3 * scale) / 2),
                        (int)((3 * scale) / 2));

        return new RecyclerView.ViewHolder(root) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the add button and has nothing to bind. For every other position the list
        // index is shifted down by one.
        if (position != 0) {
            ViewGroup root = (ViewGroup) holder.itemView;
            ((AlbumImageView)root.getChildAt(0)).setImageUrl(items.get(position - 1).content);
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    // 4：添加按钮 2：首列 1：末列
    @Override
    public int getItemViewType(int position) {
        // Rounds the count up to even so that, with two tiles per column, the last two positions
        // form the last column. Example: 4 items give a count of 5, rounded to 6. Position 0 is
        // then 6, position 1 is 2, position 3 is 0 and position 4 is 1.
        int itemCount = getItemCount();
        if (itemCount % 2 != 0) {
            itemCount = itemCount + 2 - itemCount % 2;
        }
        return (position == 0 ? (1 << 2) : 0)
                + ((position < 2 ? (1 << 1) : 0) + (position + 2 >= itemCount ? (1 << 0) : 0));
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    private static class AlbumView extends ViewGroup {

        public AlbumView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Tile width is the available height rounded down to an even number; for example, 195
            // px of height gives a 194 px wide tile. The one child is measured to exactly that
            // size.
            int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
            int width = height - height % 2;
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), height + getPaddingTop() + getPaddingBottom());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            getChildAt(0).layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
        }
    }

}
