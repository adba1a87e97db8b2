/*
 * Binds a list of seller order items to RecyclerView cards, each sized from the list height to
 * keep a 4:3 card. Each card shows the item image, buyer name, order time, status text and an
 * optional delivery icon. Tapping a card looks up the item by its adapter position, passes it to
 * the registered OrderClickListener and logs an analytics click. The backing list is created once
 * and handed out through getOrderItems, so callers fill it in place and must notify the adapter
 * themselves.
 */
package com.jalnelix.sword.keyboard.business.order;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.vap.response.QuerySellerOrderListResponse;
import com.jalnelix.sword.common.view.WDIMEImageView;
import com.jalnelix.wrapper.PositionHelper;

import java.util.ArrayList;
import java.util.List;

public class WDIMEOrderAdapter extends RecyclerView.Adapter {
    /**
     * This list is never reassigned, so the instance returned by getOrderItems is the live data
     * that item count, binding and clicks all read.
     */
    private List<QuerySellerOrderListResponse.OrderItem> orderItems = new ArrayList<>();
    private OrderClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns OrderViewHolder instances.
        bindViewHolder((OrderViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOrderViewHolder(parent, viewType);
    }


    public List<QuerySellerOrderListResponse.OrderItem> getOrderItems() {
        return orderItems;
    }

    public OrderViewHolder createOrderViewHolder(ViewGroup parent, int viewType) {
        OrderView itemView = new OrderView(parent.getContext());
        // The WRAP_CONTENT width is only a placeholder, because OrderView.onMeasure sets the real
        // width from the height.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new OrderViewHolder(itemView);
    }

    public void bindViewHolder(OrderViewHolder holder, int position) {
        holder.bind(orderItems.get(position));
    }


    @Override
    public int getItemCount() {
        return orderItems.size();
    }


    public void setOrderClickListener(OrderClickListener listener) {
        this.listener = listener;
    }

    public interface OrderClickListener {
        void onOrderClick(QuerySellerOrderListResponse.OrderItem orderItem);
    }

    /**
     * A ViewGroup whose single child, at index 0, is the inflated item layout. It derives its
     * width from the height it is given and lets that child fill its bounds.
     */
    protected static class OrderView extends ViewGroup {

        private CardView card;                      // Card 背景
        private WDIMEImageView image;               // 商品图片
        private TextView nameView;                  // 用户名
        private TextView timeView;                  // 下单时间
        private TextView typeView;                  // 类型
        private ImageView typeImage;                // 类型图标

        public OrderView(Context context) {
            super(context);
            inflate(context, R.layout.view_order_item, this);
            card = (CardView) findViewById(R.id.view_order_item_card);
            image = (WDIMEImageView) findViewById(R.id.view_order_item_img);
            nameView = (TextView) findViewById(R.id.view_order_item_name);
            timeView = (TextView) findViewById(R.id.view_order_item_time);
            typeView = (TextView) findViewById(R.id.view_order_item_type);
            typeImage = (ImageView) findViewById(R.id.view_order_item_type_img);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int height = MeasureSpec.getSize(heightMeasureSpec);
            // 计算卡片宽度
            final float density = getContext().getResources().getDisplayMetrics().density;
            // The card keeps a 4:3 width-to-height ratio after reserving 105dp of height, then
            // adds 15dp of width. For example, at density 2 and height 400px: cardHeight = 400 -
            // 210 = 190, and itemWidth = (int)(190 * 4 / 3 + 30) = 283.
            final float cardHeight = height - 105.0F * density;
            final int itemWidth = (int) (cardHeight * 4 / 3 + 15.0F * density);
            // The child is measured exactly to the computed width and to the full height, so the
            // layout's own sizes do not change the item width.
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(itemWidth, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The child is laid out to cover the whole view, from (0,0) to the view's width and
            // height.
            getChildAt(0).layout(0, 0, r - l, b - t);
        }
    }

    protected class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private OrderView itemView;

        public OrderViewHolder(OrderView itemView) {
            super(itemView);
            this.itemView = itemView;
            // Only the card receives the click listener, so taps elsewhere in the item are not
            // reported.
            this.itemView.card.setOnClickListener(this);
        }

        public void bind(QuerySellerOrderListResponse.OrderItem orderItem) {
            itemView.image.loadImage(orderItem.img);
            itemView.nameView.setText(orderItem.buyerName);
            itemView.timeView.setText(orderItem.addTime);
            itemView.typeView.setText(orderItem.statusDesc);

            //是否显示物流信息
            int id = -1;
            // deliverIconStatus 1 selects the white car icon and 2 the black one. Any other value
            // leaves id at -1, which clears the icon.
            switch (orderItem.deliverIconStatus) {
                case 1:
                    id = R.drawable.ime_order_white_car;
                    break;
                case 2:
                    id = R.drawable.ime_order_black_car;
                    break;
            }
            if (id < 0) {
                // Clearing matters because holders are recycled; without it, a row with no icon
                // would keep the previous row's icon.
                itemView.typeImage.setImageBitmap(null);
            } else {
                itemView.typeImage.setImageResource(id);
            }
        }

        @Override
        public void onClick(View v) {
            // The position comes from PositionHelper, built with -1, for the clicked view. Any
            // value outside the current list, such as a stale position, is ignored.
            int position = (new PositionHelper(-1)).getPosition(v);
            if (position < 0 || position >= orderItems.size()) {
                return;
            }
            QuerySellerOrderListResponse.OrderItem orderItem = orderItems.get(position);
            // The analytics event is sent only after the listener runs, so nothing is tracked
            // while no listener is set. The index parameter is the position as a decimal string.
            if (orderItem != null && listener != null) {
                listener.onOrderClick(orderItem);
                AnalyticsManager.trackClickWithParams("order_show_express_info", new String[]{"index", position + ""});
            }
        }
    }
}
