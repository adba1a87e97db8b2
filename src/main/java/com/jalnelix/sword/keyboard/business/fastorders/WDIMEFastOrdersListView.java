/*
 * A keyboard window that lists the saved fast orders. The user can change each item's amount or
 * delete it, see the running total, and either send the list or ask to change prices. onShow loads
 * the orders from FastOrderStore into selectedOrders, which drives both the adapter rows and the
 * total. Row edits write to selectedOrders and to the store at the same index, then call
 * updateTotal. The listener is only set in onShow, so onShow must run before any button click.
 */
package com.jalnelix.sword.keyboard.business.fastorders;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.view.WDIMEImageView;
import com.jalnelix.sword.keyboard.business.fastorders.view.ItemAmountAlterView;
import com.jalnelix.sword.keyboard.util.CustomToast;
import com.jalnelix.sword.keyboard.util.NumberUtils;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;
import com.jalnelix.wrapper.PositionHelper;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WDIMEFastOrdersListView extends WDIMEWindow<WDIMEFastOrdersListView.Listener> implements View.OnClickListener {

    /**
     * Callbacks supplied through onShow; onSend receives the selectedOrders field itself, so the
     * receiver sees later edits to it.
     */
    public static interface Listener {

        public void onSend(List<OrderInfo> orders);

        public void onAlterPrice();

        public void onBack();

    }

    private Listener listener;
    private RecyclerView recyclerView;
    private OrderAdapter adapter;
    private TextView priceHeadView;
    private TextView priceEndView;
    private View emptyView;
    private View sendButton;
    private View alterPriceButton;
    /**
     * Holds the list as loaded in onShow; the view itself reads and edits only selectedOrders.
     */
    List<OrderInfo> fastOrders;
    private List<OrderInfo> selectedOrders = new ArrayList<>();
    /**
     * Sum of canChangePrice over selectedOrders, recomputed by updateTotal; a zero value blocks
     * the change-price action in onClick.
     */
    private int changeableCount = 0;


    public WDIMEFastOrdersListView(Context context) {
        super(context);
    }

    public WDIMEFastOrdersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEFastOrdersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInit() {
        inflate(getContext(), R.layout.view_fast_orders_list, this);
        setClickable(true);
        //初始化recyclerview
        recyclerView = (RecyclerView) findViewById(R.id.ime_fast_orders_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        adapter = new OrderAdapter();
        recyclerView.setAdapter(adapter);
        findViewById(R.id.ime_fast_orders_back_btn).setOnClickListener(this);
        sendButton = findViewById(R.id.ime_fast_orders_send_btn);
        sendButton.setOnClickListener(this);
        alterPriceButton = findViewById(R.id.ime_fast_orders_alter_price);
        alterPriceButton.setOnClickListener(this);
        // Starts selected; onShow and updateTotal then set the real state from the loaded orders.
        alterPriceButton.setSelected(true);
        emptyView = findViewById(R.id.ime_fast_orders_list_empty);
        priceHeadView = (TextView) WDIMEFastOrdersListView.this.findViewById(R.id.ime_fast_orders_price_total_head);
        priceEndView = (TextView) WDIMEFastOrdersListView.this.findViewById(R.id.ime_fast_orders_price_total_end);
        //动画
        setAnimation(new ProgressTracker.ProgressUpdater() {

			@Override
			public float computeStep(float currentProgress, float targetProgress) {
				// Constant step that ignores both the current and the target progress.
				return 0.004F;
			}

			@Override
			public void applyValue(View target, float progress) {
                // Cosine easing of the scroll offset. At progress 0, cos(π) = -1 gives (0.5 - 0.5
                // - 1) × height, so the content sits one full height down. At 0.5 the offset is
                // half the height, and at 1, cos(2π) = 1 gives 0, so the content is in place.
                target.scrollTo(0, (int)((0.5F+ (float)(Math.cos(Math.PI*(1+progress))/2)-1) * target.getHeight()));
			}
		});
    }

    @Override
    protected void onShow(Listener data) {
        listener = data;
        // Cleared first so that showing the window again does not append the stored orders a
        // second time.
        selectedOrders.clear();
        // A null result is handled the same way as an empty list in the branch below.
        fastOrders = FastOrderStore.loadItems(getContext(), OrderInfo.class);
        if (fastOrders != null && fastOrders.size() > 0) {
            selectedOrders.addAll(fastOrders);
            emptyView.setVisibility(GONE);
            // Send is coloured and made clickable only when at least one order exists.
            sendButton.setBackgroundColor(getResources().getColor(R.color.ime_base_red1));
            sendButton.setClickable(true);
        } else {
            emptyView.setVisibility(VISIBLE);
            sendButton.setBackgroundColor(getResources().getColor(R.color.ime_base_gray19));
            sendButton.setClickable(false);
            // With no orders the change-price button is deselected and made unclickable;
            // updateTotal() below leaves it that way, since the count stays 0.
            alterPriceButton.setSelected(false);
            alterPriceButton.setClickable(false);
        }
        // Rows are read straight from selectedOrders, so the adapter must be refreshed after its
        // contents are replaced.
        adapter.notifyDataSetChanged();
        updateTotal();
    }

    /**
     * Prices are cent values kept as strings; text that cannot be parsed counts as 0. For example,
     * amounts "2" and "1" with prices "990" and "150" give 1980 + 150 = 2130 cents. That divides
     * to 21.30 and is shown as "21." and "30".
     */
    private void updateTotal() {
        changeableCount = 0;
        double totalFee = 0;
        for (int i = 0; i < selectedOrders.size(); i++) {
            int amount = AndroidUtils.parseIntOrDefault(selectedOrders.get(i).itemSkuInfo.amount, 0);
            double price = AndroidUtils.parseDoubleOrDefault(selectedOrders.get(i).itemSkuInfo.price, 0d);
            totalFee += amount * price;
            changeableCount += selectedOrders.get(i).canChangePrice;
        }
        String priceLeft = null;
        String priceRight = null;
        try {
            // Locale.US forces '.' as the decimal separator so the split below still works where
            // the default locale uses a comma. "#0.00" always gives at least one integer digit and
            // exactly two decimals.
            DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
            totalFee = totalFee / (double) 100;
            String[] split = (String.valueOf(df.format(totalFee))).split("\\.");
            if (split.length >= 1) {
                priceLeft = String.format("%s", split[0]);
            }
            if (split.length >= 2) {
                priceRight = String.format("%s", split[1]);
            }
        } catch (Exception e) {
        }
        // If formatting throws, the labels fall back to "0." and "00".
        if (priceLeft == null) {
            priceLeft = "0";
        }
        if (priceRight == null) {
            priceRight = "00";
        }
        priceHeadView.setText(priceLeft + ".");
        priceEndView.setText(priceRight);
        // A zero count only deselects the button and does not make it unclickable, so a click
        // still reaches onClick, which then shows a toast.
        if (changeableCount == 0) {
            alterPriceButton.setSelected(false);
        } else {
            alterPriceButton.setSelected(true);
            alterPriceButton.setClickable(true);
        }
    }

    @Override
    protected void onHidden() {
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ime_fast_orders_back_btn:
                // Writes the current list back to the store before notifying the listener and
                // hiding the window.
                FastOrderStore.saveItems(getContext(), selectedOrders);
                listener.onBack();
                hide(true);
                AnalyticsManager.trackClick("package_order_confirm_backward");
                break;
            case R.id.ime_fast_orders_send_btn:
                // Nothing is sent for an empty list, even if the button still receives the click.
                if (selectedOrders.size()!=0) {
                    listener.onSend(selectedOrders);
                    AnalyticsManager.trackClick("show_fast_order_direct_send");
                }
                break;
            case R.id.ime_fast_orders_alter_price:
                // Shows a message that these items cannot be repriced when no selected order
                // allows a price change.
                if (changeableCount == 0) {
                    CustomToast.show(getContext(), "非自营商品不可改价");
                } else {
                    listener.onAlterPrice();
                }
                // The click is tracked whether or not the price change goes ahead.
                AnalyticsManager.trackClick("package_order_change_price");
                break;
        }
    }

    /**
     * One saved order row. price holds cents as a string, and amount is also a string, parsed
     * wherever it is used.
     */
    public static class OrderInfo implements Serializable {

        public static class ItemSkuInfo {
            public boolean limitedPrice;
            public String price;
            public String amount;
            public int maxAmount;
            public String skuDesc;
            public String skuId;
            public String skuCode;
        }

        /**
         * Added as an int into changeableCount, so any non-zero total enables price changes.
         */
        public int canChangePrice;
        public String itemId;
        public String itemName;
        public String itemMainPic;
        public ItemSkuInfo itemSkuInfo;
    }

    /**
     * Backed directly by selectedOrders; the item count is its size and each row binds the order
     * at its index.
     */
    private class OrderAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((OrderViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return selectedOrders.size();
        }

        public OrderViewHolder createItemView(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.view_fast_orders_list_item, viewGroup, false);
            return new OrderViewHolder(v);
        }

        public void bindItemView(OrderViewHolder viewHolder, int i) {
            OrderInfo bean = selectedOrders.get(i);
            viewHolder.bind(bean);
        }

    }


    /**
     * Looks up its row index through positionHelper each time an event fires, instead of keeping
     * the position from bind time.
     */
    private class OrderViewHolder extends RecyclerView.ViewHolder implements ItemAmountAlterView.OnAmountChangedListener {

        ItemAmountAlterView amountView;//数量显示与增加按钮
        PositionHelper positionHelper = new PositionHelper(-1);
        WDIMEImageView imageView;
        TextView nameView;
        TextView priceHeadView;
        TextView priceEndView;
        TextView skuView;

        public OrderViewHolder(View view) {
            super(view);
            imageView = (WDIMEImageView) view.findViewById(R.id.ime_fast_orders_list_order_iv);
            nameView = (TextView) view.findViewById(R.id.ime_fast_orders_list_order_name);
            priceHeadView = (TextView) view.findViewById(R.id.ime_fast_orders_list_order_price_head);
            priceEndView = (TextView) view.findViewById(R.id.ime_fast_orders_list_order_price_end);
            amountView = (ItemAmountAlterView) view.findViewById(R.id.ime_fast_orders_list_order_amount);
            amountView.setShowType(200);
            amountView.setCallback(this);
            skuView = (TextView) view.findViewById(R.id.ime_fast_orders_list_order_sku);

            view.findViewById(R.id.ime_fast_orders_list_item_del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same index is removed from selectedOrders and from the store, which
                    // keeps the two lists aligned for later index-based updates.
                    int delPosition = positionHelper.getPosition(v);
                    selectedOrders.remove(delPosition);
                    adapter.notifyDataSetChanged();
                    FastOrderStore.removeItem(getContext(), delPosition, OrderInfo.class);
                    // When the last row is deleted, the empty view is shown and send is disabled.
                    // updateTotal then shows 0.00 and deselects the change-price button.
                    if (selectedOrders.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        sendButton.setBackgroundColor(getResources().getColor(R.color.ime_base_gray19));
                        sendButton.setClickable(false);
                    }
                    updateTotal();
                    AnalyticsManager.trackClick("package_order_delete");
                }
            });
        }

        void bind(OrderInfo bean) {
            nameView.setText(bean.itemName);
            imageView.loadImage(bean.itemMainPic);
            // An unparsable price is shown as 0.00.
            showPrice(AndroidUtils.parseDoubleOrDefault(bean.itemSkuInfo.price, 0d));
            int amount = NumberUtils.parseIntSafe(bean.itemSkuInfo.amount);
            amountView.setFromFlag(102);
            // maxAmount and limitedPrice are passed on so the amount control can apply that item's
            // limits.
            amountView.update(amount, bean.itemSkuInfo.maxAmount, bean.itemId, bean.itemSkuInfo.limitedPrice);
            skuView.setText(bean.itemSkuInfo.skuDesc);
        }

        /**
         * Same cents-to-label split as the total in updateTotal(): 990 cents shows as "9." and "90".
         */
        private void showPrice(double fee) {
            String priceLeft = null;
            String priceRight = null;
            try {
                DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                fee = fee / (double) 100;
                String[] split = (String.valueOf(df.format(fee))).split("\\.");
                if (split.length >= 1) {
                    priceLeft = String.format("%s", split[0]);
                }
                if (split.length >= 2) {
                    priceRight = String.format("%s", split[1]);
                }
            } catch (Exception e) {
            }
            if (priceLeft == null) {
                priceLeft = "0";
            }
            if (priceRight == null) {
                priceRight = "00";
            }
            priceHeadView.setText(priceLeft + ".");
            priceEndView.setText(priceRight);
        }

        @Override
        public void onAmountChanged(int amount) {
            // The index comes from the row view at callback time, so it points at the same order
            // that updateItem rewrites below.
            int position = positionHelper.getPosition(itemView);
            // Amount is stored as a string on the shared OrderInfo, so the total recomputed by
            // updateTotal() sees the new value right away.
            selectedOrders.get(position).itemSkuInfo.amount = String.valueOf(amount);
            OrderInfo bean = selectedOrders.get(position);
            // The whole order is persisted on each amount change, so the store matches the list
            // even if back is never pressed.
            FastOrderStore.updateItem(getContext(), position, OrderInfo.class, bean);
            updateTotal();
        }

    }
}
