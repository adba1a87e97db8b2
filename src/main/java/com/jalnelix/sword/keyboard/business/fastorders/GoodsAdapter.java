/*
 * Shows goods in a RecyclerView and marks the ones already in the stored order cart. items holds
 * raw response objects of two kinds, search results and category goods, and the holder's bind
 * reads name, image, price and stock from whichever kind it gets. cartItems is read from
 * FastOrderStore at construction and again in reloadCartItems, which rebinds every row so the
 * added icon follows the store. A tap copies the tapped item's fields into a new OrderInfo and
 * passes it to the listener with the row position.
 */
package com.jalnelix.sword.keyboard.business.fastorders;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.AppInfo;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.vap.response.ListItemInCategoryResponse;
import com.jalnelix.sword.common.util.vap.response.SearchItemResponse;
import com.jalnelix.sword.common.view.WDIMEImageView;
import com.jalnelix.wrapper.PositionHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoodsAdapter extends RecyclerView.Adapter {
    private List<Object> items = new ArrayList<>();

    /**
     * Cart entries from FastOrderStore; when this is null or empty, every row with an item id
     * hides the added icon.
     */
    private List<WDIMEFastOrdersListView.OrderInfo> cartItems;

    private OnGoodsClickListener listener;

    public GoodsAdapter( OnGoodsClickListener listener ) {
        this.listener = listener;
        // The cart is read once here with the application context; later changes in the store
        // appear only after reloadCartItems.
        cartItems = FastOrderStore.loadItems(AppInfo.getApplication(), WDIMEFastOrdersListView.OrderInfo.class);
    }

    /**
     * Returns the adapter's own list, so callers fill it directly and must notify the adapter
     * themselves.
     */
    public List<Object> getItems() {
        return items;
    }

    public GoodsViewHolder createGoodsViewHolder( ViewGroup parent, int viewType ) {
        View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.view_fast_orders_goods_item, null );
        RelativeLayout layout = new RelativeLayout( parent.getContext() );
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        // Every row except the first (type 1) gets a 15dp top margin, converted to pixels for the
        // current display.
        if ( viewType != 1 ) {
            params.setMargins( 0, AndroidUtils.dipToPx( parent.getContext(), 15.0F ), 0, 0 );
        }

        // Only the last row (type 2) has no divider. With a single item, position 0 is type 1
        // because that check comes first, so the row gets a divider and no margin.
        if ( viewType == 2 ) {
            layout.addView( view, params );
        }else {
            layout.addView( view, params );
            addDivider(parent.getContext(),layout);

        }
        return new GoodsViewHolder( layout );
    }

    /**
     * Rebinds all rows after reloading, so the added icon matches the cart now in the store.
     */
    void reloadCartItems(final Context context){
        cartItems = FastOrderStore.loadItems(context, WDIMEFastOrdersListView.OrderInfo.class);
        notifyDataSetChanged();
    }

    private void addDivider(Context context,RelativeLayout layout) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_base_list_divider, null);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The item view has no rule and stays at the top of the wrapper, while the divider is
        // pinned to the wrapper's lower edge.
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(view,param);
    }

    public void bindGoodsViewHolder( GoodsViewHolder holder, int position ) {
        holder.bind( items.get( position ) );
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 第一项为类型1，最后一项为类型2
    @Override
    public int getItemViewType( int position ) {
        if ( position == 0 ) {
            return 1;
        }else if ( position == getItemCount() - 1 ) {
            return 2;
        }
        // Middle rows use the default type, 0; with two items, positions 0 and 1 map to types 1
        // and 2.
        return super.getItemViewType( position );
    }

    protected class GoodsViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private WDIMEImageView imageView;
        private TextView nameView;
        private TextView priceHeadView;
        private TextView priceEndView;
        private TextView soldOutView;
        private TextView addButton;
        private ImageView addedIcon;

        private PositionHelper positionHelper = new PositionHelper(-1);


        public GoodsViewHolder( View itemView ) {
            super( itemView );

            imageView = (WDIMEImageView)itemView.findViewById( R.id.ime_fast_orders_goods_iv );
            nameView = (TextView)itemView.findViewById( R.id.ime_fast_orders_goods_name );
            priceHeadView = (TextView)itemView.findViewById( R.id.ime_fast_orders_goods_price_head );
            priceEndView = (TextView)itemView.findViewById( R.id.ime_fast_orders_goods_price_end );
            soldOutView = (TextView)itemView.findViewById( R.id.ime_fast_orders_goods_sold_out );
            addButton =
                    (TextView)itemView.findViewById( R.id.ime_fast_orders_goods_add_btn );
            addedIcon = (ImageView) itemView.findViewById(R.id.ime_fast_orders_goods_already_add_iv);
            itemView.setOnClickListener( this );

        }

        void bind( Object object ) {
            // Stays null for an object of neither type, and then the added icon is left as it is.
            String itemId = null;
            if ( object instanceof SearchItemResponse.SearchItem ) {
                SearchItemResponse.SearchItem item = (SearchItemResponse.SearchItem)object;
                itemId = item.itemId;
                nameView.setText( item.itemName );
                imageView.loadImage( item.imgHead );
                // Search results pass their price string to setPrice unchanged.
                setPrice( item.price );
                if ( item.stock == 0 ) {
                    setSoldOut( true );
                }else {
                    setSoldOut( false );
                }
            }else if ( object instanceof ListItemInCategoryResponse.GoodsItem ) {
                ListItemInCategoryResponse.GoodsItem item = (ListItemInCategoryResponse.GoodsItem)object;
                itemId = item.itemId;
                nameView.setText( item.itemName );
                imageView.loadImage( item.imgHead );
                // Category prices are reformatted to two decimals with US symbols, so the
                // separator is a dot; for example, "12.5" becomes "12.50". An empty price skips
                // setPrice entirely.
                if (!TextUtils.isEmpty(item.price)){
                    DecimalFormat df = new DecimalFormat( "#0.00", DecimalFormatSymbols.getInstance(Locale.US) );
                    setPrice( df.format( Double.parseDouble( item.price ) ) );
                }
                // Only a stock of exactly 0 counts as sold out.
                if ( item.stock == 0 ) {
                    setSoldOut( true );
                }else {
                    setSoldOut( false );
                }
            }
            if (!TextUtils.isEmpty(itemId)){
                if (cartItems!=null && cartItems.size()>0){
                    boolean isAddedCart = false;
                    // Compares item ids against every cart entry; the loop keeps going after a
                    // match.
                    for (int i=0;i<cartItems.size();i++){
                        if (itemId.equals(cartItems.get(i).itemId)){
                            isAddedCart = true;
                        }
                    }
                    if (isAddedCart)
                        addedIcon.setVisibility( View.VISIBLE );
                    else
                        addedIcon.setVisibility( View.GONE );
                }else {
                    addedIcon.setVisibility( View.GONE );
                }

            }
        }

        /**
         * Sold-out rows get grey colours and are set not clickable, so a tap does not reach
         * onClick. The other branch restores colours and clickability, which a recycled holder
         * needs.
         */
        private void setSoldOut( boolean isSoldOut ) {
            if ( isSoldOut ) {
                soldOutView.setVisibility( View.VISIBLE );
                nameView.setTextColor( Color.parseColor( "#C2C5CB" ) );
                priceHeadView.setTextColor( Color.parseColor( "#FCAAA4" ) );
                priceEndView.setTextColor( Color.parseColor( "#C2C5CB" ) );
                addButton.setTextColor( Color.parseColor( "#C2C5CB" ) );
                addButton.setBackgroundDrawable(
                        itemView.getContext().getResources().getDrawable( R.drawable.ime_base_txt_bg_round_thin_gray ) );
                itemView.setClickable( false );
            }else {
                soldOutView.setVisibility( View.GONE );
                nameView.setTextColor( Color.parseColor( "#373C43" ) );
                priceHeadView.setTextColor( Color.parseColor( "#FE5A4C" ) );
                priceEndView.setTextColor( Color.parseColor( "#373C43" ) );
                addButton.setTextColor( Color.parseColor( "#6E7682" ) );
                addButton.setBackgroundDrawable(
                        itemView.getContext().getResources().getDrawable( R.drawable.ime_base_txt_bg_round_thin_normal ) );
                itemView.setClickable( true );
            }
        }

        /**
         * Splits on a literal dot into the integer and fraction views: "12.50" shows "12." and
         * "50", and "12" shows "12." and "00". A null price throws inside the try, so both
         * defaults apply and the row shows "0." and "00".
         */
        private void setPrice( String price ) {
            String pricePart1 = null;
            String pricePart2 = null;
            try {
                String[] priceParts = price.split( "\\." );
                if ( priceParts.length >= 1 ) {
                    pricePart1 = String.format( "%s", priceParts[0] );
                }

                if ( priceParts.length >= 2 ) {
                    pricePart2 = String.format( "%s", priceParts[1] );
                }

            }catch ( Exception ignored ) {
                // 解析失败时使用下面的默认值
            }

            pricePart1 = pricePart1 == null ? "0" : pricePart1;
            pricePart2 = pricePart2 == null ? "00" : pricePart2;
            priceHeadView.setText( pricePart1 + "." );
            priceEndView.setText( pricePart2 );
        }

        @Override
        public void onClick( View v ) {
            WDIMEFastOrdersListView.OrderInfo item = new WDIMEFastOrdersListView.OrderInfo();
            // The item is looked up through PositionHelper, but the listener and the analytics
            // event get getAdapterPosition(). A tap on a row with no position is ignored.
            int position = positionHelper.getPosition( v );
            if ( position == RecyclerView.NO_POSITION ) {
                return;
            }
            Object object = items.get( position );
            // Only the two known response types produce an order; any other object returns without
            // calling the listener.
            if ( object instanceof SearchItemResponse.SearchItem ) {
                SearchItemResponse.SearchItem tmp = (SearchItemResponse.SearchItem)object;

                item.itemName = tmp.itemName;
                item.itemMainPic = tmp.imgHead;
                item.itemId = tmp.itemId;
            }else if ( object instanceof ListItemInCategoryResponse.GoodsItem ) {
                ListItemInCategoryResponse.GoodsItem tmp = (ListItemInCategoryResponse.GoodsItem)object;
                item.itemName = tmp.itemName;
                item.itemMainPic = tmp.imgHead;
                item.itemId = tmp.itemId;
                // canChangePrice is copied only for category goods; for search results it keeps
                // the OrderInfo default.
                item.canChangePrice = tmp.canChangePrice;
            }else {
                return;
            }

            listener.onGoodsClick( item, getAdapterPosition() );
            AnalyticsManager.trackClickWithParams( "package_order_item", new String[]{ "index", getAdapterPosition() + "" } );
        }
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
        bindGoodsViewHolder( (GoodsViewHolder)holder, position );
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        return createGoodsViewHolder( parent, viewType );
    }

    /**
     * Receives a new OrderInfo for each tap, holding the name, main picture and id of the tapped
     * goods.
     */
    public interface OnGoodsClickListener {
        void onGoodsClick( WDIMEFastOrdersListView.OrderInfo orderInfo, int position );
    }
}
