/*
 * Lists category names in a RecyclerView and highlights one selected row. setCategories copies the
 * given list into the adapter's own list, and the standard create and bind callbacks delegate to
 * createCategoryViewHolder and bindCategoryViewHolder, which set each row's name and selected
 * state. A tap moves selectedPosition, rebinds the old and new rows, then reports the category id
 * to the listener and logs an analytics click.
 */
package com.jalnelix.sword.keyboard.business.fastorders;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.vap.response.CategoryItem;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {

    private OnCategorySelectedListener listener;
    private List<CategoryItem> categories = new ArrayList<>();
    /**
     * Starts at 0, so the first category shows as selected before any tap; setCategories does not
     * reset it.
     */
    private int selectedPosition = 0;

    public void setCategories( List<CategoryItem> categories ) {
        // Refills the adapter's own list instead of keeping the caller's list, so later changes to
        // the argument do not reach the adapter; nothing is notified here, so the caller must
        // refresh the view.
        this.categories.clear();

        this.categories.addAll( categories );
    }

    public CategoryAdapter( OnCategorySelectedListener listener ) {
        this.listener = listener;
    }

    public CategoryViewHolder createCategoryViewHolder( ViewGroup parent, int viewType ) {
        // Inflated without a parent, so layout params from the item's root XML are not applied.
        View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.view_fast_orders_category_item, null );
        return new CategoryViewHolder( view );
    }

    public void bindCategoryViewHolder( CategoryViewHolder holder, int position ) {
        holder.setName( categories.get( position ).categoryName );
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    protected class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;

        public CategoryViewHolder( View itemView ) {
            super( itemView );

            nameView = (TextView)itemView.findViewById( R.id.ime_fast_orders_category_name );
            itemView.setOnClickListener( this );
        }

        public void setName( String name ) {
            nameView.setText( name );

            // Recomputed on every bind from the holder's current position; for example, after a
            // tap on row 3, rows 0 and 3 are both rebound and only row 3 comes out selected.
            if (selectedPosition==getAdapterPosition()){
                nameView.setSelected( true );
            }else {
                nameView.setSelected( false );
            }

        }

        @Override
        public void onClick( View v ) {
            int position = getAdapterPosition();
            if ( position == RecyclerView.NO_POSITION ) {
                return;
            }

            // Tapping the row that is already selected skips the rebind but still reports the
            // category below.
            if ( selectedPosition != position ) {
                int previousPosition = selectedPosition;
                notifyItemChanged( previousPosition );

                selectedPosition = position;
                notifyItemChanged( selectedPosition );
            }

            // Reads the list with the adapter position; a click while the position is
            // NO_POSITION (-1) is ignored above.
            CategoryItem categoryItem = categories.get( position );
            listener.onCategorySelected( categoryItem.categoryId );
            // The index is sent as a decimal string, so position 2 gives "2".
            AnalyticsManager.trackClickWithParams( "package_order_tab", new String[]{ "index", position + "" } );
        }
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
        bindCategoryViewHolder( (CategoryViewHolder)holder, position );
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        return createCategoryViewHolder( parent, viewType );
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected( Integer categoryId );
    }

}
