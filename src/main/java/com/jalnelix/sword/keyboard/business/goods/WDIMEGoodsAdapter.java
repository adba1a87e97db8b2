/*
 * RecyclerView adapter that shows searched goods as cards whose width is derived from their
 * height, and forwards taps to a GoodsActionListener. Callers fill it through getItems, which
 * returns the backing list itself, so they must notify the adapter after changing that list. Each
 * holder wraps one GoodsView and binds the item's image, name, split price and stock marker. On a
 * click it resolves the adapter position from the tapped view and routes the tap to one of the two
 * listener methods.
 */
package com.jalnelix.sword.keyboard.business.goods;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.vap.response.SearchItemResponse;
import com.jalnelix.sword.common.view.WDIMEImageView;
import com.jalnelix.wrapper.PositionHelper;

import java.util.ArrayList;
import java.util.List;

public class WDIMEGoodsAdapter extends RecyclerView.Adapter<WDIMEGoodsAdapter.GoodsViewHolder>
{
    public interface GoodsActionListener
    {
        void onLinkClick(SearchItemResponse.SearchItem item);

        void onItemClick(SearchItemResponse.SearchItem item);
    }

    private List<SearchItemResponse.SearchItem> datas;

    private GoodsActionListener listener;

    public WDIMEGoodsAdapter()
    {
        datas = new ArrayList<>();
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(GoodsViewHolder holder, int position)
    {
        bindItem(holder, position);
    }

    /**
     * Returns the live list, not a copy; adding to it changes getItemCount at once.
     */
    public List<SearchItemResponse.SearchItem> getItems()
    {
        return datas;
    }

    /**
     * The height is match-parent and the width wrap-content because GoodsView computes its own
     * width from the height it is given.
     */
    public GoodsViewHolder buildViewHolder(ViewGroup parent, int viewType)
    {
        GoodsView itemView = new GoodsView(parent.getContext());
        itemView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new GoodsViewHolder(itemView);
    }

    public void bindItem(GoodsViewHolder holder, int position)
    {
        holder.bind(datas.get(position));
    }

    @Override
    public int getItemCount()
    {
        return datas.size();
    }

    public void setListener(GoodsActionListener listener)
    {
        this.listener = listener;
    }

    protected class GoodsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private GoodsView goodsView;

        public GoodsViewHolder(GoodsView view)
        {
            super(view);
            goodsView = view;
            goodsView.card.setOnClickListener(this);
            goodsView.img_share.setOnClickListener(this);
            goodsView.flayout_more.setOnClickListener(this);
            goodsView.rlayout_link_area.setOnClickListener(this);
        }

        public void bind(SearchItemResponse.SearchItem goods)
        {
            goodsView.img.loadImage(goods.imgHead);
            goodsView.txt_content.setText(goods.itemName);
            String yuan = null;
            String fen = null;
            // Splits the price on dots, for example "12.50" gives "12" and "50", and "7" gives "7"
            // with no fen. A null price throws inside the try, which leaves both parts null so the
            // defaults produce "0.00".
            try
            {
                String[] arr = goods.price.split("\\.");
                int len = arr.length;
                yuan = len >= 1 ? String.format("%s", arr[0]) : null;
                fen = len >= 2 ? String.format("%s", arr[1]) : null;
            }
            catch (Exception e)
            {
            }
            if (yuan == null)
            {
                yuan = "0";
            }
            if (fen == null)
            {
                fen = "00";
            }
            goodsView.txt_yuan.setText(yuan + ".");
            goodsView.txt_fen.setText(fen);
            // The out-of-stock marker shows only when stock is zero or below; it stays INVISIBLE,
            // still taking its space, for items in stock.
            goodsView.v_stock.setVisibility(goods.stock > 0 ? View.INVISIBLE : View.VISIBLE);
        }

        @Override
        public void onClick(View v)
        {
            // The position comes from the clicked view through PositionHelper rather than from the
            // holder. A negative result or one beyond the current list returns without calling the
            // listener.
            int position = new PositionHelper(-1).getPosition(v);
            if (position < 0 || position >= datas.size()) return;
            SearchItemResponse.SearchItem goods = datas.get(position);
            if (goods == null || listener == null) return;
            // Only the link area calls onLinkClick; the card, the share label and the more area
            // all call onItemClick.
            if (v.getId() == R.id.rlayout_goods_link_area)
            {
                listener.onLinkClick(goods);
            }
            else
            {
                listener.onItemClick(goods);
            }
        }
    }

    /**
     * Single-child container that inflates the card layout and forces that child to a box 65 dp
     * narrower than its own height.
     */
    protected static class GoodsView extends ViewGroup
    {
        private CardView card;

        private WDIMEImageView img;

        private TextView txt_content;

        private TextView txt_yuan;

        private TextView txt_fen;

        private View v_stock;

        private TextView img_share;

        private FrameLayout flayout_more;

        private RelativeLayout rlayout_link_area;

        public GoodsView(Context context)
        {
            super(context);
            inflate(context, R.layout.view_goods_item, this);
            card = (CardView) findViewById(R.id.view_goods_item_card);
            img = (WDIMEImageView) findViewById(R.id.view_goods_item_img);
            txt_content = (TextView) findViewById(R.id.view_goods_item_content);
            txt_yuan = (TextView) findViewById(R.id.view_goods_item_yuan);
            txt_fen = (TextView) findViewById(R.id.view_goods_item_fen);
            v_stock = findViewById(R.id.view_goods_item_stock);
            img_share = (TextView) findViewById(R.id.img_goods_item_share);
            img_share.setClickable(true);
            flayout_more = (FrameLayout) findViewById(R.id.flayout_goods_more);
            flayout_more.setClickable(true);
            rlayout_link_area = (RelativeLayout) findViewById(R.id.rlayout_goods_link_area);
            rlayout_link_area.setClickable(true);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // The incoming width spec is ignored. For example, a 300 px height at density 2 gives
            // a width of 300 - 130 = 170 px. Both specs are EXACTLY, so the child fills exactly
            // that box.
            int width = (int) (height - 65f * getContext().getResources().getDisplayMetrics().density);
            View child = getChildAt(0);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b)
        {
            View child = getChildAt(0);
            int width = r - l;
            int height = b - t;
            // The one child is laid out from the origin to this view's full size.
            child.layout(0, 0, width, height);
        }
    }

}
